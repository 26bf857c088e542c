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
 * DB2 flavour of the repository's DDL generation. Methods that return "" mark steps this type does
 * not generate, and createSchema in DBCacheEvent skips any command that is empty after trim().
 */
public class DB2Repository extends BaseRepository
{
    private static final String CHAR_NATIVE_TYPE = "CHAR";
    private static final String VARCHAR_NATIVE_TYPE = "VARCHAR";
    private static final String LONGVARCHAR_NATIVE_TYPE = "LONG VARCHAR";
    private static final String DECIMAL_NATIVE_TYPE = "DECIMAL(15,5)";
    private static final String TINYINT_NATIVE_TYPE = "INTEGER";
    private static final String SMALLINT_NATIVE_TYPE = "SMALLINT";
    private static final String INTEGER_NATIVE_TYPE = "INTEGER";
    private static final String REAL_NATIVE_TYPE = "REAL";
    private static final String FLOAT_NATIVE_TYPE = "FLOAT";
    private static final String DOUBLE_NATIVE_TYPE = "FLOAT";
    private static final String VARBINARY_NATIVE_TYPE = "VARCHAR";
    /**
     * Long binary columns become CLOB here. DBCacheEvent therefore reads and writes such columns
     * as CLOB text when the pool's database type is 3, instead of using getBytes/setBytes.
     */
    private static final String LONGVARBINARY_NATIVE_TYPE = "CLOB NOT LOGGED COMPACT";
    private static final String TIMESTAMP_NATIVE_TYPE = "TIMESTAMP";

    private static final String TERMINATING_STRING  = ";";

    private static final String CLASS_NAME = DB2Repository.class.getName();

    private static final HBRLogger logger = HBRLogger.getLogger(CLASS_NAME);

    /**
     * Creates db repository
     */
    protected DB2Repository(String poolName, int dbType, Properties props)
    {
        super(poolName, dbType, props);
        
        logger.entering();
        // Runs after super(...), so it replaces whatever jdbcToSQLTypeMap held. A type name not
        // put into the map has no native mapping in this class.
        initTypes();
        logger.exiting();
    }

    /**
     * Add types to type map
     */
    private void initTypes()
    {
        // Keys are the type names used in DBColumn.type. For example, "LONGVARBINARY" maps to
        // "CLOB NOT LOGGED COMPACT" and "DOUBLE" maps to "FLOAT".
        jdbcToSQLTypeMap = new Hashtable();
        jdbcToSQLTypeMap.put("CHAR", CHAR_NATIVE_TYPE);
        jdbcToSQLTypeMap.put("VARCHAR", VARCHAR_NATIVE_TYPE);
        jdbcToSQLTypeMap.put("LONGVARCHAR", LONGVARCHAR_NATIVE_TYPE);
        jdbcToSQLTypeMap.put("DECIMAL", DECIMAL_NATIVE_TYPE);
	//TINYINT is mapped to INTEGER
        jdbcToSQLTypeMap.put("TINYINT", TINYINT_NATIVE_TYPE);
        jdbcToSQLTypeMap.put("SMALLINT", SMALLINT_NATIVE_TYPE);
        jdbcToSQLTypeMap.put("INTEGER", INTEGER_NATIVE_TYPE);
        jdbcToSQLTypeMap.put("REAL", REAL_NATIVE_TYPE);
        jdbcToSQLTypeMap.put("FLOAT", FLOAT_NATIVE_TYPE);
        jdbcToSQLTypeMap.put("DOUBLE", DOUBLE_NATIVE_TYPE);
        jdbcToSQLTypeMap.put("VARBINARY", VARBINARY_NATIVE_TYPE);
        jdbcToSQLTypeMap.put("LONGVARBINARY", LONGVARBINARY_NATIVE_TYPE);
        jdbcToSQLTypeMap.put("TIMESTAMP", TIMESTAMP_NATIVE_TYPE);
    }

    //------------------------- SQLGen -------------------------------------

    /**
     * Returns the terminating string
     * @return terminating string
     */
    public String getTerminatingString()
    {
        // The gen* methods append this after each statement. DBAddDDLStatement skips any script
        // line equal to it, ignoring case.
        return TERMINATING_STRING;
    }

    /**
     * Builds sql statements required to check that the specified table exists
     */
    public String checkExistsStatement(String tableName)
    {
	// No existence guard is prepended, so genDropTableStmt writes an unconditional drop.
	// createSchema checks tableExists itself before dropping.
	return "";
    }

    /**
     * Builds sql statements required to drop the specified table
     */
    public String dropTableStatement(String tableName)
    {
        StringBuffer buff = new StringBuffer(
	    	        "drop table " + tableName );

        return buff.toString();
    }

    /**
     * Builds sql statements required to create the specified table
     */
    public String createTableStatement(String tableName, DBColumn[] columns)
    {
        // For a VARCHAR column A of length 10 that allows no null, the result is "CREATE TABLE T (
        // A VARCHAR(10) NOT NULL ) DATA CAPTURE NONE". An empty column array gives "CREATE TABLE T
        // (  ) DATA CAPTURE NONE".
        StringBuffer buff = new StringBuffer(
                            "CREATE TABLE " + tableName + " ( ");
        //generate column defs for create table
        for(int i = 0; i < columns.length; i++)
        {
            DBColumn col = columns[i];
            buff.append(col.name + " ");
            buff.append(getSQLType(col.type));

            // A length is added only for text types and only when it is positive. A zero length
            // leaves the bare type name with no size.
            if(TypeMap.isTextType(col.type) && col.length > 0)
            {
                buff.append('(');
                buff.append(col.length);
                buff.append(')');
            }
            //add NULL or NOT NULL specification
            if(!col.allowNull)
                buff.append(" NOT NULL");

	    // The database numbers rows 1, 2, 3 and so on by itself, which is why
	    // createSequenceStatement returns "". GENERATED ALWAYS means an insert cannot supply its
	    // own value for this column.
	    if (col.isSequence) {
    		buff.append(" GENERATED ALWAYS AS IDENTITY (START WITH 1"
		    	    + ", INCREMENT BY 1, NO CACHE )");
	    }

	    //add DEFAULT value
	    if (col.defaultValue != null) {
	    	buff.append(" DEFAULT ");
		// The marker "DEFAULT_TIMESTAMP" becomes CURRENT_TIMESTAMP. Any other default is appended
		// verbatim, so a text default must already carry its own quotes.
		if ("DEFAULT_TIMESTAMP".equals(col.defaultValue)) {
		    buff.append(getCurrentTimestampString());
		}
		else {
	            buff.append(col.defaultValue);
		}
	    }

            //add comma to separate this column def from the next one
            if(i < columns.length - 1)
                buff.append(", ");
        }

        buff.append(" )");
	// No terminator is added here; the gen* callers append getTerminatingString().
	buff.append(" DATA CAPTURE NONE");

     	return buff.toString();
    }

    /**
     * Builds sql statements to create a table
     */
    public String createTableStatement(String tableName, DBColumn[] columns,
			               Vector primaryKeys, Vector uniqueKeys) {

	// The key vectors are ignored. Constraints are added afterwards by ALTER TABLE, through
	// createpkStmt/createukStmt or genConstraintsStmt.
	return createTableStatement(tableName, columns);
    }

    /**
     * Creates sql statements to alter table's constraint
     */
    public String alterTableStatement(String tableName, String constraintName)
    {
        // Returns only the prefix, and the caller appends the key clause. For example, "alter
        // table T add constraint pkT1" followed by " primary key(A,B)".
        StringBuffer buff = new StringBuffer(
	    	    "alter table " + tableName + " add constraint " 
	    	    				  + constraintName );

        return buff.toString();
    }

    /**
     * Creates sql statements to create primary keys
     */
    public String primaryKeyStatement(String[] keyColumns)
    {
	StringBuffer buff = new StringBuffer();


	// The leading space separates this clause from the constraint name. An empty array yields "
	// primary key()".
	buff.append(" primary key(");

	for (int i = 0; i < keyColumns.length; i++) {
	    buff.append(keyColumns[i]);
	    if (i < keyColumns.length - 1) {
	        buff.append(",");
	    }
	}
	buff.append(")");

	return buff.toString();
    }

    /**
     * Creates sql statements to create unique keys
     */
    public String uniqueKeyStatement(String[] keyColumns)
    {
	StringBuffer buff = new StringBuffer();

	buff.append(" unique(");

	for (int i = 0; i < keyColumns.length; i++) {
	    buff.append(keyColumns[i]);
	    if (i < keyColumns.length - 1) {
		buff.append(",");
	    }
	}
	buff.append(")");

	return buff.toString();
    }

    /**
     * Creates sql statements to drop sequence
     */
    public String dropSequenceStatement(String tableName)
    {
	return "";
    }
	
    /**
     * Creates sql statements to create sequence
     */
    public String createSequenceStatement(String tableName)
    {
	return "";
    }

    /**
     * Creates sql statements to create Primary Key constraint
     * Constraint names are "pk" + table name + a sequence number.
     */
    public String createpkStmt(String tableName, Vector primaryKeys)
    {
	StringBuffer buff = new StringBuffer();

	    // Each element is a String[] of column names, and constraints are numbered from 1. A null
	    // or empty vector returns "", which createSchema skips.
	    if (primaryKeys != null && primaryKeys.size() > 0) {
		Enumeration keys = primaryKeys.elements();
	        int j = 1;
	        while (keys.hasMoreElements()) {
		    String[] keyColumns = (String[]) keys.nextElement();
		    buff.append(alterTableStatement(tableName, "pk"
		    	    + tableName + j++));
		    buff.append(primaryKeyStatement(keyColumns));
	        }
	    }

	return buff.toString();
    }

    /**
     * Creates sql statements to create Primary Key constraint
     * When truncating, at most the first 10 characters of the table name
     * are used in the constraint name.
     */
    public String createpkStmt(String tableName, Vector primaryKeys, 
			       boolean truncNameBool)
    {
	//if not truncating
	if (!truncNameBool) {
	    return createpkStmt(tableName, primaryKeys);
	}
	else {
	    StringBuffer buff = new StringBuffer();

		if (primaryKeys != null && primaryKeys.size() > 0) {
		    Enumeration keys = primaryKeys.elements();
		    int j = 1;
		    while (keys.hasMoreElements()) {
			String[] keyColumns = (String[]) keys.nextElement();
			// With truncation, "HBRCacheEvents" gives "pkHBRCacheEv1". Names of 10 characters or
			// fewer are kept whole, because Math.min prevents substring from going out of range.
			buff.append(alterTableStatement(tableName, "pk"
			    + tableName.substring(0, Math.min(10, tableName.length())) + j++));
			buff.append(primaryKeyStatement(keyColumns));
		    }
		}

	    return buff.toString();
	}
    }

    /**
     * Creates sql statements to create Unique Key constraint
     */
    public String createukStmt(String tableName, Vector uniqueKeys)
    {
	StringBuffer buff = new StringBuffer();

	    if (uniqueKeys != null && uniqueKeys.size() > 0) {
		Enumeration keys = uniqueKeys.elements();
		int j = 1;
		while (keys.hasMoreElements()) {
		    String[] keyColumns = (String[]) keys.nextElement();
		    if (buff.length() > 0) {
			buff.append(getTerminatingString());
		    }
		    buff.append(alterTableStatement(tableName, "uk"
		    	    + tableName + j++));
		    buff.append(uniqueKeyStatement(keyColumns));
		}
	    }
	
	return buff.toString();
    }

    /**
     * Creates sql statements to create Unique Key constraint
     * When truncating, at most the first 10 characters of the table name
     * are used in the constraint name.
     */
    public String createukStmt(String tableName, Vector uniqueKeys, 
		    	       boolean truncNameBool)
    {
	//if not truncating
	if (!truncNameBool) {
	    return createukStmt(tableName, uniqueKeys);
	}
	else {
	    StringBuffer buff = new StringBuffer();

		if (uniqueKeys != null && uniqueKeys.size() > 0) {
		    Enumeration keys = uniqueKeys.elements();
		    int j = 1;
		    while (keys.hasMoreElements()) {
			String[] keyColumns = (String[]) keys.nextElement();
			// Uses the same 10-character rule as createpkStmt, with the "uk" prefix.
			buff.append(alterTableStatement(tableName, "uk"
			    + tableName.substring(0, Math.min(10, tableName.length())) + j++));
			buff.append(uniqueKeyStatement(keyColumns));
		    }
		}

	    return buff.toString();
	}
    }

    /**
     * Build up sql statements to drop the stored procedure
     */
    public String dropProcStatement(String procName)
    {
	return "";
    }

    /**
     * Build up sql statements to create stored procedure
     */
    public String createProcStatement(String procName, String procSource,
				      DBColumn[] procCols)
    {
	return "";
    }

    /**
     * Build up sql statement to grant execution of stored procedure
     */
    public String grantExecStatement(String procName)
    {
	return "";
    }

    /**
     * Generate drop table statement and write
     */
    public void genDropTableStmt(Writer writer, String tableName)
    {
	StringBuffer buff = new StringBuffer();
	// checkExistsStatement contributes nothing here. The two separators leave a blank line between
	// statements in the script.
	buff.append(checkExistsStatement(tableName));
	buff.append(dropTableStatement(tableName));
	buff.append(getTerminatingString());
	buff.append(ConfigurationManager.lineSeparator);
	buff.append(ConfigurationManager.lineSeparator);

	try {
	    writer.write(buff.toString());
	}
	catch(IOException ex) {
	    // A write failure is logged and not thrown. The script then lacks this statement and
	    // generation carries on.
	    logger.warning("CORE303", new String[] { ex.getLocalizedMessage() });
	    logger.logStackTrace(ex);
	}
    }

    /**
     * Generate create table statement and write
     */
    public void genCreateTableStmt(Writer writer, String tableName,
			           DBColumn[] columns, Vector primaryKeys,
			           Vector uniqueKeys) 
    {
	// The keys are not part of CREATE TABLE; genConstraintsStmt writes them separately.
	genCreateTableStmt(writer, tableName, columns);
    }
	

    /**
     * Generate create table statement and write
     */
    public void genCreateTableStmt(Writer writer, String tableName,
			           DBColumn[] columns)
    {
	StringBuffer buff = new StringBuffer();
	buff.append(createTableStatement(tableName, columns));
	buff.append(getTerminatingString());
	buff.append(ConfigurationManager.lineSeparator);
	buff.append(ConfigurationManager.lineSeparator);

	try {
	    writer.write(buff.toString());
	}
	catch(IOException ex) {
	    logger.warning("CORE303", new String[] { ex.getLocalizedMessage() });
	    logger.logStackTrace(ex);
	}
    }

    /**
     * Generate drop sequence statement and write
     * Note : not needed for DB2
     */
    public void genDropSeqStmt(Writer writer, String tableName)
    {
    }

    /**
     * Generate create sequence statement and write
     * Note : not needed for DB2
     */
    public void genCreateSeqStmt(Writer writer, String tableName)
    {
    }

    /**
     * Generate primary key and unique key statements and write
     */
    public void genConstraintsStmt(Writer writer, String tableName, 
				   Vector primaryKeys, Vector uniqueKeys)
    {
	StringBuffer buff = new StringBuffer();

	// Unlike createpkStmt, each constraint here gets its own terminator and line. Names use the
	// full table name and are never truncated.
	buff.append(ConfigurationManager.lineSeparator);

	    if (primaryKeys != null && primaryKeys.size() > 0) {
	        Enumeration keys = primaryKeys.elements();
	        int j = 1;
	        while (keys.hasMoreElements()) {
		    String[] keyColumns = (String[]) keys.nextElement();
		    buff.append(alterTableStatement(tableName, "pk" + tableName
		    	    + j++));
		    buff.append(primaryKeyStatement(keyColumns));
		    buff.append(getTerminatingString());
		    buff.append(ConfigurationManager.lineSeparator);
	        }
	    }

	buff.append(ConfigurationManager.lineSeparator);

	    if (uniqueKeys != null && uniqueKeys.size() > 0) {
		Enumeration keys = uniqueKeys.elements();
		int j = 1;
		while (keys.hasMoreElements()) {
		    String[] keyColumns = (String[]) keys.nextElement();
		    buff.append(alterTableStatement(tableName, "uk" + tableName
		    	    + j++));
		    buff.append(uniqueKeyStatement(keyColumns));
		    buff.append(getTerminatingString());
		    buff.append(ConfigurationManager.lineSeparator);
		}
	    }

	buff.append(ConfigurationManager.lineSeparator);

	try {
	    writer.write(buff.toString());
	}
	catch(IOException ex) {
	    logger.warning("CORE303", new String[] { ex.getLocalizedMessage() });
	    logger.logStackTrace(ex);
	}
    }

    /**
     * Generate drop stored procedure statement and write
     */
    public void genDropStoredProcStmt(Writer writer, String procName)
    {
    }

    /**
     * Generate create stored procedure statement and write
     */
    public void genStoredProcStmt(Writer writer, String procName,
			          String procSource, DBColumn[] columns)
    {
    }

    /**
     * Generate grant exec statement and write
     */
    public void genGrantExecStmt(Writer writer, String procName)
    {
    }

    /**
     * Converts a Timestamp into a string
     */
    public String convertDateToString(Timestamp dateTS)
    {
	// Timestamp.toString gives the JDBC escape form yyyy-mm-dd hh:mm:ss.fffffffff, which is then
	// wrapped in single quotes.
	return "\'" + dateTS.toString() + "\'";
    }

    /**
     * Converts a Time into a string
     */
    public String convertTimeToString(Timestamp dateTS)
    {
	// Quotes the full timestamp text, including the date part, exactly as the date conversion
	// does.
	return "\'" + dateTS.toString() + "\'";
    }

    /**
     * get CurrentTimestampString
     */
    public String getCurrentTimestampString()
    {
	return "CURRENT_TIMESTAMP";
    }

    /**
     * get current date as Timestamp
     */
    public Timestamp getCurrentTimestamp(Connection con)
	                                 throws SQLException
    {
        // SYSIBM.SYSDUMMY1 is the one-row catalog table, so the select returns exactly one row.
        // The value comes from the database server clock, not from the JVM.
        return super.getTimestamp(con, "select CURRENT TIMESTAMP FROM sysibm.sysdummy1");
    }

    /**
     * Checks if repository supports procedures
     */
    public boolean supportsProcedure()
    {
	// Consistent with the procedure builders returning "" and the procedure gen* methods writing
	// nothing.
	return false;
    }

    //*********************** end of SQLGEN *****************************

}
