/*
 * Command-line entry point that migrates user identities. It copies the home and instance system
 * properties, derives HBR_HOME, sets HBR mode 0, initializes the server configuration and the
 * cache, and only after all that calls AdminManagerServer.migrateIdentities. Exit status is 0 on
 * return and 1 on any exception.
 */
package com.brinera.hbr.utils;

import com.brinera.hbr.cache.CacheManager;
import com.brinera.hbr.common.ConfigurationManager;
import com.brinera.hbr.core.AdminManagerServer;

public class HBRUserIdMigratorUtil {
	
	public static void main(String args[])
	{
		try {
		  HBRUserIdMigratorUtil mUtil = new HBRUserIdMigratorUtil();
		  System.out.println("Invoking user-identity migration");		
		  mUtil.migrateUserIdentities();
		  System.out.println("Returned from user-id migration. " + "Exiting the utility");
		  System.exit(0);
		  
		}
		catch (Exception e) {
		  e.printStackTrace();
		  System.exit(1);
		}
	}
		
	private void migrateUserIdentities()
	{
		// System.setProperty throws NullPointerException when the value is null, so an unset
		// property takes main's exit-1 path.
		System.setProperty("EPM_ORACLE_HOME", System.getProperty("EPM_ORACLE_HOME"));
		System.setProperty("EPM_ORACLE_INSTANCE", System.getProperty("EPM_ORACLE_INSTANCE"));
		setHbrHome(System.getProperty("EPM_ORACLE_HOME"));
		ConfigurationManager.setHBR_MODE(0);
		ConfigurationManager.initServer(false);
		CacheManager.init();
		AdminManagerServer manager = new AdminManagerServer();
		manager.migrateIdentities();
		
	}
	
	private void setHbrHome(String epmOracleHome) {
		String fileSeparator = ConfigurationManager.fileSeparator;
		String hbrHome = epmOracleHome + fileSeparator + "products"+ fileSeparator + "Essbase" + fileSeparator + "eas";
		
		System.setProperty("HBR_HOME",hbrHome);
	}
	
	private static void printUsage()
	{
		System.out.println("USAGE: HBRUserIdMigratorUtil <EPM_ORACLE_HOME> <EPM_ORACLE_INSTANCE> <FROM_VERSION>");
	}
	
}
