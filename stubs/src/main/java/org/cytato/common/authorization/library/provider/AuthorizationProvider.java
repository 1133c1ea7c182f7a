/*
 * Stand-in for the sign-in library: the caller of the current thread.
 */
package org.cytato.common.authorization.library.provider;

import org.cytato.common.authorization.library.utils.Caller;

public class AuthorizationProvider extends ThreadLocalProvider<Caller> {

	public static final AuthorizationProvider instance = new AuthorizationProvider();
}
