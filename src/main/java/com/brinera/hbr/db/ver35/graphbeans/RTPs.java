/*
 * List of RTP objects parsed from XML: each Parameter tag appends a new RTP that shares this
 * list's context and returns it for filling. No simple property tags are accepted.
 */
package com.brinera.hbr.db.ver35.graphbeans;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

public class RTPs extends Vector implements IXMLPersistable, Serializable
{
	public RTPs(Hashtable context)
	{
		m_context = context;
	}

	public RTPs()
	{
		this(null);
	}

//========== XMLPersistence implementation ==========
	public IXMLPersistable XMLGetObjectForTag(String tag) throws XMLHandler.UnexpectedTagException
	{
		if (tag.equals("Parameter"))
		{
			RTP rtp = new RTP(m_context);
			addElement(rtp);
			return rtp;
		}
		throw new XMLHandler.UnexpectedTagException();
	}

	public void XMLSetPropertyValue(String tag, String value) throws XMLHandler.UnexpectedTagException
	{
		throw new XMLHandler.UnexpectedTagException();	
	}
	
	public RTP getRTP(int index)
	{
		// Throws if the index is out of range or the element is not an RTP.
		return (RTP)get(index);
	}

	private transient Hashtable m_context;


}
