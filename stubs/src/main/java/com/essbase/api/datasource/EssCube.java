/* Stand-in for the OLAP server's Java API (com.essbase.api): a small in-process replacement for this project's tests and runs. */
package com.essbase.api.datasource;

import com.essbase.api.base.EssException;
import com.essbase.api.base.EssIterator;
import com.essbase.api.base.IEssIterator;
import com.essbase.api.metadata.EssMember;
import com.essbase.api.metadata.EssMemberSelection;
import com.essbase.api.metadata.IEssDimension;
import com.essbase.api.metadata.IEssMemberSelection;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.w3c.dom.Element;

/**
 * A cube of the data file with its outline.
 */
public class EssCube implements IEssCube {
    /** The scripts launched on any cube (calculate, not validate-only) and accepted, oldest first. */
    public static final List launchedScripts = new Vector();

    private final EssOlapApplication application;
    private final String name;
    private final boolean caseSensitive;
    private final String outlineType;
    private final String[] aliasTables;
    private final Vector locationAliases = new Vector();
    private final Vector variables = new Vector();
    private final Vector files = new Vector();
    private final Vector dimensions = new Vector();
    /** All outline members, in outline order. */
    private final Vector members = new Vector();

    EssCube(EssOlapApplication application, Element e) {
        this.application = application;
        name = e.getAttribute("name");
        caseSensitive = "true".equalsIgnoreCase(e.getAttribute("casesensitive"));
        outlineType = e.hasAttribute("outlinetype") ? e.getAttribute("outlinetype") : "Normal";
        aliasTables = (e.hasAttribute("aliastables") ? e.getAttribute("aliastables") : "Default").split(" *, *");
        for (Iterator it = EssOlapServer.childElements(e, "locationalias").iterator(); it.hasNext();) {
            Element l = (Element) it.next();
            locationAliases.add(new String[] { l.getAttribute("name"), l.getAttribute("server"), l.getAttribute("app"),
                    l.getAttribute("db") });
        }
        EssOlapServer.readVariables(variables, e, application.getName(), name);
        for (Iterator it = EssOlapServer.childElements(e, "calcscript").iterator(); it.hasNext();)
            files.add(new EssOlapFileObject((Element) it.next()));
        for (Iterator it = EssOlapServer.childElements(e, "dimension").iterator(); it.hasNext();) {
            Element d = (Element) it.next();
            dimensions.add(addMembers(null, d));
        }
    }

    private EssMember addMembers(EssMember parent, Element e) {
        EssMember m = new EssMember(this, parent, e);
        members.add(m);
        for (Iterator it = EssOlapServer.childElements(e, "member").iterator(); it.hasNext();)
            addMembers(m, (Element) it.next());
        return m;
    }

    /** All outline members (dimensions included), in outline order. */
    public List getOutlineMembers() {
        return members;
    }

    /** The dimensions, in outline order. */
    public List getDimensionList() {
        return dimensions;
    }

    public boolean isCaseSensitive() {
        return caseSensitive;
    }

    public String getOutlineType() {
        return outlineType;
    }

    public String getName() {
        return name;
    }

    /**
     * Unlike the real API, which sends the script to the OLAP server to be checked and, when
     * validateOnly is false, run against the cube's data, this stub runs nothing and changes no
     * data. It only checks that blocks, brackets, quotes and comments balance, then records each
     * accepted script in launchedScripts.
     */
    public void calculate(String script, boolean validateOnly) throws EssException {
        checkScript(script);
        if (!validateOnly)
            launchedScripts.add(script);
    }

    /** Fails on unbalanced blocks, brackets, quotes or comments. */
    private static void checkScript(String script) throws EssException {
        if (script == null)
            throw new EssException("No calc script given");
        Vector open = new Vector();
        int brackets = 0;
        int n = script.length();
        int i = 0;
        while (i < n) {
            char c = script.charAt(i);
            if (script.startsWith("/*", i)) {
                int end = script.indexOf("*/", i + 2);
                if (end < 0)
                    throw new EssException("Calc script error: comment not closed");
                i = end + 2;
            } else if (script.startsWith("//", i)) {
                int end = script.indexOf('\n', i);
                i = end < 0 ? n : end + 1;
            } else if (c == '"') {
                int end = script.indexOf('"', i + 1);
                if (end < 0)
                    throw new EssException("Calc script error: quote not closed");
                i = end + 1;
            } else if (Character.isLetterOrDigit(c) || c == '_' || c == '@' || c == '&') {
                int start = i++;
                while (i < n && (Character.isLetterOrDigit(script.charAt(i)) || script.charAt(i) == '_'))
                    i++;
                if (!Character.isLetter(c))
                    continue;
                String word = script.substring(start, i).toUpperCase();
                String last = open.isEmpty() ? "" : (String) open.lastElement();
                if (word.equals("FIX") || word.equals("EXCLUDE") || word.equals("IF") || word.equals("LOOP"))
                    open.add(word);
                else if ((word.equals("ELSE") || word.equals("ELSEIF")) && !last.equals("IF"))
                    throw new EssException("Calc script error: " + word + " without IF");
                else if (word.equals("ENDFIX") || word.equals("ENDEXCLUDE") || word.equals("ENDIF") || word.equals("ENDLOOP")) {
                    if (!last.equals(word.substring(3)))
                        throw new EssException("Calc script error: " + word + " without " + word.substring(3));
                    open.remove(open.size() - 1);
                }
            } else {
                if (c == '(')
                    brackets++;
                else if (c == ')' && --brackets < 0)
                    throw new EssException("Calc script error: ')' without '('");
                i++;
            }
        }
        if (brackets != 0)
            throw new EssException("Calc script error: '(' not closed");
        if (!open.isEmpty())
            throw new EssException("Calc script error: " + open.lastElement() + " without END" + open.lastElement());
    }

    /**
     * The real API opens a member selection under the given name. This stub ignores selectionName
     * and returns a fresh selection over this cube's outline on every call.
     */
    public IEssMemberSelection openMemberSelection(String selectionName) {
        return new EssMemberSelection(this);
    }

    public String[][] getSubstitutionVariables() {
        Vector rows = application.getVariableRows();
        rows.addAll(variables);
        return EssOlapServer.table(rows);
    }

    public void createSubstitutionVariable(String varName, String value) throws EssException {
        EssOlapServer.setVariable(variables, varName, value, application.getName(), name);
    }

    public IEssIterator getOlapFileObjects(int type) {
        return new EssIterator(type == 2 ? files : new Vector());
    }

    public String[] getAliasTableNames() {
        return aliasTables.clone();
    }

    public int getActualBlockSize() {
        int size = 8;
        for (Iterator it = dimensions.iterator(); it.hasNext();) {
            EssMember d = (EssMember) it.next();
            if (d.getStorageType().equals("Dense") && d.getTag() != IEssDimension.EEssDimensionTag.ATTRIBUTE)
                size *= d.getActualSize();
        }
        return size;
    }

    public String[][] getLocationAliases() {
        return EssOlapServer.table(locationAliases);
    }

    public IEssDimension getDimension(String dimensionName) throws EssException {
        for (Iterator it = dimensions.iterator(); it.hasNext();) {
            EssMember d = (EssMember) it.next();
            if (caseSensitive ? d.getName().equals(dimensionName) : d.getName().equalsIgnoreCase(dimensionName))
                return d;
        }
        throw new EssException("Dimension " + dimensionName + " does not exist in cube " + name);
    }

    public String[][] getAssociatedAttributes(String dimensionName, String attributeMember) throws EssException {
        getDimension(dimensionName);
        Vector rows = new Vector();
        for (Iterator it = dimensions.iterator(); it.hasNext();) {
            EssMember d = (EssMember) it.next();
            if (d.getTag() == IEssDimension.EEssDimensionTag.ATTRIBUTE && d.getBaseDimension().equalsIgnoreCase(dimensionName))
                rows.add(new String[] { d.getName() });
        }
        return EssOlapServer.table(rows);
    }

    public boolean isActive() {
        return true;
    }
}
