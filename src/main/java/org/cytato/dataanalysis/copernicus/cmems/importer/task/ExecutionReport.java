/*
 * JAXB-bound holder of one report. Field access means the four private fields are what gets
 * marshalled, and each is null until set.
 */
package org.cytato.dataanalysis.copernicus.cmems.importer.task;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A named text report of an execution. The snippet is the start of a long text.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class ExecutionReport {

	private String name;
	private Long size;
	private String text;
	/**
	 * Kept beside text, not computed from it here: setting text leaves snippet and size unchanged.
	 */
	private String snippet;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Long getSize() {
		return size;
	}

	public void setSize(Long size) {
		this.size = size;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getSnippet() {
		return snippet;
	}

	public void setSnippet(String snippet) {
		this.snippet = snippet;
	}
}
