/*
 * Ordered list of Parameter objects built while parsing XML: each Parameter tag appends a new
 * Parameter that shares this list's context and returns it for the handler to fill.
 * getGraphicalParams converts the list, in the same order, into FunctionParam objects.
 */
package com.brinera.hbr.db.ver35.graphbeans;

import com.brinera.hbr.graphical.GraphicalVector;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

public class Parameters extends Vector implements IXMLPersistable, Serializable
{

		
	public Parameters(Hashtable context)
	{
		m_context = context;
	}


    public	Parameters()
	{
		this(null);
	}



//========== XMLPersistence implementation ==========
	public IXMLPersistable XMLGetObjectForTag(String tag) throws XMLHandler.UnexpectedTagException
	{
		if (tag.equals("Parameter"))
		{
			Parameter param = new Parameter(m_context);
			addElement(param);
			return param;
		}
		throw new XMLHandler.UnexpectedTagException();
	}

	public void XMLSetPropertyValue(String tag, String value) throws XMLHandler.UnexpectedTagException
	{
		throw new XMLHandler.UnexpectedTagException();	
	}

	public GraphicalVector getGraphicalParams()
	{
		GraphicalVector params = new GraphicalVector(null);

		for (int i = 0; i < this.size(); i++)
			params.add(((Parameter) get(i)).getFunctionParam());
		

		return params;
	}

	private transient Hashtable m_context;
}
