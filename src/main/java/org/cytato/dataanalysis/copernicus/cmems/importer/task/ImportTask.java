/*
 * JAXB-bound task record linking the import options, the submitter's SubmissionInfo and the latest
 * Execution. Its fields are bound directly and start null.
 */
package org.cytato.dataanalysis.copernicus.cmems.importer.task;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import org.cytato.dataanalysis.copernicus.cmems.importer.api.ImportOptions;

/**
 * A scheduled import: its parameters, who submitted it, and its last execution, if any.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class ImportTask {

	/**
	 * Final tie-breaker in TaskLastExecutionTimeComparator, so two tasks compare as equal only
	 * when their ids do.
	 */
	private String id;
	private ImportOptions importParameters;
	private SubmissionInfo submissionInfo;
	/**
	 * Stays null for a task never run, and the comparator then ranks that task after all run ones.
	 */
	private Execution lastExecution;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public ImportOptions getImportParameters() {
		return importParameters;
	}

	public void setImportParameters(ImportOptions importParameters) {
		this.importParameters = importParameters;
	}

	public SubmissionInfo getSubmissionInfo() {
		return submissionInfo;
	}

	public void setSubmissionInfo(SubmissionInfo submissionInfo) {
		this.submissionInfo = submissionInfo;
	}

	public Execution getLastExecution() {
		return lastExecution;
	}

	public void setLastExecution(Execution lastExecution) {
		this.lastExecution = lastExecution;
	}
}
