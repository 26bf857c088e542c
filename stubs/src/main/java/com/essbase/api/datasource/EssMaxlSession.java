/* Stand-in for the OLAP server's Java API (com.essbase.api): a small in-process replacement for this project's tests and runs. */
package com.essbase.api.datasource;

import com.essbase.api.base.EssException;

/**
 * An administration-statement session; statements are accepted, not interpreted.
 */
class EssMaxlSession implements IEssMaxlSession {
    private boolean open = true;
    private IEssMaxlResultSet resultSet;

    public boolean execute(String statement) throws EssException {
        if (!open)
            throw new EssException("Session is closed");
        if (statement == null || statement.trim().length() == 0)
            throw new EssException("No statement given");
        resultSet = new IEssMaxlResultSet() {
        };
        return true;
    }

    public IEssMaxlResultSet getResultSet() throws EssException {
        if (resultSet == null)
            throw new EssException("No statement executed");
        return resultSet;
    }

    public void close() {
        open = false;
    }
}
