/*
 * Keeps import tasks, their executions and their reports as a directory tree under one root path,
 * with TaskStoreHelper doing the path building, existence checks and XML (JAXB) reading and
 * writing. Reads nest: getTask loads the task's two XML files plus its last execution,
 * getExecution attaches that execution's reports, and getReport reads one report file. Writes
 * first check that the target exists (update) or is absent (add), then serialize and re-read the
 * stored state for the return value. Adding or updating a report also rewrites its execution to
 * refresh the last-update time. Helper exceptions map to store exceptions: FileNotFoundException
 * to NotThereException, FileAlreadyExistsException to AlreadyThereException, ParseException to
 * MalformedElementException, and other IO or JAXB failures to StoreException.
 */
package org.cytato.dataanalysis.copernicus.cmems.importer.service.service;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.FileAlreadyExistsException;
import java.text.ParseException;
import java.util.Calendar;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

import javax.xml.bind.JAXBException;

import org.apache.commons.io.FileUtils;
import org.cytato.dataanalysis.copernicus.cmems.importer.service.exception.AlreadyThereException;
import org.cytato.dataanalysis.copernicus.cmems.importer.service.exception.InvalidParameterException;
import org.cytato.dataanalysis.copernicus.cmems.importer.service.exception.MalformedElementException;
import org.cytato.dataanalysis.copernicus.cmems.importer.service.exception.NotThereException;
import org.cytato.dataanalysis.copernicus.cmems.importer.service.exception.StoreException;
import org.cytato.dataanalysis.copernicus.cmems.importer.service.model.comparator.TaskLastExecutionTimeComparator;
import org.cytato.dataanalysis.copernicus.cmems.importer.task.Execution;
import org.cytato.dataanalysis.copernicus.cmems.importer.task.ExecutionReport;
import org.cytato.dataanalysis.copernicus.cmems.importer.task.ImportTask;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaskStore {

	private static Logger logger = LoggerFactory.getLogger(TaskStore.class);

	private static final String DEFAULT_PERSISTENCY_PATH = "/tmp/cmems-tasks";
	/**
	 * Used by searchTasks when the caller passes a null limit.
	 */
	private static final Integer DEFAULT_LIMIT = 100;

	/**
	 * Holds the root path; every task, execution and report file is resolved through it.
	 */
	private TaskStoreHelper fileStoreHelper;

	public TaskStore() throws InvalidParameterException{
		this(DEFAULT_PERSISTENCY_PATH);
	}

	/**
	 * A null path is rejected, and a missing directory is created with mkdirs.
	 */
	public TaskStore(String persistencyPath) throws InvalidParameterException  {
		if (persistencyPath == null) {
			logger.error("no persistency path given");
			throw new InvalidParameterException("", "bad persistency path: " + persistencyPath);
		}
		File file = new File(persistencyPath);
		if (!file.exists()) {
			logger.info("persistency path does not exist. Creating it: " + persistencyPath);
			file.mkdirs();
		}

		// An existing plain file at the path is rejected; a directory that already existed or was
		// just created is accepted.
		if (file.exists() && !file.isDirectory()) {
			logger.error("persistency path is not a directory");
			throw new InvalidParameterException("", "persistency path: " + persistencyPath + " is not a directory");
		}
		logger.debug("Using report store at " + persistencyPath);
		this.fileStoreHelper = new TaskStoreHelper(persistencyPath);

	}

	public File getRoot() {
		return fileStoreHelper.getRoot();
	}

	/**
	 * A null user, scope or token means no filter on that field. Scope is a prefix match, and a
	 * task with no stored scope matches any scope: scope "ab" matches "abc" but not "xab". Up to
	 * limit tasks are returned, in comparator order. A task that cannot be read is printed and
	 * skipped, so one broken directory does not fail the whole search.
	 */
	public List<ImportTask> searchTasks(
			String user,
			String scope,
			String token,
			Integer limit) {
		if (limit == null) {
			limit = DEFAULT_LIMIT;
		}
		// The comparator breaks ties by task id, so the TreeSet drops no task.
		SortedSet<ImportTask> sortedTasks = new TreeSet<>(new TaskLastExecutionTimeComparator());
		// Every entry in the root directory is treated as a task id; an entry that is not a valid
		// task fails in getTask and is skipped by the catch below.
		for (final String id : fileStoreHelper.getAllTasks()) {
			try {
				final ImportTask t = getTask(id);
				if (
						(user == null || user.equals(t.getSubmissionInfo().getUser()))
						&& (scope == null || t.getSubmissionInfo().getScope() == null || t.getSubmissionInfo().getScope().startsWith(scope))
						&& (token == null || token.equals(fileStoreHelper.deserializeContext(id).getToken()))
						) {
					sortedTasks.add(t);
				}
			} catch (StoreException | NotThereException | MalformedElementException | InvalidParameterException | IOException | ParseException | JAXBException e) {
				e.printStackTrace();
			}
		}
		List<ImportTask> out = new Vector<>();
		// A limit of 0 or less returns an empty list.
		int i = 0;
		for (ImportTask t: sortedTasks) {
			if (i >= limit) break;
			out.add(t);
			i++;
		}
		// TODO: check that this actually modifies what is returned to the caller
		for (ImportTask t : out) {
			t.getSubmissionInfo().setToken(null);
		}
		return out;
	}

	/**
	 * Retrieves a task in read-only mode, together with its last execution
	 * @param taskId
	 * @return
	 * @throws InvalidParameterException
	 * @throws MalformedElementException
	 * @throws NotThereException
	 * @throws StoreException
	 */
	public ImportTask getTask(String taskId) throws InvalidParameterException, MalformedElementException, NotThereException, StoreException {
		// Blank ids such as "  " are rejected as well as null.
		if (taskId == null || taskId.trim().isEmpty()) {
			throw new InvalidParameterException("id", "task id is null");
		}
		ImportTask t;
		try {
			// Reads import-parameters.xml and submission-info.xml; both must exist.
			// FileNotFoundException is caught before the IOException branch because it is a
			// subclass and needs its own NotThereException mapping.
			t = fileStoreHelper.deserializeTask(taskId);
		} catch (ParseException e) {
			e.printStackTrace();
			throw new MalformedElementException(taskId);
		} catch (FileNotFoundException e) {
			logger.info(e.getMessage());
			throw new NotThereException(taskId);
		} catch (IOException | JAXBException e) {
			e.printStackTrace();
			throw new StoreException(taskId);
		}
		// retrieve also the last execution info
		final String lastExecId = fileStoreHelper.getLastExecution(taskId);
		if (lastExecId != null) {
			t.setLastExecution(getExecution(taskId, lastExecId));
		}

		// Callers of getTask never receive the stored token.
		t.getSubmissionInfo().setToken(null);

		return t;
	}


	/**
	 * Checks only whether execution-info.xml exists; the ids are not validated.
	 */
	public boolean hasExecution(String taskId, String executionId) {
		final File f = fileStoreHelper.getExecutionInfoFile(taskId, executionId);
		return f.exists();
	}

	/**
	 * A task with no executions directory gives an empty list. The order follows the directory
	 * listing, not the ids, and one unreadable execution aborts the whole call.
	 */
	public List<Execution> getExecutions(String taskId) throws InvalidParameterException, StoreException, MalformedElementException, NotThereException {
		if (taskId == null || taskId.trim().isEmpty()) {
			throw new InvalidParameterException("id", "task id is null");
		}
		List<Execution> out = new Vector<>();
		final File executionsDir = fileStoreHelper.getExecutionsRoot(taskId);
		if (executionsDir.exists()) {
			for (String executionId : fileStoreHelper.getAllExecutions(taskId)) {
				out.add(getExecution(taskId, executionId));
			}
		}
		return out;
	}

	/**
	 * Returns the execution with its report list attached; the reports carry size and snippet but
	 * no full text.
	 */
	public Execution getExecution(String taskId, String executionId) throws InvalidParameterException, StoreException, NotThereException, MalformedElementException {
		if (taskId == null || taskId.trim().isEmpty()) {
			throw new InvalidParameterException("id", "task id is null");
		}
		if (executionId == null || executionId.trim().isEmpty()) {
			throw new InvalidParameterException("id", "execution id is null");
		}
		try {
			Execution e = fileStoreHelper.deserializeExecution(taskId, executionId);
			// retrieve reports
			e.setReports(getReports(taskId, executionId));
			return e;
		} catch (FileNotFoundException e) {
			logger.info(e.getMessage());
			throw new NotThereException(taskId + "/" + executionId);
		} catch (IOException | JAXBException e) {
			e.printStackTrace();
			throw new StoreException(taskId + "/" + executionId);
		} catch (ParseException e) {
			e.printStackTrace();
			throw new MalformedElementException(taskId + "/" + executionId);
		}
	}

	/**
	 * When the task has no numeric execution, a placeholder id is used, so the lookup ends in
	 * NotThereException rather than returning null.
	 */
	public Execution getLastExecution(String taskId) throws InvalidParameterException, StoreException, NotThereException, MalformedElementException {
		String lastExecId = fileStoreHelper.getLastExecution(taskId);
		if (lastExecId == null) lastExecId = "non-existing-execution-id";
		return getExecution(taskId, lastExecId);
	}

	/**
	 * Returns null when there is no numeric execution directory.
	 */
	public String getLastExecutionId(String taskId) {
		return fileStoreHelper.getLastExecution(taskId);
	}

	/**
	 * Returns reports associated with the given execution, but without the contents
	 * @param taskId
	 * @param executionId
	 * @return
	 * @throws InvalidParameterException
	 * @throws NotThereException
	 * @throws MalformedElementException
	 */
	public List<ExecutionReport> getReports(String taskId, String executionId) throws InvalidParameterException, NotThereException, MalformedElementException {
		if (taskId == null || taskId.trim().isEmpty()) {
			throw new InvalidParameterException("id", "task id is null");
		}
		if (executionId == null || executionId.trim().isEmpty()) {
			throw new InvalidParameterException("id", "execution id is null");
		}
		List<ExecutionReport> out = new Vector<>();
		// If no reports directory exists, the result is an empty list.
		final File reportsDir = fileStoreHelper.getExecutionReportsRoot(taskId, executionId);
		if (reportsDir.exists()) {
			for (String r : fileStoreHelper.getAllExecutionReports(taskId, executionId)) {
				ExecutionReport report = getReport(taskId, executionId, r);
				// Each report is read in full and then has its text dropped; the size and snippet
				// computed by getReport remain.
				report.setText(null);
				out.add(report);
			}
		}
		return out;
	}

	/**
	 * Returns a report by name
	 * @param taskId
	 * @param executionId
	 * @param reportName
	 * @return
	 * @throws InvalidParameterException
	 * @throws NotThereException
	 * @throws MalformedElementException
	 */
	public ExecutionReport getReport(String taskId, String executionId, String reportName) throws InvalidParameterException, NotThereException, MalformedElementException {
		if (taskId == null || taskId.trim().isEmpty()) {
			throw new InvalidParameterException("id", "task id is null");
		}
		if (executionId == null || executionId.trim().isEmpty()) {
			throw new InvalidParameterException("id", "execution id is null");
		}
		if (reportName == null || reportName.trim().isEmpty()) {
			throw new InvalidParameterException("name", "report name is null");
		}
		File reportFile;
		try {
			// Checks that the task directory, execution-info.xml and the report file all exist, in
			// that order.
			reportFile = fileStoreHelper.ensureReport(taskId, executionId, reportName);
		} catch (FileNotFoundException e) {
			logger.info(e.getMessage());
			throw new NotThereException(taskId + "/" + executionId + "/" + reportName);
		}
		ExecutionReport out = new ExecutionReport();
		out.setName(reportName);
		// The size is the file length in bytes, while the snippet below is cut by character count.
		out.setSize(reportFile.length());
		// TODO: check report size. If by chance it not a reasonable size text stop here

		String text;
		try {
			text = TaskStoreHelper.getContent(reportFile);
		} catch (IOException e) {
			e.printStackTrace();
			throw new MalformedElementException(taskId + "/" + executionId + "/" + reportName);
		}
		out.setText(text);
		// Text of up to 1000 characters is used whole as the snippet; at 1001 characters or more,
		// the snippet is the first 500 characters plus "...". So a 700-character text is kept
		// whole.
		if (text.length() > 1000) {
			out.setSnippet(text.substring(0, 500) + "...");
		} else {
			out.setSnippet(text);
		}
		return out;
	}

	/**
	 * Update an execution's properties
	 * @param taskId
	 * @param execution
	 * @return
	 * @throws InvalidParameterException
	 * @throws NotThereException
	 * @throws MalformedElementException
	 * @throws StoreException
	 */
	public Execution update(String taskId, Execution execution) throws InvalidParameterException, NotThereException, MalformedElementException, StoreException {
		if (taskId == null) {
			throw new InvalidParameterException("id", "task id is null");
		}
		if (execution == null) {
			throw new InvalidParameterException("execution", "execution is null");
		}
		if (execution.getId() == null) {
			throw new InvalidParameterException("id", "execution id is null");
		}
		File execFile;
		try {
			// Resolving the file first makes a missing execution give NotThereException before
			// anything is read.
			execFile = fileStoreHelper.ensureExecutionInfo(taskId, execution.getId());
		} catch (FileNotFoundException e) {
			logger.info(e.getMessage());
			throw new NotThereException(taskId+"/"+execution.getId());
		}

		// copy only the three settable properties onto the existing execution
		Execution existing = getExecution(taskId, execution.getId());
		if (execution.getEnd() != null) {
			existing.setEnd(execution.getEnd());
		}
		if (execution.getStatus() != null) {
			existing.setStatus(execution.getStatus());
		}
		if (execution.getProgress() != null) {
			existing.setProgress(execution.getProgress());
		}

		existing.setLastUpdate(Calendar.getInstance());
		try {
			TaskStoreHelper.serializeExecution(execFile, existing);
		} catch (IOException | JAXBException e) {
			e.printStackTrace();
			throw new StoreException(taskId + "/" + execution.getId());
		}

		// Re-reads from disk so the result matches what was stored, with its reports attached.
		return getExecution(taskId, execution.getId());
	}

	/**
	 * Reads the execution and updates it with its own values, so in effect only lastUpdate
	 * changes.
	 */
	private void touchExecution(String taskId, String executionId) throws InvalidParameterException, StoreException, MalformedElementException, NotThereException {
		Execution execution = getExecution(taskId, executionId);
		touchExecution(taskId, execution);
	}

	private void touchExecution(String taskId, Execution execution) throws InvalidParameterException, StoreException, MalformedElementException, NotThereException {
		update(taskId, execution);
	}

	/**
	 * Update an execution report
	 * @param taskId
	 * @param executionId
	 * @param report
	 * @return
	 * @throws InvalidParameterException
	 * @throws NotThereException
	 * @throws MalformedElementException
	 * @throws StoreException
	 */
	public ExecutionReport update(String taskId, String executionId, ExecutionReport report) throws InvalidParameterException, NotThereException, MalformedElementException, StoreException {
		if (taskId == null) {
			throw new InvalidParameterException("id", "task id is null");
		}
		if (executionId == null) {
			throw new InvalidParameterException("id", "execution id is null");
		}
		if (report == null) {
			throw new InvalidParameterException("report", "report is null");
		}
		if (report.getName() == null || report.getName().trim().isEmpty()) {
			throw new InvalidParameterException("name", "report name is null");
		}
		File reportFile;
		try {
			reportFile = fileStoreHelper.ensureReport(taskId, executionId, report.getName());
		} catch (FileNotFoundException e) {
			logger.info(e.getMessage());
			throw new NotThereException(taskId+"/"+executionId+"/"+report.getName());
		}
		try {
			TaskStoreHelper.writeContent(reportFile, report.getText());
		} catch (IOException e) {
			e.printStackTrace();
			throw new StoreException(taskId + "/" + executionId + "/" + report.getName());
		}

		// The report text is already written when this runs, so a failure here leaves the new text
		// in place but the execution's lastUpdate unchanged.
		touchExecution(taskId, executionId);

		return getReport(taskId, executionId, report.getName());
	}

	/**
	 * Adds a new task to the registry. Task IDs must be unique
	 * @param task
	 * @return
	 * @throws InvalidParameterException
	 * @throws AlreadyThereException
	 * @throws StoreException
	 * @throws NotThereException
	 * @throws MalformedElementException
	 */
	public ImportTask addTask(ImportTask task) throws InvalidParameterException, AlreadyThereException, StoreException, NotThereException, MalformedElementException {
		if (task == null){
			throw new InvalidParameterException("task", "task is null");
		}
		if (task.getId() == null) {
			throw new InvalidParameterException("id", "task id is null");
		}
		File taskDir;
		try {
			// Only the absence of the directory is checked; serializeTask creates it.
			taskDir = fileStoreHelper.ensureTaskMiss(task.getId());
		} catch (FileAlreadyExistsException e) {
			throw new AlreadyThereException(task.getId());
		}

		try {
			TaskStoreHelper.serializeTask(taskDir, task);
		} catch (IOException | JAXBException e) {
			e.printStackTrace();
			throw new StoreException(task.getId());
		}

		return getTask(task.getId());
	}

	/**
	 * Removes a task with all of its executions and reports
	 * @param taskId
	 * @throws InvalidParameterException
	 * @throws NotThereException
	 * @throws StoreException
	 */
	public void removeTask(String taskId) throws InvalidParameterException, NotThereException, StoreException {
		if (taskId == null || taskId.trim().isEmpty()) {
			throw new InvalidParameterException("id", "task id is null");
		}
		File taskDir;
		try {
			taskDir = fileStoreHelper.ensureTask(taskId);
		} catch (FileNotFoundException e) {
			logger.info(e.getMessage());
			throw new NotThereException(taskId);
		}
		try {
			FileUtils.forceDelete(taskDir);
		} catch (IOException e) {
			e.printStackTrace();
			throw new StoreException(taskId);
		}
	}

	/**
	 * Add an execution to a task. Also execution ID must be unique
	 * @param taskId
	 * @param execution
	 * @return
	 * @throws InvalidParameterException
	 * @throws AlreadyThereException
	 * @throws NotThereException
	 * @throws StoreException
	 * @throws MalformedElementException
	 */
	public Execution addExecution(String taskId, Execution execution) throws InvalidParameterException, AlreadyThereException, NotThereException, StoreException, MalformedElementException {
		if (taskId == null) {
			throw new InvalidParameterException("id", "task id is null");
		}
		if (execution == null) {
			throw new InvalidParameterException("execution", "execution is null");
		}
		if (execution.getId() == null) {
			throw new InvalidParameterException("id", "execution id is null");
		}
		File executionFile;
		try {
			executionFile = fileStoreHelper.ensureExecutionInfoMiss(taskId, execution.getId());
		} catch (FileAlreadyExistsException e) {
			e.printStackTrace();
			throw new AlreadyThereException(taskId + "/" + execution.getId());
		} catch (FileNotFoundException e) {
			logger.info(e.getMessage());
			throw new NotThereException(taskId);
		}

		execution.setLastUpdate(Calendar.getInstance());

		try {
			// The execution directory is not created here; writing the file through the commons-io
			// helper creates the missing parent directories.
			TaskStoreHelper.serializeExecution(executionFile, execution);
		} catch (IOException | JAXBException e) {
			e.printStackTrace();
			throw new StoreException(taskId + "/" + execution.getId());
		}

		return getExecution(taskId, execution.getId());
	}

	/**
	 * Add a report to an execution. Also report names are unique
	 * @param taskId
	 * @param executionId
	 * @param report
	 * @return
	 * @throws InvalidParameterException
	 * @throws NotThereException
	 * @throws AlreadyThereException
	 * @throws StoreException
	 * @throws MalformedElementException
	 */
	public ExecutionReport addReport(String taskId, String executionId, ExecutionReport report) throws InvalidParameterException, NotThereException, AlreadyThereException, StoreException, MalformedElementException {
		if (taskId == null) {
			throw new InvalidParameterException("id", "task id is null");
		}
		if (executionId == null) {
			throw new InvalidParameterException("id", "execution id is null");
		}
		if (report == null) {
			throw new InvalidParameterException("report", "report is null");
		}
		if (report.getName() == null || report.getName().trim().isEmpty()) {
			throw new InvalidParameterException("name", "report name is null");
		}
		File reportFile;
		try {
			reportFile = fileStoreHelper.ensureReportMiss(taskId, executionId, report.getName());
		} catch (FileAlreadyExistsException e) {
			e.printStackTrace();
			throw new AlreadyThereException(taskId + "/" + executionId + "/" + report.getName());
		} catch (FileNotFoundException e) {
			logger.info(e.getMessage());
			throw new NotThereException(taskId + "/" + executionId);
		}
		try {
			// Only the report text is written; its size and snippet are recomputed by getReport
			// when it is read back.
			TaskStoreHelper.serializeReport(reportFile, report);
		} catch (IOException e) {
			e.printStackTrace();
			throw new StoreException(taskId + "/" + executionId + "/" + report.getName());
		}

		// Refreshes the execution's lastUpdate so that it reflects the new report.
		touchExecution(taskId, executionId);

		return getReport(taskId, executionId, report.getName());
	}

}
