/*
 * Drives CmemsImporterClientCLI.main with argument lists and checks what it prints. For job
 * commands it also checks the task store inherited from ServiceTestBase. Scheduling tests compare
 * the task count before and after, so a rejected or checked job must leave no stored task.
 */
package org.cytato.dataanalysis.copernicus.cmems.importer.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.util.List;

import javax.ws.rs.NotFoundException;

import org.cytato.common.authorization.library.provider.SecurityTokenProvider;
import org.cytato.dataanalysis.copernicus.cmems.importer.api.ImportOptions;
import org.cytato.dataanalysis.copernicus.cmems.importer.service.ServiceTestBase;
import org.cytato.dataanalysis.copernicus.cmems.importer.service.service.TaskStoreHelper;
import org.junit.Test;

public class CmemsImporterClientCLITest extends ServiceTestBase {

	private static final String MED = "MEDSEA_REANALYSIS_PHYS_006_004", CUR = "sv03-med-ingv-cur-rean-d";

	private static String run(String... args) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// An autoflush PrintStream into a byte buffer captures everything main prints; finally
		// restores System.out even if main throws.
		System.setOut(new PrintStream(bytes, true));
		try {
			CmemsImporterClientCLI.main(args);
		} finally {
			System.setOut(out);
		}
		return bytes.toString();
	}

	private static int tasks() {
		return store.searchTasks(null, null, null, null).size();
	}

	@Test
	public void searchPrintsTheMatchingProducts() throws Exception {
		String out = run("search", "-r", "black", "-i");
		assertTrue(out.contains("Name: BLKSEA_ANALYSIS_FORECAST_BIO_007_010"));
		assertTrue(out.contains("--- 1 ---") && !out.contains("--- 2 ---"));
		// -c prints only the count after the action line; two products match region Sea without
		// -i.
		assertEquals("action is search\n2\n", run("search", "-c", "-r", "Sea"));
	}

	@Test
	public void productDescribesTheDatasetOfTheProductFound() throws Exception {
		String out = run("product", "-d", CUR);
		assertTrue(out.contains("Name: " + MED));
		assertTrue(out.contains("Id: " + CUR));
		// 60 steps are daily values from 1 January to 29 February 2016 inclusive: 31 + 29.
		assertTrue(out.contains("from 2016-01-01 12:00:00 to 2016-02-29 12:00:00 (60 steps)"));
	}

	@Test
	public void aScheduledJobIsStoredListedAndUnscheduled() throws Exception {
		// The token held by SecurityTokenProvider at scheduling time is what the stored task
		// context keeps, as checked below through TaskStoreHelper.
		SecurityTokenProvider.instance.set("token-1");
		String out = run("schedule-job", "--post-process", "x", "-p", MED, "-d", CUR, "-v", "uo", "--xlo", "0");
		SecurityTokenProvider.instance.reset();
		// The id is the text after "Task id: ", whose nine characters are skipped.
		String id = out.substring(out.indexOf("Task id: ") + 9).trim();
		ImportOptions o = store.getTask(id).getImportParameters();
		assertEquals(List.of("uo"), o.getVariables());
		assertEquals(0d, o.getxLo(), 0);
		// xHi was not passed, yet it is stored as 36.25, so missing bounds are completed before
		// storing while xLo keeps the 0 given.
		assertEquals(36.25, o.getxHi(), 0);
		assertEquals("token-1", new TaskStoreHelper(store.getRoot().getPath()).deserializeContext(id).getToken());

		String list = run("list-jobs");
		assertTrue(list.contains("Id: " + id + "\n             Product: " + MED + "\n             Dataset: " + CUR));
		// A task never run prints --- as its last execution.
		assertTrue(list.contains("Last execution: ---"));

		assertTrue(run("unschedule-job", "-j", id).contains("Task " + id + ": unscheduled"));
		assertFalse(run("list-jobs").contains(id));
	}

	@Test
	public void anInvalidJobGetsItsErrorsAndIsNotStored() throws Exception {
		int before = tasks();
		String out = run("schedule-job", "-p", MED, "-d", CUR, "--xlo", "-50", "--tlo", "2016-02-01", "--thi", "2016-01-02");
		assertTrue(out.contains("Error: xlo: 'xlo' is less than range lower bound (-6.000000)"));
		// Both errors appear in one run, so validation reports every failed check, not only the
		// first.
		assertTrue(out.contains("Error: tlo,thi: 'tlo' must be lower than 'thi'"));
		assertFalse(out.contains("Task id"));
		assertEquals(before, tasks());
	}

	@Test
	public void aRejectedScheduleIsNotStored() throws Exception {
		int before = tasks();
		// -f takes a cron expression; an invalid one is rejected with the message checked here.
		assertTrue(run("schedule-job", "-p", MED, "-d", CUR, "-f", "every minute").contains("Error: CronExpression 'every minute' is invalid."));
		assertEquals(before, tasks());
	}

	@Test
	public void aCheckedJobPrintsItsCompletedOptionsAndErrorsAndIsNotStored() throws Exception {
		int before = tasks();
		// -c checks the job without storing it; -b -1 gives a negative backTime.
		String out = run("schedule-job", "-c", "-p", MED, "-d", CUR, "-b", "-1");
		assertTrue(out.contains("Motu server: http://127.0.0.1:"));
		assertTrue(out.contains("Time: from 2016-01-01 12:00:00 to 2016-02-29 12:00:00"));
		assertTrue(out.contains("Variables: uo, vo"));
		assertTrue(out.contains("Error: backTime (b): backTime (b) can't be negative"));
		assertEquals(before, tasks());
	}

	@Test
	public void unschedulingAnUnknownJobSaysSo() throws Exception {
		assertTrue(run("unschedule-job", "-j", "no-such-id").contains("Task no-such-id: no such task"));
	}

	@Test
	public void browserClientGetsTheProducts() throws Exception {
		CmemsBrowserClient client = new CmemsBrowserClient(new URL(System.getProperty("CMEMS_IMPORTER")));
		assertEquals(3, client.getProducts().size());
		assertEquals("Black Sea", client.getProduct("BLKSEA_ANALYSIS_FORECAST_BIO_007_010").getGeographicalArea());
		// An unknown product id surfaces as the JAX-RS NotFoundException.
		assertThrows(NotFoundException.class, () -> client.getProduct("NO_SUCH_PRODUCT"));
	}
}
