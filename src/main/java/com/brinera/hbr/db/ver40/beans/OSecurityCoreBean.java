package com.brinera.hbr.db.ver40.beans;

/**
 * This class will contain the data common to the 4.0 users, groups and roles.
 */

public class OSecurityCoreBean implements Cloneable {
    protected int id;
    /**
     * Name and description start as empty strings rather than null.
     */
    protected String name = "";
    protected String description = "";
    /**
     * Stays 0 until a subclass constructor sets its repository type.
     */
    protected int objectType;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getObjectType() {
        return objectType;
    }

    public void setObjectType(int objectType) {
        this.objectType = objectType;
    }

    /**
     * Lists the fields on one line, comma separated and ending in a newline; subclasses append
     * their own fields after it.
     */
    public String toString2() {
        StringBuilder strBuff = new StringBuilder();
        strBuff.append("ID = ").append(getId()).append(",");
        strBuff.append("name = ").append(getName()).append(",");
        strBuff.append("description = ").append(getDescription()).append(",");
        strBuff.append("ObjectType = ").append(getObjectType()).append("\n");
        return strBuff.toString();
    }

    public String toString() {
        return this.getName();
    }

    /**
     * Copies this bean's fields into the argument.
     */
    public void copyCoreData(OSecurityCoreBean bean) {
        bean.setId(this.id);
        bean.setName(this.name);
        bean.setDescription(this.description);
        bean.setObjectType(this.objectType);
    }

    /**
     * A field by field copy of the same class; the fields here are immutable.
     */
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // cannot happen, the class is Cloneable
            throw new InternalError(e.toString());
        }
    }
}
