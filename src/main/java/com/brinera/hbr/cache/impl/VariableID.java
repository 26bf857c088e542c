/*
 * Integer-valued key type for looking up cached beans by variable id.
 */
package com.brinera.hbr.cache.impl;

public class VariableID extends IDKey {
    static final long serialVersionUID = 6468732891477281094L; 
    
	public VariableID(){}

	public VariableID(int id) {
		super(id);
	}
}
