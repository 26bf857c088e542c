package com.brinera.hbr.graphical;

import java.util.Vector;

/**
 * The GraphicalVector class extends GraphicalRuleObjectImpl and is used to hold
 * vectors of objects.
 */
public class GraphicalVector extends GraphicalRuleObjectImpl implements Cloneable
{
	/**
	 * contain (and own) nested graphical rule objects
	 */
	Vector vector = new Vector (); // may have any item implementing GraphicalRuleObject

	public GraphicalVector (GraphicalRuleObject Parent)
	{
		setParent (Parent, false);
	}

	/**
	 * GraphicalRuleObjectImpl children are cloned; any other items are shared with the original.
	 * add then points each child's parent at the clone.
	 */
	public Object clone() throws CloneNotSupportedException
	{
		GraphicalVector clone = (GraphicalVector) super.clone();
		clone.vector = new Vector ();
		
		for (int i=0; i< vector.size(); i++)
		{
			GraphicalRuleObject g = get(i);
			if (g instanceof GraphicalRuleObjectImpl)
			{
				GraphicalRuleObjectImpl gimpl = (GraphicalRuleObjectImpl)g;
				clone.add((GraphicalRuleObjectImpl)gimpl.clone());
			} else {
				clone.add(g);
			}
		}
		return clone;
	}

	/**
	 * The object is reparented to this vector but is not removed from any vector that already held
	 * it.
	 */
	public boolean add (GraphicalRuleObject obj)
	{
		obj.setParent (this, false);
		return (vector.add (obj));
	}

	public GraphicalRuleObject get (int index)
	{
		// An index past the end returns null. A negative index reaches Vector.get and throws.
		if (index < vector.size ())
			return ((GraphicalRuleObject) vector.get (index));
		return (null);
	}

	public int size ()
	{
		return (vector.size ());
	}

	public void clear ()
	{
		vector.clear();
	}

	public void setParent (GraphicalRuleObject Parent, boolean Recursive)
	{
		super.setParent (Parent, Recursive);
		if ((Recursive == true) && (vector != null))
		{
			for (int i=0; i<vector.size (); i++)
			{
				// Children are reparented to this vector, not to Parent, so the tree shape is
				// kept.
				get (i).setParent (this, Recursive);
			}
		}

	}


	/**
	 * iterate through the vector and call changeOutlineDimensions for all children
	 * children will handle themselves appropriately
	 */
	public void changeOutlineDimensions(String[] outlineDimMbrs)
	{
		if (vector != null)
		{
			for (int i=0; i< vector.size(); i++)
			{
				get(i).changeOutlineDimensions(outlineDimMbrs);
			} 
		}
		
	}
}// GraphicalVector
