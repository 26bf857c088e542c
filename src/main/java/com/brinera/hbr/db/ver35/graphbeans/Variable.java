/*
 * Holds a variable's name and ID read from XML property tags. It has no nested children, so
 * XMLGetObjectForTag returns null for every tag.
 */
package com.brinera.hbr.db.ver35.graphbeans;

import java.io.Serializable;
import java.util.Hashtable;

public class Variable implements IXMLPersistable, Serializable
{
	/**
	 * The context argument is not stored, unlike in the sibling classes.
	 */
	public Variable(Hashtable context)
	{
	}


    public	Variable()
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

	public void setID(String newVal)
	{
		m_ID = newVal;
	}
	public	String getID()
	{
		return m_ID;
	}




//========== XMLPersistence implementation ==========
	public IXMLPersistable XMLGetObjectForTag(String tag) 
	{
		return null;
	}

	public void XMLSetPropertyValue(String tag, String value) throws XMLHandler.UnexpectedTagException 
	{
		if (tag.equals("Name"))
			setName(value);
		else if (tag.equals("ID"))
			setID(value);
		else
			throw new XMLHandler.UnexpectedTagException();
	}




	private String m_Name;
	private String m_ID;

}
