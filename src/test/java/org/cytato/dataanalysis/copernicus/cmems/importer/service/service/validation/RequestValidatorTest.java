/*
 * Checks RequestValidator against one daily dataset's metadata, read from a test resource. It
 * covers which error keys are reported for missing, unordered or out-of-range fields, that
 * schedule options refuse a negative back time, and that applyDefaults fills only the unset
 * options from the metadata. The helper completed builds options with the required fields and lets
 * applyDefaults fill the rest. Each test then breaks fields one at a time. Keys are compared as
 * ordered lists, which also pins the order in which errors are reported.
 */
package org.cytato.dataanalysis.copernicus.cmems.importer.service.service.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import javax.xml.bind.JAXB;

import org.cytato.dataanalysis.copernicus.cmems.importer.api.ChunkTimespan;
import org.cytato.dataanalysis.copernicus.cmems.importer.api.ImportOptions;
import org.cytato.dataanalysis.copernicus.cmems.importer.api.ValidationError;
import org.cytato.dataanalysis.copernicus.motu.model.ProductMetadataInfo;
import org.cytato.dataanalysis.datasetimporter.util.TimeUtil;
import org.junit.Test;

public class RequestValidatorTest {

	// lon -6.0..36.25, lat 30.1875..45.9375, daily at 12:00Z from 2016-01-01 to 2016-02-29
	private static final ProductMetadataInfo METADATA = JAXB.unmarshal(RequestValidatorTest.class.getResource(
			"/copernicus-standin/motu/MEDSEA_REANALYSIS_PHYS_006_004-TDS/sv03-med-ingv-cur-rean-d.xml"), ProductMetadataInfo.class);

	private static ImportOptions completed(String tLo, String tHi) throws Exception {
		ImportOptions o = new ImportOptions();
		o.setMotu("http://motu");
		o.setProduct("MEDSEA_REANALYSIS_PHYS_006_004");
		o.setDataset("sv03-med-ingv-cur-rean-d");
		// A null bound stays unset, so applyDefaults fills it from the dataset's time codes.
		o.settLo(tLo == null ? null : TimeUtil.toCalendar(tLo));
		o.settHi(tHi == null ? null : TimeUtil.toCalendar(tHi));
		return RequestValidator.applyDefaults(o, METADATA);
	}

	private static List<String> keys(Collection<ValidationError> errors) {
		return errors.stream().map(ValidationError::getKey).collect(Collectors.toList());
	}

	@Test
	public void requiredFieldsMustBeSet() throws Exception {
		// Empty options fail the metadata-stage check only on product and dataset. The keys carry
		// each option's short flag in parentheses.
		assertEquals(List.of("product (p)", "dataset (d)"), keys(RequestValidator.validateForProductMetadata(new ImportOptions())));
		ImportOptions o = completed(null, null);
		// Options completed with defaults pass with no errors.
		assertEquals(List.of(), keys(RequestValidator.validate(o, METADATA)));
		// A blank motu value counts as missing.
		o.setMotu(" ");
		o.getVariables().clear();
		assertEquals(List.of("motu (m)", "variable (v)"), keys(RequestValidator.validate(o, METADATA)));
		o.setxLo(null);
		o.settHi(null);
		// Missing bounds are reported with plain lower-case keys and no flag, after the keys of
		// required fields.
		assertEquals(List.of("motu (m)", "variable (v)", "xlo", "thi"), keys(RequestValidator.validate(o, METADATA)));
	}

	@Test
	public void rangesMustBeOrderedAndInsideTheDataset() throws Exception {
		ImportOptions o = completed("2015-12-31", "2016-01-10");
		o.setxLo(10d);
		o.setxHi(5d);
		o.setyHi(50d);
		// xLo 10 above xHi 5 gives one joint "xlo,xhi" key. yHi 50 is above the dataset's 45.9375.
		// tLo 2015-12-31 comes before the first time code, while tHi 2016-01-10 is inside and
		// passes.
		assertEquals(List.of("xlo,xhi", "yhi", "tlo"), keys(RequestValidator.validate(o, METADATA)));
		o = completed("2016-01-01 12:00:00", "2016-02-29 12:00:00");
		// A single-depth range (zLo equal to zHi) is accepted, and time bounds exactly on the
		// first and last codes count as inside.
		o.setzLo(o.getzHi());
		assertEquals(List.of(), keys(RequestValidator.validate(o, METADATA)));
	}

	@Test
	public void aTimeRangeWithoutTimeTickIsReported() throws Exception {
		// No 12:00 code lies between Jan 2 13:00 and Jan 3 11:00, although both ends are inside
		// the dataset, so one joint "tlo, thi" error results.
		Collection<ValidationError> errors = RequestValidator.validate(completed("2016-01-02 13:00:00", "2016-01-03 11:00:00"), METADATA);
		assertEquals(List.of("tlo, thi"), keys(errors));
	}

	@Test
	public void backTimeCantBeNegative() throws Exception {
		ImportOptions o = completed(null, null);
		assertEquals(List.of(), keys(RequestValidator.checkScheduleOptions(o)));
		o.setBackTime(-1);
		assertEquals(List.of("backTime (b)"), keys(RequestValidator.checkScheduleOptions(o)));
	}

	@Test
	public void defaultsKeepTheGivenValues() throws Exception {
		ImportOptions o = new ImportOptions();
		o.setxLo(1d);
		o.addVariable("vo");
		o.setBackTime(3);
		o.setChunkSpan(ChunkTimespan.DAY);
		o.setImportSchedule("0 0 0 1 1 ? *");
		o.settLo(TimeUtil.toCalendar("2016-02-01"));
		RequestValidator.applyDefaults(o, METADATA);
		// xLo given as 1 is kept, while the unset xHi takes the dataset's upper longitude, 36.25.
		assertEquals(1d, o.getxLo(), 0);
		assertEquals(36.25, o.getxHi(), 0);
		assertEquals(List.of("vo"), o.getVariables());
		assertEquals(Integer.valueOf(3), o.getBackTime());
		assertEquals(ChunkTimespan.DAY, o.getChunkSpan());
		assertEquals("0 0 0 1 1 ? *", o.getImportSchedule());
		// tLo given as a bare date stays at midnight, although no time code falls then. Only the
		// unset tHi is filled, with the last time code.
		assertEquals("2016-02-01 00:00:00", TimeUtil.toString(o.gettLo()));
		assertEquals("2016-02-29 12:00:00", TimeUtil.toString(o.gettHi()));
		o = completed(null, null);
		// With no variable given, defaults take every dataset variable in order; with no span
		// given, MONTH.
		assertEquals(List.of("uo", "vo"), o.getVariables());
		assertEquals(ChunkTimespan.MONTH, o.getChunkSpan());
	}
}
