/*
 * Carries one object's id, name, type and ownership flag, plus three arrays of privilege and
 * launch-location data, through plain getters and setters.
 */
package com.brinera.hbr.beans;

public class AccessObjBean {
    private int objID=0;
    private String objName="";
    private int objType=0;
    private Boolean[] privileges;
    private boolean owned = false;
    private Integer[] launchLocations;
    private Boolean[]     launchPrivilges;
    
    public AccessObjBean(){
    	// Empty arrays here mean the getters return zero-length arrays, not null, until a setter
    	// supplies something else.
    	privileges = new Boolean[0];
    	launchLocations = new Integer[0];
    	launchPrivilges = new Boolean[0];
    }
    
    public int getObjID() {
        return objID;
    }

    public void setObjID(int objID) {
        this.objID = objID;
    }

    public String getObjName() {
        return objName;
    }

    public void setObjName(String objName) {
        this.objName = objName;
    }

    public int getObjType() {
        return objType;
    }

    public void setObjType(int objType) {
        this.objType = objType;
    }

    public Boolean[] getPrivileges() {
        return privileges;
    }

    /**
     * Each array setter stores the caller's array itself rather than a copy, so later changes to
     * that array show through the getters.
     */
    public void setPrivileges(Boolean[] privileges) {
        this.privileges = privileges;
    }

    public boolean isOwned() {
        return owned;
    }

    public void setOwned(boolean owned) {
        this.owned = owned;
    }

    public Integer[] getLaunchLocations() {
        return launchLocations;
    }

    public void setLaunchLocations(Integer[] launchLocations) {
        this.launchLocations = launchLocations;
    }

    public Boolean[] getLaunchPrivilges() {
        return launchPrivilges;
    }

    public void setLaunchPrivilges(Boolean[] launchPrivilges) {
        this.launchPrivilges = launchPrivilges;
    }
}
