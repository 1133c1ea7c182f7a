/*
 * Holds the product metadata that JAXB maps from a productMetadataInfo element, with simple
 * attributes, the raw semicolon-separated time and depth strings, time coverage, variables and
 * axes. The raw strings stay as received, and every derived list is rebuilt from them on each
 * call. The interval filters, first and last values and time resolution all go through those
 * sorted lists. Axes are looked up by a case-insensitive name prefix.
 */
package org.cytato.dataanalysis.copernicus.motu.model;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.cytato.dataanalysis.datasetimporter.util.TimeUtil;

@XmlRootElement(name = "productMetadataInfo")
public class ProductMetadataInfo {

	private String code;
	private String msg;
	private String lastUpdate;

	private String url;
	private String title;
	private String id;

	private String rawAvailableTimeCodes;
	private String rawAvailableDepths;

	private TimeCoverage timeCoverage;
	private Collection<Variable> variables;
	private Collection<Axis> dataGeospatialCoverage;

	@XmlAttribute
	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	@XmlAttribute
	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	@XmlAttribute
	public String getLastUpdate() {
		return lastUpdate;
	}

	public void setLastUpdate(String lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	@XmlAttribute
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@XmlAttribute
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@XmlAttribute
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@XmlElement(name = "availableTimes")
	public String getRawAvailableTimeCodes() {
		return rawAvailableTimeCodes;
	}

	/**
	 * Splits the raw string on ";" and parses each code with TimeUtil.toCalendar into a TreeSet,
	 * which sorts the codes and drops equal ones. A code that fails to parse is printed and
	 * skipped. A null raw string gives an empty list. For example, codes for day 2, day 1 and day
	 * 2 give [day 1, day 2].
	 */
	public List<Calendar> getAvailableTimeCodes() {

		SortedSet<Calendar> out = new TreeSet<Calendar>();

		String codes = getRawAvailableTimeCodes();
		// populate the set with the time codes
		if (codes != null) {
			for (String timeCode : codes.split(";")) {
				try {
					Calendar c = TimeUtil.toCalendar(timeCode);
					out.add(c);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}

		return new Vector<Calendar>(out);
	}

	/**
	 * The comparison is strict, so a code equal to from is left out.
	 */
	public List<Calendar> getTimeCodesAfter(Calendar from) {

		List<Calendar> out = new Vector<Calendar>();

		for (Calendar c : getAvailableTimeCodes()) {
			if (c.after(from))
				out.add(c);
		}

		return out;
	}

	/**
	 * The comparison is strict, so a code equal to to is left out.
	 */
	public List<Calendar> getTimeCodesBefore(Calendar to) {

		List<Calendar> out = new Vector<Calendar>();

		for (Calendar c : getAvailableTimeCodes()) {
			if (c.before(to))
				out.add(c);
		}

		return out;
	}

	public List<Calendar> getTimeCodesInInterval(Calendar from, Calendar to) {

		List<Calendar> out = new Vector<Calendar>();

		for (Calendar c : getAvailableTimeCodes()) {
			// Both ends are inclusive: a code equal to from or to is kept.
			if (!c.before(from) && !c.after(to)) {
				out.add(c);
			}
		}

		return out;
	}

	/**
	 * Returns null when there are no codes. Each call parses the raw string again.
	 */
	public Calendar getFirstAvailableTimeCode() {
		List<Calendar> timeCodes = getAvailableTimeCodes();
		if (timeCodes.size() > 0)
			return timeCodes.get(0);
		return null;
	}

	public Calendar getLastAvailableTimeCode() {
		List<Calendar> timeCodes = getAvailableTimeCodes();
		if (timeCodes.size() > 0)
			return timeCodes.get(timeCodes.size() - 1);
		return null;
	}

	public List<Double> getDepthsInInterval(Double from, Double to) {

		List<Double> out = new Vector<Double>();

		for (Double d : getAvailableDepths()) {
			// The bounds are inclusive. A null from or to throws NullPointerException when it is
			// unboxed.
			if (d >= from && d <= to) {
				out.add(d);
			}
		}

		return out;
	}

	/**
	 * Gives the average spacing in hours as span / (count - 1), rounded. For example, codes at
	 * 00:00, 06:00 and 12:00 give 12 / 2 = 6. With a single code this is 0.0 / 0, which is NaN and
	 * rounds to 0. With no codes, from is null and the subtraction throws.
	 */
	public Long getTimeResolution() {
		// calculate resolution in hours
		double millisInHour = (3600 * 1000);
		Calendar from = getFirstAvailableTimeCode();
		Calendar to = getLastAvailableTimeCode();
		Integer howmany = getAvailableTimeCodes().size() - 1;
		Double elapsed = (to.getTimeInMillis() - from.getTimeInMillis()) / millisInHour;
		return Math.round(elapsed / howmany);
	}

	public void setRawAvailableTimeCodes(String rawAvailableTimeCodes) {
		this.rawAvailableTimeCodes = rawAvailableTimeCodes;
	}

	@XmlElement(name = "availableDepths")
	public String getRawAvailableDepths() {
		return rawAvailableDepths;
	}

	public List<Double> getAvailableDepths() {

		SortedSet<Double> out = new TreeSet<Double>();

		String depths = getRawAvailableDepths();

		if (depths != null) {
			// The depths end up sorted and de-duplicated, so "surface" (in any case) and "0" both
			// become one 0.0 entry. Other unparsable entries are printed and skipped.
			for (String depth : depths.split(";")) {
				try {
					Double d = Double.parseDouble(depth);
					out.add(d);
				} catch (NumberFormatException e) {
					// it could be "surface"
					if (depth.equalsIgnoreCase("surface"))
						out.add(0d);
					else
						e.printStackTrace();
				}
			}
		}

		return new Vector<Double>(out);
	}

	public Double getFirstAvailableDepth() {
		List<Double> depths = getAvailableDepths();
		if (depths.size() > 0)
			return depths.get(0);
		return null;
	}

	public Double getLastAvailableDepth() {
		List<Double> depths = getAvailableDepths();
		if (depths.size() > 0)
			return depths.get(depths.size() - 1);
		return null;
	}

	public void setRawAvailableDepths(String rawAvailableDepths) {
		this.rawAvailableDepths = rawAvailableDepths;
	}

	@XmlElement
	public TimeCoverage getTimeCoverage() {
		return timeCoverage;
	}

	public void setTimeCoverage(TimeCoverage timeCoverage) {
		this.timeCoverage = timeCoverage;
	}

	@XmlElement(name = "variable")
	@XmlElementWrapper(name = "variables")
	public Collection<Variable> getVariables() {
		return variables;
	}

	public void setVariables(Collection<Variable> variables) {
		this.variables = variables;
	}

	@XmlElement(name = "axis")
	@XmlElementWrapper(name = "dataGeospatialCoverage")
	public Collection<Axis> getDataGeospatialCoverage() {
		return dataGeospatialCoverage;
	}

	public void setDataGeospatialCoverage(Collection<Axis> dataGeospatialCoverage) {
		this.dataGeospatialCoverage = dataGeospatialCoverage;
	}

	// check if two datasets can be merged
	public boolean canBeMergedWith(ProductMetadataInfo other) {

		// compare available times
		if (!getRawAvailableTimeCodes().equals(other.getRawAvailableTimeCodes()))
			return false;

		// Reached only when the raw time strings match character for character, so the same codes
		// in another order or spacing fail.
		return true;
	}

	@Override
	public String toString() {
		// Lists every field by reflection, including the raw strings and collections.
		return ToStringBuilder.reflectionToString(this);
	}

	/**
	 * Returns the first axis, in collection order, whose lower-cased name starts with the
	 * lower-cased prefix, so "dep" matches "depth". Returns null if none matches. A null coverage
	 * collection throws on iteration.
	 */
	public Axis getAxis(String name) {

		for (Axis axis : getDataGeospatialCoverage()) {
			if (axis.getName().toLowerCase().startsWith(name.toLowerCase()))
				return axis;
		}

		return null;
	}

	public Axis getLonAxis() {
		return getAxis("lon");
	}

	public Axis getLatAxis() {
		return getAxis("lat");
	}

	public Axis getDepthAxis() {
		return getAxis("dep");
	}

	/**
	 * The X, Y and Z getters are aliases for the lon, lat and depth prefix lookups.
	 */
	public Axis getXAxis() {
		return getLonAxis();
	}

	public Axis getYAxis() {
		return getLatAxis();
	}

	public Axis getZAxis() {
		return getDepthAxis();
	}

}
