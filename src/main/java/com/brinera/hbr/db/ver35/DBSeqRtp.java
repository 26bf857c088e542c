/*
 * Maps one HBR_SEQRTPS row into a SeqRtpBean, which readDB fills and getBean exposes. DBSeqRtps
 * creates one instance per result row. For database type 4 the sequence id is read as bytes and
 * hex-encoded. The long text in RTPVALUE is read in one of three ways, depending on the pool's
 * database type.
 */
package com.brinera.hbr.db.ver35;

import com.brinera.hbr.common.Util;
import com.brinera.hbr.db.DBColumn;
import com.brinera.hbr.db.RepositoryManager;
import com.brinera.hbr.db.ver35.beans.SeqRtpBean;
import com.brinera.hbr.excp.ConfigurationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DBSeqRtp extends OldGenRepositoryObject {

    public static final String tableName = "HBR_SEQRTPS";

    public static final DBColumn[] Columns = {new DBColumn("SEQID", "VARCHAR", 32, false), // 1
            new DBColumn("ITEMNUM", "INTEGER", false), // 2
            new DBColumn("RTPNAME", "VARCHAR", 32, false), // 3
            new DBColumn("RTPVALUE", "LONGVARCHAR", false) // 4
    };
    public static final String COLUMN_ID = "SEQID";

    private SeqRtpBean bean = new SeqRtpBean();

    public DBSeqRtp(String aPoolName) throws ConfigurationException {
        super(aPoolName);
    }

    /**
     * Reads four consecutive columns starting at aIndex and returns the next index, so starting at
     * 1 it returns 5.
     */
    protected int readDB(ResultSet aResultSet, int aIndex) throws SQLException, IOException {
        int index = aIndex;
        if (RepositoryManager.getdbType(poolName) == 4)
            bean.setSeqID(Util.convertToHexString(aResultSet.getBytes(index++)));
        else
            bean.setSeqID(aResultSet.getString(index++));
        bean.setSeqIdx(aResultSet.getInt(index++));
        bean.setRtpName(aResultSet.getString(index++));
        // Type 2 reads the value directly as a string and type 3 as a Clob. Every other type,
        // including 4, reads it through a byte stream decoded as UTF-8.
        if (RepositoryManager.getdbType(poolName) == 2) {
            bean.setRtpValue(aResultSet.getString(index++));
        } else if (RepositoryManager.getdbType(poolName) == 3) {
            Clob clob = aResultSet.getClob(index++);
            // Clob positions start at 1, so this takes the whole value from its first character.
            bean.setRtpValue(clob.getSubString(1, (int) clob.length()));
        } else {
            // read the UTF-8 encoded value from the binary stream
            InputStream value = aResultSet.getBinaryStream(index++);
            StringBuffer buffer = new StringBuffer(1024);
            InputStreamReader isr = new InputStreamReader(value, "UTF8");
            // Reads up to 1024 characters per pass and stops when the reader signals end of stream
            // with -1.
            for (;;) {
                char array[] = new char[1024];
                int numRead = isr.read(array, 0, 1024);
                if (numRead < 0)
                    break;
                buffer.append(array, 0, numRead);
            }
            bean.setRtpValue(buffer.toString());
        }

        return index;
    }

    public String toString() {
        return super.toString() + bean.toString();
    }

    public SeqRtpBean getBean() {
        return bean;
    }

}
