/*
 * Stand-in for a Statistical Manager computation input, a parameter name and its value (not served by any registry).
 */
package org.cytato.data.analysis.statisticalmanager.stubs.types.schema;

public class SMInputEntry {

	private final String name;
	private final String value;

	public SMInputEntry(String name, String value) {
		this.name = name;
		this.value = value;
	}
}
