package com.brinera.hbr.graphical;

import com.brinera.hbr.ui.GUIUtil;

/**
 * Builds nodes from small integer ids. Every branch of getNode assigns a node, so it never returns
 * null.
 */
public class NodeFactory {

	/**
	 * This method will return a node given the node id
	 *
	 * @param nodeType int. Node id
	 *
	 * @return Node
	 */
	public static Node getNode(int nodeType) {
		// Any id not listed falls back to the no-argument Node.
		Node node = null;
		switch (nodeType) {
			case 4 :
			case 5 :
			case 6 :
			case 7 :
			case 8 :
				node = new Node(nodeType);
				break;
			// Type 1 starts with an empty second argument and "0" as the third.
			case 1 :
				node = new Node(nodeType, "", "0");
				break;
			case 3 :
				node = new FunctionNode();
				break;
			case 0 :
				// Type 0 yields an operator node that starts as "+".
				node = new OperatorNode(OperatorNode.plusOpType);
				break;
			case 2 :
				node = new SourceNode();
				break;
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

		// Nodes are added in reading order: operand, operator, operand. Any formula type not
		// listed yields one source prompt.
		GraphicalVector rv = new GraphicalVector(null);
		switch (formulaType) {
			case 12 :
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
			case 13 :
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
			case 14 :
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
			case 8 :
				rv.add(
					new SourceNode(
						GUIUtil.getLabel(
							"UI_SELECT_SOURCE")));
				rv.add(new OperatorNode("*"));
				rv.add(new FunctionNode(2));
				break;
			case 9 :
				rv.add(
					new SourceNode(
						GUIUtil.getLabel(
							"UI_SELECT_SOURCE")));
				rv.add(new OperatorNode("*"));
				rv.add(new FunctionNode(0));
				break;
			case 10 :
				rv.add(
					new SourceNode(
						GUIUtil.getLabel(
							"UI_SELECT_SOURCE")));
				rv.add(new OperatorNode("*"));
				rv.add(new FunctionNode(1));
				break;
			case 7 :
				rv.add(
					new SourceNode(
						GUIUtil.getLabel("UI_SELECT_SOURCE")));
				rv.add(new OperatorNode("*"));
				// The numerator and denominator prompts sit between Node(5) and Node(6); keep that
				// order.
				rv.add(new Node(5));
				rv.add(
					new SourceNode(
						GUIUtil.getLabel("UI_SELECT_NUMERATOR")));
				rv.add(new OperatorNode("/"));
				rv.add(
					new SourceNode(
						GUIUtil.getLabel("UI_SELECT_DENOMINATOR")));
				rv.add(new Node(6));
				break;
			case 15 :
				// Unlike getNode(1), both text arguments here are "0".
				rv.add(new Node(1, "0", "0"));
				break;
			default :
				rv.add(
					new SourceNode(
						GUIUtil.getLabel(
							"UI_SELECT_SOURCE" + "")));
		}
		return rv;
	}

}
