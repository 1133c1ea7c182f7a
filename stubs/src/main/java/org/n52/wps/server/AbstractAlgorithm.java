/*
 * Stand-in for the 52North WPS algorithm base (not served by any registry): a process that the WPS
 * server loads, with its input and output identifiers and their data types.
 */
package org.n52.wps.server;

import java.util.List;
import java.util.Map;

import org.n52.wps.io.data.IData;

public abstract class AbstractAlgorithm {

	public abstract Map<String, IData> run(Map<String, List<IData>> inputData) throws ExceptionReport;

	public abstract Class<?> getInputDataType(String id);

	public abstract Class<?> getOutputDataType(String id);

	public abstract List<String> getInputIdentifiers();

	public abstract List<String> getOutputIdentifiers();
}
