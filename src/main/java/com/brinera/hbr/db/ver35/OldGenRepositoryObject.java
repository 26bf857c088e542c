/*
 * Base class for this package's per-row record classes. The constructor records the pool name,
 * creates a Repository for that pool and takes the repository's connection handler, turning any
 * creation failure into a severe ConfigurationException. Subclasses override readDB and toString;
 * the defaults read nothing and print nothing.
 */
package com.brinera.hbr.db.ver35;

import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.db.DBColumn;
import com.brinera.hbr.db.HBRDBConnectionHandler;
import com.brinera.hbr.db.Repository;
import com.brinera.hbr.db.RepositoryManager;
import com.brinera.hbr.excp.ConfigurationException;
import com.brinera.hbr.excp.ExceptionSeverity;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;

public class OldGenRepositoryObject {
    /**
     * Static fields are hidden, not overridden, so callers reach each subclass's own Columns by
     * naming that class.
     */
    public static final DBColumn[] Columns = {};

    public static final String[] UpdateColumns = new String[0];

    private static final String CLASS_NAME = OldGenRepositoryObject.class.getName();

    private static final HBRLogger logger = HBRLogger.getLogger(CLASS_NAME);

    protected Repository repo;

    protected HBRDBConnectionHandler connMgr;

    protected String poolName;

    protected OldGenRepositoryObject(String aPoolName) throws ConfigurationException {
        final String METHOD_NAME = "DBRepositoryObject()";
        logger.entering(CLASS_NAME, METHOD_NAME);

        poolName = aPoolName;

        try {
            repo = RepositoryManager.createRepository(aPoolName);
        } catch (Exception e) {
            logger.severe(CLASS_NAME, METHOD_NAME, "DB038");
            logger.logStackTrace(CLASS_NAME, METHOD_NAME, "COMM001", e);
            logger.exiting(CLASS_NAME, METHOD_NAME);
            throw new ConfigurationException("DB038", null, ExceptionSeverity.SEVERE, e);
        }

        connMgr = repo.getConnMgr();

        logger.exiting(CLASS_NAME, METHOD_NAME);
    }

    /**
     * Consumes no columns and returns aIndex unchanged.
     */
    protected int readDB(ResultSet aResultSet, int aIndex) throws SQLException, IOException {
        return aIndex;
    }

    public String toString() {
        // Returns an empty string, so a subclass's super.toString() adds nothing before its bean
        // text.
        return "";
    }
}
