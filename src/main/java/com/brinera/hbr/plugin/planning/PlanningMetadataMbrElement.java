/*
 * Represents one member of a dimension and loads its child members from the remote bean on demand.
 * getChildren logs in through the inherited connect and asks getChildMember for rows holding a
 * child's name, id and optional child count. Each row becomes a new member that inherits the
 * dimension id, plan type, server, port, application, connection info, bean and alias tables, and
 * then fetches its own aliases. Full child lists are cached per type, while paged requests are
 * fetched each time; failures are logged and give a null result instead of an exception.
 */
package com.brinera.hbr.plugin.planning;

import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.core.MetadataElement;
import com.brinera.hbr.core.MetadataPropName;
import com.brinera.planning.HspHBRBean;

import java.rmi.RemoteException;

public class PlanningMetadataMbrElement extends PlanningMetadataElement {
    /**
     * Dimension id passed to getChildMember and to buildAliasNames; children copy it.
     */
    private int dimId;
    /**
     * Members offer only Schema children, which are their child members.
     */
    private static final String [] childrenTypes = new String [] { "Schema" };
    private static final HBRLogger logger =
        HBRLogger.getLogger(PlanningMetadataMbrElement.class.getName());

    public PlanningMetadataMbrElement(MetadataElement parent, String name) {
        super(parent, name);
        setLevel(PlanningMetadataDefs.Level_Mbr);
        setPropertyNames(MetadataPropName.Member_Properties);
    }

    public int getDimId() {
        return dimId;
    }

    public void setDimId(int i) {
        dimId = i;
    }
    
    public String[] getChildrenTypes() {

        return childrenTypes;
    }

    public MetadataElement[] getChildren(String type) {
        // A start index of -1 asks for the whole child list, which is also the only case that gets
        // cached.
        return getChildren(type, -1, -1);
    }

    public MetadataElement[] getChildren(String type, int startIndex, int size) {
        logger.entering();
        // The cache is keyed by type only, so it holds and serves only the unpaged full result.
        MetadataElement[] elements = startIndex == -1 ? (MetadataElement[]) getElementsRetrieved(type) : null;

        if (elements == null)
        {
            if (type.equalsIgnoreCase("Schema"))
            {
                try
                {
                    String[][] childMembers = null;
                    HspHBRBean hspBean;
                    // Logs in with the stored server, the connection's token and the application,
                    // and reuses a cached session that is still valid.
                    hspBean = connect(getPlanningServer(), 
                        getConnectionInfo().getToken(),
                        getPlanningApp());
                    // connect returns null when there is no token. Throwing here sends that case
                    // to the logging catch below.
                    if (hspBean == null)
                        throw new Exception("Could not log in to Planning Server");
                    if(startIndex == -1)
                        childMembers = hspBean.getChildMember(getDimId(), this.getId(), getPlanType());
                    else 
                        childMembers = hspBean.getChildMember(getDimId(), this.getId(), getPlanType(), startIndex, size);
                    PlanningMetadataMbrElement mbr = null;
                    
                    if (childMembers != null && childMembers.length > 0)
                    {
                       elements = new MetadataElement[childMembers.length];
                       for (int i = 0; i < childMembers.length; i++)
                       {
                          // Column 0 is the child's name and column 1 its numeric id. A
                          // non-numeric id throws, and then the whole call returns null.
                          mbr = new PlanningMetadataMbrElement(this, childMembers[i][0]);
                          mbr.setId(Integer.parseInt(childMembers[i][1]));
                          if(childMembers[i].length > 2)
                          {
                              String num = childMembers[i][2];
                              if(null != num)
                                  mbr.setProperty("Number of Children", new Integer(num));
                          }
                          
                          mbr.setDimId(getDimId());
                          mbr.setPlanType(getPlanType());
                          mbr.setPlanningServer(getPlanningServer());
                          mbr.setRmiPort(getRmiPort());
                          mbr.setPlanningApp(getPlanningApp());
                          mbr.setConnectionInfo(getConnectionInfo());
                          
                          // Children share this element's logged-in bean and alias table list, so
                          // no new login happens per child.
                          mbr.setHspBean(hspBean);
                          mbr.setAliasTables(getAliasTables());
                          // getDimId is passed as the planId argument. buildAliasNames throws only
                          // unchecked exceptions, which the catch below also turns into a null
                          // result.
                          mbr.buildAliasNames(hspBean, getDimId());
                          elements[i] = mbr;
                       }
                    }
                }
                catch (RemoteException e)
                {
                    // RemoteException and every other exception are handled alike: a CORE303
                    // warning with the message, a stack trace, and a null result.
                    logger.warning("CORE303", new String[]{e.getLocalizedMessage()});
                    logger.logStackTrace(e);
                    elements = null;
                }
                catch (Exception e) 
                {
                    logger.warning("CORE303", new String[]{e.getLocalizedMessage()});
                    logger.logStackTrace(e);
                    elements = null;
                }
            }
            // Only a non-null, unpaged result is stored, so a failed load is tried again on the
            // next call.
            if (elements != null && startIndex == -1) 
                setElementsRetrieved(type, elements);
        }
        logger.exiting();
        return elements;
    }
    
    /**
     * Every property name is passed to the inherited lookup.
     */
    public Object getProperty(Object propertyName)  
    {
        logger.entering();
        Object obj = null;
        
        if (obj == null || obj.equals(""))
            obj = super.getProperty(propertyName);
        logger.exiting();
        return obj;
    }
    
    /**
     * Builds {name, path} message parameters. It climbs to the nearest ancestor that sits at level
     * 2 and joins its grandparent, parent and own name with "/". Example: Plan1 under App1 under
     * Srv gives {"Jan", "Srv/App1/Plan1"}; without a grandparent it gives "App1/Plan1". With no
     * level-2 ancestor the path is empty.
     */
    private String[] getMessageParams() {
        logger.entering();
        String pGrandParent = "";
        String pParent = "";
        String pName = "";
        String leafName = "";
        String parentName = "";
        MetadataElement leafELe = null;
        MetadataElement ele = this;
        while (ele != null && leafELe == null)
        {
            if (ele.getParent() != null && ele.getParent().getLevel() == 2)
                leafELe = ele.getParent();
            ele = ele.getParent();
        }
        if (leafELe != null)
        {
            pName = leafELe.getName();
            if (leafELe.getParent() != null)
            {
                pParent = leafELe.getParent().getName();
                if (leafELe.getParent().getParent() != null)
                {
                    pGrandParent = leafELe.getParent().getParent().getName();
                }
            }
        }
        leafName = pName;
        parentName = pParent;
        if (!parentName.equals(""))
            parentName = parentName + "/" + leafName;
        else
            parentName = leafName;
        if (!pGrandParent.equals(""))
            parentName = pGrandParent + "/" + parentName;
        String[] msgParams = new String[] {getName(), parentName};
        logger.exiting();
        return msgParams;
     }
}
