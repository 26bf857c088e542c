/*
 * Represents one outline member as a tree node whose children and properties are read live from
 * the server. getChildren finds the application and server by walking up to the node whose parent
 * is at DB level. It then opens a fresh connection with the server node's connection bean, reopens
 * the cube by name, and delegates to getOtlChildren, falling back to the stored cube when no
 * connection was made. Only unpaged child lists of members whose level number is not 1 are cached.
 * getProperty maps fixed property names to IEssMember calls and defers to the base class for
 * unknown names and null or empty values.
 */
package com.brinera.hbr.plugin.essbase;

import com.essbase.api.base.EssException;
import com.essbase.api.datasource.IEssCube;
import com.essbase.api.metadata.IEssMember;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.core.MetadataElement;
import com.brinera.hbr.core.MetadataPropName;
import com.brinera.hbr.excp.ConnectionException;
import com.brinera.hbr.excp.ExceptionAdapter;
import com.brinera.hbr.excp.ExceptionSeverity;
import com.brinera.hbr.excp.MetadataException;

/**
 * Essbase member metadata element.
 *
 */
public class EssbaseMetadataMbrElement extends EssbaseMetadataElement{
   
	/**
	 * Set by getOtlChildren when the node is created; its name picks the cube on a new connection,
	 * and the cube itself is the fallback when no connection is made.
	 */
	private IEssCube cube;
    private static final String[] childrenTypes = {"Schema"};
    private static final HBRLogger logger = HBRLogger.getLogger(EssbaseMetadataMbrElement.class.getName());
    /**
     * Stays "" until setDimensionName is called.
     */
    private String dimensionName = "";
       
    public EssbaseMetadataMbrElement(MetadataElement parent, String name) {
        super(parent, name);
        // The level and the property-name list are fixed at construction.
        setLevel (EssbaseMetadataDefs.Level_Mbr);
        setPropertyNames(MetadataPropName.Member_Properties);
    }
    
    public String[] getChildrenTypes() {
        return childrenTypes;
    }

    public void setCube (IEssCube olapCube){
    	cube = olapCube;
    }
    
    public IEssCube getCube (){
       return cube;
    }
    
    public MetadataElement[] getChildren(String childrenType, int start, int end) {
    	logger.entering();
        // Stored children, kept only for the unpaged request, are returned without going to the
        // server.
        MetadataElement[] elem = start == -1 ? (MetadataElement[])this.getElementsRetrieved(childrenType) : null;
        if ( elem == null ){
        	// For any other child type elem stays null, and that null is what gets cached and
        	// returned.
        	if (childrenType.equalsIgnoreCase("Schema")) {
        		IEssMember mbrObj = (IEssMember)this.getEssElement();
        		EssbaseConnect olapConn = null;
            	IEssCube olapCube = null;
            	try{
            		String appName = getAppName();
            		// An empty application name skips the connection, which leaves olapCube null
            		// and routes the query to the stored cube.
            		if ( appName != null && appName.length() > 0 ){
            			olapConn = createOlapConnection( getAppName() );
            		}	
            		// olapConn is non-null whenever an application name was found, even if connect
            		// failed, because createOlapConnection only logs that failure.
            		if ( olapConn != null ){
            			// getCube() must already be set here, since its name is used to open the
            			// cube again.
            			olapCube = olapConn.getCube( getAppName(), getCube().getName() );
            		}
            		if ( start == -1 ){
            			if ( olapCube != null ){
                			elem = getOtlChildren( olapCube, mbrObj.getName() );
                		}else{	
                			elem = getOtlChildren( getCube(), mbrObj.getName() );
                		}	
            		}else{
            			if ( olapCube != null ){
                			elem = getOtlChildren( olapCube, mbrObj.getName(), start, end );
                		}else{	
                			elem = getOtlChildren( getCube(), mbrObj.getName(), start, end );
                		}	
            		}
	            }catch (EssException e) {
	            	String[] msgParams = getMessageParams();
	            	logger.warningStackExit("MD009", msgParams, "COMM001", e);
	            	throw new ExceptionAdapter(
	                        new MetadataException("MD009", msgParams, ExceptionSeverity.WARNING, e));
	            }
            }
            // level 1 members are not cached
            if ( !isLevel1() && start == -1 ){    
            	// Only unpaged lists are stored, so the lookup at 279 can never return a partial
            	// slice. isLevel1 reads the level number from the server through getProperty.
            	setElementsRetrieved(childrenType, elem);
            }
        }
        logger.exiting();
        return elem; 
    }
    
    public MetadataElement[] getChildren(String childrenType) {
    	// -1 for both indices requests every child and allows the cached list to be used.
    	return  getChildren(childrenType, -1, -1);
    }
    
    private boolean isLevel1(){
    	// A non-Integer value counts as level -1, so the member is treated as not level 1.
    	Object levelNumPropVal = getProperty("Level Number");
    	int levelNum = -1;
    	if ( levelNumPropVal instanceof Integer ){
    		levelNum = ((Integer)levelNumPropVal).intValue();
    	}	
    	if ( levelNum == 1 ){
    		return true;
    	}
    	return false;
    }
    
    public Object getProperty(Object propName) {
        logger.entering();
        Object propValue = null;
        try{
        	IEssMember mbrObj = (IEssMember)this.getEssElement();
        	// Names are matched exactly and case-sensitively; propName must be non-null, and an
        	// unknown name leaves propValue null so the base class answers.
        	if ( propName.equals( "Two-Pass Calc" ) ) { 
        		propValue = new Boolean(mbrObj.isTwoPassCalculationMember());
            }else if ( propName.equals( "Description" ) ) { 
                propValue = mbrObj.getDescription();
            }else if ( propName.equals( "Expense" ) ) { 
            	propValue = new Boolean(mbrObj.isExpenseMember());
            }else if ( propName.equals( "Formula" ) ) { 
            	propValue = mbrObj.getFormula();
            }else if ( propName.equals( "Generation Number" ) ){
            	propValue = new Integer(mbrObj.getGenerationNumber());
            }else if (propName.equals("Level Number")){
            	propValue = new Integer(mbrObj.getLevelNumber());
            }else if (propName.equals("Member Number")){
            	propValue = new Integer(mbrObj.getMemberNumber());
            }else if (propName.equals("Consolidation Type")){
            	propValue = mbrObj.getConsolidationType().toString();
            }else if (propName.equals("Time Balance Skip")){
            	propValue = mbrObj.getTimeBalanceSkipOption().toString();
            }else if (propName.equals("Shared")){
            	propValue = mbrObj.getShareOption().toString();
            }else if (propName.equals("Shared As Int")){
            	// The numeric form of the share option; "Shared" above gives its string form.
            	propValue = new Integer(mbrObj.getShareOption().intValue());
            }else if (propName.equals("Number of Children")){
            	propValue = new Integer(mbrObj.getChildCount());
            }
     	}catch (EssException e) {
     		String[] msgParams = getMessageParams();
     		logger.warningStackExit("MD014", msgParams, "COMM001", e);
        	throw new ExceptionAdapter(
                    new MetadataException("MD014", msgParams, ExceptionSeverity.WARNING, e));
        }
        // An empty string also falls through to the base class, whereas Boolean.FALSE or Integer 0
        // is kept.
        if ( propValue == null || propValue.equals("") ){
        	propValue = super.getProperty(propName);
        }
        logger.exiting();
        return propValue;
    }
    
    private String[] getMessageParams() {
    	logger.entering();
    	String grandParentName = "";
    	String parentName = "";
    	String dbName = "";
    	String memberFullPath = "";
    	MetadataElement dimParent = null;
    	MetadataElement mbrParent = this;
    	// The walk stops at the first node whose parent is at DB level and records that parent.
    	// With no such ancestor, mbrParent reaches null and all names stay "".
    	while (mbrParent != null && dimParent == null){
    		if ( mbrParent.getParent() != null && mbrParent.getParent().getLevel() == EssbaseMetadataDefs.Level_DB ){
    			dimParent = mbrParent.getParent();
    		}else{
    			mbrParent = mbrParent.getParent();
    		}
    	}
    	if ( dimParent != null ){
    		dbName = dimParent.getName();
    		if ( dimParent.getParent() != null ){
    			parentName = dimParent.getParent().getName();
    			if ( dimParent.getParent().getParent() != null ){
    				grandParentName = dimParent.getParent().getParent().getName();
    			}
    		}	
    	}
    	// The path is built as grandparent/parent/db, so DB node "Db1" under "App1" under "Srv1"
    	// gives "Srv1/App1/Db1"; an empty name is left out.
    	memberFullPath = dbName;
    	if ( !parentName.equals("") ){
    		memberFullPath = parentName + "/" + memberFullPath;
    	}
    	if ( !grandParentName.equals("") ){
    		memberFullPath = grandParentName + "/" + memberFullPath;
    	}
    	// Returns the pair [member name, path] used by the MD009 and MD014 messages.
    	String[] msgParams = new String[2];
    	msgParams[0] = getName();
    	msgParams[1] = memberFullPath;
    	logger.exiting();
    	return msgParams;
    }
    
    public void setDimensionName(String dimName){
    	dimensionName = dimName;
    }
    
    private String getAppName() {
    	String appName = "";
    	MetadataElement dimParent = null;
    	MetadataElement mbrParent = this;
    	while (mbrParent != null && dimParent == null){
    		if ( mbrParent.getParent() != null && mbrParent.getParent().getLevel() == EssbaseMetadataDefs.Level_DB ){
    			dimParent = mbrParent.getParent();
    		}else{
    			mbrParent = mbrParent.getParent();
    		}
    	}
    	if ( dimParent != null && dimParent.getParent() != null ){
    		// The application is the parent of the DB-level node; with no such node the result is
    		// "", which makes getChildren skip the connection.
    		appName = dimParent.getParent().getName();
    	}
    	return appName;
    }
    
    private EssbaseConnect createOlapConnection( String appName ) {
    	String serverName = getServerName();
    	// connect failures are only logged, so the caller receives an object that may not be
    	// connected. getSvrElement returns null when the DB node has no grandparent, which makes
    	// getConnectionBean fail.
    	EssbaseConnect olapConn = new EssbaseConnect( serverName, appName );
    	EssbaseMetadataServerElement svrElem = getSvrElement();
    	try{	
    		olapConn.connect( svrElem.getConnectionBean() );
    	}catch( ConnectionException ce ){
    		logger.logStackTraceWarn(ce);
    	}
    	return olapConn;
    }
    
    private String getServerName() {
    	String serverName = "";
    	MetadataElement dimParent = null;
    	MetadataElement mbrParent = this;
    	while (mbrParent != null && dimParent == null){
    		if ( mbrParent.getParent() != null && mbrParent.getParent().getLevel() == EssbaseMetadataDefs.Level_DB ){
    			dimParent = mbrParent.getParent();
    		}else{
    			mbrParent = mbrParent.getParent();
    		}
    	}
    	if ( dimParent != null && dimParent.getParent() != null && dimParent.getParent().getParent() != null ){
    		// The server name is the name of the DB-level node's grandparent, or "" when that
    		// chain is incomplete.
    		serverName = dimParent.getParent().getParent().getName();
    	}
    	return serverName;
    }
    
    private EssbaseMetadataServerElement getSvrElement() {
    	MetadataElement dimParent = null;
    	MetadataElement mbrParent = this;
    	while (mbrParent != null && dimParent == null){
    		if ( mbrParent.getParent() != null && mbrParent.getParent().getLevel() == EssbaseMetadataDefs.Level_DB ){
    			dimParent = mbrParent.getParent();
    		}else{
    			mbrParent = mbrParent.getParent();
    		}
    	}
    	if ( dimParent != null && dimParent.getParent() != null && dimParent.getParent().getParent() != null ){
    		// The cast assumes the DB-level node's grandparent is an EssbaseMetadataServerElement.
    		return (EssbaseMetadataServerElement)dimParent.getParent().getParent();
    	}
    	return null;
    }
    
    public String getDimensionName(){
    	return dimensionName;
    }
}
