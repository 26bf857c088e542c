/*
 * Represents one Essbase database in the metadata tree, below an application element whose parent
 * is a server element. Children of three kinds (dimensions, calc scripts and substitution
 * variables) and most properties are read the same way. A fresh connection is opened through
 * createOlapConnection, using application and server names taken from the ancestors, and the cube
 * is looked up again by name on that connection. Children lists are cached per type with
 * setElementsRetrieved, and the attribute-dimension map built from the dimension children is
 * cached in a field. Essbase API failures are logged and rethrown as unchecked
 * ExceptionAdapter-wrapped MetadataExceptions that carry the server, application and database
 * names.
 */
package com.brinera.hbr.plugin.essbase;

import com.essbase.api.base.EssException;
import com.essbase.api.base.IEssIterator;
import com.essbase.api.datasource.IEssCube;
import com.essbase.api.datasource.IEssOlapFileObject;
import com.essbase.api.metadata.IEssMember;
import com.essbase.api.metadata.IEssMemberSelection;
import com.brinera.hbr.beans.ConnectionInfoBean;
import com.brinera.hbr.beans.LocationAliasBean;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.core.MetadataElement;
import com.brinera.hbr.core.MetadataPropName;
import com.brinera.hbr.excp.ConnectionException;
import com.brinera.hbr.excp.ExceptionAdapter;
import com.brinera.hbr.excp.ExceptionSeverity;
import com.brinera.hbr.excp.MetadataException;

import java.util.ArrayList;
import java.util.Hashtable;

/**
* <p>will request some additional info from Essbase (case-sensitivity, etc.)</p>
* 
*/
public class EssbaseMetadataDBElement extends EssbaseMetadataElement{

    /**
     * Child kinds this database offers; getChildren compares against these strings ignoring case
     * and returns null for any other type.
     */
    private static final String[] childrenTypes = {EssbaseMetadataDefs.Type_Schema, EssbaseMetadataDefs.Type_CalcScript, EssbaseMetadataDefs.Type_SubstitutionVar};
	/**
	 * Lazily built map from attribute dimension name to the name of its base dimension; it stays
	 * null until getAttributeDims finishes filling it.
	 */
	private Hashtable attributeDims = null;

	private static final HBRLogger logger = 
        HBRLogger.getLogger(EssbaseMetadataDBElement.class.getName());

    public EssbaseMetadataDBElement(MetadataElement parent, String name) {
    	super(parent, name);
    	setLevel(EssbaseMetadataDefs.Level_DB);
    	setPropertyNames(MetadataPropName.DB_Properties);
    }

	public String[] getChildrenTypes() {
	    return childrenTypes;
	}

	/**
	 * @param type, the type of children to be returned
	 * @return the particular type of children requested
	 */
	public MetadataElement[] getChildren(String type) {
		logger.entering();

		// A cached array for this type skips every Essbase call below; only a null entry triggers
		// a fresh load.
		MetadataElement[] children = (MetadataElement[])getElementsRetrieved(type);
		String olapAppName = null;

		// The application name is known only when the parent is an application element; otherwise
		// null is passed on as the application name.
		if( getParent()!=null && (getParent() instanceof EssbaseMetadataAppElement))
			olapAppName = getParent().getName();

		if( children==null)
		{
			IEssCube cube = (IEssCube)getEssElement();

			if(type.equalsIgnoreCase(EssbaseMetadataDefs.Type_Schema))
			{
				try
				{
					// Get the OLAP connection associated with this particular Essbase application.
					EssbaseConnect olapConnect = createOlapConnection(olapAppName);

					IEssCube olapCube = olapConnect.getCube(olapAppName, cube.getName());

					IEssMemberSelection olapMemSel;
					IEssMember mem;
					IEssIterator it;

					// The selection is closed in the finally block below even when the query or
					// the loop throws.
					olapMemSel = olapCube.openMemberSelection("HBR DBMemberSelection");
					try {

					olapMemSel.executeQuery(null, 1, 1, null, null,null);

					it = olapMemSel.getMembers();

					// When the query yields no members the array is never created, so children
					// stays null; null is then stored and returned, and the next call queries
					// again.
					if(it!=null && it.getCount() > 0)
					{
						EssbaseMetadataElement olapElement = null;

						children = new EssbaseMetadataElement[it.getCount()];

						for(int i=0;i<it.getCount();i++)
						{

							mem = (IEssMember)it.getAt(i);

							olapElement = new EssbaseMetadataDimElement(this, mem.getName());
							olapElement.setEssElement(mem);
							// Each dimension takes this database's case-sensitivity setting, read
							// through nameIsCaseSensitive at load time.
							olapElement.setCaseSensitive(nameIsCaseSensitive());
							children[i]=olapElement;

							// Alias names for the member are attached to the freshly built
							// element, using the cube from the same connection.
							buildAliasNames(olapCube, mem, mem.getName(), olapElement);

						}
					}
					
					} finally {
						olapMemSel.close();
					}
					
				}catch(EssException e)
				{
					// Message parameters here are the separate server, application and database
					// names, unlike the single joined path used for the other two child types.
					String[] messageParams = getServerAppDBNames();
					logger.warningStackExit("MD008",messageParams, "COMM001", e );
					
					throw new ExceptionAdapter(new MetadataException("MD008", messageParams,ExceptionSeverity.WARNING,e));

				}
			}
			else if(type.equalsIgnoreCase(EssbaseMetadataDefs.Type_SubstitutionVar))
			{
				try
				{


					// Get the OLAP connection associated with this particular Essbase application.
					EssbaseConnect olapConnect = createOlapConnection(olapAppName);

					IEssCube olapCube = olapConnect.getCube(olapAppName, cube.getName());

					try {
					// Substitution variables become elements at the database-variable level, and
					// the connection is disposed whether or not building them succeeds.
					children = buildSubVarMetadataElements(olapCube.getSubstitutionVariables(),EssbaseMetadataDefs.Level_DB_SubVar);
					} finally {
						olapConnect.dispose();
					}

				}catch(EssException e)
				{
					String[] messageParams = getMsgParams();
					logger.warningStackExit("MD015",messageParams, "COMM001", e );

					throw new ExceptionAdapter(new MetadataException("MD015", messageParams,ExceptionSeverity.WARNING,e));
				}

			}
			else if(type.equalsIgnoreCase(EssbaseMetadataDefs.Type_CalcScript))
			{
				try
				{
					EssbaseMetadataScriptElement olapElement = null;
					// Get the OLAP connection associated with this particular Essbase application.
					EssbaseConnect olapConnect = createOlapConnection(olapAppName);

					IEssCube olapCube = olapConnect.getCube(olapAppName, cube.getName());
					IEssOlapFileObject fileObject;

					IEssIterator fileList = olapCube.getOlapFileObjects(2);

					// The array is sized from the iterator count, so an empty file list gives a
					// zero-length array rather than null.
					children = new MetadataElement[fileList.getCount()];

					for(int i=0;i<fileList.getCount();i++)
					{
						fileObject = (IEssOlapFileObject)fileList.getAt(i);
						olapElement =
								new EssbaseMetadataScriptElement(
									this,
									fileObject.getName(),EssbaseMetadataDefs.Level_DB_CalcScript);
						// The script element keeps a reference to the Essbase file object it was
						// built from.
						olapElement.setEssElement(fileObject);
						children[i]=olapElement;
					}

				}catch(EssException e)
				{
					String[] messageParams = getMsgParams();
					logger.warningStackExit("MD016",messageParams, "COMM001", e );

					throw new ExceptionAdapter(new MetadataException("MD016", messageParams,ExceptionSeverity.WARNING,e));
				}

			}
			// The result is cached under the requested type even when it is null, which happens
			// for an unrecognised type or an empty member query.
			setElementsRetrieved(type, children);
	
		}

		logger.exiting();
		return children;
	}


	/**
	 * Every call opens a connection and a member selection, whatever property is asked for, and
	 * releases both before returning. Names not handled here fall through to the superclass.
	 */
	public Object getProperty(Object propName)
	{
		logger.entering();

		Object propValue = null;

		String olapAppName = null;

		if( getParent()!=null && (getParent() instanceof EssbaseMetadataAppElement))
			olapAppName = getParent().getName();
		try
		{
			// Get the OLAP connection associated with this particular Essbase application.
			IEssCube selectCube = (IEssCube)getEssElement();
			EssbaseConnect olapConnect = createOlapConnection(olapAppName);
			IEssCube olapCube = olapConnect.getCube(olapAppName, selectCube.getName());
			IEssMemberSelection olapMemSel = olapCube.openMemberSelection("HBR propForDB");
			try {
			// The recorded alias table list, possibly null, is fetched before branching so that
			// the alias branch can extend it.
			ArrayList aliasTables= getAliasTables();
			
			if (propName.equals("Alias Tables") ) {
				
				// A null list of names becomes the empty string, which the final check turns into
				// a superclass lookup.
				propValue = olapCube.getAliasTableNames();
			
				if (propValue == null) {
					
					propValue = "";
				}
			
				
				if (propValue.getClass().isArray()) {
					Object[] tableName = (Object[])propValue;
					if(aliasTables==null) {
						
						aliasTables= new ArrayList();
						setAliasTables(aliasTables);
					}

					for (int i=0; i<tableName.length;i++) {
						// Each table name is resolved through this same method, which opens
						// another connection and falls through to the superclass. Only names that
						// resolve to null get an empty property value and are added to the alias
						// table list.
						if (getProperty(tableName[i]) == null) {
							setProperty(tableName[i],"");
							aliasTables.add(tableName[i]);
						}	
					}
				}
			}
			else if (propName.equals("Case Sensitive")) {
				
				propValue = new Boolean(olapMemSel.isCaseSensitive());
			
			}
			else if (propName.equals("Outline Type")) {
				propValue = olapMemSel.getOutlineType().toString();
			}
			else if (propName.equals("Blocksize") ) {
				propValue = new Integer(olapCube.getActualBlockSize());
			}	
			else if (propName.equals("Location Aliases")) {
				try  {
					// A failure here is only logged, not thrown; propValue stays null, so the
					// superclass value is used instead.
					propValue = olapCube.getLocationAliases();
				} catch (com.essbase.api.base.EssException ex) {
					String[] messageParams = getServerAppDBNames();
					logger.warningStackExit("MD012",messageParams, "COMM001", ex );	
				}
				
				if (propValue != null) {
					String[][] data = (String[][])propValue;
					
					LocationAliasBean[] aliasBeans = new LocationAliasBean[data.length];
					
					for (int i = 0; i < data.length; i++) {
						String[] d = data[i];
						
						// Each row needs at least four entries. The first is the alias name, and
						// the next three, prefixed with "Essbase", are flattened into one
						// connection string.
						String[] serParts = {"Essbase", d[1], d[2], d[3]};
						
						aliasBeans[i] = new LocationAliasBean(d[0],
								ConnectionInfoBean.flattenConnectionString(serParts));
					}
					
					propValue = aliasBeans;
				}
			}
			else if (propName.equals("Use Alias Names Allowed")) {
				// Returned as the string "true", not as a Boolean.
				propValue = "true";
			}
			} finally {
				olapMemSel.close();
				olapConnect.dispose();
			}
			
		}catch(EssException e)
		{
			String[] messageParams = getServerAppDBNames();
			logger.warningStackExit("MD012",messageParams, "COMM001", e );

			throw new ExceptionAdapter(new MetadataException("MD012", messageParams,ExceptionSeverity.WARNING,e));
		}

		// Names not handled above, and handled ones that produced null or an empty string, are
		// answered by the superclass.
		if(propValue==null || propValue.equals(""))
			propValue = super.getProperty(propName);

		logger.exiting();
		return propValue;
	}

	/**
	 * Returns {server, application, database}. A missing parent leaves both server and application
	 * empty, and a missing grandparent leaves only the server empty.
	 */
	private String[] getServerAppDBNames()
	{
		logger.entering();
	    
		String serverName, appName, dbName; 
		serverName = appName = ""; 
		
		if(getParent()!=null)
		{
			appName  = getParent().getName();
	        if(getParent().getParent()!=null)
	        	serverName = getParent().getParent().getName();
		}
        
        dbName = getName();
	    
	    String[] retVal = { serverName, appName, dbName };
	    
		logger.exiting();
		return retVal; 
	    
	}
    /**
     * Joins the non-empty names with "/" into one parameter. For example, server "srv",
     * application "app1" and database "db1" give "srv/app1/db1", while a database with no parent
     * gives just "db1".
     */
    private String[] getMsgParams()
    {
    	logger.entering();

		String[] vals = getServerAppDBNames();
        String msgParam = "";

        msgParam = vals[2];

        if(!vals[1].equals(""))
        {
           msgParam = vals[1] + "/" + msgParam;
        }

        if(!vals[0].equals(""))
        {
           msgParam = vals[0] + "/" + msgParam;
        }

        String[] messageParams = { msgParam };

		logger.exiting();
        return messageParams;
    }
    
    
    /**
     * Loads the dimension children through getChildren, then asks the cube for the attributes
     * associated with each dimension; the first entry of each returned row is the attribute
     * dimension name. If an attribute dimension is reported for two base dimensions, the later
     * base dimension replaces the earlier one and a message is printed to standard output.
     */
    public Hashtable  getAttributeDims() throws EssException {
		
    	if (this.attributeDims == null) {
    	
    		// The map is stored only after it is completely filled. An exception while filling
    		// leaves nothing cached, so a later call tries again.
    		Hashtable dims = new Hashtable();
    		MetadataElement[] dbDims = getChildren(EssbaseMetadataDefs.Type_Schema);
    		IEssCube cube = (IEssCube)getEssElement();
    		
    		String[][] attrDims;
    		for (int i=0; i < dbDims.length; i++) {
    			attrDims = cube.getAssociatedAttributes(dbDims[i].getName(), null);
    			
    			if (attrDims != null && attrDims.length > 0) {
    				for (int j=0; j < attrDims.length; j++) {
    					if (dims.put(attrDims[j][0], dbDims[i].getName()) != null) {
    						//-- should not get here.... 
    						System.out.println("attribute dim (" + attrDims[j][0] + ") associated with more than one dimension");	
    					}
    				}
    			}
    		}
    		this.attributeDims = dims;
    	}
    	
    	return this.attributeDims;
    }
    
    /**
     * Asks the cube object held by this element, without opening a new connection.
     */
    public boolean isActive() throws EssException {
    	IEssCube cube = (IEssCube)getEssElement();
    	
    	return cube.isActive();
    }
    
    
    /**
     * The server name is taken from the grandparent only when it is a server element, and the
     * grandparent's connection bean supplies the connection settings. A ConnectionException is
     * only logged, and the EssbaseConnect object is returned regardless.
     */
    private EssbaseConnect createOlapConnection(String olapAppName) {
    	String olapServerName = null;
    	
    	if (getParent() != null && (getParent().getParent() != null &&
    			getParent().getParent() instanceof EssbaseMetadataServerElement)) {
    		olapServerName = getParent().getParent().getName();
    	}
    	
        EssbaseConnect connect = new EssbaseConnect(olapServerName, olapAppName);
        EssbaseMetadataServerElement ele = (EssbaseMetadataServerElement)getParent().getParent();
        try {
			connect.connect(ele.getConnectionBean());
		} catch (ConnectionException e) {
		    logger.logStackTraceWarn(e);
		}
        
        return connect;
    }
}
