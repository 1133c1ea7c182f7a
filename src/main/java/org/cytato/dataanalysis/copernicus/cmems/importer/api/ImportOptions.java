/*
 * Carries an import request between the command-line client, the service routes and the scheduled
 * job, serialised by JAXB through its fields. Fields left null are filled by the service from the
 * product and dataset defaults before a task is stored. The job then reads them on every run.
 */
package org.cytato.dataanalysis.copernicus.cmems.importer.api;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Parameters of an import: the Motu server, product and dataset, the time and space bounds, the
 * variables, and how it is scheduled and cut into chunks.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class ImportOptions {

	private String motu;
	private String product;
	private String dataset;
	/**
	 * ImportJob.chunks reads both tLo and tHi, so the range must be complete before a task runs.
	 */
	private Calendar tLo;
	private Calendar tHi;
	/**
	 * These bounds are boxed so that null can mean "not given". Each one is copied unchanged into
	 * every chunk.
	 */
	private Double xLo;
	private Double xHi;
	private Double yLo;
	private Double yHi;
	private Double zLo;
	private Double zHi;
	/**
	 * Each entry is written as its own repeated "variable" element.
	 */
	@XmlElement(name = "variable")
	private List<String> variables = new ArrayList<>();
	/**
	 * This is a Quartz cron expression, handed to CronScheduleBuilder.cronSchedule when the task
	 * is scheduled.
	 */
	private String importSchedule;
	private Integer backTime;
	/**
	 * In ImportJob.chunks, YEAR and MONTH cut by those fields, and any other value, null included,
	 * cuts by days.
	 */
	private ChunkTimespan chunkSpan;

	public String getMotu() {
		return motu;
	}

	public void setMotu(String motu) {
		this.motu = motu;
	}

	public String getProduct() {
		return product;
	}

	public void setProduct(String product) {
		this.product = product;
	}

	public String getDataset() {
		return dataset;
	}

	public void setDataset(String dataset) {
		this.dataset = dataset;
	}

	public Calendar gettLo() {
		return tLo;
	}

	public void settLo(Calendar tLo) {
		this.tLo = tLo;
	}

	public Calendar gettHi() {
		return tHi;
	}

	public void settHi(Calendar tHi) {
		this.tHi = tHi;
	}

	public Double getxLo() {
		return xLo;
	}

	public void setxLo(Double xLo) {
		this.xLo = xLo;
	}

	public Double getxHi() {
		return xHi;
	}

	public void setxHi(Double xHi) {
		this.xHi = xHi;
	}

	public Double getyLo() {
		return yLo;
	}

	public void setyLo(Double yLo) {
		this.yLo = yLo;
	}

	public Double getyHi() {
		return yHi;
	}

	public void setyHi(Double yHi) {
		this.yHi = yHi;
	}

	public Double getzLo() {
		return zLo;
	}

	public void setzLo(Double zLo) {
		this.zLo = zLo;
	}

	public Double getzHi() {
		return zHi;
	}

	public void setzHi(Double zHi) {
		this.zHi = zHi;
	}

	public String getImportSchedule() {
		return importSchedule;
	}

	public void setImportSchedule(String importSchedule) {
		this.importSchedule = importSchedule;
	}

	public Integer getBackTime() {
		return backTime;
	}

	public void setBackTime(Integer backTime) {
		this.backTime = backTime;
	}

	public ChunkTimespan getChunkSpan() {
		return chunkSpan;
	}

	public void setChunkSpan(ChunkTimespan chunkSpan) {
		this.chunkSpan = chunkSpan;
	}

	/** Never null. */
	public List<String> getVariables() {
		return variables;
	}

	/**
	 * The value is appended as given, so duplicates are kept.
	 */
	public void addVariable(String variable) {
		variables.add(variable);
	}
}
