/*
 * Checked exception whose message is "no such element: " followed by the given id.
 */
package org.cytato.dataanalysis.copernicus.cmems.importer.service.exception;

public class NotThereException extends Exception {

	private static final long serialVersionUID = 1L;

	public NotThereException(String id) {
		super("no such element: " + id);
	}
}
