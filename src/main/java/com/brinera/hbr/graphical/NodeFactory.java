/*
 * Builds editor nodes: getNode turns a node type code into a new node with default contents.
 * makeFormula turns a formula type code into a preset formula, held as a GraphicalVector of source
 * prompts, operators, parentheses and function nodes. Each call creates new node objects, so
 * callers can edit the result without touching any other formula.
 */
package com.brinera.hbr.graphical;

import com.brinera.hbr.ui.GUIUtil;

public class NodeFactory {

	/**
	 * This method will return a node given the node id
	 *
	 * @param nodeType int. Node id
	 *
	 * @return Node
	 */
	public static Node getNode(int nodeType) {
		// Null is only a starting value, because every case, including default, assigns a node.
		Node node = null;
		// The five listed types share one branch and get a plain Node that carries only its type;
		// number nodes start with the value "0" and operator nodes default to plus.
		switch (nodeType) {
			case Node.targetNodeType :
			case Node.leftParenNodeType :
			case Node.rightParenNodeType :
			case Node.varNodeType :
			case Node.paramNodeType :
				node = new Node(nodeType);
				break;
			case Node.numberNodeType :
				node = new Node(nodeType, "", "0");
				break;
			case Node.functionNodeType :
				node = new FunctionNode();
				break;
			case Node.operatorNodeType :
				node = new OperatorNode(OperatorNode.plusOpType);
				break;
			case Node.sourceNodeType :
				node = new SourceNode();
				break;
			// An unknown type code falls back to the no-argument Node rather than failing.
			default :
				node = new Node();
		}

		return node;
	}

	/**
	 * This method will return a formula of type formulaType built in a GraphicalVector.
	 * @params: int. formulaType.
	 * @returns: GraphicalVector. GraphicalVector containing the different nodes that
	 * make up the formula.
	 */
	public static GraphicalVector makeFormula(int formulaType) {

		// Nodes are appended in reading order, so the vector's order is the formula's
		// left-to-right order; for example, Units_Rates_Type2 yields amounts prompt, "/", units
		// prompt.
		GraphicalVector rv = new GraphicalVector(null);
		switch (formulaType) {
			// Each prompt's text comes from GUIUtil.getLabel with the given resource key.
			case GraphicalComponent.Units_Rates_Type1 :
				rv.add(
					new SourceNode(
						GUIUtil.getLabel(
							"UI_SELECT_UNITSLOC")));
				rv.add(new OperatorNode("*"));
				rv.add(
					new SourceNode(
						GUIUtil.getLabel(
							"UI_SELECT_RATELOC")));
				break;
			case GraphicalComponent.Units_Rates_Type2 :
				rv.add(
					new SourceNode(
						GUIUtil.getLabel(
							"UI_SELECT_AMTSLOC")));
				rv.add(new OperatorNode("/"));
				rv.add(
					new SourceNode(
						GUIUtil.getLabel(
							"UI_SELECT_UNITSLOC")));
				break;
			case GraphicalComponent.Units_Rates_Type3 :
				rv.add(
					new SourceNode(
						GUIUtil.getLabel(
							"UI_SELECT_AMTSLOC")));
				rv.add(new OperatorNode("/"));
				rv.add(
					new SourceNode(
						GUIUtil.getLabel(
							"UI_SELECT_RATELOC")));
				break;
			// The three PRR percent cases differ only in the function type of the trailing
			// FunctionNode.
			case GraphicalComponent.PRR_Percent_Total :
				rv.add(
					new SourceNode(
						GUIUtil.getLabel(
							"UI_SELECT_SOURCE")));
				rv.add(new OperatorNode("*"));
				rv.add(new FunctionNode(FunctionNode.pctToTotalFunctionType));
				break;
			case GraphicalComponent.PRR_Percent_Parent :
				rv.add(
					new SourceNode(
						GUIUtil.getLabel(
							"UI_SELECT_SOURCE")));
				rv.add(new OperatorNode("*"));
				rv.add(new FunctionNode(FunctionNode.pctToParentFunctionType));
				break;
			case GraphicalComponent.PRR_Percent_Member :
				rv.add(
					new SourceNode(
						GUIUtil.getLabel(
							"UI_SELECT_SOURCE")));
				rv.add(new OperatorNode("*"));
				rv.add(new FunctionNode(FunctionNode.pctToMemberFunctionType));
				break;
			case GraphicalComponent.PRR_User_Defined :
				rv.add(
					new SourceNode(
						GUIUtil.getLabel("UI_SELECT_SOURCE")));
				rv.add(new OperatorNode("*"));
				// The numerator and denominator prompts sit between the paren nodes; keep that
				// order.
				rv.add(new Node(Node.leftParenNodeType));
				rv.add(
					new SourceNode(
						GUIUtil.getLabel("UI_SELECT_NUMERATOR")));
				rv.add(new OperatorNode("/"));
				rv.add(
					new SourceNode(
						GUIUtil.getLabel("UI_SELECT_DENOMINATOR")));
				rv.add(new Node(Node.rightParenNodeType));
				break;
			// A Variable formula is one number node whose two strings are both "0".
			case GraphicalComponent.Variable :
				rv.add(new Node(Node.numberNodeType, "0", "0"));
				break;
			// Any other type gets one source prompt; appending "" leaves the key unchanged.
			default :
				rv.add(
					new SourceNode(
						GUIUtil.getLabel(
							"UI_SELECT_SOURCE" + "")));
		}
		return rv;
	}

}
