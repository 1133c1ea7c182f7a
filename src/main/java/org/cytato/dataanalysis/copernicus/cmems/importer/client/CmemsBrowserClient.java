package org.cytato.dataanalysis.copernicus.cmems.importer.client;

import java.net.URL;
import java.util.Arrays;
import java.util.List;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;

import org.cytato.common.authorization.library.provider.SecurityTokenProvider;
import org.cytato.dataanalysis.copernicus.cmems.model.CmemsProduct;

public class CmemsBrowserClient {

	private URL endpoint;
	private final Client client = ClientBuilder.newClient();
	
	private static final String CMEMS="cmems";
	private static final String PRODUCTS="products";
	
	public CmemsBrowserClient(URL endpoint) {
		this.endpoint=endpoint;
	}
	
	/**
	 * Get the list of products 
	 * @return the list of products
	 */
	public List<CmemsProduct> getProducts() {
		Invocation.Builder ib = getBuilderForPath(CMEMS,PRODUCTS);
		return Arrays.asList(ib.get(CmemsProduct[].class));
	}
	
	/**
	 * Get a product given its name
	 * @param name the name of the product
	 * @return the product
	 */
	public CmemsProduct getProduct(String name) {
		// The name becomes a single path segment appended after cmems/products.
		Invocation.Builder ib = getBuilderForPath(CMEMS,PRODUCTS,name);
		return ib.get(CmemsProduct.class);
	}
	
	/**
	 * Uses this instance's one JAX-RS client and appends each coordinate as its own path
	 * segment. For example, ("cmems","products","X") targets <endpoint>/cmems/products/X.
	 */
	private Invocation.Builder getBuilderForPath(String... coords) {
		WebTarget target = client.target(endpoint.toString());

		for (String c : coords) {
			target = target.path(c);
		}

		// The token is read at request time rather than in the constructor, so it must be set
		// before each call, not before construction.
		String cytatoToken = SecurityTokenProvider.instance.get();
		return target.request(MediaType.APPLICATION_XML).header("cytato-token", cytatoToken);

	}

	
}
