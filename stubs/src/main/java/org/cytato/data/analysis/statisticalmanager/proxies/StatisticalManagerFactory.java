/*
 * Stand-in for the Statistical Manager service proxy (not served by any registry). The real service
 * runs algorithms on other machines; this one runs nothing: its algorithms and their parameter names
 * come from statisticalmanager/algorithms.txt, a computation gets an id, and its status moves on
 * from PENDING through RUNNING to COMPLETE within a second and a half.
 */
package org.cytato.data.analysis.statisticalmanager.proxies;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.cytato.data.analysis.statisticalmanager.stubs.types.SMParameter;
import org.cytato.data.analysis.statisticalmanager.stubs.types.SMParameters;
import org.cytato.data.analysis.statisticalmanager.stubs.types.schema.SMInputEntry;

public class StatisticalManagerFactory {

	private static final Map<String, List<SMParameter>> algorithms = new LinkedHashMap<String, List<SMParameter>>();
	private static final Map<String, Long> computations = new ConcurrentHashMap<String, Long>();

	static {
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
				StatisticalManagerFactory.class.getResourceAsStream("/statisticalmanager/algorithms.txt"), StandardCharsets.UTF_8))) {
			for (String line; (line = in.readLine()) != null;) {
				String[] words = line.trim().split("\\s+");
				if (words[0].isEmpty() || words[0].startsWith("#"))
					continue;
				List<SMParameter> parameters = new ArrayList<SMParameter>();
				for (int i = 1; i < words.length; i++)
					parameters.add(new SMParameter(words[i]));
				algorithms.put(words[0], parameters);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public List<String> getAlgorithms() {
		return new ArrayList<String>(algorithms.keySet());
	}

	public SMParameters getAlgorithmParameters(String algorithm) {
		if (!algorithms.containsKey(algorithm))
			throw new IllegalArgumentException("Unknown algorithm " + algorithm);
		return new SMParameters(algorithms.get(algorithm));
	}

	public String executeComputation(String algorithm, String description, String user, SMInputEntry[] parameters) {
		getAlgorithmParameters(algorithm);
		String id = UUID.randomUUID().toString();
		computations.put(user + "/" + id, System.currentTimeMillis());
		return id;
	}

	public String getComputationStatus(String user, String computationId) {
		Long start = computations.get(user + "/" + computationId);
		if (start == null)
			throw new IllegalArgumentException("No computation " + computationId + " of " + user);
		long elapsed = System.currentTimeMillis() - start;
		return elapsed < 500 ? "PENDING" : elapsed < 1500 ? "RUNNING" : "COMPLETE";
	}
}
