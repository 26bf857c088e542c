/*
 * Holds a macro definition whose body is kept as a string. It converts itself into a MacroBean
 * whose body is bytes, and it moves to and from a "Macro" XML element. The XML methods pass the
 * whole bean to XmlUtil, which reads or fills its properties. Core fields such as name, owner and
 * lock state come from CoreBean.
 */
package com.brinera.hbr.beans;

import com.brinera.hbr.common.Util;
import com.brinera.hbr.excp.XMLException;
import com.brinera.hbr.xml.XmlUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class EasMacroBean extends CoreBean implements XMLTransfer
{
	
	/**
	 * String form of the macro body; convertToMacroBean turns it into bytes with
	 * Util.convertToByte, so it must be in a form that method can read.
	 */
	protected String     body;

	protected String     params;	
	
	protected String     delimiter;	
	
	protected String     metadataReferences;
	
	public static final String XML_ROOT_NAME      = "Macro" ;
	

	public String getBody()
	{
		return body;
	}
	public void setBody(String body)
	{
		this.body = body;
	}
	public String getParams()
	{
		return params;
	}
	public void setParams(String params)
	{
		this.params = params;
	}
	
	public String getDelimiter()
	{
		return delimiter;
	}
	public void setDelimiter(String delimiter)
	{
		this.delimiter = delimiter;
	}
	
	public String getMetadataReferences()
	{
		return metadataReferences;
	}
	
	public void setMetadataReferences(String metadataReferences)
	{
		this.metadataReferences = metadataReferences;
	}
	
    public String toString()
    { 
        return super.toString() +
			"Body = " + getBody() + "," +
			"Params = " + getParams() + "," +
			"Delimiter = " + getDelimiter() + "," +
			"metadataReferences = " + getMetadataReferences() + "\n";
    }
	
	/**
	 * Builds a new MacroBean by copying each CoreBean field plus params, delimiter and metadata
	 * references unchanged; only the body changes form, from string to bytes.
	 */
	public MacroBean convertToMacroBean()
	{
	    MacroBean macroBean = new MacroBean();
	    
	    macroBean.setBody(Util.convertToByte(getBody()));	    
	    macroBean.setDelimiter(getDelimiter());
	    macroBean.setDescription(getDescription());
	    macroBean.setEditable(isEditable());
	    macroBean.setId(getId());
	    macroBean.setLastModified(getLastModified());
	    macroBean.setLocked(isLocked());
	    macroBean.setLockedBy(getLockedBy());
	    macroBean.setModifiedBy(getModifiedBy());
	    macroBean.setName(getName());
	    macroBean.setObjectType(getObjectType());
	    macroBean.setOpenForEditing(isOpenForEditing());
	    macroBean.setOpenForEditingBy(getOpenForEditingBy());
	    macroBean.setOwner(getOwner());
	    macroBean.setParams(getParams());
	    macroBean.setVersion(getVersion());
	    macroBean.setMetadataReferences(getMetadataReferences());
	    
	    return macroBean;
	}	
	
	
	/**
	 * Creates an element named by XML_ROOT_NAME in the given document and lets XmlUtil populate it
	 * from this bean's properties; the caller receives the element and decides where it goes in
	 * the tree.
	 */
	public Element generateXML(Document XMLDocument) throws XMLException
	{
		Element macroElement = XMLDocument.createElement(XML_ROOT_NAME);
		XmlUtil xmlUtil = new XmlUtil();
		
		xmlUtil.generateXML(macroElement,  this);
		
		return macroElement;
	}
	
	/**
	 * Reverse of generateXML: XmlUtil reads the element and sets this bean's properties in place
	 * rather than building a new bean.
	 */
	public void importXML(Element macroElement) throws XMLException
	{
		XmlUtil xmlUtil = new XmlUtil();
		xmlUtil.buildSingleObject(macroElement,  this);
	}		
}
