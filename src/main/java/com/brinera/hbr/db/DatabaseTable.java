/*
 * Declares what a table-backed repository accessor provides: table name, column lists, key lists,
 * insert procedure name, pool, cache, repository, connection handler and object type.
 */
package com.brinera.hbr.db;

import com.brinera.hbr.cache.GenericCache;
import com.brinera.hbr.core.RepoObjTypes;

import java.util.List;

public interface DatabaseTable
{

    String getTableName();

    Object[] getTableColumns();

    Object[] getUpdateColumns();

    GenericCache getCache();

    List getPrimaryKeys();

    List getUniqueKeys();

    List getIndexKeys();

    String getProcName();

    String getPoolName();

    RepoObjTypes getRepositoryObjectType();

    Repository getRepository();

    HBRDBConnectionHandler getConnectionManager();
}
