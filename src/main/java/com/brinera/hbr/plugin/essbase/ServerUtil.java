/*
 * Runs one MaxL statement on a named server as a self-contained session: sign on to the embedded
 * domain, connect, open a MaxL session, execute it, and return its result set. The finally block
 * then closes the session, disconnects and signs off, in that order.
 */
package com.brinera.hbr.plugin.essbase;

import com.essbase.api.base.EssException;
import com.essbase.api.datasource.IEssMaxlResultSet;
import com.essbase.api.datasource.IEssMaxlSession;
import com.essbase.api.datasource.IEssOlapServer;
import com.essbase.api.domain.IEssDomain;
import com.essbase.api.session.IEssbase;

public class ServerUtil
{
    public static IEssMaxlResultSet executeMaxl(String serverName, String userName, String password, String maxlStr)throws EssException
    {
    	String  type = "Embedded"; 
    	IEssOlapServer server = null;
      IEssMaxlSession session = null;
      IEssbase ess =null;

      try 
      {
          ess = IEssbase.Home.create("11.1.2.3.000");

          IEssDomain dom = ess.signOn(userName, password, false, null, type);
          server = dom.getOlapServer(serverName);
          server.connect();
          session = server.openMaxlSession("Execute Maxl Statement...");
          // A false execute result, or a server that is not connected, becomes an unchecked
          // RuntimeException rather than an EssException.
          if (server.isConnected() && session.execute(maxlStr))
          {
             return session.getResultSet(); 
          }
          else
          {
             throw new RuntimeException("Maxl script execution failed.");
          }
      }
      finally
      {
         try
         {
            // Teardown runs in reverse order of setup. Each step catches only EssException and
            // prints it, so one failed step does not stop the rest, and the outcome of the try
            // block still propagates.
            if (session != null)
                session.close();
         }
         catch(EssException essEx)
         {
            System.err.println(essEx.getLocalizedMessage());
         }

         try
         {
            if (server != null)
	         {
               if (server.isConnected())
	                server.disconnect();
		     }
         }
         catch (EssException essEx)
         {
             System.err.println(essEx.getLocalizedMessage());
         }

         try
         {
            if( ess != null )
            {
              if(ess.isSignedOn())
              {
                  ess.signOff();
              }
            }
         }
         catch (EssException essEx)
         {
             System.err.println(essEx.getLocalizedMessage());
         }
      }
      
    }
}
