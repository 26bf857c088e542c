/*
 * Holds one formula token: a type code from the constants below, a display name, a data string and
 * a linked flag. Serialization writes only the four fields named in serialPersistentFields, so the
 * transient parent inherited from GraphicalRuleObjectImpl is not stored. The one-argument
 * constructor fills in bracket text itself, while the other types start with empty name and data.
 */
package com.brinera.hbr.graphical;

import java.io.ObjectStreamField;
import java.io.Serializable;

public class Node extends GraphicalRuleObjectImpl implements Serializable, Cloneable
{
	/**
	 * contains only primitives and strings
	 */
	private int     nodeType;
	private String  data;
	private String  name;
	private boolean linked;


	/******** Do NOT modify this array ********/
	private static final ObjectStreamField[] serialPersistentFields = 
	{
		new ObjectStreamField("nodeType",  Integer.TYPE),
		new ObjectStreamField("data",  String.class),
		new ObjectStreamField("name",  String.class),
		new ObjectStreamField("linked",  Boolean.TYPE),
	};

	/**
	 * Must stay unchanged, or streams written earlier will fail to deserialize.
	 */
	static final long   serialVersionUID = -8991451760592144774L;
	/**
	 * The node types.
	 */
	public static final int operatorNodeType = 0;
	public static final int numberNodeType   = 1;
	public static final int sourceNodeType   = 2;
	public static final int functionNodeType = 3;
	public static final int targetNodeType   = 4;
	public static final int leftParenNodeType  = 5;
	public static final int rightParenNodeType = 6;
	public static final int varNodeType  = 7;
	public static final int paramNodeType = 8;

	public Node ()
	{
		// With no type given, the node is an operator with empty name and data.
		this (operatorNodeType);
	}

	public Node (int NodeType)
	{
		// Empty strings are set first; the bracket types then overwrite both, so new Node(5) has
		// name "(" and data "(".
		this(NodeType, "", "");
		if(NodeType == leftParenNodeType) {
			data = "(";
			name = "(";
		}
		else if(NodeType == rightParenNodeType) {
			data = ")";
			name = ")";
		}
		

	}

	public Node (int NodeType, String Name, String Data)
	{
		// Arguments are stored as given, null included, and linked stays false.
		nodeType = NodeType;
		name     = Name;
		data     = Data;
	}


	public Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}


	public int getNodeType ()
	{
		return (nodeType);
	}

	public void setNodeType (int NodeType)
	{
		nodeType = NodeType;
	}

	public String getData ()
	{
		return (data);
	}

	public void setData (String Data)
	{
		data = Data;
	}

	public String getName ()
	{
		return (name);
	}

	public void setName (String Name)
	{
		name = Name;
	}

	public boolean isLinked ()
	{
		return (linked);
	}

	public void setLinked (boolean Linked)
	{
		linked = Linked;
	}

	/**
	 * Gives an empty string here, so a Node alone produces no SAL text.
	 */
	public String convertToSal() {

		return "";
	}

	 
}// Node
