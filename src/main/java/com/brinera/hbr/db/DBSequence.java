/*
 * Maps repository sequence objects onto the HBRSequences table by extending the shared
 * repository-object row layout with one extra MergeLaunchVars flag. Column data lives in a
 * SequenceBean held by the parent. readDB and updateDB let the parent handle its columns first and
 * then read or bind the flag at the next index, so the combined Columns array must keep the
 * parent's columns first. The SqlGen methods write DDL for the table, its database sequence,
 * constraints and AddSequence procedure through the repository helper. createSchema runs the same
 * kinds of statements directly against a pooled connection.
 */
package com.brinera.hbr.db;

import com.brinera.hbr.beans.SequenceBean;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.core.RepoObjTypes;
import com.brinera.hbr.excp.ConfigurationException;
import com.brinera.hbr.excp.ConnectionException;
import com.brinera.hbr.excp.DatabaseException;
import com.brinera.hbr.excp.ObjectExistsException;

import java.io.IOException;
import java.io.Writer;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.Vector;

/**
 * DBSequence provides database operations on Sequences
 * in the repository table.
 */
public class DBSequence extends DBRepositoryObject implements SqlGen
{
   private static final String CLASS_NAME = DBSequence.class.getName();
   private static final HBRLogger logger = HBRLogger.getLogger(CLASS_NAME);

   public static final String tableName    = "HBRSequences";
   public static final String procName     = "AddSequence";

   public static final String MergeLaunchVarsColumn = "MergeLaunchVars";
   /**
    * Extra column stored only for sequences; it is appended after the columns every repository
    * object has.
    */
   private static final DBColumn[] RepoColumns = new DBColumn[] {
      new DBColumn(MergeLaunchVarsColumn, "TINYINT", true)
   };
   private static final String[] RepoUpdateColumns = new String[] {
      MergeLaunchVarsColumn
   };

   /**
    * Sized to hold the parent's columns followed by the extra ones and filled in the static block
    * below; the parent's static arrays are initialized before this class's, so their lengths are
    * already known here.
    */
   public static final DBColumn[] Columns = new DBColumn[DBRepositoryObject.Columns.length + RepoColumns.length];
   public static final String[] UpdateColumns = new String[DBRepositoryObject.UpdateColumns.length + RepoUpdateColumns.length];

   public static Vector primaryKeys = new Vector();
   public static Vector uniqueKeys = new Vector();


   static
   {
      // Parent columns are copied first so their positions match the indexes the parent's readDB
      // and updateDB use; MergeLaunchVars then takes the last slot, at index
      // DBRepositoryObject.Columns.length.
      System.arraycopy(DBRepositoryObject.Columns, 0, Columns, 0, DBRepositoryObject.Columns.length);
      System.arraycopy(RepoColumns, 0, Columns, DBRepositoryObject.Columns.length, RepoColumns.length);

      System.arraycopy(DBRepositoryObject.UpdateColumns, 0, UpdateColumns, 0, DBRepositoryObject.UpdateColumns.length);
      System.arraycopy(RepoUpdateColumns, 0, UpdateColumns, DBRepositoryObject.UpdateColumns.length, RepoUpdateColumns.length);

      // ID is the primary key and Name must be unique, so two sequences cannot share a name; both
      // lists feed genConstraintsStmt and createSchema.
      primaryKeys.addElement(new String []{"ID"});
      uniqueKeys.addElement(new String []{"Name"});
   }



   public DBSequence(String poolName, SequenceBean seqBean)
      throws ConfigurationException
   {
      super(poolName, seqBean);
      // Beans wrapped by this class are marked not editable and tagged with the sequence object
      // type; DBSequenceEdit's constructor runs after this and sets editable back to true.
      seqBean.setEditable(false);
      seqBean.setObjectType(RepoObjTypes.Sequences.getID());
   }

   public DBSequence(String poolName)
      throws ConfigurationException
   {
      this(poolName, new SequenceBean());
   }

   public SequenceBean getSeqBean()
   {
      return (SequenceBean)super.getCoreBean();
   }

   public boolean isMergeLaunchVars()
   {
      return getSeqBean().isMergeLaunchVars();
   }

   /**
    * Reads the contents of the object from the given <code>ResultSet</code>.
    *
    * @param rs the <code>ResultSet</code> to be read from
    * @throws SQLException thrown when any error occurs while reading from the <code>ResultSet</code>
    * @throws IOException thrown when any error occurs while reading the blob
    */
   protected int readDB(ResultSet rs, int index)
      throws SQLException, IOException
   {
      // The parent reads its columns starting at index and returns the next unread position, where
      // the flag sits. getBoolean gives false for SQL NULL, and the returned index lets a caller
      // keep reading further columns.
      index = super.readDB(rs, index);
      getSeqBean().setMergeLaunchVars(rs.getBoolean(index++));
      return index;
   }

   /**
    * Writes the contents of the object into the given <code>PreparedStatement</code>
    * and executes it.
    *
    * @param ps the <code>PreparedStatement</code> to be written to
    * @throws SQLException thrown when any error occurs while writing to the <code>PreparedStatement</code>
    */
   protected int updateDB(PreparedStatement ps, int index)
      throws SQLException, DatabaseException, ConnectionException, ObjectExistsException
   {
      // Binding follows the same order as Columns, parent values first and then the flag, and only
      // then is the statement executed, so nothing can be bound after this call returns.
      index = super.updateDB(ps, index);
      ps.setBoolean(index++, isMergeLaunchVars());
      ps.executeUpdate();
      return index;
   }

   //++++++++++++++++++++++++++++++++++++++++++
   // Other methods
   //-----------------------------------------
   public String toString()
   {
      StringBuilder buff = new StringBuilder();
      buff.append(super.toString()).append("\n");
      return buff.toString();
   }

   //++++++++++++++++++++++++++++++++++++++++++
   // SqlGen methods
   //-----------------------------------------
   public void genIndexStmt(Writer w)
   {
   }

   public void genDropTableStmt(Writer w)
   {
      repo.genDropTableStmt(w, tableName);
   }

   public void genCreateTableStmt(Writer w)
   {
      repo.genCreateTableStmt(w, tableName, Columns);
   }

   public void genDropSeqStmt(Writer w)
   {
      // Sequence DDL is keyed by the table name, not by procName.
      repo.genDropSeqStmt(w, tableName);
   }

   public void genCreateSeqStmt(Writer w)
   {
      repo.genCreateSeqStmt(w, tableName);
   }

   public void genConstraintsStmt(Writer w)
   {
      repo.genConstraintsStmt(w, tableName, primaryKeys, uniqueKeys);
   }

   public void genDropStoredProcStmt(Writer w)
   {
      repo.genDropStoredProcStmt(w, procName);
   }

   public void genStoredProcStmt(Writer w)
   {
      // The procedure is generated from the full Columns list, so it covers the MergeLaunchVars
      // column as well.
      repo.genStoredProcStmt(w, procName, tableName, Columns);
   }

   public void genGrantExecStmt(Writer w)
   {
      repo.genGrantExecStmt(w, procName);
   }

   /**
    * Creates the sequence table, its sequence and stored procedure in the repository.
    * @param poolName The database pool name.
    * @param props The db properties.
    * @exception java.lang.Exception
    */
   public static void createSchema(String poolName, Properties props)
      throws Exception
   {
      // Declared outside the inner try so the catch can log whichever statement was being built or
      // run when the failure occurred.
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
            // exists is true when the table already exists. Only in that case are the old table,
            // its sequence and its stored procedure dropped before being recreated.
            boolean exists = repo.tableExists(tableName);
            if(exists)
            {
               sql = repo.checkExistsStatement(tableName) + repo.dropTableStatement(tableName);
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

            // Dropping the sequence depends on whether the table existed at the start, not on a
            // separate check, so a fresh install creates the sequence without a prior drop.
            if(exists)
            {
               sql = repo.dropSequenceStatement(tableName);
               if(sql.trim().length() > 0)
               {
                  repo.executeUpdate(stmt, sql);
               }
            }

            // Each step skips an empty string, which lets a repository type that has no sequences
            // or procedures return blank SQL for that step.
            sql = repo.createSequenceStatement(tableName);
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

            if(exists)
            {
               sql = repo.checkExistsStatement(procName) + repo.dropProcStatement(procName);
               if(sql.trim().length() > 0)
               {
                  repo.executeUpdate(stmt, sql);
               }
            }

            // The procedure is recreated only after the table and its constraints are in place,
            // and the execute grant is issued last, once the procedure exists.
            sql = repo.createProcStatement(procName, tableName, Columns);
            if(sql.trim().length() > 0)
            {
               repo.executeUpdate(stmt, sql);
            }

            sql = repo.grantExecStatement(procName);
            if(sql.trim().length() > 0)
            {
               repo.executeUpdate(stmt, sql);
            }
         }
         finally
         {
            // The statement is closed before its connection is handed back to the pool.
            if(stmt != null)
            {
               stmt.close();
            }
            connMgr.closeConnection(conn);
         }
      }
      catch(Exception e)
      {
         // The failing SQL is logged and the same exception rethrown, so callers still see the
         // failure.
         logger.warningStackExit(
            "DB035",
            new Object [] { sql },
            "COMM001",
            e
         );
         throw e;
      }
   }
}
