package org.cytato.dataanalysis.copernicus.cmems.importer.service.model.comparator;

import java.util.Comparator;

import org.cytato.dataanalysis.copernicus.cmems.importer.task.Execution;
import org.cytato.dataanalysis.copernicus.cmems.importer.task.ImportTask;

/**
 * Orders tasks by the last update of their last execution, most recent first. Tasks never run
 * come last. Ties are broken by task id, so only tasks with the same id compare as equal.
 */
public class TaskLastExecutionTimeComparator implements Comparator<ImportTask> {

	@Override
	public int compare(ImportTask a, ImportTask b) {
		int out = Long.compare(lastTime(b), lastTime(a));
		return out != 0 ? out : a.getId().compareTo(b.getId());
	}

	private static long lastTime(ImportTask task) {
		Execution e = task.getLastExecution();
		if (e == null || e.getLastUpdate() == null) return Long.MIN_VALUE;
		return e.getLastUpdate().getTimeInMillis();
	}
}
