/* Stand-in for the OLAP server's Java API (com.essbase.api): a small in-process replacement for this project's tests and runs. */
package com.essbase.api.domain;

import com.essbase.api.base.EssException;
import com.essbase.api.base.IEssIterator;
import com.essbase.api.datasource.IEssOlapServer;

/**
 * The signed-on view of all servers of the data file.
 */
public interface IEssDomain {
    /** The named server (case ignored), not yet connected. */
    IEssOlapServer getOlapServer(String serverName) throws EssException;

    /** All servers, not connected. */
    IEssIterator getOlapServers() throws EssException;

    /** Adds an empty server (kept in memory only); fails if the name is taken. */
    IEssOlapServer createOlapServer(String serverName) throws EssException;

    /** The stand-in keeps no security stores: this only checks that the server exists. */
    void syncSecurityStores(boolean force, String domainName, String serverName) throws EssException;
}
