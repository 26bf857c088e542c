package com.brinera.hbr.beans;

import com.brinera.hbr.common.Util;
import com.brinera.hbr.core.RepoObjTypes;

/**
 * This class holds attributes of a particular Macro
 */
public class MacroBean extends CoreBean implements Cloneable {

	/**
	 * Fixed so that serialized macros stay readable while the field layout stays the same.
	 */
	static final long serialVersionUID = -6702448003759807609L;
    /**
     * Body of the Macro
     */
	public byte[] body = new byte[0];
    /**
     * Toolkit specific parameters for the macro
     */
    public String params = "";
    /**
     * Toolkit specific delimiter used by the macro
     */
    public String delimiter = "";
    /**
     * A list of metadata references, delimited and formatted
     * for easy parsing
     */
    public String metadataRef = "";
	
	public static final String XML_ROOT_NAME ="Macro";
	
	/**
	 * Default constructor initializes the object type
	 */
	public MacroBean() {
		// Every new macro is typed as a Macro repository object before any other field is set.
		setObjectType(RepoObjTypes.Macros.getID());
	}
	
	public byte[] getBody() {
		return body;
	}

	public void setBody(byte[] b) {
		body = b;
	}

	public String getParams() {
		return params;
	}

	public void setParams(String s) {
		params = s;
	}

	public String getDelimiter() {
		return delimiter;
	}

	public void setDelimiter(String string) {
		delimiter = string;
	}

	public String getMetadataReferences() {
		return metadataRef;
	}

	public void setMetadataReferences(String mdRef) {
		metadataRef = mdRef;
	}

    /**
     * The body prints as the array's type and identity hash, not its bytes.
     */
    public String toString2() {
        return (super.toString2() +
				"Body = " + getBody() + "," +
				"Params = " + getParams() + "," +
				"Delimiter = " + getDelimiter() + "," +
				"metadataRef = " + getMetadataReferences() + "\n");
    }
	
    /**
     * Copies data from the current object to the given object
     */
    public void copyCoreData(MacroBean macroBean) {
        // body must not be null: it is cloned for the copy.
        super.copyCoreData(macroBean);
		// The target gets its own copy of the body (the target may be this bean itself), so later
		// edits to either body do not reach the other.
		macroBean.setBody(body.clone());
		// A null params, delimiter or metadataRef becomes "" on the target, so the copy never
		// carries nulls in these fields.
		macroBean.setParams(params==null ? "" : new String(params));
		macroBean.setDelimiter(delimiter==null ? "" : new String(delimiter));
		macroBean.setMetadataReferences(metadataRef == null ? "" :new String(metadataRef));
    }

	/**
	 * Returns a duplicate of the current object
	 * 
	 *  The set of methods used here is a brute force way of accomplishing this
	 */
	public Object clone() {
	  // The body array is replaced so the clone owns its own bytes. The string fields are rebuilt
	  // with the same null-to-empty rule as copyCoreData.
	  MacroBean retBean = (MacroBean)super.clone();
	  retBean.setBody(new byte[body.length]);
	  System.arraycopy(body, 0, retBean.getBody(), 0, body.length);
	  retBean.setParams(params==null ? "" : new String(params));
	  retBean.setDelimiter(delimiter==null ? "" : new String(delimiter));
	  retBean.setMetadataReferences(metadataRef == null ? "" :new String(metadataRef));
	   return retBean;
	}
	
	/**
	 * The body travels as the string from Util.convertToHexString. Every other field is copied
	 * unchanged, the metadata references included.
	 */
	public EasMacroBean convertToEasMacroBean(){
		EasMacroBean easMacroBean = new EasMacroBean();
		easMacroBean.setBody( Util.convertToHexString(this.getBody()) );
		easMacroBean.setDelimiter(this.getDelimiter());
		easMacroBean.setDescription(this.getDescription());
		easMacroBean.setEditable(this.isEditable());
		easMacroBean.setId(this.getId());
		easMacroBean.setLastModified(this.getLastModified());
		easMacroBean.setLocked(this.isLocked());
		easMacroBean.setLockedBy(this.getLockedBy());
		easMacroBean.setModifiedBy(this.getModifiedBy());
		easMacroBean.setName(this.getName());
		easMacroBean.setObjectType(this.getObjectType());
		easMacroBean.setOpenForEditing(this.isOpenForEditing());
		easMacroBean.setOpenForEditingBy(this.getOpenForEditingBy());
		easMacroBean.setOwner(this.getOwner());
		easMacroBean.setParams(this.getParams());
		easMacroBean.setVersion(this.getVersion());
		easMacroBean.setMetadataReferences(this.getMetadataReferences());
		return easMacroBean;
	}
	
	public org.w3c.dom.Element generateXML(org.w3c.dom.Document doc) throws com.brinera.hbr.excp.XMLException {
		org.w3c.dom.Element e = doc.createElement(this.XML_ROOT_NAME);
		com.brinera.hbr.xml.XmlUtil xmlUtil = new com.brinera.hbr.xml.XmlUtil();
		xmlUtil.generateXML(e, this);
		return e;
	}

	public void importXML(org.w3c.dom.Element elem) throws com.brinera.hbr.excp.XMLException {
		com.brinera.hbr.xml.XmlUtil xmlUtil = new com.brinera.hbr.xml.XmlUtil();
		xmlUtil.buildSingleObject(elem, this);	
	}

}
