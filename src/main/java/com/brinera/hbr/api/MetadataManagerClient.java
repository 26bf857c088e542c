package com.brinera.hbr.api;

import com.brinera.hbr.beans.ConnectionInfoBean;
import com.brinera.hbr.beans.MetadataElementSelection;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.core.LanguageFilter;
import com.brinera.hbr.core.Metadata;
import com.brinera.hbr.core.MetadataElement;
import com.brinera.hbr.core.ServerProxy;
import com.brinera.hbr.excp.CoreException;
import com.brinera.hbr.excp.ExceptionAdapter;
import com.brinera.hbr.excp.ExceptionSeverity;

import java.util.Map;

/**
 * User API manager for Metadata.  
 * Interface for Metadata related functionality.
 */

public class MetadataManagerClient extends PluginManagerClient
{
    /** Logger for this class */
    private static final HBRLogger logger = 
                              HBRLogger.getLogger(MetadataManagerClient.class.getName());
    
    private Metadata mdMgr = null;

    /**
     * Creates a MetadataManager.
     * 
     * @param server true to use the given plugin directly, false to use the remote object
     * @param pluginName name of the plugin class
     */
    public MetadataManagerClient(boolean server, String pluginName)
    {
        // store plugin specific server should use
    	String pluginPath;
        if (server)
            pluginPath = pluginName;
        else
        	pluginPath = "com.brinera.hbr.core.MetadataManagerServerRemote";
    	
        // initialize server object for plugin
        setServerPlugin(pluginPath);

        // save server object as plugin specific interface
        mdMgr = (Metadata)serverPlugin;
        
        // create plugin specific remote object (if applicable)
        if(!server)
        	((ServerProxy)mdMgr).createRemoteInstance(pluginName);
    }

    /**
     * gets user defined elements information from Metadata Manager
     */
    public Map getUserDefinedElements(LanguageFilter filter)
    {
        logger.entering();
        Map m = mdMgr.getUserDefinedElements(filter);
        logger.exiting();
        return m;
    }

    /**
     * gets children from Metadata Manager
     */
    public MetadataElement[] getChildren(MetadataElement parent, String type)
    {
        logger.entering();
        MetadataElement[] m = mdMgr.getChildren(parent, type);
        logger.exiting();
        return m;
    }

    /**
     * gets children from Metadata Manager based on a start index (inclusive) and 
     * number of elements requested
     */
    public MetadataElement[] getChildren(MetadataElement parent, String type,
                                                                int start, int num)
    {
        logger.entering();
        MetadataElement[] m = mdMgr.getChildren(parent, type, start, num);
        logger.exiting();
        return m;
    }
    
    /**
     * call function to obtain a child
     */
    public MetadataElement getChild(MetadataElement parent, String type, String child)
    {
        logger.entering();
        MetadataElement childObj = mdMgr.getChild(parent, type, child);
        logger.exiting();
        return childObj;
    }

    /**
     * call function to obtain a level name
     */
    public String getLevelName(String prompt, int ind)
    
    {
        logger.entering();
        String levelName = mdMgr.getLevelName(prompt, ind);
        logger.exiting();
        return levelName;
    }

    public MetadataElement getConnectedRootElement(Object rootName)
    {
        logger.entering();
        MetadataElement element = mdMgr.getConnectedRootElement(rootName);
        logger.exiting();
        return element;
    }

    /** synchronizes the servers for the given keys
     */
    public void syncServers(String[] accessKeys)
    {
        logger.entering();
        mdMgr.syncServers(accessKeys);
        logger.exiting();
    }

    /**
     * gets top-level names from Metadata Manager
     */
    public String[] getTopLevelNames()
    {
        logger.entering();
        String[] names = mdMgr.getTopLevelNames();
        logger.exiting();
        return names;
    }
    
    /**
     * Perform member selection
     * @param parent parent/path for member select
     * @param member member selection text; nothing is selected if null or empty
     * @param filter filter to use
     * @param language language to use in selection
     * @return the matching, selected member names
     */
    public String[] memberSelection(String parent, String member, String filter, String language)
    {
        logger.entering();
        String[] names = new String[0];
        if (member != null && member.length() > 0)
            names = mdMgr.memberSelection(parent, member, filter, language);
        logger.exiting();
        return names;
    }    
    
    /**
     * Perform member validation on the given client
     * @param parent parent/path to use to check member
     * @param member member to check
     * @param filter filter to use
     * @param language language to use in selection
     * @param alias alias to use
     * @param clientName name of client to use
     * @return true of the member is valid in the knowledge layer for the parent 
     */
    public boolean validateMemberSelect(String parent, String member, String filter, String language, String alias, String clientName)
    {
        logger.entering();
        boolean b = mdMgr.validateMemberSelect(parent, member, filter, language, alias, clientName);
        logger.exiting();
        return b;
    }    
    
    /**
     * Converts a metadata select function into the native function specific to the
     * plugin/client in use
     * 
     * @param memSelect (e.g. @ALLINST("Year");)
     * @param clientName null for plugin layer; otherwise the specified body element
     * @return converted text (e.g. GENERATION(ALL,AS_LEAVES,DESC,"Year");)
     */
    public String convertToNativeFunction(String memSelect, String clientName)
    {
        logger.entering();
        String converted = mdMgr.convertToNativeFunction(memSelect, clientName);
        logger.exiting();
        return converted;
    }    
    
    /**
     * Perform member intersection, specifically a wrapper for an
     * INTERSECTION select keyword.
     * 
     * @param parent select within, using the first member specify
     * either the name of a level or a path
     * @param text e.g. @CHILDREN("Product")
     * @param filter null/empty for no filter, otherwise specify the name of the
     * filter to use
     * @param language null for default language, otherwise specify the language to use
     * @param alias null for no alias, otherwise specify if the member name, alias, or
     * both should be used in determining inclusion in the selection result
     * @return the intersection set names
     */
    public String[] memberIntersection(String parent, 
                            String text, 
                            String filter, 
                            String language, 
                            String alias)
    {
        logger.entering();
        String[] intersection = mdMgr.memberIntersection(parent, text, filter, language, alias);
        logger.exiting();
        return intersection;
    }
        
    /**
     * Checks if the intersection between the parent and text specifications
     * is empty or not
     * 
     * @param parent select within, using the first member specify
     * either the name of a level or a path
     * @param text e.g. @CHILDREN("Product")
     * @param filter null/empty for no filter, otherwise specify the name of the
     * filter to use
     * @param language null for default language, otherwise specify the language to use
     * @param alias null for no alias, otherwise specify if the member name, alias, or
     * both should be used in determining inclusion in the selection result
     * @return true if empty
     */
    public boolean isMemberIntersectionEmpty(String parent, 
                            String text, 
                            String filter, 
                            String language, 
                            String alias)
    {
        logger.entering();
        boolean b = mdMgr.isMemberIntersectionEmpty(parent, text, filter, language, alias);
        logger.exiting();
        return b;
    }
    
    public void validateConnectStringForValidateLaunch(ConnectionInfoBean connBean)
    {
        logger.entering();
        MetadataElement mdRootElem = null;
        try
        {
            mdRootElem = getConnectedRootElement(connBean.getFlattenedConnectionString());
        }
        catch (ExceptionAdapter excp)
        {
            //no connection 
        }
        
        if (mdRootElem == null)
        {
            try
            {
                connect(connBean);
                mdRootElem = getConnectedRootElement(connBean.getFlattenedConnectionString());
            }
            catch (Throwable thr2)
            {
                throw new ExceptionAdapter(new CoreException("CORE282", null, ExceptionSeverity.WARNING, thr2));
            }
        } 
            
        if (mdRootElem.getLevel() != 2)
        {
            throw new ExceptionAdapter(new CoreException("CORE262", null));
        }
        logger.exiting();
    }
    
    public void refresh()
    {
        logger.entering();
        mdMgr.refresh();
        logger.exiting();
    }

    public String[] getAliasTableNames(String dim)
    {
        logger.entering();
        String[] tableNames = mdMgr.getAliasTableNames(dim);
        logger.exiting();
        return tableNames;
    }
    
    public MetadataElementSelection[] getChildrenForSelection(String name, MetadataElement element, 
                                                String token,
                                                String filter, String client)
    {
        logger.entering();
        MetadataElementSelection[] selectionElements = mdMgr.getChildrenForSelection(name, element, token, filter, client);
        logger.exiting();
        return selectionElements;
    }
    
    public boolean enumsAreSupported(ConnectionInfoBean connBean)
    {
        logger.entering();
        MetadataElement appElement = getAppElement(connBean);
        if (appElement != null) {
			String enums = (String) appElement.getProperty("Enum Supported");
			if (enums != null && enums.equalsIgnoreCase("true")) {
				return true;
			}
		}
        logger.exiting();
        return false;
    }
    
    public MetadataElement getEnumElement(ConnectionInfoBean connBean, String param)
    {
        MetadataElement enumElement = null;
        MetadataElement appElement = getAppElement(connBean);
        if (appElement != null) {
			try {
				enumElement = getChild(appElement, "Enum", param);
			} catch (Throwable e1) {
				String[] args = new String[1];
				args[0] = param;
				throw new ExceptionAdapter(new CoreException("CORE331", args));
			}
		}
        return enumElement;
    }

    public MetadataElement getAppElement(ConnectionInfoBean connBean)
    {
        MetadataElement appElem = null;
        MetadataElement curElement = null;
        
        try
        {
            curElement = getConnectedRootElement(connBean.getFlattenedConnectionString());
        }
        catch (ExceptionAdapter excp)
        {
            //no connection
        }
        
        if (curElement == null)
        {
            try
            {
                connect(connBean);
                curElement = getConnectedRootElement(connBean.getFlattenedConnectionString());
            }
            catch (Throwable thr2)
            {
                throw new ExceptionAdapter(new CoreException("CORE282", null, ExceptionSeverity.WARNING, thr2));
            }
        }
        
        if (curElement.getLevel() == 1)
        {
            appElem = curElement;
        }
        else if (curElement.getLevel() > 1)
        {
            // walk up the ancestors until the level 1 element is found
            while (curElement.getParent() != null && appElem == null)
            {
                curElement = curElement.getParent();
                
                if (curElement.getLevel() == 1)
                {
                    appElem = curElement;
                }
            }
        }
        
        return appElem;
    }
}
