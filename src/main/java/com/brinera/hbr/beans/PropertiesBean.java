/*
 * Carries a set of property names and values that are set and read as whole arrays, and is
 * Serializable so it can be passed as one object.
 */
package com.brinera.hbr.beans;

import java.io.Serializable;

/**
 * Server configuration properties as two index-aligned arrays of names and values.
 */
public class PropertiesBean implements Serializable {
    static final long serialVersionUID = -2837465903114205861L;

    /**
     * Neither setter checks that the two arrays have the same length, so a caller must set both
     * consistently.
     */
    private String[] propNames;
    private Object[] propValues;

    public String[] getPropNames() {
        return propNames;
    }

    public void setPropNames(String[] propNames) {
        this.propNames = propNames;
    }

    public Object[] getPropValues() {
        return propValues;
    }

    public void setPropValues(Object[] propValues) {
        this.propValues = propValues;
    }
}
