/*
 * Runs import tasks under Quartz. schedule registers a job and a cron trigger, both named by the
 * task id, with the store in the job data. execute takes the store and id back out, and unschedule
 * finds the job by the same id. Each run numbers a new execution and records it RUNNING, then
 * resolves the Motu service, cuts the time range into chunks and submits them through a
 * ThreadedSubmitter. It polls until all are answered, then stores a report and the final status.
 * @DisallowConcurrentExecution keeps firings of one task from overlapping.
 */
package org.cytato.dataanalysis.copernicus.cmems.importer.service;

import java.io.IOException;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang.time.DateUtils;
import org.cytato.dataanalysis.copernicus.cmems.importer.api.ChunkTimespan;
import org.cytato.dataanalysis.copernicus.cmems.importer.api.ImportOptions;
import org.cytato.dataanalysis.copernicus.cmems.importer.service.service.TaskStore;
import org.cytato.dataanalysis.copernicus.cmems.importer.task.Execution;
import org.cytato.dataanalysis.copernicus.cmems.importer.task.ExecutionReport;
import org.cytato.dataanalysis.copernicus.cmems.importer.task.ExecutionStatus;
import org.cytato.dataanalysis.copernicus.cmems.importer.task.ImportTask;
import org.cytato.dataanalysis.copernicus.motu.client.DownloadRequest;
import org.cytato.dataanalysis.copernicus.motu.client.DownloadRequestEnvelope;
import org.cytato.dataanalysis.copernicus.motu.client.MotuClient;
import org.cytato.dataanalysis.copernicus.motu.client.ThreadedSubmitter;
import org.cytato.dataanalysis.copernicus.motu.model.StatusModeResponse;
import org.cytato.dataanalysis.datasetimporter.util.TimeUtil;
import org.quartz.CronScheduleBuilder;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.TriggerBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One execution of an import task, fired under the task's importSchedule: its time range is cut
 * into chunks of its chunkSpan, each chunk is submitted to its Motu server, and the execution
 * keeps the progress, a report of the chunks (named "chunks"), and whether they all came back
 * ready.
 */
@DisallowConcurrentExecution
public class ImportJob implements Job {

	private static Logger logger = LoggerFactory.getLogger(ImportJob.class);
	private static final String STORE = "store";

	static void schedule(Scheduler scheduler, TaskStore store, ImportTask task) throws SchedulerException {
		JobDataMap data = new JobDataMap();
		data.put(STORE, store);
		// Job and trigger share the task id. Quartz refuses a second job with the same id, and
		// unschedule relies on this key.
		scheduler.scheduleJob(JobBuilder.newJob(ImportJob.class).withIdentity(task.getId()).usingJobData(data).build(),
				TriggerBuilder.newTrigger().withIdentity(task.getId())
						.withSchedule(CronScheduleBuilder.cronSchedule(task.getImportParameters().getImportSchedule())).build());
	}

	static void unschedule(Scheduler scheduler, String taskId) throws SchedulerException {
		// Quartz's deleteJob also removes the job's triggers, so the task stops firing.
		scheduler.deleteJob(new JobKey(taskId));
	}

	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		try {
			// The job key's name is the task id given in schedule.
			run((TaskStore) context.getMergedJobDataMap().get(STORE), context.getJobDetail().getKey().getName());
		} catch (Exception e) {
			throw new JobExecutionException(e);
		}
	}

	private static void run(TaskStore store, String taskId) throws Exception {
		ImportOptions o = store.getTask(taskId).getImportParameters();
		String last = store.getLastExecutionId(taskId);
		// Execution ids count up in decimal: a last id of "7" gives "8", and a task with no
		// execution starts at "1".
		String id = last == null ? "1" : String.valueOf(Long.parseLong(last) + 1);
		// The execution is recorded before any network call, so the progress updates below have an
		// execution to update.
		store.addExecution(taskId, execution(id, ExecutionStatus.RUNNING, 0d));
		logger.info("execution " + id + " of task " + taskId);

		MotuClient motu = CmemsImporterService.motu(o.getMotu());
		DownloadRequest service = new DownloadRequest();
		service.setProduct(o.getDataset());
		try {
			// describe leaves the service it last tried set on the request, whether or not it
			// succeeds.
			CmemsImporterService.describe(motu, service, o.getProduct());
		} catch (IOException e) {
			// the chunks go to the last service tried, and end with Motu's error
			logger.warn(e.getMessage());
		}
		List<DownloadRequestEnvelope> chunks = new Vector<>();
		// All chunks share the service, dataset, space bounds and variables, and differ only in
		// time.
		for (Calendar[] span : chunks(o.gettLo(), o.gettHi(), o.getChunkSpan())) {
			DownloadRequestEnvelope chunk = new DownloadRequestEnvelope();
			chunk.setService(service.getService());
			chunk.setProduct(o.getDataset());
			chunk.settLo(span[0]);
			chunk.settHi(span[1]);
			chunk.setxLo(o.getxLo());
			chunk.setxHi(o.getxHi());
			chunk.setyLo(o.getyLo());
			chunk.setyHi(o.getyHi());
			chunk.setzLo(o.getzLo());
			chunk.setzHi(o.getzHi());
			chunk.setVariables(o.getVariables());
			chunks.add(chunk);
		}

		AtomicInteger completed = new AtomicInteger();
		ThreadedSubmitter submitter = new ThreadedSubmitter(motu);
		// The listener is called once per answered chunk. The atomic counter keeps the count exact
		// if chunks finish on different threads. It sends no status, only progress: with 4 chunks
		// that is 25, 50, 75 and 100.
		submitter.setListener(chunk -> {
			try {
				store.update(taskId, execution(id, null, 100d * completed.incrementAndGet() / chunks.size()));
			} catch (Exception e) {
				logger.warn("can't record the progress of execution " + id + " of task " + taskId + ": " + e.getMessage());
			}
		});
		for (DownloadRequestEnvelope chunk : chunks) {
			submitter.push(chunk);
		}
		// This polls every 100 ms, so the Quartz worker thread stays busy until every chunk is
		// answered.
		while (!submitter.isComplete()) {
			Thread.sleep(100);
		}

		StringBuilder text = new StringBuilder();
		boolean done = true;
		for (DownloadRequestEnvelope chunk : chunks) {
			StatusModeResponse status = chunk.getStatus();
			// A chunk with no status counts as not ready.
			boolean ready = status != null && status.isReady();
			// A single chunk that isn't ready marks the whole execution FAILED. With no chunks at
			// all, done stays true.
			done &= ready;
			// Each report line gives the chunk's bounds, then either the result URI or Motu's
			// message.
			text.append(TimeUtil.toString(chunk.gettLo()) + " to " + TimeUtil.toString(chunk.gettHi()) + ": "
					+ (ready ? status.getRemoteUri() : status == null ? "no answer from Motu" : status.getMessage()) + "\n");
		}
		ExecutionReport report = new ExecutionReport();
		report.setName("chunks");
		report.setText(text.toString());
		store.addReport(taskId, id, report);
		// Progress is null here, so this last update carries only the final status and the end
		// time.
		Execution end = execution(id, done ? ExecutionStatus.DONE : ExecutionStatus.FAILED, null);
		end.setEnd(Calendar.getInstance());
		store.update(taskId, end);
	}

	private static Execution execution(String id, ExecutionStatus status, Double progress) {
		Execution e = new Execution();
		e.setId(id);
		e.setStatus(status);
		e.setProgress(progress);
		return e;
	}

	/**
	 * Cuts tLo..tHi at the starts (UTC) of the years, months or days of the span; each chunk ends
	 * a second before the next one starts.
	 */
	static List<Calendar[]> chunks(Calendar tLo, Calendar tHi, ChunkTimespan span) {
		// DAY, and also null, cut by Calendar.DATE.
		int field = span == ChunkTimespan.YEAR ? Calendar.YEAR : span == ChunkTimespan.MONTH ? Calendar.MONTH : Calendar.DATE;
		List<Calendar[]> out = new Vector<>();
		// Working in UTC puts the cuts at UTC midnights and UTC month and year starts, whatever
		// the server's zone.
		Calendar from = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// The first chunk starts exactly at tLo, not at the start of its period.
		from.setTimeInMillis(tLo.getTimeInMillis());
		// A tLo after tHi yields no chunks, and a tLo equal to tHi yields one chunk, [tLo, tLo].
		while (!from.after(tHi)) {
			// DateUtils.truncate returns a new Calendar, so the from already stored in the list is
			// left unchanged.
			Calendar next = DateUtils.truncate(from, field);
			next.add(field, 1);
			Calendar to = (Calendar) next.clone();
			to.add(Calendar.SECOND, -1);
			// Only the last chunk is clipped to tHi. For MONTH, 2020-01-15 10:00 to 2020-03-10
			// gives [01-15 10:00, 01-31 23:59:59], [02-01, 02-29 23:59:59] and [03-01, 03-10].
			out.add(new Calendar[] { from, to.after(tHi) ? tHi : to });
			from = next;
		}
		return out;
	}
}
