/*
 * Represents a Planning server node whose children are its applications and its server-wide
 * substitution variables. For Schema, updateAppHash rebuilds the application table from the
 * session's "Planning" plugin data. getChildren then makes an application element for each entry
 * whose server name matches this element's name, giving each a cloned connection whose connect
 * string ends in the application name. For Substitution Variable, it climbs from the database
 * element returned by getEssDBEle up to its server and wraps that server's variables. Results are
 * cached per type, and failures are logged and rethrown as an ExceptionAdapter around a
 * MetadataException.
 */
package com.brinera.hbr.plugin.planning;

import com.brinera.hbr.beans.ConnectionInfoBean;
import com.brinera.hbr.beans.PluginData;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.core.HBRSession;
import com.brinera.hbr.core.MetadataElement;
import com.brinera.hbr.core.MetadataPropName;
import com.brinera.hbr.core.SessionManager;
import com.brinera.hbr.excp.ExceptionAdapter;
import com.brinera.hbr.excp.ExceptionSeverity;
import com.brinera.hbr.excp.MetadataException;
import com.brinera.hbr.plugin.essbase.EssbaseMetadataElement;
import com.brinera.planning.HspHBRBean;
import com.essbase.api.datasource.IEssOlapServer;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class PlanningMetadataServerElement extends PlanningMetadataElement {
   private static final String [] childrenTypes = new String [] { "Schema",       
                                                                 "Substitution Variable"};
   private static final HBRLogger logger =
        HBRLogger.getLogger(PlanningMetadataServerElement.class.getName());
   /**
    * Rebuilt from scratch by every updateAppHash call and read by getChildren straight after; it
    * is null before the first call.
    */
   private Hashtable appHash = null;
    
    public PlanningMetadataServerElement(MetadataElement parent, String name) {
        super(parent, name);
        setLevel(PlanningMetadataDefs.Level_Server);
        setPropertyNames(MetadataPropName.Server_Properties);
    }
    
    public String[] getChildrenTypes() {
        return childrenTypes;
    }
    
    /**
     * Uses only rows whose first field starts with "APP". Each becomes a PlanningAppInfo stored
     * under its Key, so a later row with an equal key replaces an earlier one. A row that
     * PlanningAppInfo rejects is logged as HSP007 with its fields and skipped, so one bad row does
     * not stop the rest.
     */
    public void updateAppHash()
    {
        appHash = new Hashtable();
        HBRSession s = SessionManager.getInstance().getSession(Thread.currentThread());
        Vector appInfo = s.getPluginTypeData("Planning");
        Planning.PlanningAppInfo apInfo = null;
        for( int i = 0; i < appInfo.size(); i++)
        {
            String[] appData = ((PluginData) appInfo.get(i)).getObject();
            if(appData[0].startsWith("APP"))
            {
                try{
                    apInfo = new Planning.PlanningAppInfo(appData);
                    appHash.put(apInfo.getKey(), apInfo);
                }catch(Exception e){
                    logger.warning("HSP007", appData);
                }
            }
        }
    }
    
    public MetadataElement[] getChildren(String type) {
        logger.entering();
        MetadataElement[] elements = (MetadataElement[]) getElementsRetrieved(type);

        if (elements == null)
        {
            if (type.equalsIgnoreCase("Schema"))
            {
                try
                {
                    //build all app information for this server
                    updateAppHash();
                    ArrayList elementsList = new ArrayList();
                    Planning.PlanningAppInfo apInfo = null;
                    Planning.PlanningAppInfo.Key key = null;
                    
                    Enumeration e = appHash.elements();
                    while(e.hasMoreElements())
                    {
                        apInfo = (Planning.PlanningAppInfo) e.nextElement(); 
                        key = apInfo.getKey();
    
                        HspHBRBean hspBean = null;
                        String[] connectString = null;
                        String plnSvr = key.getPlnSvr();
                        String plnApp = key.getPlnApp();
                        
                        // Entries missing a server or application name are skipped.
                        if(null == plnSvr || null == plnApp)
                            continue;
                        
                        //check if this app is under the same server
                        if(plnSvr.equalsIgnoreCase(getName()))
                        {
                            PlanningMetadataAppElement appEle = 
                                new PlanningMetadataAppElement(this, plnApp);
                            // The clone's connect string is rebuilt with three entries: the first
                            // two from the current connect string, then the application name. This
                            // needs at least two entries in the original.
                            ConnectionInfoBean connection = (ConnectionInfoBean)getConnectionInfo().clone();
                            connectString = connection.getConnectString();
                            String[] newConnectString = new String[3];
                            newConnectString[0] = connectString[0];
                            newConnectString[1] = connectString[1];
                            newConnectString[2] = plnApp;
                            connection.setConnectString(newConnectString);
                            appEle.setConnectionInfo(connection);
                            // Applications inherit the RMI port, and they get this element's name
                            // as their Planning server, the same name matched above.
                            appEle.setRmiPort(getRmiPort());
                            appEle.setPlanningServer(getName());
                            elementsList.add(appEle);
                       }
                    }
                    // When no application matches, the result is an empty array, which is cached
                    // like any other result.
                    elements = (PlanningMetadataAppElement[])elementsList.toArray(new PlanningMetadataAppElement[0]);
                }
                catch (Exception e)
                {
                    String[] msgParams = getMsgParams();
                    logger.warningStackExit("MD101", msgParams, "COMM001", e);
                    // Any failure while building the application list is logged with this server's
                    // name and rethrown as MD101 inside the unchecked ExceptionAdapter.
                    throw new ExceptionAdapter(new MetadataException("MD101",
                        msgParams, ExceptionSeverity.WARNING, e));
                }
            }
            else if (type.equalsIgnoreCase("Substitution Variable"))
            {
                try
                {
                    // the server-wide rows of the OLAP server of this connection's plan type
                    EssbaseMetadataElement essSvr = (EssbaseMetadataElement) getEssDBEle().getParent().getParent();
                    elements = buildSubVarMetadataElements(((IEssOlapServer) essSvr.getEssElement())
                        .getSubstitutionVariables(), PlanningMetadataDefs.Level_Svr_SubVar);
                }
                catch (Exception e)
                {
                    String[] msgParams = getMsgParams();
                    logger.warningStackExit("MD015", msgParams, "COMM001", e);
                    throw new ExceptionAdapter(new MetadataException("MD015",
                        msgParams, ExceptionSeverity.WARNING, e));
                }
            }
             // Stores the result for any type, including null for a type other than the two
             // handled here.
             setElementsRetrieved(type, elements);
        }
        logger.exiting();
        return elements;
    }
    
    //checks whether the bean's session is still valid
    private boolean isConnected(HspHBRBean hspBean)
    {
        logger.entering();
        boolean isConnected = false;
        try
        {
            // An exception from IsValid, such as one from a lost connection, counts as not
            // connected.
            isConnected = hspBean.IsValid();
        }
        catch (Exception e)
        {
            isConnected = false;
        }
        logger.exiting();
        return isConnected;
    }
    
    
    
    /**
     * The message parameters are only this server's name; both MD101 and MD015 use them.
     */
    private String[] getMsgParams()
    {
        logger.entering();
        String[] msgParams = new String[] {getName()};
        logger.exiting();
        return msgParams;
    }

}
