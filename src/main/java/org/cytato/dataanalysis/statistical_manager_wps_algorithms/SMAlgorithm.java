package org.cytato.dataanalysis.statistical_manager_wps_algorithms;

import org.cytato.data.analysis.statisticalmanager.proxies.StatisticalManagerFactory;
import org.cytato.data.analysis.statisticalmanager.stubs.types.schema.SMInputEntry;
import org.n52.wps.server.AbstractAlgorithm;

public abstract class SMAlgorithm extends AbstractAlgorithm {

	/**
	 * Starts the computation of the algorithm on the factory, the Statistical Manager of the scope, and returns its id.
	 */
	protected String executeComputation(StatisticalManagerFactory factory, String username, String algorithm,
			String description, SMInputEntry[] entries, String scope) {
		return factory.executeComputation(algorithm, description, username, entries);
	}
}
