/*
 * Holds the connection and identity settings for one session: server, application and database
 * names, OLAP server credentials, planning user, token, session number and RMI port, plus an
 * opaque planning bean object. Callers fill it through the constructor, the grouped setters
 * (setOLAP, setPlanningUser, setLocation, setPluginData) or the single-field setters, and read it
 * back through the getters. Equality and hashing use only the application, user and planning
 * session, so keys that differ only in server, database or credentials count as the same key. The
 * server, port and app name fields are static, so every instance shares them.
 */
package com.brinera.hbr.api.thin;

public class HBRServerKey implements Cloneable {
	public static final String kDefaultApp = "_HBR_";

	public static final String kDefaultDB = "_HBR_";

	/**
	 * Static, like the next two fields, so a write through setServer, setHBRPort, setHBRAppName or
	 * the seven-argument constructor changes the value that every instance returns.
	 */
	protected static String m_server = "localhost";

	protected static String m_hbrport = "10080";

	protected static String m_hbrappname = "eas";

	protected String m_application = null;

	protected String m_database = null;

	protected String m_olap_server;

	protected String m_olap_user;

	protected String m_olap_password;

	protected String m_offline_app = "";

	protected String m_user = "";

	protected String m_user_id = null;

	protected String m_user_password = null;

	/**
	 * Defaults to the four-character text null, not a null reference, and so does the token below.
	 */
	protected String m_planning_server = "null";

	protected String m_planning_token = "null";

	protected String m_planning_rmiport = "11333";

	protected int m_planning_session = -1;

	protected Object m_planningBean = null;

	public HBRServerKey() {

	}

	public HBRServerKey(String server, String app, String db, String user,
			String user_id, String token, int session) {
		// A null or empty application or database name is replaced with _HBR_, so neither field is
		// null or empty right after this constructor.
		if ((app == null) || (app.equals("")))
			app = "_HBR_";

		if ((db == null) || (db.equals("")))
			db = "_HBR_";

		// This assigns the shared static server, so constructing any key changes the server seen
		// by all existing keys.
		m_server = server;
		m_application = app;
		m_database = db;
		m_user = user;
		m_user_id = user_id;
		m_planning_token = token;
		m_planning_session = session;
	}

	public void setOLAP(String server, String user, String password) {
		m_olap_server = server;
		m_olap_user = user;
		m_olap_password = password;
	}

	public void setPlanningUser(String user, String user_id, String token,
			int session) {
		// The user name is kept when the new one is null or empty. The id, token and session are
		// always overwritten, even with null.
		if ((user != null) && (user.length() > 0)) {
			m_user = user;
		}
		m_user_id = user_id;
		m_planning_token = token;
		m_planning_session = session;
	}

	public void setPlanningPassword(String password) {
		m_user_password = password;
	}

	public String getOLAP() {
		// Joins server, user and password with slashes, and a field that was never set shows as
		// the text null. For example, server db1 with nothing else set gives db1/null/null.
		return m_olap_server + "/" + m_olap_user + "/"
				+ m_olap_password;
	}

	public void setLocation(String planningServer, String planningApp, String db) {
		m_planning_server = planningServer;
		m_application = planningApp;
		m_database = db;
	}

	public void setPluginData(String planningServer, String rmiPort,
			String planningApp, String olapServer, String olapUser,
			String olapPassword) {
		m_planning_server = planningServer;
		m_planning_rmiport = rmiPort;
		m_application = planningApp;
		m_olap_server = olapServer;
		m_olap_user = olapUser;
		m_olap_password = olapPassword;
	}

	public void setPlanningBean(Object bean) {
		m_planningBean = bean;
	}

	public Object getPlanningBean() {
		return m_planningBean;
	}

	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof HBRServerKey))
			return false;

		HBRServerKey hbrKey = (HBRServerKey) o;

		if (m_planning_session != hbrKey.m_planning_session)
			return false;
		// Null-safe comparisons: two nulls match, but a null and a non-null value do not.
		if (m_application != null ? !m_application.equals(hbrKey.m_application)
				: hbrKey.m_application != null)
			return false;
		if (m_user != null ? !m_user.equals(hbrKey.m_user)
				: hbrKey.m_user != null)
			return false;

		return true;
	}

	public int hashCode() {
		int result;

		// Uses the same three fields as equals, so equal keys hash alike. With both names null and
		// session 5 the result is 29 * (29 * 0 + 0) + 5 = 5.
		result = (m_application != null ? m_application.hashCode() : 0);
		result = 29 * result + (m_user != null ? m_user.hashCode() : 0);
		result = 29 * result + m_planning_session;
		return result;
	}

	public Object clone() {
		Object o = null;
		try {
			// The class implements Cloneable, so super.clone does not throw here. It returns a
			// shallow copy whose strings and planning bean are shared with this key.
			o = super.clone();
		} catch (CloneNotSupportedException e) {
		}

		((HBRServerKey) o).m_application = m_application;
		((HBRServerKey) o).m_database = m_database;
		((HBRServerKey) o).m_olap_server = m_olap_server;
		((HBRServerKey) o).m_olap_user = m_olap_user;
		((HBRServerKey) o).m_olap_password = m_olap_password;
		((HBRServerKey) o).m_user = m_user;
		((HBRServerKey) o).m_user_id = m_user_id;
		((HBRServerKey) o).m_user_password = m_user_password;
		((HBRServerKey) o).m_planning_server = m_planning_server;
		((HBRServerKey) o).m_planning_token = m_planning_token;
		((HBRServerKey) o).m_planning_rmiport = m_planning_rmiport;
		((HBRServerKey) o).m_planning_session = m_planning_session;
		return o;
	}

	public String getServer() {
		return m_server;
	}

	public String getApplication() {
		return m_application;
	}

	public String getDatabase() {
		return m_database;
	}

	public String getUser() {
		return m_user;
	}

	public String getUserId() {
		return m_user_id;
	}

	public String getPlnToken() {
		return m_planning_token;
	}

	public String getHBRPort() {
		return m_hbrport;
	}

	public String getHBRAppName() {
		return m_hbrappname;
	}

	public String getOlapServer() {
		return m_olap_server;
	}

	public String getOlapUser() {
		return m_olap_user;
	}

	public String getOlapPswd() {
		return m_olap_password;
	}

	public String getUserPswd() {
		return m_user_password;
	}

	public String getPlnServer() {
		return m_planning_server;
	}

	public String getPlnRMIport() {
		return m_planning_rmiport;
	}

	public String getOfflineApp() {
		return m_offline_app;
	}

	public void setServer(String srv) {
		m_server = srv;
	}

	public void setApplication(String app) {
		m_application = app;
	}

	public void setDatabase(String db) {
		m_database = db;
	}

	public void setUser(String user) {
		m_user = user;
	}

	public void setUserId(String userId) {
		m_user_id = userId;
	}

	public void setPlnToken(String token) {
		m_planning_token = token;
	}

	public void setHBRPort(String port) {
		m_hbrport = port;
	}

	public void setHBRAppName(String appName) {
		m_hbrappname = appName;
	}

	public void setOlapServer(String srv) {
		m_olap_server = srv;
	}

	public void setOlapUser(String user) {
		m_olap_user = user;
	}

	public void setOlapPswd(String pwd) {
		m_olap_password = pwd;
	}

	public void setUserPswd(String pwd) {
		m_user_password = pwd;
	}

	public void setPlnServer(String srv) {
		m_planning_server = srv;
	}

	public void setPlnRMIport(String port) {
		m_planning_rmiport = port;
	}
}
