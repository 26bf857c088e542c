/* Stand-in for the OLAP server's Java API (com.essbase.api): a small in-process replacement for this project's tests and runs. */
package com.essbase.api.domain;

import com.essbase.api.base.EssException;
import com.essbase.api.base.EssIterator;
import com.essbase.api.base.IEssIterator;
import com.essbase.api.datasource.EssOlapServer;
import com.essbase.api.datasource.IEssOlapServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * The domain. Its users and servers come from an XML data file named by the system property
 * "hbr.olap.file" (default: the sample /olap-sample.xml on the classpath), read at the first
 * sign-on and again when the property has changed; changes made through the API (variables, new
 * servers) stay in memory. Format:
 * <pre>
 * &lt;olap&gt;
 *   &lt;user name=".." password=".." [token=".."]/&gt;
 *   &lt;server name=".." [version=".."]&gt;
 *     &lt;variable name=".." value=".."/&gt;   (also in app and cube)
 *     &lt;function name=".." spec="f(in a, out b)" description=".." category=".." [scope=".."]/&gt;
 *     &lt;macro ... same attributes .../&gt;      (also in app; scope default: global on a server, local in an app)
 *     &lt;app name=".."&gt;
 *       &lt;calcscript name=".." [lockedby=".."]&gt;script text&lt;/calcscript&gt;   (also in cube)
 *       &lt;cube name=".." [casesensitive="true"] [outlinetype=".."] [aliastables="Default,.."]&gt;
 *         &lt;locationalias name=".." server=".." app=".." db=".."/&gt;
 *         &lt;dimension name=".." [storage="Dense|Sparse"] [tag="accounts|time|country|currency_type|currency_partition|attribute|attribute_calc"]
 *                    [base="base dimension" datatype=".."] + member attributes&gt;
 *           &lt;generation number="2" name=".."/&gt;  &lt;level number="0" name=".."/&gt;
 *           &lt;member name=".." [alias="Default alias"] [consolidation="+|-|*|/|%|~|^"]
 *                   [share="store_data|never_share|label_only|shared_member|dynamic_calc_and_store|dynamic_calc"]
 *                   [formula=".."] [description=".."] [twopass="true"] [expense="true"] [tbskip=".."]&gt;
 *             &lt;alias table=".." value=".."/&gt;  &lt;member .../&gt; ...
 * </pre>
 */
public class EssDomain implements IEssDomain {
    /** System property naming the data file. */
    public static final String DATA_FILE_PROPERTY = "hbr.olap.file";

    /** Shared server data, in file order. */
    private static Vector servers;
    /** User name (upper case) to {password, token}. */
    private static Hashtable users;

    /** The data file read (null: the sample). */
    private static String loadedFile;

    private boolean myAnalyticsMode;

    private static synchronized void load() throws EssException {
        String file = System.getProperty(DATA_FILE_PROPERTY);
        if (servers != null && (file == null ? loadedFile == null : file.equals(loadedFile)))
            return;
        InputStream in = null;
        try {
            in = file != null ? new FileInputStream(file) : EssDomain.class.getResourceAsStream("/olap-sample.xml");
            if (in == null)
                throw new EssException("OLAP data file /olap-sample.xml is not on the classpath");
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
            Vector s = new Vector();
            Hashtable u = new Hashtable();
            for (Iterator it = EssOlapServer.childElements(root, "user").iterator(); it.hasNext();) {
                Element e = (Element) it.next();
                u.put(e.getAttribute("name").toUpperCase(), new String[] { e.getAttribute("password"), e.getAttribute("token") });
            }
            for (Iterator it = EssOlapServer.childElements(root, "server").iterator(); it.hasNext();) {
                Element e = (Element) it.next();
                s.add(new EssOlapServer(e.getAttribute("name"), e));
            }
            users = u;
            servers = s;
            loadedFile = file;
        } catch (EssException e) {
            throw e;
        } catch (Exception e) {
            throw new EssException("Cannot read OLAP data file " + (file != null ? file : "/olap-sample.xml") + ": " + e);
        } finally {
            try {
                if (in != null)
                    in.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Checks user and password, or (isToken) a token given in the password place, against the
     * data file's users.
     */
    public static EssDomain signOn(String user, String password, boolean isToken) throws EssException {
        load();
        String pwd = password == null ? "" : password;
        if (isToken) {
            for (Iterator it = users.values().iterator(); it.hasNext();) {
                String token = ((String[]) it.next())[1];
                if (token.length() > 0 && token.equals(pwd))
                    return new EssDomain();
            }
            throw new EssException("Sign-on failed: token not accepted");
        }
        String[] u = user == null ? null : (String[]) users.get(user.toUpperCase());
        if (u == null || !u[0].equals(pwd))
            throw new EssException("Sign-on failed for user " + user + ": bad user name or password");
        return new EssDomain();
    }

    /** Names of all servers (for the administration-server stand-in). */
    public static synchronized String[] getServerNames() throws EssException {
        load();
        String[] names = new String[servers.size()];
        for (int i = 0; i < names.length; i++)
            names[i] = ((EssOlapServer) servers.get(i)).getName();
        return names;
    }

    private static synchronized EssOlapServer find(String name) {
        for (Iterator it = servers.iterator(); it.hasNext();) {
            EssOlapServer s = (EssOlapServer) it.next();
            if (s.getName().equalsIgnoreCase(name))
                return s;
        }
        return null;
    }

    public IEssOlapServer getOlapServer(String serverName) throws EssException {
        EssOlapServer s = find(serverName);
        if (s == null)
            throw new EssException("Server " + serverName + " does not exist");
        return new EssOlapServer(s);
    }

    public IEssIterator getOlapServers() {
        Vector handles = new Vector();
        synchronized (EssDomain.class) {
            for (Iterator it = servers.iterator(); it.hasNext();)
                handles.add(new EssOlapServer((EssOlapServer) it.next()));
        }
        return new EssIterator(handles);
    }

    public IEssOlapServer createOlapServer(String serverName) throws EssException {
        synchronized (EssDomain.class) {
            if (serverName == null || serverName.trim().length() == 0)
                throw new EssException("No server name given");
            if (find(serverName) != null)
                throw new EssException("Server " + serverName + " already exists");
            EssOlapServer s = new EssOlapServer(serverName, null);
            servers.add(s);
            return new EssOlapServer(s);
        }
    }

    public void syncSecurityStores(boolean force, String domainName, String serverName) throws EssException {
        getOlapServer(serverName);
    }

    public void setMyAnalyticsMode(boolean on) {
        myAnalyticsMode = on;
    }

    /** In that mode: the first server of the data file, not yet connected. */
    public IEssOlapServer getMyAnalyticsServer() throws EssException {
        if (!myAnalyticsMode)
            throw new EssException("Not in local analytics mode");
        if (servers.isEmpty())
            throw new EssException("No server in the OLAP data file");
        return new EssOlapServer((EssOlapServer) servers.get(0));
    }
}
