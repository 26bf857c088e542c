package com.brinera.hbr.graphical;

import com.brinera.hbr.beans.ConnectionInfoBean;
import com.brinera.hbr.common.Util;
import com.brinera.hbr.core.RuleBody;
import com.brinera.hbr.migrate.HBRMigrateUtil;
import com.brinera.hbr.migrate.IMigrate;
import com.brinera.hbr.ui.GUIUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Properties;

import org.w3c.dom.Element;

public class MethodComponent extends GraphicalComponent implements Serializable, IWriteSal, IMigrate, Cloneable
{
	
	static final long serialVersionUID=3598600930033465447L;
	
	/**
	 * This is 633, the width given to every table in getDocHtml.
	 */
	private static final int tableWidth = 660-27;

	/**
	 * Unlike the typed constructor, this does not build formula nodes.
	 */
	public MethodComponent ()
	{
		// type 16 is the method component
		super (GraphicalComponent.Custom);
	}
	public MethodComponent (int Type)
	{
		super (Type);
		setFormulaNodes (NodeFactory.makeFormula (Type));
	}

	public Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}

	
	 /**
	  * When the sub-range yields SAL, the formula is wrapped between that SAL and
	  * "EndSpanSubCube;". getSubRange must not return null.
	  */
	 public String getSalCode() {
			String salCode = "";
			String spanSalCode = "";
		 spanSalCode = getSubRange().getSalCode();
		 if (spanSalCode.length() > 0) {
		 	 salCode += spanSalCode + "\n";
		 }
		 salCode += getFormulaSal(getFormulaNodes()) + "\n";
		 if (spanSalCode.length() > 0) {
		 	salCode += "EndSpanSubCube;" + "\n";
		 }
		 return salCode;
	 }
	 
	    /**
	     * Writes the SAL code for this component's formula.
	     *
	     * @param formulaNodes the formula nodes.
	     */
	 private String getFormulaSal(GraphicalVector formulaNodes) {
		 String sDestination = "";
		 String salCode = "";
		 String sFinalFormula = "";
		 RuleBody ruleBody = this.getRuleBody();
		 Slice destination = getDestination();

		 // type 15 is the variable component
		 if (this.getType() != GraphicalComponent.Variable) {

			 sDestination = ruleBody.writeSalDestination(destination);
			 salCode += sDestination + "\n";
		 }


		 String ifdata = ruleBody.getNodeSalCode(getDataCondition());
		 boolean isData = false;
		 //setup if stmt for conditional data
		 if ( ifdata.length() > 0) {
			 isData = true;
			 salCode += "if(" + ifdata + ") Then" + "\n";
		 }

		 String destinationId = "";
		 if(this.getType() == GraphicalComponent.Variable) {

			 destinationId = ruleBody.getIdFromName(getDestination().getName(), null);


		 } else {	 	

			 destinationId = ruleBody.getSliceID(destination);
		 }
		 salCode += destinationId + " = ";


		 sFinalFormula = salCode + ruleBody.getNodeSalCode(formulaNodes);
		 sFinalFormula += ";";


		 if (isData) {
			 sFinalFormula += "\n" + "endif;";
		 }

		 return sFinalFormula;
	 }	 
	
	 /**
	  * Only top-level statement elements are returned; nested ones are attached to their parents.
	  * The first statement uses the next sequence id, and anything nested under a loop or THEN
	  * uses 1.
	  */
	 public Element[] migrate(HBRMigrateUtil migrationUtil, ConnectionInfoBean connBean) {
	        
			Element componentNode = null;
			Element statementNode = null;
			
			ArrayList al = new ArrayList();
			
			// get the range
			Range subRange = this.getSubRange();
			int statementSeqNumber = migrationUtil.getNextSequenceId();
			
			// if the range is selected
			if (subRange != null && subRange.isRangeSelected()) {
				HBRMigrateUtil.StatementDetails statementDetails = new HBRMigrateUtil.StatementDetails(
						"loop", null, null, 
						"metadata", statementSeqNumber,
						-1, null);
				
				// build the super statement node
				statementNode = migrationUtil.createStatementNode(statementDetails, null);
				
				// create the loop node
				componentNode = migrationUtil.createLoopNode(statementDetails, statementNode);
				
	            // create test node for the range
		        migrationUtil.createTestNode(null, subRange, componentNode,  connBean);
		        
		        al.add(statementNode);
			}
		
			Element ifNode = null, thenNode = null;
			
			// get the conditional data
			RuleBody ruleBody = this.getRuleBody(); 
			if (this.getDataCondition() != null
					&& this.getDataCondition().size() > 0) {

				if (componentNode != null) {
					// A statement inside the range loop is numbered from 1 within that loop.
					statementSeqNumber = 1;
				}
				// create the statement details object
				HBRMigrateUtil.StatementDetails statementDetails = new HBRMigrateUtil.StatementDetails(
						"if", null, null, null, statementSeqNumber, -1, null);
				
				// build the super 'IF' statement node
				statementNode = migrationUtil.createStatementNode(statementDetails, null);
				
				// create the 'IF' node, and associate it with the super statement node
				ifNode = migrationUtil.createIfNode(statementDetails, statementNode);
				
				// link the component to the super node
				if (componentNode != null) {
					if (ifNode != null) {
						componentNode.appendChild(statementNode);
					} else {
						al.add(statementNode);
					}
				} else {
					al.add(statementNode);
				}
				
				// get a well formatted user conditional action code
				String conditionDetails = "";
		        conditionDetails = ruleBody.getNodeUserInput(this.getDataCondition());
		        if (conditionDetails.length() > 0) {
			        // create the test node for the 'IF'
			        migrationUtil.createTestNode(conditionDetails, null, ifNode, connBean);
		        }
		        
		        // create the 'THEN' node, and link it to the 'IF' node
		        thenNode = migrationUtil.createNode(ifNode, "then");		        
			}
			
			// build the statement node for the formula
			// create the statement details object
			int statementNum = migrationUtil.getNextComponentId();
			String statementName = migrationUtil.getComponentName(statementNum);
			
			// A formula nested under THEN or the loop is the first child there, so it gets 1.
			if (thenNode != null || componentNode != null) {
				statementSeqNumber = 1;
			}
			HBRMigrateUtil.StatementDetails statementDetails = new HBRMigrateUtil.StatementDetails(
					"component", "formula", 
					statementName, null, statementSeqNumber, statementNum, null);
						
			// create a formula statement node and link it to the 'THEN' node
			if (thenNode != null) {
				statementNode = migrationUtil.createStatementNode(statementDetails, thenNode);
			} else if (componentNode != null) {
				statementNode = migrationUtil.createStatementNode(statementDetails, componentNode);
			} else {
				statementNode = migrationUtil.createStatementNode(statementDetails, null);
			    al.add(statementNode);
			}
			
			// build the component details object
			// include component details as properties (application and plan type)
			Properties props = new Properties();
			// Entries 2 and 3 of the connect string are read as application and plan type, so it
			// needs at least four entries.
			props.setProperty("application", connBean.getConnectString()[2]);
			props.setProperty("plantype", connBean.getConnectString()[3]);		
			HBRMigrateUtil.ComponentDetails componentDetails = new HBRMigrateUtil.ComponentDetails(
					"formula", statementName,	statementNum, props);
			
			// now create the component node under the statement node 
			componentNode = migrationUtil.createComponentNode(componentDetails, null);
			
			// get the destination
			String dest = null;

			// For type 15 the destination is built from the slice name, and stays null when there
			// is no slice or name.
			if (this.getType() != GraphicalComponent.Variable) {			
				dest = this.getDestination().getUserInput();
			} else if (this.getType() == GraphicalComponent.Variable) {
				
				Slice destinationSlice = this.getDestination();
				if (destinationSlice != null) {
					if (destinationSlice.getName() != null) {
						dest = HBRMigrateUtil.constructExecVarString(destinationSlice.getName());
					}
				}
			}
					
			// build the formula node
			Element formulaNode = migrationUtil.createFormulaNode(
					dest, ruleBody.getNodeUserInput(this.getFormulaNodes()), 
					componentNode, connBean); 
		  
	        return (Element[]) al.toArray(new Element[al.size()]);
	    }
	 
   // This function operates off the component's formulaNodes to see if it
   // has at least 1 function node in it.
   public boolean functionNodeExists() {

       boolean functionNodeExists = false;

       GraphicalVector formulaNodes = this.getFormulaNodes();

       // This stops at the first function node. An empty formula gives false.
       for (int i = 0; i < formulaNodes.size(); i++) {

          int nodeType = ((Node) formulaNodes.get(i)).getNodeType();

          if (nodeType == Node.functionNodeType) {

             functionNodeExists = true;
             break;
          }

       }
       return functionNodeExists;

   }
   
	   /**
	 * return formula components text/plain
	 */
	public String getUserInput()
	{
		return ("");
	}
	 
	public String getDocHtml() 
	{
		StringBuffer doc = new StringBuffer();
		
		String space = Util.normalize("");

		// Name
		doc.append(htmlConstants.smallFont); 
		doc.append (htmlConstants.newLine);
		doc.append (htmlConstants.bold + htmlConstants.style2 + Util.normalize(getName()));
		doc.append (htmlConstants.newLine);

		doc.append (htmlConstants.endStyle); 
		doc.append (htmlConstants.endBold); 
		doc.append (htmlConstants.endFont);
		doc.append (htmlConstants.newLine);

		// write the table
		doc.append(htmlConstants.getTableStart(tableWidth));
		doc.append (htmlConstants.newLine);
			
		//Formula
		int[] formulacellWidths = {27, 5, 59, 5, 4}, rangeCellWidths={100};
		//                             %       %      %      %     %

		doc.append(buildTableHeaderRow(formulacellWidths, new String[] {GUIUtil.getLabel("UI_FORMULA_TAB"), space, GUIUtil.getLabel("UI_DETAILS"), space, space}));
			
		doc.append(buildTableRow (formulacellWidths, new String[] {Util.normalize(getDestination().getName()), space, Util.normalize(getDestination().getSalCode()), space, "="}));

		if (this.getFormulaNodes().size() > 0) {
			doc.append(getNodeDocHtml(formulacellWidths, this.getFormulaNodes())); 
		}
		doc.append (htmlConstants.endTable); 
		doc.append (htmlConstants.newLine); 
	
		// Range
		String rangeSal = getSubRange().getSlice().getSalCode();
		// The range table is written only when the sub-range slice produces SAL text.
		if(!rangeSal.equals("")){
			doc.append(htmlConstants.getTableStart(tableWidth));
			doc.append (htmlConstants.newLine);
			doc.append(buildTableHeaderRow(rangeCellWidths, new String[] {GUIUtil.getLabel("UI_FORMULARANGE_TAB")}));
			doc.append(buildTableRow (rangeCellWidths, new String[] {rangeSal}));
			doc.append (htmlConstants.endTable); 
			doc.append (htmlConstants.newLine); 
		}

		//Conditional Data
		doc.append(getDataConditionDocHtml(tableWidth));
		// Comments
		doc.append(getCommentDocHtml(tableWidth));
		
		return doc.toString();	 
	}
	 
}// MethodComponent
