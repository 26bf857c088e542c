/*
 * Serializable set of search criteria. It matches name and description by prefix, suffix, contains
 * or equals, and also holds the modifier, five modification-time bounds, lock holder and state,
 * owner, and two access flags. Callers fill only the criteria they need and leave the rest null or
 * false. isEmpty tells whether any criterion is set, and isNameOnly tells whether the filter is
 * only an exact name match; neither looks at the two access flags.
 */
package com.brinera.hbr.beans;

import java.io.Serializable;
import java.sql.Timestamp;

public class FilterBean implements Serializable
{
    private String namePrefix;
    
    private String nameSuffix;
    
    private String nameContains;
    
    private String nameEquals;
    
    private String descPrefix;
    
    private String descSuffix;
    
    private String descContains;
    
    private String descEquals;
	
	/**
	 * The two checks treat this differently: isEmpty treats an empty string as unset, while
	 * isNameOnly treats only null as unset.
	 */
	private String modifiedBy;
	
	/**
	 * Any non-null timestamp among these five makes both isEmpty and isNameOnly false.
	 */
	private Timestamp modifiedBefore;

	private Timestamp modifiedOnBefore;

	private Timestamp modifiedOn;
	
	private Timestamp modifiedAfter;
	
	private Timestamp modifiedOnAfter;
	
	
	private String lockedBy;
	
	/**
	 * A true value counts as a criterion for isEmpty and isNameOnly; false is treated as unset.
	 */
	private boolean locked;
	
	
	/**
	 * isEmpty treats only null as unset here, while isNameOnly also accepts an empty string.
	 */
	private String owner;
	
	/**
	 * Neither flag is considered by isEmpty or isNameOnly, so setting only these flags still
	 * leaves a filter empty.
	 */
	private boolean ignoreAccessPrivileges = false;
	private boolean launchPrivilegesOnly = false;
	
    public String getNamePrefix()
    {
        return namePrefix;
    }
    public void setNamePrefix(String namePrefix)
    {
        this.namePrefix = namePrefix;
    }
    public String getNameSuffix()
    {
        return nameSuffix;
    }
    public void setNameSuffix(String nameSuffix)
    {
        this.nameSuffix = nameSuffix;
    }
    
    public String getNameContains()
    {
        return nameContains;
    }
    public void setNameContains(String nameContains)
    {
        this.nameContains = nameContains;
    }
    
    public String getNameEquals() 
    {
        return nameEquals;
    }
    
    public void setNameEquals(String nameEquals) 
    {
        this.nameEquals = nameEquals;
    }

    public String getDescPrefix()
    {
        return descPrefix;
    }
    public void setDescPrefix(String descPrefix)
    {
        this.descPrefix = descPrefix;
    }
    
    public String getDescSuffix()
    {
        return descSuffix;
    }
    public void setDescSuffix(String descSuffix)
    {
        this.descSuffix = descSuffix;
    }
    
    public String getDescContains()
    {
        return descContains;
    }
    public void setDescContains(String descContains)
    {
        this.descContains = descContains;
    }
    
    public String getDescEquals() 
    {
        return descEquals;
    }
    
    public void setDescEquals(String descEquals) 
    {
        this.descEquals = descEquals;
    }
    
	public String getModifiedBy()
	{
		return modifiedBy;
	}

	public void setModifiedBy(String modifiedBy)
	{
		this.modifiedBy = modifiedBy;
	}
	
	public Timestamp getModifiedBefore()
	{
		return modifiedBefore;
	}
	
	public void setModifiedBefore(Timestamp modified)
	{
		this.modifiedBefore = modified;
	}
	
    public Timestamp getModifiedOnBefore()
    {
        return modifiedOnBefore;
    }
    
    public void setModifiedOnBefore(Timestamp modified)
    {
        this.modifiedOnBefore = modified;
    }    
     
    
    public Timestamp getModifiedOn()
    {
        return modifiedOn;
    }
    
    public void setModifiedOn(Timestamp modified)
    {
        this.modifiedOn = modified;
    }

    public Timestamp getModifiedAfter()
    {
        return modifiedAfter;
    }
    
    public void setModifiedAfter(Timestamp modified)
    {
        this.modifiedAfter = modified;
    }
	
    public Timestamp getModifiedOnAfter()
    {
        return modifiedOnAfter;
    }
    
    public void setModifiedOnAfter(Timestamp modified)
    {
        this.modifiedOnAfter = modified;
    }

	public String getLockedBy()
	{
		return lockedBy;
	}
    
	public void setLockedBy(String lockedBy)
	{
		this.lockedBy = lockedBy;
	}
    
	public boolean isLocked()
	{
		return locked;
	}
    
	public void setLocked(boolean locked)
	{
		this.locked = locked;
	}
	
    public String getOwner()
    {
        return owner;
    }
	
    public void setOwner(String owner)
    {
        this.owner = owner;
    }   
   
    
    public boolean isIgnoreAccessPrivileges()
    {
        return ignoreAccessPrivileges;
    }
    
    public void setIgnoreAccessPrivileges(boolean flag)
    {
        ignoreAccessPrivileges = flag;
    }
    
    public boolean isLaunchPrivilegesOnly()
    {
        return launchPrivilegesOnly;
    }
    
    public void setLaunchPrivilegesOnly(boolean flag)
    {
        launchPrivilegesOnly = flag;
    }
   
	
    
    /**
     * Lists every field, including the two access flags, on one line ending in a newline; null
     * fields print as "null".
     */
    public String toString()
    {
        return
            "namePrefix = " + namePrefix + ", " +
            "nameSuffix = " + nameSuffix + ", " +
            "nameContains = " + nameContains + ", " +
            "nameEquals = " + nameEquals + ", " +
            "descPrefix = " + descPrefix + ", " +
            "descSuffix = " + descSuffix + ", " +
            "descContains = " + descContains + ", " +
            "descEquals = " + descEquals + ", " +
            "modifiedBy = " + modifiedBy + ", " +
            "modifiedBefore = " + modifiedBefore + ", " +
            "modifiedOnBefore = " + modifiedOnBefore + ", " +
            "modifiedOn = " + modifiedOn + ", " +
            "modifiedAfter = " + modifiedAfter + ", " +
            "modifiedOnAfter = " + modifiedOnAfter + ", " +
            "lockedBy = " + lockedBy + ", " +
            "locked = " + locked + ", " +
            "owner = " + owner + "," +
            "ignoreAccessPrivileges = " + ignoreAccessPrivileges + "," +
            "launchPrivilegesOnly = " + launchPrivilegesOnly + "\n"
     ;

    }
    
    /**
     * Null and zero-length strings both count as unset; whitespace-only strings do not.
     */
    private boolean isEmpty(String str)
    {
    	return str == null || str.length() == 0;
    }
    
	/**
	 * True when no criterion is set: every string empty (owner must be null), every timestamp null
	 * and locked false. For example, a new FilterBean gives true, while setting only nameEquals to
	 * "Plan" gives false.
	 */
	public boolean isEmpty()
	{
		return
			isEmpty(namePrefix) &&
			isEmpty(nameSuffix) &&
			isEmpty(nameContains) &&
			isEmpty(nameEquals) &&
			isEmpty(descPrefix) &&
			isEmpty(descSuffix) &&
			isEmpty(descContains) &&
			isEmpty(descEquals) &&
			isEmpty(modifiedBy) &&
			modifiedBefore == null &&
			modifiedOnBefore == null &&
			modifiedOn == null &&
			modifiedAfter == null &&
			modifiedOnAfter == null &&
			isEmpty(lockedBy) &&
			locked == false &&
			owner == null;
	}
	
	/**
	 * True when nameEquals is non-empty and every other criterion is unset, which marks the filter
	 * as a plain exact-name match. For example, nameEquals "Plan" alone gives true; adding
	 * namePrefix "P" or locked true gives false; an empty nameEquals always gives false.
	 */
	public boolean isNameOnly()
	{
	    return
	        isEmpty(namePrefix) &&
            isEmpty(nameSuffix) &&
            isEmpty(nameContains) &&
            isEmpty(descPrefix) &&
            isEmpty(descSuffix) &&
            isEmpty(descContains) &&
            isEmpty(descEquals) &&
            modifiedBy == null &&
            modifiedBefore == null &&
            modifiedOnBefore == null &&
            modifiedOn == null &&
            modifiedAfter == null &&
            modifiedOnAfter == null &&
            isEmpty(lockedBy) &&
            locked == false &&
            isEmpty(owner) &&
            nameEquals != null && nameEquals.length() > 0;
	}
}
