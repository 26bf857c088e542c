package com.brinera.hbr.plugin.essbase;

/**
 * <p>a set of constants for identifying all of the element types within a Essbase
 * Metadata hierarchy</p>
 */
public class EssbaseMetadataDefs {

    /**
     * Levels give depth below the server: server 0, application 1, database 2, dimension 3, member
     * 4.
     */
    public static final int Level_Unknown       = -1;

    //first level (Essbase Servers) and Server-level elements
    public static final int Level_Server        = 0;
    /**
     * Elements hanging off a node share the next depth, so values repeat. Level_Svr_SubVar equals
     * Level_App, and a level alone does not identify a type.
     */
    public static final int Level_Svr_SubVar    = 1;

    //second level (main Apps)
    public static final int Level_App           = 1;

    //second level (DBs) and Application-level elements
    public static final int Level_DB            = 2;
    public static final int Level_App_SubVar    = 2;
    public static final int Level_App_CalcScript= 2;
    public static final int Level_App_Enum		= 2;
    
    //third level (DB-level elements and Dims)
    public static final int Level_DB_SubVar     = 3;
    public static final int Level_DB_CalcScript = 3;
    public static final int Level_Dim           = 3;
    public static final int Level_Enum_Value	= 3;

    //fourth level (members of Dims)
    public static final int Level_Mbr           = 4;

    //these Strings are currently used as the names of the various
    //types of elements
    public static final String Type_Schema       = "Schema";
    public static final String Type_SubstitutionVar = "Substitution Variable";
    public static final String Type_CalcScript   = "Calc Script";
    public static final String Type_Enum         = "Enum";
    
}
