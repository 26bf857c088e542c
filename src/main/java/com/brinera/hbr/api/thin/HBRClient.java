/*
 * Command-line driver for the thin business-rule API. main calls runOffline, which sets up offline
 * configuration and an HBR object, imports a repository XML file, prints every rule with its named
 * runtime prompts, then launches one rule by id with its first prompt value changed and prints the
 * returned calc key. runExport instead initializes server configuration, initializes HBR with an
 * HBRServerKey holding user and plugin data, and writes the exported repository XML to a file.
 */
package com.brinera.hbr.api.thin;

import com.brinera.hbr.beans.CoreBean;
import com.brinera.hbr.common.ConfigurationManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

public class HBRClient
{

   /**
    * Shared JVM runtime read by usedMemory: heap in use is total heap minus free heap, so 256 MB
    * total with 64 MB free reports 192 MB.
    */
   private static final Runtime s_runtime = Runtime.getRuntime();
 
   public HBRClient()
   {
      
   }

   
   /** Provide memory utilization statistics */
   private static long usedMemory() 
   {
      return s_runtime.totalMemory() -
         s_runtime.freeMemory();
   }

   private static void runOffline() throws Exception {
		String szAnalyticServer = "localhost";
		String szAnalyticPort = "10080";
		String szESSServer = "localhost";
		String szESSProvider = "devhost.example";
		String szESSPort = "11333";
		String szESSApp = "Demo";
		String szESSUser = "supervisor";
		String szESSPassword = "password";	
		
		
		// Configuration is initialized in offline mode before the HBR object is created and
		// initialized.
		ConfigurationManager.initOffline(false);
		
		HBR hbr = new HBR();
		
		// HbrInit takes its settings as one positional array of nine strings; entries must sit in
		// the order HbrInit reads them, and the nulls leave three slots unset.
		hbr.HbrInit(new String[]{"jdoe", "ntlm://SID=S-1-5-21-0000000000-0000000000-0000000000-1000?USER", null, 
				szESSProvider,szESSApp,szESSServer, szESSUser, szESSPassword, null});
		File fImport = new File("C:\\temp\\fullexport.xml");
		hbr.importXML("C:\\temp\\fullexport.xml");
		hbr.getRules(new String[] {"Essbase", "localhost", "Sample", "Basic"});
		//display business rules and rtps

		CoreBean[] rules = hbr.getRules();
		for(int i = 0; i < rules.length; i++){
			System.out.println(rules[i]);

			HBRParam[] rtPs = hbr.getRTPs(rules[i]);
			// getRTPs may return null, so the check keeps the loop off a missing array; prompts
			// with a null or empty name are not printed.
			if(rtPs!=null){
				for(int j = 0; j < rtPs.length; j++){
					if(rtPs[j].name != null && rtPs[j].name.length()>0)
						System.out.println(rtPs[j].toString());
				}
			}
		}
		CoreBean rule = hbr.getRule("1-233588451");


		System.out.println("launch rule:"+rule);

		// rtPs[0] needs at least one prompt; a null or empty result throws, and main then prints
		// the error and exits with status 1.
		HBRParam[] rtPs = hbr.getRTPs(rule);
		//set some rtp value
		rtPs[0].launchValue = "12345";

		//launch the rule
		HBRServerKey hbrServerKey = hbr.getHbrServerKey();
		// The database is set on the key taken from hbr before the rule id and prompts go to
		// launchRule.
		hbrServerKey.setDatabase("Basic");
		HBRCalcKey calcKey = hbr.launchRule(hbrServerKey, "1-233588451", rtPs);

		System.out.println("Launch Result: "+calcKey);
	}
   
   private static void runExport() throws Exception
   {
	   
	   String szAnalyticServer = "localhost";
	   String szAnalyticPort = "10080";
	   
	   String szESSServer = "localhost";
	   
	   String szESSProvider = "devhost.example";
	   
	   String szESSPort = "11333";
	   
	   String szESSApp = "Demo";
	   String szESSUser = "supervisor";
	   String szESSPassword = "password";
	   
	   ConfigurationManager.initServer(false);
	   
	   
	    // Create the basic HBR API
	    HBR hbr = new HBR(szAnalyticServer, szAnalyticPort);

	    HBRServerKey key = new HBRServerKey();
	    key.setPlanningUser("admin", "admin", "", -1);
	    key.setUser("admin");
	    key.setUserPswd("password");
	    key.setPlanningPassword("password");
		key.setPluginData(szESSProvider,szESSPort,szESSApp, szESSServer, szESSUser, szESSPassword);
	    
		hbr.init(key);
		if(hbr != null) {
			// Plugin data from the key is applied only when isHBRValid reports true after init.
			if(hbr.isHBRValid()) {
				hbr.setPluginData(key);
			}
		}
		// Grab all the rule beans
		CoreBean[] rules = hbr.getRules(key);
		
		for(int i = 0; i < rules.length; i++) {
			System.out.println(rules[i]);
		}
		ArrayList objs = new ArrayList();
		// application type, provider, application, database
		objs.add(new String[]{"Essbase", szESSProvider, "Sample", "Basic"});
		
		
		String szXML = hbr.exportRepo(key, objs);
		FileOutputStream out = new FileOutputStream("C:\\temp\\fullexport.xml");
		PrintStream printStream = new PrintStream(out);
		printStream.print(szXML);
		out.close();
		
   }
   
   
   public static void main(String[] args)
   {
	   try
      {
    	   runOffline();
          System.exit(0);
      } 
      catch (Exception e)
      {
    	  // Failures print the message and stack trace, and end with status 1.
    	  System.out.println("HBRClient exception: "+e.getMessage());
    	  e.printStackTrace();
    	  System.exit(1);
      } 
   
   }
}
