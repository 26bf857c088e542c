/*
 * Holds the connection settings of one node in a Planning metadata tree (server, RMI port,
 * application, plan type and connection info) and a cached remote HspHBRBean that the subclasses
 * reuse. getHspHBRBean looks up the bean factory in the RMI registry only when no cached bean
 * answers a probe call. connect with a token builds on it and logs in only when the cached session
 * is not valid. buildSubVarMetadataElements and buildAliasNames turn rows and alias lists from the
 * bean into child elements and properties. getEssDBEle finds the matching database element through
 * a PlanningMetadata cached per connection string in the current thread's session.
 */
package com.brinera.hbr.plugin.planning;

import com.brinera.hbr.beans.ConnectionInfoBean;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.core.HBRSession;
import com.brinera.hbr.core.MetadataElement;
import com.brinera.hbr.core.SessionManager;
import com.brinera.hbr.excp.ConnectionException;
import com.brinera.hbr.excp.ExceptionAdapter;
import com.brinera.hbr.excp.ExceptionSeverity;
import com.brinera.hbr.excp.MetadataException;
import com.brinera.hbr.plugin.essbase.EssbaseMetadataDBElement;
import com.brinera.hbr.plugin.essbase.EssbaseMetadataSubVarElement;
import com.brinera.planning.HspHBRBean;
import com.brinera.planning.HyperionPlanningBeanFactory;

import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Base class for the enum, member and server element classes of this package, which set their own
 * level and property names and override getChildren.
 */
public class PlanningMetadataElement extends MetadataElement {
    private static final HBRLogger logger =
        HBRLogger.getLogger(PlanningMetadataElement.class.getName());
    /**
     * Passed down the tree: members hand the same bean to their children, and servers give each
     * application a clone with its own connect string.
     */
    private ConnectionInfoBean connectionInfo;
    private String rmiPort;
    private String planningServer;
    private String planningApp;

    /**
     * Remote bean cached across calls, null until the first connect or setHspBean. Members give
     * their children this bean through setHspBean, so a subtree shares one session.
     */
    private HspHBRBean hspBean;

    public PlanningMetadataElement(MetadataElement parent, String name) {
        super(parent, name);
    }

    public void setConnectionInfo(ConnectionInfoBean connInfo) { 
        this.connectionInfo = connInfo;
    }
    public ConnectionInfoBean getConnectionInfo() { 
        return connectionInfo;
    }
    /**
     * Stays -1 until set. Members copy it to their children and pass it to getChildMember.
     */
    private int planType = -1;
    public void setPlanType(int planType) { 
        this.planType = planType;
    }
    public int getPlanType() { 
        return planType;
    }
    public String[] getChildrenTypes() {
        return new String[]{"Schema"};
    }

    /**
     * Returns only what was stored earlier with setElementsRetrieved; this base class fetches
     * nothing for any type.
     */
    public MetadataElement[] getChildren(String type) {
    	logger.entering();
        MetadataElement[] elements = (MetadataElement[]) getElementsRetrieved(type);
        logger.exiting();
        return elements;
    }

    public String getRmiPort() {
        return rmiPort;
    }

    public void setRmiPort(String string) {
        rmiPort = string;
    }

    public String getPlanningServer() {
        return planningServer;
    }

    public void setPlanningServer(String string) {
        planningServer = string;
    }

    public String getPlanningApp() {
        return planningApp;
    }

    public void setPlanningApp(String string) {
        planningApp = string;
    }

    /**
     * Reuses the cached bean when the cheap remote call getMyLocale succeeds. Any exception from
     * that probe, such as one from a dropped connection, is swallowed and read as not connected,
     * which forces a new registry lookup.
     */
    public HspHBRBean getHspHBRBean(String serverName, String rmiport) throws ConnectionException {
        boolean isConnected = false;
        if(null != hspBean)
        {
            try{
                hspBean.getMyLocale();
                isConnected = true;
            }catch(Exception e){}
        }
        if(!isConnected)
        {
            try
            {
                Registry registry =  null;
                // rmiport must parse as an int. A NumberFormatException here falls to the generic
                // catch and is reported as CONN100, like the RMI failures.
                registry = LocateRegistry.getRegistry(serverName, Integer.parseInt(rmiport));
                // The factory must be bound under exactly this name in the registry, otherwise
                // NotBoundException is raised.
                HyperionPlanningBeanFactory planFactory = (HyperionPlanningBeanFactory) registry.lookup("HspBeanFactory");
                // Replaces the cached bean. connect with a token then calls HALogin on whatever
                // this method returns.
                this.hspBean = planFactory.createHspHBRBean();
            }
            catch (NotBoundException e)
            {
                // All three failures report CONN100 with one parameter, server:port, for example
                // "plnhost:11333", and differ only in the console line.
                System.err.println("Can not create RMI connection to Planning Server. Check if Planning component is installed.");
                String[] msgParams = new String[] {serverName + ":" + rmiport};
                logger.warningExit("CONN100", msgParams);
                // On any failure the previously cached bean is left in place unchanged.
                throw new ConnectionException("CONN100", msgParams, ExceptionSeverity.WARNING, e);
            }
            catch (RemoteException e)
            {
                System.err.println("Can not create RMI connection to Planning Server: " + serverName + " port: " + rmiport);
                String[] msgParams = new String[] {serverName + ":" + rmiport};
                logger.warningExit("CONN100", msgParams);
                throw new ConnectionException("CONN100", msgParams, ExceptionSeverity.WARNING, e);
            }
            catch (Exception e)
            {
                System.err.println("Can not connect to Planning Server: " + serverName + " port: " + rmiport);
                String[] msgParams = new String[] {serverName + ":" + rmiport};
                logger.warningExit("CONN100", msgParams);
                throw new ConnectionException("CONN100", msgParams, ExceptionSeverity.WARNING, e);
            }
        }
        return this.hspBean;
    }

    public void setHspBean(HspHBRBean hspBean) {
        this.hspBean = hspBean;
    }

    /**
     * This two-argument form only makes sure an RMI bean exists and does no login.
     */
    public HspHBRBean connect(String serverName, String rmiport) throws ConnectionException {
        return getHspHBRBean(serverName, rmiport);
    }

    /**
     * Logs in only when there is no bean or the cached one reports IsValid false. A session that
     * is still valid is returned without logging in again. A null or empty token gives a null
     * return, not an exception, so callers must check for null.
     */
    public HspHBRBean connect(String server, String token, String appName) throws ConnectionException {
        // Starts false, so both a missing bean and an IsValid call that throws lead to a login.
        boolean isLogin = false;
        if(null != hspBean)
        {
            try{
                isLogin = hspBean.IsValid();
            }catch(Exception e){}
        }
        if(!isLogin)
        {
            try
            {
                if(null == token || token.length() < 1)
                { 
                    System.err.println("Can not login to Planning Application because no token.");
                    return null;
                }
                // The stored server and port are used to reach the RMI factory. appName is
                // passed only to HALogin.
                this.hspBean = getHspHBRBean(getPlanningServer(), getRmiPort());
                // Login runs on whatever bean getHspHBRBean returns. That can be the cached bean
                // when getMyLocale still answers even though IsValid gave false.
                this.hspBean.HALogin(server, token, appName);
            }
            catch (Exception e)
            {
                // Any failure, including a ConnectionException already thrown by getHspHBRBean, is
                // wrapped again as CONN100 with server:appName as its parameter.
                System.err.println("Can not login to Planning Application: " + server + ":" + appName);
                String[] msgParams = new String[] {server + ":" + appName};
                logger.warningExit("CONN100", msgParams);
                throw new ConnectionException("CONN100", msgParams, 
				    ExceptionSeverity.WARNING, e);
            }
        }
        return this.hspBean;
    }
    
    /**
     * Each row of subVars is read as [name, value, db, plan type]. At level 2 a row is kept
     * only if column 2 matches this element's name, ignoring case. At level 3 it is column 3
     * that must match. Any other level keeps every row. For example, at level 2 an element
     * named "Plan1" keeps {"CurMonth", "Jan", "plan1", "x"}. Rows must be long enough to have the
     * column being compared.
     */
    protected MetadataElement[] buildSubVarMetadataElements(String[][] subVars, int level) {
        logger.entering();
        int iRecord;
        int iNameIndex = 0;
        int iValueIndex = 1;
        int iDbIndex = 2;
        int iPlanTypeIndex = 3;

        // The row count is the upper bound for the capacity, because filtering can only drop rows.
        ArrayList subVarResults = new ArrayList(subVars.length);

        for (iRecord = 0; iRecord < subVars.length; iRecord++)
        {
            boolean isEqual = true;
            // keep only variables belonging to this element at levels 2 and 3
            if(level == PlanningMetadataDefs.Level_App_SubVar && !getName().equalsIgnoreCase(subVars[iRecord][iDbIndex]))
                isEqual = false;
            else if(level == PlanningMetadataDefs.Level_Plan_SubVar && !getName().equalsIgnoreCase(subVars[iRecord][iPlanTypeIndex]))
                isEqual = false;

            if(isEqual)
            {
                // Each kept row becomes a sub-variable element under this element with the
                // caller's level, and column 1 is stored as its Value property.
                EssbaseMetadataSubVarElement subVar = new EssbaseMetadataSubVarElement(this, subVars[iRecord][iNameIndex], level);
                subVar.setProperty("Value", subVars[iRecord][iValueIndex]);
                subVarResults.add(subVar);
            }
        }
        // The array length equals the number of kept rows, so no rows or no matches give an empty
        // array rather than null.
        MetadataElement[] elements = new MetadataElement[subVarResults.size()];

        for (iRecord = 0; iRecord < subVarResults.size(); iRecord++)
        {
            elements[iRecord] = (EssbaseMetadataSubVarElement) subVarResults.get(iRecord);
        }
        logger.exiting();
        return elements;
    }

    /**
     * Adds one property per alias table, named "__HBR__ALIAS__" plus the table name and holding
     * this element's alias in that table. When alias tables were set, only those are queried.
     * Otherwise the bean's full table list is fetched, each table name also becomes a property
     * defaulting to an empty string, and the list is kept locally for naming. Aliases are matched
     * to tables by position, so entry i belongs to table i. A null alias adds no property.
     */
    public void buildAliasNames(HspHBRBean hspBean, int planId) {
        int i = 0;
        ArrayList tableNamesArray = getAliasTables();
        try
        {
            if (tableNamesArray != null)
            {
                String[] tableNames = (String[])tableNamesArray.toArray(new String[0]);
                if (tableNames != null && tableNames.length > 0)
                {
                    String[] aliasNames = hspBean.getAliases(planId, getName(), tableNames);
                    if (aliasNames != null && aliasNames.length > 0)
                    {
                        for (i = 0; i < aliasNames.length; i++)
                        {
                            String aliasName = aliasNames[i];
                            if (aliasName != null)
                            {
                                // Example: table "Default" with alias "Net Income" sets
                                // __HBR__ALIAS__Default to "Net Income" and adds that name to the
                                // element's property names.
                                setProperty("__HBR__ALIAS__" + tableNamesArray.get(i), aliasName);
                                addPropertyName("__HBR__ALIAS__" + tableNamesArray.get(i));
                            }
                        }
                    }
                }
            }
            else
            {
                tableNamesArray = new ArrayList();
                String tableNames[] = hspBean.getAliasTbls();
                if (tableNames != null && tableNames.length > 0)
                {
                    for (int j = 0; j < tableNames.length; j++)
                    {
                        // An existing value under a table-name property is kept; only missing ones
                        // get the empty default.
                        if (getProperty(tableNames[j]) == null)
                        {
                            setProperty(tableNames[j], "");
                        }
                        tableNamesArray.add(tableNames[j]);
                    }
                    String aliasNames[] = hspBean.getAliases(planId, getName(), tableNames);
                    if (aliasNames != null)
                    {
                        for (i = 0; i < aliasNames.length; i++)
                        {
                            String aliasName = aliasNames[i];
                            if (aliasName != null)
                            {
                                setProperty("__HBR__ALIAS__" + tableNamesArray.get(i), aliasName);
                                addPropertyName("__HBR__ALIAS__" + tableNamesArray.get(i));
                            }
                        }

                    }
                }
            }
        }
        catch (Exception e)
        {
            // i is the index reached when the failure happened, so the log names the table being
            // handled, or null when i is past the list. The thrown MetadataException itself
            // carries no parameters; only the log line has them.
            String[] msgParams = new String[] {getName(),
                i < tableNamesArray.size() ? (String)tableNamesArray.get(i) : null};
            logger.warningStackExit("MD106", msgParams, "COMM001", e);
            throw new ExceptionAdapter(new MetadataException("MD106",
                null, ExceptionSeverity.WARNING, e)); 
        }
    }

    /**
     * Finds the OLAP database element behind this element's connection. It returns null when the
     * connect string has fewer than four entries, or when connecting or the lookup throws; that
     * exception is only logged as CONN001.
     */
    public EssbaseMetadataDBElement getEssDBEle() {
        EssbaseMetadataDBElement essDBEle = null;
        ConnectionInfoBean connectionInfo = getConnectionInfo();
        if (connectionInfo.getConnectString().length < 4)
            return null;
        // The flattened connection string keys a per-session table of PlanningMetadata objects, so
        // elements on the same connection share one instance.
        String connStringKey = connectionInfo.getFlattenedConnectionString();
        HBRSession s = SessionManager.getInstance().getSession(Thread.currentThread());
        Hashtable metadataHash = s.getMetadataHash();
        PlanningMetadata m = (PlanningMetadata) metadataHash.get(connectionInfo.getFlattenedConnectionString());
        if(m == null) {
            // On a miss, the session supplies a PlanningMetadata for this implementation class
            // name, and it is stored under the key for later calls.
            m = (PlanningMetadata)s.getMetadataForImpl(PlanningMetadata.class.getName());
            metadataHash.put(connStringKey, m);
        }
        try
        {
            // connect runs on every call, whether the metadata object was cached or just created.
            m.connect(connectionInfo);
            essDBEle = (EssbaseMetadataDBElement) m.getEssbaseDBElement(connectionInfo);
        }
        catch (Exception e)
        {
            logger.logStackTrace("CONN001", e);
        }
        return essDBEle;
    }
}
