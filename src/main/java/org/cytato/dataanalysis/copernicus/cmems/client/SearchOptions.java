package org.cytato.dataanalysis.copernicus.cmems.client;

import java.util.Calendar;
import java.util.Collection;
import java.util.Vector;

/**
 * What a product of the catalogue must match to be found by CmemsClient.searchProducts. An
 * empty set of options matches every product.
 */
public class SearchOptions {

	boolean ignoreCase;
	boolean wholeTimeRange;
	Calendar from;
	Calendar to;
	final Collection<String> matchedKeys = new Vector<>();
	final Collection<String> unMatchedKeys = new Vector<>();
	final Collection<String> regionalDomains = new Vector<>();
	final Collection<String> variables = new Vector<>();

	public void setIgnoreCase(boolean ignoreCase) {
		this.ignoreCase = ignoreCase;
	}

	// the product must hold the whole time range, not only overlap it
	public void setWholeTimeRange(boolean wholeTimeRange) {
		this.wholeTimeRange = wholeTimeRange;
	}

	public void setFrom(Calendar from) {
		this.from = from;
	}

	public void setTo(Calendar to) {
		this.to = to;
	}

	public void addMatchedKey(String key) {
		matchedKeys.add(key);
	}

	public void addUnMatchedKey(String key) {
		unMatchedKeys.add(key);
	}

	public void addRegionalDomain(String domain) {
		regionalDomains.add(domain);
	}

	public void addVariable(String variable) {
		variables.add(variable);
	}
}
