/*
 * Stand-in for the core library's handler base: a logger and the lifetime state of a handled resource.
 */
package org.cytato.common.core.utils.handlers;

import org.cytato.common.core.utils.handlers.lifetime.State;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class CYTATOHandler<T> {

	private volatile State state;

	public Logger getLogger() {
		return LoggerFactory.getLogger(getClass());
	}

	public State getState() {
		return state;
	}

	public void setState(State state) {
		this.state = state;
	}
}
