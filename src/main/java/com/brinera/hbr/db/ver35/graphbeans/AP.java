/*
 * Holds the three top-level parts of a graph description (components, a range and global
 * properties) and gives them to the XML reader by tag name, so each part fills itself in place.
 * The context table passed to the constructor is shared with all three parts. It is transient, so
 * it is not written when the object is serialized.
 */
package com.brinera.hbr.db.ver35.graphbeans;

import java.io.Serializable;
import java.util.Hashtable;

public class AP implements IXMLPersistable, Serializable
{

    private Components m_Components;

    private Range m_ApRange;

    private GlobalProperties m_GlobalProperties;

    private transient Hashtable m_context;

    public AP( Hashtable context )
    {
	// Each child gets the same context, so they all see one shared table; the no-argument
	// constructor passes null.
	m_context = context;
	m_Components = new Components(m_context);
	m_ApRange = new Range(m_context);
	m_GlobalProperties = new GlobalProperties(m_context);
    }

    public AP()
    {
	this(null);
    }

    public void setComponents( Components aComponents )
    {
	m_Components = aComponents;
    }

    public Components getComponents()
    {
	return m_Components;
    }

    public void setApRange( Range aApRange )
    {
	m_ApRange = aApRange;
    }

    public Range getApRange()
    {
	return m_ApRange;
    }

    public void setGlobalProperties( GlobalProperties aGlobalProperties )
    {
	m_GlobalProperties = aGlobalProperties;
    }

    public GlobalProperties getGlobalProperties()
    {
	return m_GlobalProperties;
    }

    public IXMLPersistable XMLGetObjectForTag( String aTagName )
    {
	if ( aTagName.equals("Components") )
	    return m_Components;
	else if ( aTagName.equals("ApRange") )
	    return m_ApRange;
	else if ( aTagName.equals("GlobalProperties") )
	    return m_GlobalProperties;

	return null;
    }

    public void XMLSetPropertyValue( String aPropertyName, String aValue )
	throws XMLHandler.UnexpectedTagException
    {
	throw new XMLHandler.UnexpectedTagException();
    }
}
