/*
 * Stand-in for the core library's descriptive property: a named value with a description.
 */
package org.cytato.common.core.types;

public class DescriptiveProperty {

	private final String description;
	private final String name;
	private final String value;

	public DescriptiveProperty(String description, String name, String value) {
		this.description = description;
		this.name = name;
		this.value = value;
	}

	@Override
	public String toString() {
		return name + "=" + value + " (" + description + ")";
	}
}
