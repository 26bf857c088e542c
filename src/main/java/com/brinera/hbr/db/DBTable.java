/*
 * Gives repository table classes a shared base. The pool-name constructor resolves a Repository
 * and its connection handler through RepositoryManager unless ConfigurationManager reports offline
 * mode; offline, repo and connMgr stay null, and the database methods here return early or do
 * nothing. Subclasses reuse the connection release helpers, GUID parameter binding, id filter
 * builders and per-pool cache lookup, and the metadata getters return null in this class. The
 * current CSS user and principal are found by mapping the calling thread to its session through
 * SessionManager.
 */
package com.brinera.hbr.db;

import com.brinera.css.common.CSSPrincipalIF;
import com.brinera.css.common.CSSUserIF;
import com.brinera.hbr.beans.SessionBean;
import com.brinera.hbr.cache.CacheManager;
import com.brinera.hbr.cache.GenericCache;
import com.brinera.hbr.common.ConfigurationManager;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.core.HBRSession;
import com.brinera.hbr.core.RepoObjTypes;
import com.brinera.hbr.core.SessionManager;
import com.brinera.hbr.excp.ConfigurationException;
import com.brinera.hbr.excp.ConnectionException;
import com.brinera.hbr.excp.ExceptionSeverity;
import com.brinera.hbr.security.HbrSecurityAPI;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.List;

/**
 * Base class for repository database tables.
 */
public abstract class DBTable implements Serializable, DatabaseTable {
    static final long serialVersionUID = -8445903092461398432L;
    
    private static final String CLASS_NAME = DBTable.class.getName();
    private static final HBRLogger logger = HBRLogger.getLogger(CLASS_NAME);
    /**
     * Transient, so repo, connMgr, session, sessionBean and securityApi are not serialized and are
     * null after deserialization; only poolName survives.
     */
    protected transient Repository repo;
    protected transient HBRDBConnectionHandler connMgr; // connection manager
    protected transient HBRSession session;
    protected transient SessionBean sessionBean;
    protected String poolName;

    /**
     * Stays null until initCSS() is called.
     */
    protected transient HbrSecurityAPI securityApi = null;

    /**
     * Leaves poolName, repo and connMgr unset.
     */
    public DBTable() {
	}

	public DBTable(String pool) throws ConfigurationException {
        final String METHOD_NAME = "DBTable()";
        logger.entering( CLASS_NAME, METHOD_NAME);
        poolName = pool;
        if ( !ConfigurationManager.isOffline() ) {
	        try {
	            // Any failure creating the repository is logged under DB038 and rethrown as a
	            // severe ConfigurationException wrapping the cause, so no half-built table object
	            // is returned.
	            repo = RepositoryManager.createRepository( pool);
	        } catch (Exception exc) {
	            logger.severe( CLASS_NAME, METHOD_NAME, "DB038");
	            logger.logStackTrace( CLASS_NAME, METHOD_NAME, "COMM001", exc);
		      	logger.exiting( CLASS_NAME, METHOD_NAME);
	            throw new ConfigurationException("DB038", null, ExceptionSeverity.SEVERE, exc);
	        }
	        // Reached only when online and the repository was created, so connMgr belongs to the
	        // same repository as repo.
	        connMgr = repo.getConnMgr();
        }
        
        logger.exiting( CLASS_NAME, METHOD_NAME);
    }

    public void initCSS () {
        securityApi = new HbrSecurityAPI ();
    }
    
    public String getCurrentUser() {
        return DBUtil.getCurrentUser();
               
    
    }
        public String getCurrentUser(Connection conn) {
        return DBUtil.getCurrentUser();
               
    }
    /**
    * Add a GUID into a prepared statement as its first parameter.
    *
    * For database type 4 the hex GUID string is converted to bytes and set
    * as a binary stream; otherwise it is set as a string.
    *
    * @param pstmt Prepared Statement to add GUID
    * @param guid GUID value as a string
    * @throws SQLException if the parameter cannot be set
    */
    public void addGuidToPS(PreparedStatement pstmt, String guid) throws SQLException {
        // Offline, the statement is left untouched.
        if ( !ConfigurationManager.isOffline() ) {        
            try {
                // Database type 4 takes the GUID as raw bytes; every other type receives the hex
                // text unchanged.
                if ( RepositoryManager.getdbType(poolName) != 4 ) {
                    pstmt.setString (1, guid);
                } else {
                    // Each pair of hex digits becomes one byte. For example, "0AFF" gives two
                    // bytes: 0*16+10 = 10, and 15*16+15 = 255, which becomes 255-256 = -1 to fit a
                    // signed byte. With an odd-length string the integer division drops the last
                    // character.
                    byte[] guidBytes = new byte[guid.length() / 2];
                    for(int i = 0; i < guid.length() / 2; i++) {
                        int byteValue = Character.digit(guid.charAt(i * 2), 16) * 16 + Character.digit(guid.charAt(i * 2 + 1), 16);
                        if (byteValue > 127)
                            byteValue -= 256;
                        guidBytes[i] = (byte)byteValue;
                    }
                    // The third argument tells the driver how many bytes to read from the stream.
                    pstmt.setBinaryStream(1, new ByteArrayInputStream(guidBytes), guidBytes.length);        
                }
            } catch (SQLException e) {
                throw e;
            }
        }        
    }
        
    /**
     * Release a connection.
     */
    protected void releaseConnection(Statement s) {
        // Any failure, including a null statement or one whose connection cannot be read, is
        // swallowed, and then nothing is released.
        if ( !ConfigurationManager.isOffline() ) {
	        try {
	            Connection c = s.getConnection();
	            releaseConnection(s, c);
	        } catch (Exception e) {
	            //ignore
	        }
        }
    }

    /**
   * Release the specified connection and statement.
   */
    protected void releaseConnection(Statement pst, Connection con) {
        // A null statement is skipped, and con is still released in
        // that case.
        if ( ConfigurationManager.isOffline() ) {
            return;
        }
        try {
            //Making sure that the prepared statement is closed.
            if (pst != null)
                pst.close();

        } catch (Exception e) {
            //ignore, since not an critical error to throw back
        }
        
        if (con != null) {
            // The connection goes back through the handler rather than being closed directly, and
            // this runs even when closing the statement failed.
            connMgr.closeConnection(con);
        }
    }
        
    public static Sql getIdFilter(String tbl, int id) {
        // Produces " where " followed by the equality from appendEqual; pass the result to the
        // second overload to chain more conditions with " and ".
        Sql filter = new Sql(200);
        filter.append(" where ");
        filter.appendEqual(tbl, id);
        return filter;
    }

    /**
     * Appends to and returns the same filter, so it expects one that already holds a where clause,
     * such as one from the overload above.
     */
    public static Sql getIdFilter(Sql filter, String tbl, int id) {
        filter.append(" and ");
        filter.appendEqual(tbl, id);
        return filter;
    }

    public void setPoolName(String value) {
        poolName = value;
    }

    public String getPoolName() {
        return poolName;
    }

    public HBRDBConnectionHandler getConnectionManager() {
        return connMgr;
    }

    public Repository getRepository() {
        return repo;
    }
    public String getTableName() {
        return null;
    }
    public Object[] getTableColumns() {
        return null;
    }
    public Object[] getUpdateColumns() {
        return null;
    }

    public GenericCache getCache() {
        // With this class's getTableName() the table name is null, so the lookup is skipped and
        // null is returned.
        return getCache(getPoolName(), getTableName());
    }

    public GenericCache getCache(String tableName) {
        return getCache(getPoolName(), tableName);
    }

    public static GenericCache getCache(String poolName, String tableName) {
    	GenericCache cache = null;
    	// A null pool or table name short-circuits to null without consulting CacheManager.
    	if ( poolName != null && tableName != null ) {
    		cache = CacheManager.lookupCache(poolName, tableName);
    	}
        return cache;
    }

    protected void addCache(GenericCache cache) {
        CacheManager.addCache(cache);
    }

    public List getPrimaryKeys() {
        return null;
    }
    public List getUniqueKeys() {
        return null;
    }
    public List getIndexKeys() {
        return null;
    }
    
    public String getProcName() {
        return null;
    }
    public RepoObjTypes getRepositoryObjectType() {
        return null;
    }
    public Timestamp getCurrentDBTime() throws ConnectionException { 
        if ( ConfigurationManager.isOffline() ) {
            return null;
        }
         
        // Returns null in three cases: offline, no free connection, or an SQLException from the
        // repository; callers must handle null.
        Connection conn = connMgr.getFreeConnectionFromPool(poolName);    
        if ( conn == null ) {
            logger.logInfoMsg("Failed to get connection");
            return null;
        }
        Timestamp ts = null;
        try {
            ts = repo.getCurrentTimestamp(conn);
        } catch (SQLException exc) {
            // return null on failure
        } finally {
            // The connection goes back to the pool whether or not the timestamp query succeeded.
            connMgr.closeConnection(conn);
        }
        return ts; 
    }

    public CSSPrincipalIF getPrincipal(){
    CSSPrincipalIF principal = null;

    // The session is keyed by the calling thread, so a user is found only on a thread
    // SessionManager has a session for; a missing session, bean or user yields null.
    HBRSession session = SessionManager.getInstance().getSession(Thread.currentThread());
    if(session != null){
        SessionBean sessionBean = session.getSessionBean();
        if(sessionBean != null){
            CSSUserIF user = null;
            Object u = sessionBean.getCssUser();
            if(u != null)
                user = (CSSUserIF)u;
            if(user != null){
                principal = user.getPrincipal();
            }
        }
    }

    return principal;
}

    public CSSUserIF getCurrentCSSUser(){
    CSSUserIF user = null;
    // Same thread-to-session lookup as getPrincipal(), but it stops at the user object; null when
    // any step is missing.
    HBRSession session = SessionManager.getInstance().getSession(Thread.currentThread());
    if(session != null){
        SessionBean sessionBean = session.getSessionBean();
        if(sessionBean != null){
            Object u = sessionBean.getCssUser();
            if(u != null)
                user = (CSSUserIF)u;
        }
    }
    return user;
}
}
