package com.brinera.hbr.core;

/**
 * Defines the type of the macro
 */
public class MacroType {

	// Hide constructor so that we don't ended up with clones
	private MacroType(String name) {
		this.myName = name;
	}


	/**
	 * In a type position String means java.lang.String; in an expression inside this class it
	 * names the MacroType constant.
	 */
	private final String myName;

	/** String macro */
	public static final MacroType String = new MacroType("String");
	/** Fragment macro */
	public static final MacroType Fragment = new MacroType("Fragment");


	public String toString() {
		return this.myName;
	}





}
