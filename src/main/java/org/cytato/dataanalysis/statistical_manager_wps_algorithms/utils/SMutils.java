package org.cytato.dataanalysis.statistical_manager_wps_algorithms.utils;

import org.cytato.common.scope.api.ScopeProvider;
import org.cytato.data.analysis.statisticalmanager.proxies.StatisticalManagerFactory;
import org.cytato.data.analysis.statisticalmanager.stubs.types.SMParameters;

public class SMutils {

	/**
	 * The Statistical Manager of the scope: the scope is set for the current thread, the proxy acts in it.
	 */
	public static StatisticalManagerFactory getFactory(String scope) {
		ScopeProvider.instance.set(scope);
		return new StatisticalManagerFactory();
	}

	public static SMParameters getParameters(String algorithm, String scope) {
		return getFactory(scope).getAlgorithmParameters(algorithm);
	}

	public static ComputationStatus getComputationStatus(String scope, String computationId, String username) {
		return ComputationStatus.valueOf(getFactory(scope).getComputationStatus(username, computationId));
	}
}
