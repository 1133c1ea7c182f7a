/*
 * Stand-in for the eco-engine's primitive value (outside code): a file, a map of outputs, ...
 */
package org.cytato.dataanalysis.ecoengine.datatypes;

import org.cytato.dataanalysis.ecoengine.datatypes.enumtypes.PrimitiveTypes;

public class PrimitiveType extends StatisticalType {

	private final Object content;

	public PrimitiveType(String className, Object content, PrimitiveTypes type, String name, String description) {
		super(name, description);
		this.content = content;
	}

	public Object getContent() {
		return content;
	}
}
