package com.brinera.hbr.db;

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

/**
 * This class maps to the HBRLocaleString table
 */
public class DBLocaleString extends DBTable implements SqlGen, SeedGen {

	static final long serialVersionUID = -7986038884703495917L;
	public static final String tableName = "HBRLocaleString";
	public static final String StringIDColumn = "StringID";
	public static final String LocaleColumn = "Locale";
	public static final String ValueColumn = "Value";
	public static final String procName = "AddLocaleStr";
	private static final HBRLogger logger = HBRLogger
			.getLogger(DBLocaleString.class);
	/**
	 * Column order must match readDB, which reads StringID, Locale and Value from consecutive
	 * positions, and the AddLocaleStr procedure built from this array.
	 */
	public static final DBColumn[] Columns = {
			new DBColumn(StringIDColumn, "INTEGER", false,
					true),
			new DBColumn(LocaleColumn, "VARCHAR", 10,
					false),
			new DBColumn(ValueColumn, "VARCHAR", 255, true) };

	/**
	 * StringID is left out because the database assigns it. updateDB binds Locale first and Value
	 * second, so this order must match.
	 */
	public static final String[] UpdateColumns = { LocaleColumn, ValueColumn };

	/**
	 * No element is added to this vector in this class. The rows are kept distinct by the unique
	 * key below.
	 */
	public static Vector primaryKeys = new Vector();

	public static Vector uniqueKeys = new Vector();

	static {
		// One string id may have one row per locale. Adding a second row for the same id and
		// locale breaks this key.
		uniqueKeys.addElement(new String[] { StringIDColumn, LocaleColumn });
	}

	/**
	 * Id of the string
	 */
	public int stringID;

	/**
	 * Locale
	 */
	public String locale;

	/**
	 * Value
	 */
	public String value;

	/**
	 * Default constructor
	 */
	public DBLocaleString() {

	}

	/**
	 * instantiates the class bound to the given connection pool
	 * 
	 * @param poolName
	 * @exception ConfigurationException
	 */
	public DBLocaleString(String poolName) throws ConfigurationException {
		super(poolName);
	}

	/**
	 * instantiates the class bound to the given connection pool
	 * 
	 * @param poolName
	 * @param l
	 * @param v
	 * @exception ConfigurationException
	 */
	public DBLocaleString(String poolName, String l, String v)
			throws ConfigurationException {

		super(poolName);
		this.locale = l;
		this.value = v;
	}

	/**
	 * gets the value of StringID
	 * 
	 * @return string id as int
	 */
	public int getStringID() {

		return this.stringID;
	}

	/**
	 * gets the value of Locale
	 * 
	 * @return locale
	 */
	public String getLocale() {

		return this.locale;
	}

	/**
	 * gets the value of Value
	 * 
	 * @return value
	 */
	public String getValue() {

		return this.value;
	}

	/**
	 * sets the value of StringID
	 * 
	 * @param newValue
	 */
	public void setStringID(int newValue) {

		this.stringID = newValue;
	}

	/**
	 * sets the value of Locale
	 * 
	 * @param newValue
	 */
	public void setLocale(String newValue) {

		this.locale = newValue;
	}

	/**
	 * sets the value of Value
	 * 
	 * @param newValue
	 */
	public void setValue(String newValue) {

		this.value = newValue;
	}

	/**
	 * builds the object from database
	 */
	protected void readDB(ResultSet rs, int offset) throws SQLException {
		// Reads three consecutive columns starting at offset, in Columns order.
		int i = offset;

		this.stringID = rs.getInt(i++);
		this.locale = rs.getString(i++);
		this.value = rs.getString(i++);

	}

	/**
	 * updates database
	 */
	protected void updateDB(PreparedStatement ps, int i) throws SQLException {
		int col;

		// Binds Locale at i and Value at i + 1, then executes at once. A plain insert passes i =
		// 1. The procedure call passes i = 2, so its output parameter must be registered before
		// this call.
		col = i;
		ps.setString(col++, this.locale);
		ps.setString(col++, this.value);
		ps.executeUpdate();

	}

	/**
	 * @return Returns a string of the values in the bean
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();

		sb.append("String ID = ").append(this.stringID).append(",");
		sb.append("Locale = ").append(this.locale).append(",");
		sb.append("Value = ").append(this.value).append("\n");
		return sb.toString();
	}

	/**
	 * generates drop table sql
	 */
	public void genDropTableStmt(Writer writer) {
		repo.genDropTableStmt(writer, tableName);
	}

	/**
	 * generates create table sql
	 */
	public void genCreateTableStmt(Writer writer) {
		repo.genCreateTableStmt(writer, tableName, Columns);
	}

	/**
	 * generates any indexes, if necessary
	 */
	public void genIndexStmt(Writer writer) {
	}

	/**
	 * generates drop sequence sql
	 */
	public void genDropSeqStmt(Writer writer) {
		repo.genDropSeqStmt(writer, tableName);
	}

	/**
	 * generates create sequence sql
	 */
	public void genCreateSeqStmt(Writer writer) {
		repo.genCreateSeqStmt(writer, tableName);
	}

	/**
	 * generates primary and unique keys
	 */
	public void genConstraintsStmt(Writer writer) {
		repo.genConstraintsStmt(writer, tableName, primaryKeys, uniqueKeys);
	}

	/**
	 * generates drop stored procedure sql
	 */
	public void genDropStoredProcStmt(Writer writer) {
		repo.genDropStoredProcStmt(writer, procName);
	}

	/**
	 * generates create stored procedure sql
	 */
	public void genStoredProcStmt(Writer writer) {
		repo.genStoredProcStmt(writer, procName, tableName, Columns);
	}

	/**
	 * generates grant exec sql
	 */
	public void genGrantExecStmt(Writer writer) {
		repo.genGrantExecStmt(writer, procName);
	}

	/**
	 * creates the table, sequence, keys and stored procedure
	 * 
	 * @param poolName
	 * @param props
	 * @throws Exception
	 */
	public static void createSchema(String poolName, Properties props)
			throws Exception {
		Repository repo;
		HBRDBConnectionHandler connMgr;
		Connection conn;
		Statement stmt = null;
		// Starts empty so the catch block can log it even if setup fails before any statement is
		// built.
		String sql = "";

		try {
			repo = DBUtil.getRepository(poolName, props);
			connMgr = repo.getConnMgr();
			conn = connMgr.getFreeConnectionFromPool(poolName);
			
			// The table is dropped before it is recreated, and the sequence and procedure are
			// dropped only when the table already existed. Keys come after the table, the
			// procedure after the keys, and the grant last. An empty statement is skipped, because
			// the repository may return nothing for an object the database does not use.
			try {
				stmt = conn.createStatement();
				boolean exists = repo.tableExists(tableName);
				if (exists) {
					sql = repo.checkExistsStatement(tableName);
					sql += repo.dropTableStatement(tableName);
					if (sql.trim().length() > 0) {
						repo.executeUpdate(stmt, sql);
					}
				}
				sql = repo.createTableStatement(tableName, Columns);
				if (sql.trim().length() > 0) {
					repo.executeUpdate(stmt, sql);
				}
				if (exists) {
					sql = repo.dropSequenceStatement(tableName);
					if (sql.trim().length() > 0) {
						repo.executeUpdate(stmt, sql);
					}
				}
				sql = repo.createSequenceStatement(tableName);
				if (sql.trim().length() > 0) {
					repo.executeUpdate(stmt, sql);
				}
				sql = repo.createpkStmt(tableName, primaryKeys);
				if (sql.trim().length() > 0) {
					repo.executeUpdate(stmt, sql);
				}
				sql = repo.createukStmt(tableName, uniqueKeys);
				if (sql.trim().length() > 0) {
					repo.executeUpdate(stmt, sql);
				}
				if (exists) {
					sql = repo.checkExistsStatement(procName);
					sql += repo.dropProcStatement(procName);
					if (sql.trim().length() > 0) {
						repo.executeUpdate(stmt, sql);
					}
				}
				sql = repo.createProcStatement(procName, tableName, Columns);
				if (sql.trim().length() > 0) {
					repo.executeUpdate(stmt, sql);
				}
				sql = repo.grantExecStatement(procName);
				if (sql.trim().length() > 0) {
					repo.executeUpdate(stmt, sql);
				}
			} finally {

				// Runs once a connection exists. A failure while getting the repository or
				// connection goes straight to the outer catch.
				if (stmt != null) {
					stmt.close();
				}
				connMgr.closeConnection(conn);
			}
		} catch (Exception e) {
			logger.warningStackExit("DB035",
					new Object[] { sql }, "COMM001", e);
			// The failing SQL is logged and the original exception is rethrown unchanged.
			throw e;
		}

	}

	/**
	 * deletes all rows from table
	 * 
	 * @throws DatabaseException
	 * @throws ConnectionException
	 */
	public void deleteAllRows() throws ConnectionException, DatabaseException {
		DBUtil.deleteAllRows(poolName, connMgr, repo, tableName);
	}

	/**
	 * insert rows for seeding
	 * 
	 * @param strings
	 */
	public void insertRows(Vector strings) {
		try {
			// This table uses the default pool from ConfigurationManager, not this object's pool
			// name.
			DBLocaleStringTable table = new DBLocaleStringTable();
			// Element 0 is the locale and element 1 is the text. addLocaleString returns an
			// existing match rather than adding a second row.
			this.locale = (String) strings.elementAt(0);
			this.value = (String) strings.elementAt(1);
			table.addLocaleString(locale, value);
		} catch (Exception e) {
			logger.warningStackExit("DB035", new Object[] { repo.getLastSql() }, "COMM001", e);
		}
	}

}
