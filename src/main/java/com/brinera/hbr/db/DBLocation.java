/*
 * Maps rows of the HBRLocation table to objects that hold a location string, its upper-cased copy,
 * ten level strings and a cluster flag, keyed by an integer ID. The constructors fill the ten-slot
 * level array and pad unused slots with empty strings. readDB and updateDB walk columns in the
 * same order as Columns and UpdateColumns. The gen methods and createSchema pass the DDL work to
 * the inherited repo helper, and createSchema runs its steps in a fixed order on one pooled
 * connection.
 */
package com.brinera.hbr.db;

import com.brinera.hbr.beans.ConnectionInfoBean;
import com.brinera.hbr.beans.LocationBean;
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
import java.util.Arrays;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;

public class DBLocation extends DBTable implements SqlGen, SeedGen
{
	static final long serialVersionUID = 1026975091111409730L;
	public static final String tableName = "HBRLocation";
	public static final String procName = "AddLocation";

	public static final String LocationIDColumn = "LocationID";
	public static final String LocationColumn = "Location";
	public static final String UpperLocationColumn = "UpperLocation";

	public static final String Level1Column = "Level1";
	public static final String Level2Column = "Level2";
	public static final String Level3Column = "Level3";
	public static final String Level4Column = "Level4";
	public static final String Level5Column = "Level5";
	public static final String Level6Column = "Level6";
	public static final String Level7Column = "Level7";
	public static final String Level8Column = "Level8";
	public static final String Level9Column = "Level9";
	public static final String Level10Column = "Level10";
	public static final String IsClusterColumn = "IsCluster";

	private static final String CLASS_NAME = DBLocation.class.getName();
	private static final HBRLogger logger = HBRLogger.getLogger(CLASS_NAME);

	/**
	 * The order here is the order readDB reads result columns, so adding, removing or moving an
	 * entry means changing readDB to match.
	 */
	public static final DBColumn[] Columns = {
        new DBColumn(LocationIDColumn, "INTEGER", false, true),
		new DBColumn(LocationColumn, "VARCHAR", 2048, false),
		new DBColumn(UpperLocationColumn, "VARCHAR", 2048, false),
		new DBColumn(Level1Column, "VARCHAR", 2048, true),
		new DBColumn(Level2Column, "VARCHAR", 2048, true),
		new DBColumn(Level3Column, "VARCHAR", 2048, true),
		new DBColumn(Level4Column, "VARCHAR", 2048, true),
		new DBColumn(Level5Column, "VARCHAR", 2048, true),
		new DBColumn(Level6Column, "VARCHAR", 2048, true),
		new DBColumn(Level7Column, "VARCHAR", 2048, true),
		new DBColumn(Level8Column, "VARCHAR", 2048, true),
		new DBColumn(Level9Column, "VARCHAR", 2048, true),
		new DBColumn(Level10Column, "VARCHAR", 2048, true),
		new DBColumn(IsClusterColumn, "INTEGER", true)		
	};

	/**
	 * Same as Columns without LocationID, and in the order updateDB binds parameters.
	 */
	public static final DBColumn[] UpdateColumns = {
		new DBColumn(LocationColumn, "VARCHAR", 2048, false),
		new DBColumn(UpperLocationColumn, "VARCHAR", 2048, false),
		new DBColumn(Level1Column, "VARCHAR", 2048, true),
		new DBColumn(Level2Column, "VARCHAR", 2048, true),
		new DBColumn(Level3Column, "VARCHAR", 2048, true),
		new DBColumn(Level4Column, "VARCHAR", 2048, true),
		new DBColumn(Level5Column, "VARCHAR", 2048, true),
		new DBColumn(Level6Column, "VARCHAR", 2048, true),
		new DBColumn(Level7Column, "VARCHAR", 2048, true),
		new DBColumn(Level8Column, "VARCHAR", 2048, true),
		new DBColumn(Level9Column, "VARCHAR", 2048, true),
		new DBColumn(Level10Column, "VARCHAR", 2048, true),
		new DBColumn(IsClusterColumn, "INTEGER", true)
	};

	/**
	 * Shared by every instance and read by both genConstraintsStmt and createSchema, so anything
	 * added here changes the generated keys.
	 */
	public static Vector<String[]> primaryKeys = new Vector<String[]>();
	public static Vector<String[]> uniqueKeys = new Vector<String[]>();

	static {
		primaryKeys.addElement(new String[]{LocationIDColumn});

		uniqueKeys.addElement(new String[]{LocationIDColumn,LocationColumn});
	}

	public int locationID;
	public String location;
	public String upperLocation;
	/**
	 * Sets the array size only when the object is built; readDB also sizes its fresh array from
	 * this value.
	 */
	public int numLevels = 10;
	public String[] locations = new String[numLevels];
	public int isCluster = 0;

	public DBLocation()
	{
	}

	/**
	 * When locations is null, the levels are split out of the location string. More than numLevels
	 * entries makes arraycopy throw; with 3 entries, slots 3 to 9 become "". A null location
	 * throws at toUpperCase.
	 */
	public DBLocation(String pool, String location, String[] locations) throws ConfigurationException
	{
		super(pool);
		this.location = location;
		this.upperLocation = location.toUpperCase(Locale.getDefault());
		if (locations == null)
			locations = ConnectionInfoBean.unflattenConnectionString(location);
		System.arraycopy(locations, 0, this.locations, 0, locations.length);
		if (locations.length < this.numLevels)
			Arrays.fill(this.locations, locations.length, this.numLevels, new String(""));
	}
	
	/**
	 * Stores the whole location as level 1, pads the other nine slots with "", and marks the row
	 * with LocationBean.CLUSTER_ID.
	 */
	public DBLocation(String pool, String location) throws ConfigurationException
	{
		super(pool);
		this.location = location;
		this.upperLocation = this.location.toUpperCase(Locale.getDefault());
		System.arraycopy(new String[]{location}, 0, this.locations, 0, 1);
		if (1 < this.numLevels)
			Arrays.fill(this.locations, 1, this.numLevels, new String(""));
		this.isCluster = LocationBean.CLUSTER_ID;
	}	

	/**
	 * Only the level slots are set; location and upperLocation stay null.
	 */
	public DBLocation(String pool) throws ConfigurationException
	{
		super(pool);
		Arrays.fill(this.locations, new String(""));
	}

	public DBLocation(String pool, String location, String[] locations, int locationID) throws ConfigurationException
	{
		// The ID is set after delegating, because this() must be the first statement.
		this(pool, location, locations);
		this.locationID = locationID;
	}

	public int getLocationID()
	{
		return this.locationID;
	}

	public String getLocation()
	{
		return this.location;
	}
	
	public String getUpperLocation()
	{
		return this.upperLocation;
	}

	/**
	 * Returns the internal array itself, so a caller's changes alter this object.
	 */
	public String[] getLocations()
	{
		return this.locations;
	}

	public void setLocationID(int locationID)
	{
		this.locationID = locationID;
	}
	
	public int getCluster()
	{
		return this.isCluster;
	}

	/**
	 * Reads numLevels + 4 columns in a row starting at iField. With iField 1 that is ID at 1,
	 * location at 2, upper form at 3, levels at 4 to 13 and the cluster flag at 14. The level
	 * array is replaced rather than filled in place.
	 */
	public void readDB(ResultSet rs, int iField) throws SQLException
	{
		this.locationID = rs.getInt(iField++);
		this.location = rs.getString(iField++);
		this.upperLocation = rs.getString(iField++);
		this.locations = new String[this.numLevels];
		for (int i = 0; i < this.numLevels; ++i)
			this.locations[i] = rs.getString(iField++);
		this.isCluster = rs.getInt(iField++);
	}

	/**
	 * Binds location, upper form, the ten levels and the cluster flag starting at iField, then
	 * runs the statement. With iField 1 that covers parameters 1 to 13. The caller's statement
	 * must list the columns in that order.
	 */
	protected void updateDB(PreparedStatement ps, int iField) throws SQLException
	{
		ps.setString(iField++, this.location);
		ps.setString(iField++, this.upperLocation);
		if (locations != null)
		{
			for (int i = 0; i < this.numLevels; ++i)
				ps.setString(iField++, this.locations[i]);
		}
		ps.setInt(iField++, this.isCluster);
		ps.executeUpdate();
	}

	public void genDropTableStmt(Writer writer)
	{
		repo.genDropTableStmt(writer, tableName);
	}

	public void genCreateTableStmt(Writer writer)
	{
		repo.genCreateTableStmt(writer, tableName, Columns);
	}

	/**
	 * Writes nothing; this table gets no extra index statements.
	 */
	public void genIndexStmt(Writer writer)
	{
	}

	public void genDropSeqStmt(Writer writer)
	{
		repo.genDropSeqStmt(writer, tableName);
	}

	public void genCreateSeqStmt(Writer writer)
	{
		repo.genCreateSeqStmt(writer, tableName);
	}

	public void genConstraintsStmt(Writer writer)
	{
		repo.genConstraintsStmt(writer, tableName, primaryKeys, uniqueKeys);
	}

	public void genDropStoredProcStmt(Writer writer)
	{
		repo.genDropStoredProcStmt(writer, procName);
	}

	public void genStoredProcStmt(Writer writer)
	{
		repo.genStoredProcStmt(writer, procName, tableName, Columns);
	}

	public void genGrantExecStmt(Writer writer)
	{
		repo.genGrantExecStmt(writer, procName);
	}

	/**
	 * Drops (if present) and recreates the location table, its sequence,
	 * keys and stored procedure.
	 */
	public static void createSchema(String pool, Properties props) throws Exception
	{
		// Declared outside the try so the catch can log whichever statement was last built.
		String sql = "";
		try
		{
			Repository repo = DBUtil.getRepository(pool, props);

			HBRDBConnectionHandler conMgr = repo.getConnMgr();
			Connection con = conMgr.getFreeConnectionFromPool(pool);
			Statement stmt = null;

			// Each drop step below runs only when the table was found, so a first install goes
			// straight to creation.
			boolean exists = false;
			try
			{
				stmt = con.createStatement();

				// table existence check
				exists = repo.tableExists(tableName);

				// table drop
				if (exists)
				{
					sql = repo.checkExistsStatement(tableName) +
						repo.dropTableStatement(tableName);
					// Skips a step whose generated SQL is blank, so the repository can return ""
					// for statements its database does not need.
					if (sql.trim().length() > 0)
						repo.executeUpdate(stmt, sql);
				}

				// table creation
				sql = repo.createTableStatement(tableName, Columns);
				// Table creation has to come before the key statements that refer to it.
				if (sql.trim().length() > 0)
					repo.executeUpdate(stmt, sql);

				// sequence drop
				if (exists)
				{
					sql = repo.dropSequenceStatement(tableName);
					if (sql.trim().length() > 0)
						repo.executeUpdate(stmt, sql);
				}
				// sequence creation
				sql = repo.createSequenceStatement(tableName);
				if (sql.trim().length() > 0)
					repo.executeUpdate(stmt, sql);

				// primary key creation
				sql = repo.createpkStmt(tableName, primaryKeys);
				if (sql.trim().length() > 0)
					repo.executeUpdate(stmt, sql);

				// unique creation
				sql = repo.createukStmt(tableName, uniqueKeys);
				if (sql.trim().length() > 0)
					repo.executeUpdate(stmt, sql);

				// stored proc drop
				if (exists)
				{
					sql = repo.checkExistsStatement(procName) +
						repo.dropProcStatement(procName);
					if (sql.trim().length() > 0)
						repo.executeUpdate(stmt, sql);
				}

				// stored proc
				sql = repo.createProcStatement(procName, tableName, Columns);
				if (sql.trim().length() > 0)
					repo.executeUpdate(stmt, sql);

				// grant privilege
				sql = repo.grantExecStatement(procName);
				if (sql.trim().length() > 0)
					repo.executeUpdate(stmt, sql);
			}
			finally
			{
				// The inner finally gives the connection back to the pool even when stmt.close
				// throws.
				try
				{
					if (stmt != null)
						stmt.close();
				}
				finally
				{
					conMgr.closeConnection(con);
				}
			}
		}
		catch (Exception e)
		{
			// Logs the failing SQL and then rethrows the same exception to the caller.
			logger.warningStackExit("DB035", new Object [] { sql }, "COMM001", e);
			throw e;
		}
	}

	/**
	 * Synchronized on this instance, so two calls on the same object do not run at once.
	 */
	public synchronized void deleteAllRows() throws ConnectionException, DatabaseException
	{
		DBUtil.deleteAllRows(this.poolName, this.connMgr, this.repo, tableName);
	}

	/**
	 * Expects the location at index 0 and the levels at indexes 1 to numLevels, so at least 11
	 * elements. upperLocation is not set here. Any exception, a short vector included, is only
	 * logged with the repository's last SQL and is not passed on.
	 */
	public void insertRows(Vector values)
	{
		try
		{
			this.location = (String) values.elementAt(0);
			for (int i=0; i < numLevels; ++i)
				this.locations[i] = (String) values.elementAt(i+1);
			// The row is written through a fresh DBLocationTable, not through this object's own
			// updateDB.
			DBLocationTable dbLocTable = new DBLocationTable();
			dbLocTable.addLocation(this.location, this.locations);
		}
		catch (Exception e)
		{
			logger.warningStackExit("DB035", new Object [] { repo.getLastSql() }, "COMM001", e);
		}
	}

	/**
	 * Prints every slot of the level array; an object built with only a pool prints a null
	 * location.
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("Location = "+this.location+",");
		sb.append("Locations = ");
		for (int i=0; i < this.numLevels; ++i)
			sb.append(this.locations[i]+",");
		return sb.toString();
	}

	/**
	 * Compares only locationID, so two objects that were never given an ID both hold 0 and count
	 * as equal.
	 */
	public boolean equals(Object o)
	{
		if (this == o)
			return true;
		if (o instanceof DBLocation)
			return (((DBLocation)o).locationID == this.locationID);
		return false;
	}

	/**
	 * Uses the same ID as equals, keeping hash-based collections consistent.
	 */
	public int hashCode()
	{
		return this.locationID;
	}
}
