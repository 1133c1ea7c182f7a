/*
 * JAXB model read from the XML attributes of a variable element, not from child elements. An
 * attribute absent from the XML leaves its field null, and instances get values only by
 * unmarshalling.
 */
package org.cytato.dataanalysis.copernicus.motu.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * A variable of a dataset, as Motu's describeProduct gives it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Variable {

	@XmlAttribute
	private String name;
	@XmlAttribute
	private String description;
	@XmlAttribute
	private String standardName;
	@XmlAttribute
	private String units;

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getStandardName() {
		return standardName;
	}

	public String getUnits() {
		return units;
	}
}
