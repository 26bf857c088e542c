/*
 * Maps one row of the HBRUserGroups table to an object with id, name, user group id and type id,
 * and generates that table's DDL and seed rows through the shared Repository. The Columns array
 * fixes the column order that readDB, updateDB and prepareInsert all rely on, so the three must
 * change together. The constructors chain down to DBTable(String), which resolves repo and connMgr
 * for the pool; insertRows, deleteAllRows and the gen methods use those. createSchema is static
 * and builds its own repository from the given properties.
 */
package com.brinera.hbr.db;

import com.brinera.hbr.common.ConfigurationManager;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.core.RepoObjTypes;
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

/**
 * A Table contains User Groups Table and methods.
 */
public class DBUserGroup extends DBTable implements SqlGen, SeedGen {
	public static final String tableName = "HBRUserGroups"; 
	public static final String IdColumn = "Id";
	public static final String NameColumn = "Name";
	public static final String UserGroupIdColumn = "UserGroupId";
	public static final String UserGroupTypeIdColumn = "UserGroupTypeId";
	public static final String procName = "AddHBRUser"; 

	private static final String CLASS_NAME = DBUserGroup.class.getName();
	private static final HBRLogger logger = HBRLogger.getLogger(CLASS_NAME);

	/**
	 * Order here must match the index order in readDB and updateDB: Id, Name, UserGroupId,
	 * UserGroupTypeId.
	 */
	public static final DBColumn Columns[] = 
	{
		new DBColumn(IdColumn, "INTEGER", false),
		new DBColumn(NameColumn, "VARCHAR", 128, false),
		new DBColumn(UserGroupIdColumn, "VARCHAR", 255, false),
		new DBColumn(UserGroupTypeIdColumn, "INTEGER", false) 
	};

	/**
	 * Each element is a String[] of the columns in one key: Id is the primary key and Name the
	 * only unique key. These vectors are static and shared by every instance.
	 */
	static public Vector primaryKeys = new Vector ();
	static public Vector uniqueKeys = new Vector ();
	static {
		primaryKeys.addElement( new String [] { IdColumn });
		uniqueKeys.addElement( new String [] { NameColumn });
	}

	// Get Methods
	// User Group Id
	public int id = 0;
	public int getId() { return id; }
	// User Group Name
	public String name = "";
	public String getName() {
		return name;
	}

	public String userGroupId = "";
	public String getUserGroupId() {
		return userGroupId;
	}
	/**
	 * Starts as the INVALID type id until a constructor, readDB or insertRows sets it.
	 */
	public int userGroupTypeId = RepoObjTypes.INVALID.getID();
	/**
	 * Returns the raw int; getuserGroupTypeId() below returns the same value looked up as a
	 * RepoObjTypes.
	 */
	public int getUserGroupTypId() {
		return userGroupTypeId;
	}

	public RepoObjTypes getuserGroupTypeId() {		
		return RepoObjTypes.getRepositoryType(userGroupTypeId);	     
	}
	public DBUserGroup() {
		
	}

	public DBUserGroup(String poolName) throws ConfigurationException, DatabaseException, ConnectionException {
		super(poolName);
	}
	/**
     * Constructor with identity
     *
     * @param poolName Connection Pool Name
     * @param id User Group id
     * @param name User Group name
     * @param userGroupId UserGroupId
     * @param userGroupTypeId userGroupTypeId
     * @exception com.brinera.hbr.excp.DatabaseException
	 * @exception com.brinera.hbr.excp.ConnectionException 
     */
    public DBUserGroup(String poolName, int id, String name, String userGroupId, int userGroupTypeId) throws ConfigurationException, DatabaseException, ConnectionException {
        // Chains through the pool constructor first, then sets id, because the chained
        // constructors leave id at 0.
        this(poolName, name, userGroupId, userGroupTypeId);
        this.id = id;
    }

	/**
	 * Constructor
	 *
	 * @param poolName Connection Pool Name
	 * @param name User Group Name
     * @param userGroupId UserGroupId
     * @param userGroupTypeId userGroupTypeId
	 * @exception com.brinera.hbr.excp.DatabaseException
	 */
	public DBUserGroup(String poolName, String name, String userGroupId, int userGroupTypeId) throws ConfigurationException, DatabaseException, ConnectionException {
		this(poolName);
		this.name = name;
		this.userGroupId = userGroupId;
		this.userGroupTypeId = userGroupTypeId ;
	}

	public DBUserGroup( String name, String userGroupId, int userGroupTypeId) throws ConfigurationException, DatabaseException, ConnectionException {
		// Uses the configured default pool.
		this( ConfigurationManager.getDefaultPoolName(), name, userGroupId, userGroupTypeId);
	}

	/**
	 * Reads the values from the database and populates the appropriate values in the object
	 *
	 * @param rs Resultset to get values from
	 * @param startIdx Index of first column
	 * @exception java.sql.SQLException
	 */
	protected void readDB( ResultSet rs, int startIdx) throws SQLException {
		// Reads four consecutive columns from startIdx; with startIdx 1, Id is column 1, Name 2,
		// UserGroupId 3 and UserGroupTypeId 4.
		int idx = startIdx;
		id = rs.getInt( idx++);
		name = rs.getString( idx++);
		userGroupId = rs.getString( idx++);
		userGroupTypeId = rs.getInt( idx++);
	}

	/**
	 * Updates the database based on the values of the object
	 *
	 * @param pst Prepared statement to update
	 * @param startIdx Index of first column
	 * @exception java.sql.SQLException
	 */
	protected void updateDB( PreparedStatement pst, int startIdx) throws SQLException {
		int idx = startIdx;
		pst.setInt( idx++, id);
		pst.setString( idx++, name);
		pst.setString( idx++, userGroupId);
		pst.setInt( idx++, userGroupTypeId);
		// Executes the statement right after binding, so each call writes the row.
		pst.executeUpdate();
	}
    
    /**
     * Used to display the details of the object
     * @return details of the class
     */
    public String toString() {
        return "id " + id + " name " + name + " userGroupId " + userGroupId + " userGroupType " + RepoObjTypes.getRepositoryType(userGroupTypeId).getName()  + "\n";
    }
	// interface DatabaseTable implementation
	// interface SqlGen
	public void genDropTableStmt(Writer aWriter) {
		repo.genDropTableStmt( aWriter, tableName);
	}
	public void genCreateTableStmt(Writer aWriter) {
		repo.genCreateTableStmt( aWriter, tableName, Columns);
	}
	public void genIndexStmt(Writer w) {
	}
	public void genDropSeqStmt(Writer w)
	{
	}
	public void genCreateSeqStmt(Writer w)
	{
	}
	public void genConstraintsStmt(Writer w) {
		repo.genConstraintsStmt( w, tableName, primaryKeys, uniqueKeys);
	}
	public void genDropStoredProcStmt(Writer sw) {}
	public void genStoredProcStmt(Writer pw) {}
	public void genGrantExecStmt(Writer aWriter) {}

	// interface SeedGen
	public void insertRows(Vector data) {
	
	  Connection conn = null;
      PreparedStatement prst = null;
	  
	  try {
		  // Works on this object's own fields: each seeded row overwrites them, so they keep the
		  // last inserted row's values.
		  conn = connMgr.getFreeConnectionFromPool( poolName);
		  prst = repo.prepareInsert( conn, tableName, Columns);
		  
		  // data holds four strings by position: id, name, userGroupId, userGroupTypeId. A blank
		  // entry leaves the current field in place; for example, a blank name keeps "" on a fresh
		  // object or the previous row's name.
		  String _id = (String) data.elementAt(0);	 
		  if (_id.trim().length() > 0) {
			  id = Integer.parseInt(_id.trim());
		  }
		  
		  String _name = (String) data.elementAt(1);
		  if (_name.trim().length() > 0) {
			  name = _name.trim();
		  }
		  
		  String _userGroupId = (String) data.elementAt(2);
		  if (_userGroupId.trim().length() > 0) {
			  userGroupId = _userGroupId.trim();
		  }
		  
		  String _userGroupTypeId = (String) data.elementAt(3);		
		  if (_userGroupTypeId.trim().length() > 0) {
			  userGroupTypeId = Integer.parseInt(_userGroupTypeId.trim());
		  }
		  updateDB(prst, 1);
		} catch (Exception e) {
            // Any failure, including a non-numeric id, a short data vector or a cast error, is
            // logged with the last SQL and not thrown, so the caller is not told the row was
            // skipped.
            logger.warningStackExit( "DB035", new Object [] { repo.getLastSql() }, "COMM001", e);
        } finally {
			try {
				if (prst != null)
					prst.close();
			} catch (Exception exc) {
				logger.logInfoMsg("Error closing Statement in insertRows in DbUserGroup");
			}
			// Runs even after a failure, returning the connection to the pool.
			connMgr.closeConnection(conn);
		}
	}
	public void deleteAllRows() throws ConnectionException, DatabaseException {
		DBUtil.deleteAllRows( poolName, connMgr, repo, tableName);
	}
	public static void createSchema(String poolName, Properties props) throws Exception {
		Repository repo = null;
		String sql = "";
		HBRDBConnectionHandler connMgr = null;
		Connection conn = null;
		Statement stmt = null;
		try {
			// Static, so it builds its own repository from poolName and props instead of using an
			// instance's fields.
			repo = DBUtil.getRepository(poolName, props);
			connMgr = repo.getConnMgr();
			conn = connMgr.getFreeConnectionFromPool(poolName);
			stmt = conn.createStatement();
			// See if table exists
			if (repo.tableExists(tableName)) {
				sql = repo.checkExistsStatement(tableName) + repo.dropTableStatement(tableName);
				if (sql.trim().length() > 0) {
					repo.executeUpdate( stmt, sql);
				}
			}
			// Create Table
			sql = repo.createTableStatement(tableName, Columns);
			if ( sql.trim().length() > 0 ) {
				repo.executeUpdate( stmt, sql);
			}
			// Create PrimaryKeys 
			sql = repo.createpkStmt(tableName, primaryKeys);
			if ( sql.trim().length() > 0 ) {
				repo.executeUpdate( stmt, sql);
			}
			// Create UniqueKeys, skipped for database type 5
			if ( RepositoryManager.getdbType(poolName) != 5) {
				sql = repo.createukStmt(tableName, uniqueKeys);
				if ( sql.trim().length() > 0 ) {
					repo.executeUpdate( stmt, sql);
				}
			}
		} catch (Exception exc) {
            // Errors are logged with the SQL being run at that moment and not rethrown, so the
            // steps after a failing statement are skipped without telling the caller.
            logger.warningStackExit( "DB035", new Object [] { sql }, "COMM001", exc);
        } finally {
			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception exc) {
				logger.logInfoMsg("Error closing Statement in createSchema in DbUserGroup");
			}
			// connMgr is null if getting the repository failed, so the connection is released only
			// when a handler exists.
			if (connMgr != null) {
                connMgr.closeConnection(conn);
			}
		}
	}
	// Clone this
	public Object clone() {
		// Copies only the four row fields; the copy's poolName, repo and connMgr stay unset
		// because the no-arg constructor skips pool setup.
		DBUserGroup that = new DBUserGroup();
		that.id = this.id;
		that.name= this.name;
		that.userGroupId= this.userGroupId;
		that.userGroupTypeId = this.userGroupTypeId;
		return that;
	}
}
