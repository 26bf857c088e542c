/*
 * Holds the destination of a block-creation step, created with the shared context in the
 * constructor. The XML reader can descend only into Destination, gets null for other tags and an
 * UnexpectedTagException for any property; getGraphicalComponent wraps the destination's slice in
 * a CreateBlocksComponent.
 */
package com.brinera.hbr.db.ver35.graphbeans;

import com.brinera.hbr.graphical.CreateBlocksComponent;
import com.brinera.hbr.graphical.GraphicalComponent;

import java.io.ObjectStreamField;
import java.io.Serializable;
import java.util.Hashtable;

public class CreateBlocks implements IXMLPersistable, Serializable 
{

	private Destination m_Destination;

	/**
	 * Only m_Destination is serialized; the context is transient.
	 */
	private static final ObjectStreamField[] serialPersistentFields = { 
		new ObjectStreamField("m_Destination", Destination.class),
	};
	static final long serialVersionUID = -5607913216235345717L;

	private transient Hashtable m_context;

	public CreateBlocks(Hashtable context)
	{
		m_context = context;
		m_Destination = new Destination(m_context);
	}

	public CreateBlocks()
	{
		this(null);
	}

	public void setDestination(Destination destination)
	{
		m_Destination = destination;
	}

	public Destination getDestination()
	{
		return m_Destination;
	}

	public IXMLPersistable XMLGetObjectForTag(String tag) 
	{
		if(tag.equals("Destination"))
		{
			return m_Destination;
		}
		else
		{
			return null;
		}
	}

	public void XMLSetPropertyValue(String propertyName,String propertyValue) throws XMLHandler.UnexpectedTagException 
	{
		throw new XMLHandler.UnexpectedTagException();
	}

	public GraphicalComponent getGraphicalComponent()
	{
		CreateBlocksComponent cbc = new CreateBlocksComponent();
		// The slice carries the destination's name and dimensions as stored; unlike CopyData, no
		// renaming is applied.
		cbc.setDestination(m_Destination.getSlice());
		return cbc;
	}


}
