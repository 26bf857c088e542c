/* Stand-in for the planning application's Java API (com.brinera.planning): a small in-process replacement for this project's tests and runs. */
package com.brinera.planning;

import com.brinera.planning.sql.HspCube;
import com.brinera.planning.sql.HspEnumeration;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

/**
 * One planning application as read from the data file (see HspJSHomeImpl): its properties, plan
 * types, alias tables, dimensions with their member trees, smart lists, user variables and
 * substitution variables. It also evaluates member selections and [[ ]] expressions on that data.
 */
public class HspAppInfo {

	final String name;
	final Properties props = new Properties();
	/** HspCube, one per plan type, in file order */
	final Vector cubes = new Vector();
	/** String */
	final Vector aliasTables = new Vector();
	/** Dim */
	final Vector dims = new Vector();
	/** SmartList */
	final Vector smartLists = new Vector();
	/** UserVar */
	final Vector userVars = new Vector();
	/** String[] {plan type id ("0" = application), name, value} */
	final Vector subVars = new Vector();
	/** Integer id -> Mbr */
	final Hashtable members = new Hashtable();
	private int nextMemberId = 1000;

	private static final List FUNCTIONS = Arrays.asList(new String[] { "CHILDREN", "DESCENDANTS", "LVL0DESCENDANTS", "ANCESTORS",
			"SIBLINGS", "PARENTS" });

	static class Dim {
		int id;
		String name;
		boolean sparse;
		/** bits of the plan types that use it */
		int planTypes;
		Mbr root;
		/** upper-cased name -> Mbr, the root included */
		Hashtable byName = new Hashtable();
	}

	static class Mbr {
		int id;
		String name;
		Dim dim;
		Mbr parent;
		Vector children = new Vector();
		/** alias table -> alias */
		Hashtable aliases;
	}

	static class SmartList {
		int id;
		String name;
		/** HspEnumeration.Entry */
		Vector entries = new Vector();
	}

	static class UserVar {
		int id;
		String name;
		Dim dim;
		/** upper-cased login name -> Mbr */
		Hashtable values = new Hashtable();
	}

	HspAppInfo(String name) {
		this.name = name;
	}

	public String getOLAPServer() {
		return props.getProperty("OLAP_SERVER");
	}

	public String getOLAPUserName() {
		return props.getProperty("OLAP_USERNAME");
	}

	public String getOLAPPassword() {
		return props.getProperty("OLAP_PASSWORD");
	}

	// ---- building (used by the loader) ----

	void addDim(int id, String dimName, boolean sparse, int planTypes, Hashtable aliases) {
		if (id >= 1000 || dim(id) != null || dim(dimName) != null)
			throw new IllegalArgumentException("dimension id must be new and below 1000, name new: " + dimName);
		Dim d = new Dim();
		d.id = id;
		d.name = dimName;
		d.sparse = sparse;
		d.planTypes = planTypes;
		d.root = new Mbr();
		d.root.id = id;
		d.root.name = dimName;
		d.root.dim = d;
		d.root.aliases = aliases;
		d.byName.put(dimName.toUpperCase(), d.root);
		dims.add(d);
	}

	void addMember(String dimName, String mbrName, String parentName, Hashtable aliases) {
		Dim d = dim(dimName);
		if (d == null)
			throw new IllegalArgumentException("unknown dimension " + dimName);
		Mbr parent = parentName.length() == 0 ? d.root : (Mbr) d.byName.get(parentName.toUpperCase());
		if (parent == null || d.byName.get(mbrName.toUpperCase()) != null)
			throw new IllegalArgumentException("parent must be defined before, member must be new: " + mbrName);
		Mbr m = new Mbr();
		m.id = nextMemberId++;
		m.name = mbrName;
		m.dim = d;
		m.parent = parent;
		m.aliases = aliases;
		parent.children.add(m);
		d.byName.put(mbrName.toUpperCase(), m);
		members.put(new Integer(m.id), m);
	}

	// ---- look-ups ----

	HspCube cube(String planTypeName) {
		for (int i = 0; i < cubes.size(); i++) {
			HspCube c = (HspCube) cubes.get(i);
			if (c.getPlanTypeName().equalsIgnoreCase(planTypeName))
				return c;
		}
		return null;
	}

	HspCube cube(int planType) {
		for (int i = 0; i < cubes.size(); i++) {
			HspCube c = (HspCube) cubes.get(i);
			if (c.getPlanType() == planType)
				return c;
		}
		return null;
	}

	Dim dim(int id) {
		for (int i = 0; i < dims.size(); i++)
			if (((Dim) dims.get(i)).id == id)
				return (Dim) dims.get(i);
		return null;
	}

	Dim dim(String dimName) {
		for (int i = 0; i < dims.size(); i++)
			if (((Dim) dims.get(i)).name.equalsIgnoreCase(dimName))
				return (Dim) dims.get(i);
		return null;
	}

	/** The dimensions of a plan type, in file order; plan type 0 gives all. */
	Vector dims(int planType) {
		Vector v = new Vector();
		for (int i = 0; i < dims.size(); i++) {
			Dim d = (Dim) dims.get(i);
			if (planType == 0 || (d.planTypes & planType) != 0)
				v.add(d);
		}
		return v;
	}

	/** A member (or dimension) by name among the dimensions of a plan type (0 = all). */
	Mbr member(int planType, String mbrName) {
		Vector v = dims(planType);
		for (int i = 0; i < v.size(); i++) {
			Mbr m = (Mbr) ((Dim) v.get(i)).byName.get(mbrName.toUpperCase());
			if (m != null)
				return m;
		}
		return null;
	}

	/** A substitution variable's value: the plan type's own first, then the application's. */
	String subVar(int planType, String varName) {
		String appValue = null;
		for (int i = 0; i < subVars.size(); i++) {
			String[] v = (String[]) subVars.get(i);
			if (!v[1].equalsIgnoreCase(varName))
				continue;
			if (planType != 0 && v[0].equals(String.valueOf(planType)))
				return v[2];
			if (v[0].equals("0"))
				appValue = v[2];
		}
		return appValue;
	}

	UserVar userVar(String varName) {
		for (int i = 0; i < userVars.size(); i++)
			if (((UserVar) userVars.get(i)).name.equalsIgnoreCase(varName))
				return (UserVar) userVars.get(i);
		return null;
	}

	HspEnumeration enumeration(SmartList s) {
		return new HspEnumeration(s.id, s.name, (HspEnumeration.Entry[]) s.entries.toArray(new HspEnumeration.Entry[0]));
	}

	// ---- evaluation ----

	/**
	 * Evaluates a comma-separated member selection in a dimension (null = any dimension of the plan
	 * type). An item is a member name (quoted or not), "&var" (a substitution variable holding a
	 * member name), or Function(member) with Function one of Children, Descendants, Ancestors,
	 * Siblings, Parents, Lvl0Descendants, each also with a leading "I" that adds the member itself
	 * (a leading "@" is ignored). The result keeps the order found, without repeats.
	 * 
	 * @throws IllegalArgumentException for an unknown member, dimension or function
	 */
	Vector select(String dimName, int planType, String selection) {
		Dim d = null;
		if (dimName != null && dimName.length() > 0) {
			d = dim(dimName);
			if (d == null || (planType != 0 && (d.planTypes & planType) == 0))
				throw new IllegalArgumentException("Unknown dimension " + dimName + " in plan type " + planType);
		}
		Vector result = new Vector();
		String[] items = split(selection);
		for (int i = 0; i < items.length; i++) {
			Vector v = selectItem(d, planType, items[i]);
			for (int j = 0; j < v.size(); j++)
				if (!result.contains(v.get(j)))
					result.add(v.get(j));
		}
		return result;
	}

	private Vector selectItem(Dim d, int planType, String item) {
		Vector v = new Vector();
		int p = item.indexOf('(');
		if (p <= 0 || !item.endsWith(")") || item.startsWith("\"")) {
			v.add(find(d, planType, item));
			return v;
		}
		String fn = item.substring(0, p).trim().toUpperCase();
		if (fn.startsWith("@"))
			fn = fn.substring(1);
		boolean self = fn.startsWith("I");
		String base = self ? fn.substring(1) : fn;
		if (!FUNCTIONS.contains(base))
			throw new IllegalArgumentException("Unknown member function " + item.substring(0, p));
		Mbr m = find(d, planType, item.substring(p + 1, item.length() - 1));
		if (self)
			v.add(m);
		if (base.equals("CHILDREN")) {
			v.addAll(m.children);
		} else if (base.equals("DESCENDANTS")) {
			addDescendants(m, v, false);
		} else if (base.equals("LVL0DESCENDANTS")) {
			if (!m.children.isEmpty())
				v.remove(m);
			addDescendants(m, v, true);
		} else if (base.equals("ANCESTORS")) {
			for (Mbr a = m.parent; a != null; a = a.parent)
				v.add(a);
		} else if (base.equals("SIBLINGS")) {
			if (m.parent != null)
				v.clear(); // in outline order, the member itself in its place
			for (int i = 0; m.parent != null && i < m.parent.children.size(); i++)
				if (self || m.parent.children.get(i) != m)
					v.add(m.parent.children.get(i));
		} else if (m.parent != null) { // PARENTS
			v.add(m.parent);
		}
		return v;
	}

	private static void addDescendants(Mbr m, Vector v, boolean leavesOnly) {
		for (int i = 0; i < m.children.size(); i++) {
			Mbr c = (Mbr) m.children.get(i);
			if (!leavesOnly || c.children.isEmpty())
				v.add(c);
			addDescendants(c, v, leavesOnly);
		}
	}

	private Mbr find(Dim d, int planType, String text) {
		String mbrName = HspUtils.removeQuotes(text.trim());
		if (mbrName.startsWith("&")) {
			String value = subVar(planType, mbrName.substring(1));
			if (value == null)
				throw new IllegalArgumentException("Unknown substitution variable " + mbrName);
			mbrName = HspUtils.removeQuotes(value);
		}
		Mbr m = d != null ? (Mbr) d.byName.get(mbrName.toUpperCase()) : member(planType, mbrName);
		if (m == null)
			throw new IllegalArgumentException("Unknown member " + mbrName + (d != null ? " in dimension " + d.name : ""));
		return m;
	}

	/**
	 * Evaluates the text of a [[ ]] expression for a user: a comma-separated list whose items are
	 * UserVariable(name) (the member the user chose for that user variable), a member selection item
	 * as in select (any dimension of the application), or other text, which is kept as it is. Members
	 * come back as double-quoted names; the items are joined with ",".
	 */
	String evaluate(String expr, String user) {
		String[] items = split(expr);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < items.length; i++) {
			String item = items[i];
			Vector v;
			if (item.toUpperCase().startsWith("USERVARIABLE(") && item.endsWith(")")) {
				String varName = HspUtils.removeQuotes(item.substring(13, item.length() - 1).trim());
				UserVar uv = userVar(varName);
				Mbr m = uv == null || user == null ? null : (Mbr) uv.values.get(user.toUpperCase());
				if (m == null)
					throw new IllegalArgumentException("No value of user variable " + varName + " for " + user);
				v = new Vector();
				v.add(m);
			} else if (item.indexOf('(') > 0 || item.startsWith("&") || member(0, HspUtils.removeQuotes(item)) != null) {
				v = select(null, 0, item);
			} else {
				v = null;
			}
			if (i > 0)
				sb.append(',');
			if (v == null)
				sb.append(item);
			else
				sb.append(join(quoted(v), ","));
		}
		return sb.toString();
	}

	/** The members' names, each in double quotes. */
	static String[] quoted(Vector mbrs) {
		String[] names = new String[mbrs.size()];
		for (int i = 0; i < names.length; i++)
			names[i] = "\"" + ((Mbr) mbrs.get(i)).name + "\"";
		return names;
	}

	private static String join(String[] s, String sep) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length; i++)
			sb.append(i > 0 ? sep : "").append(s[i]);
		return sb.toString();
	}

	/** Splits at the commas outside double quotes and parentheses; items are trimmed, empty ones dropped. */
	static String[] split(String s) {
		Vector v = new Vector();
		if (s == null)
			return new String[0];
		int depth = 0, start = 0;
		boolean quote = false;
		for (int i = 0; i <= s.length(); i++) {
			char c = i < s.length() ? s.charAt(i) : 0;
			if (c == '"')
				quote = !quote;
			else if (!quote && c == '(')
				depth++;
			else if (!quote && c == ')')
				depth--;
			else if (i == s.length() || (!quote && depth <= 0 && c == ',')) {
				String item = s.substring(start, i).trim();
				if (item.length() > 0)
					v.add(item);
				start = i + 1;
			}
		}
		return (String[]) v.toArray(new String[0]);
	}
}
