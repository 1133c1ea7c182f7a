/*
 * Mutable bag of parameters read by MotuClient: service and product address the dataset, while the
 * eight bounds and the variables shape the subset.
 */
package org.cytato.dataanalysis.copernicus.motu.client;

import java.util.Calendar;
import java.util.Collection;
import java.util.Vector;

import org.cytato.dataanalysis.datasetimporter.util.TimeUtil;

/**
 * A request to Motu: the service (a product), the product (a dataset of it) and the subset,
 * time, x (longitude), y (latitude) and z (depth) bounds and variables. Unset bounds are not
 * sent.
 */
public class DownloadRequest {

	private String service;
	private String product;
	/**
	 * Calendars that MotuClient sends through TimeUtil, in UTC, as yyyy-MM-dd HH:mm:ss.
	 */
	private Calendar tLo, tHi;
	private Double xLo, xHi, yLo, yHi, zLo, zHi;
	/**
	 * Starts as an empty Vector, so addVariable works without a setter call; each entry becomes a
	 * separate variable query parameter.
	 */
	private Collection<String> variables = new Vector<>();

	public String getService() {
		return service;
	}

	public void setService(String service) {
		this.service = service;
	}

	public String getProduct() {
		return product;
	}

	public void setProduct(String product) {
		this.product = product;
	}

	public Calendar gettLo() {
		return tLo;
	}

	public void settLo(Calendar tLo) {
		this.tLo = tLo;
	}

	public Calendar gettHi() {
		return tHi;
	}

	public void settHi(Calendar tHi) {
		this.tHi = tHi;
	}

	public Double getxLo() {
		return xLo;
	}

	public void setxLo(Double xLo) {
		this.xLo = xLo;
	}

	public Double getxHi() {
		return xHi;
	}

	public void setxHi(Double xHi) {
		this.xHi = xHi;
	}

	public Double getyLo() {
		return yLo;
	}

	public void setyLo(Double yLo) {
		this.yLo = yLo;
	}

	public Double getyHi() {
		return yHi;
	}

	public void setyHi(Double yHi) {
		this.yHi = yHi;
	}

	public Double getzLo() {
		return zLo;
	}

	public void setzLo(Double zLo) {
		this.zLo = zLo;
	}

	public Double getzHi() {
		return zHi;
	}

	public void setzHi(Double zHi) {
		this.zHi = zHi;
	}

	public Collection<String> getVariables() {
		return variables;
	}

	public void setVariables(Collection<String> variables) {
		this.variables = variables;
	}

	public void addVariable(String variable) {
		variables.add(variable);
	}

	@Override
	public String toString() {
		// Log form with times through TimeUtil.toString and null bounds printed as null. For
		// example, service S, product P, only xLo 0 and variable uo give "S/P t[null, null] x[0.0,
		// null] y[null, null] z[null, null] [uo]".
		return String.format("%s/%s t[%s, %s] x[%s, %s] y[%s, %s] z[%s, %s] %s", service, product, TimeUtil.toString(tLo),
				TimeUtil.toString(tHi), xLo, xHi, yLo, yHi, zLo, zHi, variables);
	}
}
