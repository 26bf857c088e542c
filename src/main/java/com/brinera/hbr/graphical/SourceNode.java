/*
 * Represents the source node of a graphical rule. It owns a single Slice and hands SAL code
 * generation, migration to XML elements, user-input text and outline-dimension changes to that
 * slice. It also records whether it is linked to another source, by name. Parent links flow
 * downward: setSlice relinks only the slice to this node, while a recursive setParent makes this
 * node the slice's parent, and the slice passes that on to its dimensions.
 */
package com.brinera.hbr.graphical;

import com.brinera.hbr.beans.ConnectionInfoBean;
import com.brinera.hbr.migrate.HBRMigrateUtil;
import com.brinera.hbr.migrate.IMigrate;

import java.io.ObjectStreamField;
import java.io.Serializable;

import org.w3c.dom.Element;

/**
 * Node class subtype specific to the Source node
 * 
 */
public class SourceNode extends Node implements Serializable, IWriteSal, IMigrate, Cloneable
{
	/**
	 * Set in the constructor. getSalCode, migrate and getUserInput call it without a null check.
	 */
	private Slice slice;
	/**
	 * Changes together with linkedSourceName: setLinkedSourceName sets both, and
	 * removeLinkedSource clears both.
	 */
	private boolean isLinked = false;
	private String linkedSourceName = "";	//$NON-NLS-1$

	/**
	 * Default serialization writes only the fields listed here, so a new instance field must be
	 * added to this array to be saved.
	 */
	private static final ObjectStreamField[] serialPersistentFields = {
		new ObjectStreamField("slice", Slice.class),	//$NON-NLS-1$
		new ObjectStreamField("isLinked", Boolean.TYPE),	//$NON-NLS-1$
		new ObjectStreamField("linkedSourceName", String.class)
	};	
	static final long serialVersionUID = 9029947534838522148L;
	
	public static String defaultName = "<Source>";		//$NON-NLS-1$

	public SourceNode()
	{
		this("");
	}

	public SourceNode(String name)
	{
		super(sourceNodeType);
		setSlice(new Slice());
		setName(name);
	}
	
	/**
	 * @see java.lang.Object#clone()
	 */
	public Object clone() throws CloneNotSupportedException
	{
		// super.clone copies fields shallowly, which would leave both nodes sharing one slice, so
		// the slice is replaced with its own clone.
		SourceNode cloned = (SourceNode)super.clone();
		if(slice != null)
			cloned.slice = (Slice)slice.clone();
		return cloned;
	}

	public Slice getSlice()
	{
		return slice;
	}

	public void setSlice(Slice slice)
	{
		this.slice = slice;
		// A null slice throws NullPointerException here. The non-recursive call relinks the slice
		// but not its dimensions.
		slice.setParent(this, false);
	}

	public boolean isLinked()
	{
		return isLinked;
	}

	public void setLinkedSourceName(String sourceName)
	{
		this.linkedSourceName = sourceName;
		// Any name, even an empty one, marks the node as linked.
		this.isLinked = true;
	}

	public String getLinkedSourceName()
	{
		return linkedSourceName;
	}

	public void removeLinkedSource()
	{
		this.isLinked = false;
		// Restores the same empty-string value the field starts with.
		this.linkedSourceName = "";
	}

	public void setParent(GraphicalRuleObject parent, boolean recursive)
	{
		super.setParent(parent, recursive);
		if(recursive && slice != null)
			slice.setParent(this, recursive);
	}

	/**
	 * @see IWriteSal#getSalCode()
	 */
	public String getSalCode()
	{
		return slice.getSalCode();
	}

	/**
	 * @see IMigrate#migrate(HBRMigrateUtil, ConnectionInfoBean)
	 */
	public Element[] migrate(HBRMigrateUtil util, ConnectionInfoBean ci) {

		return slice.migrate(util, ci);
	}

	public String getUserInput() 
	{
		return slice.getUserInput();
	}
	
	/**
	 * Calls changeOutlineDimensions on the node's slice
	 * @param argDims the names of the outline dimensions to use
	 */
	public void changeOutlineDimensions(String[] argDims)
	{
		if(slice != null)
			slice.changeOutlineDimensions(argDims);
	}


}
