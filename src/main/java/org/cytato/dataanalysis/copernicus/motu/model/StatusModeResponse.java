package org.cytato.dataanalysis.copernicus.motu.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Motu's answer to a download request in status mode and to a status check: the request's id,
 * its status (PENDING, INPROGRESS, DONE or ERROR), a message and, once done, where the file is.
 */
@XmlRootElement(name = "statusModeResponse")
@XmlAccessorType(XmlAccessType.FIELD)
public class StatusModeResponse {

	@XmlAttribute
	private String requestId;
	@XmlAttribute
	private String status;
	@XmlAttribute(name = "msg")
	private String message;
	@XmlAttribute
	private String remoteUri;

	public boolean isError() {
		return "ERROR".equals(status);
	}

	public boolean isReady() {
		return "DONE".equals(status);
	}

	public String getRequestId() {
		return requestId;
	}

	public String getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

	public String getRemoteUri() {
		return remoteUri;
	}
}
