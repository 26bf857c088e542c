/*
 * Holds a connection string split into parts, with a user name, password and token, and converts
 * between the part array and a slash-joined string. equals and hashCode cover the parts, user and
 * password but not the token, while clone copies all four.
 */
package com.brinera.hbr.beans;

import com.brinera.hbr.common.Util;

import java.util.Arrays;

public class ConnectionInfoBean {
    private String[] connectString;
    private String userName;
    private String password;
    private String token = "";
    public static final String SEPARATOR = "/";

    public String[] getConnectString() {
        return connectString;
    }

    public void setConnectString(String[] connectString) {
        this.connectString = connectString;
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

	public boolean equals (Object anObject) {
		if (this == anObject) {
			return true;
		}
 
		if (!(anObject instanceof ConnectionInfoBean)) {
			return false;
		}
 
		ConnectionInfoBean connectionInfoBean = (ConnectionInfoBean)anObject;
		// Arrays.equals compares element by element, so part order matters, and two null arrays
		// match.
		if (!Arrays.equals(connectString,connectionInfoBean.connectString))
			return false;
		if (password != null ? !password.equals(connectionInfoBean.password) : connectionInfoBean.password != null)
			return false;
		if (userName != null ? !userName.equals(connectionInfoBean.userName) : connectionInfoBean.userName != null)
			return false;

		return true;
	}

	public int hashCode() {
		int result;
		result = (userName != null ? userName.hashCode() : 0);
		result = 29 * result +  (password != null ? password.hashCode() : 0);
		// Part hashes are summed, which ignores order. Equal arrays still give equal sums, so this
		// stays consistent with equals.
		if (connectString != null)
		{
			for (int i=0;i<connectString.length;i++)
				result += connectString[i].hashCode();
		}
		return result;
	}

	public Object clone()
	{
		ConnectionInfoBean connectionInfo = new ConnectionInfoBean();
		connectionInfo.userName = userName;
		connectionInfo.password = password;
		connectionInfo.token = token;
		// The clone gets its own array, so replacing a part in one bean leaves the other
		// unchanged; the strings themselves are shared.
		if (connectString != null)
		{
			connectionInfo.connectString = new String[connectString.length];
			System.arraycopy(connectString,0,connectionInfo.connectString,0,connectString.length);
		}
		return connectionInfo;
	}

	public static String[] unflattenConnectionString(String connString)
	{
		return Util.split(connString, SEPARATOR);
	}

	public static String flattenConnectionString(String[] connStrings)
	{
		StringBuffer buf = new StringBuffer();
		if (connStrings != null && connStrings.length > 0)
		{
			// Appends every part except the last with a trailing slash, then the last part on its
			// own. For example, {a, b, c} appends a/, then b/, then c, giving a/b/c. Null or empty
			// input gives an empty string.
			for (int i=0;i<connStrings.length-1;i++)
				buf.append(connStrings[i] + SEPARATOR);
			buf.append(connStrings[connStrings.length-1]);
		}
		return buf.toString();
	}

	public void setConnectionStringByUnflattened(String connString)
	{
		connectString = Util.split(connString, SEPARATOR);
	}

	public String getFlattenedConnectionString()
	{
		StringBuffer buf = new StringBuffer();
		if (connectString != null && connectString.length > 0)
		{
			for (int i=0;i<connectString.length;i++)
			{
				// Puts a slash before every part except the first, which produces the same text as
				// flattenConnectionString.
				if (i != 0)
					buf.append(SEPARATOR);
				buf.append(connectString[i]); 
			}
		}
		return buf.toString();
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}

}
