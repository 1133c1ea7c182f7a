package org.cytato.dataanalysis.copernicus.cmems.importer.service;

import java.net.URI;

import org.cytato.dataanalysis.copernicus.cmems.importer.service.service.TaskStore;
import org.cytato.stubs.copernicus.CopernicusMarineStandIn;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

/**
 * Starts the Copernicus Marine stand-in and the importer service over a store in a temporary
 * folder, once per test class, and points CMEMS_CATALOGUE and CMEMS_IMPORTER at them.
 */
public abstract class ServiceTestBase {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	protected static TaskStore store;
	private static HttpServer standIn;
	private static CmemsImporterService service;

	@BeforeClass
	public static void startServices() throws Exception {
		standIn = CopernicusMarineStandIn.start(0);
		System.setProperty("CMEMS_CATALOGUE", "http://127.0.0.1:" + standIn.getAddress().getPort() + "/catalogue");
		store = new TaskStore(tmp.newFolder().getPath());
		service = new CmemsImporterService(URI.create("http://127.0.0.1:0/"), store);
		System.setProperty("CMEMS_IMPORTER", "http://127.0.0.1:" + service.getPort() + "/");
	}

	@AfterClass
	public static void stopServices() throws Exception {
		service.stop();
		standIn.stop(0);
	}
}
