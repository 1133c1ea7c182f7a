/*
 * Parses by trying each input pattern in turn, non-lenient and in UTC, and formats with the output
 * pattern.
 */
package org.cytato.dataanalysis.datasetimporter.util;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Times in UTC: reads dates (2010-01-01) and date-times as Motu and the catalogue give them
 * (2010-01-01T12:00:00Z, 2010-01-01 12:00:00); writes date-times as 2010-01-01 12:00:00.
 */
public class TimeUtil {

	private static final TimeZone UTC = TimeZone.getTimeZone("UTC");
	private static final String OUT = "yyyy-MM-dd HH:mm:ss";
	private static final String[] IN = { "yyyy-MM-dd'T'HH:mm:ss'Z'", OUT, "yyyy-MM-dd" };

	/**
	 * A fresh formatter per call, since SimpleDateFormat keeps state and is not safe to share
	 * between threads.
	 */
	private static SimpleDateFormat format(String pattern) {
		SimpleDateFormat f = new SimpleDateFormat(pattern);
		f.setTimeZone(UTC);
		f.setLenient(false);
		return f;
	}

	public static Calendar toCalendar(String text) throws ParseException {
		String t = text.trim();
		for (String pattern : IN) {
			ParsePosition pos = new ParsePosition(0);
			Date d = format(pattern).parse(t, pos);
			// The whole text must be consumed. "2010-01-01 12:00:00x" stops at index 19 with the
			// second pattern and at 10 with the third, so it is rejected.
			if (d != null && pos.getIndex() == t.length()) {
				Calendar c = Calendar.getInstance(UTC);
				c.setTime(d);
				return c;
			}
		}
		throw new ParseException("Unreadable time: " + text, 0);
	}

	public static String toString(Calendar time) {
		// Null in, null out.
		return time == null ? null : format(OUT).format(time.getTime());
	}

	// reformats a catalogue date
	public static String toString(String time) throws ParseException {
		return toString(toCalendar(time));
	}
}
