package com.brinera.hbr.migrate;

import com.brinera.planning.HspJSHome;
import com.brinera.planning.HspJSHomeImpl;
import com.brinera.planning.HspStringIntKey;
import com.brinera.planning.HyperionPlanningBean;
import com.brinera.planning.InvalidApplicationException;
import com.brinera.planning.LoginException;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This is a utility class that can be called to obtain instance of HyperionPlanningBean objects.
 * The HyperionPlanningBean objects are cached as connections to specific Planning applications are
 * made. 
 */
public class PlanningAppInstanceManager {
    
    private static PlanningAppInstanceManager instance = null;
    
    //the following table is used to maintain one instance of planning connection per application and session
    //the key is the application name and session Id, the value is the connection
    private static Hashtable appTable = new Hashtable();

    private PlanningAppInstanceManager(){
        super();
		appTable = new Hashtable();
    }
    
    
    public static synchronized PlanningAppInstanceManager getInstance(){
        if (instance == null){
            instance = new PlanningAppInstanceManager();
        }
        return instance;
    }
    
    
    /**
     * Returns the HyperionPlanningBean instance given a session Id, application and SSO Token.
     * 
     * @param sid
     * @param appName
     * @param ssoToken
     * @throws LoginException
     * @return
     */
    public HyperionPlanningBean getAppInstance(int sid, String appName, String ssoToken) throws LoginException {
        // Returns null instead of throwing for a negative session Id or a null application name.
        if (sid < 0 || appName == null){
            return null;
        }

        HspJSHome staticHome = HspJSHomeImpl.getStaticHome(false);
        // An unknown application fails here, before the cluster lookup.
        if(staticHome.getApplicationEntry(appName)==null)
        	throw new InvalidApplicationException(appName);
        String cluster = staticHome.getClusterByAppName(appName);
        return getAppInstance(sid, appName, cluster, ssoToken);
    }
    
    
    /**
     * Returns the HyperionPlanningBean instance given a session Id, application, cluster name and SSO Token.
     * 
     * @param sid
     * @param appName
     * @param cluster
     * @param ssoToken
     * @throws LoginException
     * @return
     */
    public HyperionPlanningBean getAppInstance(int sid, String appName, String cluster, String ssoToken) throws LoginException {
        if (sid < 0 || appName == null){
            return null;
        }
        
        HyperionPlanningBean dbConn = null;
        HspStringIntKey appKey = new HspStringIntKey(appName, sid);
        
        //see if a connection already exists for this application/sid
        dbConn = (HyperionPlanningBean) appTable.get(appKey);
        
        // A cached bean is reused only while IsValid returns true. Otherwise a fresh login
        // replaces it.
        if (dbConn == null || (!dbConn.IsValid())){
            dbConn = new HyperionPlanningBean(HspJSHomeImpl.getStaticHome(false));
            try {
                // The bean is cached only after Login succeeds, so a failed login leaves the table
                // unchanged.
                dbConn.Login(ssoToken, appName, cluster);
                //cache the connection
                synchronized (appTable) {
                	HyperionPlanningBean existing = (HyperionPlanningBean) appTable.get(appKey);
                	if (existing != null && existing.IsValid()){
                		dbConn.LogOff();
                		dbConn = existing;
                	} else {
                		appTable.put(appKey, dbConn);
                	}
				}
            }
            catch(InvalidApplicationException e){
            	throw e;
            }
            catch (Exception le){
				// Every other failure becomes a LoginException without the original exception
				// attached.
				throw new LoginException(null);
            }
        }
        
        return dbConn;
        
    }
    
    /**
     * This releases the application connection represented by the given session Id and application name.
     * @param sid
     * @param appName
     */
    public void releaseApplication(int sid, String appName){
        // Only positive session Ids are released, so session 0 is never handled here. The entry
        // stays in the table after LogOff.
        if (sid > 0 && appName != null){
            HspStringIntKey appKey = new HspStringIntKey(appName, sid);
    		
            HyperionPlanningBean conn = null;
            synchronized (appTable) {
            	conn = (HyperionPlanningBean) appTable.get(appKey);
            	if (conn != null && conn.IsValid()){
            		conn.LogOff();
            	}
            }
        }
    }

    /**
     * This releases all connections associated with the given session Id.
     * @param sid
     */
    public void releaseAll(int sid){
		// The table lock is held for the whole scan. Matching entries are removed and then logged
		// off if still valid.
		synchronized (appTable) {
			for (Enumeration enumeration = appTable.keys(); enumeration.hasMoreElements();){
				HspStringIntKey key = (HspStringIntKey) enumeration.nextElement();
		
				if (key.getIntVal() == sid){
					HyperionPlanningBean conn = (HyperionPlanningBean) appTable.remove(key);
					if (conn != null && conn.IsValid()){
						conn.LogOff();
					}
				}
			}
		}
    }
    
}
