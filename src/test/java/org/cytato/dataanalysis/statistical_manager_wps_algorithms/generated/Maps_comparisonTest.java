package org.cytato.dataanalysis.statistical_manager_wps_algorithms.generated;

import static org.junit.Assert.assertEquals;

import org.cytato.dataanalysis.statistical_manager_wps_algorithms.SMAlgorithmHarvestFirstVersion;
import org.junit.Test;
import org.n52.wps.server.AlgorithmRunner;

public class Maps_comparisonTest {

	@Test
	public void runsOnTheStatisticalManagerUntilCompleted() throws Exception {
		assertEquals("completed", AlgorithmRunner.run(Maps_comparison.class.getName(),
				"username=alice", "parameterList=layerA;layerB;0;0.5").get("resultList").getPayload());
	}

	public static class FirstVersion extends SMAlgorithmHarvestFirstVersion {
	}

	@Test
	public void theFirstVersionRunsOnItsDeclaredInputs() throws Exception {
		// The runner throws on any undeclared or absent input, so these four must be exactly
		// FirstVersion's declared inputs.
		assertEquals("completed", AlgorithmRunner.run(FirstVersion.class.getName(), "scope=/cytato/devsec", "username=alice",
				"algorithm=MAPS_COMPARISON", "parameterList=layerA;layerB;0;0.5").get("resultList").getPayload());
	}
}
