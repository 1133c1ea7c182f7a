/*
 * Checked exception whose message is "store failure on element: " followed by the given id.
 */
package org.cytato.dataanalysis.copernicus.cmems.importer.service.exception;

public class StoreException extends Exception {

	private static final long serialVersionUID = 1L;

	public StoreException(String id) {
		super("store failure on element: " + id);
	}
}
