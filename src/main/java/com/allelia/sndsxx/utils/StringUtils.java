package com.allelia.sndsxx.utils;

public class StringUtils {

	/**
	 * Wraps each non-empty line of the text in a &lt;p&gt; paragraph; null gives "".
	 */
	public static String addPTags(String text) {
		StringBuilder sb = new StringBuilder();
		if (text != null) {
			// CRLF is tried first, so it counts as one break, not two. Lines are trimmed before
			// wrapping.
			for (String line : text.split("\r\n|\r|\n")) {
				if (line.trim().length() > 0) {
					sb.append("<p>").append(line.trim()).append("</p>");
				}
			}
		}
		return sb.toString();
	}
}
