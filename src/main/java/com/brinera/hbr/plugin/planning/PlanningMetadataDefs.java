/*
 * Holds the tree depth numbers for Planning metadata nodes and the type strings used to request
 * children.
 */
package com.brinera.hbr.plugin.planning;

public class PlanningMetadataDefs {

	//	Planning Node Levels
	public static final int Level_Unknown       = -1;
	
	//	Server Level
	public static final int Level_Server        =  0;
	
	//	Application Level	
	public static final int Level_App           =  1;      
	/**
	 * Shares value 1 with Level_App, so a level number alone cannot tell these nodes apart.
	 */
	public static final int Level_Svr_SubVar    =  1;

	//	Plantype Level	
	public static final int Level_Plan          =  2;  
	public static final int Level_App_SubVar    =  2;      
	public static final int Level_App_CalcScript=  2;      

	//	Dimension Level	
	public static final int Level_Dim           =  3;   
	public static final int Level_Plan_SubVar   =  3;      
	public static final int Level_Plan_CalcScript = 3;      
	
	//	Member Level	
	public static final int Level_Mbr           =  4;   
	
	//	Folder Directory Types
	public static final String Type_Schema      = "Schema";
	/**
	 * getChildren compares these type strings case-insensitively.
	 */
	public static final String Type_SubstitutionVar = "Substitution Variable";
	public static final String Type_CalcScript	= "Calc Script";


}
