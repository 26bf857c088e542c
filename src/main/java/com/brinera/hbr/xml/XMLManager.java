/*
 * Converts repository objects and the link records between them to and from an XML document rooted
 * at an HBRObjects element. Export creates one section element per kind of record, fills it with
 * each bean's generateXML output, and can then render it as a formatted UTF-8 string or file.
 * Import parses a file or string and passes each second-level element to a new bean's importXML,
 * appending the results to caller-supplied Vectors. In LCM mode, export first sorts objects by
 * name and renumbers them from 1, keeping old-to-new id maps per object type in coreBeanObjType.
 * It then rewrites every link record's ids from those maps, so all object types must be renumbered
 * before any link is remapped.
 */
package com.brinera.hbr.xml;

import com.brinera.hbr.beans.CoreBean;
import com.brinera.hbr.beans.EasMacroBean;
import com.brinera.hbr.beans.EasRuleBean;
import com.brinera.hbr.beans.EasVariableBean;
import com.brinera.hbr.beans.LocationBean;
import com.brinera.hbr.beans.MacroBean;
import com.brinera.hbr.beans.MacroMacroLinkBean;
import com.brinera.hbr.beans.MacroVarLinkBean;
import com.brinera.hbr.beans.ProjectBean;
import com.brinera.hbr.beans.ProjectItemLinkBean;
import com.brinera.hbr.beans.RuleBean;
import com.brinera.hbr.beans.RuleMacroLinkBean;
import com.brinera.hbr.beans.RuleVariableLinkBean;
import com.brinera.hbr.beans.SeqPromptBean;
import com.brinera.hbr.beans.SequenceBean;
import com.brinera.hbr.beans.SequenceItemLinkBean;
import com.brinera.hbr.beans.UserObjAccessFilter;
import com.brinera.hbr.beans.VariableBean;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.core.RepoObjTypes;
import com.brinera.hbr.excp.XMLException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/*
 * This class manages the XML generation and parsing
 */
public class XMLManager {

	// xml document root elements
	public static final String XML_ROOT_NAME = "HBRObjects";
	/**
	 * Section element names placed directly under the root; the first exportXML appends them in
	 * this declaration order, while buildElements ignores section names and dispatches only on the
	 * tag names one level below.
	 */
	public static final String RULES_ROOT_NAME = "Rules";
	public static final String MACROS_ROOT_NAME = "Macros";
	public static final String VARS_ROOT_NAME = "Variables";
	public static final String SEQS_ROOT_NAME = "Sequences";
	public static final String PROJS_ROOT_NAME = "Projects";
	public static final String RULES_MACROS_ROOT_NAME = "RuleMacroLinks";
	public static final String RULES_VARS_ROOT_NAME = "RuleVariableLinks";
	public static final String MACROS_MACROS_ROOT_NAME = "MacroMacroLinks";
	public static final String MACROS_VARS_ROOT_NAME = "MacroVariableLinks";
	public static final String SEQ_ITEMS_ROOT_NAME = "SequenceItemLinks";
	public static final String SEQ_PROMPTS_ROOT_NAME = "SeqPrompts";
	public static final String PROJ_ITEMS_ROOT_NAME = "ProjectItemLinks";
	public static final String ACC_FILTERS_ROOT_NAME = "UserObjAccessFilters";
	public static final String LOCS_ROOT_NAME = "Locations";

	/**
	 * Old-to-new id lookup tables used by getNewObjectIdByType; regenerateLinkIds replaces each of
	 * them with the matching map from coreBeanObjType on every call, so these initial empty maps
	 * are not used once a link array is processed.
	 */
	private Map oldNewRuleIdMap = new HashMap();
	private Map oldNewMacroIdMap = new HashMap();
	private Map oldNewVarIdMap = new HashMap();
	private Map oldNewSeqIdMap = new HashMap();
	private Map oldNewProjIdMap = new HashMap();
	private Map oldNewLocIdMap = new HashMap();
	/**
	 * Keyed by object type id (Integer), each value is the HashMap built by assignUniqueIDs for
	 * that type; a type whose array was empty or null never gets an entry.
	 */
	private Hashtable coreBeanObjType = new Hashtable();

	/**
	 * Static, so it is shared by every instance and is overwritten by each constructor call; the
	 * first exportXML reads it to decide whether to renumber and hide no variables.
	 */
	public static boolean forLCM = false;

	// logger
	private static final HBRLogger logger = HBRLogger
			.getLogger(XMLManager.class.getName());

	/**
	 * Constructor
	 */
	public XMLManager() {
		// Delegates to the flag constructor, so a plain instance also resets the shared forLCM
		// flag to false.
		this(false);
	}

	/**
	 * Constructor
	 * @param isLCM TRUE if doing LCM Export
	 */
	public XMLManager(boolean isLCM){
		// Writes the static flag rather than an instance field, which changes the mode for any
		// other XMLManager still in use.
		forLCM = isLCM;
	}
	
	
	/**
	 * @param rules
	 * @param macros
	 * @param variables
	 * @param sequences
	 * @param projects
	 * @param ruleMacroLinks
	 * @param ruleVariableLinks
	 * @param macroMacroLinks
	 * @param macroVarLinks
	 * @param seqItemLinks
	 * @param seqPrompts
	 * @param projItemLinks
	 * @param accFilters
	 * @param locations
	 * @return Document
	 * @throws Exception
	 */
	public Document exportXML(RuleBean[] rules, MacroBean[] macros,
			VariableBean[] variables, SequenceBean[] sequences,
			ProjectBean[] projects, RuleMacroLinkBean[] ruleMacroLinks,
			RuleVariableLinkBean[] ruleVariableLinks,
			MacroMacroLinkBean[] macroMacroLinks,
			MacroVarLinkBean[] macroVarLinks,
			SequenceItemLinkBean[] seqItemLinks, SeqPromptBean[] seqPrompts,
			ProjectItemLinkBean[] projItemLinks,
			UserObjAccessFilter[] accFilters, LocationBean[] locations)
			throws Exception {

		// LCM mode sorts the caller's arrays in place and swaps their elements for renumbered
		// clones, so the arrays the caller passed in are changed. Objects are numbered before
		// links because regenerateLinkIds reads the maps that assignUniqueIDs stores. Variables go
		// through both passes: they are renumbered as objects, then their rule id is remapped like
		// a link.
		if(forLCM){
			//Assign ObjIds to all objects and regenerate link object id's
			sortObjsByNameAndAssignIDs(rules);
			sortObjsByNameAndAssignIDs(macros);
			sortObjsByNameAndAssignIDs(variables);
			sortObjsByNameAndAssignIDs(sequences);
			sortObjsByNameAndAssignIDs(projects);
			sortObjsByNameAndAssignIDs(locations);
			
			//Assign ObjIds to all link objects
			regenerateLinkIds(variables);
			regenerateLinkIds(ruleMacroLinks);
			regenerateLinkIds(ruleVariableLinks);
			regenerateLinkIds(projItemLinks);
			regenerateLinkIds(macroMacroLinks);
			regenerateLinkIds(macroVarLinks);
			regenerateLinkIds(seqItemLinks);
			regenerateLinkIds(seqPrompts);
			regenerateLinkIds(accFilters);
			
		}
		// create the xml document
		Document xmlDoc = (new XmlObject()).createXmlDocument();

		// create the root element
		Element root = xmlDoc.createElement(XML_ROOT_NAME);
		// The root must be attached to the document before the section elements are added to it,
		// so the document has exactly one document element.
		xmlDoc.appendChild(root);

		// create intermediate nodes
		Element rulesRoot = xmlDoc.createElement(RULES_ROOT_NAME);
		Element macrosRoot = xmlDoc.createElement(MACROS_ROOT_NAME);
		Element varsRoot = xmlDoc.createElement(VARS_ROOT_NAME);
		Element seqsRoot = xmlDoc.createElement(SEQS_ROOT_NAME);
		Element projsRoot = xmlDoc.createElement(PROJS_ROOT_NAME);
		Element rulesMacrosRoot = xmlDoc.createElement(RULES_MACROS_ROOT_NAME);
		Element rulesVarsRoot = xmlDoc.createElement(RULES_VARS_ROOT_NAME);
		Element macrosMacrosRoot = xmlDoc
				.createElement(MACROS_MACROS_ROOT_NAME);
		Element macrosVarsRoot = xmlDoc.createElement(MACROS_VARS_ROOT_NAME);
		Element seqItemsRoot = xmlDoc.createElement(SEQ_ITEMS_ROOT_NAME);
		Element seqPromptsRoot = xmlDoc.createElement(SEQ_PROMPTS_ROOT_NAME);
		Element projItemsRoot = xmlDoc.createElement(PROJ_ITEMS_ROOT_NAME);
		Element accFiltersRoot = xmlDoc.createElement(ACC_FILTERS_ROOT_NAME);
		Element locRoot = xmlDoc.createElement(LOCS_ROOT_NAME);
		
		
		
		// add intermediate nodes to root
		root.appendChild(rulesRoot);
		// Every section is appended even when its array is empty, so an export always contains all
		// fourteen section elements in this order, whatever the order of the loops below.
		root.appendChild(macrosRoot);
		root.appendChild(varsRoot);
		root.appendChild(seqsRoot);
		root.appendChild(projsRoot);
		root.appendChild(rulesMacrosRoot);
		root.appendChild(rulesVarsRoot);
		root.appendChild(macrosMacrosRoot);
		root.appendChild(macrosVarsRoot);
		root.appendChild(seqItemsRoot);
		root.appendChild(seqPromptsRoot);
		root.appendChild(projItemsRoot);
		root.appendChild(accFiltersRoot);
		root.appendChild(locRoot);

		// create rule, macro and variable nodes
		for (int i = 0; i < rules.length; i++) {
			// Any null array or null element makes these loops throw, because length and the bean
			// methods are used without checks.
			RuleBean rule = rules[i];
			logger.logInfoMsg("Rule To Migrate : "+rule);
			// Rules, variables and macros are written through their Eas form; sequences, projects
			// and links below write their own XML directly.
			rulesRoot.appendChild((rule.convertToEasRuleBean())
					.generateXML(xmlDoc));
		}

		for (int i = 0; i < variables.length; i++) {
			VariableBean variable = variables[i];
			logger.logInfoMsg("Variable To Migrate : "+variable);
			EasVariableBean easVariableBean = variable.convertToEasVariableBean();
			// In LCM mode each variable is written with its hide flag cleared, whatever the source
			// bean held.
			if(forLCM)
				easVariableBean.setHideVar(false);
			varsRoot.appendChild(easVariableBean.generateXML(xmlDoc));
		}
		
		for (int i = 0; i < macros.length; i++) {
			MacroBean macro = macros[i];
			logger.logInfoMsg("Macro To Migrate : "+macro);
			// Macros are filled after variables, but their section still comes before Variables in
			// the output because position was fixed when the sections were appended to the root.
			macrosRoot.appendChild((macro.convertToEasMacroBean())
					.generateXML(xmlDoc));
		}
		
		for (int i = 0; i < sequences.length; i++) {
			SequenceBean seq = sequences[i];
			logger.logInfoMsg("Sequence To Migrate : "+seq);
			// Sequences and projects are written as given; in LCM mode they are the renumbered
			// clones left in the array by sortObjsByNameAndAssignIDs.
			seqsRoot.appendChild(seq.generateXML(xmlDoc));
		}		
		
		for (int i = 0; i < projects.length; i++) {
			ProjectBean proj = projects[i];
			logger.logInfoMsg("Project To Migrate : "+proj);
			projsRoot.appendChild(proj.generateXML(xmlDoc));
		}		
		
		// create link nodes
		for (int i = 0; i < ruleMacroLinks.length; i++) {
			// Link records are serialised as they stand, so in LCM mode their ids are already the
			// values rewritten by regenerateLinkIds.
			rulesMacrosRoot.appendChild(ruleMacroLinks[i].generateXML(xmlDoc));
		}
		
		for (int i = 0; i < ruleVariableLinks.length; i++) {
			rulesVarsRoot.appendChild(ruleVariableLinks[i].generateXML(xmlDoc));
		}

		for (int i = 0; i < macroMacroLinks.length; i++) {
			macrosMacrosRoot.appendChild(macroMacroLinks[i].generateXML(xmlDoc));
		}

		for (int i = 0; i < macroVarLinks.length; i++) {
			macrosVarsRoot.appendChild(macroVarLinks[i].generateXML(xmlDoc));
		}
		
		for (int i = 0; i < seqItemLinks.length; i++) {
			seqItemsRoot.appendChild(seqItemLinks[i].generateXML(xmlDoc));
		}
		
		for (int i = 0; i < seqPrompts.length; i++) {
			seqPromptsRoot.appendChild(seqPrompts[i].generateXML(xmlDoc));
		}
		
		for (int i = 0; i < projItemLinks.length; i++) {
			projItemsRoot.appendChild(projItemLinks[i].generateXML(xmlDoc));
		}
		
		for (int i = 0; i < accFilters.length; i++) {
			accFiltersRoot.appendChild(accFilters[i].generateXML(xmlDoc));
		}
		
		for (int i = 0; i < locations.length; i++) {
			locRoot.appendChild(locations[i].generateXML(xmlDoc));
		}

		logger.exiting();

		return xmlDoc;
	}
	
	
 	/**
 	 * This method sorts the passed in array by its name and regenerates each object and assigns a new generated id.
 	 * @param objArray
 	 */
 	private void sortObjsByNameAndAssignIDs(Object[] objArray){
 		//sort the objArray by name
 		Arrays.sort(objArray, new Comparator() {
             // Orders nulls first, then compares toString results ignoring case; for example
             // "beta", null and "Alpha" sort to null, "Alpha", "beta", so new ids follow display
             // names rather than old ids.
             public int compare(Object o1, Object o2) {
                       
                 // The same reference, including two nulls, compares equal without calling
                 // toString.
                 if(o1==o2)
                 	return 0;
                 if(o1 == null) 
                 	return -1;
                 else if(o2 == null)
                 	return 1;
           
                 // This reference check on the two strings only catches the same String instance
                 // or both null; equal text in different instances falls through to
                 // compareToIgnoreCase.
                 if(o1.toString() == o2.toString())
                 	return 0;
                 if(o1.toString() == null) 
                 	return -1;
                 else if(o2.toString() == null)
                 	return 1;

                 // compareToIgnoreCase gives 0 for names differing only in case, and Arrays.sort
                 // on objects is stable, so such elements keep their original relative order.
                 return o1.toString().compareToIgnoreCase(o2.toString());
                   
               }
         });
 		
 		
 		// Ids are given after sorting, so position i in the sorted array becomes id i+1.
 		assignUniqueIDs(objArray);
 	 		
	}


 	/**
 	 * This method assigns Unique IDs to all the objects in array
 	 * @param objArray
 	 */
	private void assignUniqueIDs(Object[] objArray) {
 		// assign unique ids to all the objects
 		if(objArray == null || objArray.length <= 0)
			return;
  			
 		// objId and objType carry values from the last element handled; objType stays -1 when no
 		// element is a CoreBean or LocationBean, so the map is then stored under key -1.
 		int objId = -1;
 		int objType = -1;
 		// This map collects the old-to-new ids for whichever type this array holds.
 		Map oldNewIdMap = new HashMap();
 		// The -1 and 0 entries let links that hold these values map to themselves; for example,
 		// after sorting rules with old ids 17 and 5 into positions 0 and 1, the map is {-1:-1,
 		// 0:0, 17:1, 5:2}.
 		oldNewIdMap.put(new Integer(-1), new Integer(-1));
 		oldNewIdMap.put(new Integer(0), new Integer(0));
 		CoreBean ch = null;
 		
 		// Only the last element's type is used to store the map, so the array must hold objects of
 		// a single type for the lookups to land under the right key.
 		for(int i = 0; i < objArray.length; i++){
			if(objArray[i] instanceof CoreBean){
				// The clone, not the caller's object, is renumbered and put back into the array,
				// so other references to the old bean keep the old id.
				ch = (CoreBean)((CoreBean)objArray[i]).clone();
				if(ch != null){
					objId = ch.getId();
					objType = ch.getObjectType();
					// A duplicate old id within one array overwrites the earlier map entry, so
					// links to that id resolve to the later object's new id.
					ch.setId(i+1);
					objArray[i] = ch;
					oldNewIdMap.put(new Integer(objId), new Integer(ch.getId()));
				}
			}
			else if(objArray[i] instanceof LocationBean){
				LocationBean lBean = (LocationBean)((LocationBean)objArray[i]).clone();
				if(lBean != null)
				{
					int locId = lBean.getLocationID();
					// Locations always report the Locations type id, whether or not they are
					// renumbered.
					objType = RepoObjTypes.Locations.getID();
					// A location whose id is 0 keeps its id and original object and adds no entry;
					// 0 already maps to 0 in the preloaded map.
					if(locId != 0)
					{
						lBean.setLocationID(i+1);
						lBean.setLocID(i+1);
						objArray[i] = lBean;
						oldNewIdMap.put(new Integer(locId), new Integer(lBean.getLocationID()));	
					}
				}	
			}
		}
 

		// put the oldNewIdMap into the coreBeanObjType hashtable
 		coreBeanObjType.put(new Integer(objType), oldNewIdMap);
 		
	}
 	
	/**
	 * Rewrites the ids inside each link record to the new ids from assignUniqueIDs, replacing each
	 * element with a modified clone. It dispatches on the runtime class, so one method serves
	 * every link array, and elements of unlisted classes are left untouched.
	 */
	private void regenerateLinkIds(Object[] links) {
 		// regenerate the ids for the link objects and assign new objectIds to the link objects
 		if(links == null || links.length <= 0)
			return;
 		
 		// The maps are reloaded from coreBeanObjType on every call, so all
 		// sortObjsByNameAndAssignIDs calls must come first; a type with no objects leaves its
 		// field null.
 		this.oldNewRuleIdMap = (HashMap)coreBeanObjType.get(new Integer(RepoObjTypes.Rules.getID()));
 		this.oldNewMacroIdMap = (HashMap)coreBeanObjType.get(new Integer(RepoObjTypes.Macros.getID()));
 		this.oldNewVarIdMap = (HashMap)coreBeanObjType.get(new Integer(RepoObjTypes.Variables.getID()));
 		this.oldNewSeqIdMap = (HashMap)coreBeanObjType.get(new Integer(RepoObjTypes.Sequences.getID()));
 		this.oldNewProjIdMap = (HashMap)coreBeanObjType.get(new Integer(RepoObjTypes.Projects.getID()));
 		this.oldNewLocIdMap = (HashMap)coreBeanObjType.get(new Integer(RepoObjTypes.Locations.getID()));
 		
 		
 		for(int i = 0; i < links.length; i++){
			
 			// A variable is remapped only for its rule id; when the lookup gives 0 (old id INVALID
 			// or 0) the original bean stays in place.
 			if(links[i] instanceof VariableBean){
	       		VariableBean bean = (VariableBean) links[i];			
	        	int oldId = bean.getRuleID();
	        	int newId = getNewObjectIdByType(RepoObjTypes.Rules.getID(), oldId);
	        	if(newId != 0){
	        		VariableBean clonedBean = (VariableBean) bean.clone();
	        		clonedBean.setRuleID(newId);
	        		links[i] = clonedBean;
	        	}
	        }
	        else if(links[i] instanceof RuleVariableLinkBean){
	       		RuleVariableLinkBean bean = (RuleVariableLinkBean) links[i];			
	        	int oldRuleId = bean.getRuleID();
	        	int newRuleId = getNewObjectIdByType(RepoObjTypes.Rules.getID(), oldRuleId);
	        	
	        	int oldVarId = bean.getVariableID();
	        	int newVarId = getNewObjectIdByType(RepoObjTypes.Variables.getID(), oldVarId);

	        	// Unlike the variable case, rule-variable links are always cloned and stored, even
	        	// when a lookup returns 0.
	        	RuleVariableLinkBean clonedBean = (RuleVariableLinkBean) bean.clone();
	        	clonedBean.setRuleID(newRuleId);
	        	clonedBean.setVariableID(newVarId);
        		links[i] = clonedBean;
	        }
	        else if(links[i] instanceof RuleMacroLinkBean){
	        	RuleMacroLinkBean bean = (RuleMacroLinkBean) links[i];			
	        	int oldRuleId = bean.getRuleID();
	        	int newRuleId = getNewObjectIdByType(RepoObjTypes.Rules.getID(), oldRuleId);
	        	
	        	int oldMacroId = bean.getMacroID();
	        	int newMacroId = getNewObjectIdByType(RepoObjTypes.Macros.getID(), oldMacroId);
	        	
	        	RuleMacroLinkBean clonedBean = (RuleMacroLinkBean) bean.clone();
	        	clonedBean.setRuleID(newRuleId);
	        	clonedBean.setMacroID(newMacroId);
        		links[i] = clonedBean;
	        }
	        else if(links[i] instanceof MacroMacroLinkBean){
	        	MacroMacroLinkBean bean = (MacroMacroLinkBean) links[i];			
	        	int oldParentMacroId = bean.getParentMacroID();
	        	int newParentMacroId = getNewObjectIdByType(RepoObjTypes.Macros.getID(), oldParentMacroId);
	        	
	        	int oldChildMacroId = bean.getChildMacroID();
	        	int newChildMacroId = getNewObjectIdByType(RepoObjTypes.Macros.getID(), oldChildMacroId);
	        	
	        	MacroMacroLinkBean clonedBean = (MacroMacroLinkBean) bean.clone();
	        	clonedBean.setParentMacroID(newParentMacroId);
	        	clonedBean.setChildMacroID(newChildMacroId);
        		links[i] = clonedBean;
	        }
	        else if(links[i] instanceof MacroVarLinkBean){
	        	MacroVarLinkBean bean = (MacroVarLinkBean) links[i];			
	        	int oldMacroId = bean.getMacroID();
	        	int newMacroId = getNewObjectIdByType(RepoObjTypes.Macros.getID(), oldMacroId);
	        	
	        	int oldVarId = bean.getVariableID();
	        	int newVarId = getNewObjectIdByType(RepoObjTypes.Variables.getID(), oldVarId);
	        	
	        	MacroVarLinkBean clonedBean = (MacroVarLinkBean) bean.clone();
	        	clonedBean.setMacroID(newMacroId);
	        	clonedBean.setVariableID(newVarId);
        		links[i] = clonedBean;
	        }
	        else if(links[i] instanceof SequenceItemLinkBean){
	        	SequenceItemLinkBean bean = (SequenceItemLinkBean) links[i];
	        	
	        	int oldSeqId = bean.getSequenceID();
	        	int newSeqId = getNewObjectIdByType(RepoObjTypes.Sequences.getID(), oldSeqId);
	        	
	        	int oldElementId = bean.getElementID();
	        	int newElementId = 0;
	        	
	        	// A sequence item points either at a rule or at another sequence, so isRule picks
	        	// which id map to look up the element in.
	        	if(bean.isRule())
	        		newElementId  = getNewObjectIdByType(RepoObjTypes.Rules.getID(), oldElementId);
	        	else
	        		newElementId  = getNewObjectIdByType(RepoObjTypes.Sequences.getID(), oldElementId);
	        	
	        	SequenceItemLinkBean clonedBean = (SequenceItemLinkBean) bean.clone();
	        	clonedBean.setSequenceID(newSeqId);
	        	clonedBean.setElementID(newElementId);
        		links[i] = clonedBean;
	        }
	        else if(links[i] instanceof SeqPromptBean){
	        	SeqPromptBean bean = (SeqPromptBean) links[i];
	        	
	        	int oldSeqId = bean.getSeqId();
	        	int newSeqId = getNewObjectIdByType(RepoObjTypes.Sequences.getID(), oldSeqId);
	        	
	        	int oldRuleId = bean.getRuleId();
	        	int newRuleId  = getNewObjectIdByType(RepoObjTypes.Rules.getID(), oldRuleId);
	        	
	        	
	        	int oldVarId = bean.getVarId();
	        	int newVarId = bean.getVarId();
	        	// A variable id of -1 is copied unchanged without a lookup, so prompts with no
	        	// variable do not need the Variables map to exist.
	        	if(bean.getVarId() != -1)	        	
	        		newVarId  = getNewObjectIdByType(RepoObjTypes.Variables.getID(), oldVarId);
	        	        	
	        	SeqPromptBean clonedBean = (SeqPromptBean) bean.clone();
	        	clonedBean.setSeqId(newSeqId);
	        	clonedBean.setRuleId(newRuleId);
	        	clonedBean.setVarId(newVarId);
        		links[i] = clonedBean;
	        }
	        else if(links[i] instanceof ProjectItemLinkBean){
	        	ProjectItemLinkBean bean = (ProjectItemLinkBean) links[i];			
	        	int oldProjId = bean.getProjectID();
	        	int newProjId = getNewObjectIdByType(RepoObjTypes.Projects.getID(), oldProjId);
	        	
	        	ProjectItemLinkBean clonedBean = (ProjectItemLinkBean) bean.clone();
	        	clonedBean.setProjectID(newProjId);
	        	// The linked item's type comes from the link itself, so a type outside the six
	        	// handled in getNewObjectIdByType gives 0 for the item id.
	        	int newItemId = getNewObjectIdByType(clonedBean.getObjectTypeID(), clonedBean.getObjectID());
	        	clonedBean.setObjectID(newItemId);
        		links[i] = clonedBean;
	        }
	        else if(links[i] instanceof UserObjAccessFilter){
	        	UserObjAccessFilter bean = (UserObjAccessFilter) links[i];
	        	int oldLocId = bean.getLocationID();
	        	int newLocId = getNewObjectIdByType(RepoObjTypes.Locations.getID(), oldLocId);
	        	int oldObjectId = bean.getObjectID();
	        	// As with project items, the object's own type id chooses which map resolves the
	        	// object id.
	        	int newObjectId = getNewObjectIdByType(bean.getObjectTypeID(), oldObjectId);
	        	UserObjAccessFilter clonedBean = (UserObjAccessFilter) bean.clone();
	        	clonedBean.setLocationID(newLocId);
	        	clonedBean.setObjectID(newObjectId);
        		links[i] = clonedBean;
	        }
 		}
		
	}
	
	/**
	 * Returns 0 for an INVALID old id or for an object type with no branch below. Otherwise the
	 * old id must be a key in that type's map: a missing key makes get return null and the
	 * unboxing throw NullPointerException. The map field for that type must also be non-null.
	 */
	private int getNewObjectIdByType(int objType, int oldId) {
		
		int newId = 0;
		
		// Tested before the type branches, so an INVALID id never reaches a map lookup.
		if(oldId == RepoObjTypes.INVALID.getID()) //an invalid id maps to 0
		{
			newId = 0;
		}
		
		//else get the new id for the object in the object type hashmap 
		else if(objType == RepoObjTypes.Rules.getID()) {
			// Each branch reads the field loaded by regenerateLinkIds; for example, with the Rules
			// map {17:1, 5:2}, old id 5 returns 2.
			newId = ((Integer)oldNewRuleIdMap.get(new Integer(oldId))).intValue();
		}
		else if(objType == RepoObjTypes.Sequences.getID()) 
		{
			newId = ((Integer)oldNewSeqIdMap.get(new Integer(oldId))).intValue();
		}
		else if(objType == RepoObjTypes.Macros.getID()) {
			newId = ((Integer)oldNewMacroIdMap.get(new Integer(oldId))).intValue();
		}
		else if(objType == RepoObjTypes.Variables.getID()) {
			newId = ((Integer)oldNewVarIdMap.get(new Integer(oldId))).intValue();
		} 
		else if(objType == RepoObjTypes.Projects.getID()) {
			newId = ((Integer)oldNewProjIdMap.get(new Integer(oldId))).intValue();
		}	
		else if(objType == RepoObjTypes.Locations.getID()){
			newId = ((Integer)oldNewLocIdMap.get(new Integer(oldId))).intValue();
			
		}
		
	return newId;
	}

	/*
	 * @param rules
	 * @param macros
	 * @param variables
	 * @param ruleMacroLinkMap
	 * @param ruleVariableLinkMap
	 * @param macroMacroLinkMap
	 * @param macroVarLinkMap
	 * @return
	 * @throws Exception
	 */
	public Document exportXML(EasRuleBean[] rules, EasMacroBean[] macros,
			EasVariableBean[] variables, Hashtable ruleMacroLinkMap,
			Hashtable ruleVariableLinkMap, Hashtable macroMacroLinkMap,
			Hashtable macroVarLinkMap) throws Exception {

		// Writes only rules, variables, macros and their four kinds of links, taking beans already
		// in Eas form and links as nested Hashtables rather than link beans.
		logger.entering();

		// create the xml document
		Document xmlDoc = (new XmlObject()).createXmlDocument();

		// create the root element
		Element root = xmlDoc.createElement(XML_ROOT_NAME);
		xmlDoc.appendChild(root);

		// create intermediate nodes
		Element rulesRoot = xmlDoc.createElement(RULES_ROOT_NAME);
		Element macrosRoot = xmlDoc.createElement(MACROS_ROOT_NAME);
		Element varsRoot = xmlDoc.createElement(VARS_ROOT_NAME);
		Element rulesMacrosRoot = xmlDoc.createElement(RULES_MACROS_ROOT_NAME);
		Element rulesVarsRoot = xmlDoc.createElement(RULES_VARS_ROOT_NAME);
		Element macrosMacrosRoot = xmlDoc
				.createElement(MACROS_MACROS_ROOT_NAME);
		Element macrosVarsRoot = xmlDoc.createElement(MACROS_VARS_ROOT_NAME);

		// add intermediate nodes to root
		root.appendChild(rulesRoot);
		root.appendChild(macrosRoot);
		root.appendChild(varsRoot);
		root.appendChild(rulesMacrosRoot);
		root.appendChild(rulesVarsRoot);
		root.appendChild(macrosMacrosRoot);
		root.appendChild(macrosVarsRoot);

		// create rule, macro and variable nodes
		for (int i = 0; i < rules.length; i++) {
			EasRuleBean ruleBean = rules[i];
			
			logger.logInfoMsg("Rule To Migrate : "+ruleBean);
			
			Element rule = ruleBean.generateXML(xmlDoc);
			rulesRoot.appendChild(rule);
		}

		for (int i = 0; i < variables.length; i++) {
			EasVariableBean variableBean = variables[i];
			
			logger.logInfoMsg("Variable To Migrate : "+variableBean);
			
			Element variable = variableBean.generateXML(xmlDoc);
			varsRoot.appendChild(variable);
		}
		for (int i = 0; i < macros.length; i++) {
			EasMacroBean macroBean = macros[i];
			
			logger.logInfoMsg("Macro To Migrate : "+macroBean);
			
			Element macro = macroBean.generateXML(xmlDoc);
			macrosRoot.appendChild(macro);
		}

		// create link nodes for rule macro
		Enumeration en = ruleMacroLinkMap.keys();
		// Each outer key is a rule id and its value a Hashtable whose keys are the linked macro
		// ids; the inner values are ignored, so one node is written per inner key.
		while (en.hasMoreElements()) {
			Integer ruleIdInt = (Integer) en.nextElement();
			int ruleId = ruleIdInt.intValue();
			// A null inner table is skipped. Node order follows Hashtable enumeration, so it is
			// not sorted by id.
			Hashtable ruleLinks = (Hashtable) ruleMacroLinkMap.get(ruleIdInt);
			if (ruleLinks != null) {
				// write out the link nodes
				Enumeration ruleLinksEn = ruleLinks.keys();
				while (ruleLinksEn.hasMoreElements()) {
					int macroId = ((Integer) ruleLinksEn.nextElement())
							.intValue();
					// The link bean is built here from the two ids, so only the ids reach the XML;
					// the other link maps below are handled the same way.
					RuleMacroLinkBean link = new RuleMacroLinkBean(ruleId,
							macroId);
					Element node = link.generateXML(xmlDoc);
					rulesMacrosRoot.appendChild(node);
				}
			}
		}

		// create link nodes for rule variable
		en = ruleVariableLinkMap.keys();
		while (en.hasMoreElements()) {
			Integer ruleIdInt = (Integer) en.nextElement();
			int ruleId = ruleIdInt.intValue();
			Hashtable ruleLinks = (Hashtable) ruleVariableLinkMap
					.get(ruleIdInt);
			if (ruleLinks != null) {
				// write out the link nodes
				Enumeration ruleLinksEn = ruleLinks.keys();
				while (ruleLinksEn.hasMoreElements()) {
					int varId = ((Integer) ruleLinksEn.nextElement())
							.intValue();
					RuleVariableLinkBean link = new RuleVariableLinkBean(
							ruleId, varId);
					Element node = link.generateXML(xmlDoc);
					rulesVarsRoot.appendChild(node);
				}
			}
		}

		// create link nodes for macro macro
		en = macroMacroLinkMap.keys();
		while (en.hasMoreElements()) {
			Integer parentMacroIdInt = (Integer) en.nextElement();
			int parentMacroId = parentMacroIdInt.intValue();
			Hashtable macroLinks = (Hashtable) macroMacroLinkMap
					.get(parentMacroIdInt);
			if (macroLinks != null) {
				// write out the link nodes
				Enumeration macroLinksEn = macroLinks.keys();
				while (macroLinksEn.hasMoreElements()) {
					int childMacroId = ((Integer) macroLinksEn.nextElement())
							.intValue();
					MacroMacroLinkBean link = new MacroMacroLinkBean(
							parentMacroId, childMacroId);
					Element node = link.generateXML(xmlDoc);
					macrosMacrosRoot.appendChild(node);
				}
			}
		}

		// create link nodes for macro variable
		en = macroVarLinkMap.keys();
		while (en.hasMoreElements()) {
			Integer macroIdInt = (Integer) en.nextElement();
			int macroId = macroIdInt.intValue();
			Hashtable macroLinks = (Hashtable) macroVarLinkMap.get(macroIdInt);
			if (macroLinks != null) {
				// write out the link nodes
				Enumeration macroLinksEn = macroLinks.keys();
				while (macroLinksEn.hasMoreElements()) {
					int varId = ((Integer) macroLinksEn.nextElement())
							.intValue();
					MacroVarLinkBean link = new MacroVarLinkBean(macroId, varId);
					Element node = link.generateXML(xmlDoc);
					macrosVarsRoot.appendChild(node);
				}
			}
		}

		logger.exiting();

		return xmlDoc;
	}

	/*
	 * @param doc
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	public String getXMLAsString(Document doc)
			throws UnsupportedEncodingException {

		// Serialises the document to bytes, decodes them as UTF-8, and re-indents the text through
		// XmlObject.formatXML.
		logger.entering();

		// get a stream from the document
		ByteArrayOutputStream os = XmlObject.getStreamFromDocument(doc);

		// format the xml document
		String origXmlDoc = os.toString("UTF-8");
		// Starting the buffer at the unformatted length avoids most regrowth, since formatting
		// mainly adds whitespace.
		StringBuffer formattedXmlDoc = new StringBuffer(origXmlDoc.length());
		// The whole formatted document is also logged, so large exports produce large log
		// messages.
		XmlObject.formatXML(origXmlDoc, formattedXmlDoc);

		logger.logInfoMsg("Document: " + formattedXmlDoc.toString());

		logger.exiting();

		return formattedXmlDoc.toString();
	}

	/*
	 * @param file
	 * @param doc
	 * @throws IOException
	 * @throws FileNotFoundException
	 */
	public void exportXMLToFile(File file, Document doc) throws IOException,
			FileNotFoundException {

		// Unlike getXMLAsString, the raw serialised text is logged before formatting, and the
		// formatted text goes straight to the file.
		logger.entering();

		// get a stream from the document
		ByteArrayOutputStream os = XmlObject.getStreamFromDocument(doc);

		// write the document out as string
		String xmlDoc = os.toString("UTF-8");

		logger.logInfoMsg("Document: " + xmlDoc);

		// write the formatted document to the file
		FileOutputStream fos = new FileOutputStream(file);
		// The finally block closes the file stream even if encoding or formatting throws.
		try {
			// The PrintStream encodes characters as UTF-8, matching the text decoded above.
			PrintStream ps = new PrintStream(fos, false, "UTF-8");
			XmlObject.formatXML(xmlDoc, ps);
		} finally {
			// Only the FileOutputStream is closed; the PrintStream wrapping it is not flushed or
			// closed here.
			fos.close();
		}
		// Reached only when no exception was thrown above; os is a ByteArrayOutputStream, so
		// closing it releases no resource.
		os.close();

		logger.exiting();
	}

	/**
	 * Import from a File
	 * @param fileName
	 * @param rules
	 * @param macros
	 * @param variables
	 * @param ruleMacroLinks
	 * @param ruleVariableLinks
	 * @param macroMacroLinks
	 * @param macroVarLinks
	 * @param sequences
	 * @param seqItemLinks
	 * @param seqPrompts
	 * @param projects
	 * @param projItemLinks
	 * @param accessFilters
	 * @param locations
	 * @throws Exception	
	 */
	public void importXMLFromFile(String fileName, Vector rules, Vector macros,
			Vector variables, Vector ruleMacroLinks, Vector ruleVariableLinks,
			Vector macroMacroLinks, Vector macroVarLinks, Vector sequences, Vector seqItemLinks,
			Vector seqPrompts, Vector projects, Vector projItemLinks,Vector accessFilters, 
			Vector locations)
			throws Exception {

		// import objects from the XmlUtil class
		XmlUtil xmlUtil = new XmlUtil();
		// Parsing is left to XmlUtil; the Vectors are appended to, not cleared, so repeated
		// imports into the same Vectors accumulate.
		Document xmlDoc = xmlUtil.importXmlFromFile(fileName);

		// build the objects from the document object
		buildElements(xmlDoc, rules, macros, variables, ruleMacroLinks,
				ruleVariableLinks, macroMacroLinks, macroVarLinks, sequences,
				seqItemLinks, seqPrompts, projects, projItemLinks, accessFilters, locations);
	}

	/*
	 * @param str
	 */
	public void importXML(String str, Vector rules, Vector macros,
			Vector variables, Vector ruleMacroLinks, Vector ruleVariableLinks,
			Vector macroMacroLinks, Vector macroVarLinks, Vector sequences,Vector seqItemLinks,
			Vector seqPrompts, Vector projects, Vector projItemLinks,
			Vector accessFilters, Vector locations) throws Exception {

		// import objects from the XmlUtil class
		XmlUtil xmlUtil = new XmlUtil();
		// Same as the file import, but the XML text is given directly as a string.
		Document xmlDoc = xmlUtil.importXml(str);

		// build the objects from the document object
		buildElements(xmlDoc, rules, macros, variables, ruleMacroLinks,
				ruleVariableLinks, macroMacroLinks, macroVarLinks, sequences,
				seqItemLinks, seqPrompts, projects, projItemLinks, accessFilters, locations);
	}

	/*
	 * @param file
	 */
	public void importXML(File file, Vector rules, Vector macros,
			Vector variables, Vector ruleMacroLinks, Vector ruleVariableLinks,
			Vector macroMacroLinks, Vector macroVarLinks, Vector sequences,
			Vector seqItemLinks, Vector seqPrompts, Vector projects,
			Vector projItemLinks, Vector accessFilters, Vector locations) throws XMLException 
			 {

		// import objects from the XmlUtil class
		XmlUtil xmlUtil = new XmlUtil();
		// Unlike the other two imports, this one declares only XMLException.
		Document xmlDoc = xmlUtil.importXmlFromFile(file.getPath());

		// build the objects from the document object
		buildElements(xmlDoc, rules, macros, variables, ruleMacroLinks,
				ruleVariableLinks, macroMacroLinks, macroVarLinks,sequences, seqItemLinks,
				seqPrompts, projects, projItemLinks, accessFilters, locations);
	}

	/*
	 * @param doc
	 */
	private void buildElements(Document doc, Vector rules, Vector macros,
							   Vector variables, Vector ruleMacroLinks,
							   Vector ruleVariableLinks, Vector macroMacroLinks,
							   Vector macroVarLinks, Vector sequences, Vector seqItemLinks,
							   Vector seqPrompts, Vector projects, Vector projItemLinks,
							   Vector accessFilters, Vector locations) throws XMLException 
							    {  

		// Reads exactly two levels below the root: section elements, then records. Each record is
		// routed by its own tag name, whatever section holds it, and tags that match no branch are
		// skipped.
		XmlUtil xmlUtil = new XmlUtil();
		
		// getElementsByTagName searches the whole document, so this only proves an HBRObjects
		// element exists somewhere; traversal below still starts from the document element.
		NodeList rootList = doc.getElementsByTagName(XML_ROOT_NAME);
		if (rootList == null || rootList.getLength() == 0) {
			// Input with no HBRObjects element is rejected with this error code before any Vector
			// is changed.
			throw new XMLException("XML003",null);
		}

		// get the root element
		Element root = doc.getDocumentElement();

		// loop through the root children
		Element[] rootChildren = xmlUtil.getChildElements(root);
		// Elements nested deeper than the record level are left to each bean's importXML.
		for (int i = 0; i < rootChildren.length; i++) {
			// loop through the children
			Element[] children = xmlUtil.getChildElements(rootChildren[i]);
			for (int j = 0; j < children.length; j++) {
				// create the appropriate object
				if (children[j].getTagName().equals("Rule")) {
					EasRuleBean rule = new EasRuleBean();
					rule.importXML(children[j]);
					// Rules, macros and variables are read into the Eas form and converted back to
					// the repository beans, mirroring the conversion used by the first exportXML;
					// the other records are stored as read.
					rules.addElement(rule.convertToRuleBean());
				} else if (children[j].getTagName().equals(
						"Macro")) {
					EasMacroBean macro = new EasMacroBean();
					macro.importXML(children[j]);
					macros.addElement(macro.convertToMacroBean());
				} else if (children[j].getTagName().equals(
						"Variable")) {
					EasVariableBean variable = new EasVariableBean();
					variable.importXML(children[j]);
					variables.addElement(variable.convertToVariableBean());
				} else if (children[j].getTagName().equals(
						"RuleMacroLink")) {
					RuleMacroLinkBean ruleMacroLink = new RuleMacroLinkBean();
					ruleMacroLink.importXML(children[j]);
					ruleMacroLinks.addElement(ruleMacroLink);
				} else if (children[j].getTagName().equals(
						"RuleVariableLink")) {
					RuleVariableLinkBean ruleVariableLink = new RuleVariableLinkBean();
					ruleVariableLink.importXML(children[j]);
					ruleVariableLinks.addElement(ruleVariableLink);
				} else if (children[j].getTagName().equals(
						"MacroMacroLink")) {
					MacroMacroLinkBean macroMacroLink = new MacroMacroLinkBean();
					macroMacroLink.importXML(children[j]);
					macroMacroLinks.addElement(macroMacroLink);
					} else if (children[j].getTagName().equals(
						"MacroVarLink")) {
					MacroVarLinkBean macroVarLink = new MacroVarLinkBean();
					macroVarLink.importXML(children[j]);
					macroVarLinks.addElement(macroVarLink);
				} else if (children[j].getTagName().equals(
						"Sequence")) {
					SequenceBean seq = new SequenceBean();
					seq.importXML(children[j]);
					sequences.addElement(seq);					
				} else if (children[j].getTagName().equals(
						"SequenceItemLink")) {
					SequenceItemLinkBean seqItemsLink = new SequenceItemLinkBean();
					seqItemsLink.importXML(children[j]);
					seqItemLinks.addElement(seqItemsLink);
				} else if (children[j].getTagName().equals(
						"SeqPrompt")) {
					SeqPromptBean seqprompts = new SeqPromptBean();
					seqprompts.importXML(children[j]);
					seqPrompts.addElement(seqprompts);
				} else if (children[j].getTagName().equals(
						"Project")) {
					ProjectBean proj = new ProjectBean();
					proj.importXML(children[j]);
					projects.addElement(proj);
				} else if (children[j].getTagName().equals(
						"ProjectItemLink")) {
					ProjectItemLinkBean projItemLink = new ProjectItemLinkBean();
					projItemLink.importXML(children[j]);
					projItemLinks.addElement(projItemLink);
				}  else if (children[j].getTagName().equals(
						"UserObjAccessFilter")) {
					UserObjAccessFilter filterObj = new UserObjAccessFilter();
					filterObj.importXML(children[j]);
					accessFilters.addElement(filterObj);
				} else if (children[j].getTagName().equals(
						"Location")) {
					LocationBean loc = new LocationBean();
					loc.importXML(children[j]);
					locations.addElement(loc);
				}
				
				
			}
		}

	}


}
