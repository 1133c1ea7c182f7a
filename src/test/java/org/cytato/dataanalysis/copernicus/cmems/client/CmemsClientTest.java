/*
 * Runs CmemsClient searches against a local HTTP server that answers with a catalogue of three
 * products, and compares the sets of external short names found. The server is started once on a
 * free port. Its catalogue URL is passed through the CMEMS_CATALOGUE system property, which the
 * tests expect a new CmemsClient to read.
 */
package org.cytato.dataanalysis.copernicus.cmems.client;

import static org.junit.Assert.assertEquals;

import java.util.Collection;
import java.util.Set;
import java.util.TreeSet;

import org.cytato.dataanalysis.copernicus.cmems.model.CmemsProduct;
import org.cytato.dataanalysis.datasetimporter.exception.ServiceUnreachableException;
import org.cytato.dataanalysis.datasetimporter.util.TimeUtil;
import org.cytato.stubs.copernicus.CopernicusMarineStandIn;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class CmemsClientTest {

	private static final String MED = "MEDSEA_REANALYSIS_PHYS_006_004", BLK = "BLKSEA_ANALYSIS_FORECAST_BIO_007_010",
			GLO = "GLOBAL_ANALYSIS_FORECAST_PHY_001_024";
	private static HttpServer standIn;
	private static String base;

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 lets the system pick a free port, and base is built from the port actually bound.
		standIn = CopernicusMarineStandIn.start(0);
		base = "http://127.0.0.1:" + standIn.getAddress().getPort();
		System.setProperty("CMEMS_CATALOGUE", base + "/catalogue");
	}

	@AfterClass
	public static void stop() {
		System.clearProperty("CMEMS_CATALOGUE");
		standIn.stop(0);
	}

	private static Set<String> search(SearchOptions options) throws Exception {
		// A TreeSet makes the comparison independent of the order in which the client returns
		// products.
		Set<String> names = new TreeSet<>();
		for (CmemsProduct p : new CmemsClient().searchProducts(options))
			names.add(p.getExternalShortname());
		return names;
	}

	private static Set<String> names(String... names) {
		// Set.of rejects duplicate names with IllegalArgumentException, so each expected name must
		// be given once.
		return new TreeSet<>(Set.of(names));
	}

	@Test
	public void findsTheProductOfADatasetWithItsMotuServer() throws Exception {
		SearchOptions o = new SearchOptions();
		o.addMatchedKey("sv03-med-ingv-tem-rean-d");
		Collection<CmemsProduct> found = new CmemsClient().searchProducts(o);
		assertEquals(1, found.size());
		assertEquals(MED, found.iterator().next().getExternalShortname());
		assertEquals(base + "/motu-web/Motu", found.iterator().next().getMotuServer());
		// With no criteria every product of the catalogue matches, three in all.
		assertEquals(3, search(new SearchOptions()).size());
	}

	@Test
	public void keysHonourCaseAndUnmatchedKeys() throws Exception {
		SearchOptions o = new SearchOptions();
		o.addMatchedKey("mediterranean");
		assertEquals(names(), search(o));
		o.setIgnoreCase(true);
		// The case-sensitive search misses the key; with ignoreCase it finds only MED.
		assertEquals(names(MED), search(o));
		o = new SearchOptions();
		o.addMatchedKey("ocean physics");
		o.addUnMatchedKey("sea_water_salinity");
		assertEquals(names(MED), search(o));
	}

	@Test
	public void domainsMatchAnyAreaAndVariablesTheMetadata() throws Exception {
		SearchOptions o = new SearchOptions();
		o.addRegionalDomain("Black");
		o.addRegionalDomain("Global");
		assertEquals(names(BLK, GLO), search(o));
		o.addVariable("sea_water_salinity");
		// Domains combine as alternatives, while the variable narrows the result further, so
		// criteria of different kinds must all hold.
		assertEquals(names(GLO), search(o));
	}

	@Test
	public void timeRangeOverlapsOrIsHeldWhole() throws Exception {
		SearchOptions o = new SearchOptions();
		o.setFrom(TimeUtil.toCalendar("2016-02-01"));
		o.setTo(TimeUtil.toCalendar("2018-01-01"));
		assertEquals(names(MED, GLO), search(o));
		o.setWholeTimeRange(true);
		assertEquals(names(), search(o));
		// no end: up to now
		o.setFrom(TimeUtil.toCalendar("2020-01-01"));
		o.setTo(TimeUtil.toCalendar("2021-01-01"));
		assertEquals(names(BLK), search(o));
		// one bound: held whole only by a product that overlaps it
		o = new SearchOptions();
		o.setFrom(TimeUtil.toCalendar("2019-06-01"));
		o.setWholeTimeRange(true);
		assertEquals(names(BLK), search(o));
	}

	@Test(expected = ServiceUnreachableException.class)
	public void anUnreachableCatalogueFails() throws Exception {
		System.setProperty("CMEMS_CATALOGUE", base + "/nothing");
		try {
			search(new SearchOptions());
		} finally {
			// Restored in finally so that later tests, which JUnit runs in no set order, still
			// reach the catalogue.
			System.setProperty("CMEMS_CATALOGUE", base + "/catalogue");
		}
	}
}
