/*
 * Stand-in for the WPS server's part (no WPS server is rebuilt): loads an algorithm class, hands it
 * NAME=VALUE inputs as literal strings, each one a declared input and every declared input given,
 * and prints the result map.
 * Usage: AlgorithmRunner CLASS NAME=VALUE...
 */
package org.n52.wps.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.n52.wps.io.data.IData;
import org.n52.wps.io.data.binding.literal.LiteralStringBinding;

public class AlgorithmRunner {

	public static void main(String[] args) throws Exception {
		for (Map.Entry<String, IData> e : run(args[0], Arrays.copyOfRange(args, 1, args.length)).entrySet())
			System.out.println(e.getKey() + "=" + e.getValue().getPayload());
	}

	public static Map<String, IData> run(String className, String... inputs) throws Exception {
		AbstractAlgorithm algorithm = (AbstractAlgorithm) Class.forName(className).getDeclaredConstructor().newInstance();
		Map<String, List<IData>> inputData = new HashMap<String, List<IData>>();
		for (String input : inputs) {
			String[] nv = input.split("=", 2);
			if (nv.length < 2 || !algorithm.getInputIdentifiers().contains(nv[0]))
				throw new ExceptionReport("Not an input of " + className + ": " + input);
			inputData.computeIfAbsent(nv[0], k -> new ArrayList<IData>()).add(new LiteralStringBinding(nv[1]));
		}
		for (String id : algorithm.getInputIdentifiers())
			if (!inputData.containsKey(id))
				throw new ExceptionReport("Missing input " + id);
		return algorithm.run(inputData);
	}
}
