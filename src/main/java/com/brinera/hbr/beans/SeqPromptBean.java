/*
 * Records one prompt entry of a sequence: a sequence id, an index string, a rule id, a variable
 * id, a prompt flag and a value string. The class does not declare XMLTransfer but offers the same
 * generateXML and importXML pair, delegating to XmlUtil under a "SeqPrompt" element.
 */
package com.brinera.hbr.beans;

import com.brinera.hbr.excp.XMLException;
import com.brinera.hbr.xml.XmlUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SeqPromptBean implements Cloneable {

	public final static String XML_ROOT_NAME = "SeqPrompt";

	public SeqPromptBean() {
	}

	private int seqId;
	private String seqIndex;
	/**
	 * Defaults to -2 rather than 0, unlike the other int fields, so a bean that was never given a
	 * rule id reports -2.
	 */
	private int ruleId = -2;
	private int varId;
	private boolean isPrompt;
	private String value;

	public int getSeqId() {
		return seqId;
	}

	public int getVarId() {
		return varId;
	}

	public String getValue() {
		return value;
	}

	public String getSeqIndex() {
		return seqIndex;
	}

	public boolean isPrompt() {
		return isPrompt;
	}

	public int getRuleId() {
		return ruleId;
	}

	public void setSeqId(int value) {
		this.seqId = value;
	}

	public void setVarId(int value) {
		this.varId = value;
	}

	public void setPrompt(boolean value) {
		this.isPrompt = value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setSeqIndex(String value) {
		this.seqIndex = value;
	}

	public void setRuleId(int value) {
		this.ruleId = value;
	}

	public String toString() {
		StringBuilder buf = new StringBuilder();
		// StringBuilder appends a null value or seqIndex as the text "null".
		buf.append("id: ").append(new Integer(seqId).toString());
		buf.append(" varID: ").append(new Integer(varId).toString());
		buf.append(" value: ").append(value);
		buf.append(" seqIndex: ").append(seqIndex);
		buf.append(" isPrompt: ").append(new Boolean(isPrompt).toString());
		buf.append(" ruleID: ").append(new Integer(ruleId).toString());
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

	public Object clone() {
		Object obj = null;
		try {
			// A shallow copy is enough: the ints and the boolean are copied by value, and the two
			// String fields are immutable, so neither copy can change the other's text.
			// Object.clone cannot throw because the class implements Cloneable.
			obj = super.clone();
		} catch (CloneNotSupportedException cnse) {
		}
		return obj;
	}
}
