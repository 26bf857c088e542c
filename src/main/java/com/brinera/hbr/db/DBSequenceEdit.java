/*
 * Editable variant of the sequence mapping: it marks its bean editable, lets callers change the
 * merge-launch-variables flag, and loads seed data. insertRows turns one seed line of string
 * fields into a new SequenceBean and passes it to DBSequences.addSeq, leaving this instance's own
 * bean untouched.
 */
package com.brinera.hbr.db;

import com.brinera.hbr.beans.SequenceBean;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.core.RepoObjTypes;
import com.brinera.hbr.excp.ConfigurationException;
import com.brinera.hbr.excp.ConnectionException;
import com.brinera.hbr.excp.DatabaseException;

import java.sql.Timestamp;
import java.util.Vector;

/**
 * DBSequenceEdit provides database operations on Sequence
 * in the repository table.
 */
public class DBSequenceEdit extends DBSequence implements SeedGen
{
   private static final String CLASS_NAME = DBSequenceEdit.class.getName();
   private static final HBRLogger logger = HBRLogger.getLogger(CLASS_NAME);

   public DBSequenceEdit(String poolName, SequenceBean seqBean)
      throws ConfigurationException
   {
      super(poolName, seqBean);
      // The parent constructor has already set editable to false, so this line must come after
      // super to leave the bean editable.
      seqBean.setEditable(true);
   }

   public DBSequenceEdit(String poolName)
      throws ConfigurationException
   {
      this(poolName, new SequenceBean());
   }

   public void setMergeLaunchVars(boolean b)
   {
      getSeqBean().setMergeLaunchVars(b);
   }

   //++++++++++++++++++++++++++++++++++++++++++
   // SeedGen methods
   //-----------------------------------------
   public void deleteAllRows()
      throws ConnectionException, DatabaseException
   {
      DBUtil.deleteAllRows(poolName, connMgr, repo, tableName);
   }

   public void insertRows(Vector vSeedLine)
   {
      try
      {
         DBSequences dbSeqs = new DBSequences();
         SequenceBean seqBean = new SequenceBean();

         // Fields are read by position; a line with fewer than twelve elements throws and is only
         // logged. Blank values at the optional positions leave the bean's defaults unchanged.
         String colVal = (String)vSeedLine.elementAt(0);
         seqBean.setName(colVal);

         colVal = (String)vSeedLine.elementAt(1);
         seqBean.setDescription(colVal);

         colVal = (String)vSeedLine.elementAt(2);
         if(colVal.trim().length() > 0)
         {
            seqBean.setModifiedBy(colVal.trim());
         }

         colVal = (String)vSeedLine.elementAt(3);
         if(colVal.trim().length() > 0)
         {
            // Timestamp.valueOf needs the JDBC escape form yyyy-mm-dd hh:mm:ss with optional
            // fractional seconds; any other text throws IllegalArgumentException, which the catch
            // below logs.
            seqBean.setLastModified(Timestamp.valueOf(colVal.trim()).getTime());
         }

         colVal = (String)vSeedLine.elementAt(4);
         if(colVal.trim().length() > 0)
         {
            seqBean.setLockedBy(colVal.trim());
         }

         colVal = (String)vSeedLine.elementAt(5);
         // Only the exact text "1" sets locked; "0", "true" or a blank all give false.
         if(colVal.trim().equals("1"))
         {
            seqBean.setLocked(true);
         }
         else
         {
            seqBean.setLocked(false);
         }

         colVal = (String)vSeedLine.elementAt(6);
         seqBean.setVersion(colVal);

         colVal = (String)vSeedLine.elementAt(7);
         if(colVal.trim().length() > 0)
         {
            seqBean.setOwner(colVal.trim());
         }

         colVal = (String)vSeedLine.elementAt(8);
         if(colVal.trim().length() > 0)
         {
            seqBean.setOpenForEditingBy(colVal.trim());
         }

         colVal = (String)vSeedLine.elementAt(9);
         if(colVal.trim().equals("1"))
         {
            seqBean.setOpenForEditing(true);
         }
         else
         {
            seqBean.setOpenForEditing(false);
         }

         // Position 10 is never read; the object type always comes from RepoObjTypes.Sequences.
         seqBean.setObjectType(RepoObjTypes.Sequences.getID());

         colVal = (String)vSeedLine.elementAt(11);
         if(colVal.trim().length() > 0)
         {
            // Unlike positions 5 and 9, this uses Boolean.valueOf, which is true only for "true"
            // in any letter case, so a seed value of "1" here gives false.
            seqBean.setMergeLaunchVars(Boolean.valueOf(colVal.trim()).booleanValue());
         }

         dbSeqs.addSeq(seqBean);
      }
      catch(Exception e)
      {
         // Errors are logged with the repository's last SQL and not rethrown, so a bad seed line
         // adds no sequence and the call still returns normally.
         logger.warningStackExit(
            "DB035",
            new Object [] { repo.getLastSql() },
            "COMM001",
            e
         );
      }
   }
}
