/* Stand-in for the planning application's Java API (com.brinera.planning): a small in-process replacement for this project's tests and runs. */
package com.brinera.planning;

import com.brinera.css.CSSException;
import com.brinera.css.CSSSystem;
import com.brinera.css.common.CSSUserIF;
import com.brinera.planning.sql.HspCube;
import com.brinera.planning.sql.HspEnumeration;
import com.brinera.planning.sql.HspSQL;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Map;

/**
 * The planning server: its applications, read once from the data file named by the system
 * property "hbr.planning.file" (default: the sample /hbr-planning.txt on the classpath). Other
 * settings: "hbr.planning.server" (this server's name, default localhost) and
 * "hbr.planning.rmiport" (its RMI registry port, default 11333). Logins are checked by the
 * security stand-in (com.brinera.css).
 * <p>
 * Data file: UTF-8 text, one record a line, fields split by '|', '#' starts a comment line. Names
 * are matched ignoring case. Records refer to an application, dimension, parent or smart list
 * defined on an earlier line.
 * <pre>
 * app|&lt;application&gt;|&lt;KEY&gt;=&lt;value&gt;|...   keys: OLAP_SERVER, OLAP_APPLICATION, OLAP_USERNAME,
 *     OLAP_PASSWORD, CLUSTER (default "Default"), MULTI_CURRENCY (true/false); any other key is
 *     readable through HspJS.getAppProperty
 * plantype|&lt;app&gt;|&lt;id: 1, 2, 4, ...&gt;|&lt;plan type name&gt;|&lt;OLAP cube&gt;|&lt;kind: 0 plain, 1 workforce, 2 capex&gt;
 * aliastable|&lt;app&gt;|&lt;alias table&gt;
 * dimension|&lt;app&gt;|&lt;id below 1000; 30 = currency&gt;|&lt;name&gt;|&lt;sparse|dense&gt;|&lt;sum of the plan type ids using it&gt;|&lt;aliases&gt;
 * member|&lt;app&gt;|&lt;dimension&gt;|&lt;member&gt;|&lt;parent, empty = top level&gt;|&lt;aliases&gt;
 * smartlist|&lt;app&gt;|&lt;id&gt;|&lt;name&gt;
 * entry|&lt;app&gt;|&lt;smart list&gt;|&lt;id&gt;|&lt;name&gt;|&lt;label&gt;
 * uservar|&lt;app&gt;|&lt;id&gt;|&lt;name&gt;|&lt;dimension&gt;
 * uservalue|&lt;app&gt;|&lt;user variable&gt;|&lt;login name&gt;|&lt;member&gt;
 * subvar|&lt;app&gt;|&lt;plan type id, 0 = the whole application&gt;|&lt;name&gt;|&lt;value&gt;
 * </pre>
 * Aliases (optional): table=alias;table=alias. Members get ids 1000, 1001, ... in file order; a
 * dimension's id is also the id of its top member.
 */
public class HspJSHomeImpl implements HspJSHome {

	private static HspJSHomeImpl staticHome;

	/** upper-cased name -> HspAppInfo */
	private final Hashtable apps = new Hashtable();

	private final HspSQL systemSQL = new HspSQL();

	/** @throws IllegalStateException when the data file cannot be read */
	public static synchronized HspJSHomeImpl getStaticHome() {
		if (staticHome == null) {
			String path = System.getProperty("hbr.planning.file");
			try {
				InputStream in = path != null ? new FileInputStream(path) : HspJSHomeImpl.class.getResourceAsStream("/hbr-planning.txt");
				if (in == null)
					throw new IOException("not found");
				HspJSHomeImpl home = new HspJSHomeImpl();
				home.load(new BufferedReader(new InputStreamReader(in, "UTF-8")));
				staticHome = home;
			} catch (IOException e) {
				throw new IllegalStateException("Cannot read the planning data " + (path == null ? "/hbr-planning.txt" : path) + ": "
						+ e.getMessage(), e);
			}
		}
		return staticHome;
	}

	/** The same home as getStaticHome(); the flag is not read. */
	public static HspJSHomeImpl getStaticHome(boolean unused) {
		return getStaticHome();
	}

	public String getHBRPlanningServer() {
		return System.getProperty("hbr.planning.server", "localhost");
	}

	public int getCommonRMIPort() {
		return Integer.getInteger("hbr.planning.rmiport", 11333).intValue();
	}

	public HspAppInfo getAppInfoByApp(String appName) {
		return appName == null ? null : (HspAppInfo) apps.get(appName.toUpperCase());
	}

	public Object getApplicationEntry(String appName) {
		return getAppInfoByApp(appName);
	}

	public String getClusterByAppName(String appName) {
		HspAppInfo app = getAppInfoByApp(appName);
		return app == null ? null : app.props.getProperty("CLUSTER", "Default");
	}

	/** The planning system database. */
	public HspSQL getSystemDBSQLInstance() {
		return systemSQL;
	}

	/**
	 * Checks credentials with the security stand-in: keys ending in "token", or in "username" and
	 * "password".
	 */
	static CSSUserIF authenticate(Map credentials) throws LoginException {
		try {
			CSSUserIF user = CSSSystem.getInstance().getCSSAPI().authenticate(credentials);
			if (user == null)
				throw new LoginException("Login refused");
			return user;
		} catch (CSSException e) {
			throw new LoginException(e.getMessage());
		}
	}

	private void load(BufferedReader r) throws IOException {
		try {
			String line;
			for (int n = 1; (line = r.readLine()) != null; n++) {
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#"))
					continue;
				String[] f = line.split("\\|", -1);
				for (int i = 0; i < f.length; i++)
					f[i] = f[i].trim();
				try {
					record(f);
				} catch (RuntimeException e) {
					throw new IOException("line " + n + ": " + e);
				}
			}
		} finally {
			r.close();
		}
	}

	private void record(String[] f) {
		String kind = f[0];
		if (kind.equals("app")) {
			HspAppInfo app = new HspAppInfo(f[1]);
			for (int i = 2; i < f.length; i++) {
				int eq = f[i].indexOf('=');
				app.props.setProperty(f[i].substring(0, eq).trim(), f[i].substring(eq + 1).trim());
			}
			apps.put(f[1].toUpperCase(), app);
			return;
		}
		HspAppInfo app = getAppInfoByApp(f[1]);
		if (app == null)
			throw new IllegalArgumentException("unknown application " + f[1]);
		if (kind.equals("plantype")) {
			app.cubes.add(new HspCube(Integer.parseInt(f[2]), f[3], f[4], Integer.parseInt(f[5])));
		} else if (kind.equals("aliastable")) {
			app.aliasTables.add(f[2]);
		} else if (kind.equals("dimension")) {
			app.addDim(Integer.parseInt(f[2]), f[3], f[4].equalsIgnoreCase("sparse"), Integer.parseInt(f[5]), aliases(f, 6));
		} else if (kind.equals("member")) {
			app.addMember(f[2], f[3], f[4], aliases(f, 5));
		} else if (kind.equals("smartlist")) {
			HspAppInfo.SmartList s = new HspAppInfo.SmartList();
			s.id = Integer.parseInt(f[2]);
			s.name = f[3];
			app.smartLists.add(s);
		} else if (kind.equals("entry")) {
			HspAppInfo.SmartList s = null;
			for (int i = 0; i < app.smartLists.size() && s == null; i++)
				if (((HspAppInfo.SmartList) app.smartLists.get(i)).name.equalsIgnoreCase(f[2]))
					s = (HspAppInfo.SmartList) app.smartLists.get(i);
			if (s == null)
				throw new IllegalArgumentException("unknown smart list " + f[2]);
			s.entries.add(new HspEnumeration.Entry(Integer.parseInt(f[3]), f[4], f.length > 5 ? f[5] : ""));
		} else if (kind.equals("uservar")) {
			HspAppInfo.UserVar v = new HspAppInfo.UserVar();
			v.id = Integer.parseInt(f[2]);
			v.name = f[3];
			v.dim = app.dim(f[4]);
			if (v.dim == null)
				throw new IllegalArgumentException("unknown dimension " + f[4]);
			app.userVars.add(v);
		} else if (kind.equals("uservalue")) {
			HspAppInfo.UserVar v = app.userVar(f[2]);
			HspAppInfo.Mbr m = v == null ? null : (HspAppInfo.Mbr) v.dim.byName.get(f[4].toUpperCase());
			if (m == null)
				throw new IllegalArgumentException("unknown user variable or member: " + f[2] + ", " + f[4]);
			v.values.put(f[3].toUpperCase(), m);
		} else if (kind.equals("subvar")) {
			app.subVars.add(new String[] { String.valueOf(Integer.parseInt(f[2])), f[3], f[4] });
		} else {
			throw new IllegalArgumentException("unknown record " + kind);
		}
	}

	private static Hashtable aliases(String[] f, int i) {
		Hashtable h = new Hashtable();
		String[] pairs = i < f.length ? f[i].split(";") : new String[0];
		for (int j = 0; j < pairs.length; j++) {
			int eq = pairs[j].indexOf('=');
			if (eq > 0)
				h.put(pairs[j].substring(0, eq).trim(), pairs[j].substring(eq + 1).trim());
		}
		return h;
	}
}
