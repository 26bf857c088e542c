/* Stand-in for the planning application's Java API (com.brinera.planning): a small in-process replacement for this project's tests and runs. */
package com.brinera.planning;

import com.brinera.planning.sql.HspCube;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

/** The server side of HspHBRBean, on the data of HspJSHomeImpl.getStaticHome(). */
class HspHBRBeanImpl implements HspHBRBean {

	private HspAppInfo app;
	private String user;

	public void HALogin(String server, String token, String appName) throws LoginException {
		HspAppInfo a = HspJSHomeImpl.getStaticHome().getAppInfoByApp(appName);
		if (a == null)
			throw new InvalidApplicationException(appName);
		Map credentials = new HashMap();
		credentials.put("token", token);
		user = HspJSHomeImpl.authenticate(credentials).getLoginName();
		app = a;
	}

	public boolean IsValid() {
		return app != null;
	}

	public Locale getMyLocale() {
		return Locale.getDefault();
	}

	private HspAppInfo app() {
		if (app == null)
			throw new IllegalStateException("Not logged in to a planning application");
		return app;
	}

	private int planType(String planTypeName) {
		HspCube c = app().cube(planTypeName);
		if (c == null)
			throw new IllegalArgumentException("Unknown plan type " + planTypeName);
		return c.getPlanType();
	}

	public String evaluateMFExpression(String expression) {
		return app().evaluate(expression, user);
	}

	public String[] memberSelection(String dimension, String planTypeName, String selection, String exclude) {
		int pt = planType(planTypeName);
		Vector v = app.select(dimension, pt, selection);
		if (exclude != null)
			v.removeAll(app.select(dimension, pt, exclude));
		return HspAppInfo.quoted(v);
	}

	public String[] memberIntersection(String dimension, String planTypeName, String mbr, String expr, String exclude) {
		int pt = planType(planTypeName);
		Vector v = app.select(dimension, pt, mbr);
		v.retainAll(app.select(dimension, pt, expr));
		if (exclude != null)
			v.removeAll(app.select(dimension, pt, exclude));
		return HspAppInfo.quoted(v);
	}

	public String[] getEvaluatedMembersVectorFromString(String dimension, String planTypeName, String selection) {
		return HspAppInfo.quoted(app.select(dimension, planType(planTypeName), selection));
	}

	public String[] getAliasTbls() {
		return (String[]) app().aliasTables.toArray(new String[0]);
	}

	public String[] getAliases(int dimId, String mbrName, String[] tables) {
		HspAppInfo.Dim d = app().dim(dimId);
		HspAppInfo.Mbr m = d == null ? null : (HspAppInfo.Mbr) d.byName.get(mbrName.toUpperCase());
		String[] aliases = new String[tables.length];
		for (int i = 0; m != null && i < tables.length; i++)
			aliases[i] = (String) m.aliases.get(tables[i]);
		return aliases;
	}

	public String[][] getPlanTypeInfo() {
		String[][] rows = new String[app().cubes.size()][];
		for (int i = 0; i < rows.length; i++) {
			HspCube c = (HspCube) app.cubes.get(i);
			rows[i] = new String[] { String.valueOf(c.getPlanType()), c.getPlanTypeName(), c.getPlanTypeName() };
		}
		return rows;
	}

	public Vector getEnumerations() {
		Vector v = new Vector();
		for (int i = 0; i < app().smartLists.size(); i++)
			v.add(app.enumeration((HspAppInfo.SmartList) app.smartLists.get(i)));
		return v;
	}

	public String[][] getDimsInfo(int planType) {
		Vector dims = app().dims(planType);
		String[][] rows = new String[dims.size()][];
		for (int i = 0; i < rows.length; i++) {
			HspAppInfo.Dim d = (HspAppInfo.Dim) dims.get(i);
			rows[i] = new String[] { d.name, String.valueOf(d.id), d.sparse ? "1" : "0", String.valueOf(d.root.children.size()) };
		}
		return rows;
	}

	public String[][] getDimMembers(int dimId, int planType) {
		return getDimMembers(dimId, planType, 0, -1);
	}

	public String[][] getDimMembers(int dimId, int planType, int first, int count) {
		HspAppInfo.Dim d = app().dim(dimId);
		return d == null || (d.planTypes & planType) == 0 ? new String[0][] : rows(d.root.children, first, count);
	}

	public String[][] getChildMember(int dimId, int mbrId, int planType) {
		return getChildMember(dimId, mbrId, planType, 0, -1);
	}

	public String[][] getChildMember(int dimId, int mbrId, int planType, int start, int size) {
		HspAppInfo.Dim d = app().dim(dimId);
		HspAppInfo.Mbr m = d == null ? null : mbrId == dimId ? d.root : (HspAppInfo.Mbr) app.members.get(new Integer(mbrId));
		if (m == null || m.dim != d || (d.planTypes & planType) == 0)
			return new String[0][];
		return rows(m.children, start, size);
	}

	private static String[][] rows(Vector mbrs, int first, int count) {
		int from = Math.max(0, first);
		int to = count < 0 ? mbrs.size() : Math.min(mbrs.size(), from + count);
		String[][] rows = new String[Math.max(0, to - from)][];
		for (int i = from; i < to; i++) {
			HspAppInfo.Mbr m = (HspAppInfo.Mbr) mbrs.get(i);
			rows[i - from] = new String[] { m.name, String.valueOf(m.id), String.valueOf(m.children.size()) };
		}
		return rows;
	}
}
