/*
 * Stand-in for the 52North WPS exception report (not served by any registry).
 */
package org.n52.wps.server;

public class ExceptionReport extends Exception {

	private static final long serialVersionUID = 1L;

	public ExceptionReport(String message) {
		super(message);
	}
}
