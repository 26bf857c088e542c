/*
 * Holds a business rule whose body is an encoded string. It exposes that body as plain calc script
 * text, converts to a byte-bodied RuleBean, and moves to and from a "Rule" XML element. The
 * calc-script accessors decode or rebuild the body through RuleBody and Rule.getRuleBody, so they
 * and setBody all read and write the one body field.
 */
package com.brinera.hbr.beans;

import com.brinera.hbr.api.Rule;
import com.brinera.hbr.common.Util;
import com.brinera.hbr.core.RuleBody;
import com.brinera.hbr.excp.XMLException;
import com.brinera.hbr.xml.XmlUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class EasRuleBean extends CoreBean implements XMLTransfer
{
	
	/**
	 * Encoded rule body; setBodyAsCalcScript writes it with Util.convertToHexString, and
	 * getBodyAsCalcScript and convertToRuleBean read it back with Util.convertToByte.
	 */
	protected String  body;
	
	protected String  defMetaDataRepo;
	
	protected String  metadataReferences;
	
	public static final String XML_ROOT_NAME = "Rule";
	
	
	public String getBody()
	{
		return body;
	}
	
	public void setBody(String body)
	{
		this.body = body;
	}
	
	/**
	 * Decodes the body into a RuleBody and returns its rule text. A null body gives an empty
	 * string, and so does a graphical rule or one with a non-blank comment, so an empty result
	 * does not mean the rule has no content.
	 */
	public String getBodyAsCalcScript()
	{
	    if(body == null)
	    	return "";	
	    
		RuleBody rb = Rule.getRuleBody (Util.convertToByte(body));

		// Graphical or commented rules have no plain calc script form
		if (rb.isGraphical() || (rb.getComment() != null && rb.getComment().trim().length() > 0))
			return "";
	
		return rb.getRuleText();
	}
	
	/**
	 * Wraps the text in a RuleBody, serializes it with Rule.getRuleBody and stores the hex string
	 * as the body. Null or empty text returns early and leaves the current body untouched, so this
	 * setter cannot clear a body.
	 */
	public void setBodyAsCalcScript(String ruleText)
	{
		if ((ruleText == null) || (ruleText.length () <= 0))
			return;
	    setBody(Util.convertToHexString(Rule.getRuleBody(new RuleBody(ruleText))));
	}

	
	public String getDefMetaDataRepo()
	{
		return defMetaDataRepo;
	}
	
	public void setDefMetaDataRepo(String defMetaDataRepo)
	{
		this.defMetaDataRepo = defMetaDataRepo;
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
			"body = " + getBody() + "," +
			"default metadata = " + getDefMetaDataRepo() + "," +
			"metadataReferences = " + getMetadataReferences() + "\n";
    }
	
	/**
	 * Copies the core fields plus default metadata repository and metadata references into a new
	 * RuleBean, converting the body string to bytes.
	 */
	public RuleBean convertToRuleBean() {

	    RuleBean ruleBean = new RuleBean();
	    
	    ruleBean.setBody(Util.convertToByte(getBody()));	    
	    ruleBean.setDescription(getDescription());
	    ruleBean.setEditable(isEditable());
	    ruleBean.setId(getId());
	    ruleBean.setLastModified(getLastModified());
	    ruleBean.setLocked(isLocked());
	    ruleBean.setLockedBy(getLockedBy());
	    ruleBean.setDefMetaDataRepo(getDefMetaDataRepo());
	    ruleBean.setMetadataReferences(getMetadataReferences());
	    ruleBean.setModifiedBy(getModifiedBy());
	    ruleBean.setName(getName());
	    ruleBean.setObjectType(getObjectType());
	    ruleBean.setOpenForEditing(isOpenForEditing());
	    ruleBean.setOpenForEditingBy(getOpenForEditingBy());
	    ruleBean.setOwner(getOwner());
	    ruleBean.setVersion(getVersion());
	    
	    return ruleBean;
	}	
	
	public Element generateXML(Document XMLDocument) throws XMLException
	{
		Element ruleElement = XMLDocument.createElement(XML_ROOT_NAME);
		XmlUtil xmlUtil = new XmlUtil();
		
		xmlUtil.generateXML(ruleElement,  this);
		
		return ruleElement;
	}	
	
	public void importXML(Element ruleElement) throws XMLException
	{
		XmlUtil xmlUtil = new XmlUtil();
		xmlUtil.buildSingleObject(ruleElement,  this);
	}	
}
