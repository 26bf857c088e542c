package com.brinera.hbr.db;

import com.brinera.hbr.beans.CoreBean;
import com.brinera.hbr.beans.FilterBean;
import com.brinera.hbr.beans.SequenceBean;
import com.brinera.hbr.beans.SequenceItemBean;
import com.brinera.hbr.cache.impl.RuleSeqLinkCache;
import com.brinera.hbr.cache.impl.SequenceBeansCache;
import com.brinera.hbr.cache.impl.SequencePromptCache;
import com.brinera.hbr.common.ConfigurationManager;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.core.RepoObjTypes;
import com.brinera.hbr.excp.ConfigurationException;
import com.brinera.hbr.excp.ConnectionException;
import com.brinera.hbr.excp.DataException;
import com.brinera.hbr.excp.DatabaseException;
import com.brinera.hbr.excp.ExceptionSeverity;
import com.brinera.hbr.excp.NotEditableException;
import com.brinera.hbr.excp.ObjectExistsException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/*
 * This class extends the DBTable class. It is the interface
 * to the DB tables. It contains methods to get, add, delete or update
 * sequences or rules in sequences.
 */
public class DBSequences extends DBTable {
	
	/***************************************************************
	* Variable : STATICS
	***************************************************************/

    static final long serialVersionUID = 7432056229252365045L;
    
    private static final String CLASS_NAME = DBSequences.class.getName();

    private final static HBRLogger logger = HBRLogger.getLogger(CLASS_NAME);

    
	/***************************************************************
	* Constructor: DBSequences
    *
    * @exception ConfigurationException, DatabaseException, ConnectionException
	***************************************************************/
    public DBSequences()
        throws ConfigurationException, DatabaseException, ConnectionException
    {
        // The no-argument form works against the pool that ConfigurationManager names as default.
        this(ConfigurationManager.getDefaultPoolName());
    } // end DBSequences()

	/***************************************************************
	* Constructor: DBSequences
    *
    * @param pName String. Name of the ConnectionPool.
    * @exception ConfigurationException, DatabaseException, ConnectionException
	***************************************************************/
    public DBSequences(String pName)
        throws ConfigurationException, DatabaseException, ConnectionException
    {
        // The sequence bean cache and the sequence prompt cache of this pool are attached after
        // the base constructor has set up the pool.
        super(pName);
    
        // Get the reference to the Cache from SequenceBeansCache class
        addCache(SequenceBeansCache.getCache(pName));
        
        // Get the reference to the Cache from SequencePromptCache class
        addCache(SequencePromptCache.getCache(pName));
    } // end DBSequences(String pName)
	
	/***************************************************************
	* Method: getSequences. Finds the Sequences based on the FilterBean.
    * Return array of CoreBeans.
    *
    * @param pBean FilterBean. The FilterBean contains the filter condtions.
    * @exception ConnectionException, ConfigurationException, DatabaseException
	***************************************************************/
    public CoreBean[] getSequences(FilterBean pBean) 
        throws ConnectionException, ConfigurationException, DatabaseException
    {
        return DBUtil.getCoreBeans(this, pBean);
    } // end getSequences(FilterBean pBean)

	/***************************************************************
	* Method: getSeqForEditing. Finds the Sequence for Editing based on the id.
    * Return info as an Edit SequenceBean.
    *
    * @param pId int. The id of the Sequence.
    * @param pForceUnlock boolean. Take edit access even if another user has it locked or open for editing.
    * @exception  ConnectionException, ConfigurationException, DataException, 
    * DatabaseException, NotEditableException
	***************************************************************/
    public SequenceBean getSeqForEditing(int pId, boolean pForceUnlock)
        throws ConnectionException, ConfigurationException, DataException, 
                DatabaseException, NotEditableException
    {
        return (SequenceBean)(DBUtil.getBeanForEditing(this, DBSequenceEdit.class, pId, pForceUnlock));
    } // end getSeqForEditing(int pId, boolean pForceUnlock)

	/***************************************************************
	* Method: getSeqForBrowsing. Finds the Sequence for browsing based on the id.
    * Return info as a SequenceBean.
    *
    * @param pId int. The id of the Sequence.
    * @exception  ConnectionException, ConfigurationException, DataException, 
    * DatabaseException
	***************************************************************/
    public SequenceBean getSeqForBrowsing(int pId)
        throws ConnectionException, ConfigurationException, DataException, 
                DatabaseException
    {
        return (SequenceBean)(DBUtil.getBeanForBrowsing(this, DBSequence.class, pId));
    } // end getSeqForBrowsing(int pId)
    
	/***************************************************************
	* Method: createEmptySeq. Creates an empty sequence.
    * Return the SequenceBean.
    *
    * @param pName String. Name of the Sequence to be created.
    * @exception  ConnectionException, ConfigurationException, DataException, 
    * DatabaseException, ObjectExistsException
	***************************************************************/
    public SequenceBean createEmptySeq(String pName)
        throws ConnectionException, ConfigurationException, DatabaseException,
                DataException, ObjectExistsException
    {
        return (SequenceBean)(DBUtil.createEmptyBean(this, 
                    new DBSequenceEdit(poolName), pName));
    } // end createEmptySeq(String pName)
    
	/***************************************************************
	* Method: updateSeq. Update the Sequence on closing for editing.
    *
    * @param pId int. The id of the Sequence to be updated.
    * @param pBean SequenceBean. The info in the Sequence to be created.
    * @exception  ConnectionException, ConfigurationException, DataException, 
    * DatabaseException, ObjectExistsException
	***************************************************************/
    public void updateSeq(int pId, SequenceBean pBean) 
        throws ConnectionException, ConfigurationException, DatabaseException,
                ObjectExistsException
    { 
        DBUtil.updateBean(this, pId, DBSequence.class, pBean);
    } // end updateSeq(int pId, SequenceBean pBean);
    
	/***************************************************************
	* Method: addSeq. Add the Sequence.
    *
    * @param pBean SequenceBean. The Bean containing the info.
    * @exception  ConnectionException, ConfigurationException, DataException, 
    * DatabaseException, ObjectExistsException
	***************************************************************/
    public void addSeq(SequenceBean pBean) 
        throws ConnectionException, ConfigurationException, DatabaseException,
                DataException, ObjectExistsException
    { 
        DBUtil.addBean(this, new DBSequence(poolName, pBean));
    } // end addSeq(SequenceBean pBean);

	/***************************************************************
	* Method: getRulesInSeq. Get list of rules belonging to this sequence.
    * Return array of CoreBeans.
    *
    * @param id int. Id of the sequence.
    * @exception  ConfigurationException, ConnectionException, DataException, DatabaseException
	***************************************************************/
    public CoreBean[] getRulesInSeq(int id) 
        throws ConfigurationException, ConnectionException, DataException, DatabaseException
    {
        // Links to nested sequences are skipped. The rules found are returned sorted by CoreBean's
        // natural order, not by their position in the sequence.
        logger.entering();
        
        ArrayList links = new ArrayList();
        ArrayList rules = new ArrayList();
       
        try {
            // When the rule-sequence link cache held by DBRules is enabled for this pool, the
            // links come from it. Otherwise they are read straight from HBRRulesSeqLink.
            RuleSeqLinkCache cache = DBRules.getSeqCache(poolName);
            
            if(cache != null && cache.isEnabled(poolName))
            {
                cache.getSequenceLinks(id, links);
            } else {
                Connection conn = null;
                conn = connMgr.getFreeConnectionFromPool(poolName);

                // SELECT * FROM HBRRulesSeqLink 
                // WHERE SequenceID = id
                Sql cond = new Sql(500);
                cond.append(" where ");
                cond.appendEqual("SequenceID", id);
                
                Statement stmt = null;
                ResultSet rs = null;
                stmt = conn.createStatement();
                rs = repo.select(stmt, "HBRRulesSeqLink", DBRuleSeqLink.Columns, cond);

                try 
                {
                    while(rs.next())
                    {
                        DBRuleSeqLink b = new DBRuleSeqLink(poolName);
                        b.readDB(rs, 1);
                    
                        links.add(b);
                    }
                } 
                finally 
                {
                    stmt.close();
                    connMgr.closeConnection(conn);
                }
            }

            for(Iterator iter=links.iterator(); iter.hasNext();){
                DBRuleSeqLink link = (DBRuleSeqLink)iter.next();
                if(link.isRule()) {
                    DBRules dbRule = new DBRules(poolName);
                    CoreBean bean = dbRule.getRepoObj(link.getElementID());
                    // Links whose rule no longer resolves to a repository object are left out
                    // rather than reported.
                    if(bean != null){
                        rules.add(bean);
                    }
                } else {
                    // ignore the sequence type
                }
            }
        } catch (SQLException e) {
            // Only SQLException is wrapped here. The DB035 message carries the last SQL text run
            // through repo.
            logger.warningStackExit("DB035", new Object[] { repo.getLastSql() },
                    "COMM001", e);
            throw new DatabaseException("DB035", new Object[] { repo.getLastSql() },
                    ExceptionSeverity.WARNING, e);
        }
        logger.exiting();
        
        // Collections.sort on this list relies on CoreBean's natural ordering. Every element is a
        // CoreBean returned by getRepoObj.
        Collections.sort(rules);
        return (CoreBean[])(rules.toArray(new CoreBean[0]));
    } // end getRulesInSeq

	/***************************************************************
	* Method: getSeqInSeq. Get list of seqs belonging to this sequence.
    * Return array of CoreBeans.
    *
    * @param id int. Id of the sequence.
    * @exception  ConfigurationException, ConnectionException, DataException, DatabaseException
	***************************************************************/
    public CoreBean[] getSeqInSeq(int id) 
        throws ConfigurationException, ConnectionException, DataException, DatabaseException
    {
        // Returns the CoreBeans linked from this sequence. On the database path rule links are
        // skipped. Unlike getRulesInSeq, the result keeps link order and is not sorted.
        logger.entering();
        
        ArrayList seqs = new ArrayList();
        
        try {
            RuleSeqLinkCache cache = DBRules.getSeqCache(poolName);
            
            // check Cache status
            if(cache != null && cache.isEnabled(poolName)){
                ArrayList links = new ArrayList();
               		            
                cache.getSequenceLinks(id, links);
                
                for(int x = 0; x < links.size(); x++) {
                    DBRuleSeqLink link = (DBRuleSeqLink)links.get(x);
                    
                    SequenceBeansCache seqCache = getSeqCache(poolName);
                    // get the SequenceBean
                    CoreBean bean = seqCache.getBeanById(link.getElementID());
                    
                    if(bean != null){
                        seqs.add(bean);
                    }
                }
            } else {
                Connection conn = null;
                conn = connMgr.getFreeConnectionFromPool(poolName);

                // SELECT * FROM HBRRulesSeqLink 
                // WHERE SequenceID = id
                Sql cond = new Sql(500);
                cond.append(" where ");
                cond.appendEqual("SequenceID", id);
                
                Statement stmt = null;
                ResultSet rs = null;
                stmt = conn.createStatement();
                rs = repo.select(stmt, "HBRRulesSeqLink", DBRuleSeqLink.Columns, cond);

                try 
                {
                    while(rs.next())
                    {
                        DBRuleSeqLink b = new DBRuleSeqLink(poolName);
                        b.readDB(rs, 1);
                        
                        if(!b.isRule()) {
                            DBSequences dbSeq = new DBSequences(poolName);
                        	CoreBean bean = dbSeq.getRepoObj(b.getElementID());
                            if(bean != null){
                                seqs.add(bean);
                            }
                        } else {
                            // ignore the rule type
                        }
                    }
                } 
                finally 
                {
                    stmt.close();
                    connMgr.closeConnection(conn);
                }
            }
        } catch (SQLException e) {
            logger.warningStackExit("DB035", new Object[] { repo.getLastSql() },
                    "COMM001", e);
            throw new DatabaseException("DB035", new Object[] { repo.getLastSql() },
                    ExceptionSeverity.WARNING, e);
        }
        logger.exiting();
        return (CoreBean[])(seqs.toArray(new CoreBean[0]));
	} // end getSeqInSeq
    
    
    /***************************************************************
	* Method: getElementsInSeq. Get list of SequenceItemBean in this sequence.
    * Return array of SequenceItemBeans.
    *
    * @param id int. Id of the sequence.
    * @exception  ConfigurationException, ConnectionException, DataException, DatabaseException
	***************************************************************/
    public SequenceItemBean[] getElementsInSeq(int id) 
        throws ConfigurationException, ConnectionException, DataException, DatabaseException
    {
        // Returns rules and nested sequences together, each paired with its position in the
        // sequence, in SequenceIndex order.
        logger.entering();
        
        final ArrayList result = new ArrayList();
        
        final ArrayList links = new ArrayList();
     
        try {
            RuleSeqLinkCache cache = DBRules.getSeqCache(poolName);
            
            // check Cache status
            if(cache != null && cache.isEnabled(poolName)){
                // The cache path sorts the filled list by SequenceIndex, so it returns links in
                // the same order as the order by clause on the database path.
                cache.sortBySeqIndex(cache.getSequenceLinks(id, links));
            } else {
                Connection conn = null;
                conn = connMgr.getFreeConnectionFromPool(poolName);
                
                // SELECT * FROM HBRRulesSeqLink 
                // WHERE SequenceID = id
                Sql cond = new Sql(500);
                cond.append(" where ");
                cond.appendEqual("SequenceID", id);
                cond.append(" order by "); 
                cond.append("SequenceIndex");
                
                Statement stmt = null;
                ResultSet rs = null;
                stmt = conn.createStatement();
                rs = repo.select(stmt, "HBRRulesSeqLink", DBRuleSeqLink.Columns, cond);

                try 
                {
                    while(rs.next())
                    {
                        DBRuleSeqLink b = new DBRuleSeqLink(poolName);
                        b.readDB(rs, 1);
                 		
                        links.add(b);
                    }
                } 
                finally 
                {
                    stmt.close();
                    connMgr.closeConnection(conn);
                }
            }
            
            // The result keeps the link order. Links whose repository object no longer resolves
            // are dropped, so the indices in the result can skip numbers, for example 1, 3, 4.
            for(Iterator iter=links.iterator(); iter.hasNext();){
                DBRuleSeqLink link = (DBRuleSeqLink)iter.next();
                if(!link.isRule()) {
                    DBSequences dbSeq = new DBSequences(poolName);
                    CoreBean bean = dbSeq.getRepoObj(link.getElementID());
                    if(bean != null){
                        SequenceItemBean item = new SequenceItemBean();
                        item.setCoreBean(bean);
                        item.setSequenceIndex(link.getSequenceIndex());
                        
                        result.add(item);
                    }
                } else {
                    DBRules dbRule = new DBRules(poolName);
                    CoreBean bean = dbRule.getRepoObj(link.getElementID());
                    if(bean != null){
                        SequenceItemBean item = new SequenceItemBean();
                        item.setCoreBean(bean);
                        item.setSequenceIndex(link.getSequenceIndex());
                        
                        result.add(item);
                    }
                }
            }
        } catch (SQLException e) {
            logger.warningStackExit("DB035", new Object[] { repo.getLastSql() },
                    "COMM001", e);
            throw new DatabaseException("DB035", new Object[] { repo.getLastSql() },
                    ExceptionSeverity.WARNING, e);
        }
        
        
        logger.exiting();
        return (SequenceItemBean[])(result.toArray(new SequenceItemBean[0]));
    } // end getElementsInSeq

	/***************************************************************
	* Method: addRuleToSeq. Add this rule to the sequence.
    *
    * @param seqID int. Id of the sequence.
    * @param ruleID int. Id of the rule to be added.
    * @exception ConfigurationException, ConnectionException, DataException, 
    * DatabaseException
	***************************************************************/
    public void addRuleToSeq(int seqID, int ruleID) 
        throws ConfigurationException, ConnectionException, DataException, 
                DatabaseException
    {
        logger.entering();
        Connection conn = null;
        conn = connMgr.getFreeConnectionFromPool(poolName); 
        
        try
        {
            // INSERT INTO HBRRulesSeqLink(...) VALUES();
            PreparedStatement pstmt = null;
            pstmt = repo.prepareInsert(conn, "HBRRulesSeqLink", 
                                            DBRuleSeqLink.Columns);
            try
            {
                // The new rule link is appended one past the current highest SequenceIndex of the
                // sequence. With links at 1, 2 and 3 it gets 4. The rule id is passed before the
                // sequence id.
                DBRuleSeqLink b = new DBRuleSeqLink
                    (poolName, ruleID, seqID, 
                     // new SequenceIndex 
                     DBRuleSeqLink.getMaxIndex(poolName, repo, seqID) + 1,
                     true);
                b.updateDB(pstmt, 1);
                
                // update cache
                RuleSeqLinkCache cache = DBRules.getSeqCache(poolName);
                // The cache is updated inside the same try, after updateDB. An SQLException from
                // writing the row skips the cache update.
                if(cache != null && cache.isEnabled(poolName)){
                    cache.linkAdded(b);
                }
            } 
            finally 
            {
                pstmt.close();
                connMgr.closeConnection(conn);
            }
        } 
        catch (SQLException e) 
        {
            logger.warningStackExit("DB035", new Object[] { repo.getLastSql() },
                    "COMM001", e);
            throw new DatabaseException("DB035",
                    new Object[] { repo.getLastSql() },
                    ExceptionSeverity.WARNING, e);
        }
        logger.exiting();
    } // end addRuleToSeq(int seqID, int ruleID)

	/***************************************************************
	* Method: deleteRuleFromSeq. Delete this rule from the sequence.
    *
    * @param seqID int. Id of the sequence.
    * @param ruleID int. Id of the rule to be deleted.
    * @param seqIndex int. sequence index of the rule to be deleted.
    * @exception ConnectionException, DatabaseException
	***************************************************************/
    public void deleteRuleFromSeq(int seqID, int ruleID, int seqIndex) 
        throws ConnectionException, DatabaseException
    {
        // Removes the rule link only when element, sequence, index and the IsRule flag all match.
        // It then shifts every later link of the sequence down by one. The shift runs after this
        // connection is returned, and it runs whether or not a row was deleted.
        logger.entering();
        
        Sql cond = new Sql(500);
        cond.append(" where ");
        cond.appendEqual("ElementID", ruleID);
        cond.append(" and ");
        cond.appendEqual("SequenceID", seqID);
        cond.append(" and ");
        cond.appendEqual("SequenceIndex", seqIndex);
        cond.append(" and ");
        cond.appendEqual("IsRule", true);

        Connection conn = null;
        conn = connMgr.getFreeConnectionFromPool(poolName);
        
        // DELETE FROM HBRRulesSeqLink
        // WHERE ElementID = ruleID
        // AND SequenceID  = seqID
        // AND SequenceIndex = seqIndex
        // AND IsRule      = true
        try {        
            try {
                int numDeleted  = repo.delete(conn, "HBRRulesSeqLink", cond);
                // The cache is told only when a row was really removed. With zero rows deleted it
                // keeps its entries untouched.
                if(numDeleted != 0){
                    RuleSeqLinkCache cache = DBRules.getSeqCache(poolName);
                    // update cache
                    if(cache != null && cache.isEnabled(poolName)){
                        cache.linkDeleted(seqID, seqIndex);
                    }
                }
            }
            finally
            {
                connMgr.closeConnection(conn);
            }
        } 
        catch(Exception e) 
        {
            // Any exception from the delete, not only SQLException, is logged and rethrown as
            // DB035 with the last SQL text.
            logger.warningStackExit("DB035", new Object[] { repo.getLastSql() },
                    "COMM001", e);
            throw new DatabaseException("DB035",
                    new Object[] { repo.getLastSql() },
                    ExceptionSeverity.WARNING, e);
        }
        
        // reorder index
        reorderIndex(seqID, seqIndex);
        
        logger.exiting();

    }// end deleteRuleFromSeq(int seqID, int ruleID, int seqIndex) 


	/***************************************************************
	* Method: addSeqToSeq. Add this sequence to the sequence.
    *
    * @param seqId int. Id of the sequence.
    * @param addSeqId int. Id of the seq to be added.
    * @exception ConfigurationException, ConnectionException, 
    * DataException, DatabaseException
	***************************************************************/
    public void addSeqToSeq(int seqId, int addSeqId)
        throws ConfigurationException, ConnectionException, DataException, 
                DatabaseException
    {
        logger.entering();
        Connection conn = null;
        conn = connMgr.getFreeConnectionFromPool(poolName);
        try {
            // INSERT INTO HBRRulesSeqLink(...) VALUES();
            PreparedStatement pstmt = null;
            pstmt = repo.prepareInsert(conn, "HBRRulesSeqLink", 
                                            DBRuleSeqLink.Columns);
            try {
                // As in addRuleToSeq, the nested sequence is appended one past the current highest
                // index, with the added sequence's id in the element position and seqId as its
                // container.
                DBRuleSeqLink b = new DBRuleSeqLink
                    (poolName, addSeqId, seqId, 
                     // new SequenceIndex 
                     DBRuleSeqLink.getMaxIndex(poolName, repo, seqId) + 1,
                     false);
                b.updateDB(pstmt, 1);
                
                // update cache
                RuleSeqLinkCache cache = DBRules.getSeqCache(poolName);
                if(cache != null && cache.isEnabled(poolName)){
                    cache.linkAdded(b);
                }
            } 
            finally 
            {
                pstmt.close();
                connMgr.closeConnection(conn);
            }
        } 
        catch (SQLException e) 
        {
            logger.warningStackExit("DB035", new Object[] { repo.getLastSql() },
                    "COMM001", e);
            throw new DatabaseException("DB035",
                    new Object[] { repo.getLastSql() },
                    ExceptionSeverity.WARNING, e);
        }
        logger.exiting();
    } // end addSeqToSeq(int seqID, int addSeqId)

  
	/***************************************************************
	* Method: deleteSeqFromSeq. Delete this seq from the sequence.
    *
    * @param seqId int. Id of the sequence.
    * @param delSeqId int. Id of the seq to be deleted.
    * @param seqIndex int. sequence index of the seq to be deleted.
    * @exception ConnectionException, DatabaseException
	***************************************************************/
    public void deleteSeqFromSeq(int seqId, int delSeqId, int seqIndex)
        throws ConnectionException, DatabaseException
    {
        // Removes the nested-sequence link only when element, sequence, index and a false IsRule
        // flag all match. It then shifts every later link down by one, whether or not a row was
        // deleted.
        logger.entering();

        Sql cond = new Sql(200);
        cond.append(" where ");
        cond.appendEqual("ElementID", delSeqId);
        cond.append(" and ");
        cond.appendEqual("SequenceID", seqId);
        cond.append(" and ");
        cond.appendEqual("SequenceIndex", seqIndex);
        cond.append(" and ");
        cond.appendEqual("IsRule", false);
        
        Connection conn = null;
        conn = connMgr.getFreeConnectionFromPool(poolName);
       
        // DELETE FROM HBRRulesSeqLink
        // WHERE ElementID = delSeqId
        // AND SequenceID  = seqID
        // AND SequenceIndex = seqIndex
        // AND IsRule      = false
        try{
            try{
                int numDeleted  = repo.delete(conn, "HBRRulesSeqLink", cond);
                if(numDeleted != 0){
                    RuleSeqLinkCache cache = DBRules.getSeqCache(poolName);
                    // update cache
                    if(cache != null && cache.isEnabled(poolName)){
                        cache.linkDeleted(seqId, seqIndex);
                    }
                }
            }
            finally
            {
                connMgr.closeConnection(conn);
            }
        } 
        catch(Exception e) 
        {
            logger.warningStackExit("DB035", new Object[] { repo.getLastSql() },
                    "COMM001", e);
            throw new DatabaseException("DB035",
                    new Object[] { repo.getLastSql() },
                    ExceptionSeverity.WARNING, e);
        }
        
        // reorder index
        reorderIndex(seqId, seqIndex);
        
        logger.exiting();

    } // end deleteSeqFromSeq(int seqId, int delSeqId, int seqIndex) 

	/***************************************************************
	* Method: deleteElementFromSeq. 
    * When deleting an element from a sequence, we do not know if 
    * it is rule or sequence
    *
    * @param seqID int. Id of the sequence.
    * @param seqIndex int. sequence index.
    * @exception ConnectionException, DatabaseException
	***************************************************************/
    public void deleteElementFromSeq(int seqID, int seqIndex) 
        throws ConnectionException, DatabaseException
    {
        // The condition has no ElementID or IsRule clause, so whatever link sits at seqIndex is
        // removed, rule or sequence. The later links then shift down by one.
        logger.entering();
           
        Sql cond = new Sql(200);
        cond.append(" where ");
        cond.appendEqual("SequenceID", seqID);
        cond.append(" and ");
        cond.appendEqual("SequenceIndex", seqIndex);
        
        Connection conn = null;
        conn = connMgr.getFreeConnectionFromPool(poolName);
       
        // DELETE FROM HBRRulesSeqLink
        // WHERE SequenceID  = seqID
        // AND SequenceIndex = seqIndex
        try{
            try{
                int numDeleted  = repo.delete(conn, "HBRRulesSeqLink", cond);
                if(numDeleted != 0){
                    RuleSeqLinkCache cache = DBRules.getSeqCache(poolName);
                    // update cache
                    if(cache != null && cache.isEnabled(poolName)){
                        cache.linkDeleted(seqID, seqIndex);
                    }
                }
            }
            finally
            {
                connMgr.closeConnection(conn);
            }
        } 
        catch(Exception e) 
        {
            logger.warningStackExit("DB035", new Object[] { repo.getLastSql() },
                    "COMM001", e);
            throw new DatabaseException("DB035",
                    new Object[] { repo.getLastSql() },
                    ExceptionSeverity.WARNING, e);
        }

        // reorder index
        reorderIndex(seqID, seqIndex);
        
        logger.exiting();

    }// end deleteElementFromSeq(int seqID, int seqIndex)

	/***************************************************************
	* Method: reorderIndex. Reorder for sequence index. 
    *
    * @param seqID int. Id of the sequence.
    * @param delIndex int. The index of the deleted.
    * @exception ConnectionException, DatabaseException
	***************************************************************/
    private void reorderIndex(int seqID, int delIndex)
        throws ConnectionException, DatabaseException
    {
        logger.entering();
        
        // get connection from connection pool
        Connection conn = null;
        conn = connMgr.getFreeConnectionFromPool(poolName);
        Statement stmt = null;
        
        //SELECT *  FROM HBRRulesSeqLink 
        //WHERE SequenceID = seqID 
        //AND SequenceIndex > delIndex
        //ORDER BY SequenceIndex
        try{
            // Only the links after the removed slot are selected, lowest index first. With links
            // at 1 to 5 and delIndex 3, rows 4 and 5 become 3 and 4, so the sequence again runs 1
            // to 4 without a gap.
            Sql cond = new Sql(500);
            cond.append(" where ");
            cond.appendEqual("SequenceID", seqID);
            cond.append(" and ");
            cond.append("SequenceIndex"); cond.append(" > "); cond.append(delIndex);
            cond.append(" order by "); 
            cond.append("SequenceIndex");
			
            ResultSet rs = null;
            stmt = conn.createStatement();
            rs = repo.select(stmt, "HBRRulesSeqLink", DBRuleSeqLink.Columns, cond);
            // Each row is rewritten by its key: the table has no primary key, which some drivers
            // need for an updatable result set.
            Sql key = new Sql(100);
            key.append(" where SequenceID = ? and SequenceIndex = ?");
            PreparedStatement upd = repo.prepareUpdate(conn, "HBRRulesSeqLink",
                                                       new String[] { "SequenceIndex" }, 0, key);
            
            int index = 0;
            // Rows are shifted one at a time from the lowest index upward. Each row moves into the
            // slot that the deleted row, or the row before it, has just left, so no single step
            // makes two links of the sequence share an index.
            while(rs.next())
            {
                // Update SequenceIndex - 1 with new order index
                index = rs.getInt("SequenceIndex");
                upd.setInt(1, index - 1);
                upd.setInt(2, seqID);
                upd.setInt(3, index);
                upd.executeUpdate();
            }
            upd.close();
            
            // update cache
            RuleSeqLinkCache cache = DBRules.getSeqCache(poolName);
            // The cache gets the same shift only after every row has been updated. If any row
            // update throws, control goes to the catch below and the cache is left as it was.
            if(cache != null && cache.isEnabled(poolName)){
                cache.reorderIndex(seqID, delIndex);
            }
        } catch (Exception e) {
          logger.warningStackExit("DB035", new Object[] { repo.getLastSql() },
                  "COMM001", e);
          throw new DatabaseException("DB035",
                  new Object[] { repo.getLastSql() },
                  ExceptionSeverity.WARNING, e);
        } finally{
            // The statement close has its own try, so a failure there is only logged and the
            // connection is still returned to the pool on the next line.
            try {
                logger.logInfoMsg("trying to close statement in reorderIndex ");
                stmt.close();
            } catch (Exception ex2) {
                logger.logInfoMsg("Error closing statemtn in reorserIndex ");
            }
            connMgr.closeConnection(conn);
        }
        
        logger.exiting();
                
    } // end reorderIndex
    
	/***************************************************************
	* Method: addElementsToSeq. Add array SequenceItemBeans to the Sequence.
    *
    * @param seqID int. Id of the sequence.
    * @param addSeqBeans[] SequenceItemBean. Array of the seq to be added.
    * @exception ConfigurationException, ConnectionException, DataException, 
    * DatabaseException
	***************************************************************/
    public void addElementsToSeq(int seqID, SequenceItemBean[] addSeqBeans) 
        throws ConfigurationException, ConnectionException, DataException, 
                DatabaseException
    {
        // Saving replaces the whole content of the sequence. Every existing link is deleted first,
        // then the items are inserted in array order with consecutive indices. An empty array
        // leaves the sequence with no links.
        logger.entering();

        // Clear all elements in sequence
        deleteAllElementsFromSeq(seqID);
        
        Connection conn = null;
        conn = connMgr.getFreeConnectionFromPool(poolName);
        try
        {
            // turn on transaction mode
            conn.setAutoCommit(false);
            PreparedStatement pstmt = null;
            pstmt = repo.prepareInsert(conn, "HBRRulesSeqLink", 
                                             DBRuleSeqLink.Columns);
            // Numbering continues from the maximum read after the clear, and each inserted link
            // takes the next value by pre-increment. If getMaxIndex returns 0, three items get
            // indices 1, 2 and 3.
            int newIndex = DBRuleSeqLink.getMaxIndex(poolName, repo, seqID);
            try
            {
                DBRuleSeqLink b = null;
                // Only items whose type maps to Rules or Sequences are inserted, and only they
                // advance newIndex. Items of any other type therefore leave no gap in the
                // numbering.
                for(int i = 0; i < addSeqBeans.length; i++)
                {
                    if(RepoObjTypes.getRepositoryType(
                       addSeqBeans[i].getCoreBean().getObjectType()) == RepoObjTypes.Rules){

                        // The element id comes before the sequence id in this constructor, the
                        // same order addRuleToSeq and addSeqToSeq use.
                        b = new DBRuleSeqLink(poolName, addSeqBeans[i].getCoreBean().getId(), 
                       		// new SequenceIndex 
                       		seqID, ++newIndex, true);
                        b.updateDB(pstmt, 1);
                        
                    } else if(RepoObjTypes.getRepositoryType(
                       addSeqBeans[i].getCoreBean().getObjectType()) == RepoObjTypes.Sequences){
                        b = new DBRuleSeqLink(poolName, addSeqBeans[i].getCoreBean().getId(), 
                       		// new SequenceIndex 
                       		seqID, ++newIndex, false);
                        b.updateDB(pstmt, 1);
                    }
                    RuleSeqLinkCache cache = DBRules.getSeqCache(poolName);
                    if(cache != null && cache.isEnabled(poolName)){
                	    cache.linkAdded(b);
                	    // b is cleared once the cache has taken it, so a later item whose type
                	    // matches neither branch does not hand the same link to the cache again.
                	    b = null;
                	}
                }
                conn.commit();
            }
            catch (SQLException ex)
            {
                // The rollback discards only the uncommitted inserts of this loop. The exception
                // is rethrown so the outer catch logs it and wraps it as DB035.
                conn.rollback();
                // rethrow
                throw ex;
            }
            finally
            {
                pstmt.close();
                // Autocommit is restored before the connection goes back to the pool, so the next
                // user of that pooled connection does not inherit manual-commit mode.
                conn.setAutoCommit(true);   
				connMgr.closeConnection(conn);
            }
        } 
        catch (SQLException e) 
        {
            logger.warningStackExit("DB035", new Object[] { repo.getLastSql() },
                    "COMM001", e);
            throw new DatabaseException("DB035",
                    new Object[] { repo.getLastSql() },
                    ExceptionSeverity.WARNING, e);
        }
        
        logger.exiting();
    } // end addElementsToSeq
    
	/***************************************************************
	* Method: deleteAllElementsFromSeq. Delete all elements from the given sequence
    * when saving the sequence
    *
    * @param seqID int. Id of the sequence.
    * @exception ConnectionException, DatabaseException
	***************************************************************/
    public void deleteAllElementsFromSeq(int seqID) 
        throws ConnectionException, DatabaseException
    {
        // Clears every link of the sequence, and no renumbering follows since nothing remains. The
        // cache drops the whole sequence only if at least one row was removed.
        logger.entering();

        Sql cond = new Sql(200);
        cond.append(" where ");
        cond.appendEqual("SequenceID", seqID);
        
        Connection conn = null;
        conn = connMgr.getFreeConnectionFromPool(poolName);
        
        // DELETE FROM HBRRulesSeqLink
        // WHERE SequenceID = seqID
        try{
            try{
                int numDeleted  = repo.delete(conn, "HBRRulesSeqLink", cond);
                if(numDeleted != 0){
                    RuleSeqLinkCache cache = DBRules.getSeqCache(poolName);
                    // update cache
                    if(cache != null && cache.isEnabled(poolName)){
                        cache.sequenceLinkDeleted(seqID);
                    }
                }
            }
            finally
            {
                connMgr.closeConnection(conn);
            }
        } 
        catch(Exception e) 
        {
            logger.warningStackExit("DB035", new Object[] { repo.getLastSql() },
                    "COMM001", e);
            throw new DatabaseException("DB035",
                    new Object[] { repo.getLastSql() },
                    ExceptionSeverity.WARNING, e);
        }
        
        logger.exiting();

    }// end deleteAllElementsFromSeq(int seqID)
    
	/***************************************************************
	* Method: getRuleSeqLink. Get this rule sequence link.
    * Return the a DBRuleSeqLink.
    *
    * @param seqID int. Id of the sequence.
    * @param seqIndex int. The index number of the rule.
    * @exception  ConnectionException, DatabaseException, ConfigurationException
	***************************************************************/
    public DBRuleSeqLink getRuleSeqLink(int seqID, int seqIndex) 
        throws ConnectionException, DatabaseException, ConfigurationException
    {
        // Looks up the link at one position of a sequence. On the database path a missing row
        // raises DataException inside the try. The catch below rewraps every exception, so callers
        // receive it as DatabaseException DB035.
        logger.entering();

        DBRuleSeqLink b = null;
        
        try{
            RuleSeqLinkCache cache = DBRules.getSeqCache(poolName);
            
            // check Cache 
            if(cache != null && cache.isEnabled(poolName)){
                b = cache.getLink(seqID, seqIndex);
            } else {
                
            	Sql cond = new Sql(500);
                cond.append(" where ");
                cond.appendEqual("SequenceID", seqID);
                
                cond.append(" and ");
                cond.appendEqual("SequenceIndex", seqIndex);
                
                Connection conn = null;
                conn = connMgr.getFreeConnectionFromPool(poolName);
                b = new DBRuleSeqLink(poolName);
                Statement stmt = null;
                ResultSet rs = null;
                
                //SELECT *  FROM HBRRulesSeqLink 
                //WHERE SequenceID = seqID AND 
                //  SequenceIndex = seqIndex
                stmt = conn.createStatement();
                rs = repo.select(stmt, "HBRRulesSeqLink", DBRuleSeqLink.Columns, cond);
                try {
                    if(rs.next()){
                        b.readDB(rs, 1);
                    } else {
                        // no record found
                        logger.warningExit("DB047", null);
                        throw new DataException("DB047", null);
                    }
                } finally {
                    stmt.close();
                    connMgr.closeConnection(conn);
                }
            } 
        } 
        catch (Exception e) 
        {
            logger.warningStackExit("DB035", new Object[] { repo.getLastSql() },
                    "COMM001", e);
            throw new DatabaseException("DB035", new Object[] { 
                    repo.getLastSql() }, ExceptionSeverity.WARNING, e);
        }
        finally
        {
            // The exit is logged in finally so it is recorded on both the return path and the
            // throw path.
            logger.exiting();
        }
        return b;
    }// end getRuleSeqLink

 
	/***************************************************************
	* Method: deleteSeq. Delete the Sequence based on the Seq id.
    *
    * @param pId int. The id of the Sequence to be deleted.
    * @exception  ConnectionException, DatabaseException
	***************************************************************/
    public void deleteSeq(int pId) throws ConnectionException, DatabaseException
    {
        DBUtil.deleteBean(this, pId);
    } // end deleteSeq(int pId)

	/***************************************************************
	* Method: closeSequence. Close the Sequence opened for editing.
    *
    * @param pId int. The id of the repository object to be closed.
    * @exception  DatabaseException, DataException, ConnectionException, ConfigurationException
	***************************************************************/
    public void closeSequence(int pId) throws DatabaseException, DataException,
        ConnectionException, ConfigurationException
    {
        DBUtil.closeBean(this, pId);
    } // end closeSequence(int pId)


	/***************************************************************
	* Method: getRepoObj. Retrieve info of the repository object.
    * Return CoreBean.
    *
    * @param pId int. The id of the repository object to be retrieved.
    * @exception ConnectionException, ConfigurationException, 
    * DataException, DatabaseException
	***************************************************************/
    public CoreBean getRepoObj(int pId) 
        throws ConnectionException, ConfigurationException, DataException, 
                DatabaseException
    {
        return (DBUtil.getRepoObj(this, pId));
    } // end getRepoObj(int pId)

	/***************************************************************
	* Method: getRepoObj. Get CoreBean from HBRRepository table.
    * Return DBCoreBean.
    *
    * @param pId int. The id of the repository object to be retrieved.
    * @param pConnection Connection. A DB connection.
    * @exception ConnectionException, ConfigurationException, 
    * DataException, DatabaseException
	***************************************************************/
    public CoreBean getRepoObj(int pId,Connection pConnection)
        throws ConnectionException, ConfigurationException, DataException, 
                DatabaseException
    {
        return (DBUtil.getRepoObj(this, pId, pConnection));
    } // end getRepoObj(int pId, Connection connection)

	/***************************************************************
	* Method: getRepoObj. Retrieve the repository object based on the
    * Name.
    * Return CoreBean.
    *
    * @param pName String. The name of the object to search.
    * @exception ConnectionException, ConfigurationException, 
    * DataException, DatabaseException
	***************************************************************/
    public CoreBean getRepoObj(String pName) 
        throws ConnectionException, ConfigurationException, DataException, 
                DatabaseException
    {
        return (DBUtil.getRepoObj(this, pName));
    } // end getRepoObj(String pName)

	/***************************************************************
	* Method: lockRepoObj. Lock the Sequence.
    *
    * @param pId int. The id of the repository object to be locked.
    * @exception ConnectionException, DatabaseException, 
    * ConfigurationException, DataException
	***************************************************************/
    public void lockRepoObj(int pId) throws ConnectionException, 
        DatabaseException, ConfigurationException, DataException
    {
        DBUtil.lockBeanObj(this, pId);
    } // end lockRepoObj(int pId)
    
	/***************************************************************
	* Method: findUsages. Find the sequences using this sequence.
    * Return array of CoreBeans.
    *
    * @param id int. The id of the sequence.
    * @exception ConnectionException, DatabaseException, 
    * ConfigurationException, DataException
	***************************************************************/
    public CoreBean[] findUsages(int id) 
        throws ConnectionException, DatabaseException, ConfigurationException, 
                DataException
    {
        // Finds the sequences that contain this one. These are the links whose element is this id,
        // reported by their SequenceID. The result is sorted by CoreBean's natural order.
        logger.entering();
        
        ArrayList seqs = new ArrayList();
        
        try {
            RuleSeqLinkCache cache = DBRules.getSeqCache(poolName);
            
            //Check if cache is valid
            if(cache != null && cache.isEnabled(poolName)){
               ArrayList links = cache.getLinks(id, false, null); 
               
			   for(int x = 0; x < links.size(); x++) {
  			       DBRuleSeqLink link = (DBRuleSeqLink)links.get(x);
                   SequenceBeansCache seqCache = getSeqCache(poolName);
                   
                   // Get the SequenceBean 
                   CoreBean bean = seqCache.getBeanById(link.getSequenceID());
                   if(bean != null){
                       seqs.add(bean);
                   }
	           }
               
            } else {
                Connection conn = null;
                conn = connMgr.getFreeConnectionFromPool(poolName);

                // SELECT * FROM HBRRulesSeqLink 
                // WHERE ElementID = id AND IsRule = false
                Sql cond = new Sql(500);
                cond.append(" where ");
                cond.appendEqual("ElementID", id);
                cond.append(" and ");
                cond.appendEqual("IsRule", false);		
                
                Statement stmt = null;
                ResultSet rs = null;
                stmt = conn.createStatement();
                rs = repo.select(stmt, "HBRRulesSeqLink", DBRuleSeqLink.Columns, cond);

                try 
                {
                    while(rs.next())
                    {
                        // Reading by position ties this line to the column order of
                        // DBRuleSeqLink.Columns. If SequenceID moves there, this reads a different
                        // column.
                        int seqId = rs.getInt(2); // column 2=SequenceID in HBRRulesSeqLink
                        DBSequences seq = new DBSequences(poolName);
                        // The lookup is handed the connection this loop already holds, so no
                        // second pooled connection is taken per row.
                        CoreBean bean = seq.getRepoObj(seqId, conn);
                        if(bean != null){
                            seqs.add(bean);
                        }
                    }
                } 
                finally 
                {
                    stmt.close();
                    connMgr.closeConnection(conn);
                }
            } 
        } catch (SQLException e) {
            logger.warningStackExit("DB035", new Object[] { repo.getLastSql() },
                    "COMM001", e);
            throw new DatabaseException("DB035", new Object[] { 
                    repo.getLastSql() }, ExceptionSeverity.WARNING, e);
        }
        logger.exiting();
        
        Collections.sort(seqs);
        return ((CoreBean[])(seqs.toArray(new CoreBean[0])));
    } // end findUsages

    
	/***************************************************************
	* Method: getSeqPrompt. Find all Prompt of the sequence.
    * Return array of DBSeqPrompts.
    *
    * @param seqID int. The sequence id.
    * @exception ConnectionException, DatabaseException, ConfigurationException
	***************************************************************/
    public DBSeqPrompt[] getSeqPrompt(int seqID) 
        throws ConnectionException, DatabaseException, ConfigurationException
    {
        logger.entering();
        ArrayList prompts = new ArrayList();
        
        // check Cache status
        SequencePromptCache cache = getPromptCache(poolName);
        // Prompts are returned in the order the cache or the database yields them, with no sorting
        // on either path.
        if(cache != null && cache.isEnabled(poolName)){
           // get prompts for the given seqId from cache
            cache.getPromptsBySequence(seqID, prompts);
        } else {
            Connection conn = null;
            // get connection from connection pool
            conn = connMgr.getFreeConnectionFromPool(poolName);
            
            // SELECT * FROM HBRSeqPptLink where SequenceID = seqID
            Sql cond = new Sql(1000);
            cond.append(" where ");
            cond.appendEqual("SequenceID", seqID);
            
            Statement stmt = null;
            ResultSet rs = null;
            try {
                stmt = conn.createStatement();
                rs = repo.select(stmt, "HBRSeqPptLink", DBSeqPrompt.Columns, cond);
                
                while (rs.next()) {
                    DBSeqPrompt p = new DBSeqPrompt(poolName);
                    p.readDB(rs, 1);
                    prompts.add(p);
                }                
            } catch (Exception e) {
                logger.warningStackExit("DB035", new Object[] { repo.getLastSql() },
                        "COMM001", e);
                throw new DatabaseException("DB035",
                        new Object[] { repo.getLastSql()},
                        ExceptionSeverity.WARNING, e);
            } finally {
                // The close has its own try, so a failure closing the statement is only logged and
                // the connection is still returned below.
                try {
                    logger.logInfoMsg("Trying to close statement in getSeqPrompt ");
                    stmt.close();
                } catch (Exception ex2) {
                    logger.logInfoMsg("Error closing statement in getSeqPrompt ");
                }
                
                // close the connection
                connMgr.closeConnection(conn);
            }
        }
        
        logger.exiting();
        //return array of DBSeqPrompt
        return ((DBSeqPrompt[])(prompts.toArray(new DBSeqPrompt[0])));
        
    } // end getSeqPrompt(int seqID) 


    // private method
    /*
      this method reuturn filter for SelPrompt Table
     */
    private Sql getSeqPromptFilter(int seqId, String seqIndex, int ruleId, int varId)
    {
        // Each argument adds a clause only when it is set: ids above zero, and an index that is
        // not null, empty or a single space. If none is set the condition stays empty, and a
        // select or delete built from it covers every row of HBRSeqPptLink.
        Sql cond = new Sql(1000);
        // whereAdded makes the first clause present open with " where " and every later one with "
        // and ". For example, only ruleId 5 and varId 7 give a where on RuleID followed by an and
        // on VariableID.
        boolean whereAdded = false;
        
        if(seqId > 0){
            cond.append(" where ");
            // add clause for seqID
            cond.appendEqual("SequenceID", seqId);
            whereAdded = true;
        }
    
        // Only exactly one space counts as no index here. A string of two or more spaces still
        // adds a SequenceIndex clause.
        if(seqIndex != null && seqIndex.length() > 0 && 
            !seqIndex.equals(" ")){
            if (whereAdded){
                cond.append(" and ");
            } else{
                cond.append(" where ");
                whereAdded = true;
            }
            // add clause for seqIndex
            cond.appendEqual("SequenceIndex", seqIndex, false);
        }
        
        if(ruleId > 0){
            if(whereAdded){
                cond.append(" and ");
            } else {
                cond.append(" where ");
                whereAdded = true;
            }
            cond.appendEqual("RuleID", ruleId);
        }
                
        if(varId > 0){
            if(whereAdded){
                cond.append(" and ");
            } else{
                cond.append(" where ");
                whereAdded = true;
            }
            cond.appendEqual("VariableID",varId);
        }
        
        return cond;
    } //end getSeqPromptFilter
        

    
	/***************************************************************
	* Method: getSeqPrompt. Find the prompts of the sequence.
    *
    * @param pSeqId int. The sequence id.
    * @param pSeqIndex String. The sequence index.
    * @param pRuleId int. The rule id.
    * @param pVarId int. The VariableID.
    * @exception ConnectionException, DatabaseException, ConfigurationException
	***************************************************************/
    public DBSeqPrompt[] getSeqPrompt(int pSeqId, String pSeqIndex, 
    	int pRuleId, int pVarId)
        throws ConnectionException, DatabaseException, ConfigurationException
    {
        logger.entering();
       
        ArrayList prompts = new ArrayList();
        
        // check Cache status
        SequencePromptCache cache = getPromptCache(poolName);
        // The cache receives the same four arguments the database filter uses, including zero ids
        // and a blank index meaning unset.
        if(cache != null && cache.isEnabled(poolName)){
            // get prompts for the given seqId from cache
            cache.getPrompts(pSeqId, pSeqIndex, pRuleId, pVarId, prompts);
        } else {
            Connection conn = null;
            // get connection from connection pool
            conn = connMgr.getFreeConnectionFromPool(poolName);
            
            // SELECT * FROM HBRSeqPptLink where SequenceID = seqID
            //  and SeqenceIndex = seqIndex and RuleID = ruleId 
            // and VariableID = varid
            Sql cond = getSeqPromptFilter(pSeqId, pSeqIndex, pRuleId, pVarId);
         
            Statement stmt = null;
            ResultSet rs = null;
            try {
                stmt = conn.createStatement();
                rs = repo.select(stmt, "HBRSeqPptLink", DBSeqPrompt.Columns, cond);
                
                while (rs.next()) {
                    //initialize DBSeqPrompt
                    DBSeqPrompt p = new DBSeqPrompt(poolName);
                    p.readDB(rs, 1);
                    prompts.add(p);
                }                
            } catch (Exception e) {
                logger.warningStackExit("DB035", new Object[] { repo.getLastSql() },
                        "COMM001", e);
                throw new DatabaseException("DB035",
                        new Object[] { repo.getLastSql()},
                        ExceptionSeverity.WARNING, e);
            } finally{
                try {
                    logger.logInfoMsg("Trying to close statement in getSeqPrmopt ");
                    stmt.close();
                } catch (Exception ex2) {
                    logger.logInfoMsg("Error closing statement in getSeqPrmopt ");
                }
                
                // close the connection
                connMgr.closeConnection(conn);
            }
        }
        
        logger.exiting();
        //return DBSeqPrompt
        return ((DBSeqPrompt[])(prompts.toArray(new DBSeqPrompt[0])));
        
    } // end getSeqPrompt 


	/***************************************************************
	* Method: addSeqPrompt. Add prompt of the sequence.
    *
    * @param pSeqId int. The sequence id.
    * @param pSeqIndex String. The sequence index.
    * @param pRuleId int. The rule id.
    * @param pVarId int. The VariableID.
    * @param pOverride boolean. Whether the prompt is to be overrided.
    * @param pPromptText String. The prompt text.
    * @exception ConnectionException, DataException, ConfigurationException,
    * DatabaseException.
	***************************************************************/
    public void addSeqPrompt(int pSeqId, String pSeqIndex, 
    	int pRuleId, int pVarId, boolean pOverride, String pPromptText) 
        throws ConfigurationException, ConnectionException, DataException, 
                DatabaseException
    {
        logger.entering();
        Connection conn = null;
        conn = connMgr.getFreeConnectionFromPool(poolName);
        try {
            // INSERT INTO HBRSeqPptLink(...) VALUES();
            PreparedStatement pstmt = null;
            pstmt = repo.prepareInsert(conn, "HBRSeqPptLink", 
                                            DBSeqPrompt.Columns);
            try {
                // initialize the DBSeqPrompt
                DBSeqPrompt b = new DBSeqPrompt
                    (poolName, pSeqId, pSeqIndex, pRuleId, pVarId, pOverride, pPromptText);
                // copy the data to PreparedStatement
                b.updateDB(pstmt, 1);
                
                //update cache
                SequencePromptCache cache = getPromptCache(poolName);
                if(cache != null && cache.isEnabled(poolName)){
                    cache.promptAdded(b);
                }
            } 
            finally 
            {
                pstmt.close();
                // close connection
                connMgr.closeConnection(conn);
            }
        } 
        catch (SQLException e) 
        {
            // throw exception
            logger.warningStackExit("DB035",new Object[] { repo.getLastSql() },
                    "COMM001", e);
            throw new DatabaseException("DB035",
                    new Object[] { repo.getLastSql() },
                    ExceptionSeverity.WARNING, e);
        }
        logger.exiting();
    } // end addSeqPrompt 

	/***************************************************************
	* Method: deleteSeqPrompt. Delete prompt of the sequence.
    *
    * @param pSeqId int. The sequence id.
    * @param pSeqIndex String. The sequence index.
    * @param pRuleId int. The rule id.
    * @param pVarId int. The VariableID.
    * @exception ConnectionException, DatabaseException.
	***************************************************************/
    public void deleteSeqPrompt(int pSeqId, String pSeqIndex, 
    	int pRuleId, int pVarId)
        throws ConnectionException, DatabaseException
    {
        // Deletes the prompt rows matching getSeqPromptFilter, so every unset argument widens the
        // delete. With only pSeqId set, all prompts of that sequence are removed.
        logger.entering();
        
        // DELETE FROM HBRSeqPptLink where SequenceID = seqID and SeqenceIndex = seqIndex and RuleID = ruleId and VariableID = varid
        Sql cond = getSeqPromptFilter(pSeqId, pSeqIndex, pRuleId, pVarId);
		
        Connection conn = null;
        // get connection from connection pool
        conn = connMgr.getFreeConnectionFromPool(poolName);
        try {
            try {
                // delete from HBRSeqPptLink
                int deleted = repo.delete(conn, "HBRSeqPptLink", cond);
                
                if(deleted != 0){
                    // A null or blank index, judged after trim, drops every cached prompt of the
                    // sequence. Otherwise only the cached prompt matching all four keys is
                    // dropped.
                    SequencePromptCache cache = getPromptCache(poolName);
                    // if cache enabled
                    if(cache != null && cache.isEnabled(poolName)){
                        // delete prompt from cache
                        if(pSeqIndex == null || pSeqIndex.trim().length() == 0){
                            cache.promptDeleted(pSeqId);
                        } else {
                            cache.promptDeleted(pSeqId, pSeqIndex, pRuleId, pVarId);
                        }
                    }
                }
            }
            finally
            {
                // close connection
                connMgr.closeConnection(conn);
            }
        } 
        catch (Exception e) 
        {
            logger.warningStackExit("DB035", new Object[] { repo.getLastSql() },
                   "COMM001", e);
            throw new DatabaseException("DB035",
                   new Object[] { repo.getLastSql() },
                   ExceptionSeverity.WARNING, e);
        }
        
        logger.exiting();
    } // end deleteSeqPrompt 


	/***************************************************************
	* Method: updateSeqPrompt. Update prompt of the sequence.
    *
    * @param pSeqId int. The sequence id.
    * @param pSeqIndex String. The sequence index.
    * @param pRuleId int. The rule id.
    * @param pVarId int. The VariableID.
    * @param pOverride boolean. Whether the prompt is to be overrided.
    * @param pPromptText String. The prompt text.
    * @exception ConnectionException, DataException, ConfigurationException,
    * DatabaseException.
	***************************************************************/
    public void updateSeqPrompt(int pSeqId, String pSeqIndex, 
    	int pRuleId, int pVarId, 
        boolean pOverride, String pPromptText) 
        throws ConfigurationException, ConnectionException, DataException, 
                DatabaseException
    {
        logger.entering();
        Connection conn = null;
        // get connection from connection pool
        conn = connMgr.getFreeConnectionFromPool(poolName);
        
        //SELECT * FROM HBRSeqPptLink where SequenceID = seqId and 
        // SeqenceIndex = seqIndex and RuleID = ruleId and VariableID = varid
        Sql cond = new Sql(1000);
        // Unlike getSeqPromptFilter, all four keys are always put in the condition whatever their
        // values, so the update aims at one exact key combination.
        cond.append(" where ");
        cond.appendEqual("SequenceID", pSeqId);
        cond.append(" and ");
        cond.appendEqual("SequenceIndex", pSeqIndex, false);
        cond.append(" and ");
        cond.appendEqual("RuleID",pRuleId);
        cond.append(" and ");
        cond.appendEqual("VariableID",pVarId);
         
        try {
            // UPDATE HBRSeqPptLink(...) VALUES();
            PreparedStatement pstmt = null;
            pstmt = repo.prepareUpdate(conn, "HBRSeqPptLink", DBSeqPrompt.Columns, 
                    0 /* no exclude column */, cond);
            try {
                // initialize the DBSeqPrompt object
                DBSeqPrompt b = new DBSeqPrompt
                    (poolName,pSeqId, pSeqIndex, pRuleId, pVarId, pOverride, pPromptText);
                //copy data to PreparedStatement
                b.updateDB(pstmt, 1);
                
                // update cache
                SequencePromptCache cache = getPromptCache(poolName);
                if(cache != null && cache.isEnabled(poolName)){
                    cache.promptUpdated(b);
                }
            } 
            finally 
            {
                pstmt.close();
                // close connection
                connMgr.closeConnection(conn);
            }
        } 
        catch (SQLException e) 
        {
            // throw exception
            logger.warningStackExit("DB035",new Object[] { repo.getLastSql() },
                    "COMM001", e);
            throw new DatabaseException("DB035",
                    new Object[] { repo.getLastSql() },
                    ExceptionSeverity.WARNING, e);
        } 
        
        logger.exiting();
    } // end updateSeqPrompt 

    //----- Table Structure-specific methods ------//

	/***************************************************************
	* Method: getTableName. Get the table name.
    *
    * @return String. 
	***************************************************************/
	public String getTableName() { return "HBRSequences"; }
    
	/***************************************************************
	* Method: getTableColumns. 
    *
    * @return Object[]. 
	***************************************************************/
	public Object[] getTableColumns() { return DBSequence.Columns; }
    
	/***************************************************************
	* Method: getUpdateColumns. 
    *
    * @return Object[]. 
	***************************************************************/
	public Object[] getUpdateColumns() { return DBSequence.UpdateColumns; }
    
	/***************************************************************
	* Method: getProcName. 
    *
    * @return String.
	***************************************************************/
	public String getProcName() { return "AddSequence"; }
    
	/***************************************************************
	* Method: getRepositoryObjectType. Get the RepoObjTypes.
    *
    * @return RepoObjTypes. Return the type as Sequences.
	***************************************************************/
	public RepoObjTypes getRepositoryObjectType() 
	{
		// Marks objects handled by this table as Sequences, the type addElementsToSeq compares
		// against to choose a non-rule link.
		return RepoObjTypes.Sequences;
	}

	/***************************************************************
	* Method: getSeqCache. Get the sequence cache.
    *
    * @param pName String. Name of the ConnectionPool.
    * @return SequenceBeansCache.
	***************************************************************/
    public static SequenceBeansCache getSeqCache(String pName){
        // The sequence bean cache is keyed by HBRSequences, the same name getTableName returns.
        return (SequenceBeansCache)getCache(pName, "HBRSequences");
    }
    
	/***************************************************************
	* Method: getPromptCache. Get the prompt cache.
    *
    * @param pName String. Name of the ConnectionPool.
    * @return SequencePromptCache. 
	***************************************************************/
    public static SequencePromptCache getPromptCache(String pName){
        // The prompt cache is keyed by the prompt link table HBRSeqPptLink, not by the sequence
        // table.
        return (SequencePromptCache)getCache(pName, "HBRSeqPptLink");
    }

} // end class DBSequences
