/*
 * Holds one location's id, name, upper-cased name, name segments and an int cluster flag, and
 * moves it to and from a DOM element named Location through XmlUtil. Setting the name also sets
 * the upper-cased name. equals and hashCode use the same fields, so equal beans hash alike, while
 * isEqual is a looser test on the id alone.
 */
package com.brinera.hbr.beans;

/**
 * This class holds attributes of a particular Location
 */
public class LocationBean implements Cloneable {
	private int locID;
	private String location;
	private String upperLocation;
	private String[] locationSegments;
	private int isCluster = 0;
	
	public static final String XML_ROOT_NAME ="Location";
	public static int CLUSTER_ID = -1;

    /**
     * getLocID and getLocationID, with their setters, read and write the same locID field.
     */
    public int getLocID() {
		return locID;
	}
	public void setLocID(int locID) {
		this.locID = locID;
	}
	public int getLocationID(){
		return locID;
	}
	public void setLocationID(int locID) {
		this.locID = locID;
	}
	public String getLocation() {
		return location;
	}
	/**
	 * locationName must not be null, since toUpperCase is called on it; calling setUpperLocation
	 * afterwards can leave the two names disagreeing.
	 */
	public void setLocation(String locationName) {
		this.location = locationName;
		setUpperLocation(locationName.toUpperCase());
	}
	public String getUpperLocation() {
		return upperLocation;
	}
	public void setUpperLocation(String upperLocation) {
		this.upperLocation = upperLocation;
	}
	public String[] getLocationSegments() {
		return locationSegments;
	}
	public void setLocationSegments(String[] locationSegments) {
		this.locationSegments = locationSegments;
	}
	public int getCluster()	{
		return isCluster;
	}
	public void setCluster(int is){
		isCluster = is;
	}
	public String toString(){
		return location;
	}
    /**
     * Only the id is compared, so two beans with different names or cluster flags match here while
     * equals would reject them.
     */
    public boolean isEqual(Object obj){
        if (obj == null)
            return false;
        else if (obj instanceof LocationBean)
            return ((LocationBean)obj).getLocID() == this.getLocID();
        else
            return false;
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
	 * The copy is shallow, so the locationSegments array is shared with the original; Cloneable is
	 * implemented, so the catch is not reached.
	 */
	public Object clone(){
		Object objRet = null;
		try{
			objRet = super.clone();
		}catch(CloneNotSupportedException cnse){
		}
	   return objRet;
	}
	
	public boolean equals(Object obj){
		if (this == obj)        
			return true;
    	if (!(obj instanceof LocationBean))
    		return false;
    	else{
    		LocationBean objLocationBean = (LocationBean)obj;
    		return (objLocationBean.getLocID() == this.locID && objLocationBean.isCluster == this.isCluster  && objLocationBean.getLocation().equals(this.getLocation()) && 
    				objLocationBean.getUpperLocation().equals(this.getUpperLocation()));
    	}
			
	}
	
    /**
     * Example: location null, cluster 0, id 5 gives 17, then 37*17+0 = 629, then 37*629+5 = 23278.
     */
    public int hashCode() {
        int result = 17;
        if (location != null)
            result = 37 * result + location.hashCode();
        result = 37 * result + (this.isCluster );
        result = 37 * result + (this.locID);
        return result;
    }

}
