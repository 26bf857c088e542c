/*
 * Holds a user name, password, server name, session bean name and an external flag. These are
 * filled through one of four argument-taking constructors, the no-argument one, or the setters.
 * Fields a constructor does not take keep their initial values: an empty password and false for
 * external.
 */
package com.brinera.hbr.beans;

public class UserServerListBean
{
    private String userName = "";
    private String userPwd = "";
    private String serverName = "";
    private String sessionBean = "";
    private boolean external = false;

    /**
     * Leaves the password empty, so isDefaultValue reports true for a bean built here; the same
     * holds for the three-string constructor that takes external.
     */
    public UserServerListBean(String userName, String serverName, String sessionBean)
    {
        this.userName = userName;
        this.serverName = serverName;
        this.sessionBean = sessionBean;
    }

    public UserServerListBean(String userName, String serverName, String userPwd, String sessionBean)
    {
        this.userName = userName;
        this.serverName = serverName;
        this.sessionBean = sessionBean;
        this.userPwd = userPwd;
    }

        public UserServerListBean(String userName, String serverName, String sessionBean, boolean external)
		{
			this.userName = userName;
			this.serverName = serverName;
			this.sessionBean = sessionBean;
            this.external = external;
		}
        
    public UserServerListBean(String userName, String serverName, String userPwd, String sessionBean, boolean external)
    {
        this.userName = userName;
        this.serverName = serverName;
        this.sessionBean = sessionBean;
        this.userPwd = userPwd;
        this.external = external;
    }

    public UserServerListBean()
    {    

    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }
    public String getUserName()
    {
        return userName;
    }
    public void setPassword(String userPwd)
    {
        this.userPwd = userPwd;
    }
    public String getPassword()
    {
        return userPwd;
    }        
    public void setServerName(String serverName)
    {
        this.serverName = serverName;
    }
    public String getServerName()
    {
        return serverName;
    }
    public void setSessionBean(String sessionBean)
    {
        this.sessionBean = sessionBean;
    }
    public String getSessionBean()
    {
        return sessionBean;
    }
    public void setExternal(boolean external)
    {
        this.external = external;
    }
    public boolean isExternal()
    {
        return external;
    }        

    /**
     * Treats a bean as default exactly when its password is the empty string; obj and its password
     * must be non-null, because equals is called on the password.
     */
    public static boolean isDefaultValue(UserServerListBean obj){
        boolean isDefault = false;

        if (obj.getPassword().equals("")){
            isDefault = true;
        }
        return isDefault;
    }

    /**
     * Always returns true, independent of any bean.
     */
    public static boolean isDefaultPropertyCheckingSupported() {
        return true;
    }
}
