/*
 * Locates the two property files to migrate by reading <upgrade dir>/info/listing.xml.
 * parseListingXML opens the file through getInputStream, parses it into a DOM with Xerces, and
 * walks the first artifactListing element in parseXMLElements, which fills the LWA and DB
 * connection path and name fields. The getters return useful values only after that call.
 * xmlBasePath and filePath are static, so constructing a second instance changes the base path
 * that every instance sees.
 */
package com.brinera.hbr.utils;

import com.brinera.hbr.common.ConfigurationManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.traversal.DocumentTraversal;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.NodeIterator;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Parses listing.xml and gets paths of LWA and DBConn
 */
public class RegistryXMLPathFinder {
   
    private static String listingXmlFileName = "listing.xml";
    private static String resourceDirectoryName = "resource";
    private static String fileSeparator = ConfigurationManager.fileSeparator;
	private Document serverdocument;
	private static String artifactListingNode = "artifactListing";
	private static String resourceNodeName = "resource";
	private static String name = "name";
	private static String id = "id";
	private static String path = "path";
	private static String xmlBasePath = null;
	private static String infoDir = "info";
	private static String propsAttr = "Properties";
	private static String idAttr = "Component.properties";
	private static String prePath = "/Shared Services Registry/Essbase/LWA@";
	private static String lwaP = "/LWA@";
	private static String filePath=null;
	/**
	 * These stay null unless parseXMLElements finds the matching resource.
	 */
	private String LwaFileName=null,LwaFilePath=null,dbFilePath=null;
	/**
	 * hostName_port is set once, from the first qualifying path, and is never reset, so a second
	 * parse on the same instance reuses it.
	 */
	private String dbFileName=null,hostName_port=null;
	private static String dbConn="/Db Conn";
	
	public RegistryXMLPathFinder(String hbrUpgradeDir)
    {
		xmlBasePath = hbrUpgradeDir;
    }
	
	public void parseListingXML() {
		InputStream inputStream = null;
		
		try {
			DOMParser parser = new DOMParser();
			// keep external entities and DTDs out of the parse
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			// The result is null when the info directory is missing; if info exists but holds no
			// listing.xml, a FileNotFoundException is thrown and caught below.
			inputStream = getInputStream(xmlBasePath, false);
			
			if (inputStream != null) {

				InputSource inputSource = new InputSource(inputStream);
				parser.parse(inputSource);

				serverdocument = parser.getDocument();

				NodeList artifactListings = serverdocument
						.getElementsByTagName(artifactListingNode);
				
				if (artifactListings != null) {
					// Only the first artifactListing element is searched.
					Node listingNode = artifactListings.item(0);
					parseXMLElements(listingNode);
				}

			} else {
				System.out
						.println("Error while reading listing.xml from the directory "
								+ xmlBasePath);
			}

		} catch (IOException ioe) {
			System.out
					.println("IoException while reading listing.xml from the directory "
							+ xmlBasePath);
		} catch (SAXException sax) {
			System.out
					.println("SAXException while reading listing.xml from the directory "
							+ xmlBasePath);
		} catch (Exception exp) {
			System.out
					.println("Exception while reading listing.xml from the directory "
							+ xmlBasePath);

		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException ioe) {
				}
			}
		}

	}
	
	private void parseXMLElements(Node node) {
	
		Node compID;
		NodeIterator nodeIterator = ((DocumentTraversal)serverdocument).
			   createNodeIterator(node, NodeFilter.SHOW_ALL, null, true);
		boolean lwaFileFound=false,dbFileFound=false;
		while ((compID = nodeIterator.nextNode()) != null) {
		
			if (compID.getNodeName().equals(resourceNodeName)) {

				if(compID.hasAttributes()) 
				{
					NamedNodeMap attrMap = compID.getAttributes();
					if(attrMap!=null)
					{
						Node nameAttr = attrMap.getNamedItem(name);
						Node idAttr1 =  attrMap.getNamedItem(id);
						Node pathAttr = attrMap.getNamedItem(path);
						
						if((nameAttr!=null)&&(idAttr1!=null)&&(pathAttr!=null))
						{
							// A resource qualifies only when its name is Properties and its id is
							// Component.properties.
							if(nameAttr.getNodeValue().equals(propsAttr) && idAttr1.getNodeValue().equals(idAttr))
							{
								filePath = pathAttr.getNodeValue();
								System.out.println("filePath is "+filePath);
								if(filePath.contains(prePath))
								{
								   if(hostName_port == null)
								   {
									   // The host-and-port value is everything after prePath in
									   // the first qualifying path. For example, if that path is
									   // prePath followed by h1:9000, hostName_port is h1:9000 and
									   // the expected LWA path is prePath + "h1:9000/LWA@h1:9000".
									   hostName_port = filePath.substring(prePath.length());
								   }
								   
								   System.out.println("HostName_Port is "+hostName_port);
								   
								   String CPath = new StringBuffer(prePath).append(hostName_port).append(lwaP).append(hostName_port).toString();
								   System.out.println("CPath is "+CPath);
								   
								   
						
								   if(filePath.equals(CPath))
								   {
									   lwaFileFound = true;
									   String propsAttrTemp =new StringBuffer(" (").append(propsAttr).append(")").toString();
									   LwaFilePath = filePath;
									   String idAttr1Temp = idAttr1.getNodeValue();
									   // " (Properties)" is inserted before the first dot of the
									   // id, so Component.properties becomes "Component
									   // (Properties).properties"; the id was already checked to
									   // equal that value, so a dot is always present.
									   LwaFileName = new StringBuffer(idAttr1Temp).insert(idAttr1Temp.indexOf("."),propsAttrTemp).toString();
									 
								   }
								   else
								   {
									   // The DB connection resource is the LWA path with /Db Conn
									   // appended.
									   CPath = new StringBuffer(prePath).append(hostName_port).append(lwaP).append(hostName_port).append(dbConn).toString();
									   
									   if(filePath.equals(CPath))
									   {
										   dbFileFound = true;
										   dbFilePath = filePath;
										   String propsAttrTemp =new StringBuffer(" (").append(propsAttr).append(")").toString();
										   String idAttr1Temp = idAttr1.getNodeValue();
										   dbFileName = new StringBuffer(idAttr1Temp).insert(idAttr1Temp.indexOf("."),propsAttrTemp).toString();
									   }
								   }
								 
								}
							
							}
						}
					}
					
				}
			}   
			   
			 // The walk stops early once both files are found; otherwise it covers the whole
			 // subtree, and any file not found leaves its fields null.
			 if(lwaFileFound && dbFileFound)
			 {
				 break;
			 }   
		}
	}

	/**
	 * Builds <xmlBasePath><sep>info<sep>listing.xml and returns null only when the info directory
	 * does not exist; the caller must close the returned stream.
	 */
	private InputStream getInputStream(String xmlBasePath, boolean fromOracleHome) throws IOException 
    {
		
		String customerComponentDir =  xmlBasePath + fileSeparator + infoDir;
		System.out.println("Xml Path is "+customerComponentDir);
		File customerXMLFile =  new File(customerComponentDir);
		
		if (customerXMLFile.isDirectory()) 
		{            
             customerComponentDir =  customerComponentDir+fileSeparator+listingXmlFileName;
             return new FileInputStream(new File(customerComponentDir));
		}
		else
            return null;
		
	}

	public String getLWAFileName()
	{
		return LwaFileName;
	}
	
	public String getLWAFilePath()
	{
		return LwaFilePath;
	}
	
	public String getDBFileName()
	{
		return dbFileName;
	}
	
	public String getDBFilePath()
	{
		return dbFilePath;
	}
	
	public String getXmlBasePath()
	{
		return xmlBasePath;
	}

}
