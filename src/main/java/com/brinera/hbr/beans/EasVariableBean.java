/*
 * Holds a rule variable as string and int properties plus a limits string that stores a serialized
 * VariableLimits. It converts itself into a VariableBean and moves to and from a "Variable" XML
 * element. The min, max, selected, excluded, dimension and allow-missing accessors have no fields
 * of their own: each decodes limits through getVariableLimits and reads or changes one value, and
 * each setter re-encodes the whole object through setVariableLimits. The memberLimits,
 * memberLimitsDimension and numericLimits getters return null, and their setters parse a packed
 * string into limits.
 */
package com.brinera.hbr.beans;

import com.brinera.hbr.api.Variable;
import com.brinera.hbr.common.Util;
import com.brinera.hbr.core.VariableLimits;
import com.brinera.hbr.excp.XMLException;
import com.brinera.hbr.xml.XmlUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class EasVariableBean extends CoreBean implements XMLTransfer
{
	
	private String        value    = "";
	
	private String        langType = "";
	
	private int           usageType = 1;
	
	private int           ruleID = 0;
	
	/**
	 * Hex string form of a VariableLimits. Empty means no limits yet, in which case
	 * getVariableLimits starts from a fresh default VariableLimits.
	 */
	private String        limits = "";
	
	private int promptStringID;
	
	private String promptString = "";
   
	protected String metadataReferences = "";
	
	protected String enumName = "";
	
	protected boolean saveUserValue    = false;
	
	protected boolean hideVar    = false;
	
	
	public static final String XML_ROOT_NAME = "Variable";

	
	
	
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
		return langType;
	}
	
	public void setLangType(String langtype)
	{
		this.langType = langtype;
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
	
	public String getLimits()
	{
		return limits;
	}
	
	public void setLimits(String limits)
	{
		this.limits = limits;
	}
	
	/**
	 * The getter always returns null, so this property only carries data in; setMemberLimits does
	 * the work.
	 */
	public String getMemberLimits() { return null; }
	
	/**
	 * Splits the packed value with ConnectionInfoBean.unflattenConnectionString. The first piece
	 * becomes the dimension and a second piece, if present, becomes the selected members; the
	 * other limits keep their decoded values. Null or empty input leaves limits unchanged.
	 */
	public void setMemberLimits(String dimAndExclude) {
		if(dimAndExclude == null || dimAndExclude.length() <= 0)
			return;

		VariableLimits vlimits = getVariableLimits();
		String[] ary = ConnectionInfoBean.unflattenConnectionString(dimAndExclude);
		vlimits.setDimension(ary[0]);
		if(ary.length > 1)
			vlimits.setSelected(ary[1]);

		setVariableLimits(vlimits);
	}
	
	public String getMemberLimitsDimension() {return null; }
	
	/**
	 * Changes only the dimension inside limits; null or empty input is ignored.
	 */
	public void setMemberLimitsDimension(String dim) {
		if(dim == null || dim.length() <= 0)
			return;

		VariableLimits vlimits = getVariableLimits();
		vlimits.setDimension(dim);

		setVariableLimits(vlimits);
	}
	
	public String getNumericLimits() { return null; }
	
	/**
	 * Splits with Util.split on "/" and sets the first piece as the minimum and the second as the
	 * maximum; for example, "0/100" gives min "0" and max "100". Null or empty input is ignored.
	 */
	public void setNumericLimits(String minAndMax) {
		if(minAndMax == null || minAndMax.length() <= 0)
			return;

		VariableLimits vlimits = getVariableLimits();

		String[] ary = Util.split(minAndMax, "/");
		vlimits.setMinValue(ary[0]);
		vlimits.setMaxValue(ary[1]);

		setVariableLimits(vlimits);
	}
	
	public int getPromptStringID()
	{
		return promptStringID;
	}

	public void setPromptStringID(int id)
	{
		this.promptStringID = id;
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
		return metadataReferences;
	}

	public void setMetadataReferences(String metadataReferences)
	{
		this.metadataReferences = metadataReferences;
	}

	public String getEnumName()
	{
		return enumName;
	}    

	public void setEnumName(String name)
	{
		this.enumName = name;
	}
	
	/**
	 * Always reads false and ignores writes; the allow-missing flag that is actually stored lives
	 * in limits and is reached through getAllowMissing and setAllowMissing.
	 */
	public boolean isAllowPoundMissing() { return false; }
	
	public void setAllowPoundMissing(boolean allow) { }   
	
	public boolean isSaveUserValue()
	{
		return saveUserValue;
	}    

	public void setSaveUserValue(boolean saveUserValue)
	{
		this.saveUserValue = saveUserValue;
	}
	
	public boolean isHideVar()
	{
		return hideVar;
	}    

	public void setHideVar(boolean hideVar)
	{
		this.hideVar = hideVar;
	}
	
	
    public String toString()
    { 
        return super.toString() +
			"value = " + getValue() + "," +
			"langType = " + getLangType() + "," +
			"usageType = " + getUsageType() + "," +
			"ruleID = " + getRuleID() + "," +
			"limits = " + getLimits() + "," +
			"promptStringID = " + getPromptStringID() + "," +
			"promptString = " + getPromptString() + "," +
			"metadataReferences = " + getMetadataReferences() + 
			"enumName = " + getEnumName() + "," +
			"saveUserValue = " + isSaveUserValue() + 
			"hideVar = " + isHideVar() + "\n";
    }
	
    
	/**
	 * Copies core fields and variable fields one by one into a new VariableBean; limits is the
	 * only field that changes type, from string to bytes via Util.convertToByte.
	 */
	public VariableBean convertToVariableBean() {

	    VariableBean varBean = new VariableBean();

	    varBean.setDescription(getDescription());
	    varBean.setEditable(isEditable());
	    varBean.setId(getId());
	    varBean.setLastModified(getLastModified());
	    varBean.setLocked(isLocked());
	    varBean.setLockedBy(getLockedBy());
	    varBean.setModifiedBy(getModifiedBy());
	    varBean.setName(getName());
	    varBean.setObjectType(getObjectType());
	    varBean.setOpenForEditing(isOpenForEditing());
	    varBean.setOpenForEditingBy(getOpenForEditingBy());
	    varBean.setOwner(getOwner());
	    varBean.setVersion(getVersion());

	    varBean.setValue(getValue());
	    varBean.setLangType(getLangType());
	    varBean.setUsageType(getUsageType());
	    varBean.setRuleID(getRuleID());
	    varBean.setLimits(Util.convertToByte(getLimits()));
	    varBean.setPromptStringID(getPromptStringID());
	    varBean.setPromptString(getPromptString());
 	    varBean.setMetadataReferences(getMetadataReferences()); 	    
	    varBean.setEnumName(getEnumName());
	    varBean.setSaveUserValue(isSaveUserValue());
	    varBean.setHideVar(isHideVar());

	    return varBean;
	}	
	
	public Element generateXML(Document XMLDocument) throws XMLException
	{
		Element varElement = XMLDocument.createElement(XML_ROOT_NAME);
		XmlUtil xmlUtil = new XmlUtil();
		
		xmlUtil.generateXML(varElement,  this);
		
		return varElement;
	}			

	public void importXML(Element varElement) throws XMLException
	{
		XmlUtil xmlUtil = new XmlUtil();
		xmlUtil.buildSingleObject(varElement,  this);
	}	
	
	
	
	/**
	 * Decodes limits into a VariableLimits with Variable.getVarLimits, or returns a new default
	 * one when limits is null or empty. Changes made to the result persist only after
	 * setVariableLimits writes it back.
	 */
	private VariableLimits getVariableLimits()
	{
		VariableLimits vlimits = null;

		if(limits != null && limits.length() > 0) 
			vlimits = Variable.getVarLimits(Util.convertToByte(limits));
		else
			vlimits = new VariableLimits();
		
		return vlimits;
	}

	/**
	 * Serializes the limits with Variable.getVarLimits and stores the hex string through
	 * setLimits, replacing the whole previous limits string.
	 */
	private void setVariableLimits(VariableLimits vlimits)
	{
		setLimits(Util.convertToHexString(Variable.getVarLimits(vlimits)));
	}

	/**
	 * Returns null unless Variable.isNumeric accepts langType, even when limits holds a minimum.
	 * The setter makes no such check, so a value set on a non-numeric variable is stored but not
	 * read back here.
	 */
	public String getMinValue() {
		String retval = null;
		if(Variable.isNumeric(langType))
			retval = getVariableLimits().getMinValue();

		return retval;
	}
	
	public void setMinValue(String v) {
		VariableLimits vlimits = getVariableLimits();
		vlimits.setMinValue(v);
		setVariableLimits(vlimits);
	}
	
	public String getMaxValue() {
		String retval = null;
		if(Variable.isNumeric(langType))
			retval = getVariableLimits().getMaxValue();

		return retval;
	}
	
	public void setMaxValue(String v) {
		VariableLimits vlimits = getVariableLimits();
		vlimits.setMaxValue(v);
		setVariableLimits(vlimits);
	}
	
	public String getSelected() {
		return getVariableLimits().getSelected();
	}
	
	public void setSelected(String v) {
		VariableLimits vlimits = getVariableLimits();
		vlimits.setSelected(v);
		setVariableLimits(vlimits);
	}
	
	public String getExcluded() {
		return getVariableLimits().getExcluded();
	}
	
	public void setExcluded(String v) {
		VariableLimits vlimits = getVariableLimits();
		vlimits.setExcluded(v);
		setVariableLimits(vlimits);
	}
	
	public String getDimension() {
		return getVariableLimits().getDimension();
	}
	
	public void setDimension(String v) {
		VariableLimits vlimits = getVariableLimits();
		vlimits.setDimension(v);
		setVariableLimits(vlimits);
	}
	
	
	/**
	 * Uses the same numeric check as getMinValue: a non-numeric variable reports false whatever
	 * limits holds.
	 */
	public boolean getAllowMissing() {
		boolean retval = false;
		if(Variable.isNumeric(langType))
			retval = getVariableLimits().getAllowMissing();

		return retval;
	}
	
	public void setAllowMissing(boolean v) {
		VariableLimits vlimits = getVariableLimits();
		vlimits.setAllowMissing(v);
		setVariableLimits(vlimits);
	}
	
}
