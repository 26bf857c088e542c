package com.brinera.hbr.core;

/**
 * Different filters that can be passed to Languages. In reality, the Language
 * risks not being compliant the javaness of HBR if it does not understand
 * certain filters. Please do not create additional instances of this class.
 * Please reference existin instances of this class to derived the languages
 * objective.
 */
public class LanguageFilter
{
	/**
	 * Certain drivers will elect to sort elements based on keyword length 
	 * and keywords starting with underscores, etc...
	 */
	public static final LanguageFilter ASCENDING =
		new LanguageFilter("ASCENDING");

	/** See ASCENDING */
	public static final LanguageFilter DESCENDING =
		new LanguageFilter("DESCENDING");

	/**
	 * A specialized filtering operation which lets the driver determine the
	 * category that the filter described by the filter string falls into. 
	 */
	public static final LanguageFilter CATEGORY =
		new LanguageFilter("CATEGORY");

	/**
	 * The driver must provide the totality of the elements which exist for
	 * this langauge.
	 */
	public static final LanguageFilter ALL =
		new LanguageFilter("ALL");

	private final String myName;

	/**
	 * The private constructor keeps the four constants as the only instances, so filters can be
	 * compared with ==. toString gives back the name passed here.
	 */
	private LanguageFilter(String name)
	{
		myName=name;
	}

	public String toString()
	{
		return myName;
	}

}
