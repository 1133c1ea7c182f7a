package org.cytato.dataanalysis.copernicus.motu.client;

import java.util.Calendar;

import org.cytato.dataanalysis.copernicus.motu.model.StatusModeResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * this class submits requests to motu. it submits a request, then checks the
 * status until the request gets complete.
 */
public class ThreadedSubmitter extends ThreadedWorker<DownloadRequestEnvelope> {

	private static Logger logger = LoggerFactory.getLogger(ThreadedSubmitter.class);
	/**
	 * Wait between two status polls: 1000 ms * 10 = 10 seconds.
	 */
	private static final Long CHECK_INTERVAL = (long) 1000 * 10;

	private MotuClient motu;

	public ThreadedSubmitter(MotuClient motu) {
		this.motu = motu;
	}

	/**
	 * submits a request and waits until it gets complete
	 * 
	 * @throws Exception
	 */
	@Override
	public void doWork(DownloadRequestEnvelope chunk) throws Exception {
		// submit the request
		StatusModeResponse submitStatus = motu.queueProductDownload(chunk);

		// set status and current time to chunk
		chunk.setStart(Calendar.getInstance());
		// Polling uses the request id from this first response.
		chunk.setStatus(submitStatus);

		// contact motu and check the request's status
		StatusModeResponse checkStatus;
		// Exits only through a ready status (break) or an error status (return); an unavailable
		// service has the request resubmitted and polled again.
		while (true) {
			logger.info("checking status of request " + chunk);
			checkStatus = motu.checkStatus(chunk.getStatus().getRequestId());

			// check if it has finished or aborted
			if (checkStatus.isError()) {
				// request aborted. restart it or update the status
				if (checkStatus.getMessage().startsWith("004-1 : Sorry, the system is currently not available. Please try again later")) {
					// start the same request again, after a wait
					Thread.sleep(CHECK_INTERVAL);
					chunk.setStatus(motu.queueProductDownload(chunk));
					chunk.setStart(Calendar.getInstance());
					continue;
				}

				// otherwise, update status with the error
				else
					chunk.setStatus(checkStatus);

				// Return without logging completion, because the chunk's status already holds the
				// error.
				return;
			}
			// check if it has ended
			else if (checkStatus.isReady()) {
				// request has ended
				break;
			}

			// request has not ended
			logger.info("waiting a bit...");
			Thread.sleep(CHECK_INTERVAL);
		}

		// request has ended correctly
		logger.info("request " + chunk + " is complete.");
		logger.info("file can be downloaded from " + checkStatus.getRemoteUri());
		chunk.setStatus(checkStatus);
	}

}
