/*
 * Checks how ProductMetadataInfo parses raw semicolon-separated time codes and depths. Unparseable
 * entries are dropped, values are sorted without duplicates, and the interval, before and after
 * queries work on the parsed lists.
 */
package org.cytato.dataanalysis.copernicus.motu.model;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.cytato.dataanalysis.datasetimporter.util.TimeUtil;
import org.junit.Test;

public class ProductMetadataInfoTest {

	@Test
	public void timeCodesAreSortedUniqueAndFiltered() throws Exception {
		ProductMetadataInfo info = new ProductMetadataInfo();
		info.setRawAvailableTimeCodes("2016-01-01T18:00:00Z;2016-01-01T00:00:00Z;bad;2016-01-01T06:00:00Z;2016-01-01T12:00:00Z;2016-01-01T06:00:00Z");
		// Of six entries, "bad" is dropped and the repeated 06:00 counted once, leaving 4.
		assertEquals(4, info.getAvailableTimeCodes().size());
		assertEquals("2016-01-01 00:00:00", TimeUtil.toString(info.getFirstAvailableTimeCode()));
		assertEquals("2016-01-01 18:00:00", TimeUtil.toString(info.getLastAvailableTimeCode()));
		// 6 matches the six-hour spacing of the codes 00:00, 06:00, 12:00 and 18:00.
		assertEquals(Long.valueOf(6), info.getTimeResolution());
		// interval bounds are inclusive, after and before are strict
		assertEquals(2, info.getTimeCodesInInterval(TimeUtil.toCalendar("2016-01-01T06:00:00Z"), TimeUtil.toCalendar("2016-01-01T12:00:00Z")).size());
		// After 06:00 are 12:00 and 18:00, giving 2; before it is only 00:00, giving 1.
		assertEquals(2, info.getTimeCodesAfter(TimeUtil.toCalendar("2016-01-01T06:00:00Z")).size());
		assertEquals(1, info.getTimeCodesBefore(TimeUtil.toCalendar("2016-01-01T06:00:00Z")).size());
	}

	@Test
	public void depthsReadSurfaceAsZeroAndKeepInclusiveIntervals() {
		ProductMetadataInfo info = new ProductMetadataInfo();
		info.setRawAvailableDepths("20;Surface;10;x");
		// "x" is dropped, Surface becomes 0, and the depths are sorted ascending.
		assertEquals(Arrays.asList(0d, 10d, 20d), info.getAvailableDepths());
		assertEquals(Arrays.asList(10d, 20d), info.getDepthsInInterval(10d, 20d));
		assertEquals(Double.valueOf(20), info.getLastAvailableDepth());
	}
}
