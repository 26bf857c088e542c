package com.brinera.hbr.beans;

/**
 * This is a class that defines the attributes of a RepositryListBean.
 * This class contains all repository objects to construct the in memory
 * graph.
 *	
 */
public class RepositoryListBean {
    /**
     * Array of rule objects in the repository
     */
    private CoreBean[] rules = null;
    /**
     * Array of variable objects in the repository
     */
    private CoreBean[] variables = null;
    /**
     * Array of sequence objects in the repository
     */
    private CoreBean[] sequences = null;
    /**
     * Array of macro bean objects in the repository
     */
    private CoreBean[] macros = null;
    /**
     * Array of project bean objects in the repository
     */
    private CoreBean[] projects = null;
    /**
     * Array of User's Object Access Privileges for the requested Objects
     */
    private UserObjAccessFilter[] accessPriv = null;
    /**
     * moreAvailable. true if there are more objects to fetch
     */
    private boolean moreAvailable = false;

    /**
     * MAX number of objects.
     */
    public static final int maxObjects = 1000;

    /**
     * itteration
     */
    private int itteration = 0;
	
	/**
	 * used to indicate if the objects need to be pushed into the repository or used for update
	 */
     private boolean insert = true;

    /**
     * Every array starts as null and is returned as stored, not copied. Callers must check for
     * null, and changes they make to an array are seen by this bean.
     */
    public CoreBean[] getRules() {
        return rules;
    }

    public void setRules(CoreBean[] crs) {
        rules = crs;
    }

    public CoreBean[] getVariables() {
        return variables;
    }

    public void setVariables(CoreBean[] cvs) {
        variables = cvs;
    }

    public CoreBean[] getSequences() {
        return sequences;
    }

    public void setSequences(CoreBean[] css) {
        sequences = css;
    }

    public CoreBean[] getMacros() {
        return macros;
    }

    public void setMacros(CoreBean[] cms) {
        macros = cms;
    }
    
    public CoreBean[] getProjects() {
        return projects;
    }

    public void setProjects(CoreBean[] cps) {
        projects = cps;
    }
    
    /**
     * false until set, so a fresh bean reports that no more objects are available.
     */
    public boolean isMoreAvailable() {
        return moreAvailable;
    }

    public void setMoreAvailable(boolean b) {
        moreAvailable = b;
    }

    public int getItteration() {
        return itteration;
    }

    public void setItteration(int i) {
        itteration = i;
    }
	
	public boolean getInsert(){
		return insert;
	}
	
	public void setInsert(boolean i){
		insert = i;
	}
    
    public UserObjAccessFilter[] getAccessPriv() {
        return accessPriv;
    }

    public void setAccessPriv(UserObjAccessFilter[] uoas) {
        accessPriv = uoas;
    }
}
