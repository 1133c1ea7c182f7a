/*
 * Stand-in for the 52North WPS literal string binding (not served by any registry).
 */
package org.n52.wps.io.data.binding.literal;

import org.n52.wps.io.data.IData;

public class LiteralStringBinding implements IData {

	private final String payload;

	public LiteralStringBinding(String payload) {
		this.payload = payload;
	}

	@Override
	public String getPayload() {
		return payload;
	}
}
