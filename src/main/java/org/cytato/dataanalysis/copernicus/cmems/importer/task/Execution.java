/*
 * JAXB-bound record of a task run. With field access, JAXB reads and writes the private fields
 * directly, so the getters and setters serve Java callers only. Every field may be null, reports
 * included, since none is initialised.
 */
package org.cytato.dataanalysis.copernicus.cmems.importer.task;

import java.util.Calendar;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * One run of a task: its status, progress in percent, times and reports.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class Execution {

	private String id;
	private Calendar end;
	private ExecutionStatus status;
	private Double progress;
	/**
	 * Ordering key for tasks: TaskLastExecutionTimeComparator puts a task whose lastUpdate is
	 * null, or which has no execution at all, after every task that has one.
	 */
	private Calendar lastUpdate;
	private List<ExecutionReport> reports;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Calendar getEnd() {
		return end;
	}

	public void setEnd(Calendar end) {
		this.end = end;
	}

	public ExecutionStatus getStatus() {
		return status;
	}

	public void setStatus(ExecutionStatus status) {
		this.status = status;
	}

	public Double getProgress() {
		return progress;
	}

	public void setProgress(Double progress) {
		this.progress = progress;
	}

	public Calendar getLastUpdate() {
		return lastUpdate;
	}

	public void setLastUpdate(Calendar lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	public List<ExecutionReport> getReports() {
		return reports;
	}

	public void setReports(List<ExecutionReport> reports) {
		this.reports = reports;
	}
}
