/*
 * Loads a catalogue of SAL functions and commands from an XML file, once per process, and serves
 * lookups from static sorted maps. init parses the file found under the HBR_HOME system property
 * and walks each SALFunctions element with nested DOM node iterators: functions first, then
 * parameter lists, parameters and value choices. Along the way it replaces function descriptions,
 * and parameter descriptions and abbreviations, with locale resources looked up by keys built from
 * the function name and the parameter position. After parsing, init groups the functions by
 * category. All state is static and filled by init, so the getters return empty or null results
 * until init has run; getFuncParams calls init itself.
 */
package com.brinera.hbr.graphical;

import com.brinera.hbr.common.ConfigurationManager;
import com.brinera.hbr.common.HBRLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.w3c.dom.traversal.DocumentTraversal;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.NodeIterator;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * This class parses an XML Document containing SAL Function information and provides
 * methods for getting the functions and their parameters.
 */
public class SALFunctionStore {
	/**
	 * Used by getFuncParams and main to log failures with message key CORE303 and a stack trace.
	 */
	private static final HBRLogger logger =
		HBRLogger.getLogger(SALFunctionStore.class.getName());
	/**
	 * Resolved against the HBR_HOME system property in init.
	 */
	private static final String xmlFile = "fs6S.xml";
	/**
	 * Kept static because each helper creates its node iterator from this document.
	 */
	private static Document document;
	/**
	 * Keyed by the FName text exactly as it appears in the XML. Because it is a TreeMap, its keys
	 * iterate in sorted order, and a later function with the same name replaces the earlier entry.
	 */
	private static TreeMap functions = new TreeMap();
	/**
	 * Maps a category name to a Vector of Function objects; filled only after the whole file is
	 * parsed.
	 */
	private static TreeMap functionsByCat = new TreeMap();
	/**
	 * Holds the functions whose category is one of the three numeric constants, keyed by FName.
	 */
	private static TreeMap numericFunctions = new TreeMap();

	/**
	 * One parsed function. Fields hold the XML text, except FDescription, which ends up holding
	 * the resource text.
	 */
	public static class Function {
		public String FName;
		public String FDescription;
		public String FAbbreviation;
		public String FHelpId; 
		public String FFunctionType;
		public String FFunctionCategory;
		public String FReturnType;
		public String FGPFlag;
		public String FEssbaseVersion;
		public ParameterList FParameterList;

		/**
		 * @see java.lang.Object#toString()
		 */
		public String toString() {
			// Returning the name makes printed Vectors of functions show their names, as main
			// relies on.
			return FName;
		}
	}

	/**
	 * Enclosure and separator strings for a call, plus Parameters, a Vector of Parameter in
	 * document order; Parameters stays null unless a Parameters element with children was found.
	 */
	public static class ParameterList {
		String PLLeftEnclosure;
		String PLSeparator;
		String PLRightEnclosure;
		String PLFunctionSeparator;
		Vector Parameters;
	}

	/**
	 * One parameter; PValues stays null unless a PValues element with children was found.
	 */
	public static class Parameter {
		public String PName;
		public String PDescription;
		public String PAbbreviation;
		public String PParameterType;
		public String POptional;
		public String PCanDefault;
		public String PRepeatable;
		public String PPrompt;
		public String PDefaultDimensionTag;
		public Vector PValues=null;
	}

	public static class PValue {
		public String PVID;
		public String PVValue;

		/**
		 * @see java.lang.Object#toString()
		 */
		public String toString() {
			return PVValue;
		}

	}

	/**
	 * Element names that the parser compares with getNodeName using case-sensitive equals.
	 */
	public static String FName = "FName";
	public static String FDescription = "FDescription";
	public static String FAbbreviation = "FAbbreviation";
	public static String FHelpId = "FHelpId";
	public static String FFunctionType = "FFunctionType";
	public static String FFunctionCategory = "FFunctionCategory";
	public static String FReturnType = "FReturnType";
	public static String FGPFlag = "FGPFlag";
	public static String FEssbaseVersion = "FEssbaseVersion";
	public static String FParameterList = "FParameterList";
	public static String PLLeftEnclosure = "PLLeftEnclosure";
	public static String PLSeparator = "PLSeparator";
	public static String PLRightEnclosure = "PLRightEnclosure";
	public static String PLFunctionSeparator = "PLFunctionSeparator";
	public static String Parameters = "Parameters";
	public static String PName = "PName";
	public static String PDescription = "PDescription";
	public static String PAbbreviation = "PAbbreviation";
	public static String PParameterType = "PParameterType";
	public static String POptional = "POptional";
	public static String PCanDefault = "PCanDefault";
	public static String PRepeatable = "PRepeatable";
	public static String PPrompt = "PPrompt";
	public static String PDefaultDimensionTag = "PDefaultDimensionTag";
	public static String PValues = "PValues";
	public static String PVID = "PVID";
	public static String PVValue = "PVValue";
	/**
	 * One-based position of the current parameter within the current function: reset at each FName
	 * and incremented at each PName, so the first parameter is 1. It feeds the resource keys.
	 */
	private static int paramCount = 0;
	//resourcekeys are of the form <funcName>_description or for parameters
	//<funcName>_param<paramNumber>_description. The following strings will be appended
	//to function names or function name + param number and parm name.
	private static String abbreviation= "_abbreviation";
	private static String description= "_description";
	private static String param = "_param";
	/**
	 * Trimmed name of the function being parsed, read by processParameters, so parameter keys
	 * belong to the most recent FName before them in document order.
	 */
	private static String functionName;
	public static final String mathCategory = "FUNCCAT_MATHEMATICAL";
	public static final String finCategory = "FUNCCAT_FINANCIAL";
	public static final String statCategory = "FUNCCAT_STATISTICAL";

	/**
	 * Set only after a full parse, so a parse exception leaves it false and a later init call
	 * tries again.
	 */
	private static boolean inited = false;
	/**
	 * Parse the xml file and build a map of functions.
	 */
	public static void init() throws SAXException, IOException {
		if (!inited) {
			DOMParser parser = new DOMParser();
			String xmlPath =
				System.getProperty("HBR_HOME")
					+ ConfigurationManager.fileSeparator
					+ xmlFile;
			// The stream is closed in the finally block even if parsing throws.
			FileInputStream fis = new FileInputStream(new File(xmlPath));
			try {
				parser.parse(new InputSource(fis));
			} finally {
				fis.close();
			}
			document = parser.getDocument();

			// Searches the whole document; each matching element is then traversed separately into
			// the same maps.
			NodeList nl = document.getElementsByTagName("SALFunctions");
			if (nl == null)
				return;
			for (int i = 0; i < nl.getLength(); i++) {
				org.w3c.dom.Node node = nl.item(i);
				buildFunctionMap(node);		
			}
			// Runs after every SALFunctions element has been traversed, so the grouping sees all
			// functions.
			buildFunctionMapByCategory();
			inited = true;
		}

	}

	public static Vector getFunctions() {
		Vector rv = new Vector();
		String strName="";
		for (Iterator it = getFunctionKeys().iterator(); it.hasNext();) {
			strName = (String)it.next();
			strName = strName.trim();
			if(strName.startsWith("@"))
				rv.addElement(strName);
		}
		return rv;
	}
	
	/**
	 * The complement of getFunctions: trimmed names that do not start with "@".
	 */
	public static Vector getCommands() {
		Vector rv = new Vector();
		String strName="";
		for (Iterator it = getFunctionKeys().iterator(); it.hasNext();) {
			strName = (String)it.next();
			strName = strName.trim();
			if(!strName.startsWith("@"))
				rv.addElement(strName);
		}
		return rv;
	}
	
	/**
	 * TreeMap.keySet is a live view of the map, not a copy.
	 */
	public static Set getFunctionKeys() {
		return functions.keySet();
	}
	
	/**
	 * Returns the shared map itself, not a copy.
	 */
	public static TreeMap getFunctionsByCat() {
		return functionsByCat;
	}
	
	public static TreeMap getNumericFunctions() {
		return numericFunctions;
	}

	/**
	 * Exact-key lookup on the untrimmed XML name; returns null for an unknown name or before init.
	 */
	public static Function getFunction(String fName) {
		return (Function) functions.get(fName);
	}
	
	/**
	 * init is a no-op once the data is loaded. Any exception raised while loading or while reading
	 * the entry is logged, and the empty Vector is returned.
	 */
	public static Vector getFuncParams(String fName) {
		Vector params = new Vector();
		try {
		SALFunctionStore.init();	
		Function func = getFunction(fName);
		// A function whose parameter list has no Parameters vector gets the empty Vector.
		params = func.FParameterList.Parameters != null ? func.FParameterList.Parameters : params;
		}catch (Exception e) {
			logger.warning("CORE303", new String[] { e.getLocalizedMessage()});
			logger.logStackTrace(e);
		}
		return params;
	}

	/**
	 * The iterator visits every descendant of the node in document order, including those inside
	 * parameter lists. Those nested tags match none of the branches here, so each element is
	 * handled once, by the helper that owns it.
	 */
	private static void buildFunctionMap(org.w3c.dom.Node node) {
		DocumentTraversal traverser = (DocumentTraversal) document;
		NodeIterator iterator =
			traverser.createNodeIterator(node, NodeFilter.SHOW_ALL, null, true);
		org.w3c.dom.Node n = null;
		Function curFunction = null;
		while ((n = iterator.nextNode()) != null) {
			String tagName = n.getNodeName();
			// An FName starts a new function, and the tags that follow fill it until the next
			// FName.
			if (tagName.equals(FName)) {
				paramCount=0;
				curFunction = new Function();
				functions.put(n.getFirstChild().getNodeValue(), curFunction);
				curFunction.FName = n.getFirstChild().getNodeValue();
				functionName= (curFunction.FName).trim();
			} else if (tagName.equals(FDescription)) {
				if (curFunction != null && n.hasChildNodes()) {
					curFunction.FDescription = n.getFirstChild().getNodeValue();
				}
				// The XML description is overwritten with the resource text; for example, the name
				// "A B" becomes the key "A_B_description".
				String key= buildFuncKey(replaceSpaces((curFunction.FName).trim()));
				curFunction.FDescription = ConfigurationManager.getSALFSResource(key,Locale.getDefault());
			} else if (tagName.equals(FAbbreviation)) {
				if (curFunction != null && n.hasChildNodes()) {
					curFunction.FAbbreviation = n.getFirstChild().getNodeValue();
				}
			} else if (tagName.equals(FHelpId)) {
				if (curFunction != null && n.hasChildNodes()) {
					curFunction.FHelpId = n.getFirstChild().getNodeValue();
				}
			} else if (tagName.equals(FFunctionType)) {
				if (curFunction != null && n.hasChildNodes()) {
					curFunction.FFunctionType = n.getFirstChild().getNodeValue();
				}
			} else if (tagName.equals(FFunctionCategory)) {
				if (curFunction != null && n.hasChildNodes()) {
					curFunction.FFunctionCategory = n.getFirstChild().getNodeValue();
					// Registers the function as numeric when its category is mathematical,
					// financial or statistical.
					if( categoryIsNumeric(curFunction.FFunctionCategory))
						SALFunctionStore.numericFunctions.put(curFunction.FName,curFunction);
				}
			} else if (tagName.equals(FReturnType)) {
				if (curFunction != null && n.hasChildNodes()) {
					curFunction.FReturnType = n.getFirstChild().getNodeValue();
				}
			} else if (tagName.equals(FGPFlag)) {
				if (curFunction != null && n.hasChildNodes()) {
					curFunction.FGPFlag = n.getFirstChild().getNodeValue();
				}
			} else if (tagName.equals(FEssbaseVersion)) {
				if (curFunction != null && n.hasChildNodes()) {
					curFunction.FEssbaseVersion = n.getFirstChild().getNodeValue();
				}
			} else if (tagName.equals(FParameterList)) {
				// The parameter list gets its own iterator, rooted at this element.
				if (curFunction != null && n.hasChildNodes()) {
					curFunction.FParameterList = new ParameterList();
					processParamList(n, curFunction.FParameterList);
				}
			}
		}
	}
	
	/**
	 * Exact, case-sensitive comparison with the three category constants.
	 */
	private static boolean categoryIsNumeric(String cat) {
		return cat.equals(mathCategory)||cat.equals(finCategory)||cat.equals(statCategory);
	}

	private static void processParamList(
		org.w3c.dom.Node paramListNode,
		ParameterList paramList) {
		DocumentTraversal traverser = (DocumentTraversal) document;
		NodeIterator nIter =
			traverser.createNodeIterator(
				paramListNode,
				NodeFilter.SHOW_ALL,
				null,
				true);
		org.w3c.dom.Node n = null;
		while ((n = nIter.nextNode()) != null) {
			String tagName = n.getNodeName();
			if (tagName.equals(PLLeftEnclosure)) {
				if (paramList != null && n.hasChildNodes()) {
					paramList.PLLeftEnclosure = n.getFirstChild().getNodeValue();
				}
			} else if (tagName.equals(PLSeparator)) {
				if (paramList != null && n.hasChildNodes()) {
					paramList.PLSeparator = n.getFirstChild().getNodeValue();
				}
			} else if (tagName.equals(PLRightEnclosure)) {
				if (paramList != null && n.hasChildNodes()) {
					paramList.PLRightEnclosure = n.getFirstChild().getNodeValue();
				}
			} else if (tagName.equals(PLFunctionSeparator)) {
				if (paramList != null && n.hasChildNodes()) {
					paramList.PLFunctionSeparator = n.getFirstChild().getNodeValue();
				}
			} else if (tagName.equals(Parameters)) {
				if (paramList != null && n.hasChildNodes()) {
					paramList.Parameters = new Vector();
					processParameters(n, paramList.Parameters);
				}
			}
		}
	}

	/**
	 * Each PName starts a new Parameter and appends it at once, so the vector keeps document
	 * order.
	 */
	private static void processParameters(org.w3c.dom.Node paramNode, Vector p) {
		DocumentTraversal traverser = (DocumentTraversal) document;
		NodeIterator nIter =
			traverser.createNodeIterator(
				paramNode,
				NodeFilter.SHOW_ALL,
				null,
				true);
		org.w3c.dom.Node n = null;
		Parameter curParam = null;
		while ((n = nIter.nextNode()) != null) {
			String tagName = n.getNodeName();
			if (tagName.equals(PName)) {
				paramCount++;
				curParam = new Parameter();
				p.addElement(curParam);
				curParam.PName = n.getFirstChild().getNodeValue();
			} else if (tagName.equals(PDescription)) {
				if (curParam != null && n.hasChildNodes()) {
					curParam.PDescription = n.getFirstChild().getNodeValue();
					// The XML text is replaced by a resource; for example, the second parameter of
					// "@ABS" uses the key "@ABS_param2_description".
					curParam.PDescription = ConfigurationManager.getSALFSResource(buildParamKey(replaceSpaces(functionName),paramCount,true),Locale.getDefault());
				}
			} else if (tagName.equals(PAbbreviation)) {
				if (curParam != null && n.hasChildNodes()) {
					curParam.PAbbreviation = n.getFirstChild().getNodeValue();
					// Same scheme as the description, with the suffix "_abbreviation", for example
					// "@ABS_param2_abbreviation".
					curParam.PAbbreviation = ConfigurationManager.getSALFSResource(buildParamKey(replaceSpaces(functionName),paramCount,false),Locale.getDefault());
				}
			} else if (tagName.equals(PParameterType)) {
				if (curParam != null && n.hasChildNodes()) {
					curParam.PParameterType = n.getFirstChild().getNodeValue();
				}
			} else if (tagName.equals(POptional)) {
				if (curParam != null && n.hasChildNodes()) {
					curParam.POptional = n.getFirstChild().getNodeValue();
				}
			} else if (tagName.equals(PCanDefault)) {
				if (curParam != null && n.hasChildNodes()) {
					curParam.PCanDefault = n.getFirstChild().getNodeValue();
				}
			} else if (tagName.equals(PRepeatable)) {
				if (curParam != null && n.hasChildNodes()) {
					curParam.PRepeatable = n.getFirstChild().getNodeValue();
				}
			} else if (tagName.equals(PPrompt)) {
				if (curParam != null && n.hasChildNodes()) {
					curParam.PPrompt = n.getFirstChild().getNodeValue();
				}
			} else if (tagName.equals(PDefaultDimensionTag)) {
				if (curParam != null && n.hasChildNodes()) {
					curParam.PDefaultDimensionTag = n.getFirstChild().getNodeValue();
				}
			} else if (tagName.equals(PValues)) {
				if (curParam != null && n.hasChildNodes()) {
					curParam.PValues = new Vector();
					processPValues(n, curParam.PValues);
				}
			}
		}
	}

	/**
	 * Each PVID starts a new value, and the PVValue that follows fills it.
	 */
	private static void processPValues(org.w3c.dom.Node paramNode, Vector pv) {
		DocumentTraversal dt = (DocumentTraversal) document;
		NodeIterator nIter =
			dt.createNodeIterator(paramNode, NodeFilter.SHOW_ALL, null, true);
		org.w3c.dom.Node n = null;
		PValue curPValue = null;
		while ((n = nIter.nextNode()) != null) {
			String tagName = n.getNodeName();
			if (tagName.equals(PVID)) {
				curPValue = new PValue();
				pv.addElement(curPValue);
				curPValue.PVID = n.getFirstChild().getNodeValue();
			} else if (tagName.equals(PVValue)) {
				if (curPValue != null && n.hasChildNodes()) {
					curPValue.PVValue = n.getFirstChild().getNodeValue();
				}
			}
		}
	}
	
	/**
	 * Walks the names in sorted order, so each category's Vector lists its functions by name.
	 */
	private static void buildFunctionMapByCategory(){
		for (Iterator it = getFunctionKeys().iterator(); it.hasNext();) {
			Function curFunction = getFunction((String)it.next());
			Vector v = (Vector)functionsByCat.get(curFunction.FFunctionCategory);
			if(v==null){
				v=new Vector();
				functionsByCat.put(curFunction.FFunctionCategory,v);
			}
			v.addElement(curFunction);
		}
	}

	private static String buildFuncKey(String name){
		return name+description;
	}
	
	/**
	 * desFlag picks the "_description" suffix when true and "_abbreviation" when false, after the
	 * name, "_param" and the count.
	 */
	private static String buildParamKey(String fName,int count,boolean desFlag){
		if(desFlag)
			return fName+param+count+description;
		else
			return fName+param+count+abbreviation;
	}
	
	/**
	 * Spaces become underscores so that names can be used in resource keys.
	 */
	private static String replaceSpaces(String fName){
		if(fName.indexOf(' ') != -1)
			fName = fName.replaceAll(" ","_");
		return fName;
	}

	//For testing only
	public static void main(String args[]) {
		// Client configuration is initialised before init, then functions, commands, the "@ABS"
		// entry and each category are printed.
		try {
			ConfigurationManager.initClient(false);
			SALFunctionStore.init();
			System.out.println(Locale.getDefault());
			Vector funcVector = SALFunctionStore.getFunctions();
			System.out.println(funcVector);
			Vector cmndVector = SALFunctionStore.getCommands();
			System.out.println(cmndVector);
			Function abs = SALFunctionStore.getFunction("@ABS");
			System.out.println(abs);
			for (Iterator it = functionsByCat.keySet().iterator(); it.hasNext();) {
				String catName = ((String)it.next()).trim();
				Vector temp = (Vector)functionsByCat.get(catName);
				System.out.println("Category: "+catName+",Functions: "+temp);	
			}
		} catch (SAXException se) {
			logger.warning("CORE303", new String[] { se.getLocalizedMessage()});
			logger.logStackTrace(se);
		}catch (IOException ie) {
			logger.warning("CORE303", new String[] { ie.getLocalizedMessage()});
			logger.logStackTrace(ie);
		}
	}
}
