/*
 * Runs MotuClient against a local server from CopernicusMarineStandIn.start, started once on a
 * free port and used with fixed credentials. The tests describe a dataset, refuse an unknown
 * service, and push download requests through ThreadedSubmitter until each ends ready or in error.
 * The last test replaces the client with an anonymous subclass that always answers "unavailable",
 * to see how often ThreadedSubmitter submits. The request helper builds envelopes that differ only
 * in service, variable and start time.
 */
package org.cytato.dataanalysis.copernicus.motu.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.bind.JAXB;

import org.cytato.dataanalysis.copernicus.motu.model.ProductMetadataInfo;
import org.cytato.dataanalysis.copernicus.motu.model.StatusModeResponse;
import org.cytato.dataanalysis.datasetimporter.util.TimeUtil;
import org.cytato.stubs.copernicus.CopernicusMarineStandIn;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class MotuClientTest {

	private static final String SERVICE = "MEDSEA_REANALYSIS_PHYS_006_004-TDS", DATASET = "sv03-med-ingv-cur-rean-d";
	private static HttpServer standIn;
	private static MotuClient motu;

	@BeforeClass
	public static void start() throws Exception {
		standIn = CopernicusMarineStandIn.start(0);
		// Port 0 made the server pick a free port, so the client URL is built from the port
		// actually bound.
		motu = new MotuClient("http://127.0.0.1:" + standIn.getAddress().getPort() + "/motu-web/Motu");
		motu.setUsername("user");
		motu.setPassword("secret");
	}

	@AfterClass
	public static void stop() {
		standIn.stop(0);
	}

	private static DownloadRequestEnvelope request(String service, String variable, String tLo) throws Exception {
		DownloadRequestEnvelope r = new DownloadRequestEnvelope();
		r.setService(service);
		r.setProduct(DATASET);
		r.settLo(TimeUtil.toCalendar(tLo));
		r.settHi(TimeUtil.toCalendar("2016-01-31"));
		r.setxLo(10d);
		r.setxHi(20d);
		r.setzLo(1.4721);
		r.setzHi(5d);
		r.addVariable(variable);
		return r;
	}

	@Test
	public void describesADataset() throws Exception {
		ProductMetadataInfo info = motu.describeProduct(request(SERVICE, "uo", "2016-01-01"));
		assertEquals(DATASET, info.getId());
		assertEquals("-6.0", info.getXAxis().getLower());
		assertEquals("45.9375", info.getYAxis().getUpper());
		// Copies the variables into a Vector to index them; the second variable is vo.
		assertEquals("vo", new Vector<>(info.getVariables()).get(1).getName());
		// 60 codes is one per day across January and February 2016: 31 + 29.
		assertEquals(60, info.getAvailableTimeCodes().size());
	}

	@Test(expected = IOException.class)
	public void anUnknownServiceIsAnError() throws Exception {
		// The product id without the "-TDS" suffix names no service, so describeProduct throws
		// IOException.
		motu.describeProduct(request("MEDSEA_REANALYSIS_PHYS_006_004", "uo", "2016-01-01"));
	}

	@Test
	public void submittedChunksEndReadyOrWithTheirError() throws Exception {
		List<DownloadRequestEnvelope> completed = new Vector<>();
		ThreadedSubmitter submitter = new ThreadedSubmitter(motu);
		// A Vector, which is synchronized, collects each envelope handed to the listener.
		submitter.setListener(completed::add);
		DownloadRequestEnvelope a = request(SERVICE, "uo", "2016-01-02"), b = request(SERVICE, "vo", "2016-01-15"),
				rejected = request(SERVICE, "uo", "2015-12-01");
		submitter.push(a);
		submitter.push(b);
		submitter.push(rejected);
		// Waits at most about ten seconds for the submitter to report that it is complete.
		for (int i = 0; i < 100 && !submitter.isComplete(); i++)
			Thread.sleep(100);
		assertEquals(3, completed.size());
		assertTrue(a.getStatus().isReady() && b.getStatus().isReady());
		assertTrue(a.getStatus().getRemoteUri().endsWith(".txt"));
		assertTrue(rejected.getStatus().isError());
		// The server's error message begins with the name of the rejected t_lo parameter.
		assertTrue(rejected.getStatus().getMessage().startsWith("t_lo"));
	}

	@Test
	public void anUnavailableServiceIsAskedAgainOnlyAfterAWait() throws Exception {
		AtomicInteger submissions = new AtomicInteger();
		// An ERROR status carrying the "not available" message, returned both for submissions and
		// for status checks.
		StatusModeResponse unavailable = JAXB.unmarshal(new StringReader("<statusModeResponse requestId=\"1\" status=\"ERROR\" "
				+ "msg=\"004-1 : Sorry, the system is currently not available. Please try again later\"/>"), StatusModeResponse.class);
		// The unreachable port 1 is never used, because the two methods that would contact the
		// server are overridden.
		ThreadedSubmitter submitter = new ThreadedSubmitter(new MotuClient("http://127.0.0.1:1/motu-web/Motu") {
			@Override
			public StatusModeResponse queueProductDownload(DownloadRequest request) {
				submissions.incrementAndGet();
				return unavailable;
			}

			@Override
			public StatusModeResponse checkStatus(String requestId) {
				return unavailable;
			}
		});
		Thread worker = new Thread(() -> {
			try {
				// Runs doWork on its own thread so the test can interrupt it. Any exception it
				// ends with is ignored.
				submitter.doWork(new DownloadRequestEnvelope());
			} catch (Exception interrupted) {
			}
		});
		worker.start();
		Thread.sleep(500);
		worker.interrupt();
		// Only one submission in 500 ms shows that, after an unavailable answer, doWork waits
		// longer than that before submitting again.
		assertEquals(1, submissions.get());
	}
}
