/*
 * Stand-in runner that does the eco-engine host's part (the host is outside code): builds the
 * configuration, then calls init, the input parameters, process, and prints getOutput.
 * Arguments: algorithm class, config path, persistence path, name=value parameters.
 */
package org.cytato.dataanalysis.ecoengine.runner;

import java.util.Map;

import org.cytato.dataanalysis.ecoengine.configuration.AlgorithmConfiguration;
import org.cytato.dataanalysis.ecoengine.datatypes.PrimitiveType;
import org.cytato.dataanalysis.ecoengine.datatypes.StatisticalType;
import org.cytato.dataanalysis.ecoengine.interfaces.StandardLocalExternalAlgorithm;

public class AlgorithmRunner {

	public static void main(String[] args) throws Exception {
		AlgorithmConfiguration config = new AlgorithmConfiguration();
		config.setConfigPath(args[1]);
		config.setPersistencePath(args[2]);
		for (int i = 3; i < args.length; i++) {
			int eq = args[i].indexOf('=');
			config.setParam(args[i].substring(0, eq), args[i].substring(eq + 1));
		}
		StandardLocalExternalAlgorithm algorithm = (StandardLocalExternalAlgorithm) Class.forName(args[0])
				.getDeclaredConstructor().newInstance();
		algorithm.setConfiguration(config);
		algorithm.init();
		for (StatisticalType input : algorithm.getInputParameters())
			System.out.println("input " + input.getName() + " = " + config.getParam(input.getName()));
		algorithm.compute();
		print("output", algorithm.getOutput());
		algorithm.shutdown();
	}

	private static void print(String name, StatisticalType type) {
		Object content = type == null ? null : ((PrimitiveType) type).getContent();
		if (content instanceof Map)
			for (Map.Entry<?, ?> e : ((Map<?, ?>) content).entrySet())
				print(e.getKey().toString(), (StatisticalType) e.getValue());
		else
			System.out.println(name + ": " + content);
	}
}
