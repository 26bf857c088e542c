/*
 * Builds the where clause of a query over repository objects one condition at a time, for a caller
 * that reads the result through getStr or toString. Each setter adds " where " before the first
 * condition and " and " before every later one, tracked by whereAppend, so conditions are only
 * joined by AND. The Sql helper renders text and integer conditions. LastModified conditions are
 * written as raw comparisons, with the timestamp formatted by the repository opened in the
 * constructor. reset clears both the text and the flag so the filter can be reused.
 */
package com.brinera.hbr.db.ver40;

import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.db.Repository;
import com.brinera.hbr.db.RepositoryManager;
import com.brinera.hbr.db.Sql;
import com.brinera.hbr.excp.ConfigurationException;
import com.brinera.hbr.excp.ExceptionSeverity;

import java.sql.Timestamp;

public class ODBFilter
{
   //-------------------------------------------------------------
   // Private Data
   //-------------------------------------------------------------

   private Sql sql;
   /**
    * Used only to format timestamps for the LastModified conditions.
    */
   private Repository repo = null;
   /**
    * False until the first condition is added; it decides between the " where " and " and "
    * prefixes.
    */
   private boolean whereAppend = false;
   private static final String CLASS_NAME = ODBFilter.class.getName();
   private static final HBRLogger logger = HBRLogger.getLogger(CLASS_NAME);

   //-------------------------------------------------------------
   // Constructors
   //-------------------------------------------------------------

   public ODBFilter(String name) throws ConfigurationException
   {

      sql = new Sql(100);
      String methodName = "DBFilter()";
      logger.entering(CLASS_NAME, methodName);
      try
      {
         // Any failure creating the repository is logged and rethrown as a severe
         // ConfigurationException with code DB038.
         repo = RepositoryManager.createRepository(name);
      }
      catch (Exception ex)
      {
         logger.severe(CLASS_NAME, methodName, "DB038");
         logger.logStackTrace(CLASS_NAME,methodName,"COMM001",ex);
         logger.exiting(CLASS_NAME, methodName);
         throw new ConfigurationException("DB038",null,ExceptionSeverity.SEVERE,ex);
      }
   }

   /**
    * Example: setNamePrefix("a") followed by setOwner(3) yields " where ", the begins-with
    * condition on Name, " and ", then the Owner equality.
    */
   public void setNamePrefix(String value)
   {
      if (!whereAppend)
      {
         sql.append(" where ");
         whereAppend = true;
      }
      else
         sql.append(" and ");
      sql.appendBeginsWith("Name", value, true);
   }

   public void setNameSuffix(String value)
   {
      if (!whereAppend)
      {
         sql.append(" where ");
         whereAppend = true;
      }
      else
         sql.append(" and ");
      sql.appendEndsWith("Name", value, true);
   }

   public void setNameContains(String value)
   {
      if (!whereAppend)
      {
         sql.append(" where ");
         whereAppend = true;
      }
      else
         sql.append(" and ");
      sql.appendContains("Name", value, true);
   }

   public void setNameEquals(String value)
   {
      if (!whereAppend)
      {
         sql.append(" where ");
         whereAppend = true;
      }
      else
         sql.append(" and ");
      sql.appendEqual("Name", value, true);
   }

   /**
    * Description conditions pass false as the last argument to Sql, where the Name conditions pass
    * true.
    */
   public void setDescPrefix(String value)
   {
      if (!whereAppend)
      {
         sql.append(" where ");
         whereAppend = true;
      }
      else
         sql.append(" and ");
      sql.appendBeginsWith("Description", value, false);
   }

   public void setDescSuffix(String value)
   {
      if (!whereAppend)
      {
         sql.append(" where ");
         whereAppend = true;
      }
      else
         sql.append(" and ");
      sql.appendEndsWith("Description", value, false);
   }

   public void setDescContains(String value)
   {
      if (!whereAppend)
      {
         sql.append(" where ");
         whereAppend = true;
      }
      else
         sql.append(" and ");
      sql.appendContains("Description", value, false);
   }

   public void setDescEquals(String value)
   {
      if (!whereAppend)
      {
         sql.append(" where ");
         whereAppend = true;
      }
      else
         sql.append(" and ");
      sql.appendEqual("Description", value, false);
   }

   public void setModifiedBy(int ModifiedBy)
   {
      if (!whereAppend)
      {
         sql.append(" where ");
         whereAppend = true;
      }
      else
         sql.append(" and ");
      sql.appendEqual("ModifiedBy", ModifiedBy);
   }

   /**
    * The timestamp is inserted as the text returned by convertTimeToString, so its form depends on
    * the repository; this setter and the four that follow differ only in the operator: <, <=, =, >
    * and >=.
    */
   public void setModifiedBefore(Timestamp value)
   {
      if (!whereAppend)
      {
         sql.append(" where ");
         whereAppend = true;
      }
      else
         sql.append(" and ");
      sql.append("LastModified < " + repo.convertTimeToString(value));
   }

   public void setModifiedOnBefore(Timestamp value)
   {
      if (!whereAppend)
      {
         sql.append(" where ");
         whereAppend = true;
      }
      else
         sql.append(" and ");
      sql.append("LastModified <= " + repo.convertTimeToString(value));
   }

   public void setModifiedOn(Timestamp value)
   {
      if (!whereAppend)
      {
         sql.append(" where ");
         whereAppend = true;
      }
      else
         sql.append(" and ");
      sql.append("LastModified = " + repo.convertTimeToString(value));
   }

   public void setModifiedAfter(Timestamp value)
   {
      if (!whereAppend)
      {
         sql.append(" where ");
         whereAppend = true;
      }
      else
         sql.append(" and ");
      sql.append("LastModified > " + repo.convertTimeToString(value));
   }

   public void setModifiedOnAfter(Timestamp value)
   {
      if (!whereAppend)
      {
         sql.append(" where ");
         whereAppend = true;
      }
      else
         sql.append(" and ");
      sql.append("LastModified >= " + repo.convertTimeToString(value));
   }

   public void setLockedBy(int LockedBy)
   {
      if (!whereAppend)
      {
         sql.append(" where ");
         whereAppend = true;
      }
      else
         sql.append(" and ");
      sql.appendEqual("LockedBy", LockedBy);
   }

   public void setLocked(boolean value)
   {
      if (!whereAppend)
      {
         sql.append(" where ");
         whereAppend = true;
      }
      else
         sql.append(" and ");
      sql.appendEqual("IsLocked", value);
   }

   /**
    * Returns the filter's own Sql object, so setters or reset called later change what the caller
    * holds.
    */
   public Sql getStr()
   {
      return sql;
   }

   public String toString()
   {
      return sql.toString();
   }

   /**
    * After reset the next setter starts again with " where ".
    */
   public void reset()
   {
      sql.reset();
      whereAppend = false;
   }

   public void setOwner(int owner)
   {
      if (!whereAppend)
      {
         sql.append(" where ");
         whereAppend = true;
      }
      else
         sql.append(" and ");
      sql.appendEqual("Owner", owner);
   }
}
