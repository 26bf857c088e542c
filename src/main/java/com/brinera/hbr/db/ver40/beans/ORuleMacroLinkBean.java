/*
 * Links one rule id to one macro id. The no-argument constructor leaves both ids 0 until the
 * setters run.
 */
package com.brinera.hbr.db.ver40.beans;

public class ORuleMacroLinkBean {

    private int ruleID;
    private int macroID;
    /**
     * Root element name for this link type; nothing inside the class reads it.
     */
    public static final String XML_ROOT_NAME = "RuleMacroLink";

    public ORuleMacroLinkBean() {
    }

    public ORuleMacroLinkBean(int ruleID, int macroID) {
        this.ruleID = ruleID;
        this.macroID = macroID;
    }

    public int getRuleID() {
        return ruleID;
    }

    public void setRuleID(int ruleID) {
        this.ruleID = ruleID;
    }

    public int getMacroID() {
        return macroID;
    }

    public void setMacroID(int macroID) {
        this.macroID = macroID;
    }

    /**
     * Example: rule 2 and macro 5 give "Rule ID = 2,Macro ID = 5" followed by a newline.
     */
    public String toString() {
        StringBuilder strBuff;

        strBuff = new StringBuilder();
        strBuff.append("Rule ID = ").append(ruleID).append(",");
        strBuff.append("Macro ID = ").append(macroID).append("\n");

        return strBuff.toString();
    }
}
