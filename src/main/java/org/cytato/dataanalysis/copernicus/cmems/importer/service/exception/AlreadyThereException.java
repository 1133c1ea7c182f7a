/*
 * Checked exception whose message names the id that already exists.
 */
package org.cytato.dataanalysis.copernicus.cmems.importer.service.exception;

public class AlreadyThereException extends Exception {

	private static final long serialVersionUID = 1L;

	public AlreadyThereException(String id) {
		super("element already exists: " + id);
	}
}
