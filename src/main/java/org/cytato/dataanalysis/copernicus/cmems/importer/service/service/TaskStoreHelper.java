package org.cytato.dataanalysis.copernicus.cmems.importer.service.service;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.FileAlreadyExistsException;
import java.text.ParseException;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.UnmarshalException;
import javax.xml.bind.Unmarshaller;

import org.apache.commons.io.FileUtils;
import org.cytato.dataanalysis.copernicus.cmems.importer.api.ImportOptions;
import org.cytato.dataanalysis.copernicus.cmems.importer.service.exception.NotThereException;
import org.cytato.dataanalysis.copernicus.cmems.importer.task.Execution;
import org.cytato.dataanalysis.copernicus.cmems.importer.task.ExecutionReport;
import org.cytato.dataanalysis.copernicus.cmems.importer.task.ImportTask;
import org.cytato.dataanalysis.copernicus.cmems.importer.task.SubmissionInfo;

/**
 * Maps task, execution and report ids onto paths under the root. Also holds the XML and text
 * read/write routines and the existence checks that throw FileNotFoundException or
 * FileAlreadyExistsException.
 */
public class TaskStoreHelper {

	private String root;

	public TaskStoreHelper(String root) {
		this.root = root;
	}

	public File getRoot() {
		return new File(root);
	}

	/**
	 * Returns every entry under the root, plain files included. Returns null when the root cannot
	 * be listed as a directory.
	 */
	public String[] getAllTasks() {
		return getRoot().list();
	}

	/* --------------
	 * Task directory
	 * -------------- */

	public static final String IMPORT_PARAMETERS_FILE_NAME = "import-parameters.xml";
	public static final String SUBMISSION_INFO_FILE_NAME = "submission-info.xml";
	public static final String EXECUTIONS_DIR_NAME = "executions";
	public static final String EXECUTION_INFO_FILE_NAME = "execution-info.xml";
	public static final String REPORTS_DIR_NAME = "reports";

	/**
	 * Task directory. Contains
	 * - task properties: id, parameters
	 * - all executions in executions/
	 * @param taskId
	 * @return
	 */
	public File getTaskRoot(String taskId) {
		return resolveChild(getRoot(), taskId);
	}

	/**
	 * Resolves a single entry name directly below the given directory
	 * @param parent
	 * @param name
	 * @return
	 */
	private static File resolveChild(File parent, String name) {
		File child = new File(parent, name);
		java.nio.file.Path parentPath = parent.getAbsoluteFile().toPath().normalize();
		java.nio.file.Path childPath = child.getAbsoluteFile().toPath().normalize();
		// The comparison works on normalized absolute paths and never consults the file system.
		if (!parentPath.equals(childPath.getParent())) {
			throw new IllegalArgumentException("invalid name: " + name);
		}
		return child;
	}

	/**
	 * Import parameters (default search filters and other default import parameters) for the task
	 * @param taskId
	 * @return
	 */
	private File getTaskParameters(String taskId) {
		// Goes through getTaskRoot, so the task id is checked even though the file name is fixed.
		return new File(getTaskRoot(taskId), IMPORT_PARAMETERS_FILE_NAME);
	}

	/**
	 * Task context: submitter user id, submitter context, description, scheduling data
	 * @param taskId
	 * @return
	 */
	private File getTaskContext(String taskId) {
		return new File(getTaskRoot(taskId), SUBMISSION_INFO_FILE_NAME);
	}

	/* ---------
	 * Execution
	 * --------- */

	/**
	 * Executions for a task. Contains all executions sub-dirs.
	 * @param taskId
	 * @return
	 */
	public File getExecutionsRoot(String taskId) {
		return new File(getTaskRoot(taskId), EXECUTIONS_DIR_NAME);
	}

	public String[] getAllExecutions(String taskId) {
		return getExecutionsRoot(taskId).list();
	}

	/**
	 * Non-numeric entries are skipped. The largest value wins by number, not by text: "3", "12"
	 * and "x" give "12". Returns null when no entry parses.
	 */
	public String getLastExecution(String taskId) {
		String[] allExecutions = getAllExecutions(taskId);
		if (allExecutions == null || allExecutions.length == 0) return null;
		SortedSet<Long> ids = new TreeSet<Long>();
		for (String s : allExecutions) {
			try {
				ids.add(Long.parseLong(s));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		if (ids.isEmpty()) return null;
		return ids.last().toString();
	}

	/**
	 * Root for a given execution. Contains properties for the execution (status, id, times) and a subdirectory "reports" which contains all reports
	 * @param taskId
	 * @param executionId
	 * @return
	 */
	public File getExecutionRoot(String taskId, String executionId) {
		// The execution id is checked like the task id, and the report name in getExecutionReport
		// is checked the same way.
		return resolveChild(getExecutionsRoot(taskId), executionId);
	}

	public File getExecutionInfoFile(String taskId, String executionId) {
		return new File(getExecutionRoot(taskId, executionId), EXECUTION_INFO_FILE_NAME);
	}

	/* -------------------
	 * Reports and details
	 * ------------------- */

	/**
	 * Reports for a given execution of a task (summary, snippet, log, et.c.)
	 * @param taskId
	 * @param executionId
	 * @return
	 */
	public File getExecutionReportsRoot(String taskId, String executionId) {
		return new File(getExecutionRoot(taskId, executionId), REPORTS_DIR_NAME);
	}

	public String[] getAllExecutionReports(String taskId, String executionId) {
		return getExecutionReportsRoot(taskId, executionId).list();
	}

	public File getExecutionReport(String taskId, String executionId, String reportName) {
		return resolveChild(getExecutionReportsRoot(taskId, executionId), reportName);
	}

	/* -----------
	 * Task read
	 * ----------- */

	/**
	 * Deserialize all contents of the task (excluding executions, which come from getLastExecution)
	 * @param taskId
	 * @return
	 * @throws JAXBException
	 * @throws NotThereException
	 * @throws IOException
	 * @throws ParseException
	 */
	public ImportTask deserializeTask(String taskId) throws JAXBException, NotThereException, IOException, ParseException {
		// Both the parameters file and the submission info file are required. A missing one raises
		// FileNotFoundException. Executions are not loaded here.
		ImportTask t = new ImportTask();
		t.setId(taskId);
		t.setImportParameters(deserializeOptions(taskId));
		t.setSubmissionInfo(deserializeContext(taskId));
		return t;
	}

	public ImportOptions deserializeOptions(String taskId) throws JAXBException, NotThereException, IOException, ParseException {
		// The task directory is checked before its file, so a missing task is reported by its
		// directory path.
		ensureTask(taskId);
		File optionsFile = ensureExist(getTaskParameters(taskId));
		String xml = FileUtils.readFileToString(optionsFile, "UTF-8");

		return (ImportOptions) fromXml(xml, ImportOptions.class);
	}

	public SubmissionInfo deserializeContext(String taskId) throws NotThereException, IOException, ParseException, JAXBException {
		ensureTask(taskId);
		File contextFile = ensureExist(getTaskContext(taskId));
		String xml = FileUtils.readFileToString(contextFile, "UTF-8");

		return (SubmissionInfo) fromXml(xml, SubmissionInfo.class);
	}

	/**
	 * Deserialize an execution with all of its properties
	 * @param taskId
	 * @param executionId
	 * @return
	 * @throws NotThereException
	 * @throws FileNotFoundException
	 * @throws ParseException
	 * @throws IOException
	 * @throws JAXBException
	 */
	public Execution deserializeExecution(String taskId, String executionId) throws NotThereException, FileNotFoundException, ParseException, IOException, JAXBException {
		File execFile = ensureExecutionInfo(taskId, executionId);
		String xml = FileUtils.readFileToString(execFile, "UTF-8");

		return (Execution) fromXml(xml, Execution.class);
	}

	/* -----------
	 * Task write
	 * ----------- */

	public static void serializeTask(File taskDir, ImportTask task) throws IOException, JAXBException {
		// Creates the task directory. A null part is not written, leaving no file for it.
		taskDir.mkdirs();
		if (task.getSubmissionInfo() != null) serializeContext(new File(taskDir, SUBMISSION_INFO_FILE_NAME), task.getSubmissionInfo());
		if (task.getImportParameters() != null) serializeImportParameters(new File(taskDir, IMPORT_PARAMETERS_FILE_NAME), task.getImportParameters());
	}

	public static void serializeContext(File file, SubmissionInfo submissionInfo) throws IOException, JAXBException {
		FileUtils.writeStringToFile(file, toXml(submissionInfo), "UTF-8");
	}

	public static void serializeImportParameters(File file, ImportOptions options) throws IOException, JAXBException {
		FileUtils.writeStringToFile(file, toXml(options), "UTF-8");
	}

	/**
	 * Serialize all properties of an execution
	 * @param file
	 * @param execution
	 * @throws IOException
	 * @throws JAXBException
	 */
	public static void serializeExecution(File file, Execution execution) throws IOException, JAXBException {
		FileUtils.writeStringToFile(file, toXml(execution), "UTF-8");
	}

	public static void serializeReport(File file, ExecutionReport report) throws IOException {
		FileUtils.write(file, report.getText(), "UTF-8");
	}

	public static String getContent(File f) throws IOException {
		return FileUtils.readFileToString(f, "UTF-8");
	}

	public static void writeContent(File f, String content) throws IOException {
		FileUtils.write(f, content, "UTF-8");
	}

	/* -------
	 * Asserts
	 * ------- */

	public File ensureTask(String taskId) throws FileNotFoundException {
		return ensureExist(getTaskRoot(taskId));
	}
	public File ensureTaskMiss(String taskId) throws FileAlreadyExistsException {
		return ensureDontExist(getTaskRoot(taskId));
	}
	/**
	 * The task directory and the execution info file must both exist. The executions directory
	 * itself is not checked separately.
	 */
	public File ensureExecutionInfo(String taskId, String executionId) throws FileNotFoundException {
		ensureTask(taskId);
		return ensureExist(getExecutionInfoFile(taskId, executionId));
	}
	public File ensureExecutionInfoMiss(String taskId, String executionId) throws FileNotFoundException, FileAlreadyExistsException {
		ensureTask(taskId);
		return ensureDontExist(getExecutionInfoFile(taskId, executionId));
	}
	/**
	 * The report requires an existing execution info file, not just its directory.
	 */
	public File ensureReport(String taskId, String executionId, String reportName) throws FileNotFoundException {
		ensureExecutionInfo(taskId, executionId);
		return ensureExist(getExecutionReport(taskId, executionId, reportName));
	}
	public File ensureReportMiss(String taskId, String executionId, String reportName) throws FileNotFoundException, FileAlreadyExistsException {
		ensureExecutionInfo(taskId, executionId);
		return ensureDontExist(getExecutionReport(taskId, executionId, reportName));
	}

	public static File ensureExist(File f) throws FileNotFoundException {
		if (!f.exists()) {
			throw new FileNotFoundException("no such file: " + f.getAbsolutePath());
		} else {
			return f;
		}
	}

	/**
	 * Only checks. Nothing is created, so a concurrent creation between this check and the write
	 * is not detected.
	 */
	public static File ensureDontExist(File f) throws FileAlreadyExistsException {
		if (f.exists()) {
			throw new FileAlreadyExistsException("file " + f.getAbsolutePath() + " already exists");
		} else {
			return f;
		}
	}

	/* -----------
	 * JAXB calls
	 * ----------- */

	private static String toXml(Object element) throws JAXBException {
		// The context is built from the runtime class of the object and recreated on every call.
		JAXBContext jaxbContext = JAXBContext.newInstance(element.getClass());
		Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
		jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
		StringWriter writer = new StringWriter();
		jaxbMarshaller.marshal(element, writer);
		return writer.toString();
	}

	/**
	 * Returns an untyped object, and callers cast it to the class they passed in.
	 */
	private static Object fromXml(String xml, Class clazz) throws JAXBException, ParseException {
		JAXBContext jaxbContext = JAXBContext.newInstance(clazz);
        Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
        StringReader reader = new StringReader(xml);
        try {
        	return unmarshaller.unmarshal(reader);
        } catch (UnmarshalException e) {
        	// a file that does not parse is malformed, not a store failure
        	throw new ParseException(e.toString(), 0);
        }
	}

}
