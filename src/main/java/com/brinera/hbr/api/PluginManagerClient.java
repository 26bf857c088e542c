package com.brinera.hbr.api;

import com.brinera.hbr.beans.ConnectionInfoBean;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.core.Plugin;
import com.brinera.hbr.excp.ConnectionException;
import com.brinera.hbr.excp.CoreException;
import com.brinera.hbr.excp.ExceptionAdapter;
import com.brinera.hbr.excp.ExceptionSeverity;

/**
 * User API manager for knowledge layer plugins.
 */

public abstract class PluginManagerClient
{
    /** Logger for this class */
    private static final HBRLogger logger = 
                              HBRLogger.getLogger(PluginManagerClient.class.getName());
    
    /** The server plugin being used by this object */
    protected Plugin serverPlugin;

    protected PluginManagerClient()
    {
        // nothing more to do in the constructor
    }

    /**
     * Sets the server plugin enabling plugin specific functions
     * to execute on server
     * 
     * @param pluginPath full path of the plugin object to create
     */
    protected void setServerPlugin(String pluginPath)
    {
        try
        {
            serverPlugin = (Plugin)Class.forName(pluginPath).newInstance();
        }
        catch(java.lang.InstantiationException e)
        {
            String[] fmtArgs = {pluginPath };
            logger.severeStackExit("CORE000", fmtArgs, "COMM001", e);
            throw new ExceptionAdapter(new CoreException("CORE000", fmtArgs, ExceptionSeverity.SEVERE, e));
        }
        catch(java.lang.IllegalAccessException e1)
        {
            String[] fmtArgs = { pluginPath };
            logger.severeStackExit("CORE000", fmtArgs, "COMM001", e1);
            throw new ExceptionAdapter(new CoreException("CORE000", fmtArgs, ExceptionSeverity.SEVERE, e1));
        }
        catch(java.lang.ClassNotFoundException e2)
        {
            String[] fmtArgs = { pluginPath };
            logger.severeStackExit("CORE000", fmtArgs, "COMM001", e2);
            throw new ExceptionAdapter(new CoreException("CORE000", fmtArgs, ExceptionSeverity.SEVERE, e2));
        }
        
    }
    
    /**
     * Make connection to knowledge layer using specified connection information
     *
     * @param connBean connection information to use
     * @throws ConnectionException if problem during connection
     */    
    public void connect(ConnectionInfoBean connBean) throws ConnectionException
    {
        serverPlugin.connect(connBean); 
    }

    /**
     * Make connection to knowledge layer using last connection string
     *
     * @throws ConnectionException if problem during connection
     */    
    public void connect() throws ConnectionException
    {
        serverPlugin.connect();
    }

    /**
     * @return the filled in connection info bean.
     */    
    public ConnectionInfoBean getConnectionInfo()
    {
        return serverPlugin.getConnectionInfo();
    }

    /**
     * Sets the connection info.
     */    
    public void setConnectionInfo(ConnectionInfoBean connBean)
    {
        serverPlugin.setConnectionInfo(connBean);      
    }
    
}
