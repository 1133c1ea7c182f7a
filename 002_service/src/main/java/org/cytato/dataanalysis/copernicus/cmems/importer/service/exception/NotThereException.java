package org.cytato.dataanalysis.copernicus.cmems.importer.service.exception;

public class NotThereException extends Exception {

	private static final long serialVersionUID = 1L;

	private final String id;

	public NotThereException(String id) {
		super("no such element: " + id);
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
