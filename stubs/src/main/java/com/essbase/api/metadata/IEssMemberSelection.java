/* Stand-in for the OLAP server's Java API (com.essbase.api): a small in-process replacement for this project's tests and runs. */
package com.essbase.api.metadata;

import com.essbase.api.base.EssException;
import com.essbase.api.base.IEssIterator;

/**
 * Queries over a cube's outline. A query expression is a comma list of terms joined by OR
 * (union), AND (intersection) and AND NOT (difference), with brackets; a term is a member
 * name ("quoted" or bare, or an alias), &amp;variable, or a function: @LIST(..), @REMOVE(a, b),
 * @SHARE(..), @CHILDREN, @ICHILDREN, @DESCENDANTS, @IDESCENDANTS, @ANCESTORS, @IANCESTORS,
 * @ALLANCESTORS, @IALLANCESTORS, @SIBLINGS, @ISIBLINGS, @LSIBLINGS, @ILSIBLINGS, @RSIBLINGS,
 * @IRSIBLINGS, @PARENT, @IPARENT (of members), @LEVMBRS(dim, n), @GENMBRS(dim, n), @RELATIVE(mbr, n).
 * Results hold each member name once.
 */
public interface IEssMemberSelection {
    /** Evaluates the expression; the field list is not used. */
    void executeQuery(String fields, String expression) throws EssException;

    /**
     * Operation 1: the children of the member (the dimensions when it is null or "").
     * Operation 11: the member named by condition, or else the members of the condition as an
     * expression. The option, dimension and filter are not used.
     */
    void executeQuery(String member, int operation, int option, String dimension, String condition, String filter)
            throws EssException;

    /** As above, then keeps count results from index start (0-based). */
    void executeQuery(String member, int operation, int option, String dimension, String condition, String filter,
            int start, int count) throws EssException;

    /** The last query's members (IEssMember). */
    IEssIterator getMembers() throws EssException;

    void close() throws EssException;

    boolean isCaseSensitive() throws EssException;

    String getOutlineType() throws EssException;

    /** EssGenOrLevel names of generations 1..n; unnamed ones are "Gen&lt;n&gt;". */
    IEssIterator getDimensionGenerations(String dimension) throws EssException;

    /** EssGenOrLevel names of levels 0..n; unnamed ones are "Lev&lt;n&gt;". */
    IEssIterator getDimensionLevels(String dimension) throws EssException;
}
