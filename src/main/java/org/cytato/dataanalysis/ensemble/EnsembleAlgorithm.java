/*
 * Runs an external Python ensemble model as one analysis step. Six user-supplied files are copied
 * into a per-execution workspace under fixed names, and a fixed script is copied into the
 * workspace root and run with python. Four result files are then copied to the persistence path.
 * init must run first, because it creates the workspace that process and its helpers use.
 * getOutput only describes the collected files by path and never reads them.
 */
package org.cytato.dataanalysis.ensemble;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.UUID;

import org.apache.commons.io.FileUtils;
import org.cytato.contentmanagement.lexicalmatcher.utils.AnalysisLogger;
import org.cytato.dataanalysis.ecoengine.datatypes.PrimitiveType;
import org.cytato.dataanalysis.ecoengine.datatypes.StatisticalType;
import org.cytato.dataanalysis.ecoengine.datatypes.enumtypes.PrimitiveTypes;
import org.cytato.dataanalysis.ecoengine.interfaces.StandardLocalExternalAlgorithm;
import org.cytato.dataanalysis.copernicus.motu.util.MotuWorkspace;

public class EnsembleAlgorithm extends StandardLocalExternalAlgorithm {

	/**
	 * Absolute local path of the script. downloadAndSetupEnsemble copies it from here, so the file
	 * must already exist on the machine running the algorithm.
	 */
	private static final String ENSEMBLE_MODEL_SOURCE_PKG		= "/tmp/ensemble/script/MEE_NORTHSEA_260914.py";
	/**
	 * Must match the file name in ENSEMBLE_MODEL_SOURCE_PKG. The copy keeps the source name, and
	 * the command in process runs the script by this bare name.
	 */
	private static final String ENSEMBLE_MODEL_SCRIPT_NAME		= "MEE_NORTHSEA_260914.py";

	/**
	 * All three locations get the same relative value in init, and the workspace decides how it is
	 * resolved.
	 */
	private static final String INPUT_LOCATION	 				= ".";
	private static final String OUTPUT_LOCATION	 				= ".";
	private static final String BINARIES_LOCATION	 			= ".";


	/**
	 * These labels are both the declared input names and the keys prepareInput looks up in the
	 * config, so renaming one changes both.
	 */
	public static final String IN_DAPSTOM_FILE					= "?DAPSTOM File?";
	public static final String IN_NS_DIET_FILE					= "?NS_DIET File?";
	public static final String IN_FISHING_PARAM_HIST_FILE		= "?FISHING_PARAM_HIST_FILE File?";
	public static final String IN_FISHING_PARAM_MSY_FILE		= "?FISHING_PARAM_MSY_FILE File?";
	public static final String IN_NS_IV_FILE					= "?NS_IV_FILE File?";
	public static final String IN_NS_PARAMS_FILE				= "?NS_PARAMS_FILE File?";

	private static final String IN_DAPSTOM_FILE_DESCRIPTION 			= "?description for DAPSTOM File?";
	private static final String IN_NS_DIET_FILE_DESCRIPTION 			= "?description for NS_DIET File?";
	private static final String IN_FISHING_PARAM_HIST_FILE_DESCRIPTION 	= "?description for FISHING_PARAM_HIST_FILE File?";
	private static final String IN_FISHING_PARAM_MSY_FILE_DESCRIPTION 	= "?description for FISHING_PARAM_MSY_FILE File?";
	private static final String IN_NS_IV_FILE_DESCRIPTION 				= "?description for NS_IV_FILE File?";
	private static final String IN_NS_PARAMS_FILE_DESCRIPTION 			= "?description for NS_PARAMS_FILE File?";	

	
	
	/**
	 * Target names for the staged inputs. Each uploaded file is copied under one of these,
	 * whatever its own name was.
	 */
	private static final String DAPSTOM_FILE_HARDCODED_NAME		= "DAPSTOM.txt";
	private static final String NS_DIET_FILE_HARDCODED_NAME = "NS_diet.csv.txt";
	private static final String FISHING_PARAM_HIST_FILE_HARDCODED_NAME = "Fishing_Params_300114_HIST.txt";
	private static final String FISHING_PARAM_MSY_FILE_HARDCODED_NAME	= "Fishing_Params_300114_MSY.txt";
	private static final String NS_IV_FILE_HARDCODED_NAME = "NS_IV_combo1.dat";
	private static final String NS_PARAMS_FILE_HARDCODED_NAME = "NS_Params_270114.dat";
	
	
	private static final String OUT_BIOMASS				= "?Biomass?";
	private static final String OUT_SSB				= "?SSB?";
	private static final String OUT_XTABLE				= "?XTABLE?";
	
	private static final String OUT_EXECUTION_LOG				= "?Execution log?";
	
	/**
	 * Shared by prepareOutput, which copies these from the output location, and getOutput, which
	 * points at them under the persistence path. The two must stay in step.
	 */
	private static final String OUT_BIOMASS_HARDCODED_NAME		= "BIOMASS_0.txt";
	private static final String OUT_SSB_HARDCODED_NAME		= "SSB_0.txt";
	private static final String OUT_XTABLE_HARDCODED_NAME		= "XTABLE_0.txt";
	private static final String EXECUTION_LOG					= "execution.log";
	
	/**
	 * Both are assigned in init and are null until it has run.
	 */
	private MotuWorkspace workspace;
	private String executionId;

	@Override
	public void init() throws Exception {
		AnalysisLogger.getLogger().info("Ensemble Abstract Initialisation");
		AnalysisLogger.getLogger().info(this.getDescription());
		// A fresh random id on each init gives each execution its own workspace identity.
		executionId = UUID.randomUUID().toString();
		workspace = new MotuWorkspace( getExecutionId());
		// Workspaces are rooted under the configured config path.
		workspace.setExecutionsRoot(config.getConfigPath());
		workspace.setBinariesLocation(BINARIES_LOCATION);
		workspace.setInputLocation(INPUT_LOCATION);
		workspace.setOutputLocation(OUTPUT_LOCATION);
	}

	@Override
	public String getDescription() {
		return "?TODO?";
	}

	@Override
	protected void setInputParameters() {
		// Six file inputs, each with no default value, registered under the labels that
		// prepareInput reads back from the config.
		inputs.add(new PrimitiveType(File.class.getName(), null, PrimitiveTypes.FILE, IN_DAPSTOM_FILE, IN_DAPSTOM_FILE_DESCRIPTION));
		inputs.add(new PrimitiveType(File.class.getName(), null, PrimitiveTypes.FILE, IN_NS_DIET_FILE, IN_NS_DIET_FILE_DESCRIPTION));
		inputs.add(new PrimitiveType(File.class.getName(), null, PrimitiveTypes.FILE, IN_FISHING_PARAM_HIST_FILE, IN_FISHING_PARAM_HIST_FILE_DESCRIPTION));
		inputs.add(new PrimitiveType(File.class.getName(), null, PrimitiveTypes.FILE, IN_FISHING_PARAM_MSY_FILE, IN_FISHING_PARAM_MSY_FILE_DESCRIPTION));
		inputs.add(new PrimitiveType(File.class.getName(), null, PrimitiveTypes.FILE, IN_NS_IV_FILE, IN_NS_IV_FILE_DESCRIPTION));
		inputs.add(new PrimitiveType(File.class.getName(), null, PrimitiveTypes.FILE, IN_NS_PARAMS_FILE, IN_NS_PARAMS_FILE_DESCRIPTION));

		
	}

	@Override
	protected void process() throws Exception {
		// setup working directory
		setupWorkingDirectory();

		try {
			// move input files
			prepareInput();

			// copy the Ensemble script into the workspace root
			downloadAndSetupEnsemble();

			// build command
			String command = String.format("python %s", ENSEMBLE_MODEL_SCRIPT_NAME);

			// execute command
			workspace.exec(command, (String) null, EXECUTION_LOG);

			// get output files
			prepareOutput();
		} finally {
			// get rid of working directory, also after a failed step
			workspace.destroy();
		}
	}

	@Override
	public StatisticalType getOutput(){

		// LinkedHashMap keeps insertion order, so consumers see the log first, then biomass, SSB
		// and XTABLE.
		LinkedHashMap<String, StatisticalType> map = new LinkedHashMap<String, StatisticalType>();

		//Add the generated outputs to the map
		PrimitiveType logOutputFile = new PrimitiveType(File.class.getName(), new File(config.getPersistencePath(), EXECUTION_LOG), PrimitiveTypes.FILE, EXECUTION_LOG, OUT_EXECUTION_LOG);
		map.put(OUT_EXECUTION_LOG, logOutputFile);
		
		PrimitiveType biomassOutputFile = new PrimitiveType(File.class.getName(), new File(config.getPersistencePath(), OUT_BIOMASS_HARDCODED_NAME), PrimitiveTypes.FILE, OUT_BIOMASS_HARDCODED_NAME, OUT_BIOMASS);
		map.put(OUT_BIOMASS, biomassOutputFile);
		
		PrimitiveType ssbOutputFile = new PrimitiveType(File.class.getName(), new File(config.getPersistencePath(), OUT_SSB_HARDCODED_NAME), PrimitiveTypes.FILE, OUT_SSB_HARDCODED_NAME, OUT_SSB);
		map.put(OUT_SSB, ssbOutputFile);
		
		PrimitiveType xtableOutputFile = new PrimitiveType(File.class.getName(), new File(config.getPersistencePath(), OUT_XTABLE_HARDCODED_NAME), PrimitiveTypes.FILE, OUT_XTABLE_HARDCODED_NAME, OUT_XTABLE);
		map.put(OUT_XTABLE, xtableOutputFile);

		// The four file entries are wrapped as a single MAP-typed result named ResultsMap.
		return new PrimitiveType(LinkedHashMap.class.getName(), map, PrimitiveTypes.MAP, "ResultsMap", "Results Map");
	}

	@Override
	public void shutdown() {
		AnalysisLogger.getLogger().info("Shutdown");
	}

	private String getExecutionId() {
		return executionId;
	}

	protected void setupWorkingDirectory() throws Exception {
		AnalysisLogger.getLogger().debug("setting up working directory '" + workspace.getRoot() + "'");
		workspace.ensureStructureExists();
	}

	private void prepareInput() throws IOException {
		AnalysisLogger.getLogger().debug("Copying input files...");

		// Commons IO copyFile overwrites an existing target. new File(null) throws
		// NullPointerException if a parameter was never set, which aborts the step before the
		// script runs.
		FileUtils.copyFile(new File(config.getParam(IN_DAPSTOM_FILE)), new File(workspace.getInputLocation(), DAPSTOM_FILE_HARDCODED_NAME));

		FileUtils.copyFile(new File(config.getParam(IN_NS_DIET_FILE)), new File(workspace.getInputLocation(), NS_DIET_FILE_HARDCODED_NAME));

		FileUtils.copyFile(new File(config.getParam(IN_FISHING_PARAM_HIST_FILE)), new File(workspace.getInputLocation(), FISHING_PARAM_HIST_FILE_HARDCODED_NAME));

		FileUtils.copyFile(new File(config.getParam(IN_FISHING_PARAM_MSY_FILE)), new File(workspace.getInputLocation(), FISHING_PARAM_MSY_FILE_HARDCODED_NAME));
		
		FileUtils.copyFile(new File(config.getParam(IN_NS_IV_FILE)), new File(workspace.getInputLocation(), NS_IV_FILE_HARDCODED_NAME));
		
		FileUtils.copyFile(new File(config.getParam(IN_NS_PARAMS_FILE)), new File(workspace.getInputLocation(), NS_PARAMS_FILE_HARDCODED_NAME));
		

		AnalysisLogger.getLogger().debug("Input files copied to input location.");
	}

	protected void downloadAndSetupEnsemble() throws Exception {
		AnalysisLogger.getLogger().debug("Downloading Ensemble package");

		// Nothing is fetched over a network here; the script comes from the fixed local path and
		// keeps its file name in the workspace root.
		File ensemblePackageFile = new File(ENSEMBLE_MODEL_SOURCE_PKG);
		
		// copy script to workspace root
		FileUtils.copyFileToDirectory(ensemblePackageFile, workspace.getRoot());

	}

	protected void prepareOutput() throws IOException {
		// copy output files that need to be persisted to the persistence path
		FileUtils.copyFileToDirectory(new File(workspace.getOutputLocation(), EXECUTION_LOG), new File(config.getPersistencePath()));
		
		FileUtils.copyFileToDirectory(new File(workspace.getOutputLocation(), OUT_BIOMASS_HARDCODED_NAME), new File(config.getPersistencePath()));
		
		FileUtils.copyFileToDirectory(new File(workspace.getOutputLocation(), OUT_SSB_HARDCODED_NAME), new File(config.getPersistencePath()));
		
		FileUtils.copyFileToDirectory(new File(workspace.getOutputLocation(), OUT_XTABLE_HARDCODED_NAME), new File(config.getPersistencePath()));
		
	}

	protected void removeWorkingDirectory() throws Exception {
		AnalysisLogger.getLogger().debug("Removing working directory");
	}

}
