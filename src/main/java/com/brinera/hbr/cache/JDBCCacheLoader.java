package com.brinera.hbr.cache;

import com.brinera.hbr.common.ConfigurationManager;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.db.DBColumn;
import com.brinera.hbr.db.HBRDBConnectionHandler;
import com.brinera.hbr.db.Repository;
import com.brinera.hbr.db.RepositoryManager;
import com.brinera.hbr.db.Sql;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * An implementation of the CacheLoader that reads the cached objects from a relational database.
 * Each row becomes one object through createObject.
 */
public class JDBCCacheLoader extends CacheLoader
{
    private static final String CLASS_NAME = JDBCCacheLoader.class.getName();
    private static final HBRLogger logger = HBRLogger.getLogger(CLASS_NAME);

    /**
     * Builds "select cols from table", adding " where " + where when where is not null. Example:
     * ("HBRMacroVarLink", cols, "MacroID = ?") gives "select MacroID, VariableID from
     * HBRMacroVarLink where MacroID = ?".
     */
    public static String getSql(String table, DBColumn[] cols, String where) {
        Sql sql = new Sql(1000);
        sql.append("select ");
        sql.appendColumns(cols, 0);
        sql.append(" from ");
        sql.append(table);
        if (where != null) {
            sql.append(" where ");
            sql.append(where);
        }
        return sql.toString();
    }

    /** SQL that loads the whole cache. */
    protected final String sql;
    /** Fields filled from the columns in order; null means matched by column name. */
    protected Field[] fields = null;
    /** True when no fields were given, so each query maps its own columns by name. */
    private final boolean fieldsByName;
    /** Pool given at construction; null means the default pool at call time. */
    protected final String poolName;

    public JDBCCacheLoader(Class cl, Field[] fl, String sql) {
        this(cl, fl, sql, null);
    }

    public JDBCCacheLoader(Class cl, Field[] fl, String sql, String pool) {
        super(cl);
        fields = fl;
        fieldsByName = fl == null;
        this.sql = sql;
        poolName = pool;
    }

    /**
     * Runs the constructor SQL and passes each object to cache.processObject before it is listed.
     */
    public ArrayList loadObjects(GenericCache cache) throws UnsupportedOperationException, Exception {
        return readObjects(sql, null, cache, false);
    }

    /*
        Single objects are read with getObject(String, Object[]) instead.
     */
    public Object loadObject(Object key) throws UnsupportedOperationException, Exception {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns the object built from the first row, or null when there is none.
     */
    public Object getObject(String sql, Object[] args) throws Exception {
        ArrayList list = readObjects(sql, args, null, true);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Returns the objects of every row. A failure is logged and gives an empty list, so the result
     * is never null.
     */
    public ArrayList getObjects(String sql, Object[] args) {
        ArrayList list = new ArrayList();
        try {
            list = readObjects(sql, args, null, false);
        } catch (Exception e) {
            logger.logStackTrace(sql, e);
        }
        return list;
    }

    /**
     * Builds one object from the current row. By default a new instance of cls gets column i+1 in
     * fields[i], for n columns.
     */
    protected Object createObject(Class cls, ResultSet rs, int n) throws Exception {
        Object obj = cls.newInstance();
        for (int i = 0; i < n; i++) {
            CacheUtils.setFieldValue(obj, fields[i], rs, i + 1);
        }
        return obj;
    }

    /**
     * Read each time it is needed, so a change of the default pool (as by the migrator) takes
     * effect on the next load.
     */
    protected String getPoolName() {
        if (poolName != null) {
            return poolName;
        }
        return ConfigurationManager.getDefaultPoolName();
    }

    /**
     * Runs sql with args bound in order and builds one object per row, or only the first when
     * firstOnly. The connection comes from the pool's repository and is always handed back.
     */
    private ArrayList readObjects(String sql, Object[] args, GenericCache cache, boolean firstOnly) throws Exception {
        String pool = getPoolName();
        Repository repo = RepositoryManager.createRepository(pool);
        HBRDBConnectionHandler connMgr = repo.getConnMgr();
        Connection c = connMgr.getFreeConnectionFromPool(pool);
        if (c == null) {
            throw new SQLException("No connection for pool " + pool + ": " + sql);
        }
        ArrayList list = new ArrayList();
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            pstmt = c.prepareStatement(sql);
            if (args != null) {
                for (int i = 0; i < args.length; i++) {
                    pstmt.setObject(i + 1, args[i]);
                }
            }
            rs = pstmt.executeQuery();
            if (fieldsByName) {
                fields = CacheUtils.getFieldsFromResultSet(getCachedClass(), rs);
            }
            while (rs.next()) {
                Object obj = createObject(getCachedClass(), rs, fields.length);
                if (cache != null) {
                    cache.processObject(obj);
                }
                list.add(obj);
                if (firstOnly) {
                    break;
                }
            }
            if (logger.isDebugEnabled()) {
                logger.debugMsg("Loaded " + list.size() + ": " + sql);
            }
        } finally {
            repo.close(rs);
            if (pstmt != null) {
                try {
                    pstmt.close();
                } catch (SQLException e) {
                    //ignore, the connection is released below
                }
            }
            connMgr.closeConnection(c);
        }
        return list;
    }
}
