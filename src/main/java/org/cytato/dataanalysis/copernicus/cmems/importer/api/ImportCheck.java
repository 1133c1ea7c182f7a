package org.cytato.dataanalysis.copernicus.cmems.importer.api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The answer to a checked import request: its options completed with the defaults, and what is
 * wrong with them.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class ImportCheck {

	private ImportOptions options;
	@XmlElement(name = "error")
	private List<ValidationError> errors = new ArrayList<>();

	public ImportCheck() {
	}

	public ImportCheck(ImportOptions options, Collection<ValidationError> errors) {
		this.options = options;
		this.errors.addAll(errors);
	}

	public ImportOptions getOptions() {
		return options;
	}

	public List<ValidationError> getErrors() {
		return errors;
	}
}
