/*
 * Describes a named source whose Dimensions the Dimensions tag fills in place, and builds a
 * graphical SourceNode from that state.
 */
package com.brinera.hbr.db.ver35.graphbeans;

import com.brinera.hbr.graphical.Slice;
import com.brinera.hbr.graphical.SourceNode;

import java.io.Serializable;
import java.util.Hashtable;

public class Source implements IXMLPersistable, Serializable
{
	public Source(Hashtable context)
	{
		m_context = context;
		m_Dimensions = new Dimensions(m_context);
	}


    public	Source()
	{
		this(null);
	}


	public void setName(String newVal)
	{
		m_Name = newVal;
	}
	public	String getName()
	{
		return m_Name;
	}

	public void setDimensions(Dimensions newVal)
	{
		m_Dimensions = newVal;
	}
	public Dimensions getDimensions()
	{
		return m_Dimensions;
	}


//========== XMLPersistence implementation ==========
	public IXMLPersistable XMLGetObjectForTag(String tag) 
	{
		if (tag.equals("Dimensions"))
			return m_Dimensions;
		else
			return null;
	}

	public void XMLSetPropertyValue(String tag, String value) throws XMLHandler.UnexpectedTagException 
	{
		// Name is the only simple property; any other tag throws.
		if (tag.equals("Name"))
			setName(value);
		else
			throw new XMLHandler.UnexpectedTagException();
	}


	public SourceNode getSourceNode()
	{
		SourceNode src = new SourceNode();
		src.setName(m_Name);
		// The slice is rebuilt from the current dimensions on each call, so changes made after
		// parsing are reflected in the node.
		src.setSlice(new Slice(m_Dimensions.getGraphicalDimensions()));
		return src;
	}


	
	

	private String m_Name;
	private Dimensions m_Dimensions;

	private transient Hashtable m_context = null;
}
