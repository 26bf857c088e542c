/*
 * Describes one dimension in an aggregation. Its name and selection method are read as XML
 * properties, and a nested dimension object is given to the reader under the Dimension tag. The
 * nested class turns selection method names from the XML into integer codes.
 */
package com.brinera.hbr.db.ver35.graphbeans;

import java.io.Serializable;
import java.util.Hashtable;

public class AggDimension implements IXMLPersistable, Serializable
{

    public static final class eAggSelectionMethod
    {

	private eAggSelectionMethod()
	{
	}

	/**
	 * Matching ignores case, so "eaggsellDERIVED" gives 4. Any unrecognised name gives -1, and a
	 * null string throws NullPointerException.
	 */
	public static int str2int( String str )
	{
	    int result;
	    result = -1;
	    if ( str.equalsIgnoreCase("eAggSellUserDefined") )
		result = 2;
	    else
	    if ( str.equalsIgnoreCase("eAggSellDerived") )
		result = 4;
	    else
	    if ( str.equalsIgnoreCase("eAggSellAll") )
		result = 3;
	    else
	    if ( str.equalsIgnoreCase("eAggSellNotSpecified") )
		result = 5;
	    return result;
	}
    }


    private String m_Name;

    /**
     * Holds the code from eAggSelectionMethod.str2int, so -1 means the XML value was not
     * recognised; it stays 0 until the property is read.
     */
    private int m_SelectionMethod;

    private HBRDimension m_Dimension;

    private transient Hashtable m_context;

    public AggDimension( Hashtable context )
    {
	m_context = context;
	m_Dimension = new HBRDimension(m_context);
    }

    public AggDimension()
    {
	this(null);
    }

    public void setName( String aName )
    {
	m_Name = aName;
    }

    public String getName()
    {
	return m_Name;
    }

    public void setSelectionMethod( int aSelectionMethod )
    {
	m_SelectionMethod = aSelectionMethod;
    }

    public int getSelectionMethod()
    {
	return m_SelectionMethod;
    }

    public void setDimension( HBRDimension aDimension )
    {
	m_Dimension = aDimension;
    }

    public HBRDimension getDimension()
    {
	return m_Dimension;
    }

    public IXMLPersistable XMLGetObjectForTag( String aTagName )
    {
	if ( aTagName.equals("Dimension") )
	    return m_Dimension;
	else
	    return null;
    }

    public void XMLSetPropertyValue( String aPropertyName, String aValue )
	throws XMLHandler.UnexpectedTagException
    {
	if ( aPropertyName.equals("Name") )
	{
	    setName(aValue);
	} else
	if ( aPropertyName.equals("SelectionMethod") )
	{
	    setSelectionMethod(eAggSelectionMethod.str2int(aValue));
	} else
	{
	    throw new XMLHandler.UnexpectedTagException();
	}
    }
}
