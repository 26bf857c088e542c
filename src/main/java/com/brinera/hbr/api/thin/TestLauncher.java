/*
 * Drives one HBR instance through a fixed sequence: initialize with preset arguments, import a
 * repository XML file, print the rule and RTP counts, then launch calcall on Plan1 twice.
 */
package com.brinera.hbr.api.thin;

public class TestLauncher {

	public static void main(String[] args) {
		String server_args[] = {"admin", "admin", "admin", "testuser", "WF2", "testuser", "supervisor", "password", null};

		try
		{
			HBR hbr = new HBR();
			hbr.HbrInit(server_args);

			hbr.importXML("L:\\planning\\offline\\resources\\hbrrepository.xml");
			
			int count = hbr.getRules().length;
			System.out.println("number of rules: " + count);
			
			count = hbr.getRTPs("datacopyrtp").length;
			System.out.println("number of rtps: " + count);

   			hbr.launchRule("Plan1", "calcall", null);
                
    			// The body runs only for i = 0 and prints, for example, done: true0.
    			for (int i = 0; i < 1; i++) {
    			    boolean done = hbr.launchRule("Plan1", "calcall", null);
				System.out.println("done: " + done + i);
    			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		// Also reached after an exception, so the exit status is 0 either way.
		System.exit(0);
	}

}
