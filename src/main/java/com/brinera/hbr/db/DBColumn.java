package com.brinera.hbr.db;

/**
 * Metadata description for a database table column.
 * 
 */
public class DBColumn
{
    public String name;
    public String type;
    /**
     * Stays 0 unless a length-taking constructor sets it, so 0 means no length was given.
     */
    public int length = 0;
    public boolean allowNull;
    
    /**
     * If true, this column should get its value from a sequence.
     * When inserted into the database, the NEXTVAL('sequence') should be used within
     * SQL instead of setting the value of the parameter.
     */
    public boolean isSequence = false;

    /** 
     * OPTIONAL: This is the default value of the column
     */
   	public String defaultValue = null;
    
    /**
     * OPTIONAL: Default value for column
     * @param name
     * @param type
     * @param allowNull
     * @param defaultValue
     */

    public DBColumn(String name, String type, boolean allowNull, String defaultValue)
    {
        // Leaves length at 0 and isSequence false; only the default value is added.
        this.name = name;
        this.type = type;
        this.allowNull = allowNull;
        this.defaultValue = defaultValue;
    }
    
    /**
     * Constructor for non-sequence columns.
     * 
     * @param name
     * @param type
     * @param allowNull
     */
    public DBColumn(String name, String type, boolean allowNull)
    {
        // No length, no default value, not a sequence.
        this.name = name;
        this.type = type;
        this.allowNull = allowNull;
    }
    
    
    /**
     * Constructor allows special use of columns. Even for sequence columns,
     * code must manager passing out the insert method without setting
     * the column value.
     * @param name
     * @param type
     * @param allowNull
     * @param sequence
     */
    public DBColumn(String name, String type, boolean allowNull, boolean sequence)
    {
        this.name = name;
        this.type = type;
        this.allowNull = allowNull;
        this.isSequence = sequence;
    }

    /**
     * Constructor for NG columns and any column that is defined using a length such as VARCHAR. 
     * @param type
     * @param length
     * @param name
     * @param allowNull
     */
    
    public DBColumn(String name, String type, int length, boolean allowNull )
    {
        // For sized types, e.g. ("Name", "VARCHAR", 80, true) describes a nullable VARCHAR of
        // length 80, not a sequence.
        this.name = name;
        this.type = type;
        this.length = length;
        this.allowNull = allowNull;
    }
    
    /**
     * Constructor for NG columns and any column that is defined using a length such as VARCHAR. 
     * @param type
     * @param length
     * @param name
     * @param allowNull
     */
    
    public DBColumn(String name, String type, int length, boolean allowNull, boolean sequence )
    {
        // Same as the sized constructor, but can also mark the column as sequence-fed.
        this.name = name;
        this.type = type;
        this.length = length;
        this.allowNull = allowNull;
        this.isSequence = sequence;
    }
    
    public String toString()
    {
    	// Returns only the name, so concatenating a column into SQL text yields just its column
    	// name.
    	return name;
    }
}
