/*
 * Holds one user's state on the server and builds that user's plugin objects. init stores the
 * session bean and registers the session with SessionManager under the calling thread, and setUser
 * sets the user name and locale. Manager objects are built on first request with the current pool
 * name, and setPoolName pushes a new name to those already built. Language, execution and metadata
 * plugin objects are created by reflection from class names and kept in per-session tables under
 * increasing Integer keys, while plugin data goes into one static table that every session shares.
 * disconnect refreshes the metadata objects, unregisters the session and then calls dispose to
 * drop its references.
 */
package com.brinera.hbr.core;

import com.brinera.hbr.api.Rule;
import com.brinera.hbr.api.Variable;
import com.brinera.hbr.beans.PluginData;
import com.brinera.hbr.beans.RuleBean;
import com.brinera.hbr.beans.RunKeyBean;
import com.brinera.hbr.beans.SessionBean;
import com.brinera.hbr.beans.UserBean;
import com.brinera.hbr.common.ConfigurationManager;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.common.LocaleUtil;
import com.brinera.hbr.db.DBRepositoryObject;
import com.brinera.hbr.excp.ConnectionException;
import com.brinera.hbr.excp.ExceptionAdapter;
import com.brinera.hbr.excp.ExceptionSeverity;
import com.brinera.hbr.excp.MetadataException;
import com.brinera.hbr.excp.ValidateException;
import com.brinera.hbr.plugin.planning.Planning;

import java.lang.reflect.Constructor;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

/**
 * This class represents an HBR Session of a user on the server. It holds the
 * user, the user's locale, the lazily created managers and the plugin
 * language, execution and metadata objects of the session.
 */
@SuppressWarnings("deprecation")
public class HBRSession implements HBRSessionInterface {
  static private final HBRLogger logger = HBRLogger.getLogger(HBRSession.class
      .getName());

  // Hashtable over all sessions mapping plugin type strings to vectors of
  // plugin data
  private static Hashtable pluginData = new Hashtable();

  /**
   * Set both by setUser and by setUserName, and the latter leaves userBean and myLocale unchanged.
   */
  private String userName;
  private String password;
  private String appId;

  /**
   * Stays the JVM default until setUser runs, and is used to look up the localized label in the
   * factory error messages; dispose sets it to null.
   */
  private Locale myLocale = Locale.getDefault();
  private UserBean userBean;
  private SessionBean sessionBean;
  private ExecutableRules executableRules;
  /**
   * Each manager field stays null until its getter first runs, and the getter builds it with
   * whatever poolName holds at that moment.
   */
  private UserManagerServer userMgr = null;
  private GroupManagerServer groupMgr = null;
  private RoleManagerServer roleMgr = null;
  private VariableManagerServer varMgr = null;
  private MacroManagerServer macroMgr = null;
  private ProjectManagerServer projMgr = null;
  private RuleManagerServer ruleMgr = null;
  private SequenceManagerServer seqMgr = null;
  private AccessControlManagerServer acMgr = null;
  private AdminManagerServer adminMgr = null;  
  /**
   * Each of the three tables has its own counter that supplies the next key. Counters only go up
   * and dispose does not reset them, so a session never hands out the same key twice for one kind.
   */
  private Hashtable languageHash = null;
  private int languageIDs = 0;
  private Hashtable executionHash = null;
  private int executionIDs = 0;
  private Hashtable metadataHash = null;
  private int metadataIDs = 0;
  private AccessHash accessHash = null;
  /**
   * Holds the time in milliseconds of the last non-null setAccessHash, or 0 after
   * setAccessHash(null) or if it was never called.
   */
  private long timeLastAccessHashSet = 0;

  private Hashtable planningAccessHash = null;

  /**
   * Created empty on the first getRunningCalcs call; nothing else here reads or writes its
   * entries.
   */
  private Hashtable runningCalcs = null;
  
  /**
   * Stays null until setPoolName gets a non-null value, and getLanguageForImpl tries the
   * pool-taking constructor only when it is set.
   */
  private String poolName = null;
  // The following is a planning bean held by this session
  private Object planningBean = null;

  /**
   * Each entry is a type name and a fully qualified class name separated by a colon. The static
   * array itself is returned by the getter, so a write into it is seen by every session.
   */
  static private String[] langImpls = { "Essbase:com.brinera.hbr.plugin.essbase.EssbaseLanguage",
		  "Planning:com.brinera.hbr.plugin.planning.PlanningLanguage" };

  static private String[] exeImpls = { "Essbase:com.brinera.hbr.plugin.essbase.EssbaseExecution",
		  "Planning:com.brinera.hbr.plugin.planning.PlanningExecution" };

  static private String[] mdImpls = { "Essbase:com.brinera.hbr.plugin.essbase.EssbaseMetadata",
		  "Planning:com.brinera.hbr.plugin.planning.PlanningMetadata" };

  /**
   * The registration is keyed by Thread.currentThread(), and disconnect later removes the entry
   * for its own current thread.
   */
  public void init(SessionBean bean) {
    logger.entering();
    sessionBean = bean;
    SessionManager.getInstance().addSession(Thread.currentThread(), this);
    logger.exiting();
  }

  /**
   * LocaleUtil splits the bean's locale string into a language and a country to build myLocale. A
   * null bean throws NullPointerException at bean.getName().
   */
  public void setUser(UserBean bean) {
    userName = bean.getName();
    userBean = bean;
    myLocale = new Locale(LocaleUtil.getLanguage(bean.getLocale()), LocaleUtil
        .getCountry(bean.getLocale()));
  }

  public String[] getLanguageImpl() {
    return langImpls;
  }

  // It is possible that the actual class isn't here so a
  // ClassNotFoundException should be expected.
  public Language getLanguageForImpl(String impl) {
    Language l = null;
    // With a pool name set, first try a public constructor taking that String. Any failure here,
    // such as NoSuchMethodException, is swallowed and l stays null. For example, with poolName
    // "p1" and a class that has only a no-arg constructor, control falls through to the plain
    // instantiation below.
    if (poolName != null) {
      try {
        Class[] args = { String.class };
        Constructor construct = Class.forName(impl).getConstructor(args);
        Object[] o = new Object[] { poolName };
        l = (Language) construct.newInstance(o);
      } catch (Exception e) {
        // do nothing
      }
      if (l != null)
        return l;
    }
    // Each of the three reflection failures is logged with the localized plugin label and the
    // class name, then rethrown unchecked as an ExceptionAdapter around a MetadataException. A
    // ClassCastException or an exception thrown by the constructor itself is not caught and
    // propagates unchanged.
    try {
      Object o = Class.forName(impl).newInstance();
      return (Language) o;
    } catch (InstantiationException ie) {
      String[] args = new String[] {
          ConfigurationManager.getResource("PLUG000", myLocale), impl };
      logger.severeStackExit("CORE015", args, "COMM001", ie);
      throw new ExceptionAdapter(new MetadataException("CORE015", args,
          ExceptionSeverity.SEVERE, ie));
    } catch (IllegalAccessException iae) {
      String[] args = new String[] {
          ConfigurationManager.getResource("PLUG000", myLocale), impl };
      logger.severeStackExit("CORE015", args, "COMM001", iae);
      throw new ExceptionAdapter(new MetadataException("CORE015", args,
          ExceptionSeverity.SEVERE, iae));
    } catch (ClassNotFoundException cnfe) {
      String[] args = new String[] {
          ConfigurationManager.getResource("PLUG000", myLocale), impl };
      logger.severeStackExit("CORE015", args, "COMM001", cnfe);
      throw new ExceptionAdapter(new MetadataException("CORE015", args,
          ExceptionSeverity.SEVERE, cnfe));
    }
  }

  public String[] getMetadataImpl() {
    return mdImpls;
  }

  /**
   * Always uses the no-arg constructor, with the same error handling as getLanguageForImpl but a
   * different resource key for the label.
   */
  public Metadata getMetadataForImpl(String impl) {
    try {
      Object o = Class.forName(impl).newInstance();
      return (Metadata) o;
    } catch (InstantiationException ie) {
      String args[] = {
          ConfigurationManager.getResource("PLUG001", myLocale), impl };
      logger.severeStackExit("CORE015", args, "COMM001", ie);
      throw new ExceptionAdapter(new MetadataException("CORE015", args,
          ExceptionSeverity.SEVERE, ie));
    } catch (IllegalAccessException iae) {
      String args[] = {
          ConfigurationManager.getResource("PLUG001", myLocale), impl };
      logger.severeStackExit("CORE015", args, "COMM001", iae);
      throw new ExceptionAdapter(new MetadataException("CORE015", args,
          ExceptionSeverity.SEVERE, iae));
    } catch (ClassNotFoundException cnfe) {
      String args[] = {
          ConfigurationManager.getResource("PLUG001", myLocale), impl };
      logger.severeStackExit("CORE015", args, "COMM001", cnfe);
      throw new ExceptionAdapter(new MetadataException("CORE015", args,
          ExceptionSeverity.SEVERE, cnfe));
    }
  }

  public String[] getExecutionImpl() {
    return exeImpls;
  }

  // always creates a new one
  public Execution getExecutionForImpl(String impl) {
    // Nothing is cached here; addExecution stores each new instance under a fresh key.
    try {
      Object o = Class.forName(impl).newInstance();
      return (Execution) o;
    } catch (InstantiationException ie) {
      String args[] = {
          ConfigurationManager.getResource("PLUG002", myLocale), impl };
      logger.severeStackExit("CORE015", args, "COMM001", ie);
      throw new ExceptionAdapter(new MetadataException("CORE015", args,
          ExceptionSeverity.SEVERE, ie));
    } catch (IllegalAccessException iae) {
      String args[] = {
          ConfigurationManager.getResource("PLUG002", myLocale), impl };
      logger.severeStackExit("CORE015", args, "COMM001", iae);
      throw new ExceptionAdapter(new MetadataException("CORE015", args,
          ExceptionSeverity.SEVERE, iae));
    } catch (ClassNotFoundException cnfe) {
      String args[] = {
          ConfigurationManager.getResource("PLUG002", myLocale), impl };
      logger.severeStackExit("CORE015", args, "COMM001", cnfe);
      throw new ExceptionAdapter(new MetadataException("CORE015", args,
          ExceptionSeverity.SEVERE, cnfe));
    }
  }

  public DBRepositoryObject[] getRules(Object rfilter) {
    return new DBRepositoryObject[1];
  }

  public Rule getRule(DBRepositoryObject stub) {
    RuleBean bean = new RuleBean();
    return new Rule(bean);
  }

  public Variable[] getRuntimePrompts(Rule r) {
    return new Variable[1];
  }

  public void validate(Rule r, Variable[] promptValues) throws ValidateException,
      ConnectionException {
  }

  public RunKeyBean run(Rule r, Variable[] promptValues)
      throws ValidateException, ConnectionException {
    return null;
  }

  public void save(Rule r) {
    // Does nothing.
  }

  /**
   * The data goes into the shared per-type Vector, so every session sees it. A null type throws
   * NullPointerException because Hashtable rejects null keys.
   */
  public void addPluginTypeData(String type, PluginData data) {
    logger.entering();
    Vector v = getPluginTypeData(type);
    addPluginData(v, data);
    
    // If this is a Planning application, pass its name to the session manager
    if(type.equalsIgnoreCase("Planning") && (data != null)) {
      // For a non-null Planning entry, the first element of the object array decides the branch,
      // so an empty array throws ArrayIndexOutOfBoundsException. Only a non-empty application name
      // is forwarded to SessionManager.
      String[] dataObj = data.getObject();
      if(dataObj[0].startsWith("APP")) {
        Planning.PlanningAppInfo aInfo = new Planning.PlanningAppInfo(dataObj);
        String plnApp = aInfo.getKey().getPlnApp();
        if(plnApp != null && plnApp.length() > 0)
          SessionManager.getInstance().updateWithNewPlnApp(plnApp);
      }
    }
    logger.exiting();
  }

  public void addConnStatusListener() {
    // does nothing
  };

  public void pingServer(){
    // does nothing
  };

  // sync users across sessions
  public void syncUsers() {
    SessionManager.getInstance().syncUsers(true);
  }

  /**
   * The duplicate check and the add run under the Vector's own lock, so two threads adding equal
   * data cannot both insert it. A null entry is also added only once, because indexOf matches
   * null.
   */
  private void addPluginData(Vector v, PluginData data) {
    synchronized (v) {
      if (v.indexOf(data) >= 0)
        return;
      v.add(data);
    }
  }

  /**
   * Locking the static table makes get-or-create atomic, so concurrent first calls for one type
   * receive the same Vector. Callers get the live shared Vector, not a copy.
   */
  public Vector getPluginTypeData(String type) {
    logger.entering();
    Vector v;
    synchronized (pluginData) {
      v = (Vector) pluginData.get(type);
      if (v == null) {
        v = new Vector();
        pluginData.put(type, v);
      }
    }
    logger.exiting();
    return v;
  }

  public String getUserName() {
    return userName;
  };

  public void setUserName(String name) {
    userName = name;
  };

  public String getPassword() {
    return password;
  };

  public void setPassword(String pwd) {
    password = pwd;
  };
  
  public String getAppId(){
    return appId;
  }

  public void setAppId(String appId){
    this.appId = appId;
  }
  
  public void setPoolName(String pn) {
    // A null argument is ignored, so once set, the pool name cannot be cleared here. Managers not
    // yet built pick up the new name from poolName when their getters first run.
    if (pn == null) return;
    poolName = pn;
    if (varMgr != null)
      varMgr.setPoolName(pn);
    if (macroMgr != null)
      macroMgr.setPoolName(pn);
    if (projMgr != null)
      projMgr.setPoolName(pn);
    if (ruleMgr != null)
      ruleMgr.setPoolName(pn);
    if (seqMgr != null)
      seqMgr.setPoolName(pn);
    if (acMgr != null)
      acMgr.setPoolName(pn);    
    
    if (userMgr != null)
      userMgr.setPoolName(pn);
    if (groupMgr != null)
      groupMgr.setPoolName(pn);
    if (roleMgr != null)
      roleMgr.setPoolName(pn);
  }
  
  /**
   * Returns the live table that addExecution writes to, so changes made by a caller affect
   * getExecution lookups.
   */
  public Hashtable getExecutionHash() {
    if (executionHash == null) {
      executionHash = new Hashtable();
    }
    return executionHash;
  }

  public Hashtable getLanguageHash() {
    if (languageHash == null) {
      languageHash = new Hashtable();
    }
    return languageHash;
  }

  public Hashtable getMetadataHash() {
    if (metadataHash == null) {
      metadataHash = new Hashtable();
    }
    return metadataHash;
  }

  public Locale getMyLocale() {
    return myLocale;
  }

  public UserBean getUserBean() {
    return userBean;
  }

  public String toString() {
    return "UserName = " + userName + "\n";
  }

  public ExecutableRules getExecutableRules() {
    if (executableRules == null) {
      executableRules = new ExecutableRules();
    }
    return executableRules;
  }
  
  public UserManagerServer getUserMgr() {
    if (userMgr == null) {
      userMgr = new UserManagerServer(poolName);
    }
    return userMgr;
  }

  public GroupManagerServer getGroupMgr() {
    if (groupMgr == null) {
      groupMgr = new GroupManagerServer(poolName);
    }
    return groupMgr;
  }

  public RoleManagerServer getRoleMgr() {
    if (roleMgr == null) {
      roleMgr = new RoleManagerServer(poolName);
    }
    return roleMgr;
  }

  public VariableManagerServer getVarMgr() {
    if (varMgr == null) {
      varMgr = new VariableManagerServer(poolName);
    }
    return varMgr;
  }

  public MacroManagerServer getMacroMgr() {
    if (macroMgr == null) {
      macroMgr = new MacroManagerServer(poolName);
    }
    return macroMgr;
  }

  public ProjectManagerServer getProjMgr() {
    if (projMgr == null) {
      projMgr = new ProjectManagerServer(poolName);
    }
    return projMgr;
  }

  public RuleManagerServer getRuleMgr() {
    if (ruleMgr == null) {
      ruleMgr = new RuleManagerServer(poolName);
    }
    return ruleMgr;
  }

  public SequenceManagerServer getSeqMgr() {
    if (seqMgr == null) {
      seqMgr = new SequenceManagerServer(poolName);
    }
    return seqMgr;
  }

  public AccessControlManagerServer getACMgr() {
    if (acMgr == null) {
      acMgr = new AccessControlManagerServer(poolName);
    }
    return acMgr;
  }

  /**
   * Returns null both before any language has been added and for an unknown key.
   */
  public Language getLanguage(Integer key) {
    if (languageHash == null) {
      return null;
    }
    return (Language) languageHash.get(key);
  }

  public Integer addLanguage(String impl) {
    if (languageHash == null) {
      languageHash = new Hashtable();
    }
    // The key is taken before instantiation. If getLanguageForImpl throws, that number is used up.
    // For example, with languageIDs at 0 a failed add leaves it at 1, and the next successful add
    // returns key 1.
    Integer key = new Integer(languageIDs++);
    languageHash.put(key, getLanguageForImpl(impl));
    return key;
  }

  public Execution getExecution(Integer key) {
    if (executionHash == null) {
      return null;
    }
    return (Execution) executionHash.get(key);
  }

  public Integer addExecution(String impl) {
    if (executionHash == null) {
      executionHash = new Hashtable();
    }
    // Same key scheme as addLanguage: a failed instantiation still advances executionIDs.
    Integer key = new Integer(executionIDs++);
    executionHash.put(key, getExecutionForImpl(impl));
    return key;
  }

  public Metadata getMetadata(Integer key) {
    if (metadataHash == null) {
      return null;
    }
    return (Metadata) metadataHash.get(key);
  }

  public Integer addMetadata(String impl) {
    if (metadataHash == null) {
      metadataHash = new Hashtable();
    }
    // Same key scheme as addLanguage: a failed instantiation still advances metadataIDs.
    Integer key = new Integer(metadataIDs++);
    metadataHash.put(key, getMetadataForImpl(impl));
    return key;
  }

  // Only one access hash is held at a time
  public void setAccessHash(AccessHash aHash) {
    // A new hash replaces the previous one, and the timestamp records when a non-null hash was
    // last stored.
    accessHash = aHash;
    if (accessHash == null)
      timeLastAccessHashSet = 0;
    else
      timeLastAccessHashSet = System.currentTimeMillis();
  }

  // Note - may return null
  public AccessHash getAccessHash() {
    return accessHash;
  }

  // Returns 0 if setAccessHash(null) was last call
  public long getTimeLastAccessHashSet() {
    return timeLastAccessHashSet;
  }
  
  public void setPlanningAccessHash(Hashtable pHash) {
    planningAccessHash = pHash;
  }

  // Note - may return null
  public Hashtable getPlanningAccessHash() {
    return planningAccessHash;
  }

  public AdminManagerServer getAdminMgr() {
    if (adminMgr == null) {
      // Built without a pool name, so setPoolName never reaches it.
      adminMgr = new AdminManagerServer();
    }
    return adminMgr;
  }
  public Hashtable getRunningCalcs() {
    // Created on first use, so callers always receive a table until dispose resets the field to
    // null.
    if(runningCalcs == null)
      runningCalcs = new Hashtable();
    return runningCalcs;
  }

  public SessionBean getSessionBean() {
    return sessionBean;
  }

  public void setSessionBean(SessionBean bean) {
    sessionBean = bean;
  }

  public Object getPlanningBean() {
    return planningBean;
  }

  public void setPlanningBean(Object planningBean) {
    this.planningBean = planningBean;
  }
    
  // called to remove plugin objects
  public boolean disconnect() {
    // The session is removed and disposed whether or not metadata objects were used. It returns
    // false.
    if(metadataHash != null) {
    // refresh is called on each stored metadata object. Any Throwable is swallowed, so one failing
    // object stops neither the rest nor the unregistering below.
    logger.logInfoMsg("Disconnecting from Essbase...");
    Enumeration en = metadataHash.elements();
    Metadata meta = null;
    while (en.hasMoreElements()) {
      try {
        meta = (Metadata) (en.nextElement());
        meta.refresh();
      } catch(Throwable t) { }
    }
    }
    // Remove from threads and
    // session manager. Call dispose() to remove 
    // all references
    SessionManager.getInstance().removeSession(Thread.currentThread());
    // The session is removed from SessionManager both by the current thread and by this instance
    // before dispose drops its references.
    SessionManager.getInstance().removeSession(this);
    dispose();
    return false;
  }

  /**
   * Leaves the user name, password, appId, poolName, key counters and access-hash timestamp
   * untouched. After it runs, the lazy getters build fresh objects, while getMyLocale and
   * getUserBean return null until setUser runs again.
   */
  public void dispose() {
    myLocale = null;
    userBean = null;
    sessionBean = null;
    executableRules = null;
    userMgr = null;
    groupMgr = null;
    roleMgr = null;
    varMgr = null;
    macroMgr = null;
    projMgr = null;
    ruleMgr = null;
    seqMgr = null;
    acMgr = null;
    adminMgr = null;    
    languageHash = null;
    executionHash = null;
    metadataHash = null;
    accessHash = null;
    planningAccessHash = null;
    runningCalcs = null;
    planningBean = null;
  }

}
