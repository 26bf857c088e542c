/*
 * Sequence bean with only the core fields: the constructor tags it with the Sequences object type,
 * toString2 appends a newline, and copyCoreData delegates unchanged.
 */
package com.brinera.hbr.db.ver40.beans;

import com.brinera.hbr.beans.CoreBean;
import com.brinera.hbr.core.RepoObjTypes;

/**
 * This class contains all the Sequence specific data.
 */
public class OSequenceBean extends OCoreBean implements Cloneable {

    public OSequenceBean() {
        this.setObjectType(RepoObjTypes.Sequences.getID());
    }

    public String toString2() {
        StringBuilder strBuff;
        strBuff = new StringBuilder(super.toString2());
        strBuff.append("\n");
        return strBuff.toString();
    }

    public void copyCoreData(CoreBean sequenceBean) {
        super.copyCoreData(sequenceBean);
    }

}
