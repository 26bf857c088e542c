package com.brinera.hbr.graphical;

/**
 * MethodComponent ends its text with a newline, so results can be concatenated directly.
 */
public interface IWriteSal {
	
	/**
	 * Returns the SAL code for the current object.
	 *
	 * @return The SAL Code 
	 */
	public String getSalCode();

}
