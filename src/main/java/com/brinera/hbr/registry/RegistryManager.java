/*
 * Reads and writes HBR server settings held on components in the registry. getHBRServerProperties
 * finds the HBR web application component, copies a fixed list of its properties, turns the
 * product's Default_HBR id into a URL, and merges in database details from a DATABASE_CONN
 * component. updateServerProperties goes the other way: it maps a Default_HBR URL back to a
 * component id, writes maxconn and timeout to the database component, and stores the remaining
 * non-database properties on the web application component. Every static method uses the static
 * registry field, which the singleton's constructor fills while the class initialises.
 */
package com.brinera.hbr.registry;

import com.brinera.hbr.common.ConfigurationManager;
import com.brinera.hbr.common.HtmUtils;
import com.brinera.hbr.common.Util;
import com.brinera.hit.registry.Component;
import com.brinera.hit.registry.ComponentType;
import com.brinera.hit.registry.DBType;
import com.brinera.hit.registry.DBTypeComponent;
import com.brinera.hit.registry.DatabaseComponent;
import com.brinera.hit.registry.LogicalWebAppComponent;
import com.brinera.hit.registry.Registry;
import com.brinera.hit.registry.exceptions.RegistryException;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public class RegistryManager {

    private static Registry registry = null;

    /**
     * This field must stay declared after registry. Static initialisers run in textual order, so
     * the "= null" above runs first and the constructor's assignment is not overwritten.
     */
    private static final RegistryManager rManager = new RegistryManager();

    private RegistryManager() {
		// If Registry.getInstance fails, the error is printed and registry stays null.
		try {
			registry = Registry.getInstance();
		} catch (RegistryException e) {
			System.out
					.println("Exception while getting Registry Instance"
							+ e.getMessage());
			e.printStackTrace();
		}
	}

	public static RegistryManager getInstance() {
		return rManager;
	}

    /**
     * Returns the HBR web application component, or null. In HBR_MODE 1 or 2 it follows the
     * Default_HBR id of getBRProductForHP(). Otherwise it takes the first ADMIN_SERVICES_WEB_APP
     * from the registry, and failing that, the first LOGICAL_WEB_APP child of the product whose
     * host matches the local machine. Nothing is returned when getBRProduct() finds no product.
     */
    private static LogicalWebAppComponent lookupBRLWA(){
    	System.out.println("In lookupBRLWA()");
        LogicalWebAppComponent HBRLWAComponent = null;
        // Get the HBR product
        Component brProduct = getBRProduct();
    	if (brProduct != null){
			if(ConfigurationManager.HBR_MODE == 2 || ConfigurationManager.HBR_MODE == 1) {
				Component essbaseProduct= getBRProductForHP();
				if(essbaseProduct != null) {
					String  brLWA = essbaseProduct.getPropertyValue("Default_HBR");
					HBRLWAComponent = (LogicalWebAppComponent)registry.getComponentById(brLWA);
				}
			} else {
				List webApplications = registry.getWebApplications(ComponentType.ADMIN_SERVICES_WEB_APP);
				System.out.println("List of Web Applications for ADMIN_SERVICES_WEB_APP = " );
				if(webApplications != null) {
					Iterator ita = webApplications.iterator();
					while(ita.hasNext()) {
						System.out.print(ita.next() + " ");
					}
				}
				System.out.println();
	            if(webApplications != null && webApplications.size() > 0){
	                HBRLWAComponent = (LogicalWebAppComponent)webApplications.get(0);
	                System.out.println("Using Web Application: "+HBRLWAComponent.getName());
	            }else{
	                System.err.println("ADMIN_SERVICES_WEB_APP component NOT found under ESSBASE_PRODUCT, Checking BUSINESS_PRODUCT");
	                List logicalWebApps = brProduct.getChildren(ComponentType.LOGICAL_WEB_APP);
                    Iterator itr = logicalWebApps.iterator();
                    while(itr.hasNext()) {
                    	LogicalWebAppComponent tempLWA = (LogicalWebAppComponent)itr.next();
                    	try {
                    		// Only accept a web application hosted on the local machine
							if(!tempLWA.getHost().equals(InetAddress.getLocalHost())) {
								continue;
							}
							HBRLWAComponent = tempLWA;
							break;
						} catch (UnknownHostException e) {
							e.printStackTrace();
						}
                    }
	            }
			}
    	}
        return HBRLWAComponent;
    }

    /**
     * Builds the database settings: "HBR."-prefixed connection keys, maxconn and timeout when the
     * component has them, and HBR_APP_NAME. It uses the product's first DATABASE_CONN child, or
     * else the first one under the web application. The set is empty when there is no database
     * component or no DB_TYPE child.
     */
    private static Properties getDBDetails(){
    	System.out.println("In getDBDetails()");
        Properties dbDetails = new Properties();
        DatabaseComponent DBComponent = null;
        DBTypeComponent DBTypeComponent = null;
        // Get the HBR product
        Component brProduct = getBRProduct();
		List dcList = null;
    	if (brProduct != null){
			System.out.println("Got the BR product from registry");
			System.out.println("Retrieving DB component from BR product component");
			dcList = brProduct.getChildren(ComponentType.DATABASE_CONN);
            if(dcList == null || dcList.isEmpty()){
			  System.out.println("Using PS1 style DB info fetch");
              LogicalWebAppComponent HBRLWAComponent = lookupBRLWA();
              if(HBRLWAComponent != null){
					dcList = HBRLWAComponent.getChildren(ComponentType.DATABASE_CONN);
					if (dcList != null && !dcList.isEmpty()) {
							DBComponent = (DatabaseComponent)dcList.get(0);
					}
				}
			}
			else
			{
				System.out.println("Got the DB component from registry");
				DBComponent = (DatabaseComponent)dcList.get(0);

			}
    	}
        if(DBComponent != null){
		  System.out.println("DB component is not NULL");
          List dbTypeList = DBComponent.getChildren(ComponentType.DB_TYPE);
		  if(dbTypeList != null && !dbTypeList.isEmpty()) {
		  	DBTypeComponent = (DBTypeComponent)dbTypeList.get(0);
		  }
		  if (DBTypeComponent != null) {
			try{
				int dbType = getRdbType(DBTypeComponent.getDbType());
				String url = DBComponent.getJdbcUrl();
				
				dbDetails.put("HBR.catalog", DBComponent.getDbName());
				dbDetails.put("HBR.driverclass", DBTypeComponent.getJDBCDriver());
				String passwd = DBComponent.getPassword();
				// The password is passed through HtmUtils.encryptUnicodePassword before it is
				// stored, so HBR.password never holds the value exactly as read from the
				// component.
				passwd =HtmUtils.encryptUnicodePassword(passwd);
				dbDetails.put("HBR.password", passwd);
				dbDetails.put("HBR.dbtype", String.valueOf(dbType));
				dbDetails.put("HBR.url", url);
				dbDetails.put("HBR.user", DBComponent.getUserName());
				if (DBComponent.getPropertyValue("maxconn") != null)
					dbDetails.setProperty("maxconn", DBComponent.getPropertyValue("maxconn"));
				if (DBComponent.getPropertyValue("timeout") != null)
					dbDetails.setProperty("timeout", DBComponent.getPropertyValue("timeout"));
				String hbrAppName;
				hbrAppName = getHBRAppName(dbType, url);
				dbDetails.setProperty("HBR_APP_NAME" , hbrAppName);				
			}catch(Exception ex){
				ex.printStackTrace();
				// Any exception empties the set, so a partly filled set of database details is
				// never returned.
				dbDetails.clear();
			}
        }
        }
        return dbDetails;
    }
    /**
     * Maps the registry database type to a numeric code: Oracle 2, DB2 3, SQL Server 1, MySQL 5.
     * Any other type, including null, gives 0.
     */
    private static int getRdbType(DBType dbType){
            int rdbtype = 0;
        if(DBType.ORACLE.equals(dbType))
            rdbtype = 2;
        else if(DBType.IBM_DB2.equals(dbType))
            rdbtype = 3;
        else if(DBType.MS_SQL_SERVER.equals(dbType))
            rdbtype = 1;
		else if(DBType.MYSQL.equals(dbType))
			rdbtype = 5;

        return rdbtype;

    }

	// Collects the HBR server properties stored on the HBR web application
	// component in the registry, merged with the database details.
	public static Properties getHBRServerProperties()
	{
		Properties serverProperties = new Properties();

        LogicalWebAppComponent HBRLWAComponent = lookupBRLWA();
    	if (HBRLWAComponent != null){
			// Each key is copied only when the component has it. Only the last two calls supply
			// defaults: "false" and "300000".
			setServerProp(HBRLWAComponent, serverProperties, "embedded_timeout");
			setServerProp(HBRLWAComponent, serverProperties, "css_refresh");
			setServerProp(HBRLWAComponent, serverProperties, "PLUGIN_DATA_REFRESH_RATE");
			setServerProp(HBRLWAComponent, serverProperties, "MYOLAP_ENABLED");
			setServerProp(HBRLWAComponent, serverProperties, "HBR_CACHE_REFRESHRATE");
			setServerProp(HBRLWAComponent, serverProperties, "launch_log.filename");
			setServerProp(HBRLWAComponent, serverProperties, "launch_log.log_calc_script");
			setServerProp(HBRLWAComponent, serverProperties, "launch_log.log_prompt_values");
			setServerProp(HBRLWAComponent, serverProperties, "launch_log.date_format");
			setServerProp(HBRLWAComponent, serverProperties, "EDS_UserName");
			setServerProp(HBRLWAComponent, serverProperties, "EDS_Password");
			setServerProp(HBRLWAComponent, serverProperties, "EDS_Domain");
			setServerProp(HBRLWAComponent, serverProperties, "EDS_url");
			setServerProp(HBRLWAComponent, serverProperties, "log4j.logger.com.hyperion.hbr");
			setServerProp(HBRLWAComponent, serverProperties, "log4j.appender.stdout.layout");
			setServerProp(HBRLWAComponent, serverProperties, "log4j.appender.stdout");
			setServerProp(HBRLWAComponent, serverProperties, "log4j.appender.stdout.layout.ConversionPattern");
			setServerProp(HBRLWAComponent, serverProperties, "log4j.appender.R");
			setServerProp(HBRLWAComponent, serverProperties, "log4j.appender.R.File");
			setServerProp(HBRLWAComponent, serverProperties, "log4j.appender.R.MaxFileSize");
			setServerProp(HBRLWAComponent, serverProperties, "log4j.appender.R.MaxBackupIndex");
			setServerProp(HBRLWAComponent, serverProperties, "log4j.appender.R.layout");
			setServerProp(HBRLWAComponent, serverProperties, "log4j.appender.R.layout.ConversionPattern");
			setServerProp(HBRLWAComponent, serverProperties, "HBR_CACHE");
			setServerProp(HBRLWAComponent, serverProperties, "HBR_IDENTITY_IS_CASESENSITIVE", "false");
			setServerProp(HBRLWAComponent, serverProperties, "HBR_CONNECTION_VALIDATE_TIME", "300000");

			// Default_HBR is read from getBRProduct(), even in the modes where lookupBRLWA used
			// getBRProductForHP(). The product stores a component id, and this block turns it into
			// that component's URL.
			String cDefaultHBR = getBRProduct().getPropertyValue("Default_HBR");
			
			if (cDefaultHBR!=null && !cDefaultHBR.equals("")) 
			{
				LogicalWebAppComponent brComponent = (LogicalWebAppComponent)registry.getComponentById(cDefaultHBR);
				if (brComponent != null)
				{
					System.out.println("HBR LWA Component = " + brComponent.getName());
					String cTargetHBR = brComponent.getUrl().toString();
					System.out.println("Default HBR = " + cTargetHBR);
					// Default_HBR is written here as a URL string. updateServerProperties turns
					// such a URL back into an id through getAvailableLWA.
					setServerProp(HBRLWAComponent, serverProperties, "Default_HBR", cTargetHBR);
				}
			}

			// The database details are fetched only when a web application component was found, so
			// an empty result covers both missing pieces.
			Properties dbProps = getDBDetails();
			serverProperties = Util.mergeProperties ( serverProperties, dbProps );
		}

		return serverProperties;		
	}

	/**
	 * Shortcut with no default, so a missing key is only reported on stderr.
	 */
	private static void setServerProp(Component HBRLWAComponent, Properties serverProperties, String propName)
	{
		setServerProp(HBRLWAComponent, serverProperties, propName, null);
	}

	/**
	 * Order of preference: the component's value, then defaultValue. If neither exists, a message
	 * goes to stderr and the key is left out of serverProperties.
	 */
	private static void setServerProp(Component HBRLWAComponent, Properties serverProperties, String propName, String defaultValue)
	{
		String value = HBRLWAComponent.getPropertyValue(propName);
		if (value != null)
			serverProperties.setProperty(propName, value);
		else
		{
			if ( defaultValue != null)
				serverProperties.setProperty(propName, defaultValue );
			else
				System.err.println("missing property key:" + propName);
		}
	}

    /**
     * Prefers an ESSBASE_ADMINISTRATION_SERVICES_PRODUCT component and falls back to
     * BUSINESS_RULES_PRODUCT. The result can be null when neither is registered.
     */
    public static Component getBRProduct(){
        Component brProduct = registry.lookupComponent(ComponentType.ESSBASE_ADMINISTRATION_SERVICES_PRODUCT);
        if (brProduct != null)
		{
			System.out.println("Found HBR product = " + brProduct.getName());
			return brProduct;
		}
        else
		{
            brProduct = registry.lookupComponent(ComponentType.BUSINESS_RULES_PRODUCT);
			return brProduct;
		}

    }
/*
	* Used in HP mode: prefers the product whose Default_HBR resolves to a registered
	* component, falling back to the business rules product when none is found.
	*/
	public static Component getBRProductForHP(){
        List products = registry.lookupComponents(ComponentType.ESSBASE_ADMINISTRATION_SERVICES_PRODUCT);
        Component brProduct = null;
		LogicalWebAppComponent brComponent = null;
		if(products != null)
		{
			for(int i=0; i< products.size(); i++)
			{
				brProduct = (Component)products.get(i);
				if(brProduct != null )
				{
					// The first product whose Default_HBR id resolves to a registered component
					// ends the search.
					String cDefaultHBR = brProduct.getPropertyValue("Default_HBR");
					brComponent = (LogicalWebAppComponent)registry.getComponentById(cDefaultHBR);
					if (brComponent != null)
						break;
				}
			}
		}
		// If no product resolved, brProduct is reset here. Without this, the last product checked
		// would be returned even though its Default_HBR did not resolve.
		if (brComponent == null)
			brProduct = null;

		if (brProduct != null)
		{
			System.out.println("Found HBR product = " + brProduct.getName());
			return brProduct;
		}
        else
		{
            brProduct = registry.lookupComponent(ComponentType.BUSINESS_RULES_PRODUCT);
			return brProduct;
		}

    }

	/**
	 * A null argument does nothing. updateDBProps reads the full set before
	 * ConfigurationManager.removeDBProperties builds the set that is written to the web
	 * application.
	 */
	public static void updateServerProperties(Properties hbrProps)
	{
		if(hbrProps != null){
			Component brProduct = getBRProduct();

			String defaultHBR = hbrProps.getProperty("Default_HBR");
			HashMap urlMap;
			if(defaultHBR != null)
			{
				// The id of the web application with that URL is stored; a URL that matches no web
				// application under the product leaves Default_HBR as it is.
				urlMap = getAvailableLWA();
				// The lookup key is the exact URL string, as produced by URL.toString() in
				// getAvailableLWA, so a URL that differs in any way does not match.
				Object lwaId = urlMap.get(defaultHBR);
				if(lwaId != null) {
					brProduct.setPropertyValue("Default_HBR", lwaId.toString());
					registry.storeComponent(brProduct);
				}
			}
			updateDBProps(hbrProps);
			hbrProps = ConfigurationManager.removeDBProperties(hbrProps);
			updateLWAProps(hbrProps);
		}
			
	}

    /**
     * Copies every key of the set onto the web application component and then stores it once.
     * Hashtable.keys() skips entries that exist only in a defaults list. If no web application is
     * found, nothing is saved.
     */
    private static void updateLWAProps(Properties props){
		LogicalWebAppComponent lwaComponent = lookupBRLWA();
		if(lwaComponent == null){
			System.err.println("Web application component NOT found, server properties not saved");
			return;
		}
		Enumeration keys = props.keys();
		Object key;
		while(keys.hasMoreElements()){
			key = keys.nextElement();
			if(key != null){
				lwaComponent.setPropertyValue(key.toString(), props.getProperty(key.toString()));
			}

		}
		registry.storeComponent(lwaComponent);
	}

	/**
	 * Only maxconn and timeout are written, when given, to the DATABASE_CONN component that
	 * getDBDetails reads: the product's first, or else the web application's first.
	 */
	private static void updateDBProps(Properties props){
		DatabaseComponent dbComponent = null;
		Component brProduct = getBRProduct();
		List dcList = (brProduct == null) ? null : brProduct.getChildren(ComponentType.DATABASE_CONN);
		if(dcList == null || dcList.isEmpty()){
			LogicalWebAppComponent lwaComponent = lookupBRLWA();
			if(lwaComponent != null)
				dcList = lwaComponent.getChildren(ComponentType.DATABASE_CONN);
		}
		if(dcList != null && !dcList.isEmpty()){
			dbComponent = (DatabaseComponent)dcList.get(0);
		}
		if(dbComponent == null){
			System.err.println("DATABASE_CONN component NOT found, maxconn and timeout not saved");
			return;
		}
		if(props.getProperty("maxconn") != null)
			dbComponent.setPropertyValue("maxconn", props.getProperty("maxconn"));
		if(props.getProperty("timeout") != null)
			dbComponent.setPropertyValue("timeout", props.getProperty("timeout"));
		// Both values are set before a single storeComponent call; if neither key is present, the
		// unchanged component is still stored.
		registry.storeComponent(dbComponent);

	}

	/**
	 * Both arguments are ignored; the result is always the same constant that the no-argument
	 * getHBRAppName returns.
	 */
	private static String getHBRAppName(int dbType, String DbUrl){
		return "HBRAPP";
	}

    /**
     * Maps each web application URL string to its component id. It uses the product's
     * ADMIN_SERVICES_WEB_APP children, or its LOGICAL_WEB_APP children when there are none. When
     * two components share a URL, the later one replaces the earlier one. The map is empty when
     * there is no product.
     */
    public static HashMap getAvailableLWA()
    {
        List lwaList = null;
        HashMap urlMap = new HashMap();

        Component brProduct = getBRProduct();
        if(brProduct != null) {
            lwaList = brProduct.getChildren(ComponentType.ADMIN_SERVICES_WEB_APP);
			if(lwaList == null || lwaList.size() == 0)
			{
				System.out.println("ADMIN_SERVICES_WEB_APP returned NULL. Checking BR LOGICAL_WEB_APP");
				lwaList = brProduct.getChildren(ComponentType.LOGICAL_WEB_APP);
			}
            if(lwaList != null)
            {
                Iterator itr = lwaList.iterator();
                while(itr.hasNext())
                {
                    LogicalWebAppComponent lwaComponent = (LogicalWebAppComponent)itr.next();
                    urlMap.put(lwaComponent.getUrl().toString(), lwaComponent.getId());
                }
            }
        }

        return urlMap;
    }

    

    public static String getHBRAppName(){
        return "HBRAPP";
    }
    /**
     * Gives the URL of the PROVIDER_SERVICES_WEB_APP web application, or null when there is none
     * or an error occurs.
     */
    public static String getAPSUrl() {
      try {
        String url = null;
        String apsUrl = getWebAppUrl(ComponentType.PROVIDER_SERVICES_WEB_APP);
        if(apsUrl == null)
          return url;
        url = apsUrl;
        return url;
      }catch(Throwable Th) {
        Th.printStackTrace();
      }
      return null;
    }


  /**
   * Returns null when getWebApp finds nothing. Any Throwable is printed and also gives null.
   */
  public static String getWebAppUrl(ComponentType cType) {
    try {
      LogicalWebAppComponent lwa = getWebApp(cType);
      if(lwa == null)
        return null;
      java.net.URL url = lwa.getUrl();
      return url.toString();
    }catch(Throwable Th) {
      Th.printStackTrace();
    }
    return null;
  }

  /**
   * Returns the first web application of type cType that has at least one child of the same type
   * cType. It returns null when registry is null, when no application qualifies, or when any
   * Throwable is caught.
   */
  public static LogicalWebAppComponent getWebApp(ComponentType cType) {
    try {
      if(registry != null) {
        List componentList = registry.getWebApplications(cType);
        for(int i=0 ; i< componentList.size(); i++) {
          LogicalWebAppComponent lwa = (LogicalWebAppComponent)componentList.get(i);
          if(lwa != null && lwa.getChildren(cType).size() >0) {
              return lwa;
          }
        }
      }
    }catch(Throwable Th) {
      Th.printStackTrace();
    }
    return null;
  }
}
