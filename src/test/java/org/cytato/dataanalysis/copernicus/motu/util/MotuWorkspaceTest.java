/*
 * Runs a command through MotuWorkspace.exec with a large output and no log file. The 20-second
 * timeout fails the test if the output is not read away and the call hangs.
 */
package org.cytato.dataanalysis.copernicus.motu.util;

import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MotuWorkspaceTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test(timeout = 20000)
	public void runsACommandWithMuchOutputAndNoLogFile() throws Exception {
		MotuWorkspace workspace = new MotuWorkspace("1");
		workspace.setExecutionsRoot(tmp.getRoot().getPath());
		workspace.ensureStructureExists();
		assertTrue(workspace.getOutputLocation().isDirectory());
		// far more than a pipe holds
		workspace.exec("seq 200000", (String) null, null);
	}
}
