/*
 * Exercises TaskStore in a fresh folder per test: adding, reading and removing tasks, recording
 * executions and reports, and listing tasks with filters and a limit. Every task is built by add
 * with the same product, variable, user and token, so each test that reads tasks back can check
 * that the token is gone. Some tests write or create files directly under getRoot() to see how the
 * store treats malformed or stray entries beside the ones it wrote itself.
 */
package org.cytato.dataanalysis.copernicus.cmems.importer.service.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.cytato.dataanalysis.copernicus.cmems.importer.api.ImportOptions;
import org.cytato.dataanalysis.copernicus.cmems.importer.service.exception.AlreadyThereException;
import org.cytato.dataanalysis.copernicus.cmems.importer.service.exception.MalformedElementException;
import org.cytato.dataanalysis.copernicus.cmems.importer.service.exception.NotThereException;
import org.cytato.dataanalysis.copernicus.cmems.importer.task.Execution;
import org.cytato.dataanalysis.copernicus.cmems.importer.task.ExecutionReport;
import org.cytato.dataanalysis.copernicus.cmems.importer.task.ExecutionStatus;
import org.cytato.dataanalysis.copernicus.cmems.importer.task.ImportTask;
import org.cytato.dataanalysis.copernicus.cmems.importer.task.SubmissionInfo;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TaskStoreTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private TaskStore store;

	@Before
	public void setUp() throws Exception {
		// A new store per test, so ids such as "a" never collide across tests.
		store = new TaskStore(tmp.newFolder("store").getPath());
	}

	private ImportTask add(String id) throws Exception {
		ImportTask t = new ImportTask();
		t.setId(id);
		ImportOptions o = new ImportOptions();
		o.setProduct("P");
		o.addVariable("thetao");
		t.setImportParameters(o);
		SubmissionInfo s = new SubmissionInfo();
		s.setUser("u");
		s.setToken("secret");
		t.setSubmissionInfo(s);
		// Returns the object addTask gives back, not t, so the assertions see what the store
		// returns.
		return store.addTask(t);
	}

	private void addExecution(String taskId, String id) throws Exception {
		Execution e = new Execution();
		e.setId(id);
		e.setStatus(ExecutionStatus.RUNNING);
		store.addExecution(taskId, e);
	}

	@Test
	public void storesEachIdOnceAndRemovesIt() throws Exception {
		ImportTask t = add("a");
		assertEquals("thetao", t.getImportParameters().getVariables().get(0));
		// The token set in add does not come back: the returned submission info has a null token.
		assertNull(t.getSubmissionInfo().getToken());
		// A second task with an existing id is refused.
		assertThrows(AlreadyThereException.class, () -> add("a"));
		store.removeTask("a");
		assertThrows(NotThereException.class, () -> store.getTask("a"));
		// Removing an id that is already gone fails in the same way as reading it.
		assertThrows(NotThereException.class, () -> store.removeTask("a"));
	}

	@Test
	public void readsMissingAndMalformedTasks() throws Exception {
		assertThrows(NotThereException.class, () -> store.getTask("none"));
		add("b");
		// Replaces task "b"'s stored parameters file with cut-off XML. Reading the task must then
		// raise MalformedElementException, unlike the NotThereException raised for an absent id.
		FileUtils.write(new File(store.getRoot(), "b/" + TaskStoreHelper.IMPORT_PARAMETERS_FILE_NAME), "<importOptions><prod", "UTF-8");
		assertThrows(MalformedElementException.class, () -> store.getTask("b"));
	}

	@Test
	public void takesTheLargestNumberAsLastExecution() throws Exception {
		add("c");
		addExecution("c", "3");
		addExecution("c", "12");
		// The non-numeric folder "x" among the executions is skipped. "12" wins over "3", so ids
		// are compared as numbers: compared as text, "3" would sort after "12".
		new File(store.getRoot(), "c/executions/x").mkdirs();
		assertEquals("12", store.getTask("c").getLastExecution().getId());
	}

	@Test
	public void rejectsNamesThatLeaveTheirFolder() throws Exception {
		// A folder beside the store's own "store" folder, which "../x" reaches from the store
		// root.
		File outside = tmp.newFolder("x");
		add("d");
		addExecution("d", "1");
		assertThrows(IllegalArgumentException.class, () -> store.getTask("../x"));
		assertThrows(IllegalArgumentException.class, () -> store.getExecution("d", "../1"));
		ExecutionReport r = new ExecutionReport();
		r.setName("../r");
		r.setText("t");
		assertThrows(IllegalArgumentException.class, () -> store.addReport("d", "1", r));
		// The outside folder still exists, so none of the refused calls deleted it.
		assertTrue(outside.exists());
	}

	@Test
	public void cutsLongReportsIntoSnippets() throws Exception {
		add("e");
		addExecution("e", "1");
		// 1000 characters is kept whole as the snippet. At 1001 the snippet is the first 500
		// characters followed by "...".
		for (int length : new int[] { 1000, 1001 }) {
			ExecutionReport r = new ExecutionReport();
			r.setName("r" + length);
			r.setText(StringUtils.repeat("a", length));
			String snippet = store.addReport("e", "1", r).getSnippet();
			assertEquals(length > 1000 ? StringUtils.repeat("a", 500) + "..." : r.getText(), snippet);
		}
		// Reports read back through getExecution carry a null text.
		assertNull(store.getExecution("e", "1").getReports().get(0).getText());
	}

	@Test
	public void listsEveryTaskNeverRunAfterTheRunOnes() throws Exception {
		add("n2");
		add("n1");
		add("n3");
		add("r");
		addExecution("r", "1");
		List<ImportTask> tasks = store.searchTasks(null, null, null, null);
		assertEquals(4, tasks.size());
		// The one task with an execution comes first, then the never-run tasks in id order: n1
		// comes before n2 although n2 was added first.
		assertEquals("r", tasks.get(0).getId());
		assertEquals("n1", tasks.get(1).getId());
		// The fourth argument caps how many tasks are returned.
		assertEquals(2, store.searchTasks(null, null, null, 2).size());
		assertEquals(4, store.searchTasks(null, null, "secret", null).size());
		// Listed tasks carry no token, just like the task addTask returns.
		assertFalse(tasks.stream().anyMatch(t -> t.getSubmissionInfo().getToken() != null));
	}
}
