/*
 * Gives clients repository administration: connection tests, schema creation, configuration,
 * export, migration and server-name maintenance. All of it goes through an AdminManager loaded by
 * reflection in the constructor. The constructor picks the local or remote implementation class
 * from the isLocal flag. Every other method passes its arguments straight to that manager and
 * returns its result, without logging. A failure to load or instantiate the class is logged as
 * severe and rethrown, so any client that finishes construction holds a manager.
 */
package com.brinera.hbr.api;

import com.brinera.hbr.beans.AdminBean;
import com.brinera.hbr.beans.PropertiesBean;
import com.brinera.hbr.beans.RepositoryListBean;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.core.AdminManager;
import com.brinera.hbr.excp.CoreException;
import com.brinera.hbr.excp.ExceptionAdapter;
import com.brinera.hbr.excp.ExceptionSeverity;

import java.util.Set;

public class AdminManagerClient {

    /**
     * One logger shared by all instances, used only during construction.
     */
    private static final HBRLogger logger = HBRLogger.getLogger(AdminManagerClient.class.getName());

    /**
     * Set once in the constructor and read by every delegating method.
     */
    private AdminManager adminMgr = null;
    private User user;
    
    public AdminManagerClient(User user, boolean isLocal) {
        logger.entering();

        this.user = user;
    
        // Assigned before each load attempt so that the catch blocks below can name the class that
        // failed.
        String clzName = "";
        try {
            if (isLocal) {
                 clzName = "com.brinera.hbr.core.AdminManagerServer";
                adminMgr = (AdminManager) Class.forName(clzName).newInstance();
            } else {
                clzName = "com.brinera.hbr.core.AdminManagerServerRemote";
                adminMgr = (AdminManager) Class.forName(clzName).newInstance();
            }
        } catch (InstantiationException ex) {
            // All three reflective failures are handled the same way. The class name becomes the
            // insert for code CORE000, and the failure is logged with its stack under COMM001. It
            // is then thrown as a SEVERE CoreException inside ExceptionAdapter, which lets the
            // constructor stay free of checked exceptions.
            String code = "CORE000";
            String[] inserts = new String[] { clzName };
            logger.severeStackExit(code, inserts, "COMM001", ex);
            throw new ExceptionAdapter( new CoreException(code, inserts, ExceptionSeverity.SEVERE, ex));
        } catch (IllegalAccessException ex) {
            String code = "CORE000";
            String[] inserts = new String[] { clzName };
            logger.severeStackExit(code, inserts, "COMM001", ex);
            throw new ExceptionAdapter( new CoreException(code, inserts, ExceptionSeverity.SEVERE, ex));
        } catch (ClassNotFoundException ex) {
           String code = "CORE000";
           String[] inserts = new String[] { clzName };
           logger.severeStackExit( code, inserts, "COMM001", ex );
           throw new ExceptionAdapter( new CoreException( code, inserts, ExceptionSeverity.SEVERE, ex ) );
        }
        
        // Reached only after the manager has been created.
        logger.exiting();
    }

    public String testConnection(AdminBean ab) {
        return adminMgr.testConnection(ab);
    }

    public String createSchema(AdminBean ab) {
        return adminMgr.createSchema(ab);
    }

    public String saveConfig(PropertiesBean pb) {
        return adminMgr.saveConfig(pb);
    }

    public PropertiesBean getConfigProps() {
        return adminMgr.getConfigProps();
    }

    public String migrateBR(AdminBean ab, String opt)
    {
        return adminMgr.migrateBR(ab, opt);
    }
    
    public String exportRepo(AdminBean ab)
    {
        return adminMgr.exportRepo(ab);
    }

    /**
     * Returns the delegate's RepositoryListBean as is; no filtering or copying happens here.
     */
    public RepositoryListBean connectToRepos(AdminBean ab)
    {
        return adminMgr.connectToRepos(ab);
    }

    public RepositoryListBean getDependencies(AdminBean ab, RepositoryListBean rb)
    {
        return adminMgr.getDependencies(ab, rb);
    }

    public RepositoryListBean getMore(AdminBean ab, RepositoryListBean rb)
    {
        return adminMgr.getMore(ab, rb);
    }
 
    public String migrate(AdminBean ab, RepositoryListBean rb)
    {
        return adminMgr.migrate(ab,rb);
    }
    
    /**
     * Returns nothing, so the caller gets no result to check; any failure can only surface as an
     * exception from the delegate.
     */
    public void disposeConnection(AdminBean ab)
    {
        adminMgr.disposeConnection(ab);
    }
    
    public String getExportXML(AdminBean ab, RepositoryListBean rb)
    {
        return adminMgr.getExportXML(ab, rb);
    }
    
    public String migrateIdentities()
    {
        return adminMgr.migrateIdentities();
    }
    
    /**
     * The raw Set carries no element type in its signature, so callers must cast elements to
     * whatever the delegate stores.
     */
    public Set getAllLWA()
    {
    	return adminMgr.getAllLWA();
    }
    
    /**
     * clsName is passed through unchanged; this class does no checking of its value.
     */
    public Set getDistinctSvrNames(String clsName)
    {
    	return adminMgr.getDistinctSvrNames(clsName);
    }
    
    /**
     * Renames the OLAP ("Essbase") or planning ("Planning") server names of clsName in locations,
     * rules, macros and variables. The names pair by iteration order: the n-th of newNames
     * replaces the n-th of oldNames, so both sets must keep an order (e.g. LinkedHashSets filled
     * pair by pair).
     */
    public boolean updateServerNames(String clsName, Set oldNames, Set newNames)
    {
    	return adminMgr.updateServerNames(clsName, oldNames, newNames);
    }
    
    /**
     * Delegates with no arguments; as with getAllLWA, the element type of the returned Set is not
     * fixed here.
     */
    public Set getValidPlanningSvrNames()
    {
    	return adminMgr.getValidPlanningSvrNames();
    }
}
