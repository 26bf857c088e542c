package com.brinera.hbr.db.ver40;

import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.core.RepoObjTypes;
import com.brinera.hbr.db.Sql;
import com.brinera.hbr.db.ver40.beans.OCoreBean;
import com.brinera.hbr.db.ver40.beans.OFilterBean;
import com.brinera.hbr.db.ver40.beans.OMacroBean;
import com.brinera.hbr.db.ver40.beans.ORuleBean;
import com.brinera.hbr.db.ver40.beans.OVariableBean;
import com.brinera.hbr.excp.ConfigurationException;
import com.brinera.hbr.excp.ConnectionException;
import com.brinera.hbr.excp.DataException;
import com.brinera.hbr.excp.DatabaseException;
import com.brinera.hbr.excp.ExceptionSeverity;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Specialized DB Object allowing browsing functionality.
 */
public class ODBRules extends ODBTable
{
	private static final String CLASS_NAME = ODBRules.class.getName();
	private static final HBRLogger logger = HBRLogger.getLogger(CLASS_NAME);

	/**
	 * Constructor of the ODBRules.
	 *
	 * @param poolName	Name of pool to use for data retrieval
	 * @throws ConfigurationException
	 * @throws ConnectionException
	 * @throws DatabaseException
	 */
	public ODBRules(String poolName) throws ConfigurationException,DatabaseException, ConnectionException{
		super(poolName);
	}



	/**
	 * Lists rules through the shared repository-object columns on the Rules table, narrowed by the
	 * filter.
	 */
	public OCoreBean[] getRules(OFilterBean filter) throws ConnectionException, ConfigurationException, DatabaseException{
		return ODBUtil.getCoreBeans(poolName, connMgr, repo,
				"Rules", ODBRepositoryObject.Columns, filter);
	}

	/**
	 * Loads one rule by primary key. Because the catch below takes any Exception, the DB027
	 * DataException for a missing row reaches the caller wrapped in a DatabaseException with
	 * DB035.
	 */
	public ORuleBean getRuleForBrowsing(int id) throws ConnectionException,
	ConfigurationException, DataException, DatabaseException {
		String methodName = "getRule()";
		logger.entering(CLASS_NAME, methodName);

		// connection for fetching object data
		Connection cn = connMgr.getFreeConnectionFromPool(poolName);

		// Holds only the where clause; the table name and columns go to repo.select separately.
		Sql sql = new Sql(200);
		sql.append(" where ");

		// primary key value as a filter
		sql.appendEqual("ID", id);

		ResultSet rs = null;
		ODBRule rule;
		try {

			Statement stmt = null;
			try {
				stmt = cn.createStatement();

				// select data for object
				rs = repo.select(stmt,
						"Rules", ODBRule.Columns, sql);

				if (rs.next()) {
					// initialize object's state from result set
					rule = new ODBRule(poolName);
					rule.readDB(rs, 1);
				} else {
					logger.warning(CLASS_NAME, methodName,
							"DB027", new Object[] {new Integer(id)});
					logger.exiting(CLASS_NAME, methodName);

					throw new DataException("DB027", new Object[] {
							new Integer(id) });
				}
			} finally {
				// The statement and connection are released before the bean is built, whether or
				// not a row was found.
				if (stmt != null) stmt.close();
				connMgr.closeConnection(cn);
			}
		} catch (Exception ex) {
			logger.warning(CLASS_NAME, methodName,
					"DB035", new Object[] {repo.getLastSql()});
			logger.logStackTrace(CLASS_NAME, methodName, "COMM001", ex);
			logger.exiting(CLASS_NAME, methodName);

			throw new DatabaseException("DB035", new Object[] {
					repo.getLastSql() }, ExceptionSeverity.WARNING, ex);

		}

		logger.exiting(CLASS_NAME, methodName);

		return rule.getRuleBean();
	}


	/**
	 * Works in two phases: all link rows are read and the connection returned first, then each
	 * macro is loaded through its own ODBMacros.
	 */
	public OMacroBean[]  getMacrosInRule(int ruleID) throws ConnectionException,DatabaseException, ConfigurationException, DataException{
		String methodName = "getMacrosInRule()";
		logger.entering(CLASS_NAME, methodName);

		// connection for fetching object data
		Connection cn = connMgr.getFreeConnectionFromPool(poolName);

		Sql sql = new Sql(500);
		sql.append(" where ");

		// rule id as a filter
		sql.appendEqual("RuleID", ruleID);

		ResultSet rs = null;
		Vector macroBeans = new Vector();

		Vector thisRulesLinks = new Vector();
		ODBRuleMacroLink ruleMacroLink = null;
		try {

			Statement stmt = null;
			try {
				stmt = cn.createStatement();

				// select data for object
				rs = repo.select(stmt,
						"RulesMacrosLink", ODBRuleMacroLink.Columns, sql);

				while (rs.next()) {
					// initialize object's state from result set
					ruleMacroLink = new ODBRuleMacroLink(poolName, 0, 0);
					ruleMacroLink.readDB(rs, 1);

					thisRulesLinks.add(ruleMacroLink);
				}
			} finally {
				if (stmt != null) stmt.close();
				connMgr.closeConnection(cn);
			}

			// now for each macro link found above, get the macro bean
			Enumeration macroLinks = thisRulesLinks.elements();

			while (macroLinks.hasMoreElements()){
				ruleMacroLink = (ODBRuleMacroLink) macroLinks.nextElement();

				ODBMacros odbMacros = new ODBMacros(poolName);
				try {
					// Any failure for one macro, even an Error, drops just that macro, so the
					// result can be shorter than the link count or empty.
					OMacroBean macroBean = odbMacros.getMacroForBrowsing(ruleMacroLink.getMacroID());
					macroBeans.addElement(macroBean);
				}catch (Throwable t){
					//eat it - ignore and go on
				}
			}
		} catch (SQLException ex) {
			logger.warning(CLASS_NAME, methodName,
					"DB035", new Object[] {repo.getLastSql()});
			logger.logStackTrace(CLASS_NAME, methodName, "COMM001", ex);
			logger.exiting(CLASS_NAME, methodName);

			throw new DatabaseException("DB035", new Object[] {
					repo.getLastSql() }, ExceptionSeverity.WARNING, ex);

		}

		logger.exiting(CLASS_NAME, methodName);

		// Order follows the order in which link rows came back; the filter sets no ordering.
		return (OMacroBean [])macroBeans.toArray(new OMacroBean[0]);
	}

	/**
	 * Same two-phase pattern as getMacrosInRule: links are read and the connection returned before
	 * any variable is loaded.
	 */
	public OVariableBean[]  getVarsInRule(int ruleID) throws ConnectionException,DatabaseException, ConfigurationException,DataException{
		String methodName = "getVarsInRule()";
		logger.entering(CLASS_NAME, methodName);

		// connection for fetching object data
		Connection cn = connMgr.getFreeConnectionFromPool(poolName);

		Sql sql = new Sql(500);
		sql.append(" where ");

		// rule id as a filter
		sql.appendEqual(ODBRuleVarLink.RuleIDColumn, ruleID);

		ResultSet rs = null;
		Vector varBeans = new Vector();

		Vector thisRulesLinks = new Vector();

		ODBRuleVarLink ruleVarLink = null;
		try {

			Statement stmt = null;
			try {
				stmt = cn.createStatement();

				// select data for object
				rs = repo.select(stmt,
						ODBRuleVarLink.tableName, ODBRuleVarLink.Columns, sql);

				while (rs.next()) {
					// initialize object's state from result set
					ruleVarLink = new ODBRuleVarLink(poolName, 0, 0);
					ruleVarLink.readDB(rs, 1);

					thisRulesLinks.add(ruleVarLink);
				}
			} finally {
				if (stmt != null) stmt.close();
				connMgr.closeConnection(cn);
			}

			// now for each variable link found above, get the variable bean
			Enumeration varLinks = thisRulesLinks.elements();

			while (varLinks.hasMoreElements()){
				ruleVarLink = (ODBRuleVarLink) varLinks.nextElement();

				ODBVariables odbVar = new ODBVariables(poolName);
				try {
					// A variable that fails to load is dropped without logging, so the result may
					// hold fewer beans than links.
					OVariableBean varBean = odbVar.getVarForBrowsing(ruleVarLink.getVariableID());
					varBeans.addElement(varBean);
				}catch (Throwable t){
					//eat it - ignore and go on
				}

			}
		} catch (SQLException ex) {
			logger.warning(CLASS_NAME, methodName,
					"DB035", new Object[] {repo.getLastSql()});
			logger.logStackTrace(CLASS_NAME, methodName, "COMM001", ex);
			logger.exiting(CLASS_NAME, methodName);

			throw new DatabaseException("DB035", new Object[] {
					repo.getLastSql() }, ExceptionSeverity.WARNING, ex);

		}

		logger.exiting(CLASS_NAME, methodName);

		return (OVariableBean [])varBeans.toArray(new OVariableBean[0]);
	}
	

	
	/**
	 * Closes a rule
	 *
	 * @param id 	unique id of rule to be closed
	 * @exception DatabaseException
	 * @exception DataException
	 * @exception ConnectionException
	 * @exception ConfigurationException
	 */
	public void closeRule(int id) throws DatabaseException, DataException,ConnectionException, ConfigurationException{
		ODBUtil.closeRepoObj(poolName, connMgr, repo, getRepoObj(id), "Rules");
	}

	/**
	 * Retrieves a rule by id from the repository
	 * @param  id     Id of the item to be retrieved
	 * @return the item bean
	 * @exception ConnectionException
	 * @exception ConfigurationException
	 * @exception DataException
	 * @exception DatabaseException
	 */
	public OCoreBean getRepoObj(int id) throws ConnectionException,
	ConfigurationException, DataException, DatabaseException {
	    return ODBUtil.getRepoObj(poolName, connMgr, repo, "Rules", id, RepoObjTypes.Rules);
	}


	/**
	 * Retrieves a rule by id from the repository using the given connection
	 * @param  id     Id of the item to be retrieved
	 * @param  cqry   Connection to query with
	 * @return the item bean
	 * @exception ConnectionException
	 * @exception ConfigurationException
	 * @exception DataException
	 * @exception DatabaseException
	 */
	public OCoreBean getRepoObj(int id, Connection cqry) throws ConnectionException,
	ConfigurationException, DataException, DatabaseException {
	    return ODBUtil.getRepoObj(poolName, cqry, repo, "Rules", id, RepoObjTypes.Rules);
	}

	/**
	 * Retrieves a rule by name from the repository
	 * @param  name   Name of the item to be retrieved
	 * @return the individual item bean
	 * @exception ConnectionException
	 * @exception ConfigurationException
	 * @exception DataException
	 * @exception DatabaseException
	 */
	public OCoreBean getRepoObj(String name) throws ConnectionException,
	ConfigurationException, DataException, DatabaseException {
	    return ODBUtil.getRepoObj(poolName, connMgr, repo, "Rules", name, RepoObjTypes.Rules);
	}

    /*********************************************************************************
     * Processing functions
     *********************************************************************************/
    /**
     * Constructs filter for user variable prompts. Only the criteria that are set are added.
	 * @param	userID				User ID to filter by, if positive
	 * @param  	sequenceID 			Sequence ID to filter by, if not negative
	 * @param	sequenceIndex		Optional sequence index
	 * @param	ruleID				Rule ID to filter by, if positive
	 * @param	variableID			Variable ID to filter by, if positive
     * @return filter for user variable prompts
     */
     private Sql getUserVariablePromptFilter(int userID, int sequenceID, String sequenceIndex, int ruleID, int variableID) {
		 Sql filter = null;
 	    filter = new Sql(1000);
 	    // Decides whether the next criterion opens the clause with " where " or joins with " and
 	    // ". For example userID 5, sequenceID -1 and ruleID 3 give a where on UserID and an and on
 	    // RuleID. With nothing set, the filter stays empty.
 	    boolean somethingAdded = false;
 	    if (userID > 0) {
	        filter.append(" where ");
	        filter.appendEqual("UserID", userID);
	        somethingAdded = true;
		 }

 	    // Unlike the other IDs, zero counts as a set sequence ID; only negative values skip it.
 	    if (sequenceID >= 0) {
			 if (somethingAdded)
				 filter.append(" and ");
			 else {
		        filter.append(" where ");
				somethingAdded = true;
			 }
 	       filter.appendEqual("SequenceID", sequenceID);
 	    }
 	    // A null, empty or single-space index means no filter on SequenceIndex.
 	    if (sequenceIndex != null && sequenceIndex.length() > 0 && !sequenceIndex.equals(" ")) {
			 if (somethingAdded)
				 filter.append(" and ");
			 else {
		        filter.append(" where ");
				somethingAdded = true;
			 }
 	       filter.appendEqual("SequenceIndex", sequenceIndex, false);
 	    }

 	    if (ruleID > 0) {
			 if (somethingAdded)
				 filter.append(" and ");
			 else {
		        filter.append(" where ");
				somethingAdded = true;
			 }
 	       filter.appendEqual("RuleID", ruleID);
 	    }

 	    if (variableID > 0) {
			 if (somethingAdded)
				 filter.append(" and ");
			 else {
		        filter.append(" where ");
				somethingAdded = true;
			 }
 	       filter.appendEqual("VariableID", variableID);
 	    }

 	    return filter;
	}

	/**
	 * Returns prompts matching every criterion that is set; when none is set, the empty filter
	 * selects all rows of UserVarPrompt.
	 */
	public ODBUserVariablePrompt[]  getUserVariablePrompt(int userID, int sequenceID, String sequenceIndex, int ruleID, int variableID) throws ConnectionException,DatabaseException, ConfigurationException{
	    logger.entering();
		Vector userPrompts = new Vector();
 	    Connection cn =  connMgr.getFreeConnectionFromPool(poolName);

 	    // filter for the user variable prompts
 	    Sql userVariablePromptFilter = getUserVariablePromptFilter(userID, sequenceID, sequenceIndex, ruleID,  variableID);

 	    ResultSet rs = null;

 	    try {
		 	Statement stmt = null;

		 	try{
			    stmt = cn.createStatement();
			    rs = repo.select(stmt, "UserVarPrompt", ODBUserVariablePrompt.Columns, userVariablePromptFilter);

			    ODBUserVariablePrompt varPrompt = null;
			    while (rs.next()) {
	                varPrompt = new ODBUserVariablePrompt(poolName);
	                varPrompt.readDB(rs,1);
	                userPrompts.addElement(varPrompt);
			    }

			} finally {
				if (stmt != null) stmt.close();
			 	connMgr.closeConnection(cn);
			}
   	    } catch (Exception ex) {
          logger.warningStackExit("DB035", new Object[] {repo.getLastSql()},"COMM001", ex);
          throw new DatabaseException("DB035", new Object[] {repo.getLastSql()}, ExceptionSeverity.WARNING, ex);
        }

    	logger.exiting();
		return (ODBUserVariablePrompt [])userPrompts.toArray(new ODBUserVariablePrompt[0]);
	}


}
