/* Stand-in for the OLAP server's Java API (com.essbase.api): a small in-process replacement for this project's tests and runs. */
package com.essbase.api.base;

import java.util.List;
import java.util.Vector;

/**
 * IEssIterator over a copy of a list.
 */
public class EssIterator implements IEssIterator {
    private final Vector items;

    public EssIterator(List items) {
        this.items = new Vector(items);
    }

    public int getCount() {
        return items.size();
    }

    public Object getAt(int index) throws EssException {
        if (index < 0 || index >= items.size())
            throw new EssException("Index " + index + " out of range 0.." + (items.size() - 1));
        return items.get(index);
    }
}
