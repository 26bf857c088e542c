/*
 * Maps rows of the HBRUserVarPpt table to objects holding a user ID, sequence ID and index, rule
 * ID, variable ID and default prompt value. Schema text is written through the inherited repo, and
 * the static createSchema drops and rebuilds the table on a pooled connection. readDB and updateDB
 * move one row between the fields and JDBC in the same column order as Columns. insertRows parses
 * a Vector of six strings into the fields, then writes them through updateDB on an insert
 * statement prepared from Columns.
 */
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

public class DBUserVariablePrompt extends DBTable implements SqlGen, SeedGen{

    static final long serialVersionUID = 1613951313137599168L; 
    public static final String tableName = "HBRUserVarPpt";
    public static final String UserIDColumn = "UserID", SequenceIDColumn = "SequenceID", 
    SequenceIndexColumn = "SequenceIndex", RuleIDColumn = "RuleID", VarIDColumn = "VariableID", 
    DefPromptValueColumn = "DefaultPromptValue";

    private static final String CLASS_NAME = DBUserVariablePrompt.class.getName();
    private static final HBRLogger logger = HBRLogger.getLogger(CLASS_NAME);
    /**
     * The order here must match the parameter order in readDB and updateDB and the element
     * positions read by insertRows, because the insert is prepared from this array.
     */
    public static final DBColumn Columns[] = { new DBColumn("UserID", "VARCHAR", 255, false), new DBColumn("SequenceID", "INTEGER", false), new DBColumn(
    "SequenceIndex", "VARCHAR", 255, false), new DBColumn("RuleID", "INTEGER", false), new DBColumn("VariableID", "INTEGER", false), new DBColumn(
    "DefaultPromptValue", "VARCHAR", 2048, false) };
    /**
     * These are shared static Vectors; this class adds nothing to primaryKeys and adds one entry
     * to uniqueKeys.
     */
    public static Vector primaryKeys = new Vector(), uniqueKeys = new Vector();

    public String userID;
    public int sequenceID;
    public String sequenceIndex;
    public int ruleID; 
    public int variableID; 
    public String defaultPromptValue; 

    static {
	// The unique key spans five columns, leaving out only DefaultPromptValue, which matches the
	// fields compared in equals.
	uniqueKeys.addElement(new String[] {UserIDColumn, SequenceIDColumn, SequenceIndexColumn, RuleIDColumn, VarIDColumn});
    }


    //Constructor

    public DBUserVariablePrompt() {
    }

    public DBUserVariablePrompt(String pname) throws ConnectionException, DatabaseException, ConfigurationException{
        super(pname); 
    } 

    public DBUserVariablePrompt(String pname, String userID, int sequenceID,
    String sequenceIndex, int ruleID, int varID, String defPromptValue)   
    throws ConfigurationException, DatabaseException, ConnectionException 
    {
        super(pname); 
	this.userID = userID; 
 	this.sequenceID = sequenceID;
	this.sequenceIndex = sequenceIndex;
	this.ruleID = ruleID;
	this.variableID = varID;
	this.defaultPromptValue = defPromptValue;
    } 


    //Retrieval methods

    public String getUserID() {
        return userID;
    }

    public int getSequenceID() {
        return sequenceID;
    } 

    public String getSequenceIndex() {
        return sequenceIndex;
    }

    public int getRuleID() {
    	return ruleID;
    }

    public int getVarID() {
        return variableID;
    }

    public String getDefPromptValue() {
        return defaultPromptValue;
    }


    //Schema generation

    public void genDropTableStmt(Writer out) {
	repo.genDropTableStmt(out, tableName);
    } 

    public void genCreateTableStmt(Writer out) {
	repo.genCreateTableStmt(out, tableName, Columns);
    } 

    /**
     * This table defines no index, sequence or stored procedure, so these generators write nothing
     * to out.
     */
    public void genIndexStmt(Writer out) { 
    } 

    public void genDropSeqStmt(Writer out) {
    }

    public void genCreateSeqStmt(Writer out) {
    }

    public void genConstraintsStmt(Writer out) {
	repo.genConstraintsStmt(out, tableName, primaryKeys, uniqueKeys);
    } 


    // Stored Procedure generation
    public void genDropStoredProcStmt(Writer output) {
    }
    public void genStoredProcStmt(Writer output) {
    }
    public void genGrantExecStmt(Writer output) {
    } 

    //Database access methods
 
    protected void readDB(ResultSet rs, int startParam) throws SQLException {

        // startParam is post-incremented after each read, so six consecutive columns are read; a
        // startParam of 1 reads columns 1 to 6.
        userID = rs.getString(startParam++);
	sequenceID = rs.getInt(startParam++);
	sequenceIndex = rs.getString(startParam++);
	ruleID = rs.getInt(startParam++);
        variableID = rs.getInt(startParam++); 
	defaultPromptValue = rs.getString(startParam++); 
    }
    
    protected void updateDB(PreparedStatement ps, int startParam) throws SQLException{
	
        // Binds six parameters in Columns order, then executes at once, so each call runs exactly
        // one update on ps.
        ps.setString(startParam++, userID);
        ps.setInt(startParam++, sequenceID);
        ps.setString(startParam++, sequenceIndex); 
        ps.setInt(startParam++, ruleID);
	ps.setInt(startParam++, variableID); 
        ps.setString(startParam++, defaultPromptValue);

        ps.executeUpdate();

    }
    
    
    /**
     * Fields are separated by commas with no spaces, and the text ends in a newline.
     */
    public String toString() { 
	  
        StringBuilder buf = new StringBuilder();
        buf.append("User ID = " + userID + ",");
        buf.append("Sequence ID = " + sequenceID + ","); 
        buf.append("Sequence Index = " + sequenceIndex + ","); 
        buf.append("Rule ID = " + ruleID + ","); 
        buf.append("Variable ID = " + variableID + ","); 
        buf.append("Default Prompt Value = " + defaultPromptValue + ""); 
        buf.append("\n");
        return buf.toString();
    }


   public static void createSchema(String pname, Properties conf) throws Exception {
        // Declared outside the try so the catch can log the last statement built when something
        // fails.
        String genStmt = "";
        try {
            Repository r = DBUtil.getRepository(pname, conf);
            HBRDBConnectionHandler cmgr = r.getConnMgr();
            Connection con = cmgr.getFreeConnectionFromPool(pname);
	    Statement stmt = null;

            try {
                stmt = con.createStatement();
                // When the table exists, the existence check and the drop are joined into one
                // statement text and run together.
                if(r.tableExists(tableName)) {
                    genStmt = r.checkExistsStatement(tableName);
                    genStmt += r.dropTableStatement(tableName);
                    // Each step runs only when the repository returned non-blank SQL, so a step
                    // with nothing to do is skipped.
                    if(genStmt.trim().length() > 0)
                        r.executeUpdate(stmt, genStmt);
                }

                genStmt = r.createTableStatement(tableName, Columns);
                if(genStmt.trim().length() > 0)
                    r.executeUpdate(stmt, genStmt);
                
                genStmt = r.createpkStmt(tableName, primaryKeys);
                if(genStmt.trim().length() > 0)
                    r.executeUpdate(stmt, genStmt);
             
                // No unique-key constraint is created for database type 5
                if(RepositoryManager.getdbType(pname) != 5) {
	        	genStmt = r.createukStmt(tableName, uniqueKeys);
        	        if(genStmt.trim().length() > 0)
                	    r.executeUpdate(stmt, genStmt);
                }
	    } finally {
                if(stmt != null)
                    stmt.close();
                cmgr.closeConnection(con);
            }
        }
        catch(Exception e) {
            logger.warningStackExit("DB035", new Object[]{genStmt}, "COMM001", e);
            // The exception is logged with the failing statement and then rethrown to the caller.
            throw e;
        }
    }

    public void deleteAllRows() throws ConnectionException, DatabaseException {
        DBUtil.deleteAllRows(poolName, connMgr, repo, tableName);
    }

    /**
     * Expects at least six String elements. A blank user ID, sequence ID, rule ID or variable ID
     * leaves that field at its current value, so with values "u1", " 3 ", "a", "", "7", "x" the
     * ruleID from a previous call or the constructor is written again.
     */
    public void insertRows(Vector values) {
        try {
            Connection con = connMgr.getFreeConnectionFromPool(poolName);
            PreparedStatement ps = null;
            try {
                ps = repo.prepareInsert(con, tableName, Columns);
                String value = (String)values.elementAt(0);
		if(value.trim().length() > 0)
		{
                    userID = value.trim();
		}
                value = (String)values.elementAt(1);
                if(value.trim().length() > 0)
                {
                    // The value is trimmed before parsing, so " 3 " gives 3; non-numeric text
                    // throws NumberFormatException, which the outer catch logs.
                    sequenceID = Integer.valueOf(value.trim());
                }
                value = (String)values.elementAt(2);
		// The sequence index and default prompt value are stored as given, without trimming or a
		// blank check.
		sequenceIndex = value;
                value = (String)values.elementAt(3);
                if(value.trim().length() > 0)
                {
                    ruleID = Integer.valueOf(value.trim());
                }
                value = (String)values.elementAt(4);
                if(value.trim().length() > 0)
                {
                    variableID = Integer.valueOf(value.trim());
                }
                value = (String)values.elementAt(5);
		defaultPromptValue = value;

                // Parameters start at 1 because the insert was prepared with all six Columns in
                // order.
                updateDB(ps, 1);
            } finally {
                if(ps != null)
                    ps.close();
                connMgr.closeConnection(con);
            }
        }
        catch(Exception e){
            // The exception is only logged, so the caller is not told that the row was not
            // inserted.
            logger.warningStackExit("DB035", new Object[]{repo.getLastSql()}, "COMM001", e);
        }

    }

    /**
     * Compares the five unique-key fields and ignores defaultPromptValue; a null userID or
     * sequenceIndex on this object throws NullPointerException.
     */
    public boolean equals(Object obj) {

        if (!(obj instanceof DBUserVariablePrompt))
            return false;
        DBUserVariablePrompt obj1 = (DBUserVariablePrompt) obj;
        return userID.equals(obj1.userID) && (sequenceID == obj1.sequenceID) && sequenceIndex.equals(obj1.sequenceIndex)
	&& (ruleID == obj1.ruleID) && (variableID == obj1.variableID);
    }
}
