/*
 * Checks SizeUtils with decimal prefixes (2 MB is 2,000,000) and binary ones (1.5 KiB is 1.5 ×
 * 1024 = 1536), both parsing and printing, and the ParseException for text with no size.
 */
package org.cytato.dataanalysis.datasetimporter.util;

import static org.junit.Assert.assertEquals;

import java.text.ParseException;

import org.junit.Test;

public class SizeUtilsTest {

	@Test
	public void parsesDecimalAndBinaryPrefixes() throws Exception {
		assertEquals(2000000L, SizeUtils.parse("2 MB"));
		assertEquals(1536L, SizeUtils.parse("1.5 KiB"));
		assertEquals(42L, SizeUtils.parse("42 Bytes"));
	}

	@Test(expected = ParseException.class)
	public void rejectsTextThatDoesNotParse() throws Exception {
		SizeUtils.parse("a lot");
	}

	@Test
	public void printsHumanReadableSizes() {
		assertEquals("100 B", SizeUtils.humanReadableSize(100L));
		assertEquals("2 KiB", SizeUtils.humanReadableSize(2048L));
		assertEquals("2 MB", SizeUtils.humanReadableDecimalSize(2000000L));
	}
}
