/* Stand-in for the planning application's Java API (com.brinera.planning): a small in-process replacement for this project's tests and runs. */
package com.brinera.planning;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;

/** Static helpers of the planning application. */
public class HspUtils {

	/**
	 * The planning install home: system property "hbr.planning.home", default the folder
	 * "planning" under the working folder. Its parent holds EPMData/planning/HBRrules.xml.
	 */
	public static String getEPMOracleHomeLocation() {
		String home = System.getProperty("hbr.planning.home");
		if (home == null)
			home = new File(System.getProperty("user.dir"), "planning").getAbsolutePath();
		return home;
	}

	/** The elements' texts joined with ", ". */
	public static String toString(ArrayList list) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; list != null && i < list.size(); i++) {
			if (i > 0)
				sb.append(", ");
			sb.append(String.valueOf(list.get(i)));
		}
		return sb.toString();
	}

	/** The text without one pair of surrounding double quotes, if it has them. */
	public static String removeQuotes(String s) {
		if (s != null && s.length() >= 2 && s.startsWith("\"") && s.endsWith("\""))
			return s.substring(1, s.length() - 1);
		return s;
	}

	/** Copies all bytes and flushes out (the project passes close false: nothing is closed). */
	public static void copyInputStreamToOutputStream(InputStream in, OutputStream out, boolean close) throws IOException {
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		out.flush();
	}

	/** Copies all characters and flushes out (the project passes close false: nothing is closed). */
	public static void copyReaderToWriter(Reader in, Writer out, boolean close) throws IOException {
		char[] buf = new char[8192];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		out.flush();
	}
}
