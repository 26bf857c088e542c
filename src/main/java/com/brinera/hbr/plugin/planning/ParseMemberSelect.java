package com.brinera.hbr.plugin.planning;

import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.common.Util;
import com.brinera.hbr.core.Metadata;
import com.brinera.hbr.core.ParseHelper;
import com.brinera.hbr.excp.MetadataException;
import com.brinera.hbr.plugin.essbase.calcscript.ParseException;
import com.brinera.planning.HspHBRBean;

import java.util.Hashtable;

/**
 * Translates member-selection function names between the HBR/common names and the Planning names.
 */
public class ParseMemberSelect {
	private static final HBRLogger logger = HBRLogger.getLogger(ParseMemberSelect.class.getName());
	//Common Function vs Planning functions map.
    Hashtable commonToPlnFunctions = null;
    Hashtable commonToHBRFunctions = null;
    
    /**
     * Order matters: entry i and Metadata.commonFunctionNames[i] are both mapped to the same
     * Planning name by index in the constructor.
     */
    private static final String[] essFunc = {
		"@DESCENDANTS",
		"@IDESCENDANTS",
		"@ANCESTORS",
		"@IANCESTORS",
		"@SIBLINGS",
		"@ISIBLINGS",
		"@PARENT",
		"@IPARENT",
		"@CHILDREN",
		"@ICHILDREN",
		"@DESCENDANTS0"
	};
    
    
    public static String ESS_Q_IEMPLOYEEDESCENDANTS     	= "IEmployeeDescendants";
    public static String ESS_Q_ILVL0DESCENDANTS     		= "ILvl0Descendants";
    public static String ESS_Q_ANCESTORS            		= "Ancestors";
    public static String ESS_Q_IANCESTORS          			= "IAncestors";
    public static String ESS_Q_CHILDREN             		= "Children";
    public static String ESS_Q_ICHILDREN            		= "IChildren";
    public static String ESS_Q_DESCENDANTS          		= "Descendants";
    public static String ESS_Q_IDESCENDANTS        			= "IDescendants";
    public static String ESS_Q_SIBLINGS             		= "Siblings";
    public static String ESS_Q_ISIBLINGS            		= "ISiblings";
    public static String ESS_Q_PARENTS             			= "Parents";
    public static String ESS_Q_IPARENTS            			= "IParents";
    public static String ESS_Q_GENERATION           		= "Generation";
    

    /**
     * Keys of both tables are upper case, so lookups must upper-case the function name. Both the @
     * names and the common names map to Planning names. The reverse table yields only common
     * names, never the @ names.
     */
    public ParseMemberSelect() {
		commonToPlnFunctions = new Hashtable();

		commonToPlnFunctions.put(essFunc[0], ESS_Q_DESCENDANTS);
		commonToPlnFunctions.put(essFunc[1], ESS_Q_IDESCENDANTS);
		commonToPlnFunctions.put(essFunc[2], ESS_Q_ANCESTORS);
		commonToPlnFunctions.put(essFunc[3], ESS_Q_IANCESTORS);
		commonToPlnFunctions.put(essFunc[4], ESS_Q_SIBLINGS);
		commonToPlnFunctions.put(essFunc[5], ESS_Q_ISIBLINGS);
		commonToPlnFunctions.put(essFunc[6], ESS_Q_PARENTS);
		commonToPlnFunctions.put(essFunc[7], ESS_Q_IPARENTS);
		commonToPlnFunctions.put(essFunc[8], ESS_Q_CHILDREN);
		commonToPlnFunctions.put(essFunc[9], ESS_Q_ICHILDREN);
		commonToPlnFunctions.put(essFunc[10], ESS_Q_ILVL0DESCENDANTS);
		
		commonToPlnFunctions.put(Metadata.commonFunctionNames[0].toUpperCase(), ESS_Q_DESCENDANTS);
		commonToPlnFunctions.put(Metadata.commonFunctionNames[1].toUpperCase(), ESS_Q_IDESCENDANTS);
		commonToPlnFunctions.put(Metadata.commonFunctionNames[2].toUpperCase(), ESS_Q_ANCESTORS);
		commonToPlnFunctions.put(Metadata.commonFunctionNames[3].toUpperCase(), ESS_Q_IANCESTORS);
		commonToPlnFunctions.put(Metadata.commonFunctionNames[4].toUpperCase(), ESS_Q_SIBLINGS);
		commonToPlnFunctions.put(Metadata.commonFunctionNames[5].toUpperCase(), ESS_Q_ISIBLINGS);
		commonToPlnFunctions.put(Metadata.commonFunctionNames[6].toUpperCase(), ESS_Q_PARENTS);
		commonToPlnFunctions.put(Metadata.commonFunctionNames[7].toUpperCase(), ESS_Q_IPARENTS);
		commonToPlnFunctions.put(Metadata.commonFunctionNames[8].toUpperCase(), ESS_Q_CHILDREN);
		commonToPlnFunctions.put(Metadata.commonFunctionNames[9].toUpperCase(), ESS_Q_ICHILDREN);
		commonToPlnFunctions.put(Metadata.commonFunctionNames[10].toUpperCase(), ESS_Q_ILVL0DESCENDANTS);		
		
		//Reverse the mapping for Planning to HBR.
		commonToHBRFunctions = new Hashtable();
		commonToHBRFunctions.put(ESS_Q_DESCENDANTS.toUpperCase(), Metadata.commonFunctionNames[0] );
		commonToHBRFunctions.put(ESS_Q_IDESCENDANTS.toUpperCase(), Metadata.commonFunctionNames[1]);
		commonToHBRFunctions.put(ESS_Q_ANCESTORS.toUpperCase() ,  Metadata.commonFunctionNames[2]);
		commonToHBRFunctions.put(ESS_Q_IANCESTORS.toUpperCase(),  Metadata.commonFunctionNames[3]);
		commonToHBRFunctions.put(ESS_Q_SIBLINGS.toUpperCase(), Metadata.commonFunctionNames[4] );
		commonToHBRFunctions.put(ESS_Q_ISIBLINGS.toUpperCase() ,  Metadata.commonFunctionNames[5]);
		commonToHBRFunctions.put(ESS_Q_PARENTS.toUpperCase(),  Metadata.commonFunctionNames[6]);
		commonToHBRFunctions.put(ESS_Q_IPARENTS.toUpperCase(), Metadata.commonFunctionNames[7] );
		commonToHBRFunctions.put(ESS_Q_CHILDREN.toUpperCase() ,  Metadata.commonFunctionNames[8]);
		commonToHBRFunctions.put(ESS_Q_ICHILDREN.toUpperCase(),  Metadata.commonFunctionNames[9]);	
		commonToHBRFunctions.put(ESS_Q_ILVL0DESCENDANTS.toUpperCase(), Metadata.commonFunctionNames[10]);
		
    }
    
    /**
     * If parsing fails, the whole string is treated as one selection. Returns null when the bean
     * call throws; that error is logged. The parsed array is rewritten in place by the conversion.
     * The bean takes (dimension, plan type, selection), as its memberSelection does.
     */
    public String[] evalueateMember (String memberSelection, String dimension, String cubeName, HspHBRBean bean){
    	ParseHelper ph = new ParseHelper();
		ParseHelper.MultiMbrSelection mms = new ParseHelper.MultiMbrSelection();
		Object mainSel = null;
	    String[] selections = null;
	    try {
			ParseHelper.MultiMbrSelection m = ph.multiMbrParse(memberSelection);
			selections = m.getSelected();
	    } catch (ParseException e) {
	    	selections = new String[] { memberSelection };
	    }
	    String memberSelectionMixed = convertToPlanningFunctionMbrList(selections);
	    String evaluatedMembers[]= null;
	    try {
			evaluatedMembers = bean.getEvaluatedMembersVectorFromString(dimension, cubeName, memberSelectionMixed);
		} catch (Exception e) {
			logger.warning("CORE303", new String[] {e.getLocalizedMessage()});
			logger.logStackTrace(e);
		}
	    return evaluatedMembers;
    }
    
    
    public boolean containsNonGenericFunctions (String memberSelectionMixed){
    	ParseHelper ph = new ParseHelper();
		ParseHelper.MultiMbrSelection mms = new ParseHelper.MultiMbrSelection();
	    String[] selections = null;
	    
	    try {
			ParseHelper.MultiMbrSelection m = ph.multiMbrParse(memberSelectionMixed);
			selections = m.getSelected();
	    } catch (ParseException e) {
	        return true;
	    }
	    
        for (int i = 0; i < selections.length; i++) {
            if (selections[i].startsWith("@")) {
                int functionEnd = selections[i].indexOf("(");
                if (functionEnd< 0 ) continue;
                String functionName = selections[i].substring(0, functionEnd);
                
                // The key keeps the "@" and is upper-cased, e.g. "@children(Q1)" looks up
                // "@CHILDREN".
                if ((String)commonToPlnFunctions.get(functionName.toUpperCase()) == null)
                	return true;
            }
        }
	    
    	return false;
    }
    
    /**
     * The member list is a comma separated list, some members are Planning member and some are "HBR members" (AKA entities outside the Planning hierachy, i.e. UDA, non-global attributes, etc).
     * This method translates the non-Planning member selections to a Planning member select.
     * @param memberList
     * @return
     * A comma separate list of the translated member selections
     * @throws MetadataException if the list contains a function without a Planning equivalent
     */
    public String convertToPlanningFunctionMbrList( String memberList  ) throws MetadataException{
    	String mixedMemberList = "";
    	ParseHelper ph = new ParseHelper();
    	
    	if (containsNonGenericFunctions(memberList))
    		throw new MetadataException("MD107", null);
    	
    	ParseHelper.MultiMbrSelection mms = new ParseHelper.MultiMbrSelection();
	    try {
    		ParseHelper.MultiMbrSelection m = ph.multiMbrParse(memberList);
    		String[] members = m.getSelected();
    		mixedMemberList = convertToPlanningFunctionMbrList(members);
    	} catch (ParseException e) {
    		
    	}
    	return mixedMemberList;
    }
    

    /**
     * The member list is a String array. 
     * This method translates the non-Planning member selections to a Planning member select.
     * @param members
     * @return
     */
    public String convertToPlanningFunctionMbrList( String[] members){
    	String mixedMemberList = "";
    	int functionStart;
    	
  
        for (int i = 0; i < members.length; i++) {
            // Check if the member selection is a function selection. If it is resolve it.
            if (members[i].startsWith("@")) {
                functionStart = members[i].indexOf("(");
                if (functionStart < 0 ) continue;
                String functionName = members[i].substring(0, functionStart);
                String argument = members[i].substring(functionStart);
                String tempOutlineFunction = (String)commonToPlnFunctions.get(functionName.toUpperCase());
                                
                if (tempOutlineFunction == null) tempOutlineFunction = functionName;
            	
                String newFunction = tempOutlineFunction; 
                // Replace the function name with the translated outline specific function.
                members[i] = newFunction + argument;
            }
        }

    	return Util.join(members, ",");
    }
    
    
    
    /**
     * Unlike the Planning direction, no "@" is required: any entry containing "(" has its prefix
     * looked up. "Children(Q1)" becomes Metadata.commonFunctionNames[8] followed by "(Q1)".
     * Unparsable input is treated as one selection.
     */
    public String convertToHBRFunctionMbrList( String memberList){
    	String mixedMemberList = "";
      	int functionStart;
    	ParseHelper ph = new ParseHelper();

    	ParseHelper.MultiMbrSelection mms = new ParseHelper.MultiMbrSelection();

    	String[] members = new String[] {};
   	
    	try {
    		ParseHelper.MultiMbrSelection m = ph.multiMbrParse(memberList);
    		members = m.getSelected();
    	} catch (ParseException e) {
    		members = new String[] { memberList };
    	}


    	
        for (int i = 0; i < members.length; i++) {
            // Check if the member selection is a function selection. If it is resolve it.
            functionStart = members[i].indexOf("(");
                if (functionStart < 0 ) continue;
                String functionName = members[i].substring(0, functionStart);
                String argument = members[i].substring(functionStart);
               	String tempHBRFunction = (String)commonToHBRFunctions.get(functionName.toUpperCase());
                if (tempHBRFunction == null) tempHBRFunction= functionName;
            	
                String newFunction = tempHBRFunction; 
                // Replace the function name with the translated outline specific function.
                members[i] = newFunction + argument;
        }

    	return Util.join(members, ",");
    }

}
