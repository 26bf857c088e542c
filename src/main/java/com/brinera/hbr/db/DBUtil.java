/*
 * Static helpers that read, create, update, lock, close and delete repository rows in a database
 * table. Most table-level methods first ask the table's CoreBeansCache whether it is enabled for
 * the pool; if it is, they answer from the cache or update it, and otherwise they build a where
 * clause with Sql and go through the Repository to the database. Most database methods borrow a
 * pooled connection by pool name and return it in a finally block. Editing state lives in the
 * OpenForEditingBy and IsOpenForEditing columns: getBeanForEditing or lockRepoObj set them to the
 * current thread's user id, and closeRepoObj clears them. Failures are logged and rethrown as
 * DatabaseException carrying the repository's last SQL text, and a final group infers the database
 * version from tableExists and getColumnCount.
 */
package com.brinera.hbr.db;

import com.brinera.hbr.beans.AdminBean;
import com.brinera.hbr.beans.CoreBean;
import com.brinera.hbr.beans.FilterBean;
import com.brinera.hbr.beans.UserBean;
import com.brinera.hbr.cache.impl.CoreBeansCache;
import com.brinera.hbr.common.ConfigurationManager;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.common.HtmUtils;
import com.brinera.hbr.core.HBRSession;
import com.brinera.hbr.core.RepoObjTypes;
import com.brinera.hbr.core.SessionManager;
import com.brinera.hbr.excp.ConfigurationException;
import com.brinera.hbr.excp.ConnectionException;
import com.brinera.hbr.excp.DataException;
import com.brinera.hbr.excp.DatabaseException;
import com.brinera.hbr.excp.ExceptionSeverity;
import com.brinera.hbr.excp.NotEditableException;
import com.brinera.hbr.excp.ObjectExistsException;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Properties;

/**
 * Utility class for database access
 */

public class DBUtil {

    private static final HBRLogger logger = HBRLogger.getLogger(DBUtil.class);



    /**
     * Message codes handed to the logger and to the exception constructors. ERROR_EXECUTING_QUERY
     * is paired with the repository's last SQL text, EXCEPTION with logged stack traces, and the
     * rest with the id, name or owner of the object involved.
     */
    private static final String  ERROR_EXECUTING_QUERY = "DB035";
    private static final String EXCEPTION = "COMM001";
    private static final String OBJECT_DONOT_EXISTS = "DB115";
    private static final String OBJECT_LCOKED = "DB042";
    private static final String OBJECT_BEING_EDITED = "DB040";
    private static final String OBJECT_EXISTS = "DB085";
    private static final String OBJECT_NAME_NOT_EXISTS = "DB082";
    private static final String OBJECT_TYPE_NOT_EXISTS = "DB044";


    /**
     * Get a list of CoreBeans
     * @param dbtable DatabaseTable object
     * @param filter FilterBean object
     * @throws ConnectionException
     * @throws DatabaseException
     * @throws ConfigurationException
     */


    public static CoreBean[] getCoreBeans(DatabaseTable dbtable, FilterBean filter) throws ConnectionException,
            DatabaseException, ConfigurationException {
        // The cache is tried first. Any exception from it, including a failed cast to
        // CoreBeansCache, is only logged, and the method then reads from the database, so a cache
        // failure does not reach the caller.
        try {
            if (dbtable.getCache().isEnabled(dbtable.getPoolName()))
                return ( (CoreBeansCache) dbtable.getCache()).getBeans(dbtable.getTableName(), filter);
        }
        catch (Exception e) {
            logger.logStackTrace(e); // fall back to reading from the database
        }

        // This database read is also used when the cache is disabled. It reads the generic
        // DBRepositoryObject.Columns rather than the table's own column list.
        return getCoreBeans(dbtable.getPoolName(), dbtable.getConnectionManager(), dbtable.getRepository(),
                            dbtable.getTableName(), DBRepositoryObject.Columns, filter);

    }

    /**
     * Get a list of CoreBeans from the database, ordered by name
     * @param poolName String
     * @param con_mgr HBRDBConnectionHandler
     * @param rep Repository
     * @param tableName String
     * @param columns DBColumn array
     * @param filter FilterBean object
     * @throws ConnectionException
     * @throws DatabaseException
     * @throws ConfigurationException
     */

    public static CoreBean[] getCoreBeans(String poolName, HBRDBConnectionHandler con_mgr, Repository rep,
                                          String tableName, DBColumn[] columns, FilterBean filter) throws
            ConnectionException, DatabaseException, ConfigurationException {

        logger.entering();
        // The connection is borrowed first, and the finally block below returns it on every path
        // that enters the try.
        Connection con = con_mgr.getFreeConnectionFromPool(poolName);
        DBFilter dbfilter = getDBFilter(poolName, filter);
        Statement st = null;
        ArrayList list = new ArrayList();

        try {
            st = con.createStatement();
            Sql sql;
            // getDBFilter never returns null, so only getStr decides. If the filter produced a Sql
            // it is reused, otherwise an empty Sql is created. Either way " order by Name" is
            // appended, so results come back sorted by name.
            if (dbfilter != null && dbfilter.getStr() != null)
                sql = dbfilter.getStr();
            else
                sql = new Sql(200);
            sql.append(" order by ");
            sql.append("Name");

            // Each row becomes a plain DBRepositoryObject read from column index 1 onward, and
            // only its CoreBean is kept. No rows gives an empty array, not null.
            ResultSet rs = rep.select(st, tableName, columns, sql);
            while (rs.next()) {
                DBRepositoryObject obj = new DBRepositoryObject(poolName);
                obj.readDB(rs, 1);
                list.add(obj.getCoreBean());
            }
        }
        catch (Exception e) {
            // Every exception, including a SQLException from the select, is logged with the last
            // SQL text and rethrown as a warning-level DatabaseException that wraps the cause.
            Object[] args = {
                            rep.getLastSql()};
            logger.warningStackExit(ERROR_EXECUTING_QUERY, args, EXCEPTION,
                                    e);
            throw new DatabaseException(ERROR_EXECUTING_QUERY, args,
                                        ExceptionSeverity.WARNING, e);
        }
        finally {
            // st is still null if createStatement failed. The exception from closing it is caught
            // and logged like any other close failure, so closeConnection below still runs.
            try {
                logger.logInfoMsg("Trying to close statement in getCoreBeans ");
                st.close();
            }
            catch (Exception e) {
                logger.logInfoMsg("Error closing statement in getCoreBeans ");
            }
            con_mgr.closeConnection(con);
            logger.exiting();
        }
        return (CoreBean[]) list.toArray(new CoreBean[0]);
    }

    /**
     * Get a Core Bean for editing
     * @param dbtable DatabaseTable object
     * @param in_class Class
     * @param id int
     * @throws NotEditableException
     * @throws DatabaseException
     */

    public static CoreBean getBeanForEditing(DatabaseTable dbtable, Class in_class, int id, boolean force) throws
            NotEditableException, DatabaseException {

        logger.entering();
        CoreBean bean = null;
        // Unlike getCoreBeans, there is no fallback from the cache to the database. Exceptions
        // raised on the cache path, other than NotEditableException, end as DatabaseException in
        // the catch below.
        CoreBeansCache cache = (CoreBeansCache) dbtable.getCache();
        Statement stmt = null;

        // The user id comes from the calling thread's session, or is "0" when there is none. It is
        // compared with the row's lock and editing owners, and written as the new editing owner.
        String user = DBUtil.getCurrentUser();

        try {

            if (cache.isEnabled(dbtable.getPoolName())) {
                // Cache path: the cache hands out the bean for this user, and force is passed on
                // to it.
                bean = cache.getBeanForEditing(id, user, force);

                // Passing the bean makes lockRepoObj use the bean's own id and set the bean's
                // editing fields, so the row and the cached bean agree before beanUpdated is
                // called.
                lockRepoObj(dbtable.getPoolName(), dbtable.getConnectionManager(), dbtable.getRepository(),

                            dbtable.getTableName(), bean, id);

                cache.beanUpdated(bean);
                // The cached instance is reported to the cache first, then a clone is returned and
                // marked editable for the caller.
                bean = (CoreBean) bean.clone();
                bean.setEditable(true);

                return bean;
            }
            else {
                String poolName = dbtable.getPoolName();
                // Database path: select the row with this ID, using the table's own column list.
                Sql sql = new Sql(1000);

                sql.append(" where ");
                sql.appendEqual("ID", id);

                Connection con = dbtable.getConnectionManager().getFreeConnectionFromPool(poolName);
                try {
                // A scroll-sensitive, updatable result set lets the editing owner and flag be
                // written back through the same cursor with updateRow, with no separate UPDATE
                // statement.
                stmt = con.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);

                ResultSet rs = dbtable.getRepository().select(stmt, dbtable.getTableName(),
                        (DBColumn[]) dbtable.getTableColumns(), sql);

                    // A missing ID raises DataException, and the generic catch below wraps it in a
                    // DatabaseException. Only NotEditableException leaves this method unwrapped.
                    if (!rs.next()) {
                        Object[] args = new Object[] {
                                new Integer(id), dbtable.getRepositoryObjectType()};
                        logger.warningExit(OBJECT_DONOT_EXISTS, args);
                        throw new DataException(OBJECT_DONOT_EXISTS,
                                                args);
                    }

                    // in_class must be a DBRepositoryObject subclass with a public constructor
                    // that takes the pool name. A reflection failure also ends as
                    // DatabaseException.
                    DBRepositoryObject obj = (DBRepositoryObject) in_class.getConstructor(new
                            Class[] { String.class}).
                            newInstance( new Object[] {poolName});
                    obj.readDB(rs, 1);

                    // A lock held by another user blocks editing unless force is set; the user who
                    // holds the lock may still open the object. Example: the row is locked by
                    // "12", the current user is "7" and force is false, so NotEditableException is
                    // thrown with args {"12"}.
                    if (obj.isLocked() &&

                        !user.equals(obj.getLockedBy()) && !force) {
                        Object[] args = new Object[] {
                                obj.getLockedBy()};
                        logger.warningExit(OBJECT_LCOKED,
                                args);
                        throw new NotEditableException(OBJECT_LCOKED,
                                args);
                    }

                    // The same rule applies to an object already open for editing by someone else.
                    // The lock check runs first, so a row that is both locked and open by others
                    // reports the lock.
                    if (obj.isOpenForEditing() &&

                        !user.equals(obj.getOpenForEditingBy()) && !force) {
                        Object[] args = new Object[] {
                                obj.getOpenForEditingBy()};
                        logger.warningExit(OBJECT_BEING_EDITED,
                                args);
                        throw new NotEditableException(OBJECT_BEING_EDITED,
                                args);
                    }



                    // updateRow writes both column updates to the database. The in-memory object
                    // is changed only afterwards, so a failed updateRow leaves obj as it was read.
                    rs.updateString("OpenForEditingBy", user);

                    rs.updateBoolean("IsOpenForEditing", true);

                    rs.updateRow();

                    obj.setOpenForEditingBy(user);
                    obj.setOpenForEditing(true);

                    bean = obj.getCoreBean();
                }
                finally {
                    // The statement and connection are released here on every path, including the
                    // DataException and NotEditableException thrown above, before the outer catch
                    // handles them.
                    if (stmt != null)
                        stmt.close();
                    dbtable.getConnectionManager().closeConnection(con);
                }
            }

        }
        catch (NotEditableException ex) {
            // Rethrown unchanged, so callers can tell an object held by someone else from a
            // database failure.
            throw ex;
        }
        catch (Exception e) {
            // Everything else, including the missing-row DataException and reflection errors, is
            // reported with the last SQL text as a warning DatabaseException.
            Object[] args = new Object[] {

                            dbtable.getRepository().getLastSql()};
            logger.warningStackExit(ERROR_EXECUTING_QUERY, args, EXCEPTION, e);
            throw new DatabaseException(ERROR_EXECUTING_QUERY, args,
                                        ExceptionSeverity.WARNING, e);

        }
        finally {
            logger.exiting();
        }

        return bean;
    }

    /**
     * Get a Core Bean for browsing
     * @param dbtable DatabaseTable object
     * @param in_class Class id object
     * @param id int
     * @throws ConnectionException
     * @throws ConfigurationException
     * @throws DataException
     * @throws DatabaseException
     */

    public static CoreBean getBeanForBrowsing(DatabaseTable dbtable, Class in_class,

                                              int id) throws ConnectionException, ConfigurationException,
            DataException,

            DatabaseException {


        // This is the read-only counterpart of getBeanForEditing: it makes no lock or editing
        // checks and writes nothing back.
        CoreBeansCache cache = (CoreBeansCache)dbtable.getCache();
        logger.entering();

        CoreBean bean = null;
        Statement stmt = null;

        try {

            // With the cache enabled, its answer is returned directly and the database is not
            // queried.
            if (cache.isEnabled(dbtable.getPoolName())) {
                return cache.getBeanForBrowsing(id);
            }
            else {
                String poolName = dbtable.getPoolName();
                java.sql.Connection con = dbtable.getConnectionManager().getFreeConnectionFromPool(poolName);
                Sql sql = new Sql(200);

                sql.append(" where ");
                sql.appendEqual("ID", id);

                stmt = null;
                try {
                // A plain forward-only statement is enough here because the row is only read.
                stmt = con.createStatement();

                ResultSet rs = dbtable.getRepository().select(stmt, dbtable.getTableName(),
                        (DBColumn[]) dbtable.getTableColumns(), sql);
                    // An unknown ID gives a DataException with the id and the table's object type,
                    // which the catch below wraps in a DatabaseException.
                    if (!rs.next()) {
                        Object[] args = new Object[] {
                                new Integer(id), dbtable.getRepositoryObjectType()};
                        logger.warningExit(OBJECT_DONOT_EXISTS, args);
                        throw new DataException(OBJECT_DONOT_EXISTS,
                                                args);


                    }

                    // The subclass is built the same way as in getBeanForEditing, with a public
                    // constructor taking the pool name.
                    DBRepositoryObject obj = (DBRepositoryObject) in_class.getConstructor(new
                            Class[] { String.class}).
                            newInstance( new Object[] {poolName});

                    obj.readDB(rs, 1);
                    bean = obj.getCoreBean();
                }
                finally {
                    // The statement and connection are released before any exception reaches the
                    // outer catch.
                    if (stmt != null)
                        stmt.close();
                    dbtable.getConnectionManager().closeConnection(con);
                }
            }

        }
        catch (Exception e) {
            // All failures, including the missing-row DataException, become a warning
            // DatabaseException with the last SQL text.
            Object[] args = {
                            dbtable.getRepository().getLastSql()};
            logger.warningStackExit(ERROR_EXECUTING_QUERY, args, EXCEPTION,
                                    e);
            throw new DatabaseException(ERROR_EXECUTING_QUERY, args,
                                        ExceptionSeverity.WARNING, e);

        }
        finally {
            logger.exiting();
        }

        return bean;
    }

    /**
     * Create an empty core bean with the given name
     * @param dbtable DatabaseTable object
     * @param object DBRepository object
     * @param name String
     * @throws ConnectionException
     * @throws DatabaseException
     * @throws DataException
     * @throws ObjectExistsException
     */

    public static CoreBean createEmptyBean(DatabaseTable dbtable,

                                          DBRepositoryObject object, String name) throws
            ConnectionException, DatabaseException,
            DataException, ObjectExistsException {


        logger.entering();


        CoreBeansCache cache = (CoreBeansCache)dbtable.getCache();

        // Name uniqueness is checked first, against the cache when it is enabled or otherwise by a
        // name query on the table. A match throws ObjectExistsException with the name before any
        // connection is borrowed.
        if (cache.isEnabled(dbtable.getPoolName())) {
            if (cache.getBeanByName(name) != null)
                throw new ObjectExistsException(OBJECT_EXISTS,
                    new Object[] {name});
        }
        else
            if (repoObjExists(dbtable.getPoolName(), dbtable.getConnectionManager(),

                              dbtable.getRepository(), dbtable.getTableName(),

                              name))
                throw new ObjectExistsException(OBJECT_EXISTS,

                                                new Object[] {name});

        String poolName = dbtable.getPoolName();
        Connection con = dbtable.getConnectionManager().getFreeConnectionFromPool(poolName);

        Repository re = dbtable.getRepository();

        // The new row is created already open for editing by the creating user, and stays so until
        // closeRepoObj clears it.
        String user = getCurrentUser();

        try {
            // There are two insert paths, chosen by the repository. Without stored-procedure
            // support, a prepared INSERT over the update columns is bound from index 1.
            if (!re.supportsProcedure()) {
                PreparedStatement ps = null;
                try {
                    ps = re.prepareInsert(con,

                                                        dbtable.getTableName(),
                        (String[]) dbtable.getUpdateColumns());
                    object.setName(name);
                    object.setOpenForEditingBy(user);
                    object.setOpenForEditing(true);
                    object.updateDB(ps, 1);
                    // On this path the new id is taken as the table's maximum ID after the insert.
                    object.getCoreBean().setId(re.selectMax(con,

                            dbtable.getTableName(),
                            "ID"));
                }
                finally {
                    if (ps != null)
                        ps.close();
                    // The connection is returned inside each branch's finally block, so the cache
                    // update below runs after it has been released.
                    dbtable.getConnectionManager().closeConnection(con);
                }
            }
            else {
                CallableStatement cs = null;
                try {
                    // Procedure path: parameter 1 is registered as an INTEGER out parameter that
                    // yields the new id, so the object's values bind from index 2, and
                    // cs.getInt(1) is read after updateDB.
                    cs = re.prepareProcedure(con,
                        dbtable.getProcName(),
                        (DBColumn[]) dbtable.getTableColumns());


                    cs.registerOutParameter(1, java.sql.Types.INTEGER);
                    object.setName(name);
                    object.setOpenForEditingBy(user);
                    object.setOpenForEditing(true);
                    object.updateDB(cs, 2);
                    object.getCoreBean().setId(cs.getInt(1));
                }
                finally {
                    if (cs != null)
                        cs.close();
                    dbtable.getConnectionManager().closeConnection(con);
                }

            }

            // The cache hears of the new bean only after the database write succeeded; a
            // SQLException skips this step.
            if (cache.isEnabled(poolName))
                cache.beanAdded(object.getCoreBean());

        }
        catch (SQLException e) {
            // Only SQLException is translated here; other exceptions pass through as they are.
            Object[] args = {
                            dbtable.getRepository().getLastSql()};
            logger.warningStackExit(ERROR_EXECUTING_QUERY, args, EXCEPTION,
                                    e);
            throw new DatabaseException(ERROR_EXECUTING_QUERY, args,
                                        ExceptionSeverity.WARNING, e);


        }
        finally {
            logger.exiting();
        }

        return object.getCoreBean();
    }

    /**
     * Add a Core bean (as DBRepositoryObject on the Database)
     * @param dbtable DatabaseTable object
     * @param obj DBRepositoryObject
     * @throws ConnectionException
     * @throws DatabaseException
     * @throws ObjectExistsException
     * @throws DataException
     */

    public static void addBean(DatabaseTable dbtable, DBRepositoryObject obj) throws ConnectionException, DatabaseException,
            ObjectExistsException, DataException {

        // Delegates with checkExist set to true, so a duplicate name is rejected.
        addBean(dbtable, obj, true);
    }

    /**
     * Add a Core bean (as DBRepositoryObject on the Database)
     * @param dbtable DatabaseTable object
     * @param obj DBRepositoryObject
     * @param checkExist boolean
     * @throws ConnectionException
     * @throws DatabaseException
     * @throws ObjectExistsException
     * @throws DataException
     */

    public static void addBean(DatabaseTable dbtable, DBRepositoryObject obj, boolean checkExist) throws ConnectionException,
            DatabaseException, ObjectExistsException, DataException {

        logger.entering();
        CoreBeansCache cache = (CoreBeansCache)dbtable.getCache();

        // With checkExist false, the duplicate-name check is skipped entirely.
        if (checkExist) {
            if (cache.isEnabled(dbtable.getPoolName())) {
                // The cache is searched by the upper-case name, while the error message uses the
                // name as given. The database path passes the name unchanged to repoObjExists.
                if (cache.getBeanByName(obj.getCoreBean().getUpperName()) !=
                    null)
                    throw new ObjectExistsException
                            (OBJECT_EXISTS,
                             new Object[] {obj.getCoreBean().getName()});
            }
            else if (repoObjExists(dbtable.getPoolName(), dbtable.getConnectionManager(), dbtable.getRepository(),

                              dbtable.getTableName(),

                              obj.getCoreBean().getName()))
                throw new ObjectExistsException(OBJECT_EXISTS,

                                                new Object[] {obj.getCoreBean().getName()});
        }

        String poolName = dbtable.getPoolName();
        Connection con = dbtable.getConnectionManager().getFreeConnectionFromPool(poolName);

        Repository re = dbtable.getRepository();

        try {
            if (!re.supportsProcedure()) {
                PreparedStatement ps = null;
                try {
                    // Unlike createEmptyBean, the object is written exactly as supplied; no
                    // editing owner or flag is set here.
                    ps = re.prepareInsert(con,
                        dbtable.getTableName(),
                        (String[]) dbtable.getUpdateColumns());
                    obj.updateDB(ps, 1);
                    obj.getCoreBean().setId(re.selectMax(con,
                            dbtable.getTableName(),
                            "ID"));
                }
                finally {
                    if (ps != null)
                        ps.close();
                    dbtable.getConnectionManager().closeConnection(con);
                }
            }
            else {
                CallableStatement cs = null;
                try {
                    cs = re.prepareProcedure(con,
                        dbtable.getProcName(),
                        (DBColumn[]) dbtable.getTableColumns());
                    // Parameter 1 carries the generated id back, so updateDB starts binding at 2,
                    // as in createEmptyBean.
                    cs.registerOutParameter(1, java.sql.Types.INTEGER);
                    obj.updateDB(cs, 2);
                    obj.getCoreBean().setId(cs.getInt(1));
                }
                finally {
                    if (cs != null)
                        cs.close();
                    dbtable.getConnectionManager().closeConnection(con);
                }

            }

            // The cache is updated only after a successful write.
            if (cache.isEnabled(poolName))
                cache.beanAdded(obj.getCoreBean());
        }
        catch (SQLException e) {
            Object[] args = {
                            dbtable.getRepository().getLastSql()};
            logger.warningStackExit(ERROR_EXECUTING_QUERY, args, EXCEPTION,
                                    e);
            throw new DatabaseException(ERROR_EXECUTING_QUERY, args,
                                        ExceptionSeverity.WARNING, e);


        }
        finally {
            logger.exiting();
        }

    }

    /**
     * Update bean with the given id
     * @param dbtable DatabaseTable object
     * @param id int
     * @param in_class Class
     * @param bean CoreBean
     * @throws DatabaseException
     */

    public static void updateBean(DatabaseTable dbtable,

                          int id, Class in_class,
            CoreBean bean) throws DatabaseException {
        logger.entering();

        CoreBeansCache cache = (CoreBeansCache) dbtable.getCache();

        try {
            // The where clause targets the id argument, while the cache update below uses
            // bean.getId(), so the two are expected to be the same.
            Sql sql = new Sql(200);

            PreparedStatement ps = null;

            sql.append(" where ");
            sql.appendEqual("ID", id);

            String poolName = dbtable.getPoolName();
            java.sql.Connection con = dbtable.getConnectionManager().getFreeConnectionFromPool(poolName);
            try {
            // This is a prepared UPDATE over the table's update columns, and the object binds its
            // values from index 1.
            ps = dbtable.getRepository().prepareUpdate(con, dbtable.getTableName(),

                                                 (String[]) dbtable.getUpdateColumns(), 0, sql);

                // in_class needs a public constructor taking the pool name and the bean's exact
                // runtime class. If none matches, getConstructor fails and the failure ends as
                // DatabaseException.
                DBRepositoryObject obj = (DBRepositoryObject) in_class.getConstructor(new Class[] {

                        String.class, bean.getClass()}).

                        newInstance(new Object[] {poolName, bean});

                obj.updateDB(ps, 1);
            }
            finally {
                if (ps != null)
                    ps.close();
                dbtable.getConnectionManager().closeConnection(con);
            }


            // After the write, the bean is left editable. With the cache, the cached copy is
            // updated and flagged editable; without it, the bean itself is flagged.
            if (cache.isEnabled(poolName)) {
                cache.beanUpdated(bean);
                cache.setEditable(bean.getId(),true);
            }
            else
                bean.setEditable(true);

        }
        catch (Exception e) {
            // Every exception here, including reflection and cache failures, becomes a
            // DatabaseException built from the last SQL text and the logger.
            e.printStackTrace();
            throw new DatabaseException(ERROR_EXECUTING_QUERY,dbtable.getRepository().getLastSql(),ExceptionSeverity.WARNING , e,logger.getLogger());
        }
        finally {
            logger.exiting();
        }

    }

    /**
     * Delete bean with the given id
     * @param dbtable DatabaseTable object
     * @param id int
     * @throws ConnectionException
     * @throws DatabaseException
     */

    public static void deleteBean(
            DatabaseTable dbtable, int id)
            throws ConnectionException, DatabaseException {

        // The row is deleted first. If the delete throws, the cache is left untouched; the cache
        // entry is removed only after a successful delete.
        deleteRepoObj(dbtable.getPoolName(),
                      dbtable.getConnectionManager(), dbtable.getRepository(),

                      dbtable.getTableName(), id);

        CoreBeansCache cache = ( (CoreBeansCache) dbtable
                                 .getCache());

        if (cache.isEnabled(dbtable.getPoolName()))
            cache.beanDeleted(id);

    }

    /**
     * Close the Database object for the corresponding bean
     * @param dbtable DatabaseTable object
     * @param id int
     * @throws DatabaseException
     * @throws ConnectionException
     * @throws ConfigurationException
     * @throws DataException
     */

    public static void closeBean(DatabaseTable dbtable, int id) throws

            DatabaseException, ConnectionException, ConfigurationException,
            DataException {

        CoreBean bean = null;
        CoreBeansCache cache = (CoreBeansCache)
                               dbtable.getCache();
        // The bean comes from the cache when it is enabled, otherwise from a fresh database read,
        // which throws DatabaseException for an unknown id.
        if (cache.isEnabled(dbtable.getPoolName()))
            bean = cache.getBeanById(id);

        else
            bean = getRepoObj(dbtable, id);
        if (bean != null) {
            // closeRepoObj clears the editing fields only when the bean is open and held by the
            // current user or the admin user. Even when it changes nothing, the cache is still
            // refreshed and the id marked not editable.
            closeRepoObj(dbtable.getPoolName(),
                         dbtable.getConnectionManager(), dbtable.getRepository(),

                         bean, dbtable.getTableName());
            if (cache.isEnabled(dbtable.getPoolName())) {
                cache.beanUpdated(bean);
                cache.setEditable(id, false);
            }

        }

    }

    /**
     * Lock Object in the back end
     * @param dbtable DatabaseTable object
     * @param id int
     * @throws ConnectionException
     * @throws DatabaseException
     */

    public static void lockBeanObj(DatabaseTable dbtable, int id) throws ConnectionException,
            DatabaseException {
        CoreBeansCache cache = (CoreBeansCache) dbtable.getCache();

        // With the cache, the bean is passed so that its own id is used and its editing fields are
        // set before beanUpdated. Without the cache, null is passed and only the row with this id
        // is marked.
        if (cache.isEnabled(dbtable.getPoolName()))
        {
            CoreBean bean = cache.getBeanById(id);
            lockRepoObj(dbtable.getPoolName(),


                        dbtable.getConnectionManager(), dbtable.getRepository(),

                        dbtable.getTableName(), bean, id);

            cache.beanUpdated(bean);
        }
        else
             lockRepoObj(dbtable.getPoolName(), dbtable.getConnectionManager(),dbtable.getRepository(),dbtable.getTableName(),null,id);
    }

    /**
     * Get a DB bean for the given id
     * @param dbtable DatabaseTable Object
     * @param id int
     * @throws ConnectionException
     * @throws ConfigurationException
     * @throws DatabaseException
     */

    public static CoreBean getRepoObj(DatabaseTable dbtable, int id) throws ConnectionException,
            ConfigurationException, DatabaseException {

        CoreBeansCache cache = (CoreBeansCache)
                               dbtable.getCache();
        // With the cache enabled, the cache's answer is returned. Otherwise a private overload
        // borrows its own connection and throws DatabaseException for an unknown id.
        if (cache.isEnabled(dbtable.getPoolName()))
            return cache.getCoreBeanById(id);

        else
            return getRepoObj(dbtable.getPoolName(),
                              dbtable.getConnectionManager(),
                              dbtable.getRepository(),
                              dbtable.getTableName(), id,
                              dbtable.getRepositoryObjectType());
    }

    /**
     * Get a DB bean which has the given name
     * @param dbtable DatabaseTable object
     * @param name String
     * @throws ConnectionException
     * @throws ConfigurationException
     * @throws DatabaseException
     */

    public static CoreBean getRepoObj(DatabaseTable dbtable, String name) throws ConnectionException,
            ConfigurationException, DatabaseException {

            CoreBeansCache cache = (CoreBeansCache)dbtable.getCache();

            if (cache.isEnabled(dbtable.getPoolName()))
            {
                // A name missing from the cache is reported as a DataException (the cache name and
                // the requested name) wrapped in a warning DatabaseException, with an empty string
                // in place of the SQL text.
                if (cache.getCoreBeanByName(name) == null)
                {
                    Exception e =
                            new DataException(OBJECT_NAME_NOT_EXISTS,new Object[] { cache.getName(),new String(name)});
                    throw new DatabaseException(ERROR_EXECUTING_QUERY,
                                                new Object[] {""},
                                                ExceptionSeverity.WARNING, e);
                }
                else
                    return cache.getCoreBeanByName(name);
            }
            else
                return getRepoObj(dbtable.getPoolName(),
                                  dbtable.getConnectionManager(),
                                  dbtable.getRepository(),
                                  dbtable.getTableName(),

                                  name, dbtable.getRepositoryObjectType());


    }





    /**
     * delete all the rows in the table
     * @param poolName String
     * @param con_mgr HBRDBConnectionHandler
     * @param rep Repository
     * @param tableName String
     * @throws ConnectionException
     * @throws DatabaseException
     */

    public static void deleteAllRows(String poolName, HBRDBConnectionHandler con_mgr, Repository rep,
                                     String tableName) throws ConnectionException, DatabaseException {


        // The delete gets a null where clause, so it applies to every row of the table.
        Connection con = con_mgr.getFreeConnectionFromPool(poolName);

        try {
            try {

                rep.delete(con, tableName, null);
            }
            finally {
                // The connection is returned before the outer catch logs and wraps any failure.
                con_mgr.closeConnection(con);
            }
        }

        catch (Exception e) {
            Object[] args = {
                            rep.getLastSql()};
            logger.warningStackExit(ERROR_EXECUTING_QUERY, args, EXCEPTION,
                                    e);
            throw new DatabaseException(ERROR_EXECUTING_QUERY, args,
                                        ExceptionSeverity.WARNING, e);


        }

    }

    /**
     * Get a DB bean for an entity id
     * @param poolName String
     * @param con_mgr ConenctionManager
     * @param rep Repository
     * @param tableName String
     * @param id int
     * @param objectType RepoObjectTypes object
     * @throws ConnectionException
     * @throws DatabaseException
     * @throws ConfigurationException
     */

    private static CoreBean getRepoObj(String poolName, HBRDBConnectionHandler con_mgr, Repository rep,

                               String tableName, int id, RepoObjTypes objectType) throws
            ConnectionException,
            DatabaseException, ConfigurationException {

        logger.entering();
        // A connection is borrowed only for the length of the read and returned in finally,
        // whether the read succeeds or throws.
        Connection con = con_mgr.getFreeConnectionFromPool(poolName);

        try {
            return getRepoObj(poolName, con,rep,tableName,id,objectType);
        }
        finally {
            con_mgr.closeConnection(con);
        }
    }

    /**
     * Get Core Bean for the entity id
     * @param dbtable DatabaseTable object
     * @param id int
     * @param con Connectio
     * @throws DatabaseException
     * @throws ConfigurationException
     */

    public static CoreBean getRepoObj(DatabaseTable dbtable, int id, Connection con) throws
            DatabaseException, ConfigurationException {


        // This overload uses the caller's connection and never closes it. With the cache enabled,
        // the connection is not used at all.
        CoreBean bean = null;
        CoreBeansCache cache = (CoreBeansCache)
                               dbtable.getCache();
        if (cache.isEnabled(dbtable.getPoolName())) {
            bean = cache.getCoreBeanById(id);
            if (bean != null)
                return bean;
            else {
                // A cache miss is reported with the object type and id, wrapped in a
                // DatabaseException with an empty SQL argument.
                Exception e =
                        new DataException(OBJECT_TYPE_NOT_EXISTS,new Object[] { dbtable.getRepositoryObjectType(),new Integer(id)});
                throw new DatabaseException(ERROR_EXECUTING_QUERY,
                                            new Object[] {""},
                                            ExceptionSeverity.WARNING, e);
            }
        }

        else
            return getRepoObj(dbtable.getPoolName(), con,
                              dbtable.getRepository(),
                              dbtable.getTableName(), id,
                              dbtable.getRepositoryObjectType());
    }

    /**
     * Get a bean from Database for an entity id
     * @param poolName String
     * @param con Connection
     * @param rep Repository
     * @param tableName String
     * @param id int
     * @param objectType RepositoryObjectTypes
     * @throws DatabaseException
     * @throws ConfigurationException
     */

    private static CoreBean getRepoObj(String poolName, Connection con, Repository rep, String tableName, int id, RepoObjTypes objectType) throws

    DatabaseException, ConfigurationException {

        logger.entering();

          Sql sqlObj = new Sql(200);
          sqlObj.append(" where ");
          sqlObj.appendEqual("ID", id);

        // A plain DBRepositoryObject is used, so only the generic Columns are read, whatever
        // subclass the table normally uses.
        DBRepositoryObject obj = new DBRepositoryObject(poolName);

        try {


            Statement st = null;
            // createStatement runs before the inner try, so if it fails there is no statement to
            // close. The outer catch still wraps the error.
            st = con.createStatement();

            try {
                ResultSet rs = rep.select(st, tableName, DBRepositoryObject.Columns, sqlObj);
                // A missing ID gives a DataException with the object type and id, which the outer
                // catch wraps like any other failure.
                if (!rs.next()) {
                    Object[] args = new Object[] {
                            objectType, new Integer(id)};

                    logger.warningExit(OBJECT_TYPE_NOT_EXISTS, args);
                    throw new DataException(OBJECT_TYPE_NOT_EXISTS,
                            args);
                }
                obj.readDB(rs, 1);
            }
            finally {
                // Only the statement is closed here; the connection belongs to the caller.
                st.close();
            }
        }
        catch (Exception e) {
            Object[] args = {
                            rep.getLastSql()};
            logger.warningStackExit(ERROR_EXECUTING_QUERY, args, EXCEPTION,
                                    e);
            throw new DatabaseException(ERROR_EXECUTING_QUERY, args,
                                        ExceptionSeverity.WARNING, e);
        }
        finally {
            logger.exiting();
        }
        return obj.getCoreBean();

    }

    /**
     * Get bean from database for the given name
     * @param poolName String
     * @param con_mgr HBRDBConnectionHandler
     * @param rep Repository
     * @param tableName String
     * @param name String
     * @throws ConnectionException
     * @throws DatabaseException
     * @throws ConfigurationException
     */

    private static CoreBean getRepoObj(String poolName,
                              HBRDBConnectionHandler con_mgr,
                              Repository rep,

                              String tableName,
                              String name,
                              RepoObjTypes objectType
                              ) throws

            ConnectionException,
            DatabaseException,
            ConfigurationException {

        logger.entering();

        // The name overload borrows and returns its own connection, unlike the id overload that
        // takes one.
        Connection con = con_mgr.getFreeConnectionFromPool(poolName);
        Sql sql = new Sql(200);

        sql.append(" where ");
        sql.appendEqual("Name", name, true);


        Statement st=null;
        DBRepositoryObject obj = new DBRepositoryObject(poolName);

        try {

            st = con.createStatement();
            ResultSet rs = rep.select(st, tableName, DBRepositoryObject.Columns, sql);
            // No row with that name gives a DataException carrying the object type and the name,
            // which the catch below wraps.
            if (!rs.next()) {
                Object[] args = new Object[] {
                        objectType,new String(name)};

                logger.warningExit(OBJECT_NAME_NOT_EXISTS, args);
                throw new DataException(OBJECT_NAME_NOT_EXISTS,
                        args);
            }

            obj.readDB(rs, 1);
        }
        catch (Exception e) {
            Object[] args = {
                            rep.getLastSql()};
            logger.warningStackExit(ERROR_EXECUTING_QUERY, args, EXCEPTION,
                                    e);
            throw new DatabaseException(ERROR_EXECUTING_QUERY, args,
                                        ExceptionSeverity.WARNING, e);
        }
        finally {
            // st is still null if createStatement failed. The close error is logged and ignored,
            // so the connection is still returned.
            try {
                logger.logInfoMsg("Trying to close statement in getRepoObj");
                st.close();
            }
            catch (Exception e) {
                logger.logInfoMsg("Error closing statement in getRepoObj");
            }
            con_mgr.closeConnection(con);
            logger.exiting();
        }
        return obj.getCoreBean();

    }

    /**
     * Set the database bean to be closed for editing. Set the flag for IsOpenForEditing to false
     * @param poolName String
     * @param con_mgr HBRDBConnectionHandler
     * @param rep Repository
     * @param obj Core bean
     * @param tableName String
     * @throws ConnectionException
     * @throws DatabaseException
     * @throws ConfigurationException
     */

    public static void closeRepoObj(String poolName,
                                    HBRDBConnectionHandler con_mgr, Repository rep,

                                    CoreBean obj, String tableName) throws ConnectionException, DatabaseException,
            ConfigurationException {

        String user = DBUtil.getCurrentUser();

        // A bean not open for editing needs nothing, and no connection is borrowed.
        if (!obj.isOpenForEditing())
            return;

        // only objects opened by the current user or by the admin user are closed
        if (!obj.getOpenForEditingBy().equals(user) && !obj.getOpenForEditingBy().
            equals(DBUsers.adminUser.getId()))
            return;

        Connection con = con_mgr.getFreeConnectionFromPool(poolName);

        Sql sqlObj = new Sql(200);
        sqlObj.append(" where ");
        // The ID condition is added without a value; the third parameter bound below supplies it.
        sqlObj.appendEqual("ID");

        PreparedStatement prep = null;

        try {


            try {
            // OpenForEditingBy and IsOpenForEditing are parameters 1 and 2, and the ID is
            // parameter 3. Example: closing bean 42 binds 0, false and 42.
            prep = rep.prepareUpdate(con, tableName,

                                     new String[] {"OpenForEditingBy", "IsOpenForEditing"}, 0, sqlObj);
                prep.setInt(1, 0);
                prep.setBoolean(2, false);
                prep.setInt(3, obj.getId());
                prep.execute();

                // The bean is reset only after execute succeeded. The owner becomes "0", the same
                // value getCurrentUser returns when no user is known.
                obj.setOpenForEditing(false);
                obj.setOpenForEditingBy("0");
            }
            finally {
                if (prep != null)
                    prep.close();
                con_mgr.closeConnection(con);
            }
        }

        catch (SQLException e) {
            Object[] args = {
                            rep.getLastSql()};
            logger.warningStackExit(ERROR_EXECUTING_QUERY, args, EXCEPTION,
                                    e);
            throw new DatabaseException(ERROR_EXECUTING_QUERY, args,
                                        ExceptionSeverity.WARNING, e);


        }

    }

    /**
     * Mark the object as open for editing by the current user
     * @param poolName String
     * @param con_mgr HBRDBConnectionHandler
     * @param rep Repository
     * @param tableName String
     * @param obj CoreBean
     * @param id int
     * @throws ConnectionException
     * @throws DatabaseException
     */

    public static void lockRepoObj(String poolName, HBRDBConnectionHandler con_mgr, Repository rep,

                                   String tableName, CoreBean obj, int id) throws ConnectionException, DatabaseException {

        logger.entering();
        String user = DBUtil.getCurrentUser();

        Sql sql = new Sql(200);
        sql.append(" where ");
        // Both branches add the same ID condition. When a bean is given, its id replaces the id
        // argument, so in lockBeanObj's cache path the argument only served to find the bean.
        if (obj != null)
        {
          sql.appendEqual("ID");
          id = obj.getId();
        }
        else
          sql.appendEqual("ID");



        try {
            // The connection is borrowed inside the outer try, and the inner finally returns it
            // before any SQLException is wrapped.
            Connection con = con_mgr.getFreeConnectionFromPool(poolName);
            PreparedStatement prep = null;

            try {

                prep = rep.prepareUpdate(con, tableName,

                                         new String[] {"OpenForEditingBy", "IsOpenForEditing"}, 0, sql);


                // The bound values are the editing owner (the current user), the flag (true) and
                // then the ID. Example: user "7" locking row 42 binds "7", true and 42.
                prep.setString(1, user);
                prep.setBoolean(2, true);
                prep.setInt(3, id);
                prep.execute();

                // The bean's fields are set only after a successful execute; with a null bean only
                // the row changes.
                if (obj != null)
                {
                  obj.setOpenForEditing(true);
                  obj.setOpenForEditingBy(user);
                }
            }
            finally {
                if (prep != null) {
                    prep.close();
                }
                con_mgr.closeConnection(con);
            }
        }

        catch (SQLException e) {
            Object[] args = {
                            rep.getLastSql()};
            logger.warningStackExit(ERROR_EXECUTING_QUERY, args, EXCEPTION,
                                    e);
            throw new DatabaseException(ERROR_EXECUTING_QUERY, args,
                                        ExceptionSeverity.WARNING, e);


        }
        finally {
            logger.exiting();
        }

    }

    public static void getObjectForEditing(DatabaseTable dbtable) {

    }

    /**
     * Get the current user from the session
     * @return String
     */

    public static String getCurrentUser() {

        // The session is looked up by the current thread, so the result depends on which thread
        // calls. A missing session or user bean gives "0".
        HBRSession session = SessionManager.getInstance().getSession(Thread.
                currentThread());

        String user = "0";
        if (session != null)
            if (session.getUserBean() != null)
                user =
                        session.getUserBean().getId();
        return user;
    }

    /**
     * Get the current user bean from the session, or the admin user if there is none
     * @return UserBean
     */

    public static UserBean getCurrentUserBean() {
        HBRSession session = SessionManager.getInstance().getSession(Thread.
                currentThread());
        // This falls back to DBUsers.adminUser, while getCurrentUser falls back to "0", so with no
        // session user the two report different users.
        UserBean userbean = DBUsers.adminUser;
        if (session != null)
            if (session.getUserBean() != null)
                userbean = session.getUserBean();
        return userbean;

    }

    /**
     * Delete the database object for the entity id
     * @param poolName String
     * @param con_mgr HBRDBConnectionHandler
     * @param rep Repository
     * @param tableName String
     * @param id int
     * @throws ConnectionException
     * @throws DatabaseException
     */

    public static void deleteRepoObj(String poolName, HBRDBConnectionHandler con_mgr, Repository rep,

                                     String tableName, int id) throws ConnectionException, DatabaseException {


        logger.entering();

          Sql sql = new Sql(200);

          sql.append(" where ");
          // The row is chosen by an equality condition on ID.
          sql.appendEqual("ID", id);

        Connection con = con_mgr.getFreeConnectionFromPool(poolName);
        try {
            try {

                // The connection is returned in the inner finally before the outer catch logs and
                // wraps any failure.
                rep.delete(con, tableName, sql);
            }
            finally {
                con_mgr.closeConnection(con);
            }
        }

        catch (Exception e) {
            Object[] args = {
                            rep.getLastSql()};
            logger.warningStackExit(ERROR_EXECUTING_QUERY, args, EXCEPTION,
                                    e);
            throw new DatabaseException(ERROR_EXECUTING_QUERY, args,
                                        ExceptionSeverity.WARNING, e);


        }
        finally {
            logger.exiting();
        }

    }

    /**
     * Delete multiple DB rows with the Core Bean's Ids
     * @param poolName String
     * @param con_mgr HBRDBConnectionHandler
     * @param rep Repository
     * @param tableName String
     * @param bean CoreBean
     * @throws ConnectionException
     * @throws DatabaseException
     */

    public static void deleteRepoObjs(String poolName, HBRDBConnectionHandler con_mgr, Repository rep,

                                      String tableName, CoreBean[] bean) throws ConnectionException, DatabaseException {


        logger.entering();

        // A null or empty array deletes nothing.
        if (bean == null || bean.length == 0) {
            logger.exiting();
            return;
        }

        Sql sql = new Sql(200);

        // The connection is borrowed only after the empty case has returned, so a null or empty
        // array never takes one from the pool.
        Connection con = con_mgr.getFreeConnectionFromPool(poolName);

        // IDs are joined with " or ", so three beans give three ID conditions separated by two "
        // or ".
        sql.append(" where ");
        for (int l = 0; l < bean.length; l++) {
            sql.appendEqual("ID", bean[l].getId());

            if (l < (bean.length - 1)) {
                sql.append(" or ");
            }

        }


        try {
            try {

                // All the listed ids are removed by this single delete, and the connection is
                // returned whether or not it succeeds.
                rep.delete(con, tableName, sql);
            }
            finally {
                con_mgr.closeConnection(con);
            }
        }

        catch (Exception e) {
            Object[] args = {
                            rep.getLastSql()};
            logger.warningStackExit(ERROR_EXECUTING_QUERY, args, EXCEPTION,
                                    e);
            throw new DatabaseException(ERROR_EXECUTING_QUERY, args,
                                        ExceptionSeverity.WARNING, e);


        }
        finally {
            logger.exiting();
        }

    }

    /**
     * Does this object exist for the entity id
     * @param poolName String
     * @param con_mgr HBRDBConnectionHandler
     * @param rep Repository
     * @param tableName String
     * @param id int
     * @throws DatabaseException
     * @throws ConnectionException
     */

    public static boolean repoObjExists(String poolName,
                                        HBRDBConnectionHandler con_mgr, Repository rep,

                                        String tableName, int id) throws DatabaseException,
            ConnectionException {
        logger.entering();
        Connection con = con_mgr.getFreeConnectionFromPool(poolName);

        Sql sqlObj = new Sql(200);
        sqlObj.append(" where ");
        // Here the id is added as a placeholder and bound as parameter 1 of a prepared select,
        // unlike the name overload, which uses a plain statement.
        sqlObj.appendEqual("ID");

        PreparedStatement prep = null;

        try {
            try {
                prep = rep.prepareSelect(con, tableName, DBRepositoryObject.Columns, sqlObj);

                prep.setInt(1, id);

                ResultSet rs = prep.executeQuery();
                // Any row counts as existing. Returning inside try still runs both finally blocks,
                // closing the statement and connection and logging exit.
                if (!rs.next())
                    return false;
                else
                    return true;
            }
            finally {
                if (prep != null)
                    prep.close();
                con_mgr.closeConnection(con);
            }
        }
        catch (Exception e) {
            Object[] args = {
                            rep.getLastSql()};
            logger.warningStackExit(ERROR_EXECUTING_QUERY, args, EXCEPTION,
                                    e);
            throw new DatabaseException(ERROR_EXECUTING_QUERY, args,
                                        ExceptionSeverity.WARNING, e);
        }

        finally {
            logger.exiting();
        }

    }

    /**
     * Does this object exist for the given name
     * @param poolName String
     * @param con_mgr HBRDBConnectionHandler
     * @param rep Repository
     * @param tableName String
     * @param name String
     * @throws DatabaseException
     * @throws ConnectionException
     */

    public static boolean repoObjExists(String poolName,
                                        HBRDBConnectionHandler con_mgr, Repository rep,

                                        String tableName, String name) throws DatabaseException,
            ConnectionException {
        logger.entering();
        Connection con = con_mgr.getFreeConnectionFromPool(poolName);
        Sql sql = new Sql(200);
        sql.append(" where ");
        // The Name condition is built the same way as in the private name lookup and in varExists.
        sql.appendEqual("Name", name, true);
        Statement st = null;

        try {

          st = con.createStatement();
          ResultSet rs = rep.select(st, tableName, DBRepositoryObject.Columns, sql);
          // Any matching row means the name is taken; the finally below closes the statement and
          // returns the connection after either return.
          if (!rs.next())
              return false;
          else
              return true;
        }

        catch (Exception e) {
            Object[] args = {
                            rep.getLastSql()};
            logger.warningStackExit(ERROR_EXECUTING_QUERY, args, EXCEPTION,
                                    e);
            throw new DatabaseException(ERROR_EXECUTING_QUERY, args,
                                        ExceptionSeverity.WARNING, e);

        }

        finally {
            // A null statement from a failed createStatement is handled by the logged catch, so
            // closeConnection still runs.
            try {
                logger.logInfoMsg("Trying to close statement in repoObjExists");
                st.close();
            }
            catch (Exception e) {
                logger.logInfoMsg("Error closing statement in repoObjExists");
            }
            con_mgr.closeConnection(con);
            logger.exiting();
        }

    }


    /**
     * Does this account variable already exist
     * @param poolName String
     * @param con_mgr HBRDBConnectionHandler
     * @param rep Repository
     * @param tableName String
     * @param name String
     * @param ruleId int
     * @throws DatabaseException
     * @throws ConnectionException
     */

    public static boolean varExists(String poolName,
                                    HBRDBConnectionHandler con_mgr, Repository rep,
                                    String tableName, String name, int ruleId) throws DatabaseException,
            ConnectionException {
        logger.entering();
        Connection con = con_mgr.getFreeConnectionFromPool(poolName);
        Sql sql = new Sql(200);
        sql.append(" where ");
        // A name matches only together with the given RuleID, so the same name under two different
        // rules counts as two variables.
        sql.appendEqual("Name", name, true);
        sql.append(" and ");
        sql.appendEqual("RuleID", ruleId);
        Statement st=null;

        try {

            st = con.createStatement();
            ResultSet rs = rep.select(st, tableName, DBRepositoryObject.Columns, sql);
            // An empty result returns false; the finally block still closes the statement and
            // returns the connection.
            if (!rs.next())
                return false;
            else {
                logger.exiting();
                return true;
            }

        }
        catch (Exception e) {
            Object[] args = {
                            rep.getLastSql()};
            logger.warningStackExit(ERROR_EXECUTING_QUERY, args, EXCEPTION,
                                    e);
            throw new DatabaseException(ERROR_EXECUTING_QUERY, args,
                                        ExceptionSeverity.WARNING, e);

        }

        finally {
            try {
                logger.logInfoMsg("Trying to close statement in varExists");
                st.close();
            }
            catch (Exception e) {
                logger.logInfoMsg("Error closing statement in varExists");
            }
            con_mgr.closeConnection(con);
            logger.exiting();
        }

    }

    /**
     * Initialize the tables with configuration data
     * @param poolName String
     * @param props Properties
     * @throws ConfigurationException
     * @throws ConnectionException
     * @throws DatabaseException
     * @throws DataException
     * @throws ObjectExistsException
     */

    public static void initializeData(String poolName,
                                      Properties props) throws
            ConfigurationException, ConnectionException, DatabaseException,
            DataException, ObjectExistsException {

        // The tables are initialized in this order for the same pool and properties. An exception
        // from one stops the ones after it.
        DBConfig.initTable(poolName, props);
        DBRepoObjType.initTable(poolName, props);
        DBHBRTasks.initTable(poolName, props);
    }

    /**
     * Get the Repository object for the database table
     * @param poolName String
     * @param props Properties
     * @throws ConfigurationException
     */

    public static Repository getRepository(String poolName, Properties props) throws ConfigurationException {
        logger.entering();
        try {
            // When the configuration is offline, null is returned instead of a repository.
            // tableExists and getColumnCount call getConnMgr on the result, so for them this shows
            // up in their generic catch.
            if (ConfigurationManager.isOffline())
                return null;

            try {
                // Any failure to create the repository is logged as severe and becomes a severe
                // ConfigurationException with code DB038.
                return RepositoryManager.createRepository(poolName, props);
            }
            catch (Exception e) {
                logger.severe("DB038");
                logger.logStackTrace(EXCEPTION, e);
                throw new ConfigurationException("DB038",
                                                 null,
                                                 ExceptionSeverity.SEVERE, e);
            }

        }
        finally {
            logger.exiting();
        }
    }

    /**
     * Fill DBFilter object with FilterBean attributes
     * @param filter FilterBean object
     * @throws ConfigurationException
     */

    public static DBFilter getDBFilter(String poolName, FilterBean filter) throws
            ConfigurationException {
        // A null filter still gives an empty DBFilter, never null, which getCoreBeans relies on.
        DBFilter dbfilter = new DBFilter(poolName);
        if (filter == null)
            return dbfilter;
        String ps = filter.getNamePrefix();
        // Text criteria are copied only when they are non-null and non-empty, so an empty string
        // adds no condition.
        if (ps != null && ps.length() > 0)
            dbfilter.setNamePrefix(ps);
        String ss = filter.getNameSuffix();
        if (ss != null && ss.length() > 0)
            dbfilter.setNameSuffix(ss);
        String cs = filter.getNameContains();
        if (cs != null && cs.length() > 0)
            dbfilter.setNameContains(cs);
        String es = filter.getNameEquals();
        if (es != null && es.length() > 0)
            dbfilter.setNameEquals(es);
        String dps = filter.getDescPrefix();
        if (dps != null && dps.length() > 0)
            dbfilter.setDescPrefix(dps);
        String dss = filter.getDescSuffix();
        if (dss != null && dss.length() > 0)
            dbfilter.setDescSuffix(dss);
        String dcs = filter.getDescContains();
        if (dcs != null && dcs.length() > 0)
            dbfilter.setDescContains(dcs);
        String des = filter.getDescEquals();
        if (des != null && des.length() > 0)
            dbfilter.setDescEquals(des);
        String mby = filter.getModifiedBy();
        // User-id criteria treat "0" as unset, which is the value getCurrentUser reports for no
        // user.
        if (mby != null && !mby.equals("0"))
            dbfilter.setModifiedBy(mby);
        // Time bounds are copied whenever they are non-null. One local variable is reused for the
        // modified-before, modified-on-before and modified-on values.
        java.sql.Timestamp mbefore = filter.getModifiedBefore();
        if (mbefore != null)
            dbfilter.setModifiedBefore(mbefore);

        mbefore = filter.getModifiedOnBefore();
        if (mbefore != null)
            dbfilter.setModifiedOnBefore(mbefore);

        mbefore = filter.getModifiedOn();
        if (mbefore != null)
            dbfilter.setModifiedOn(mbefore);

        // The after bounds follow the same rule: each is copied only when non-null.
        java.sql.Timestamp mafter = filter.getModifiedAfter();
        if (mafter != null)
            dbfilter.setModifiedAfter(mafter);

        mafter = filter.getModifiedOnAfter();
        if (mafter != null)
            dbfilter.setModifiedOnAfter(mafter);

        String lockedby = filter.getLockedBy();
        if (lockedby != null && !lockedby.equals("0"))
            dbfilter.setLockedBy(lockedby);

        // Only true is copied, so a filter can ask for locked objects but cannot ask for unlocked
        // ones.
        boolean locked = filter.isLocked();
        if (locked == true)
            dbfilter.setLocked(locked);

        String owner_ = filter.getOwner();
        if (owner_ != null && !owner_.equals("0"))
            dbfilter.setOwner(owner_);

        return dbfilter;
    }

    /**
     * Builds a where clause for the location
     * @param poolName String
     * @param LevelEntity String[]
     */

    public static Sql getLocationFilter(String poolName,
                                     String[] LevelEntity) {
        // A null or fully skipped array returns an empty Sql with no " where ".
        Sql wherebuf = new Sql(1000);

        boolean hasbegun = false;

        if (LevelEntity == null) {
        }
        else {
            // Entries that are null, empty or "*" are skipped. The first used entry starts " where
            // ", and later ones are joined with " and ". Example: {"A", "*", null, "B"} gives
            // conditions on Level1 and Level4 only.
            for (int ii = 0; ii < LevelEntity.length; ii++)
                if (LevelEntity[ii] == null ||
                    LevelEntity[ii].equals("*") ||
                    LevelEntity[ii].length() <= 0) {
                    ;
                }

                else {
                    if (hasbegun)
                        wherebuf.append(" and ");
                    else {
                        hasbegun = true;
                        wherebuf.append(" where ");
                    }

                    // Column names are 1-based, so entry ii maps to Level(ii + 1); the false
                    // argument is passed for every level condition.
                    wherebuf.appendEqual("Level" +
                                         ((new Integer(ii + 1)).toString()),
                                         LevelEntity[ii], false);
                }
        }
        return wherebuf;
    }

    /**
     * Check to see if the given database table exists
     * @param poolName String
     * @param props Properties
     * @param tbl String
     */

    public static boolean tableExists(String poolName, Properties props,
                                                String tbl) {
        HBRDBConnectionHandler con_mgr = null;
        Connection con = null;

        // Test if the table exists by performing a simple

        // SELECT COUNT(*) FROM tbl

        try{
            // con_mgr stays null if getting the repository or its connection manager fails, and
            // then the finally below skips closeConnection.
            con_mgr =
                    getRepository(poolName, props).getConnMgr();
            con = con_mgr.getFreeConnectionFromPool(poolName);
            PreparedStatement prep = null;
            ResultSet rs = null;

            try{
                // The condition 1 = 2 matches no rows, so the query succeeds exactly when the
                // table can be queried. Its SQLException is swallowed, and the method falls
                // through to return false.
                prep = con.prepareStatement("SELECT COUNT(*) FROM " + tbl + " WHERE 1 = 2");
                rs = prep.executeQuery();
                // Returning inside try still closes the result set and statement, and then the
                // outer finally returns the connection.
                return true;
            }
            catch(SQLException e){}
            finally{
                if(rs != null)
                    rs.close();
                if(prep != null)
                    prep.close();
            }
        }
        catch(SQLException e){
            // Any other failure is only logged, and the result is false.
            logger.logInfoMsg("SQL Exception: " + e);
        }
        catch(Exception e){
            logger.logInfoMsg("Exception: " + e);
        }
        finally{
            if(con_mgr != null)
                con_mgr.closeConnection(con);
        }
        return false;

    }

    /**
     * Get the Column Count for the database table
     * @param poolName String
     * @param props Properties
     * @param tbl String
     */

    public static int getColumnCount(String poolName, Properties props,
                                                String tbl) {
        HBRDBConnectionHandler con_mgr = null;
        Connection con = null;
        int colCount = 0;
        try{
            con_mgr =
                    getRepository(poolName, props).getConnMgr();
            con = con_mgr.getFreeConnectionFromPool(poolName);

            Statement stmt = con.createStatement();
            try {
                // The result set's metadata gives the column count without reading any rows. Any
                // failure leaves colCount at 0.
                ResultSet rs = stmt.executeQuery("SELECT * FROM " + tbl);
                ResultSetMetaData rsmd = rs.getMetaData();
                colCount = rsmd.getColumnCount();
            }
            finally {
                // The statement is closed here, and the outer finally returns the connection on
                // every path once con_mgr was obtained.
                stmt.close();
            }
        }
        catch(SQLException e){
            logger.logInfoMsg("SQL Exception: " + e);
        }
        catch(Exception e){
            logger.logInfoMsg("Exception: " + e);
        }
        finally{
            if(con_mgr != null)
                con_mgr.closeConnection(con);
        }
        return colCount;
    }

    /**
     * Get the version number of the database
     * @param poolName String
     * @param props Properties
     */

    public static String getHBRDBVersion(String poolName, Properties props) {
        // "-1" is the default when neither probe matches.
        String version = "-1";
        // HBR_ALLOCPROCS takes precedence: if it exists, the answer is "3" whatever HBRConfig
        // looks like.
        if(tableExists(poolName, props, "HBR_ALLOCPROCS")){
          version = "3";
          return version;
        }

        String hbrConfig = "HBRConfig";
        if(tableExists(poolName, props, hbrConfig)){
          int colCount=0;
          // determine the number of columns in the table
          colCount = getColumnCount(poolName, props, hbrConfig);
          // Only column counts 1 and 2 are mapped. Any other count, including 0 from a failed
          // getColumnCount, falls out of the switch and returns "-1".
          switch(colCount){
          case 1: {
            // if 1, it's v4.0
            version ="4";
            return version;
          }

          case 2: {
            // if 2, read the version number from the table
            version = DBConfig.getVersion(poolName, props);
            return version;
          }
        }
      }
      return version;
   }

    /**
     * Print the version number of a test database
     * @param args String[]
     */

    public static void main(String[] args) throws Exception{
        // Builds connection settings for a test database, derives properties and a pool name from
        // them, and prints the version that getHBRDBVersion infers.
        AdminBean admin = new AdminBean();
        admin.setDbType(1);
        admin.setDbServerName("dbserver.example");
        admin.setPort("1433");
        admin.setDbName("HBR401");
        admin.setUserName("sa");
        admin.setPassword(HtmUtils.encryptUnicodePassword("PASSWORD_PLACEHOLDER"));
        // The properties and pool name derived here are the same inputs tableExists and
        // getColumnCount use to reach the database.
        Properties props = DBAdminManager.getConfigProps(admin);
        String poolName = ConfigurationManager.getPoolName(props);
        String version = getHBRDBVersion(poolName, props);
        System.out.println("Version = "+version);
    }

}
