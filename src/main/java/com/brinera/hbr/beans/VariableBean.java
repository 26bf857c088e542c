/*
 * Holds a repository variable: its value, language type, usage and rule IDs, a byte array of
 * limits, prompt data, metadata reference, enum name and two flags, and tags each instance with
 * the Variables repository type. clone and copyCoreData copy every field after the parent's copy,
 * replacing null text with an empty string and giving the copy its own limits array.
 * convertToEasVariableBean builds an EasVariableBean from the same data with limits turned into
 * text. generateXML and importXML move the bean to and from a DOM element through XmlUtil.
 */
package com.brinera.hbr.beans;

import com.brinera.hbr.common.Util;
import com.brinera.hbr.core.RepoObjTypes;
import com.brinera.hbr.excp.XMLException;
import com.brinera.hbr.xml.XmlUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class VariableBean extends CoreBean implements Cloneable
{
    /***************************************************************************
     *   Serial Versioning
     **************************************************************************/
		static final long serialVersionUID = -2688442036046224745L;
	
    public String value="";
    /**
     * Defaults to "Integer", but both copy paths turn a null language type into an empty string,
     * not back into "Integer".
     */
    public String languageType="Integer";
    public int usageType=1;
    public int ruleID=0;
    /**
     * Starts as an empty array and is expected to stay non-null: clone reads its length and
     * copyCoreData calls clone on it.
     */
    public byte[] limits = new byte[0];
    public int promptStringID;
    protected String promptString="";
    public String metadataRef="";
    public String enumName="";
    public boolean saveUserValue=true;
    private boolean hideVar=false;
    
    public static final String XML_ROOT_NAME="Variable";
    public static final int    EXEC_DB_CHECK = -1;
    public static final String EXEC_DB_PROMPT_STRING = "UI_EXEC_DB_PROMPT_STRING";
    public static final String EXEC_DB_NAME = "ExecDB";
    public static final String VARTAG_NAME = "varTag_";
    public static final int    ValueMaxLen = 255;
    
    public VariableBean()
	{
		setObjectType(RepoObjTypes.Variables.getID());
	}
    
	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	public String getLangType()
	{
		return languageType;
	}

	public void setLangType(String languageType)
	{
		this.languageType = languageType;
	}

	public int getUsageType()
	{
		return usageType;
	}

	public void setUsageType(int usageType)
	{
		this.usageType = usageType;
	}

	public int getRuleID()
	{
		return ruleID;
	}

	public void setRuleID(int ruleID)
	{
		this.ruleID = ruleID;
	}

	public byte[] getLimits()
	{
		return limits;
	}

	/**
	 * Stores the array itself, not a copy, and getLimits returns that same array, so a caller
	 * changing its bytes changes this bean.
	 */
	public void setLimits(byte[] limits)
	{
		this.limits = limits;
	}

	public int getPromptStringID()
	{
		return promptStringID;
	}

	public void setPromptStringID(int promptStringID)
	{
		this.promptStringID = promptStringID;
	}

	public String getPromptString()
	{
		return promptString;
	}

	public void setPromptString(String promptString)
	{
		this.promptString = promptString;
	}

	public String getMetadataReferences()
	{
		return metadataRef;
	}

	public void setMetadataReferences(String metadataRef)
	{
		this.metadataRef = metadataRef;
	}

	public String getEnumName()
	{
		return enumName;
	}

	public void setEnumName(String enumName)
	{
		this.enumName = enumName;
	}

	public boolean isSaveUserValue()
	{
		return saveUserValue;
	}

	public void setSaveUserValue(boolean saveUserValue)
	{
		this.saveUserValue = saveUserValue;
	}
        
        public boolean isHideVar() {
            return hideVar;
        }

        public void setHideVar(boolean hideVar) {
            this.hideVar = hideVar;
        }

    public String toString2() 
    {
        // String concatenation prints limits as the array's type-and-identity string, not its
        // bytes.
        return super.toString2()+
               "value = "+getValue()+","+
               "languageType = "+getLangType()+","+
               "usageType = "+getUsageType()+","+
               "ruleID = "+getRuleID()+","+
               "limits = "+getLimits()+","+
               "PromptStringID"+getPromptStringID()+","+
               "Prompt String"+getPromptString()+","+
               "metadataRef = "+getMetadataReferences()+","+
               "enumName = "+getEnumName()+","+
               "saveUserValue = "+isSaveUserValue()+
               "hideVar = "+isHideVar()+
               "\n";
    }
    
    public void copyCoreData(VariableBean bean)
    {
        // The target is supplied by the caller and overwritten; CoreBean's own method copies the
        // parent's fields first.
        super.copyCoreData(bean);
		bean.setValue( this.value == null ? "" : new String(this.value));
		bean.setLangType( this.languageType == null ? "" : new String(this.languageType) );
		bean.setUsageType(this.usageType);
		bean.setRuleID(this.ruleID);
        // A copy of the limits (the target may be this bean itself).
        bean.setLimits(this.limits.clone());
		bean.setPromptStringID(this.promptStringID);
		bean.setPromptString( this.promptString == null ? "" : new String(this.promptString));
		bean.setMetadataReferences( this.metadataRef == null ? "" : new String(this.metadataRef));
		bean.setEnumName( this.enumName == null ? "" : new String(this.enumName));
		bean.setSaveUserValue(this.saveUserValue);
                bean.setHideVar(this.hideVar);
        
    }

    public Object clone()
    {
        // The lines below overwrite each field on this copy one by one, so it ends up with
        // separate String objects and its own limits array.
        Object t =  super.clone();

        ((VariableBean) t).setValue( this.value == null ? "" : new String(this.value));
        ((VariableBean) t).setLangType( this.languageType == null ? "" : new String(this.languageType) );
        ((VariableBean) t).setUsageType(this.usageType);
        ((VariableBean) t).setRuleID(this.ruleID);
        ((VariableBean) t).setLimits( new byte[this.limits.length]);
        // getLimits returns the array just set, so the bytes land in the clone; a 3-byte limits
        // becomes a new 3-byte array with equal contents that shares no storage with this bean.
        System.arraycopy(this.limits, 0, ((VariableBean) t).getLimits(), 0, this.limits.length);
        ((VariableBean) t).setPromptStringID(this.promptStringID);
        ((VariableBean) t).setPromptString( this.promptString == null ? "" : new String(this.promptString));
        ((VariableBean) t).setMetadataReferences( this.metadataRef == null ? "" : new String(this.metadataRef));
        ((VariableBean) t).setEnumName( this.enumName == null ? "" : new String(this.enumName));
        ((VariableBean) t).setSaveUserValue(this.saveUserValue);
        ((VariableBean) t).setHideVar(this.hideVar);

        return t;
    }
    
    public EasVariableBean convertToEasVariableBean(){
        // Builds a new bean on each call; the base fields come across through CoreBean's getters,
        // and the text fields are shared rather than copied.
        EasVariableBean ev = new EasVariableBean();
        
        ev.setDescription(this.getDescription());
        ev.setEditable(this.isEditable()); 
        ev.setId(this.getId());
        ev.setLastModified(this.getLastModified());
        ev.setLocked(this.isLocked());
        ev.setLockedBy(this.getLockedBy());
        ev.setModifiedBy(this.getModifiedBy());
        ev.setName(this.getName());
        ev.setObjectType(this.getObjectType());
        ev.setOpenForEditing(this.isOpenForEditing()); 
        ev.setOpenForEditingBy(this.getOpenForEditingBy());
        ev.setOwner(this.getOwner());
        ev.setVersion(this.getVersion());
        ev.setValue(this.getValue());
        ev.setLangType(this.getLangType());
        ev.setUsageType(this.getUsageType());
        ev.setRuleID(this.getRuleID());

        // The only field whose form changes: the raw limit bytes become a string from
        // Util.convertToHexString.
        ev.setLimits(Util.convertToHexString(this.getLimits()));

        ev.setPromptStringID(this.getPromptStringID());
        ev.setPromptString(this.getPromptString());
        ev.setMetadataReferences(this.getMetadataReferences());
        ev.setEnumName(this.getEnumName());
        ev.setSaveUserValue(this.isSaveUserValue());
        ev.setHideVar(this.isHideVar());
        
        return ev;
    }

    public Element generateXML(Document d) throws XMLException
    {
        // The element is created without being attached to d; the caller must append the returned
        // element.
        Element e = d.createElement(XML_ROOT_NAME);

        new XmlUtil().generateXML(e, this);
        return e;
    }
    public void importXML(Element e) throws XMLException
    {
        // Overwrites this bean in place from e.
        new XmlUtil().buildSingleObject(e, this);
    }
}
