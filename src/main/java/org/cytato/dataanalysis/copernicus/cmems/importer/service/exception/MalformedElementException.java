/*
 * Checked exception whose message is "malformed element: " followed by the given element id.
 */
package org.cytato.dataanalysis.copernicus.cmems.importer.service.exception;

public class MalformedElementException extends Exception {

	private static final long serialVersionUID = 1L;

	public MalformedElementException(String id) {
		super("malformed element: " + id);
	}
}
