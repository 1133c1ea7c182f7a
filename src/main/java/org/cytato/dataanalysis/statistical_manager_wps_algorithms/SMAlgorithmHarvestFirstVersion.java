/*
 * Runs a statistical manager algorithm as a WPS process. It reads four string inputs, sets the
 * scope, and pairs the algorithm's declared parameters with the values parsed from parameterList
 * by position. It then starts the computation and polls its status every two seconds until the
 * status is COMPLETE or FAILED. It returns "completed" or "failed" under resultList. The
 * identifier and type methods declare those four inputs and the one output, all as literal
 * strings.
 */
package org.cytato.dataanalysis.statistical_manager_wps_algorithms;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cytato.common.scope.api.ScopeProvider;
import org.cytato.data.analysis.statisticalmanager.proxies.StatisticalManagerFactory;
import org.cytato.data.analysis.statisticalmanager.stubs.types.SMParameter;
import org.cytato.data.analysis.statisticalmanager.stubs.types.SMParameters;
import org.cytato.data.analysis.statisticalmanager.stubs.types.schema.SMInputEntry;
import org.cytato.dataanalysis.statistical_manager_wps_algorithms.parameters.ParametersUtil;
import org.cytato.dataanalysis.statistical_manager_wps_algorithms.utils.ComputationStatus;
import org.cytato.dataanalysis.statistical_manager_wps_algorithms.utils.SMutils;
import org.n52.wps.io.data.IData;
import org.n52.wps.io.data.binding.literal.LiteralStringBinding;
import org.n52.wps.server.ExceptionReport;

public abstract class SMAlgorithmHarvestFirstVersion extends SMAlgorithm {

	@Override
	public Map<String, IData> run(Map<String, List<IData>> inputData) throws ExceptionReport {

		Map<String, IData> wpsResultMap = new HashMap<String, IData>();
		// Each input is the first element of its list, cast to LiteralStringBinding, so a missing
		// input or a non-string binding stops the run with an exception.
		String scope = ((LiteralStringBinding) inputData.get("scope").get(0)).getPayload();
		String username = ((LiteralStringBinding) inputData.get("username").get(0)).getPayload();
		String algorithm = ((LiteralStringBinding) inputData.get("algorithm").get(0)).getPayload();
		String parameterList = ((LiteralStringBinding) inputData.get("parameterList").get(0)).getPayload();
		// The scope is set before any of the lookups below run.
		ScopeProvider.instance.set(scope);
		System.out.println("setted scope :" + ScopeProvider.instance.get());
		StatisticalManagerFactory factory = SMutils.getFactory(scope);

		System.out.println("get parameter");
		SMParameters smParameters = SMutils.getParameters(algorithm, scope);
		System.out.println("get parameter done");
		ArrayList<String> values = ParametersUtil.getListParameters(parameterList);

		// The array has one slot per declared parameter, so values needs at least that many
		// entries: with 3 declared and 2 values, values.get(2) throws.
		SMInputEntry list[] = new SMInputEntry[smParameters.list().size()];

		int i = 0;
		for (SMParameter p : smParameters.list()) {
			System.out.println("add parameter value ");
			System.out.println(p.name() + ": " + values.get(i));
			// The i-th declared name gets the i-th parsed value, and any extra values are ignored.
			list[i] = new SMInputEntry(p.name(), values.get(i));
			i++;
		}
		System.out.println("berfore execute computation");
		String computationId = executeComputation(factory, username, algorithm, "wps call of " + algorithm, list, scope);
		System.out.println("after execution: " + computationId);

		// poll the computation until it either completes or fails
		ComputationStatus status = ComputationStatus.RUNNING;
		// Only FAILED or COMPLETE end the loop, while PENDING and RUNNING keep it polling.
		while (status != ComputationStatus.FAILED && status != ComputationStatus.COMPLETE) {
			// If the sleep below is interrupted, the status read here is the one reported.
			status = SMutils.getComputationStatus(scope, computationId, username);

			try {
				Thread.sleep(2000);
				System.out.println("sleep two second");
				status = SMutils.getComputationStatus(scope, computationId, username);
				System.out.println("status :" + status.name());
			} catch (InterruptedException e) {
				e.printStackTrace();
				// the request is cancelled: stop polling and answer failed
				Thread.currentThread().interrupt();
				// The break keeps the last status read, so unless that status was COMPLETE the
				// answer is "failed".
				break;
			}
		}

		LiteralStringBinding res;
		// Any other final state, including one cut short by an interrupt, yields "failed".
		if (status.equals(ComputationStatus.COMPLETE)) {
			res = new LiteralStringBinding("completed");
		} else {
			res = new LiteralStringBinding("failed");
		}
		wpsResultMap.put("resultList", res);
		return wpsResultMap;
	}

	@Override
	public Class<?> getInputDataType(String id) {
		// Every id gets the same type, whether or not it is declared.
		return LiteralStringBinding.class;
	}

	@Override
	public Class<?> getOutputDataType(String id) {
		return LiteralStringBinding.class;
	}

	@Override
	public List<String> getInputIdentifiers() {
		List<String> identifierList = new ArrayList<String>();
		identifierList.add("scope");
		identifierList.add("username");
		identifierList.add("algorithm");
		identifierList.add("parameterList");
		return identifierList;
	}

	@Override
	public List<String> getOutputIdentifiers() {
		List<String> identifierList = new ArrayList<String>();
		identifierList.add("resultList");
		return identifierList;
	}

}
