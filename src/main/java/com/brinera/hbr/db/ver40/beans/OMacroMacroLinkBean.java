/*
 * Pairs a parent macro id with a child macro id to record one link between two macros. The
 * no-argument constructor leaves both ids 0 until the setters run.
 */
package com.brinera.hbr.db.ver40.beans;

public class OMacroMacroLinkBean {

    private int parentMacroID;
    private int childMacroID;
    /**
     * Root element name for this link type; nothing in this class reads it.
     */
    public static final String XML_ROOT_NAME = "MacroMacroLink";

    public OMacroMacroLinkBean() {
    }

    public OMacroMacroLinkBean(int parentMacroID, int childMacroID) {
        this.parentMacroID = parentMacroID;
        this.childMacroID = childMacroID;
    }

    public int getParentMacroID() {
        return parentMacroID;
    }

    public void setParentMacroID(int parentMacroID) {
        this.parentMacroID = parentMacroID;
    }

    public int getChildMacroID() {
        return childMacroID;
    }

    public void setChildMacroID(int childMacroID) {
        this.childMacroID = childMacroID;
    }

    /**
     * Example: parent 4 and child 9 give "Parent Macro ID = 4,Child Macro ID = 9" followed by a
     * newline.
     */
    public String toString() {
        StringBuilder strBuff;

        strBuff = new StringBuilder();
        strBuff.append("Parent Macro ID = ").append(parentMacroID).append(",");
        strBuff.append("Child Macro ID = ").append(childMacroID).append("\n");

        return strBuff.toString();
    }
}
