/*
 * Configures an SMAlgorithmHarvest subclass with the algorithm id MAPS_COMPARISON and a fixed
 * scope.
 */
package org.cytato.dataanalysis.statistical_manager_wps_algorithms.generated;

import org.cytato.dataanalysis.statistical_manager_wps_algorithms.SMAlgorithmHarvest;

public class Maps_comparison extends SMAlgorithmHarvest {
    public Maps_comparison() {
        algorithmId = "MAPS_COMPARISON";
        scope = "/cytato/devsec";
    }
}
