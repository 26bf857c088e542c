package com.brinera.hbr.db;

import com.brinera.hbr.common.ConfigurationManager;
import com.brinera.hbr.common.HBRLogger;

import java.io.IOException;
import java.io.Writer;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * MySQLRepository. This class contains methods specific to a MySQL repository.
 * 
 */

public class MySQLRepository extends BaseRepository {

	private static final String CHAR_NATIVE_TYPE			= "CHAR";
	private static final String VARCHAR_NATIVE_TYPE			= "VARCHAR";
	private static final String LONGVARCHAR_NATIVE_TYPE		= "LONGTEXT";
	/**
	 * Fixed precision of 15 digits with 5 after the point, e.g. 12345.6789 is stored as
	 * 12345.67890.
	 */
	private static final String DECIMAL_NATIVE_TYPE			= "DECIMAL(15,5)";
	private static final String TINYINT_NATIVE_TYPE			= "TINYINT";
	private static final String SMALLINT_NATIVE_TYPE		= "SMALLINT";
	private static final String INTEGER_NATIVE_TYPE			= "INTEGER";
	private static final String REAL_NATIVE_TYPE			= "REAL";
	private static final String FLOAT_NATIVE_TYPE			= "FLOAT";
	private static final String DOUBLE_NATIVE_TYPE			= "DOUBLE";
	private static final String VARBINARY_NATIVE_TYPE		= "LONGBLOB";
	private static final String LONGVARBINARY_NATIVE_TYPE	= "LONGBLOB";
	// Milliseconds: HBRCacheEvents and HBRPluginData are read by time, and whole seconds lose the
	// rows written in the second of the last read.
	private static final String TIMESTAMP_NATIVE_TYPE		= "TIMESTAMP(3)";

	/**
	 * Appended by the gen methods after each statement they write.
	 */
	private static final String TERMINATING_STRING			= ";";

	private static final String CLASS_NAME					= MySQLRepository.class.getName();
	private static final HBRLogger logger					= HBRLogger.getLogger(CLASS_NAME);

	/**
	 * The constructor sets up the jdbc to mysql type map
	 * 
	 * @param String
	 *            the name of the database connection pool
	 * @param int
	 *            the database type
	 * @param Properties
	 *            the properties of the database
	 */
	protected MySQLRepository(String poolName, int dbType, Properties props) {
		super(poolName, dbType, props);
		logger.entering();
		// Runs after super(...), so the MySQL map replaces any map the superclass set up.
		initTypes();
		logger.exiting();
	}

	/**
	 * Maps JDBC type names to MySQL column types. A new table is assigned on every call.
	 */
	private void initTypes() {
		jdbcToSQLTypeMap = new Hashtable();

		jdbcToSQLTypeMap.put("CHAR", CHAR_NATIVE_TYPE);
		jdbcToSQLTypeMap.put("VARCHAR", VARCHAR_NATIVE_TYPE);
		jdbcToSQLTypeMap.put("LONGVARCHAR", LONGVARCHAR_NATIVE_TYPE);
		jdbcToSQLTypeMap.put("DECIMAL", DECIMAL_NATIVE_TYPE);
		jdbcToSQLTypeMap.put("TINYINT", TINYINT_NATIVE_TYPE);
		jdbcToSQLTypeMap.put("SMALLINT", SMALLINT_NATIVE_TYPE);
		jdbcToSQLTypeMap.put("INTEGER", INTEGER_NATIVE_TYPE);
		jdbcToSQLTypeMap.put("REAL", REAL_NATIVE_TYPE);
		jdbcToSQLTypeMap.put("FLOAT", FLOAT_NATIVE_TYPE);
		jdbcToSQLTypeMap.put("DOUBLE", DOUBLE_NATIVE_TYPE);
		jdbcToSQLTypeMap.put("VARBINARY", VARBINARY_NATIVE_TYPE); // For this type and the next, mysql does not differentiate
		jdbcToSQLTypeMap.put("LONGVARBINARY", LONGVARBINARY_NATIVE_TYPE); // between binary and longbinary
		jdbcToSQLTypeMap.put("TIMESTAMP", TIMESTAMP_NATIVE_TYPE);
	}

	/**
	 * returns the terminating string for a Mysql SQL statement
	 * 
	 * @return the terminating string
	 */
	public String getTerminatingString() {
		return TERMINATING_STRING;
	}

	/**
	 * Returns the statement to check if a table exists. not applicable to Mysql. returns the empty String
	 * 
	 * @param String
	 *            the name of the table
	 * @return the statement to check if the table exists.
	 */
	public String checkExistsStatement(String tablename) {
		// No existence check is emitted, so genDropTableStmt writes only an empty line before the
		// drop.
		return "";
	}
	

	/**
	 * Returns the statement to drop a table
	 * 
	 * @param String
	 *            the name of the table
	 * @return the statement to drop the table.
	 */
	public String dropTableStatement(String tablename) {
		// Produces e.g. "drop table T". The terminator is added by genDropTableStmt.
		StringBuffer dropTable = new StringBuffer("drop table " + tablename);
		return dropTable.toString();
	}

	/**
	 * Returns the statement to create a table
	 * 
	 * @param String
	 *            the name of the table
	 * @param DBColumn[]
	 *            an array of the columns that make up the table
	 * @return the statement to create the table.
	 */
	public String createTableStatement(String tablename, DBColumn[] cols) {
		// Builds one column clause per DBColumn, separated by ", ". A VARCHAR column NAME of
		// length 80 that disallows null gives "NAME VARCHAR(80) NOT NULL". A sequence column
		// carries its primary key inline, which is why primaryKeyStatement returns the empty
		// String.
		StringBuffer createTable = new StringBuffer("CREATE TABLE " + tablename + " ( ");
		for (int i = 0; i < cols.length; i++) {
			DBColumn col = cols[i];

			createTable.append(col.name + " ");
			createTable.append(getSQLType(col.type));
			// A text column with length 0 or less gets the bare type name, e.g. "VARCHAR".
			if (TypeMap.isTextType(col.type) && (col.length > 0)) {
				// only text types get a bracketed length
				createTable.append('(');
				createTable.append(col.length);
				createTable.append(')');
			}
			if (col.allowNull) {
				createTable.append(" NULL");
			} else {
				createTable.append(" NOT NULL");
			}
			if (col.isSequence) {
				createTable.append(" AUTO_INCREMENT PRIMARY KEY");
			}
			// The default value is inserted verbatim between single quotes; the timestamp function unquoted.
			if (col.defaultValue != null) {
        if (col.defaultValue == "DEFAULT_TIMESTAMP") {
  				createTable.append(" DEFAULT " + getCurrentTimestampString());
        } else {
          createTable.append(" DEFAULT '" + col.defaultValue + "'");
        }
			}
			if (i < (cols.length - 1)) {
				createTable.append(", ");
			}
		}
		createTable.append(" )" + rowCharset(cols));
		return createTable.toString();
	}

	/**
	 * A table whose text columns would exceed MariaDB's 65,535-byte row limit in a multi-byte
	 * character set (e.g. HBRLocation) is created in latin1.
	 */
	private static String rowCharset(DBColumn[] cols) {
		int bytes = 0;
		for (int i = 0; i < cols.length; i++)
			if (TypeMap.isTextType(cols[i].type))
				bytes += cols[i].length * 4;
		return bytes > 65535 ? " CHARACTER SET latin1" : "";
	}

	/**
	 * Returns the statement to create table
	 * 
	 * @param tablename
	 *            name of the table
	 * @param cols
	 *            columns to create
	 * @param primaryKeys
	 *            primary key groups, not used here
	 * @param uniqueKeys
	 *            unique key groups; columns found in them are marked UNIQUE KEY
	 * @return the statement to create the table
	 */
	public String createTableStatement(String tablename, DBColumn[] cols, Vector primaryKeys, Vector uniqueKeys) {
		// Same clauses as the two-argument version, plus inline UNIQUE KEY. primaryKeys is
		// ignored. Each column found in any unique group is marked unique on its own, so the
		// columns of a group are not combined into one key.
		StringBuffer createTable = new StringBuffer("CREATE TABLE " + tablename + " ( ");
		for (int i = 0; i < cols.length; i++) {
			DBColumn col = cols[i];

			createTable.append(col.name + " ");
			createTable.append(getSQLType(col.type));
			if (TypeMap.isTextType(col.type) && (col.length > 0)) {
				// only text types get a bracketed length
				createTable.append('(');
				createTable.append(col.length);
				createTable.append(')');
			}
			if (col.allowNull) {
				createTable.append(" NULL");
			} else {
				createTable.append(" NOT NULL");
			}
			if (col.isSequence) {
				createTable.append(" AUTO_INCREMENT PRIMARY KEY");
			}
			if (col.defaultValue != null) {
        if (col.defaultValue == "DEFAULT_TIMESTAMP") {
  				createTable.append(" DEFAULT " + getCurrentTimestampString());
        } else {
          createTable.append(" DEFAULT '" + col.defaultValue + "'");
        }
			}
			if (isColInVector(col.name, uniqueKeys)) {
				createTable.append(" UNIQUE KEY");
			}
			if (i < (cols.length - 1)) {
				createTable.append(", ");
			}
		}
		createTable.append(" )" + rowCharset(cols));
		return createTable.toString();
	}

	/**
	 * Returns the alter table statement for use to create constraints
	 * 
	 * @param String
	 *            the name of the table
	 * @param String
	 *            the name of the constraint
	 * @return the alter table statement
	 */
	public String alterTableStatement(String tablename, String constraintname) {
		// E.g. table T and constraint ukT1 give "alter table T add constraint ukT1".
		StringBuffer atStr = new StringBuffer("alter table " + tablename + " add constraint " + constraintname);
		return atStr.toString();
	}

	/**
	 * Primary keys are declared inline with AUTO_INCREMENT, so this returns the empty String
	 * 
	 * @param String
	 *            [] the column names
	 * @return the empty String
	 */
	public String primaryKeyStatement(String[] colnames) {
		
		return "";
	}

	/**
	 * @param String
	 *            [] the column names
	 * @return the unique clause for the columns
	 */
	public String uniqueKeyStatement(String[] colnames) {
		// {"A","B"} gives " unique(A,B)". An empty array gives " unique()".
		StringBuffer ukStr = new StringBuffer();
		ukStr.append(" unique(");
		for (int i = 0; i < colnames.length; i++) {
			ukStr.append(colnames[i]);
			if (i < (colnames.length - 1)) {
				ukStr.append(",");
			}
		}
		ukStr.append(")");
		return ukStr.toString();
	}

	/**
	 * @param String
	 *            the column name
	 * @param Vector
	 *            the vector of String[] column groups
	 * @return true if the column is in one of the groups
	 */
	private boolean isColInVector(String colName, Vector groups) {
		// A null or empty Vector gives false. Matching is exact and case-sensitive. Every element
		// must be a String[].
		if (groups != null && groups.size() > 0) {
			for (Enumeration e = groups.elements(); e.hasMoreElements();) {
				String[] cols = (String[]) e.nextElement();
				for (int i = 0; i < cols.length; i++) {
					String col = cols[i];
					if (col.equals(colName)) {
						return true;
					}
				}
			}
		}
		return false;
	}

  /**
   * Returns the statement to drop a sequence
   * 
   * @param String
   *            the name of the sequence
   * @return the statement to drop the sequence.
	*/
	public String dropSequenceStatement(String seqname) {
		return "";
	}

	/**
	 * Returns the statement to create a sequence
	 * 
	 * @param String
	 *            the name of the sequence
	 * @return the statement to create the sequence.
	 */
	public String createSequenceStatement(String seqname) {
		//Mysql does not support sequences
		return "";
	}

	/**
	 * Returns the statement to create a primary key
	 * 
	 * @param String
	 *            the name of the table
	 * @param Vector
	 *            the vector of string arrays
	 * @return the statement to create the primary key
	 */
	public String createpkStmt(String tablename, Vector primaryKeys) {
		
		return "";
	}

	/**
	 * Returns the statement to create a primary key
	 * 
	 * @param String
	 *            the name of the table
	 * @param Vector
	 *            the vector of string arrays
	 * @return the statement to create the primary key
	 */
	public String createpkStmt(String tablename, Vector primaryKeys, boolean withDelimiter) {
		//The delimiter flag is ignored for Mysql
		return createpkStmt(tablename, primaryKeys);
	}

	/**
	 * Returns the statement to create a unique key
	 * 
	 * @param String
	 *            the name of the table
	 * @param Vector
	 *            the vector of String[]
	 * @return the statement to create the unique key
	 */
	public String createukStmt(String tablename, Vector uniqueKeys) {
		// Constraint names are "uk" + table + n, with n counting from 1 in Vector order. Two
		// groups on table T give ukT1 and ukT2. A terminator and line break separate successive
		// groups; the last group is left unterminated.
		StringBuffer ukStr = new StringBuffer();
		if (uniqueKeys != null && uniqueKeys.size() > 0) {
			int i = 1; //Suffix to the constraint number
			for (Enumeration uks = uniqueKeys.elements(); uks.hasMoreElements();) {
				String[] uk = (String[]) uks.nextElement();
				if (i > 1) {
					ukStr.append(getTerminatingString());
					ukStr.append(ConfigurationManager.lineSeparator);
				}
				ukStr.append(alterTableStatement(tablename, "uk" + tablename + i++));
				ukStr.append(ConfigurationManager.lineSeparator);
				ukStr.append(uniqueKeyStatement(uk));
			}
		}
		return ukStr.toString();
	}

	/**
	 * Returns the statement to create a unique key. The delimiter flag is ignored for Mysql.
	 * 
	 * @param String
	 *            the name of the table
	 * @param Vector
	 *            the vector of String[]
	 * @return the statement to create the unique key
	 */
	public String createukStmt(String tablename, Vector uniqueKeys, boolean withDelimiter) {
		//The delimiter flag is ignored for Mysql
		return createukStmt(tablename, uniqueKeys);
	}

	/**
	 * Returns the statement to drop a procedure
	 * 
	 * @param String
	 *            the name of the procedure
	 * @return the statement to drop the procedure
	 */
	public String dropProcStatement(String procname) {
		return "";
	}

	/**
	 * Returns the statement to create a procedure
	 * 
	 * @param String
	 *            the procedure name
	 * @return the statement to create the procedure
	 */
	public String createProcStatement(String procname, String procbody, DBColumn[] cols) {
		return "";
	}

	/**
	 * Returns the statement to grant execute on a procedure
	 * 
	 * @param String
	 *            the procedure name
	 * @return the grant statement
	 */
	public String grantExecStatement(String procname) {
		//Procedures are not used for Mysql
		return "";
	}

	/**
	 * generate a drop table statement and write it out
	 * 
	 * @param Writer
	 *            the writer stream to write to
	 * @param String
	 *            the table name
	 */
	public void genDropTableStmt(Writer writer, String tablename) {
		// Layout is the exists check (empty here), the drop, the terminator on its own line, then
		// a blank line.
		StringBuffer stmt = new StringBuffer();
		stmt.append(checkExistsStatement(tablename));
		stmt.append(ConfigurationManager.lineSeparator);
		stmt.append(dropTableStatement(tablename));
		stmt.append(ConfigurationManager.lineSeparator);
		stmt.append(getTerminatingString());
		stmt.append(ConfigurationManager.lineSeparator);
		stmt.append(ConfigurationManager.lineSeparator);
		try {
			writer.write(stmt.toString());
		} catch (IOException e) {
			// The IOException is logged and not rethrown, so the caller gets no sign that the
			// write failed.
			logger.warning("CORE303", new String[] {
				e.getLocalizedMessage()
			});
			logger.logStackTrace(e);
		}
	}

	/**
	 * generate a create table statement and write it out
	 * 
	 * @param Writer
	 *            the writer stream to write to
	 * @param String
	 *            the table name
	 * @param DBColumn
	 *            [] the columns that make up the table
	 */
	public void genCreateTableStmt(Writer writer, String tablename, DBColumn[] cols) {
		StringBuffer stmt = new StringBuffer();
		// formatSQL is applied before the terminator is appended, so the terminator is never
		// passed to it.
		stmt.append(formatSQL(createTableStatement(tablename, cols)));
		stmt.append(getTerminatingString());
		stmt.append(ConfigurationManager.lineSeparator);
		stmt.append(ConfigurationManager.lineSeparator);

		try {
			writer.write(stmt.toString());
		} catch (IOException e) {
			// Write failures are logged, not rethrown.
			logger.warning("CORE303", new String[] {
				e.getLocalizedMessage()
			});
			logger.logStackTrace(e);
		}
	}

	/**
	 * generate a create table statement and write it out
	 * 
	 * @param Writer
	 *            the writer stream to write to
	 * @param String
	 *            the table name
	 * @param DBColumn
	 *            [] the columns that make up the table
	 * @param Vector
	 *            primary keys
	 * @param Vector
	 *            unique keys
	 */
	public void genCreateTableStmt(Writer writer, String tablename, DBColumn[] cols, Vector primaryKeys, Vector uniqueKeys) {
		StringBuffer stmt = new StringBuffer();
		stmt.append(formatSQL(createTableStatement(tablename, cols, primaryKeys, uniqueKeys)));
		stmt.append(getTerminatingString());
		stmt.append(ConfigurationManager.lineSeparator);
		stmt.append(ConfigurationManager.lineSeparator);

		try {
			writer.write(stmt.toString());
		} catch (IOException e) {
			// Write failures are logged, not rethrown.
			logger.warning("CORE303", new String[] {
				e.getLocalizedMessage()
			});
			logger.logStackTrace(e);
		}
	}

	/**
	 * generate a drop sequence statement and write it out
	 * 
	 * @param Writer
	 *            the writer stream to write to
	 * @param String
	 *            the sequence name
	 */
	public void genDropSeqStmt(Writer writer, String seqname) {
		//Mysql does not support sequences
	}

	/**
	 * generate a create sequence statement and write it out
	 * 
	 * @param Writer
	 *            the writer stream to write to
	 * @param String
	 *            the sequence name
	 */
	public void genCreateSeqStmt(Writer writer, String seqname) {
		//Mysql does not support sequences
	}

	/**
	 * generate the unique key constraints for a table
	 * 
	 * @param Writer
	 *            the writer stream to write to
	 * @param String
	 *            the table name
	 * @param Vector
	 *            primary key groups, not used here
	 * @param Vector
	 *            unique key groups
	 * */
	public void genConstraintsStmt(Writer writer, String tablename, Vector primaryKeys, Vector uniqueKeys) {
		StringBuffer stmt = new StringBuffer();
		if (uniqueKeys != null && uniqueKeys.size() > 0) {
			// Numbering restarts at 1 on each call, so repeated calls for one table produce the
			// same constraint names.
			int i=1; //Suffix to the constraint number
			for (Enumeration uks = uniqueKeys.elements(); uks.hasMoreElements();) {
				String[] uk=(String[]) uks.nextElement();
				stmt.append(alterTableStatement(tablename, "uk" + tablename+i++));
				stmt.append(ConfigurationManager.lineSeparator);
				stmt.append(uniqueKeyStatement(uk));
				stmt.append(ConfigurationManager.lineSeparator);
				stmt.append(getTerminatingString());//Each constraint statement is terminated
				stmt.append(ConfigurationManager.lineSeparator);
			}
		}
		// This blank line is written even when there are no unique keys.
		stmt.append(ConfigurationManager.lineSeparator);
		try {
			writer.write(stmt.toString());
		} catch (IOException e) {
			// Write failures are logged, not rethrown.
			logger.warning("CORE303", new String[] {
				e.getLocalizedMessage()
			});
			logger.logStackTrace(e);
		}
	}

	/**
	 * generate a drop stored procedure statement
	 * 
	 * @param Writer
	 *            the writer stream to write to
	 * @param String
	 *            the procedure name
	 */
	public void genDropStoredProcStmt(Writer writer, String objname) {

	}

	/**
	 * generate a create stored procedure statement and write it out
	 * 
	 * @param Writer
	 *            the writer stream to write to
	 * @param String
	 *            the procedure name
	 * @param String
	 *            the procedure statement
	 * @param DBColumn
	 *            [] the columns affected by the procedure
	 */
	public void genStoredProcStmt(Writer writer, String procname, String procbody, DBColumn[] cols) {

	}

	/**
	 * generate a grant execute statement and write it out
	 * 
	 * @param Writer
	 *            the writer stream to write to
	 * @param String
	 *            the procedure name
	 */
	public void genGrantExecStmt(Writer writer, String procname) {
		
	}

	/**
	 * converts the given Timestamp to a string with which it can be used in a SQL update/insert
	 * 
	 * @param value
	 *            Timestamp to convert
	 * @return string equivalent of the Timestamp
	 */
	public String convertDateToString(Timestamp value) {
		// Quotes Timestamp.toString(), i.e. 'yyyy-mm-dd hh:mm:ss.f...'. A null value throws
		// NullPointerException.
		return '\'' + value.toString() + '\'';
	}

	/**
	 * Same quoted Timestamp.toString() form as convertDateToString.
	 */
	public String convertTimeToString(Timestamp value) {
		return '\'' + value.toString() + '\'';
	}

  /**
   * returns the current date/time expression for use in SQL statements
   * @return string representing the current timestamp
   * 
   */

	public String getCurrentTimestampString() {
		return "NOW(3)";
	}
			

	public Timestamp getCurrentTimestamp(Connection conn) throws SQLException {
        // Asks the database server for its time rather than using the local clock.
        return super.getTimestamp(conn,"select current_timestamp(3)");
	}

	  /**
	    * supports procedures
	    * @return false
	    */
	public boolean supportsProcedure() {
		// The procedure generators in this class write nothing.
		return false;
	}

}
