/* Stand-in for the OLAP server's Java API (com.essbase.api): a small in-process replacement for this project's tests and runs. */
package com.essbase.api.datasource;

import com.essbase.api.base.EssException;

/**
 * A server file (here: a calc script of the data file).
 */
public interface IEssOlapFileObject {
    String getName() throws EssException;

    boolean isLocked() throws EssException;

    /** "" when not locked. */
    String getUserNameWhoLocked() throws EssException;

    /** Size in bytes of the text, UTF-8. */
    int getFileSize() throws EssException;
}
