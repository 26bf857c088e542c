/*
 * Represents one row of the RulesSeqLink table, which places an element at a numbered position
 * within a sequence. readDB fills the four fields from a result set and updateDB binds them to a
 * prepared statement, and both walk the columns in the order of Columns. The static getMaxIndex
 * query reports the highest position used in one sequence, on a pooled connection that it hands
 * back to the pool before leaving.
 */
package com.brinera.hbr.db.ver40;

import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.db.DBColumn;
import com.brinera.hbr.db.HBRDBConnectionHandler;
import com.brinera.hbr.db.Repository;
import com.brinera.hbr.db.Sql;
import com.brinera.hbr.excp.ConfigurationException;
import com.brinera.hbr.excp.ConnectionException;
import com.brinera.hbr.excp.DatabaseException;
import com.brinera.hbr.excp.ExceptionSeverity;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

/**
 * Link table between the sequence and rules and macros
 */
 public class ODBRuleSeqLink extends ODBTable
 {
	 public static final String tableName = "RulesSeqLink";
	 public static final String ElementIDColumn = "ElementID";
	 public static final String SequenceIDColumn = "SequenceID";
	 public static final String SequenceIndexColumn = "SequenceIndex";
	 public static final String IsRuleColumn = "IsRule";

	 /**
	  * readDB and updateDB depend on this order: ElementID, SequenceID, SequenceIndex and IsRule
	  * at consecutive positions.
	  */
	 public static final DBColumn[] Columns = {
			new DBColumn(ElementIDColumn, "INTEGER", false),
			new DBColumn(SequenceIDColumn, "INTEGER", false),
			new DBColumn(SequenceIndexColumn, "INTEGER", false),
			new DBColumn(IsRuleColumn, "TINYINT", false)
	 };

	 public static Vector primaryKeys = new Vector();

	 public static Vector uniqueKeys = new Vector();


	 static
	 {
		 // SequenceID together with SequenceIndex is unique, so a position in a sequence holds at
		 // most one element.
		 uniqueKeys.addElement(new String[] {SequenceIDColumn, SequenceIndexColumn});
	 }

	 private static final String CLASS_NAME = ODBRuleSeqLink.class.getName();
	 private static final HBRLogger logger = HBRLogger.getLogger(CLASS_NAME);

	 private int elementID;
	 private int sequenceID;
	 private int sequenceIndex;
	 private boolean isRule;

	 public ODBRuleSeqLink (String poolName, int eID, int sID, int sInd, boolean isR) throws ConfigurationException, DatabaseException,ConnectionException
	 {
		super(poolName);
		elementID = eID;
		sequenceID = sID;
		sequenceIndex = sInd;
		isRule = isR;
	 }

	 /**
	  * The fields stay at 0 and false until readDB fills them.
	  */
	 public ODBRuleSeqLink (String poolName)
		 throws ConfigurationException, DatabaseException, ConnectionException
	 {
		super(poolName);
	 }

	 public int getElementID()
	 {
	   return elementID;
	 }

	 public int getSequenceID()
	 {
	   return sequenceID;
	 }

	 public int getSequenceIndex()
	 {
	   return sequenceIndex;
	 }

	 public boolean isRule()
	 {
	   return isRule;
	 }

	 /**
	  * Returns, for example, 5 when a sequence's links sit at indexes 1, 2 and 5. max() over no
	  * matching rows still gives one row holding SQL NULL, which getInt reads as 0, so an empty
	  * sequence also yields 0. SQL errors are logged and rethrown as a DatabaseException carrying
	  * the last SQL text.
	  */
	 public static int getMaxIndex(String poolName, Repository repo, int sequenceID) throws ConfigurationException, ConnectionException, DatabaseException
	 {
		String methodName = "getMaxIndex()";
		logger.entering(CLASS_NAME, methodName);

		// connection for fetching objects
		HBRDBConnectionHandler conMgr = repo.getConnMgr();
		Connection cn = conMgr.getFreeConnectionFromPool(poolName);

		Sql sqlText = new Sql(200);
		sqlText.append("select ");
		sqlText.append("max");
		sqlText.append('(');
		sqlText.append(SequenceIndexColumn);
		sqlText.append(')');
		sqlText.append(" from ");
		sqlText.append(tableName);
		sqlText.append(" where ");

		sqlText.appendEqual(SequenceIDColumn, sequenceID);

		ResultSet rs = null;
		try {
			Statement stmt;
			try {
				stmt = cn.createStatement();
			} catch (SQLException e) {
				// The finally block below is not yet in effect, so the connection is released here
				// before the outer catch wraps the error.
				conMgr.closeConnection(cn);
				throw e;
			}
			try {
				rs = repo.executeQuery(stmt, sqlText.toString());

				// the query yields a single row holding the highest index
				if ( !rs.next() ) {
				  return 0;
				} else {
				   int maxIndex = rs.getInt(1);
				   logger.exiting(CLASS_NAME, methodName);
				   return maxIndex;
				}
			} finally {
				// Runs on both return paths and on failure, so the connection goes back to the
				// pool each time.
				stmt.close();
				conMgr.closeConnection(cn);
			}
		} catch (SQLException e) {
			logger.warning(CLASS_NAME, methodName, "DB035", new Object[] {repo.getLastSql()});
			logger.logStackTrace(CLASS_NAME, methodName, "COMM001", e);
			logger.exiting(CLASS_NAME, methodName);
			throw new DatabaseException("DB035", new Object[] {repo.getLastSql()}, ExceptionSeverity.WARNING,e);
		}
	 }


	 /**
	  * Process retrieved record to initialize link properties
	  *
	  * @param  rs	 Record set with retrieved link
	  * @param  colOffset Column offset to start processing data from
	  */
	 protected void readDB(ResultSet rs, int colOffset)
	  throws SQLException
	 {
		// colOffset is a 1-based JDBC column index; starting from offset 1 this reads columns 1 to
		// 4, with IsRule read as a boolean from its TINYINT column.
		elementID = rs.getInt(colOffset++);
		sequenceID = rs.getInt(colOffset++);
		sequenceIndex = rs.getInt(colOffset++);
		isRule = rs.getBoolean(colOffset++);
	 }

	 /**
	  * Update link data in DB - both insert and update are handled here
	  *
	  * @throws SQLException on database errors
	  */
	 protected void updateDB(PreparedStatement upd, int colOffset) throws SQLException
	 {
		// Binds parameters colOffset to colOffset+3 in Columns order and executes at once, so any
		// other parameters the statement needs must be set beforehand.
		upd.setInt(colOffset++, elementID);
		upd.setInt(colOffset++, sequenceID);
		upd.setInt(colOffset++, sequenceIndex);
		upd.setBoolean(colOffset++, isRule);
		upd.executeUpdate();
	 }

	 public String toString()
	 {
	   StringBuilder sb = new StringBuilder();
	   // Produces, for example, "Element ID = 7,Sequence ID = 3,Sequence Index = 2,Is Rule =
	   // true," followed by a newline.
	   sb.append("Element ID = ").append(elementID);
	   sb.append(",");
	   sb.append("Sequence ID = ").append(sequenceID);
	   sb.append(",");
	   sb.append("Sequence Index = ").append(sequenceIndex);
	   sb.append(",");
	   sb.append("Is Rule = ").append(isRule);
	   sb.append(",");
	   sb.append("\n");
	   return sb.toString();

	 }
 }
