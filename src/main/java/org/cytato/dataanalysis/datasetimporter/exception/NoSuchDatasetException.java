/*
 * Checked exception carrying the given dataset id as its message.
 */
package org.cytato.dataanalysis.datasetimporter.exception;

public class NoSuchDatasetException extends Exception {

	private static final long serialVersionUID = 2061511441444250622L;

	public NoSuchDatasetException(String id) {
		super(id);
	}
}
