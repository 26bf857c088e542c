/*
 * Holds repository database connection settings (type, server, port, instance, database, user,
 * password, pool, URL, repository version), along with a calculation-manager flag and a
 * ConnectionInfoBean. equals and hashCode decide when two settings point at the same repository.
 * Server, instance, database and pool names compare without regard to case, while port, user and
 * password must match exactly. The server is compared by its resolved network address when lookup
 * succeeds, so two host names for one machine count as equal. The URL, the flag and the connection
 * info take no part in equality.
 */
package com.brinera.hbr.beans;

import java.net.InetAddress;
import java.util.Locale;

public class AdminBean {
    private int dbType;
    private String dbServerName;
    private String port;
    private String instance;
    private String dbName;
    private String userName;
    private String password;
    private String poolName;
    private int repoVersion;
    private String url;
    public static final int RepoGraphical = 2;
    public static final int RepoCromwell = 1;
    public static final int repoCurrent = 0;
    private boolean asCalcMgr = false;
    private ConnectionInfoBean connectInfo;
    
    public AdminBean(){

    }
    
    public int getDbType() {
        return dbType;
    }

    public void setDbType(int dbType) {
        this.dbType = dbType;
    }

    public String getDbServerName() {
        return dbServerName;
    }

    public void setDbServerName(String dbServerName) {
        this.dbServerName = dbServerName;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getInstance() {
        return instance;
    }

    public void setInstance(String instance) {
        this.instance = instance;
    }

    public String getDbName() {
        return dbName;
    }

    public void setDbName(String dbName) {
        this.dbName = dbName;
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

    public String getPoolName() {
        return poolName;
    }

    public void setPoolName(String poolName) {
        this.poolName = poolName;
    }

    public int getRepoVersion() {
        return repoVersion;
    }

    public void setRepoVersion(int repoVersion) {
        this.repoVersion = repoVersion;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }    
    
    /**
     * Builds a comma-separated list of label = value pairs ending in a newline; it leaves out the
     * password, URL and repository version.
     */
    public String toString2() {
        StringBuffer buf = new StringBuffer();
        buf.append("DB Type = " + getDbType()).append(",");
        buf.append("Server Name = " + getDbServerName()).append(",");
        buf.append("Port = " + getPort()).append(",");
        buf.append("Instance = " + getInstance()).append(",");
        buf.append("DB Name = " + getDbName()).append(",");
        buf.append("User Name = " + getUserName()).append(",");
        buf.append("Poolname = " + getPoolName()).append("\n");
        return buf.toString();
    }

	public boolean equals (Object anObject) {
		if (this == anObject) {
			return true;
		}
 
		if (!(anObject instanceof AdminBean)) {
			return false;
		}
 
		AdminBean adminBean = (AdminBean)anObject;
		if (dbType != adminBean.dbType)
			return false;
		if (repoVersion != adminBean.repoVersion)
			return false;
		if (dbName != null ? !dbName.equalsIgnoreCase(adminBean.dbName) : adminBean.dbName != null)
			return false;
		// InetAddress.getByName may query a name service, so equals and hashCode can block on the
		// network. Any lookup failure is swallowed and leaves that address null.
		InetAddress addr1 = null, addr2 = null;
		try
		{
			addr1 = InetAddress.getByName(dbServerName);
			addr2 = InetAddress.getByName(adminBean.dbServerName);
		}
		catch(Exception e){}
		// When the first address resolved, the two addresses must be equal. Otherwise the second
		// must also be unresolved, and the raw server names must match ignoring case, with a null
		// matching only a null.
		if (addr1 != null ? !addr1.equals(addr2) : (addr2 != null || (dbServerName != null ? !dbServerName.equalsIgnoreCase(adminBean.dbServerName) : adminBean.dbServerName != null)))
			return false;
		if (instance != null ? !instance.equalsIgnoreCase(adminBean.instance) : adminBean.instance != null)
			return false;
		if (password != null ? !password.equals(adminBean.password) : adminBean.password != null)
			return false;
		if (poolName != null ? !poolName.equalsIgnoreCase(adminBean.poolName) : adminBean.poolName != null)
			return false;
		if (port != null ? !port.equals(adminBean.port) : adminBean.port != null)
			return false;
		if (userName != null ? !userName.equals(adminBean.userName) : adminBean.userName != null)
			return false;

		return true;
	}

	public int hashCode() {
		int result;
		InetAddress addr = null;
		try
		{
			addr = InetAddress.getByName(dbServerName);
		}
		catch(Exception e){}
		// Mirrors equals: names that equals compares ignoring case are lowercased with Locale.ROOT
		// before hashing, and the server adds its address hash when it resolves. For example, with
		// a null address and a null server name, dbType 2 gives 29 * 2 + 0 = 58, and a null port
		// then gives 29 * 58 = 1682.
		result = 29 * dbType +  (addr != null ? addr.hashCode() : (dbServerName != null ? dbServerName.toLowerCase(Locale.ROOT).hashCode() : 0));
		result = 29 * result +  (port != null ? port.hashCode() : 0);
		result = 29 * result +  (instance != null ? instance.toLowerCase(Locale.ROOT).hashCode() : 0);
		result = 29 * result +  (dbName != null ? dbName.toLowerCase(Locale.ROOT).hashCode() : 0);
		result = 29 * result +  (userName != null ? userName.hashCode() : 0);
		result = 29 * result +  (password != null ? password.hashCode() : 0);
		result = 29 * result +  (poolName != null ? poolName.toLowerCase(Locale.ROOT).hashCode() : 0);
		result = 29 * result +  repoVersion;
		return result;
	}

    public void setAsCalcMgr(boolean asCalcMgr) {
        this.asCalcMgr = asCalcMgr;
    }

    public boolean getAsCalcMgr() {
        return asCalcMgr;
    }

	public void setConnectInfo(ConnectionInfoBean connectInfo) {
		this.connectInfo = connectInfo;
	}

	public ConnectionInfoBean getConnectInfo() {
		return connectInfo;
	}

}
