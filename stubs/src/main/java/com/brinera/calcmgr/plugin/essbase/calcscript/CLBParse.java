/* Stand-in for the calc-manager library's calc-script parser (com.brinera.calcmgr.plugin.essbase.calcscript).
   A plain scan, not a grammar: it skips comments and quoted names, checks that parentheses and
   FIX/ENDFIX pair up, and gives a tree of the FIX statements with their members. */
package com.brinera.calcmgr.plugin.essbase.calcscript;

import java.io.IOException;
import java.io.Reader;
import java.util.Stack;
import java.util.Vector;

public class CLBParse {

	private final Reader in;
	private String src;

	public CLBParse(Reader in) {
		this.in = in;
	}

	/**
	 * Reads the whole script. The root node prints as the script; its children are the outermost
	 * FIX statements. "FIX" counts as a statement only when "(" follows it.
	 */
	public SimpleNode Input() throws ParseException {
		StringBuilder sb = new StringBuilder();
		char[] buf = new char[4096];
		try {
			for (int n; (n = in.read(buf)) > 0; ) {
				sb.append(buf, 0, n);
			}
		} catch (IOException e) {
			throw new ParseException(e.getMessage());
		}
		src = sb.toString();
		SimpleNode root = new SimpleNode(src, null);
		Stack open = new Stack(); // root, then the FIX nodes not yet closed
		open.push(root);
		int depth = 0; // parentheses open outside FIX lists
		int i = 0;
		while (i < src.length()) {
			char c = src.charAt(i);
			if (src.startsWith("/*", i)) {
				i = skipComment(i);
			} else if (c == '"') {
				i = skipQuoted(i);
			} else if (c == '(') {
				depth++;
				i++;
			} else if (c == ')') {
				if (--depth < 0) {
					throw error("')' without '('", i);
				}
				i++;
			} else if (isNameChar(c)) {
				int end = i;
				while (end < src.length() && isNameChar(src.charAt(end))) {
					end++;
				}
				String word = src.substring(i, end);
				int p = end;
				while (p < src.length() && Character.isWhitespace(src.charAt(p))) {
					p++;
				}
				if (word.equalsIgnoreCase("FIX") && p < src.length() && src.charAt(p) == '(') {
					Vector members = new Vector();
					end = readFixList(p, members);
					SimpleNode fix = new SimpleNode(src.substring(i, end),
							(String[]) members.toArray(new String[members.size()]));
					((SimpleNode) open.peek()).jjtAddChild(fix);
					open.push(fix);
				} else if (word.equalsIgnoreCase("ENDFIX")) {
					if (open.size() == 1) {
						throw error("ENDFIX without FIX", i);
					}
					open.pop();
				}
				i = end;
			} else {
				i++;
			}
		}
		if (depth != 0) {
			throw error("'(' without ')'", src.length());
		}
		if (open.size() > 1) {
			throw error("FIX without ENDFIX", src.length());
		}
		return root;
	}

	/** Splits the list that opens at p on its top-level commas; gives the index after its ")". */
	private int readFixList(int p, Vector members) throws ParseException {
		StringBuilder cur = new StringBuilder();
		int depth = 0;
		int j = p + 1;
		while (j < src.length()) {
			char c = src.charAt(j);
			if (src.startsWith("/*", j)) {
				j = skipComment(j);
				continue;
			}
			if (c == '"') {
				int k = skipQuoted(j);
				cur.append(src, j, k);
				j = k;
				continue;
			}
			if ((c == ',' || c == ')') && depth == 0) {
				String m = cur.toString().trim();
				if (m.length() > 0) {
					members.addElement(m);
				}
				cur.setLength(0);
				if (c == ')') {
					return j + 1;
				}
			} else {
				if (c == '(') {
					depth++;
				} else if (c == ')') {
					depth--;
				}
				cur.append(c);
			}
			j++;
		}
		throw error("FIX list without ')'", p);
	}

	private int skipComment(int i) throws ParseException {
		int j = src.indexOf("*/", i + 2);
		if (j < 0) {
			throw error("comment not closed", i);
		}
		return j + 2;
	}

	private int skipQuoted(int i) throws ParseException {
		int j = src.indexOf('"', i + 1);
		if (j < 0) {
			throw error("quote not closed", i);
		}
		return j + 1;
	}

	private static boolean isNameChar(char c) {
		return Character.isLetterOrDigit(c) || "_@&.$#%".indexOf(c) >= 0;
	}

	private ParseException error(String what, int pos) {
		int line = 1;
		for (int k = 0; k < pos; k++) {
			if (src.charAt(k) == '\n') {
				line++;
			}
		}
		return new ParseException(what + " at line " + line);
	}
}
