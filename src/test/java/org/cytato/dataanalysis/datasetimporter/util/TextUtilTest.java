/*
 * Checks that stripHTML turns bold text into a "== " heading and list items into indented "* "
 * lines, and that removePasswords masks TGT- and ST- tokens with ten stars each.
 */
package org.cytato.dataanalysis.datasetimporter.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TextUtilTest {

	@Test
	public void stripsHtmlToPlainLines() {
		String html = "<strong> Title</strong><br /><ul><li>a</li><li> b</li></ul>";
		assertEquals("== Title\n  * a\n  * b", TextUtil.stripHTML(html));
	}

	@Test
	public void masksTickets() {
		assertEquals("a ********** **********", TextUtil.removePasswords("a TGT-Xy9-z ST-77a"));
	}
}
