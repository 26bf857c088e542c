/*
 * Loads every HBR_SEQITEMS row whose APID equals a given id and returns them as an array of
 * DBSeqItem. getSeqItems borrows a pooled connection, has the repository prepare a select over
 * DBSeqItem's columns with one equality placeholder, binds the id, and wraps each row in a new
 * DBSeqItem filled by readDB. The statement and connection are released in a finally block. Any
 * failure, including one during that release, is logged and rethrown as a DatabaseException
 * carrying the last SQL text.
 */
package com.brinera.hbr.db.ver35;

import com.brinera.hbr.common.ConfigurationManager;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.db.DBTable;
import com.brinera.hbr.db.RepositoryManager;
import com.brinera.hbr.db.Sql;
import com.brinera.hbr.excp.ConfigurationException;
import com.brinera.hbr.excp.ConnectionException;
import com.brinera.hbr.excp.DataException;
import com.brinera.hbr.excp.DatabaseException;
import com.brinera.hbr.excp.ExceptionSeverity;

import java.io.ByteArrayInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

public class DBSeqItems extends DBTable {
    private static final HBRLogger logger = HBRLogger.getLogger(DBSeqItems.class.getName());

    public DBSeqItems() throws ConfigurationException, DatabaseException, ConnectionException {
        super(ConfigurationManager.getDefaultPoolName());
    }

    public DBSeqItems(String aPoolName) throws ConfigurationException, DatabaseException, ConnectionException {
        super(aPoolName);
    }

    public DBSeqItem[] getSeqItems(String aApId) throws ConnectionException, ConfigurationException, DataException,
            DatabaseException {
        logger.entering();
        Connection conn = connMgr.getFreeConnectionFromPool(poolName);
        Sql sql = new Sql(200);
        sql.append(" where ");
        sql.appendEqualArg(DBSeqItem.COLUMN_ID);
        ResultSet rs = null;
        Vector dbData = new Vector();
        PreparedStatement ps = null;
        try {
            try {
            ps = repo.prepareSelect(conn, DBSeqItem.tableName, DBSeqItem.Columns, sql);

            // Other database types take the id as a string; type 4 stores it as binary, so the hex
            // string is turned back into bytes two characters at a time.
            if (RepositoryManager.getdbType(poolName) != 4)
                ps.setString(1, aApId);
            else {
                // decode the hex id into bytes for the binary column
                byte bs[] = new byte[aApId.length() / 2];
                for (int i = 0; i < aApId.length() / 2; i++) {
                    // Each pair gives the high digit times 16 plus the low digit, so "7f" gives
                    // 127, and "ff" gives 255, which is shifted to -1 to fit a signed byte. With
                    // an odd-length id the final character is ignored, because the length is
                    // halved with integer division.
                    int aByte = Character.digit(aApId.charAt(i * 2), 16) * 16 + Character.digit(aApId.charAt(i * 2 + 1), 16);
                    if (aByte > 127)
                        aByte -= 256;
                    bs[i] = (byte) aByte;
                }
                ps.setBinaryStream(1, new ByteArrayInputStream(bs), bs.length);
            }

            rs = ps.executeQuery();
                while (rs.next()) {
                    DBSeqItem rec = new DBSeqItem(poolName);
                    rec.readDB(rs, 1);
                    dbData.addElement(rec);
                }
            } finally {
                if (ps != null)
                    ps.close();
                connMgr.closeConnection(conn);
            }
        } catch (Exception e) {
            logger.warning("DB035", new Object[] { repo.getLastSql() });
            logger.logStackTrace("COMM001", e);
            logger.exiting();

            throw new DatabaseException("DB035", new Object[] { repo.getLastSql() }, ExceptionSeverity.WARNING, e);

        }
        logger.exiting();
        // When no rows match, the result is an empty array, not null.
        return ((DBSeqItem[]) dbData.toArray(new DBSeqItem[0]));
    }

}
