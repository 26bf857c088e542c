/* Stand-in for the calc-manager library's fix resolver interface (com.brinera.calcmgr.interfaces):
   the host supplies it so that script conversion can learn the dimension of each FIX member. */
package com.brinera.calcmgr.interfaces;

/**
 * Dimension lookups for the members named in a script. Each method gives "" when it cannot tell.
 */
public interface IFixResolver {

	/** Dimension of a member name (quoted or not). */
	String getDimensionForMember(String memberName);

	/** Dimension of a variable reference: {name} or &name. */
	String getDimensionForVariable(String varName);

	/** Full dimension name for a short one. */
	String getDimensionForShortDim(String shortDim);

	String[] getDimensions();

	String getTemplatePromptXML(int templateId);
}
