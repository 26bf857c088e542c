/*
 * Wraps a Dimensions collection that the XML handler fills in place through the Dimensions tag.
 * The range has no simple properties, so every property tag throws.
 */
package com.brinera.hbr.db.ver35.graphbeans;

import java.io.ObjectStreamField;
import java.io.Serializable;
import java.util.Hashtable;

public class Range implements com.brinera.hbr.db.ver35.graphbeans.IXMLPersistable, Serializable
{
	static final long serialVersionUID = 1188543723247701559L;

	public Range(Hashtable context)
	{
		m_context = context;
		m_Dimensions = new Dimensions(m_context);
	}


    public	Range()
	{
		this(null);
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
		// Returns the existing collection so parsed content lands in m_Dimensions; unknown child
		// tags return null instead of throwing.
		if (tag.equals("Dimensions"))
			return m_Dimensions;
		else
			return null;
	}

	public void XMLSetPropertyValue(String tag, String value) throws XMLHandler.UnexpectedTagException 
	{
		throw new XMLHandler.UnexpectedTagException();
	}

	
	/**
	 * Only m_Dimensions is serialized; the transient context is null after deserialization.
	 */
	static private final ObjectStreamField serialPersistentFields[] = 
	{
		new ObjectStreamField("m_Dimensions", Dimensions.class), 
	};	

	private Dimensions m_Dimensions;
	private transient Hashtable m_context = null;
}
