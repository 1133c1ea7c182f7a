/*
 * Lists the states an import task can be in, each paired with the lowercase string that XML uses
 * and that toString and fromValue convert to and from.
 */
package org.cytato.dataanalysis.copernicus.cmems.importer.task;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlEnum
public enum ExecutionStatus {
	@XmlEnumValue("created")
	CREATED("created"),
	@XmlEnumValue("running")
	RUNNING("running" ),
	@XmlEnumValue("stopped")
	STOPPED("stopped" ),
	@XmlEnumValue("done")
	DONE("done" ),
	@XmlEnumValue("failed")
	FAILED("failed" ),
	@XmlEnumValue("discarded")
	DISCARDED("discarded");
	
	private final String value;
	
	ExecutionStatus(String v) {
		value = v;
	}


	public String value() {
		return value;
	}

	/**
	 * Matching is exact and case-sensitive, so "Done" or null throws IllegalArgumentException.
	 */
	public static ExecutionStatus fromValue(String s) throws Exception {
		for (ExecutionStatus c: ExecutionStatus.values()) {
			if (c.value.equals(s)) {
				return c;
			}
		}
		throw new IllegalArgumentException(s);
	}
	
	/**
	 * Gives "done" rather than the constant name "DONE".
	 */
	@Override
	public String toString(){
	    return value;
	}
}
