/* Stand-in for the planning application's Java API (com.brinera.planning.xml.writer): a small in-process replacement for this project's tests and runs. */
package com.brinera.planning.xml.writer;

/** The planning application's XML output settings. */
public class XMLFormat {
	/** The encoding the planning application writes XML in. */
	public static String getXMLEncoding() {
		return "UTF-8";
	}
}
