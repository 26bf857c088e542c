/*
 * Queries sequence data: sequence rows, their RulesSeqLink element links and their SeqPromptLink
 * prompt rows. Each query takes a connection from the pool, builds a where clause with Sql and
 * selects through the repository. It maps rows with the matching ODB class's readDB from column 1,
 * and in a finally closes the statement and returns the connection. SQL failures are wrapped as
 * DatabaseException DB035 carrying the repository's last SQL text. getRulesInSeq and
 * getElementsInSeq collect all links first and resolve each element through ODBRules or
 * ODBSequences only after the connection is released. getSeqInSeq resolves nested sequences inside
 * its read loop instead.
 */
package com.brinera.hbr.db.ver40;

import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.core.RepoObjTypes;
import com.brinera.hbr.db.Sql;
import com.brinera.hbr.db.ver40.beans.OCoreBean;
import com.brinera.hbr.db.ver40.beans.OFilterBean;
import com.brinera.hbr.db.ver40.beans.OSequenceBean;
import com.brinera.hbr.db.ver40.beans.OSequenceItemBean;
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

public class ODBSequences extends ODBTable {
	private static final String	CLASS_NAME = ODBSequences.class.getName();
	private static final HBRLogger logger = HBRLogger.getLogger(CLASS_NAME);

	public ODBSequences(String poolName) throws ConfigurationException, DatabaseException, ConnectionException {
		super(poolName);
	}
	
	/**
	 * Delegates the filtered listing to ODBUtil. It passes the inherited repository columns, which
	 * currently match ODBSequence.Columns because the local extras are empty.
	 */
	public OCoreBean[] getSequences(OFilterBean filter) throws ConnectionException, ConfigurationException, DatabaseException {
		return ODBUtil.getCoreBeans(poolName, connMgr, repo, ODBSequence.tableName, ODBRepositoryObject.Columns, filter);
	}

	/**
	 * Loads one sequence by ID. A missing row raises DataException DB022 with the ID. Any other
	 * failure becomes DatabaseException DB035.
	 */
	public OSequenceBean getSeqForBrowsing(int seqID) 
		throws ConnectionException, ConfigurationException, DataException, DatabaseException {

		logger.entering();

		// Taken before the try blocks, so if acquiring it fails there is nothing to release.
		Connection conn = connMgr.getFreeConnectionFromPool(poolName);
		Sql where = new Sql(200);
		where.append(" where ");
		where.appendEqual("ID", seqID);
		Statement st = null;
		ResultSet rst = null;
		ODBSequence seq = null;
		// The inner finally releases the statement and connection on every path, including the
		// DB022 throw. Only then does the outer catch sort the exception.
		try {
			try {
				st = conn.createStatement();

				rst = repo.select(st, ODBSequence.tableName, ODBSequence.Columns, where);
				// Only the first row is read. ID is the declared primary key, so at most one row
				// is expected.
				if (rst.next()) {
					seq = new ODBSequence(poolName);
					seq.readDB(rst, 1);
				} else {
					logger.warningExit("DB022", new Object[] { new Integer(seqID) });
					throw new DataException("DB022", new Object[] { new Integer(seqID) });
				}
			} finally {
				if (st != null) st.close();
				connMgr.closeConnection(conn);
			}
		} catch (DataException e) {
			throw e;
		} catch (Exception e) {
			logger.warningStackExit("DB035", new Object[] { repo.getLastSql() }, "COMM001", e);
			throw new DatabaseException("DB035", new Object[] { repo.getLastSql() }, 
																	ExceptionSeverity.WARNING, e);
		}
		logger.exiting();

		// seq is non-null here, because the branch that leaves it null always throws.
		return seq.getSeqBean();
	}

	/**
	 * Returns the rule elements of a sequence as core beans, skipping links that point to nested
	 * sequences. The result follows result-set order, since no order by is added.
	 */
	public OCoreBean[] getRulesInSeq(int seqID)
		throws ConfigurationException, ConnectionException, DataException, DatabaseException {

		logger.entering();

		Connection conn = connMgr.getFreeConnectionFromPool(poolName);
		Sql where = new Sql(500);
		where.append(" where ");
		where.appendEqual("SequenceID", seqID);

		Statement st = null;
		ResultSet rst = null;
		Vector rules = new Vector();
		Vector rsLinks = new Vector();
		try {
			try {
				st = conn.createStatement();
				rst = repo.select(st, "RulesSeqLink", ODBRuleSeqLink.Columns, where);
				// All links are buffered before any lookup, so the element lookups below run after
				// this connection is back in the pool.
				while (rst.next()) {
					ODBRuleSeqLink rs = new ODBRuleSeqLink(poolName);
					rs.readDB(rst, 1);
					rsLinks.add(rs);
				}
			} finally {
				if (st != null) st.close();
				connMgr.closeConnection(conn);
			}
	
			Enumeration en = rsLinks.elements();
			while (en.hasMoreElements()) {
				ODBRuleSeqLink links = (ODBRuleSeqLink) en.nextElement();
				// A fresh ODBRules per rule link performs the lookup by element ID. Non-rule links
				// contribute nothing.
				if (links.isRule()) {
					ODBRules rule = new ODBRules(poolName);
					rules.addElement(rule.getRepoObj(links.getElementID()));
				}
			}
		} catch (SQLException e) {
			logger.warningStackExit("DB035", new Object[] { repo.getLastSql() }, "COMM001", e);
			throw new DatabaseException("DB035", new Object[] { repo.getLastSql() }, 
																	ExceptionSeverity.WARNING, e);
		}
		logger.exiting();
		return (OCoreBean[]) rules.toArray(new OCoreBean[0]);
	}

	/**
	 * Returns the nested sequences of a sequence as core beans. Each is looked up through a new
	 * ODBSequences while this method's statement and connection are still open.
	 */
	public OCoreBean[] getSeqInSeq(int seqID)
		throws ConfigurationException, ConnectionException, DataException, DatabaseException {

		logger.entering();

		Connection conn = connMgr.getFreeConnectionFromPool(poolName);
		Sql where = new Sql(500);
		where.append(" where ");
		where.appendEqual("SequenceID", seqID);

		Statement st = null;
		ResultSet rst = null;
		Vector seqs = new Vector();

		try {
			try {
				st = conn.createStatement();
				rst = repo.select(st, "RulesSeqLink", ODBRuleSeqLink.Columns, where);
				while (rst.next()) {
					ODBRuleSeqLink rs = new ODBRuleSeqLink(poolName);
					rs.readDB(rst, 1);

					// Links with isRule() false are the nested sequences; rule links are ignored
					// here.
					if (!rs.isRule()) {
						ODBSequences seq = new ODBSequences(poolName);
						seqs.addElement(seq.getRepoObj(rs.getElementID()));
					}
				}
			} finally {
				if (st != null) st.close();
				connMgr.closeConnection(conn);
			}
	
		} catch (SQLException e) {
			logger.warningStackExit("DB035", new Object[] { repo.getLastSql() }, "COMM001", e);
			throw new DatabaseException("DB035", new Object[] { repo.getLastSql() }, 
																	ExceptionSeverity.WARNING, e);
		}
		logger.exiting();
		return (OCoreBean[]) seqs.toArray(new OCoreBean[0]);
	}

	/**
	 * Returns every element of a sequence, rule or nested sequence, as an OSequenceItemBean. Each
	 * item pairs the element's core bean with its SequenceIndex, in SequenceIndex order.
	 */
	public OSequenceItemBean[] getElementsInSeq(int seqID)
		throws ConfigurationException, ConnectionException, DataException, DatabaseException {

		logger.entering();

		Connection conn = connMgr.getFreeConnectionFromPool(poolName);
		Sql where = new Sql(500);
		where.append(" where ");
		where.appendEqual("SequenceID", seqID);
		where.append(" order by ");
		where.append("SequenceIndex");

		Statement st = null;
		ResultSet rst = null;
		Vector seqsRules = new Vector();
		Vector rsLinks = new Vector();
		try {
			try {
				st = conn.createStatement();
				rst = repo.select(st, "RulesSeqLink", ODBRuleSeqLink.Columns, where);
				while (rst.next()) {
					ODBRuleSeqLink rs = new ODBRuleSeqLink(poolName);
					rs.readDB(rst, 1);
					rsLinks.add(rs);
				}
			} finally {
				if (st != null) st.close();
				connMgr.closeConnection(conn);
			}
			Enumeration en = rsLinks.elements();
			while (en.hasMoreElements()) {
				ODBRuleSeqLink links = (ODBRuleSeqLink) en.nextElement();
				// Both branches build the same item shape and differ only in which class resolves
				// the element ID. For example, a link to rule 7 yields an item holding rule 7's
				// core bean and that link's index.
				if (links.isRule()) {
					ODBRules rule = new ODBRules(poolName);
					OCoreBean coreBean = rule.getRepoObj(links.getElementID());
					OSequenceItemBean sequenceItemBean = new  OSequenceItemBean();
					sequenceItemBean.setCoreBean(coreBean);
					sequenceItemBean.setSequenceIndex(links.getSequenceIndex());
					seqsRules.addElement(sequenceItemBean);
				} else {
					ODBSequences seq = new ODBSequences(poolName);
					OCoreBean coreBean = seq.getRepoObj(links.getElementID());
					OSequenceItemBean sequenceItemBean = new  OSequenceItemBean();
					sequenceItemBean.setCoreBean(coreBean);
					sequenceItemBean.setSequenceIndex(links.getSequenceIndex());
					seqsRules.addElement(sequenceItemBean);
				}
			}
		} catch (SQLException e) {
			logger.warningStackExit("DB035", new Object[] { repo.getLastSql() }, "COMM001", e);
			throw new DatabaseException("DB035", new Object[] { repo.getLastSql() }, 
																	ExceptionSeverity.WARNING, e);
		}
		logger.exiting();
		return (OSequenceItemBean[]) seqsRules.toArray(new OSequenceItemBean[0]);
	}

	/**
	 * Fetches the single link at a given sequence and index. Any failure, including no matching
	 * row, ends in an exception rather than an empty link.
	 */
	public ODBRuleSeqLink getRuleSeqLink(int seqID, int seqIndex)
		throws ConnectionException, DatabaseException, ConfigurationException {

		logger.entering();

		Sql where = new Sql(500);
		where.append(" where ");
		where.appendEqual("SequenceID", seqID);
		where.append(" and ");
		where.appendEqual("SequenceIndex", seqIndex);

		Connection conn = connMgr.getFreeConnectionFromPool(poolName);

		ResultSet rst = null;
		Statement st = null;
		// Created before the query and returned only after readDB has filled it from the first
		// matching row.
		ODBRuleSeqLink links = new ODBRuleSeqLink(poolName); 
		try {
			try {
				st = conn.createStatement();
				rst = repo.select(st, "RulesSeqLink", ODBRuleSeqLink.Columns, where);
				if (rst.next()) {
					links.readDB(rst, 1);
				} else {
					logger.warningExit("DB047", null);
					throw new DataException("DB047", null);
				}
			} finally {
				if (st != null) st.close();
				connMgr.closeConnection(conn);
			}
		} catch (Exception e) {
			logger.warningStackExit("DB035", new Object[] { repo.getLastSql() }, "COMM001", e);
			throw new DatabaseException("DB035", new Object[] { repo.getLastSql() }, ExceptionSeverity.WARNING, e);
		}

		logger.exiting();

		return links;
	}

	/**
	 * Returns every link of a sequence, unordered, or an empty array when there are none.
	 */
	public ODBRuleSeqLink[] getRuleSeqLink(int seqID)
		throws ConnectionException, DatabaseException, ConfigurationException {

		logger.entering();

		Sql where = new Sql(500);
		where.append(" where ");
		where.appendEqual("SequenceID", seqID);

		Connection conn = connMgr.getFreeConnectionFromPool(poolName);

		ResultSet rst = null;
		Statement st = null;
		Vector links = new Vector();

		try {
			try {
				st = conn.createStatement();
				rst = repo.select(st, "RulesSeqLink", ODBRuleSeqLink.Columns, where);
				while (rst.next()) {
					ODBRuleSeqLink rsLink = new ODBRuleSeqLink(poolName);
					rsLink.readDB(rst, 1);

					links.add(rsLink);
				}
			} finally {
				if (st != null) st.close();
				connMgr.closeConnection(conn);
			}
		} catch (Exception e) {
			logger.warningStackExit("DB035", new Object[] { repo.getLastSql() }, "COMM001", e);
			throw new DatabaseException("DB035", new Object[] { repo.getLastSql() }, ExceptionSeverity.WARNING, e);
		}

		logger.exiting();

		return (ODBRuleSeqLink[]) links.toArray(new ODBRuleSeqLink[0]);
	}

	/**
	 * Looks up one sequence as a core bean, with ODBUtil acquiring the connection from this pool.
	 */
	public OCoreBean getRepoObj(int id)
		throws ConnectionException, ConfigurationException, DataException, DatabaseException {
		return ODBUtil.getRepoObj(poolName, connMgr, repo, ODBSequence.tableName, id, RepoObjTypes.Sequences);
	}
	
	/**
	 * Same lookup, but uses the caller's connection instead of taking one from the pool.
	 */
	public OCoreBean getRepoObj(int id, Connection conn)
		throws ConnectionException, ConfigurationException, DataException, DatabaseException {
		return ODBUtil.getRepoObj(poolName, conn, repo, ODBSequence.tableName, id, RepoObjTypes.Sequences);
	}

	/**
	 * Returns all prompt rows of a sequence, unordered, or an empty array when there are none.
	 */
	public ODBSeqPrompt[] getSeqPrompt(int seqID) 
		throws ConnectionException, DatabaseException, ConfigurationException {

		logger.entering();

		Connection conn = connMgr.getFreeConnectionFromPool(poolName);
		ResultSet rset = null;
		Statement st = null;
		Vector seqPrompt = new Vector();
		ODBSeqPrompt pr = null;
		Sql where = new Sql(1000);
		where.append(" where ");
		where.appendEqual(ODBSeqPrompt.SequenceIDColumn, seqID);
		try {
			try {
				st = conn.createStatement();
				rset = repo.select(st, ODBSeqPrompt.tableName, ODBSeqPrompt.Columns, where);
				while (rset.next()) {
					pr = new ODBSeqPrompt(poolName);
					pr.readDB(rset, 1);
					seqPrompt.add(pr);
				}
			} finally {
				if (st != null) st.close();
				connMgr.closeConnection(conn);
			}
		} catch (Exception e) {
			logger.warningStackExit("DB035", new Object[] { repo.getLastSql() }, "COMM001", e);
			throw new DatabaseException("DB035", new Object[] { repo.getLastSql() }, ExceptionSeverity.WARNING, e);
		}
		logger.exiting();
		return (ODBSeqPrompt[]) seqPrompt.toArray(new ODBSeqPrompt[0]);
	}
	/**
	 * Builds a where clause from whichever criteria are present: IDs above 0, and an index that is
	 * neither null, empty nor a single space. The first present criterion opens with " where ",
	 * and each later one joins with " and ". For example, seqID 0, seqIndex "2", ruleID 5, varID 0
	 * gives a where on SequenceIndex followed by an and on RuleID. If nothing is present, the
	 * returned Sql has nothing appended.
	 */
	private Sql getSeqPromptFilter(int seqID, String seqIndex, int ruleID, int varID) {
		Sql where = new Sql(1000);
		boolean moreConstraints = false;
		if (seqID > 0) {
			where.append(" where ");
			moreConstraints = true;
			where.appendEqual(ODBSeqPrompt.SequenceIDColumn, seqID);
		}

		// Null, empty and a lone space all count as no index constraint.
		if (seqIndex != null && seqIndex.length() > 0 && !seqIndex.equals(" ")) {
			if (moreConstraints) {
				where.append(" and ");
			} else {
				where.append(" where ");
				moreConstraints = true;
			}
			where.appendEqual(ODBSeqPrompt.SequenceIndexColumn, seqIndex, false);
		}
		if (ruleID > 0) {
			if (moreConstraints) {
				where.append(" and ");
			} else {
				where.append(" where ");
				moreConstraints = true;
			}
			where.appendEqual(ODBSeqPrompt.RuleIDColumn, ruleID);
		}
		if (varID > 0) {
			if (moreConstraints) {
				where.append(" and ");
			} else {
				where.append(" where ");
				moreConstraints = true;
			}
			where.appendEqual(ODBSeqPrompt.VarIDColumn, varID);
		}
		return where;
	}

	/**
	 * Like the single-argument overload, but filters on any mix of the four key columns. Zero or
	 * negative IDs and a blank index are left unconstrained.
	 */
	public ODBSeqPrompt[] getSeqPrompt(int seqID, String seqIndex, int ruleID, int varID)
		throws ConnectionException, DatabaseException, ConfigurationException {

		logger.entering();

		Connection conn = connMgr.getFreeConnectionFromPool(poolName);
		ResultSet rset = null;
		Statement st = null;
		Vector seqPrompt = new Vector();
		ODBSeqPrompt pr = null;
		Sql where = getSeqPromptFilter(seqID, seqIndex, ruleID, varID);

		try {
			try {
				st = conn.createStatement();
				rset = repo.select(st, ODBSeqPrompt.tableName, ODBSeqPrompt.Columns, where);
				while (rset.next()) {
					pr = new ODBSeqPrompt(poolName);
					pr.readDB(rset, 1);
					seqPrompt.add(pr);
				}
			} finally {
				if (st != null) st.close();
				connMgr.closeConnection(conn);
			}
		} catch (Exception e) {
			logger.warningStackExit("DB035", new Object[] { repo.getLastSql() }, "COMM001", e);
			throw new DatabaseException("DB035", new Object[] { repo.getLastSql() },	ExceptionSeverity.WARNING, e);
		}
		logger.exiting();
		return (ODBSeqPrompt[]) seqPrompt.toArray(new ODBSeqPrompt[0]);
	}
}
