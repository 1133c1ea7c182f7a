package org.cytato.dataanalysis.copernicus.cmems.importer.service.exception;

/**
 * A request parameter is missing or wrong.
 */
public class InvalidParameterException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidParameterException(String field, String message) {
		super(message);
	}
}
