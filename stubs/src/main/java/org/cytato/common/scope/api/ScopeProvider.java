/*
 * Stand-in for the scope library (not served by any registry): the scope of the current thread.
 */
package org.cytato.common.scope.api;

import org.cytato.common.authorization.library.provider.ThreadLocalProvider;

public class ScopeProvider extends ThreadLocalProvider<String> {

	public static final ScopeProvider instance = new ScopeProvider();
}
