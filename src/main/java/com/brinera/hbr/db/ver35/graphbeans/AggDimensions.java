/*
 * Collects the aggregation dimensions read from XML in a Vector, adding one entry per AggDimension
 * tag. It also converts them to the graphical dimension list used when an aggregate component is
 * built.
 */
package com.brinera.hbr.db.ver35.graphbeans;

import com.brinera.hbr.graphical.GraphicalDimension;
import com.brinera.hbr.graphical.GraphicalVector;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

public class AggDimensions extends Vector implements IXMLPersistable,
	Serializable
{

    private transient Hashtable m_context;

    public AggDimensions( Hashtable context )
    {
	m_context = context;
    }

    public AggDimensions()
    {
	this(null);
    }

    public IXMLPersistable XMLGetObjectForTag( String aTagName )
	throws XMLHandler.UnexpectedTagException
    {
	if ( aTagName.equals("AggDimension") )
	{
	    // The new entry is appended before it is returned, so entries keep the order of their tags
	    // and the reader fills the returned object.
	    AggDimension dim = new AggDimension(m_context);
	    addElement(dim);
	    return dim;
	} else
	{
	    throw new XMLHandler.UnexpectedTagException();
	}
    }

    public void XMLSetPropertyValue( String aPropertyName, String aValue )
	throws XMLHandler.UnexpectedTagException
    {
	throw new XMLHandler.UnexpectedTagException();
    }

    public GraphicalVector getGraphicalDimensions()
    {
	GraphicalVector gdv = new GraphicalVector(null);
	for ( int i = 0; i < size(); i++ )
	{
	    // Every element must be an AggDimension; the name and selection type come from it, and
	    // functions, rtp and selection value come from its nested dimension.
	    AggDimension aggdim = (AggDimension)get(i);
	    GraphicalDimension gd = new GraphicalDimension();
	    gd.setFunctions(aggdim.getDimension().getFunctions());
	    gd.setName(aggdim.getName());
	    gd.setRtp(aggdim.getDimension().getRtp());
	    gd.setSelectionType(aggdim.getSelectionMethod());
	    gd.setSelectionValue(aggdim.getDimension().getSelectionValue());
	    gdv.add(gd);
	}

	return gdv;
    }
}
