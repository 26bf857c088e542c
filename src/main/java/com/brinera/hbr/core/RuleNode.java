/*
 * Models one node of a rule tree, holding its text, type code, parent, child and parameter
 * vectors, properties and language element, each set through plain accessors. It also implements
 * the AWT Transferable contract, so a drag or clipboard transfer can hand the node over either as
 * the node object itself or as text. getTransferDataFlavors, isDataFlavorSupported and
 * getTransferData all use the same two flavors.
 */
package com.brinera.hbr.core;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.Serializable;
import java.util.Properties;
import java.util.Vector;

/**
 * RuleNode.java
 * Base class for Rule components.
 *
 */
public class RuleNode implements Serializable, Transferable
{
	/**
	 * Type codes for setType; a new node reports -1 from getType until one is set.
	 */
	public static final int FUNCTION    = 0;
	public static final int LITERAL     = 1;
	public static final int CONDITIONAL = 2;
	public static final int TEST        = 3;
	public static final int BLOCK       = 4;
	public static final int PARENTHETICAL = 5;
	public static final int PARAMETERS	= 6;
	public static final int SLICE		= 7;
	public static final int WIZARD		= 8;
	public static final int COMMENT		= 9;
	public static final int STATEMENT	= 10;

	private Vector children;
	private Properties properties;
	private LanguageElement langElement;
	private Vector params;
	private RuleNode parent;
	private String text = "";
	private int type = -1;

	/**
	 * Custom flavor whose representation class is RuleNode; flavors lists it before the string
	 * flavor, and getTransferDataFlavors reports them in that order.
	 */
	public static final DataFlavor ruleNodeflavor = new DataFlavor( RuleNode.class, "RuleNode" );
	private static final DataFlavor[] flavors = { ruleNodeflavor, DataFlavor.stringFlavor };

	
	public RuleNode()
	{
	}
	
	public RuleNode(String text)
	{
		this.text = text;
	}


	public RuleNode(RuleNode parent,LanguageElement langElement)
	{
		this.parent = parent;
		setLangElement(langElement);
	}

	public RuleNode(RuleNode parent, RuleNode copy)
	{
		this.parent = parent;
	}

	public void insertChild(int index, RuleNode ruleNode)
	{
	}
	
	public void setLangElement(LanguageElement langElement)
	{
		this.langElement = langElement;
	}

	public void insertParam(int index, RuleNode ruleNode)
	{
	}

	public void insertParam(int index, Object param)
	{
	}

	public void addProp(Object key, Object prop)
	{
		// properties starts as null, so setProperties must be called before addProp or this put
		// throws NullPointerException.
		properties.put(key, prop);
	}

	public Vector getChildren()
	{
		return children;
	}

	public void setChildren(Vector children)
	{
		this.children = children;
	}

	public Vector getParams()
	{
		return params;
	}

	public void setParams(Vector params)
	{
		this.params = params;
	}

	public RuleNode getParent()
	{
		return parent;
	}

	public void setParent(RuleNode parent)
	{
		this.parent = parent;
	}

	public Properties getProperties()
	{
		return properties;
	}

	public void setProperties(Properties properties)
	{
		this.properties = properties;
	}

	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException
	{
		if( flavor.equals(DataFlavor.stringFlavor) )
		{
			// String requests are checked first and answered with the trimmed toString text rather
			// than the node.
			return toString().trim();
		}

		// Only the RuleNode flavor can pass here, so the receiver gets this same instance, not a
		// copy.
		if (isDataFlavorSupported(flavor))
			return this;

		throw new UnsupportedFlavorException(flavor);
	}

	public DataFlavor[] getTransferDataFlavors()
	{
		return flavors;
	}

	public boolean isDataFlavorSupported(DataFlavor flavor)
	{
		if (flavor.equals(DataFlavor.stringFlavor))
			return true;

		if (flavor.equals(ruleNodeflavor))
			return true;

		return false;
	}

	public boolean getCanExpand()
	{
		return false;
	}

	public int size()
	{
		return 0;
	}

	public RuleNode get(int index)
	{
		return null;
	}

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public void add(RuleNode node)
	{
	}

	public void setName(String param)
	{
		// Shares the text field with getName and the String constructor, so the name and the text
		// are one value.
		text = param;
	}

	public void addPrefixToken(String str)
	{
	}

	public void addSuffixToken(String str)
	{
	}

	public String getName()
	{
		return text;
	}

	public void showComments()
	{
	}

	public void hideComments()
	{
	}
}
