/*
 * Validates and completes import requests before they run. validateForProductMetadata checks just
 * enough to look up product metadata. The two applyDefaults overloads then fill unset options from
 * a CmemsProduct or a ProductMetadataInfo. validate checks the completed options against that
 * metadata. Every check returns a collection of ValidationError rather than throwing, so callers
 * gather all problems at once. The range checks funnel String, Calendar and Long bounds through
 * overloads that end in one Double comparison.
 */
package org.cytato.dataanalysis.copernicus.cmems.importer.service.service.validation;

import java.util.Calendar;
import java.util.Collection;
import java.util.Vector;

import org.cytato.dataanalysis.copernicus.cmems.importer.api.ChunkTimespan;
import org.cytato.dataanalysis.copernicus.cmems.importer.api.ImportOptions;
import org.cytato.dataanalysis.copernicus.cmems.importer.api.ValidationError;
import org.cytato.dataanalysis.copernicus.cmems.importer.service.exception.InvalidParameterException;
import org.cytato.dataanalysis.copernicus.cmems.model.CmemsProduct;
import org.cytato.dataanalysis.copernicus.motu.model.ProductMetadataInfo;
import org.cytato.dataanalysis.copernicus.motu.model.Variable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RequestValidator {

	private static Logger logger=LoggerFactory.getLogger(RequestValidator.class);
	
	/**
	 * These keys name the option in each ValidationError and appear inside its message text.
	 */
	private static final String MOTU = "motu (m)";
	private static final String PRODUCT = "product (p)";
	private static final String DATASET = "dataset (d)";
	private static final String XLO = "xlo";
	private static final String XHI = "xhi";
	private static final String YLO = "ylo";
	private static final String YHI = "yhi";
	private static final String ZLO = "zlo";
	private static final String ZHI = "zhi";
	private static final String TLO = "tlo";
	private static final String THI = "thi";
	private static final String VARIABLE = "variable (v)";
	private static final String BACKTIME = "backTime (b)";
	private static final String CHUNKSPAN = "chunkSpan (s)";
	private static final String SCHEDULE = "importSchedule (f)";
	
	/**
	 * Performs less then BASIC validation ( product, dataset ) for the given options.
	 * 
	 * Used to retrieve product metadata for further request validation
	 * 
	 * @param options
	 * @return
	 */
	public static Collection<ValidationError> validateForProductMetadata(ImportOptions options) {
		Collection<ValidationError> out=new Vector<>();
		// Each checkSet call returns its own collection with zero or one error, so both fields are
		// always checked and reported together.
		out.addAll(checkSet(PRODUCT, options.getProduct()));
		out.addAll(checkSet(DATASET, options.getDataset()));
		return out;
	}
	
	/**
	 * Checks SCHEDULE related options
	 * 
	 * @param options
	 * @return
	 * @throws Exception
	 */
	public static Collection<ValidationError> checkScheduleOptions(ImportOptions options) throws Exception {
		Collection<ValidationError> errors=new Vector<>();
		
		//backTime (b)
		Integer backTime=options.getBackTime();
		// A null backTime passes here and zero is allowed; only a value below zero is reported.
		if (backTime!=null && backTime<0) {
			errors.add(new ValidationError(BACKTIME, "backTime (b) can't be negative"));
		}
		return errors;
	}
	
	
	
	/**
	 * Apply default values.
	 * 
	 * @param options
	 * @return
	 */
	public static ImportOptions applyDefaults(ImportOptions options, CmemsProduct product) {

		//motu (m)
		if (isEmpty(options.getMotu())) {
			// Only a null or blank motu is replaced. The same options instance is changed and
			// returned.
			options.setMotu(product.getMotuServer());
		}
		return options;
	}
	
	/**
	 * Changes the given options in place, filling each null or blank field from the product
	 * metadata or a fixed default. Fields the caller already set are never overwritten.
	 */
	public static ImportOptions applyDefaults(ImportOptions options, ProductMetadataInfo product) {
		
		//tlo
		if (isEmpty(options.gettLo())) {
			options.settLo(product.getFirstAvailableTimeCode());
		}
		//thi
		if (isEmpty(options.gettHi())) {
			options.settHi(product.getLastAvailableTimeCode());
		}
		
		//xlo
		if (isEmpty(options.getxLo())) {
			// Axis bounds come from the metadata as strings and are parsed here. A null bound
			// throws NullPointerException and text that is not a number throws
			// NumberFormatException.
			options.setxLo(Double.parseDouble(product.getXAxis().getLower()));
		}
		//xhi
		if (isEmpty(options.getxHi())) {
			options.setxHi(Double.parseDouble(product.getXAxis().getUpper()));
		}
		//ylo
		if (isEmpty(options.getyLo())) {
			options.setyLo(Double.parseDouble(product.getYAxis().getLower()));
		}
		//yhi
		if (isEmpty(options.getyHi())) {
			options.setyHi(Double.parseDouble(product.getYAxis().getUpper()));
		}
		//zlo
		if (isEmpty(options.getzLo())) {
			options.setzLo(Double.parseDouble(product.getZAxis().getLower()));
		}
		//zhi
		if (isEmpty(options.getzHi())) {
			options.setzHi(Double.parseDouble(product.getZAxis().getUpper()));
		}
		
		// setting all the available variables if no variable is set
		if (options.getVariables() == null || options.getVariables().isEmpty()) {
			// The product's variables are added by name in the order the metadata lists them. This
			// happens only when the caller asked for none.
			for (Variable variable : product.getVariables()) {
				options.addVariable(variable.getName());
			}
		}
		
		//backTime (b)
		if (isEmpty(options.getBackTime())) {
			// A backTime of 0 is not empty to isEmpty, so an explicit zero stays as it is.
			options.setBackTime(0);
		}
		
		//chunkSpan (s)
		if (isEmpty(options.getChunkSpan())) {
			options.setChunkSpan(ChunkTimespan.MONTH);
		}
		
		//schedule (f)
		if (isEmpty(options.getImportSchedule())) {
			// Each call draws a new random time, so separate imports with no schedule get
			// different monthly slots.
			options.setImportSchedule(generateRandomMonthlyCron());
		}
		return options;
	}
	
	private static String generateRandomMonthlyCron() {
		// hour 0-23, minute 0-59, day of month 1-28
		Long hour=(long) (Math.random()*24);
		Long minute=(long) (Math.random()*60);
		// Math.random() is in [0,1), so day is 1 to 28, a day every month has. Hour is 0 to 23 and
		// minute is 0 to 59.
		Long day=1+(long) (Math.random()*28);
		// The fields are seconds, minutes, hours, day of month, month ("1/1" means every month
		// from January), day of week ("?", unspecified) and year ("*"). For example, hour 3,
		// minute 15 and day 10 give "0 15 3 10 1/1 ? *".
		return String.format("0 %d %d %d 1/1 ? *", minute, hour, day);
	}
	
	
	/**
	 * validates the given options for the given product ( metadata ) 
	 * 
	 * 
	 * @param options
	 * @param product
	 * @return
	 * @throws InvalidParameterException
	 */
	public static Collection<ValidationError> validate(ImportOptions options, ProductMetadataInfo product) throws InvalidParameterException{
		
		Collection<ValidationError> errors=new Vector<>();
		
		logger.debug("checking basic metadata.");
		//motu (m)
		errors.addAll(checkSet(MOTU, options.getMotu()));
		//product (p)
		errors.addAll(checkSet(PRODUCT, options.getProduct()));
		//dataset (d)
		errors.addAll(checkSet(DATASET, options.getDataset()));
		
		logger.debug(errors.size()+" errors so far.");
		logger.debug("checking variables.");
		//variable (v)
		if (options.getVariables().isEmpty()) {
			errors.add(new ValidationError(VARIABLE, "At least one variable must be set"));
		}
		
		logger.debug(errors.size()+" errors so far.");
		logger.debug("checking longitude range");
		//xlo, xhi
		errors.addAll(checkRange(options.getxLo(), options.getxHi(), product.getXAxis().getLower(), product.getXAxis().getUpper(), XLO, XHI));
		
		logger.debug(errors.size()+" errors so far.");
		logger.debug("checking latitude range");
		//ylo, yhi
		errors.addAll(checkRange(options.getyLo(), options.getyHi(), product.getYAxis().getLower(), product.getYAxis().getUpper(), YLO, YHI));

		logger.debug(errors.size()+" errors so far.");
		logger.debug("checking depth range");
		//zlo, zhi
		errors.addAll(checkRange(options.getzLo(), options.getzHi(), product.getZAxis().getLower(), product.getZAxis().getUpper(), ZLO, ZHI));
	
		logger.debug(errors.size()+" errors so far.");
		logger.debug("checking time range");
		//tlo, thi
		errors.addAll(checkRange(options.gettLo(), options.gettHi(), product.getFirstAvailableTimeCode(), product.getLastAvailableTimeCode(), TLO, THI));
		
		// This early return means the tick lookup below runs only when both times are set, ordered
		// and inside the dataset bounds.
		if (errors.size()>0) {
			return errors;
		}
		logger.debug(errors.size()+" errors so far.");
		logger.debug("checking at least one time tick");
		logger.debug(product.getAvailableTimeCodes().size()+" time ticks in the dataset");
		// A range can pass the bound checks yet fall between two available time codes. In that
		// case this error, keyed "tlo, thi", is the only one reported.
		if (product.getTimeCodesInInterval(options.gettLo(), options.gettHi()).isEmpty()) {
			errors.add(new ValidationError("tlo, thi", "No data available for the given time range"));
		}
		logger.debug(errors.size()+" errors so far.");
		return errors;

	}

	
	
	/**
	 * This returns true for null or for a String that is only whitespace, such as "  ". Any other
	 * non-null value counts as set, including 0 and an empty collection.
	 */
	public static  boolean isEmpty(Object value) {
		if (value==null) return true;
		if (value instanceof String && ((String) value).trim().isEmpty()) { 
			return true;
		}
		return false;
	}
	
	/**
	 * A pair with either end missing counts as ordered, and equal ends are allowed. For example,
	 * min 10 and max 5 returns false.
	 */
	private static boolean ordered(Double min, Double max) {
		if (!(isEmpty(min) || isEmpty(max))) {
			if (max<min) {
				return false;
			}
		}
		return true;
	}
	
	private static Collection<ValidationError> checkRange(Double rMin, Double rMax, String dMin, String dMax, String minKey, String maxKey) {
		return checkRange(rMin, rMax, Double.parseDouble(dMin), Double.parseDouble(dMax), minKey, maxKey);
	}
	
	private static Collection<ValidationError> checkRange(Calendar rMin, Calendar rMax, Calendar dMin, Calendar dMax, String minKey, String maxKey) {
		// Null request times pass through as null so that checkSet reports them. The dataset
		// bounds are dereferenced directly and must not be null.
		return checkRange(rMin == null ? null : rMin.getTimeInMillis(), rMax == null ? null : rMax.getTimeInMillis(), dMin.getTimeInMillis(), dMax.getTimeInMillis(), minKey, maxKey);
	}
	
	private static Collection<ValidationError> checkRange(Long rMin, Long rMax, Long dMin, Long dMax, String minKey, String maxKey) {
		return checkRange(rMin == null ? null : rMin.doubleValue(), rMax == null ? null : rMax.doubleValue(), dMin.doubleValue(), dMax.doubleValue(), minKey, maxKey);
	}
	
	private static Collection<ValidationError> checkRange(Double rMin, Double rMax, Double dMin, Double dMax, String minKey, String maxKey) {
		
		Collection<ValidationError> errors=new Vector<>();

		final String ORDERED="'%s' must be lower than '%s'";
		final String TOO_SMALL="'%s' is less than range lower bound (%f)";
		final String TOO_BIG="'%s' is greater than range upper bound (%s)";
		
		// A missing bound yields only its "must be set" error, because the order and bound checks
		// below skip nulls.
		errors.addAll(checkSet(minKey, rMin));
		errors.addAll(checkSet(maxKey, rMax));
		
		if (!ordered(rMin, rMax)) {
			// The error is keyed "minKey,maxKey". For example, xlo 10 and xhi 5 give "'xlo' must
			// be lower than 'xhi'" under key "xlo,xhi".
			errors.add(new ValidationError(minKey + ","+ maxKey, String.format(ORDERED, minKey , maxKey)));
		}
		// The dataset bounds are inclusive, so a request equal to a bound passes. TOO_SMALL prints
		// the bound with %f, for example -180 appears as "-180.000000". A missing bound is only
		// reported by checkSet.
		if (rMin != null && rMin < dMin) {
			errors.add(new ValidationError(minKey, String.format(TOO_SMALL, minKey, dMin)));
		}
		if (rMax != null && rMax > dMax) {
			errors.add(new ValidationError(maxKey, String.format(TOO_BIG, maxKey, dMax)));
		}

		for (ValidationError err : errors) {
			// Every error found by this range check is also printed to standard output, as well as
			// being returned.
			System.out.println(err.getMessage());
		}
		
		return errors;
	}
	
	private static Collection<ValidationError> checkSet(String key, Object value) {
		final String MUST_BE_SET="Field '%s' must be set";
		Collection<ValidationError> errors=new Vector<>();	
		if (isEmpty(value)) {
			errors.add(new ValidationError(key, String.format(MUST_BE_SET, key)));
		}
		return errors;
	}
	
	
	
}
