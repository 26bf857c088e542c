/*
 * Describes one access lookup by user or group, object, object type, location and task, plus four
 * searchNo flags. The filter moves to and from a DOM element through XmlUtil. Two filters are
 * equal when their six ID fields match, and the flags play no part in equals or hashCode. clone
 * returns a field-by-field copy, which is independent because every field is a primitive or an
 * immutable String.
 */
package com.brinera.hbr.beans;

import com.brinera.hbr.excp.XMLException;
import com.brinera.hbr.xml.XmlUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class UserObjAccessFilter implements Cloneable   
{
    /**
     * Held as text, unlike the other IDs; equals calls equals on it, so it has to stay non-null.
     */
    private String userGroupID = "0";
    private int userGroupTypeID = 0;
    private int objectID = 0;
    private int objectTypeID = 0;
    private int locationID = 0;
    private int taskID = 0;
    private boolean searchNoUser = false;
    private boolean searchNoObj = false;
    private boolean searchNoLoc = false;
    private boolean searchNoTask = false;
    
    /**
     * Equals the default locationID, so a new filter already holds this value.
     */
    public static final int ALL_LOCATIONS = 0;
    public static final String XML_ROOT_NAME="UserObjAccessFilter";
    
    public UserObjAccessFilter() {
        super();
    }
    

    public String getUserGroupID() {
        return userGroupID;
    }

    public void setUserGroupID(String userGroupID) {
        this.userGroupID = userGroupID;
    }

    public int getUserGroupTypeID() {
        return userGroupTypeID;
    }

    public void setUserGroupTypeID(int userGroupTypeID) {
        this.userGroupTypeID = userGroupTypeID;
    }

    public int getObjectID() {
        return objectID;
    }

    public void setObjectID(int objectID) {
        this.objectID = objectID;
    }

    public int getObjectTypeID() {
        return objectTypeID;
    }

    public void setObjectTypeID(int objectTypeID) {
        this.objectTypeID = objectTypeID;
    }

    public int getLocationID() {
        return locationID;
    }

    public void setLocationID(int locationID) {
        this.locationID = locationID;
    }

    public int getTaskID() {
        return taskID;
    }

    public void setTaskID(int taskID) {
        this.taskID = taskID;
    }

    public boolean isSearchNoUser() {
        return searchNoUser;
    }

    public void setSearchNoUser(boolean searchNoUser) {
        this.searchNoUser = searchNoUser;
    }

    public boolean isSearchNoObj() {
        return searchNoObj;
    }

    public void setSearchNoObj(boolean searchNoObj) {
        this.searchNoObj = searchNoObj;
    }

    public boolean isSearchNoLoc() {
        return searchNoLoc;
    }

    public void setSearchNoLoc(boolean searchNoLoc) {
        this.searchNoLoc = searchNoLoc;
    }

    public boolean isSearchNoTask() {
        return searchNoTask;
    }

    public void setSearchNoTask(boolean searchNoTask) {
        this.searchNoTask = searchNoTask;
    }
    
    public Element generateXML(Document d) throws XMLException
    {
        // The element is created but not attached to d; the caller appends it where it belongs
        // after XmlUtil has filled it from this object.
        Element e = d.createElement(XML_ROOT_NAME);
        
        new XmlUtil().generateXML(e, this);
        
        return e;
    }
    
    public void importXML(Element e) throws XMLException
    {
        // Fills this existing object from e in place rather than building a new one.
        new XmlUtil().buildSingleObject(e, this);
    }
    
    public Object clone()
    {
        Object t = null;
        
        try
        {
            // The class implements Cloneable, so Object.clone does not throw here, the empty catch
            // is not reached, and t holds the copy.
            t = super.clone();
        }
        catch (CloneNotSupportedException cne)
        {
        }
        
        return t;
    }
    
    public boolean equals(Object o)
    {
        if (o == this)
            return true;
        if ( !(o instanceof UserObjAccessFilter) )
            return false;
        
        UserObjAccessFilter u = (UserObjAccessFilter) o;
        
        // Two filters that differ only in their searchNo flags compare equal, for example the same
        // IDs with searchNoLoc true and false.
        if (
                    ( u.getObjectID() == this.getObjectID() )
                &&  ( u.getObjectTypeID() == this.getObjectTypeID() ) 
                &&  ( u.getLocationID() == this.getLocationID() ) 
                &&  ( u.getTaskID() == this.getTaskID() ) 
                &&  ( u.getUserGroupID().equals( this.getUserGroupID() ) ) 
                &&  ( u.getUserGroupTypeID() == this.getUserGroupTypeID() ) 
           )
           
           return true;
        
        
        return false;
    }
    
    /**
     * Built from the same six id fields that equals compares.
     */
    public int hashCode()
    {
        // Worked example for a new filter: "0".hashCode() is 48, and five rounds of multiplying by
        // 31 with every other ID at 0 give 1374199248; larger values wrap around on int overflow
        // without error.
        int h = (userGroupID == null) ? 0 : userGroupID.hashCode();
        h = 31 * h + userGroupTypeID;
        h = 31 * h + objectID;
        h = 31 * h + objectTypeID;
        h = 31 * h + locationID;
        h = 31 * h + taskID;
        return h;
    }
}
