/*
 * Pairs one macro id with one variable id, and writes or reads that pair as a DOM element named
 * MacroVarLink through XmlUtil.
 */
package com.brinera.hbr.beans;

public class MacroVarLinkBean implements XMLTransfer, Cloneable {

    private int macroID;
    private int variableID;
	
	public static final String XML_ROOT_NAME ="MacroVarLink";

    public MacroVarLinkBean() {
    }
    
    /**
     * The first argument is the macro id and the second the variable id.
     */
    public MacroVarLinkBean(int aID, int vID) {
        macroID = aID;
        variableID = vID;
    }

    public int getMacroID() {
        return macroID;
    }
    public void setMacroID(int mID) {
        macroID = mID;
    }
    
    public int getVariableID() {
        return variableID;
    }
    public void setVariableID(int vID) {
        variableID = vID;
    }
    
    public String toString(){
        return ( "Macro ID = " + macroID + "," + 
                 "Variable ID = " + variableID + "\n");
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
	
	/**
	 * Both fields are ints, so the shallow copy from Object.clone is already independent of the
	 * original; the catch is not reached because Cloneable is implemented.
	 */
	public Object clone(){
		Object objRet = null;
		try{
			objRet = super.clone();
		}catch(CloneNotSupportedException cnse){}
	   return objRet;
	}
}
