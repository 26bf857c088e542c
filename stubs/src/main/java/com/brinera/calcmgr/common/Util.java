/* Stand-in for the calc-manager library's string utilities (com.brinera.calcmgr.common). */
package com.brinera.calcmgr.common;

public class Util {

	/** The text in double quotes: abc gives "abc". */
	public static String dQuoteString(String s) {
		return "\"" + s + "\"";
	}

	/** Escapes &amp; &lt; &gt; and &quot; for XML text and attribute values; used by this stand-in's XML writers. */
	public static String xmlEscape(String s) {
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
