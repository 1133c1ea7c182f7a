/*
 * States of a computation, where polling stops at COMPLETE or FAILED.
 */
package org.cytato.dataanalysis.statistical_manager_wps_algorithms.utils;

public enum ComputationStatus {
	PENDING, RUNNING, COMPLETE, FAILED
}
