/*
 * Wraps one core bean together with its position in a sequence. Sorting uses the wrapped bean's
 * name, not the position.
 */
package com.brinera.hbr.db.ver40.beans;

public class OSequenceItemBean implements Comparable{

    /**
     * Null after the no-argument constructor, and toString, toString2 and compareTo all
     * dereference it, so it must be set before any of them is called.
     */
    private OCoreBean coreBean;
    private int sequenceIndex;

    public OSequenceItemBean() {

    }
    
    public OSequenceItemBean(OCoreBean coreBean, int sequenceIndex) {
        this.coreBean = coreBean;
        this.sequenceIndex = sequenceIndex;
    }

    /**
     * With this constructor the index stays 0 until setSequenceIndex runs.
     */
    public OSequenceItemBean(OCoreBean coreBean) {
        this.coreBean = coreBean;
    }

    public OCoreBean getCoreBean() {
        return coreBean;
    }

    public void setCoreBean(OCoreBean coreBean) {
        this.coreBean = coreBean;
    }

    public int getSequenceIndex() {
        return sequenceIndex;
    }

    public void setSequenceIndex(int sequenceIndex) {
        this.sequenceIndex = sequenceIndex;
    }
    
    public String toString() {
        return coreBean.toString();
    }
    
    public String toString2() {
        StringBuilder strBuff;

        strBuff = new StringBuilder();
        strBuff.append("Element = ").append(coreBean.toString()).append(",");
        strBuff.append("Sequence Index = ").append(sequenceIndex).append("\n");

        return strBuff.toString();
    }

    /**
     * Case-sensitive name order, so two items at different positions with equal names compare as
     * 0. The argument must be an OSequenceItemBean, or the cast throws.
     */
    public int compareTo(Object o) {
        String bean1Nm = this.getCoreBean().getName();
        String bean2Nm = ((OSequenceItemBean)o).getCoreBean().getName();
        return bean1Nm.compareTo(bean2Nm);
    }
}
