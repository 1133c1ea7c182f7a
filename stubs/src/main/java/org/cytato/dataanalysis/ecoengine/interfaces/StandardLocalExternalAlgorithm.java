/*
 * Stand-in for the eco-engine's base of local algorithms (outside code): holds the configuration
 * and the declared inputs, and gives the host public entries to the algorithm's hooks.
 */
package org.cytato.dataanalysis.ecoengine.interfaces;

import java.util.ArrayList;
import java.util.List;

import org.cytato.dataanalysis.ecoengine.configuration.AlgorithmConfiguration;
import org.cytato.dataanalysis.ecoengine.datatypes.StatisticalType;

public abstract class StandardLocalExternalAlgorithm {

	protected AlgorithmConfiguration config;
	protected List<StatisticalType> inputs = new ArrayList<>();

	public abstract void init() throws Exception;

	public abstract String getDescription();

	protected abstract void setInputParameters();

	protected abstract void process() throws Exception;

	public abstract void shutdown();

	/** An algorithm that declares no output gives null. */
	public StatisticalType getOutput() {
		return null;
	}

	public void setConfiguration(AlgorithmConfiguration config) {
		this.config = config;
	}

	public List<StatisticalType> getInputParameters() {
		setInputParameters();
		return inputs;
	}

	public void compute() throws Exception {
		process();
	}
}
