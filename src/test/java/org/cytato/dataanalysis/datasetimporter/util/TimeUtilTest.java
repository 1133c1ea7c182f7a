/*
 * Checks that TimeUtil reads plain dates and ISO times in UTC, prints "yyyy-MM-dd HH:mm:ss", and
 * refuses trailing text.
 */
package org.cytato.dataanalysis.datasetimporter.util;

import static org.junit.Assert.assertEquals;

import java.text.ParseException;

import org.junit.Test;

public class TimeUtilTest {

	@Test
	public void readsDatesAndMotuTimesInUtc() throws Exception {
		assertEquals(1451606400000L, TimeUtil.toCalendar("2016-01-01").getTimeInMillis());
		// 1451649600000 − 1451606400000 = 43,200,000 ms, which is exactly 12 hours.
		assertEquals(1451649600000L, TimeUtil.toCalendar("2016-01-01T12:00:00Z").getTimeInMillis());
		assertEquals("2016-01-01 12:00:00", TimeUtil.toString(TimeUtil.toCalendar("2016-01-01 12:00:00")));
		assertEquals("2019-01-01 00:00:00", TimeUtil.toString("2019-01-01"));
	}

	@Test(expected = ParseException.class)
	public void rejectsATimeWithTrailingText() throws Exception {
		TimeUtil.toCalendar("2016-01-01T12:00:00Z garbage");
	}
}
