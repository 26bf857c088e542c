/*
 * Represents an Essbase OLAP server as a node in the metadata tree, and owns its own Essbase API
 * home object from construction until dispose. connect stores the connection bean and initialises
 * server configuration. It then signs on by token, by embedded MyOLAP mode when offline, or by
 * user name and password; if that fails and the element name is not a URL, it retries through the
 * APS URL with the name as the cluster name. The resulting server handle becomes the element's Ess
 * element, which getProperty, getChildren and isConnected all read. dispose disconnects that
 * server and then signs off the home object.
 */
package com.brinera.hbr.plugin.essbase;

import com.essbase.api.base.EssException;
import com.essbase.api.base.IEssIterator;
import com.essbase.api.datasource.IEssOlapApplication;
import com.essbase.api.datasource.IEssOlapServer;
import com.essbase.api.domain.EssDomain;
import com.essbase.api.domain.IEssDomain;
import com.essbase.api.session.IEssbase;
import com.brinera.hbr.beans.ConnectionInfoBean;
import com.brinera.hbr.common.ConfigurationManager;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.core.MetadataElement;
import com.brinera.hbr.excp.ConnectionException;
import com.brinera.hbr.excp.ExceptionAdapter;
import com.brinera.hbr.excp.ExceptionSeverity;
import com.brinera.hbr.excp.MetadataException;
import com.brinera.hbr.registry.RegistryManager;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

public class EssbaseMetadataServerElement extends EssbaseMetadataElement
{
   /**
    * The two child type names that getChildren recognises, matched ignoring case; for any other
    * type the result stays null.
    */
   private static final String[] childrenTypes = new String[]{"Schema", "Substitution Variable"};
   private static final HBRLogger logger = HBRLogger.getLogger(EssbaseMetadataServerElement.class.getName());
   /**
    * Home API object created in the constructor; every sign-on in tryConnection goes through it,
    * and dispose signs it off and sets it to null, so connect must come before dispose.
    */
   private IEssbase	ess = null;
   /**
    * Connection settings from the most recent connect call, returned by getConnectionBean.
    */
   private ConnectionInfoBean conBean;

   public EssbaseMetadataServerElement(MetadataElement parent, String name)
   {
      super(parent, name);
      logger.entering();
      try
      {
         // A failure here is wrapped as a severe CONN000 connection error in the unchecked
         // ExceptionAdapter, so construction itself aborts.
         ess = IEssbase.Home.create("11.1.2.3.000");
      }
      catch(EssException e)
      {
         String[] params = null;
         logger.severeStackExit("CONN000", params, "COMM001", e);
         throw new ExceptionAdapter(new ConnectionException("CONN000", params, ExceptionSeverity.SEVERE, e));
      }
      logger.exiting();
   }

   public String[] getChildrenTypes()
   {
      return childrenTypes;
   }

   /**
    * Only "Version" is read from the live server, and only while connected. A null or empty
    * version, any other name, or no connection falls through to the parent's property lookup,
    * while a read error on a connected server is raised as an MD011 warning.
    */
   public Object getProperty(Object name)
   {
      logger.entering();

      Object value = null;
      if(name.equals("Version"))
      {
         IEssOlapServer essElement = (IEssOlapServer)getEssElement();
         if(isConnected(essElement))
         {
            try 
              {
               value = essElement.getOlapServerVersion();
              }
            catch(EssException e) 
            {
               String[] params = {getName()};
               logger.warningStackExit("MD011", params, "COMM001", e);
               throw new ExceptionAdapter(new MetadataException("MD011", params, ExceptionSeverity.WARNING, e));
            }
         }
      }

      if (value == null || value.equals(""))
         value = super.getProperty(name);

      logger.exiting();
      return value;
   }

   public MetadataElement[] getChildren(String childType)
   {
      logger.entering();
      // Children are fetched once per type: a non-null stored array is returned without touching
      // the server.
      MetadataElement[] elementsRetrieved = (MetadataElement[])getElementsRetrieved(childType);
      if(elementsRetrieved == null)
      {
         IEssOlapServer essElement = (IEssOlapServer)getEssElement();
         // Reconnects a dropped handle before the calls below; this relies on connect having
         // already set the Ess element.
         checkServerConnection(essElement);

         if(childType.equalsIgnoreCase("Schema"))
         {
            try 
            {
               IEssIterator apps = essElement.getApplications();
               // One child per application in iterator order; each child is handed its application
               // handle directly, so it need not look it up again by name.
               elementsRetrieved = new MetadataElement[apps.getCount()];
               MetadataElement metadataElement = null;
               for(int i = 0; i < apps.getCount(); i++)
               {
                  IEssOlapApplication appElement = (IEssOlapApplication)apps.getAt(i);
                  metadataElement = new EssbaseMetadataAppElement(this, appElement.getName());
                  ((EssbaseMetadataAppElement)metadataElement).setEssElement(appElement);
                  elementsRetrieved[i] = metadataElement;
               }
            }
            catch(EssException e) 
               {
                  String[] params = {getName()};
                  logger.warningStackExit("MD006", params, "COMM001", e);
                  throw new ExceptionAdapter(new MetadataException("MD006", params, ExceptionSeverity.WARNING, e));
               }
         }
         else if(childType.equalsIgnoreCase("Substitution Variable"))
         {
            try 
            {
               // level 1: server-wide substitution variables
               elementsRetrieved = buildSubVarMetadataElements(essElement.getSubstitutionVariables(), EssbaseMetadataDefs.Level_Svr_SubVar);
            }
            catch(EssException e) 
               {
                  String[] params = {getName()};
                  logger.warningStackExit("MD015", params, "COMM001", e);
                  throw new ExceptionAdapter(new MetadataException("MD015", params, ExceptionSeverity.WARNING, e));
               }
         }
         // Stores the result for the check at the top of this method; for an unrecognised type the
         // stored value is null.
         setElementsRetrieved(childType, elementsRetrieved);
      }

      logger.exiting();
      return elementsRetrieved;
   }
   
   /**
    * Connects a handle that is not connected and logs MD019. A connect failure is reported as
    * severe (MD010), unlike the warning-level read errors elsewhere in this class.
    */
   private void checkServerConnection(IEssOlapServer essElement)
   {
      logger.entering();
      try 
      {
         if(!essElement.isConnected())
         {
            essElement.connect();
            String[] params = {getName()};
            logger.info("MD019", params);
         }
      }
      catch(EssException e) 
      {
         String[] params = {getName()};
         logger.severeStackExit("MD010", params, "COMM001", e);
         throw new ExceptionAdapter(new MetadataException("MD010", params, ExceptionSeverity.SEVERE, e));
      }
      logger.exiting();
   }

   /**
    * A null handle, or any exception from the status check, counts as not connected, so callers
    * never get an error from this test.
    */
   boolean isConnected(IEssOlapServer essOlapServer)
   {
     logger.entering();
     boolean rtnVal = false;
     try
     {
        if (essOlapServer != null && essOlapServer.isConnected())
          rtnVal=true;
     }
     catch(EssException e){}
     logger.exiting();
     return rtnVal;
   }

   /**
    * Tears down in a fixed order, first the server connection and then the home sign-off. Each
    * step catches its own exception, so a failed disconnect still lets the sign-off run; errors go
    * to standard error rather than the logger.
    */
   public void dispose()
   {
      logger.entering();
      IEssOlapServer essOlapServer = (IEssOlapServer)getEssElement();
      try
      {
        if (essOlapServer != null) {
            if (essOlapServer.isConnected())
              essOlapServer.disconnect();
        }
      // Clears only the local variable; the handle stored on the element keeps its reference.
      essOlapServer = null;
      } 
      catch(EssException e)
      {
         System.err.println("Error: " + e.getMessage());
      } 
	  
      try 
      {
	     if (ess != null) {
		   ess.signOff();
		 }
            ess = null;
      }
      catch(EssException e)
      {
         System.err.println("Error: " + e.getMessage());
      }
      logger.exiting();
   }

   /**
    * Runs the same teardown when the object is collected; after an explicit dispose, ess is
    * already null, so the sign-off step is skipped.
    */
   public void finalize() throws Throwable
   {
      dispose();
      super.finalize();
   }
   
   /**
    * Both attempts use the fixed domain "embedded". Offline mode decides how server configuration
    * is initialised, and offline mode together with MYOLAP_ENABLED equal to "true" switches
    * tryConnection to the embedded MyOLAP sign-on.
    */
   public void connect(ConnectionInfoBean conBean) throws ConnectionException
   {
     String userName = null;
     String password = null;
     String domainName = "embedded";
	 String myOlapEnabled = null;
     try
     {
	    this.conBean = conBean;
        if (!ConfigurationManager.isOffline()) {
		    ConfigurationManager.initServer(false);
		}
		else {
			ConfigurationManager.initServer(true);
		}
        Properties props = ConfigurationManager.getServerConfigProps();

        userName = conBean.getUserName();
        password = conBean.getPassword();

        props.getProperty("EDS_Domain");
	    myOlapEnabled =props.getProperty("MYOLAP_ENABLED");

	    this.setEssElement(tryConnection(conBean,userName, password, domainName, myOlapEnabled, getName()));
     } 
     catch (EssException e)
     {
         URL hbrUrl = null;
         try
         {
            // Whether the name parses as a URL decides the fallback. If it parses, the name was
            // already an explicit provider URL, so the failure is final and is reported as CONN005
            // with that name.
            hbrUrl = new URL(getName());
         }
         catch(MalformedURLException mue){}

         //if url is given on type-url for this server
         if (hbrUrl !=null)
         {
            logger.logStackTraceWarn(e);
            String[] params = { getName()};
            logger.warningExit("CONN005", params);
            throw new ConnectionException("CONN005", params, ExceptionSeverity.WARNING, e);
         }
      
         //else retry through APS, using the name as cluster name
         String strAPS = RegistryManager.getAPSUrl();
         // Without a configured APS URL there is no fallback target, so CORE410 is raised with no
         // cause attached.
         if (strAPS == null)
            throw new ConnectionException("CORE410", new String[] {getName()}, 
                                          ExceptionSeverity.WARNING, null);

         StringBuffer sb = new StringBuffer(strAPS);
         // With APS URL u and element name Prod, the address becomes u followed by
         // "/Essbase?clusterName=Prod".
         String apsWithClusterName  = sb.append("/Essbase")
                                        .append("?clusterName=").append(getName())
                                        .toString();
         try
         {
       	    // A second failure is reported with the built cluster address rather than the bare
       	    // element name, so the log shows which address was tried.
       	    this.setEssElement(tryConnection(conBean,userName, password, domainName, myOlapEnabled, apsWithClusterName));
         } 
         catch (EssException e1)
         {
                logger.logStackTraceWarn(e1);
                String[] params = { apsWithClusterName };
                logger.warningExit("CONN005", params);
                throw new ConnectionException("CONN005", params, ExceptionSeverity.WARNING, e1);
         } 
		}
	}
	/**
	 * Chooses one of three sign-ons. A non-empty token signs on with a null user name, the token,
	 * and the flag set to true. Offline with MyOLAP enabled signs on to the "Embedded" domain,
	 * ignoring domainName and serverName. Otherwise it is a user and password sign-on to
	 * serverName. EssException propagates so connect can attempt its fallback.
	 */
	private IEssOlapServer tryConnection(ConnectionInfoBean conBean, String userName, String password, String domainName, String myOlapEnabled, String serverName) throws EssException
	{
	   IEssOlapServer server = null;
  	   if(conBean.getToken() != null && conBean.getToken().length() > 0)
       {
         server = ess.signOn(null, conBean.getToken(), true, null, domainName, serverName);
       }
	   else
	   {
	     if( (ConfigurationManager.isOffline()) && ("true".equals(myOlapEnabled)) )
		 {
 		     IEssDomain domain = ess.signOn(userName, password, false, null, "Embedded");
             ((EssDomain)domain).setMyAnalyticsMode(true);
             server = ((EssDomain)domain).getMyAnalyticsServer();
             // Only this branch needs an explicit connect; the other two take the server straight
             // from signOn.
             server.connect();
		 }
		 else
		 {
 		     System.out.println( "#### Signing on to Essbase as user: " + userName);
	         server = ess.signOn(userName, password, false, null, domainName, serverName);
  		     System.out.println("#### Sign on Done.");
		 }
 	   }
	   return server;
	}

	/**
	 * Checks the stored handle through the package-level overload, so both a null handle and a
	 * status error read as false.
	 */
	public boolean isConnected()
	{
	    IEssOlapServer essbaseServer = (IEssOlapServer)getEssElement();
		return isConnected(essbaseServer);
	}

	public ConnectionInfoBean getConnectionBean()
	{
	   return conBean;
	}
}
