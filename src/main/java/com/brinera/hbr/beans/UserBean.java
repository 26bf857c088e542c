/*
 * Holds one user's account settings on top of SecurityCoreBean's security fields, and tags each
 * instance with the Users repository type. clone makes a fresh copy and copyCoreData writes into
 * an existing bean. Both copy the parent's fields first, then set each user field, turn null text
 * into an empty string (or the default locale), and give the copy its own HBRTasks.Helper built
 * from this bean's privilege mask. The mask can also be read and written as a Boolean array
 * through get/setIndicators.
 */
package com.brinera.hbr.beans;

import com.brinera.hbr.core.HBRTasks;
import com.brinera.hbr.core.RepoObjTypes;

import java.util.Locale;

public class UserBean extends SecurityCoreBean implements Cloneable
{
	protected String externalID="";
	/**
	 * The string form of the JVM default locale, such as "en_US"; both copy paths fall back to the
	 * same value when locale is null.
	 */
	protected String locale=Locale.getDefault().toString();
	protected String emailAddress="";
	protected boolean status;
	protected int defaultProjectID;
	protected String defMetaDataRepo="";
	/**
	 * Unlike the other text fields, roleID and groupID start null and are passed to a copy
	 * unchanged, so a copy can hold null here.
	 */
	protected String roleID;
	protected String groupID;
    /**
     * Has no initial value; only setIndicators or setPrivileges assign it, and getIndicators needs
     * one of them to have run first.
     */
    private HBRTasks.Helper taskMask;
    private String token="";
    protected String extEmailAddr="";
    protected String smtpHost="";

    public UserBean()
	{
		setObjectType(RepoObjTypes.Users.getID());

	}

	public String getExternalID()
	{
		return externalID;
	}

	public void setExternalID(String externalID)
	{
		this.externalID = externalID;
	}

	public String getLocale()
	{
		return locale;
	}

	public void setLocale(String locale)
	{
		this.locale = locale;
	}

	public String getEmailAddress()
	{
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress)
	{
		this.emailAddress = emailAddress;
	}

	public boolean getStatus()
	{
		return status;
	}

	public void setStatus(boolean status)
	{
		this.status = status;
	}

	public int getDefaultProjectID()
	{
		return defaultProjectID;
	}

	public void setDefaultProjectID(int defaultProjectID)
	{
		this.defaultProjectID = defaultProjectID;
	}

	public String getDefMetaDataRepo()
	{
		return defMetaDataRepo;
	}

	public void setDefMetaDataRepo(String defMetaDataRepo)
	{
		this.defMetaDataRepo = defMetaDataRepo;
	}

	public String getRoleID()
	{
		return roleID;
	}

	public void setRoleID(String roleID)
	{
		this.roleID = roleID;
	}

	public String getGroupID()
	{
		return groupID;
	}

	public void setGroupID(String groupID)
	{
		this.groupID = groupID;
	}
    
    public String toString2() 
    {
        // Appends this bean's fields as name = value pairs to the parent's text; the privilege
        // mask prints as the Helper's own toString, or as null.
        return super.toString2()+
				"externalID = "+getExternalID()+","+
				"locale = "+getLocale()+","+
				"emailAddress = "+getEmailAddress()+","+
				"status = "+getStatus()+","+
				"defaultProjectID = "+getDefaultProjectID()+","+
				"defMetaDataRepo = "+getDefMetaDataRepo()+","+
				"roleID = "+getRoleID()+","+
				"groupID = "+getGroupID()+
                "privileges = "+getPrivileges()+
                "\n";
    }
    
    public void copyCoreData(UserBean bean)
    {
        super.copyCoreData(bean);
		bean.setExternalID( this.externalID == null ? "" : new String(this.externalID));
		bean.setLocale( this.locale == null ? Locale.getDefault().toString() : new String(this.locale));
		bean.setEmailAddress(this.emailAddress == null ? "" : new String(this.emailAddress));
		bean.setStatus(this.status);
		bean.setDefaultProjectID(this.defaultProjectID);
		bean.setDefMetaDataRepo( this.defMetaDataRepo == null ? "" : new String(this.defMetaDataRepo) );
		bean.setRoleID(this.roleID);
		bean.setGroupID(this.groupID);
        // The target gets a new Helper instance made from this mask rather than this bean's
        // reference, so swapping either bean's Helper later leaves the other alone.
        bean.setPrivileges( new HBRTasks.Helper(this.taskMask));
    }
    

    
    public Object clone()
    {
        Object t = null;
        // The lines after this call overwrite each user field on the copy, so the clone ends up
        // with separate String objects and its own Helper.
        t = super.clone();
		((UserBean) t).setExternalID( this.externalID == null ? "" : new String(this.externalID));
		((UserBean) t).setLocale( this.locale == null ? Locale.getDefault().toString() : new String(this.locale));
		((UserBean) t).setEmailAddress(this.emailAddress == null ? "" : new String(this.emailAddress));
		((UserBean) t).setStatus(this.status);
		((UserBean) t).setDefaultProjectID(this.defaultProjectID);
		((UserBean) t).setDefMetaDataRepo( this.defMetaDataRepo == null ? "" : new String(this.defMetaDataRepo) );
		((UserBean) t).setRoleID(this.roleID);
		((UserBean) t).setGroupID(this.groupID);
        ((UserBean) t).setPrivileges( new HBRTasks.Helper(this.taskMask));
        return (t);
    }

    public void setIndicators(Boolean[] indicators) {
        // Replaces the mask with a new Helper built from the array, dropping any Helper passed
        // earlier to setPrivileges.
        taskMask = new HBRTasks.Helper(indicators);
    }

    public Boolean[] getIndicators() {
        return taskMask.getIndicators();
    }
    public void setPrivileges(HBRTasks.Helper th){
        // Stores the caller's Helper by reference, so changes the caller later makes through that
        // object show up in this bean.
        this.taskMask = th;
    }

    public HBRTasks.Helper getPrivileges() {
        return taskMask;
    }
    public String getToken(){
        return this.token;
    }
    public void setToken(String token){
        this.token = token;
    }

    public void setSMTPHost(String smtpHost) {
        this.smtpHost = smtpHost;
    }

    public String getSMTPHost() {
        return smtpHost;
    }

    public void setExtEmailAddr(String extEmailAddr) {
        this.extEmailAddr = extEmailAddr;
    }

    public String getExtEmailAddr() {
        return extEmailAddr;
    }

}
