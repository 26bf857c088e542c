/*
 * A command-line tool and static API that signs on to an Essbase server through its Java API and
 * fetches the server-wide CDF/CDM entries and then those of one application, each as a string
 * array. It turns them into an unattached "functions" DOM element. main fills the static fields
 * through parseArgs, builds an empty document, calls getCdfCdm and writes the result to a file
 * named after the application. Each entry array is read by position (name, spec, description,
 * category, scope), and the parenthesized list in the spec becomes numbered parameter elements.
 * Failures are wrapped in the unchecked CdfCdmException.
 */
package com.brinera.hbr.migrate;

import com.essbase.api.base.EssException;
import com.essbase.api.datasource.IEssOlapApplication;
import com.essbase.api.datasource.IEssOlapServer;
import com.essbase.api.domain.IEssDomain;
import com.essbase.api.session.IEssbase;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** This class extracts the Calculation Mgr Cdf and Cdm and writes to an xml file
 * */

public class CalcMgrCdfCdmExtractor
{
	/**
	 * Element names of the output XML; the name attributes are set as literals in
	 * generateXMLDocument.
	 */
	private static final String FUNCTIONS = "functions";
	private static final String FUNCTION = "function";
	private static final String DESCRIPTION = "description";
	private static final String SPEC = "spec";
	private static final String CDF = "cdf";
	private static final String CDM = "cdm";
	private static final String CATEGORY = "category";
	private static final String SCOPE = "scope";
	private static final String PARAMETERS = "parameters";
	private static final String PARAMETERLIST = "parameterlist";
	private static final String PARAMETER = "parameter";
	private static final String PARAMTYPE = "paramtype";
	private static final String PARAMVALTYPE = "paramvaluetype";
	/**
	 * Filled only by parseArgs and read only by main; getCdfCdm and getCDF_CDM take their values
	 * as arguments instead.
	 */
	private static String s_userName = null;
	private static String s_password = null;
	private static String s_appName = null;
	private static String s_analyticSvrName = null;
	/**
	 * Passed as the provider argument of signOn.
	 */
	private static String s_provider = "Embedded";

    /**
     * Any exception from getCDF_CDM, including a CdfCdmException, is wrapped in a new
     * CdfCdmException. The returned element belongs to the document but is not attached; the
     * caller must append it.
     */
    public static Element getCdfCdm(String username, String password, String analyticSvrName, String applicationName, Document document)
	{
    	ArrayList cdfCdmList = null;
    	try {
    		cdfCdmList = getCDF_CDM(username, password, analyticSvrName, applicationName);
    	}catch(Exception e){
    		throw new CdfCdmException("Error in getCDF_CDM method ", e);
    	}
    	
		return generateXMLDocument(cdfCdmList, document);   	  	
	}
    
    /**
	 * A method to call JAPI to get CDM and CDF.
	 */
    public static ArrayList getCDF_CDM(String userName, String password, String analyticSvrName, String applicationName) throws CdfCdmException
    {
    	// The connect step has its own try block, so a failed connect signs off at once. The fetch
    	// step's finally block disconnects and signs off whether the fetch succeeds or fails.
    	IEssOlapServer olapServer = null;
    	IEssbase ess = null;
    	ArrayList list = new ArrayList();
		try 
		{						
		    ess = IEssbase.Home.create("11.1.2.3.000") ;
		    IEssDomain dom = ess.signOn(userName, password, false,
				    null, s_provider);
		    
		    olapServer = dom.getOlapServer(analyticSvrName);
		    olapServer.connect();
		}
		catch (EssException ex)
		{
			try {
				if (ess != null && ess.isSignedOn()) ess.signOff();
			} catch (EssException e) {
				// ignore
			}
			throw new CdfCdmException("Error in getting connection ", ex);
		}

		try
		{
			// If the server reports it is not connected, the empty list is returned without an
			// error.
			if (olapServer.isConnected()) 
			{
				//Fetch the common cdf/cdm
				String[][] cdfs = olapServer.getCDM_CDF();
				if (cdfs != null) 
				{
					for (int i = 0; i < cdfs.length; i++) 
						list.add(cdfs[i]);
				}
				//Fetch application specific cdf/cdm
				IEssOlapApplication app = olapServer.getApplication(applicationName);
				// Server-wide entries are added first and application entries after them, with no
				// merging of duplicates. A null application leaves only the server-wide entries.
				if(app != null) 
				{
					String[][] appcdfs =app.getCDM_CDF();
					if (appcdfs != null) 
					{
						for (int i = 0; i < appcdfs.length; i++) 
							list.add(appcdfs[i]);
					}	
				}
			}			
		} catch (EssException ex)
		{
			throw new CdfCdmException("Error in getting CDF_CDM from olap server", ex);
		} finally {
			// Errors during cleanup are ignored so that they cannot replace the fetch exception or
			// discard the fetched list.
			try {
				if (olapServer != null
						&& olapServer.isConnected()) olapServer.disconnect();
			} catch (EssException e) {
				// ignore
			}
			try {
				if (ess != null && ess.isSignedOn()) ess.signOff();
			} catch (EssException e) {
				// ignore
			}

		}
		return list;
    }
    
    private static ArrayList getParameters(String sSpec)
    {
    	ArrayList list = new ArrayList();
    	int beginParamIndex = sSpec.indexOf("(", 0);
		int endParamIndex = sSpec.lastIndexOf(")");
		if(beginParamIndex > 0 && endParamIndex > 0) 
		{
			//get the paraMeters from start paren to end
			String sParams = sSpec.substring(beginParamIndex +1, endParamIndex).trim();
			StringTokenizer st = new StringTokenizer(sParams, ",");
			while(st.hasMoreElements())
			{
				String token = st.nextToken().trim();
				Parameter param = new Parameter();
				// Only a leading "out " marks an out parameter; "in " and anything else become
				// "in".
				if(token.startsWith("out ")) param.setValueType("out");
				else if(token.startsWith("in ")) param.setValueType("in");
				else param.setValueType("in");
				param.setType("");
				list.add(param);
			}
		}		
    	return list;
    }
    
    /**
     * A null list returns null. Any failure while building, such as an entry array shorter than
     * five strings, is wrapped in CdfCdmException.
     */
    private static Element generateXMLDocument(ArrayList list, Document xmldocument)
    {
    	// Create the xml element of the cdf/cdm entries
    	if(list == null) return null;
    	Element ele = xmldocument.createElement(FUNCTIONS);
		
    	try
		{
			for(int i = 0; i < list.size(); i++)
			{
				// Entry layout by index: 0 name, 1 spec, 2 description, 3 category, 4 scope.
				String[] cdfCdmInfo = (String[])list.get(i);
				// Get the name and append it as an attribute
				Element fn = xmldocument.createElement(FUNCTION);
				fn.setAttribute("name", cdfCdmInfo[0]);
				
				// Append description as a child node
				Element desc = xmldocument.createElement(DESCRIPTION);;
				desc.appendChild(xmldocument.createTextNode(cdfCdmInfo[2]));
				fn.appendChild(desc);
				
				// Append spec as a child node
				Element spec = xmldocument.createElement(SPEC);
				spec.appendChild(xmldocument.createTextNode(cdfCdmInfo[1]));
				fn.appendChild(spec);
				
				// Append category as a child node
				Element cat = xmldocument.createElement(CATEGORY);
				cat.appendChild(xmldocument.createTextNode(cdfCdmInfo[3]));
				fn.appendChild(cat);
				
				// Append scope as a child node
				Element scope = xmldocument.createElement(SCOPE);
				scope.appendChild(xmldocument.createTextNode(cdfCdmInfo[4]));
				fn.appendChild(scope);
				
				// Nesting is parameterlist, then a single parameters element, then one parameter
				// element per parsed token.
				Element paramList = xmldocument.createElement(PARAMETERLIST);
				Element params = xmldocument.createElement(PARAMETERS);
				paramList.appendChild(params);
				
				ArrayList parameterList = getParameters(cdfCdmInfo[1]);
				for(int j = 0; j<parameterList.size(); j++) 
				{
					Parameter param = (Parameter)parameterList.get(j);
					Element p = xmldocument.createElement(PARAMETER);
					// The spec's own parameter names are not kept, so parameters are numbered by
					// position: param1, param2 and so on.
					p.setAttribute("name", "param" + (j +1));
					Element type = xmldocument.createElement(PARAMTYPE);
					type.appendChild(xmldocument.createTextNode(param.getType()));
					Element valType = xmldocument.createElement(PARAMVALTYPE);
					valType.appendChild(xmldocument.createTextNode(param.getValueType()));
					p.appendChild(type);
					p.appendChild(valType);
					params.appendChild(p);
				}
				fn.appendChild(paramList);
				ele.appendChild(fn);
			}
			return ele;
		}
		catch(Exception e)
		{
			throw new CdfCdmException("Error in generateXMLDocument method ", e);
		}
    }
    
    /**
     * A nonzero code from parseArgs ends the process before any connection is made. Exceptions
     * caught below are printed to standard output and leave exitCode unchanged.
     */
    public static void main(String args[])
	{
    	Document mdoc = null;
    	int exitCode = 0;
    	FileWriter writer = null;
    	
    	exitCode = CalcMgrCdfCdmExtractor.parseArgs(args);
    	if (exitCode != 0)
    	    System.exit(exitCode);
    	
		try
		{
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
			mdoc = documentBuilder.newDocument();		
			
			Element ele = CalcMgrCdfCdmExtractor.getCdfCdm(s_userName, s_password, s_analyticSvrName, s_appName, mdoc);
        	mdoc.appendChild(ele);
			
	    	// A relative path in the working directory: application "plan1" gives PLAN1CDFCDM.xml.
	    	File xmldoc = new File(s_appName.toUpperCase()+"cdfcdm".toUpperCase()+".xml");
			// Overwrites any existing file, because append is false.
			writer = new FileWriter(xmldoc, false);
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			// A transformer made without a stylesheet copies the DOM to the writer unchanged.
			Transformer transformer = transformerFactory.newTransformer();
			DOMSource source = new DOMSource(mdoc);
			StreamResult result = new StreamResult(writer);
			transformer.transform(source, result);		    			
										
		} catch (TransformerConfigurationException tce) {
		    System.out.println(tce.getMessage());
		} catch (TransformerException te) {
		    System.out.println(te.getMessage());
		} catch (ParserConfigurationException pce) {
		    System.out.println(pce.getMessage());
		} catch (IOException ioe) {
		    System.out.println(ioe.getMessage());
		}	catch (CdfCdmException ere) {
		    System.out.println(ere.getMessage());
		} finally {
			// Closing in finally releases the file even if the transform or the fetch fails.
			if(writer != null) 
				try{ writer.close(); }
				catch(IOException ioe) {
					System.out.println("Exception while closing file writer" + ioe.getMessage());
					}
		}
		
		System.exit(exitCode);    	
    }	
    
	/**
	 * Returns 0 when the arguments are usable and 1 otherwise, showing usage on any error.
	 * Unrecognized arguments are ignored, and a repeated option overwrites the earlier value.
	 * bError is never set inside the loop, so every argument is read.
	 */
	static int parseArgs(String[] args)
	{

	    int rc = 0;
	    String str = null;
	    boolean bUsage = false;
	    boolean bError = false;

	    if (args != null && args.length > 0)
	    {
		// Process command line parms	
		for (int i=0; !bError && i < args.length; i++)
		{
		    str = args[i];
		    if(str != null)
		    {
			// The match is case-insensitive: "/a:Plan" sets s_appName to "Plan".
			if (str.regionMatches(true, 0, "/A:", 0, 3))
			    s_appName = str.substring(3);
			else if (str.regionMatches(true, 0, "/U:", 0, 3))
			    s_userName = str.substring(3);
			else if (str.regionMatches(true, 0, "/P:", 0, 3))
			    s_password = str.substring(3);
			else if (str.regionMatches(true, 0, "/S:", 0, 3))
			    s_analyticSvrName = str.substring(3);	
			
			else if (str.equalsIgnoreCase("/?")) 
			    bUsage = true;
		    }
		}

		// Check for required arguments
		if (!bError && !bUsage)
		{
		    // User, application and server are checked in that order, and only the first missing
		    // one is reported. With "/?" these checks are skipped.
		    if (s_userName == null || "".equals(s_userName))
		    {
			bError = true;
			System.err.println("User name must be specified.");
		    }
		    else if (s_appName == null || "".equals(s_appName))
		    {
			bError = true;
			System.err.println("Application name must be specified.");
		    }
		    else if (s_analyticSvrName == null || "".equals(s_analyticSvrName)) 
		    {
			bError = true;
			System.err.println("Server name must be specified.");
		    }
		}

	    }
	    else
		bError = true;

	    if (bError || bUsage)
	    {
		rc = 1;
		CalcMgrCdfCdmExtractor.showUsage();
	    }

	    // Help is shown only when explicitly requested
	    if (bUsage)
	    {
		rc = 1;
		showHelp();
	    }

	    return rc;
	}

	private static void showUsage()
	{
	    System.out.println("");	
	    System.out.println("Usage: CalcMgrCdfExtractor /A:appname /U:username /P:password /S:server");
		
	    System.out.println("      /?       Show Help");
	}

    private static void showHelp()
    {
        System.out.println("");	
        System.out.println("Options:");
        System.out.println("      /A       Hyperion Planning application name");
        System.out.println("      /U       Administrator user name");
        System.out.println("      /P       Administrator password");
        System.out.println("      /S       Analytic Server Name");
    }

    /**
     * Unchecked, so the static methods can throw it without declaring it; getMessage returns the
     * same value as the inherited one.
     */
    public static class CdfCdmException extends RuntimeException {

	public CdfCdmException(String msg, Throwable e) {
		super(msg,e);
	}
	public CdfCdmException() {
		super();
	}
	public String getMessage() {
		return super.getMessage();
	}	
	}
    
	/**
	 * getParameters sets only type and valueType, so isOptional stays false for every parsed
	 * parameter.
	 */
	public static class Parameter
	{

		private String type;
		private boolean isOptional = false;
		private String valueType;

		public String getType()
		{
			return type;
		}

		public void setType(String type)
		{
			this.type = type;
		}

		public String getValueType()
		{
			return valueType;
		}

		public void setValueType(String valueType)
		{
			this.valueType = valueType;
		}

		public boolean getIsOptional()
		{
			return isOptional;
		}

		public void setIsOptional(boolean isOptional)
		{
			this.isOptional = isOptional;
		}	

	}
}
