package org.cytato.dataanalysis.copernicus.cmems.importer.service;

import java.io.IOException;
import java.net.URI;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.container.ContainerResponseContext;
import javax.ws.rs.container.ContainerResponseFilter;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;
import javax.ws.rs.ext.ExceptionMapper;

import org.cytato.common.authorization.library.provider.SecurityTokenProvider;
import org.cytato.dataanalysis.copernicus.cmems.importer.service.exception.InvalidParameterException;
import org.cytato.dataanalysis.copernicus.cmems.importer.service.exception.NotThereException;
import org.cytato.dataanalysis.copernicus.cmems.importer.service.service.TaskStore;
import org.cytato.dataanalysis.copernicus.cmems.importer.task.ImportTask;
import org.cytato.dataanalysis.copernicus.motu.client.DownloadRequest;
import org.cytato.dataanalysis.copernicus.motu.client.MotuClient;
import org.cytato.dataanalysis.copernicus.motu.model.ProductMetadataInfo;
import org.glassfish.jersey.internal.inject.AbstractBinder;
import org.glassfish.jersey.jdkhttp.JdkHttpServerFactory;
import org.glassfish.jersey.server.ResourceConfig;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.impl.StdSchedulerFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.sun.net.httpserver.HttpServer;

/**
 * The CMEMS importer service: the routes of ImporterResource over one TaskStore, served by the
 * JDK's HTTP server, and the Quartz scheduler that runs the tasks. Arguments: the base URI
 * (default http://localhost:8080/) and the store's path (default the store's own).
 */
public class CmemsImporterService {

	private static Logger logger = LoggerFactory.getLogger(CmemsImporterService.class);

	private final HttpServer server;
	private final Scheduler scheduler;

	/**
	 * Also schedules every task of the store with Quartz.
	 */
	public CmemsImporterService(URI baseUri, TaskStore store) throws SchedulerException {
		scheduler = StdSchedulerFactory.getDefaultScheduler();
		for (ImportTask task : store.searchTasks(null, null, null, Integer.MAX_VALUE)) {
			try {
				ImportJob.schedule(scheduler, store, task);
			} catch (SchedulerException | RuntimeException e) {
				logger.error("can't schedule task " + task.getId(), e);
			}
		}
		scheduler.start();
		ResourceConfig config = new ResourceConfig(ImporterResource.class, TokenFilter.class, ErrorMapper.class).register(new AbstractBinder() {
			@Override
			protected void configure() {
				bind(store).to(TaskStore.class);
				bind(scheduler).to(Scheduler.class);
			}
		});
		server = JdkHttpServerFactory.createHttpServer(baseUri, config);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() throws SchedulerException {
		server.stop(0);
		scheduler.shutdown();
	}

	public static void main(String[] args) throws Exception {
		URI baseUri = URI.create(args.length > 0 ? args[0] : "http://localhost:8080/");
		new CmemsImporterService(baseUri, args.length > 1 ? new TaskStore(args[1]) : new TaskStore());
		logger.info("CMEMS importer service started at " + baseUri);
	}

	/**
	 * A Motu client with the credentials of CMEMS_USERNAME and CMEMS_PASSWORD.
	 */
	static MotuClient motu(String endpoint) {
		MotuClient mc = new MotuClient(endpoint);
		mc.setUsername(System.getenv("CMEMS_USERNAME"));
		mc.setPassword(System.getenv("CMEMS_PASSWORD"));
		return mc;
	}

	/**
	 * Describes the request's dataset as the CLI's product action does: the service is named
	 * <product>-TDS, then the bare product name. The request keeps the last service tried.
	 */
	static ProductMetadataInfo describe(MotuClient mc, DownloadRequest request, String product) throws IOException {
		request.setService(product + "-TDS");
		try {
			return mc.describeProduct(request);
		} catch (IOException e) {
			logger.info(e.getMessage());
			request.setService(product);
			return mc.describeProduct(request);
		}
	}

	/**
	 * Puts the cytato-token header that the clients send into SecurityTokenProvider for the
	 * request.
	 */
	public static class TokenFilter implements ContainerRequestFilter, ContainerResponseFilter {

		@Override
		public void filter(ContainerRequestContext request) {
			SecurityTokenProvider.instance.set(request.getHeaderString("cytato-token"));
		}

		@Override
		public void filter(ContainerRequestContext request, ContainerResponseContext response) {
			SecurityTokenProvider.instance.reset();
		}
	}

	/**
	 * What isn't there answers 404, a bad name 400, any other failure 500.
	 */
	public static class ErrorMapper implements ExceptionMapper<Exception> {

		@Override
		public Response toResponse(Exception e) {
			if (e instanceof WebApplicationException)
				return ((WebApplicationException) e).getResponse();
			Status status = e instanceof NotThereException ? Status.NOT_FOUND
					: e instanceof IllegalArgumentException || e instanceof InvalidParameterException ? Status.BAD_REQUEST
					: Status.INTERNAL_SERVER_ERROR;
			if (status == Status.INTERNAL_SERVER_ERROR)
				logger.error("request failed", e);
			return Response.status(status).type(MediaType.TEXT_PLAIN).entity(String.valueOf(e.getMessage())).build();
		}
	}
}
