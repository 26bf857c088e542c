/* Stand-in for the OLAP server's Java API (com.essbase.api): a small in-process replacement for this project's tests and runs. */
package com.essbase.api.datasource;

import com.essbase.api.base.EssException;
import com.essbase.api.base.IEssIterator;

/**
 * An OLAP server. Apart from getName, connect and isConnected, its calls need a connected server.
 */
public interface IEssOlapServer {
    String getName() throws EssException;

    void connect() throws EssException;

    void disconnect() throws EssException;

    boolean isConnected() throws EssException;

    /** The named application (case ignored); fails if there is none. */
    IEssOlapApplication getApplication(String appName) throws EssException;

    IEssIterator getApplications() throws EssException;

    /** Server-wide variables: rows {name, value, "", ""}. */
    String[][] getSubstitutionVariables() throws EssException;

    /** Sets a server-wide variable, adding it if new. */
    void createSubstitutionVariable(String name, String value) throws EssException;

    String getOlapServerVersion() throws EssException;

    /**
     * Files of type 2 (calc scripts) of an application (cubeName null) or of one of its cubes;
     * other types give none.
     */
    IEssIterator getOlapFileObjects(String appName, String cubeName, int type) throws EssException;

    IEssMaxlSession openMaxlSession(String name) throws EssException;

    /** Server-wide custom functions and macros: rows {name, spec, description, category, scope}. */
    String[][] getCDM_CDF() throws EssException;
}
