/* Stand-in for the OLAP server's Java API (com.essbase.api): a small in-process replacement for this project's tests and runs. */
package com.essbase.api.base;

/**
 * A fixed list of API objects (servers, applications, cubes, members, files, generation or level names).
 */
public interface IEssIterator {
    int getCount() throws EssException;

    /** The object at index (0-based); callers cast it to the listed type. */
    Object getAt(int index) throws EssException;
}
