package com.brinera.hbr.beans;

import com.brinera.hbr.core.RepoObjTypes;
import com.brinera.hbr.excp.XMLException;
import com.brinera.hbr.xml.XmlUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This is a class that defines the attributes of a ProjectBean. It depends on the CoreBean class
 * for attributes which are common to it and a large number of other classes.
 * This is defined as a subclass of the CoreBean class, in order to allow its treatment as
 * such if needed
 *
 */
public class ProjectBean extends com.brinera.hbr.beans.CoreBean implements Cloneable, XMLTransfer {
	
	/**
	 * Fixed so that serialized projects stay readable while the field layout stays the same.
	 */
	static final long serialVersionUID = -4061094070264398134L;
    public static final String XML_ROOT_NAME = "Project";
	
	/**
	 * Default constructor initializes the object type
	 */
	public ProjectBean() {
		// Every new project is typed as a Project repository object.
		setObjectType(RepoObjTypes.Projects.getID());
	}

	public String toString2() {
		return super.toString2() + "\n";
	}

	/**
	 * Adds nothing beyond CoreBean's copy, because a project has no fields of its own.
	 */
	public void copyCoreData(CoreBean tmplt){
		super.copyCoreData(tmplt);
	}
	
	/**
	 * There is no try block because CoreBean.clone, as called here, throws no checked exception.
	 * The copy is whatever CoreBean.clone produces.
	 */
	public Object clone() {
	   return super.clone();
	}
	

	/** 
	 * Generates a DOM object with the current Project's attributes
	 * @param doc DOM context in which to do this export
	 * @return resulting element manifested
	 */
	public Element generateXML(Document doc) throws XMLException {
		// Tag name comes from XML_ROOT_NAME, "Project".
		Element e = doc.createElement(this.XML_ROOT_NAME);
		XmlUtil xmlUtil = new XmlUtil();
		xmlUtil.generateXML(e, this);
		return e;
	}

	/** 
	 * Imports the current Project's attributes from a DOM element.
	 * @param elem DOM element which must contain the proper sub-elements
	 * @throws XMLException Problems encountered during the import
	 */
	public void importXML(Element elem) throws XMLException {
		XmlUtil xmlUtil = new XmlUtil();
		xmlUtil.buildSingleObject(elem, this);
	}
}
