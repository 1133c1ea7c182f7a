/*
 * Stand-in for the Statistical Manager's list of an algorithm's parameters (not served by any registry).
 */
package org.cytato.data.analysis.statisticalmanager.stubs.types;

import java.util.List;

public class SMParameters {

	private final List<SMParameter> list;

	public SMParameters(List<SMParameter> list) {
		this.list = list;
	}

	public List<SMParameter> list() {
		return list;
	}
}
