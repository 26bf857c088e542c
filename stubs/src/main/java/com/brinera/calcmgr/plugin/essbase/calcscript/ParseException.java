/* Stand-in for the calc-manager library's calc-script parser error (com.brinera.calcmgr.plugin.essbase.calcscript). */
package com.brinera.calcmgr.plugin.essbase.calcscript;

public class ParseException extends Exception {

	public ParseException(String message) {
		super(message);
	}
}
