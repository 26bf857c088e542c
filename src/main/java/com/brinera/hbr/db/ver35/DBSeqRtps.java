/*
 * Loads every HBR_SEQRTPS row whose SEQID equals a given id and returns them as an array of
 * DBSeqRtp. getSeqRtps follows the same steps as DBSeqItems.getSeqItems. It borrows a pooled
 * connection, prepares a select with one equality placeholder, binds the id and builds one
 * DBSeqRtp per row through readDB. It releases the statement and connection in finally, and turns
 * any failure into a DatabaseException with the last SQL text.
 */
package com.brinera.hbr.db.ver35;

import com.brinera.hbr.common.ConfigurationManager;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.db.DBTable;
import com.brinera.hbr.db.Sql;
import com.brinera.hbr.excp.ConfigurationException;
import com.brinera.hbr.excp.ConnectionException;
import com.brinera.hbr.excp.DataException;
import com.brinera.hbr.excp.DatabaseException;
import com.brinera.hbr.excp.ExceptionSeverity;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

public class DBSeqRtps extends DBTable {
    private static final HBRLogger logger = HBRLogger.getLogger(DBSeqRtps.class.getName());

    public DBSeqRtps() throws ConfigurationException, DatabaseException, ConnectionException {
        super(ConfigurationManager.getDefaultPoolName());
    }

    public DBSeqRtps(String aPoolName) throws ConfigurationException, DatabaseException, ConnectionException {
        super(aPoolName);
    }

    public DBSeqRtp[] getSeqRtps(String aSeqId) throws ConnectionException, ConfigurationException, DataException,
            DatabaseException {
        logger.entering();
        Connection conn = connMgr.getFreeConnectionFromPool(poolName);
        Sql sql = new Sql(200);
        sql.append(" where ");
        sql.appendEqualArg(DBSeqRtp.COLUMN_ID);
        ResultSet rs = null;
        Vector dbData = new Vector();
        PreparedStatement ps = null;
        try {
            try {
                ps = repo.prepareSelect(conn, DBSeqRtp.tableName, DBSeqRtp.Columns, sql);
                // DBSeqItems decodes the hex id inline for database type 4; here the id is instead
                // handed to the inherited addGuidToPS for binding.
                addGuidToPS(ps, aSeqId);
                rs = ps.executeQuery();
                while (rs.next()) {
                    DBSeqRtp rec = new DBSeqRtp(poolName);
                    rec.readDB(rs, 1);
                    dbData.addElement(rec);
                }
            } finally {
                if (ps != null) {
                    ps.close();
                }
                connMgr.closeConnection(conn);
            }
        } catch (Exception e) {
            logger.warning("DB035", new Object[] { repo.getLastSql() });
            logger.logStackTrace("COMM001", e);
            logger.exiting();

            throw new DatabaseException("DB035", new Object[] { repo.getLastSql() }, ExceptionSeverity.WARNING, e);

        }
        logger.exiting();
        return ((DBSeqRtp[]) dbData.toArray(new DBSeqRtp[0]));
    }

}
