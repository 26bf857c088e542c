/*
 * Maps one row of the HSPSYS_HBR2CMGRMIGINFO table and writes the statements that define that
 * table. Each row records an object name and type id, the application and plan type it was
 * migrated to, and a rule name. The column order in Columns, UpdateColumns, readDB and updateDB
 * must match position for position, because readDB and updateDB step through JDBC indexes one
 * after another. Instances are filled either from a ResultSet by readDB or by the full
 * constructor, whose setters derive the upper-case values. DBHBRToCalcMgrMigrateInfoTable then
 * binds and inserts them through updateDB. createSchema runs the table, sequence and key DDL
 * directly on a pooled connection, while the gen* methods write the matching statements to a
 * Writer.
 */
package com.brinera.hbr.migrate;

import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.db.DBColumn;
import com.brinera.hbr.db.DBTable;
import com.brinera.hbr.db.DBUtil;
import com.brinera.hbr.db.HBRDBConnectionHandler;
import com.brinera.hbr.db.Repository;
import com.brinera.hbr.db.SeedGen;
import com.brinera.hbr.db.SqlGen;
import com.brinera.hbr.excp.ConfigurationException;
import com.brinera.hbr.excp.ConnectionException;
import com.brinera.hbr.excp.DatabaseException;

import java.io.Writer;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;

public class DBHBRToCalcMgrMigrateInfo extends DBTable implements SqlGen, SeedGen
{
	public static final String tableName           = "HSPSYS_HBR2CMGRMIGINFO";
	public static final String ObjectName          = "NAME";
	public static final String UpperObjectName     = "UPPERNAME";
	public static final String UpperRuleName       = "RULENAME";
	public static final String ObjectTypeId        = "OBJECTTYPEID";
	public static final String MigratedToApp       = "MIGRATEDTOAPP";
	public static final String MigratedToPlanType  = "MIGRATEDTOPLANTYPE";

	/**
	 * These column definitions are in the order that readDB reads and that the table's select
	 * returns. The VARCHAR lengths cap names and rule names at 50 characters and application and
	 * plan type at 255.
	 */
	public static final DBColumn[] Columns         =
	{
			new DBColumn(ObjectName, "VARCHAR", 50, false),
			new DBColumn(UpperObjectName, "VARCHAR", 50, false),
			new DBColumn(ObjectTypeId, "INTEGER", false, false),
			new DBColumn(MigratedToApp, "VARCHAR", 255, false),
			new DBColumn(MigratedToPlanType, "VARCHAR", 255, false),
			new DBColumn(UpperRuleName, "VARCHAR", 50, false)
	};

	/**
	 * This is the insert column list given to prepareInsert. Its order must match the setter
	 * sequence in updateDB: parameter 1 is ObjectName, parameter 2 is UpperObjectName, and so on.
	 */
	public static final String[] UpdateColumns =
	{
		ObjectName,
		UpperObjectName,
		ObjectTypeId,
		MigratedToApp,
		MigratedToPlanType, 
		UpperRuleName
	};

	/**
	 * Nothing in this class adds to primaryKeys. Both vectors are passed to the key generators in
	 * genConstraintsStmt and createSchema.
	 */
	public static Vector primaryKeys  = new Vector();
	public static Vector uniqueKeys  = new Vector();

    static
    {
    	// The single unique key spans name, type id, target application, target plan type and rule
    	// name. The same object can therefore be recorded once for each distinct target and rule.
    	uniqueKeys.addElement(new String[]{ObjectName,ObjectTypeId, MigratedToApp, MigratedToPlanType, UpperRuleName});
    }
	
    private static final String CLASS_NAME =
        DBHBRToCalcMgrMigrateInfo.class.getName();

    private static final HBRLogger logger =
        HBRLogger.getLogger(CLASS_NAME);
    /**
     * These fields keep null and -1 until a setter or readDB fills them. migrateStatus is not one
     * of the persisted Columns, so it lives only in memory.
     */
    private String objectName = null;
    private String upperObjectName = null;
    private String upperRuleName   = null;
    private int objectTypeId = -1;
    private String migratedToApp = null;
    private String migratedToPlanType = null;
    private int migrateStatus = -1;

    public static final int STATUS_SUCCESS         = 1;
    public static final int STATUS_PARTIAL_SUCCESS = 2;
    public static final int STATUS_FAILED          = 4;


	public String getObjectName()
	{
		return objectName;
	}
	
	/**
	 * This setter also stores an upper-case copy using the default locale. A null objName throws
	 * NullPointerException from toUpperCase.
	 */
	public void setObjectName(String objName )
	{
		objectName = objName;
		setUpperObjectName(objectName.toUpperCase(Locale.getDefault() ));
	}
	
	public int getObjectTypeId()
	{
		return objectTypeId;
	}
	
	public void setObjectTypeId(int objTypId )
	{
		objectTypeId = objTypId;
	}
	
	public String getMigratedToApp()
	{
		return migratedToApp;
	}
	
	public void setMigratedToApp(String migrToApp )
	{
		migratedToApp = migrToApp;
	}

	public String getMigratedToPlanType()
	{
		return migratedToPlanType;
	}
	
	public void setMigratedToPlanType(String migToPlType )
	{
		migratedToPlanType = migToPlType;
	}

	public String getUpperObjectName()
	{
		return upperObjectName;
	}
	
	public void setUpperObjectName(String objName )
	{
		upperObjectName = objName;
	}

	public String getRuleName()
	{
		return upperRuleName;
	}
	
	/**
	 * Only the upper-case form is kept, so getRuleName never returns the original casing. For
	 * example, "calcSales" is held as "CALCSALES". A null argument throws NullPointerException.
	 */
	public void setRuleName(String objName )
	{
		upperRuleName = objName.toUpperCase(Locale.getDefault());
	}
	
	public int getMigrateStatus()
	{
		return migrateStatus;
	}
	
	public void setMigrateStatus(int status )
	{
		migrateStatus = status;
	}
	
    public DBHBRToCalcMgrMigrateInfo(String _poolName)
        throws ConfigurationException
    {
        super(_poolName);
    } // constructor


    /**
     * This constructor goes through the setters so that both upper-case values are derived.
     * objName and ruleName must therefore be non-null.
     */
    public DBHBRToCalcMgrMigrateInfo(String _poolName, String objName, int objTypeId, String migrToApp, String migToPlType, String ruleName)
        throws ConfigurationException
    {
        this(_poolName);
        setObjectName(objName);
        setObjectTypeId(objTypeId);
        setMigratedToApp(migrToApp);
        setMigratedToPlanType(migToPlType);
        setRuleName(ruleName);
    } // constructor

        /**
         * Reads six consecutive columns starting at index i, in Columns order. The caller passes
         * the index of the first column, which is 1 for a plain select of Columns.
         */
        public void readDB(ResultSet rs, int i) throws SQLException
	{
        objectName              = rs.getString(i++);
        upperObjectName         = rs.getString(i++);
        objectTypeId            = rs.getInt(i++);
        migratedToApp           = rs.getString(i++);
        migratedToPlanType      = rs.getString(i++);
        upperRuleName           = rs.getString(i++);
	} // readDB


    /**
     * Binds six parameters starting at index i, in UpdateColumns order, and then executes at once.
     * ps must have been prepared for exactly these columns in this order, and the caller must
     * close it.
     */
    protected void updateDB(PreparedStatement ps, int i) throws SQLException
    {
        ps.setString(i++, objectName);
        ps.setString(i++, upperObjectName);
        ps.setInt(i++, objectTypeId);
        ps.setString(i++, migratedToApp);
        ps.setString(i++, migratedToPlanType);
        ps.setString(i++, upperRuleName);

        ps.executeUpdate();
    } // updateDB



    public String toString()
    {
        return
            "objectName = " + getObjectName() + "," +
            "objectTypeId = " + getObjectTypeId() + "," +
            "migratedToApp = " + getMigratedToApp() + "," +
            "migratedToPlanType = " + getMigratedToPlanType() + "," +
            "upperRuleName = " + getRuleName() + "\n";
    } // toString

	public void genDropTableStmt(Writer out)
	{
        repo.genDropTableStmt(out, tableName);
	} // genDropTableStmt

	public void genCreateTableStmt(Writer out)
	{
        repo.genCreateTableStmt(out, tableName, Columns);
	} // genCreateTableStmt

    public void genDropSeqStmt(Writer out)
    {
        repo.genDropSeqStmt(out, tableName);
    } // genDropSeqStmt

    public void genCreateSeqStmt(Writer out)
    {
        repo.genCreateSeqStmt(out, tableName);
    } // genCreateSeqStmt

    /**
     * This body and those of genIndexStmt, genStoredProcStmt and genGrantExecStmt are empty, so
     * this table writes no procedures, indexes or grants.
     */
    public void genDropStoredProcStmt(Writer out)
    {

    } // genDropStoredProcStmt

    public void genConstraintsStmt(Writer out)
    {
        repo.genConstraintsStmt(out, tableName, primaryKeys, uniqueKeys);
    }

    public void genIndexStmt(Writer out)
    {

    }
    
	public void genStoredProcStmt(Writer out)
    {

    } // genStoredProcStmt

	public void genGrantExecStmt(Writer out)
    {

    } // genGrantExecStmt


    /**
     * The method is synchronized on this instance. Concurrent calls on one object run one after
     * another, but calls on separate instances do not wait for each other.
     */
    public synchronized void deleteAllRows() throws ConnectionException, DatabaseException
    {
        DBUtil.deleteAllRows(poolName, connMgr, repo, tableName);
    }


    /**
     * vec must hold the name String at 0, an Integer type id at 1, and the application and plan
     * type Strings at 2 and 3. Each call builds a DBHBRToCalcMgrMigrateInfoTable on the default
     * pool, which loads the table before inserting. Any exception, such as a bad cast or a missing
     * element, is logged with the last SQL and swallowed, so the caller gets no failure signal.
     */
    public void insertRows(Vector vec)
    {
        try
        {
            String objName = (String) vec.elementAt(0);
            int objType = ((Integer) vec.elementAt(1)).intValue();
            String migrToApp  = (String) vec.elementAt(2);
            String migrToPlType  = (String) vec.elementAt(3);
            String ruleName = (String) vec.elementAt(0);

			DBHBRToCalcMgrMigrateInfoTable table = new DBHBRToCalcMgrMigrateInfoTable();
			table.addHBRToCalcMgrMigrateInfo(objName, objType, migrToApp, migrToPlType, ruleName );
		} // try
        catch(Exception e)
        {
            logger.warningStackExit(
                "DB035",
                new Object[] { repo.getLastSql() },
                "COMM001",
                e);
        }
    } // insertRows


    /**
     * If tableExists reports the table, the existing table and its sequence are dropped first.
     * Then the table, sequence, primary key and unique key are created in that order. Any
     * statement the repository returns blank is skipped. errStmt always holds the last statement
     * attempted, so the log names the one that failed before the exception is rethrown.
     */
    public static void createSchema(String poolName, Properties props)
                  throws Exception
    {
        String errStmt = "";

        try
        {
            Repository repo = DBUtil.getRepository(poolName, props);
            HBRDBConnectionHandler connMgr = repo.getConnMgr();
            Connection conn = connMgr.getFreeConnectionFromPool(poolName);
            Statement stmt = null;

            try
            {
                stmt = conn.createStatement();

                // exists is captured once, before the drop. The sequence drop later in this method
                // therefore still runs even though the table has already been recreated by then.
                boolean exists = repo.tableExists(tableName);

                if(exists)
                {
                    // The existence check is put in front of the drop and sent together as a
                    // single update.
                    errStmt = repo.checkExistsStatement(tableName) +
                           repo.dropTableStatement(tableName);
                    if(errStmt.trim().length() > 0)
                        repo.executeUpdate(stmt, errStmt);
                }

               errStmt = repo.createTableStatement(tableName, Columns);
               if(errStmt.trim().length() > 0)
                   repo.executeUpdate(stmt, errStmt);

               if(exists)
               {
                  errStmt = repo.dropSequenceStatement(tableName);
                  if(errStmt.trim().length() > 0)
                      repo.executeUpdate(stmt, errStmt);
               }

               errStmt = repo.createSequenceStatement(tableName);
               if(errStmt.trim().length() > 0)
                   repo.executeUpdate(stmt, errStmt);

               errStmt = repo.createpkStmt(tableName, primaryKeys, true);
               if(errStmt.trim().length() > 0)
                   repo.executeUpdate(stmt, errStmt);

              errStmt = repo.createukStmt(tableName, uniqueKeys, true);
              if(errStmt.trim().length() > 0)
                  repo.executeUpdate(stmt, errStmt);
           } // try

            finally
            {
                // The statement is closed before the connection goes back to the pool, on both
                // success and failure.
                if (stmt != null)
                    stmt.close();
                connMgr.closeConnection(conn);
            } // finally
        } // try
        catch(Exception e)
        {
            logger.warningStackExit(
                "DB035",
                new Object[] { errStmt },
                "COMM001",
                e);

            throw e;
        }
    } // createSchema


} // DBHBRToCalcMgrMigrateInfo
