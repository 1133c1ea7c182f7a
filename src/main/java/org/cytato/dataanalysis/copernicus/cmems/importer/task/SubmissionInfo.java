/*
 * JAXB-bound holder of three strings kept with a task; each starts null.
 */
package org.cytato.dataanalysis.copernicus.cmems.importer.task;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Who submitted a task, in which scope, and with which token.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class SubmissionInfo {

	private String user;
	private String scope;
	/**
	 * Bound to XML like the other fields, because access is by field rather than by property.
	 */
	private String token;

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getScope() {
		return scope;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
