package com.brinera.hbr.beans;

import java.io.Serializable;

/**
 * Core data of a security object (user, group or role). Like CoreBean, but the id is the
 * security service's identity string.
 */
public class SecurityCoreBean implements Serializable, Cloneable {
    static final long serialVersionUID = 4167802514301385322L;

    public String id;
    public String name = "";
    public String upperName = "";
    public String displayName;
    public String description = "";
    public int objectTypeID;

    /**
     * True when both beans have the same object type and the same id; when neither has an id,
     * the upper-case names decide.
     */
    public boolean isEqual(SecurityCoreBean aBean) {
        if (this.getObjectType() != aBean.getObjectType())
            return false;
        if (this.id != null || aBean.getId() != null)
            return this.id != null && this.id.equals(aBean.getId());
        return this.upperName != null && this.upperName.equals(aBean.upperName);
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Keeps upperName in step with name. A null name throws NullPointerException.
     */
    public void setName(String name) {
        this.name = name;
        this.upperName = name.toUpperCase();
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getObjectType() {
        return this.objectTypeID;
    }

    public void setObjectType(int objectTypeID) {
        this.objectTypeID = objectTypeID;
    }

    public String toString2() {
        StringBuffer buf = new StringBuffer();
        buf.append("ID = " + getId()).append(",");
        buf.append("name = " + getName()).append(",");
        buf.append("Upper Name = " + upperName).append(",");
        buf.append("displayName = " + displayName).append(",");
        buf.append("description = " + getDescription()).append(",");
        buf.append("ObjectType = " + getObjectType()).append("\n");
        return buf.toString();
    }

    public String toString() {
        return getName();
    }

    /**
     * Copies from this bean into the argument.
     */
    public void copyCoreData(SecurityCoreBean aBean) {
        aBean.id = this.id;
        aBean.name = this.name;
        aBean.upperName = this.upperName;
        aBean.displayName = this.displayName;
        aBean.description = this.description;
        aBean.objectTypeID = this.objectTypeID;
    }

    /**
     * All fields are immutable, so the shallow copy is complete. Declares no checked exception.
     */
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
    }
}
