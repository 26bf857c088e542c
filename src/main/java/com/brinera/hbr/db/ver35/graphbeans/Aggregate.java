/*
 * Holds the settings of an aggregation step read from XML and converts them into an AggComponent.
 * The settings are the aggregation type, flags for missing values, local currency, sparse
 * optimisation and the calculation cache, the cache level, and the list of dimensions. Properties
 * arrive as strings through XMLSetPropertyValue and are turned into ints or booleans. The
 * dimension list is returned under its tag so the reader fills it. The two nested classes map
 * between XML names and integer codes in both directions.
 */
package com.brinera.hbr.db.ver35.graphbeans;

import com.brinera.hbr.graphical.AggComponent;
import com.brinera.hbr.graphical.GraphicalComponent;
import com.brinera.hbr.graphical.Slice;

import java.io.ObjectStreamField;
import java.io.Serializable;
import java.util.Hashtable;

public class Aggregate implements IXMLPersistable, Serializable
{

    public static final class eCalcCache
    {

	private eCalcCache()
	{
	}

	/**
	 * Maps codes 0 to 4 back to their names; any other code gives null.
	 */
	public static String int2str( int i )
	{
	    String str = null;
	    if ( i == 0 )
		str = "CalcAll";
	    else
	    if ( i == 1 )
		str = "Default";
	    else
	    if ( i == 2 )
		str = "High";
	    else
	    if ( i == 3 )
		str = "Low";
	    else
	    if ( i == 4 )
		str = "Off";
	    return str;
	}

	/**
	 * Reverse of int2str with case-insensitive matching, so "high" gives 2. Unknown names give -1,
	 * and null throws.
	 */
	public static int str2int( String str )
	{
	    int result;
	    result = -1;
	    if ( str.equalsIgnoreCase("CalcAll") )
		result = 0;
	    else
	    if ( str.equalsIgnoreCase("Default") )
		result = 1;
	    else
	    if ( str.equalsIgnoreCase("High") )
		result = 2;
	    else
	    if ( str.equalsIgnoreCase("Low") )
		result = 3;
	    else
	    if ( str.equalsIgnoreCase("Off") )
		result = 4;
	    return result;
	}
    }

    public static final class eAggregateType
    {

	private eAggregateType()
	{
	}

	public static String int2str( int i )
	{
	    String s = null;
	    if ( i == 0 )
		s = "AggregateAll";
	    else
	    if ( i == 1 )
		s = "TwoPass";
	    else
	    if ( i == 2 )
		s = "SelectedArea";
	    return s;
	}

	/**
	 * Matching ignores case as in the cache mapping: "twopass" gives 1, and anything unrecognised
	 * gives -1.
	 */
	public static int str2int( String s )
	{
	    int result;
	    result = -1;
	    if ( s.equalsIgnoreCase("AggregateAll") )
		result = 0;
	    else
	    if ( s.equalsIgnoreCase("TwoPass") )
		result = 1;
	    else
	    if ( s.equalsIgnoreCase("SelectedArea") )
		result = 2;
	    return result;
	}
    }


    /**
     * Aggregation type code as defined by eAggregateType; the constructor sets 2, which int2str
     * turns into SelectedArea.
     */
    private int m_Calculate;

    private boolean m_AggMissing;

    private boolean m_AggToLocalCurrency;

    private boolean m_OptimizeOnSparse;

    private boolean m_UseCalcCache;

    private int m_CalcCacheSetting;

    private AggDimensions m_AggDimensions;

    /**
     * Lists exactly the fields written by Java serialization, so a new field stays out of the
     * stream unless it is added here.
     */
    private static final ObjectStreamField serialPersistentFields[] = {
	new ObjectStreamField("m_Calculate", Integer.TYPE), 
	new ObjectStreamField("m_AggMissing", Boolean.TYPE), 
	new ObjectStreamField("m_AggToLocalCurrency", Boolean.TYPE), 
	new ObjectStreamField("m_OptimizeOnSparse", Boolean.TYPE), 
	new ObjectStreamField("m_UseCalcCache", Boolean.TYPE), 
	new ObjectStreamField("m_CalcCacheSetting", Integer.TYPE), 
	new ObjectStreamField("m_AggDimensions", AggDimensions.class)
    };

    /**
     * Fixed so serialized streams stay readable as long as the listed fields keep their names and
     * types.
     */
    static final long serialVersionUID = -8991451760592144774L;

    private transient Hashtable m_context;

    /**
     * The calculate type starts at 2. The booleans and the cache setting start at false and 0
     * until the XML sets them.
     */
    public Aggregate( Hashtable context )
    {
	m_context = context;
	m_AggDimensions = new AggDimensions(m_context);
	m_Calculate = 2;
    }

    public Aggregate()
    {
	this(null);
    }

    public void setCalculate( int aCalculate )
    {
	m_Calculate = aCalculate;
    }

    public int getCalculate()
    {
	return m_Calculate;
    }

    public void setAggMissing( boolean aAggMissing )
    {
	m_AggMissing = aAggMissing;
    }

    public boolean getAggMissing()
    {
	return m_AggMissing;
    }

    public void setAggToLocalCurrency( boolean aAggToLocalCurrency )
    {
	m_AggToLocalCurrency = aAggToLocalCurrency;
    }

    public boolean getAggToLocalCurrency()
    {
	return m_AggToLocalCurrency;
    }

    public void setOptimizeOnSparse( boolean aOptimizeOnSparse )
    {
	m_OptimizeOnSparse = aOptimizeOnSparse;
    }

    public boolean getOptimizeOnSparse()
    {
	return m_OptimizeOnSparse;
    }

    public void setUseCalcCache( boolean aUseCalcCache )
    {
	m_UseCalcCache = aUseCalcCache;
    }

    public boolean getUseCalcCache()
    {
	return m_UseCalcCache;
    }

    public void setCalcCacheSetting( int aCalcCacheSetting )
    {
	m_CalcCacheSetting = aCalcCacheSetting;
    }

    public int getCalcCacheSetting()
    {
	return m_CalcCacheSetting;
    }

    public void setAggDimensions( AggDimensions aAggDimensions )
    {
	m_AggDimensions = aAggDimensions;
    }

    public AggDimensions getAggDimensions()
    {
	return m_AggDimensions;
    }

    public IXMLPersistable XMLGetObjectForTag( String aTagName )
    {
	if ( aTagName.equals("AggDimensions") )
	    return m_AggDimensions;
	else
	    return null;
    }

    public void XMLSetPropertyValue( String aPropertyName, String aValue )
	throws XMLHandler.UnexpectedTagException
    {
	// Boolean properties are true only for the text "true" in any case, so "yes" or "1" give
	// false, and a null value throws. An unknown property name raises UnexpectedTagException.
	if ( aPropertyName.equals("Calculate") )
	    setCalculate(eAggregateType.str2int(aValue));
	else
	if ( aPropertyName.equals("AggMissing") )
	    setAggMissing(aValue.equalsIgnoreCase("true"));
	else
	if ( aPropertyName.equals("AggToLocalCurrency") )
	    setAggToLocalCurrency(aValue.equalsIgnoreCase("true"));
	else
	if ( aPropertyName.equals("OptimizeOnSparse") )
	    setOptimizeOnSparse(aValue.equalsIgnoreCase("true"));
	else
	if ( aPropertyName.equals("UseCalcCache") )
	    setUseCalcCache(aValue.equalsIgnoreCase("true"));
	else
	if ( aPropertyName.equals("CalcCacheSetting") )
	    setCalcCacheSetting(eCalcCache.str2int(aValue));
	else
	    throw new XMLHandler.UnexpectedTagException();
    }

    /**
     * Copies each setting into a new AggComponent and wraps the graphical form of the dimension
     * list in a Slice as its destination. The cache level and aggregation type are passed as
     * integer codes.
     */
    public GraphicalComponent getGraphicalComponent()
    {
	AggComponent gc = new AggComponent();
	gc.setAggType(m_Calculate);
	gc.setAggMissingValues(m_AggMissing);
	gc.setAggToLocalCurrency(m_AggToLocalCurrency);
	gc.setOptimizeOnSparse(m_OptimizeOnSparse);
	gc.setUseCalcCache(m_UseCalcCache);
	gc.setCacheOption(m_CalcCacheSetting);
	gc.setDestination(new Slice(m_AggDimensions.getGraphicalDimensions()));
	return gc;
    }
}
