/*
 * Serves the importer's JAX-RS routes, with the store and the scheduler injected by the binder in
 * CmemsImporterService. Product routes search the CMEMS catalogue again on each request. Task
 * routes are limited to the caller's user and scope. A POST completes and validates the options,
 * schedules the task, then stores it. A DELETE removes the task from the store, then unschedules
 * it.
 */
package org.cytato.dataanalysis.copernicus.cmems.importer.service;

import java.io.IOException;
import java.util.Collection;
import java.util.UUID;

import javax.inject.Inject;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.NotFoundException;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

import org.cytato.dataanalysis.copernicus.cmems.client.CmemsClient;
import org.cytato.dataanalysis.copernicus.cmems.client.SearchOptions;
import org.cytato.dataanalysis.copernicus.cmems.importer.api.ImportCheck;
import org.cytato.dataanalysis.copernicus.cmems.importer.api.ImportOptions;
import org.cytato.dataanalysis.copernicus.cmems.importer.api.ValidationError;
import org.cytato.dataanalysis.copernicus.cmems.importer.service.service.TaskStore;
import org.cytato.dataanalysis.copernicus.cmems.importer.service.service.validation.RequestValidator;
import org.cytato.dataanalysis.copernicus.cmems.importer.service.util.SecurityUtils;
import org.cytato.dataanalysis.copernicus.cmems.importer.task.ImportTask;
import org.cytato.dataanalysis.copernicus.cmems.importer.task.SubmissionInfo;
import org.cytato.dataanalysis.copernicus.cmems.model.CmemsProduct;
import org.cytato.dataanalysis.copernicus.motu.client.DownloadRequest;
import org.cytato.dataanalysis.copernicus.motu.model.ProductMetadataInfo;
import org.cytato.dataanalysis.datasetimporter.exception.ServiceUnreachableException;
import org.quartz.Scheduler;

/**
 * The importer's routes: the CMEMS catalogue's products, and the import tasks of the caller.
 */
@Path("/")
@Produces(MediaType.APPLICATION_XML)
public class ImporterResource {

	@Inject
	private TaskStore store;
	@Inject
	private Scheduler scheduler;

	@GET
	@Path("cmems/products")
	public CmemsProduct[] getProducts() throws ServiceUnreachableException {
		// Empty search options match every product.
		return new CmemsClient().searchProducts(new SearchOptions()).toArray(new CmemsProduct[0]);
	}

	@GET
	@Path("cmems/products/{name}")
	public CmemsProduct getProduct(@PathParam("name") String name) throws ServiceUnreachableException {
		CmemsProduct p = product(name);
		// NotFoundException is a WebApplicationException, so ErrorMapper passes its 404 through
		// unchanged.
		if (p == null)
			throw new NotFoundException("no such product: " + name);
		return p;
	}

	@GET
	@Path("tasks")
	public ImportTask[] getTasks() {
		SubmissionInfo caller = new SecurityUtils().getCurrentSubmissionInfo();
		// The caller's user and scope come from SecurityUtils for the current request.
		return store.searchTasks(caller.getUser(), caller.getScope(), null, null).toArray(new ImportTask[0]);
	}

	/**
	 * Schedules and stores a task of the given options, completed with the defaults of their
	 * product and dataset; 400 with the validation errors. With check, answers the completed
	 * options and the errors, and stores nothing.
	 */
	@POST
	@Path("tasks")
	@Consumes(MediaType.APPLICATION_XML)
	public Response addTask(ImportOptions options, @QueryParam("check") boolean check) throws Exception {
		// complete fills the defaults into options in place, so the check answer shows the
		// completed options.
		Collection<ValidationError> errors = complete(options);
		// A check always answers 200, even when there are errors, and stores and schedules
		// nothing.
		if (check)
			return Response.ok(new ImportCheck(options, errors)).build();
		if (!errors.isEmpty())
			return Response.status(Status.BAD_REQUEST).entity(errors.toArray(new ValidationError[0])).build();
		ImportTask task = new ImportTask();
		// This random UUID also names the task's Quartz job and trigger.
		task.setId(UUID.randomUUID().toString());
		task.setImportParameters(options);
		task.setSubmissionInfo(new SecurityUtils().getCurrentSubmissionInfo());
		// Scheduling comes before storing, so a cron expression that Quartz refuses throws before
		// anything is stored.
		ImportJob.schedule(scheduler, store, task);
		task = store.addTask(task);
		return Response.ok(task).build();
	}

	@DELETE
	@Path("tasks/{id}")
	public void removeTask(@PathParam("id") String id) throws Exception {
		// The store goes first. If its removal throws, the job is never unscheduled.
		store.removeTask(id);
		ImportJob.unschedule(scheduler, id);
	}

	private static Collection<ValidationError> complete(ImportOptions options) throws Exception {
		// The first pass checks only what is needed to look up the product and dataset. Returning
		// early keeps later steps from running with missing names.
		Collection<ValidationError> errors = RequestValidator.validateForProductMetadata(options);
		if (!errors.isEmpty())
			return errors;
		// This downloads the whole catalogue again, separately from any other search.
		CmemsProduct product = product(options.getProduct());
		if (product == null) {
			errors.add(new ValidationError("product (p)", "no such product in the catalogue: " + options.getProduct()));
			return errors;
		}
		// The catalogue defaults come first, so a dataset or Motu server filled in here is what
		// describe uses next.
		RequestValidator.applyDefaults(options, product);
		DownloadRequest request = new DownloadRequest();
		request.setProduct(options.getDataset());
		ProductMetadataInfo metadata;
		try {
			metadata = CmemsImporterService.describe(CmemsImporterService.motu(options.getMotu()), request, options.getProduct());
		} catch (IOException e) {
			// Failing under both service names is reported against the dataset.
			errors.add(new ValidationError("dataset (d)", e.getMessage()));
			return errors;
		}
		// The dataset's own defaults are applied after the product's, and the options are then
		// validated against the same metadata.
		RequestValidator.applyDefaults(options, metadata);
		errors.addAll(RequestValidator.validate(options, metadata));
		errors.addAll(RequestValidator.checkScheduleOptions(options));
		return errors;
	}

	// the catalogue's product of that name, or null
	private static CmemsProduct product(String name) throws ServiceUnreachableException {
		for (CmemsProduct p : new CmemsClient().searchProducts(new SearchOptions())) {
			// The name must equal the external short name exactly, case included, and the first
			// match wins.
			if (p.getExternalShortname().equals(name))
				return p;
		}
		return null;
	}
}
