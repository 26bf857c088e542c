/*
 * Holds the data that describes one rule-language element: its name, text fields, return type, a
 * flag for whether children are allowed, and an optional parameter list. ParameterList and
 * Parameter are inner (non-static) classes, so each instance is tied to an enclosing
 * LanguageElement; the factory methods at the end create them bound to this element. Every setter
 * stores the value it is given as is, with no validation or copying, and every getter returns the
 * stored reference.
 */
package com.brinera.hbr.core;

import java.util.Vector;

/**
 * Bean which holds language element data. These are things like functions
 * (@COUNT, etc) which are used to define rules.
 * <p>
 * A language element holds all of the data necessary to properly serialize
 * language elements, such as parameter lists (and associated parameters)
 * and general information, return values, descriptions, etc.
 */
public class LanguageElement
{
	/**
	 * Set by the constructor and replaceable through setName; it stays null if the element was
	 * constructed with null.
	 */
	private     String name;
	private     String description;
	private     String abbreviation;
	private     String helpId;
	private     String functionType;
	private     String functionCategory;
	/**
	 * LanguageType is held by reference, so changes made to that object through another holder are
	 * visible here.
	 */
	private     LanguageType returnType;
	private     String gpFlag;
	private     String databaseVersion;
	/**
	 * Null until setParameterList is called, so getParameterList can return null for an element
	 * whose parameters were never assigned.
	 */
	private ParameterList parameterList;
	/**
	 * Defaults to false until setChildrenAllowed(true) is called.
	 */
	private boolean childrenAllowed;


	public String getName()
	{
		return  name;
	}

	public void setName(String name)
	{
		 this.name = name;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public String getAbbreviation()
	{
		return abbreviation;
	}

	public void setAbbreviation(String abbreviation)
	{
		this.abbreviation = abbreviation;
	}

	public String getHelpId()
	{
		return helpId;
	}

	public void setHelpId(String helpId)
	{
		this.helpId = helpId;
	}

	public String getFunctionType()
	{
		return functionType;
	}

	public void setFunctionType(String functionType)
	{
		this.functionType = functionType;
	}

	public String getFunctionCategory()
	{
		return functionCategory;
	}

	public void setFunctionCategory(String functionCategory)
	{
		this.functionCategory = functionCategory;
	}

	public LanguageType getReturnType()
	{
		return returnType;
	}

	public void setReturnType(LanguageType returnType)
	{
		this.returnType = returnType;
	}

	public String getGpFlag()
	{
		return gpFlag;
	}

	public void setGpFlag(String gpFlag)
	{
		this.gpFlag = gpFlag;
	}

	public String getDatabaseVersion()
	{
		return databaseVersion;
	}

	public void setDatabaseVersion(String databaseVersion)
	{
		this.databaseVersion = databaseVersion;
	}

	public ParameterList getParameterList()
	{
		// Returns the stored list itself, so changes made through the returned object change this
		// element's parameters too.
		return  parameterList;
	}

	public void setParameterList(ParameterList parameterList)
	{ 
		this.parameterList = parameterList;
	}

	public boolean isChildrenAllowed()
	{
		return childrenAllowed;
	}

	public void setChildrenAllowed(boolean childrenAllowed)
	{
		this.childrenAllowed = childrenAllowed;
	}

	/**
	 * Construct a language element with a given name.
	 * @param newName The name of the language element.
	 */
	public LanguageElement(String newName)
	{
		// Only the name is set here; every other field stays null, and childrenAllowed stays
		// false, until its setter is called.
		this.name = newName;
	}



	/**
	 * The parameter list is used to specify types and values for a set of
	 * function parameters.
	 */	
	public class ParameterList
	{


		/**
		 * The enclosure and separator strings have no defaults and stay null until their setters
		 * run.
		 */
		private String leftEnclosure;
		private String separator;
		private String rightEnclosure;
		private String elementSeparator;
		/**
		 * A raw Vector, so the element type is not enforced; nothing here checks that entries are
		 * Parameter objects, and it stays null until setParameters is called.
		 */
		private Vector parameters;
		
		public String getLeftEnclosure()
		{
					return leftEnclosure;
		}

		public void setLeftEnclosure(String leftEnclosure)
		{
					this.leftEnclosure = leftEnclosure;
		}

		public String getSeparator()
		{
					return separator;
		}

		public void setSeparator(String separator)
		{
					this.separator = separator;
		}

		public String getRightEnclosure()
		{
					return rightEnclosure;
		}

		public void setRightEnclosure(String rightEnclosure)
		{
					this.rightEnclosure = rightEnclosure;
		}

		public String getElementSeparator()
		{
					return elementSeparator;
		}

		public void setElementSeparator(String elementSeparator)
		{
					this.elementSeparator = elementSeparator;
		}

		public Vector getParameters()
		{
					// Returns the same Vector that is stored, so adding to or removing from it
					// changes this list directly.
					return parameters;
		}

		public void setParameters(Vector parameters)
		{
					this.parameters = parameters;
		}


	}
	
	/**
	 * As an inner class, a Parameter needs an enclosing LanguageElement; code outside this class
	 * gets one through newParameter or element.new Parameter(name).
	 */
	public class Parameter
	{
		
		private String         name;
		private String         description;
		private String         abbreviation;
		private LanguageType   parameterType;
		/**
		 * optional, canDefault and repeatable are kept as raw Strings; nothing in this class
		 * parses them into booleans.
		 */
		private String         optional;
		private String         canDefault;
		private String         repeatable;
		private String         prompt;

		private String defaultDimensionTag;
		
		public String getName()
		{
					return name;
		}

		public void setName(String name)
		{
					this.name = name;
		}

		public String getDescription()
		{
					return description;
		}

		public void setDescription(String description)
		{
					this.description = description;
		}

		public String getAbbreviation()
		{
					return abbreviation;
		}

		public void setAbbreviation(String abbreviation)
		{
					this.abbreviation = abbreviation;
		}

		public LanguageType getParameterType()
		{
					return parameterType;
		}

		public void setParameterType(LanguageType parameterType)
		{
					this.parameterType = parameterType;
		}

		public String getOptional()
		{
					return optional;
		}

		public void setOptional(String optional)
		{
					this.optional = optional;
		}

		public String getCanDefault()
		{
					return canDefault;
		}

		public void setCanDefault(String canDefault)
		{
					this.canDefault = canDefault;
		}

		public String getRepeatable()
		{
					return repeatable;
		}

		public void setRepeatable(String repeatable)
		{
					this.repeatable = repeatable;
		}

		public String getPrompt()
		{
					return prompt;
		}

		public void setPrompt(String prompt)
		{
					this.prompt = prompt;
		}

		public String getDefaultDimensionTag()
		{
					return defaultDimensionTag;
		}

		public void setDefaultDimensionTag(String defaultDimensionTag)
		{
					this.defaultDimensionTag = defaultDimensionTag;
		}



		/**
		 * Construct a parameter element for a particular element.
		 */
		public Parameter(String newName)
		{
			// Sets only the name; the type, prompt, flags and default dimension tag remain null
			// until set.
			this.name = newName;
		}
	}
	
	public ParameterList newParameterList() {
	    // Supplies this element as the enclosing instance that the inner ParameterList requires;
	    // the new list is not attached, so call setParameterList to store it.
	    return new ParameterList();
	}
	
	public Parameter newParameter(String name) {
	    // The name is passed through unchanged; the new Parameter is not added to any list, so the
	    // caller must put it into a ParameterList's Vector.
	    return new Parameter(name);
	}
}
