/*
 * Group bean that adds a privilege mask, held as an HBRTasks.Helper, to its inherited fields, and
 * tags itself with the Groups object type. The mask can be set directly as a Helper or built from
 * a Boolean indicator array. copyCoreData gives the target a new Helper built from this bean's
 * mask.
 */
package com.brinera.hbr.db.ver40.beans;

import com.brinera.hbr.core.HBRTasks;
import com.brinera.hbr.core.RepoObjTypes;

/**
 * This class will contain the Group specific data.
 */

public class OGroupBean extends OSecurityCoreBean implements Cloneable {
    /**
     * Null until setIndicators or setPrivileges runs, and getIndicators dereferences it.
     */
    private HBRTasks.Helper taskMask;

    public OGroupBean() {
        this.setObjectType(RepoObjTypes.Groups.getID());
    }

    public String toString2() {
        StringBuilder strBuff;
        strBuff = new StringBuilder(super.toString2());
        return strBuff.toString();
    }

    public void copyCoreData(OGroupBean grpBean) {
        super.copyCoreData(grpBean);
        grpBean.setPrivileges(new HBRTasks.Helper(this.taskMask));
    }


    public void setIndicators(Boolean[] indicators) {
        taskMask = new HBRTasks.Helper(indicators);
    }


    public Boolean[] getIndicators() {
        return taskMask.getIndicators();
    }


    public void setPrivileges(HBRTasks.Helper taskMask) {
        this.taskMask = taskMask;
    }


    public HBRTasks.Helper getPrivileges() {
        return taskMask;
    }
}
