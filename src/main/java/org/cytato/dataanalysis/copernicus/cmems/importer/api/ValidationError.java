package org.cytato.dataanalysis.copernicus.cmems.importer.api;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A problem found in an import request: the option it concerns and what is wrong with it.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class ValidationError {

	private String key;
	private String message;

	public ValidationError() {
	}

	public ValidationError(String key, String message) {
		this.key = key;
		this.message = message;
	}

	public String getKey() {
		return key;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return key + ": " + message;
	}
}
