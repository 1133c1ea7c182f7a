/*
 * Lays out a per-execution directory at executionsRoot/executionId, with input and output
 * subdirectories whose names can be changed. It creates those directories and runs external
 * commands inside them. Paths are recomputed on every call, so the setters must be called before
 * ensureStructureExists or exec to take effect. setExecutionsRoot must come first, because
 * getExecutionsRoot passes the root string to new File, which throws on null.
 */
package org.cytato.dataanalysis.copernicus.motu.util;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manages the workspace directory where the execution is carried out.
 */
public class MotuWorkspace {

	private static final Logger LOGGER = LoggerFactory.getLogger(MotuWorkspace.class);
	private String executionsRoot;
	private String executionId;
	private String inputSubpath = "input";
	private String outputSubpath = "output";
	private String binariesSubpath = "bin";

	public MotuWorkspace(String executionId) {
		this.executionId = executionId;
	}

	private File getExecutionsRoot() {
		return new File(this.executionsRoot);
	}

	public void setExecutionsRoot(String executionsRoot) {
		this.executionsRoot = executionsRoot;
	}

	/**
	 * If executionsRoot is null, the File constructor uses executionId alone, as a path relative
	 * to the working directory.
	 */
	public File getRoot() {
		return new File(this.executionsRoot, this.executionId);
	}

	public File getInputLocation() {
		return new File(getRoot(), this.inputSubpath);
	}

	public File getOutputLocation() {
		return new File(getRoot(), this.outputSubpath);
	}

	public void destroy() throws IOException {

		LOGGER.info("Removing execution directory '" + getRoot() + "'");
		// only directories under /tmp are actually deleted
		if (getRoot().getAbsolutePath().startsWith("/tmp"))
			FileUtils.deleteDirectory(getRoot());
		// Logged even when the path is outside /tmp and nothing was removed.
		LOGGER.info("Removed.");
	}

	/**
	 * The order matters because ensureDirectory creates one level only, so each parent must exist
	 * first. A failure is only logged, and the later calls still run.
	 */
	public void ensureStructureExists() {
		ensureDirectory(getExecutionsRoot());
		ensureDirectory(getRoot());
		ensureDirectory(getInputLocation());
		ensureDirectory(getOutputLocation());
	}

	private void ensureDirectory(File dir) {
		LOGGER.debug("Creating directory: '" + dir.getAbsolutePath() + "'");
		if (!dir.exists()) {
			boolean result = false;
			try {
				// mkdir, not mkdirs: if a parent is missing it returns false and the error is
				// logged, with no exception.
				result = dir.mkdir();
			} catch (SecurityException se) {
				// result stays false
			}
			if (result) {
				LOGGER.debug("Created directory '" + dir.getAbsolutePath() + "'");
			} else {
				LOGGER.error("Unable to create directory '" + dir.getAbsolutePath() + "'");
			}
		} else {
			LOGGER.debug("Directory '" + dir.getAbsolutePath() + "' already exists. Skipping.");
		}

	}

	/**
	 * The value is a name under the root, not an absolute path.
	 */
	public void setOutputLocation(String outputLocation) {
		this.outputSubpath = outputLocation;

	}

	public void setInputLocation(String inputLocation) {

		this.inputSubpath = inputLocation;
	}

	public void setBinariesLocation(String binariesLocation) {

		this.binariesSubpath = binariesLocation;
	}

	public void exec(String command, String subpath, String logfilename) {
		File executionDir = null;
		// A null subpath runs the command in the root; otherwise the directory is resolved
		// relative to the root.
		if (subpath == null) {
			executionDir = getRoot();
		} else {
			executionDir = new File(getRoot(), subpath);
		}
		exec(command, executionDir, logfilename);
	}

	public void exec(String command, File subpath, String logfilename) {
		LOGGER.info(String.format("Executing command '%s'", command));

		// The command is split on single spaces and there is no shell. A quoted argument
		// containing a space becomes two arguments, and a double space yields an empty argument.
		ProcessBuilder builder = new ProcessBuilder(command.split(" "));

		if (subpath == null) {
			builder.directory(getRoot());
		} else {
			builder.directory(subpath);
		}

		if (logfilename != null) {
			// The log file is placed in the root, not in the execution directory. Stderr is merged
			// into it, and the file is overwritten.
			File logFile = new File(getRoot(), logfilename);
			builder.redirectErrorStream(true);
			builder.redirectOutput(logFile);
			LOGGER.info(String.format("  writing stdout and stderr to '%s'", logFile.getPath()));

		} else {
			// Without a log file the output is discarded, so the process never blocks on a full pipe.
			builder.redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.DISCARD);
		}
		Process process;
		try {
			process = builder.start();
			// The process reads no input; its only pipe, stdin, is closed at once.
			process.getOutputStream().close();
			// The exit code is ignored, and failures are only logged, so "Execution complete." is
			// logged in every case.
			process.waitFor();
		} catch (InterruptedException | IOException e) {
			LOGGER.error(e.toString());
		}
		LOGGER.info("Execution complete.");
	}

}
