/*
 * Command-line entry point that builds a ClassesGenerator and runs its engine once, ignoring any
 * arguments.
 */
package org.cytato.dataanalysis.statistical_manager_wps_algorithms.class_generator;

public class GeneratorTest {

	public static void main(String[] args) {
		
		ClassesGenerator gen = new ClassesGenerator();
		
		/* create WPS classes */
		gen.engine();
		
	}
	
}
