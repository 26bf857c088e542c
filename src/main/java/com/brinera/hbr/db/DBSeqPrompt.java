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
  * DBSeqPrompt provides database operations for the sequence prompt link
  * repository table.
 */

public class DBSeqPrompt extends DBTable implements SqlGen, SeedGen
{
   static final long serialVersionUID = 1510221765152367014L;

  /** Table and column names */
   public static final String tableName	       = "HBRSeqPptLink";
   public static final String SequenceIDColumn = "SequenceID";
   public static final String SequenceIndexColumn = "SequenceIndex";
   public static final String RuleIDColumn = "RuleID";
   public static final String VarIDColumn = "VariableID";
   public static final String IsPromptColumn = "IsPrompt";
   public static final String PromptValueColumn = "PromptValue";

   private static final String CLASS_NAME = DBSeqPrompt.class.getName();
   private static final HBRLogger logger = HBRLogger.getLogger(CLASS_NAME);

   /**
    * Readers and writers depend on this column order. readDB reads and updateDB binds the same six
    * values in this order. The same array also drives table creation and prepareInsert.
    * PromptValue is the only nullable column.
    */
   public static final DBColumn[] Columns = new DBColumn[]
   {
      new DBColumn(SequenceIDColumn, "INTEGER", false),   
      new DBColumn(SequenceIndexColumn, "VARCHAR", 255, false),
      new DBColumn(RuleIDColumn, "INTEGER", false),
      new DBColumn(VarIDColumn, "INTEGER", false),
      new DBColumn(IsPromptColumn, "TINYINT", false),
      new DBColumn(PromptValueColumn, "VARCHAR", 2048, true)
   };
      
   /**
    * No primary key columns are ever added, so rows are kept distinct only by the unique key built
    * below.
    */
   public static Vector primaryKeys = new Vector();
   public static Vector uniqueKeys = new Vector();

   static
   {
      // There is one row per sequence, index, rule and variable. IsPrompt and PromptValue are not
      // part of the key, which matches the fields compared in equals.
      uniqueKeys.addElement(new String[] {SequenceIDColumn,SequenceIndexColumn,RuleIDColumn,VarIDColumn});
   }

   /** The sequence ID */
   public int sequenceID;
   
   /** The sequence Index */
   public String sequenceIndex;
   
   /** The Rule ID */   
   public int ruleID;
   
   /** The variable ID */
   public int variableID;
   
   /** The rule is a prompt*/
   public boolean isPrompt;
   
   /** The prompt value */
   public String promptValue;


   /**
   * Creates new sequence prompt
   */
   public DBSeqPrompt()
   {
   }

   /**
   * Creates new sequence prompt with the specified attribute values
   * @param poolName The database pool name
   * @param sequenceID The sequenceID
   * @param sequenceIndex The sequenceIndex
   * @param ruleID The ruleID
   * @param variableID The variableID
   * @param isPrompt If the rule is a prompt
   * @param promptValue The value of the prompt
   * @exception com.brinera.hbr.excp.ConfigurationException
   * @exception com.brinera.hbr.excp.DatabaseException
   * @exception com.brinera.hbr.excp.ConnectionException
   */
   public DBSeqPrompt(String poolName, int sequenceID, String sequenceIndex, int ruleID, int variableID, boolean isPrompt, String promptValue) throws ConfigurationException, DatabaseException, ConnectionException
   {
      super(poolName);
      this.sequenceID = sequenceID;
      this.sequenceIndex = sequenceIndex;
      this.ruleID = ruleID;
      this.variableID = variableID;
      this.isPrompt = isPrompt;
      this.promptValue = promptValue;
   }

   /**
   * Creates new sequence prompt with default attribute values
   * @param poolName The database pool name
   * @exception com.brinera.hbr.excp.ConfigurationException
   * @exception com.brinera.hbr.excp.DatabaseException
   * @exception com.brinera.hbr.excp.ConnectionException
   */
   public DBSeqPrompt(String poolName) throws ConfigurationException, DatabaseException, ConnectionException
   {
      super(poolName);
   }

   /**
   * Returns the sequence ID
   * @return Returns the sequenceID
   */
   public int getSequenceID()
   {
      return sequenceID;
   }
   
   /**
   * Returns the sequence Index
   * @return Returns the sequenceIndex
   */
   public String getSequenceIndex()
   {
      return this.sequenceIndex;
   }
   
   /**
   * Returns the ruleID
   * @return rules ID
   */
   public int getRuleID()
   {
      return ruleID;
   }

   /**
   * Returns the VarID
   * @return var ID
   */
   public int getVarID()
   {
      return variableID;
   }

   /**
   * Returns the IsPrompt
   * @return Is Prompt
   */
   public boolean isPrompt()
   {
      return isPrompt;
   }

   /**
   * Returns the prompt Value
   * @return prompt value
   */
   public String getPromptValue()
   {
      return promptValue;
   }
   
   /**
   * Reads the content of the object from the given result set.
   * @param rs The <code>ResultSet</code> to be read from
   */
   protected void readDB(ResultSet rs, int i) throws SQLException
   {
      // The index i is the position of SequenceID in the result set, and the six fields follow in
      // Columns order. For example, i = 1 reads columns 1 through 6.
      sequenceID = rs.getInt(i++);
      sequenceIndex = rs.getString(i++);
      ruleID = rs.getInt(i++);
      variableID = rs.getInt(i++);
      isPrompt = rs.getBoolean(i++);
      promptValue = rs.getString(i++);
   }

   /**
   * Writes the content of the object into the given prepared statement
   * and executes it.
   * @param ps The <code>PrepareStatement</code> to be written on
   */
   protected void updateDB(PreparedStatement ps, int i) throws SQLException
   {
      // Parameters are bound in Columns order starting at position i. With i = 1, PromptValue goes
      // to parameter 6. The statement is executed once per call.
      ps.setInt(i++, sequenceID);
      ps.setString(i++,sequenceIndex);
      ps.setInt(i++, ruleID);
      ps.setInt(i++, variableID);
      ps.setBoolean(i++, isPrompt);
      ps.setString(i++, promptValue);
      ps.executeUpdate();
   }
   
   /**
   * Returns a string description of the object
   * @return Returns a string description of the object
   */
   public String toString()
   {
      StringBuilder sb = new StringBuilder();
      sb.append("Sequence ID = ").append(sequenceID).append(",");
      sb.append("Sequence Index = ").append(sequenceIndex).append(",");
      sb.append("Rule ID = ").append(ruleID).append(",");
      sb.append("Variable ID = ").append(variableID).append(",");
      sb.append("Is Prompt = ").append(isPrompt).append(",");
      sb.append("Prompt Value = ").append(promptValue).append("\n");
      return sb.toString();
   }

   public void genDropTableStmt(Writer w)
   {
      repo.genDropTableStmt(w, tableName);
   }

   public void genCreateTableStmt(Writer w)
   {
      repo.genCreateTableStmt(w, tableName, Columns);
   }

   public void genIndexStmt(Writer w)
   {
   }

   public void genDropSeqStmt(Writer w)
   {
   }

   public void genCreateSeqStmt(Writer w)
   {
   }

   public void genConstraintsStmt(Writer w)
   {
      repo.genConstraintsStmt(w, tableName, primaryKeys, uniqueKeys);
   }

   public void genDropStoredProcStmt(Writer w)
   {
   }

   public void genStoredProcStmt(Writer w)
   {
   }

   public void genGrantExecStmt(Writer w)
   {
   }

    /**
    * Creates the sequence prompt link table.
    * @param poolName The database pool name
    * @param props The db properties
    * @exception java.lang.Exception
    */
   public static void createSchema(String poolName, Properties props) throws Exception
   {
      String sql = "";
      try
      {
         Repository repo = DBUtil.getRepository(poolName, props);

         HBRDBConnectionHandler connMgr = repo.getConnMgr();
         Connection conn = connMgr.getFreeConnectionFromPool(poolName);
         Statement stmt = null;

         try
         {
            stmt = conn.createStatement();
            // An existing table is dropped before being recreated, so running this discards any
            // links already stored.
            if(repo.tableExists(tableName))
            {
               sql = repo.checkExistsStatement(tableName) + repo.dropTableStatement(tableName);
               // An empty statement from the repository means there is nothing to run for this
               // database, so it is skipped rather than sent.
               if(sql.trim().length() > 0)
               {
                  repo.executeUpdate(stmt, sql);
               }
            }

            sql = repo.createTableStatement(tableName, Columns);
            if(sql.trim().length() > 0)
            {
               repo.executeUpdate(stmt, sql);
            }

            sql = repo.createpkStmt(tableName, primaryKeys);
            if(sql.trim().length() > 0)
            {
               repo.executeUpdate(stmt, sql);
            }

            sql = repo.createukStmt(tableName, uniqueKeys);
            if(sql.trim().length() > 0)
            {
               repo.executeUpdate(stmt, sql);
            }
         }
         finally
         {
            // The statement and the connection are released whether or not any step failed. The
            // connection goes back through the pool handler rather than being closed directly.
            try
            {
               if(stmt != null)
               {
                  stmt.close();
               }
            }
            finally
            {
               connMgr.closeConnection(conn);
            }
         }
      }
      catch(Exception e)
      {
         // sql holds the statement that was running when the failure happened, or is empty if the
         // failure came before the first one. The exception is logged and then rethrown to the
         // caller.
         logger.warningStackExit(
            "DB035",
            new Object [] { sql },
            "COMM001",
            e
         );
         throw e;
      }
   }

   public void deleteAllRows()
      throws ConnectionException, DatabaseException
   {
      DBUtil.deleteAllRows(poolName, connMgr, repo, tableName);
   }

   /**
    * Inserts one seed line of six string values, given in Columns order, as a single row. A blank
    * numeric value leaves that field as it was on this object. That is either 0 or the value from
    * an earlier line, so blank cells carry over between calls. Failures are logged and not
    * rethrown.
    */
   public void insertRows(Vector vSeedLine)
   {
      try
      {
         Connection conn = connMgr.getFreeConnectionFromPool(poolName);
         PreparedStatement ps = null;

         try
         {
            ps = repo.prepareInsert(conn, tableName, Columns);

            // The value is trimmed before parsing, so " 12 " becomes 12. A non-numeric value
            // throws NumberFormatException, which the outer catch logs, and no row is inserted.
            String colVal = (String)vSeedLine.elementAt(0);
            if(colVal.trim().length() > 0)
            {
               sequenceID = Integer.valueOf(colVal.trim()).intValue();
            }

            // The sequence index and prompt value are stored exactly as given, without trimming.
            sequenceIndex = (String)vSeedLine.elementAt(1);

            colVal = (String)vSeedLine.elementAt(2);
            if(colVal.trim().length() > 0)
            {
               ruleID = Integer.valueOf(colVal.trim()).intValue();
            }

            colVal = (String)vSeedLine.elementAt(3);
            if(colVal.trim().length() > 0)
            {
               variableID = Integer.valueOf(colVal.trim()).intValue();
            }

            colVal = (String)vSeedLine.elementAt(4);
            // Only "1" after trimming sets true. Any other value, including "true" or a blank,
            // gives false.
            if(colVal.trim().equals("1"))
            {
               isPrompt = true;
            }
            else
            {
               isPrompt = false;
            }

            promptValue = (String)vSeedLine.elementAt(5);
            updateDB(ps,1);
         }
         finally
         {
            try
            {
               if(ps != null)
               {
                  ps.close();
               }
            }
            finally
            {
               connMgr.closeConnection(conn);
            }
         }
      }
      catch(Exception e)
      {
         logger.warningStackExit(
            "DB035",
            new Object [] { repo.getLastSql() },
            "COMM001",
            e
         );
      }
   }
   
   /**
    * Two links are equal when the four unique-key columns match. isPrompt and promptValue are
    * ignored, and a null sequenceIndex equals only another null.
    */
   public boolean equals(Object obj)
   {
      if (this == obj)
      {
         return true;
      }
      if (obj instanceof DBSeqPrompt)
      {
         DBSeqPrompt sP = (DBSeqPrompt)obj;
         if ((this.sequenceID == sP.sequenceID) &&
             (this.sequenceIndex == null ? sP.sequenceIndex == null : this.sequenceIndex.equals(sP.sequenceIndex)) &&
             (this.ruleID == sP.ruleID) &&
             (this.variableID == sP.variableID))
         {
            return true;
         }
      }   
      return false;
   }
}
