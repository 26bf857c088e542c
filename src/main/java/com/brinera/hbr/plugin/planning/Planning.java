/*
 * Translates Planning connection info into Essbase connection info so that subclasses can hand
 * their work to an Essbase delegate. updateConnectionHashes rebuilds two tables from the current
 * thread's session plugin data: Planning server to RMI port, and server/application key to a
 * PlanningAppInfo that holds the Essbase server, user, password and an optional offline
 * application. makeEssConnectionInfo refreshes those tables on every call and then rewrites a
 * Planning connect string into an Essbase one. convertLocation and getEssbaseDBElement are built
 * on that rewrite. Subclasses register the delegate through setEssbase, and connect and
 * setConnectionInfo forward to it only once it is set.
 */
package com.brinera.hbr.plugin.planning;

import com.brinera.hbr.beans.ConnectionInfoBean;
import com.brinera.hbr.beans.PluginData;
import com.brinera.hbr.common.ConfigurationManager;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.core.HBRSession;
import com.brinera.hbr.core.MetadataElement;
import com.brinera.hbr.core.Plugin;
import com.brinera.hbr.core.SessionManager;
import com.brinera.hbr.excp.ConnectionException;
import com.brinera.hbr.excp.ExceptionAdapter;
import com.brinera.hbr.excp.ExceptionSeverity;
import com.brinera.hbr.plugin.essbase.Essbase;
import com.brinera.hbr.plugin.essbase.EssbaseMetadata;
import com.brinera.hbr.plugin.essbase.EssbaseMetadataDBElement;
import com.brinera.planning.HspHBRBean;
import com.brinera.planning.HyperionPlanningBeanFactory;

import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Vector;

public abstract class Planning implements Plugin {

	/**
	 * Cleared by setConnectionInfo whenever the new connection info is null, the stored one is
	 * null, or the two differ by equals.
	 */
	public boolean connected = false;
	
	/**
	 * Used both as the key for this plugin's rows in the session data and as the first
	 * connect-string element that marks a Planning connection (matched ignoring case).
	 */
	public final String PLUGIN_TYPE = "Planning";

	/**
	 * Maps a Planning server name to its RMI port string, built from "RMI" rows; stays null until
	 * updateConnectionHashes runs.
	 */
	private Hashtable rmiHash;

	/**
	 * Maps a PlanningAppInfo.Key to its PlanningAppInfo, built from "APP" rows.
	 */
	private Hashtable appHash;

	private HBRLogger logger = new HBRLogger(Planning.class.getName());

	private Essbase essbase = null;
	
	// keep token for planning authentication

	ConnectionInfoBean connectionInfo;

	/**
	 * Finds the "HspBeanFactory" entry in the RMI registry at server and port, creates a bean and
	 * logs it in with the token and application. Any failure, including a port that parseInt
	 * rejects, is logged and rethrown as a ConnectionException. If the factory returns null, null
	 * is returned without a login.
	 */
	public HspHBRBean getHspHBRBean(String server, String rmiPort,
			String token, String app) throws Exception {

		HspHBRBean hspHBRBean = null;

		try {
			Registry registry = LocateRegistry.getRegistry(server, Integer
					.parseInt(rmiPort));
			HyperionPlanningBeanFactory beanFactory = (HyperionPlanningBeanFactory) registry
					.lookup("HspBeanFactory");
			hspHBRBean = beanFactory.createHspHBRBean();
			if (hspHBRBean != null) {
				hspHBRBean.HALogin(server, token, app);
			}
		} catch (Exception e) {
			// One message argument made of the three values joined by colons, for example
			// "plnsrv:11333:Fin".
			String[] args = { server + ":" + rmiPort + ":" + app };
			logger.warningExit("CONN100", args);
			throw new ConnectionException("CONN100", args,
					ExceptionSeverity.WARNING, e);
		}

		return hspHBRBean;
	}

	public void connect(ConnectionInfoBean connectionInfo)
			throws ConnectionException {
		// The info is stored, and forwarded to the delegate, before the connection is opened.
		setConnectionInfo(connectionInfo);
		connect();
	}

	public void connect() throws ConnectionException {
		if (essbase != null) {
			essbase.connect();
		}
	}

	public ConnectionInfoBean getConnectionInfo() {
		return connectionInfo;
	}

	public void setConnectionInfo(ConnectionInfoBean connectionInfo) {
		if (this.connectionInfo == null || connectionInfo == null
				|| !this.connectionInfo.equals(connectionInfo))
			connected = false;

		this.connectionInfo = (ConnectionInfoBean) connectionInfo.clone();

		// Update the Essbase ConnectionInfoBean if the Essbase object has been instantiated
		if (essbase != null)
			essbase.setConnectionInfo(makeEssConnectionInfo(connectionInfo));
	}

	/**
	 * Requires updateConnectionHashes to have run first. Reads the server and application from
	 * connect-string positions 1 and 2, then throws unless the server has an RMI row and the
	 * application is in the session's Planning access table.
	 */
	public void validateLaunchAccess(ConnectionInfoBean launchConnectionInfo) {
		
		Hashtable plnAppInfo = SessionManager.getInstance().getPlanningAccessHash();
		ConnectionInfoBean hbrSvrApp = launchConnectionInfo;
		String svr = "";
		String app = "";
		String[] cs = hbrSvrApp.getConnectString();
		// With fewer than three elements, both lookups use empty-string keys.
		if (cs.length >= 3) {
			svr = cs[1];
			app = cs[2];
		}
		Object acl = rmiHash.get(svr);
		Object appAccess = plnAppInfo.get(app);
		if (acl == null || appAccess == null){
			// the user access is not granted
			
			throw new ExceptionAdapter(new Exception());
			
		}
		
	}
	
	/**
	 * Replaces both tables on every call. The first element of each row chooses the table: a
	 * prefix of "RMI" or "APP" decides, and rows with any other prefix are ignored.
	 */
	public void updateConnectionHashes() {
		rmiHash = new Hashtable();
		appHash = new Hashtable();
		HBRSession session = SessionManager.getInstance().getSession(
				Thread.currentThread());
		Vector pluginDataList = session.getPluginTypeData(PLUGIN_TYPE);
		for (int i = 0; i < pluginDataList.size(); i++) {
			String[] pluginData = ((PluginData) pluginDataList
					.get(i)).getObject();
			if (pluginData[0].startsWith("RMI"))
				updateRMIHash(pluginData);
			else if (pluginData[0].startsWith("APP"))
				updateAPPHash(pluginData);
		}
	}

	public Hashtable getRMIHash() {
		return rmiHash;
	}

	public Hashtable getAPPHash() {
		return appHash;
	}

	private void updateRMIHash(String[] rmiData) {
		try {
			// Row layout is [tag, server, port]. A short row throws and is only logged, and a
			// later row for the same server overwrites the earlier one.
			rmiHash.put(rmiData[1], rmiData[2]);
		} catch (Exception e) {
			logger.warning("HSP007", rmiData);
		}
	}

	private void updateAPPHash(String[] appData) {
		try {
			// Row layout is [tag, plnSvr, plnApp, essSvr, essUsr, essPwd, offlineApp?]. Rows with
			// fewer than six elements are logged and skipped.
			PlanningAppInfo planningAppInfo = new PlanningAppInfo(appData);
			appHash.put(planningAppInfo.getKey(), planningAppInfo);
		} catch (Exception e) {
			// mask the Essbase password before logging
			String[] logData = appData.clone();
			// Only the logged clone is masked, and only when a password position exists.
			if (logData.length > 5)
				logData[5] = "****";
			logger.warning("HSP007", logData);
		}
	}

	/**
	 * Needs at least six elements. A seventh element that is not empty becomes the offline
	 * application.
	 */
	public static class PlanningAppInfo {
		public PlanningAppInfo(String[] appData) {
			key = new Key(appData[1], appData[2]);
			essSvr = appData[3];
			essUsr = appData[4];
			essPwd = appData[5];
			if (appData.length > 6 && appData[6].length() > 0)
				offlineApp = appData[6];
		}

		public String getEssSvr() {
			return essSvr;
		}

		public String getEssUsr() {
			return essUsr;
		}

		public String getOfflineApp() {
			return offlineApp;
		}
		
		public void setOfflineApp(String val) {
			this.offlineApp = val;
		}
		
		public String getEssPwd() {
			return essPwd;
		}

		public Key getKey() {
			return key;
		}

		public String getPlnSvr() {
			return key.getPlnSvr();
		}

		public String getPlnApp() {
			return key.getPlnApp();
		}

		/**
		 * Equality ignores case on both parts, so ("SRV","Fin") equals ("srv","FIN") and either
		 * finds the same appHash entry.
		 */
		public static class Key {
			public Key(String server, String application) {
				plnSvr = server;
				plnApp = application;
			}
			public String getPlnSvr() {
				return plnSvr;
			}
			public String getPlnApp() {
				return plnApp;
			}
			public boolean equals(Object o) {
				if (this == o)
					return true;
				if (!(o instanceof Key))
					return false;
				final Key key = (Key) o;
				if (!plnApp.equalsIgnoreCase(key.plnApp))
					return false;
				if (!plnSvr.equalsIgnoreCase(key.plnSvr))
					return false;
				return true;
			}
			/**
			 * Must agree with the case-insensitive equals, so each part is hashed on folded
			 * characters, not with String.hashCode.
			 */
			public int hashCode() {
				int result;
				result = foldedHash(plnSvr);
				result = 29 * result + foldedHash(plnApp);
				return result;
			}
			private static int foldedHash(String s) {
				int h = 0;
				for (int i = 0; i < s.length(); i++)
					h = 31 * h + Character.toLowerCase(Character.toUpperCase(s.charAt(i)));
				return h;
			}

			private String plnSvr;
			private String plnApp;
		}

		private Key key;
		private String essSvr;
		private String essUsr;
		private String essPwd;
		private String offlineApp;

	} // end class PlanningAppInfo

	public PlanningAppInfo getAppInfo(String planningServer,
			String planningApp) {
		// The Key is built from the raw arguments, so the lookup ignores case.
		return (PlanningAppInfo) appHash.get(new PlanningAppInfo.Key(
				planningServer, planningApp));
	}
	
	/*
	 * this method retrieves the first app info read, it is used to
	 * generate an Essbase info when no specific one is looked up
	 */
	public PlanningAppInfo get1stAppInfo() {
		PlanningAppInfo pai = null;
		if (!appHash.isEmpty()) {
			Collection planningAppInfoCollection = appHash.values();
			PlanningAppInfo[] planningAppInfoArray = (PlanningAppInfo[]) planningAppInfoCollection
					.toArray(new PlanningAppInfo[] {});
			if (planningAppInfoArray != null && planningAppInfoArray.length > 0) 
				pai = planningAppInfoArray[0];
		}
		return pai;
	}
	
	/**
	 * Each subclass constructor calls this. Until it does, connect does nothing and
	 * setConnectionInfo forwards nothing.
	 */
	public void setEssbase(Essbase essbase) {
		this.essbase = essbase;
	}

	/**
	 * @param location
	 *            The rules location map to be converted
	 * @return The converted string of the location map
	 */
	public String convertLocation(String location) {

		// Mapped as makeEssConnectionInfo maps it, so a sequence step's converted location is the
		// key its Essbase connection is stored under.
		ConnectionInfoBean cib = new ConnectionInfoBean();
		// The location is parsed into a connect string and passed through the same rewrite. A
		// non-Planning location comes back as the flattened clone.
		cib.setConnectionStringByUnflattened(location);
		return makeEssConnectionInfo(cib).getFlattenedConnectionString();
	}

	/**
	 * Works on a clone and rewrites it only when element 0 is "Planning" (any case); otherwise the
	 * clone is returned unchanged. In offline mode the first app info from appHash is used
	 * whatever server and application were asked for.
	 */
	public ConnectionInfoBean makeEssConnectionInfo(
			ConnectionInfoBean originalConnectionInfo) {

		ConnectionInfoBean essbaseConnInfo = (ConnectionInfoBean) originalConnectionInfo
				.clone();

		// update the HashTables from the current HBRSession
		updateConnectionHashes();

		String[] connectString = originalConnectionInfo.getConnectString();
		// Planning ?
		if (connectString[0].equalsIgnoreCase(PLUGIN_TYPE)) {

			// yes
			PlanningAppInfo planningAppInfo = null;
			/*
			 * in an offline environment the first available app info is
			 * used; it may contain an offline application to be used instead
			 * of the original one
			 */
			if (ConfigurationManager.isOffline()) 
				planningAppInfo = get1stAppInfo();
			else
				planningAppInfo = getAppInfo(connectString[1],
						connectString[2]);
			
			if (planningAppInfo != null) {
				String[] elements = essbaseConnInfo.getConnectString();
				// Example: ["Planning","plnsrv","Fin"] with essSvr "esssrv" becomes
				// ["Essbase","esssrv","Fin"]. Position 2 keeps the Planning application unless a
				// non-blank offline application replaces it.
				elements[0] = "Essbase";
				elements[1] = planningAppInfo.getEssSvr();
				
				if (planningAppInfo.getOfflineApp() != null
						&& planningAppInfo.getOfflineApp().trim().length() > 0)
					elements[2] = planningAppInfo.getOfflineApp();
				
				essbaseConnInfo.setConnectString(elements);
				essbaseConnInfo.setPassword(planningAppInfo.getEssPwd());
				essbaseConnInfo.setUserName(planningAppInfo.getEssUsr());
				// The token is emptied, and the credentials come from the application row.
				essbaseConnInfo.setToken(""); 
			} else {
				// When no application row matches, the failure carries the original flattened
				// string with code CONN008.
				throw new ExceptionAdapter(new ConnectionException("CONN008",
						new Object[] { originalConnectionInfo.getFlattenedConnectionString() }));
			}

		}
		return essbaseConnInfo;
	}	


	/*
	 * Creates an Essbase metadata and connects to Essbase to get an Essbase
	 * DB element that is used for interacting with Essbase.
	 */
	public MetadataElement getEssbaseDBElement(ConnectionInfoBean originalConnectionInfo) {
		// Caches one EssbaseMetadata per flattened Essbase connection string in the session's
		// metadata table. A connect failure is logged and null is returned.
		EssbaseMetadataDBElement rootEssElem = null;

		ConnectionInfoBean hbrServerAndApp = (ConnectionInfoBean) originalConnectionInfo
				.clone();
		ConnectionInfoBean essbaseConnInfo = makeEssConnectionInfo(hbrServerAndApp);
		HBRSession hbrSession = SessionManager.getInstance().getSession(
				Thread.currentThread());

		String essConnectStr = essbaseConnInfo.getFlattenedConnectionString();
		Hashtable metaDataHash = hbrSession.getMetadataHash();
		EssbaseMetadata mdata = (EssbaseMetadata) metaDataHash
				.get(essbaseConnInfo.getFlattenedConnectionString());

		if (mdata == null) {
			mdata = (EssbaseMetadata) hbrSession
			.getMetadataForImpl(EssbaseMetadata.class.getName());
			// The cache entry is stored before connecting, so later calls reuse this metadata even
			// if this connect fails.
			metaDataHash.put(essConnectStr, mdata);
		}

		try {
			mdata.connect(essbaseConnInfo);
			rootEssElem = (EssbaseMetadataDBElement) mdata
					.getConnectedRootElement(essConnectStr);
		} catch (Exception e) {
			logger.logStackTrace("CONN001", e);
		}

		return rootEssElem;
	}

}
