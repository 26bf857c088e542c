/*
 * Maps the HBRTasks table (integer TaskID, 50-character Name) and keeps it in step with the
 * HBRTasks enumeration. initTable rewrites the table in one transaction, inserting one row per
 * HBRTasks element. createSchema drops the table if it exists, creates it, and adds the primary
 * and unique key constraints; the SqlGen methods write the matching DDL to a Writer instead. The
 * instance fields taskID and name hold one row: readDB fills them from a ResultSet, updateDB binds
 * them, and insertRows sets them from a Vector before inserting. prepareInsert, readDB and
 * updateDB all rely on the column order in Columns.
 */
package com.brinera.hbr.db;

import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.core.HBRTasks;
import com.brinera.hbr.excp.ConfigurationException;
import com.brinera.hbr.excp.ConnectionException;
import com.brinera.hbr.excp.DatabaseException;
import com.brinera.hbr.excp.ExceptionSeverity;

import java.io.Writer;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

public class DBHBRTasks extends DBTable 
	implements SqlGen , SeedGen 
{

	static final long serialVersionUID = 1270891369706798943L;

    // Class User Constants
    //
    public static final String tableName = "HBRTasks"; 
    /**
     * Columns lists TaskID first and Name second, which fixes statement parameter 1 as TaskID and
     * 2 as Name.
     */
    public static final String TaskIDColumn = "TaskID" ;
    public static final String NameColumn = "Name" ;

    private final static String CLASS_NAME = DBHBRTasks.class.getName();

    // Tracing Logger
    private final static HBRLogger logger = HBRLogger.getLogger( CLASS_NAME );

    // Table columns
    //
    public static final DBColumn[] Columns = {
        new DBColumn(TaskIDColumn, "INTEGER",false),
        new DBColumn(NameColumn, "VARCHAR", 50, false)
    };

    // List of primary key columns, a Vector containing String arrays
    //
    public static Vector primaryKeys = new Vector();
    static {
        // Each Vector element is one constraint's column list; the primary key is TaskID alone.
        primaryKeys.addElement(new String[] { TaskIDColumn });
    }

    // List of unique key columns, a Vector containing String arrays
    //
    public static Vector uniqueKeys = new Vector();
    static {
        // A single unique constraint spanning both columns.
        uniqueKeys.addElement(new String[] { TaskIDColumn, NameColumn });
    }

    /**
     * The defaults 0 and "" are what the pool-only constructor leaves in place.
     */
    private int taskID = 0 ; 
    private String name = "";

    protected DBHBRTasks(String poolName, int taskID, String name )
    throws ConfigurationException, DatabaseException, ConnectionException
    {
        super(poolName);
        this.name = name;
        this.taskID = taskID;
    }

    public DBHBRTasks(String poolName)
    throws ConfigurationException, DatabaseException, ConnectionException
    {
        this(poolName, 0, "");
    }
    
    public static void initTable(String poolName, Properties props )
    throws DatabaseException, ConfigurationException, ConnectionException
    {
        final String methodName = "initTable()";
        logger.entering( CLASS_NAME, methodName );

        // Get the Repository to use
        //
        Repository repo = DBUtil.getRepository(poolName, props);
        HBRDBConnectionHandler connMgr = repo.getConnMgr();
        Connection conn = connMgr.getFreeConnectionFromPool(poolName);
        PreparedStatement pinsertStatement = null ;

        try {
            try {
            // With auto-commit off, the delete and every insert commit or roll back together, so a
            // failed insert does not leave the table emptied.
            conn.setAutoCommit(false);
            // Runs the repository delete on the table with no condition before the enumeration is
            // reinserted.
            repo.delete(conn, tableName, null);

            //  do the inserts from the HBRTasks enumeration
            pinsertStatement = repo.prepareInsert( conn ,tableName ,Columns );
                Enumeration tasks = HBRTasks.elements();
                while (tasks.hasMoreElements()) {
                    HBRTasks task = (HBRTasks) tasks.nextElement();
                    // Parameter positions follow the Columns order: 1 is TaskID and 2 is Name.
                    int i = 1 ;
                    pinsertStatement.setInt( i++,task.getID());
                    pinsertStatement.setString( i++,task.getName());
                    // Each task is executed on its own, not batched, inside the open transaction.
                    pinsertStatement.executeUpdate();
                }
                conn.commit();
            } catch (SQLException sqle) {
                // The rollback also undoes the earlier delete, and the exception is rethrown to
                // the outer handler.
                conn.rollback();
                throw sqle;
            }finally {
                if ( pinsertStatement != null )
                    pinsertStatement.close();
                // Auto-commit is restored before the connection goes back to the pool, so the next
                // borrower gets the usual mode.
                conn.setAutoCommit(true);
                connMgr.closeConnection(conn);
            }
        }catch( SQLException sqle) {
            // The SQLException is logged together with the last SQL and then wrapped in a DB035
            // DatabaseException; exiting is logged before the throw.
            logger.warning(
                    CLASS_NAME,
                    methodName,
                    "DB035",
                    new Object[] { repo.getLastSql() });
            logger.logStackTrace(
                    CLASS_NAME,
                    methodName,
                    "COMM001",
                    sqle);
            logger.exiting(CLASS_NAME, methodName);
            throw new DatabaseException(
                    "DB035",
                    new Object[] {repo.getLastSql()},
                    ExceptionSeverity.WARNING,
                    sqle);
        }
        logger.exiting( CLASS_NAME, methodName );
    }

    /**
     * Read all columns from the DB.
     * 
     * @param vars
     *            a ResultSet contains all columns if needed
     * @param index
     *            start position for read, will be increased after read
     * @return next index starting point
     * @exception SQLException
     *                error during read
     */
    protected int readDB(ResultSet vars, int index) throws SQLException 
    {
        // Reads in Columns order starting at index. For example, index 1 reads columns 1 and 2 and
        // returns 3, so a caller can go on reading after these columns.
        taskID = vars.getInt(index++);
        name = vars.getString(index++);
        return index;
    }

    /**
     * Write all columns to DB.
     * 
     * @param UpdateVars
     *            Updatestatement prepared
     * @param index
     *            start position for update, will be increased after setString
     * @exception SQLException
     *                error during update
     * @return next index starting point
     */
    protected int updateDB(PreparedStatement UpdateVars, int index) throws SQLException {

        // Binds starting at index and executes straight away, so each call runs the prepared
        // statement once.
        UpdateVars.setInt(index++, this.taskID);
        UpdateVars.setString(index++, this.name);
        UpdateVars.executeUpdate();
        return index;
    }

    /** 
     * toString method
     * @return String
     */
    public String toString() {
        return  super.toString() + "Task ID = " + taskID + "," +
                "Name = " + name + "\n";
    }

    public void genDropTableStmt(Writer outFile) {
        repo.genDropTableStmt(outFile,tableName);
    }
    public void genCreateTableStmt(Writer outFile) {
        repo.genCreateTableStmt(outFile,tableName, Columns);
    }
    public void genIndexStmt(Writer outFile) {
        // not needed
    }
    public void genDropSeqStmt(Writer outFile) {
        // not needed
    }
    public void genCreateSeqStmt(Writer outFile) {
        // not needed
    }
    public void genConstraintsStmt(Writer outFile) {
        repo.genConstraintsStmt(outFile,tableName, primaryKeys, uniqueKeys);
    }

    public void genDropStoredProcStmt(Writer outFile) {
        // none at this time
    }
    public void genStoredProcStmt(Writer outFile) {
        // none at this time
    }
    public void genGrantExecStmt(Writer outFile) {
        // none at this time
    }

	public static void createSchema(String poolName, Properties props)	throws Exception 
	{
		// Holds the statement most recently built, so the catch-block warning reports the DDL that
		// was in progress.
		String	retval = "" ;
		try {
                // Ask Repository for desired type
                //
                Repository repo = DBUtil.getRepository(poolName,props);
                HBRDBConnectionHandler connMgr = repo.getConnMgr();
                Connection conn = connMgr.getFreeConnectionFromPool(poolName);
                Statement stmt = null;
                try {
                    stmt = conn.createStatement();

                    // If the table exists, drop it first
                    //
                    if (repo.tableExists(tableName)) {
                    	retval = repo.checkExistsStatement( tableName ) + repo.dropTableStatement(tableName);
						// A blank statement from the repository is skipped rather than executed.
						if ( retval.trim().length() > 0 )
							repo.executeUpdate(stmt, retval);
                    }
                    retval = repo.createTableStatement(tableName, Columns);
                    if ( retval.trim().length() > 0 )
                        repo.executeUpdate(stmt, retval);

                    // Create primary key constraint(s)
                    //
                    retval = repo.createpkStmt(tableName, primaryKeys);
                    if ( retval.trim().length() > 0 )
                        repo.executeUpdate(stmt, retval);

                    // Create unique key constraint(s)
                    //
                    retval = repo.createukStmt(tableName, uniqueKeys);
                    if ( retval.trim().length() > 0 )
                    	repo.executeUpdate(stmt, retval);
                } finally {
                    // The statement is closed and the connection returned even when a DDL step
                    // fails; the outer catch then logs and rethrows the same exception.
                    if (stmt != null)
                        stmt.close();
                    connMgr.closeConnection(conn);
                }
            } catch ( Exception ex) {
                logger.warningStackExit(
                    "DB035",
                    new Object[] { retval },
                    "COMM001",
                    ex);
                throw ex;
            }
    	
	}
	
	public void deleteAllRows() throws ConnectionException, DatabaseException
	{
		// Delegates using this instance's pool name, connection manager and repository.
		DBUtil.deleteAllRows(this.poolName, this.connMgr, this.repo, tableName);
	}
	public void insertRows(Vector l) 
	{
		try {
                Connection conn = connMgr.getFreeConnectionFromPool(poolName);
                PreparedStatement pinsertStatement = null ;
                try {
					String taskIdText ;
                    pinsertStatement = repo.prepareInsert( conn ,tableName ,Columns );
                    //  do the inserts from l
					taskIdText = (String) l.elementAt(0);
					if ( taskIdText.trim().length() > 0 )
                    	taskID = Integer.valueOf( taskIdText.trim()).intValue();
					name = (String) l.elementAt(1);
                    // Binding starts at parameter 1, the position of TaskID in Columns.
                    updateDB(pinsertStatement,1);
                } finally {
                    if ( pinsertStatement != null )
                        pinsertStatement.close();
                    connMgr.closeConnection(conn);
                }
            } catch ( Exception ex) {
                // Failures such as a non-numeric id or a Vector with fewer than two elements are
                // logged here and not rethrown.
                logger.warningStackExit(
                    "DB035",

                    new Object[] {repo.getLastSql() },
                    "COMM001",ex);
            }
	}
}
