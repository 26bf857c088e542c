/*
 * Writes objects to a relational database by building insert, update and delete SQL from a table
 * name and column names, then binding values read by reflection from the object's fields. Each
 * write method resolves the fields for its column names through CacheUtils.getFieldsFromResultSet,
 * builds the statement text, takes a connection from CacheManager, binds, executes, commits when
 * auto-commit is off, and hands statement and connection to CacheManager.closeStatement in a
 * finally block. Shorter overloads supply the table and fields given to the constructor, or the
 * object's public fields. Binding follows the placeholder order of the SQL: set columns first,
 * then where columns.
 */
package com.brinera.hbr.cache;

import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.db.DBColumn;
import com.brinera.hbr.db.Sql;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * An implementation of the CacheWriter
 * allowing object manipulation against a relational database.
 */
public class JDBCCacheWriter extends CacheWriter
{
    private static final String CLASS_NAME = JDBCCacheWriter.class.getName();
    private static final HBRLogger logger = HBRLogger.getLogger(CLASS_NAME);


    /**
     * The placeholder count passed to appendArgs is cols.length, so the fields bound later must
     * follow the order of cols.
     */
    private static String getInsertSql(String table, Object cols[]) {
        Sql sql = new Sql(1000);

        sql.appendInsert(table);
        sql.appendColumnList(cols, 0);
        sql.append(" values");
        sql.appendArgs(cols.length);

        return sql.toString();
    }

    private static String getUpdateSql(String table, Object cols[]) {
        Sql sql = new Sql(1000);
        sql.appendUpdate(table);
        sql.appendUpdateArgs(cols);
        return sql.toString();
    }

    private static String getDeleteSql(String table) {
        Sql sql = new Sql(1000);
        sql.append("delete");
        sql.append(" from ");
        sql.append(table);
        return sql.toString();
    }

    /**
     * Builds the condition from each key column's name, for example keys id and code give " where
     * id = ? and code = ?".
     */
    private static String getWhere(DBColumn[] key) {
        Sql sql = new Sql(1000);

        sql.append(" where ");
        for (int i = 0; i < key.length; i++) {
            if (i != 0) {
                sql.append(" and ");
            }
            sql.append(key[i].name);
            sql.append(" = ");
            sql.append('?');
        }

        return sql.toString();
    }

    /**
     * A null or empty wCols returns base unchanged, so the statement carries no condition; with
     * wCols [id] an update base becomes "... where id = ?".
     */
    private static String getWhereClause(String base, Object[] wCols) {
        //Get the where clause and build the values
        if (wCols == null || wCols.length == 0) {
            return base;
        }
        StringBuffer temp = new StringBuffer();
        temp.append(base);
        temp.append(" where ");
        for (int i = 0; i < wCols.length; i++) {
            if (i != 0) {
                temp.append(" and ");
            }
            temp.append(wCols[i].toString());
            temp.append(" = ");
            temp.append('?');
        }
        return temp.toString();
    }

    /**
     * The first group fills positions 1 to n and the second continues from n+1; for two set fields
     * and one where field the positions are 1, 2 then 3. If the first group is null or empty, the
     * second starts at 1. A bind that setBind reports as failed aborts with
     * UnsupportedOperationException.
     */
    private static void bindValues(PreparedStatement pstmt, Object data, Field[] fields1, Field[] fields2) {
        int index = 1;
        if (fields1 != null && fields1.length > 0) {
            for (int y = 0; y < fields1.length; y++) {
                if (!CacheUtils.setBind(pstmt, data, fields1[y], y+1)) {
                    throw new UnsupportedOperationException();
                }
            }
            index = fields1.length + 1;
        }

        if (fields2 != null) {
            for (int x = 0; x < fields2.length; x++) {
                if (!CacheUtils.setBind(pstmt, data, fields2[x], index)) {
                    throw new UnsupportedOperationException();
                }
                index++;
            }
        }
    }

    protected String tableName = null;
    /**
     * Parallel to fields: getColsAndFields reads the column and field at the same index, so both
     * arrays must line up.
     */
    protected Object[] columns = null;
    protected Field[] fields = null;


    /**
     * Define a writer for the given class and table.
     *
     * @param cl the class of objects to be written
     * @param tbn the table name
     * @param cols the column names
     */
    public JDBCCacheWriter(Class cl, String tbn, Object[] cols) {
        // The fields are derived from the class and the column names rather than passed in.
        this(cl, tbn, cols, CacheUtils.getFieldsFromResultSet(cl, cols));
    }

    /**
     * Define a writer for the given class and table.
     *
     * @param cl the class of objects to be written
     * @param tbn the table name
     * @param cols the column names
     * @param fl the fields matching the columns
     */
    public JDBCCacheWriter(Class cl, String tbn, Object[] cols, Field[] fl) {
        super(cl);
        tableName = tbn;
        columns = cols;
        fields = fl;
    }

    /*
        Writing a whole cache is not supported; this does nothing.
     */
    public void writeCache(Object o, ArrayList a) throws Exception{

    }

    /**
     * Every column not named in wCols, compared ignoring case, becomes a set column. With columns
     * [id, name, age] and wCols [id], setCols is [name, age] and the update ends in "where id =
     * ?". The array size assumes each where column appears exactly once in columns.
     */
    public void updateObject(Object obj, Object[] wCols) throws Exception
    {
        Object[] setCols = new Object[columns.length - wCols.length];
        int x = 0;
        for(int i=0;i<columns.length;i++) {
            String colName = columns[i].toString();
            boolean found = false;
            for (int y = 0; y < wCols.length; y++) {
                if (wCols[y].toString().equalsIgnoreCase(colName)) {
                    //this one is part of the where, so skip it
                    found = true;
                    break;
                }
            }
            if(!found) {
                setCols[x] = colName;
                x++;
            }
        }
        updateObject(obj, setCols, wCols);
    }

    public void updateObject(Object obj, Object[] setCols, Object[] wCols) throws Exception {
        updateObject(obj, tableName, fields, setCols, wCols);
    }

    public void updateObject(Object obj, String tn, Object[] setCols, Object[] wCols) throws Exception {
        // getFields yields only the public fields of the object's class, so columns backed by
        // other fields cannot be resolved here.
        updateObject(obj, tn, obj.getClass().getFields(), setCols, wCols);
    }

    public void updateObject(Object obj, String tn, Field[] fl, Object[] setCols, Object[] wCols) throws Exception {
        // Set and where fields are resolved separately so bindValues can place them in the same
        // order as the SQL text.
        Field[] setFields = CacheUtils.getFieldsFromResultSet(fl, setCols);
        Field[] wFields = CacheUtils.getFieldsFromResultSet(fl, wCols);
        String sql = getWhereClause(getUpdateSql(tn, setCols), wCols);

        Connection c = CacheManager.getConnection();
        PreparedStatement pstmt = null;
        try {
            pstmt = c.prepareStatement(sql);
            bindValues(pstmt, obj, setFields, wFields);

            // The SQLException is logged with the statement text and rethrown, so callers still
            // see the failure while the finally block still releases the statement and connection.
            try {
                pstmt.execute();
                // JDBC rejects commit on a connection in auto-commit mode, so the commit runs only
                // when auto-commit is off.
                if (!c.getAutoCommit()) {
                    c.commit();
                }
            }
            catch (SQLException se) {
                logger.logStackTrace(sql, se);
                System.out.println(sql);
                se.printStackTrace();
                throw se;
            }
        }
        finally{
            CacheManager.closeStatement(pstmt, c);
        }
    }

    public void insertObject(Object obj, Object[] cols) throws Exception {
        insertObject(obj, tableName, fields, cols);
    }

    public void insertObject(Object obj, String tn, Object[] cols) throws Exception {
        insertObject(obj, tn, obj.getClass().getFields(), cols);
    }

    public void insertObject(Object obj, String tn, Field[] fl, Object[] cols) throws Exception {
        Field[] fields1 = CacheUtils.getFieldsFromResultSet(fl, cols);
        // Inserts have no where clause, so only the first binding group is used.
        String sql = getInsertSql(tn, cols);

        Connection c = CacheManager.getConnection();
        PreparedStatement pstmt = null;
        try {
            pstmt = c.prepareStatement(sql);
            //Pick our fields
            bindValues(pstmt, obj, fields1, null);

            try {
                pstmt.execute();
                if (!c.getAutoCommit()) {
                    c.commit();
                }
            }
            catch (SQLException se) {
                logger.logStackTrace(sql, se);
                System.out.println(sql);
                se.printStackTrace();
                throw se;
            }
        }
        finally{
            CacheManager.closeStatement(pstmt, c);
        }
    }

    public void deleteObject(Object obj, Object[] cols) throws Exception {
        deleteObject(obj, tableName, fields, cols);
    }

    public void deleteObject(Object obj, String tn, Object[] cols) throws Exception {
        deleteObject(obj, tn, obj.getClass().getFields(), cols);
    }

    public void deleteObject(Object obj, String tn, Field[] fl, Object[] cols) throws Exception {
        Field[] fields1 = CacheUtils.getFieldsFromResultSet(fl, cols);
        // The cols here become the where columns, and they are bound as the second group so that
        // numbering starts at position 1.
        String sql = getWhereClause(getDeleteSql(tn), cols);

        Connection c = CacheManager.getConnection();
        PreparedStatement pstmt = null;
        try {
            pstmt = c.prepareStatement(sql);
            //Pick our fields
            bindValues(pstmt, obj, null, fields1);

            try {
                pstmt.execute();
                if (!c.getAutoCommit()) {
                    c.commit();
                }
            }
            catch (SQLException se) {
                logger.logStackTrace(sql, se);
                System.out.println(sql);
                se.printStackTrace();
                throw se;
            }
        }
        finally{
            CacheManager.closeStatement(pstmt, c);
        }
    }

    protected String getPoolName()
    {
        return CacheManager.getPoolName();
    }

    /**
     * Matches by field name ignoring case and returns null when no field matches.
     */
    protected Field getFieldForColumn(Object coln) {
        for (int x = 0; x < fields.length; x++) {
            if (fields[x].getName().equalsIgnoreCase(coln.toString())) {
                return fields[x];
            }
        }
        return null;
    }


    /**
     * Returns the column name in its own spelling rather than the field's, or null when no column
     * matches.
     */
    protected String getColumnForField(Field fl) {
        String name = fl.getName();
        for (int x = 0; x < columns.length; x++) {
            if (columns[x].toString().equalsIgnoreCase(name)) {
                return columns[x].toString();
            }
        }
        return null;
    }


    /**
     * Copies each column and its same-index field into the output arrays, skipping columns named
     * in exclCols ignoring case. exclCount counts down as exclusions are found, so once all are
     * seen the inner search is skipped. With columns [id, name, age] and exclCols [id], the
     * outputs are [name, age] and their fields. The caller must size both output arrays to fit the
     * copied entries.
     */
    protected void getColsAndFields(Object[] outCols, Field[] outFields, Object[] exclCols) {
        int outIndex = 0;
        int exclCount = exclCols.length;
        for (int x = 0; x < columns.length; x++) {
            String cName = columns[x].toString();
            if (exclCount > 0) {
                boolean excluded = false;
                for (int y = 0; y < exclCols.length; y++) {
                    if (cName.equalsIgnoreCase(exclCols[y].toString())) {
                        excluded = true;
                        exclCount--;
                        break;
                    }
                }
                if (excluded) {
                    continue;
                }
            }
            outCols[outIndex] = columns[x];
            outFields[outIndex] = fields[x];
            outIndex++;
        }
    }
}
