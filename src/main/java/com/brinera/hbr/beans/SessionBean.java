/*
 * Holds the connection and identity details of one user session: user id and name, server name,
 * port, servlet location, password and token, an alternate user with its own token, an untyped
 * cssUser object and a plnApp string. It also keeps a minimum access level and an EAS admin flag.
 * No value is checked or derived; each setter stores its argument as given.
 */
package com.brinera.hbr.beans;

public class SessionBean {
	protected String userID;
	protected String serverName;
	protected String port;
	protected String servletLoc;
	protected String userName;
	protected String password;
	protected String token;
	protected String alternateUser;
	protected String altUserToken;
	/**
	 * Typed as Object, so callers must cast it back to whatever type they stored.
	 */
	protected Object cssUser;
	protected String plnApp;

	/**
	 * The access levels are plain ints 0, 1 and 2, and setMinimumAccessLevel accepts any int, not
	 * only these three.
	 */
	public final static int ACCESS_ADMIN = 0;
	public final static int ACCESS_DESIGN = 1;
	public final static int ACCESS_LAUNCH = 2;

	/**
	 * A new session starts at ACCESS_ADMIN (0) until setMinimumAccessLevel is called.
	 */
	private int minimumAccessLevel = ACCESS_ADMIN;

	private boolean isEasAdmin = false;
	
	public Object getCssUser() {
		return cssUser;
	}

	public void setCssUser(Object cssUser) {
		this.cssUser = cssUser;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getServletLoc() {
		return servletLoc;
	}

	public void setServletLoc(String servletLoc) {
		this.servletLoc = servletLoc;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Prints only the user id, server name, port, servlet location and user name. The password,
	 * tokens, alternate user, plnApp and access settings are left out, and unset fields appear as
	 * "null".
	 */
	public String toString2() {
		StringBuilder buf = new StringBuilder();
		buf.append("User ID = ");
		buf.append(getUserID()).append(",");
		buf.append("Server Name = ");
		buf.append(getServerName()).append(",");
		buf.append("Port = ");
		buf.append(getPort()).append(",");
		buf.append("Servlet Loc = ");
		buf.append(getServletLoc()).append(",");
		buf.append("User Name = ");
		buf.append(getUserName());
		return buf.toString();
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getAlternateUser() {
		return alternateUser;
	}

	public void setAlternateUser(String alternateUser) {
		this.alternateUser = alternateUser;
	}

	public String getAltUserToken() {
		return altUserToken;
	}

	public void setPlnApp(String plnApp) {
		this.plnApp = plnApp;
	}

	public String getPlnApp() {
		return plnApp;
	}

	public void setAltUserToken(String altUserToken) {
		this.altUserToken = altUserToken;
	}

	public void setMinimumAccessLevel(int minimumAccessLevel) {
		this.minimumAccessLevel = minimumAccessLevel;
	}

	public int getMinimumAccessLevel() {
		return minimumAccessLevel;
	}

	// whether the user is an EAS admin
	public boolean isEasAdmin() {
		return isEasAdmin;
	}

	public void setEasAdmin(boolean isEasAdmin) {
		this.isEasAdmin = isEasAdmin;
	}
}
