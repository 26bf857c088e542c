/*
 * Records one sequence entry by its ids: which element, in which sequence, at which index, and
 * whether the element is a rule. The no-argument constructor leaves the ids and index at 0 and
 * isRule false until the setters run.
 */
package com.brinera.hbr.db.ver40.beans;

public class OSequenceItemLinkBean {

    private int elementID;
    private int sequenceID;
    private int sequenceIndex;
    private boolean isRule;

    public OSequenceItemLinkBean() {
    }

    public OSequenceItemLinkBean(int elementID, int sequenceID, int sequenceIndex, boolean isRule) {
        this.elementID = elementID;
        this.sequenceID = sequenceID;
        this.sequenceIndex = sequenceIndex;
        this.isRule = isRule;
    }

    public int getElementID() {
        return elementID;
    }

    public void setElementID(int elementID) {
        this.elementID = elementID;
    }

    public boolean isRule() {
        return isRule;
    }

    public void setRule(boolean isRule) {
        this.isRule = isRule;
    }

    public int getSequenceID() {
        return sequenceID;
    }

    public void setSequenceID(int sequenceID) {
        this.sequenceID = sequenceID;
    }

    public int getSequenceIndex() {
        return sequenceIndex;
    }

    public void setSequenceIndex(int sequenceIndex) {
        this.sequenceIndex = sequenceIndex;
    }

    /**
     * Example: element 5, sequence 2, index 1, rule true give "Element ID = 5,Sequence ID =
     * 2,Sequence Index = 1,Is Rule = true," then a newline. A comma is left before that newline.
     */
    public String toString() {
        StringBuilder strBuff;

        strBuff = new StringBuilder();
        strBuff.append("Element ID = ").append(elementID).append(",");
        strBuff.append("Sequence ID = ").append(sequenceID).append(",");
        strBuff.append("Sequence Index = ").append(sequenceIndex).append(",");
        strBuff.append("Is Rule = ").append(isRule).append(",");
        strBuff.append("\n");

        return strBuff.toString();
    }
}
