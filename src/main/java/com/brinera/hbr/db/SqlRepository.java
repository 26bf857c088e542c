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
 * DDL class for SQLServer.
 */
public class SqlRepository extends BaseRepository
{
    private static final String CHAR_NATIVE_TYPE = "CHAR";
    /**
     * VARCHAR maps to the Unicode NVARCHAR type. Its length comes from the column definition when
     * the table is created.
     */
    private static final String VARCHAR_NATIVE_TYPE = "NVARCHAR";
    private static final String LONGVARCHAR_NATIVE_TYPE = "TEXT";
    /**
     * Precision is fixed for every DECIMAL column, with 15 digits in total and 5 after the point.
     * The largest magnitude is 9999999999.99999, and column lengths are not used for this type.
     */
    private static final String DECIMAL_NATIVE_TYPE = "DECIMAL(15,5)";
    private static final String TINYINT_NATIVE_TYPE = "TINYINT";
    private static final String SMALLINT_NATIVE_TYPE = "SMALLINT";
    private static final String INTEGER_NATIVE_TYPE = "INTEGER";
    private static final String REAL_NATIVE_TYPE = "REAL";
    private static final String FLOAT_NATIVE_TYPE = "FLOAT";
    private static final String DOUBLE_NATIVE_TYPE = "DOUBLE PRECISION";
    private static final String VARBINARY_NATIVE_TYPE = "VARBINARY";
    private static final String LONGVARBINARY_NATIVE_TYPE = "IMAGE";
    private static final String TIMESTAMP_NATIVE_TYPE = "DATETIME";

    /**
     * SQL Server client tools treat "go" on its own line as the end of a batch. Every gen* method
     * ends its block with it so each statement runs as a separate batch.
     */
    private static final String TERMINATING_STRING = "go";

    private static final String CLASS_NAME = SqlRepository.class.getName();
    private static final HBRLogger logger = HBRLogger.getLogger(CLASS_NAME);

    /**
     * Creates a new <CODE>SqlRepository</CODE> instance.
     * 
     * @param poolName the name of the database connection pool.
     * @param dbType the database type.
     * @param props the connection properties.
     */
    protected SqlRepository(String poolName, int dbType, Properties props)
    {
        super(poolName, dbType, props);

        logger.entering();

        // This fills the inherited jdbcToSQLTypeMap after the base constructor, replacing any map
        // already there. Keys are JDBC type names and values are SQL Server column types. A JDBC
        // type not listed here has no entry.
        initTypes();
        
        logger.exiting();
    }

    /** 
     * Initialize the type mapping.
     */
    private void initTypes()
    {
        // JDBCToSQL mapping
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
     * Retrieves the string to use for separating SQL statements.
     * @return the terminating string.
     */
    public String getTerminatingString()
    {
        // Every generated batch ends with this string. Changing it changes how client tools split
        // the script into batches.
        return TERMINATING_STRING;
    }

    /**
     * Retrieves an if exists clause. 
     * @param objectName Qualified name of the object, e.g. tableName, spName
     * @return if exists string.
     */
    public String checkExistsStatement(String objectName)
    {
        // format will be if object_id('spName') is not null
        StringBuffer buffer = new StringBuffer("if object_id('"+ 
            objectName + "') is not null ");
        return buffer.toString();
    }

    /**
     * Retrieves a drop table clause. 
     * @param tableName the name of the table.
     * @return drop table string.
     */
    public String dropTableStatement(String tableName)
    {
        // format will be drop table tableName
        StringBuffer buffer = new StringBuffer( "drop table " + tableName );
        return buffer.toString();
    }

    /**
     * Generates a create table clause utilizing the table and columns 
     * definitions. 
     * @param tableName the name of the table.
     * @param columns the column definitions for the table.
     * @return String value.
     */
    public String createTableStatement(String tableName,
                                       DBColumn[] columns)
    {
        // format will be (SQLSERVER):
        // CREATE TABLE <tableName> ( <colName> <colType>(<colLength>), ...)

        StringBuffer buffer = new StringBuffer("CREATE TABLE " + tableName +
            " ( ");

        // An empty column array still yields "CREATE TABLE t (  )", with nothing between the
        // parentheses.
        for(int numCols = 0; numCols < columns.length; ++numCols)
        {
            DBColumn col = columns[numCols];

            buffer.append(col.name + " ");
            buffer.append(getSQLType(col.type));                    

            // text type lengths specified at creation time
            if (TypeMap.isTextType(col.type) && col.length > 0)
            {
                buffer.append('(');
                buffer.append(col.length);
                buffer.append(')');
            }

            if (col.isSequence)
            {
                // identity(1,1) has the server number rows from 1 in steps of 1. This is why the
                // sequence methods here return nothing.
                buffer.append(" identity(1,1)");
            }
            
            // attach nullable/default after main type definition
            if (col.allowNull)
            {
                buffer.append(" NULL");
            }
            else
            {
                buffer.append(" NOT NULL");
            }

            if (col.defaultValue != null)
            {
                buffer.append(" DEFAULT ");

                // Defaults are appended verbatim, so a character default must already carry its
                // own quotes, for example 'N' rather than N.
                if (col.defaultValue == "DEFAULT_TIMESTAMP")
                {
                    buffer.append(getCurrentTimestampString());
                }
                else
                {
                    buffer.append(col.defaultValue);
                }
            }

            // The separator goes between columns only, never after the last one.
            if (numCols < (columns.length - 1))
            {
                buffer.append(", ");
            }
        }
        buffer.append(" )");

        return buffer.toString();
    }

    /** 
     * Generates a create table clause. Primary key and unique key
     * definitions are ignored since TSQL does not support them here.
     * 
     * @param tableName tableName.
     * @param columns the column definitions for the table.
     * @param primaryKeyDefs Vector of primary key columns.
     * @param uniqueKeyDefs Vector of unique key columns.
     * @return String value.
     */
    public String createTableStatement(String tableName,
                                       DBColumn[] columns,
                                       Vector primaryKeyDefs,
                                       Vector uniqueKeyDefs)
    {
        // Key vectors are ignored here. Constraints are produced separately by genConstraintsStmt
        // and must run after the table exists.
        return createTableStatement(tableName, columns);
    }

    /**
     * Alters a SQLServer table by using an alter table statement.
     * @param tableName Table name.
     * @param constrainName Constraint name. 
     * @return String value.
     */
    public String alterTableStatement(String tableName, String constrainName)
    {
        // specifies a constraint reference
        StringBuffer buffer = new StringBuffer("alter table " + tableName +
            " add constraint " + constrainName);
        return buffer.toString();
    }

    /**
     * Create a primary key statement with given column names.
     * @param columns Primary key columns.
     * @return String value. 
     */
    public String primaryKeyStatement(String[] columns)
    {
        StringBuffer buffer = new StringBuffer();
        // The leading space keeps this clause apart from the "add constraint <name>" text it
        // follows.
        buffer.append(" primary key(");

        // An empty array gives " primary key()". Column names are joined with commas and no
        // spaces.
        for (int i = 0; i < columns.length; ++i)
        {
            buffer.append(columns[i]);
            if (i < columns.length - 1)
            {
                buffer.append(",");
            }                    
        }

        buffer.append(")");

        return buffer.toString();
    }

    /**
     * Create a unique key statement with given column names.
     * @param columns Unique key columns
     * @return String value.
     */
    public String uniqueKeyStatement(String []columns)
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append(" unique(");

        for (int i = 0; i < columns.length; ++i)
        {
            buffer.append(columns[i]);
            if (i < columns.length - 1)
            {
                buffer.append(",");
            }                    
        }

        buffer.append(")");

        return buffer.toString();
    }
    /**
     * Creates a drop sequence statement.
     * @param tableName table name.
     * @return String value.
     */
    public String dropSequenceStatement(String tableName)
    {
        // This is empty because SQL Server tables here use identity columns instead of sequences.
        return ("");
    }

    /**
     * Creates a sequence for the table.
     * @param tableName table name.
     * @return String value.
     */
    public String createSequenceStatement(String tableName)
    {
        return ("");
    }

    /**
     * Creates a string containing the primary key constraint statement
     * for the given table and primary keys.  
     * 
     * @param tableName the name of the table.
     * @param primaryKeys Vector of primary key Strings.
     * @return String
     */
    public String createpkStmt(String tableName, Vector primaryKeys)
    {
        StringBuffer pkStmt = new StringBuffer();

        // primary keys are defined as constraints after the table creation
        if (primaryKeys != null && primaryKeys.size() > 0)
        {
            Enumeration en = primaryKeys.elements();
            // Constraint names are pk<tableName><n>, with n restarting at 1 on every call. Two
            // keys on ORDERS give pkORDERS1 and pkORDERS2, so repeated calls for one table produce
            // the same names. Each element must be a String[] or the cast throws
            // ClassCastException.
            int count = 1;
            while (en.hasMoreElements())
            {
                String[] pk = (String[]) en.nextElement();
                pkStmt.append(alterTableStatement(tableName, 
                                                  "pk" + tableName + count++));
                pkStmt.append(ConfigurationManager.lineSeparator);
                pkStmt.append(primaryKeyStatement(pk));
            }
        }

        return pkStmt.toString();
    }

     /**
     * Creates a pk statement for the given table and new primary key. 
     * @param tableName the name of the table.
     * @param primaryKeys Vector of primary keys.
     * @param newPrimaryKey Flag to indicate whether it is a new primary key
     * @return String 
     */
    public String createpkStmt(String tableName, Vector primaryKeys, boolean newPrimaryKey)
    {
        // The flag has no effect for SQL Server. Output is the same as the two-argument form.
        return createpkStmt(tableName, primaryKeys);
    }

    /**
     * Creates a string containing the unique key constraint statement
     * for the given table and unique keys. 
     * 
     * @param tableName the name of the table.
     * @param uniqueKeys Vector of unique key Strings.
     * @return String
     */
    public String createukStmt(String tableName, Vector uniqueKeys)
    {
        StringBuffer ukStmt = new StringBuffer();

        if (uniqueKeys != null && uniqueKeys.size() > 0)
        {
            // unique keys are defined as constraints after the table creation
            // constraint names are: uk<tableName><seq no>
            Enumeration en = uniqueKeys.elements();
            // Numbering restarts at 1 per call, in the same way as the primary key names. Each
            // element must be a String[].
            int count = 1;
            while (en.hasMoreElements())
            {
                String[] uk = (String[]) en.nextElement();
                ukStmt.append(alterTableStatement(tableName, "uk" + tableName +
                    count++));
                ukStmt.append(ConfigurationManager.lineSeparator);
                ukStmt.append(uniqueKeyStatement(uk));
            }
        }

        return ukStmt.toString();
    }

     /**
     * Creates a uk statement for the given table and new unique key. 
     * @param tableName the name of the table.
     * @param uniqueKeys Vector of unique keys.
     * @param newUnique Flag to indicate whether it is a new unique key
     * @return String
     */
    public String createukStmt(String tableName, Vector uniqueKeys, boolean newUnique)
    {
        // The flag has no effect for SQL Server. Output is the same as the two-argument form.
        return createukStmt(tableName, uniqueKeys);
    }
    
    /**
     * Generates a drop proc clause. 
     * @param procName the name of the proc.
     * @return drop procedure string.
     */
    public String dropProcStatement(String procName)
    {
        // format will be drop procedure spName
        StringBuffer buffer = new StringBuffer( "drop procedure " + procName );
        return buffer.toString();
    }

    /**
     * Generates a create proc clause for the given table and columns. 
     * 
     * @param procName the name of the procedure.
     * @param tableName the name of the table.
     * @param columns the column definitions for the table.
     * @return String 
     */
    public String createProcStatement(String procName,
                                      String tableName,
                                      DBColumn[] columns)
    {
        // The first column must be the identity column. It becomes the output parameter that
        // receives the new key and is left out of the INSERT list. An empty array fails at
        // columns[0] below with ArrayIndexOutOfBoundsException.
        StringBuffer buffer = new StringBuffer();
        // format will be (SQLSERVER):
        // CREATE PROCEDURE <procName>
        // @<colName> <colType>[ output](<colLength>), ...
        // AS
        // BEGIN
        // INSERT INTO <tableName>(...)
        // VALUES(...)
        // SELECT @idColumn = @@IDENTITY
        // END
        // note: output specification only for the first column. 

        buffer.append("CREATE PROCEDURE "+ procName + " ");

        for(int numCols = 0; numCols < columns.length; ++numCols)
        {
            DBColumn col = columns[numCols];

            buffer.append("@" + col.name + " ");
            buffer.append(getSQLType(col.type));                    

            // Only the first parameter is declared output, so the caller reads the generated key
            // back through it.
            if (numCols == 0)
            {
                    buffer.append(" output ");
            }

            // text type lengths specified at creation time
            if (TypeMap.isTextType(col.type) && col.length > 0)
            {
                buffer.append('(');
                buffer.append(col.length);
                buffer.append(')');
            }
            
            if (numCols < (columns.length - 1))
            {
                buffer.append(", ");
            }
        }

        buffer.append(" AS ");
        buffer.append(" BEGIN ");
        buffer.append(" INSERT INTO " + tableName + "(");

        // the first column is the identity column and is not inserted
        for (int j = 1; j < columns.length; ++j)
        {
            DBColumn col = columns[j];
            buffer.append(col.name);
            if (j < (columns.length - 1))
            {
                buffer.append(", ");
            }                    
        }
        buffer.append(")");
        buffer.append(" VALUES(");

        for (int i = 1; i < columns.length; ++i)
        {
            // TODO defaults not considered...
            DBColumn col = columns[i];
            buffer.append("@" + col.name);

            if (i < (columns.length - 1))
            {
                buffer.append(", ");
            }
        }
        buffer.append(")");

        buffer.append(" SELECT ");
        // @@IDENTITY holds the last identity value created in the session, which is copied into
        // the output parameter after the insert.
        buffer.append("@" + columns[0].name + " = " + "@@IDENTITY");
        buffer.append(" END ");

        return buffer.toString();
    }

    /**
     * Grants public execute to a stored procedure.
     * @param procName the name of the procedure.
     * @return String
     */
    public String grantExecStatement(String procName)
    {
        // Execute permission goes to the public role, so every database user can call the
        // procedure.
        StringBuffer buff = new StringBuffer("grant exec on "+ procName + " to public"); 
        return buff.toString(); 
    }

    /**
     * Generates a drop table sql statement and writes it to a file.
     * @param writer Writer/File to write to.
     * @param tableName table name.
     */
    public void genDropTableStmt(Writer writer, String tableName)
    {
        StringBuffer buffer = new StringBuffer();

        // object_id returns NULL when no such object exists. The guard keeps the drop from failing
        // when the script runs against a database without the table.
        buffer.append(checkExistsStatement(tableName));
        buffer.append(ConfigurationManager.lineSeparator);
        buffer.append(dropTableStatement(tableName));
        buffer.append(ConfigurationManager.lineSeparator);
        buffer.append(getTerminatingString());
        buffer.append(ConfigurationManager.lineSeparator);
        buffer.append(ConfigurationManager.lineSeparator);
        try 
        {
            writer.write(buffer.toString());
        }
        catch (IOException ioe)
        {
            // Write failures are logged and not rethrown, so the caller cannot tell that the
            // script file is incomplete.
            logger.warning("CORE303", new String[] {ioe.getLocalizedMessage()});
            logger.logStackTrace(ioe);
        }
    }

    /**
     * Generates a create table sql statement and writes it to a file.
     * TSQL Server does not support PK or UK constraint definitions as 
     * part of a create table command. These are handled as constraints
     * and are in genConstraintsStmt(). The passed in parameters will be 
     * ignored.
     * 
     * @param writer Writer/File to write to.
     * @param tableName table name.
     * @param columns the column definitions.
     * @param primaryKeys Primary key definition.
     * @param uniqueKeys Unique key definition.
     */
    public void genCreateTableStmt(Writer writer,
                                   String tableName,
                                   DBColumn[] columns,
                                   Vector primaryKeys,
                                   Vector uniqueKeys)
    {
        // key definitions are ignored
        genCreateTableStmt(writer, tableName, columns);
    }

    /**
     * Generates a create table sql statement and writes it to a file.
     * 
     * @param writer Writer/File to write to.
     * @param tableName table name.
     * @param columns the column definitions.
     */
    public void genCreateTableStmt(Writer writer,
                                   String tableName,
                                   DBColumn[] columns)
    {
        StringBuffer buffer = new StringBuffer();

        // create table with columns
        buffer.append(formatSQL(createTableStatement(tableName,columns)));
        buffer.append(getTerminatingString());

        buffer.append(ConfigurationManager.lineSeparator);
        buffer.append(ConfigurationManager.lineSeparator);
        
        try 
        {
            writer.write(buffer.toString());
        }
        catch (IOException ioe)
        {
            logger.warning("CORE303", new String[] {ioe.getLocalizedMessage()});
            logger.logStackTrace(ioe);
        }
    }

    /**
     * Generates a drop sequence sql statement and writes it to a file.
     * SQLServer does not support sequences so it is ignored.
     * 
     * @param writer Writer/File to write to.
     * @param tableName table name.
     */
    public void genDropSeqStmt(Writer writer, String tableName) 
    {
        // does nothing, sqlserver does not use sequences
    }

    /**
     * Generates a create sequence sql statement and writes it to a file.
     * SQLServer does not support sequences so it is ignored.
     * 
     * @param writer Writer/File to write to.
     * @param tableName table name.
     */
    public void genCreateSeqStmt(Writer writer, String tableName) 
    {
        // does nothing, sqlserver does not use sequences
    }

    /**
     * Generates statements for primary and unique key constraints.
     * These should be executed after a create table statement.
     * 
     * @param writer Writer/File to write to.
     * @param tableName table name.
     * @param primaryKeys Vector of primary key columns
     * @param uniqueKeys Vector of unique key columns
     */
    public void genConstraintsStmt(Writer writer,
                                   String tableName,
                                   Vector primaryKeys,
                                   Vector uniqueKeys)
    {
        StringBuffer buffer = new StringBuffer();
        
        // primary keys are defined as constraints after the table creation
        if (primaryKeys != null && primaryKeys.size() > 0)
        {
            Enumeration en = primaryKeys.elements();
            // This uses the same naming as createpkStmt, pk<tableName><n> from 1. Each constraint
            // gets its own batch terminator so a failure in one does not stop the rest.
            int count = 1;
            while (en.hasMoreElements())
            {
                String[] pk = (String[]) en.nextElement();
                buffer.append(alterTableStatement(tableName, "pk" + tableName 
                                                  + count++));
                buffer.append(ConfigurationManager.lineSeparator);
                buffer.append(primaryKeyStatement(pk));
                buffer.append(ConfigurationManager.lineSeparator);
                buffer.append(getTerminatingString());
                buffer.append(ConfigurationManager.lineSeparator);
            }
        }

        // The blank line is written even when there are no primary keys. With both vectors empty,
        // the output is just two line separators.
        buffer.append(ConfigurationManager.lineSeparator);

        if (uniqueKeys != null && uniqueKeys.size() > 0)
        {
            // unique keys are defined as constraints after the table creation
            // constraint names are: uk<tableName><seq no>
            Enumeration en = uniqueKeys.elements();
            // Unique constraints are numbered independently of primary keys, so uk and pk names
            // can share the same number.
            int count = 1;
            while (en.hasMoreElements())
            {
                String[] uk = (String[]) en.nextElement();
                buffer.append(alterTableStatement(tableName, "uk" + tableName +
                    count++));
                buffer.append(ConfigurationManager.lineSeparator);
                buffer.append(uniqueKeyStatement(uk));
                buffer.append(ConfigurationManager.lineSeparator);
                buffer.append(getTerminatingString());
                buffer.append(ConfigurationManager.lineSeparator);
            }
        }
        
        buffer.append(ConfigurationManager.lineSeparator);

        try 
        {
            writer.write(buffer.toString());
        }
        catch (IOException ioe)
        {
            logger.warning("CORE303", new String[] {ioe.getLocalizedMessage()});
            logger.logStackTrace(ioe);
        }


    }

    /**
     * Generates a drop stored proc SQL statement and writes it to a file.
     * @param writer Writer/File to write to.
     * @param procName the name of the procedure.
     */
    public void genDropStoredProcStmt(Writer writer, String procName)
    {
        StringBuffer buffer = new StringBuffer();

        // The existence guard lets the script be rerun when the procedure has not been created
        // yet.
        buffer.append(checkExistsStatement(procName));
        buffer.append(ConfigurationManager.lineSeparator);
        buffer.append(dropProcStatement(procName));
        buffer.append(ConfigurationManager.lineSeparator);
        buffer.append(getTerminatingString());
        buffer.append(ConfigurationManager.lineSeparator);
        buffer.append(ConfigurationManager.lineSeparator);

        try 
        {
            writer.write(buffer.toString());
        }
        catch (IOException ioe)
        {
            logger.warning("CORE303", new String[] {ioe.getLocalizedMessage()});
            logger.logStackTrace(ioe);
        }
    }

    /**
     * Generates a create stored proc SQL statement from the given table
     * and columns and writes it to a file.
     * 
     * @param writer Writer/File to write to.
     * @param procName the name of the procedure.
     * @param tableName the name of the table.
     * @param columns the column definitions for the table.
     */
    public void genStoredProcStmt(Writer writer, String procName,
                                  String tableName, DBColumn[] columns)
    {
        StringBuffer buffer = new StringBuffer();

        buffer.append(createProcStatement(procName, tableName, columns));
        buffer.append(ConfigurationManager.lineSeparator);
        buffer.append(getTerminatingString());
        buffer.append(ConfigurationManager.lineSeparator);
        buffer.append(ConfigurationManager.lineSeparator);

        try 
        {
            // Formatting is applied to the whole block, including the terminator and trailing
            // blank lines.
            writer.write( formatStoredProc( buffer.toString()) );
        }
        catch (IOException ioe)
        {
            logger.warning("CORE303", new String[] {ioe.getLocalizedMessage()});
            logger.logStackTrace(ioe);
        }
    }

    /**
     * Generates a grant execute stored proc SQL statement and writes it
     * to a file. 
     * @param writer Writer/File to write to.
     * @param procName the name of the procedure.
     */
    public void genGrantExecStmt(Writer writer, String procName)
    {
        StringBuffer buffer = new StringBuffer();

        buffer.append(grantExecStatement(procName));
        buffer.append(ConfigurationManager.lineSeparator);
        buffer.append(getTerminatingString());
        buffer.append(ConfigurationManager.lineSeparator);
        buffer.append(ConfigurationManager.lineSeparator);
        
        try 
        {
            writer.write(buffer.toString());
        }
        catch (IOException ioe)
        {
            logger.warning("CORE303", new String[] {ioe.getLocalizedMessage()});
            logger.logStackTrace(ioe);
        }
    }
    
    /**
     * Retrieves a date as a quoted string literal.
     * @param timestamp The date.
     * @return the timestamp string enclosed in single quotes.
     */
    public String convertDateToString(Timestamp timestamp)
    {
        // Timestamp.toString gives yyyy-mm-dd hh:mm:ss.fffffffff, keeping the time part. Dates and
        // times are therefore formatted identically.
        return ('\'' + timestamp.toString() + '\'');
    }

    /**
     * Retrieves a timestamp as a quoted string literal.
     * @param timestamp The time.
     * @return the timestamp string enclosed in single quotes.
     */
    public String convertTimeToString(Timestamp timestamp)
    {
        return ('\'' + timestamp.toString() + '\'');  
    }

    /**
     * gets the current timestamp string for use in statements.
     * @return The timestamp string.
     */
    public String getCurrentTimestampString()
    {
        // getdate() is evaluated by the server when the statement runs, not when this text is
        // built.
        return "getdate()";
    }

    /**
     * gets the current timestamp.
     * @param con connection object
     * @return the current timestamp.
     * @exception SQLException.
     */
    public Timestamp getCurrentTimestamp(Connection con)
        throws SQLException
    {
        // The value comes from the database server clock, not the JVM clock, so it matches
        // timestamps written by getdate() defaults.
        return super.getTimestamp(con,"select getdate()");
    }

    /**
     * Return true since SQLServer supports stored procedures. 
     *
     * @return true
     */
    public boolean supportsProcedure()
    {
        return true;
    }
}
