package com.brinera.hbr.core;

import com.brinera.hbr.beans.ConnectionInfoBean;
import com.brinera.hbr.common.Util;
import com.brinera.hbr.excp.CoreException;
import com.brinera.hbr.excp.ExceptionAdapter;
import com.brinera.hbr.graphical.FunctionNode;
import com.brinera.hbr.graphical.GlobalComponent;
import com.brinera.hbr.graphical.GraphicalComponent;
import com.brinera.hbr.graphical.GraphicalRuleObject;
import com.brinera.hbr.graphical.GraphicalVector;
import com.brinera.hbr.graphical.IWriteSal;
import com.brinera.hbr.graphical.MethodComponent;
import com.brinera.hbr.graphical.Node;
import com.brinera.hbr.graphical.Range;
import com.brinera.hbr.graphical.Slice;
import com.brinera.hbr.graphical.SourceNode;
import com.brinera.hbr.migrate.HBRMigrateUtil;
import com.brinera.hbr.migrate.IMigrate;
import com.brinera.hbr.plugin.essbase.parse.ParseException;
import com.brinera.hbr.plugin.essbase.parse.Sal1m;

import java.io.ObjectStreamField;
import java.io.Serializable;
import java.io.StringReader;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import org.w3c.dom.Element;

/**
 * RuleBody.java
 * Root of the Rule object.
 *
 */
public class RuleBody implements Serializable, IMigrate, GraphicalRuleObject
{
	//old rule stuff
	private RuleNode root = null;
	private String ruleText = "";
	private String comment = "";
	private boolean dirty;
	
	//new rule stuff
	private GraphicalVector components;
	private boolean isGraphical;
	private String sal0 = "";

	//added for serialization
	private static final ObjectStreamField[] serialPersistentFields = {
											new ObjectStreamField("ruleText",String.class),
											new ObjectStreamField("comment",String.class),
											new ObjectStreamField("dirty",boolean.class),
											new ObjectStreamField("components",GraphicalVector.class),
											new ObjectStreamField("isGraphical",boolean.class),
											new ObjectStreamField("sal0",String.class)
											};
	
	/**
	 * Only the fields listed in serialPersistentFields are written, so root and the transient ID
	 * tables are not carried across serialization.
	 */
	static final long serialVersionUID = 322936987851973878L;

	/**
	 * Field initializers do not run on deserialization, so these tables are null on a deserialized
	 * body until generateSalCode or migrate recreates them.
	 */
	private transient Hashtable varIDHash = new Hashtable();
	private transient Hashtable sliceIDHash = new Hashtable();
	private transient Metadata metadataMgr = null;
    public static final String sRangeEnd = "EndSpanSubCube;";
	/**
	* Empty Constructor.
	*/
	public RuleBody(){}
	/**
	* Constructor taking in a RuleNode
	*
	* @param root   a <code>RuleNode</code> value
	*/
	public RuleBody(RuleNode root)
	{
		this.root = root;
	}

	/**
	* Constructor taking in a rule text.
	*
	* @param ruleText  a <code>String</code> value
	*/
	public RuleBody(String ruleText)
	{
		this.ruleText = ruleText;
	}

	/**
	* Get the length of the rule.
	*
	* @return  an <code>int</code> value
	*/
	public int getLength()
	{
		return ruleText.length();
	}

	/**
	* Set the rule text.
	*
	* @param ruleText  a <code>String</code> value
	*/
	public void setRuleText(String ruleText)
	{
		this.ruleText = ruleText;
		dirty = true;
	}

	/**
	* Get the rule text.
	*
	* @return  a <code>String</code> value
	*/
	public String getRuleText()
	{
		return ruleText;
	}

	/**
	* Returns the rule text.
	*
	* @return  a <code>String</code> value
	*/
	public String toString()
	{
		return getRuleText();
	}

	/**
	* Get the root RuleNode.
	*
	* @return  a <code>RuleNode</code> value
	*/
	public RuleNode getRoot()
	{
		return root;
	}

	/**
	* Set the root RuleNode.
	*
	* @param root  a <code>RuleNode</code> value
	*/
	public void setRoot(RuleNode root)
	{
		this.root = root;
		dirty = true;
	}

	/**
	* Get comments for this RuleBody.
	*
	* @return  a <code>String</code> value
	*/
	public String getComment()
	{
		// A null comment is returned as an empty string, so callers never see null here.
		return (comment == null) ? "" : comment;
	}

	/**
	* Set comments for this RuleBody.
	*
	* @param comment  a <code>String</code> value
	*/
	public void setComment(String comment)
	{
		this.comment = comment;
		dirty = true;
	}

	/**
	* Is this rule dirty?
	*
	* @return  <code>true</code> if dirty flag is set.
	*/
	public boolean isDirty()
	{
		return dirty;
	}

	/**
	* Set the dirty flag to <code>param</code>
	*
	* @param dirty a <code>boolean</code> value
	*/
	public void setDirty(boolean dirty)
	{

		this.dirty = dirty;

	}

	/**
	* Get graphical components or <code>null</code> if it does not exist.
	*
	* @return a <code>GraphicalVector</code> value
	*/
	public GraphicalVector getComponents()
	{

		return components;

	}

	/**
	* Set graphical components.
	*
	* @param components a <code>GraphicalVector</code> value
	*/
	public void setComponents(GraphicalVector components)
	{

		this.components = components;
		if (components != null)
        {
			// Components get this body as their parent before SAL is generated from them below.
			components.setParent(this, false);        
        }
		
		//calculate SAL0 everytime components is set,
		//but if we can't, SAL0 is left unchanged.
		try
		{
			// sal0 is only replaced when the generated text differs, so an unchanged result does
			// not mark the rule dirty.
			String sal0 = generateSalCode(true,-1);
			if (!getSal0().equals(sal0))
			{
				setSal0(sal0);
			}
		}
		catch (Exception e)
		{
			//leave sal0 unchanged for this rule.
		}
	}

	/**
	 * Set this as the parent for components.
	 */
	public void setParentForComponents()
	{
		
		if (components!=null)
		{
			components.setParent((GraphicalRuleObject) this,true);
		}
		
	}

	/**
	 * Add a single GraphicalComponent to the body.
	 */
	public void addComponent(GraphicalComponent component)
	{
		if (components == null)
		{
			components = new GraphicalVector(null);
		}
		
		components.add(component);
		setComponents(components);
	}

	/**
	* Is this rule body graphical?
	*
	* @return  a <code>boolean</code> value
	*/
	public boolean isGraphical()
	{

		return isGraphical;

	}

	/**
	* Set the graphical level for this rule body.
	*
	* @param isGraphical the new graphical level for this child
	*/
	public void setGraphical(boolean isGraphical)
	{
		
		this.isGraphical = isGraphical;
		
	}

	/**
	 * @return Returns the sal0.
	 */
	public String getSal0() {
		// A null sal0 is returned as an empty string, which lets setComponents compare with
		// equals() without a null check.
		return (sal0 == null) ? "" : sal0;
	}

	/**
	 * @param sal0 The sal0 to set.
	 */
	public void setSal0(String sal0) {
		this.sal0 = sal0;
		dirty = true;
	}

	/**
	 * Generate sal code from components. The range of the first component is always applied.
	 * @param constructRange not used
	 * @param componentIndex If >=0, return sal code for that component only
	 * @return String containing SAL if successful, blank otherwise
	 */
	public synchronized String generateSalCode(boolean constructRange, int componentIndex)
	{
		// An absent or empty component list yields an empty string and leaves the ID tables
		// untouched.
		if (components == null || components.size() == 0)
		{
			return "";
		}
				
		//get ready for new values of ID's.
		if (varIDHash != null)
        {
			varIDHash.clear();
        }
		else
        {
			varIDHash = new Hashtable();
        }
        
        if (sliceIDHash != null)
        {
			sliceIDHash.clear();
        }
		else
        {
			sliceIDHash = new Hashtable();
        }		
		
		//get initial information from the body
		String retString = "";
		String prefix = "";
		
		//apply the range of the first component to the beginning of the rule
		Range tmpRange = ((GraphicalComponent) components.get(0)).getSubRange();
		if (tmpRange != null)
		{
			String tRange = tmpRange.getSalCode();
			if (tRange.length() > 0)
			{
				prefix = tRange;
				
			}
		}
		
		// Line numbers are 1-based and count every line written so far, including the prefix and
		// the variable declarations.
		int currentLine = 1;
		
		//write in range info, if any
		if (prefix.length() > 0)
		{
			retString += prefix + "\n";
			currentLine++;
		}
			  
		//write in variable info
		String[] varNames = getVariableNames();

		//write the variable declarations
		for (int i = 0; i < varNames.length; i++)
		{
			// Each execution-node destination is declared once, before any body code, because
			// getNodeSalCode rejects variables that have no ID yet.
			retString +=  "variable " + getIdFromName(varNames[i],null) + ";" + "\n";
			currentLine++;
		}
		
		int startIndex = 0;
		int endIndex = components.size();
		
		// componentIndex must be below components.size(); no bounds check is made, so a larger
		// index fails in components.get.
		if(componentIndex >= 0) 
		{
		    startIndex = componentIndex;
		    endIndex = startIndex + 1;
		}
		
		//write the body of the rule in order
		for (int i = startIndex; i < endIndex; i++)
		{
			GraphicalComponent tmpComp = (GraphicalComponent)components.get(i);
			
			String endRange = "";
			
			//if this is a method, use the method components salcode
			if (tmpComp instanceof MethodComponent)
			{
				tmpComp.setSalStartLine(currentLine);
				
				IWriteSal snc = (IWriteSal)tmpComp;
		  	
		  		String add = endRange + snc.getSalCode();
				
				// For example, starting at line 5, a block holding 3 newlines sets the end line to
				// 7.
				currentLine = currentLine + Util.findAll(add,"\n") - 1;
				
				tmpComp.setSalEndLine(currentLine);
					  
				retString += add;
			}
			else if (tmpComp instanceof GlobalComponent)
			{
			  //nothing to do
			}
			else
			{
				tmpComp.setSalStartLine(currentLine);
                
				IWriteSal snc = (IWriteSal)tmpComp;
                
                if (prefix.length() > 0)
                {
                  	// With a prefix, each non-method component closes the open subcube, writes its
                  	// code and then reopens the prefix, so every component runs inside its own
                  	// span.
                  	endRange += sRangeEnd + "\n"; //end the range since prefix is true
                }
                
                String add = endRange + snc.getSalCode();
                
                if (prefix.length() > 0)
                {
                   	add = add + prefix + "\n"; //begin a new subcube          
                }


				// add can only be empty when there is no prefix and the component wrote no SAL;
				// its start and end lines are then reset to 0.
				if (add.length() > 0)
				{
					//find lines in string add
					currentLine = currentLine + Util.findAll(add,"\n") - 1;
					
					tmpComp.setSalEndLine(currentLine);
					
					retString += add;
				}
				else
				{
					//don't add to rule
					tmpComp.setSalStartLine(0);
					tmpComp.setSalEndLine(0);
				}
			}
		}
        retString += "\n"; //trailing empty line
        //close the range, since we had a prefix
        if (prefix.length() > 0)
        {
            // This closes the subcube that the last reopened prefix started.
            retString += "\n" + sRangeEnd + "\n";
        }
		
		return retString;
   }
	
	public Element[] migrate(HBRMigrateUtil util, ConnectionInfoBean connInfoBean)
	{
		Properties properties = new Properties();
		// Elements 2 and 3 of the connect string are used as application and plan type, so it must
		// hold at least four entries.
		properties.setProperty("application",connInfoBean.getConnectString()[2]);
		properties.setProperty("plantype",connInfoBean.getConnectString()[3]);

		//If there are no components and this is not graphical, nothing is migrated.
		if (components == null || (components.size() == 0 && !isGraphical()))
		{
			return new Element[0];
		}

		//get ready for new values of ID's.
		if (varIDHash != null)
        {
			varIDHash.clear();
        }
		else
        {
			varIDHash = new Hashtable();
        }
        
        if (sliceIDHash != null)
        {
			sliceIDHash.clear();
        }
		else
        {
			sliceIDHash = new Hashtable();
        }

		ArrayList elements = new ArrayList();

		Range tmpRange = (components.size() > 0) ? ((GraphicalComponent) components.get(0)).getSubRange() : null;

		//First check if there is a global component with range info that should be migrated.
		if ( (tmpRange!=null) && (components.get(0) instanceof GlobalComponent) && tmpRange.isRangeSelected())
		{
			Properties globalProp = new Properties();
			globalProp.setProperty("UpdateCalc", 
			 				   	   ((GlobalComponent)components.get(0)).getUpdateCalc() ? "true" : "false");
			elements.add(util.createGlobalRangeNode(tmpRange,globalProp,connInfoBean));
		}

		//reset id counter for migrating local rules that never get saved
		util.resetSequenceId();
		
		int counter = 0;
		
		for (int i = 0; i < components.size(); i++)
		{		
			
			GraphicalComponent tmpComp = (GraphicalComponent)components.get(i);
			
			String fileName = "";

			// The whole rule's SAL is regenerated and parsed for each component; the result is
			// null when that SAL is blank.
			Hashtable varsUsed = getVarsUsed();
			
			//if this is a method, migrate it as a single script node or through its own migrate.
			if (tmpComp instanceof MethodComponent)
			{
				Element[] methodNodes = null;

				//Function nodes are written as a script node.
				if (((MethodComponent)tmpComp).functionNodeExists())
				{
					// Method components that contain function nodes are written as one script node
					// with sequence 1.
					Element element = util.createScriptComponent(1, 
							 									 HBRMigrateUtil.getCalcScript((IWriteSal)tmpComp, connInfoBean,
							 									 varsUsed,new Integer(util.getIdForCurrentRuleBeingMigrated())),
							 									 properties);
					methodNodes = new Element[]{element};
				}
				else
				{
					//have to use migrate for nested rules
					methodNodes = ((IMigrate)tmpComp).migrate(util,connInfoBean);
				}

				if (methodNodes != null)
				{
					// Only the first element returned by a nested migration is kept.
					elements.add(methodNodes[0]);
				}
			}
			//if this is a global, don't write anything
			else if (tmpComp instanceof GlobalComponent)
			{
			}
			//if this is anything else, use getCalcScript() to write out the sal.
			else
			{
				// A sequence ID is taken even when the component writes no SAL, so the result can
				// be an empty script node.
				int seqID = util.getNextSequenceId();
				
				String sal = "";
				if (tmpComp instanceof IWriteSal)
				{	
					sal = HBRMigrateUtil.getCalcScript((IWriteSal)tmpComp, connInfoBean, 
							 						   varsUsed,new Integer(util.getIdForCurrentRuleBeingMigrated()));
				}

				Element element = util.createScriptComponent(seqID, sal, properties);
				elements.add(element);
			}
		}

		return (Element[]) elements.toArray(new Element[elements.size()]);
	}
	
	private Hashtable getVarsUsed()
	{
		String sal = generateSalCode(true,-1);
		Hashtable varsUsed = null;
		if (sal != null && sal.trim().length()>0)
		{
			Sal1m parser = new Sal1m(new StringReader(sal));
			try 
			{
				// A parse error is printed and ignored, and whatever variables the token manager
				// collected up to that point are still returned.
				parser.Input();
			} 
			catch (ParseException e) 
			{
				e.printStackTrace();
			}
			varsUsed = parser.token_source.variables;
		}
		return varsUsed;
	}
	
	public String getUserInput()
	{
		// This always throws; a RuleBody has no user-input form of its own.
		throw new RuntimeException("getUserInput() not supported.");
	}

	public void migrateExecutionVariables(HBRMigrateUtil migrateUtil, String poolName, 
			  							  String appName, String otlName)
	{
		for (int i = 0; components != null && i < components.size(); i++)
		{
			GraphicalComponent tmpComp = (GraphicalComponent)components.get(i);
			
			//execution node
			if (tmpComp.getType() == GraphicalComponent.Variable)
			{
				// Each execution node creates an "exec" variable named after its destination, with
				// its comment as the description.
				String varName = tmpComp.getDestination().getName();
				
				Properties properties = new Properties();
				properties.setProperty("description",tmpComp.getComment());
				migrateUtil.createVariableNode(new HBRMigrateUtil.VariableDetails(-1,varName,null,
																				  "exec",
																				  null,poolName,appName,otlName,
																				  properties,null));
			}
		}
	}

	/**
	 * Get all variable names that are local to this rule, for SAL generation.
	 * @return array of variable names
	 */
	private String[] getVariableNames()
	{
		// Names are deduplicated with case kept, and Hashtable enumeration order is not defined,
		// so declaration order can vary between runs.
		Hashtable retHash = new Hashtable();

		for (int i=0; i < components.size(); i++)
		{
			GraphicalComponent tmpComp = (GraphicalComponent)components.get(i);

			//need to get variables used in destinations
			//of execution nodes
			if (tmpComp.getType() == GraphicalComponent.Variable)
			{
				String varName = tmpComp.getDestination().getName();
				
				retHash.put(varName,Boolean.TRUE);
			}
		}

		String[] retArray = new String[retHash.size()];

		Enumeration keys = retHash.keys();
		int index = 0;
		while (keys.hasMoreElements())
		{
			String tmpName = (String)keys.nextElement();
			retArray[index++]=tmpName;
		}

		return retArray;
	}

	/**
	* Returns a unique ID for a variable name, creating one if needed.
	* status[0] is set to whether the ID already existed.
	*/
	public String getIdFromName(String name,boolean[] status)
	{
		String varName = "_galVar";
		String retString = "";
		// Lookup is case-insensitive, so "Sales" and "sales" share one ID; the third new name gets
		// _galVar3. When status is given it must have at least one slot.
		if ( (retString =	(String)varIDHash.get(name.toLowerCase())) == null)
		{
			//increment the counter by 1, so zero is not used.
			retString = varName + (varIDHash.size()+1);
			varIDHash.put(name.toLowerCase(),retString);
			
			if(status!=null)
			{
				status[0]=false;
			}
		}
		else
		{
			if(status!=null)
			{
				status[0]=true;
			}
		}

		return retString;
	}

	/**
	* Returns a unique ID for a slice, creating one if needed.
	*/
	public String getSliceID(Slice slice)
	{
		String varName = "D";
		String retString = "";
		// The Slice object itself is the Hashtable key, so Slice equals and hashCode decide which
		// slices share an ID.
		if ( (retString =	(String)sliceIDHash.get(slice)) == null)
		{
			//increment the counter by 1, so zero is not used.
			retString = varName + (sliceIDHash.size()+1);
			sliceIDHash.put(slice,retString);
		}

		return retString;
	}

	/**
	* No parent for this level
	*
	* @return  null
	*/
	public GraphicalRuleObject getParent()
	{
		return null;
	}

	/**
	* Set the parent for this level
	*
	* @param parent the parent for this level
	* @param parentOnlyComponent if true, this becomes the parent of the components
	*/
	public void setParent(GraphicalRuleObject parent,boolean parentOnlyComponent)
	{
		if (parentOnlyComponent && components!=null)
		{
			components.setParent(this,parentOnlyComponent);
		}
	}

	/**
	 * For GraphicalRuleObject compatibility.
	 */
	public GraphicalVector getAllComponents()
	{
		return components;
	}

	/**
	* RuleBody does not represent a GraphicalComponent, so return null
	*
	* @return null
	*/
	public GraphicalComponent getParentComponent()
	{
		return null;
	}

	/**
	 * Set the metadata manager so we can get at outlines
	 * @param metadataMgr
	 */
	public void setMetadataMgr(Metadata metadataMgr)
	{
		this.metadataMgr = metadataMgr;
	}

	/**
	 * @return Metadata
	 */
	public Metadata getMetadataMgr()
	{
		return metadataMgr;
	}

	/**
	 * RuleBody represents the final GraphicalRuleObject, so return this
	 * @return this
	 */
	public RuleBody getRuleBody()
	{
		return this;
	}

	/**
	 * Change all Slice objects so they refer to the new outline.
	 * @param newOutlineNames New outline names.
	 */
	public void changeOutlineDimensions(String[] newOutlineNames)
	{
		if (components!=null)
		{
			components.changeOutlineDimensions(newOutlineNames);
		}
	}

	/**
	 * Get cube destination for Slice.
	 * Just output "destination slice id = { slice salcode };".
	 */
	public String writeSalDestination(Slice slice)
	{
		// For example, the first slice seen produces "destination D1={...};" with the slice SAL
		// between the braces.
		return "destination " + getSliceID(slice) + "=" + "{" + slice.getSalCode() + "};";
	}

	public String getNodeUserInput(GraphicalVector sources)
	{
		String destString = "";

		for (int i = 0; i < sources.size(); i++)
		{
			Node nxtNode = (Node)sources.get(i);

			switch (nxtNode.getNodeType())
			{
				// Node types not handled by any case add nothing to the output.
				case Node.operatorNodeType : 
				case Node.leftParenNodeType :
				case Node.rightParenNodeType :
				{
					destString += nxtNode.getData();
					break;
				}
				//number
				case Node.numberNodeType :
				{
					try
					{
						Double tmpD = new Double(nxtNode.getData());
						double value = tmpD.doubleValue();
						boolean isNegative = value < 0;
						// Negative numbers and non-numeric text are wrapped in parentheses, so -5
						// becomes (-5).
						destString += isNegative ? "(" + nxtNode.getData() + ")" : nxtNode.getData();
					}
					catch (NumberFormatException nfe)
					{
						//not a number
						destString += "(" + nxtNode.getData() + ")";
					}
					break;
				}
				//function
				case Node.functionNodeType :
				{
					FunctionNode funcNode = (FunctionNode)nxtNode;
					String funcStr = funcNode.getUserInput();

					destString += funcStr;
					break;
				}
				//source
				case Node.sourceNodeType :
				{
					SourceNode srcNode = (SourceNode)nxtNode;
					String outName = srcNode.getUserInput();
					// In user input, sources are wrapped in parentheses, whereas getNodeSalCode
					// wraps them in braces.
					destString += "(" + outName + ")";
					break;
				}
				//variable
				case Node.varNodeType :
				{
					String varName = nxtNode.getName();
					destString += varName;
					break;
				}
			}
		}

		return destString;
	}

	public String getNodeSalCode(GraphicalVector sources)
	{
		String destString = "";

		boolean previousOperatorRound = false;
		for (int i = 0; i < sources.size(); i++)
		{
			Node nxtNode = (Node)sources.get(i);

			switch (nxtNode.getNodeType())
			{
				case Node.operatorNodeType : 
				case Node.leftParenNodeType :
				case Node.rightParenNodeType :
				{
					destString += nxtNode.getData();
					break;
				}
				//number
				case Node.numberNodeType :
				{
					try
					{
						//needed for converting ',' to '.' when in German locale
					    DecimalFormat format = new DecimalFormat();
				    	DecimalFormatSymbols symbols = format.getDecimalFormatSymbols();
						char decSeparator = symbols.getDecimalSeparator();
						
						String toBeParsed = nxtNode.getData().trim();
						if(decSeparator == ',' && toBeParsed.indexOf(decSeparator) != -1)
						{
							String preStr = toBeParsed.substring(0,toBeParsed.indexOf(decSeparator));
							String postStr = toBeParsed.substring(toBeParsed.indexOf(decSeparator),toBeParsed.length());
							if (preStr.indexOf('.') != -1)
							{
								preStr =  removeChar(preStr, '.');
							}
							preStr = preStr.concat(postStr);
							toBeParsed = preStr.replace(',', '.');
						}
						Double tmpD = new Double(toBeParsed);
						
						double value = tmpD.doubleValue();
						
						// A number that follows @ROUND is written as an integer argument with a
						// leading comma, so 2.7 becomes ",2". Only the next number node consumes
						// the flag.
						if (previousOperatorRound)
						{
							//the number of decimal places for @ROUND is written as an integer argument
							int decimalPlace = (int)value;
							String decimalString = decimalPlace < 0? "," + decimalPlace + "" : "," + decimalPlace + "";
							
							destString += decimalString;
							
							previousOperatorRound = false;
						}
						else
						{
							if(value < 0.0d)
								destString += "(" + toBeParsed + ")";
							else
								destString += toBeParsed;
						}
					}
					catch (NumberFormatException nfe)
					{
						//not a number
						
						if (previousOperatorRound)
						{
							// After @ROUND, text that is not a number is still appended as an
							// argument, but without parentheses.
							destString += "," + nxtNode.getData();
							
							previousOperatorRound = false;
						}
						else
							destString += "(" + nxtNode.getData() + ")";
					}
					break;
				}
				//function
				case Node.functionNodeType :
				{
					FunctionNode funcNode = (FunctionNode)nxtNode;
					String funcStr = funcNode.getSalCode();

					destString += funcStr;

					// The flag is set only directly after an @ROUND function node and is cleared
					// by any other function node.
					if (((FunctionNode)nxtNode).getName().equalsIgnoreCase("@ROUND"))
					{
						previousOperatorRound = true;
					}
					else
					{
						previousOperatorRound = false;
					}
					break;
				}
				//source
				case Node.sourceNodeType :
				{
					SourceNode srcNode = (SourceNode)nxtNode;
					String outName = srcNode.getSalCode();
					destString += "{" + outName + "}";
					break;
				}
				//variable
				case Node.varNodeType :
				{
					// A variable must already have an ID from the declarations written by
					// generateSalCode; otherwise CORE293 is thrown with the variable name.
					boolean[] status = new boolean[1];
					String varName = getIdFromName(nxtNode.getName(),status);
					if(status[0])
						destString += varName;
					else
						throw new ExceptionAdapter(
								new CoreException("CORE293", new String[] {nxtNode.getName()}));
					break;
				}
			}
		}

		return destString;
	}
	
	/**
	 * This removes every occurrence of ch, so "1.234.567" becomes "1234567".
	 */
	private String removeChar(String str, char ch)
	{
		String strWith = "";
		for(int i = 0; i < str.length(); i++)
		{
			if(str.charAt(i) != ch)
				strWith = strWith + str.charAt(i);
		}
		return strWith;
	}

}
