/* Stand-in for the OLAP server's Java API (com.essbase.api): a small in-process replacement for this project's tests and runs. */
package com.essbase.api.datasource;

import com.essbase.api.base.EssException;
import com.essbase.api.base.IEssIterator;

/**
 * An application: cubes, variables, calc scripts, custom functions and macros.
 */
public interface IEssOlapApplication {
    String getName() throws EssException;

    /** The named cube (case ignored); fails if there is none. */
    IEssCube getCube(String cubeName) throws EssException;

    IEssIterator getCubes() throws EssException;

    /** Server-wide and application variables: rows {name, value, app or "", ""}. */
    String[][] getSubstitutionVariables() throws EssException;

    /** Sets an application variable, adding it if new. */
    void createSubstitutionVariable(String name, String value) throws EssException;

    /** The application's custom functions and macros: rows {name, spec, description, category, scope}. */
    String[][] getCDM_CDF() throws EssException;
}
