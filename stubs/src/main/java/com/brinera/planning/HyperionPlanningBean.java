/* Stand-in for the planning application's Java API (com.brinera.planning): a small in-process replacement for this project's tests and runs. */
package com.brinera.planning;

import com.brinera.css.common.CSSUserIF;
import com.brinera.planning.sql.HspCube;
import com.brinera.planning.sql.HspDimension;
import com.brinera.planning.sql.HspMember;
import com.brinera.planning.sql.HspUserVariable;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * A user's session with one planning application, in this JVM. Logins are checked by the
 * security stand-in. The look-ups below need a login; without one they throw
 * IllegalStateException.
 */
public class HyperionPlanningBean {

	private static int lastSessionId = 0;

	private final HspJSHome home;
	private HspAppInfo app;
	private String user;
	private String token;
	private int sessionId = -1;

	public HyperionPlanningBean() {
		this(HspJSHomeImpl.getStaticHome());
	}

	public HyperionPlanningBean(HspJSHome home) {
		this.home = home;
	}

	/** Logs in with a user name and password; the server name is not read. */
	public void Login(String server, String userName, String password, String appName) throws LoginException {
		Map credentials = new HashMap();
		credentials.put("username", userName);
		credentials.put("password", password);
		login(credentials, appName);
	}

	/**
	 * Logs in with credentials as the security stand-in reads them (a key ending in "token").
	 * 
	 * @return false when the credentials are refused
	 * @throws InvalidApplicationException for an unknown application
	 */
	public boolean Login(Map credentials, String appName) throws LoginException {
		try {
			login(credentials, appName);
			return true;
		} catch (InvalidApplicationException e) {
			throw e;
		} catch (LoginException e) {
			return false;
		}
	}

	/** Logs in with a security token; a non-null cluster must be the application's. */
	public void Login(String ssoToken, String appName, String cluster) throws LoginException {
		if (cluster != null && home.getApplicationEntry(appName) != null && !cluster.equalsIgnoreCase(home.getClusterByAppName(appName)))
			throw new LoginException("Application " + appName + " is not in cluster " + cluster);
		Map credentials = new HashMap();
		credentials.put("token", ssoToken);
		login(credentials, appName);
	}

	private void login(Map credentials, String appName) throws LoginException {
		HspAppInfo a = (HspAppInfo) home.getApplicationEntry(appName);
		if (a == null)
			throw new InvalidApplicationException(appName);
		CSSUserIF u = HspJSHomeImpl.authenticate(credentials);
		synchronized (HyperionPlanningBean.class) {
			sessionId = ++lastSessionId;
		}
		app = a;
		user = u.getLoginName();
		token = u.getToken();
	}

	public boolean IsValid() {
		return app != null;
	}

	public void LogOff() {
		app = null;
	}

	public int getSessionId() {
		return sessionId;
	}

	public String GetSSOToken() {
		return token;
	}

	/** The application's name, or null when not logged in. */
	public String getCurrentApplication() {
		return app == null ? null : app.name;
	}

	public HspJSHome getHspJSHome() {
		return home;
	}

	public HspJS getHspJS() {
		return new HspJS(app());
	}

	private HspAppInfo app() {
		if (app == null)
			throw new IllegalStateException("Not logged in to a planning application");
		return app;
	}

	// ---- plan types ----

	/** The plan types (HspCube). */
	public Vector getCubes() {
		return new Vector(app().cubes);
	}

	/** The plan type of that name, or null. */
	public HspCube getCube(String planTypeName) {
		return app().cube(planTypeName);
	}

	/** The plan type with that id, or null. */
	public HspCube getCubeByPlanType(int planType) {
		return app().cube(planType);
	}

	/** The ids of all plan types, or-ed. */
	public int getValidPlanTypes() {
		int mask = 0;
		for (int i = 0; i < app().cubes.size(); i++)
			mask |= ((HspCube) app.cubes.get(i)).getPlanType();
		return mask;
	}

	/** Rows [plan type id, name]. */
	public String[][] getPlanTypeInfo() {
		String[][] rows = new String[app().cubes.size()][];
		for (int i = 0; i < rows.length; i++) {
			HspCube c = (HspCube) app.cubes.get(i);
			rows[i] = new String[] { String.valueOf(c.getPlanType()), c.getPlanTypeName() };
		}
		return rows;
	}

	/** Capex is enabled and supported when the application has a capex plan type (kind 2). */
	public boolean isCapexEnabled() {
		return hasKind(2);
	}

	public boolean isCapexSupported() {
		return hasKind(2);
	}

	/** Workforce is enabled and supported when the application has a workforce plan type (kind 1). */
	public boolean isWorkforceEnabled() {
		return hasKind(1);
	}

	public boolean isWorkforceSupported() {
		return hasKind(1);
	}

	private boolean hasKind(int kind) {
		for (int i = 0; i < app().cubes.size(); i++)
			if (((HspCube) app.cubes.get(i)).getType() == kind)
				return true;
		return false;
	}

	// ---- variables ----

	/**
	 * Rows [name, value] of the substitution variables of a plan type of the named application
	 * (plan type 0: the application-wide ones); null for an unknown application.
	 */
	public String[][] essListVariables(String appName, int planType) {
		app();
		HspAppInfo a = (HspAppInfo) home.getApplicationEntry(appName);
		if (a == null)
			return null;
		Vector rows = new Vector();
		for (int i = 0; i < a.subVars.size(); i++) {
			String[] v = (String[]) a.subVars.get(i);
			if (v[0].equals(String.valueOf(planType)))
				rows.add(new String[] { v[1], v[2] });
		}
		return (String[][]) rows.toArray(new String[0][]);
	}

	/** The plan type's value of a substitution variable, else the application's, else null. */
	public String getSubstitutionVariableValue(int planType, String varName) {
		return app().subVar(planType, varName);
	}

	/** The user variable of that name, or null. */
	public HspUserVariable getUserVariable(String varName) {
		HspAppInfo.UserVar v = app().userVar(varName);
		return v == null ? null : new HspUserVariable(v.id);
	}

	/** The member the logged-in user chose for the user variable, or null. */
	public HspMember getUserVariableValue(int varId) {
		for (int i = 0; i < app().userVars.size(); i++) {
			HspAppInfo.UserVar v = (HspAppInfo.UserVar) app.userVars.get(i);
			if (v.id == varId)
				return member((HspAppInfo.Mbr) v.values.get(user.toUpperCase()));
		}
		return null;
	}

	// ---- dimensions and members ----

	/** A member (or dimension) by name in the dimensions of the plan type, or null. */
	public HspMember getMemberByName(int planType, String mbrName) {
		return member(app().member(planType, mbrName));
	}

	/** The member with that id, when its dimension is in the plan type; else null. */
	public HspMember getMemberById(int planType, int id) {
		HspAppInfo.Mbr m = (HspAppInfo.Mbr) app().members.get(new Integer(id));
		if (m == null) {
			HspAppInfo.Dim d = app.dim(id);
			m = d == null ? null : d.root;
		}
		return m != null && (m.dim.planTypes & planType) != 0 ? member(m) : null;
	}

	/** A member of the dimension with that id (30 = currency), or null. */
	public HspMember getDimMember(int dimId, String mbrName) {
		HspAppInfo.Dim d = app().dim(dimId);
		return d == null ? null : member((HspAppInfo.Mbr) d.byName.get(mbrName.toUpperCase()));
	}

	/** The id of the first member having this alias in any alias table, or 0. */
	public int getMemberIdByAlias(String alias) {
		for (int i = 0; i < app().dims.size(); i++) {
			HspAppInfo.Dim d = (HspAppInfo.Dim) app.dims.get(i);
			int id = aliasId(d.root, alias);
			if (id != 0)
				return id;
		}
		return 0;
	}

	private static int aliasId(HspAppInfo.Mbr m, String alias) {
		if (m.aliases.containsValue(alias))
			return m.id;
		for (int i = 0; i < m.children.size(); i++) {
			int id = aliasId((HspAppInfo.Mbr) m.children.get(i), alias);
			if (id != 0)
				return id;
		}
		return 0;
	}

	/** True when the application's MULTI_CURRENCY property is true. */
	public boolean isMultiCurrency() {
		return "true".equalsIgnoreCase(app().props.getProperty("MULTI_CURRENCY"));
	}

	public HspDimension getDimension(int dimId) {
		return dimension(app().dim(dimId), 0);
	}

	/** The dimension when the plan type uses it, else null. */
	public HspDimension getDimension(int planType, int dimId) {
		return dimension(app().dim(dimId), planType);
	}

	public HspDimension getDimension(int planType, String dimName) {
		return dimension(app().dim(dimName), planType);
	}

	private static HspDimension dimension(HspAppInfo.Dim d, int planType) {
		return d == null || (planType != 0 && (d.planTypes & planType) == 0) ? null : new HspDimension(d.name);
	}

	private static HspMember member(HspAppInfo.Mbr m) {
		return m == null ? null : new HspMember(m.name, m.dim.id);
	}
}
