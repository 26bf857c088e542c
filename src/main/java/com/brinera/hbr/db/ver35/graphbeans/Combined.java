/*
 * Groups a method, a method list, a data condition and a formula with the allocation flag, group
 * name, group key and method key read as XML properties. All four child objects are created with
 * the shared context and returned by tag, so the reader fills them in place. Only the single
 * method decides the graphical form, since the component is delegated to it.
 */
package com.brinera.hbr.db.ver35.graphbeans;

import com.brinera.hbr.graphical.GraphicalComponent;

import java.io.Serializable;
import java.util.Hashtable;

public class Combined implements IXMLPersistable, Serializable
{

    private Method m_Method;

    private Methods m_Methods;

    private Datacondition m_Datacondition;

    private Formula m_Formula;

    private String m_MethodKey;

    private boolean m_AllocateTo100Percent;

    private String m_GroupName;

    private String m_GroupKey;

    private transient Hashtable m_context;

    /**
     * Each child is created here, so XMLGetObjectForTag has an object to return for each of its
     * four tags unless a setter has replaced it with null.
     */
    public Combined( Hashtable context )
    {
	m_context = context;
	m_Formula = new Formula(m_context);
	m_Datacondition = new Datacondition(m_context);
	m_Methods = new Methods(m_context);
	m_Method = new Method(m_context);
    }

    public Combined()
    {
	this(null);
    }

    public void setAllocateTo100Percent( boolean aAllocateTo100Percent )
    {
	m_AllocateTo100Percent = aAllocateTo100Percent;
    }

    public boolean getAllocateTo100Percent()
    {
	return m_AllocateTo100Percent;
    }

    public void setGroupName( String aGroupName )
    {
	m_GroupName = aGroupName;
    }

    public String getGroupName()
    {
	return m_GroupName;
    }

    public void setGroupKey( String aGroupKey )
    {
	m_GroupKey = aGroupKey;
    }

    public String getGroupKey()
    {
	return m_GroupKey;
    }

    public void setMethodKey( String aMethodKey )
    {
	m_MethodKey = aMethodKey;
    }

    public String getMethodKey()
    {
	return m_MethodKey;
    }

    public void setFormula( Formula aFormula )
    {
	m_Formula = aFormula;
    }

    public Formula getFormula()
    {
	return m_Formula;
    }

    public void setDatacondition( Datacondition aDatacondition )
    {
	m_Datacondition = aDatacondition;
    }

    public Datacondition getDatacondition()
    {
	return m_Datacondition;
    }

    public void setMethods( Methods aMethods )
    {
	m_Methods = aMethods;
    }

    public Methods getMethods()
    {
	return m_Methods;
    }

    public void setMethod( Method aMethod )
    {
	m_Method = aMethod;
    }

    public Method getMethod()
    {
	return m_Method;
    }

    public IXMLPersistable XMLGetObjectForTag( String aTagName )
    {
	// Unknown tags give null rather than an exception, unlike unknown property names below.
	if ( aTagName.equals("Formula") )
	    return m_Formula;
	else
	if ( aTagName.equals("Datacondition") )
	    return m_Datacondition;
	else
	if ( aTagName.equals("Methods") )
	    return m_Methods;
	else
	if ( aTagName.equals("Method") )
	    return m_Method;
	else
	    return null;
    }

    public void XMLSetPropertyValue( String aPropertyName, String aValue )
	throws XMLHandler.UnexpectedTagException
    {
	// AllocateTo100Percent is true only for "true" in any case; the group and method key strings
	// are stored as given.
	if ( aPropertyName.equals("AllocateTo100Percent") )
	    setAllocateTo100Percent(aValue.equalsIgnoreCase("true"));
	else
	if ( aPropertyName.equals("GroupName") )
	    setGroupName(aValue);
	else
	if ( aPropertyName.equals("GroupKey") )
	    setGroupKey(aValue);
	else
	if ( aPropertyName.equals("MethodKey") )
	    setMethodKey(aValue);
	else
	    throw new XMLHandler.UnexpectedTagException();
    }

    /**
     * The formula, data condition and method list play no part here. A method set to null through
     * setMethod makes this throw NullPointerException.
     */
    public GraphicalComponent getGraphicalComponent()
    {
	return m_Method.getGraphicalComponent();
    }
}
