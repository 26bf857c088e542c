/*
 * Runs one background thread that takes insert, update and delete requests from callers and
 * carries them out against the database in arrival order. Callers obtain the shared instance
 * through getWriter, then queue work with addInsert, addUpdate, addDelete or addEvent; each call
 * wraps its arguments in a DBEvent and appends it under the queue's lock. The run loop waits on
 * that same queue, takes the whole batch at once, and hands each event to processEvent. The
 * insert, update and delete handlers each build SQL text, bind values in order, execute, and
 * commit when auto-commit is off. exit stops the loop and makes addEvent reject further events.
 */
package com.brinera.hbr.db;

import com.brinera.hbr.cache.CacheManager;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.common.Util;

import java.io.IOException;
import java.lang.reflect.Array;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * This daemon queues and executes database write operations.
 */
public class DBWriter extends Thread {

    // Queued events
    private ArrayList eventQue = new ArrayList();
    // True if quit has been called
    private boolean quit = false;

    /**
     * Single shared instance, created and started on the first call to getWriter.
     */
    private static DBWriter writer = null;

    /**
     * Strategy for byte[] binds: -1 means not yet probed, 0 means setBytes, 1 means the bytes are
     * converted by Util.getCLOBString and bound as a string.
     */
    private static int writeBytesMode = -1;

    // Update operation
    static final int TYPE_UPDATE = 2;

    // Insert operation
    static final int TYPE_INSERT = 0;

    // Delete operation
    static final int TYPE_DELETE = 1;

    /**
     * Private constructor forces callers to obtain an instance via getWriter
     */
    private DBWriter() {
    }

    /**
     * The queue is both the lock and the wait/notify monitor that run sleeps on, so adding and
     * notifying must happen inside this block; once quit is set, events are dropped silently.
     */
    public void addEvent(DBEvent event) {
        synchronized (eventQue) {
            if (!quit) {
                eventQue.add(event);
                eventQue.notify();
            }
        }
    }

    /**
     * Update events need cols, because updateTable reads cols.getClass() without a null check.
     */
    public void addUpdate(String tableName, Object cols, Object where, Object binds) {
        addEvent(new DBEvent(TYPE_UPDATE, tableName, cols, where, binds));
    }

    /**
     * Inserts carry no where clause; cols must be an array or insertTable skips the event.
     */
    public void addInsert(String tableName, Object cols, Object binds) {
        addEvent(new DBEvent(TYPE_INSERT, tableName, cols, null, binds));
    }

    /**
     * A null or empty where yields a delete with no condition, which affects every row of the
     * table.
     */
    public void addDelete(String tableName, Object where, Object binds) {
        addEvent(new DBEvent(TYPE_DELETE, tableName, null, where, binds));
    }

    /**
     * Sole public method for obtaining an instance.
     * Call this method if you are sure that you are the only caller in the
     * system.
     *
     * @return a writer object
     */
    public static DBWriter getWriter() {
        // The first call creates the thread and starts it; later calls return that same running
        // thread.
        if (writer == null) {
            writer = new DBWriter();
            writer.start();
        }

        return writer;
    }

    @Override
    public void run() {
        // quit is read at the top of each pass, so exit takes effect once the current batch has
        // been processed.
        while (!quit) {
            //Wait for new events
            DBEvent[] events = null;
            synchronized (eventQue) {
                // The queue may have been filled between passes, so the thread waits only when it
                // is empty.
                if (eventQue.isEmpty()) {
                    try {
                        // An interrupt is ignored, and the loop simply goes round again.
                        eventQue.wait();
                    } catch (InterruptedException e) {
                    }
                }

                // Copy the queue
                if (!eventQue.isEmpty()) {
                    // The queue is copied and cleared while the lock is held, so SQL runs outside
                    // the lock and producers are never blocked by database work.
                    events = new DBEvent[eventQue.size()];
                    eventQue.toArray(events);
                    eventQue.clear();
                }
            }

            // Now update
            if (events != null) {
                // Each event runs in its own try block, so a failure in one is printed and does
                // not stop later events or the thread.
                for (int i = 0; i < events.length; i++) {
                    try {
                        processEvent(events[i]);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Notifying wakes run if it is waiting on an empty queue, so the thread can see quit and leave
     * its loop.
     */
    public void exit() {
        synchronized (eventQue) {
            quit = true;
            eventQue.notify();
        }
    }

    private static void processEvent(DBEvent event) throws SQLException, IOException {
        // A type matching none of the three constants is ignored.
        switch (event.type) {
            case TYPE_INSERT:
                insertTable(event);
                break;

            case TYPE_DELETE:
                deleteTable(event);
                break;

            case TYPE_UPDATE:
                updateTable(event);
                break;
        }
    }

    /**
     * Appends one "col = ?" condition per entry, joined by " and ", for example where
     * {"ID","Name"} turns "delete from T" into "delete from T where ID = ? and Name = ?", and a
     * single non-array "ID" gives "... where ID = ?"; null or an empty array leaves the statement
     * unchanged.
     */
    private static String getWhereClause(String statement, Object where) {
        if (where == null) {
            return statement;
        }

        // Is this an object array?
        int size = 1;
        boolean isArray = false;
        if (where.getClass().isArray()) {
            size = Array.getLength(where);

            if (size == 0) {
                return statement;
            }

            isArray = true;
        }

        // Generate condition
        StringBuffer where1 = new StringBuffer();

        where1.append(statement);
        where1.append(" where ");

        for (int i = 0; i < size; i++) {
            if (i != 0) {
                where1.append(" and ");
            }

            Object wh = where;
            if (!isArray) {
                where1.append(where.toString());
            } else {
                wh = Array.get(where, i);
                where1.append(wh.toString());
            }

            where1.append(" = ");

            where1.append('?');
        }

        return where1.toString();
    }

    /**
     * Binds are set by position, 1 to n, in array order, so their order must match the ?
     * placeholders in the finished statement; an element of any type not tested below, including
     * null, sets nothing for its position.
     */
    private static void bindValues(PreparedStatement statement, Object binds) throws SQLException, IOException {
        // No binding necessary?
        if (binds == null) {
            return;
        }

        // Is this an object array?
        int size = 1;
        boolean isArray = false;
        if (binds.getClass().isArray()) {
            size = Array.getLength(binds);

            if (size == 0) {
                return;
            }

            isArray = true;
        }

        // Generate condition
        for (int i = 0; i < size; i++) {
            Object bind = binds;
            if (!isArray) {
                bind = binds;
            } else {
                bind = Array.get(binds, i);
            }
            if (bind instanceof String) {
                statement.setString(i + 1, (String) bind);
            } else if (bind instanceof Integer) {
                statement.setInt(i + 1, ((Integer) bind).intValue());
            } else if (bind instanceof Boolean) {
                statement.setBoolean(i + 1, ((Boolean) bind).booleanValue());
            } else if (bind instanceof Timestamp) {
                statement.setTimestamp(i + 1, (Timestamp) bind);
            } else if (bind instanceof java.sql.Date) {
                statement.setDate(i + 1, (java.sql.Date) bind);
            } else if (bind instanceof java.util.Date) {
                statement.setTimestamp(i + 1, new Timestamp(((java.util.Date) bind).getTime()));
            } else if (bind instanceof Long) {
                statement.setLong(i + 1, ((Long) bind).longValue());
            } else if (bind instanceof Float) {
                statement.setFloat(i + 1, ((Float) bind).floatValue());
            } else if (bind instanceof Double) {
                statement.setDouble(i + 1, ((Double) bind).doubleValue());
            } else if (bind instanceof Short) {
                statement.setShort(i + 1, ((Short) bind).shortValue());
            } else if (bind instanceof Byte) {
                statement.setByte(i + 1, ((Byte) bind).byteValue());
            } else if (bind instanceof byte[]) {
                byte[] bytes = (byte[]) bind;
                // Mode 0 has already been confirmed by an earlier successful setBytes.
                if (writeBytesMode == 0) {
                    statement.setBytes(i + 1, bytes);
                } else if (writeBytesMode == 1) {
                    String str = Util.getCLOBString(bytes);
                    statement.setString(i + 1, str);
                } else {
                    // try writing bytes
                    if (writeBytesMode == -1) {
                        // This is the probe: success fixes mode 0 for all later calls, while
                        // failure binds this value as a string and leaves the mode at -1, so the
                        // next byte[] value probes again.
                        try {
                            statement.setBytes(i + 1, bytes);
                            writeBytesMode = 0;
                        } catch (SQLException se) {
                            // Switch to CLOBs
                            String str = Util.getCLOBString(bytes);
                            statement.setString(i + 1, str);
                        }
                    }
                }
            }

        }
    }

    private static void updateTable(DBEvent dbe) throws SQLException, IOException {
        // Prepare the update
        Sql update = new Sql(1000);
        update.appendUpdate(dbe.tableName);

        // Append the columns to be updated
        if (dbe.cols.getClass().isArray()) {
            update.appendUpdateArgs((Object[]) dbe.cols);
        } else {
            update.appendUpdateArgs(new Object[]{dbe.cols});
        }

        // Append the where clause
        String statement = update.toString();
        statement = getWhereClause(statement, dbe.where);
        // Get a connection
        Connection con = CacheManager.getConnection();
        PreparedStatement prep = null;

        // The finally block hands prep to closeStatement together with the connection, even when
        // prepareStatement threw and prep is still null.
        try {
            prep = con.prepareStatement(statement);

            // Bind values
            bindValues(prep, dbe.binds);

            // Execute statement
            try {
                // SQL errors from execute or commit are logged and swallowed here, while errors
                // from prepareStatement or bindValues propagate up to run's catch.
                prep.execute();
                // The commit is explicit only when auto-commit is off; otherwise execute has
                // already committed the change.
                if (!con.getAutoCommit()) {
                    con.commit();
                }
            } catch (SQLException sqle) {
                logger.logStackTrace(statement, sqle);
                System.out.println(update);
                sqle.printStackTrace();
            }
        } finally {
            CacheManager.closeStatement(prep, con);
        }
    }

    public static void insertTable(DBEvent dbe) throws SQLException, IOException {
        // A non-array cols value is ignored, so no insert runs for that event.
        if (!dbe.cols.getClass().isArray()) {
            return;
        }

        Object[] columns = (Object[]) dbe.cols;

        // Prepare the insert
        Sql insert = new Sql(1000);
        insert.appendInsert(dbe.tableName);
        insert.appendColumnList(columns, 0);
        insert.append(" values");
        // The argument count equals the number of columns, so binds must give one value per
        // column, in column order.
        insert.appendArgs(columns.length);

        // Append the where clause
        String statement = insert.toString();
        statement = getWhereClause(statement, dbe.where);
        // Get a connection
        Connection con = CacheManager.getConnection();
        PreparedStatement prep = null;

        try {
            prep = con.prepareStatement(statement);

            // Bind values
            bindValues(prep, dbe.binds);

            // Execute statement
            try {
                prep.execute();
                if (!con.getAutoCommit()) {
                    con.commit();
                }
            } catch (SQLException sqle) {
                logger.logStackTrace(statement, sqle);
                System.out.println(statement);
                sqle.printStackTrace();
            }
        } finally {
            CacheManager.closeStatement(prep, con);
        }
    }

    public static void deleteTable(DBEvent dbe) throws SQLException, IOException {
        // Prepare the delete
        Sql delete = new Sql(1000);
        // The delete is built from plain text plus getWhereClause, so every condition value comes
        // from binds.
        delete.append("delete");
        delete.append(" from ");
        delete.append(dbe.tableName);

        // Append the where clause
        String statement = delete.toString();
        statement = getWhereClause(statement, dbe.where);
        // Get a connection
        Connection con = CacheManager.getConnection();
        PreparedStatement prep = null;

        try {
            prep = con.prepareStatement(statement);

            // Bind values
            bindValues(prep, dbe.binds);

            // Execute statement
            try {
                prep.execute();
                if (!con.getAutoCommit()) {
                    con.commit();
                }
            } catch (SQLException sqle) {
                logger.logStackTrace(delete.toString(), sqle);
                System.out.println(delete);
                sqle.printStackTrace();
            }
        } finally {
            CacheManager.closeStatement(prep, con);
        }
    }

    private static final HBRLogger logger = HBRLogger.getLogger(DBWriter.class.getName());
}
