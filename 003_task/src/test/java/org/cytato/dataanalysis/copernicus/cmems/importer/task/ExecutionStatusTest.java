package org.cytato.dataanalysis.copernicus.cmems.importer.task;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ExecutionStatusTest {

	@Test
	public void readsTheLowercaseValue() throws Exception {
		assertEquals(ExecutionStatus.DONE, ExecutionStatus.fromValue("done"));
	}

	@Test(expected = IllegalArgumentException.class)
	public void rejectsAValueInTheWrongCase() throws Exception {
		ExecutionStatus.fromValue("DONE");
	}
}
