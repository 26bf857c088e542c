/*
 * Builds a fixed, ordered set of function categories as a doubly linked list of static constants.
 * Each constant's constructor appends itself to the list and counts itself, so declaration order
 * sets iteration order. elements() walks the list from the head, and the name lookup scans it in
 * that same order, returning null when no name matches.
 */
package com.brinera.hbr.core;

import java.util.Enumeration;

/**
 * This definition partitions the function defined in the DB into meaningful buckets.
 */
public class FunctionCategory {

	private String name;
	private String displayName;
	
	/**
	 * These statics must stay declared above the constants: Java runs static initializers in
	 * textual order, so moving them below would reset the count and list ends after the constants
	 * were linked.
	 */
	private static int upperBound = 0;
	
	private static FunctionCategory first = null;
	private static FunctionCategory last = null;
	private FunctionCategory prev;
	private FunctionCategory next;
	
	/**
	 * Appended in this order, so this constant is first(), FUNCCAT_MISC is last(), and size()
	 * returns 14.
	 */
	public static final FunctionCategory FUNCCAT_COMMANDDATADECL = new FunctionCategory("FUNCCAT_COMMANDDATADECL", "Data Declarations");
	public static final FunctionCategory FUNCCAT_COMMANDCONTROLFLOW = new FunctionCategory("FUNCCAT_COMMANDCONTROLFLOW", "Control Flow");
	public static final FunctionCategory FUNCCAT_COMMANDCOMPUTATION = new FunctionCategory("FUNCCAT_COMMANDCOMPUTATION", "Functional");
	public static final FunctionCategory FUNCCAT_BOOLEAN = new FunctionCategory("FUNCCAT_BOOLEAN", "Boolean");
	public static final FunctionCategory FUNCCAT_MATHEMATICAL = new FunctionCategory("FUNCCAT_MATHEMATICAL", "Math");
	public static final FunctionCategory FUNCCAT_INDEX = new FunctionCategory("FUNCCAT_INDEX", "Relationship Functions");
	public static final FunctionCategory FUNCCAT_FINANCIAL = new FunctionCategory("FUNCCAT_FINANCIAL", "Range(Financial)");
	public static final FunctionCategory FUNCCAT_ALLOCATION = new FunctionCategory("FUNCCAT_ALLOCATION", "Allocation");
	public static final FunctionCategory FUNCCAT_STATISTICAL = new FunctionCategory("FUNCCAT_STATISTICAL", "Statistical");
	public static final FunctionCategory FUNCCAT_DATETIME = new FunctionCategory("FUNCCAT_DATETIME", "Date & Time");
	public static final FunctionCategory FUNCCAT_FORECASTING = new FunctionCategory("FUNCCAT_FORECASTING", "Forecasting");
	public static final FunctionCategory FUNCCAT_CALCULATION = new FunctionCategory("FUNCCAT_CALCULATION", "Calculation Operators");
	public static final FunctionCategory FUNCCAT_MEMBERSET = new FunctionCategory("FUNCCAT_MEMBERSET", "Member Set");
	public static final FunctionCategory FUNCCAT_MISC = new FunctionCategory("FUNCCAT_MISC", "Miscellaneous");
	
	private FunctionCategory(String name, String displayName) {
		this.name = name;
		this.displayName = displayName;
		
		upperBound++;
		if (first == null) { first = this; }
		// The first instance finds last null and keeps prev null; each later one links both ways
		// to the previous tail.
		if (last != null) { prev = last; last.next = this; }
		last = this;
	}
	
	public static Enumeration elements() {
		return new Enumeration() {
			private FunctionCategory curr = first;
			public boolean hasMoreElements() { return (curr != null); }
			public Object nextElement() {
				FunctionCategory n = curr;
				// The cursor advances before the current category is returned, so the walk ends
				// once the tail's null next is reached.
				curr = curr.next();
				return n;
			}
		};
	}
	
	/**
	 * Matching uses toString(), which is the internal name, not the display name, and is
	 * case-sensitive; for example "Math" finds nothing, while "FUNCCAT_MATHEMATICAL" matches.
	 */
	public static FunctionCategory FunctionCategory(String lookForName) {
		Enumeration e = FunctionCategory.elements(); Object item = null, retVal = null;
		while (e.hasMoreElements()) {
			item = e.nextElement();
			if (item.toString().equals(lookForName)) {
				retVal = item;
				break;
			}
		}
		
		// when no name matches, null is returned
		return (FunctionCategory)retVal;
	}
	
	public String toString() { return name; }
	public String getName() { return name; }
	public String getDisplayName() { return displayName; }
	public static int size() { return upperBound; }
	public static FunctionCategory first() { return first; }
	public static FunctionCategory last() { return last; }
	public FunctionCategory prev() { return prev; }
	public FunctionCategory next() { return next; }
}
