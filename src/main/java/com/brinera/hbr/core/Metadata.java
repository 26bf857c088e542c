package com.brinera.hbr.core;

import com.brinera.hbr.beans.MetadataElementSelection;

import java.util.Map;

/**
 * This interface is used to navigate the metadata catalog which will be
 * represented by MetadataElement objects.
 */
public interface Metadata extends Plugin
{
	/** Schema type */
	public final static String Type_Schema = "Schema";
	/** Enumeration type */
	public final static String Type_Enum = "Enum";
	
	/** Array keyword */
	public final static String ArrayKeyword = "array_";
	
	/** Level of an application in a schema */
	public final static int Level_App =   1;
	/** Level of a database in a schema */
	public final static int Level_DB =    2;
	/** Level of a dimension in a schema */
	public final static int  Level_Dimension =   3;

	/** Level of an enumeration in an application */
	public final static int Level_App_Enum =   2;
	/** Level of a value in an enumeration */
	public final static int  Level_Enum_Value =   3;

	/** Override to support special localization requirements */
        public String [] displayFunctionNames={
                         "Descendants",
                         "Descendants (inc)",
                         "Ancestors",
                         "Ancestors (inc)",
                         "Siblings",
                         "Siblings (inc)",
                         "Parents",
                         "Parents (inc)",
                         "Children",
                         "Children (inc)",
                         "Level 0 Descendants"};

	/** Override to support special localization requirements */
	/** The native function names must be in an iorresponding index to display, for e.g, DescendentsINC ==  Descendents(inc)" */
	public String [] commonFunctionNames={
			"@Descendants",
			"@Descendants_including",
			"@Ancestors",
			"@Ancestors_including",
			"@Siblings",
			"@Siblings_including",
			"@Parents",
			"@Parents_including",
			"@Children",
			"@Children_including",
			"@Level_0_Descendants"}; 

	/** Override to support special localization requirements */
	public String functionPrefix = "@";

	/** Override to support special localization requirements */
    public String memberFunctionName = "Member";

	/**
	 * Return an unsorted list of user-defined elements, for example UDAs.
	 *
	 * @param specialFilter Used to identify additional filtering to be done
	 * on these. LanguageFilter.ASCENDING, LanguageFilter.DESCENDING, etc
	 * @return A Map of MetadataElement
	 */
	public abstract Map getUserDefinedElements( LanguageFilter specialFilter );

	/**
	 * Return an array of child MetadataElement beans of a given alias table.
	 * @param root The aliasTable root to expand
	 * @param aliasTableName The name of the alias table to use for naming 
	 *   the elements
	 */
	public abstract MetadataElement [] getChildren(
	    MetadataElement root,
	    String aliasTableName );

        /**
         * Return an array of child MetadataElement beans of a given alias table.
         * @param root The aliasTable root to expand
         * @param aliasTableName The name of the alias table to use for naming
         *   the elements
         */
        public abstract MetadataElement [] getChildren(
            MetadataElement root,
            String aliasTableName,
            int minLevel,
            int maxLevel);


	/**
	 * Return a child MetadataElement bean of a given alias table.
	 * @param root The aliasTable root to get the child 
	 * @param aliasTableName The name of the alias table to use for naming 
	 *   the element
	 * @param elementName The name of the element to fetch
	 */
	public abstract MetadataElement getChild( MetadataElement root,
	    String aliasTableName, String elementName );

    /** Return the name of a level, given a relative level */
    public String getLevelName( String aliasTableName, int level );

	/**
	 * Return a MetadataElement bean of the connected root.
	 * @param connectionBean The connection to the DB which
	 * specifies the database in use.
	 */
	public abstract MetadataElement getConnectedRootElement( 
	    Object connectionBean );


    /** tell the driver to syncronize with outter servers
     * @param outServers The HBR_server(s) to sync.
     */
    public abstract void syncServers( String [] outServers );


	/** Get the top level name */
	public abstract String[] getTopLevelNames();


   /** Resolve a @function into a set of member names, return the member names **/
       public abstract String[] memberSelection (
                              String server, String application,    String cube,
                              String selection );

    /** Convert Common function to a specific driver **/
    public abstract String convertToNativeFunction(
        String functionName, String aliasTableName );

    /** Allow drivers to override default return data types **/ 
    public abstract boolean validateMemberSelect(
                              String server, String application,    String cube,
                              String reqdReturnType, String memberName,
							  String appliedFunction );
    /**
     * Like every method of an interface, this one is implicitly public and abstract, so each
     * Metadata implementation supplies it. Dimension and members are both passed as plain strings,
     * under the same server, application and cube triple taken by memberSelection and
     * validateMemberSelect.
     */
    public abstract String [] memberIntersection (
                              String server, String application,    String cube,
                              String dimension, String members);

    /**
     * Takes two selections, asel and fsel, as strings against the same server, application and
     * cube. It answers with a boolean, whereas memberIntersection returns an array of names.
     */
    public abstract boolean isMemberIntersectionEmpty (
                              String server, String application,    String cube,
                              String asel, String fsel);

	/** Refresh cached metadata */
    public void refresh();
    
    /** Return the name of the alias table associated with this
     * database if it is set.
     */
    public String[] getAliasTableNames(String cubeName);
    
    /** Get children for selection lists **/
    public abstract MetadataElementSelection [] getChildrenForSelection(
    		String serverID,
    		MetadataElement parent,
    		String aliasTableName,
    		String application,
    		String database
    		);


}
