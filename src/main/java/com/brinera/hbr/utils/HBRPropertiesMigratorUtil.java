/*
 * Command-line entry point that reads EPM_ORACLE_HOME, EPM_ORACLE_INSTANCE, fromVersion and
 * HBR_UPGRADE_DIR from JVM system properties, derives HBR_HOME, and hands migration to
 * HBRRegistryMigrator. The fromVersion value picks one of two paths: older versions pass the
 * upgrade directory straight through, while 11.1 versions first locate the two property files with
 * RegistryXMLPathFinder. main maps a normal return to exit status 0 and any exception to status 1.
 */
package com.brinera.hbr.utils;

import com.brinera.hbr.common.ConfigurationManager;
import com.brinera.hbr.registry.HBRRegistryMigrator;

public class HBRPropertiesMigratorUtil {
	
	public static void main(String args[])
	{
		try {
		  HBRPropertiesMigratorUtil mUtil = new HBRPropertiesMigratorUtil();
		  System.out.println("Invoking property file migration");		
		  mUtil.migrateProperties();
		  System.out.println("Returned from property file migration. " + "Exiting the utility");
		  System.exit(0);
		}
		catch (Exception e) {
		  e.printStackTrace();
		  System.exit(1);
		}
	}
		
	private void migrateProperties()
	{
		// Each property is set to its own value; System.setProperty throws NullPointerException
		// when the value is null, so an unset property ends the run with exit status 1.
		System.setProperty("EPM_ORACLE_HOME", System.getProperty("EPM_ORACLE_HOME"));
		System.setProperty("EPM_ORACLE_INSTANCE", System.getProperty("EPM_ORACLE_INSTANCE"));
		
		String fromVersion = System.getProperty("fromVersion");
		
		setHbrHome(System.getProperty("EPM_ORACLE_HOME"));
		
		// Any version not starting with "11.1" takes the older path, e.g. "9.3.1", while "11.1.2"
		// takes the registry path; a missing fromVersion throws NullPointerException here.
		if(!fromVersion.startsWith("11.1"))
		{
			System.out.println("Invoking property file migration for 9.3/9.2 version");
			migrateSystem9Properties();	
		}
		else
		{
			System.out.println("Invoking registry migration for 11.1 version");
			migrateSystem11Properties();
		}
	}	
	
	/**
	 * HBR_HOME is the home directory followed by fixed subfolders ending in eas, joined with
	 * ConfigurationManager.fileSeparator.
	 */
	private void setHbrHome(String epmOracleHome) {
		String fileSeparator = ConfigurationManager.fileSeparator;
		String hbrHome = epmOracleHome + fileSeparator + "products"+ fileSeparator + "Essbase" + fileSeparator + "eas";
		
		System.setProperty("HBR_HOME",hbrHome);
	}
	
	private String getPropertyFilePath() {
		return System.getProperty("HBR_UPGRADE_DIR");
	}
	
	private void migrateSystem9Properties() {
		String pathToPropertiesToMigrate =  getPropertyFilePath();
		HBRRegistryMigrator.migratePropertiesToRegistry(pathToPropertiesToMigrate);
	}	
		
	private void migrateSystem11Properties()
	{
		String hbrUpgradeDir = System.getProperty("HBR_UPGRADE_DIR");
		// parseListingXML must run before the getters; if listing.xml is absent or fails to parse
		// it only prints a message, and the null values are passed on to the migrator as they are.
		RegistryXMLPathFinder xparser = new RegistryXMLPathFinder(hbrUpgradeDir);
		xparser.parseListingXML();
		String lwaFilePath = xparser.getLWAFilePath();
		String lwaFileName = xparser.getLWAFileName();
		String dBConnFilePath = xparser.getDBFilePath();
		String dBConnFileName = xparser.getDBFileName();
		
		System.out.println("LWA Path " +lwaFilePath + " lwaFile " + lwaFileName + " dbPath " + dBConnFilePath + " dbFile" + dBConnFileName);
		
		HBRRegistryMigrator.migratePropertiesToRegistry(lwaFilePath, lwaFileName, dBConnFilePath, dBConnFileName, xparser.getXmlBasePath());
	}
	
	private static void printUsage()
	{
		System.out.println("USAGE: HBRPropertiesMigratorUtil <EPM_ORACLE_HOME> <EPM_ORACLE_INSTANCE> <FROM_VERSION>");
	}
	
}
