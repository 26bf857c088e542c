package com.brinera.hbr.db.ver40.beans;

import com.brinera.hbr.core.RepoObjTypes;

public class ORoleBean extends OSecurityCoreBean implements Cloneable {

    public ORoleBean() {
        // The Roles type lets isEqual tell a role apart from another type with the same id.
        this.setObjectType(RepoObjTypes.Roles.getID());
    }

    /**
     * Adds a second newline after the base text's own.
     */
    public String toString2() {
        StringBuilder strBuff;
        strBuff = new StringBuilder(super.toString2());
        strBuff.append("\n");
        return strBuff.toString();
    }

    public void copyCoreData(OSecurityCoreBean securityCoreBean) {
        super.copyCoreData(securityCoreBean);
    }

    public Object clone() {
	// there is nothing special to worry about cloning a Role, so just call the cloner of the base class
	return super.clone();
    }
}
