/*
 * Links one macro id to one variable id. The empty constructor leaves both ids 0 until the setters
 * fill them.
 */
package com.brinera.hbr.db.ver40.beans;

public class OMacroVarLinkBean {

    private int macroID;
    private int variableID;
    /**
     * Root element name for this link type; the class itself never reads it.
     */
    public static final String XML_ROOT_NAME = "MacroVarLink";

    public OMacroVarLinkBean() {
    }

    public OMacroVarLinkBean(int macroID, int variableID) {
        this.macroID = macroID;
        this.variableID = variableID;
    }

    public int getMacroID() {
        return macroID;
    }

    public void setMacroID(int macroID) {
        this.macroID = macroID;
    }

    public int getVariableID() {
        return variableID;
    }

    public void setVariableID(int variableID) {
        this.variableID = variableID;
    }

    /**
     * Example: macro 3 and variable 12 give "Macro ID = 3,Variable ID = 12" followed by a newline.
     */
    public String toString() {
        StringBuilder strBuff;

        strBuff = new StringBuilder();
        strBuff.append("Macro ID = ").append(macroID).append(",");
        strBuff.append("Variable ID = ").append(variableID).append("\n");

        return strBuff.toString();
    }
}
