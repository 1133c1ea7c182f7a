/*
 * Stand-in for the eco-engine's logger (outside code): hands on to slf4j.
 */
package org.cytato.contentmanagement.lexicalmatcher.utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AnalysisLogger {

	public static Logger getLogger() {
		return LoggerFactory.getLogger(AnalysisLogger.class);
	}
}
