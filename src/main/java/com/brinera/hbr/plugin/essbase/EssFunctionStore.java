/*
 * Loads a function-metadata XML document once and flattens it into a sorted map from function name
 * to Function records, each with an optional ParameterList of Parameter entries. init picks the
 * source (a classpath resource, a file path, or a URL found by ConfigurationManager), parses it
 * with a DOM parser, and passes each "Functions" element to buildFunctionMap. buildFunctionMap,
 * processParamList and processParameters each walk a subtree in document order, and a name element
 * opens a new record that the elements after it fill in. The parsed document sits in a field only
 * while these walkers run and is cleared afterwards. getInstance creates the single instance
 * lazily under the class lock, and calls made after that ignore the file argument.
 */
package com.brinera.hbr.plugin.essbase;

import com.brinera.hbr.common.ConfigurationManager;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.excp.ExceptionAdapter;
import com.brinera.hbr.excp.ExceptionSeverity;
import com.brinera.hbr.excp.LanguageException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.traversal.DocumentTraversal;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.NodeIterator;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * This class parses the fs6E.xml file that contains all the metadata 
 * about Essbase functions.
 */
public class EssFunctionStore {

	/**
	 * Set by the constructor after init completes; getInstance returns whatever this holds.
	 */
	private static EssFunctionStore instance;

	/**
	 * Parsed DOM, needed only so the walkers can create NodeIterators from it; init sets it to
	 * null once the map is built, so the walkers cannot run after init.
	 */
	private Document document;
	
	/**
	 * Keyed by the text of each FName element; as a TreeMap it iterates in natural String order,
	 * and a repeated name replaces the earlier record.
	 */
	private TreeMap functions;
	
	private static final HBRLogger logger = HBRLogger
			.getLogger(EssFunctionStore.class.getName());
	
	/** Name of the fs xml data file. */
	protected static final String xmlFile = "fs6E.xml";
	
	/**
	 * Guards init and becomes true only after the map is built; if parsing throws, it stays false.
	 */
	private static boolean initialized = false;
	
	/**
	 * Element names compared with String.equals against each node name, so matching is exact and
	 * case-sensitive.
	 */
	private static String
		FName = "FName",
		FDescription = "FDescription",
		FAbbreviation = "FAbbreviation",
		FHelpId = "FHelpId",
		FFunctionType = "FFunctionType",
		FFunctionCategory = "FFunctionCategory",
		FReturnType = "FReturnType",
		FGPFlag = "FGPFlag",
		FEssbaseVersion = "FEssbaseVersion",
		FParameterList = "FParameterList";
	
	/**
	 * These names and the P-names below must stay distinct from the F-names, because the outer
	 * iterator in buildFunctionMap also visits parameter-list descendants and must match none of
	 * them.
	 */
	private static String
		PLLeftEnclosure = "PLLeftEnclosure",
		PLSeparator = "PLSeparator",
		PLRightEnclosure = "PLRightEnclosure",
		PLFunctionSeparator = "PLFunctionSeparator",
		Parameters = "Parameters";
	
	private static String
		PName = "PName",
		PDescription = "PDescription",
		PAbbreviation = "PAbbreviation",
		PParameterType = "PParameterType",
		POptional = "POptional",
		PCanDefault = "PCanDefault",
		PRepeatable = "PRepeatable",
		PPrompt = "PPrompt",
		PDefaultDimensionTag = "PDefaultDimensionTag";

	/**
	 * One record per FName element; each field holds the first child's text of the matching
	 * element, or stays null when that element is absent or empty.
	 */
	public static class Function {
		public String
			FName,
			FDescription,
			FAbbreviation,
			FHelpId,
			FFunctionType,
			FFunctionCategory,
			FReturnType,
			FGPFlag,
			FEssbaseVersion;
		public ParameterList FParameterList;
		
		/**
		 * Returns the name so lists and combo boxes holding records show it directly.
		 */
		public String toString() {
			return FName;
		}
	}
	
	/**
	 * Set on a Function only when its FParameterList element has children.
	 */
	public static class ParameterList {
		String
			PLLeftEnclosure,
			PLSeparator,
			PLRightEnclosure,
			PLFunctionSeparator;
		Vector Parameters;
	}
	
	public static class Parameter {
		String
			PName,
			PDescription,
			PAbbreviation,			
			PParameterType,
			POptional,
			PCanDefault,
			PRepeatable,
			PPrompt,
			PDefaultDimensionTag;
	}
	
	/** Constructor.
	 * 
	 * @param fileName the name of the fs xml file
	 */
	private EssFunctionStore(String fileName){
		// The constructor is reached only through getInstance, so this triggers only if a second
		// instance is created some other way.
		if (instance != null) {
			throw new RuntimeException("EssFunctionStore is a singleton. You should not create it.");
		}
		init(fileName);
		// Assigned only after init returns, so if init throws, instance stays null and the next
		// getInstance call tries again.
		instance = this;
	}
	
	/**
	 * Returns the special <code>EssFunctionStore</code> singleton instance and initialize it.
	 * 
	 * @param file
	 * @return the <code>EssFunctionStore</code> instance.
	 */
	public static synchronized EssFunctionStore getInstance(String file){
		// On the first call the file decides what is loaded; later calls return the existing
		// instance whatever file is passed.
		if (instance == null) {
			new EssFunctionStore(file);
		}
		return instance;
	}
	/**
	 * Returns the special <code>EssFunctionStore</code> singleton instance and initialize it.
	 * Uses the default file
	 * @return the <code>EssFunctionStore</code> instance.
	 */
	public static synchronized EssFunctionStore getInstance(){
		if (instance == null) {
			new EssFunctionStore(null);
		}
		return instance;
	}
	/**
	 * Parse the xml file.
	 *
	 */
	private synchronized void init(String fileName) {
		if (!initialized) {
			logger.entering();
			try {
				DOMParser parser = new DOMParser();
				// external entities are not resolved
				parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
				parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				// A null or empty name loads the file from the classpath root, where findURL below
				// also looks.
				if (fileName == null || fileName.length() == 0 ) {
					logger.logInfoMsg("Using fs6e.xml from classpath");
					InputStream stream = EssFunctionStore.class.getResourceAsStream("/" + xmlFile);
					parser.parse(new InputSource(stream));
				} else {
					Object[] args = new Object[] { fileName };
					logger.info("MD025", args );
					File f = new File(fileName);
					// If the path is not an existing file, the fallback looks up the default
					// fs6E.xml name and not the given name; for example, a missing
					// "/tmp/custom.xml" still loads fs6E.xml from the URL that findURL returns.
					if (f.exists()) {
						parser.parse(new InputSource(new FileInputStream(f)));
					} else {
						URL url = ConfigurationManager.findURL(xmlFile);
						InputStream stream = null;
						if ( url == null ) {
							  System.err.println("Unable to find 'fs6E.xml' in the classpath");
                              throw new ExceptionAdapter(new Exception("Unable to find fs6E.xml in the classpath") );
						} else {							
							System.out.println("Using file name = " + EssFunctionStore.xmlFile);
						}					
						stream = url.openStream();
						parser.parse(new InputSource(stream));
					}
				}
				document = parser.getDocument();
				// getElementsByTagName finds "Functions" elements at any depth, in document order,
				// and each is walked separately into the same map.
				NodeList nodes = document.getElementsByTagName("Functions");
				functions = new TreeMap();
				if (nodes == null) return;
				for (int i=0; i<nodes.getLength(); i++){
					buildFunctionMap(nodes.item(i));
				}
				// Releases the DOM tree; from here on only the map holds the data.
				document = null;
				initialized = true;
			} catch (SAXException e) {
				logger.severeStackExit("LAN001", null, "COMM001", e );
				throw new ExceptionAdapter( new LanguageException("LAN001", null, ExceptionSeverity.SEVERE, e));
			} catch (IOException e) {
				logger.severeStackExit("LAN001", null, "COMM001", e );
				throw new ExceptionAdapter(new LanguageException("LAN001", null, ExceptionSeverity.SEVERE, e));
			}			
			logger.exiting();
		}
	}
	/**
	 * @return TreeMap with the functions
	 */
	public Map getFunctions(){
		return functions;
	}
	/**
	 * Builds the functions map
	 * @param nod
	 */
	private void buildFunctionMap(Node nod) {
		logger.entering();
		// SHOW_ALL with entity expansion visits the node itself and every descendant, text nodes
		// included; text nodes are named "#text" and match no branch below.
		NodeIterator it = ((DocumentTraversal)document).createNodeIterator(
				nod, NodeFilter.SHOW_ALL, null, true);
		Node n = null;
		String nodeName = null;
		Function fcn = null;
		while ((n = it.nextNode()) != null) {
			nodeName = n.getNodeName();
			// FName starts a new record, and every following F-element attaches to it until the
			// next FName; for example, <FName>A</FName><FDescription>d</FDescription> puts key "A"
			// and then sets its description to "d".
			if (nodeName.equals(FName)) {
				fcn = new Function();
				functions.put(
						n.getFirstChild().getNodeValue(),
						fcn);
				fcn.FName = n.getFirstChild().getNodeValue();
			} else if (nodeName.equals(FDescription)) {
				// Elements before the first FName (when fcn is null) and empty elements are
				// ignored; the same rule holds in every branch below.
				if (fcn != null && n.hasChildNodes()) {
					fcn.FDescription = n.getFirstChild().getNodeValue();
				}
			} else if (nodeName.equals(FAbbreviation)) {
				if (fcn != null && n.hasChildNodes()) {
					fcn.FAbbreviation = n.getFirstChild().getNodeValue();
				}
			} else if (nodeName.equals(FHelpId)) {
				if (fcn != null && n.hasChildNodes()) {
					fcn.FHelpId = n.getFirstChild().getNodeValue();
				}
			} else if (nodeName.equals(FFunctionType)) {
				if (fcn != null && n.hasChildNodes()) {
					fcn.FFunctionType = n.getFirstChild().getNodeValue();
				}
			} else if (nodeName.equals(FFunctionCategory)) {
				if (fcn != null && n.hasChildNodes()) {
					fcn.FFunctionCategory = n.getFirstChild()
							.getNodeValue();
				}
			} else if (nodeName.equals(FReturnType)) {
				if (fcn != null && n.hasChildNodes()) {
					fcn.FReturnType = n.getFirstChild().getNodeValue();
				}
			} else if (nodeName.equals(FGPFlag)) {
				if (fcn != null && n.hasChildNodes()) {
					fcn.FGPFlag = n.getFirstChild().getNodeValue();
				}
			} else if (nodeName.equals(FEssbaseVersion)) {
				if (fcn != null && n.hasChildNodes()) {
					fcn.FEssbaseVersion = n.getFirstChild()
							.getNodeValue();
				}
			} else if (nodeName.equals(FParameterList)) {
				if (fcn != null && n.hasChildNodes()) {
					// A fresh list is created for each FParameterList element, so a second one
					// replaces the first.
					fcn.FParameterList = new ParameterList();
					processParamList(n, fcn.FParameterList);
				}
			}	
		}
		logger.exiting();
	}
	
	/**
	 * @param node
	 * @param params
	 */
	private void processParamList(Node node, ParameterList params) {
		logger.entering();
		ParameterList prms = params;
		// Walks the same subtree again independently; the outer iterator later passes over these
		// descendants without effect because no name matches there.
		NodeIterator it = ((DocumentTraversal)document)
				.createNodeIterator(node, NodeFilter.SHOW_ALL, null,
						true);
		Node w = null;
		String nodeName = null;
		while ((w = it.nextNode()) != null) {
			nodeName = w.getNodeName();
			if (nodeName.equals(PLLeftEnclosure)) {
				if (prms != null && w.hasChildNodes()) {
					prms.PLLeftEnclosure = w.getFirstChild()
							.getNodeValue();
				}
			} else if (nodeName.equals(PLSeparator)) {
				if (prms != null && w.hasChildNodes()) {
					prms.PLSeparator = w.getFirstChild().getNodeValue();
				}
			} else if (nodeName.equals(PLRightEnclosure)) {
				if (prms != null && w.hasChildNodes()) {
					prms.PLRightEnclosure = w.getFirstChild()
							.getNodeValue();
				}
			} else if (nodeName.equals(PLFunctionSeparator)) {
				if (prms != null && w.hasChildNodes()) {
					prms.PLFunctionSeparator = w.getFirstChild()
							.getNodeValue();
				}
			} else if (nodeName.equals(Parameters)) {
				if (prms != null && w.hasChildNodes()) {
					// A new Vector replaces any earlier one when a function has more than one
					// Parameters element.
					prms.Parameters = new Vector();
					processParameters(w, prms.Parameters);
				}			
			}
		}
		logger.exiting();
	}

	/**
	 * @param node
	 * @param pms
	 */
	private void processParameters(Node node, Vector pms) {
		logger.entering();
		NodeIterator it = ((DocumentTraversal)document)
				.createNodeIterator(node, NodeFilter.SHOW_ALL, null,
						true);
		Node w = null;
		Parameter p = null;
		String nodeName = null;
		while ((w = it.nextNode()) != null) {
			nodeName = w.getNodeName();
			// PName starts a new Parameter and appends it at once, so the Vector keeps the order
			// of the XML.
			if (nodeName.equals(PName)) {
				p = new Parameter();
				pms.addElement(p);				
				p.PName = w.getFirstChild().getNodeValue();
			} else if (nodeName.equals(PDescription)) {
				if (p != null && w.hasChildNodes()) {
					p.PDescription = w.getFirstChild().getNodeValue();
				}
			} else if (nodeName.equals(PAbbreviation)) {
				if (p != null && w.hasChildNodes()) {
					p.PAbbreviation = w.getFirstChild().getNodeValue();
				}
			} else if (nodeName.equals(PParameterType)) {
				if (p != null && w.hasChildNodes()) {
					p.PParameterType = w.getFirstChild().getNodeValue();
				}
			} else if (nodeName.equals(POptional)) {
				if (p != null && w.hasChildNodes()) {
					p.POptional = w.getFirstChild().getNodeValue();
				}
			} else if (nodeName.equals(PCanDefault)) {
				if (p != null && w.hasChildNodes()) {
					p.PCanDefault = w.getFirstChild().getNodeValue();
				}
			} else if (nodeName.equals(PRepeatable)) {
				if (p != null && w.hasChildNodes()) {
					p.PRepeatable = w.getFirstChild().getNodeValue();
				}
			} else if (nodeName.equals(PPrompt)) {
				if (p != null && w.hasChildNodes()) {
					p.PPrompt = w.getFirstChild().getNodeValue();
				}
			} else if (nodeName.equals(PDefaultDimensionTag)) {
				if (p != null && w.hasChildNodes()) {
					p.PDefaultDimensionTag = w.getFirstChild()
							.getNodeValue();
				}
			}			
		}		
		logger.exiting();
	}
}
