package com.brinera.hbr.api;

import com.brinera.hbr.beans.UserBean;

/**
 * API access to the User inside of Hbr.
 */
public class User extends SecurityCore
{
	private UserBean user;
	/**
	 * The same bean goes to the superclass and is kept here for the user-specific getters.
	 */
	public User(UserBean bean)
	{
		super(bean);
		user = bean;
	}
		
	public User(String name, User creatingUser)
	{	
		
		// This is backed by a new, empty UserBean. Only the name is set here.
		user = new UserBean();
		setCore(user);
		super.setName(name);
	}
	public UserBean getUserBean()
	{
		return user;
	}
	
	/**
	 * access the external id string from the user
	 */
	public String getExternalUser()
	{
		return user.getExternalID();
	}
			
	/**
	 * access the locale string off of the user.
	 */
	public String getLocale()
	{
		return user.getLocale();
	}
	
	/**
	 * access the eMail address associated with the user
	 */	
	public String getEmailAddress()
	{
		return user.getEmailAddress();
	}
	
	/**
	 * is this user active?
	 */
	public boolean getStatus()
	{
		return user.getStatus();
	}
	
	public int getDefaultProjectID()
	{
		return user.getDefaultProjectID();
	}
	
	public String getDefaultMetadataRepo()
	{
		return user.getDefMetaDataRepo();
	}
		
	public String getRoleID()
	{
		return user.getRoleID();
	}
	
	public String getGroupID()
	{
		return user.getGroupID();
	}
	
	/**
	 * SessionClient.updateUserConnect passes this token in place of a password.
	 */
	public String getToken()
	{
		return getUserBean().getToken();
	}

}
