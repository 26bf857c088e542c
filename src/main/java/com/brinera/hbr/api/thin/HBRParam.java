/*
 * A serializable holder for one runtime prompt of a business rule or sequence. Its state lives in
 * public fields with matching getters and setters, so callers may read or write either way; the
 * client code, for example, reads name and sets launchValue directly. Integer constants define the
 * codes for prompt type, read/write mode, default mode and security option, and private helpers
 * turn the type, read/write and security codes into labels for toString. Cell-reference prompts
 * sit in a list created on the first addPrompt.
 */
package com.brinera.hbr.api.thin;

import java.io.Serializable;
import java.util.ArrayList;

public class HBRParam implements Serializable
{
  /**
   * Starts empty; listing code in the client skips prompts whose name is null or empty.
   */
  public String name = "";
  public String description = "";
  public int id = 0;             // sequence RTP -- RTP ID
  public String launchValue = ""; // sequence RTP -- launch value of RTP from plugin
  public String launchType = "";  // sequence RTP -- launch type of RTP
  public boolean isExeDBCheck = false; 

  public String promptText = "";
  /**
   * Holds one of the TYPE_ codes 0 to 11; any other number is accepted and shown as "invalid" by
   * toString.
   */
  public int type = TYPE_NONE;
  public String dimension = "";
  public boolean numberLimited = false;
  /**
   * Limits are kept as text, both starting at "0.0"; nothing here parses or compares them.
   */
  public String lowerLimit = "0.0";
  public String upperLimit = "0.0";
  public String memberLimit = "";
  public String selected = "";
  public String excluded = "";
  /**
   * One of the RWMODE_ codes; rw2str shows other values as "invalid".
   */
  public int readWriteMode = RWMODE_NORMAL;
  /**
   * One of the DEFAULT_MODE_ codes, starting at DEFAULT_MODE_NONE.
   */
  public int defaultMode = DEFAULT_MODE_NONE;
  public String defaultValue = "";
  public String substVarName = "";
  public String value = "";
  public String sequencePath = "";
  public String database = "";
  public String application = "";
  /**
   * Null until set; toString adds the member list only when it is non-null.
   */
  public String memberList[] = null;
  
  public boolean useLaunchValue = false;
  
  public String rtpGroup = "";
  public String enumName = "";

   // for sequence RTPs
	public boolean saveUserValue = true;

	public boolean allowMissing = false;
	
	public String userEnteredValue = "";
	
	public boolean useAsOverrideValue = false; //0 - Normal, 1 (True) - Override
	
	//customer dynamic dimension 
	public String dynamicMemberParent;
	public String ruleName;
	
	/**
	 * Security option codes 0 to 3, mapped to their labels by security2str.
	 */
	public static final int SECURITY_NA_OPTION		= 0;
	public static final int SECURITY_READ_OPTION	= 1;
	public static final int SECURITY_WRITE_OPTION	= 2;
	public static final int SECURITY_APPROVAL_OPTION	= 3;
	
	private static final String SECURITY_NA		= "Not Applicable";
	private static final String SECURITY_READ	= "Read";
	private static final String SECURITY_WRITE	= "Write";
	private static final String SECURITY_APPROVAL	= "Approval";
	/**
	 * Private unlike most fields, so it is reached only through getSecurityOption and
	 * setSecurityOption; it starts at SECURITY_NA_OPTION.
	 */
	private int securityOption = SECURITY_NA_OPTION;
	
	/**
	 * Prompt type codes 0 to 11, turned into their constant names by type2str.
	 */
	public static final int TYPE_NONE = 0;
	public static final int TYPE_INTEGER = 1;
	public static final int TYPE_REAL = 2;			//double
	public static final int TYPE_PERCENT = 3;
	public static final int TYPE_DIMENSION = 4;
	public static final int TYPE_MEMBER = 5;
	public static final int TYPE_MEMBERS = 6;
	public static final int TYPE_STRING = 7;
	public static final int TYPE_STRINGASNUMBER = 8;
	public static final int TYPE_DATEASNUMBER = 9;
	public static final int TYPE_CELLREF = 10; 		// sequence only
	public static final int TYPE_MEMBERRANGE = 11;	// sequence only
  
	// RWMODE flag values
	public static final int RWMODE_NORMAL = 0;
	public static final int RWMODE_READONLY = 1;
	public static final int RWMODE_HIDDEN = 2;
  
	// DEFAULT MODE flag values
	public static final int DEFAULT_MODE_NONE = 0;
	public static final int DEFAULT_MODE_VALUE = 1;
	public static final int DEFAULT_MODE_SUBSTVAR = 2;

	/**
	 * Null until the first addPrompt; getPrompts treats null as no prompts.
	 */
	private ArrayList prompts;

	/**
	 * Every field takes its declared initial value: most strings start empty, while memberList,
	 * dynamicMemberParent and ruleName start null.
	 */
	public HBRParam()
	{ 
   
	}
   
	/**
	 * Builds one line per field, tab-indented, with the two limits indented twice. A null
	 * dynamicMemberParent or ruleName prints as "null". With memberList {"A","B"} the text ends
	 * with a line "MemberList (2):" followed by "A" and "B", each in quotes and preceded by a
	 * space.
	 */
	public String toString()
	{
		String str = 
			"Name: "+name+
			"\n\tDescription: "+description+
			"\n\tPromptText: "+promptText+
			"\n\tType: "+type2str(type)+
			"\n\tDimension: "+dimension+
			"\n\tNumberLimited: "+numberLimited+
			"\n\t\tLowerLimit: "+lowerLimit+ 
			"\n\t\tUpperLimit: "+upperLimit+
			"\n\tMemberLimit: "+memberLimit+
			"\n\tDefaultValue: "+defaultValue+
			"\n\tUseAsOverrideValue: "+ (useAsOverrideValue ? "true" : "false")+
			"\n\tSubstVarName: "+substVarName+
			"\n\tReadWriteMode: "+rw2str(readWriteMode)+
			"\n\tUserEnteredValue: "+userEnteredValue+
			"\n\tValue: "+value+
			"\n\tLaunchValue: "+launchValue+
			"\n\tApplication: "+application+
			"\n\tSequencePath: "+sequencePath+
			"\n\tDatabase: "+database+
			"\n\tLaunchType: "+launchType+
			"\n\tSelected: "+selected+
			"\n\tExcluded: "+excluded+
			"\n\tSecurity: "+security2str(securityOption)+
			"\n\tDynamicMemberParent: "+dynamicMemberParent+
			"\n\tRuleName: "+ruleName;
		
		if(memberList != null)
		{
			str += "\n\tMemberList ("+memberList.length+"):";
			for(int i=0; i<memberList.length; i++)
			{
				str += " \""+memberList[i]+"\"";
			}
		}
		return str;
	}

	/**
	 * Maps a type code to its constant name by comparing it with each TYPE_ value in turn; a code
	 * outside 0 to 11 gives "invalid".
	 */
	private String type2str(int type)
	{
		if(type==TYPE_NONE) return "TYPE_NONE";
		else if(type==TYPE_INTEGER) return "TYPE_INTEGER";
		else if(type==TYPE_REAL) return "TYPE_REAL";
		else if(type==TYPE_PERCENT) return "TYPE_PERCENT";
		else if(type==TYPE_DIMENSION) return "TYPE_DIMENSION";
		else if(type==TYPE_MEMBER) return "TYPE_MEMBER";
		else if(type==TYPE_MEMBERS) return "TYPE_MEMBERS";
		else if(type==TYPE_STRING) return "TYPE_STRING";
		else if(type==TYPE_STRINGASNUMBER) return "TYPE_STRINGASNUMBER";
		else if(type==TYPE_DATEASNUMBER) return "TYPE_DATEASNUMBER";
		else if(type==TYPE_CELLREF) return "TYPE_CELLREF";
		else if(type==TYPE_MEMBERRANGE) return "TYPE_MEMBERRANGE";
		else return "invalid"; 
	}
  
	/**
	 * Codes 0, 1 and 2 give their RWMODE_ names; any other gives "invalid".
	 */
	private String rw2str(int mode)
	{
		if(mode==RWMODE_NORMAL) return "RWMODE_NORMAL";
		else if(mode==RWMODE_READONLY) return "RWMODE_READONLY";
		else if(mode==RWMODE_HIDDEN) return "RWMODE_HIDDEN";
		else return "invalid"; 
	}

	/**
	 * Codes 0, 1 and 2 give their DEFAULT_MODE_ names; any other gives "invalid".
	 */
	private String def2str(int mode)
	{
		if(mode==DEFAULT_MODE_NONE) return "DEFAULT_MODE_NONE";
		else if(mode==DEFAULT_MODE_VALUE) return "DEFAULT_MODE_VALUE";
		else if(mode==DEFAULT_MODE_SUBSTVAR) return "DEFAULT_MODE_SUBSTVAR";
		else return "invalid"; 
	}
	
	/**
	 * Unlike the other helpers, an unknown code does not give "invalid": it falls back to "Not
	 * Applicable", the same label as code 0, so 7 and 0 print alike.
	 */
	private String security2str(int option) {
		if(option == SECURITY_NA_OPTION)
			return SECURITY_NA;
		else if(option == SECURITY_READ_OPTION)
			return SECURITY_READ;
		else if(option == SECURITY_WRITE_OPTION)
			return SECURITY_WRITE;
		else if(option == SECURITY_APPROVAL_OPTION)
			return SECURITY_APPROVAL;
		else
			return SECURITY_NA;
	}

	/**
	 * Returns a new array in insertion order each call, or an empty array before any prompt is
	 * added; the array is new but its elements are the stored prompt objects.
	 */
	public HBRParamCellRefPrompt[] getPrompts() {
		if (prompts == null) {
			return new HBRParamCellRefPrompt[0];
		}
		return (HBRParamCellRefPrompt[]) prompts.toArray(new HBRParamCellRefPrompt[prompts.size()]);
	}

	/**
	 * Creates the list on first use; null or repeated prompts are added as given.
	 */
	public void addPrompt(HBRParamCellRefPrompt prompt) {
		if (prompts == null) {
			prompts = new ArrayList();
		}
		prompts.add(prompt);
	}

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

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public String getLaunchValue()
	{
		return launchValue;
	}

	public void setLaunchValue(String launchValue)
	{
		this.launchValue = launchValue;
	}

	public String getLaunchType()
	{
		return launchType;
	}

	public void setLaunchType(String launchType)
	{
		this.launchType = launchType;
	}

	public boolean isExeDBCheck()
	{
		return isExeDBCheck;
	}

	public void setExeDBCheck(boolean isExeDBCheck)
	{
		this.isExeDBCheck = isExeDBCheck;
	}

	
	public String getPromptText()
	{
		return promptText;
	}

	public void setPromptText(String promptText)
	{
		this.promptText = promptText;
	}

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public String getDimension()
	{
		return dimension;
	}

	public void setDimension(String dimension)
	{
		this.dimension = dimension;
	}

	public boolean isNumberLimited()
	{
		return numberLimited;
	}

	public void setNumberLimited(boolean numberLimited)
	{
		this.numberLimited = numberLimited;
	}

	public String getLowerLimit()
	{
		return lowerLimit;
	}

	public void setLowerLimit(String lowerLimit)
	{
		this.lowerLimit = lowerLimit;
	}

	public String getUpperLimit()
	{
		return upperLimit;
	}

	public void setUpperLimit(String upperLimit)
	{
		this.upperLimit = upperLimit;
	}

	public String getMemberLimit()
	{
		return memberLimit;
	}

	public void setMemberLimit(String memberLimit)
	{
		this.memberLimit = memberLimit;
	}

	public String getSelected()
	{
		return selected;
	}

	public void setSelected(String selected)
	{
		this.selected = selected;
	}

	public String getExcluded()
	{
		return excluded;
	}

	public void setExcluded(String excluded)
	{
		this.excluded = excluded;
	}

	public int getReadWriteMode()
	{
		return readWriteMode;
	}

	public void setReadWriteMode(int readWriteMode)
	{
		this.readWriteMode = readWriteMode;
	}

	public int getDefaultMode()
	{
		return defaultMode;
	}

	public void setDefaultMode(int defaultMode)
	{
		this.defaultMode = defaultMode;
	}

	public String getDefaultValue()
	{
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue)
	{
		this.defaultValue = defaultValue;
	}

	public String getSubstVarName()
	{
		return substVarName;
	}

	public void setSubstVarName(String substVarName)
	{
		this.substVarName = substVarName;
	}


	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}
  
	public String getSequencePath()
	{
		return sequencePath;
	}

	public void setSequencePath(String sequencePath)
	{
		this.sequencePath = sequencePath;
	}
   
	public String getDatabase()
	{
		return database;
	}

	public void setDatabase(String database)
	{
		this.database = database;
	}

	public String getApplication()
	{
		return application;
	}

	public void setApplication(String application)
	{
		this.application = application;
	}

	public String[] getMemberList() {
		return memberList;
	}

	public void setMemberList(String[] memberList) {
		// Keeps the caller's array itself, so later changes to that array show up here and in
		// toString.
		this.memberList = memberList;
	}
	
	public boolean isUseLaunchValue() {
		return useLaunchValue;
	}

	public void setUseLaunchValue(boolean useLaunchValue) {
		this.useLaunchValue = useLaunchValue;
	}

	public String getEnumName() {
		return enumName;
	}

	public void setEnumName(String enumName) {
		this.enumName = enumName;
	}

	public boolean isSaveUserValue() {
		return saveUserValue;
	}

	public void setSaveUserValue(boolean saveUserValue) {
		this.saveUserValue = saveUserValue;
	}

	public String getRtpGroup() {
		return rtpGroup;
	}

	public void setRtpGroup(String rtpGroup) {
		this.rtpGroup = rtpGroup;
	}

	public boolean isAllowMissing() {
		return allowMissing;
	}

	public void setAllowMissing(boolean allowMissing) {
		this.allowMissing = allowMissing;
	}

	public void setUserEnteredValue(String userEnteredValue)
	{
		this.userEnteredValue = userEnteredValue;  
	}

	public String getUserEnteredValue()
	{
		return userEnteredValue;
	}

	public int getSecurityOption() {
		return securityOption;
	}

	/**
	 * Accepts any int; values outside 0 to 3 print as "Not Applicable" in toString.
	 */
	public void setSecurityOption(int securityOption) {
		this.securityOption = securityOption;
	}

	public void setUseAsOverrideValue(boolean useOverrideValue)
	{
		this.useAsOverrideValue = useOverrideValue;  
	}
	
	public boolean isUseAsOverrideValue()
	{
		return useAsOverrideValue;
	}
	
	//customer dynamic dimension 
	public void setDynamicMemberParent(String dynamicMemberParent)
	{	
		// Starts null, unlike most string fields, so callers reading it must allow for null.
		this.dynamicMemberParent = dynamicMemberParent;
	}
	
	public String getDynamicMemberParent(){
		return dynamicMemberParent;
	}
	
	public void setRuleName(String ruleName)
	{	
		this.ruleName = ruleName;
	}
	
	/**
	 * Returns null until setRuleName has been called.
	 */
	public String getRuleName(){
		return ruleName;
	}
}
