/*
 * Stand-in for the eco-engine's typed input or output of an algorithm (outside code).
 */
package org.cytato.dataanalysis.ecoengine.datatypes;

public class StatisticalType {

	private final String name;
	private final String description;

	public StatisticalType(String name, String description) {
		this.name = name;
		this.description = description;
	}

	public String getName() {
		return name;
	}
}
