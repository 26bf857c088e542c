/*
 * Project bean with no fields beyond the core ones: the constructor sets the Projects object type,
 * toString2 only adds a trailing newline, and copyCoreData simply delegates.
 */
package com.brinera.hbr.db.ver40.beans;

import com.brinera.hbr.beans.CoreBean;
import com.brinera.hbr.core.RepoObjTypes;

public class OProjectBean extends OCoreBean implements Cloneable {

    public OProjectBean() {
        this.setObjectType(RepoObjTypes.Projects.getID());
    }

    public String toString2() {
        StringBuilder strBuff;
        strBuff = new StringBuilder(super.toString2());
        strBuff.append("\n");
        return strBuff.toString();
    }

    public void copyCoreData(CoreBean projectBean) {
        super.copyCoreData(projectBean);
    }

}
