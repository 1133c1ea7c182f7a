/*
 * Checks that ExecutionStatus.fromValue matches case-sensitively, so the constant's name "DONE" is
 * refused.
 */
package org.cytato.dataanalysis.copernicus.cmems.importer.task;

import org.junit.Test;

public class ExecutionStatusTest {

	@Test(expected = IllegalArgumentException.class)
	public void rejectsAValueInTheWrongCase() throws Exception {
		ExecutionStatus.fromValue("DONE");
	}
}
