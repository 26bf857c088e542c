/* Stand-in for the calc-manager library's calc-script conversion (com.brinera.calcmgr.core): turns a
   script into the rule XML the host imports, asking the host's fix resolver for the dimension of
   each FIX member. */
package com.brinera.calcmgr.core;

import java.io.StringReader;
import java.util.Enumeration;
import java.util.Properties;

import com.brinera.calcmgr.common.Util;
import com.brinera.calcmgr.interfaces.IFixResolver;
import com.brinera.calcmgr.plugin.essbase.calcscript.CLBParse;
import com.brinera.calcmgr.plugin.essbase.calcscript.ParseException;
import com.brinera.calcmgr.plugin.essbase.calcscript.SimpleNode;

public class CalcScriptParseHelper {

	/** Checks the script; throws when it does not parse. */
	public void parse(String script) throws ParseException {
		new CLBParse(new StringReader(script)).Input();
	}

	/**
	 * Gives
	 * <pre>
	 * &lt;rules&gt;&lt;rule name="ruleName" id="ruleId"&gt;
	 *   &lt;property name="application"&gt;app&lt;/property&gt; &lt;property name="plantype"&gt;planType&lt;/property&gt; (then props, if any)
	 *   &lt;fix&gt;&lt;member dimension="Year"&gt;Jan&lt;/member&gt;... (nested fix elements) &lt;/fix&gt;
	 *   &lt;script&gt;script&lt;/script&gt;
	 * &lt;/rule&gt;&lt;/rules&gt;
	 * </pre>
	 * one fix element per FIX statement, nested as in the script. A member starting with { or &amp;
	 * is resolved as a variable, any other as a member; a null resolver or answer gives "".
	 */
	public String Script2Rule(String ruleName, String app, String planType, String script, int ruleId,
			Properties props, IFixResolver resolver) throws ParseException {
		SimpleNode root = new CLBParse(new StringReader(script)).Input();
		StringBuilder xml = new StringBuilder("<rules><rule name=\"");
		xml.append(Util.xmlEscape(ruleName)).append("\" id=\"").append(ruleId).append("\">");
		appendProperty(xml, "application", app);
		appendProperty(xml, "plantype", planType);
		if (props != null) {
			for (Enumeration e = props.propertyNames(); e.hasMoreElements();) {
				String key = (String) e.nextElement();
				appendProperty(xml, key, props.getProperty(key));
			}
		}
		appendFixes(xml, root, resolver);
		xml.append("<script>").append(Util.xmlEscape(script)).append("</script></rule></rules>");
		return xml.toString();
	}

	private static void appendProperty(StringBuilder xml, String name, String value) {
		if (value != null && value.length() > 0) {
			xml.append("<property name=\"").append(Util.xmlEscape(name)).append("\">");
			xml.append(Util.xmlEscape(value)).append("</property>");
		}
	}

	private static void appendFixes(StringBuilder xml, SimpleNode node, IFixResolver resolver) {
		for (int i = 0; i < node.jjtGetNumChildren(); i++) {
			SimpleNode fix = node.jjtGetChild(i);
			String[] members = fix.getMembers();
			xml.append("<fix>");
			for (int j = 0; j < members.length; j++) {
				String m = members[j];
				String dim = null;
				if (resolver != null) {
					dim = (m.charAt(0) == '{' || m.charAt(0) == '&') ? resolver.getDimensionForVariable(m)
							: resolver.getDimensionForMember(m);
				}
				xml.append("<member dimension=\"").append(Util.xmlEscape(dim == null ? "" : dim)).append("\">");
				xml.append(Util.xmlEscape(m)).append("</member>");
			}
			appendFixes(xml, fix, resolver);
			xml.append("</fix>");
		}
	}
}
