/*
 * Opens a session to one named OLAP server and hands out cubes from it. The constructor records
 * the server name and creates the API home. connect chooses token sign-on, an offline analytics
 * mode, or user and password sign-on, and stores the resulting server handle. getCube needs that
 * handle, so connect must succeed first; dispose disconnects and signs off.
 */
package com.brinera.hbr.plugin.essbase;

import com.essbase.api.base.EssException;
import com.essbase.api.datasource.IEssCube;
import com.essbase.api.datasource.IEssOlapServer;
import com.essbase.api.domain.EssDomain;
import com.essbase.api.domain.IEssDomain;
import com.essbase.api.session.IEssbase;
import com.brinera.hbr.beans.ConnectionInfoBean;
import com.brinera.hbr.common.ConfigurationManager;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.excp.ConnectionException;
import com.brinera.hbr.excp.ExceptionAdapter;
import com.brinera.hbr.excp.ExceptionSeverity;

import java.util.Properties;

/**
 * Connects to an Essbase server and gives access to its cubes.
 */
public class EssbaseConnect  {

	/**
	 * First essbase entry point.
	 */
	private IEssbase ess;
	
    /**
     * Server handle set by connect and read by getCube and dispose; null until connect succeeds.
     */
    IEssOlapServer svr;

	private static final HBRLogger logger = HBRLogger
			.getLogger(EssbaseConnect.class.getName());
	
	private String server;
	
	private String application;
	
	/**
	 * Constructor.
	 */
	public EssbaseConnect(String server, String application) {
	    this.server = server;
	    this.application = application;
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

	
    public void connect(ConnectionInfoBean connectionInfo) throws ConnectionException  {

      try {
        // initServer receives true exactly when the configuration is offline.
        if (!ConfigurationManager.isOffline() )
        {
          ConfigurationManager.initServer(false);
        } else {
          ConfigurationManager.initServer(true);
        }
      
        Properties p = ConfigurationManager.getServerConfigProps();
        String user = connectionInfo.getUserName();
        String pwd = connectionInfo.getPassword();
        String domainName = p.getProperty("EDS_Domain");
        // The token and password paths both sign on through "embedded" to the server named in the
        // constructor.
        String eds_server = "embedded";
        String myOlapEnabled = p.getProperty("MYOLAP_ENABLED");

        // A non-empty token takes precedence: it goes in the password position with a null user,
        // and the flag is true.
        if ((connectionInfo.getToken()!=null) && (connectionInfo.getToken().length() > 0))
        {
          svr = ess.signOn(null, connectionInfo.getToken(), true, null, eds_server, server);
        } else {
          // Offline mode with MYOLAP_ENABLED exactly "true" (case-sensitive) signs on to a domain,
          // switches it with setMyAnalyticsMode, and then connects that domain's server
          // explicitly.
          if (ConfigurationManager.isOffline() && "true".equals(myOlapEnabled))
          {
            IEssDomain dom2 = ess.signOn(user, pwd, false, null, "Embedded");
            ((EssDomain)dom2).setMyAnalyticsMode(true);
            svr = ((EssDomain)dom2).getMyAnalyticsServer();
            svr.connect();
          } else {
            System.out.println("#### Signing on to Essbase as user: "+user);
            svr = ess.signOn(user, pwd, false, null, eds_server, server);
            System.out.println("#### Sign on Done.");
          }
        }
      } catch (EssException e){
    	// Sign-on errors are logged and rethrown as a checked ConnectionException CONN005, with
    	// the server name as its parameter.
    	logger.logStackTraceWarn(e);
        String[] parms = {server};
        logger.warningExit("CONN005", parms);
        throw new ConnectionException("CONN005", parms, ExceptionSeverity.WARNING, e);
      }
    }
	
    
    /**
     * Returns null when the application or cube lookup throws, with the trace printed; svr must
     * already be set by connect.
     */
    public IEssCube getCube(String appName, String cubeName) {
      IEssCube cube = null ;
    try {
      cube = svr.getApplication(appName).getCube(cubeName);
    }catch (EssException e) {
      e.printStackTrace();
    }
      return cube;
    }
	
	
	 /**
     * Disconnects from the Essbase server and signs off.
     */
    public void dispose() {
        logger.entering();
        IEssOlapServer svr = this.svr;
        try {
            // Disconnects only a handle that reports being connected.
            if ((svr != null) && (svr.isConnected() == true))
            {
            	svr.disconnect();
                svr = null;
            }
        } catch (EssException e){
            System.err.println("Error: "+e.getMessage());
        }

        // Errors in each step are printed to standard error and not rethrown, so sign-off still
        // runs after a failed disconnect and dispose never throws EssException.
        try {
            if (ess != null)
            {
                ess.signOff();
            }
            ess = null;
        } catch (EssException e){
            System.err.println("Error: "+e.getMessage());
        }
        logger.exiting();
    }
	
	
}
