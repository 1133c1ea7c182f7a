/*
 * Runs EnsembleAlgorithm through AlgorithmRunner.main with a config folder, a persistence folder
 * and six small input tables, each passed as a NAME=path argument. Before each test, setUp copies
 * a script from the stubs folder into the fixed path /tmp/ensemble/script, which lies outside the
 * temporary folder. One test expects non-empty output files in persistence and an empty config
 * folder afterwards. The other expects a FileNotFoundException for a missing input, with neither
 * folder written to.
 */
package org.cytato.dataanalysis.ensemble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.cytato.dataanalysis.ecoengine.runner.AlgorithmRunner;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EnsembleAlgorithmTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder(new File("/tmp"));

	private File config;
	private File persistence;
	private final List<String> args = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		FileUtils.copyFileToDirectory(new File("stubs/ensemble/MEE_NORTHSEA_260914.py"), new File("/tmp/ensemble/script"));
		config = tmp.newFolder("config");
		persistence = tmp.newFolder("persistence");
		// Argument order is class name, config path, persistence path, then the inputs, so index 3
		// is the first input.
		args.add(EnsembleAlgorithm.class.getName());
		args.add(config.getPath());
		args.add(persistence.getPath());
		String[][] inputs = { { EnsembleAlgorithm.IN_DAPSTOM_FILE, "1 2 3.5\n" },
				{ EnsembleAlgorithm.IN_NS_DIET_FILE, "0 1\n0 0\n" },
				{ EnsembleAlgorithm.IN_FISHING_PARAM_HIST_FILE, "0.1 0.1\n" },
				{ EnsembleAlgorithm.IN_FISHING_PARAM_MSY_FILE, "0.2 0.1\n" },
				{ EnsembleAlgorithm.IN_NS_IV_FILE, "100\n80\n" },
				{ EnsembleAlgorithm.IN_NS_PARAMS_FILE, "0.3 0.5 0.1\n0.2 0.6 0\n" } };
		for (String[] input : inputs) {
			File file = tmp.newFile();
			FileUtils.writeStringToFile(file, input[1], StandardCharsets.UTF_8);
			args.add(input[0] + "=" + file.getPath());
		}
	}

	@Test
	public void runsTheModelAndKeepsItsResults() throws Exception {
		AlgorithmRunner.main(args.toArray(new String[0]));
		for (String name : new String[] { "execution.log", "BIOMASS_0.txt", "SSB_0.txt", "XTABLE_0.txt" })
			assertTrue(name, new File(persistence, name).length() > 0);
		assertEquals(0, config.list().length);
	}

	@Test
	public void failsBeforeTheScriptWhenAnInputNamesNoFile() throws Exception {
		// Index 3 is the DAPSTOM input, the first in the inputs table; it now names a file that
		// does not exist.
		args.set(3, EnsembleAlgorithm.IN_DAPSTOM_FILE + "=" + new File(tmp.getRoot(), "none"));
		try {
			AlgorithmRunner.main(args.toArray(new String[0]));
			fail();
		} catch (FileNotFoundException expected) {
		}
		assertEquals(0, persistence.list().length);
		assertEquals(0, config.list().length);
	}
}
