/*
 * Holds the fields that the repository object beans in this package share: id, name, description,
 * modification and lock details, edit flags, version, owner and object type. isEqual decides
 * whether two beans are the same object by comparing id and object type. For beans whose id is 0,
 * it also requires a case-insensitive name match. copyCoreData pushes every field into a CoreBean
 * and turns the int user fields into decimal strings. The subclasses here set objectType in their
 * constructors and extend toString2 and copyCoreData.
 */
package com.brinera.hbr.db.ver40.beans;

import com.brinera.hbr.beans.CoreBean;

/**
 * This class will contain the data common to all HBRBeans
 */

public class OCoreBean {
    /**
     * An id of 0 marks a new, unsaved object, and isEqual then falls back to comparing names.
     */
    protected int id;
    /**
     * name and description start as empty strings, so a fresh bean already has a usable name for
     * isEqual, toString and compareTo.
     */
    protected String name = "";
    protected String description = "";
    /**
     * User ids are held as ints here; copyCoreData hands them to CoreBean as decimal strings.
     */
    protected int modifiedBy;
    protected long lastModified;
    protected int lockedBy;
    protected boolean isLocked = false;
    protected boolean editable = false;
    protected String version = "";
    protected int owner;
    protected int openForEditingBy;
    protected boolean isOpenForEditing;
    /**
     * Each subclass constructor sets this from RepoObjTypes, and isEqual compares it alongside the
     * id.
     */
    protected int objectType;

    /**
     * A different id or object type gives false. A shared non-zero id gives true whatever the
     * names, e.g. two id 7 beans named "A" and "B". A shared id of 0 compares names
     * case-insensitively, so "Budget" and "budget" give true. The argument must not be null.
     */
    public boolean isEqual(OCoreBean coreBean) {
        boolean result = true;

        if (getId() != coreBean.getId() ||
                getObjectType() != coreBean.getObjectType()) {
            result = false;
        } else {
            if (getId() != 0) { // Saved object
                result = true;
            } else {
                String newName = getName(); // New object
                String oldName = coreBean.getName();
                if (!newName.equalsIgnoreCase(oldName)) {
                    result = false;
                }
            }
        }
        return result;
    }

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

    public int getModifiedBy() {
        return modifiedBy;
    }

    public void setModifiedBy(int modifiedBy) {
        this.modifiedBy = modifiedBy;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public int getLockedBy() {
        return lockedBy;
    }

    public void setLockedBy(int lockedBy) {
        this.lockedBy = lockedBy;
    }

    public boolean isLocked() {
        return isLocked;
    }

    public void setLocked(boolean isLocked) {
        this.isLocked = isLocked;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getOwner() {
        return owner;
    }

    public void setOwner(int owner) {
        this.owner = owner;
    }

    public int getOpenForEditingBy() {
        return openForEditingBy;
    }

    public void setOpenForEditingBy(int openForEditingBy) {
        this.openForEditingBy = openForEditingBy;
    }

    public boolean isOpenForEditing() {
        return isOpenForEditing;
    }

    public void setOpenForEditing(boolean isOpenForEditing) {
        this.isOpenForEditing = isOpenForEditing;
    }

    public int getObjectType() {
        return objectType;
    }

    public void setObjectType(int objectType) {
        this.objectType = objectType;
    }

    /**
     * Dumps every field as "label = value," pairs and ends with a newline; subclasses start from
     * this text and append their own fields.
     */
    public String toString2() {
        StringBuilder strBuff;
        strBuff = new StringBuilder();

        strBuff.append("ID = ").append(getId()).append(",");
        strBuff.append("name = ").append(getName()).append(",");
        strBuff.append("description = ").append(getDescription()).append(",");
        strBuff.append("modifiedBy = ").append(getModifiedBy()).append(",");
        strBuff.append("lastModified = ").append(getLastModified()).append
                (",");
        strBuff.append("lockedBy = ").append(getLockedBy()).append(",");
        strBuff.append("isLocked = ").append(isLocked()).append(",");
        strBuff.append("editable = ").append(isEditable()).append(",");
        strBuff.append("Version = ").append(getVersion()).append(",");
        strBuff.append("Owner = ").append(getOwner()).append(",");
        strBuff.append("openForEditingBy = ").append(getOpenForEditingBy
                ()).append(",");
        strBuff.append("isOpenForEditing = ").append(isOpenForEditing()).append(",");
        strBuff.append("ObjectType = ").append(getObjectType()).append("\n");

        return strBuff.toString();
    }

    /**
     * Returns only the name; toString2 gives the full field dump.
     */
    public String toString() {
        return this.getName();
    }

    /**
     * Copies every field onto the CoreBean in one pass. modifiedBy, lockedBy, owner and
     * openForEditingBy become decimal text, so owner 42 arrives as "42". Subclass overloads call
     * this first.
     */
    public void copyCoreData(CoreBean coreBean) {
        coreBean.setId(this.id);
        coreBean.setName(this.name);
        coreBean.setDescription(this.description);
        coreBean.setModifiedBy(new Integer(this.modifiedBy).toString());
        coreBean.setLastModified(this.lastModified);
        coreBean.setLockedBy(new Integer(this.lockedBy).toString());
        coreBean.setLocked(this.isLocked);
        coreBean.setEditable(this.editable);
        coreBean.setVersion(this.version);
        coreBean.setOwner(new Integer(this.owner).toString());
        coreBean.setOpenForEditingBy(new Integer(this.openForEditingBy).toString());
        coreBean.setOpenForEditing(this.isOpenForEditing);
        coreBean.setObjectType(this.objectType);
    }

    // Orders beans by name
    public int compareTo(Object o) {
        // Casts the argument to OCoreBean, so another type throws ClassCastException.
        // String.compareTo is case-sensitive, so "Zeta" sorts before "alpha".
        String bean1Nm = this.getName();
        String bean2Nm = ((OCoreBean)o).getName();
        return bean1Nm.compareTo(bean2Nm);
    }

}
