/*
 * Stand-in for the eco-engine's kinds of primitive values (outside code).
 */
package org.cytato.dataanalysis.ecoengine.datatypes.enumtypes;

public enum PrimitiveTypes {
	FILE, MAP
}
