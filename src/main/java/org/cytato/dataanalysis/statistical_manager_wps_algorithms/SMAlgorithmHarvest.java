package org.cytato.dataanalysis.statistical_manager_wps_algorithms;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.n52.wps.io.data.IData;
import org.n52.wps.io.data.binding.literal.LiteralStringBinding;
import org.n52.wps.server.ExceptionReport;

/**
 * A Statistical Manager algorithm as a WPS process: the subclass sets the algorithm and its scope,
 * the caller gives the username and the parameterList.
 */
public abstract class SMAlgorithmHarvest extends SMAlgorithmHarvestFirstVersion {

	protected String algorithmId;
	protected String scope;

	@Override
	public Map<String, IData> run(Map<String, List<IData>> inputData) throws ExceptionReport {
		Map<String, List<IData>> inputs = new HashMap<String, List<IData>>(inputData);
		inputs.put("algorithm", Collections.<IData>singletonList(new LiteralStringBinding(algorithmId)));
		inputs.put("scope", Collections.<IData>singletonList(new LiteralStringBinding(scope)));
		return super.run(inputs);
	}

	@Override
	public List<String> getInputIdentifiers() {
		List<String> identifierList = new ArrayList<String>();
		identifierList.add("username");
		identifierList.add("parameterList");
		return identifierList;
	}
}
