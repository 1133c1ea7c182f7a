/*
 * Stand-in for the sign-in library: the security token of the current thread.
 */
package org.cytato.common.authorization.library.provider;

public class SecurityTokenProvider extends ThreadLocalProvider<String> {

	public static final SecurityTokenProvider instance = new SecurityTokenProvider();
}
