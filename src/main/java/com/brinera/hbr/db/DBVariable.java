/*
 * Maps a variable bean onto the HBRVariables table and builds that table's schema. The static
 * column, update and key lists append variable-specific entries after the inherited
 * repository-object ones. readDB and updateDB walk those extra columns in the same order, starting
 * at the position the superclass returns. For prompt-at-launch variables, readDB also loads a
 * localized prompt string through the locale string table, using the locale of the current
 * thread's session when there is one. The SqlGen methods write DDL for the table, sequence, keys,
 * insert procedure and grant, and createSchema runs the same steps against a pooled connection.
 */
package com.brinera.hbr.db;

import com.brinera.hbr.beans.VariableBean;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.common.Util;
import com.brinera.hbr.core.HBRSession;
import com.brinera.hbr.core.RepoObjTypes;
import com.brinera.hbr.core.SessionManager;
import com.brinera.hbr.core.UsageType;
import com.brinera.hbr.excp.ConfigurationException;
import com.brinera.hbr.excp.ConnectionException;
import com.brinera.hbr.excp.DatabaseException;
import com.brinera.hbr.excp.ObjectExistsException;

import java.io.IOException;
import java.io.Writer;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;

public class DBVariable extends DBRepositoryObject implements SqlGen {

  /**
   * Serves as both the table name and the sequence name in the SqlGen methods and in createSchema.
   */
  public static final String tableName             = "HBRVariables";
  //instance variables
  public static final String ValueColumn           = "Value";
  public static final String LanguageTypeColumn    = "LanguageType";
  public static final String UsageTypeColumn       = "UsageType";
  public static final String RuleIDColumn          = "RuleID";
  public static final String LimitsColumn          = "Limits";
  public static final String PromptStringIDColumn  = "PromptStringID";
  public static final String MetaDataReferencesColumn = "MetaDataRef";
  public static final String EnumNameColumn        = "EnumName";
  public static final String SaveUserValueColumn   = "SaveUserValue";

  public  static final String procName      = "AddVariable";
  private static final String CLASS_NAME    = DBVariable.class.getName();
  private static final HBRLogger logger      = HBRLogger.getLogger(CLASS_NAME);

  /**
   * Variable-specific columns that follow the inherited ones; readDB and updateDB depend on this
   * exact order, so adding or moving a column means changing both methods to match.
   */
  private static final DBColumn[] RepoColumns = {
                                                new DBColumn(ValueColumn,          "VARCHAR", 255,  true),
                                                new DBColumn(LanguageTypeColumn,   "VARCHAR", 50,   true),
                                                new DBColumn(UsageTypeColumn,      "INTEGER",         true),
                                                new DBColumn(RuleIDColumn,         "INTEGER",         false),
                                                new DBColumn(LimitsColumn,         "LONGVARBINARY",   true),
                                                new DBColumn(PromptStringIDColumn, "INTEGER",         true),
                                                new DBColumn(MetaDataReferencesColumn, "VARCHAR", 2048,         true),
                                                new DBColumn(EnumNameColumn,       "VARCHAR", 255,  true),
                                                new DBColumn(SaveUserValueColumn,  "TINYINT",         true)
                                                };
  //update list
  private static final String[] RepoUpdateColumns = {
                                                    ValueColumn,
                                                    LanguageTypeColumn,
                                                    UsageTypeColumn,
                                                    RuleIDColumn,
                                                    LimitsColumn,
                                                    PromptStringIDColumn,
                                                    MetaDataReferencesColumn,
                                                    EnumNameColumn,
                                                    SaveUserValueColumn
                                                    };

  /**
   * Concatenation of the inherited columns followed by RepoColumns; if the superclass defines N
   * columns, Value sits at index N. The array is sized in the initializer and filled by the static
   * block that follows, which runs after it in textual order.
   */
  public static final DBColumn[] Columns = new DBColumn[DBRepositoryObject.Columns.length + RepoColumns.length];
  static {
    System.arraycopy(DBRepositoryObject.Columns, 0, Columns, 0, DBRepositoryObject.Columns.length);
    System.arraycopy(RepoColumns, 0, Columns, DBRepositoryObject.Columns.length, RepoColumns.length);
  }

  /**
   * Built the same way as Columns: the inherited update names come first, then the variable names.
   */
  public static final String[] UpdateColumns = new String[DBRepositoryObject.UpdateColumns.length + RepoUpdateColumns.length];
  static {
    System.arraycopy(DBRepositoryObject.UpdateColumns, 0, UpdateColumns, 0, DBRepositoryObject.UpdateColumns.length);
    System.arraycopy(RepoUpdateColumns, 0, UpdateColumns, DBRepositoryObject.UpdateColumns.length, RepoUpdateColumns.length);
  }

  /**
   * The primary key is ID alone; the unique key pairs Name with RuleID, so one name can appear
   * once per rule.
   */
  public static Vector primaryKeys = new Vector();
  public static Vector uniqueKeys  = new Vector();
  static {
    primaryKeys.addElement(new String[]{"ID"});
    uniqueKeys.addElement(new String[]{"Name", RuleIDColumn});
  }

  /**
   * Created in the constructor and used for prompt-string lookups by readDB and by
   * DBVariableEdit.setPromptStringID.
   */
  protected DBLocaleStringTable localeStringTable;
  /**
   * Only assigned in readDB, from the current thread's session; until a read happens it stays null
   * and callers fall back to the default locale.
   */
  protected HBRSession session;


  /**
   * Marks the bean read-only and stamps it with the Variables object type; DBVariableEdit sets
   * editable back to true once this has run.
   */
  public DBVariable(String poolName, VariableBean bean) throws ConfigurationException {
    super(poolName, bean);
    bean.setEditable(false);
    bean.setObjectType(RepoObjTypes.Variables.getID());
    localeStringTable = new DBLocaleStringTable(poolName);
  }


  public DBVariable(String poolName) throws ConfigurationException, DatabaseException, ConnectionException {
    this(poolName, new VariableBean());
  }


  /**
   * The cast holds because every constructor passes a VariableBean to the superclass.
   */
  public VariableBean getVarBean() {
    return ((VariableBean)getCoreBean());
  }


  public String getValue() {
    return     getVarBean().getValue();
  }
  public String getLangType() {
    return     getVarBean().getLangType();
  }
  public int getUsageType() {
    return     getVarBean().getUsageType();
  }
  public int getRuleID() {
    return     getVarBean().getRuleID();
  }
  public byte[] getVarLimits() {
    return     getVarBean().getLimits();
  }
  public int getPromptStringID() {
    return     getVarBean().getPromptStringID();
  }
  public String getMetadataReferences() {
    return     getVarBean().getMetadataReferences();
  }
  public String getEnumName() {
    return     getVarBean().getEnumName();
  }
  public boolean isSaveUserValue() {
    return     getVarBean().isSaveUserValue();
  }



  /**
   * The superclass consumes the leading columns and returns the next position; this method reads
   * the remaining nine in RepoColumns order and returns the position after the last one. The
   * prompt-string lookup sits between PromptStringID and MetaDataRef but reads no column.
   */
  protected int readDB(ResultSet rs, int curPos) throws SQLException, IOException {
    int nxtPos = super.readDB(rs, curPos);

    getVarBean().setValue(rs.getString(nxtPos++));
    getVarBean().setLangType(rs.getString(nxtPos++));
    getVarBean().setUsageType(rs.getInt(nxtPos++));
    getVarBean().setRuleID(rs.getInt(nxtPos++));
    // this database type keeps the limits in a CLOB
    if (RepositoryManager.getdbType(poolName) == 3) {
      Clob tmpClob = rs.getClob(nxtPos++);
      getVarBean().setLimits(Util.getBytesFromCLOB(tmpClob));
    } else {
      getVarBean().setLimits(rs.getBytes(nxtPos++));
    }
    getVarBean().setPromptStringID(rs.getInt(nxtPos++));

    // retrieve the appropriate locale string if usage type is set to prompt @ launch.
    if (getVarBean().getUsageType() == UsageType.PromptAtLaunch.getID()) {
      Locale myLocale = Locale.getDefault();
      // try to retrieve the locale string from the locale string table.  if an error occurs,
      // log a warning.
      session = SessionManager.getInstance().getSession(Thread.currentThread());
      if (session != null) {
        myLocale = session.getMyLocale();
      }
      int ID = getVarBean().getPromptStringID();
      try {
        // The lookup key is the prompt ID plus the locale's toString form, such as "en_US".
        DBLocaleString locStrObj = localeStringTable.getLocaleString(ID, myLocale.toString());
        getVarBean().setPromptString(locStrObj.getValue());
      } catch(ConnectionException | DatabaseException | ConfigurationException dbObx) {
        logger.warningExit("DB046", new Object[] {new Integer(ID), myLocale.toString()});
      }
    }
    getVarBean().setMetadataReferences(rs.getString(nxtPos++));
    getVarBean().setEnumName(rs.getString(nxtPos++));
    getVarBean().setSaveUserValue(rs.getBoolean(nxtPos++));
    return nxtPos;
  }




  /**
   * Binds the variable columns after the superclass parameters, in the same order readDB reads
   * them, then runs the update itself and returns the next free index.
   */
  protected int updateDB(PreparedStatement ps, int curPos)  throws SQLException, DatabaseException, ConnectionException, ObjectExistsException  {
    int index = super.updateDB(ps, curPos);

    ps.setString(index++, getValue());
    ps.setString(index++, getLangType());
    ps.setInt(index++, getUsageType());
    ps.setInt(index++, getRuleID());

    // this database type keeps the limits in a CLOB
    if (RepositoryManager.getdbType(poolName) == 3) {
      // On the CLOB path, null limits become an empty array before conversion; on the other path,
      // null is passed through to setBytes unchanged.
      byte[] str = getVarLimits();
      if (str == null) str = new byte[0];
      ps.setString(index++, Util.getCLOBString(str));
    } else {
      ps.setBytes(index++, getVarLimits());
    }

    ps.setInt(index++, getPromptStringID());
    ps.setString(index++, getMetadataReferences());
    ps.setString(index++, getEnumName());
    ps.setBoolean(index++, isSaveUserValue());
    ps.executeUpdate();
    return index;
  }





  /**
   * Appends the variable fields to the superclass text; limits prints as the array's default
   * identity string, not its contents.
   */
  public String toString() {
    StringBuilder buf = new StringBuilder(super.toString());
    buf.append("value = ").append(getValue()).append(",");
    buf.append("langType = ").append(getLangType()).append(",");
    buf.append("usageType = ").append(getUsageType()).append(",");
    buf.append("ruleID = ").append(getRuleID()).append(",");
    buf.append("limits = ").append(getVarLimits()).append(",");
    buf.append("promptStringID = ").append(getPromptStringID()).append(",");
    buf.append("metadataReferences = ").append(getMetadataReferences()).append(",").append("enumName = ").append(getEnumName()).append(",");
    buf.append("saveUserValue = ").append(isSaveUserValue()).append("\n");
    return buf.toString();
  }


  /* Implementation of SqlGen interface methods */

  /** Generates drop table statement */
  public void genDropTableStmt(Writer writer) {
    // repo is the inherited Repository, which produces the dialect-specific text.
    repo.genDropTableStmt(writer, tableName);
  }

  /** Generates create table statement */
  public void genCreateTableStmt(Writer writer) {
    repo.genCreateTableStmt(writer, tableName, Columns);
  }

  /** Generates no index statements */
  public void genIndexStmt(Writer writer) {
  }

  /** Generates drop sequence statement */
  public void genDropSeqStmt(Writer writer) {
    repo.genDropSeqStmt(writer, tableName);
  }

  /** Generates create sequence statement */
  public void genCreateSeqStmt(Writer writer) {
    repo.genCreateSeqStmt(writer, tableName);
  }

  /** Generates primary and unique key constraint statements */
  public void genConstraintsStmt(Writer writer) {
    repo.genConstraintsStmt(writer, tableName, primaryKeys, uniqueKeys);
  }

  /** Generates drop stored procedures statement */
  public void genDropStoredProcStmt(Writer writer) {
    repo.genDropStoredProcStmt(writer, procName);
  }

  /** Generates create stored procedures statement */
  public void genStoredProcStmt(Writer writer) {
    repo.genStoredProcStmt(writer, procName, tableName, Columns);
  }

  /** Generates grant execute statement for the procedure */
  public void genGrantExecStmt(Writer writer) {
    repo.genGrantExecStmt(writer, procName);
  }


  /**
   * Uses one pooled connection and one Statement for all steps, in this order: table, sequence,
   * primary key, unique key, procedure, grant. When the table already existed, its table, sequence
   * and procedure are dropped before each is recreated. Any script that comes back blank is
   * skipped, and a failure is logged and rethrown.
   */
  public static void createSchema( String poolName, Properties dbProps) throws Exception {
    String dbscript = "";
    try {
      Repository repo = DBUtil.getRepository(poolName, dbProps);
      HBRDBConnectionHandler connMgr = repo.getConnMgr();
      Connection conn = connMgr.getFreeConnectionFromPool(poolName);
      Statement stmt = null;
      try {
        stmt = conn.createStatement();
        // Checked once, before anything is dropped; the same flag later decides whether the
        // sequence and procedure are dropped too.
        boolean tableExists = repo.tableExists(tableName);
        // check if the table exists in the db, if it does, drop it
        if (tableExists) {
          // The existence-check text and the drop text are concatenated and executed as one
          // script.
          dbscript = repo.checkExistsStatement(tableName);
          dbscript +=  repo.dropTableStatement(tableName);
          if (dbscript.trim().length() > 0) repo.executeUpdate(stmt, dbscript);
        }

        // create the table
        dbscript = repo.createTableStatement(tableName, Columns);
        if (dbscript.trim().length() > 0) repo.executeUpdate(stmt, dbscript);


        // drop the previous sequence and recreate it
        if (tableExists) {
          dbscript=repo.dropSequenceStatement(tableName);
          if (dbscript.trim().length() > 0) repo.executeUpdate(stmt, dbscript);
        }
        dbscript=repo.createSequenceStatement(tableName);
        if (dbscript.trim().length() > 0) repo.executeUpdate(stmt, dbscript);


        // Keys are added only after the table and its sequence are in place.
        dbscript=repo.createpkStmt(tableName, primaryKeys);
        if (dbscript.trim().length() > 0) repo.executeUpdate(stmt, dbscript);

        dbscript=repo.createukStmt(tableName, uniqueKeys);
        if (dbscript.trim().length() > 0) repo.executeUpdate(stmt, dbscript);

        // check if the procedure exists in the db, if it does, drop it
        if (tableExists) {
          dbscript = repo.checkExistsStatement(procName);
          dbscript +=  repo.dropProcStatement(procName);
          if (dbscript.trim().length() > 0) repo.executeUpdate(stmt, dbscript);
        }

        // create database procedure
        dbscript=repo.createProcStatement(procName, tableName, Columns);
        if (dbscript.trim().length() > 0) repo.executeUpdate(stmt, dbscript);

        // grant execute permission on procedure
        dbscript=repo.grantExecStatement(procName);
        if (dbscript.trim().length() > 0) repo.executeUpdate(stmt, dbscript);

      } finally {
        // The statement is closed before the connection goes back to the pool, and both happen
        // even when a step throws.
        if (stmt != null) stmt.close();
        connMgr.closeConnection(conn);
      }
    } catch(Exception e) {
      // dbscript holds the script that was running when the failure happened, or "" if it happened
      // before the first script, for example while getting the repository or the connection.
      logger.warningStackExit("DB035", new Object[] {dbscript}, "COMM001", e);
      throw e;
    }
  }

}
