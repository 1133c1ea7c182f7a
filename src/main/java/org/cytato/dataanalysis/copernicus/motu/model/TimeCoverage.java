package org.cytato.dataanalysis.copernicus.motu.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * The time coverage of a dataset, as Motu's describeProduct gives it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class TimeCoverage {

	@XmlAttribute
	private String start;
	@XmlAttribute
	private String end;

	public String getStart() {
		return start;
	}

	public String getEnd() {
		return end;
	}
}
