/*
 * Maps one HBR_SEQITEMS row into a SeqItemBean. DBSeqItems creates one instance per result row and
 * calls readDB with that row's first column index, and callers then read the filled bean through
 * getBean. For database type 4 the two id columns are read as bytes and turned into hex strings;
 * for other types they are read as text.
 */
package com.brinera.hbr.db.ver35;

import com.brinera.hbr.common.Util;
import com.brinera.hbr.db.DBColumn;
import com.brinera.hbr.db.RepositoryManager;
import com.brinera.hbr.db.ver35.beans.SeqItemBean;
import com.brinera.hbr.excp.ConfigurationException;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DBSeqItem extends OldGenRepositoryObject {

    public static final String tableName = "HBR_SEQITEMS";

    /**
     * readDB reads by position in exactly this order, so adding, removing or reordering an entry
     * here needs the same change there.
     */
    public static final DBColumn[] Columns = {new DBColumn("APID", "VARCHAR", 32, false), // 1
            new DBColumn("ITEMNUM", "INTEGER", false), // 2
            new DBColumn("APREFID", "VARCHAR", 32, false), // 3
            new DBColumn("CSAP", "VARCHAR", 128, false), // 4
            new DBColumn("CSDB", "VARCHAR", 128, false), // 5
            new DBColumn("CSNAME", "VARCHAR", 128, false), // 6
            new DBColumn("SEQITEMTYPE", "INTEGER", false) // 7
    };
    public static final String COLUMN_ID = "APID";

    private SeqItemBean bean = new SeqItemBean();

    public DBSeqItem(String aPoolName) throws ConfigurationException {
        super(aPoolName);
    }

    /**
     * Reads seven consecutive columns starting at aIndex and returns the index after the last one,
     * so a call with 1 reads columns 1 to 7 and returns 8.
     */
    protected int readDB(ResultSet aResultSet, int aIndex) throws SQLException, IOException {
        int index = aIndex;
        // db type 4 stores ids as binary
        if (RepositoryManager.getdbType(poolName) == 4)
            bean.setId(Util.convertToHexString(aResultSet.getBytes(index++)));
        else
            bean.setId(aResultSet.getString(index++));
        bean.setSeqIdx(aResultSet.getInt(index++));
        if (RepositoryManager.getdbType(poolName) == 4)
            bean.setItemID(Util.convertToHexString(aResultSet.getBytes(index++)));
        else
            bean.setItemID(aResultSet.getString(index++));
        bean.setCsap(aResultSet.getString(index++));
        bean.setCsdb(aResultSet.getString(index++));
        bean.setCsname(aResultSet.getString(index++));
        bean.setItemType(aResultSet.getInt(index++));
        return index;
    }

    public String toString() {
        return super.toString() + bean.toString();
    }

    public SeqItemBean getBean() {
        return bean;
    }

}
