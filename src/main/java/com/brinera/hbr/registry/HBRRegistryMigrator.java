/*
 * Reads HBR server properties from files, drops database and web application keys, strips the
 * "HBR." prefix from what is left, and passes the result to
 * RegistryManager.updateServerProperties, which writes it to the registry. There are two entry
 * points. One reads a defaults file and an extension file, both under hbrHome/resource, trims each
 * and merges them. The other sets the HBR_HOME system property and then reads through
 * ConfigurationManager's no-argument getServerProperties(). main calls the second one with its
 * single argument.
 */
package com.brinera.hbr.registry;

import com.brinera.hbr.common.ConfigurationManager;
import com.brinera.hbr.common.Util;

import java.util.Enumeration;
import java.util.Properties;

public class HBRRegistryMigrator 
{

	/**
	 * Each file is trimmed on its own before Util.mergeProperties gets the two sets. The extension
	 * set is the second argument, and Cfg_Loc goes along with the extension file.
	 */
	public static void migratePropertiesToRegistry (String File_Name, String SDef_Props, String SExt_Props, String Cfg_Loc, String hbrHome ) {
        RegistryManager.updateServerProperties(
            Util.mergeProperties ( trimServerPropertyNames(
                ConfigurationManager.getServerProperties (hbrHome  
                + ConfigurationManager.fileSeparator + "resource" + ConfigurationManager.fileSeparator
                + File_Name , SDef_Props
                )),
                trimServerPropertyNames ( ConfigurationManager.getServerProperties (
                    hbrHome 
                    + ConfigurationManager.fileSeparator + "resource" + ConfigurationManager.fileSeparator 
                    + SExt_Props , Cfg_Loc
                ))
            )
        );
	}
	
	public static void migratePropertiesToRegistry ( String Loc) {
		// HBR_HOME is set before the no-argument read, so anything that looks it up during that
		// read sees the given location.
		setHbrHome ( Loc ) ;
		RegistryManager.updateServerProperties(
			trimServerPropertyNames(ConfigurationManager.getServerProperties())
        );
	}	

	public static void main(String[] args) {
		// Exactly one argument is required; anything else prints the usage and exits with status
		// 0.
		if(args == null || args.length != 1){
			printUsage();
			System.exit(0);
		}
		
		// An empty argument ends the run without doing anything and without a message.
		if(args[0] != null && args[0].length() > 0){
			migratePropertiesToRegistry (args[0]);
		}
	
	}
	
	private static void setHbrHome(String hbrHome)
	{
		System.setProperty("HBR_HOME", hbrHome);
	}

    private static Properties trimServerPropertyNames(Properties serverProps)
    {
        // propertyNames() also returns keys that exist only in the defaults list, so defaulted
        // values are migrated too.
        Enumeration enm = serverProps.propertyNames();
        Properties newProps = new Properties();

        while (enm.hasMoreElements()) {
            String key = (String) enm.nextElement();
            System.out.println("Props Key is " + key);

			String value = serverProps.getProperty(key);
			// Prune database and web application properties that are not to be
			// configured through the registry.
			if ((key.startsWith("HBR.") && (key.endsWith("driverclass") || key.endsWith("url") ||
				key.endsWith("dbtype") || key.endsWith("user") ||
				key.endsWith("password") || key.endsWith("catalog"))) || 
				key.equals("name") || key.equals("dbUserName") ||
				key.equals("dbJdbcUrl") || key.equals("dbName") || key.equals("version") ||
				key.equals("dbPort") || key.equals("host") || key.equals("dbPassword") ||

				key.equals("context") || key.equals("webAppType") || key.equals("port") ||
				key.equals("isSSL") || key.equals("SSL_Port") || key.equals("host"))

				continue;
			// substring(4) removes the four characters of "HBR.", so "HBR.css_refresh" is stored
			// as "css_refresh".
			if(key.startsWith("HBR."))
				key = key.substring(4);
            newProps.setProperty(key, value);
        }

        return newProps;
    }	
	
	
	

	
	private static void printUsage(){
		System.out.println("USAGE: " + "HBRRegistryMigrator <location of HBRServer.properties>");
	}
}
