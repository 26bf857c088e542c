/*
 * Base data for a stored object: id, name with an upper-case copy, description, modification and
 * lock details, ownership and editing state, version and object type. The fields are public and
 * the class is serializable, and beans sort by name through compareTo. copyCoreData pushes these
 * values into another bean and clone builds a copy, both going through the setters. isEqual
 * decides identity by id and type, and falls back to the upper-case name when the ids are 0.
 */
package com.brinera.hbr.beans;

import java.io.Serializable;
import java.sql.Timestamp;

public class CoreBean implements Serializable, Cloneable, Comparable {
    /**
     * Held fixed so serialized beans keep deserializing; changing it makes previously serialized
     * instances unreadable.
     */
    static final long serialVersionUID = 825327309563755469L;

    public int id;
    public String name="";
    /**
     * Only setName keeps this in step with name, so writing the public name field directly leaves
     * this value unchanged.
     */
    public String upperName="";
    public String description = "";
    public String modifiedBy;
    public Timestamp lastModified = null;
    public String lockedBy;
    public boolean isLocked=false;
    public boolean editable=false;
    public String version = "";
    
    public String owner;
    public String openForEditingBy;
    public boolean isOpenForEditing;
    public int objectTypeID;
    
    /**
     *  Compare this Bean with another to see if they are representing the same underlying object.
     *  This is not the same as "equals" as we want to consider the beans to be the same if the ID match.
     * 
     * Also the equals hashcode is the default hashcode method and need to be rewritten: TODO
     */
    public boolean isEqual(CoreBean aBean){
    	boolean result = false;
    	if (this.getId() == aBean.getId() && this.getObjectType() == aBean.getObjectType())
    	{
    		// A nonzero id is enough. When both ids are 0, the upper-case copies are compared, so
    		// beans named Rule1 and RULE1 through setName match.
    		if (this.getId() != 0)
    			result = true;
    		else if (this.getUpperName().equals(aBean.getUpperName()))
    			result=true;
    			
    	}
    	return result;
    }
    
    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        // name must not be null, because toUpperCase is called on it; the upper-case copy uses the
        // default locale.
        this.name = name;
        setUpperName(name.toUpperCase());
    }

    public String getUpperName() {
        return this.upperName;
    }

    public void setUpperName(String upperName) {
        this.upperName = upperName;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getModifiedBy() {
        return this.modifiedBy;
    }

    public void setModifiedBy(String modifiedBy) {
        this.modifiedBy = modifiedBy;
    }

    public long getLastModified() {
    	// An unset timestamp reads as 0.
    	if (lastModified == null)
    		return 0;
    	else
    		return lastModified.getTime();
    }

    public void setLastModified(long time) {
        // Always creates a Timestamp, so copying from an unset bean gives the target a Timestamp
        // at 0 rather than null, which still reads back as 0.
        this.lastModified = new Timestamp(time);
    }

    public String getLockedBy() {
        return this.lockedBy;
    }

    public void setLockedBy(String lockedBy) {
        this.lockedBy = lockedBy;
    }

    public boolean isLocked() {
        return this.isLocked;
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

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getOpenForEditingBy() {
        return openForEditingBy;
    }

    public void setOpenForEditingBy(String openForEditingBy) {
        this.openForEditingBy = openForEditingBy;
    }

    public boolean isOpenForEditing() {
        return this.isOpenForEditing;
    }

    public void setOpenForEditing(boolean isOpenForEditing) {
        this.isOpenForEditing = isOpenForEditing;
    }

    public int getObjectType() {
        return this.objectTypeID;
    }

    public void setObjectType(int objectTypeID) {
        this.objectTypeID = objectTypeID;
    }


    /**
     * Lists every core field as comma-separated label = value pairs ending in a newline.
     */
    public String toString2() {
        StringBuffer buf = new StringBuffer();
        buf.append("ID = " + getId()).append(",");
        buf.append("name = " + getName()).append(",");
        buf.append("Upper Name = " + getUpperName()).append(",");
        buf.append("description = " + getDescription()).append(",");
        buf.append("modifiedBy = " + getModifiedBy()).append(",");
        buf.append("lastModified = " + getLastModified()).append(",");
        buf.append("lockedBy = " + getLockedBy()).append(",");
        buf.append("isLocked = " + isLocked()).append(",");
        buf.append("editable = " + isEditable()).append(",");
        buf.append("Version = " + getVersion()).append(",");
        buf.append("Owner = " + getOwner()).append(",");             
        buf.append("openForEditingBy = " + getOpenForEditingBy()).append(",");
        buf.append("isOpenForEditing = " + isOpenForEditing()).append(",");
        buf.append("ObjectType = " + getObjectType()).append("\n");
        return buf.toString();
    }
    
    public String toString()
    {
    	return getName();
    }

    public void  copyCoreData(CoreBean aBean)
    {
    	// Copies from this bean into aBean. setName sets the target's upper-case copy from the
    	// name, and setUpperName then overwrites it, so the target's upper name matches this
    	// bean's even if it differs from name.toUpperCase().
    	aBean.setId(this.id);
    	aBean.setName(this.name);
    	aBean.setUpperName(this.upperName);
    	aBean.setDescription(this.description);
    	aBean.setModifiedBy(this.modifiedBy);
    	aBean.setLastModified(this.getLastModified());
    	aBean.setLockedBy(this.lockedBy);
    	aBean.setLocked(this.isLocked);
    	aBean.setEditable(this.editable);
    	aBean.setVersion(this.version);
    	aBean.setOwner(this.owner);
    	aBean.setOpenForEditingBy(this.openForEditingBy);
    	aBean.setOpenForEditing(this.isOpenForEditing);
    	aBean.setObjectType(this.objectTypeID);
    }
    
	public Object clone()
	{
		Object obj = null;
		try
		{
			// The class implements Cloneable, so this call does not throw. The shallow copy's
			// fields are then reset through the setters, and a null name, upper name, description
			// or version becomes an empty string.
			obj = super.clone();
		}
		catch (CloneNotSupportedException cloneNotSupported) { } 
		((CoreBean)obj).setId(this.id);
		((CoreBean)obj).setName((this.name == null ? "" : new String(this.name)));
		((CoreBean)obj).setUpperName((this.upperName == null ? "" : new String(this.upperName)));
		((CoreBean)obj).setDescription((this.description == null ? "" : new String(this.description)));
		((CoreBean)obj).setModifiedBy(this.modifiedBy);
		((CoreBean)obj).setLastModified(this.getLastModified());
		((CoreBean)obj).setLockedBy(this.lockedBy);
		((CoreBean)obj).setLocked(this.isLocked);
		((CoreBean)obj).setEditable(this.editable);
		((CoreBean)obj).setVersion((this.version == null ? "" : new String(this.version)));
		((CoreBean)obj).setOwner(this.owner);
		((CoreBean)obj).setOpenForEditingBy(this.openForEditingBy);
		((CoreBean)obj).setOpenForEditing(this.isOpenForEditing);
		((CoreBean)obj).setObjectType(this.objectTypeID);
	    return obj;
	}  

	public int compareTo(Object aBean)
	{
		// Orders by name with case sensitivity, so Zeta sorts before alpha because upper-case
		// letters have lower code values. A non-CoreBean argument throws ClassCastException.
		return getName().compareTo(((CoreBean)aBean).getName());
	}
}
