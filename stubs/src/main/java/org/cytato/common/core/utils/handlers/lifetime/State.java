/*
 * Stand-in for the core library's lifetime states of a handler.
 */
package org.cytato.common.core.utils.handlers.lifetime;

public abstract class State {

	public static final class Running extends State {
		public static final Running INSTANCE = new Running();
	}

	public static final class Done extends State {
		public static final Done INSTANCE = new Done();
	}

	@Override
	public String toString() {
		return getClass().getSimpleName();
	}
}
