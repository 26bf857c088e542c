/* Stand-in for the OLAP server's Java API (com.essbase.api): a small in-process replacement for this project's tests and runs. */
package com.essbase.api.datasource;

import com.essbase.api.base.EssException;
import com.essbase.api.base.EssIterator;
import com.essbase.api.base.IEssIterator;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A server: the data read from the data file, and handles on it (one per getOlapServer call),
 * each with its own connected state.
 */
public class EssOlapServer implements IEssOlapServer {
    private final String name;
    private final String version;
    private final Vector applications;
    private final Vector variables;
    private final Vector functions;
    private boolean connected;

    /** Server data from a &lt;server&gt; element of the data file; null gives an empty server. */
    public EssOlapServer(String name, Element e) {
        this.name = name;
        // The version reported is the data file's attribute, or empty when the attribute is
        // absent, not one read from a running server.
        version = e == null ? "" : e.getAttribute("version");
        applications = new Vector();
        variables = new Vector();
        functions = new Vector();
        if (e != null) {
            readVariables(variables, e, "", "");
            readFunctions(functions, e, "global");
            for (Iterator it = childElements(e, "app").iterator(); it.hasNext();)
                applications.add(new EssOlapApplication(this, (Element) it.next()));
        }
    }

    /** A handle on the server data, not connected. */
    public EssOlapServer(EssOlapServer data) {
        name = data.name;
        version = data.version;
        applications = data.applications;
        variables = data.variables;
        functions = data.functions;
    }

    /** The child elements of e with the given tag. */
    public static List childElements(Element e, String tag) {
        Vector v = new Vector();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && n.getNodeName().equals(tag))
                v.add(n);
        return v;
    }

    static void readVariables(Vector rows, Element e, String app, String cube) {
        for (Iterator it = childElements(e, "variable").iterator(); it.hasNext();) {
            Element v = (Element) it.next();
            rows.add(new String[] { v.getAttribute("name"), v.getAttribute("value"), app, cube });
        }
    }

    static void readFunctions(Vector rows, Element e, String defaultScope) {
        List all = childElements(e, "function");
        all.addAll(childElements(e, "macro"));
        for (Iterator it = all.iterator(); it.hasNext();) {
            Element f = (Element) it.next();
            String scope = f.hasAttribute("scope") ? f.getAttribute("scope") : defaultScope;
            rows.add(new String[] { f.getAttribute("name"), f.getAttribute("spec"), f.getAttribute("description"),
                    f.getAttribute("category"), scope });
        }
    }

    /** Sets the value of the named row (case ignored), or adds a row. */
    static void setVariable(Vector rows, String name, String value, String app, String cube) throws EssException {
        if (name == null || name.trim().length() == 0)
            throw new EssException("No variable name given");
        synchronized (rows) {
            for (Iterator it = rows.iterator(); it.hasNext();) {
                String[] row = (String[]) it.next();
                if (row[0].equalsIgnoreCase(name)) {
                    row[1] = value;
                    return;
                }
            }
            rows.add(new String[] { name, value, app, cube });
        }
    }

    /** A copy of the rows. */
    static String[][] table(Vector rows) {
        synchronized (rows) {
            String[][] t = new String[rows.size()][];
            for (int i = 0; i < t.length; i++)
                t[i] = ((String[]) rows.get(i)).clone();
            return t;
        }
    }

    Vector getVariableRows() {
        return variables;
    }

    private void checkConnected() throws EssException {
        if (!connected)
            throw new EssException("Not connected to server " + name);
    }

    public String getName() {
        return name;
    }

    /**
     * This only sets a flag, with no network call or sign-on check, unlike the real API, which
     * opens a connection to the server.
     */
    public void connect() {
        connected = true;
    }

    public void disconnect() throws EssException {
        checkConnected();
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public IEssOlapApplication getApplication(String appName) throws EssException {
        checkConnected();
        return findApplication(appName);
    }

    private EssOlapApplication findApplication(String appName) throws EssException {
        for (Iterator it = applications.iterator(); it.hasNext();) {
            EssOlapApplication a = (EssOlapApplication) it.next();
            if (a.getName().equalsIgnoreCase(appName))
                return a;
        }
        throw new EssException("Application " + appName + " does not exist on server " + name);
    }

    public IEssIterator getApplications() throws EssException {
        checkConnected();
        return new EssIterator(applications);
    }

    public String[][] getSubstitutionVariables() throws EssException {
        checkConnected();
        return table(variables);
    }

    /**
     * The variable stays in memory, shared by every handle on this server's data, unlike the real
     * call, which sets it on the server.
     */
    public void createSubstitutionVariable(String varName, String value) throws EssException {
        checkConnected();
        setVariable(variables, varName, value, "", "");
    }

    public String getOlapServerVersion() throws EssException {
        checkConnected();
        return version;
    }

    public IEssIterator getOlapFileObjects(String appName, String cubeName, int type) throws EssException {
        checkConnected();
        EssOlapApplication app = findApplication(appName);
        if (cubeName != null)
            return app.getCube(cubeName).getOlapFileObjects(type);
        return new EssIterator(type == 2 ? app.getFiles() : new Vector());
    }

    /**
     * The session name is ignored, and the session accepts statements without running them, unlike
     * the real API, which sends the administration statements to the server.
     */
    public IEssMaxlSession openMaxlSession(String sessionName) throws EssException {
        checkConnected();
        return new EssMaxlSession();
    }

    public String[][] getCDM_CDF() throws EssException {
        checkConnected();
        return table(functions);
    }
}
