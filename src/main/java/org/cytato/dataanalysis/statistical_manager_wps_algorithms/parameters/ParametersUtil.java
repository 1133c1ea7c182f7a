package org.cytato.dataanalysis.statistical_manager_wps_algorithms.parameters;

import java.util.ArrayList;
import java.util.Arrays;

public class ParametersUtil {

	/**
	 * The values of a parameter list, one per algorithm parameter in order, separated by ';'
	 * (an empty value stays in its place).
	 */
	public static ArrayList<String> getListParameters(String parameterList) {
		return new ArrayList<String>(Arrays.asList(parameterList.split(";", -1)));
	}
}
