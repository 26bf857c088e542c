package com.brinera.hbr.graphical;

import com.brinera.hbr.core.Metadata;
import com.brinera.hbr.core.RuleBody;

/**
 * Objects form a tree through getParent. The lookups here are expected to be answered by walking
 * up that chain, and each returns null when no ancestor supplies the value.
 */
public interface GraphicalRuleObject
{
	/**
	 * Returns the parent of this graphical rule object.
	 * @return The parent of this object. Note that GraphicalVector
	 * is a subclass of GraphicalRuleObjectImpl.
	 */
	public GraphicalRuleObject getParent ();

	/**
	 * Sets the parent of this graphical rule object. Note that 
	 * GraphicalVector is a subclass of GraphicalRuleObjectImpl.
	 * @param Parent The parent object
	 * @param Recursive If true, specifies that this call be
	 * propagated to all children of this object.
	 */
	public void setParent (GraphicalRuleObject Parent, boolean Recursive);

	/**
	 * Returns the vector of all GraphicalComponents reachable
	 * from this object.
	 * @return A vector of GraphicalComponents.
	 * @see GraphicalComponent
	 */
	public GraphicalVector getAllComponents ();

	/**
	 * Returns the component this object is is nested within.
	 * @return The parent GraphicalComponent, or <b>null</b> if no
	 * component was found.
	 */
	public GraphicalComponent getParentComponent ();

	/**
	 * Returns the metadata manager on this object.
	 * @return The Metadata manager, or <b>null</b> if no
	 * metadata manager is found.
	 */
	public Metadata getMetadataMgr ();

	/**
	 * Returns the rule body this object is nested within.
	 * @return The RuleBody.
	 */
	public RuleBody getRuleBody ();

	/**
	 * Passes the outline dimension members down the hierarchy.
	 * @param OutlineDimList
	 */
	public void changeOutlineDimensions(String[] OutlineDimList);
	


}// GraphicalRuleObject
