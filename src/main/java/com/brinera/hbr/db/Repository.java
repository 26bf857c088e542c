package com.brinera.hbr.db;

import com.brinera.hbr.core.LanguageFilter;
import com.brinera.hbr.excp.ConfigurationException;
import com.brinera.hbr.excp.DataException;
import com.brinera.hbr.excp.DatabaseException;

import java.io.Writer;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Map;
import java.util.Vector;

/**
 * Provides methods to reference common repository tables and generate SQL statements.
 * 
 * 
 */
public interface Repository {
	/**
	 * The password used to unlock the repository and its data.
	 */
	public static final String unlockPass = "<UNLOCK_PASSWORD>";

	/**
	 * Retrieve a <code>Map</code> of the user defined elements as strings from the repository.
	 *
	 * @param filter our filter
	 * @return A <code>Map</code> of user defined element strings.
	 */
	public Map getUserDefinedElements(LanguageFilter filter) throws DataException;

	/**
	 * Retrieve a <code>Map</code> of the rule wizards as strings from the repository.
	 *
	 * @param filter our filter
	 * @return A <code>Map</code> of rule wizard strings.
	 */
	public Map getRuleWizards(LanguageFilter filter) throws DataException;
	
	/**
	 * Open a repository object for reading.
	 * 
	 * @param obj
	 *            The object to open
	 * @return The opened object
	 */
	public Object open(DBRepositoryObject obj);

	/**
	 * Save the given object to the repository.
	 * 
	 * @param texts
	 *            the object to save
	 */
	public void save(Object texts);

	/**
	 * Return the terminating string used for this repository type.
	 * 
	 * @return the Terminating string
	 */
	public String getTerminatingString();

	/**
	 * Get the connection manager for this repository type.
	 * 
	 * @see HBRDBConnectionHandler
	 * @return the connection manager
	 */
	public HBRDBConnectionHandler getConnMgr() throws ConfigurationException;

	/**
	 * Return the pool name.
	 * 
	 * @return the name of the connection pool
	 */
	public String getPoolName();

	/**
	 * Return the database type.
	 * 
	 * @return the database type.
	 */
	public int getDbType();

	/**
	 * Generate a SELECT SQL Statement and return a <code>ResultSet</code>. The column names do
	 * not need to be quoted. The user is assumed to have already opened a connection.
	 * 
	 * @param stmt
	 *            the statement on which to execute the <tt>query</tt>.
	 * @param table
	 *            the table name to us in the SELECT statement.
	 * @param columns
	 *            the array of <tt>DBColumns</tt> to get the column names from to use in the SELECT statement.
	 * @param sqlParam
	 *            the WHERE clause parameters
	 * @return The result set
	 */
	public ResultSet select(Statement stmt, String table, DBColumn[] columns, Sql sqlParam) throws DatabaseException;

	/**
	 * Generate a SELECT SQL Statement and return a <code>ResultSet</code>. The column names do
	 * not need to be quoted. The user is assumed to have already opened a connection.
	 * 
	 * @param stmt
	 *            the statement on which to execute the <tt>query</tt>.
	 * @param table
	 *            the table name to us in the SELECT statement.
	 * @param columns
	 *            the array of strings to get the column names from to use in the SELECT statement.
	 * @param sqlParam
	 *            the WHERE clause parameters
	 * @return The result set
	 */
	public ResultSet select(Statement stmt, String table, String[] columns, Sql sqlParam) throws DatabaseException;

	/**
	 * Create a SELECT SQL Statement using the specified parameter and return it as a string. The
	 * column names do not need to be quoted.
	 * 
	 * @param table
	 *            the table name to us in the SELECT statement.
	 * @param columns
	 *            the array of <tt>DBColumns</tt> to get the column names from to use in the SELECT statement.
	 * @param sqlParam
	 *            the WHERE clause parameters
	 * @return The SQL statement as a string
	 */
	public String selectStatement(String table, DBColumn[] columns, Sql sqlParam);

	/**
	 * Create a SELECT SQL Statement using the specified parameter and return it as a string. The
	 * column names do not need to be quoted.
	 * 
	 * @param table
	 *            the table name to us in the SELECT statement.
	 * @param columns
	 *            the array of strings to get the column names from to use in the SELECT statement.
	 * @param sqlParam
	 *            the WHERE clause parameters
	 * @return The SQL statement as a string
	 */
	public String selectStatement(String table, String[] columns, Sql sqlParam);

	/**
	 * performs a delete to remove the rows of the given table matching the given WHERE clause.
	 * 
	 * @param con
	 *            the connection to use
	 * @param table
	 *            the table name to use
	 * @param sql
	 *            the WHERE clause column/value pair to use
	 * @return the count of deleted rows
	 */
	public int delete(Connection con, String table, Sql sql) throws SQLException, DatabaseException;

	/**
	 * Prepare an INSERT SQL <code>PreparedStatement</code>. The actual data values are assumed to be inserted after this call. The
	 * <tt>rowData</tt> argument is simply used to get the list of column names.
	 * 
	 * @param con
	 *            the connection used to create the PreparedStatement
	 * @param tablename
	 *            the table to use for the insert
	 * @param rowData
	 *            - the array of <tt>DBColumns</tt> to use for the column names
	 * @return <code>PreparedStatement</code> the prepared insert statement
	 */
	public PreparedStatement prepareInsert(Connection con, String tablename, DBColumn[] rowData) throws SQLException;

	/**
	 * Prepare an INSERT SQL <code>PreparedStatement</code>. The actual data values are assumed to be inserted after this call. The
	 * <tt>columns</tt> argument is simply used to get the list of column names.
	 * 
	 * @param con
	 *            the connection used to create the PreparedStatement
	 * @param tablename
	 *            the table to use for the insert
	 * @param columns
	 *            - the array of strings to use for the column names
	 * @return <code>PreparedStatement</code> the prepared insert statement
	 */
	public PreparedStatement prepareInsert(Connection con, String tablename, String[] columns) throws SQLException;

	/**
	 * Prepare an UPDATE SQL Statement. The actual data values are assumed to be inserted after this call. The <tt>rowData</tt> argument is used to
	 * get the list of column names from which to create the <tt>update</tt> statement.
	 * 
	 * @param con
	 *            the connection used to create the PreparedStatement
	 * @param tablename
	 *            the table to use for the update
	 * @param rowData
	 *            the array of <tt>DBColumns</tt> to use for the column names to include in the SET clause
	 * @param numWhereCols
	 *            the number of columns to use in the WHERE clause, in order starting with the first column in the <tt>rowData</tt> argument
	 * @param sqlParam
	 *            the WHERE clause parameters
	 * @return <code>PreparedStatement</code> the prepared update statement
	 */
	public PreparedStatement prepareUpdate(Connection con, String tablename, DBColumn[] rowData, int numWhereCols, Sql sqlParam) throws SQLException;

	/**
	 * Prepare an UPDATE SQL Statement. The actual data values are assumed to be inserted after this call. The <tt>columns</tt> argument is used to
	 * get the list of column names from which to create the <tt>update</tt> statement.
	 * 
	 * @param con
	 *            the connection used to create the PreparedStatement
	 * @param tablename
	 *            the table to use for the update
	 * @param columns
	 *            the array of strings to use for the column names to include in the SET clause
	 * @param numWhereCols
	 *            the number of columns to use in the WHERE clause, in order starting with the first column in the <tt>columns</tt> argument
	 * @param sqlParam
	 *            the WHERE clause parameters
	 * @return <code>PreparedStatement</code> the prepared update statement
	 */
	public PreparedStatement prepareUpdate(Connection con, String tablename, String[] columns, int numWhereCols, Sql sqlParam) throws SQLException;

	/**
	 * Prepare an SELECT SQL Statement. The actual data values are assumed to be inserted after this call. The <tt>columns</tt> argument is used to
	 * get the list of column names.
	 * 
	 * @param con
	 *            the connection used to create the PreparedStatement
	 * @param tablename
	 *            the table to use for the select statement
	 * @param columns
	 *            an array of column names to select from.
	 * @param sqlParam
	 *            the WHERE clause parameters
	 * @return <code>PreparedStatement</code> the prepared select statement
	 */
	public PreparedStatement prepareSelect(Connection con, String tablename, String[] columns, Sql sqlParam) throws SQLException;

	/**
	 * Prepare an SELECT SQL Statement. The actual data values are assumed to be inserted after this call. The <tt>columns</tt> argument is used to
	 * get the list of column names.
	 * 
	 * @param con
	 *            the connection used to create the PreparedStatement
	 * @param tablename
	 *            the table to use for the select statement
	 * @param columns
	 *            an array of column names to select from.
	 * @param sqlParam
	 *            the WHERE clause parameters
	 * @return <code>PreparedStatement</code> the prepared select statement
	 */
	public PreparedStatement prepareSelect(Connection con, String tablename, DBColumn[] columns, Sql sqlParam) throws SQLException;

	/**
	 * Prepares a stored procedure CallableStatement.
	 * 
	 * @param con
	 *            the connection used to create the CallableStatement
	 * @param procName
	 *            the name of the procedure to prepare
	 * @param rowData
	 *            the data to prepare
	 * @return the prepared callable statement
	 */
	public CallableStatement prepareProcedure(Connection con, String procName, DBColumn[] rowData) throws SQLException;

	/**
	 * Prepares a stored procedure CallableStatement.
	 * 
	 * @param con
	 *            the connection used to create the CallableStatement
	 * @param procName
	 *            the name of the procedure to prepare
	 * @param args
	 *            the arguments to prepare
	 * @return the prepared callable statement
	 */
	public CallableStatement prepareProcedure(Connection con, String procName, String[] args) throws SQLException;

	/**
	 * Perform the supplied SQL Query on the given statement.
	 * 
	 * @param stmt
	 *            the statement on which to execute <tt>query</tt>
	 * @param query
	 *            the query to execute with the given <tt>statement</tt>
	 * @return <tt>ResultSet</tt> the query result set
	 */
	public ResultSet executeQuery(Statement stmt, String query) throws DatabaseException;

	/**
	 * Perform the supplied SQL Update on the given statement.
	 * 
	 * @param stmt
	 *            the statement on which to execute <tt>update</tt>.
	 * @param update
	 *            the update to execute.
	 * @return the result of the update
	 */
	public int executeUpdate(Statement stmt, String update) throws DatabaseException;

	/**
	 * Close the supplied ResultSet.
	 * 
	 * @param rs
	 *            the result set to close
	 */
	public void close(ResultSet rs);

	/**
	 * Return the maximum value in the given column.
	 * 
	 * @param con
	 *            the connection to use to get the value
	 * @param table
	 *            the name of the table to use
	 * @param column
	 *            the name of the colum to use
	 * @return the maximum value
	 */
	public int selectMax(Connection con, String table, String column) throws DatabaseException, DataException;

	/**
	 * Return a default SQL type string for the given repository data type. The returned SQL type should be valid for the dialect of the
	 * Relational database for which the prepared statement will be used.
	 * 
	 * @param jdbcType
	 *            repository data type string; e.g. "LONGVARCHAR"
	 * @return SQL type string
	 */
	public String getSQLType(String jdbcType);

	/**
	 * Return whether the given table exists in the repository.
	 * 
	 * @param table
	 *            the table to check
	 * @return <code>true</code> if the table exists; otherwise <tt>false</tt>
	 */
	public boolean tableExists(String table);

	/**
	 * This method allows you to get a statement checking the existence of a table.
	 * 
	 * @param tableName
	 * @return sql check exists string
	 */
	public String checkExistsStatement(String tableName);

	/**
	 * This method allows you to get a drop table string.
	 * 
	 * @param tableName
	 * @return sql drop table string
	 */
	public String dropTableStatement(String tableName);

	/**
	 * This method allows you to create the table.
	 * 
	 * @param tableName
	 * @param columns
	 * @return sql create table string
	 */
	public String createTableStatement(String tableName, DBColumn[] columns);

	/**
	 * This method allows you to create the table including constraints.
	 * 
	 * @param tableName
	 * @param columns
	 * @param primaykeys
	 * @param uniqkeys
	 * @return sql create table string
	 */
	public String createTableStatement(String tableName, DBColumn[] columns, Vector primaykeys, Vector uniqkeys);

	/**
	 * This method allows you to create the index for a table.
	 * 
	 * @param tableName
	 * @param indexName
	 * @param columns
	 * @return sql create index string
	 */
	public String createIndexStmt(String tableName, String indexName, Vector columns);

	/**
	 * This method allows you to alter a table to add a constraint.
	 * 
	 * @param tableName
	 * @param constraintName
	 * @return sql alter table string
	 */
	public String alterTableStatement(String tableName, String constraintName);

	/**
	 * provide the base string for the primary key
	 * 
	 * @param columns
	 *            the columns to use for the constraint
	 * @return an SQL statement appropriate for creating a primary key from the given <tt>columns</tt> in the currently selected repository type.
	 */
	public String primaryKeyStatement(String[] columns);

	/**
	 * provide the base string for the unique key
	 * 
	 * @param columns
	 *            the columns to use for the constraint
	 * @return an SQL statement appropriate for creating a unique key from the given <tt>columns</tt> in the currently selected repository type.
	 */
	public String uniqueKeyStatement(String[] columns);

	/**
	 * provide the base string for dropping a sequence
	 * 
	 * @param tableName
	 * @return the SQL statement for dropping the sequence
	 */
	public String dropSequenceStatement(String tableName);

	/**
	 * provide the base string for creating a sequence
	 * 
	 * @param tableName
	 * @return the SQL statement for creating the sequence
	 */
	public String createSequenceStatement(String tableName);

	/**
	 * This method allows you to create the primary keys.
	 * 
	 * @param tableName
	 * @param primaykeys
	 * @return sql create primary statements string
	 */
	public String createpkStmt(String tableName, Vector primaykeys);

	/**
	 * This method allows you to create the primary keys.
	 * 
	 * @param tableName
	 * @param primaykeys
	 * @param removeIfDup
	 * @return The create primary key statement
	 */
	public String createpkStmt(String tableName, Vector primaykeys, boolean removeIfDup);

	/**
	 * This method allows you to create the unique keys.
	 * 
	 * @param tableName
	 * @param uniqkeys
	 * @return sql create unique key statement as string
	 */
	public String createukStmt(String tableName, Vector uniqkeys);

	/**
	 * This method allows you to create the unique keys.
	 * 
	 * @param tableName
	 * @param uniqkeys
	 * @param remove
	 * @return the create unique key statement
	 */
	public String createukStmt(String tableName, Vector uniqkeys, boolean remove);

	/**
	 * This method allows you to get a drop procedure string.
	 * 
	 * @param procName
	 * @return sql drop procedure string
	 */
	public String dropProcStatement(String procName);

	/**
	 * This method allows you to get a create stored procedure string.
	 * 
	 * @param procName
	 * @param tableName
	 * @param columns
	 * @return sql create stored proc string
	 */
	public String createProcStatement(String procName, String tableName, DBColumn[] columns);

	/**
	 * This method allows you to get a grant execute string for a stored procedure.
	 * 
	 * @param procName
	 * @return sql grant execute statement string
	 */
	public String grantExecStatement(String procName);

	/**
	 * Converts java.sql.Timestamp data to a string for insertion into a date-only column.
	 * 
	 * @param timeStamp
	 *            the timestamp to convert
	 * @return a string representation of the converted timestamp
	 */
	public String convertDateToString(Timestamp timeStamp);

	/**
	 * Convert Timestamp data to an Date and String for insertion into a date/time column.
	 * 
	 * @param timeStamp
	 *            the timestamp to convert
	 * @return a string representation of the converted timestamp
	 */
	public String convertTimeToString(Timestamp timeStamp);

	/**
	 * Return the last SQL prepared via {@link #prepareSelect(Connection,String,String[],Sql) prepareSelect()}.
	 * 
	 * @return the last SQL executed
	 */
	public String getLastSql();

	/**
	 * This method allows you to write a drop table to a writer.
	 * 
	 * @param writer
	 * @param tableName
	 */
	public void genDropTableStmt(Writer writer, String tableName);

	/**
	 * This method allows you to write a create table to a writer.
	 * 
	 * @param writer
	 * @param tableName
	 * @param dbCols
	 * @param pkConstraints
	 * @param ukConstraints
	 */
	public void genCreateTableStmt(Writer writer, String tableName, DBColumn[] dbCols, Vector pkConstraints, Vector ukConstraints);

	/**
	 * This method allows you to write a create table to a writer.
	 * 
	 * @param writer
	 * @param tableName
	 * @param dbCols
	 */
	public void genCreateTableStmt(Writer writer, String tableName, DBColumn[] dbCols);

	/**
	 * This method allows you to write a create index to a writer.
	 * 
	 * @param writer
	 * @param tableName
	 * @param indexCols
	 */
	public void genIndexStmt(Writer writer, String tableName, Vector indexCols);

	/**
	 * This method allows you to write drop sequence to a writer.
	 * 
	 * @param writer
	 * @param tableName
	 */
	public void genDropSeqStmt(Writer writer, String tableName);

	/**
	 * This method allows you to write create sequence to a writer.
	 * 
	 * @param writer
	 * @param tableName
	 */
	public void genCreateSeqStmt(Writer writer, String tableName);

	/**
	 * This method allows you to write constraint statements to a writer.
	 * 
	 * @param writer
	 * @param tableName
	 * @param primaykeys
	 * @param uniqkeys
	 */
	public void genConstraintsStmt(Writer writer, String tableName, Vector primaykeys, Vector uniqkeys);

	/**
	 * This method allows you to write drop stored procedure to a writer.
	 * 
	 * @param writer
	 * @param procName
	 */
	public void genDropStoredProcStmt(Writer writer, String procName);

	/**
	 * This method allows you to write create stored Procedure to a writer.
	 * 
	 * @param writer
	 * @param procName
	 * @param tableName
	 * @param columns
	 */
	public void genStoredProcStmt(Writer writer, String procName, String tableName, DBColumn[] columns);

	/**
	 * This method allows you to write grant execution statements to a writer.
	 * 
	 * @param writer
	 * @param procName
	 */
	public void genGrantExecStmt(Writer writer, String procName);

	/**
	 * This method allows you to get a current date in the form of a string to append to a statement.
	 * 
	 * @return the current timestamp as a string
	 */
	public String getCurrentTimestampString();

	/**
	 * This method allows you to get the current timestamp from the database.
	 * 
	 * @param conn
	 *            the connection
	 * @return the current timestamp
	 */
	public Timestamp getCurrentTimestamp(Connection conn) throws SQLException;

	/**
	 * Returns <tt>true</tt> if this repository supports stored procedures; <tt>false</tt> otherwise.
	 * 
	 * @return return boolean indication if procedures are supported
	 */
	public boolean supportsProcedure();
}
