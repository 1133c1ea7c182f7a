/*
 * Converts between byte counts and size strings. parse reads a number with an optional prefix from
 * units, using base 1024 when "i" follows the prefix and 1000 otherwise. The humanReadable methods
 * scale the other way, and they default to binary.
 */
package org.cytato.dataanalysis.datasetimporter.util;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SizeUtils {
	public static String units = " KMGTPEZY";

	// Parsing function to read data size.
	public static long parse(String text) throws ParseException {
		String digit = "[0-9\\\\.,E]+";
		String prefix = "[" + units + "]i?";
		String unit = "Bytes|Byte|B";
		// Number, optional spaces, then an optional prefix and an optional unit. matches() needs
		// the whole text to fit, so "10 MB" passes but "10 MB free" fails.
		String re = String.format("(%s+)\\s*((%s)?(%s)?)", digit, prefix, unit);
		Pattern pattern = Pattern.compile(re);
		Matcher matcher = pattern.matcher(text);
		if (matcher.matches()) {
			double val;
			try {
				val = Double.parseDouble(matcher.group(1));
			} catch (NumberFormatException e) {
				// the pattern also takes digit runs that Double does not read, such as "1,024"
				throw new ParseException(text, 0);
			}
			int power = 0;
			int factor = 1000;
			if (matcher.group(3) != null) {
				if (matcher.group(3).endsWith("i")) {
					factor = 1024;
				}
				// The prefix letter's position in units is the exponent, so "M" and "Mi" both give
				// 2.
				power = units.indexOf(matcher.group(3).substring(0, 1));
			}
			// The cast truncates fractional bytes, e.g. "1.5K" gives 1500.
			return (long) (val * Math.pow(factor, power));
		} else {
			throw new ParseException(text, 0);
		}
	}

	// Function for a human readable data size
	public static String humanReadableSize(Long bytes) {
		return humanReadableBinarySize(bytes);
	}

	public static String humanReadableBinarySize(Long bytes) {
		return humanReadableSize(bytes, false);
	}

	public static String humanReadableDecimalSize(Long bytes) {
		return humanReadableSize(bytes, true);
	}

	private static String humanReadableSize(Long bytes, boolean decimal) {
		for (int i = 0; i < 10; i++) {
			int base = decimal ? 1000 : 1024;
			double s = Math.pow(base, i);
			// Returns at the first power under which the value is below 500 units, e.g. 600 bytes
			// fails at i=0 and gives "0.59 KiB" at i=1.
			if (bytes < 500.0 * s) {
				double out = bytes * 1.0 / s;
				DecimalFormat df = new DecimalFormat();
				df.setMaximumFractionDigits(2);
				if (i == 0) {
					return df.format(out) + " B";
				} else {
					String unit = units.charAt(i) + (decimal ? "" : "i") + "B";
					return df.format(out) + " " + unit;
				}
			}
		}
		return bytes + " B";
	}

}
