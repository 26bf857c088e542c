package com.brinera.hbr.beans;

/**
 * This class holds the attributes of a Macro Link bean.  
 * This bean is used to track parent - child relationship of a macro-macro 
 * 
 */

public class MacroMacroLinkBean implements XMLTransfer, Cloneable {
    /**
	 * The primary key of the Parent Macro Row
	 */
		public int parentMacroID;
    /**
	 * The primary key of the Child Macro Row
	 */
		public int childMacroID;
		
		/**
		 * Tag name of the element that generateXML creates for this link.
		 */
		public static final String XML_ROOT_NAME ="MacroMacroLink";

    		public MacroMacroLinkBean(){
		}

        /**
         * The first argument is the parent ID and the second is the child ID.
         */
        public MacroMacroLinkBean(int pid, int cid){
			parentMacroID = pid;
			childMacroID = cid;
		}

		public int getParentMacroID(){
			return parentMacroID;
		}
		public void setParentMacroID(int pid){
			parentMacroID = pid;
		}
		public int getChildMacroID(){
			return childMacroID;
		}
		public void setChildMacroID(int cid){
			childMacroID = cid;
		}
    /**
     * toString method: creates a String representation of the object
	 * The definition of the toString() method declared in java.lang.Object
     */
		public String toString(){
			// The text ends with a newline, so several links print one per line.
			return ( "Parent Macro ID = " + parentMacroID + "," +
					"Child Macro ID = " + childMacroID + "\n" );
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
	 * Both fields are ints, so the shallow clone is already a full independent copy. super.clone
	 * cannot throw because the class implements Cloneable.
	 */
	public Object clone(){
		Object objRet = null;
		try{
			objRet = super.clone();
		}catch(CloneNotSupportedException cnse){}
	   return objRet;
	}

}
