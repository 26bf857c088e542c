/*
 * Exposes an Essbase OLAP server through the generic Metadata interface. It caches connected
 * server elements by server name, and root elements (a server, application or database) by
 * flattened connect string. connect resolves and caches the root for a connect string, and every
 * rootKey-based query must come after it, since getConnectedRootElement throws for an uncached
 * key. Member requests flow from memberSelection, memberIntersection, validateMemberSelect and
 * getChildrenForSelection through convertToNativeFunction and convertToEssbaseFunctionMbrList,
 * which build an Essbase member-selection expression, into executeQuery, which opens its own
 * connection per call through createOlapConnection. refresh and the disconnect methods dispose
 * server elements and empty both caches.
 */
package com.brinera.hbr.plugin.essbase;

import com.essbase.api.base.EssException;
import com.essbase.api.base.IEssIterator;
import com.essbase.api.datasource.IEssCube;
import com.essbase.api.datasource.IEssOlapServer;
import com.essbase.api.metadata.IEssMember;
import com.essbase.api.metadata.IEssMemberSelection;
import com.brinera.hbr.beans.ConnectionInfoBean;
import com.brinera.hbr.beans.MetadataElementSelection;
import com.brinera.hbr.common.ConfigurationManager;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.common.HtmUtils;
import com.brinera.hbr.common.Util;
import com.brinera.hbr.core.HBRSession;
import com.brinera.hbr.core.LanguageFilter;
import com.brinera.hbr.core.Metadata;
import com.brinera.hbr.core.MetadataElement;
import com.brinera.hbr.core.ParseHelper;
import com.brinera.hbr.core.RuntimeInterface;
import com.brinera.hbr.core.SessionManager;
import com.brinera.hbr.excp.ConnectionException;
import com.brinera.hbr.excp.CoreException;
import com.brinera.hbr.excp.ExceptionAdapter;
import com.brinera.hbr.excp.ExceptionSeverity;
import com.brinera.hbr.excp.MetadataException;
import com.brinera.hbr.plugin.essbase.calcscript.ParseException;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/**
 * Uses the inherited connected flag, connectionInfo, dom handle and signOffEDS from Essbase. The
 * connected flag gates the reconnect work in connect and is cleared by refresh. The caches are
 * instance fields, so the separate instance built by getMaintEM has its own.
 */
public class EssbaseMetadata extends Essbase implements Metadata {

    /** Trace facility */
    private static final HBRLogger logger =
            HBRLogger.getLogger(EssbaseMetadata.class.getName());

    /**
     * Root cache. The key is ConnectionInfoBean.flattenConnectionString of the connect string, and
     * the value is the server, application or database element chosen by getRootForConnect. Query
     * methods look this map up with the rootKey they receive, so callers must build rootKey the
     * same way.
     */
    private Hashtable rootElements = new Hashtable();
    /**
     * Server cache keyed by the server name at index 1 of the connect string. It holds connected
     * EssbaseMetadataServerElement instances that later connect calls reuse and that refresh and
     * disconnect dispose. The local Vector of the same name in getChildren shadows this field and
     * leaves the cache untouched.
     */
    private Hashtable svrElements = new Hashtable();
    /**
     * Field-selection argument passed to IEssMemberSelection.executeQuery by both executeQuery
     * methods; those methods return the member names read back with getName.
     */
    private static final String fldSelection =
            "<OutputType Binary <SelectMbrInfo(MemberName)";

    /** Maps common function names to Essbase function names */
    private Hashtable commonToEssFunctions = new Hashtable();
    /** RHS Functions that aren't handled by Hyperion BR */
    private Hashtable rhsFunctions = new Hashtable();

    /** Common to Essbase function names */
    private static final String[] essFunc = new String[]{"@DESCENDANTS",
            "@IDESCENDANTS", "@ANCESTORS", "@IANCESTORS", "@SIBLINGS",
            "@ISIBLINGS", "@PARENT", "@IPARENT", "@CHILDREN", "@ICHILDREN",
            "@DESCENDANTS0"};
    /** Descendants n levels from level zero, including level zero */
    private static final String lev0_descendants = "@DESCENDANTS0";
    /** Parent from and including */
    private static final String parent_including = "@IPARENT";
    /** Indicates start of exclusion list */
    private static final String exclusionIndicator = "AND NOT";
    /** RHS Essbase function names */
    private static final String[] rhsFunc = new String[]{"@ANCESTVAL", "@NEXT",
            "@PARENTVAL", "@PRIOR", "@SANCESTVAL", "@SHIFT", "@SPARENTVAL"};

    /**
     * Fills the two lookup maps. refreshAgain clears them and nothing else refills them, so
     * function translation and RHS detection depend on this constructor's work on the same
     * instance.
     */
    public EssbaseMetadata() {
        super();

        logger.entering();
        // Pairs entries by index, so the order of essFunc must match Metadata.commonFunctionNames.
        // That array needs at least essFunc.length entries, or this loop throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < essFunc.length; i++)
            commonToEssFunctions.put(Metadata.commonFunctionNames[i],
                    essFunc[i]);
        // rhsFunctions is used as a set: only the presence of a key matters. validateMemberSelect
        // looks it up with the upper-cased function prefix, e.g. "@prior(x)" is looked up as
        // "@PRIOR".
        for (int i = 0; i < rhsFunc.length; i++)
            rhsFunctions.put(rhsFunc[i], Boolean.TRUE);
        logger.exiting();
    }

	public Map getUserDefinedElements(LanguageFilter lang) {
		return null;
	}

    /**
     * @see com.brinera.hbr.core.Metadata#getChildren(MetadataElement,
     *      String, int, int)
     */
    public MetadataElement[] getChildren(MetadataElement parent, String schemaType,
            int start, int count) {

        // With no parent, start and count are ignored and the full server list from the
        // two-argument overload is returned; otherwise paging is left to the parent element. The
        // finally block logs the exit even when the element throws.
        logger.entering();
        try {
            if (parent == null)
                return getChildren(parent, schemaType);
            return parent.getChildren(schemaType, start, count);
        } finally {
            logger.exiting();
        }
    }
    
    /**
     * @see com.brinera.hbr.core.Metadata#getChildren(MetadataElement,
     *      String)
     */
    public MetadataElement[] getChildren(MetadataElement parent, String schemaType) {
        // For a null parent, builds a server-level list from getTopLevelNames; for any other
        // parent, delegates to the element. The null-parent branch returns an empty array, not
        // null, when no server connects.
        MetadataElement[] childElements = null;

        logger.entering();
        if (parent == null) {
            String[] tlNames = getTopLevelNames();
            Vector svrElements = new Vector();

            for (int i = 0; i < tlNames.length; i++) {
                // Each server element starts without a parent and is connected with this object's
                // current connection info, so every listed server uses the same credentials.
                EssbaseMetadataServerElement ame =
                        new EssbaseMetadataServerElement(null, tlNames[i]);

                try {
                    // A server that refuses the connection is skipped silently, so the result can
                    // be shorter than tlNames. Nothing is added to the svrElements cache here.
                    ame.connect(getConnectionInfo());
                    svrElements.add(ame);
                } catch (ConnectionException ce) {
                    // don't add to list
                }

            }
            childElements =
                    (MetadataElement[])svrElements.toArray(new MetadataElement[0]);
        } else {

            childElements = parent.getChildren(schemaType);
        }
        logger.exiting();
        return childElements;
    }
    
    /**
     * @see com.brinera.hbr.core.Metadata#getChild(MetadataElement, String,
     *      String)
     */
    public MetadataElement getChild(MetadataElement parent, String schemaType,
            String elementName) {
        // With a null parent, schemaType and elementName are ignored and the server name comes
        // from index 1 of the stored connect string. connect relies on this: it calls
        // setConnectionInfo before asking for the server, so index 1 there equals svrName. A
        // failed connection yields null, which connect turns into CONN005.
        MetadataElement child = null;

        logger.entering();
        if (parent == null) {
            child =
                    new EssbaseMetadataServerElement(null, getConnectionInfo().getConnectString()[1]);
            try {
                ((EssbaseMetadataServerElement)child).connect(getConnectionInfo());

            } catch (ConnectionException ce) {
                child = null;
            }
        } else {
            // With a parent, the lookup is delegated and its result, possibly null, is returned as
            // is.
            child = parent.getChild(schemaType, elementName);
        }
        logger.exiting();
        return child;
    }

    /**
     * @see com.brinera.hbr.core.Metadata#getLevelName(java.lang.String,
     *      int)
     */
    public String getLevelName(String schemaType, int level) {
        // Returns "" for any combination not matched below, such as Schema level 5 or an unknown
        // schemaType. schemaType must be non-null because equals is called on it.
        String levelName = "";
        // Labels are looked up for the JVM default locale.
        Locale curLocale = Locale.getDefault();

        logger.entering();
        // Schema levels 0 through 4 map to resource keys ESS000 through ESS004; e.g. level 2 reads
        // ESS002.
        if (schemaType.equals("Schema")) {
            switch (level) {
            case 0:
                levelName = ConfigurationManager.getResource("ESS000", curLocale);
                break;
            case 1:
                levelName = ConfigurationManager.getResource("ESS001", curLocale);
                break;
            case 2:
                levelName = ConfigurationManager.getResource("ESS002", curLocale);
                break;
            case 3:
                levelName = ConfigurationManager.getResource("ESS003", curLocale);
                break;
            case 4:
                levelName = ConfigurationManager.getResource("ESS004", curLocale);
                break;
            default:
                break;
            }

        } else if (schemaType.equals("Substitution Variable")) {
            // Substitution Variable and Calc Script each have a single label, whatever the level.
            levelName = ConfigurationManager.getResource("ESS005", curLocale);
        } else if (schemaType.equals("Calc Script")) {
            levelName = ConfigurationManager.getResource("ESS006", curLocale);
        }
        logger.exiting();
        return levelName;
    }

    /**
     * Returns the root that connect cached under rootKey and never returns null. An unknown key is
     * logged and thrown as CORE147 wrapped in the unchecked ExceptionAdapter. rootKey is cast to
     * String for the message arguments.
     */
    public MetadataElement getConnectedRootElement(Object rootKey) {
        logger.entering();
        MetadataElement ame = (MetadataElement)rootElements.get(rootKey);

        if (ame == null) {
            String[] args = new String[] { (String)rootKey };
            logger.warningExit("CORE147", args);
            throw new ExceptionAdapter(new CoreException("CORE147", args));
        }
        logger.exiting();
        return ame;
    }

    /**
     * @see com.brinera.hbr.core.Metadata#connect(ConnectionInfoBean)
     */
    public void connect(ConnectionInfoBean connInfo) throws ConnectionException {
        // Connects to the root named by the connect string, reusing cached elements while they are
        // alive and rebuilding them otherwise. The connection info is stored first so that
        // getChild(null, ...) below reads the same server name.
        logger.entering();
        setConnectionInfo(connInfo);
        // Index 1 is the server, index 2 the application and index 3 the database. A connect
        // string with fewer than two parts goes to the base class connect instead.
        String[] connString = connInfo.getConnectString();

        if (connString != null && connString.length > 1) {
            String svrName = connString[1];
            // Both caches are read before validation; either value can be reset to null below when
            // its element turns out to be stale.
            MetadataElement svrE = (MetadataElement)svrElements.get(svrName);
            String s =
                    ConnectionInfoBean.flattenConnectionString(connString);
            MetadataElement dbE =
                    (MetadataElement)rootElements.get(s);

            if (svrE != null) {
                // Server names of length 2 or 3 are checked through the server element's
                // connection state. Names of any other length are checked by probing the cached
                // database element, or through the server element's connection state when none
                // exists.
                switch (svrName.length()) {
                case 2:
                case 3:
                    if (! ((EssbaseMetadataServerElement)svrE).isConnected()) {
                        // refresh drops every cached server and root, not just this server's, and
                        // clears connected. That forces the reconnect block below to run with a
                        // freshly created server element.
                        refresh();
                        svrE = dbE = null;
                        HBRSession hs =
                                SessionManager.getInstance().getSession(
                                        Thread.currentThread());
                        logger.warning("MD003",
                                new String[] { hs.getUserName(), svrName });
                    }
                    break;
                default:
                    if (dbE != null) {
                        // isActive is used only as a probe. Its result is ignored, and only an
                        // EssException marks the database element as stale.
                        try {
                            ((EssbaseMetadataDBElement)dbE).isActive();
                        } catch (EssException ee) {
                            refresh();
                            svrE = dbE = null;
                            HBRSession hs =
                                    SessionManager.getInstance().getSession(
                                            Thread.currentThread());
                            logger.warning("MD003",
                                    new String[] { hs.getUserName(), s });
                            System.out.println(ee.getMessage());
                        }
                    } else if (! ((EssbaseMetadataServerElement)svrE).isConnected()) {
                        // With no cached database element, the server's own connection state
                        // decides. dbE is already null here, so only svrE is reset.
                        refresh();
                        svrE = null;
                        HBRSession hs =
                                SessionManager.getInstance().getSession(
                                        Thread.currentThread());
                        logger.warning("MD003",
                                new String[] { hs.getUserName(), svrName });
                    }
                    break;
                }
            }
            // Reconnection happens only when the base connected flag is clear and no root is
            // cached under this key. For example, after a stale server triggered refresh,
            // connected is false and dbE is null, so a new server element is fetched and its root
            // cached.
            if (!connected && dbE == null) {

                if (svrE != null) {
                    // A cached, live server is reused, and only the root below it is resolved.
                    getRootForConnect(svrE, connInfo);
                    connected = true;
                } else {
                    // Creates and connects a new server element using the connection info stored
                    // at the start of this method.
                    MetadataElement svrElement =
                            getChild(null, "Schema", svrName);

                    if (svrElement != null) {
                        connected = true;
                        // connected is set and the server is cached before getRootForConnect runs,
                        // so both stay set if that call then throws CONN006 or CONN007.
                        svrElements.put(svrName, svrElement);
                        getRootForConnect(svrElement, connInfo);
                    } else {
                        String[] args = new String[] { svrName };
                        logger.warningExit("CONN005", args);
                        throw new ConnectionException("CONN005", args);
                    }
                }
            }
        } else
            super.connect(connInfo);
        logger.exiting();
    }

    /**
     * @see com.brinera.hbr.core.Metadata#connect()
     */
    public void connect() throws ConnectionException {
        // Re-runs connect with the connection info already stored on the base class, such as by an
        // earlier connect(ConnectionInfoBean).
        logger.entering();
        connect(super.getConnectionInfo());
        logger.exiting();
    }

    /**
     * Resolves the deepest level named by the connect string under svrE and caches it under the
     * flattened string. Server only caches the server element; with an application it caches the
     * application element; with an application and a database it caches the database element. For
     * example, parts {_, S, A, D} cache child D of S's child A. A database named without an
     * application matches neither branch, so nothing is cached and no error is raised.
     */
    private void getRootForConnect(MetadataElement svrE,
            ConnectionInfoBean connInfo) throws ConnectionException {
        logger.entering();
        String[] connString = connInfo.getConnectString();
        String s = ConnectionInfoBean.flattenConnectionString(connString);
        String appName = "", dbName = "";

        // Missing parts default to "", which the checks below treat as not named.
        if (connString.length >= 3)
            appName = connString[2];
        if (connString.length >= 4)
            dbName = connString[3];
        if (appName.equals("") && dbName.equals(""))
            rootElements.put(s, svrE);
        else if (! appName.equals("")) {
            MetadataElement appE = svrE.getChild("Schema", appName);

            if (appE != null) {
                if (! dbName.equals("")) {
                    MetadataElement dbE = appE.getChild("Schema", dbName);

                    // A missing database raises CONN007 with the database, application and server
                    // names; a missing application raises CONN006 below.
                    if (dbE != null)
                        rootElements.put(s, dbE);
                    else {
                        String[] args = new String[] { dbName, appName,
                                svrE.getName()
                        };

                        logger.warningExit("CONN007", args);
                        throw new ConnectionException("CONN007", args);
                    }
                } else
                    rootElements.put(s, appE);
            } else {
                String[] args = new String[] { appName, svrE.getName() };

                logger.warningExit("CONN006", args);
                throw new ConnectionException("CONN006", args);
            }
        }
        logger.exiting();
    }
    
    /**
     * @see com.brinera.hbr.core.Metadata#disconnect(MetadataElement)
     */
    public void disconnect(MetadataElement root) throws ConnectionException {
        // root must be a server element, since it is cast and disposed first. The server cache
        // entry is removed by exact name, while root entries are matched ignoring case.
        logger.entering();
        ((EssbaseMetadataServerElement)root).dispose();
        String svrName = root.getName();
        String connKey, connSvr;

        svrElements.remove(svrName);
        // Removal goes through the iterator, so entries can be deleted while the key set is being
        // walked without a ConcurrentModificationException.
        Iterator it = rootElements.keySet().iterator();

        while (it.hasNext()) {
            connKey = (String)it.next();
            connSvr =
                    ConnectionInfoBean.unflattenConnectionString(connKey)[0];
            // Compares the first part of the unflattened key with the server name. Every root
            // cached under a matching server is dropped, whatever its application or database.
            if (svrName.equalsIgnoreCase(connSvr))
                it.remove();
        }
        logger.exiting();
    }
    
    /**
     * @see com.brinera.hbr.core.Metadata#disconnect()
     */
    public void disconnect() throws ConnectionException {
        // Disposes every cached server and empties both caches. Unlike refresh, it leaves the
        // inherited connected flag as it is.
        logger.entering();
        EssbaseMetadataServerElement svrElement;

        for (Iterator it = svrElements.values().iterator(); it.hasNext();) {
            svrElement = (EssbaseMetadataServerElement)it.next();
            svrElement.dispose();
        }
        svrElements.clear();
        rootElements.clear();
        logger.exiting();
    }

    /**
     * Disconnects from all roots and servers.
     */
    public void dispose() {
        // Any ConnectionException from disconnect is swallowed, so dispose never reports a
        // disconnect failure.
        try {
            disconnect();
        } catch (ConnectionException ce) {}
    }

    /**
     * Disconnects from all roots and servers.
     */
    public void finalize() throws Throwable {
        // Runs dispose when the object is finalized, then the superclass finalizer.
        dispose();
        super.finalize();
    }

    /**
     * Synchronizes a list of servers, creating those missing from the domain.
     */
    public void syncServers(String[] svrNames) {
        // Makes sure each named server exists in the domain, then synchronizes its security store.
        // Null or empty input returns before any connection is opened. Example: svrNames {a, B}
        // with domain servers {b}: a is created and then synced, while B matches b ignoring case
        // and is synced.
        logger.entering();
        if (svrNames == null)
            return;
        if (svrNames.length == 0)
            return;
        ConfigurationManager.initServer(false);
        Properties serverProps = ConfigurationManager.getServerConfigProps();
        // The domain name is used only as an argument to syncSecurityStores.
        String domainName = serverProps.getProperty("EDS_Domain");
        EssbaseMetadata em = null;

        try {
            // connect to the domain for maintenance
            em = getMaintEM();
            // The domain list is read once, before the loop; servers created in the loop are not
            // added to it.
            String[] domainServerNames = getDomainServerNames(em);

            for (int i = 0; i < svrNames.length; i++) {

                boolean serverFound = false;

                // Stops at the first case-insensitive match.
                for (int j = 0; j < domainServerNames.length && !serverFound; j++)
                    if (svrNames[i].equalsIgnoreCase(domainServerNames[j]))
                        serverFound = true;
                if (!serverFound)
                    try {
                        // A creation failure raises MD020 and ends the loop, leaving the remaining
                        // names unprocessed; the finally block still signs off.
                        em.dom.createOlapServer(svrNames[i]);
                        serverFound = true;
                    } catch (EssException ee) {
                        String arg[] = new String[] { svrNames[i] };

                        logger.warningExit("MD020", arg);
                        throw new ExceptionAdapter(new MetadataException(
                                "MD020", arg, ExceptionSeverity.WARNING, ee));
                    }
                if (serverFound)
                    try {
                        // Sync failures are ignored per server, so one server cannot stop the
                        // others.
                        em.dom.syncSecurityStores(true, domainName,
                                svrNames[i]);
                    } catch (EssException ee) {} // ignore
            }
        } catch (ExceptionAdapter ea) {
            // Rethrown unchanged; the finally block still signs off first.
            throw ea;
        } finally {
            // em is null only when getMaintEM itself threw, and then there is nothing to sign off.
            if (em != null)
                signOffMaintEM(em);
        }
        logger.exiting();
    }

    /**
     * Retrieves top level names through the runtime interface for the
     * current mode.
     */
    public String[] getTopLevelNames() {
        // Loads the runtime interface class by name and asks it for the top-level names. Modes 1
        // and 2 use the core implementation; any other mode uses the utility class. All three
        // reflection failures are reported the same way: a severe CORE015 with the PLUG003 label
        // and the class name, wrapped in ExceptionAdapter.
        String[] tlNames = new String[] {};
        RuntimeInterface rtIntf = null;
        logger.entering();

        String intfClassName =
                (ConfigurationManager.HBR_MODE == 1 || ConfigurationManager.HBR_MODE == 2) ? "com.brinera.hbr.core.RuntimeInterfaceImpl"
                        : "com.brinera.hbr.util.EasUtil";

        try {
            Class intfClass = Class.forName(intfClassName);

            // newInstance needs an accessible no-argument constructor, and a new instance is built
            // on every call.
            rtIntf = (RuntimeInterface)intfClass.newInstance();
            tlNames = rtIntf.getTopLevelNames();
        } catch (java.lang.InstantiationException ie) {
            String args[] =
                    new String[] {
                            ConfigurationManager.getResource("PLUG003",
                                    Locale.getDefault()), intfClassName };

            logger.severeStackExit("CORE015", args, "COMM001", ie);
            throw new ExceptionAdapter(new MetadataException("CORE015", args,
                    ExceptionSeverity.SEVERE, ie));
        } catch (java.lang.IllegalAccessException iae) {
            String args[] =
                    new String[] {
                            ConfigurationManager.getResource("PLUG003",
                                    Locale.getDefault()), intfClassName };

            logger.severeStackExit("CORE015", args, "COMM001", iae);
            throw new ExceptionAdapter(new MetadataException("CORE015", args,
                    ExceptionSeverity.SEVERE, iae));
        } catch (java.lang.ClassNotFoundException iae) {
            String args[] =
                    new String[] {
                            ConfigurationManager.getResource("PLUG003",
                                    Locale.getDefault()), intfClassName };

            logger.severeStackExit("CORE015", args, "COMM001", iae);
            throw new ExceptionAdapter(new MetadataException("CORE015", args,
                    ExceptionSeverity.SEVERE, iae));
        }
        logger.exiting();
        return tlNames;
    }

    /**
     * Select list of members
     *
     * @param rootKey
     *            root element identifier
     * @param memberSelect
     *            a field or expression list
     * @param memberExclude
     *            a field or expression list
     * @param dimension
     *            dimension name
     * @return array of member names
     */
    public String[] memberSelection(String rootKey, String memberSelect,
            String memberExclude, String dimension) {
        // Builds an include list from memberSelect, removes the members of memberExclude, and runs
        // the result against the root cached under rootKey. Null or empty memberSelect returns an
        // empty array without querying. Example: selected {"Q1","Q2"} and excluded {"Q2"} give
        // @REMOVE(@LIST("Q1","Q2"),@LIST("Q2")).
        logger.entering();
        String[] memberNames = new String[0];

        if (memberSelect == null || memberSelect.length() == 0)
            return memberNames;

        ParseHelper ph = new ParseHelper();
        String[] selectedValues = new String[] {};
        String[] excludedValues = new String[] {};

        // A parse failure keeps the raw text as the only entry, so something like a substitution
        // variable is sent to Essbase as written.
        try {
            selectedValues =
                    ph.multiMbrParse(memberSelect).getSelected();
        } catch (ParseException pe) {
            // invalid syntax e.g. a substitution variable
            // use variable
            selectedValues = new String[] { memberSelect
            };
        }

        try {
            excludedValues =
                    ph.multiMbrParse(memberExclude).getSelected();
        } catch (ParseException pe) {
            // use exclude field
            excludedValues = new String[] { memberExclude
            };
        }

        String essList = "";
        String nativeStr = "";
        // convertToEssbaseFunctionMbrList rewrites selectedValues in place as well as returning
        // the joined string.
        String nativeIncludeVal =
                convertToEssbaseFunctionMbrList(selectedValues,
                        dimension);

        // Exclusions apply only when the exclude field parsed to at least one entry; otherwise the
        // include list runs by itself.
        if (excludedValues.length > 0) {
            // handle exclusion list
            String nativeExcludeStr =
                    convertToEssbaseFunctionMbrList(excludedValues,
                            dimension);
            essList =
                    "@REMOVE(@LIST(" + nativeIncludeVal + "),@LIST("
                            + nativeExcludeStr + "))";

        } else {
            essList = nativeIncludeVal;
        }

        memberNames = executeQuery(rootKey, essList);
        logger.exiting();
        return memberNames;
    }

	/**
	 * Select list of members
	 * 
	 * @param rootKey
	 *            root element identifier
	 * @param expr
	 *            Essbase function expression
	 * @return String[]
	 */
	@SuppressWarnings("rawtypes")
	private String[] executeQuery(String rootKey, String expr) {
		// Runs a member-selection expression against the database root cached under rootKey. It
		// returns the matching names, each quoted with Util.addQuotes, in the order Essbase
		// returns them. A fresh connection is opened per call and released in the inner finally. A
		// server or application root raises MD024 with only rootKey; an Essbase failure raises
		// MD024 with the expression and rootKey.
		logger.entering();
		String[] memberNames = new String[0];
		MetadataElement searchE = getConnectedRootElement(rootKey);

		if (searchE != null && searchE instanceof EssbaseMetadataDBElement) {

			EssbaseMetadataDBElement dbe = (EssbaseMetadataDBElement) searchE;
			IEssCube ecube = (IEssCube) dbe.getEssElement();
			IEssIterator iSelection;
			IEssMemberSelection mbrSelection;

			try {

				IEssOlapServer ess = null;
				String appName = null;
				// The application name is the database element's parent name; it stays null for a
				// parentless element.
				if (dbe.getParent() != null)
					appName = dbe.getParent().getName();
				EssbaseConnect ec = createOlapConnection(dbe);
				// The cube is reopened on the new connection by application and cube name; the
				// cached cube object supplies only its name.
				mbrSelection = ec.getCube(appName,
						ecube.getName()).openMemberSelection(
						"HBR MemberSelection");
				try {
				mbrSelection.executeQuery(fldSelection, expr);
				iSelection = mbrSelection.getMembers();

				// An empty or null result leaves the zero-length array, so callers never receive
				// null.
				if ((iSelection != null) && (iSelection.getCount() > 0)) {
					memberNames = new String[iSelection.getCount()];
					for (int i = 0; i < iSelection.getCount(); i++) {
						memberNames[i] = Util
								.addQuotes(((IEssMember) iSelection.getAt(i))
										.getName());
					}
				}
				} finally {
					// Both calls run whether the query succeeds or throws, and before an
					// EssException is translated below.
					mbrSelection.close();
					ec.dispose();
				}
			} catch (EssException ee) {
				logger.warningExit("MD024", new String[] { expr, rootKey });
				throw new ExceptionAdapter(new MetadataException("MD024",
						new String[] { expr, rootKey },
						ExceptionSeverity.WARNING, ee));
			}
		} else {
			logger.warningExit("MD024", new String[] { rootKey });
			throw new ExceptionAdapter(new MetadataException("MD024",
					new String[] { rootKey }));
		}
		logger.exiting();
		return memberNames;
	}

    /**
     * Select list of dimensions
     *
     * @param rootKey
     *            root element identifier
     * @return array of member names
     */
	@SuppressWarnings("rawtypes")
	private String[] executeQueryForDimensionNames(String rootKey) {
		// Lists the dimension names of the database root under rootKey, quoted with
		// Util.addQuotes. It uses the same connection, close and error handling as executeQuery.
		// validateMemberSelect joins the names with commas for the Dimension selection type.
		logger.entering();
		String[] memberNames = new String[0];
		MetadataElement searchE = getConnectedRootElement(rootKey);

		if (searchE != null && searchE instanceof EssbaseMetadataDBElement) {

			EssbaseMetadataDBElement dbe = (EssbaseMetadataDBElement) searchE;
			IEssCube ecube = (IEssCube) dbe.getEssElement();
			IEssIterator iSelection;
			IEssMemberSelection mbrSelection;

			try {
				IEssOlapServer ess = null;
				String appName = null;
				if (dbe.getParent() != null)
					appName = dbe.getParent().getName();
				EssbaseConnect ec = createOlapConnection(dbe);
				mbrSelection = ec.getCube(appName, ecube.getName())
						.openMemberSelection("HBR MemberSelection");
				try {
				// no expression, query for the dimensions
				mbrSelection.executeQuery(null, 1, 1, null, null, null);
				iSelection = mbrSelection.getMembers();

				if ((iSelection != null) && (iSelection.getCount() > 0)) {
					memberNames = new String[iSelection.getCount()];
					for (int i = 0; i < iSelection.getCount(); i++) {
						memberNames[i] = Util
								.addQuotes(((IEssMember) iSelection.getAt(i))
										.getName());
					}
				}
				} finally {
					mbrSelection.close();
					ec.dispose();
				}
			} catch (EssException ee) {
				logger.warningExit("MD024", new String[] { rootKey });
				throw new ExceptionAdapter(new MetadataException("MD024",
						new String[] { rootKey }, ExceptionSeverity.WARNING,
						ee));
			}
		} else {
			logger.warningExit("MD024", new String[] { rootKey });
			throw new ExceptionAdapter(new MetadataException("MD024",
					new String[] { rootKey }));
		}
		logger.exiting();
		return memberNames;
	}

    /**
     * Validates a member selection
     *
     * @param rootKey
     *            root element identifier
     * @param selectionType
     *            member, members, dimension
     * @param memberSelect
     *            a field or expression list
     * @param memberExclude
     *            a field or expression list
     * @param memberIntersection
     *            a field or expression list
     * @param dimension
     *            dimension name
     * @return true if member selection is accepted e.g. a single member
     *         selected if selection type equals member
     */
    public boolean validateMemberSelect(String rootKey, String selectionType,
            String memberSelect, String memberExclude,
            String memberIntersection, String dimension) {
        // Checks a member selection against an allowed set. The selection resolves to memberNames;
        // the allowed set is the members of memberExclude minus those of memberIntersection, or
        // all of dimension when memberExclude is empty. Returns false in two cases: a Member or
        // Dimension selection resolves to more than one member, or the distinct count from the
        // membership query differs from memberNames.length. Selections using an RHS function or
        // @currmbr skip the selection and membership queries and are accepted.
        logger.entering();

        boolean selectionAccepted = true;
        boolean containsRHSFunction = false;
        String nativeStr = convertToNativeFunction(memberSelect, dimension);
        String[] memberNames = null;

        // Only the Member type checks for an RHS function, so Members and Dimension selections
        // containing one still go through the queries.
        if (selectionType.equals("Member")) {
            ParseHelper ph = new ParseHelper();
            String[] selectedValues = new String[] {};

            try {
                selectedValues =
                        ph.multiMbrParse(memberSelect).getSelected();
            } catch (ParseException pe) {
                // invalid syntax e.g. a substitution variable
                // use variable
                selectedValues = new String[] { memberSelect
                };
            }

            // Only a single parsed value is inspected; a list of two or more never counts as RHS.
            if (selectedValues != null && selectedValues.length == 1) {
                // Remove enclosing parentheses
                while (selectedValues[0].trim().startsWith("(")
                        && selectedValues[0].trim().endsWith(")")) {
                    // Strips one pair of outer parentheses per pass. For example, "((@PRIOR(x)))"
                    // becomes "(@PRIOR(x))" and then "@PRIOR(x)", where the loop stops because the
                    // text no longer starts with "(".
                    String s = selectedValues[0].trim();

                    selectedValues[0] = s.substring(1, s.length() - 1);
                }
                // check for RHS function names
                if (selectedValues[0].startsWith("@")
                        && selectedValues[0].indexOf('(') >= 0) {
                    // The function name is the text before the first "(", upper-cased so the
                    // lookup ignores case.
                    String args[] =
                            new String[] { selectedValues[0].substring(0,
                                    selectedValues[0].indexOf('(')).toUpperCase() };

                    if (rhsFunctions.get(args[0]) != null)
                        containsRHSFunction = true;
                    if (containsRHSFunction)
                        memberNames = selectedValues;
                }
            }
        }

        // Verify format for substitution variable
        int substPos = 0;
        // The search is case-insensitive and covers the whole converted expression.
        substPos = nativeStr.toLowerCase().indexOf("@currmbr");
        // In the skipped case memberNames is empty, so the expression passes the size test and is
        // excluded from the membership check below.
        if (substPos < 0 && ! containsRHSFunction)
            memberNames = executeQuery(rootKey, nativeStr);
        else
            memberNames = new String[0];// don't validate

        // Verify exclusion list
        ParseHelper ph = new ParseHelper();
        // selectedValues here holds the allowed set parsed from memberExclude; intersectionValues
        // holds the members removed from it.
        String[] selectedValues = new String[] {};
        String[] intersectionValues = new String[] {};

        try {
            selectedValues =
                    ph.multiMbrParse(memberExclude).getSelected();
        } catch (ParseException pe) {
            // use exclude field
            selectedValues = new String[] { memberExclude
            };
        }

        try {
            intersectionValues =
                    ph.multiMbrParse(memberIntersection).getSelected();
        } catch (ParseException pe) {
            // use exclude field
            intersectionValues =
                    new String[] { memberIntersection
                    };
        }

        // Handle null list
        if (selectedValues.length == 0 && !dimension.equals(""))
            selectedValues =
                    new String[] { "@IDescendants("
                            + Util.addQuotes(dimension) + ")"
                    };

        // Only the Members type may resolve to several members.
        if ((!selectionType.equals("Members")) && memberNames.length > 1)
            selectionAccepted = false;
        else {
            String valStr = "";

            // For Dimension, the allowed set is every dimension name of the database, so the
            // selection must be a dimension.
            if (selectionType.equals("Dimension"))
                valStr = Util.join(executeQueryForDimensionNames(rootKey), ",");
            else if (selectedValues.length > 0) {
                // Same @REMOVE construction as memberSelection, with memberIntersection as the
                // removed part.
                String nativeIncludeVal =
                        convertToEssbaseFunctionMbrList(selectedValues,
                                dimension);

                if (intersectionValues.length > 0) {
                    // handle exclusion list
                    String nativeExcludeStr =
                            convertToEssbaseFunctionMbrList(intersectionValues,
                                    dimension);
                    valStr =
                            "@REMOVE(@LIST(" + nativeIncludeVal
                                    + "),@LIST(" + nativeExcludeStr + "))";
                } else
                    valStr = nativeIncludeVal;
            }
            // With an empty allowed set, such as no memberExclude and dimension "", the selection
            // is accepted without a membership query.
            if ((!valStr.equals("")) && (! containsRHSFunction)
                    && substPos < 0) {
                // The wrapping turns "@LIST" + text into a call; text that already starts with "("
                // is left as it is.
                if (! nativeStr.startsWith("("))
                    nativeStr = "(" + nativeStr + ")";
                if (! valStr.startsWith("("))
                    valStr = "(" + valStr + ")";
                // Example: nativeStr "Jan" and valStr "Jan","Feb" give (@LIST("Jan") OR
                // @SHARE("Jan")) AND @LIST("Jan","Feb"), after both sides are wrapped in
                // parentheses.
                String query =
                        "(@LIST" + nativeStr + " OR @SHARE" + nativeStr + ")"
                                + " AND " + "@LIST" + valStr;

                String[] validMembers = executeQuery(rootKey, query);
                // The table removes duplicate names, so the size compared below counts distinct
                // members. For example, if memberNames has 3 entries but only 2 distinct names
                // come back, the selection is rejected.
                Hashtable ht = new Hashtable();

                if (validMembers != null && validMembers.length > 0)
                    for (int i = 0; i < validMembers.length; i++)
                        ht.put(validMembers[i], validMembers[i]);
                // every selected member must be within the valid set
                if (memberNames.length != ht.size())
                    selectionAccepted = false;
            }
        }
        logger.exiting();
        return selectionAccepted;
    }

    /**
     * Returns list of member names
     *
     * @param rootKey
     *            root element identifier
     * @param memberSelect
     *            a field or expression list
     * @param memberExclude
     *            a field or expression list
     * @param memberIntersection
     *            a field or expression list
     * @param dimension
     *            dimension name
     * @return list of member names
     *
     *         Returns members using an intersection condition.
     */
    public String[] memberIntersection(String rootKey, String memberSelect,
            String memberExclude, String memberIntersection, String dimension) {
        // Returns the members of memberSelect that also lie in the allowed set: memberExclude
        // minus memberIntersection, or all of dimension when memberExclude is empty. With no
        // memberSelect, the arguments shift to memberSelection, where memberExclude becomes the
        // selection and memberIntersection the exclusion.
        if (memberSelect == null || memberSelect.length() == 0) {
            return memberSelection(rootKey, memberExclude,
                    memberIntersection, dimension);
        }

        String nativeStr = convertToNativeFunction(memberSelect, dimension);
        // This plain result is returned only by the early exit below.
        String[] memberNames = executeQuery(rootKey, nativeStr);
        String[] exclusionList = new String[0];

        // Verify exclusion list
        ParseHelper ph = new ParseHelper();
        String[] selectedValues = new String[] {};
        String[] intersectionValues = new String[] {};

        try {
            selectedValues =
                    ph.multiMbrParse(memberExclude).getSelected();
        } catch (ParseException pe) {
            // use exclude field
            selectedValues = new String[] { memberExclude
            };
        }
        try {
            intersectionValues =
                    ph.multiMbrParse(memberIntersection).getSelected();
        } catch (ParseException pe) {
            // use exclude field
            intersectionValues =
                    new String[] { memberIntersection
                    };
        }

        // Handle null list
        if (selectedValues.length == 0 && !dimension.equals(""))
            selectedValues =
                    new String[] { "@IDescendants("
                            + Util.addQuotes(dimension) + ")"
                    };

        // This returns the plain selection result only when the allowed set is empty and
        // dimension is "".
        if (selectedValues.length == 0)
            return memberNames;

        String valStr = "";
        // Builds the allowed set with the same @REMOVE pattern as memberSelection.
        String nativeIncludeVal =
                convertToEssbaseFunctionMbrList(selectedValues, dimension);

        if (intersectionValues.length > 0) {
            // handle exclusion list
            String nativeExcludeStr =
                    convertToEssbaseFunctionMbrList(intersectionValues,
                            dimension);
            valStr =
                    "@REMOVE(@LIST(" + nativeIncludeVal + "),@LIST("
                            + nativeExcludeStr + "))";
        } else
            valStr = nativeIncludeVal;

        // handle intersection condition
        if (! nativeStr.startsWith("("))
            nativeStr = "(" + nativeStr + ")";
        if (! valStr.startsWith("("))
            valStr = "(" + valStr + ")";

        // Example: nativeStr ("A") and valStr ("A","B") give @LIST("A") AND @LIST("A","B"), which
        // returns the members common to both lists.
        String essbaseExpr = "@LIST" + nativeStr + " AND @LIST" + valStr;

        return executeQuery(rootKey, essbaseExpr);
    }

    /**
     * Returns true if a valid member selection contains no members.
     *
     * @param rootKey
     *            root element identifier
     * @param memberSelect
     *            a field or expression list
     * @param memberExclude
     *            a field or expression list
     * @param memberIntersection
     *            a field or expression list
     * @param dimension
     *            dimension name
     * @return returns whether intersection list contains no members
     */
    public boolean isMemberIntersectionEmpty(String rootKey,
            String memberSelect, String memberExclude,
            String memberIntersection, String dimension) {
        // True when the intersection returns null or no members. Query errors propagate as
        // ExceptionAdapter rather than counting as empty.
        boolean intersectionEmpty = false;
        String[] memberNames =
                memberIntersection(rootKey, memberSelect, memberExclude,
                        memberIntersection, dimension);

        if (memberNames == null || memberNames.length == 0)
            intersectionEmpty = true;
        return intersectionEmpty;
    }

    /**
     * Converts an expression to the native function syntax.
     *
     * @param expListStr
     *            field or expression list
     * @return converts common function names to native names
     */
    public String convertToNativeFunction(String expListStr, String dimension) {
        // Translates a selection field into one Essbase expression. A selection with exclusions
        // becomes @REMOVE(@LIST(inc),@LIST(exc)); e.g. selected {"A","B"} and excluded {"B"} give
        // @REMOVE(@LIST("A","B"),@LIST("B")). Without exclusions the converted members are
        // comma-joined. Text that fails to parse is converted as a single entry with no
        // exclusions.
        logger.entering();
        String nativeStr = "";
        ParseHelper ph = new ParseHelper();
        String[] mbrList = new String[] {};
        String[] excludeList = new String[] {};

        try {
            ParseHelper.MultiMbrSelection ms =
                    ph.multiMbrParse(expListStr);

            mbrList = ms.getSelected();
            excludeList = ms.getExcluded();
        } catch (ParseException pe) {
            // invalid syntax e.g. a substitution variable
            // use variable
            mbrList = new String[] { expListStr
            };
        }

        // convert member lists
        if (excludeList != null && excludeList.length > 0) {
            String nativeIncludeVal =
                    convertToNative(mbrList, true, dimension);
            String nativeExcludeVal =
                    convertToNative(excludeList, true, dimension);

            nativeStr =
                    "@REMOVE(@LIST" + nativeIncludeVal + ",@LIST"
                            + nativeExcludeVal + ")";
        } else
            nativeStr = convertToNative(mbrList, false, dimension);
        logger.exiting();
        return nativeStr;
    }

    /**
     * Converts list of members to native function syntax
     *
     * @param mbrList
     * @return converted list
     */
    private String convertToNative(String mbrList[], boolean brackets,
            String dimension) {
        // Converts and comma-joins the list. With brackets, the result is wrapped in parentheses
        // so it can follow @LIST directly, as convertToNativeFunction needs for both of its lists.
        String nativeStr = "";

        logger.entering();
        nativeStr =
                convertToEssbaseFunctionMbrList(mbrList, dimension);
        if (brackets)
            nativeStr = "(" + nativeStr + ")";
        logger.exiting();
        return nativeStr;
    }

    /**
     * Converts member lists to Essbase syntax if necessary
     *
     * @param mbrList
     * @return converted list
     */
    private String convertToEssbaseFunctionMbrList(String[] mbrList,
            String dimension) {
        // Rewrites each entry that starts with "@" into Essbase syntax and returns all entries
        // joined by commas. The array passed in is modified in place. An entry starting with "@"
        // must contain "(", because substring(0, -1) would otherwise throw
        // StringIndexOutOfBoundsException.
        String nativeVal = "";

        logger.entering();
        for (int i = 0; i < mbrList.length; i++) {

            String convertedStr = mbrList[i];

            if (mbrList[i].startsWith("@")) {
                int parenPos = mbrList[i].indexOf("(");
                String func = mbrList[i].substring(0, parenPos);
                // mbrStr keeps the parentheses; e.g. "@F(X)" splits into "@F" and "(X)".
                String mbrStr = mbrList[i].substring(parenPos);
                // The lookup is exact, so only a name equal to an entry of
                // Metadata.commonFunctionNames is translated; any other name is kept unchanged.
                String valStr = (String)commonToEssFunctions.get(func);

                if (valStr == null)
                    valStr = func;

                // expand functions without a direct Essbase equivalent
                String mbr = "";

                // The test runs on the translated name, so @DESCENDANTS0 or @IPARENT written
                // directly is expanded as well as its common-name form.
                if (valStr.equals(lev0_descendants) || valStr.equals(parent_including)) {
                    
                    if (valStr.equals(lev0_descendants)) {
                        // For example, "@DESCENDANTS0(X)" becomes "@LEVMBRS(<quoted dimension>,0)
                        // AND @IDESCENDANTS(X)". This limits the result to level-zero members that
                        // are X or below X.
                        mbr =
                                "@LEVMBRS(" + Util.addQuotes(dimension)
                                        + ",0) AND @IDESCENDANTS" + mbrStr;                    
                    } else {
                        // The parent and the member itself: "@IPARENT(X)" becomes
                        // "@PARENT(X),X".
                        mbr = "@PARENT" + mbrStr + "," + mbrStr.substring(1, mbrStr.length() - 1);
                    }
                } else
                    mbr = valStr + mbrStr;

                convertedStr = mbr;
            }
            // Entries that do not start with "@", such as quoted member names, are stored back
            // unchanged.
            mbrList[i] = convertedStr;
        }

        nativeVal = Util.join(mbrList, ",");
        logger.exiting();
        return nativeVal;
    }

    /**
     * Retrieves the names of the OLAP servers registered in the domain
     *
     * @param em
     *            maintenance connection
     * @return list of server names
     */
    private String[] getDomainServerNames(EssbaseMetadata em) {
        // Lists the OLAP servers known to the domain through em's dom handle, in iterator order.
        // Any Essbase failure becomes MD005 wrapped in ExceptionAdapter.
        logger.entering();
        String[] svrNames = new String[] {};

        try {
            IEssIterator iServers = em.dom.getOlapServers();

            svrNames = new String[iServers.getCount()];
            for (int i = 0; i < iServers.getCount(); i++)
                svrNames[i] = ((IEssOlapServer)iServers.getAt(i)).getName();
        } catch (EssException ee) {
            logger.warningExit("MD005", null);
            throw new ExceptionAdapter(new MetadataException("MD005", null,
                    ExceptionSeverity.WARNING, ee));
        }
        logger.exiting();
        return svrNames;
    }

    /**
     * Connects to Enterprise Deployment Services for maintenance
     *
     * @return local repository connection
     */
    private EssbaseMetadata getMaintEM() {
        // Opens a separate EssbaseMetadata connected with the user name and password from the
        // server configuration properties. The caller owns the result and must release it with
        // signOffMaintEM, as syncServers does in its finally block. A failed connect raises MD022.
        logger.entering();
        EssbaseMetadata em = new EssbaseMetadata();

        ConfigurationManager.initServer(false);
        Properties serverProps = ConfigurationManager.getServerConfigProps();
        ConnectionInfoBean cib = new ConnectionInfoBean();

        cib.setUserName(serverProps.getProperty("EDS_UserName"));
        // Any exception from decryption is ignored and the password stays unset; connect is still
        // attempted.
        try {
            String pwd =
                    HtmUtils.decryptUnicodePassword(serverProps.getProperty("EDS_Password"));

            cib.setPassword(pwd);
        } catch (Exception ae) {
        }

        try {
            em.connect(cib);
        } catch (ConnectionException ce) {
            logger.warningExit("MD022", null);
            throw new ExceptionAdapter(new MetadataException("MD022", null,
                    ExceptionSeverity.WARNING, ce));
        }
        logger.exiting();
        return em;
    }

    /**
     * Disconnects from Enterprise Deployment Services for maintenance
     *
     * @param em
     *            repository connection
     */
    private void signOffMaintEM(EssbaseMetadata em) {
        // A failed sign-off is rethrown unchecked. Because syncServers calls this from a finally
        // block, such an exception replaces any exception already propagating there.
        logger.entering();
        try {
            em.signOffEDS();
        } catch (ConnectionException ce) {
            throw new ExceptionAdapter(ce);
        }
        logger.exiting();
    }

    /**
     * Restores metadata caches to unconnected state.
     */
    public void refresh() {
        // Returns this instance to its unconnected state, so the next connect rebuilds everything.
        // It clears the roots, disposes every cached server ignoring errors, empties the server
        // cache and resets connected. connect calls this when it finds a stale server or database.
        logger.entering();
        rootElements.clear();
        for (Enumeration e = svrElements.elements(); e.hasMoreElements();)
            try {
                ((EssbaseMetadataServerElement)e.nextElement()).dispose();
            } catch (Exception ee) {} // ignore
        svrElements.clear();
        connected = false;
        logger.exiting();
    }

    /**
     * Clears the function name maps and the connection information.
     */
    public void refreshAgain() {
        // Empties both function maps and drops the connection info. Afterwards
        // convertToEssbaseFunctionMbrList passes common names through untranslated and
        // validateMemberSelect finds no RHS functions, because only the constructor fills the
        // maps.
        commonToEssFunctions.clear();
        rhsFunctions.clear();
        connectionInfo = null;
    }

    /**
     * Retrieves list of alias table names
     *
     * @param rootKey
     *            root key
     * @return list of alias table names
     */
    public String[] getAliasTableNames(String rootKey) {
        // Returns a copy of the Alias Tables property of the database root cached under rootKey.
        // The result is an empty array when that property is absent or not a String array. A root
        // that is not a database raises MD024.
        logger.entering();
        String[] aliasTableNames = new String[] {};
        MetadataElement searchE = getConnectedRootElement(rootKey);

        if (searchE != null && searchE instanceof EssbaseMetadataDBElement) {
            Object oAliasNames =
                    ((EssbaseMetadataDBElement)searchE).getProperty("Alias Tables");

            if (oAliasNames != null && oAliasNames instanceof String[]) {
                aliasTableNames = new String[((String[])oAliasNames).length];
                System.arraycopy(oAliasNames, 0, aliasTableNames, 0,
                        ((String[])oAliasNames).length);
            }
            logger.exiting();
            return aliasTableNames;
        } else {
            logger.warningExit("MD024", new String[] { rootKey });
            throw new ExceptionAdapter(new MetadataException("MD024",
                    new String[] { rootKey }));
        }
    }

    /**
     * Gets list of children with selection information
     *
     * @param rootKey -
     *            key e.g. server;app;db
     * @param parent -
     *            parent element
     * @param memberInclude -
     *            member selection
     * @param memberExclude -
     *            exclusion list
     * @param mInt -
     *            variable syntax
     * @return List of children with selection information
     */
    public MetadataElementSelection[] getChildrenForSelection(String rootKey,
            MetadataElement parent, String memberInclude,
            String memberExclude, String mInt) {

        // Lists parent's children with selection flags. The allowed members come from
        // memberSelection, with mInt passed as the dimension. At level 2 with a non-empty mInt, a
        // single entry named mInt is returned; otherwise there is one entry per child. When
        // memberInclude is empty, child entries keep their default flags.
        String query = "";
        String[] intersectedMbrs = null;

        /**
         * Get a quick snapshot of the members that could be selected based on
         * the input pick list and string functions
         */
        try {
            // mInt is passed as the dimension here. Any failure, including runtime errors, falls
            // through to the catch below.
            intersectedMbrs =
                    memberSelection(rootKey, memberInclude, memberExclude,
                            mInt);
        } catch (Throwable t) {
            // Any failure of the snapshot, Errors included, is logged and answered with every
            // child marked neither selectable nor having selectable descendants.
            logger.logStackTraceWarn(t);
            MetadataElement[] childElements = null;

            childElements = getChildren(parent, "Schema");
            if (childElements == null)
                return new MetadataElementSelection[] {};

            MetadataElementSelection[] mes =
                    new MetadataElementSelection[childElements.length];

            for (int i = 0; i < childElements.length; i++) {
                MetadataElement child = childElements[i];
                String name = child.getName();

                mes[i] = new MetadataElementSelection(name);
                mes[i].setSelectable(false);
                mes[i].setHasSelectableDescendants(false);
            }
            return mes;
        }

        MetadataElementSelection[] mes = null;

        if ((parent.getLevel() == 2) && (!mInt.equals(""))) {
            MetadataElementSelection m =
                    new MetadataElementSelection(mInt);

            // Without allowed members, the entry gets neither flag; otherwise only its selectable
            // flag is set.
            if (intersectedMbrs != null && intersectedMbrs.length > 0)
                m.setSelectable(isSelectable(intersectedMbrs, mInt));
            else {
                m.setSelectable(false);
                m.setHasSelectableDescendants(false);
            }
            mes = new MetadataElementSelection[] {
                m
            };
        } else {
            MetadataElement[] childElements = null;

            childElements = getChildren(parent, "Schema");
            if (childElements == null)
                return new MetadataElementSelection[] {};
            mes = new MetadataElementSelection[childElements.length];

            for (int i = 0; i < childElements.length; i++) {
                MetadataElement child = childElements[i];
                String name = child.getName();

                mes[i] = new MetadataElementSelection(name);
                if ((memberInclude != null) && (! memberInclude.equals(""))) {

                    // Verify whether parent produces any non zero intersection
                    // with children
                    // This test would be invalid when drilling down into
                    // entities where one child
                    // may have hit but not sibling hence check for descendants
                    int numDescendants = 0;
                    // The property must be an Integer when it is neither null nor the empty
                    // string, because of the cast below.
                    Object oDesc =
                            child.getProperty("Number of Children");
                    if (oDesc != null && !oDesc.equals(""))
                        numDescendants = ((Integer)oDesc).intValue();

                    // A child with children gets a subtree check. @IDescendants(child) is the
                    // selection, memberInclude the allowed list, memberExclude the removed list
                    // and mInt the dimension, so a subtree with no allowed member is closed off
                    // entirely.
                    if (numDescendants > 0) { 
                        // see if the intersection is not 0 as with list x list
                        if (isMemberIntersectionEmpty(rootKey, "@IDescendants("
                                + Util.addQuotes(name) + ")",
                                memberInclude, memberExclude, mInt)) {
                            mes[i].setSelectable(false);
                            mes[i].setHasSelectableDescendants(false);
                        } else {
                            // The subtree has allowed members, so only the child's own presence in
                            // the snapshot decides whether it is selectable.
                            mes[i].setSelectable(isSelectable(intersectedMbrs,
                                    childElements[i].getName()));
                        }
                    } else {
                        // A leaf's selectability comes straight from the snapshot, and it has no
                        // descendants to offer.
                        mes[i].setSelectable(isSelectable(intersectedMbrs,
                                childElements[i].getName()));
                        mes[i].setHasSelectableDescendants(false);
                    }
                }
            }
        }

        return mes;
    }

    /**
     * Determines whether the name is a member in the intersected items string
     * array
     *
     * @param intersectedItems
     * @param name
     * @return whether the name is a member in the intersected items string array
     */
    private boolean isSelectable(String[] intersectedItems, String name) {
        // Matches the quoted form of name against the quoted names that executeQuery returns,
        // case-sensitively. For example, Jan matches only an entry equal to Util.addQuotes("Jan").
        String quotedName = Util.addQuotes(name);

        for (int i = 0; i < intersectedItems.length; i++)
            if (intersectedItems[i].equals(quotedName))
                return true;
        return false;
    }

    /**
     * Gets list of children with selection information
     *
     * @param rootKey
     *            key e.g. server;app;db
     * @param parent
     *            parent element
     * @param memberInclude
     *            member selection
     * @param memberExclude
     *            exclusion list
     * @param mInt
     *            variable syntax
     * @return List of children with selection information
     */
    public MetadataElementSelection[] oldgetChildrenForSelection(
            String rootKey, MetadataElement parent, String memberInclude,
            String memberExclude, String mInt) {

        // Decides selectability with per-child queries instead of a snapshot. A child whose
        // descendants miss the allowed set is closed off. Otherwise it stays selectable only if
        // its own name appears in the intersection of @IChildren(child) with the allowed set.
        // Entries keep their default flags when memberInclude is empty.
        MetadataElement[] childElements = null;

        childElements = getChildren(parent, "Schema");
        if (childElements == null)
            return new MetadataElementSelection[] {};

        MetadataElementSelection[] mes =
                new MetadataElementSelection[childElements.length];

        for (int i = 0; i < childElements.length; i++) {
            MetadataElement child = childElements[i];
            String name = child.getName();

            mes[i] = new MetadataElementSelection(name);
            if ((memberInclude != null) && (! memberInclude.equals(""))) {

                // Verify whether parent produces any non zero intersection with
                // children
                // This test would be invalid when drilling down into entities
                // where one child
                // may have hit but not sibling hence check for descendants
                if (isMemberIntersectionEmpty(rootKey, "@IDescendants("
                        + Util.addQuotes(name) + ")", memberInclude,
                        memberExclude, mInt)) {
                    mes[i].setSelectable(false);
                    mes[i].setHasSelectableDescendants(false);
                } else {
                    // see if the intersection is zero as with list x list
                    String[] intersectedItems =
                            memberIntersection(rootKey, "@IChildren("
                                    + Util.addQuotes(name) + ")",
                                    memberInclude, memberExclude, mInt);

                    // bIntersected ends the search at the first match.
                    boolean bIntersected = false;

                    if (intersectedItems != null
                            && intersectedItems.length != 0) {
                        // search for element in intersected items
                        for (int j = 0; j < intersectedItems.length
                                && !bIntersected; j++) {
                            String itemName = intersectedItems[j];

                            // One pair of surrounding double quotes is removed before comparing,
                            // since query results come back quoted.
                            if (itemName.startsWith("\"")
                                    && itemName.endsWith("\""))
                                itemName =
                                        itemName.substring(1, itemName.length() - 1);
                            if (itemName.equals(name))
                                bIntersected = true;
                        }
                        if (!bIntersected)
                            mes[i].setSelectable(false);
                    } else
                        mes[i].setSelectable(false);
                }
            }
        }

        return mes;
    }

    /**
     * Query using single member select
     *
     * @param rootE -
     *            element to query from
     * @param query -
     *            function expression
     * @return List of single members
     */
	@SuppressWarnings("rawtypes")
	public static EssbaseMetadataElement[] singleMemberQuery(
			EssbaseMetadataDBElement rootE, String query) {
		// Runs query with the fixed numeric options of this executeQuery overload and wraps each
		// returned member in a parentless EssbaseMetadataMbrElement. Each element carries the
		// IEssMember, the selection's case sensitivity, the cube opened on this method's
		// connection, its dimension name and its alias names. Essbase failures become MD024 with
		// the query and an empty root key.
		logger.entering();
		EssbaseMetadataElement[] query_members = new EssbaseMetadataElement[0];
		IEssCube eCube = (IEssCube) rootE.getEssElement();
		IEssMemberSelection ms = null;
		try {
			String appName = null;
			if (rootE.getParent() != null)
				appName = rootE.getParent().getName();
			EssbaseConnect ec = createOlapConnection(rootE);
			IEssCube ecube = ec.getCube(appName, eCube.getName());
			ms = ecube.openMemberSelection("HBR MemberSelection");
			try {
			ms.executeQuery(null, 11, 4, "", query, "");
			IEssIterator iSelection = ms.getMembers();
			if (iSelection != null && iSelection.getCount() > 0) {
				query_members = new EssbaseMetadataElement[iSelection.getCount()];
				for (int i = 0; i < iSelection.getCount(); i++) {
					IEssMember em = (IEssMember) iSelection.getAt(i);

					EssbaseMetadataMbrElement ameM = new EssbaseMetadataMbrElement(
							null, em.getName());

					query_members[i] = ameM;
					query_members[i].setEssElement(em);
					// isCaseSensitive is read from the open selection, before the finally block
					// closes it.
					query_members[i].setCaseSensitive(ms.isCaseSensitive());

					ameM.setCube(ecube);
					ameM.setDimensionName(em.getDimensionName());
					// Alias failures are ignored, so one member's aliases cannot drop the whole
					// result.
					try {
						EssbaseMetadataMbrElement.buildAliasNames(ecube, em,
								em.getName(), ameM);
					} catch (Exception e) {
					}
				}
			}
			} finally {
				// The selection is closed on success and on failure alike.
				ms.close();
			}
		} catch (EssException ee) {
			logger.warningExit("MD024", new String[] { query, "" });
			throw new ExceptionAdapter(new MetadataException("MD024",
					new String[] { query, "" }, ExceptionSeverity.WARNING, ee));
		}
		logger.exiting();
		return query_members;
	}

	/**
	 * Explicit query
	 * 
	 * @param rootE
	 *            - element to query from
	 * @param queryStr
	 *            - function expression
	 * @return List of members
	 */
	@SuppressWarnings("rawtypes")
	public static String[] executeQuery(EssbaseMetadataDBElement rootE,
			String queryStr) {
		// Static counterpart of the private executeQuery, for callers that hold a database element
		// rather than a rootKey; no cache lookup is made. Null, empty or whitespace-only queries
		// return an empty array before any connection is opened. Names come back quoted with
		// Util.addQuotes, and Essbase failures become MD024 with the query and an empty root key.
		logger.entering();
		String[] query_members = new String[0];
		if (queryStr == null || queryStr.trim().length() == 0)
			return query_members;
		IEssCube eCube = (IEssCube) rootE.getEssElement();
		IEssMemberSelection ms = null;
		String appName = null;
		EssbaseConnect ec = null;
		try {
			if (rootE.getParent() != null)
				appName = rootE.getParent().getName();
			// ec is declared outside the try so the finally can dispose it; it stays null if
			// createOlapConnection throws.
			ec = createOlapConnection(rootE);
			IEssCube ecube = ec.getCube(appName, eCube.getName());
			ms = ecube.openMemberSelection("HBR MemberSelection");
			ms.executeQuery(fldSelection, queryStr);
			IEssIterator iSelection = ms.getMembers();
			if (iSelection != null && iSelection.getCount() > 0) {
				query_members = new String[iSelection.getCount()];
				for (int i = 0; i < iSelection.getCount(); i++) {
					IEssMember em = (IEssMember) iSelection.getAt(i);
					query_members[i] = Util.addQuotes(em.getName());
				}
			}
		} catch (EssException ee) {
			logger.warningExit("MD024", new String[] { queryStr, "" });
			throw new ExceptionAdapter(new MetadataException("MD024",
					new String[] { queryStr, "" }, ExceptionSeverity.WARNING,
					ee));
		} finally {
			// The selection is closed and the connection released on both success and failure.
			// Errors from close are ignored so they cannot hide the MD024 failure.
			if (ms != null) {
				try {
					ms.close();
				} catch (Exception e1) {
					// ignore
				}
				ms = null;
			}
			if (ec != null)
				ec.dispose();
		}
		logger.exiting();
		return query_members;
	}

    /**
     * Creates connection to a database object
     *
     * @param dbE
     *            database element
     * @return connection
     */
    private static EssbaseConnect createOlapConnection(
            EssbaseMetadataDBElement dbE) {
        // Opens a new EssbaseConnect for the database's application and server, signed on with the
        // server element's connection bean. dbE must sit under an application whose parent is an
        // EssbaseMetadataServerElement, because that grandparent is cast and used for the bean
        // regardless of the check before it. The caller owns the returned connection and must
        // dispose it.
        String appName = null;
        String svrName = null;

        if(dbE.getParent() != null)
            appName = dbE.getParent().getName();
        // svrName stays null unless the grandparent is a server element.
        if(dbE.getParent() != null && dbE.getParent().getParent() != null && 
                (dbE.getParent().getParent() instanceof EssbaseMetadataServerElement))
            svrName = dbE.getParent().getParent().getName();
        EssbaseConnect ec = new EssbaseConnect(svrName, appName);
        EssbaseMetadataServerElement  ams = (EssbaseMetadataServerElement)dbE.getParent().getParent();
        
        try {
            // A connection failure is logged and rethrown unchecked.
            ec.connect(ams.getConnectionBean());
        } catch (ConnectionException ce) {
            logger.logStackTraceWarn(ce);
            throw new ExceptionAdapter(ce);
        }
        return ec;
    }
}
