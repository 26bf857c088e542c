/*
 * Holds an RTP definition read from XML property tags and converts it into a VariableBean.
 * XMLSetPropertyValue maps each simple tag onto a setter, and the three nested converter classes
 * turn enumerated names into integer codes; there are no nested child tags. getVariableBean copies
 * this state into a new VariableBean, adding ownership and locking data from a RuleBean. A
 * non-zero lower or upper limit also sets the number-limited flag to 1.
 */
package com.brinera.hbr.db.ver35.graphbeans;

import com.brinera.hbr.beans.RuleBean;
import com.brinera.hbr.beans.VariableBean;
import com.brinera.hbr.core.UsageType;
import com.brinera.hbr.core.VariableLimits;
import com.brinera.hbr.excp.CoreException;
import com.brinera.hbr.excp.ExceptionAdapter;

import java.util.Hashtable;

public class RTP implements IXMLPersistable
{
	/**
	 * Returns -1 when referenced and 0 otherwise, a numeric flag rather than a boolean.
	 */
	public int getReferenced()
	{
		return m_referenced ? -1 : 0;
	}

	public void setReferenced(boolean newVal)
	{
		m_referenced = newVal;
	}

	/**
	 * Uses the same -1/0 encoding for the saved-selection flag.
	 */
	public int getSavedSelection()
	{
		return m_SavedSelection ? -1 : 0;
	}

	public int getScriptType()
	{
		return m_eScriptType;
	}

	public	void setName(String newVal)
	{
		m_Name = newVal;
	}

	public	String getName()
	{
		return m_Name;
	}
 
	public	void setDescription(String newVal)
	{
		m_Description = newVal;
	}
	public	String getDescription()
	{
		return m_Description;
	}
	public	void setPromptText(String newVal)
	{
		m_PromptText = newVal;
	}
	public	String getPromptText()
	{
		return m_PromptText;
	}
	public	void setType(int newVal)
	{
		m_Type = newVal;
	}
	public	int getType()
	{
		return m_Type;
	}
	public	void setDimension(String newVal)
	{
		m_Dimension = newVal;
	}
	public	String getDimension()
	{
		return m_Dimension;
	}
	public	void setLowerLimit(double newVal)
	{
		m_LowerLimit = newVal;
        // A non-zero lower limit marks the RTP as number limited; a zero limit leaves the flag as
        // it was.
        if(m_LowerLimit!=0)
            m_NumberLimited = 1;
		
	}
	public	double getLowerLimit()
	{
		return m_LowerLimit;
	}
	public	void setUpperLimit(double newVal)
	{
		m_UpperLimit = newVal;
        // Same rule as the lower limit: only a non-zero value sets the flag to 1.
        if(m_UpperLimit!=0)
            m_NumberLimited = 1;
	}
	public	double getUpperLimit()
	{
		return m_UpperLimit;
	}
	public	void setMemberLimit(String newVal)
	{
		m_MemberLimit = newVal;
	}
	public	String getMemberLimit()
	{
		return m_MemberLimit;
	}
	public	void setReadWriteMode(int newVal)
	{
		m_ReadWriteMode = newVal;
	}
	public	int getReadWriteMode()
	{
		return m_ReadWriteMode;
	}
	public	void setDefaultMode(int newVal)
	{
		m_DefaultMode = newVal;
	}
	public	int getDefaultMode()
	{
		return m_DefaultMode;
	}
	public	void setDefaultValue(String newVal)
	{
		 m_DefaultValue = newVal;
	}
	public	String getDefaultValue()
	{
		return m_DefaultValue;
	}
	public	void setSubstVarName(String newVal)
	{
		m_SubstVarName = newVal;
	}
	public	String getSubstVarName()
	{
		return m_SubstVarName;
	}
	public	void setNumberLimited(int newVal)
	{
		m_NumberLimited  = newVal;
	}
	public	int getNumberLimited()
	{
		return m_NumberLimited;
	}
	protected void setValueInternal(String newVal)
	{
		m_Value = newVal;
	}

	/**
	 * In any other mode, passing the current value is accepted as a no-op. A different value
	 * throws an ExceptionAdapter wrapping a CoreException that carries the RTP name.
	 * setValueInternal skips this check.
	 */
	public	void setValue(String value)
	{
		// only the normal read/write mode allows changing the value
		if (getReadWriteMode() == 0)
			setValueInternal(value);
		else if (!value.equals(getValue()))
			throw new ExceptionAdapter(new CoreException("ERR_RTP_IS_READONLY_OR_HIDDEN", new Object[] {getName()}));
	}

	public	String getValue()
	{
		return m_Value;
	}
	/**
	 * The sequence path, short path and database have protected setters, so only this package or
	 * subclasses can set them.
	 */
	protected void setSequencePath(String newVal)
	{
		m_SequencePath = newVal;
	}
	public	String getSequencePath()
	{
		return m_SequencePath;
	}
	protected void setShortSequencePath(String newVal)
	{
		m_ShortSequencePath = newVal;
	}
	protected	String getShortSequencePath()
	{
		return m_ShortSequencePath;
	}
	protected void setDatabase(String newVal)
	{
		m_Database = newVal;
	}
	public	String getDatabase()
	{
		return m_Database;
	}



//========== XMLPersistence implementation ==========

	public IXMLPersistable XMLGetObjectForTag(String tag) 
	{
		return null;
	}

	public void XMLSetPropertyValue(String tag, String value) throws XMLHandler.UnexpectedTagException 
	{
		if (tag.equals("Name")) 
		{
			setName(value);
			return;
		}
		if (tag.equals("Description")) 
		{
			setDescription(value);
			return;
		}
		if (tag.equals("PromptText")) 
		{
			setPromptText(value);
			return;
		}
		// Type names go through EnumParameterTypeConverter, and an unrecognised name stores -1.
		if (tag.equals("Type")) 
		{
			setType(EnumParameterTypeConverter.str2int(value));
			return;
		}
		if (tag.equals("Dimension")) 
		{
			setDimension(value);
			return;
		}
		// Limits are parsed with Double.valueOf, so malformed text throws NumberFormatException.
		// Going through the setters also updates the number-limited flag.
		if (tag.equals("LowerLimit")) 
		{
			setLowerLimit(Double.valueOf(value).doubleValue());
			return;
		}
		if (tag.equals("UpperLimit")) 
		{
			setUpperLimit(Double.valueOf(value).doubleValue());
			return;
		}
		if (tag.equals("MemberLimit")) 
		{
			setMemberLimit(value);
			return;
		}
		if (tag.equals("ReadWriteMode")) 
		{
			setReadWriteMode(EnumParameterReadWriteConverter.str2int(value));
			return;
		}
		if (tag.equals("DefaultMode")) 
		{
			setDefaultMode(EnumParameterDefaultConverter.str2int(value));
			return;
		}
		if (tag.equals("DefaultValue")) 
		{
			setDefaultValue(value);
			return;
		}
		if (tag.equals("SubstVarName")) 
		{
			setSubstVarName(value);
			return;
		}

		// Sets the flag directly, so if this tag follows a non-zero limit tag it replaces the 1
		// set there. Integer.parseInt throws on non-integer text.
		if (tag.equals("NumberLimited")) 
		{
			setNumberLimited(Integer.parseInt(value));
			return;
		}
		

		// Any tag not listed above is rejected.
		throw new XMLHandler.UnexpectedTagException();
	}


	/**
	 * Maps type names, ignoring case, to codes 0 to 7 and back: "real" gives 2 and int2str(2)
	 * gives "Real". Unknown names give -1 and unknown codes give null.
	 */
	public final static class EnumParameterTypeConverter
	{
		private EnumParameterTypeConverter(){}

		public static int str2int(String id)
		{
			if (id.equalsIgnoreCase("None")) return 0;
			if (id.equalsIgnoreCase("Integer")) return 1;
			if (id.equalsIgnoreCase("Real")) return 2;
			if (id.equalsIgnoreCase("Percent")) return 3;
			if (id.equalsIgnoreCase("Dimension")) return 4;
			if (id.equalsIgnoreCase("Member")) return 5;
			if (id.equalsIgnoreCase("Members")) return 6;
			if (id.equalsIgnoreCase("String")) return 7;
			
			return -1;
		}

		public static String int2str(int val)
		{
			if (val == 0) return "None";
			if (val == 1) return "Integer"; 
			if (val == 2) return "Real"; 
			if (val == 3) return "Percent";
			if (val == 4) return "Dimension";
			if (val == 5) return "Member";
			if (val == 6) return "Members";
			if (val == 7) return "String";
			
			return null;
		}

	}

	/**
	 * Codes 0, 1 and 2 stand for Normal, ReadOnly and Hidden; setValue treats only 0 as writable.
	 */
	public final static class EnumParameterReadWriteConverter
	{
		private EnumParameterReadWriteConverter(){}

		public static int str2int(String id)
		{	
			if (id.equalsIgnoreCase("Normal")) return 0;
			if (id.equalsIgnoreCase("ReadOnly")) return 1;
			if (id.equalsIgnoreCase("Hidden")) return 2;
			return -1;
		}
	
		public static String int2str(int val)
		{
			if (val == 0) return "Normal";
			if (val == 1) return "ReadOnly";
			if (val == 2) return "Hidden";
			return null;
		}
	}


	/**
	 * Codes 0, 1 and 2 stand for None, Value and SubstVar, with -1 or null for anything else.
	 */
	public final static class EnumParameterDefaultConverter
	{
		private EnumParameterDefaultConverter(){}

		public static int str2int(String id)
		{
			if (id.equalsIgnoreCase("None")) return 0;
			if (id.equalsIgnoreCase("Value")) return 1;
			if (id.equalsIgnoreCase("SubstVar")) return 2;
			return -1;
		}

		public static String int2str(int val)
		{
			if (val == 0) return "None";
			if (val == 1) return "Value";
			if (val == 2) return "SubstVar";
			return null;
		}

	}

	/**
	 * RTP has only this constructor and, unlike the collection classes, does not implement
	 * Serializable.
	 */
	public RTP(Hashtable context)
	{
		m_context = context;
	}
	
	/**
	 * Builds a new VariableBean on each call. Name and description come from this RTP.
	 * Editability, locks, owner, version, modification data and rule ID are copied from the given
	 * rule, so rule must not be null. The usage type is always prompt-at-launch.
	 */
	public VariableBean getVariableBean(RuleBean rule)
	{
		VariableBean variable = new VariableBean();
		
		variable.setName(getName());
		variable.setDescription(getDescription());
		variable.setEditable(rule.isEditable());
		variable.setLastModified(rule.getLastModified());
		variable.setLocked(rule.isLocked());
		variable.setLockedBy(rule.getLockedBy());
		variable.setModifiedBy(rule.getModifiedBy());
		variable.setOpenForEditing(rule.isOpenForEditing());
		variable.setOpenForEditingBy(rule.getOpenForEditingBy());
		variable.setOwner(rule.getOwner());
		variable.setVersion(rule.getVersion());
		variable.setUsageType(UsageType.PromptAtLaunch.getID());
		variable.setRuleID(rule.getId());

		// The value is chosen in order: a non-empty substitution variable name prefixed with "&"
		// (SubstVarName "Year" gives "&Year"), else a non-empty default value, else the empty
		// string. The default mode field is not consulted.
		if(this.m_SubstVarName != null && this.m_SubstVarName.length()>0)
		{
			variable.setValue("&" + this.m_SubstVarName);
		}
		else if(this.m_DefaultValue != null && !this.m_DefaultValue.equals(""))
		{
			variable.setValue(this.m_DefaultValue);
		}
		else
		{
			variable.setValue("");
		}
		
		// convertType gives the empty string for code 0, for -1 and for any other unknown code.
		variable.setLangType(convertType(getType()));
		
		VariableLimits limits = new VariableLimits();
		
		// Limits are filled only for the integer, real, percent, member and members types; other
		// types pass an empty VariableLimits on.
		switch (getType())
		{
			case 1:
			{
				// Both limits zero means no range. For Integer, intValue truncates the doubles, so
				// limits of 1.9 and 10.0 give "1" and "10".
				if (getLowerLimit() != 0 || getUpperLimit() != 0)
				{
					String mini = Integer.toString((new Double(getLowerLimit())).intValue());
					String maxi = Integer.toString((new Double(getUpperLimit())).intValue());

					limits.setMaxValue(maxi);
					limits.setMinValue(mini);
				}	
			}
			break;
			case 2:
			case 3:
			{
				// Real and percent keep the Double.toString form, so limits of 0.5 and 100 give
				// "0.5" and "100.0".
				if (getLowerLimit() != 0 || getUpperLimit() != 0)
				{
					String mini = (new Double(getLowerLimit())).toString();
					String maxi = (new Double(getUpperLimit())).toString();

					limits.setMaxValue(maxi);
					limits.setMinValue(mini);
				}	
			}
			break;
			case 5:
			case 6:
			{
				// Member types copy the member limit and the dimension only when each is
				// non-empty.
				if (getMemberLimit() != null && !getMemberLimit().equals(""))
				{
					limits.setSelected(getMemberLimit());
				}

				if (getDimension() != null && !getDimension().equals(""))
				{
					limits.setDimension(getDimension());
				}
			}
			break;
		}

		// The prompt string ID is always 0 and metadata references are empty; the prompt text
		// becomes the prompt string.
		variable.setLimits(com.brinera.hbr.api.Variable.getVarLimits(limits));
		variable.setPromptStringID(0);
		variable.setPromptString(getPromptText());
		variable.setMetadataReferences("");
		
		return variable;
	}


	/**
	 * Mirrors EnumParameterTypeConverter.int2str, except that code 0 and unknown codes give an
	 * empty string instead of "None" or null.
	 */
	private String convertType(int type)
	{
		String typeName;
		
		switch (type)
		{
			case 1:
			{
				typeName = "Integer";
			}
			break;
			case 2:
			{
				typeName = "Real";
			}
			break;
			case 3:
			{
				typeName = "Percent";
			}
			break;
			case 4:
			{
				typeName = "Dimension";
			}
			break;
			case 5:
			{
				typeName = "Member";
			}
			break;
			case 6:
			{
				typeName = "Members";
			}
			break;
			case 7:
			{
				typeName = "String";
			}
			break;
			
			default:
			{
				typeName = "";
			}
			break;
		}
		
		return typeName;
	}

	private	String m_Name;
	private	String m_Description;
	private	String m_PromptText;
	private	int m_Type;
	private	String m_Dimension;
	private	double m_LowerLimit;
	private	double m_UpperLimit;
	private	String m_MemberLimit;
	private	int m_ReadWriteMode;
	private	int m_DefaultMode;
	private	String m_DefaultValue;
	private	String m_SubstVarName;
	/**
	 * Set to 1 by a non-zero limit or directly from the NumberLimited tag; otherwise stays 0.
	 */
	private int	m_NumberLimited; 
	private	String m_Value;
	private String m_SequencePath;
	private String m_ShortSequencePath;
	private String m_Database;

	/**
	 * Read through getSavedSelection; no method here changes it.
	 */
	protected boolean m_SavedSelection = false; 
	protected boolean m_referenced;
	/**
	 * Indicates what kind of script uses this variable
	 */
	protected int m_eScriptType;

	private Hashtable m_context;


}
