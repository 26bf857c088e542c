/* Stand-in for the OLAP server's Java API (com.essbase.api): a small in-process replacement for this project's tests and runs. */
package com.essbase.api.datasource;

import com.essbase.api.base.EssException;
import com.essbase.api.base.IEssIterator;
import com.essbase.api.metadata.IEssDimension;
import com.essbase.api.metadata.IEssMemberSelection;

/**
 * A cube (database) and its outline.
 */
public interface IEssCube {
    String getName() throws EssException;

    /**
     * Checks the script (balanced FIX/ENDFIX, EXCLUDE/ENDEXCLUDE, IF/ENDIF, LOOP/ENDLOOP, brackets,
     * quotes and comments); unless validateOnly, then runs it, which here means keeping it (see
     * EssCube.launchedScripts). Returns when done.
     */
    void calculate(String script, boolean validateOnly) throws EssException;

    IEssMemberSelection openMemberSelection(String name) throws EssException;

    /** Variables seen by the cube: rows {name, value, app or "", cube or ""}, server-wide first. */
    String[][] getSubstitutionVariables() throws EssException;

    /** Sets a cube variable, adding it if new. */
    void createSubstitutionVariable(String name, String value) throws EssException;

    /** Files of type 2 (calc scripts) of the cube; other types give none. */
    IEssIterator getOlapFileObjects(int type) throws EssException;

    String[] getAliasTableNames() throws EssException;

    /** 8 bytes times the stored members of each dense dimension, multiplied. */
    int getActualBlockSize() throws EssException;

    /** Rows {alias, server, app, db}. */
    String[][] getLocationAliases() throws EssException;

    IEssDimension getDimension(String dimensionName) throws EssException;

    /** Attribute dimensions based on the dimension: rows {attribute dimension}. */
    String[][] getAssociatedAttributes(String dimensionName, String attributeMember) throws EssException;

    boolean isActive() throws EssException;
}
