/*
 * Builds an in-memory DOM document for migrating calculation rules and writes it out as XML. The
 * constructor lays down a fixed skeleton: a repository section holding variables, rulesets, rules,
 * components, templates, security, deploy objects, shortcuts and folders, plus a status section.
 * Each of those containers is kept in a field so later calls can append to it directly. Factory
 * methods build rule, ruleset, step, statement, component, variable and property elements from
 * small detail holders; some attach the result themselves, while others return it detached for the
 * caller to place. Rules and rulesets are also indexed by name in lazily created maps, so ids and
 * variable-reference parents can be looked up later, and static helpers parse XML with SAX and
 * call scripting plugins by reflection.
 */
package com.brinera.hbr.migrate;

import com.brinera.calcmgr.xml.SAXXmlFormatter;
import com.brinera.hbr.api.Variable;
import com.brinera.hbr.beans.ConnectionInfoBean;
import com.brinera.hbr.beans.RuleBean;
import com.brinera.hbr.beans.VariableBean;
import com.brinera.hbr.core.RepoObjTypes;
import com.brinera.hbr.excp.CoreException;
import com.brinera.hbr.excp.ExceptionAdapter;
import com.brinera.hbr.excp.ExceptionSeverity;
import com.brinera.hbr.graphical.GraphicalComponent;
import com.brinera.hbr.graphical.GraphicalRuleObject;
import com.brinera.hbr.graphical.IWriteSal;
import com.brinera.hbr.xml.XmlObject;
import com.brinera.planning.HspUtils;
import com.brinera.planning.xml.writer.XMLFormat;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Each instance owns one document and its id counters. The methods declare no synchronization and
 * all of them change shared fields.
 */
public class HBRMigrateUtil {

	/**
	 * Instance-level list; getChildElements and getChildElementsByTagName each declare a local
	 * list of the same name that shadows this field.
	 */
	ArrayList list = new ArrayList();
	private Element rulesets = null;
	private Element rules = null;
	/**
	 * Name-keyed index of the rule elements added through addRule; getRulesMap creates it on first
	 * use, so it stays null until a rule is added or looked up.
	 */
	private HashMap rulesMap = null;
	/**
	 * Name-keyed index of the ruleset elements added through addRuleset, created lazily by
	 * getRuleSetsMap in the same way as the rules map.
	 */
	private HashMap ruleSetsMap = null;
	private Element components = null;
	private Element variables = null;
	private Element deployObjects = null;
	private Element shortcutObjects = null;
	private Element templates = null;
	private Element root = null;
	private Element folders = null;
	private Element repoNode = null;
	/**
	 * Containers under the status element that addStatusNode appends per-object results to; the
	 * public getters expose them to callers.
	 */
	private Element statusRules = null;
	private Element statusRulesets = null;
	private Element statusFolders = null;
	private Element statusVariables = null;
	/**
	 * Owner of every element this class creates; elements from another document must be imported
	 * into it first, as importNodeList does.
	 */
	private Document doc = null;
	
	/**
	 * Counters for rules and rulesets start at 1; the getNext methods return the current value and
	 * then increment it, so the first call yields 1.
	 */
	private int ruleId = 1;
	private int sequenceId = 1;
	/**
	 * Static, so component ids continue across every instance loaded by the same class loader; the
	 * first id handed out is 0.
	 */
	private static int componentId = 0;
	private int rulesetId = 1;
	/**
	 * Starts at 0; getVariableId returns 0, then 1, and so on.
	 */
	private int variableId = 0;
	/**
	 * Holds -1 until setIdForCurrentRuleBeingMigrated is called; the class only stores and returns
	 * it.
	 */
	private int idForCurrentRuleBeingMigrated = -1;
	
	public int getIdForCurrentRuleBeingMigrated() {
		return idForCurrentRuleBeingMigrated;
	}

	public void setIdForCurrentRuleBeingMigrated(int idForCurrentRuleBeingMigrated) {
		this.idForCurrentRuleBeingMigrated = idForCurrentRuleBeingMigrated;
	}
	
	public static final String LAUNCHTYPE_FIXED = "fixed";
	public static final String LAUNCHTYPE_PROMPT = "prompt";
	
	public static final String MERGE_VARS_PROP = "mergeVars";
	public static final String LAUNCH_PLAN_TYPE_PROP_TAG = "launch_plantype";
	public static final String LAUNCH_APPLICATION_PROP_TAG = "launch_application";

	private static final String STATUS_ATTR = "type";
	private static final String ERROR_NODE_TAG = "error";
	public static final String ESSVARIABLES_NODE_TAG ="essbasevariables";
	public static final String ESSVARIABLE_NODE_TAG ="essbasevariable";

	/**
	 * Class name passed to XMLReaderFactory; if this Xerces parser cannot be loaded,
	 * createXMLReader throws SAXException.
	 */
	private static final String PARSER_CLASS = "org.apache.xerces.parsers.SAXParser";
	private static final String UTF8 = "UTF-8";
	/**
	 * Separator used by getComponentName between the component tag and the numeric id.
	 */
	private static final String UNDERSCRORE = "_";
	
	public static final String ROOT_NAME = "migrate";
	public static final String HBRREPO_NODE_NAME = "HBRRepo";
	public static final String STATUS_NODE_NAME = "status";
	public static final String RULE_SETS_NODE_TAG = "rulesets";
	public static final String RULE_SET_NODE_TAG = "ruleset";
	public static final String RULES_NODE_TAG = "rules";
	public static final String RULE_NODE_TAG = "rule";
	/**
	 * Same text as RULE_NODE_TAG. addRuleVariableReference and createVariableNode use it as a
	 * property name that carries a rule id, not a name.
	 */
	public static final String RULE_NAME_NODE_TAG = "rule";
	public static final String RULE_NAME_PROP_TAG = "rule_name";
	public static final String SEQ_INDEX_PROP_TAG = "seq_index";
	public static final String DEPLOYOBJECT_NODE_TAG = "deployobject";
	public static final String SHORTCUT_NODE_TAG = "shortcut";
	public static final String RULEREF_NODE_TAG = "ruleref";
	public static final String RULEVARREF_NODE_TAG = "variable_reference";
	public static final String RULEVARREFS_NODE_TAG = "variable_references";
	public static final String RULESETREF_NODE_TAG = "rulesetref";
	public static final String COMPONENTS_NODE_TAG = "components";
	public static final String COMPONENT_NODE_TAG = "component";
	public static final String CHILDREN_NODE_TAG = "children";
	public static final String CHILD_NODE_TAG = "child";
	public static final String PROPERTY_NODE_TAG = "property";
	public static final String THEN_NODE_TAG = "then";
	public static final String ELSE_NODE_TAG = "else";
	public static final String NODES_NODE_TAG = "nodes";
	public static final String NODE_NODE_TAG = "node";
	public static final String FORMULAE_NODE_TAG = "formulae";
	public static final String FORMULA_NODE_TAG = "formula";
	public static final String OR_NODE_TAG = "or";
	public static final String AND_NODE_TAG = "and";
	public static final String RELATIONAL_NODE_TAG = "relational";
	public static final String ARGUMENTS_NODE_TAG = "arguments";
	public static final String ARGUMENT_NODE_TAG = "argument";
	public static final String TEST_NODE_TAG = "test";
	public static final String STEP_NODE_TAG = "step";
	public static final String STATEMENT_NODE_TAG = "statement";
	public static final String DESTINATION_NODE_TAG = "destination";
	public static final String VARIABLES_NODE_TAG = "variables";
	public static final String VARIABLE_NODE_TAG = "variable";
	public static final String UNARYOP_NODE_TAG = "unop";
	public static final String BINARYOP_NODE_TAG = "biop";
	public static final String SOURCE_NODE_TAG = "source";
	public static final String EXPRESSION_NODE_TAG = "expression";
	public static final String SLICE_NODE_TAG = "slice";
	public static final String DIMENSION_NODE_TAG = "dimension";
	public static final String CONDITIONBLOCK_NODE_TAG = "conditionblock";
	public static final String FOLDER_NODE_TAG = "folder";
	public static final String FOLDERS_NODE_TAG = "folders";
	public static final String CDFS_NODE_TAG = "cdfs";
	public static final String FOLDER_ITEM_NODE_TAG = "folderitem";
	public static final String USER_INP_NODE_TAG = "user_inp";
	public static final String CONSTANT_NODE_TAG = "constant";
	public static final String MEMBER_NODE_TAG = "member";
	public static final String MEMBERS_NODE_TAG = "members";

	public static final String TEMPLATES_NODE_TAG = "templates";
	public static final String TEMPLATE_NODE_TAG = "template";
	public static final String TEMPLATE_PROMPT_NODE_TAG = "template_prompt";
	public static final String TEMPLATE_LAYOUT_NODE_TAG	= "template_layout";
	public static final String TEMPLATE_LAYOUT_ROW_NODE_TAG = "layout_row";
	public static final String TEMPLATE_LAYOUT_COL_NODE_TAG = "layout_col";
	public static final String TEMPLATE_REF_NODE_TAG = "template_ref";

	public static final String GLOBAL_RANGE_NODE_TAG = "globalrange";
	
	public static final String LIMITS_NODE_TAG = "limits";
	public static final String FUNCTION_PROP_TAG = "function";
	public static final String LOOP_PROP_TAG = "loop";
	public static final String IF_PROP_TAG = "if";
	public static final String VALUE_PROP_TAG = "value";
	public static final String NAME_PROP_TAG = "name";
	public static final String ID_PROP_TAG = "id";
	public static final String OBJ_ID_PROP_TAG = "obj_id";
	public static final String TYPE_PROP_TAG = "type";
	public static final String KIND_PROP_TAG = "kind";
	public static final String DESCRIPTION_PROP_TAG = "description";
	public static final String USELASTVALUE_PROP_TAG = "useLastValue";
	public static final String SCRIPT_PROP_TAG = "script";
	public static final String VBSCRIPT_PROP_TAG = "vbscript";
	public static final String SCRIPT_NODE_TAG = "script";
	public static final String SEQUENCE_PROP_TAG = "seq";

	public static final String HIDDEN_PROP_TAG = "hidden";
	public static final String NOT_PROP_TAG = "not";
	public static final String NEG_PROP_TAG = "neg";
	public static final String PAREN_PROP_TAG = "parens";
	public static final String SERIAL_PROP_TAG = "serial";
	public static final String PRODUCT_PROP_TAG = "product";
	public static final String COMMENTPROP_TAG = "comment";

	public static final String USAGE_ATTR_TAG = "usage";
	public static final String RUN_TIME_PROMPT_TAG = "runtimeprompt";
	public static final String PROMPT_TEXT_PROP_TAG = "prompt_text";
	public static final String IS_PROMPT_PROP_TAG = "isPrompt";
	
	public static final String ROWS_PROP_TAG = "rows";
	public static final String COLS_PROP_TAG = "cols";
	public static final String CUSTOM_PROP_TAG = "custom";
	public static final String SOURCE_APPLICATION_PROP_TAG = "source_application";
	public static final String SOURCE_PLAN_TYPE_PROP_TAG = "source_plan_type";

	public static final String GENERIC_PROMPT_TAG = "generic_prompt";
	public static final String CELLREF_PROMPTS_TAG = "cellref_prompts";
	public static final String CELLREF_PROMPT_TAG = "cellref_prompt";
	
	// Expression Node Types
	public static final String AND_PROP_TAG = "and";
	public static final String OR_PROP_TAG = "or";
	public static final String ADD_PROP_TAG  = "add";
	public static final String MULT_PROP_TAG = "multi";
	public static final String DIV_PROP_TAG = "div";
	public static final String SUB_PROP_TAG = "sub";
	public static final String EQ_PROP_TAG = "eq";
	public static final String NE_PROP_TAG = "ne";
	public static final String GT_PROP_TAG = "gt";
	public static final String GE_PROP_TAG = "ge";
	public static final String LT_PROP_TAG = "lt";
	public static final String LE_PROP_TAG = "le";

	/*Variable Types*/
	public static final String VAR_TYPE_STRING = "str";
	public static final String VAR_TYPE_NUMBER = "num";
	public static final String VAR_TYPE_MEMBER = "member";
	public static final String VAR_TYPE_MEMBERS = "members";
	public static final String VAR_TYPE_INTEGER = "integer";
	public static final String VAR_TYPE_REAL = "real";
	public static final String VAR_TYPE_DRIVER = "driver";
	public static final String VAR_TYPE_CELLREF = "cellref";
	public static final String VAR_TYPE_DIMENSION = "dimension";
	public static final String VAR_TYPE_DIMENSIONS = "dimensions";
	public static final String VAR_TYPE_PERCENT = "percent";
	public static final String VAR_TYPE_ESSBASE = "essbase";
	public static final String VAR_TYPE_DATEASNUMBER = "date_as_num";
	public static final String VAR_TYPE_STRINGASNUMBER = "str_as_num";
	public static final String VAR_TYPE_SMARTLIST = "smartlist";

	/*Limits Types*/
	public static final String LIMIT_MINMAX = "minmax";
	public static final String LIMIT_MIN = "min";
	public static final String LIMIT_MAX = "max";
	public static final String VAR_ALLOW_MISSING = "allowMissing";
	public static final String LIMIT_LIST = "list";
	public static final String LIMIT_SMARTLIST = "smartlist";
	public static final String LIMIT_EXPRESSION = "expression";
	
	/*Variable Usage*/
	public static final String VAR_USAGE_CONST ="const";
	public static final String VAR_USAGE_RTP = "rtp";
	public static final String VAR_USAGE_EXEC = "exec";
	public static final String VAR_USAGE_LOOP = "loop";

	/*Constant Variable Types*/
	public static final String CONST_TYPE_STRING = "str";
	public static final String CONST_TYPE_NUMBER = "num";
	public static final String CONST_TYPE_MEMBER = "member";
	
	/*Loop Types*/
	public static final String LOOP_TYPE_METADATA = "metadata";
	public static final String LOOP_TYPE_DATA = "data";
	public static final String LOOP_TYPE_FIXED = "fixed";
	
	/*Calc Type*/
	public static final String CALC_TYPE_ATTR = "calctype"; 
	/*Application & Plan Type*/
	public static final String APPLICATION_ATTR = "application"; 
	public static final String PLAN_TYPE_ATTR = "plantype"; 

	public static final String TEMPLATE_TYPE_STRING 	= "string";
	public static final String TEMPLATE_TYPE_NUMERIC 	= "numeric";
	public static final String TEMPLATE_TYPE_BOOLEAN 	= "boolean";
	public static final String TEMPLATE_TYPE_MEMBER 	= "member";
	public static final String TEMPLATE_TYPE_DIMENSION 	= "dimension";
	public static final String TEMPLATE_TYPE_CUBE_SLICE = "cubeslice";

	public static final String UPDATE_CALC_PROP_TAG = "UpdateCalc";
	
//	charecters to be escaped.
	public static final String LESSTHAN = "&lt;";
	public static final String GREATERTHAN = "&gt;";
	public static final String AMPERSAND = "&amp;";
	public static final String SINGLEQUOTE = "&apos;";
	public static final String DOUBLEQUOTE = "&quot;";
	
	private static final String PRODUCT_TYPE = "HP";
	/**
	 * Written as the product attribute on deploy-object and shortcut elements.
	 */
	private static final String PRODUCT_TYPE_ID = "2";
	
	private static final String SECURITY_NODE_TAG = "security";
	private static final String DEPLOYOBJECTS_NODE_TAG = "deployobjects";
	private static final String SHORTCUTOBJECTS_NODE_TAG = "shortcuts";
	private Element security = null;
	private static final String USER_NODE_TAG = "user";
	private static final String IDENTITY_ATTR_NAME = "identity";
	private static final String GROUP_TYPE = "group";
	private static final String USER_TYPE = "user";
	private static final String ACCESS_NODE_TAG = "access";
	private static final String LAUNCH_TYPE = "launch";
	private static final String OBJ_TYPE_PROP_TAG = "obj_type";
	
	private static final String ACCESS_ATTR_NAME = "access";
	
	/*
	 * Statuses.
	 */
	public Element getStatusRules() {
		return statusRules;
	}

	public Element getStatusRulesets() {
		return statusRulesets;
	}

	public Element getStatusFolders() {
		return statusFolders;
	}

	public Element getStatusVariables() {
		return statusVariables;
	}

	/**
	 * Builds the skeleton once. The order of the appendChild calls fixes the order of sections in
	 * the exported XML, and the add and create methods later append into these cached containers
	 * rather than searching the tree. Any failure from XmlObject when it creates the empty
	 * document surfaces as the declared Exception.
	 */
	public HBRMigrateUtil() throws Exception {
		doc = new XmlObject().createXmlDocument();
		root = doc.createElement(ROOT_NAME);
		doc.appendChild(root);
		repoNode = doc.createElement(HBRREPO_NODE_NAME);
		//Add Product
		repoNode.setAttribute(PRODUCT_PROP_TAG, "HP");
		//Add variables
		variables = doc.createElement(VARIABLES_NODE_TAG);
		repoNode.appendChild(variables);
		//rulesets
		rulesets = doc.createElement(RULE_SETS_NODE_TAG);
		repoNode.appendChild(rulesets);
		//rules
		rules = doc.createElement(RULES_NODE_TAG);
		repoNode.appendChild(rules);
		//components
		components = doc.createElement(COMPONENTS_NODE_TAG);
		repoNode.appendChild(components);
		//Add templates
		templates = doc.createElement(TEMPLATES_NODE_TAG);
		repoNode.appendChild(templates);
		// Add security
		security = doc.createElement(SECURITY_NODE_TAG);
		repoNode.appendChild(security);
		//deploy objects
		deployObjects = doc.createElement(DEPLOYOBJECTS_NODE_TAG);
		repoNode.appendChild(deployObjects);
		//shortcuts
		shortcutObjects = doc.createElement(SHORTCUTOBJECTS_NODE_TAG);
		repoNode.appendChild(shortcutObjects);
		//Folders
		folders = doc.createElement(FOLDERS_NODE_TAG);
		repoNode.appendChild(folders);

		// The repository section is attached to the root before the status section, so it
		// serializes first.
		root.appendChild(repoNode);
		Element statusNode = doc.createElement(STATUS_NODE_NAME);
		root.appendChild(statusNode);
		statusRules = doc.createElement(RULES_NODE_TAG);
		statusNode.appendChild(statusRules);
		statusRulesets = doc.createElement(RULE_SETS_NODE_TAG);
		statusNode.appendChild(statusRulesets);
		statusFolders = doc.createElement(FOLDERS_NODE_TAG);
		statusNode.appendChild(statusFolders);
		statusVariables = doc.createElement(VARIABLES_NODE_TAG);
		statusNode.appendChild(statusVariables);
	}
	/**
	 * Picks the status container from objType. Rules, rulesets and variables go to their own
	 * lists, while folders and templates both go under the folders status list. Attributes record
	 * the application, plan type, name and the given type string. An error child holding the text
	 * is added only for a non-empty error, so an error of "" or null adds none.
	 */
	public void addStatusNode(String application, String planType, String name, int objType, String type, String error) {
		Element statusNode = null ;
		if(objType == RepoObjTypes.Rules.getID()) {
			statusNode = doc.createElement(RULE_NODE_TAG);	
			getStatusRules() .appendChild(statusNode);
		} else if(objType == RepoObjTypes.Sequences.getID()) {
			statusNode = doc.createElement(RULE_SET_NODE_TAG);	
			getStatusRulesets() .appendChild(statusNode);			
		} else if(objType == RepoObjTypes.Projects.getID()) {
			statusNode = doc.createElement(FOLDER_NODE_TAG);	
			getStatusFolders() .appendChild(statusNode);			
		} else if(objType == RepoObjTypes.Macros.getID()) {
			statusNode = doc.createElement(TEMPLATE_NODE_TAG);	
			getStatusFolders() .appendChild(statusNode);			
		} else if(objType == RepoObjTypes.Variables.getID()) {
			statusNode = doc.createElement(VARIABLE_NODE_TAG);	
			getStatusVariables() .appendChild(statusNode);			
		}
		statusNode.setAttribute(APPLICATION_ATTR, application);
		statusNode.setAttribute(PLAN_TYPE_ATTR, planType);
		statusNode.setAttribute(NAME_PROP_TAG, name);
		statusNode.setAttribute(STATUS_ATTR, type);
		if (error != null && error.length() > 0) { 
			Element errNode = doc.createElement(ERROR_NODE_TAG);
			errNode.appendChild(doc.createTextNode(error));
			statusNode.appendChild(errNode);			
		}
	}
	/**
	 * Serializes the whole document to bytes, decodes them as UTF-8 and lets XmlObject.formatXML
	 * print the indented text to the file. The finally block closes the file stream even when
	 * formatting throws; closing a ByteArrayOutputStream has no effect per its contract.
	 */
	public void exportToFile(File destFile) throws IOException,
		FileNotFoundException {
		ByteArrayOutputStream bos = null;
		FileOutputStream fs = null;
		try {
			bos = XmlObject.getStreamFromDocument(getDoc());
			String xmlContents = bos.toString(UTF8);
			fs = new FileOutputStream(destFile);
			XmlObject.formatXML(xmlContents, new PrintStream(fs));
		} finally {
			if (fs != null) fs.close();
			if (bos != null) bos.close();
		}
	}

	/**
	 * Writes the document unformatted into a temporary file and then copies it to dest. A File or
	 * OutputStream receives the raw bytes, while a Writer receives characters decoded with
	 * XMLFormat's encoding, and a dest of any other type receives nothing. Any failure, checked or
	 * not, is rethrown wrapped in RuntimeException. The temporary file is only marked for deletion
	 * when the JVM exits.
	 */
	public void exportWithoutFormatting(Object dest) throws IOException {
		BufferedInputStream inputStream = null;
		BufferedReader inputReader = null;
		File tempFile = File.createTempFile(HBRMigrateUtil.ROOT_NAME, ".xml");
		if(tempFile == null) {
			throw new RuntimeException("Unable to create a temporary file");
		}
		try {
			tempFile = XmlObject.getStreamFromDocument(getDoc(), tempFile);
			if(dest instanceof File) {
				inputStream = new BufferedInputStream(new FileInputStream(tempFile));
				HspUtils.copyInputStreamToOutputStream(inputStream, new FileOutputStream((File) dest), false);
			} else if(dest instanceof OutputStream) {
				inputStream = new BufferedInputStream(new FileInputStream(tempFile));
				HspUtils.copyInputStreamToOutputStream(inputStream, (OutputStream) dest, false);
			}
			if(dest instanceof Writer){
				inputReader = new BufferedReader(new InputStreamReader(new FileInputStream(tempFile),XMLFormat.getXMLEncoding()));
				HspUtils.copyReaderToWriter(inputReader, (Writer) dest, false);
			}
		} catch (Throwable e) {
			throw new RuntimeException(e);
		} finally {
			if (inputStream != null) inputStream.close();
			if (inputReader != null) inputReader.close();
			tempFile.deleteOnExit();
		}
	}

	/**
	 * Formatted export: the DOM is serialized to UTF-8 text, which SAXXmlFormatter then re-parses
	 * and pretty-prints. For a File, output goes through a UTF-8 PrintWriter; any other dest
	 * object is handed to the formatter unchanged, and whether it is accepted depends on that
	 * overload. SAX errors become RuntimeException, while IO errors propagate.
	 */
	public void export(Object dest) throws IOException,
		FileNotFoundException {
		ByteArrayOutputStream bos = null;
		Writer writer = null;
		try {
			SAXXmlFormatter saxXmlFormatter = new SAXXmlFormatter();
			bos = XmlObject.getStreamFromDocument(getDoc());
			String xmlContents = bos.toString(UTF8);
			if(dest instanceof File) {
				writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream((File) dest), UTF8)));
				saxXmlFormatter.format(xmlContents, writer);
				// PrintWriter swallows IOExceptions and only sets an error flag, so checkError is
				// the way to detect a failed write; checkError also flushes first.
				if (((PrintWriter) writer).checkError()) {
					throw new IOException("Unable to write " + dest);
				}
			} else {
				saxXmlFormatter.format(xmlContents, dest);
			}
		} catch (SAXException e) {
			throw new RuntimeException(e);
		} finally {
			if (bos != null) bos.close();
			// Flush and close are attempted even after a failure, and any exception here is
			// swallowed so it does not replace the one already propagating.
			if (writer != null) {
				try {
					writer.flush();
					writer.close();
				} catch(Exception ex) {
					//ignore.
				}
			}
		}
	}
 	/**
 	 * Post-increment: returns the current ruleset id, then advances it.
 	 */
 	private int getNextRulesetId() {
		return rulesetId++;
	}
	
	/**
	 * Restarts step numbering, so getNextSequenceId yields 1, 2, 3 again from the next call.
	 */
	public void resetSequenceId() {
		sequenceId = 1;
	}

	public int getNextSequenceId() {
		return sequenceId++;
	}

	private Element getVariablesNode() {
		return variables;
	}

	private Element getRulesNode() {
		return rules;
	}

	private Element getSecurityNode() {
		return security;
	}
	
	private Element getDeployobjectsNode() {
		return deployObjects;
	}

	private Element getShortcutsNode() {
		return shortcutObjects;
	}

	public Document getDoc() {
		return doc;
	}

	private Element getComponentsNode() {
		return components;
	}

	private Element getRulesetsNode() {
		return rulesets;
	}
	private Element getFoldersNode() {
		return folders;
	}

 	private int getVariableId() {
		return variableId++;
	}
 	
	private int getNextRuleId() {
		return ruleId++;
	}

	/**
	 * Post-increment on the shared static counter: successive calls from any instances yield 0, 1,
	 * 2 and so on. The increment is not atomic.
	 */
	public int getNextComponentId() {
		return componentId++ ;
	}
	/**
	 * Builds the generated component name; for example, id 7 gives "component_7".
	 */
	public String getComponentName(int id) {
		StringBuffer sb = new StringBuffer(COMPONENT_NODE_TAG);
		sb.append(UNDERSCRORE);
		sb.append(String.valueOf(id));
		return sb.toString();
	}

	/**
	 * Returns the direct children that are elements, in document order, skipping text, comment and
	 * other node types. Only one level is examined. A node with no element children yields an
	 * empty array, not null.
	 */
	public final Element[] getChildElements(Element node) {
		Element elements[] = null;
		ArrayList list = new ArrayList();
		Node child = node.getFirstChild();
		try {
			while (child != null) {
				switch (child.getNodeType()) {
				case Document.ELEMENT_NODE :
					list.add((Element) child);
					break;
				default:
				}
				child = child.getNextSibling();
			}
			elements = new Element[list.size()];
			for(int i=0; i < elements.length; i++) {
				elements[i] = (Element)list.get(i);
			}
		}finally{
			list.clear();
			list = null;
		}
		return elements;
	}
	/**
	 * Same walk as getChildElements, but keeps only direct children whose tag name equals tagName
	 * exactly and case-sensitively; for tagName "rule", a child named ruleref is skipped.
	 */
	public final Element[] getChildElementsByTagName(Element node, String tagName) {
		Element elements[] = null;
		ArrayList list = new ArrayList();
		Node child = node.getFirstChild();
		try{
			while (child != null) {
				switch (child.getNodeType()) {
				case Document.ELEMENT_NODE :
					Element element = (Element) child;
					if (element.getTagName().equals(tagName)) {
						list.add(element);
					}
					break;
				default:
				}
				child = child.getNextSibling();
			}
			elements = new Element[list.size()];
			for(int i=0; i < elements.length; i++) {
				elements[i] = (Element)list.get(i);
			}
		} finally {
			list.clear();
			list = null;			
		}
		return elements;
	}

	/**
	 * Returns the argument unchanged, so values pass to the DOM exactly as given; a null argument
	 * returns null.
	 */
	public static String escapeXMLString(String original) {
		return original;
	}
	/**
	 * Creates an element owned by doc and appends it to parentNode when one is given; with a null
	 * parent the element stays detached until a caller appends it.
	 */
	public Element createNode(Element parentNode, String childName) {
		Element newNode = doc.createElement(childName);
		if (parentNode != null) {
			parentNode.appendChild(newNode);
		}
		return newNode;
	}
	public Element createNode(String childName) {
		return doc.createElement(childName);
	}

	/**
	 * Looks the name up in the rules map and parses that element's id attribute; an unknown name
	 * gives -1. A registered rule whose id attribute is not a decimal integer makes
	 * Integer.valueOf throw NumberFormatException.
	 */
	public int getRuleId(String ruleName) {
		Integer ruleId = new Integer(-1);
		Element ruleNode = (Element) getRulesMap().get(ruleName);
		if (ruleNode != null) {
			Integer id = Integer.valueOf(ruleNode.getAttribute(ID_PROP_TAG));
			if (id != null) {
				ruleId = id;
			}
		}
		return ruleId;
	}
	
	/**
	 * Same lookup as getRuleId against the rulesets map: -1 for an unknown name, otherwise the
	 * parsed id attribute.
	 */
	public int getRulesetId(String setName) {
		Integer setId = new Integer(-1);
		Element rulesetNode = (Element) getRuleSetsMap().get(setName);
		if (rulesetNode != null) {
			setId = Integer.valueOf(rulesetNode.getAttribute(ID_PROP_TAG));
		}
		return setId;
	}
	/**
	 * Finds the registered ruleset by name and sets the id on the first child whose seq attribute
	 * equals seqn as text; seqn 3 matches seq="3" but not "03". It returns after that single
	 * update. Every child node is cast to Element, so the ruleset must hold only element children
	 * when this runs.
	 */
	public void updateRulesetStepId(String ruleSetName, int seqn, int id) {
		Element ruleSet = (Element) getRuleSetsMap().get(ruleSetName);
		if (ruleSet != null) {
			NodeList nlist = ruleSet.getChildNodes();
			for (int i = 0; i < nlist.getLength(); i++) {
				Element step = (Element)nlist.item(i);
				Attr sequenceNumber = step.getAttributeNode(SEQUENCE_PROP_TAG);
				if(sequenceNumber != null && sequenceNumber.getValue().equalsIgnoreCase(String.valueOf(seqn))) {
					step.setAttribute(ID_PROP_TAG, String.valueOf(id));
					return;
				}
			}
		}
	}

	/**
	 * Registers a rule element: parses its id, writes it back in canonical form (an id of "007"
	 * becomes "7"), indexes it by name and appends it under rules. A null element returns -1 and
	 * changes nothing. A second rule with the same name replaces the map entry, but the earlier
	 * element stays in the document, and removeRule later removes only the newer one.
	 */
	public int addRule(Element rule) {
		int newRuleId = -1;
		if (rule != null) {
			Integer ruleid = Integer.valueOf(rule.getAttribute(ID_PROP_TAG));
			String ruleName = rule.getAttribute(NAME_PROP_TAG);
			if (ruleid == null) {
				throw new RuntimeException(
						"Cannot add rule with invalid Id. Rule name: "
								+ ruleName);
			}
			newRuleId = ruleid.intValue();
			rule.setAttribute(ID_PROP_TAG, String.valueOf(newRuleId));
			getRulesMap().put(ruleName, rule);
			getRulesNode().appendChild(rule);
		}
		return newRuleId;
	}
	
	/**
	 * Detaches the named element from the rules container and drops it from the map; unknown names
	 * are ignored. Rule references added by addRuleReference are not in the map, so they cannot be
	 * removed this way.
	 */
	public void removeRule(String ruleName) {
		Element ruleNode = (Element) getRulesMap().get(ruleName);
		if (ruleNode != null) {
			getRulesMap().remove(ruleName);
			getRulesNode().removeChild(ruleNode);
		}
	}
	/**
	 * Ruleset counterpart of addRule: parses and rewrites the id, indexes the element by name and
	 * appends it under rulesets; a null ruleset returns -1.
	 */
	public int addRuleset(Element ruleset) {
		int newRulesetId = -1;
		if (ruleset != null) {
			Integer setId = Integer.valueOf(ruleset.getAttribute(ID_PROP_TAG));
			if (setId == null) {
				throw new RuntimeException("Cannot add rule with invalid Id. Rule name: "+ruleset.getAttribute(NAME_PROP_TAG));
			}
			newRulesetId = setId.intValue();
			String ruleSetName = ruleset.getAttribute(NAME_PROP_TAG);
			ruleset.setAttribute(ID_PROP_TAG, String.valueOf(newRulesetId));
			getRuleSetsMap().put(ruleSetName, ruleset);
			getRulesetsNode().appendChild(ruleset);
		}
		return newRulesetId;
	}
	/**
	 * Removes a ruleset registered through addRuleset from both the map and the document; unknown
	 * names are ignored.
	 */
	public void removeRuleset(String setName) {
		Element setNode = (Element) getRuleSetsMap().get(setName);
		if (setNode != null) {
			getRuleSetsMap().remove(setName);
			getRulesetsNode().removeChild(setNode);
		}
	}

	/**
	 * Appends a ruleref element under rules in place of a full rule, holding the id attribute plus
	 * application and plan type properties. refId -1 is rejected because -1 is the not-found value
	 * that getRuleId returns. Properties.setProperty delegates to Hashtable.put, so a null appName
	 * or planName throws NullPointerException.
	 */
	public void addRuleReference(int refId, String ruleName, String appName, String planName) {
		if (refId == -1) {
			throw new IllegalArgumentException("Reference rule id must be valid.");
		}
		Element refNode = createNode(null, RULEREF_NODE_TAG);
		refNode.setAttribute(ID_PROP_TAG, String.valueOf(refId));
		if (ruleName != null) {
			refNode.setAttribute(NAME_PROP_TAG, ruleName);
		}
		Properties props = new Properties();
		props.setProperty(APPLICATION_ATTR, appName);
		props.setProperty(PLAN_TYPE_ATTR, planName);

		createPropertyNodes(refNode, props);
		getRulesNode().appendChild(refNode);
	}
	/**
	 * Adds an empty variable_references child to the named rule and returns it as a parent for
	 * addRuleVariableReference; returns null when no rule of that name was added through addRule.
	 */
	public Element createRuleVariableReferencesNode(String ruleName) {
		Element variableReferencesNode = null;
		Element ruleNode = (Element) getRulesMap().get(ruleName);
		if (ruleNode != null) {
			variableReferencesNode = createNode(ruleNode, RULEVARREFS_NODE_TAG);
		}
		return variableReferencesNode;
	}
	/**
	 * Ruleset form of createRuleVariableReferencesNode; returns null for a ruleset that was not
	 * registered through addRuleset.
	 */
	public Element createRuleSetVariableReferencesNode(String rulesetName) {
		Element variableReferencesNode = null;
		Element ruleSetNode = (Element) getRuleSetsMap().get(rulesetName);
		if (ruleSetNode != null) {
			variableReferencesNode = createNode(ruleSetNode, RULEVARREFS_NODE_TAG);
		}
		return variableReferencesNode;
	}
	/**
	 * Builds one variable_reference element and appends it to rootRefNode, which must not be null,
	 * for example the element returned by createRuleVariableReferencesNode. The id and name
	 * attributes are skipped for -1 and null. Properties carry the application, plan type, rule
	 * id, rule name, seq index text, seq, hidden flag and value. Null entries are left out here,
	 * and createPropertyNode also drops empty strings.
	 */
	public void addRuleVariableReference(int varId, String varName, String ruleName, String appName, String planName, String value, int seqn, boolean hidden, String seqStr, Element rootRefNode, int ruleId) {
		Element varRefNode = createNode(null, RULEVARREF_NODE_TAG);
		if (varId != -1) {
			varRefNode.setAttribute(ID_PROP_TAG, String.valueOf(varId));
		}
		if (varName != null) {
			varRefNode.setAttribute(NAME_PROP_TAG, varName);
		}
		Properties props = new Properties();
		if(appName != null) {
			props.setProperty(APPLICATION_ATTR, appName);
		}
		if(planName != null) {
			props.setProperty(PLAN_TYPE_ATTR, planName);
		}
		// A ruleId of 0 or below omits the rule id property; ruleId 12 writes a property named
		// "rule" with text "12".
		if(ruleId > 0) {
			props.setProperty(RULE_NAME_NODE_TAG, String.valueOf(ruleId));
		}
		if(ruleName != null){
			props.setProperty(RULE_NAME_PROP_TAG, ruleName);
		}
		if(seqStr != null ){
			props.setProperty(SEQ_INDEX_PROP_TAG, seqStr);
		}
		
		props.setProperty(SEQUENCE_PROP_TAG, String.valueOf(seqn));
		props.setProperty(HIDDEN_PROP_TAG, hidden ? "true" : "false");
		if (value != null) {
			props.setProperty(VALUE_PROP_TAG, value);
		}

		createPropertyNodes(varRefNode, props);
		rootRefNode.appendChild(varRefNode);
	}

	/**
	 * Appends a rulesetref element under rulesets, with the same -1 rejection and non-null
	 * application and plan type needs as addRuleReference.
	 */
	public void addRulesetReference(int refId, String appName, String planName) {
		if (refId == -1) {
			throw new IllegalArgumentException("Reference ruleset id must be valid.");
		}
		Element refNode = createNode(null, RULESETREF_NODE_TAG);
		refNode.setAttribute(ID_PROP_TAG, String.valueOf(refId));
		Properties props = new Properties();
		props.setProperty(APPLICATION_ATTR, appName);
		props.setProperty(PLAN_TYPE_ATTR, planName);
		createPropertyNodes(refNode, props);
		getRulesetsNode().appendChild(refNode);
	}
	
	/**
	 * Lazy creation means lookups before any addRule find an empty map and return null entries
	 * instead of failing.
	 */
	private Map getRulesMap() {
		if (rulesMap == null) {
			rulesMap = new HashMap();
		}
		return rulesMap;
	}
	
	private Map getRuleSetsMap() {
		if (ruleSetsMap == null) {
			ruleSetsMap = new HashMap();
		}
		return ruleSetsMap;
	}

	/**
	 * Appends the statements in array order, which becomes their order inside the rule. Null or
	 * empty input or a null rule does nothing. A statement already attached elsewhere is moved, as
	 * DOM appendChild does.
	 */
	public void addStatementsToRule(Element[] statements, Element rule) {
		if (statements == null || statements.length == 0 || rule == null) {
			return;
		}
		for(int i = 0; i < statements.length; i++) {
			rule.appendChild(statements[i]);
		}
	}
	/**
	 * Appends a user entry under security with the numeric id, type "user" and the name as an
	 * identity property. createGroupNode builds the same tag with type "group", so the two differ
	 * only by that attribute.
	 */
	public Element createUserNode(String userName, int userId) {
		Element user = null;
		user = createNode(getSecurityNode(), USER_NODE_TAG);
		user.setAttribute(ID_PROP_TAG, String.valueOf(userId));
		user.setAttribute(TYPE_PROP_TAG, USER_TYPE);
		createPropertyNode(user, IDENTITY_ATTR_NAME, userName);
		return user;
	}
	public Element createGroupNode(String groupName, int groupId) {
		Element group = null;
		group = createNode(getSecurityNode(), USER_NODE_TAG);
		group.setAttribute(ID_PROP_TAG, String.valueOf(groupId));
		group.setAttribute(TYPE_PROP_TAG, GROUP_TYPE);
		createPropertyNode(group, IDENTITY_ATTR_NAME, groupName);
		return group;
	}
	/**
	 * Maps repository object type ids to the element names used in access, deploy-object, shortcut
	 * and folder-item entries; any other id, variables included, maps to the empty string.
	 */
	private String getObjectType(int objType) {
		String strType = "";
		if(objType == RepoObjTypes.Rules.getID()) {
			strType = "rule";
		} else if(objType == RepoObjTypes.Sequences.getID()) {
			strType = "ruleset";
		} else if(objType == RepoObjTypes.Projects.getID()) {
			strType = "folder";
		} else if(objType == RepoObjTypes.Macros.getID()) {
			strType = "template";
		}
		return strType;
	}
	/**
	 * Adds an access element under security carrying the id, name, application, type "launch" and
	 * the object type name; per-user grants are added as its children with addAccessForUser.
	 */
	public Element createAccessNode(int objId, String objName, int objType, String planType, String appName) {
		Element access = null;
		access = createNode(getSecurityNode(), ACCESS_NODE_TAG);
		access.setAttribute(ID_PROP_TAG, String.valueOf(objId));
		access.setAttribute(NAME_PROP_TAG, objName);
		access.setAttribute(APPLICATION_ATTR, appName);
		access.setAttribute(TYPE_PROP_TAG, LAUNCH_TYPE);
		access.setAttribute(OBJ_TYPE_PROP_TAG, getObjectType(objType));
		return access; 
	}

	/**
	 * Adds a user child under accessNode whose id is String.valueOf(userName), so a null userName
	 * writes "null". A null or empty accValue adds no access property, because createPropertyNode
	 * skips such values.
	 */
	public void addAccessForUser(Element accessNode, Object userName, String accValue) {
		Element user = createNode(accessNode, USER_NODE_TAG);
		user.setAttribute(ID_PROP_TAG, String.valueOf(userName));
		createPropertyNode(user, ACCESS_ATTR_NAME, accValue);
	}
	
	/**
	 * Null elements are ignored; createDeployobjectNode leaves its result detached, so its output
	 * is attached here.
	 */
	public void addDeployObject(Element deployObject) {
		if(deployObject != null ) {
			getDeployobjectsNode().appendChild(deployObject);
		}
	}
	/**
	 * Attaches a shortcut built by createShortcutNode; null is ignored.
	 */
	public void addShortcutObject(Element shortcut) {
		if(shortcut != null ) {
			getShortcutsNode().appendChild(shortcut);
		}
	}
	/**
	 * Builds a folderitem naming an object by type, name and id. With a null node the item is
	 * created but attached nowhere.
	 */
	public void createFolderItem(int id, int type, String name, Element node) {
		Element folder = createNode(null, FOLDER_ITEM_NODE_TAG );
		folder.setAttribute(TYPE_PROP_TAG, getObjectType(type));
		folder.setAttribute(NAME_PROP_TAG, name);
		folder.setAttribute(ID_PROP_TAG, String.valueOf(id));
		if(node != null) {
			node.appendChild(folder);
		}
	}
	public void addFolder(Element folder) {
		getFoldersNode().appendChild(folder);
	}

	/**
	 * Attaches cdfRoot directly under the repository element, after the containers added by the
	 * constructor, so it serializes after folders.
	 */
	public void addCDFFunctions(Element cdfRoot) {
		getRepoNode().appendChild(cdfRoot);
	}

	private Node getRepoNode() {
		return repoNode;
	}
	/**
	 * Case-insensitive mapping of source type names to the codes above: "REAL" becomes "num" and
	 * "Integer" becomes "integer". Unmatched names pass through unchanged and the caller
	 * lowercases them, so "Member" ends up as "member". createVariableNode calls this only for a
	 * non-null type.
	 */
	private String getCalcMgrVariableType(String varType) {
		String type = varType;
		if(varType.equalsIgnoreCase("Integer")) {
			type = VAR_TYPE_INTEGER;
		} else if(varType.equalsIgnoreCase("Real")) {
			type = VAR_TYPE_NUMBER;
		} else if(varType.equalsIgnoreCase("String")) {
			type = VAR_TYPE_STRING;
		} else if(varType.equalsIgnoreCase("StringAsNumber")) {
			type = VAR_TYPE_STRINGASNUMBER;
		} else if(varType.equalsIgnoreCase("DateAsNumber")) {
			type = VAR_TYPE_DATEASNUMBER;
		}
		return type;
	}

	/**
	 * Builds a variable element, appends it under variables and returns it. Name and usage are
	 * required, and a type, when present, is normalised through getCalcMgrVariableType. Context
	 * properties (application, plan type, rule id, rule name) are merged into vd.props only when
	 * the caller supplied a props object, and those writes change that caller-owned Properties.
	 * When prompt details exist, a limits child describes the allowed input, and the prompt text
	 * and allowMissing flag are added as further properties.
	 */
	public Element createVariableNode(VariableDetails vd) {
		if ((vd.varName == null) || (vd.varUsage == null)) {
			throw new IllegalArgumentException("Variable name and usage type must be provided.");
		}

		Element variableNode = createNode(null, VARIABLE_NODE_TAG);
		if(vd.varType != null) {
			variableNode.setAttribute(TYPE_PROP_TAG, getCalcMgrVariableType(vd.varType).toLowerCase());
		}
		variableNode.setAttribute(USAGE_ATTR_TAG, vd.varUsage);
		variableNode.setAttribute(NAME_PROP_TAG, vd.varName);
		variableNode.setAttribute(ID_PROP_TAG, String.valueOf(vd.varId));
		
		
		// Without a props object these four context values are not recorded at all; only the
		// dimension below creates props on demand.
		if(vd.props != null) {
			if(vd.appName != null) {
				vd.props.setProperty(APPLICATION_ATTR, vd.appName);
			}
			if(vd.planType != null) {
				vd.props.setProperty(PLAN_TYPE_ATTR, vd.planType);
			}
			if(vd.ruleId != null) {
				vd.props.setProperty(RULE_NAME_NODE_TAG, vd.ruleId);
			}
			if(vd.getRuleName() != null){
				vd.props.setProperty(RULE_NAME_PROP_TAG, vd.getRuleName());
			}
		}

		// A non-empty dimension is the one value that forces a Properties object into existence;
		// with null props and a dimension, the new object holds only the dimension key.
		if(vd.varPromptDetails != null) {
			String dimStr = vd.varPromptDetails.dimension;
 		    if ((dimStr != null) && (dimStr.length() > 0)) {
 			  if (vd.props == null) {
 				  vd.props = new Properties();
 			  }
 			  vd.props.setProperty(DIMENSION_NODE_TAG, dimStr);
 		    }			
		}
		
		// add variable properties
		createPropertyNodes(variableNode, vd.props);

		// if the variable has a value, add it now.
		if (vd.value != null) {
			// The value is stored as the text of a value child element, not as a property, so an
			// empty string still yields an empty value element.
			Element valueNode = createNode(variableNode, VALUE_PROP_TAG);
			valueNode.appendChild(doc.createTextNode(escapeXMLString(vd.value)));
		}
		// Attached before the limits are built; the later additions still appear in the document
		// because this same element is modified.
		getVariablesNode().appendChild(variableNode);
		
		// if the variable is a RunTimePrompt variable, store the limits too
		
		if (vd.varPromptDetails != null) {
			VariablePromptDetails varPromDetails = vd.varPromptDetails;
			// The limits element is created for every prompted variable, even when none of the
			// branches below sets its type.
			Element limitsNode = createNode(variableNode, LIMITS_NODE_TAG);
			Properties prop = new Properties();
			// if there is a prompt string store it now
			String promptString = varPromDetails.promptString;
			// promptString is used without a null check, so prompt details must carry a non-null
			// prompt string; an empty one just omits the property.
			if (promptString.length() > 0) {
				prop.setProperty(PROMPT_TEXT_PROP_TAG, promptString);
			}
			//Allow missing. This is applicable for runtimeprompt type of variable.
				prop.setProperty(VAR_ALLOW_MISSING, varPromDetails.allowMissing ? "true" : "false");
			// Add property node to Variable node.
			createPropertyNodes(variableNode, prop);
			// prop is cleared and reused for the limit properties, so none of the prompt
			// properties are copied onto limits.
			prop.clear();
			
			String selectedValue = varPromDetails.selectedValue;
			String minValue = varPromDetails.minValue;
			String maxValue = varPromDetails.maxValue;
			// Branch order matters: a smart list name takes precedence over the other two cases,
			// whatever the type or bounds.
			if (varPromDetails.enumName != null && varPromDetails.enumName.length() > 0) {
				limitsNode.setAttribute(TYPE_PROP_TAG, LIMIT_SMARTLIST);
				// The smart list name becomes a property of limits; createPropertyNodes writes it
				// at the end, after the value properties added just below.
				prop.setProperty(NAME_PROP_TAG, varPromDetails.enumName);
				// Values are split at commas. "A,B" gives two value properties and "A" gives one.
				if(selectedValue != null && selectedValue.length()>0) {
					this.AddValueProperties(selectedValue, limitsNode);					
				}
			} else if (selectedValue != null && selectedValue.length() > 0 && Variable.isMemberSelect(vd.varType)
					&& minValue != null && minValue.length() == 1 && minValue.equalsIgnoreCase("0")
					&& maxValue != null && maxValue.length() == 1	&& maxValue.equalsIgnoreCase("0")) {
				
				// A member-select type with a selection and both bounds exactly "0" becomes a
				// list. The whole selected string becomes a single value property without comma
				// splitting, so "Jan,Feb" stays one value.
				limitsNode.setAttribute(TYPE_PROP_TAG, LIMIT_LIST);
				// Added selected values as a list.
				this.AddValueProperties(new String[] {varPromDetails.getSelectedValue()}, limitsNode);
			// add the minvalue and maxvalue
			} else if (selectedValue != null && selectedValue.length() == 0
					&& Variable.isNumeric(vd.varType)
					&& ((minValue != null && minValue.length() > 0) || (maxValue != null && maxValue.length() > 0))) {

				// Reached only for numeric types with an empty selection and at least one
				// non-empty bound; min "0" with max "" writes only min, because createPropertyNode
				// drops the empty max.
				limitsNode.setAttribute(TYPE_PROP_TAG, LIMIT_MINMAX);
				if (minValue != null) prop.setProperty(LIMIT_MIN, minValue);
				if (maxValue != null) prop.setProperty(LIMIT_MAX, maxValue);
			}
			// When no branch matched, prop is empty here, and limits is left with no type
			// attribute and no properties.
			createPropertyNodes(limitsNode, prop);
		}
		return variableNode;
	}
	/**
	 * Splits on commas with StringTokenizer, which skips empty tokens but keeps spaces: "A,,B"
	 * gives A and B, while "A, B" gives "A" and " B". Each token becomes a value property on
	 * limitsNode.
	 */
	private void AddValueProperties(String strVal, Element limitsNode) {
		StringTokenizer st = new StringTokenizer(strVal, ",", false);
		while(st.hasMoreTokens()) {
			this.createPropertyNode(limitsNode, VALUE_PROP_TAG, st.nextToken());			
		}
	}
	/**
	 * Array form: one value property per element, with no splitting; null or empty elements add
	 * nothing, because createPropertyNode skips them.
	 */
	private void AddValueProperties(String[] strVal, Element limitsNode) {
		int size = strVal.length;
		for(int i = 0; i < size; i++) {
			this.createPropertyNode(limitsNode, VALUE_PROP_TAG, strVal[i]);			
		}		
	}

	/**
	 * For a statement of type "loop", creates a detached loop element typed by loopType and
	 * appends it to statementNode when one is given; loopType is required. The result is non-null
	 * only when stmntType is "loop".
	 */
	public Element createLoopNode(StatementDetails stmntDetails, Element statementNode) {
		// create the loop node
		Element loopNode = null;
		if (stmntDetails.stmntType.equals(LOOP_PROP_TAG)) {

			// make sure we have the loop type
			if (stmntDetails.loopType == null) {
				throw new IllegalArgumentException("Loop type must be provided for loop statements");
			}
			
			// loopNode is still null here, so createNode returns a detached element; its tag is
			// the statement type text itself.
			loopNode = createNode(loopNode, stmntDetails.stmntType);
			loopNode.setAttribute(TYPE_PROP_TAG, stmntDetails.loopType);
		}

		if (statementNode != null) {
			statementNode.appendChild(loopNode);
		}				
		
		return loopNode;
	}

	/**
	 * Creates an if element for if statements and appends it to statementNode when one is given;
	 * the result is non-null only when stmntType is "if".
	 */
	public Element createIfNode(StatementDetails stmntDetails, Element statementNode) {
		// create the if node
		Element ifNode = null;
		if (stmntDetails.stmntType.equals(IF_PROP_TAG)) {
			ifNode = createNode(ifNode, stmntDetails.stmntType);
		}

		if (statementNode != null) {
			statementNode.appendChild(ifNode);
		}				
		
		return ifNode;
	}
	
	/**
	 * Creates a statement element with type and seq and copies any properties. For component
	 * statements it also adds the component's kind, name and id, which link the statement to the
	 * element built by createComponentNode. A missing type or a seq of -1 is rejected, since -1 is
	 * the unset default in StatementDetails.
	 */
	public Element createStatementNode(StatementDetails stmntDetails, Element parentNode) {
		// create the statement node 
		Element statementNode = doc.createElement(STATEMENT_NODE_TAG);

		if ((stmntDetails.stmntType == null) || (stmntDetails.seq == -1)) {
			throw new IllegalArgumentException("Statement type and seq number must be provided");
		}
		statementNode.setAttribute(TYPE_PROP_TAG, stmntDetails.stmntType);
		statementNode.setAttribute(SEQUENCE_PROP_TAG, String.valueOf(stmntDetails.seq));

		if(stmntDetails.props != null) {
			createPropertyNodes(statementNode, stmntDetails.props);
		}
		
		// Only statements of type "component" need the component details; other types ignore those
		// fields.
		if (stmntDetails.stmntType.equals(COMPONENT_NODE_TAG)) {

			if ((stmntDetails.compntKind == null) || (stmntDetails.compntName == null) || (stmntDetails.compntId == -1)) {
				throw new IllegalArgumentException("Component name, id and kind must be provided for component statements");
			}
			statementNode.setAttribute(KIND_PROP_TAG, stmntDetails.compntKind);
			statementNode.setAttribute(NAME_PROP_TAG, stmntDetails.compntName);
			statementNode.setAttribute(ID_PROP_TAG, String.valueOf(stmntDetails.compntId));
		}	
		
		if (parentNode != null) {
			parentNode.appendChild(statementNode);
		}				
		
		return statementNode;
	}
	
	/**
	 * Creates a step element with type, seq and id. When stepId is -1, the step also carries rule
	 * name, application and plan type attributes, all three required. The id attribute is still
	 * written as "-1", and updateRulesetStepId can later set it by matching seq.
	 */
	public Element createStep(StepDetails stepDetails, Element parentNode) {
		if ((stepDetails.stepType == null) || (stepDetails.seq == -1)) {
			throw new IllegalArgumentException("Step type and seq number must be provided.");
		}
		Element stepNode = createNode(null, STEP_NODE_TAG);
		stepNode.setAttribute(TYPE_PROP_TAG, stepDetails.stepType);
		stepNode.setAttribute(SEQUENCE_PROP_TAG, String.valueOf(stepDetails.seq));
		stepNode.setAttribute(ID_PROP_TAG, String.valueOf(stepDetails.stepId));
		if(stepDetails.stepId == -1) {
			if ((stepDetails.ruleName == null) 
					|| (stepDetails.appName == null) 
					|| (stepDetails.planType == null)) {
				throw new RuntimeException("Rule name, application name and plan type name must be provided when step id is -1.");
			}
			stepNode.setAttribute(APPLICATION_ATTR, String.valueOf(stepDetails.appName));
			stepNode.setAttribute(NAME_PROP_TAG, String.valueOf(stepDetails.ruleName));
			stepNode.setAttribute(PLAN_TYPE_ATTR, String.valueOf(stepDetails.planType));
		}
		if(stepDetails.props != null) {
			createPropertyNodes(stepNode, stepDetails.props);
		}
		if (parentNode != null) {
			parentNode.appendChild(stepNode);
		}				
		return stepNode;
	}

	/**
	 * Builds a detached rule element with name, id and serial 0, copies the properties, and stores
	 * the script text in a CDATA section under a script child, so markup characters in the script
	 * need no escaping. Pass the result to addRule to place it in the document and index it.
	 */
	public Element createScriptRuleNode(String ruleName, int ruleid, Properties props, String vbScript) {
		// create the rule node
		Element ruleNode = createNode(null, RULE_NODE_TAG);
		ruleNode.setAttribute(NAME_PROP_TAG, ruleName);
		ruleNode.setAttribute(ID_PROP_TAG, String.valueOf(ruleid));
		ruleNode.setAttribute(SERIAL_PROP_TAG, String.valueOf(0));

		if(props != null) {
			createPropertyNodes(ruleNode, props);
		}
		CDATASection cdata = doc.createCDATASection(vbScript);
		Element cDataNode = createNode(ruleNode, SCRIPT_NODE_TAG);
		cDataNode.appendChild(cdata);
		return ruleNode;
	}
	
	/**
	 * Builds a detached deployobject element. Plan type and obj_id are optional (null and -1 omit
	 * them), product is PRODUCT_TYPE_ID, and obj_type is the name from getObjectType. Attach it
	 * with addDeployObject.
	 */
	public Element createDeployobjectNode(String objName, String appName, String planname, Properties props, int objtype, int objId) {
		// create the deploy object node
		Element deployObjectNode = createNode(null, DEPLOYOBJECT_NODE_TAG);
		deployObjectNode.setAttribute(NAME_PROP_TAG, objName);
		deployObjectNode.setAttribute(APPLICATION_ATTR, appName);
		if(planname != null) {
			deployObjectNode.setAttribute(PLAN_TYPE_ATTR, planname);
		}
		deployObjectNode.setAttribute(PRODUCT_PROP_TAG, PRODUCT_TYPE_ID);
		deployObjectNode.setAttribute(OBJ_TYPE_PROP_TAG, getObjectType(objtype));
		if(objId != -1) {
			deployObjectNode.setAttribute(OBJ_ID_PROP_TAG, String.valueOf(objId));
		}
		if(props != null) {
			createPropertyNodes(deployObjectNode, props);
		}
		return deployObjectNode;
	}

		
	/**
	 * Same layout as createDeployobjectNode under the shortcut tag; attach the result with
	 * addShortcutObject.
	 */
	public Element createShortcutNode(String objName, String appName, String planname, Properties props, int objtype, int objId) {
		// create the shortcut node
		Element shortcutNode = createNode(null, SHORTCUT_NODE_TAG);
		shortcutNode.setAttribute(NAME_PROP_TAG, objName);
		shortcutNode.setAttribute(APPLICATION_ATTR, appName);
		if(planname != null) {
			shortcutNode.setAttribute(PLAN_TYPE_ATTR, planname);
		}
		shortcutNode.setAttribute(PRODUCT_PROP_TAG, PRODUCT_TYPE_ID);
		shortcutNode.setAttribute(OBJ_TYPE_PROP_TAG, getObjectType(objtype));
		if(objId != -1) {
			shortcutNode.setAttribute(OBJ_ID_PROP_TAG, String.valueOf(objId));
		}
		if(props != null) {
			createPropertyNodes(shortcutNode, props);
		}
		return shortcutNode;
	}

	/**
	 * Detached ruleset element with serial 0. addRuleset registers it, and steps created by
	 * createStep with this element as parent are what updateRulesetStepId later searches.
	 */
	public Element createRulesetNode(String ruleSetName, int setId, Properties props) {
		// create the ruleSet node
		Element setNode = createNode(null, RULE_SET_NODE_TAG);
		setNode.setAttribute(NAME_PROP_TAG, ruleSetName);
		setNode.setAttribute(ID_PROP_TAG, String.valueOf(setId));
		setNode.setAttribute(SERIAL_PROP_TAG, String.valueOf(0));
		
		if(props != null) {
			createPropertyNodes(setNode, props);
		}
		return setNode;
	}
	/**
	 * Detached folder element; addFolder attaches it, and createFolderItem can add items to it.
	 */
	public Element createFolderNode(String folderName, int fldId, Properties props) {
		Element folder = createNode(null, FOLDER_NODE_TAG);
		folder.setAttribute(NAME_PROP_TAG, folderName);
		folder.setAttribute(ID_PROP_TAG, String.valueOf(fldId));
		
		if(props != null) {
			createPropertyNodes(folder, props);
		}
		return folder;
	}

    /**
     * Creates a component element, attaches it under components at once, and returns the node
     * where the caller continues building. For kind "formula" that is the conditionblock inside a
     * new formulae child. For kind "script" it is the component itself, after the script is stored
     * as CDATA. Any other kind is still added to the document but returns null.
     */
    public Element createComponentNode(ComponentDetails componentdetails, String script) {
       	Element childNode = null;
        Element component = doc.createElement(COMPONENT_NODE_TAG);
      	if ((componentdetails.compntKind == null) 
				|| (componentdetails.compntName== null) || (componentdetails.compntId == -1)) {
			throw new IllegalArgumentException("Component type, name and id must be provided");
		      }
        component.setAttribute(TYPE_PROP_TAG, componentdetails.compntKind);
    	component.setAttribute(ID_PROP_TAG, String.valueOf(componentdetails.compntId));
    	component.setAttribute(SERIAL_PROP_TAG, String.valueOf(componentdetails.serial));
    	component.setAttribute(NAME_PROP_TAG, componentdetails.compntName);

    	if(componentdetails.props != null) {
			createPropertyNodes(component, componentdetails.props);
		}

      	if ((getComponentsNode() != null)) {
            getComponentsNode().appendChild(component);
        }		

        if (componentdetails.compntKind.equals(FORMULA_NODE_TAG)) {
            Element formulaeNode = createNode(component, FORMULAE_NODE_TAG);
            childNode = createNode(formulaeNode, CONDITIONBLOCK_NODE_TAG);
        } else if (componentdetails.compntKind.equals(SCRIPT_NODE_TAG)) {
        	CDATASection cdata = doc.createCDATASection(script);
        	Element scriptNode = createNode(component, SCRIPT_NODE_TAG);
        	scriptNode.appendChild(cdata);
        	component.appendChild(scriptNode);
            childNode = component;
        }                
        return childNode;           
    }

    /**
     * Pairs a script component with the statement that refers to it. It takes the next static id,
     * for example 4, and gives both the name "component_4". It then creates the detached statement
     * with seqOrder and registers the component holding the script. The statement is returned for
     * the caller to put into a rule, while the component is already in the components container.
     */
    public Element createScriptComponent(int seqOrder, String script, Properties props) {
        int id = getNextComponentId() ;
        String name = getComponentName(id) ;
        StatementDetails stmntDetails = new HBRMigrateUtil.StatementDetails(COMPONENT_NODE_TAG, SCRIPT_NODE_TAG, name, null,seqOrder, id, null);
    	Element  componentStatementNode = createStatementNode(stmntDetails, null);
	    HBRMigrateUtil.ComponentDetails cd = new HBRMigrateUtil.ComponentDetails(SCRIPT_NODE_TAG, name, id, props);
        createComponentNode(cd, script);   		
		return componentStatementNode;
    }
    /**
     * Builds a formula element. The destination is stored as raw user_inp text and the source as
     * an expression element, and either side is omitted when null. The formula is attached to
     * parentNode when one is given.
     */
    public Element createFormulaNode(String destSubexpression, String srcSubexpression, Element parentNode, ConnectionInfoBean connection) {
        Element formulaNode = createNode(null, FORMULA_NODE_TAG);
        if(destSubexpression != null) {
        	Element destinationNode = createNode(formulaNode, DESTINATION_NODE_TAG);
        	createTextNode(destinationNode, USER_INP_NODE_TAG, destSubexpression);
		}
        if(srcSubexpression != null) {
        	formulaNode.appendChild(createExpressionNode(srcSubexpression, null, connection));
		}
		if (parentNode != null) {
			parentNode.appendChild(formulaNode);
		}				
		return formulaNode;
	}

	/**
	 * Creates a test element under parentNode, or detached when parentNode is null, and adds an
	 * expression only when text or an object is supplied; with both null the test is empty.
	 */
	public Element createTestNode(String subExpression, GraphicalRuleObject object, Element parentNode, ConnectionInfoBean connection) {
		Element testNode = createNode(parentNode, TEST_NODE_TAG);
		if(subExpression != null || object != null) {
			testNode.appendChild(createExpressionNode(subExpression, object, connection));
		}
		return testNode; 
	}

	/**
	 * Text takes precedence: a non-null subExpression is stored as user_inp and the object is
	 * ignored. Otherwise an object that implements IMigrate migrates itself through this instance,
	 * and the first element of the result goes inside a source element. An object that is not
	 * IMigrate, or no input at all, yields an empty expression.
	 */
	private Element createExpressionNode(String subExpression, GraphicalRuleObject object, ConnectionInfoBean connection) {
		Element exprNode = null;
		exprNode = createNode(null, EXPRESSION_NODE_TAG);
		IMigrate migrate = null;
		if( object != null) {
			if(object instanceof IMigrate) {
				migrate = (IMigrate)object;
			}
		}			
		
		if(subExpression != null) {
			createTextNode(exprNode, USER_INP_NODE_TAG, subExpression);
		} else if(migrate != null && migrate instanceof IMigrate){
			Element srcNode = createNode(SOURCE_NODE_TAG);
			exprNode.appendChild(srcNode);
			// Only index 0 of the migrated array is used; an empty array throws
			// ArrayIndexOutOfBoundsException.
			srcNode.appendChild(migrate.migrate(this, connection)[0]);
		}
		return exprNode;
	}
	
	/**
	 * Wraps the first migrated element of an IMigrate object in a globalrange element and appends
	 * the properties after it; a null or non-IMigrate object leaves only the properties. The
	 * result is returned detached.
	 */
	public Element createGlobalRangeNode(GraphicalRuleObject object,	Properties props, ConnectionInfoBean connection) {
		Element globalRange = null;
		globalRange = createNode(null, GLOBAL_RANGE_NODE_TAG);
		IMigrate migrate = null;
		if( object != null) {
			if(object instanceof IMigrate) {
				migrate = (IMigrate)object;
			}
		}
		if(migrate != null && migrate instanceof IMigrate){
			globalRange.appendChild(migrate.migrate(this, connection)[0]);
		}
		if(props != null) {
			createPropertyNodes(globalRange, props);
		}
		return globalRange;
	}

	/**
	 * A null value is skipped, so the attribute stays absent; other values pass through
	 * escapeXMLString unchanged.
	 */
	public static void setAttribute(Element newNode, String attrName, String attrValue) {
		if (attrValue != null) {
			newNode.setAttribute(attrName, escapeXMLString(attrValue));
		}
	}
	/**
	 * Writes a name and value as a property element with a name attribute and the value as text.
	 * Null or empty values produce nothing, so callers can pass optional values directly. With a
	 * null newNode the element is built but then discarded.
	 */
	private void createPropertyNode(Element newNode, String propName, String propValue) {
		if ((propValue == null) || (propValue.length() == 0)) {
			return;
		}
		Element propNode = doc.createElement(PROPERTY_NODE_TAG);
		setAttribute(propNode, NAME_PROP_TAG, propName);
		String escapedValue = (propValue == null) ? "" : escapeXMLString(propValue);
		Text textNode = doc.createTextNode(escapedValue);
		propNode.appendChild(textNode);
		if(newNode != null) {
			newNode.appendChild(propNode);
		}
	}

	/**
	 * Copies a graphical component's id, name and comment onto element, with serial fixed at "0".
	 * A null name adds no name attribute, and a null or empty comment adds no description. The
	 * same element is returned so calls can be chained.
	 */
	public Element  setBasicProperties(Element element, GraphicalComponent comp){
		String comments = comp.getComment();
		element.setAttribute(ID_PROP_TAG, comp.getId() + "");
		setAttribute(element, NAME_PROP_TAG, comp.getName());
        element.setAttribute(SERIAL_PROP_TAG, "0");
    	if (comments != null && comments.length() > 0) {
  		  createPropertyNode(element, DESCRIPTION_PROP_TAG, comments);
  	    }
    	return element;
	}
	
	/**
	 * Adds one property element per key. Properties is a Hashtable, so keys come out in hash
	 * order, not insertion order, and the property elements can appear in a different order from
	 * the one in which they were set. Entries held only in a defaults table are not returned by
	 * keys(), and non-String values read back as null and are skipped.
	 */
	private Element createPropertyNodes(Element parentNode, Properties props) {
		if(props == null) {
			return parentNode;
		}
		Enumeration enumer = props.keys();
		while(enumer.hasMoreElements()) {
			String key = enumer.nextElement().toString(); 
			createPropertyNode(parentNode, key, props.getProperty(key));
		}
		return parentNode;
	}	
	
	/**
	 * With a non-empty name, creates a child of that name under parentNode, puts the text there
	 * and returns the child. With a null or empty name the text goes straight into parentNode,
	 * which is returned. Null Text adds nothing and returns null, and other objects are converted
	 * with toString.
	 */
	public Element createTextNode(Element parentNode, String name, Object Text){
		if(Text != null) {
			if(name != null && name.length() > 0) {
				parentNode = createNode(parentNode, name);
			}
			parentNode.appendChild(doc.createTextNode(escapeXMLString(Text.toString())));
		} else {
			return null;
		}
		return parentNode;
	}
	
	/**
	 * Appends Text as a text child of parentNode and returns parentNode; null Text adds nothing
	 * and returns null.
	 */
	public Element createTextNode(Element parentNode, Object Text){
		if(Text != null) {
			parentNode.appendChild(doc.createTextNode(escapeXMLString(Text.toString())));
		} else {
			return null;
		}
		return parentNode;
	}

	/**
	 * Wraps a variable name in the VAR{...} reference form; "Year" gives "VAR{Year}". A null name
	 * is rejected.
	 */
	public static String constructExecVarString(String varName) {

		if (varName == null) {
			throw new IllegalArgumentException("Variable name must be provided");
		}

		// build the string
		StringBuffer sb = new StringBuffer();
		sb.append("VAR");
		sb.append("{");
		sb.append(varName.toString());
		sb.append("}");

		return sb.toString();
	}

	/**
	 * Parses the incoming String by reading the data into a byte[] and copying
	 * that array into a string, where the encoding is used to ensure the correct
	 * multi-byte char translation, then the String is parsed by the supplied ContentHandler
	 * @param cHandler SAX ContentHandler to interpret the XML
	 * @param incomingXML String to parse
	 * @throws SAXException
	 * @throws IOException
	 */
	public static void parseXML(ContentHandler cHandler, String incomingXML)
		throws SAXException, IOException {
		// Null or empty input does nothing: the handler receives no callbacks at all, not even
		// startDocument.
		if(incomingXML == null || incomingXML.length() == 0) {
			return;
		}
		// Encodes the text as UTF-8 bytes and parses it through the stream overload, which also
		// closes the byte stream.
		parseXML(cHandler, new ByteArrayInputStream(incomingXML.getBytes(UTF8)));
	}
	
	/**
	 * Parses the incoming InputStream by treating it as an InputSource
	 * @param cHandler SAX ContentHandler to interpret the XML 
	 * @param incomingXML InputStream to parse
	 * @throws SAXException
	 * @throws IOException
	 */
	public static void parseXML(ContentHandler cHandler, InputStream incomingXML)
		throws SAXException, IOException {
		if(incomingXML == null) {
			return;
		}

		InputSource payload = new InputSource(incomingXML);

		// A new reader is created on each call, so these static methods share no parser state.
		XMLReader xReader = XMLReaderFactory.createXMLReader(PARSER_CLASS);
		// do not resolve external entities
		xReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		xReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

		xReader.setContentHandler(cHandler);
		try {
			xReader.parse(payload);
		} finally {
			// The stream is closed here whether or not the parse completes.
			incomingXML.close();
		}
	}
	
	/**
	 * Parses the incoming Reader by treating it as an InputSource
	 * @param cHandler SAX ContentHandler to interpret the XML
	 * @param incomingXML Reader to parse
	 * @throws SAXException
	 * @throws IOException
	 */
	public static void parseXML(ContentHandler cHandler, Reader incomingXML)
		throws SAXException, IOException {
		if(incomingXML == null) {
			return;
		}

		InputSource payload = new InputSource(incomingXML);

		XMLReader xReader = XMLReaderFactory.createXMLReader(PARSER_CLASS);
		// do not resolve external entities
		xReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		xReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

		xReader.setContentHandler(cHandler);
		xReader.parse(payload);

		// Closes the reader after parse returns; if parse throws, the exception leaves the method
		// before this line runs.
		incomingXML.close();
	}

	/**
	 * Parses the incoming File by treating it as an InputSource
	 * 
	 * @param cHandler
	 *            SAX ContentHandler to interpret the XML
	 * @param incomingXML
	 *            File to parse
	 * @throws SAXException
	 * @throws IOException
	 */
	public static void parseXML(ContentHandler cHandler, File incomingXML)
			throws SAXException, IOException {
		// The FileInputStream opened here is closed by the finally block in the InputStream
		// overload. A missing file throws FileNotFoundException before any parsing starts.
		parseXML(cHandler, new FileInputStream(incomingXML));
	}

	/**
	 * Loads the Essbase language class by name and invokes its static
	 * getMetaDataMgr(ConnectionInfoBean) by reflection, so the plugin is needed only at run time.
	 * Failing to load the class or find the method is reported as CoreException CORE000 with the
	 * class name, wrapped in ExceptionAdapter. If the invoked method throws, its cause is rethrown
	 * inside a RuntimeException, unwrapped one level when the cause is itself an ExceptionAdapter.
	 */
	public static Object getMetaDataMgr(ConnectionInfoBean connection) {

		Object object = null;
		Object language = null;
		Method getMetaData = null;
		String className = "com.brinera.hbr.plugin.essbase.EssbaseLanguage";
		try {
			Class clss = Class.forName(className);
			getMetaData = clss.getMethod("getMetaDataMgr", new Class[] { ConnectionInfoBean.class });

		} catch (Exception ex) {
			String[] eArgs = { className };
			throw new ExceptionAdapter(new CoreException("CORE000", eArgs,
					ExceptionSeverity.SEVERE, ex));
		}

		try {
			if (getMetaData != null) {
				// The null target works because the looked-up method is static; Method.invoke with
				// a null target on an instance method throws NullPointerException.
				object = getMetaData.invoke(null, new Object[] { connection });
			}
		} catch (InvocationTargetException ite) {
			Throwable exceptionCreatingPlugin = ite.getCause();
			if (exceptionCreatingPlugin instanceof ExceptionAdapter) {
				throw new RuntimeException(
						((ExceptionAdapter) exceptionCreatingPlugin)
								.getOriginalException());
			} else {
				throw new RuntimeException(exceptionCreatingPlugin);
			}
		} catch (Exception e)
		{
			throw new ExceptionAdapter(e);
		}

		return object;

	}

	/**
	 * Chooses the planning language class when the first connect-string element equals "Planning",
	 * ignoring case, and the Essbase class otherwise, so {"planning", ...} selects planning. It
	 * creates an instance with the no-argument constructor and calls ruleToString on it. The
	 * method is looked up by the runtime classes of the arguments, and getMethod matches parameter
	 * types exactly, so those runtime classes must match a declared overload. Errors are mapped as
	 * in getMetaDataMgr.
	 */
	public static String getCalcScript(RuleBean ruleBean, VariableBean[] usedVariables, ConnectionInfoBean connection) {
		String calcScript = "";
		String className = "com.brinera.hbr.plugin.planning.PlanningLanguage";
		if(!connection.getConnectString()[0].equalsIgnoreCase("Planning")) {
			className = "com.brinera.hbr.plugin.essbase.EssbaseLanguage";
		}
		Object language = null;
		Method getCalcScript = null;
		try {
			Class clss = Class.forName(className);
			language = clss.newInstance();
			getCalcScript = clss.getMethod("ruleToString", new Class[] {ruleBean.getClass(), usedVariables.getClass(), connection.getClass()});
		} catch (Exception ex) {
			String[] eArgs = { className };
			throw new ExceptionAdapter(new CoreException("CORE000", eArgs,
					ExceptionSeverity.SEVERE, ex));
		}

		try {
			if (getCalcScript != null) {
				calcScript = (String) getCalcScript.invoke(language, new Object[] { ruleBean, usedVariables, connection});
			}
		} catch (InvocationTargetException ite) {
			Throwable exceptionCreatingPlugin = ite.getCause();
			if (exceptionCreatingPlugin instanceof ExceptionAdapter) {
				throw new RuntimeException(
						((ExceptionAdapter) exceptionCreatingPlugin)
								.getOriginalException());
			} else {
				throw new RuntimeException(exceptionCreatingPlugin);
			}
		} catch (Exception e) {
			throw new ExceptionAdapter(e);
		}
		return calcScript;
	}
	/**
	 * Calls the Essbase class's static getCalcScript(IWriteSal, ConnectionInfoBean, Hashtable,
	 * Integer) by reflection. The lookup uses the declared interface and class types, so any
	 * IWriteSal implementation matches. Failures are mapped the same way as in getMetaDataMgr.
	 */
	public static String getCalcScript(IWriteSal sal, ConnectionInfoBean connection, Hashtable sourcehashtable, Integer isAdHoc) {

		String calcScript = "";
		String className = "com.brinera.hbr.plugin.essbase.EssbaseLanguage";
		Method getCalcScript = null;
		try {
			Class clss = Class.forName(className);
			getCalcScript = clss.getMethod("getCalcScript", new Class[] { 
					IWriteSal.class, ConnectionInfoBean.class ,Hashtable.class, Integer.class});
		} catch (Exception ex) {
			String[] eArgs = { className };
			throw new ExceptionAdapter(new CoreException("CORE000", eArgs,
					ExceptionSeverity.SEVERE, ex));
		}

		try {
			if (getCalcScript != null) {
				calcScript = (String) getCalcScript.invoke(null, new Object[] {
						sal, connection, null, new Integer(-1)});
			}
		} catch (InvocationTargetException ite) {
			Throwable exceptionCreatingPlugin = ite.getCause();
			if (exceptionCreatingPlugin instanceof ExceptionAdapter) {
				throw new RuntimeException(
						((ExceptionAdapter) exceptionCreatingPlugin)
								.getOriginalException());
			} else {
				throw new RuntimeException(exceptionCreatingPlugin);
			}
		} catch (Exception e)
		{
			throw new ExceptionAdapter(e);
		}
		return calcScript;
	}
	/**
	 * Deep-imports each node into doc, since nodes from another document cannot be appended
	 * directly. Nodes bound for the rules container go through addRule, so they are indexed by
	 * name and their id attribute must parse as an integer; all other nodes are appended as they
	 * are. importNode copies, so the source document is left unchanged.
	 */
	private void importNodeList(NodeList nodeList, Element parentNode) {
		if(nodeList != null && nodeList.getLength() > 0) {
			for(int i = 0; i < nodeList.getLength(); i++) {
				Node node = nodeList.item(i);
				Node newNode = doc.importNode(node, true);
				// An identity comparison with the rules field, so only that exact container
				// triggers registration.
				if(parentNode == rules) {
					addRule((Element) newNode);
				} else {
					parentNode.appendChild(newNode);
				}
			}
		}
	}
	/**
	 * Copies the variable, rule and template elements of another document into this one, in that
	 * order. getElementsByTagName searches all depths in document order, so a match nested inside
	 * another imported element is copied both within that element and as a separate entry.
	 */
	public void importCSCImportDoc(Document cscPayload) {
		NodeList variableNodes =  cscPayload.getElementsByTagName(VARIABLE_NODE_TAG);
		NodeList rulesNodes =  cscPayload.getElementsByTagName(RULE_NODE_TAG);
		NodeList templatesNodes =  cscPayload.getElementsByTagName(TEMPLATE_NODE_TAG);
		importNodeList(variableNodes, this.variables);
		importNodeList(rulesNodes, this.rules);
		importNodeList(templatesNodes, this.templates);
	}

	/**
	 * Parameter holder whose private fields createStep reads directly. seq and stepId default to
	 * -1, which createStep treats as a missing seq and as a step identified by rule name,
	 * application and plan type.
	 */
	public static class StepDetails {
		private String stepType = null;
		private String ruleName = null;
		private String appName = null;
		private String planType = null;
		private int stepId = -1;
		private int seq = -1;
		private Properties props = null;
		
		public StepDetails (String stepType,int seq, int stepId, String ruleName, String appName, String planType, Properties props) {
			this.stepType = stepType;
			this.seq = seq;
			this.stepId = stepId;
			this.props = props;
			this.ruleName = ruleName;
			this.appName = appName;
			this.planType = planType;
		}		
	}
	
	/**
	 * Input for createComponentNode; serial has no constructor argument and stays 0.
	 */
	public static class ComponentDetails {
		private String compntKind = null;
		private String compntName = null;
		private int compntId = -1;
		private Properties props = null;
		private int serial = 0;
		
		public ComponentDetails (
				String compntKind,
				String compntName,
				int compntId,
				Properties props) 
		{
			this.compntKind = compntKind;
			this.compntName = compntName;
			this.compntId = compntId;
			this.props = props;
		}	
	}
	/**
	 * Input for createStatementNode, createLoopNode and createIfNode. seq and compntId use -1 for
	 * unset, which those methods reject where they need a value. loopType matters only for loop
	 * statements, and the component fields only for component statements.
	 */
	public static class StatementDetails {
	
		private String stmntType = null;
		private String compntKind = null;
		private String compntName = null;
		private String loopType = null;
		
		private int seq = -1;
		private int compntId = -1;
		private Properties props = null;
		
		public StatementDetails (
				String stmntType,
				String compntKind,
				String compntName,
				String loopType,
				int seq,
				int compntId,
				Properties props) 
		{
			this.stmntType = stmntType;
			this.compntKind = compntKind;
			this.compntName = compntName;
			this.loopType = loopType;
			this.seq = seq;
			this.compntId = compntId;
			this.props = props;
		}	
	}
	/**
	 * Input for createVariableNode, where varName and varUsage are mandatory. ruleId is kept as
	 * text and copied into props under the key "rule". ruleName has no constructor argument and is
	 * set with setRuleName before the node is built.
	 */
	public static class VariableDetails {
		private int varId = -1;
		private String varType = null;
		private String varUsage = null;
		private String varName = null;
		/**
		 * Caller-owned Properties to which createVariableNode adds context keys, so reusing one
		 * object across variables carries those keys over.
		 */
		private Properties props = null;
		private String value = null;
		private String ruleId = null;
		private String appName = null;
		private String planType = null;
		private VariablePromptDetails varPromptDetails = null;
		private String ruleName = null;
		
		public VariableDetails (
				int varId,
				String varName,
				String varType,
				String varUsage,
				String value,
				String ruleId,
				String appName,
				String planType,
				Properties props,
				VariablePromptDetails varPropDetails) 
		{
			this.varType = varType;
			this.varUsage = varUsage;
			this.varName = varName;
			this.props = props;
			this.value = value;
			this.ruleId = ruleId;
			this.appName = appName;
			this.planType = planType;
			this.varPromptDetails = varPropDetails;
			this.varId = varId;
		}
		public String getRuleName() {
			return ruleName;
		}
		public void setRuleName(String ruleName) {
			this.ruleName = ruleName;
		}	
	}
	
	/**
	 * Run-time prompt settings that createVariableNode turns into limits and prompt properties.
	 * The empty-string field defaults are overwritten by the constructor for every field except
	 * selectedValues, so any null passed in stays null, and promptString in particular must not be
	 * null. selectedValues is separate from selectedValue and is reached only through its own
	 * accessors.
	 */
	public static class VariablePromptDetails {
		private String[] selectedValues = new String[0];
		private String enumName = "";
		private String selectedValue = "";
		private String minValue = "";
		private String maxValue = "";
		private String dimension = "";
		private String promptString = "";
		private boolean allowMissing = false;

		public VariablePromptDetails (
				String enumName,
				String selectedValue, 
				String minValue,
				String maxValue,
				String dimension,
				boolean allowMissing,
				String promptString

			) 
			{
				this.enumName = enumName;
				this.selectedValue = selectedValue;
				this.minValue = minValue;
				this.maxValue = maxValue;
				this.dimension = dimension;
				this.allowMissing = allowMissing;
				this.promptString = promptString;
			}

			public String getSelectedValue() {
			return selectedValue;
		}

			public void setSelectedValue(String selectedValue) {
			this.selectedValue = selectedValue;
		}
			
			public String getDimension() {
				return dimension;
			}
		
		public void setSelectedValues(String [] values) {
				this.selectedValues = values; 
			}
		
		public String [] getSelectedValues() {
				return this.selectedValues; 		
			}
	}
}
