/*
 * Maps one row of HBRClustLocLink, a pair of cluster ID and location ID, and generates or runs the
 * table's DDL. The static Columns, primaryKeys and uniqueKeys drive the create and constraint
 * statements, and readDB and updateDB follow the same column order. insertRows parses seed strings
 * into the two fields, inserts them, then notifies the ClusterLocLinkCache when caching is on.
 * createSchema drops any existing table, recreates it and adds the key statements.
 */
package com.brinera.hbr.db;

import com.brinera.hbr.cache.CacheManager;
import com.brinera.hbr.cache.impl.ClusterLocLinkCache;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.excp.ConfigurationException;
import com.brinera.hbr.excp.ConnectionException;
import com.brinera.hbr.excp.DatabaseException;

import java.io.Writer;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.Vector;

public class DBClusterLocLink extends DBTable implements SqlGen, SeedGen 
{
	static final long serialVersionUID = 1278390449612121819L;
	public static final String tableName = "HBRClustLocLink";
	public static final String ClusterIDColumn ="ClusterID";
	public static final String LocationIDColumn = "LocID";
	private static final HBRLogger logger = HBRLogger.getLogger(DBClusterLocLink.class);		
	/**
	 * This order fixes the column and parameter positions used by readDB and updateDB: the cluster
	 * ID first, then the location ID.
	 */
	public static final DBColumn Columns[] =	{
		 new DBColumn( ClusterIDColumn, "INTEGER", false ), 
		 new DBColumn( LocationIDColumn, "INTEGER", false )	
	};
	

	/**
	 * Nothing in this class adds to primaryKeys, so the key statements built here get only the
	 * unique key below.
	 */
	public static Vector primaryKeys = new Vector();
	
	// Unique keys
	public static Vector uniqueKeys = new Vector();
	static
	{
		// A single composite unique key, so the same cluster and location pair cannot be stored
		// twice, while one cluster can still link to many locations.
		uniqueKeys.addElement(new String[]{ClusterIDColumn, LocationIDColumn});		
	}
	public int clusterID;
	public int locID;

	public DBClusterLocLink()
	{
	}
	
	public DBClusterLocLink(String poolName, int clusterID, int locID) throws ConfigurationException
	{
		super(poolName);
		this.clusterID = clusterID;
		this.locID = locID;		
	}

	public DBClusterLocLink(String poolName) throws ConfigurationException
	{
		super(poolName);
	}	
		
	public int getClusterID()
	{
		return clusterID;
	}
	
	public int getLocationID()
	{
		return locID;
	}	
	
	/**
	 * Reads two consecutive ints. With col = 1, column 1 becomes clusterID and column 2 becomes
	 * locID.
	 */
	protected void readDB(ResultSet rs, int col) throws SQLException
	{					
		clusterID = rs.getInt(col++);
		locID = rs.getInt(col++);
	}

	/**
	 * Binds parameters col and col+1 and executes at once, so the statement's placeholders must
	 * follow Columns order, as the prepareInsert built from Columns in insertRows does.
	 */
	protected void updateDB(PreparedStatement os, int col) throws SQLException
	{
		os.setInt(col++, clusterID);
		os.setInt(col++, locID);
		os.executeUpdate();				
	}
	public String toString() {
		StringBuffer result = new StringBuffer();
		result.append("Macro ID = " + clusterID + ",");		
		result.append("Variable ID = " + locID + "\n");
		return result.toString();
	}

	public void genDropTableStmt(Writer out) 
	{
		repo.genDropTableStmt(out, DBClusterLocLink.tableName);		
	}

	public void genCreateTableStmt(Writer out) 
	{
		repo.genCreateTableStmt(out, DBClusterLocLink.tableName, Columns);		
	}

	/**
	 * The index, sequence, stored-procedure and grant generators write nothing for this table.
	 * Only the drop, create and constraint generators produce output.
	 */
	public void genIndexStmt(Writer out) 
	{
		// No op
	}

	public void genDropSeqStmt(Writer out) 
	{
		// No op

	}

	public void genCreateSeqStmt(Writer out) 
	{
		// No op

	}

	public void genConstraintsStmt(Writer out) 
	{		
		repo.genConstraintsStmt(out, DBClusterLocLink.tableName, primaryKeys, uniqueKeys);
	}

	public void genDropStoredProcStmt(Writer out) 
	{
		// No op
	}

	public void genStoredProcStmt(Writer out) 
	{
		// No op

	}

	public void genGrantExecStmt(Writer out) 
	{
		// No op

	}
	   /**
     * Recreates table HBRClustLocLink
     *
     * @param poolName HBR Pool Name 
     * @param props Database Properties
     * @throws Exception 
     */
    public static void createSchema(
    		String poolName, 
    		Properties props) throws Exception
    {
    	// Declared outside the try so the catch can log the statement in progress. It stays empty
    	// if the failure comes before any statement is built.
    	String _stmt = "";
    	
    	try {
    		Repository repo = DBUtil.getRepository(poolName, props);
    		HBRDBConnectionHandler connMgr = repo.getConnMgr();
    		Connection conn = connMgr.getFreeConnectionFromPool(poolName);
    		Statement st = null;		
    		
    		try {  
    			st = conn.createStatement();
    		
    			if (repo.tableExists(DBClusterLocLink.tableName))
    			{
    				// The repository's existence-check text is prefixed to the drop statement, and
    				// the combined text runs as one update.
    				_stmt = repo.checkExistsStatement(DBClusterLocLink.tableName) + repo.dropTableStatement(DBClusterLocLink.tableName);

    				if (_stmt.trim().length() > 0)
    				{    					
    					repo.executeUpdate(st, _stmt);
    				}    				
    			}

    			_stmt = repo.createTableStatement(DBClusterLocLink.tableName, DBClusterLocLink.Columns);
    			
    			// Each generated statement runs only when its text is non-blank, so an empty
    			// result from repo is skipped instead of being sent to the database.
    			if (_stmt.trim().length() > 0)
				{
    				repo.executeUpdate(st, _stmt);
				}
    			    			
    			_stmt = repo.createpkStmt(DBClusterLocLink.tableName, DBClusterLocLink.primaryKeys);
                
                if (_stmt.trim().length() > 0)
				{
                	repo.executeUpdate(st, _stmt);
				}


    			_stmt = repo.createukStmt(DBClusterLocLink.tableName, DBClusterLocLink.uniqueKeys);
                
                if (_stmt.trim().length() > 0)
				{
                	repo.executeUpdate(st, _stmt);
				}
               				    	
    		} 

    		finally
    		{
    			// st is still null if createStatement threw, but the connection is returned either
    			// way.
    			if (st != null)
    				st.close();
    			connMgr.closeConnection(conn);
    		}
    	}catch (Exception ex)
        {  
            logger.warningStackExit("DB035",
            		new Object[] { _stmt },
            		"COMM001", ex);          
            // After logging, the original exception is rethrown unchanged.
            throw ex;
        }    	
    }	
    public void deleteAllRows() throws ConnectionException,
	DatabaseException    
	{
		DBUtil.deleteAllRows(poolName, connMgr, repo, DBClusterLocLink.tableName);			
	}    
    
    /**
     * vec holds the seed values as strings: index 0 is the cluster ID and index 1 is the location
     * ID. For example, "  7 " and "12" set clusterID 7 and locID 12. A blank string leaves the
     * current field value in place. Any exception, such as a NumberFormatException from
     * non-numeric text, is logged and not rethrown, so the caller gets no signal.
     */
    public void insertRows(Vector vec) 
	{
    	try
    	{
    		String clusterid = ((String)vec.elementAt(0)).trim();
    		String locid = ((String)vec.elementAt(1)).trim();    		    	
    		
    		Connection conn = connMgr.getFreeConnectionFromPool(poolName);    		
    		PreparedStatement st = null;
    		try
    		{
    			st = repo.prepareInsert(conn, DBClusterLocLink.tableName, 
    											DBClusterLocLink.Columns);

    			if(clusterid.trim().length() > 0)
    			{
    				clusterID = (Integer.valueOf(clusterid.trim())).intValue();
    			}
    			
    			if(locid.trim().length() > 0)
    			{
    				locID = (Integer.valueOf(locid.trim())).intValue();
    			}
    						
    			updateDB(st, 1);
    			// Update cache
    			ClusterLocLinkCache linkCache = createCache(poolName);
    			// The cache is told about the link only after the insert succeeds, and only when
    			// caching is on globally and enabled for this pool.
    			if ((linkCache != null) && (linkCache.isEnabled(poolName)))
    			{
					linkCache.linkUpdated(this);
    			}
    		}
    		finally
    		{
    			if (st != null)
    				st.close();
    			connMgr.closeConnection(conn);
    		}
    	} 
        catch (Exception ex)
        {
        	
            logger.warningStackExit("DB035",
            		new Object[] { repo.getLastSql() },
            		"COMM001", ex);
        }    
	}



	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}

		if (obj instanceof DBClusterLocLink)
		{
			DBClusterLocLink o = (DBClusterLocLink) obj;
			
			// Equality compares only the two IDs and ignores the pool name.
			return ((o.clusterID == clusterID) && (o.locID == locID));
		}
		else
        {
			return false;	
        }
		
	}



	/* (non-Javadoc)
	 * @see com.brinera.hbr.db.DBTable#getTableName()
	 */
	public String getTableName() {
		return tableName;
	}
	
	/**
	 * Returns null when CacheManager caching is off, so every caller must check for null before
	 * use.
	 */
	private static ClusterLocLinkCache createCache(String poolName){
		
		
		if (CacheManager.isEnabled())
		{
			return ClusterLocLinkCache.getCache(poolName);
		}
		else
		{
			return null;
		}
		
	}
    
	public static ClusterLocLinkCache getCACHE(String poolName)
	{		
        return createCache(poolName);
	}
}
