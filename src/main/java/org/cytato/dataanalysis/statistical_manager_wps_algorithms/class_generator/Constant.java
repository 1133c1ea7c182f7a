/*
 * Holds classPath, one public mutable static string that any class can read or reassign.
 */
package org.cytato.dataanalysis.statistical_manager_wps_algorithms.class_generator;

public class Constant {
	public static String classPath="";
}
