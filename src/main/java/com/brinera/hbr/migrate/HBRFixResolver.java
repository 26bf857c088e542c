/*
 * Finds which outline dimension a member name or template variable belongs to, serving
 * IFixResolver during script generation. The constructor takes the current thread's HBRSession and
 * reuses metadata objects cached in the session's metadata hash, keyed by flattened connection
 * string. A Planning connection is converted into EssbaseMetadata connection info; the constructor
 * then connects and builds an Outline from the connected root. getDimensionForMember looks names
 * up in that outline. getDimensionForVariable decodes a variable's serialized VariableLimits
 * obtained from the session's variable manager. The remaining interface methods return fixed
 * values.
 */
package com.brinera.hbr.migrate;

import com.brinera.calcmgr.interfaces.IFixResolver;
import com.brinera.hbr.api.Variable;
import com.brinera.hbr.beans.ConnectionInfoBean;
import com.brinera.hbr.beans.VariableBean;
import com.brinera.hbr.core.HBRSession;
import com.brinera.hbr.core.SessionManager;
import com.brinera.hbr.core.VariableLimits;
import com.brinera.hbr.core.VariableManagerServer;
import com.brinera.hbr.excp.ConnectionException;
import com.brinera.hbr.excp.CoreException;
import com.brinera.hbr.excp.ExceptionAdapter;
import com.brinera.hbr.plugin.essbase.EssbaseMetadata;
import com.brinera.hbr.plugin.essbase.EssbaseMetadataDBElement;
import com.brinera.hbr.plugin.essbase.scriptgen.Outline;
import com.brinera.hbr.plugin.planning.PlanningMetadata;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Hashtable;

/**
 * The fix resolver is an expected interface to template fix resolution during script generation.
 */
public class HBRFixResolver implements IFixResolver
{
   private VariableManagerServer varMgr = null;
   public static final char VAR_START  = '{';
   public static final char ESSBASE_START = '&';

   private Outline         outline;

   public HBRFixResolver(ConnectionInfoBean conInfoBean)
   {
	   // The session is looked up by the current thread, so construction must happen on a thread
	   // that has a session registered.
	   HBRSession session = SessionManager.getInstance().getSession(Thread.currentThread());
	   Hashtable metadataHash = session.getMetadataHash();

	   String connStr =
		   conInfoBean.getFlattenedConnectionString();

	   //if it is planning
	   if ( conInfoBean.getConnectString()[0].equals("Planning") )
	   {
	       // Planning metadata is reused from the hash when present. Otherwise the session creates
	       // it and stores it under the Planning connection string, so later resolvers for that
	       // connection share it.
	       PlanningMetadata planMetadata =
	           (PlanningMetadata)metadataHash.get(connStr);
	
	       if(planMetadata == null)
	       {
	           planMetadata =
	                (PlanningMetadata)session.getMetadataForImpl( PlanningMetadata.class.getName());
	
	           metadataHash.put(connStr, planMetadata );
	       }
	
		   // conInfoBean is replaced here, so the connect, the lookup and the root-element call
		   // below all use the derived connection string rather than the Planning one.
		   conInfoBean = planMetadata.makeEssConnectionInfo(conInfoBean);
	   }
	   
	   String essbaseConnectStr =
		   conInfoBean.getFlattenedConnectionString();

	   
	   EssbaseMetadata essMD =
	       (EssbaseMetadata)metadataHash.get(essbaseConnectStr);

	   // Uses the same create-and-store caching, keyed by the derived connection string.
	   if ( essMD == null )
	   {
		   essMD = (EssbaseMetadata)session.getMetadataForImpl( EssbaseMetadata.class.getName());
	
		   metadataHash.put(essbaseConnectStr, essMD );
	   
	   }
	   
	   varMgr = session.getVarMgr();

	   try
	   {
		   // A connection failure is printed and stops construction, so no outline is built
		   // from an unconnected root.
		   essMD.connect(conInfoBean);
	   }
	   catch (ConnectionException e)
	   {
		   e.printStackTrace();
		   throw new ExceptionAdapter(e);
	   }

	   EssbaseMetadataDBElement root = (EssbaseMetadataDBElement) essMD.getConnectedRootElement( conInfoBean.getFlattenedConnectionString() );

	   outline = new Outline();
	   outline.Init( essMD,root );
   }


/**
 * Returns "" when there is no outline, when the input is null or blank, or when the lookup throws.
 */
public String getDimensionForMember(String mbrName)
    {
        String memberName = mbrName;

        if (outline == null)
        {
            return "";
        }

        if (memberName == null)
        {
            return "";
        }

        memberName = memberName.trim();
        if (memberName.length() == 0)
        {
            return "";
        }

        // Strip leading and trailing qoutation marks if any.
        if (memberName.charAt(0) == '"'
            && memberName.charAt(memberName.length() - 1) == '"')
        {
            // For example, the input  "Jan " (with its outer spaces) trims to "Jan ", and
            // stripping the quotes and trimming again gives Jan.
            memberName =
                memberName.substring(1, memberName.length() - 1).trim();
        }

        String dimName = "";

        try
        {
            int dimNum;
            // The dimension number is looked up first, then its name. An exception from either,
            // such as one for an unknown member, turns into "".
            dimNum = outline.GetDimNumOfMember(memberName);
            dimName = outline.GetDimName(dimNum);
        }
        catch (Exception ex)
        {
        	//don't need to throw this exception, an unknown member
        	//just gets an empty dimension name
        	return "";
        }

        return dimName;
    }

     /**
      * Only names starting with { are resolved. The result is the dimension of the first variable
      * found with that name, and only when it has limits and its language type is a member
      * selection; every other case returns "".
      */
     public String getDimensionForVariable(String variable)
   {
       
	   String varName = variable;
   	String dimension = "";

       if (varName != null)
           varName = varName.trim();

       if (varName == null || varName.length() == 0)
           return dimension;

       char firstChar = varName.charAt(0);

       // if it's an Essbase variable (like &var) then this value does not have
       // to be replaced, because it's resolved by Essbase.
       if (firstChar == VAR_START)
       {

           // For example, "{Region}" is looked up as "Region".
           VariableBean[] vars =
               varMgr.getVarsByName(removeCurlyBrace(varName.trim()));

           if (vars.length > 0)
           {
               VariableLimits limits = getLimits(vars[0]);

               if ( limits != null && Variable.isMemberSelect(vars[0].getLangType()))
                  dimension = limits.getDimension();
           }
       }
       else if (firstChar == ESSBASE_START)
       {
       }

       return dimension;
   }

/**
 * Braces are removed only when { is the first character and the last } is the final character. So
 * "{A}" becomes "A", while "{A}x" and "A}" come back unchanged.
 */
private String removeCurlyBrace(String varName)
{
    String retStr = varName;

        String START = "{";
        String END = "}";
        int sIndex = retStr.indexOf(START);
        int eIndex = retStr.lastIndexOf(END);

        if (sIndex == 0 && eIndex == (retStr.length() - END.length()))
        {
            retStr =
                retStr.substring(
                    START.length(),
                    retStr.length() - END.length());
        }

    return retStr;
}

/**
* Helper function to extract a variable's limits data.
*
* @param var the variable
*/
private VariableLimits getLimits(VariableBean var)
{
    // Returns null when the variable stores no limits. Otherwise the bytes are read as a
    // Java-serialized VariableLimits, and an I/O or class-loading failure becomes an
    // ExceptionAdapter wrapping CORE220.
    VariableLimits limits = null;
    byte[] o = var.getLimits();
    if (o != null)
    {

        try
        {
            ObjectInputStream in =
                new ObjectInputStream(new ByteArrayInputStream(o));

            limits = (VariableLimits) in.readObject();
        }
        catch (IOException e)
        {
            throw new ExceptionAdapter(new CoreException("CORE220",null));

        }
        catch (ClassNotFoundException e)
        {
            throw new ExceptionAdapter(new CoreException("CORE220",null));

        }
    }
    return limits;
}

/**
 * Fixed answers: getTemplatePromptXML returns no prompt XML, getDimensions returns an empty
 * dimension list, and getDimensionForShortDim returns its argument unchanged.
 */
public String getTemplatePromptXML(int id)
{
	return "";
}

public String[] getDimensions()
{
	return new String[0];
}

public String getDimensionForShortDim(String shortDim)
{
	return shortDim;
}

} // HBRFixResolver
