/*
 * Stores one placement of an element in a sequence: the element id, the sequence id, the position
 * index and an isRule flag. With no equals or hashCode, two links holding the same values are
 * still different keys in sets and maps. XML export and import go through XmlUtil under a
 * "SequenceItemLink" element.
 */
package com.brinera.hbr.beans;

import com.brinera.hbr.excp.XMLException;
import com.brinera.hbr.xml.XmlUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SequenceItemLinkBean implements XMLTransfer, Cloneable {
	private int elementID;
	private int sequenceID;
	private int sequenceIndex;
	private boolean isRule;

	public final static String XML_ROOT_NAME = "SequenceItemLink";

	public SequenceItemLinkBean() {
	}

	public SequenceItemLinkBean(int elementID, int sequenceID,
			int sequenceIndex, boolean isRule) {
		this.elementID = elementID;
		this.sequenceID = sequenceID;
		this.sequenceIndex = sequenceIndex;
		this.isRule = isRule;
	}

	public int getElementID() {
		return elementID;
	}

	public void setElementID(int elementID) {
		this.elementID = elementID;
	}

	public boolean isRule() {
		return isRule;
	}

	/**
	 * The bean property is named "rule" through isRule and setRule, while the field keeps the name
	 * isRule.
	 */
	public void setRule(boolean rule) {
		isRule = rule;
	}

	public int getSequenceID() {
		return sequenceID;
	}

	public void setSequenceID(int sequenceID) {
		this.sequenceID = sequenceID;
	}

	public int getSequenceIndex() {
		return sequenceIndex;
	}

	public void setSequenceIndex(int sequenceIndex) {
		this.sequenceIndex = sequenceIndex;
	}

	public String toString() {
		StringBuilder buf = new StringBuilder();
		buf.append("Element ID = ");
		buf.append(elementID).append(",");
		buf.append("Sequence ID = ");
		buf.append(sequenceID).append(",");
		buf.append("Sequence Index = ");
		buf.append(sequenceIndex).append(",");
		buf.append("Is Rule = ");
		// The text ends with a comma before the newline, so the last part reads "Is Rule = true,"
		// followed by the line break.
		buf.append(isRule).append(",");
		buf.append("\n");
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
			// Object.clone cannot throw here because the class implements Cloneable, so the result
			// is never null. A shallow copy carries all four primitive fields.
			obj = super.clone();
		} catch (CloneNotSupportedException cnse) {
		}
		return obj;
	}
}
