/*
 * Builds SQL script text for an Access target: table DDL, key constraints, drop guards and an
 * insert-and-return-identity stored procedure. The constructor fills the inherited
 * jdbcToSQLTypeMap with JDBC type names and their native column types, and the statement builders
 * call getSQLType for each column's type. The String-returning builders produce single statements.
 * The gen methods combine them with ConfigurationManager.lineSeparator and the "go" terminator,
 * then write the result to a caller-supplied Writer. A failed write is logged as warning CORE303
 * with its stack trace and is not rethrown, so callers never learn that a write failed.
 */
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
 * This is the Database specific implementation class for MS Access.
 */
public class AccessRepository extends BaseRepository {

    // define column type mapping to MS Access
    
    private final static String CHAR_NATIVE_TYPE        = "CHAR";
    /**
     * VARCHAR becomes NVARCHAR; createTableStatement appends "(length)" when TypeMap.isTextType
     * accepts the type and length > 0, so such a column of length 40 is written as NVARCHAR(40).
     */
    private final static String VARCHAR_NATIVE_TYPE     = "NVARCHAR";
    private final static String LONGVARCHAR_NATIVE_TYPE = "TEXT";
    
    /**
     * Precision and scale are fixed in the name itself, so every DECIMAL column is declared with
     * the same 15,5 whatever the column's own length.
     */
    private final static String DECIMAL_NATIVE_TYPE     = "DECIMAL(15,5)";
    
    private final static String TINYINT_NATIVE_TYPE     = "TINYINT";
    private final static String SMALLINT_NATIVE_TYPE    = "SMALLINT";
    private final static String INTEGER_NATIVE_TYPE     = "INTEGER";
    
    private final static String REAL_NATIVE_TYPE        = "REAL";
    private final static String FLOAT_NATIVE_TYPE       = "FLOAT";       
    private final static String DOUBLE_NATIVE_TYPE      = "DOUBLE PRECISION";       
    
    private final static String VARBINARY_NATIVE_TYPE     = "VARBINARY";
    private final static String LONGVARBINARY_NATIVE_TYPE = "IMAGE";
    
    private final static String TIMESTAMP_NATIVE_TYPE   = "DATETIME";      
    
    /**
     * Batch separator that the gen methods put on its own line after each statement, and that
     * createpkStmt/createukStmt place only between entries.
     */
    private final static String TERMINATING_STRING      = "go";

    static final private String CLASS_NAME = AccessRepository.class.getName();
    static final private HBRLogger logger = HBRLogger.getLogger(CLASS_NAME);
	
    /**
     * Passes name, port and attributes to the base class, then installs this class's type map.
     */
    protected AccessRepository(String name, int port, Properties attributes) {
	super(name, port, attributes);
	logger.entering();
	// Runs after super(...) returns, so the map assigned here is the one in place once
	// construction finishes.
	initTypes();
	logger.exiting();
    }

    private void initTypes(){
	// Replaces the field with a new Hashtable. Keys match exactly, case included, and only the
	// thirteen names below are mapped; types such as DATE, BIGINT or BIT get no entry here.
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

	jdbcToSQLTypeMap.put("VARBINARY", VARBINARY_NATIVE_TYPE); 
	jdbcToSQLTypeMap.put("LONGVARBINARY", LONGVARBINARY_NATIVE_TYPE); 
	jdbcToSQLTypeMap.put("TIMESTAMP", TIMESTAMP_NATIVE_TYPE); 		
    }
    
    /**
     * returns the string that terminates a SQL script statement,
     * currently go
     */
    public String getTerminatingString() {
	return TERMINATING_STRING;
    }
	

    /**
     * generates a check to see if the view or table exists
     *
     * currently "if object_id(objectName) is not null"
     *
     * @param objectName
     */
    public String checkExistsStatement(String objectName) {			
	// Returns only a guard prefix with a trailing space. The gen methods put it on the line before
	// the drop so the drop depends on the object existing, and the name is placed inside single
	// quotes as given.
	StringBuffer sb = new StringBuffer("if object_id('" + objectName + "') is not null ");
	return sb.toString();
    }
	
    /**
     * returns the drop table statement String
     *
     * drop table tableName
     *
     * @param tableName
     * @return dropTablestatement
     */
    public String dropTableStatement(String tableName) {
	// Bare statement with no guard or terminator; genDropTableStmt adds both.
	StringBuffer   sb = new StringBuffer("drop table " + tableName);
	return sb.toString();
    }

    /**
     * generates the create table statement given table name and columns
     *
     * @param tableName
     * @param columns
     */
    public String createTableStatement(String tableName, DBColumn[] columns) {
	// Example, if getSQLType yields the mapped names: table T with id (INTEGER, sequence, not
	// null) and name (VARCHAR, length 40, nullable) gives "CREATE TABLE T ( id INTEGER
	// identity(1,1) NOT NULL, name NVARCHAR(40) NULL )".
	StringBuffer sb = new StringBuffer("CREATE TABLE " + tableName + " ( ");
	for (int i = 0; i < columns.length; i++) {
	    DBColumn column = columns[i];
	    sb.append(column.name+ " ");// basic  attributes, name type
	    sb.append(getSQLType(column.type));			
	    // A length of zero or less leaves the bare type name with no parentheses.
	    if (TypeMap.isTextType(column.type) && column.length > 0) {
		sb.append('(');
		sb.append(column.length);
		sb.append(')');
	    }
	    // generate auto inc here for MS Access
	    if (column.isSequence)
		sb.append(" identity(1,1)");
	    // Every column gets an explicit NULL or NOT NULL, never the database default.
	    if (column.allowNull)
		sb.append(" NULL");
	    else
		sb.append(" NOT NULL");
	    // Commas go only between columns; an empty array yields "CREATE TABLE T (  )".
	    if (i < columns.length - 1) {
		sb.append(", ");
	    }
	}
	sb.append(" )");
	return sb.toString();
    }
	
    // primary and unique keys are not added through create here
    public String createTableStatement(String tableName,  DBColumn[] columns, Vector primaryKeys, Vector uniqueKeys) {
	// Ignores primaryKeys and uniqueKeys; keys are added afterwards as ALTER TABLE statements by
	// createpkStmt, createukStmt or genConstraintsStmt.
	return this.createTableStatement(tableName, columns);
    }

	
    /**
     * returns the string for create index
     *
     * @param tableName
     * @param indexcolumnname
     * @param columns
     */	
    public String createIndexStmt(String tableName,String indexcolumnname, DBColumn[] columns){
	return null;		
    }
	
    /**
     * The constraint argument is only a name here. Callers append a line separator and the key
     * body next, giving for example "alter table T add constraint pkT1", a newline, then " primary
     * key(a,b)".
     */
    public String alterTableStatement(String table, String constraint) {
	StringBuffer sb = new StringBuffer("alter table " + table + " add constraint " + constraint);
	return sb.toString();
    }

    /**
     * Joins the column names with commas and no spaces, after a leading space; an empty array
     * yields " primary key()".
     */
    public String primaryKeyStatement(String[] pk) {
	StringBuffer sb = new StringBuffer();
	sb.append(" primary key(");
	for (int i=0; i<pk.length; i++) {
	    sb.append(pk[i]);
	    if (i < pk.length -1) 
		sb.append(',');
	}
	sb.append(')');
	return sb.toString();
    }

    /**
     * Same shape as primaryKeyStatement, but with "unique"; {"a","b"} gives " unique(a,b)".
     */
    public String uniqueKeyStatement(String[] uk) {
	StringBuffer sb = new StringBuffer();
	sb.append(" unique(");
	for (int i=0; i<uk.length; i++) {
	    sb.append(uk[i]);
	    if (i < uk.length -1)
		sb.append(',');
	}
	sb.append(')');
	return sb.toString();
    }
		
    public String dropSequenceStatement(String seq) {
        return "";
    }
	
    public String createSequenceStatement(String seq) {
        return "";
    }

    /*
      create primary key constraint
    */
    public String createpkStmt(String tablename, Vector pkVector) {
	// Each element of pkVector is one key as a String[]; any other element type fails the cast
	// with ClassCastException. A null or empty vector returns "".
	StringBuffer sb = new StringBuffer();
	if ((pkVector != null) && (pkVector.size() > 0)) {
	    Enumeration vEnum = pkVector.elements();
	    int i = 1;
	    while(vEnum.hasMoreElements()) {
		String[] keyStrings = (String[]) vEnum.nextElement();
		// generate pk<tablename>1, 2, ...
		sb.append(alterTableStatement(tablename, "pk" + tablename+i++));
		sb.append(ConfigurationManager.lineSeparator);
		sb.append(primaryKeyStatement(keyStrings));
		// The terminator goes only between entries, so the text ends without "go" and the caller
		// must terminate the last statement.
		if (vEnum.hasMoreElements()) {
		    sb.append(ConfigurationManager.lineSeparator);
		    sb.append(getTerminatingString());
		    sb.append(ConfigurationManager.lineSeparator);
		}
	    }
	}
	return sb.toString();
    }

    public String createpkStmt(String tablename, Vector pkVector, boolean isTemp) {
        // isTemp has no effect on the output.
        return this.createpkStmt(tablename, pkVector);
    }

	
    /**
     * Mirrors createpkStmt with "uk" names and unique bodies. Its counter is separate, so both
     * pkT1 and ukT1 can exist, and it likewise ends without a terminator.
     */
    public String createukStmt(String tablename, Vector ukVector) {
	StringBuffer sb = new StringBuffer();
	if ((ukVector != null) && (ukVector.size() > 0)) {
	    Enumeration vEnum = ukVector.elements();
	    int i = 1;
	    while(vEnum.hasMoreElements()) {
		String[] keyStrings = (String[]) vEnum.nextElement();
		// generate uk<tablename>1, 2, ...
		sb.append(alterTableStatement(tablename, "uk" + tablename+i++));
		sb.append(ConfigurationManager.lineSeparator);
		sb.append(uniqueKeyStatement(keyStrings));
		if (vEnum.hasMoreElements()) {
		    sb.append(ConfigurationManager.lineSeparator);
		    sb.append(getTerminatingString());
		    sb.append(ConfigurationManager.lineSeparator);
		}
	    }
	}
	return sb.toString();
    }

    public String createukStmt(String tablename, Vector ukVector, boolean isTemp) {
        return this.createukStmt(tablename, ukVector);
    }

    public String dropProcStatement(String proc) {
	StringBuffer sb = new StringBuffer("drop procedure " + proc); 
	return sb.toString();
    }
	
    public String createProcStatement(String proc, String tablename, DBColumn[] columns) {
	StringBuffer sb = new StringBuffer("CREATE PROCEDURE " + proc + " ");
	for (int i = 0; i < columns.length; i++) {
	    DBColumn column = columns[i];
	    sb.append("@" + column.name+ " ");// basic  attributes, name type
	    sb.append(getSQLType(column.type));
	    // the first column receives the generated identity
	    if (i == 0)
		sb.append(" output ");
	    if (TypeMap.isTextType(column.type) && column.length > 0) {
		sb.append('(');
		sb.append(column.length);
		sb.append(')');
	    }
	    if (i < columns.length - 1) {
		sb.append(", ");
	    }
	}
	// AS BEGIN INSERT INTO 
	sb.append(" AS ");
	sb.append(" BEGIN ");
	sb.append(" INSERT INTO " + tablename + "(");
	// Both loops start at 1 to skip the identity column; a one-column array gives "INSERT INTO T()
	// VALUES()".
	for (int i = 1; i < columns.length; i++) {
	    // name all columns except autoinc
	    sb.append(columns[i].name);
	    if (i < columns.length - 1) {
		sb.append(", ");
	    }
	}
	sb.append(")");
	// VALUES(
	sb.append(" VALUES(");
	for (int i = 1; i < columns.length; i++) {
	    // name all columns except autoinc
	    DBColumn column = columns[i];
	    sb.append("@" + column.name);
	    if (i < columns.length - 1) {
		sb.append(", ");
	    }
	}
	sb.append(")");
	//  SELECT 
	sb.append(" SELECT ");
	sb.append("@" + columns[0].name + " = " +"@@IDENTITY");
	sb.append(" END ");
	return sb.toString();
    }

    /**
     * Execute permission goes to public, not to a named user.
     */
    public String grantExecStatement(String proc) {
	StringBuffer sb = new StringBuffer("grant exec on " + proc + " to public");
	return sb.toString();
    }


    /**
     * Generates Drop table statement
     * for MS Access
     *
     * @param wr
     * @param tableName
     */
    public void genDropTableStmt(Writer wr, String tableName) {
	// Writes the guard line, the drop line, "go", then a blank line, so consecutive scripts stay
	// separated.
	StringBuffer sb = new StringBuffer();
	sb.append(checkExistsStatement(tableName));
	sb.append(ConfigurationManager.lineSeparator);
	sb.append(dropTableStatement(tableName));
	sb.append(ConfigurationManager.lineSeparator);
	sb.append(getTerminatingString());
	sb.append(ConfigurationManager.lineSeparator);
	sb.append(ConfigurationManager.lineSeparator);
	try {
	    // On IOException the text is lost; the warning is logged and the method returns normally.
	    wr.write(sb.toString());
	} catch (IOException ioe) {
	    logger.warning("CORE303", new String[] { ioe.getLocalizedMessage() });
	    logger.logStackTrace(ioe);
	}
    }

    /**
     * Generates the CREATE TABLE statement
     *
     * @param wr
     * @param tableName
     * @param columns
     */

    public void genCreateTableStmt(Writer wr, String tableName, DBColumn[] columns, Vector pkVector, Vector ukVector) {
	// pkVector and ukVector are ignored here; write them with genConstraintsStmt.
	this.genCreateTableStmt(wr,tableName, columns);
    }

    public void genCreateTableStmt(Writer wr, String tableName, DBColumn[] columns) {
	StringBuffer sb = new StringBuffer();
	// "go" is appended directly after formatSQL's output with no line separator in between, unlike
	// the other gen methods.
	sb.append(formatSQL(createTableStatement(tableName, columns)));
	sb.append(getTerminatingString());
	sb.append(ConfigurationManager.lineSeparator);
	sb.append(ConfigurationManager.lineSeparator);
	try {
	    wr.write(sb.toString());
	} catch (IOException ioe) {
	    logger.warning("CORE303", new String[] { ioe.getLocalizedMessage() });
	    logger.logStackTrace(ioe);
	}
    }
	
    /**
     * Generates the Create/Drop statements
     * for index
     *
     * @param wr
     * @param tableName
     * @param columns
     */
    public void genIndexStmt(Writer wr,String tableName, DBColumn[] columns){
	// do nothing at this point
    }
	
    public void genDropSeqStmt(Writer wr,String seq){
    }
	
    public void genCreateSeqStmt(Writer wr,String seq){
    }
	
    /**
     * Unlike createpkStmt/createukStmt, every constraint here ends with its own "go". One key
     * {"id"} on T writes "alter table T add constraint pkT1", " primary key(id)" and "go" on
     * separate lines.
     */
    public void genConstraintsStmt(Writer wr, String tablename, Vector pkVector, Vector ukVector) {
        StringBuffer sb = new StringBuffer();
        if ((pkVector != null) && (pkVector.size() > 0)) {
            Enumeration vEnum = pkVector.elements();
            int i = 1;
            while(vEnum.hasMoreElements()) {
                String[] keyStrings = (String[]) vEnum.nextElement();
                sb.append(alterTableStatement(tablename, "pk" + tablename+i++));
                sb.append(ConfigurationManager.lineSeparator);
                sb.append(primaryKeyStatement(keyStrings));
                sb.append(ConfigurationManager.lineSeparator);
                sb.append(getTerminatingString());
                sb.append(ConfigurationManager.lineSeparator);
            }	
	}
	
	// This separator and the one at the end are written even when both vectors are null or empty,
	// so the Writer always receives at least two line separators.
	sb.append(ConfigurationManager.lineSeparator);
	if ((ukVector != null) && (ukVector.size() > 0)) {
	    Enumeration vEnum = ukVector.elements();
	    int i = 1;
	    while(vEnum.hasMoreElements()) {
		String[] keyStrings = (String[]) vEnum.nextElement();
		sb.append(alterTableStatement(tablename, "uk" + tablename+i++));
		sb.append(ConfigurationManager.lineSeparator);
		sb.append(uniqueKeyStatement(keyStrings));
		sb.append(ConfigurationManager.lineSeparator);
		sb.append(getTerminatingString());
		sb.append(ConfigurationManager.lineSeparator);
	    }	
	}
	sb.append(ConfigurationManager.lineSeparator);
		
	try {
	    wr.write(sb.toString());
	} catch (IOException ioe) {
	    logger.warning("CORE303", new String[] { ioe.getLocalizedMessage() });
	    logger.logStackTrace(ioe);
	}
    }
	
    public void genDropStoredProcStmt(Writer wr, String proc) {
	StringBuffer sb = new StringBuffer();
	// Reuses the table guard, so the procedure is dropped only when checkExistsStatement's
	// condition holds for its name.
	sb.append(this.checkExistsStatement(proc));
	sb.append(ConfigurationManager.lineSeparator);
	sb.append(dropProcStatement(proc));
	sb.append(ConfigurationManager.lineSeparator);
	sb.append(getTerminatingString());
	sb.append(ConfigurationManager.lineSeparator);
	sb.append(ConfigurationManager.lineSeparator);
		
	try {
	    wr.write(sb.toString());
	} catch (IOException ioe) {
	    logger.warning("CORE303", new String[] { ioe.getLocalizedMessage() });
	    logger.logStackTrace(ioe);
	}
    }
	
	
	
	
    public void genStoredProcStmt(Writer wr, String proc, String tablename, DBColumn[] columns){
	StringBuffer sb = new StringBuffer();
	sb.append(createProcStatement(proc, tablename, columns));
	sb.append(ConfigurationManager.lineSeparator);
	sb.append(getTerminatingString());
	sb.append(ConfigurationManager.lineSeparator);
	sb.append(ConfigurationManager.lineSeparator);
		
	try {
	    // The whole text, terminator included, passes through formatStoredProc before being
	    // written.
	    wr.write(formatStoredProc(sb.toString()));
	} catch (IOException ioe) {
	    logger.warning("CORE303", new String[] { ioe.getLocalizedMessage() });
	    logger.logStackTrace(ioe);
	}
    }
	
    public void genGrantExecStmt(Writer wr, String proc) {
	StringBuffer sb = new StringBuffer();
	sb.append(grantExecStatement(proc));
	sb.append(ConfigurationManager.lineSeparator);
	sb.append(getTerminatingString());
	sb.append(ConfigurationManager.lineSeparator);
	sb.append(ConfigurationManager.lineSeparator);
	try {
	    wr.write(sb.toString());
	} catch (IOException ioe) {
	    logger.warning("CORE303", new String[] { ioe.getLocalizedMessage() });
	    logger.logStackTrace(ioe);
	}
    }
	
    public String convertDateToString(Timestamp date) {
	// Wraps Timestamp.toString(), which has the form yyyy-mm-dd hh:mm:ss.fffffffff, in single
	// quotes to make a SQL literal; a null argument throws NullPointerException.
	return "'"+date.toString()+"'";
    }

    public String convertTimeToString(Timestamp time) {
	// Writes the full timestamp, date part included, not just the time of day.
	return "'"+time.toString()+"'";
    }

    public String getCurrentTimestampString() {
	return null;
    }

    public Timestamp getCurrentTimestamp(Connection con) throws SQLException {
	return null;	
    }

    // stored procedures are not supported
    public boolean supportsProcedure(){
	// Reports false. createProcStatement and genStoredProcStmt do not consult this flag
	// themselves.
	return false;
    }
}
