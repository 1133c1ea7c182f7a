/*
 * Stand-in for a Statistical Manager algorithm parameter (not served by any registry).
 */
package org.cytato.data.analysis.statisticalmanager.stubs.types;

public class SMParameter {

	private final String name;

	public SMParameter(String name) {
		this.name = name;
	}

	public String name() {
		return name;
	}
}
