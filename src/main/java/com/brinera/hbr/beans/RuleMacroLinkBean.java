/*
 * Pairs a rule id with a macro id as a value object: two links are equal, and hash alike, exactly
 * when both ids match. XML export and import go through XmlUtil under a "RuleMacroLink" element.
 */
package com.brinera.hbr.beans;

import com.brinera.hbr.excp.XMLException;
import com.brinera.hbr.xml.XmlUtil;

import java.io.Serializable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class RuleMacroLinkBean implements XMLTransfer, Serializable, Cloneable {
	static final long serialVersionUID = 232913873242093668L;

	public int ruleID;
	public int macroID;
	
	public final static String XML_ROOT_NAME = "RuleMacroLink";

	public RuleMacroLinkBean() {
		ruleID = 0;
		macroID = 0;
	}

	public RuleMacroLinkBean(int ruleID, int macroID) {
		this.ruleID = ruleID;
		this.macroID = macroID;
	}

	public int getRuleID() {
		return ruleID;
	}

	public void setRuleID(int ruleID) {
		this.ruleID = ruleID;
	}

	public int getMacroID() {
		return macroID;
	}

	public void setMacroID(int macroID) {
		this.macroID = macroID;
	}

	public String toString() {
		StringBuilder buf = new StringBuilder();

		buf.append("Rule ID = ");
		buf.append(ruleID);
		buf.append(",");
		buf.append("Macro ID = ");
		buf.append(macroID).append("\n");

		return buf.toString();
	}

	public Element generateXML(Document doc) throws XMLException {
		Element root = doc.createElement(XML_ROOT_NAME);
		new XmlUtil().generateXML(root, this);
		return root;
	}

	public void importXML(Element element) throws XMLException {
		new XmlUtil().buildSingleObject(element, this);
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj instanceof RuleMacroLinkBean) {
			RuleMacroLinkBean rmlb = (RuleMacroLinkBean) obj;
			return (ruleID == rmlb.ruleID && macroID == rmlb.macroID);
		}

		return false;
	}

	public int hashCode() {
		// Uses the same two ids that equals compares, so equal links always hash alike; rule 2
		// with macro 5 hashes to 31*2+5 = 67.
		return 31 * ruleID + macroID;
	}

	public Object clone() {
		Object obj = null;
		try {
			// Object.clone cannot throw here because the class implements Cloneable, so the result
			// is never null. A shallow copy is complete because both fields are ints.
			obj = super.clone();
		} catch (CloneNotSupportedException cnse) {
		}
		return obj;
	}

}
