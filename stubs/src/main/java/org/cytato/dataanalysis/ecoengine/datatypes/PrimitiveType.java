/*
 * Stand-in for the eco-engine's primitive value (outside code): a file, a map of outputs, ...
 */
package org.cytato.dataanalysis.ecoengine.datatypes;

import org.cytato.dataanalysis.ecoengine.datatypes.enumtypes.PrimitiveTypes;

public class PrimitiveType extends StatisticalType {

	private final String className;
	private final Object content;
	private final PrimitiveTypes type;

	public PrimitiveType(String className, Object content, PrimitiveTypes type, String name, String description) {
		super(name, description);
		this.className = className;
		this.content = content;
		this.type = type;
	}

	public Object getContent() {
		return content;
	}
}
