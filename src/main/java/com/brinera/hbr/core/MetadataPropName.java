/*
 * Defines the text of the property names used on metadata elements and groups these names into one
 * array per element kind, from server down to enum value. A name can appear in several arrays, and
 * some constants appear in none.
 */
package com.brinera.hbr.core;

import com.brinera.hbr.ui.GUIUtil;

/*
 * This class contains property names for various metadata elements.
 */
public class MetadataPropName {

	public static final String Version 			= "Version";
	
	public static final String AliasTables 		= "Alias Tables";
	public static final String CaseSensitive    = "Case Sensitive";
	public static final String OutlineType      = "Outline Type";
	/**
	 * The string, not the field name, is what any equals comparison sees, and here it differs in
	 * case: BlockSize holds "Blocksize".
	 */
	public static final String BlockSize        = "Blocksize";
	public static final String LocationAliases  = "Location Aliases";
	public static final String UseAliasNamesAllowed =  "Use Alias Names Allowed";

	public static final String Description      = "Description";
	public static final String DimNumber        = "Dimension Number";
	public static final String StorageType      = "Storage Type";
	public static final String Tag              = "Tag";
	public static final String DeclaredSize     = "Declared Size";
	public static final String ActualSize       = "Actual Size";
	public static final String AttrDataType     = "Attribute Data Type";

	public static final String Formula          = "Formula";
	public static final String GenNumber        = "Generation Number";
	public static final String LevelNumber      = "Level Number";
	public static final String MbrNumber        = "Member Number";
	public static final String Expense          = "Expense";
	public static final String TwoPassCalc      = "Two-Pass Calc";
	public static final String ConsolidationType= "Consolidation Type";
	public static final String TBSkip           = "Time Balance Skip";
	public static final String Shared           = "Shared";
    /**
     * SubVar_Value likewise holds just "Value".
     */
    public static final String SubVar_Value     = "Value";

	public static final String IsLocked         = "Is Locked";
	public static final String LockedBy         = "Locked By";

	public static final String FileSize         = "File Size";

	/**
	 * AliasPropPrefix, AttrDimPrefix and AttrBaseDim appear in none of the arrays below.
	 */
	public static final String AliasPropPrefix = "__HBR__ALIAS__";

	public static final String AttrDimPrefix    = "Attr";
	
	public static final String Generations      = "Generations";
	public static final String Levels 			= "Levels";
	
	public static final String AttrBaseDim 		= "Attribute Base Dimension";
	
	public static final String TagAsInt 		= "Tag As Int";
    
    public static final String SharedAsInt = "Shared As Int";
    
    public static final String NumChildren = "Number of Children";
        
    public static final String EnumSupported = "Enum Supported";
    
    public static final String EnumLangType = "Enum LangType";
    
    public static final String EnumValue = "Enum value";
    
    public static final String EnumDisplayLabel = "Enum Display Label";

	/**
	 * These two values come from GUIUtil.getLabel when this class is initialized. Unlike the
	 * literals, they are not compile-time constants, so other classes read them at run time, and
	 * loading this class also loads GUIUtil.
	 */
	public static final String DimDefaultVal = GUIUtil.getLabel("UI_DIMDEFAULT_VAL");
    
    public static final String ActionDimDefaultVal = GUIUtil.getLabel("UI_ACTIONDIMDEFAULT_VAL");
	
	/**
	 * Server_Properties and App_Properties each hold a single name.
	 */
	public static final String[] Server_Properties = {
		Version
	};

	public static final String[] App_Properties = {
        EnumSupported
	};

	/**
	 * Six names.
	 */
	public static final String[] DB_Properties = {
		AliasTables,
		CaseSensitive,
		OutlineType,
		BlockSize,
		LocationAliases,
		UseAliasNamesAllowed
	};
	
	/**
	 * Eleven names; Description and NumChildren also appear in Member_Properties.
	 */
	public static final String[] Dimension_Properties = {
		Description,
		DimNumber,
		StorageType,
		Tag,
		DeclaredSize,
		ActualSize,
		AttrDataType,
		Generations,
		Levels,
		TagAsInt, 
        NumChildren
	};
    
	/**
	 * Twelve names, of which Description and NumChildren are shared with Dimension_Properties.
	 */
	public static final String[] Member_Properties = {
		Description,
		Formula,		
		GenNumber,
		LevelNumber,
		MbrNumber,
		Expense,
		TwoPassCalc,
		ConsolidationType,
		TBSkip,
		Shared,
        SharedAsInt, 
        NumChildren
	};

	public static final String[] SubVar_Properties = {
        SubVar_Value
	};

	public static final String[] CalcScript_Properties = {
		IsLocked,
		LockedBy,
		FileSize
	};

	/**
	 * Enum_Properties and EnumValue_Properties share EnumLangType and EnumDisplayLabel; only the
	 * value list adds EnumValue, placed between the two.
	 */
	public static final String[] Enum_Properties = {
        EnumLangType, 
        EnumDisplayLabel
	};

	public static final String[] EnumValue_Properties = {
        EnumLangType,
		EnumValue,
        EnumDisplayLabel        
	};
}
