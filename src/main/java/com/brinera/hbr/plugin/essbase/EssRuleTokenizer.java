package com.brinera.hbr.plugin.essbase;

public class EssRuleTokenizer {
	
	
	/**
	 * These patterns are held only as strings and are never compiled or used in this class.
	 */
	static final String[] parse = {
			"/\\*.*\\*/",	// block comment start symbol followed by anything, then block comment end symbol
			"/\\*.*/\\*",	// this is actually a problem
			" "
	};
	/*note that block comments will not work nested.*/
	
	public EssRuleTokenizer(){
		
	}
	/**
     * @param args
     */
   public static void main(String[] args) {
	   	String txt = " this is a test /*this is a test*/";
	    
   }

}
