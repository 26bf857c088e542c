/*
 * Represents one row of the HBRRulesSeqLink table, which places an element ID at position
 * sequenceIndex within sequence sequenceID and stores an IsRule flag as a TINYINT. The row values
 * live in public fields that readDB, updateDB and insertRows read and write in the column order of
 * Columns. The static getMaxIndex queries the highest position already used in a sequence, and
 * equals and hashCode treat two links as the same when they occupy the same position, matching the
 * table's unique key. Schema creation, DDL generation and seed loading follow the same pattern as
 * the other link tables, using repo, connMgr and poolName from DBTable.
 */
package com.brinera.hbr.db;

import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.excp.ConfigurationException;
import com.brinera.hbr.excp.ConnectionException;
import com.brinera.hbr.excp.DatabaseException;
import com.brinera.hbr.excp.ExceptionSeverity;

import java.io.Writer;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

/**
 * This class provides an interface for manipulating relations
 * between rules/macros and sequences.
 *
 *
 */
public class DBRuleSeqLink extends DBTable implements SqlGen, SeedGen{

	static final long serialVersionUID = -1127257366997652134L;

	public  static final String tableName="HBRRulesSeqLink";

	//Columns

    public  static final String ElementIDColumn="ElementID";

    public  static final String SequenceIDColumn="SequenceID";

    public  static final String SequenceIndexColumn="SequenceIndex";

    public  static final String IsRuleColumn="IsRule";

	private static final String CLASS_NAME = DBRuleSeqLink.class.getName();
	private static final HBRLogger logger = HBRLogger.getLogger(CLASS_NAME);

	public static final DBColumn Columns[]= {
		new DBColumn(ElementIDColumn,"INTEGER",false),
		new DBColumn(SequenceIDColumn,"INTEGER",false),
		new DBColumn(SequenceIndexColumn,"INTEGER",false),
		new DBColumn(IsRuleColumn,"TINYINT",false)
	};

	public static Vector primaryKeys = new Vector();
	public static Vector uniqueKeys = new Vector();

	static {
		// Only one element may occupy a given index within a sequence; no primary key is defined.
		uniqueKeys.addElement(new String [] { SequenceIDColumn, SequenceIndexColumn} );
	}

	public int elementID;
	public int sequenceID;
	public int sequenceIndex;
	public boolean isRule;

	/**
	 * This constructor passes no pool name to DBTable.
	 */
	public DBRuleSeqLink(){}

	public DBRuleSeqLink(String poolName, int elementID, int sequenceID, int sequenceIndex, boolean isRule)
                   throws ConfigurationException,DatabaseException,ConnectionException{
		super(poolName);
		this.elementID = elementID;
		this.sequenceID  = sequenceID;
		this.sequenceIndex = sequenceIndex;
		this.isRule = isRule;
	}

	public DBRuleSeqLink(String poolName) throws ConfigurationException,DatabaseException,ConnectionException {
		super(poolName);
	}

	public int getElementID(){
		return elementID;
	}

	public int getSequenceID(){
		return sequenceID;
	}

	public int getSequenceIndex(){
		return sequenceIndex;
	}

	public boolean isRule(){
		return isRule;
	}

	/**
     * Returns the maximum index of element in the selected sequence.
     */
	public static int getMaxIndex(String poolName, Repository repo,int sequenceID) throws ConfigurationException,ConnectionException,DatabaseException{
			String methodName="getMaxIndex()";
			logger.entering(CLASS_NAME, methodName);
			HBRDBConnectionHandler connMgr = repo.getConnMgr();
			Connection con=connMgr.getFreeConnectionFromPool(poolName);

			Sql sql = new Sql(200);
			sql.append("select ");
			sql.append("max");
			sql.append('(');
			sql.append(SequenceIndexColumn);
			sql.append(')');
			sql.append(" from ");
			sql.append(tableName);
			sql.append(" where ");
			sql.appendEqual(SequenceIDColumn, sequenceID);

			java.sql.Statement statement = null;
			int id=0;
			try {
				try {
					statement = con.createStatement();

					// The connection is borrowed here and returned in the finally block below,
					// before any SQLException reaches the catch.
					ResultSet rs = repo.executeQuery(statement,sql.toString());
					if (rs.next()) {
						// When no row matches, SQL MAX yields NULL and getInt turns that into 0,
						// so an empty sequence reports 0.
						id = rs.getInt(1);
						logger.exiting(CLASS_NAME,methodName);
						return id;
					}
				} finally {
					if (statement != null)
						statement.close();
					connMgr.closeConnection(con);
				}
			}
			catch(SQLException exp){
					logger.warning(CLASS_NAME, methodName, "DB035",new Object[] { repo.getLastSql() });
					logger.logStackTrace(CLASS_NAME, methodName, "COMM001", exp);
					logger.exiting(CLASS_NAME,methodName);
					// An SQLException is logged and rethrown as a DatabaseException carrying the
					// last SQL text.
					throw new DatabaseException("DB035",new Object[] {repo.getLastSql()},ExceptionSeverity.WARNING, exp);
			}

			// Reached only if the query returned no row at all.
			return 0;
	}

	protected void readDB(ResultSet rs,int poffset) throws SQLException {
		int offset = poffset;
		elementID = rs.getInt(offset++);
		sequenceID = rs.getInt(offset++);
		sequenceIndex = rs.getInt(offset++);
		// The TINYINT column is read as a boolean.
		isRule = rs.getBoolean(offset++);
	}

	protected void updateDB(PreparedStatement stmt,int poffset) throws SQLException {
		int offset = poffset;
		stmt.setInt(offset++,elementID);
		stmt.setInt(offset++,sequenceID);
		stmt.setInt(offset++,sequenceIndex);
		// isRule is written with setBoolean into the TINYINT column.
		stmt.setBoolean(offset++,isRule);
		stmt.executeUpdate();
	}

	public String toString() {
		StringBuilder str = new StringBuilder();
		str.append("Element ID = ").append(elementID).append(",");
		str.append("Sequence ID = ").append(sequenceID).append(",");
		str.append("Sequence Index = ").append(sequenceIndex).append(",");
		str.append("Is Rule = ").append(isRule).append(",");
		str.append("\n");
		return str.toString();
	}

    public void genDropTableStmt(Writer writer)  {
    	repo.genDropTableStmt(writer,tableName);
    }

    public void genCreateTableStmt(Writer writer) {
    	repo.genCreateTableStmt(writer,tableName,Columns);
    }

    public void genIndexStmt(Writer writer) {}

	public void genDropSeqStmt(Writer writer) {}

	public void genCreateSeqStmt(Writer writer) {}

    public void genConstraintsStmt(Writer writer) {
        repo.genConstraintsStmt(writer,tableName,primaryKeys,uniqueKeys);
    }

	public void genDropStoredProcStmt(Writer writer) {}

	public void genStoredProcStmt(Writer writer) {}

	public void genGrantExecStmt(Writer writer) {}

	public static void createSchema(String driver,Properties props) throws Exception{

		String defsql ="";
		try {
			Repository repo = DBUtil.getRepository(driver,props);
			HBRDBConnectionHandler connMgr = repo.getConnMgr();
			Connection con = connMgr.getFreeConnectionFromPool(driver);
			java.sql.Statement sqlStatement	= null;
			try {
				sqlStatement = con.createStatement();
				if(repo.tableExists(tableName)) {
					defsql = repo.checkExistsStatement(tableName);
					defsql += repo.dropTableStatement(tableName);
					if(defsql.trim().length()>0) repo.executeUpdate((sqlStatement),defsql);
				}
				defsql = repo.createTableStatement(tableName,Columns);
				if(defsql.trim().length() > 0)
					repo.executeUpdate(sqlStatement,defsql);
				defsql = repo.createpkStmt(tableName,primaryKeys);
				if(defsql.trim().length() > 0)
					repo.executeUpdate(sqlStatement,defsql);
				defsql = repo.createukStmt(tableName,uniqueKeys);
				if(defsql.trim().length() > 0)
					repo.executeUpdate(sqlStatement,defsql);
			} finally {
				if(sqlStatement != null) sqlStatement.close();
				connMgr.closeConnection(con);
			}
	}
	catch(Exception exp) {
		logger.warningStackExit("DB035",new Object[] { defsql },"COMM001",exp);
		throw exp;
	}
	}

	public void deleteAllRows() throws ConnectionException,DatabaseException {
		DBUtil.deleteAllRows(poolName, connMgr, repo, tableName);
	}

	/**
	 * Fields are element ID, sequence ID, index and rule flag, in that order; for example ["4",
	 * "2", "3", "1"] inserts element 4 at index 3 of sequence 2 as a rule.
	 */
	public void insertRows(Vector fields) {
		try {
			Connection con = connMgr.getFreeConnectionFromPool(poolName);
			PreparedStatement stmt = null;
			try {
				stmt  = repo.prepareInsert(con,tableName,Columns);
				String field = (String)fields.elementAt(0);
				// A blank numeric field keeps the value already in the field.
				if(field.trim().length() > 0)
					elementID = Integer.valueOf(field.trim());
				field = (String)fields.elementAt(1);
				if(field.trim().length() > 0)
					sequenceID = Integer.valueOf(field.trim());
				field = (String)fields.elementAt(2);
				if(field.trim().length() > 0)
					sequenceIndex = Integer.valueOf(field.trim());
				field = (String)fields.elementAt(3);
				// Unlike the numeric fields, the flag is always overwritten: only "1" after
				// trimming gives true, and anything else, including blank, gives false.
				if(field.trim().equals("1"))
					isRule = true;
				else
					isRule = false;
				updateDB(stmt,1);
			} finally {
				if (stmt != null)
					stmt.close();
				connMgr.closeConnection(con);
			}
		} catch(Exception exp) {
			// Errors are logged with the last SQL and not rethrown.
			logger.warningStackExit("DB035",new Object[] { repo.getLastSql() },"COMM001",exp);
		}
	}

	/**
	 * Returns true if the given object is a link with the same
	 * sequence ID and sequence index.
	 */

	public boolean equals(Object obj) {
		if(this == obj)
            return true;
		else if(obj instanceof DBRuleSeqLink) {
			DBRuleSeqLink seq = (DBRuleSeqLink)obj;
			// elementID and isRule are ignored, so two links placing different elements in the
			// same slot compare equal.
			if(this.sequenceID == seq.sequenceID &&
			   this.sequenceIndex == seq.sequenceIndex) {
    			return true;
            }
		}
		return false;
	}

	public int hashCode() {
		// Uses the same two fields as equals, keeping equal links in the same hash bucket;
		// sequence 2, index 3 gives 31 * 2 + 3 = 65.
		return 31 * sequenceID + sequenceIndex;
	}
}
