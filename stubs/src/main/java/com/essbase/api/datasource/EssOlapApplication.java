/* Stand-in for the OLAP server's Java API (com.essbase.api): a small in-process replacement for this project's tests and runs. */
package com.essbase.api.datasource;

import com.essbase.api.base.EssException;
import com.essbase.api.base.EssIterator;
import com.essbase.api.base.IEssIterator;

import java.util.Iterator;
import java.util.Vector;

import org.w3c.dom.Element;

/**
 * An application of the data file.
 */
public class EssOlapApplication implements IEssOlapApplication {
    private final EssOlapServer server;
    private final String name;
    private final Vector cubes = new Vector();
    private final Vector variables = new Vector();
    private final Vector functions = new Vector();
    private final Vector files = new Vector();

    EssOlapApplication(EssOlapServer server, Element e) {
        this.server = server;
        name = e.getAttribute("name");
        EssOlapServer.readVariables(variables, e, name, "");
        EssOlapServer.readFunctions(functions, e, "local");
        for (Iterator it = EssOlapServer.childElements(e, "calcscript").iterator(); it.hasNext();)
            files.add(new EssOlapFileObject((Element) it.next()));
        for (Iterator it = EssOlapServer.childElements(e, "cube").iterator(); it.hasNext();)
            cubes.add(new EssCube(this, (Element) it.next()));
    }

    Vector getFiles() {
        return files;
    }

    public String getName() {
        return name;
    }

    public IEssCube getCube(String cubeName) throws EssException {
        for (Iterator it = cubes.iterator(); it.hasNext();) {
            EssCube c = (EssCube) it.next();
            if (c.getName().equalsIgnoreCase(cubeName))
                return c;
        }
        throw new EssException("Cube " + cubeName + " does not exist in application " + name);
    }

    public IEssIterator getCubes() {
        return new EssIterator(cubes);
    }

    /** Variable rows of the server and of this application. */
    Vector getVariableRows() {
        Vector rows = new Vector();
        rows.addAll(server.getVariableRows());
        rows.addAll(variables);
        return rows;
    }

    public String[][] getSubstitutionVariables() {
        return EssOlapServer.table(getVariableRows());
    }

    /**
     * Kept only in the in-memory rows read from the data file, unlike the real call, which sets
     * the variable on the server.
     */
    public void createSubstitutionVariable(String varName, String value) throws EssException {
        EssOlapServer.setVariable(variables, varName, value, name, "");
    }

    public String[][] getCDM_CDF() {
        return EssOlapServer.table(functions);
    }
}
