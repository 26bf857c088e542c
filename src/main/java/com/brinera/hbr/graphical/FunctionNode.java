/*
 * Models one function call in a graphical rule and turns it into sal text. Built-in function types
 * get a name, an empty SourceNode and a fixed list of named FunctionParam defaults from the
 * constructor; essFunctionType gets its name and params later through setFuncName and setParams.
 * getSalCode and getUserInput follow the same path: they resolve a dimension name, falling back to
 * the first Schema child of the connected outline, then build text for the function type, using
 * two static tables to decide which params get wrapped and which functions take no argument list.
 * clone copies the source and params, and setParent can pass the parent link down to them.
 */
package com.brinera.hbr.graphical;

import com.brinera.hbr.beans.ConnectionInfoBean;
import com.brinera.hbr.common.Util;
import com.brinera.hbr.core.Metadata;
import com.brinera.hbr.core.MetadataElement;
import com.brinera.hbr.migrate.HBRMigrateUtil;
import com.brinera.hbr.migrate.IMigrate;
import com.brinera.hbr.ui.GUIUtil;

import java.io.ObjectStreamField;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Element;

public class FunctionNode extends Node implements Serializable, IWriteSal, IMigrate, Cloneable {
	private int functionType;
	private SourceNode source;
	private String funcName;
	private GraphicalVector params;
	/**
	 * True once a built-in type's defaults exist; the no-arg constructor, essFunctionType and
	 * unknown types leave it false. It is absent from serialPersistentFields, so it is never
	 * written to the stream.
	 */
	private boolean paramsBuilt = true;
	
    /**
     * Fixes the serialized form to exactly these four fields; renaming or retyping any of them
     * breaks reading data already serialized with this form.
     */
    private static final ObjectStreamField[] serialPersistentFields = {
        new ObjectStreamField("functionType",int.class), 
        new ObjectStreamField("source",SourceNode.class), 
        new ObjectStreamField("funcName",String.class), 
        new ObjectStreamField("params",GraphicalVector.class)
    };
	static final long serialVersionUID = 149463760096102406L;

    // function types.
	public static final int pctToParentFunctionType = 0;
	public static final int pctToMemberFunctionType = 1;
	public static final int pctToTotalFunctionType = 2;
	public static final int evenlySplitByNbrFunctionType = 3;
	public static final int evenlySplitBySelFunctionType = 4;
	/**
	 * The only type whose output is driven by funcName, its params and the SALFunctionStore
	 * parameter list rather than a fixed template.
	 */
	public static final int essFunctionType = 5;
	public static final int XREFFunctionType = 6;

	// generation/level selection types 
	public static final int genSelection = 0;
	public static final int levelSelection = 1;

	// param names.
	public static final String dimensionParam = "Dimension";
	/**
	 * Keys for FunctionParam names; getParam matches them case-insensitively, so lookups with
	 * these constants find the params buildParams created.
	 */
	public static final String genOrLevelParam = "GenerationOrLevel";
	public static final String divideByParam = "DivideBy";
	public static final String mbrNameParam = "MemberName";
	public static final String selectedMbrsParam = "SelectedMembers";
	public static final String locationAliasParam = "ESS_LOCATION_ALIAS";

	private static Hashtable functions;	// Hashtable of function types, supplemental data, keys are function names.
	/**
	 * Group markers compared with == in getSalCode, so the map must hold these exact instances.
	 * type1: an empty SourceNode param gets a default member set; type2: params are never wrapped;
	 * type3: only the function name is emitted.
	 */
	private static final Integer type1 = new Integer(1);
	private static final Integer type2 = new Integer(2);
	private static final Integer type3 = new Integer(3);

	static 	{
		// Names are stored uppercase and Hashtable lookup is case-sensitive, so a funcName such as
		// @max belongs to no group and gets the default treatment.
		String type1Strs[] = { "@MAX", "@MIN", "@AVG", "@SUM", "@RANK", "@NPV", "@ACCUM", "@COMPOUND", "@COMPOUNDGROWTH", "@COUNT", "@DISCOUNT", "@GROWTH", "@INTEREST", "@IRR", "@SLN" };

		functions = new Hashtable();
		for (int i = 0; i < type1Strs.length; i++)
			functions.put(type1Strs[i], type1);

		String type2Strs[] = { "@ATTRIBUTEVAL", "@VAR", "@VARPER" };
		for (int i = 0; i < type2Strs.length; i++)
			functions.put(type2Strs[i], type2);

		String type3Strs[] = { "@ABS", "@ROUND", "@INT", "@TRUNCATE" };
		for (int i = 0; i < type3Strs.length; i++)
			functions.put(type3Strs[i], type3);
	}

	// Parameter types whose values get wrapped when outputting function sal code.
	private static Hashtable needsBraces;

	static {
		// Only key presence matters: callers test get(...) != null and ignore the Boolean value.
		needsBraces = new Hashtable();

		// Keys are the parameter type strings getFSParamType reads from the store. PARAMTYPE_XXX
		// is deliberately absent; it is wrapped only when the param's xxxType is single-member.
		String strs[] = { 	"PARAMTYPE_EXPRESSIONLIST",
							"PARAMTYPE_ATTRIBUTEMEMBERNAME",
							"PARAMTYPE_CURRENCYMEMBER",
							"PARAMTYPE_CURTYPEMEMBER",
							"PARAMTYPE_DIMENSIONNAME",
							"PARAMTYPE_MEMBERNAME",
							"PARAMTYPE_MEMBERRANGE",
							"PARAMTYPE_NONSTRINGATTRIBDIMENSIONNAME",
							"PARAMTYPE_TIMEPERIODRANGE",
							"PARAMTYPE_DIMENSIONLIST",
							"PARAMTYPE_ATTRIBDIMENSIONNAME",
							"PARAMTYPE_SPARSEDIMENSION"
							};

		for (int i = 0; i < strs.length; i++)
			needsBraces.put(strs[i], Boolean.TRUE);
	}

	/**
	 * Leaves source and params null and paramsBuilt false; getSalCode calls getParam, which walks
	 * params, so params has to be set before any code is generated.
	 */
	public FunctionNode() {
		super(functionNodeType);
		functionType = pctToParentFunctionType;
		paramsBuilt = false;
	}

	/**
	 * Builds the defaults for funcType at once; for essFunctionType or an unknown value nothing is
	 * created and paramsBuilt becomes false.
	 */
	public FunctionNode(int funcType) {
		super(functionNodeType);
		functionType = funcType;
		buildParams(funcType);
	}

    /**
     * super.clone copies field references only, so source and params are cloned separately to keep
     * the copy from sharing them with this node.
     */
    public Object clone () throws CloneNotSupportedException {
        FunctionNode copy = (FunctionNode) super.clone();
        if (source != null) {
            copy.source = (SourceNode) source.clone();
        }
        if (params != null) {
            copy.params = (GraphicalVector) params.clone();
        }
        return copy;
    }

	/**
	 * Get function type.
	 */
	public int getFunctionType() {
		return functionType;
	}
	/**
	 * Set function type.
	 */
	public void setFunctionType(int funcType) {
		functionType = funcType;
	}
	/**
	 * Get params.
	 */
	public GraphicalVector getParams() {
		return params;
	}
	/**
	 * Set params.
	 */
	public void setParams(GraphicalVector gv) {
		// gv must not be null, since its parent link is set right away; the false flag updates
		// only the vector's own link, not nested children.
		params = gv;
		gv.setParent(this, false);
	}
	/**
	 * Add param.
	 */
	public void addParam(FunctionParam param) {
		// Appends to the current vector, which stays null until setParams or a built-in
		// constructor has run.
		params.add(param);
	}

	/**
	 * Get source.
	 */
	public SourceNode getSource() {
		return source;
	}
	/**
	 * Set source.
	 */
	public void setSource(SourceNode src) {
		source = src;
		// src must not be null; with false only the source's own parent link is set.
		source.setParent(this, false);
	}
	/**
	 * Set function name.
	 */
	public void setFuncName(String fName) {
		funcName = fName;
	}
	/**
	 * Get function name.
	 */
	public String getFuncName() {
		return funcName;
	}
	/**
	 * Get paramsAreBuilt.
	 */
	public boolean paramsAreBuilt() {
		return paramsBuilt;
	}
	/**
	 * Set paramsAreBuilt.
	 */
	public void setParamsAreBuilt(boolean b) {
		paramsBuilt = b;
	}
	/**
	 * Sets the name, source and default params for the given function type.
	 */
	private void buildParams(int i) {
		FunctionParam fParam;
		GraphicalVector vec;
		String defaultGenLev = "1";
		String defaultDivideBy = "0";
		String defaultSelectedMbrs = "";
		String p1Name = dimensionParam;
		String p1Value = "";
		String p2Name;
		String p2Value;
		String p3Name;
		String p3Value;

		switch (i) {
			case essFunctionType :
				// No name, source or params are created here; paramsBuilt false records that they
				// still have to be supplied.
				paramsBuilt = false;
				break;
			case pctToParentFunctionType :	
				setName(GUIUtil.getLabel("UI_PCT_TO_PARENT"));

				setSource(new SourceNode());

				vec = new GraphicalVector(this);
				fParam = new FunctionParam(p1Name);
				fParam.setXxxType(FunctionParam.singleMbrxxxType);
				fParam.setValue(new Node(paramNodeType, p1Name, p1Value));
				vec.add(fParam);

				p2Name = genOrLevelParam;
				// This default is inserted verbatim as the second argument of @PercentToAncestor.
				p2Value = defaultGenLev;

				fParam = new FunctionParam(p2Name);
				fParam.setXxxType(FunctionParam.singleMbrxxxType);
				fParam.setValue(new Node(paramNodeType, p2Name, p2Value));
				vec.add(fParam);

				setParams(vec);
				break;
			case pctToMemberFunctionType :
				setName(GUIUtil.getLabel("UI_PCT_TO_MEMBER"));

				setSource(new SourceNode());

				vec = new GraphicalVector(this);
				fParam = new FunctionParam(p1Name);
				fParam.setXxxType(FunctionParam.singleMbrxxxType);
				fParam.setValue(new Node(paramNodeType, p1Name, p1Value));
				vec.add(fParam);

				p2Name = mbrNameParam;
				p2Value = "";

				fParam = new FunctionParam(p2Name);
				fParam.setXxxType(FunctionParam.singleMbrxxxType);
				fParam.setValue(new Node(paramNodeType, p2Name, p2Value));
				vec.add(fParam);

				setParams(vec);
				break;
			case pctToTotalFunctionType :
				setName(GUIUtil.getLabel("UI_PCT_TO__TOTAL"));

				setSource(new SourceNode());

				vec = new GraphicalVector(this);
				fParam = new FunctionParam(p1Name);
				fParam.setXxxType(FunctionParam.singleMbrxxxType);
				fParam.setValue(new Node(paramNodeType, p1Name, p1Value));
				vec.add(fParam);

				setParams(vec);
				break;
			case evenlySplitByNbrFunctionType :
				setName(GUIUtil.getLabel("UI_SOURCE_AS_CHILDREN_SPLIT"));

				setSource(new SourceNode());

				vec = new GraphicalVector(this);
				fParam = new FunctionParam(p1Name);
				fParam.setXxxType(FunctionParam.singleMbrxxxType);
				fParam.setValue(new Node(paramNodeType, p1Name, p1Value));
				vec.add(fParam);

				p2Name = divideByParam;
				// A divide-by of 0 selects @EvenlySplitToChildren in getSalCode; any other value
				// selects the WithData variant.
				p2Value = defaultDivideBy;

				fParam = new FunctionParam(p2Name);
				fParam.setXxxType(FunctionParam.singleMbrxxxType);
				fParam.setValue(new Node(paramNodeType, p2Name, p2Value));
				vec.add(fParam);

				setParams(vec);
				break;
			case evenlySplitBySelFunctionType :
				setName(GUIUtil.getLabel("UI_SOURCE_AS_MEMBER_SPLIT"));

				setSource(new SourceNode());

				vec = new GraphicalVector(this);
				fParam = new FunctionParam(p1Name);
				fParam.setXxxType(FunctionParam.singleMbrxxxType);
				fParam.setValue(new Node(paramNodeType, p1Name, p1Value));
				vec.add(fParam);

				p2Name = divideByParam;
				p2Value = defaultDivideBy;

				fParam = new FunctionParam(p2Name);
				fParam.setXxxType(FunctionParam.singleMbrxxxType);
				fParam.setValue(new Node(paramNodeType, p2Name, p2Value));
				vec.add(fParam);

				p3Name = selectedMbrsParam;
				// An empty selection makes getSalCode fall back to @IDescendants of the dimension.
				p3Value = defaultSelectedMbrs;

				fParam = new FunctionParam(p3Name);
				fParam.setXxxType(FunctionParam.singleMbrxxxType);
				fParam.setValue(new Node(paramNodeType, p3Name, p3Value));
				vec.add(fParam);

				setParams(vec);
				break;
			case XREFFunctionType :
				setName(GUIUtil.getLabel("UI_SOURCE_AS_XREF"));

				setSource(new SourceNode());

				vec = new GraphicalVector(this);

				// The alias replaces the Dimension param, so getParam(dimensionParam) finds
				// nothing and the dimension lookup in getSalCode only uses the outline fallback,
				// which the XREF template ignores.
				p1Name = locationAliasParam;
				p1Value = "";

 				fParam = new FunctionParam(p1Name);
				fParam.setXxxType(FunctionParam.singleMbrxxxType);
				fParam.setValue(new Node(paramNodeType, p1Name, p1Value));
				vec.add(fParam);
				
				setParams(vec);
				break;
			default :
				paramsBuilt = false;
				break;	
		}
	}

	/**
	 * Always reports the dimension as not found in the xref outline.
	 */
	public boolean dimensionExistsInXRefOutline(String aDim) {
		getMetadataMgr();
		return false;
	}

	/**
	 * With doChildren true, source and params are re-parented to this node rather than to parent,
	 * keeping the tree shape; with false only this node's own link changes.
	 */
	public void setParent(GraphicalRuleObject parent, boolean doChildren) {
		super.setParent(parent, doChildren);
	
		if (doChildren) {
			if (source != null)
				source.setParent(this, doChildren);
			if (params != null)
				params.setParent(this, doChildren);
		}
	}

	/**
	 * XREF nodes keep their source and params unchanged when outline dimensions change; every
	 * other type forwards the new names to both.
	 */
	public void changeOutlineDimensions(String outlineDims[]) {
		if (source != null && functionType != XREFFunctionType)
			source.changeOutlineDimensions(outlineDims);

		if (params != null && functionType != XREFFunctionType)
			params.changeOutlineDimensions(outlineDims);
	}

	/**
	 * The source, when present, is wrapped in braces and placed into the fixed templates;
	 * essFunctionType builds its argument list from params instead.
	 */
	public String getSalCode() {
		String salCode = "";
		String sourceCode = "";
		String paramCode = "";

		if (getSource() != null) {
			sourceCode = "{" + getSource().getSalCode() + "}";
		}

		FunctionParam fParam = getParam(dimensionParam);
		String dimensionName = "";

		if (fParam != null)
			dimensionName = fParam.getValue().getData();

		// if dimension has not been selected, use the first dimension as default.
		// default only works if a connection to outline is present.
		if (dimensionName.equals("")) {
			Metadata meta = getMetadataMgr();
			if (meta != null && meta.getConnectionInfo() != null) {
				// The connected root is found by the flattened connection string and its first
				// Schema child names the dimension; if any step yields null or no children,
				// dimensionName stays empty and the templates get an empty quoted name.
				MetadataElement ele = meta.getConnectedRootElement(meta.getConnectionInfo().getFlattenedConnectionString());
				if (ele != null) {
					MetadataElement schemas[] = ele.getChildren("Schema");
					if (schemas != null && schemas.length > 0)
						dimensionName = schemas[0].getName();
				}
			}
		}

		switch (functionType) {
			case essFunctionType :
				{
					// get default function parameter type from store.
					Vector functionParamVector = SALFunctionStore.getFuncParams(funcName);

					// Each param is rendered, given a default if needed, wrapped and quoted, then
					// joined with commas; the trailing comma is cut after the loop.
					for (int i = 0; i < getParams().size(); i++) {
						fParam = (FunctionParam)getParams().get(i);
						String dimNameFP = fParam.getDimName();
						// Type comes from the first store entry whose name matches
						// case-insensitively; a missing store list or no match gives an empty
						// type, which never gets braces.
						String paramType = getFSParamType(fParam.getName(), functionParamVector);

						String pCode = fParam.getSalCode();
						// For type1 functions an empty SourceNode param is replaced by its
						// dimension's inherited value in the source slice or, when that is empty
						// too, by @IDESCENDANTS of the dimension. Example: dimension Period with
						// nothing inherited gives @IDESCENDANTS("Period").
						if (functions.get(funcName) == type1 && fParam.getValue() instanceof SourceNode) {
							SourceNode srceNode = (SourceNode)fParam.getValue();
							GraphicalDimension gDim = srceNode.getSlice().get(dimNameFP);
							if (pCode.length() == 0) {
								if (gDim.getItemValueInherited().length() == 0)
									pCode = "@IDESCENDANTS(\"" + dimNameFP + "\")";	
								else
									pCode = gDim.getItemValueInherited();
							}
						}

						// add parameter wrapping if necessary.
						if (functions.get(funcName) != type2) {
							// type2 functions skip all wrapping. Otherwise braces go around any
							// type listed in needsBraces, and around PARAMTYPE_XXX only for
							// single-member params; e.g. a PARAMTYPE_MEMBERNAME value Jan becomes
							// {Jan}.
							if (needsBraces.get(paramType) != null)
								pCode = "{" + pCode + "}";
							else {
								if (paramType.equals("PARAMTYPE_XXX") && fParam.getXxxType() == FunctionParam.singleMbrxxxType) 
									pCode = "{" + pCode + "}";
							}
						}

						// add quotes around non-string attributes.
						if (paramType.equals("PARAMTYPE_NONSTRINGATTRIBDIMENSIONNAME"))
							pCode = Util.addQuotes(pCode);

						// Quoting runs after bracing, so a non-string attribute dimension name X
						// ends as Util.addQuotes applied to {X}.
						paramCode += pCode + ",";
					}
		
					// remove last comma.
					if (paramCode.length() > 0)
						paramCode = paramCode.substring(0, paramCode.length() - 1);

					// no params for these functions.
					if (functions.get(funcName) == type3) {
						// The built argument list is dropped: @ABS emits just @ABS even when
						// params exist.
						salCode = funcName;
					} else
						salCode = funcName + "(" + paramCode + ")";
				}
				break;
			case XREFFunctionType :
				fParam = getParam(locationAliasParam);
				// Example: alias Loc1 and source code Sales give @XREF("Loc1",{Sales}).
				salCode = "@XREF(\"" + fParam.getValue().getData() + "\"," + sourceCode + ")";
				break;
			case pctToParentFunctionType :	
				fParam = getParam(genOrLevelParam);
				// Example: dimension Year, generation/level 1 and source Sales give
				// @PercentToAncestor({"Year"},1,{Sales}); the level value goes in unquoted.
				salCode = "@PercentToAncestor({\"" + dimensionName + "\"}," + fParam.getValue().getData() + "," + sourceCode + ")";
				break;
			case pctToMemberFunctionType :
				fParam = getParam(mbrNameParam);
				// The member name goes inside braces exactly as entered, without the quotes the
				// dimension templates add.
				salCode = "@PercentToMember({" + fParam.getValue().getData() + "}," + sourceCode + ")";
				break;
			case pctToTotalFunctionType :
				salCode = "@PercentToTotal({\"" + dimensionName + "\"}," + sourceCode + ")";
				break;
			case evenlySplitByNbrFunctionType :
				{
					// determine which function to use: @EvenlySplitToChildren()/@EvenlySplitToChildrenWithData()
					String functionName = "";
	
					fParam = getParam(divideByParam);
	
					// Only the exact string 0 picks the plain variant; values such as 0.0 or a
					// blank select the WithData variant.
					if (fParam.getValue().getData().equals("0"))
						functionName = "@EvenlySplitToChildren";
					else
						functionName = "@EvenlySplitToChildrenWithData";
	
					// Source comes first here and the dimension second, the reverse of the percent
					// templates.
					salCode = functionName + "(" + sourceCode + ",{\"" + dimensionName + "\"})";
				}
				break;
			case evenlySplitBySelFunctionType :
				{
					// determine which function to use: @EvenlySplitToSelected()/@EvenlySplitToSelectedWithData()
					String functionName = "";
	
					fParam = getParam(divideByParam);
	
					if (fParam.getValue().getData().equals("0"))
						functionName = "@EvenlySplitToSelected";
					else
						functionName = "@EvenlySplitToSelectedWithData";
	
					fParam = getParam(selectedMbrsParam);
	
					// A blank selection, after trimming, falls back to all descendants of the
					// dimension, e.g. @EvenlySplitToSelected({Sales},{@IDescendants("Year")}).
					String selectedMembers = fParam.getValue().getData().trim();
					if (selectedMembers.length() == 0) {
						selectedMembers = "";
						if (selectedMembers.length() == 0)
							selectedMembers = "@IDescendants(\"" + dimensionName + "\")";
					}
	
					salCode = functionName + "(" + sourceCode + ",{" + selectedMembers + "})";
				}
				break;
		}

		return salCode;
	}

	public Element[] migrate(HBRMigrateUtil migrUtil, ConnectionInfoBean connBean) {
		return null;
	}
	/**
	 * Same as getSalCode, but wraps source and parameters in parentheses instead of braces.
	 */
	public String getUserInput() {
		String salCode = "";
		String sourceCode = "";
		String paramCode = "";

		if (getSource() != null) {
			// Only the source and the essFunctionType params switch to parentheses; the fixed
			// templates below still put braces around dimension, member and selection arguments.
			sourceCode = "(" + getSource().getUserInput() + ")";
		}

		FunctionParam fParam = getParam(dimensionParam);
		String dimensionName = "";

		if (fParam != null)
			dimensionName = fParam.getValue().getData();

		// if dimension has not been selected, use the first dimension as default.
		// default only works if a connection to outline is present.
		if (dimensionName.equals("")) {
			Metadata meta = getMetadataMgr();
			if (meta != null && meta.getConnectionInfo() != null) {
				MetadataElement ele = meta.getConnectedRootElement(meta.getConnectionInfo().getFlattenedConnectionString());
				if (ele != null) {
					MetadataElement schemas[] = ele.getChildren("Schema");
					if (schemas != null && schemas.length > 0)
						dimensionName = schemas[0].getName();
				}
			}
		}

		switch (functionType) {
			case essFunctionType :
				{
					// get default function parameter type from store.
					Vector functionParamVector = SALFunctionStore.getFuncParams(funcName);

					for (int i = 0; i < getParams().size(); i++) {
						fParam = (FunctionParam)getParams().get(i);
						String dimNameFP = fParam.getDimName();
						String paramType = getFSParamType(fParam.getName(), functionParamVector);

						// Uses each param's user-input form, which for FunctionParam is its sal
						// code.
						String pCode = fParam.getUserInput();
						if (functions.get(funcName) == type1 && fParam.getValue() instanceof SourceNode) {
							SourceNode srceNode = (SourceNode)fParam.getValue();
							GraphicalDimension gDim = srceNode.getSlice().get(dimNameFP);
							if (pCode.length() == 0) {
								if (gDim.getItemValueInherited().length() == 0)
									pCode = "@IDESCENDANTS(\"" + dimNameFP + "\")";	
								else
									pCode = gDim.getItemValueInherited();
							}
						}

						// add parameter wrapping if necessary.
						if (functions.get(funcName) != type2) {
							// Same wrapping rules as getSalCode, using parentheses instead of
							// braces.
							if (needsBraces.get(paramType) != null)
								pCode = "(" + pCode + ")";
							else {
								if (paramType.equals("PARAMTYPE_XXX") && fParam.getXxxType() == FunctionParam.singleMbrxxxType) 
									pCode = "(" + pCode + ")";
							}
						}

						// add quotes around non-string attributes.
						if (paramType.equals("PARAMTYPE_NONSTRINGATTRIBDIMENSIONNAME"))
							pCode = Util.addQuotes(pCode);

						paramCode += pCode + ",";
					}
		
					// remove last comma.
					if (paramCode.length() > 0)
						paramCode = paramCode.substring(0, paramCode.length() - 1);

					// no params for these functions.
					if (functions.get(funcName) == type3) {
						salCode = funcName;
					} else
						salCode = funcName + "(" + paramCode + ")";
				}
				break;
			case XREFFunctionType :
				fParam = getParam(locationAliasParam);
				salCode = "@XREF(\"" + fParam.getValue().getData() + "\"," + sourceCode + ")";
				break;
			case pctToParentFunctionType :	
				fParam = getParam(genOrLevelParam);
				salCode = "@PercentToAncestor({\"" + dimensionName + "\"}," + fParam.getValue().getData() + "," + sourceCode + ")";
				break;
			case pctToMemberFunctionType :
				fParam = getParam(mbrNameParam);
				salCode = "@PercentToMember({" + fParam.getValue().getData() + "}," + sourceCode + ")";
				break;
			case pctToTotalFunctionType :
				salCode = "@PercentToTotal({\"" + dimensionName + "\"}," + sourceCode + ")";
				break;
			case evenlySplitByNbrFunctionType :
				{
					// determine which function to use: @EvenlySplitToChildren()/@EvenlySplitToChildrenWithData()
					String functionName = "";
	
					fParam = getParam(divideByParam);
	
					if (fParam.getValue().getData().equals("0"))
						functionName = "@EvenlySplitToChildren";
					else
						functionName = "@EvenlySplitToChildrenWithData";
	
					salCode = functionName + "(" + sourceCode + ",{\"" + dimensionName + "\"})";
				}
				break;
			case evenlySplitBySelFunctionType :
				{
					// determine which function to use: @EvenlySplitToSelected()/@EvenlySplitToSelectedWithData()
					String functionName = "";
	
					fParam = getParam(divideByParam);
	
					if (fParam.getValue().getData().equals("0"))
						functionName = "@EvenlySplitToSelected";
					else
						functionName = "@EvenlySplitToSelectedWithData";
	
					fParam = getParam(selectedMbrsParam);
	
					String selectedMembers = fParam.getValue().getData().trim();
					if (selectedMembers.length() == 0) {
						selectedMembers = "";
						if (selectedMembers.length() == 0)
							selectedMembers = "@IDescendants(\"" + dimensionName + "\")";
					}
	
					salCode = functionName + "(" + sourceCode + ",{" + selectedMembers + "})";
				}
				break;
		}

		return salCode;
	}
	// retrieve function param type from store.
	private String getFSParamType(String param, Vector functionParamVector) {
		if (param == null || functionParamVector == null)
			return "";

		String paramType = null;
		for (int i = 0; i < functionParamVector.size(); i++) {
			SALFunctionStore.Parameter p = (SALFunctionStore.Parameter)functionParamVector.get(i);
			if (p.PName.equalsIgnoreCase(param)) {
				paramType = p.PParameterType == null ? "" : p.PParameterType;
				break;
			}
		}

		return paramType == null ? "" : paramType;
	}
	/**
	 * Get param.
	 */
	public FunctionParam getParam(String name) {
		// Linear, case-insensitive search returning the first match; param is reset to null on
		// each miss so a failed search returns null. Requires params to be non-null.
		FunctionParam param = null;
		for (int i = 0; i < params.size(); i++) {
			param = (FunctionParam)params.get(i);
			if (param.getName().equalsIgnoreCase(name))
				break;
			else
				param = null;
		}
		return param;
	}

}
