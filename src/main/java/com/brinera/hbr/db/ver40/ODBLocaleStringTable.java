/*
 * Queries the LocaleString table and returns its rows as ODBLocaleString objects. It can fetch all
 * translations of a string ID, one translation by ID and locale, or the row whose value and locale
 * both match. Each method takes a pooled connection, builds a where clause in an Sql buffer and
 * selects ODBLocaleString.Columns. Each row fills an object through readDB from column 1, and a
 * finally block closes the statement and returns the connection. Any exception raised inside the
 * try, including the not-found DataException, is logged and rethrown as DatabaseException code
 * DB035 with the last SQL text.
 */
package com.brinera.hbr.db.ver40;

import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.db.Sql;
import com.brinera.hbr.excp.ConfigurationException;
import com.brinera.hbr.excp.ConnectionException;
import com.brinera.hbr.excp.DataException;
import com.brinera.hbr.excp.DatabaseException;
import com.brinera.hbr.excp.ExceptionSeverity;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;

public class ODBLocaleStringTable extends ODBTable {
  private static final String CLASS_NAME = ODBLocaleStringTable.class.getName();
  private static final HBRLogger logger = HBRLogger.getLogger(CLASS_NAME);

  //**********************************************************************
  public ODBLocaleStringTable(String poolName)
      throws ConfigurationException {
    super(poolName);
  }

  //**********************************************************************
  public ODBLocaleString[] getLocaleStrings(int stringID)
      throws ConnectionException, DatabaseException, ConfigurationException {
    logger.entering();

    Connection conn = connMgr.getFreeConnectionFromPool(poolName);
    Sql sql = null;
    // A stringID of zero or less leaves sql null and passes null to repo.select, so no StringID
    // condition is applied.
    if (stringID > 0) {
        sql = new Sql(1000);
        sql.append(" where ");
        sql.appendEqual(ODBLocaleString.StringIDColumn, stringID);
    }

    ResultSet rs = null;
    Vector v = new Vector();
    try {
      Statement stmt = null;
      try {
        stmt = conn.createStatement();
        rs = repo.select(stmt, ODBLocaleString.tableName, ODBLocaleString.Columns,
                         sql);
        while (rs.next()) {
            ODBLocaleString l = new ODBLocaleString(poolName);
            l.readDB(rs, 1);
            v.addElement(l);
        }
      }
      finally {
        if (stmt != null)
          stmt.close();
        connMgr.closeConnection(conn);
      }

    }
    catch (Exception t) {
      logger.warningStackExit("DB035",
                                           new Object[] {repo.getLastSql()},
                                           "COMM001", t);
      throw new DatabaseException("DB035", new Object[] {repo.getLastSql()},
                                  ExceptionSeverity.WARNING, t);
    }
    logger.exiting();
    // A zero-length array when nothing matches, never null.
    return (ODBLocaleString[])v.toArray(new ODBLocaleString[0]);
  }

  //**********************************************************************
  public ODBLocaleString getLocaleString(int stringID, String locale)
      throws ConnectionException, DatabaseException, ConfigurationException {
    logger.entering();

    Connection conn = connMgr.getFreeConnectionFromPool(poolName);
    Sql sql = new Sql(1000);
    sql.append(" where ");
    sql.appendEqual(ODBLocaleString.StringIDColumn, stringID);
    sql.append(" and ");
    sql.appendEqual(ODBLocaleString.LocaleColumn, locale, false);

    ResultSet rs = null;
    ODBLocaleString l = new ODBLocaleString(poolName);
    try {
      Statement stmt = null;
      try {
        stmt = conn.createStatement();
        rs = repo.select(stmt, ODBLocaleString.tableName, ODBLocaleString.Columns,
                         sql);
          // Only the first row is read, and the unique key on StringID plus Locale allows at most
          // one. The DB046 DataException thrown when nothing matches is caught below, so the
          // caller receives it wrapped as DB035.
          if (rs.next())
              l.readDB(rs, 1);
          else
            throw new DataException("DB046", new Object[] {new Integer(stringID),
            		  					locale});
      }
      finally {
        if (stmt != null)
          stmt.close();
        connMgr.closeConnection(conn);
      }

    }
    catch (Exception t) {
      // Unlike getLocaleStrings, only the warning and exit are logged here, with no stack trace.
      logger.warningExit("DB035",
                                           new Object[] {repo.getLastSql()});
      throw new DatabaseException("DB035", new Object[] {repo.getLastSql()},
                                  ExceptionSeverity.WARNING, t);
    }
    logger.exiting();
    // Never null: the object is created up front and returned only after readDB has filled it.
    return l;
  }

  //**********************************************************************
  public ODBLocaleString getLocaleString(String locale, String value)
	      throws ConnectionException, DatabaseException, ConfigurationException,
	      DataException {
	    logger.entering();
	    Connection conn = connMgr.getFreeConnectionFromPool(poolName);
	    Sql sql = new Sql(1000);
	    sql.append(" where ");
	    // Reverse lookup from text to row: both Value and Locale must match.
	    sql.appendEqual(ODBLocaleString.ValueColumn, value, false);
	    sql.append(" and ");
	    sql.appendEqual(ODBLocaleString.LocaleColumn, locale, false);
	    ResultSet rs = null;
	    ODBLocaleString l = new ODBLocaleString(poolName);
	    try {
	      Statement stmt = null;
	      try {
	        stmt = conn.createStatement();
	        rs = repo.select(stmt, ODBLocaleString.tableName, ODBLocaleString.Columns,
	                         sql);
	        // If several strings share this text in the locale, only the first row returned is
	        // used.
	        if (rs.next())
	          l.readDB(rs, 1);
	        else{
	        	// DB084 is logged here, and the exception then also passes through the catch
	        	// below, which logs DB035 and wraps it, so the caller receives a
	        	// DatabaseException.
	        	logger.warningExit("DB084", new Object[] {value, locale});
	        	throw new DataException("DB084", new Object[] {value, locale});
	        }
	      }
	      finally {
	        if (stmt != null)
	          stmt.close();
	        connMgr.closeConnection(conn);
	      }
	    }
	    catch (Exception t) {
	      logger.warningExit("DB035",
	                                      new Object[] {repo.getLastSql()});
	      throw new DatabaseException("DB035", new Object[] {repo.getLastSql()},
	                                  ExceptionSeverity.WARNING, t);
	    }
	    logger.exiting();
	    return l;
	  }

  //**********************************************************************

}
