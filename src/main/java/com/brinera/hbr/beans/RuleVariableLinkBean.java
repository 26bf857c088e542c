/*
 * Links a rule id to a variable id and carries that variable's display order and hide flag within
 * the rule. Identity and ordering use different fields: equals and hashCode look only at the two
 * ids, while compareTo sorts by varOrder alone. XML export and import go through XmlUtil under a
 * "RuleVariableLink" element.
 */
package com.brinera.hbr.beans;

import com.brinera.hbr.excp.XMLException;
import com.brinera.hbr.xml.XmlUtil;

import java.io.Serializable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class RuleVariableLinkBean implements XMLTransfer, Comparable,
		Serializable, Cloneable {
	static final long serialVersionUID = -1876422755035857517L;

	public int ruleID;
	public int variableID;
	public int varOrder;
	public boolean hideVar;

	public final static String XML_ROOT_NAME = "RuleVariableLink";

	/**
	 * Leaves every field at its Java default: ids and order 0, hideVar false.
	 */
	public RuleVariableLinkBean() {
	}

	public RuleVariableLinkBean(int ruleID, int variableID) {
		this.ruleID = ruleID;
		this.variableID = variableID;
	}

	public RuleVariableLinkBean(int ruleID, int variableID, int varOrder,
			boolean hideVar) {
		this.ruleID = ruleID;
		this.variableID = variableID;
		this.varOrder = varOrder;
		this.hideVar = hideVar;
	}

	public int getRuleID() {
		return ruleID;
	}

	public void setRuleID(int ruleID) {
		this.ruleID = ruleID;
	}

	public int getVariableID() {
		return variableID;
	}

	public void setVariableID(int variableID) {
		this.variableID = variableID;
	}

	public int getVarOrder() {
		return varOrder;
	}

	public void setVarOrder(int varOrder) {
		this.varOrder = varOrder;
	}

	public boolean isHideVar() {
		return hideVar;
	}

	public void setHideVar(boolean hideVar) {
		this.hideVar = hideVar;
	}

	public String toString() {
		StringBuilder buf = new StringBuilder();

		buf.append("Rule ID = ");
		buf.append(ruleID);
		buf.append(",");
		buf.append("Variable ID = ");
		buf.append(variableID).append(",");
		buf.append("varOrder = ");
		buf.append(varOrder).append(",");
		buf.append("hideVar = ");
		buf.append(hideVar).append("\n");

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

	@Override
	public int compareTo(Object o) {
		Integer currentOrder = new Integer(varOrder);
		Integer compareOrder = new Integer(((RuleVariableLinkBean) o)
				.getVarOrder());

		return currentOrder.compareTo(compareOrder);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj instanceof RuleVariableLinkBean) {
			RuleVariableLinkBean rvlb = (RuleVariableLinkBean) obj;
			return (ruleID == rvlb.ruleID && variableID == rvlb.variableID);
		}

		return false;
	}

	@Override
	public int hashCode() {
		return 31 * ruleID + variableID;
	}

	@Override
	public Object clone() {
		// Builds a new instance field by field instead of calling Object.clone, so no
		// CloneNotSupportedException handling is needed.
		RuleVariableLinkBean obj = new RuleVariableLinkBean();
		obj.ruleID = ruleID;
		obj.variableID = variableID;
		obj.varOrder = varOrder;
		obj.hideVar = hideVar;
		return obj;
	}
}
