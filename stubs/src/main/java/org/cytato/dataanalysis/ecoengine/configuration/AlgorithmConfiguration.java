/*
 * Stand-in for the eco-engine's algorithm configuration (outside code): paths and named parameters
 * that the host hands to an algorithm.
 */
package org.cytato.dataanalysis.ecoengine.configuration;

import java.util.HashMap;
import java.util.Map;

public class AlgorithmConfiguration {

	private String configPath;
	private String persistencePath;
	private final Map<String, String> params = new HashMap<>();

	public String getConfigPath() {
		return configPath;
	}

	public void setConfigPath(String configPath) {
		this.configPath = configPath;
	}

	public String getPersistencePath() {
		return persistencePath;
	}

	public void setPersistencePath(String persistencePath) {
		this.persistencePath = persistencePath;
	}

	public String getParam(String name) {
		return params.get(name);
	}

	public void setParam(String name, String value) {
		params.put(name, value);
	}
}
