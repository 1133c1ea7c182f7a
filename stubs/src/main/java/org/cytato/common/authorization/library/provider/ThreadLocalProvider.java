/*
 * Stand-in for the sign-in library (not served by any registry): a value held for the current
 * thread. Nothing here resolves a token to a caller; values stay null unless set.
 */
package org.cytato.common.authorization.library.provider;

public class ThreadLocalProvider<T> {

	private final ThreadLocal<T> value = new ThreadLocal<>();

	public T get() {
		return value.get();
	}

	public void set(T v) {
		value.set(v);
	}

	public void reset() {
		value.remove();
	}
}
