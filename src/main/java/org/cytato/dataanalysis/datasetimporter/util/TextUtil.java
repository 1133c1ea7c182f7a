package org.cytato.dataanalysis.datasetimporter.util;

public class TextUtil {

	// Convert html to a simpler format
	public static String stripHTML(String in) {
		String out = in;
		out = out.replaceAll("<strong>\\s*", "== ");
		out = out.replaceAll("</strong>", "");
		out = out.replaceAll("<br />", "\n");
		// Each list item starts a new line; the blank lines this leaves are collapsed below.
		out = out.replaceAll("<li>\\s*", "\n  * ");

		out = out.replaceAll("</li>", "");
		out = out.replaceAll("<ul>", "");
		out = out.replaceAll("</ul>", "");

		// clean extra lines
		out = out.replaceAll("\\n+", "\n");
		return out;
	}

	// Mask tokens and tickets in the given text
	public static String removePasswords(String in) {
		// The token prefix stays visible; only its value is masked.
		String lineout = in.replaceAll("gcube-token:([a-z0-9\\-]+)", "gcube-token:**********");
		// Tickets are replaced whole, prefix included.
		lineout = lineout.replaceAll("TGT-[a-zA-Z0-9\\-]+", "**********");
		lineout = lineout.replaceAll("ST-[a-zA-Z0-9\\-]+", "**********");
		return lineout;
	}

}
