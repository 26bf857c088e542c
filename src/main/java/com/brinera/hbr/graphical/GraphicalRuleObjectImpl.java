/*
 * Provides the shared parent link for graphical rule objects: lookups for all components, the
 * metadata manager and the rule body each pass to the parent, so the answer comes from whichever
 * ancestor overrides them, and null comes back once the chain of parents ends. getParentComponent
 * climbs the same links until it meets a GraphicalComponent.
 */
package com.brinera.hbr.graphical;

import com.brinera.hbr.core.Metadata;
import com.brinera.hbr.core.RuleBody;

import java.io.Serializable;

public class GraphicalRuleObjectImpl implements GraphicalRuleObject, Serializable, Cloneable
{

	/**
	 * contains a reference (possibly duplicate) -- KEEP TRANSIENT
	 */
	private transient GraphicalRuleObject parent = null;


	public GraphicalRuleObject getParent ()
	{
		return (parent);
	}

	public Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}




	/**
	 * The Recursive flag is ignored here; GraphicalVector overrides this to pass the call on to
	 * its children.
	 */
	public void setParent (GraphicalRuleObject Parent, boolean Recursive)
	{
		parent = Parent;
	}

	public GraphicalVector getAllComponents ()
	{
		if (parent != null)
			return (parent.getAllComponents ());
		return (null);
	}

	public GraphicalComponent getParentComponent ()
	{
		GraphicalRuleObject obj = parent;
		// Starts at the parent, so this object is never returned even if it is itself a component;
		// the first component ancestor wins.
		while (obj != null)
		{
			if (obj instanceof GraphicalComponent)
				return ((GraphicalComponent) obj);
			obj = obj.getParent ();
		}
		return (null);
	}

	public Metadata getMetadataMgr ()
	{
		if (parent != null)
			return (parent.getMetadataMgr ());
		return (null);
	}


	public RuleBody getRuleBody ()
	{
		if (parent != null)
			return (parent.getRuleBody ());
		return (null);
	}
	
	/**
	 * Call for all subclasses to override. Does nothing by default.
	 */
	public void changeOutlineDimensions(String[] outlineDimMbrs)
	{
	}




}// GraphicalRuleObjectImpl
