/*
 * Finds catalogue products by downloading the whole catalogue on each searchProducts call, then
 * keeping each product that matches passes. The matching is done by plain substring tests on text
 * built from the product's fields and lower-cased when ignoreCase is set. Nothing is cached
 * between calls, and the only shared state is the static logger.
 */
package org.cytato.dataanalysis.copernicus.cmems.client;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Collection;
import java.util.Vector;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.core.MediaType;

import org.cytato.dataanalysis.copernicus.cmems.model.CmemsProduct;
import org.cytato.dataanalysis.datasetimporter.exception.ServiceUnreachableException;
import org.cytato.dataanalysis.datasetimporter.util.TimeUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Searches the CMEMS product catalogue, read as XML of CmemsProduct records from the URL in
 * the setting CMEMS_CATALOGUE (a Java system property of that name, else the environment
 * variable).
 */
public class CmemsClient {

	private static Logger logger = LoggerFactory.getLogger(CmemsClient.class);
	private static final String CATALOGUE = "CMEMS_CATALOGUE";

	/**
	 * The catalogue's products that match every given option.
	 */
	public Collection<CmemsProduct> searchProducts(SearchOptions options) throws ServiceUnreachableException {
		Collection<CmemsProduct> out = new Vector<>();
		// Every search repeats the download, and any failure of it reaches the caller as
		// ServiceUnreachableException.
		for (CmemsProduct p : getCatalogue()) {
			if (matches(p, options))
				out.add(p);
		}
		return out;
	}

	private CmemsProduct[] getCatalogue() throws ServiceUnreachableException {
		// The system property wins. The environment variable is only its default, and that default
		// is itself null when unset.
		String url = System.getProperty(CATALOGUE, System.getenv(CATALOGUE));
		if (url == null || url.trim().isEmpty())
			throw new ServiceUnreachableException("the CMEMS catalogue: " + CATALOGUE + " is not set");
		// A new client is made per download and closed in finally, so it is released on failure as
		// well.
		Client client = ClientBuilder.newClient();
		try {
			return client.target(url).request(MediaType.APPLICATION_XML).get(CmemsProduct[].class);
		} catch (RuntimeException e) {
			throw new ServiceUnreachableException(url + " (" + e.getMessage() + ")");
		} finally {
			client.close();
		}
	}

	private static boolean matches(CmemsProduct p, SearchOptions o) {
		// The metadata and each key go through the same text() normalisation, so case-insensitive
		// search lowercases both sides. Being substrings, the key "temp" also matches
		// "temperature".
		String metadata = text(metadata(p), o);
		for (String key : o.matchedKeys) {
			if (!metadata.contains(text(key, o)))
				return false;
		}
		// Variables are tested exactly like matched keys: each one must appear somewhere in the
		// metadata.
		for (String key : o.variables) {
			if (!metadata.contains(text(key, o)))
				return false;
		}
		for (String key : o.unMatchedKeys) {
			if (metadata.contains(text(key, o)))
				return false;
		}
		// At least one domain must be a substring of the product's geographical area.
		if (!o.regionalDomains.isEmpty()) {
			boolean inArea = false;
			for (String domain : o.regionalDomains)
				inArea |= text(p.getGeographicalArea(), o).contains(text(domain, o));
			if (!inArea)
				return false;
		}
		if (o.from == null && o.to == null)
			return true;
		Calendar begin, end;
		try {
			begin = TimeUtil.toCalendar(p.getTemporalBegin());
			// no end: still updated, up to now
			end = p.getTemporalEnd() == null ? Calendar.getInstance() : TimeUtil.toCalendar(p.getTemporalEnd());
		} catch (ParseException e) {
			logger.warn("unreadable temporal coverage of product " + p.getId() + ": " + e);
			return false;
		}
		// Both ends count as touching. A product from 2010-01-01 to 2015-12-31 with from
		// 2015-06-01 and to 2020-01-01 overlaps, because its end is not before from.
		boolean overlaps = (o.from == null || !end.before(o.from)) && (o.to == null || !begin.after(o.to));
		// wholeTimeRange also asks that the product cover from..to. The product above fails this,
		// since its end is before 2020-01-01.
		return overlaps && (!o.wholeTimeRange || (o.from == null || !begin.after(o.from)) && (o.to == null || !end.before(o.to)));
	}

	// the product's fields and dataset ids
	private static String metadata(CmemsProduct p) {
		StringBuilder out = new StringBuilder();
		try {
			// Only fields declared by CmemsProduct itself are read. Each non-null value's toString
			// gets its own line, so a key without a newline can't match across two values.
			for (Field f : CmemsProduct.class.getDeclaredFields()) {
				f.setAccessible(true);
				if (f.get(p) != null)
					out.append(f.get(p)).append('\n');
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return out.toString();
	}

	private static String text(String s, SearchOptions o) {
		// Null becomes the empty text, so null fields or areas are compared without a
		// NullPointerException.
		if (s == null)
			return "";
		return o.ignoreCase ? s.toLowerCase() : s;
	}
}
