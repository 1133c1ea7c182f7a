/*
 * Builds Motu query URLs on one endpoint with a shared JAX-RS client and asks for XML answers.
 * Each call starts from the endpoint with an action parameter and adds only non-null parameters.
 * It attaches basic authentication per request when a username is set. Credentials are read at
 * each request, so they can change between calls.
 */
package org.cytato.dataanalysis.copernicus.motu.client;

import java.io.IOException;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.cytato.dataanalysis.copernicus.motu.model.ProductMetadataInfo;
import org.cytato.dataanalysis.copernicus.motu.model.StatusModeResponse;
import org.cytato.dataanalysis.datasetimporter.util.TimeUtil;
import org.glassfish.jersey.client.authentication.HttpAuthenticationFeature;

/**
 * Calls a Motu server: describes a dataset, queues a download in status mode and checks its
 * status. The username and password, when set, are sent as HTTP basic credentials.
 */
public class MotuClient {

	private final Client client = ClientBuilder.newClient();
	private String endpoint;
	private String username;
	private String password;

	public MotuClient(String endpoint) {
		this.endpoint = endpoint;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * @throws IOException when Motu answers with an error
	 */
	public ProductMetadataInfo describeProduct(DownloadRequest request) throws IOException {
		// Plain get() returns the Response even on an error status, so the code can put the status
		// and body into the IOException instead of failing inside JAX-RS.
		Response r = request(action("describeProduct", request)).get();
		if (r.getStatus() != Response.Status.OK.getStatusCode())
			throw new IOException("Motu can't describe " + request.getService() + "/" + request.getProduct() + ": "
					+ r.getStatus() + " " + r.readEntity(String.class));
		return r.readEntity(ProductMetadataInfo.class);
	}

	public StatusModeResponse queueProductDownload(DownloadRequest request) {
		// WebTarget.queryParam returns a new target, hence every step reassigns t. For example,
		// xLo 0 and variable uo yield
		// ...?action=productdownload&service=S&product=P&mode=status&x_lo=0.0&variable=uo.
		WebTarget t = action("productdownload", request).queryParam("mode", "status");
		t = param(t, "t_lo", TimeUtil.toString(request.gettLo()));
		t = param(t, "t_hi", TimeUtil.toString(request.gettHi()));
		t = param(t, "x_lo", request.getxLo());
		t = param(t, "x_hi", request.getxHi());
		t = param(t, "y_lo", request.getyLo());
		t = param(t, "y_hi", request.getyHi());
		t = param(t, "z_lo", request.getzLo());
		t = param(t, "z_hi", request.getzHi());
		for (String variable : request.getVariables())
			t = t.queryParam("variable", variable);
		// Unlike describeProduct, the typed get throws a JAX-RS WebApplicationException on a
		// non-success status rather than an IOException.
		return request(t).get(StatusModeResponse.class);
	}

	public StatusModeResponse checkStatus(String requestId) {
		WebTarget t = client.target(endpoint).queryParam("action", "getreqstatus").queryParam("mode", "status");
		return request(param(t, "requestid", requestId)).get(StatusModeResponse.class);
	}

	private WebTarget action(String action, DownloadRequest request) {
		WebTarget t = client.target(endpoint).queryParam("action", action);
		return param(param(t, "service", request.getService()), "product", request.getProduct());
	}

	private static WebTarget param(WebTarget t, String name, Object value) {
		return value == null ? t : t.queryParam(name, value);
	}

	private Invocation.Builder request(WebTarget t) {
		// Without a username no credentials go out at all, even if a password was set; a null
		// password becomes the empty string.
		if (username != null)
			t = t.register(HttpAuthenticationFeature.basic(username, password == null ? "" : password));
		return t.request(MediaType.APPLICATION_XML);
	}
}
