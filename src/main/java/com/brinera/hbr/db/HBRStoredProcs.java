/*
 * Installs a jar of Java stored procedures into the default pool's database and declares the
 * AddHBRUser procedure from it. The empty AddHBRUser method gives the Java signature that the
 * procedure declaration points to.
 */
package com.brinera.hbr.db;

import com.brinera.hbr.common.ConfigurationManager;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.excp.ConfigurationException;
import com.brinera.hbr.excp.ConnectionException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

public class HBRStoredProcs {

	private static final HBRLogger logger = HBRLogger
			.getLogger(HBRStoredProcs.class.getName());
	
	/**
	 * Installs a jar of Java stored procedures by calling sqlj.install_jar on a pooled connection,
	 * then creates the AddHBRUser procedure from it.
	 * ConnectionException and SQLException are logged, not thrown.
	 */
	public static void installJar(String poolName) {
	    // The jar is installed under the name storedprocs_jar, which createProc refers to, so the
	    // install must run before the procedure is created.
	    String installJar="{call sqlj.install_jar('file:/hbr/builder_view_mainbranch/hbr/HBRInterfaces/hbr_sp.jar', 'storedprocs_jar')}";
	    String createProc = "create procedure AddHBRUser modifies sql data external name 'storedprocs_jar:HBRStoredProcs.AddHBRUser' language java parameter style java";
	    String strSQl="";
	    Repository rep=null;
		Connection conn = null;
		HBRDBConnectionHandler dbm=null;
		Statement stmt = null;
		try{			
			try {
				// If the repository or its connection manager cannot be obtained, the method logs
				// and returns before any SQL runs.
				rep= RepositoryManager.createRepository(poolName);
			}catch (Exception e){
				logger.warning("CORE303", new String[] { e
						.getLocalizedMessage() });
				logger.logStackTrace(e);
				return;
			}
			try{
			    dbm=rep.getConnMgr();	
			}catch (ConfigurationException e){
				logger.warning("CORE303", new String[] { e
						.getLocalizedMessage() });
				logger.logStackTrace(e);
				return;
			}
			try {
				conn = dbm.getFreeConnectionFromPool(poolName);
				stmt = conn.createStatement();
				strSQl=installJar;
				stmt.executeUpdate(strSQl);
				strSQl=createProc;
				stmt.executeUpdate(strSQl);
			}finally{				
				if (stmt != null) {
					stmt.close();
				}
				// conn is the pool proxy, so this returns it to the pool; it also runs after a
				// failed statement, and a null conn is skipped.
				dbm.closeConnection(conn);
			}
		}catch (ConnectionException e){
			logger.warning("CORE303", new String[] { e
					.getLocalizedMessage() });
			logger.logStackTrace(e);
		}catch (SQLException e){
			logger.warning("CORE303", new String[] { e
					.getLocalizedMessage() });
			logger.logStackTrace(e);
		}

	}
	
	/**
	 * With PARAMETER STYLE JAVA, OUT values and dynamic result sets are passed as arrays, as in
	 * notificationId and rSParam.
	 */
	public static void AddHBRUser(int[] notificationId, String strParam,
			String strParam1, int intParam, Timestamp tSParam, int intParam1,
			boolean bParam, String strParam2, String strParam3,
			String strParam4, int intParam2, int intParam3, String strParam5,
			int intParam4, int intParam5, ResultSet[] rSParam) {
		// Do not modify this code!
	}

	/**
	 * The server configuration must be initialized first, because the default pool name comes from
	 * it.
	 */
	public static void main(String[] args) {
		ConfigurationManager.initServer(false);
		HBRStoredProcs.installJar(ConfigurationManager.getDefaultPoolName());
	}

}
