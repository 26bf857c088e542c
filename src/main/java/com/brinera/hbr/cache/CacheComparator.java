package com.brinera.hbr.cache;

import java.util.Comparator;

/** 
 * This provides some basic cache interface for comparing two objects in the cache in order to sort them.
 * 
 */
public interface CacheComparator extends Comparator
{
    /** 
     * returns.
     *   -1 if o1 should come first in the list 
     *    1 if o2 should come first in the list 
     *    0 if the order does not matter 
     * @see java.lang.Comparable
     * 
     * @param o1 object one in a pair
     * @param o2 object two in a pair
     * @return  the order for o1 and o2 in a sorted array.
     */
    public int compare(Object o1, Object o2);
}
