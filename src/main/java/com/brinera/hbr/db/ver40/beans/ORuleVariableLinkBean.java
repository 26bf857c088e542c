/*
 * Links one rule id to one variable id. The empty constructor leaves both ids 0 until they are
 * set.
 */
package com.brinera.hbr.db.ver40.beans;

public class ORuleVariableLinkBean {

    private int ruleID;
    private int variableID;
    /**
     * Root element name for this link type; nothing inside the class reads it.
     */
    public static final String XML_ROOT_NAME = "RuleVariableLink";

    public ORuleVariableLinkBean() {
    }

    public ORuleVariableLinkBean(int ruleID, int variableID) {
        this.ruleID = ruleID;
        this.variableID = variableID;
    }

    public int getRuleID() {
        return ruleID;
    }

    public void setRuleID(int ruleID) {
        this.ruleID = ruleID;
    }

    public int getVariableID() {
        return variableID;
    }

    public void setVariableID(int variableID) {
        this.variableID = variableID;
    }

    /**
     * Example: rule 6 and variable 14 give "Rule ID = 6,Variable ID = 14" followed by a newline.
     */
    public String toString() {
        StringBuilder strBuff;

        strBuff = new StringBuilder();
        strBuff.append("Rule ID = ").append(ruleID).append(",");
        strBuff.append("Variable ID = ").append(variableID).append("\n");

        return strBuff.toString();
    }
}
