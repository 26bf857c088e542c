package com.brinera.hbr.cache.impl;

import java.io.Serializable;

/**
 * Key of a variable by its upper-case name and the id of its rule (0 for a global variable).
 */
public class VariableRuleIdKey implements Serializable
{
    static final long serialVersionUID = 5170735297626470641L;

    public String upperName;
    public int ruleID;

    public VariableRuleIdKey()
    {
    }

    public VariableRuleIdKey(String upperName, int ruleID)
    {
        this.upperName = upperName;
        this.ruleID = ruleID;
    }

    public boolean equals(Object key)
    {
        if (key == this)
            return true;
        if (key instanceof VariableRuleIdKey) {
            VariableRuleIdKey vkey = (VariableRuleIdKey)key;
            return vkey.ruleID == ruleID
                && ((upperName == null) ? (vkey.upperName == null) : upperName.equals(vkey.upperName));
        }
        return false;
    }

    /**
     * Name and rule id joined with no separator, for example ("VAR1", 7) gives "VAR17".
     */
    public String toString()
    {
        return upperName + ruleID;
    }

    public int hashCode()
    {
        return toString().hashCode();
    }
}
