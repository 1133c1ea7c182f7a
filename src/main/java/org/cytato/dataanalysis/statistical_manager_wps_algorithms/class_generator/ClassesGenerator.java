/*
 * Asks the Statistical Manager of a fixed scope for its algorithm ids. For each id it writes a
 * small SMAlgorithmHarvest subclass whose constructor sets algorithmId and scope as string
 * literals.
 */
package org.cytato.dataanalysis.statistical_manager_wps_algorithms.class_generator;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.cytato.dataanalysis.statistical_manager_wps_algorithms.utils.SMutils;

/**
 * Writes one WPS class per algorithm of the Statistical Manager of the scope, as a source file in its
 * package folders under Constant.classPath (the working folder while it is empty).
 */
public class ClassesGenerator {

	private static final String scope = "/cytato/devsec";
	private static final String packageName = "org.cytato.dataanalysis.statistical_manager_wps_algorithms.generated";

	public void engine() {
		for (String algorithmId : SMutils.getFactory(scope).getAlgorithms()) {
			// First letter upper-cased, the rest lower-cased: "BIONYM_LOCAL" becomes class
			// Bionym_local. Ids that differ only in case map to the same file, and the later one
			// written replaces the earlier.
			String className = algorithmId.substring(0, 1).toUpperCase() + algorithmId.substring(1).toLowerCase();
			Path file = Paths.get(Constant.classPath, packageName.replace('.', '/'), className + ".java");
			String source = "package " + packageName + ";\n\n"
					+ "import org.cytato.dataanalysis.statistical_manager_wps_algorithms.SMAlgorithmHarvest;\n\n"
					+ "public class " + className + " extends SMAlgorithmHarvest {\n"
					+ "    public " + className + "() {\n"
					+ "        algorithmId = \"" + algorithmId + "\";\n"
					+ "        scope = \"" + scope + "\";\n"
					+ "    }\n"
					+ "}\n";
			try {
				Files.createDirectories(file.getParent());
				// Default options create or truncate, so a rerun replaces earlier files. An I/O
				// failure stops the loop and leaves the files already written in place.
				Files.write(file, source.getBytes(StandardCharsets.UTF_8));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			System.out.println("written " + file);
		}
	}
}
