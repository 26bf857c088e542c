/*
 * Represents a dimension within a plan type and loads its members as PlanningMetadataMbrElement
 * children. Members come either all at once or as a page starting at a given member number. Each
 * member copies the dimension id, plan type, server, app, connection info, bean and alias tables
 * from this node. Properties are read from the Essbase dimension element of the same name, with
 * the superclass as fallback.
 */
package com.brinera.hbr.plugin.planning;

import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.core.MetadataElement;
import com.brinera.hbr.core.MetadataPropName;
import com.brinera.hbr.plugin.essbase.EssbaseMetadataDBElement;
import com.brinera.hbr.plugin.essbase.EssbaseMetadataDimElement;
import com.brinera.planning.HspHBRBean;

import java.rmi.RemoteException;

/**
 * Dimension node. Its Schema children are members; the full member list is loaded once per
 * type and then cached.
 */
public class PlanningMetadataDimElement extends PlanningMetadataElement {

	private static final String[] childrenTypes = { PlanningMetadataDefs.Type_Schema };
	
	private static final HBRLogger logger = HBRLogger.getLogger(PlanningMetadataDimElement.class.getName());

	public PlanningMetadataDimElement(MetadataElement parent, String name) {
		
		super(parent, name);
		setLevel(PlanningMetadataDefs.Level_Dim);   
		setPropertyNames(MetadataPropName.Dimension_Properties);
	}

	public String[] getChildrenTypes() {
		
		return childrenTypes;
	}
	
	/**
	 * Passing -1 as the first member requests the full list, and numberOfMembers is then ignored.
	 */
	public MetadataElement[] getChildren(String type) {
		
		return getChildren(type, -1, -1);
	}
	
	public MetadataElement[] getChildren(String type, int firstMemberNumber, int numberOfMembers) {
	
		logger.entering();
		
		// Paged requests skip the cache and their results are never stored, so only the full list
		// is reused.
		MetadataElement[] children = (firstMemberNumber == -1) ? (MetadataElement[]) getElementsRetrieved(type) : null;
		
		if (children == null) {
			
			if (type.equalsIgnoreCase(PlanningMetadataDefs.Type_Schema)) {
	
				try {
					
					String[][] dimMembers = null;
					
					HspHBRBean hspHBRBean = connect(getPlanningServer(), getConnectionInfo().getToken(), getPlanningApp());
					
					if ( hspHBRBean == null ) {
						throw new Exception("Could not log in to Planning Server");
					}
					
					// -1 requests all members
					if (firstMemberNumber == -1) {
						dimMembers = hspHBRBean.getDimMembers(getId(), getPlanType());
					} else {
						dimMembers = hspHBRBean.getDimMembers(getId(), getPlanType(), firstMemberNumber, numberOfMembers);
					}
					
					if (dimMembers != null && dimMembers.length > 0) {
						
						children = new MetadataElement[dimMembers.length];
						
						for (int j=0; j<dimMembers.length; j++) {
	
							
							// Rows are name, id and an optional child count at index 2. A
							// non-numeric id or count throws and ends in the catch below.
							PlanningMetadataMbrElement child = new PlanningMetadataMbrElement(this, dimMembers[j][0]);
	
							if ( dimMembers[j].length > 2 ) {       	                
								String numChildren = dimMembers[j][2]; 
								if ( numChildren != null ) {    	                
									child.setProperty("Number of Children", new Integer(numChildren));
								}
							}
							child.setDimId(getId());
							child.setPlanType(getPlanType());
							child.setId(Integer.parseInt(dimMembers[j][1]));
							child.setPlanningServer(getPlanningServer());
							child.setRmiPort(getRmiPort());
							child.setPlanningApp(getPlanningApp());
							child.setConnectionInfo(getConnectionInfo());
							child.setHspBean(hspHBRBean);
							child.setAliasTables(getAliasTables());            
							// Alias names are built with the dimension id, not the member id.
							child.buildAliasNames(hspHBRBean, getId());
							
							children[j] = child;
						
						}
						
					} else {
						// An empty or null list leaves children null, so nothing is cached and the
						// caller gets null.
						System.err.println("Can not get member info for dimension: " + getName());
					}
					
				} catch (RemoteException re) {
					
					// Unlike the app and plan type nodes, failures here are only logged under
					// CORE303, and the method returns null instead of throwing.
					logger.warning("CORE303", new String[] { re.getLocalizedMessage() });
					logger.logStackTrace(re);
					children = null;
					
				} catch (Exception e) {	
					
					logger.warning("CORE303", new String[] { e.getLocalizedMessage() });
					logger.logStackTrace(e);
					children = null;
				}
			}
			
			if (children != null && firstMemberNumber == -1) {
				setElementsRetrieved(type, children);
			}
		}

		logger.exiting();
		return (children);
	}

	/**
	 * Alias Tables always resolves through the superclass. Other names are looked up on the
	 * Essbase dimension of the same name under the Essbase database element. A missing element, or
	 * a null or empty value, also falls back to the superclass.
	 */
	public Object getProperty(Object name) {
		
		logger.entering();
		
		Object value = null;

		if (name.equals("Alias Tables")) { 
			value = null;
		} else {
			
			EssbaseMetadataDBElement essDBEle = getEssDBEle();
			if ( essDBEle != null ) {
				
				EssbaseMetadataDimElement essDimEle = (EssbaseMetadataDimElement) essDBEle.getChild(
						PlanningMetadataDefs.Type_Schema, getName());
				
				if (essDimEle != null) {
					value = essDimEle.getProperty(name);
				}
			}
		} 
		
		if ((value == null) || (value.equals(""))) {
			value = super.getProperty(name);
		}
		
		logger.exiting();
		return(value);
	}

	/**
	 * Returns the dimension name and the joined server/app/plan type path, for example {"Account",
	 * "srv/Fin/Plan1"}. Empty levels are left out of the path.
	 */
	private String[] getMessageParams() {

        logger.entering();

        String svrName  = "";
        String appName  = "";
        String planType = "";
        String dimName  = getName();

        // Get server, app and plan type names

        MetadataElement parent = getParent();

        if (parent != null) {

            planType = parent.getName();

            parent = parent.getParent();

            if (parent != null) {

                appName = parent.getName();

                parent = parent.getParent();

                if (parent != null) {
                	svrName = parent.getName();
                } 
            } 
        } 

        String appPlanType = planType;
        if (!appName.equals("")) {
        	appPlanType = appName + "/" + appPlanType;
        }
        if (!svrName.equals("")) {
        	appPlanType = svrName + "/" + appPlanType;
        }
        String[] messageParams = { dimName, appPlanType };

        logger.exiting();
        return(messageParams);

    }

}
