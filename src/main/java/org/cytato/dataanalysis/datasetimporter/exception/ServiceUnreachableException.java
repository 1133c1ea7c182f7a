/*
 * Checked exception whose message is a fixed connection-failure sentence followed by the given
 * instance string.
 */
package org.cytato.dataanalysis.datasetimporter.exception;

public class ServiceUnreachableException extends Exception {

	private static final long serialVersionUID = 5224530011813570228L;

	public ServiceUnreachableException(String instance) {
		super("Unable to connect service at " + instance);
	}

}
