/*
 * Abstract base for plugins that hold an Essbase API session. The constructor creates the API
 * home. connect signs on using credentials from a ConnectionInfoBean and server settings from
 * ConfigurationManager, and the connected flag records whether the last sign-on succeeded.
 * setConnectionInfo stores new info and clears connected when the info changes, so connect must
 * run again before isConnected reports true. Subclasses in the package share the ess, dom and
 * essDom fields.
 */
package com.brinera.hbr.plugin.essbase;

import com.essbase.api.base.EssException;
import com.essbase.api.domain.EssDomain;
import com.essbase.api.domain.IEssDomain;
import com.essbase.api.session.IEssbase;
import com.brinera.hbr.beans.ConnectionInfoBean;
import com.brinera.hbr.common.ConfigurationManager;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.core.Plugin;
import com.brinera.hbr.excp.ConnectionException;
import com.brinera.hbr.excp.ExceptionAdapter;
import com.brinera.hbr.excp.ExceptionSeverity;

import java.util.Properties;

/**
 * Common base for MetaData and hierarchical navigator classes.
 */
public abstract class Essbase implements Plugin {

	/**
	 * used for connecting to the server.
	 */
	ConnectionInfoBean connectionInfo;

	/**
	 * Indicates whether the system is connected.
	 */
	boolean connected = false;
	
	/**
	 * First essbase entry point.
	 */
	IEssbase ess = null;
	/**
	 * Domain used.
	 */
	IEssDomain dom = null;
	/**
	 * Domain
	 */
	EssDomain essDom = null;
	
	private static final HBRLogger logger = HBRLogger
			.getLogger(EssbaseMetadata.class.getName());

	/**
	 * Constructor.
	 */
	public Essbase() {
		logger.entering();
		try {
			// A failure to create the home is logged and rethrown unchecked, so construction
			// fails.
			ess = IEssbase.Home.create("11.1.2.3.000");
		} catch (EssException e){
			logger.severeStackExit("CONN000", null, "COMM001", e); // Failure on initialization.
			throw new ExceptionAdapter( new ConnectionException("CONN000", null, ExceptionSeverity.SEVERE, e ));
		}
		logger.exiting();
	}
	
	public void connect(ConnectionInfoBean connectionInfo2)
			throws ConnectionException {
		logger.entering();
		// Cleared first so that a failed sign-on leaves the flag false.
		connected = false;
		ConfigurationManager.initServer(false);
		Properties p = ConfigurationManager.getServerConfigProps();
		String userName = connectionInfo2.getUserName();
        String pwd = connectionInfo2.getPassword();
        // The domain name is used only as the parameter of the CONN001 error message.
        String edsDomain = p.getProperty("EDS_Domain");
		String eds_server = p.getProperty("EDS_url");
		try {
		    // Any existing session is ended before signing on, so each instance holds at most one
		    // session.
		    if ((ess != null) && (ess.isSignedOn() == true))
		    {
		        ess.signOff();  
		    }
			// Offline mode signs on to "embedded" instead of the EDS_url server.
			if (!ConfigurationManager.isOffline()){
				dom = ess.signOn(userName, pwd, false, null, eds_server);
			} else {
				dom = ess.signOn(userName, pwd, false, null, "embedded");
			}
			connected = true;
		
        } catch (EssException e){
            String[] parms = { edsDomain }; 
            logger.severeStackExit("CONN001", parms, "COMM001", e);
            throw new ConnectionException("CONN001", parms, ExceptionSeverity.SEVERE, e);
        }
		logger.exiting();
	}

	public void connect() throws ConnectionException {
		// Uses the stored info, so setConnectionInfo must have been called with a non-null bean
		// first.
		connect(connectionInfo);
	}

	/**
	 * @return the connectionInfo
	 */
	public ConnectionInfoBean getConnectionInfo() {
		return connectionInfo;
	}

	/**
	 * Sets the connetionInfo. If the new connection info is different from the
	 * previous one it is marked as not connected.
	 * 
	 * @param connectionInfo
	 *            the connectionInfo to set
	 */
	public void setConnectionInfo(final ConnectionInfoBean connectionInfo) {
		// Clears connected when either the old or the new info is null, or when equals reports a
		// difference; equal info keeps the current state.
		if (this.connectionInfo != null && connectionInfo != null) {
			if (!(this.connectionInfo.equals(connectionInfo))) {
				connected = false;
			}
		} else {
			connected = false;
		}
		// Stores the result of clone(), or null when the argument is null.
		this.connectionInfo = connectionInfo == null ? null : (ConnectionInfoBean) connectionInfo.clone();
	}

	/**
	 * @return the connected
	 */
	public boolean isConnected() {
		return connected;
	}
	
	/** Disconnects from EDS
     * 
     */
    protected void signOffEDS() throws ConnectionException{
        try {
            if ((ess != null) && (ess.isSignedOn() == true))
            {
                ess.signOff();
            }
        } catch (EssException e){
            logger.warningExit("CONN004", null );
            throw new ConnectionException("CONN004", null, ExceptionSeverity.WARNING, e );
        }
    }

}
