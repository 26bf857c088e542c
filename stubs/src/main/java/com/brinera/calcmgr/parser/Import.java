/* Stand-in for the calc-manager library's script import (com.brinera.calcmgr.parser): collects parsed
   calc scripts as templates and writes them out as the template XML the host imports. */
package com.brinera.calcmgr.parser;

import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Properties;

import com.brinera.calcmgr.common.Util;
import com.brinera.calcmgr.plugin.essbase.calcscript.SimpleNode;

public class Import {

	private final String app;
	private final String planType;
	private final StringBuilder templates = new StringBuilder();

	/** The templates go to app/planType; the third argument is not used by this stand-in. */
	public Import(String app, String planType, String user) {
		this.app = app;
		this.planType = planType;
	}

	/**
	 * Adds
	 * <pre>
	 * &lt;template name id application plantype&gt;
	 *   &lt;property name="k"&gt;v&lt;/property&gt;... (props, if any)
	 *   &lt;template_prompt name="parm1"&gt;&lt;property name="promptText"&gt;Entity&lt;/property&gt;&lt;/template_prompt&gt;...
	 *   &lt;script&gt;the printed script&lt;/script&gt;
	 * &lt;/template&gt;
	 * </pre>
	 * Each design-time prompt is "name" or "name;key=value" (the value may hold ";").
	 */
	public void importCalcScriptAsMacro(SimpleNode root, Properties props, String name, int id, String[] dtps) {
		templates.append("<template name=\"").append(Util.xmlEscape(name)).append("\" id=\"").append(id);
		templates.append("\" application=\"").append(Util.xmlEscape(app));
		templates.append("\" plantype=\"").append(Util.xmlEscape(planType)).append("\">");
		if (props != null) {
			for (Enumeration e = props.propertyNames(); e.hasMoreElements();) {
				String key = (String) e.nextElement();
				appendProperty(key, props.getProperty(key));
			}
		}
		for (int i = 0; dtps != null && i < dtps.length; i++) {
			String[] parts = dtps[i].split(";", 2);
			templates.append("<template_prompt name=\"").append(Util.xmlEscape(parts[0])).append("\">");
			if (parts.length > 1) {
				int eq = parts[1].indexOf('=');
				appendProperty(eq < 0 ? parts[1] : parts[1].substring(0, eq), eq < 0 ? "" : parts[1].substring(eq + 1));
			}
			templates.append("</template_prompt>");
		}
		templates.append("<script>").append(Util.xmlEscape(root.toString())).append("</script></template>");
	}

	/** Writes &lt;templates&gt; with every template added so far. */
	public void writeXML(PrintWriter pw) {
		pw.print("<templates>");
		pw.print(templates);
		pw.print("</templates>");
		pw.flush();
	}

	private void appendProperty(String name, String value) {
		templates.append("<property name=\"").append(Util.xmlEscape(name)).append("\">");
		templates.append(Util.xmlEscape(value)).append("</property>");
	}
}
