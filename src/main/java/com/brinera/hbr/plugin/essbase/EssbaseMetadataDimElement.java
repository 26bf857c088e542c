/*
 * Represents one dimension below a database element, whose parent is an application and whose
 * grandparent is a server. Each children or property request opens a fresh connection through
 * createOlapConnection, fetches the parent database's cube again by name, and reads from that
 * cube. The whole member tree is cached per type, while ranged member loads are not. Attribute
 * base dimensions are resolved through the parent database element's cached attribute map. Essbase
 * API failures are logged and rethrown as ExceptionAdapter-wrapped MetadataExceptions naming the
 * dimension and its server/application/database path.
 */
package com.brinera.hbr.plugin.essbase;

import com.essbase.api.base.EssException;
import com.essbase.api.base.IEssIterator;
import com.essbase.api.datasource.IEssCube;
import com.essbase.api.metadata.EssGenOrLevel;
import com.essbase.api.metadata.IEssDimension;
import com.essbase.api.metadata.IEssMember;
import com.essbase.api.metadata.IEssMemberSelection;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.core.MetadataElement;
import com.brinera.hbr.core.MetadataPropName;
import com.brinera.hbr.excp.ConnectionException;
import com.brinera.hbr.excp.ExceptionAdapter;
import com.brinera.hbr.excp.ExceptionSeverity;
import com.brinera.hbr.excp.MetadataException;

import java.util.Hashtable;

/**
* <p>metadata element for an Essbase dimension</p>
* 
*/
public class EssbaseMetadataDimElement extends EssbaseMetadataElement{

	/**
	 * The member tree is the only child kind offered; any other type yields null.
	 */
	private static final String[] childrenTypes = {EssbaseMetadataDefs.Type_Schema};

	// Logger for this class
	private static final HBRLogger logger = 
        HBRLogger.getLogger(EssbaseMetadataDimElement.class.getName());

    public EssbaseMetadataDimElement(MetadataElement parent, String name) {
    	super(parent, name);
    	setLevel(EssbaseMetadataDefs.Level_Dim);
    	setPropertyNames(MetadataPropName.Dimension_Properties);
    }

	public String[] getChildrenTypes() {
		return childrenTypes;
	}


	/**
	 * start -1 loads the whole member tree; any other value loads a range bounded by end. Only
	 * the whole tree is cached, keyed by type; range requests are always loaded afresh.
	 */
	public MetadataElement[] getChildren(String type, int start, int end) {
		logger.entering();
		
		// Ranged requests skip the cache lookup, so they always reach Essbase.
		MetadataElement[] children = start==-1 ? (MetadataElement[])getElementsRetrieved(type) : null;
		String olapAppName = null;

		if( children==null )
		{
			if(type.equalsIgnoreCase(EssbaseMetadataDefs.Type_Schema))
			{
				IEssMember dim = (IEssMember)getEssElement();
	
				// The parent is taken to be the database element; its cube supplies only the cube
				// name used on the new connection.
				IEssCube parentCube = (IEssCube)((EssbaseMetadataElement)getParent()).getEssElement();
	
				try
				{
					// The application name is the grandparent's name, or the empty string when the
					// hierarchy is shorter.
					olapAppName = "";
					if( getParent()!=null && getParent().getParent()!=null )
					    olapAppName = getParent().getParent().getName();
	
					//create the connection used to reach the cube
					EssbaseConnect conn = createOlapConnection(olapAppName);
	
					IEssCube olapCube = conn.getCube(olapAppName, parentCube.getName());

					//if start is -1 the entire tree is populated, otherwise
					//only the selected range of members
					if( start==-1 )
						children = getOtlChildren(olapCube, dim.getName());
					else
						children = getOtlChildren(olapCube, dim.getName(), start, end);
	
				}catch(EssException e)
				{
			        String[] vals = getMessageParams();
				 	logger.warningStackExit("MD009",vals, "COMM001", e );

					throw new ExceptionAdapter(new MetadataException("MD009", vals,ExceptionSeverity.WARNING,e));
	
				}
			}
			// Only the full tree (start -1) is stored, even when it is null; a ranged result is
			// returned without touching the cache.
			if( start==-1 )
				setElementsRetrieved(type, children);
		}

		logger.exiting();
		return children;
	}

	public MetadataElement[] getChildren(String type)
	{
		// Delegates as a whole-tree request, so this overload both reads and fills the cache.
		return getChildren(type, -1, -1);
	}

	/**
	 * <p>returns a specific metadata property value by name</p>
	 */
	public Object getProperty(Object propName)
	{
		logger.entering();
	    
		Object propValue = null;

        String olapAppName = "";

	        if( getParent()!=null && getParent().getParent()!=null )
            olapAppName = getParent().getParent().getName();

	    try
	    {
		    // Whatever property is asked for, each call opens a connection and fetches the
		    // dimension by this element's name before branching.
		    IEssCube parentCube = (IEssCube)((EssbaseMetadataElement)getParent()).getEssElement();

	        //create the connection used to reach the cube
	        EssbaseConnect olapConnect = createOlapConnection(olapAppName);

	        IEssCube olapCube = olapConnect.getCube(olapAppName, parentCube.getName());

	        IEssDimension olapDim = olapCube.getDimension(getName());
			
			if( propName.equals("Storage Type") )
				propValue = olapDim.getStorageType().toString();
			else if( propName.equals("Tag") )
				propValue = olapDim.getTag().toString();
			else if( propName.equals("Tag As Int") )
				propValue = new Integer(olapDim.getTag().intValue());
			else if( propName.equals("Declared Size") )
				propValue = new Integer(olapDim.getDeclaredSize());
			else if( propName.equals("Actual Size") )
				propValue = new Integer(olapDim.getActualSize());
			else if( propName.equals("Description") )
				propValue = olapDim.getDescription();
			else if( propName.equals("Dimension Number") )
			    propValue = new Integer(olapDim.getDimensionNumber());
			else if( propName.equals("Attribute Data Type") ) {
			    // For a dimension not tagged as an attribute, propValue stays null, so the
			    // superclass answer is returned.
			    if (olapDim.getTag() == IEssDimension.EEssDimensionTag.ATTRIBUTE) {
				    propValue = olapDim.getAttributeDimensionDataType().toString();
			    }
			}
			else if( propName.equals("Attribute Base Dimension") ) {
			    if (olapDim.getTag() == IEssDimension.EEssDimensionTag.ATTRIBUTE) {
				    propValue = getAttributeDimBaseDim();
			    } else { 
				    // The empty string also falls through to the superclass at the end of the
				    // method.
				    propValue = ""; 
			    }
			} else if( propName.equals("Generations") )
			{
				IEssIterator it = null;
				IEssMemberSelection olapMemSel = null;

				olapMemSel = olapCube.openMemberSelection("DimGenNames");
				try {

				it = olapMemSel.getDimensionGenerations(getName());

				if( it!=null && it.getCount() > 0  )
				{
					StringBuffer temp = new StringBuffer();
					EssGenOrLevel genOrLevel;

					// Names are joined with ":" in iterator order. For example, generations
					// "Year", "Quarter" and "Month" give "Year:Quarter:Month"; an empty iterator
					// leaves propValue null.
					for( int i=0; i < it.getCount(); i++ )
					{
						genOrLevel = (EssGenOrLevel)it.getAt(i);

						if( i==0 )
							temp.append(genOrLevel.getName());
						else
							temp.append( ":" + genOrLevel.getName() );
					}
					propValue = temp.toString();
				}
				} finally {
					// The member selection is closed even if reading the generations fails.
					olapMemSel.close();
				}
			}
			else if( propName.equals("Levels") )
			{
				IEssIterator it = null;
				IEssMemberSelection olapMemSel = null;

				olapMemSel = olapCube.openMemberSelection("DimLvlNames");
				try {

				it = olapMemSel.getDimensionLevels(getName());

				if( it!=null && it.getCount() > 0  )
				{
					StringBuffer temp = new StringBuffer();
					EssGenOrLevel genOrLevel;

					// Level names are joined the same way as the generations, with no separator
					// before the first name.
					for( int i=0; i < it.getCount(); i++ )
					{
						genOrLevel = (EssGenOrLevel)it.getAt(i);

						if( i==0 )
							temp.append(genOrLevel.getName());
						else
							temp.append( ":" + genOrLevel.getName() );
					}
					propValue = temp.toString();
				}
				} finally {
					olapMemSel.close();
				}
			} else if (propName.equals("Number of Children")) {
				
				// Uses the member object held by this element, not the dimension fetched over the
				// new connection.
				IEssMember dim = (IEssMember)getEssElement();				
				propValue = new Integer(dim.getChildCount());
			}

		}catch(EssException e)
		{
	        String[] vals = getMessageParams();
 			 logger.warningStackExit("MD013",vals, "COMM001", e );

 			throw new ExceptionAdapter(new MetadataException("MD013", vals,ExceptionSeverity.WARNING,e));

		}

		// Unknown names and null or empty results are delegated to the superclass.
		if( propValue==null || propValue.equals("") )
			propValue = super.getProperty(propName);

		logger.exiting();
	    return propValue;
	}

    /**
     * Looks this dimension's name up in the parent database's attribute map; having no map or no
     * entry gives the empty string.
     */
    private String getAttributeDimBaseDim() throws EssException {
		String baseDimName = "";
	    
	    Hashtable attrDims = (((EssbaseMetadataDBElement)getParent()).getAttributeDims());
		
		if (attrDims != null) {
		    
			baseDimName = (String)attrDims.get(getName());
			if (baseDimName == null) {
			    
				baseDimName = "";
			}
		}
		return baseDimName;
	}
    
    /**
     * Returns {dimension name, path}, where the path joins server, application and database with
     * "/" and drops empty ancestors. For example, dimension "Time" under "srv"/"app1"/"db1" gives
     * {"Time", "srv/app1/db1"}.
     */
    private String[] getMessageParams()
    {
    	logger.entering();

		String serverName = "";
	    String appName = "";
	    String dbName = "";
	    
        if( getParent()!=null )
        {
            dbName = getParent().getName();
            if( getParent().getParent()!=null )
            {
                appName  = getParent().getParent().getName();
                if( getParent().getParent().getParent()!=null )
                {
                    serverName  = getParent().getParent().getParent().getName();
                }
            }
        }

	    String parentName = dbName;
	    if( !appName.equals("") )
	        parentName = appName + "/" + parentName;
	    if( !serverName.equals("") )
	        parentName = serverName + "/" + parentName;
		
		String[] vals = new String[] {getName(), parentName};

		logger.exiting();
	    return vals;
	}
   
   /**
    * The server is the great-grandparent (dimension, database, application, server), and its name
    * is used only when it is a server element; its connection bean supplies the settings. A
    * ConnectionException is only logged, and the connection object is returned regardless.
    */
   private EssbaseConnect createOlapConnection(String olapAppName) {
    	String olapServerName = null;
    	
    	if (getParent() != null && (getParent().getParent().getParent() != null &&
    			getParent().getParent().getParent() instanceof EssbaseMetadataServerElement)) {
    		olapServerName = getParent().getParent().getParent().getName();
    	}
    	
        EssbaseConnect connect = new EssbaseConnect(olapServerName, olapAppName);
        EssbaseMetadataServerElement ele = (EssbaseMetadataServerElement)getParent().getParent().getParent();
        try {
			connect.connect(ele.getConnectionBean());
		} catch (ConnectionException e) {
		    logger.logStackTraceWarn(e);
		}
        
        return connect;
    }
}
