/* Stand-in for the OLAP server's Java API (com.essbase.api): a small in-process replacement for this project's tests and runs. */
package com.essbase.api.datasource;

import com.essbase.api.base.EssException;

/**
 * A session for administration statements. The stand-in does not interpret them.
 */
public interface IEssMaxlSession {
    /** Accepts any non-blank statement on an open session. */
    boolean execute(String statement) throws EssException;

    IEssMaxlResultSet getResultSet() throws EssException;

    void close() throws EssException;
}
