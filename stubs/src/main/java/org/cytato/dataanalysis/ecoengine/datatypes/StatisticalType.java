/*
 * Stand-in for the eco-engine's typed input or output of an algorithm (outside code).
 */
package org.cytato.dataanalysis.ecoengine.datatypes;

public class StatisticalType {

	private final String name;

	public StatisticalType(String name, String description) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
