package org.cytato.dataanalysis.copernicus.motu.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * An axis of a dataset's geospatial coverage, as Motu's describeProduct gives it. The bounds
 * are the text Motu sends.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Axis {

	@XmlAttribute
	private String name;
	@XmlAttribute
	private String units;
	@XmlAttribute
	private String lower;
	@XmlAttribute
	private String upper;

	public String getName() {
		return name;
	}

	public String getUnits() {
		return units;
	}

	public String getLower() {
		return lower;
	}

	public String getUpper() {
		return upper;
	}
}
