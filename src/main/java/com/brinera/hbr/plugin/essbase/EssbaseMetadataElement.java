/*
 * Wraps Essbase API objects as nodes of a metadata tree and gives subclasses shared helpers for
 * building child nodes. getOtlChildren opens a member selection on a cube and queries the direct
 * children of a named member, either all of them or an index range. It turns each returned member
 * into an EssbaseMetadataMbrElement that carries the raw member, the cube, this node's case
 * sensitivity, the dimension name and alias properties filled by buildAliasNames.
 * buildSubVarMetadataElements keeps the substitution-variable rows that match this node's name and
 * wraps each kept row. Essbase failures are logged and rethrown as an ExceptionAdapter wrapping a
 * warning-level MetadataException, which callers need not declare.
 */
package com.brinera.hbr.plugin.essbase;

import com.essbase.api.base.EssException;
import com.essbase.api.base.IEssIterator;
import com.essbase.api.datasource.IEssCube;
import com.essbase.api.metadata.IEssMember;
import com.essbase.api.metadata.IEssMemberSelection;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.core.MetadataElement;
import com.brinera.hbr.excp.ExceptionAdapter;
import com.brinera.hbr.excp.ExceptionSeverity;
import com.brinera.hbr.excp.MetadataException;

import java.util.ArrayList;

/**
 * Base Metadata Element Essbase type.
 *
 */
public class EssbaseMetadataElement extends MetadataElement{
	/**
	 * Holds the raw Essbase API object for this node; subclasses cast it to the type they expect
	 * (IEssMember, IEssOlapFileObject), so storing another type makes their getProperty fail with
	 * a ClassCastException.
	 */
	private Object essElement = null;
	private static final HBRLogger logger = HBRLogger.getLogger(EssbaseMetadataElement.class.getName());
	
	public EssbaseMetadataElement(MetadataElement parent, String name) {
        super(parent, name);
    }
    
    public String[] getChildrenTypes() {
        return new String[] { "Schema" };
    }

    /**
     * Returns only what was stored earlier for this child type, with no server call; the cast
     * assumes that stored value is a MetadataElement[] or null.
     */
    public MetadataElement[] getChildren(String childrenType) {
        logger.entering();
        MetadataElement[] elem = (MetadataElement[])getElementsRetrieved(childrenType);
        logger.exiting();
        return elem;
    }
    
    public Object getEssElement(){
    	  return essElement;
    }
    
    public void setEssElement(Object element){
    	  essElement = element;
    }
        
    /**
     * Gets the OTL children.
     * 
     * @param olapCube the olap cube.
     * @param memberName the member name.
     * 
     * @return the OTL children.
     */
    protected EssbaseMetadataElement[] getOtlChildren( IEssCube olapCube,
                                                       String memberName ) {
        // Passing -1 for startInd selects the query without a range, so every child is returned.
        return getOtlChildren( olapCube, memberName, -1, -1 );
    }

    /**
     * Gets the OTL children.
     * 
     * @param olapCube the olap cube.
     * @param memberName the member name.
     * @param startInd the start index, or -1 for all children.
     * @param endInd the end index.
     * 
     * @return the OTL children.
     */
    protected EssbaseMetadataElement[] getOtlChildren( IEssCube olapCube,
                                                       String memberName,
                                                       int startInd,
                                                       int endInd ) {
        logger.entering();
        // Starts as an empty array so that a member with no children yields length 0 rather than
        // null.
        EssbaseMetadataElement[] elem = new EssbaseMetadataElement[0];
        IEssMemberSelection ms = null;
        try{
            IEssIterator mit = null;
            IEssMember member = null;
            EssbaseMetadataMbrElement mbrElem = null;
            // The selection is a server-side resource; it is closed at the end of the try on
            // success, or in the finally block on any failure.
            ms = olapCube.openMemberSelection( "HBR childrenMemberSelection" );
            if ( startInd == -1 ){
            	// startInd == -1 runs the query with no range; any other value passes startInd and
            	// endInd unchanged to the ranged overload, so startInd 0 and endInd 9 asks the
            	// server for that slice.
            	ms.executeQuery( memberName, 1, 1, null, null, null );
            }else{	
            	ms.executeQuery( memberName, 1, 1, null, null, null, startInd, endInd );
            }    
            mit = ms.getMembers();
            // A null iterator or a count of 0 leaves elem as the empty array.
            if ( mit != null && mit.getCount() > 0 ){
            	elem = new EssbaseMetadataElement[mit.getCount()];
                for ( int i = 0; i < mit.getCount(); i++ ){
                	member = (IEssMember)mit.getAt( i );
                	mbrElem = new EssbaseMetadataMbrElement( this, member.getName() );
                	mbrElem.setEssElement( member );
                	// Each child takes this node's case-sensitivity setting.
                	mbrElem.setCaseSensitive( nameIsCaseSensitive() );
                	mbrElem.setCube( olapCube );
                	mbrElem.setDimensionName(member.getDimensionName());
                	elem[i] = mbrElem;
                	// Alias failures surface as ExceptionAdapter, which the catch below does not
                	// intercept; the call then fails as a whole and the finally block still closes
                	// the selection.
                	buildAliasNames( olapCube, member, member.getName(), mbrElem );
                }
            }
            ms.close();
            // Nulling ms after the close keeps the finally block from closing it a second time.
            ms = null;
        }catch (EssException e){
        	logger.warningStackExit("MD001", null, "COMM001", e);
        	throw new ExceptionAdapter(
                    new MetadataException("MD001", null, ExceptionSeverity.WARNING, e));
        }finally{
            // ms is non-null here only when a failure happened before the normal close.
            if ( ms != null ){
                try{
                    // A failure while closing is ignored so it cannot replace the exception
                    // already propagating.
                    ms.close();
                }catch (EssException ce){
                    // The original failure is already being reported.
                }
            }
        }
        logger.exiting();
        return elem;
    }

    /**
     * Builds the sub var metadata elements.
     * 
     * @param subVarData the sub var data.
     * @param level the sub var level; 2 and 3 filter the rows by this element's name.
     * 
     * @return the sub var metadata tree elements.
     */
    protected MetadataElement[] buildSubVarMetadataElements( String[][] subVarData,
                                                             int level ) {
        logger.entering();
        int subVarNameColumn = 0;
        int subVarValueColumn = 1;
        int subVarTypeColumn = 2;
        int subVarCubeColumn = 3;
        // Sized to the row count, the largest possible number of kept rows.
        ArrayList subVarList = new ArrayList(subVarData.length);
        EssbaseMetadataSubVarElement subVarElem = null;
        boolean include = true;
        for ( int i = 0; i < subVarData.length; i ++){
            include = true;
            // Each row must hold at least four columns when one of these two levels filters it.
            // App level compares column 2 with this node's name and DB level compares column 3,
            // ignoring case. For example, a row whose column 3 is "DB1" is kept by a node named
            // "db1". Any other level keeps every row.
            if ( level == EssbaseMetadataDefs.Level_App_SubVar ){
                // check the type column
                if ( !( getName().equalsIgnoreCase(subVarData[i][subVarTypeColumn])) ){
                    include = false;
                }
            }else if ( level == EssbaseMetadataDefs.Level_DB_SubVar ){
                // check for cube name
                if ( !( getName().equalsIgnoreCase(subVarData[i][subVarCubeColumn])) ){
                    include = false;
                }
            }
            if ( include ){
                // Column 0 names the new node and column 1 becomes its "Value" property.
                subVarElem = new EssbaseMetadataSubVarElement(this, subVarData[i][subVarNameColumn], level);
                subVarElem.setProperty( "Value", subVarData[i][subVarValueColumn] );
                subVarList.add( subVarElem );
            }
        }
        // convert to array
        MetadataElement[] subVarElems = new MetadataElement[subVarList.size()];        
        // The copy keeps the rows in their original order.
        for ( int i = 0; i < subVarList.size(); i ++){
            subVarElems[i] = (EssbaseMetadataSubVarElement)subVarList.get(i); 
        }
        logger.exiting();
        return subVarElems;
    }

    /**
     * Builds the Alias Names property values.
     *  
     * @param olapCube the olap cube
     * @param mbrObj the OLAP member object.
     * @param memberName the member name.
     * @param mbrElem the member metadata element.
     */
    protected static void buildAliasNames( IEssCube olapCube,
                                           IEssMember mbrObj,
                                           String memberName,
                                           EssbaseMetadataElement mbrElem ) {
        // j is declared outside the loops so the catch block can name the alias table being read
        // when the failure happened.
        int j = 0;
        String aliasName = null;
        ArrayList aliasTables = mbrElem.getAliasTables();
        try{
            // If the node already has an alias-table list, only that list is read. Otherwise the
            // cube's table names are fetched, a list is built and stored on the node, and the
            // aliases are then read from it.
            if ( aliasTables != null ){
                for ( j = 0; j < aliasTables.size(); j++ ) {
                    aliasName = mbrObj.getAlias( (String)aliasTables.get( j ) );
                    if ( aliasName != null ){
                        // The property key is "__HBR__ALIAS__" followed by the table name; a null
                        // alias leaves that property unset.
                        mbrElem.setProperty( "__HBR__ALIAS__" + aliasTables.get( j ),
                                             aliasName );
                        mbrElem.addPropertyName( "__HBR__ALIAS__" + aliasTables.get( j ) );
                    }
                }
            }else{
                Object result = olapCube.getAliasTableNames();
                // A null result becomes "", so getClass() cannot fail. That value is not an array,
                // so no list is created, aliasTables stays null and the loop at 211 runs zero
                // times.
                if ( result == null ){
                    result = "";
                }
                if ( result.getClass().isArray() ) {
                    Object[] temp = (Object[])result;
                    if ( aliasTables == null ){
                        aliasTables = new ArrayList();
                        mbrElem.setAliasTables( aliasTables );
                    }
                    for ( j = 0; j < temp.length; j++ ){
                        // For each table name for which getProperty returns null, an empty
                        // placeholder property is registered and the name is added to the list.
                        // The list is the same object stored on the node.
                        if ( mbrElem.getProperty(temp[j]) == null ){
                            mbrElem.setProperty( "__HBR__ALIAS__" + temp[j], "" );
                            mbrElem.addPropertyName( "__HBR__ALIAS__" + temp[j] );
                            aliasTables.add( temp[j] );
                        }
                    }
                }
                // The null check covers the case where the cube returned no array of table names.
                for ( j = 0; aliasTables != null && j < aliasTables.size(); j++ ){
                    aliasName = mbrObj.getAlias( (String)aliasTables.get( j ) );
                    if ( aliasName != null ){
                        mbrElem.setProperty( "__HBR__ALIAS__" + aliasTables.get( j ),
                                             aliasName );
                        mbrElem.addPropertyName( "__HBR__ALIAS__" + aliasTables.get( j ) );
                    }
                }
            }
        }catch (EssException e){
            String[] msgParams = new String[2];
            msgParams[0] = memberName;
            // Reports the table at index j, or "default" when there is no list or it is empty; a
            // failure fetching the table names leaves j at 0.
            msgParams[1] = (aliasTables != null && aliasTables.size() > 0 ? (String)aliasTables
                                    .get( j ) : "default");
            logger.warningStackExit("MD106", msgParams, "COMM001", e);
            throw new ExceptionAdapter(new MetadataException("MD106", null,
                    ExceptionSeverity.WARNING, e));
        }
    }
   
}
