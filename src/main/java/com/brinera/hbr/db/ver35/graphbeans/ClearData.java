/*
 * Holds the settings of a clear-data step read from XML and converts them into a
 * ClearDataComponent. The settings are whether cells only or the entire block is cleared, which
 * blocks are cleared, and the destination area. The EntireBlock and CellsOnly properties both
 * write the single clear-data option, so whichever is read last decides the value. The nested
 * class maps block option names to integer codes.
 */
package com.brinera.hbr.db.ver35.graphbeans;

import com.brinera.hbr.graphical.ClearDataComponent;
import com.brinera.hbr.graphical.GraphicalComponent;

import java.io.ObjectStreamField;
import java.io.Serializable;
import java.util.Hashtable;

public class ClearData implements IXMLPersistable, Serializable
{

    public static final class eClearBlockOption
    {

	private eClearBlockOption()
	{
	}

	public static String int2str( int i )
	{
	    String s = null;
	    if ( i == 0 )
		s = "ALL";
	    else
	    if ( i == 1 )
		s = "UPPER";
	    else
	    if ( i == 2 )
		s = "NONINPUT";
	    else
	    if ( i == 3 )
		s = "DYNAMIC";
	    return s;
	}

	/**
	 * Matching ignores case, so "upper" gives 1, and an unknown name gives -1.
	 */
	public static int str2int( String s )
	{
	    int result;
	    result = -1;
	    if ( s.equalsIgnoreCase("ALL") )
		result = 0;
	    else
	    if ( s.equalsIgnoreCase("UPPER") )
		result = 1;
	    else
	    if ( s.equalsIgnoreCase("NONINPUT") )
		result = 2;
	    else
	    if ( s.equalsIgnoreCase("DYNAMIC") )
		result = 3;
	    return result;
	}
    }


    private int m_ClearDataOption;

    /**
     * Code from eClearBlockOption; it stays 0, which maps to ALL, when the XML gives no block
     * option.
     */
    private int m_ClearBlockOption;

    private Destination m_Destination;

    /**
     * Only these three fields are serialized; the context is not.
     */
    private static final ObjectStreamField serialPersistentFields[] = {
	new ObjectStreamField("m_ClearDataOption", Integer.TYPE), 
	new ObjectStreamField("m_ClearBlockOption", Integer.TYPE), 
	new ObjectStreamField("m_Destination", Destination.class)
    };

    static final long serialVersionUID = 8558242868361984956L;

    public static final int clearDataCellsOnly = 0;

    public static final int clearDataEntireBlock = 1;

    private transient Hashtable m_context;

    /**
     * Starts as cells-only. The destination object is created here so the reader can fill it under
     * the Destination tag.
     */
    public ClearData( Hashtable context )
    {
	m_context = context;
	m_Destination = new Destination(m_context);
	m_ClearDataOption = clearDataCellsOnly;
    }

    public ClearData()
    {
	this(null);
    }

    public void setClearBlockOption( int aClearBlockOption )
    {
	m_ClearBlockOption = aClearBlockOption;
    }

    public int getClearBlockOption()
    {
	return m_ClearBlockOption;
    }

    public int getClearDataOption()
    {
	return m_ClearDataOption;
    }

    public void setClearDataOption( int aOption )
    {
	m_ClearDataOption = aOption;
    }

    /**
     * This and setCellsOnly both overwrite m_ClearDataOption. EntireBlock=true followed by
     * CellsOnly=false leaves 1, while EntireBlock=true followed by CellsOnly=true ends at 0.
     */
    private void setEntireBlock( boolean aIsSet )
    {
	m_ClearDataOption = ((aIsSet) ? clearDataEntireBlock : clearDataCellsOnly);
    }

    private void setCellsOnly( boolean aIsSet )
    {
	m_ClearDataOption = ((aIsSet) ? clearDataCellsOnly : clearDataEntireBlock);
    }

    public void setDestination( Destination aDestination )
    {
	m_Destination = aDestination;
    }

    public Destination getDestination()
    {
	return m_Destination;
    }

    public IXMLPersistable XMLGetObjectForTag( String aTagName )
    {
	if ( aTagName.equals("Destination") )
	    return m_Destination;
	else
	    return null;
    }

    public void XMLSetPropertyValue( String aPropertyName, String aValue )
	throws XMLHandler.UnexpectedTagException
    {
	// Any value other than "true", in any case, counts as false.
	if ( aPropertyName.equals("EntireBlock") )
	    setEntireBlock(aValue.equalsIgnoreCase("true"));
	else
	if ( aPropertyName.equals("CellsOnly") )
	    setCellsOnly(aValue.equalsIgnoreCase("true"));
	else
	if ( aPropertyName.equals("ClearBlockOPtion") )
	    setClearBlockOption(eClearBlockOption.str2int(aValue));
	else
	    throw new XMLHandler.UnexpectedTagException();
    }

    /**
     * The destination's slice becomes the component's destination, and the option values pass
     * through as codes.
     */
    public GraphicalComponent getGraphicalComponent()
    {
	ClearDataComponent gc = new ClearDataComponent();
	gc.setClearBlockOption(m_ClearBlockOption);
	gc.setClearDataOption(m_ClearDataOption);
	gc.setDestination(m_Destination.getSlice());
	return gc;
    }

}
