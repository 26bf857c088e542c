/* Stand-in for the calc-manager library's calc-script parse tree node (com.brinera.calcmgr.plugin.essbase.calcscript).
   This stand-in's tree holds only the FIX statements: the root stands for the whole script, each
   other node for one FIX with its members, nested as in the script. */
package com.brinera.calcmgr.plugin.essbase.calcscript;

import java.util.Vector;

public class SimpleNode {

	private final String text;
	private final String[] members;
	private final Vector children = new Vector();

	/**
	 * @param text the script (root) or the FIX header text
	 * @param members the FIX members, trimmed; null for the root
	 */
	public SimpleNode(String text, String[] members) {
		this.text = text;
		this.members = members;
	}

	public String[] getMembers() {
		return members;
	}

	public void jjtAddChild(SimpleNode child) {
		children.addElement(child);
	}

	public SimpleNode jjtGetChild(int i) {
		return (SimpleNode) children.elementAt(i);
	}

	public int jjtGetNumChildren() {
		return children.size();
	}

	/** The source text: the whole script for the root. */
	public String toString() {
		return text;
	}
}
