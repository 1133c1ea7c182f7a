/*
 * Drives the importer service's "tasks" routes and prints each answer as right-aligned labelled
 * lines. Every call builds its target under the configured endpoint and sends XML with the
 * cytato-token header. One JAX-RS client serves all calls of an instance. A missing endpoint is
 * only noticed at the first call, not when the instance is constructed.
 */
package org.cytato.dataanalysis.copernicus.cmems.importer.client;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.cytato.common.authorization.library.provider.SecurityTokenProvider;
import org.cytato.dataanalysis.copernicus.cmems.importer.api.ImportCheck;
import org.cytato.dataanalysis.copernicus.cmems.importer.api.ImportOptions;
import org.cytato.dataanalysis.copernicus.cmems.importer.api.ValidationError;
import org.cytato.dataanalysis.copernicus.cmems.importer.task.Execution;
import org.cytato.dataanalysis.copernicus.cmems.importer.task.ImportTask;
import org.cytato.dataanalysis.datasetimporter.util.TimeUtil;

/**
 * Calls the importer service at the URL of the setting CMEMS_IMPORTER (a Java system property of
 * that name, else the environment variable) and prints its answers.
 */
public class CmemsImporterClient {

	private static final String IMPORTER = "CMEMS_IMPORTER";
	private static final String TASKS = "tasks";
	/**
	 * The label is right-aligned in 20 columns: "Id" is printed after 18 spaces, followed by ": "
	 * and the value.
	 */
	private static final String FMT = "%20s: %s\n";

	/**
	 * This is read once, when the instance is created. Later changes to the property or the
	 * environment don't affect it.
	 */
	private final String endpoint = System.getProperty(IMPORTER, System.getenv(IMPORTER));
	private final Client client = ClientBuilder.newClient();

	public void listTasks() {
		int i = 1;
		// get(Class) throws on any non-2xx answer, so a failed listing reaches the caller instead
		// of being printed.
		for (ImportTask t : request(target(TASKS)).get(ImportTask[].class)) {
			ImportOptions o = t.getImportParameters();
			Execution e = t.getLastExecution();
			System.out.println("--- " + i + " ---------------------------------");
			System.out.printf(FMT, "Id", t.getId());
			System.out.printf(FMT, "Product", o.getProduct());
			System.out.printf(FMT, "Dataset", o.getDataset());
			System.out.printf(FMT, "Schedule", o.getImportSchedule());
			// %.0f rounds the progress to whole percent, so 42.7 prints as "43%".
			System.out.printf(FMT, "Last execution", e == null ? "---" : String.format("%s: %s, %.0f%%", e.getId(), e.getStatus(), e.getProgress()));
			i++;
		}
	}

	/**
	 * Submits the options and prints the new task's id, or each validation error. With check,
	 * prints the options as the service completes them, and the errors, and submits nothing. Any
	 * other failure prints the service's text.
	 */
	public void scheduleJob(ImportOptions options, boolean check) {
		// post returns the Response whatever its status, which is why the status is checked by
		// hand below.
		Response r = request(target(TASKS).queryParam("check", check)).post(Entity.xml(options));
		// Only 200 and 400 carry the XML bodies that the branches below read. Any other answer is
		// read as plain text.
		if (r.getStatus() != Response.Status.OK.getStatusCode() && r.getStatus() != Response.Status.BAD_REQUEST.getStatusCode()) {
			System.out.printf(FMT, "Error", r.readEntity(String.class));
		} else if (check) {
			ImportCheck c = r.readEntity(ImportCheck.class);
			ImportOptions o = c.getOptions();
			System.out.printf(FMT, "Motu server", o.getMotu());
			System.out.printf(FMT, "Product", o.getProduct());
			System.out.printf(FMT, "Dataset", o.getDataset());
			System.out.printf(FMT, "Time", "from " + TimeUtil.toString(o.gettLo()) + " to " + TimeUtil.toString(o.gettHi()));
			System.out.printf(FMT, "Longitude", "from " + o.getxLo() + " to " + o.getxHi());
			System.out.printf(FMT, "Latitude", "from " + o.getyLo() + " to " + o.getyHi());
			System.out.printf(FMT, "Depth", "from " + o.getzLo() + " to " + o.getzHi());
			System.out.printf(FMT, "Variables", String.join(", ", o.getVariables()));
			System.out.printf(FMT, "Import schedule", o.getImportSchedule());
			System.out.printf(FMT, "Back time", o.getBackTime());
			System.out.printf(FMT, "Chunk span", o.getChunkSpan());
			printErrors(c.getErrors().toArray(new ValidationError[0]));
		} else if (r.getStatus() == Response.Status.BAD_REQUEST.getStatusCode()) {
			printErrors(r.readEntity(ValidationError[].class));
		} else {
			System.out.printf(FMT, "Task id", r.readEntity(ImportTask.class).getId());
		}
	}

	public void unscheduleTask(String id) {
		Response r = request(target(TASKS).path(id)).delete();
		// A successful delete answers 204 with no body, and 404 prints as "no such task". Only
		// other statuses read the body as text.
		String what = r.getStatus() == Response.Status.NO_CONTENT.getStatusCode() ? "unscheduled"
				: r.getStatus() == Response.Status.NOT_FOUND.getStatusCode() ? "no such task" : r.readEntity(String.class);
		System.out.printf(FMT, "Task " + id, what);
	}

	private static void printErrors(ValidationError[] errors) {
		for (ValidationError e : errors) {
			System.out.printf(FMT, "Error", e);
		}
	}

	private WebTarget target(String path) {
		// Only null is tested here, so an empty endpoint gets through to client.target.
		if (endpoint == null)
			throw new IllegalStateException("the importer service: " + IMPORTER + " is not set");
		return client.target(endpoint).path(path);
	}

	private static Invocation.Builder request(WebTarget target) {
		// The token comes from SecurityTokenProvider, and the service's TokenFilter reads it back
		// from the same header.
		return target.request(MediaType.APPLICATION_XML).header("cytato-token", SecurityTokenProvider.instance.get());
	}
}
