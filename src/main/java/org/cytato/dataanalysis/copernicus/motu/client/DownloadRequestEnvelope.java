package org.cytato.dataanalysis.copernicus.motu.client;

import java.util.Calendar;

import org.cytato.dataanalysis.copernicus.motu.model.StatusModeResponse;

/**
 * A download request with what became of it: when it was submitted and Motu's last status.
 */
public class DownloadRequestEnvelope extends DownloadRequest {

	private Calendar start;
	private StatusModeResponse status;

	public Calendar getStart() {
		return start;
	}

	public void setStart(Calendar start) {
		this.start = start;
	}

	public StatusModeResponse getStatus() {
		return status;
	}

	public void setStatus(StatusModeResponse status) {
		this.status = status;
	}
}
