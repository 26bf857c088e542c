/*
 * Sequence object built on the shared CoreBean fields, with one extra flag, mergeLaunchVars, and
 * the Sequences object type set at construction. copyCoreData and clone carry the flag along with
 * the base data. XML export and import go through XmlUtil under a "Sequence" element.
 */
package com.brinera.hbr.beans;

import com.brinera.hbr.core.RepoObjTypes;
import com.brinera.hbr.excp.XMLException;
import com.brinera.hbr.xml.XmlUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SequenceBean extends CoreBean implements Cloneable, XMLTransfer {
	static final long serialVersionUID = 685409617092200823L;

	public final static String XML_ROOT_NAME = "Sequence";

	public boolean mergeLaunchVars;
	
	public SequenceBean() {
		super();
		mergeLaunchVars = false;
		setObjectType(RepoObjTypes.Sequences.getID());
	}

	public boolean isMergeLaunchVars() {
		return mergeLaunchVars;
	}

	public void setMergeLaunchVars(boolean mergeLaunchVars) {
	    this.mergeLaunchVars = mergeLaunchVars;
	}

	public String toString2() {
		StringBuilder result = new StringBuilder();
		result.append(super.toString2());
		result.append("mergeLaunchVars = ").append(isMergeLaunchVars()).append("\n");
		return result.toString();
	}

	/**
	 * Copies from this bean into sb: the base fields go first through CoreBean, then the merge
	 * flag.
	 */
	public void copyCoreData(SequenceBean sb) {
		super.copyCoreData(sb);
		sb.setMergeLaunchVars(mergeLaunchVars);
	}

	public Object clone() {
		// The cast below relies on CoreBean.clone returning a SequenceBean; the flag is then set
		// explicitly on the copy.
		Object sb = super.clone();

		// deep copy
		((SequenceBean)sb).setMergeLaunchVars(mergeLaunchVars);
		return sb;
	}

	public Element generateXML(Document doc) throws XMLException {
		Element root = doc.createElement(XML_ROOT_NAME);
		new XmlUtil().generateXML(root, this);
		return root;
	}

	public void importXML(Element element) throws XMLException {
		new XmlUtil().buildSingleObject(element, this);
	}
}
