/*
 * Tests the import job in two ways. End to end, firstExecution posts a scheduled task to the
 * running importer service, then reads that task's first execution and its chunk report back from
 * the store shared through ServiceTestBase. Directly, chunks calls the static ImportJob.chunks to
 * split time ranges. The end-to-end helper needs ServiceTestBase to have started the service and
 * set CMEMS_IMPORTER first. It deletes the task in a finally block, so the task is removed even
 * when an assertion fails.
 */
package org.cytato.dataanalysis.copernicus.cmems.importer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.WebTarget;

import org.cytato.dataanalysis.copernicus.cmems.importer.api.ChunkTimespan;
import org.cytato.dataanalysis.copernicus.cmems.importer.api.ImportOptions;
import org.cytato.dataanalysis.copernicus.cmems.importer.service.exception.MalformedElementException;
import org.cytato.dataanalysis.copernicus.cmems.importer.service.exception.NotThereException;
import org.cytato.dataanalysis.copernicus.cmems.importer.task.Execution;
import org.cytato.dataanalysis.copernicus.cmems.importer.task.ExecutionStatus;
import org.cytato.dataanalysis.copernicus.cmems.importer.task.ImportTask;
import org.cytato.dataanalysis.datasetimporter.util.TimeUtil;
import org.junit.Test;

public class ImportJobTest extends ServiceTestBase {

	// schedules a task firing every second through the service; its first execution, once ended, and its report
	private static String[] firstExecution(String variable, ExecutionStatus expected) throws Exception {
		ImportOptions o = new ImportOptions();
		o.setProduct("MEDSEA_REANALYSIS_PHYS_006_004");
		o.setDataset("sv03-med-ingv-cur-rean-d");
		o.addVariable(variable);
		o.setImportSchedule("* * * * * ? *");
		WebTarget tasks = ClientBuilder.newClient().target(System.getProperty("CMEMS_IMPORTER")).path("tasks");
		String id = tasks.request().post(Entity.xml(o), ImportTask.class).getId();
		try {
			Execution e = null;
			// Polls at most 100 times, 100 ms apart, so for about ten seconds, until execution "1"
			// exists and has an end time. If that never happens, e stays null or unfinished, and
			// the status check below throws or fails.
			for (int i = 0; i < 100 && (e == null || e.getEnd() == null); i++) {
				Thread.sleep(100);
				try {
					e = store.getExecution(id, "1");
				} catch (NotThereException | MalformedElementException notYet) {
					// not added yet, or being written
				}
			}
			assertEquals(expected, e.getStatus());
			// A finished execution is expected at 100 percent progress whether it ended DONE or
			// FAILED.
			assertEquals(100d, e.getProgress(), 0);
			// The "chunks" report holds one line per chunk, so splitting on newlines gives one
			// array entry per chunk.
			return store.getReport(id, "1", "chunks").getText().split("\n");
		} finally {
			tasks.path(id).request().delete();
		}
	}

	@Test
	public void anExecutionEndsDoneWithTheRemoteUriOfEachChunk() throws Exception {
		String[] report = firstExecution("uo", ExecutionStatus.DONE);
		// The default chunk span is MONTH, and the dataset has daily codes from 2016-01-01 12:00
		// to 2016-02-29 12:00, so there are two chunks. The first starts at the first code and the
		// last ends at the last code.
		assertEquals(2, report.length);
		// The port is matched with \d+ because the local servers are started on a free port picked
		// at run time.
		assertTrue(report[0].matches("2016-01-01 12:00:00 to 2016-01-31 23:59:59: http://127.0.0.1:\\d+/motu-web/files/\\d+.txt"));
		assertTrue(report[1].matches("2016-02-01 00:00:00 to 2016-02-29 12:00:00: http://.*txt"));
	}

	@Test
	public void anExecutionWithARejectedChunkFails() throws Exception {
		String[] report = firstExecution("no_such_variable", ExecutionStatus.FAILED);
		// Only the first line is checked: the chunk's error message follows its time range and
		// colon, in the place where a DONE line has its URI.
		assertTrue(report[0].endsWith(": unknown variable no_such_variable"));
	}

	/**
	 * Formats each [start, end] pair as "start end", so a whole chunk list can be compared in a
	 * single assertEquals.
	 */
	private static List<String> chunks(String tLo, String tHi, ChunkTimespan span) throws Exception {
		return ImportJob.chunks(TimeUtil.toCalendar(tLo), TimeUtil.toCalendar(tHi), span).stream()
				.map(c -> TimeUtil.toString(c[0]) + " " + TimeUtil.toString(c[1])).collect(Collectors.toList());
	}

	@Test
	public void chunksEndAtMonthDayAndYearBoundaries() throws Exception {
		// With MONTH spans from Jan 15 12:00 to Mar 2, the first chunk keeps its unaligned start
		// and closes at Jan 31 23:59:59. Then comes all of February (29 days in 2016), and the
		// last chunk ends exactly at the given end, 2016-03-02 00:00:00.
		assertEquals(List.of("2016-01-15 12:00:00 2016-01-31 23:59:59", "2016-02-01 00:00:00 2016-02-29 23:59:59",
				"2016-03-01 00:00:00 2016-03-02 00:00:00"), chunks("2016-01-15 12:00:00", "2016-03-02", ChunkTimespan.MONTH));
		// A DAY span that crosses the year boundary splits at 2016-12-31 23:59:59.
		assertEquals(List.of("2016-12-31 18:00:00 2016-12-31 23:59:59", "2017-01-01 00:00:00 2017-01-01 06:00:00"),
				chunks("2016-12-31 18:00:00", "2017-01-01 06:00:00", ChunkTimespan.DAY));
		assertEquals(List.of("2015-06-01 00:00:00 2015-12-31 23:59:59", "2016-01-01 00:00:00 2016-12-31 23:59:59",
				"2017-01-01 00:00:00 2017-02-01 00:00:00"), chunks("2015-06-01", "2017-02-01", ChunkTimespan.YEAR));
		// Equal start and end give one zero-length chunk rather than an empty list.
		assertEquals(List.of("2016-01-01 00:00:00 2016-01-01 00:00:00"), chunks("2016-01-01", "2016-01-01", ChunkTimespan.DAY));
	}
}
