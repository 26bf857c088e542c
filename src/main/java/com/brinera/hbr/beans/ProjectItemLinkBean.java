/*
 * Links one repository object, given by its id and object type id, to a project id, and writes or
 * reads that link as a DOM element named ProjectItemLink through XmlUtil.
 */
package com.brinera.hbr.beans;

public class ProjectItemLinkBean implements XMLTransfer, Cloneable {

    /**
	 * The project ID to which this object is linked
	 */
    private int projectID;

    private int objectID;
    private int objectTypeID;
	
	public static final String XML_ROOT_NAME ="ProjectItemLink";

    public ProjectItemLinkBean(){
    }

    /**
     * Arguments come in the order object id, object type id, project id, so the project id is
     * passed last although it is the first field.
     */
    public ProjectItemLinkBean(int oID, int otID, int pID){
        projectID = pID;
        
    		objectID = oID;
    		objectTypeID = otID;
	    }

    public int getObjectID(){
		    return objectID;
    }
	
    public void setObjectID(int oid){
		    objectID = oid;
    }
	
    public int getObjectTypeID(){
        return objectTypeID;
	}
	
    public void setObjectTypeID(int tid){
        objectTypeID = tid;
	}
	
	public int getProjectID(){
		return projectID;
	}
	
	public void setProjectID(int pid){
		projectID = pid;
	}	
	
    /**
     * toString method: creates a String representation of the
     * object
     */
    public String toString(){
        // Prints project id, object id and object type id in that order, ending with a newline.
        return ( "Project ID = " + projectID + "," +              
				"Object ID = " + objectID + "," +
				"Object Type ID = " + objectTypeID + "\n");
		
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
	 * All three fields are ints, so the shallow copy shares nothing with the original; the catch
	 * is not reached because Cloneable is implemented.
	 */
	public Object clone(){
		Object objRet = null;
		try{
			objRet = super.clone();
		}catch(CloneNotSupportedException cnse){}
	   return objRet;
	}
}
