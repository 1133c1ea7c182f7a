/*
 * Runs the class generator with Constant.classPath pointed at a temporary folder, and checks that
 * the Maps_comparison source it writes equals the copy kept under src/main/java.
 */
package org.cytato.dataanalysis.statistical_manager_wps_algorithms.class_generator;

import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ClassesGeneratorTest {

	private static final String FILE = "org/cytato/dataanalysis/statistical_manager_wps_algorithms/generated/Maps_comparison.java";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void writesTheClassOfMapsComparison() throws Exception {
		String saved = Constant.classPath;
		Constant.classPath = folder.getRoot().getPath();
		try {
			new ClassesGenerator().engine();
		} finally {
			// Restored in finally because classPath is static and shared with later tests in the
			// same JVM, even when engine throws.
			Constant.classPath = saved;
		}
		Path expected = Paths.get("src/main/java", FILE);
		assertEquals(new String(Files.readAllBytes(expected), "UTF-8"),
				new String(Files.readAllBytes(folder.getRoot().toPath().resolve(FILE)), "UTF-8"));
	}
}
