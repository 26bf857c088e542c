package com.brinera.hbr.core;

import com.brinera.css.common.CSSNodeIF;
import com.brinera.css.common.CSSUserIF;
import com.brinera.hbr.beans.PluginData;
import com.brinera.hbr.beans.SessionBean;
import com.brinera.hbr.beans.UserBean;
import com.brinera.hbr.common.ConfigurationManager;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.db.DBRoles;
import com.brinera.hbr.db.DBUsers;
import com.brinera.hbr.excp.CoreException;
import com.brinera.hbr.excp.ExceptionAdapter;
import com.brinera.hbr.plugin.planning.Planning;
import com.brinera.hbr.security.HbrUserProvisioning;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Single process-wide holder of thread-bound sessions, cached user, group and role tables, and
 * planning application data.
 */
public class SessionManager {
  private static SessionManager instance;

  private Hashtable sessions;

  private Hashtable allUsers, allGroups, allGroupsForUser, allGroupsForGroup,
      allRolesForObject;

  private HashSet plnApps;

  private Hashtable planningAccessHash, provisionedAppsHash;

  private PluginDataManager adminPluginDataMgr;

  private HBRSession adminSession;
  
  private long timeAccessCleared = 0;

  /**
   * Slots in the five-element Hashtable array written to and read from the cache file. The order
   * must stay fixed, or existing cache files are read into the wrong tables.
   */
  private static final int kAllUsers = 0;

  private static final int kAllGroups = 1;

  private static final int kAllGroupsForUsers = 2;

  private static final int kAllGroupsForGroup = 3;

  private static final int kAllRolesForObject = 4;

  private static boolean local = false;
  
  private static boolean localSet = false;

  // Whether the server properties are loaded from the classpath
  private static boolean loadFromClasspath = false;
 
  private static final HBRLogger logger = HBRLogger.getLogger(SessionManager.class
      .getName());
  
  /**
   * Static and shared by all syncs. updateHashTime creates it on first use, and that is also when
   * the refresh thread is started.
   */
  private static Hashtable provisionedAppsTime = null;
  
  public long getTimeAccessCleared(){
	return this.timeAccessCleared;
  }
  
  public static void setLocal(boolean local) {
    SessionManager.local = local;
    localSet = true;
  }
  
  public static void loadFromClasspath(boolean loadFromClasspath) {
    SessionManager.loadFromClasspath = loadFromClasspath;
  }
  
  public boolean isLocal() {
    return SessionManager.local;
  }

  /**
   * Synchronized so that only one instance is built. Configuration is initialized first because
   * the constructor builds the admin session.
   */
  public synchronized static SessionManager getInstance() {

    if (instance == null) { // single-chk
      ConfigurationManager.initServer(loadFromClasspath);
      instance = new SessionManager();
    }

    return instance;
  }

  private SessionManager() {
    super();

    // Guards against a second construction. instance is already set during the first one.
    if (instance != null) {
      logger.warningExit("CORE144", null);
      throw new ExceptionAdapter(new CoreException("CORE144", null));
    }

    sessions = new Hashtable();
    allUsers = new Hashtable();
    allGroups = new Hashtable();
    allGroupsForUser = new Hashtable();
    allGroupsForGroup = new Hashtable();
    allRolesForObject = new Hashtable();
    plnApps = new HashSet();
    planningAccessHash = new Hashtable();
    provisionedAppsHash = new Hashtable();

    // instance currently must be assigned before createAdminSession()
    instance = this;
    createAdminSession();

    // Must follow createAdminSession, because it needs adminSession.
    adminPluginDataMgr = new PluginDataManager(adminSession);
  }

  /**
   * Builds the admin session from DBUsers.adminUser with EAS admin rights and minimum access level
   * 0. It is not added to the thread-keyed session table.
   */
  private void createAdminSession() {
    SessionBean sb = new SessionBean();
    UserBean ub = DBUsers.adminUser;

    sb.setServerName("localhost");
    sb.setPort("10080");
    sb.setServletLoc("eas");
    sb.setUserID(ub.getId());
    sb.setEasAdmin(true);
    sb.setPassword("password");
    sb.setUserName(ub.getName());
    sb.setMinimumAccessLevel(0);

    this.adminSession = this.newSession(sb);
  }

  public PluginDataManager getAdminPluginDataMgr() {
    return adminPluginDataMgr;
  }

  public HBRSession getAdminSession() {
    return adminSession;
  }

  /**
   * Returns one "HP:" id per planning app, with the HBR id last. For example, apps {A, B} and app
   * name X give ["HP:A", "HP:B", "HBR:X"], with the planning ids in set iteration order. As a side
   * effect, each app is given the basic user role in planningAccessHash.
   */
  public String[] getAppIds() {
    String[] ids = null;

    // get hbr app id
    String appName = ConfigurationManager.getHBRAppName();
    String hbrAppId = "HBR:" + appName;

    // get app id from planning apps
    HashSet apps = getPlanningAppsSet();
    if (apps != null && !apps.isEmpty()) {
      String[] plnApps = (String[]) apps.toArray(new String[0]);
      ids = new String[plnApps.length + 1];
      for (int i = 0; i < plnApps.length; i++) {
        planningAccessHash.put(plnApps[i], DBRoles.basicUserRole);
        ids[i] = "HP:" + plnApps[i];
      }
      ids[plnApps.length] = hbrAppId;
    }
    else {
      ids = new String[1];
      ids[0] = hbrAppId;
    }

    return ids;

  }
  
  /*
   * Read Users from a binary file if exists. If it does not we will call to the
   * CSS api get all the users and store them to a file. The file will be read
   * if it was made with the same parameters.
   * 
   * @param refresh if we are doing a sync
   */
  public void syncUsers(boolean refresh) {
    // Does nothing when offline. Relative file names resolve against the working directory.
    if(! ConfigurationManager.isOffline()){
      Hashtable[] groupsObject = null;
      String fileNameCach = "hbr.bin";
      String planningCach = "planningApps.bin";
      String[] planningApps = null;
      String[] ids = null;

      HbrUserProvisioning prov = null;

      // get hbr app id
      String appName = ConfigurationManager.getHBRAppName();
      String hbrAppId = "HBR:" + appName;

      // get planning app ids
      HashSet apps = getPlanningAppsSet();
      if (apps != null && !apps.isEmpty()) {
        planningApps = (String[]) apps.toArray(new String[0]);
        ids = new String[planningApps.length + 1];
        for (int i = 0; i < planningApps.length; i++) {
          planningAccessHash.put(planningApps[i], DBRoles.basicUserRole);
          ids[i] = "HP:" + planningApps[i];
        }
        ids[planningApps.length] = hbrAppId;
      }
      else {
        // Just want default hbr group
        ids = new String[1];
        ids[0] = hbrAppId;
      }

      if (refresh) {
        prov = new HbrUserProvisioning();
        CSSUserIF cssuser = null;
        if ((ids != null) && ids.length > 0) {
          StringBuffer sb = new StringBuffer();
          for (int i = 0; i < ids.length; i++) {
            sb.append(" " + ids[i]);
          }
          System.out.println("Synced Users for these applications: " +
              sb.toString());
        }
        prov.updateAllHashes(cssuser, ids);
        // One slot per k* index.
        groupsObject = new Hashtable[5];
        allUsers = prov.getAllUsers();
        groupsObject[kAllUsers] = allUsers;
        allGroups = prov.getAllGroups();
        groupsObject[kAllGroups] = allGroups;
        allGroupsForUser = prov.getAllGroupsForUser();
        groupsObject[kAllGroupsForUsers] = allGroupsForUser;
        allGroupsForGroup = prov.getAllGroupsForGroup();
        groupsObject[kAllGroupsForGroup] = allGroupsForGroup;
        allRolesForObject = prov.getAllRolesForObject();
        groupsObject[kAllRolesForObject] = allRolesForObject;

        // Write planning apps to file so we can sync up later
        writeUserGroupHashes(planningCach, ids);

        // Write hashes to file so we do not have to sync up later
        writeUserGroupHashes(fileNameCach, groupsObject);
      }
      else {
        // get planningApps from file, if sizes are different update
        String[] cachedIds = (String[]) readUserGroupHashes(planningCach);
        // The cached ids are compared with the current ones, ignoring order. The recursive
        // refresh clears access hashes itself, and this call clears them again below.
        if (cachedIds == null || cachedIds.length != ids.length
            || !new HashSet(Arrays.asList(cachedIds)).equals(new HashSet(Arrays.asList(ids)))){
          syncUsers(true);
        }
        else {
          Hashtable[] readThisIn = (Hashtable[]) readUserGroupHashes(fileNameCach);
          if (readThisIn == null) {
            // if there is a problem with file sync up from the cssApi
            syncUsers(true);
          }
          else {
            allUsers = readThisIn[kAllUsers];
            allGroups = readThisIn[kAllGroups];
            allGroupsForUser = readThisIn[kAllGroupsForUsers];
            allGroupsForGroup = readThisIn[kAllGroupsForGroup];
            allRolesForObject = readThisIn[kAllRolesForObject];
          }
        }
      }
  
      // Sessions must rebuild their access data after the user and group tables change.
      clearAccessHashes();
      
      // Print the User and Group Hashes if in Info Mode
      if (logger.isInfoEnabled()) {
        printHashes();
      }
    }
  }

  /*
   * Gets the users of one planning application. With refresh the users are
   * fetched from the CSS api and stored to a file; otherwise, if the
   * application is not known yet, they are read from that file, falling back
   * to a sync when the file cannot be read.
   * 
   * @param refresh if we are doing a sync
   */
  public void syncUsersForApp(String plnApp, boolean refresh) {
    // For app "Plan1", the id is "HP:Plan1" and the cache file is "Plan1hbr.bin". With a null app
    // and refresh set, nothing is fetched.
    String id = "HP:" + plnApp; // planning app id = HP : plnApplication Name
    String fileNameCach = plnApp + "hbr.bin";
    Hashtable[] groupsObject = null;

    if(refresh){
      HbrUserProvisioning prov = new HbrUserProvisioning();
      CSSUserIF cssuser = null;  
      String[] ids;
      
      if ((plnApp != null) && ((ids = new String[] { id }) != null)
          && ids.length > 0) {
        logger.logInfoMsg("Synced Users for application: " + ids[0]);
        prov.updateAllHashes(cssuser, ids);
        // kAllRolesForObject + 1 = 5 slots.
        groupsObject = new Hashtable[kAllRolesForObject + 1];
        groupsObject[kAllUsers] = prov.getAllUsers();
        groupsObject[kAllGroups] = prov.getAllGroups();
        groupsObject[kAllGroupsForUsers] = prov.getAllGroupsForUser();
        groupsObject[kAllGroupsForGroup] = prov.getAllGroupsForGroup();
        groupsObject[kAllRolesForObject] = prov.getAllRolesForObject();
  
        // adds application to hash of hashes
        provisionedAppsHash.put(id, groupsObject);
        // Records the sync time. The first call also starts the refresh thread.
        updateHashTime(plnApp);
        // Write hashes to file so we do not have to sync up later
        writeUserGroupHashes(fileNameCach, groupsObject);
      }
    }
    else{
      // no need to sync users just get with hash
      if(provisionedAppsHash.get(id) == null){
        // nothing exists
        groupsObject = (Hashtable[]) readUserGroupHashes(fileNameCach);
          if (groupsObject == null) {
            // if there is a problem with file sync up from the cssApi
            syncUsersForApp(plnApp , true);
          }
          else{
            provisionedAppsHash.put(id, groupsObject);
            updateHashTime(plnApp);
          }  
      }
      //else exists no need to sync
    }
    
    clearAccessHashes();
  }
  
  //this method updates a hash which keeps track of the time a given plnApp was updated
  private synchronized void updateHashTime(String plnApp){
    // The map and the refresh thread are created together, so at most one refresh thread is
    // started per process.
    if(provisionedAppsTime == null){
      // setup hash and start 
      provisionedAppsTime = new Hashtable();
      createRefreshThread();
    }
    
    Long updateTime = new Long(System.currentTimeMillis());
    provisionedAppsTime.put(plnApp, updateTime);
  }
  
  //creates a thread which periodically re-syncs the planning apps whose users were not updated recently
  private void createRefreshThread() {
    // The value is in minutes with a default of 30. Any failure to load or parse it falls back to
    // 30.
    long refreshTime = 30;
    String time = "30";
    try {
      ConfigurationManager.initServer(true);
      if (ConfigurationManager.getServerConfigProps() != null) {
        time = ConfigurationManager.getServerConfigProps().getProperty(
            "css_refresh", "30");

      }
      refreshTime = Integer.parseInt(time);
    }
    catch (Throwable e) {
      System.out.println(e.getMessage());
      System.out.println("HBRServer.properties:css_refresh="+time);
      refreshTime = 30;
    }
    // convert minutes to milliseconds
    final long refreshMillis = refreshTime * 60 * 1000;
    
    
    // Zero or a negative value starts no thread, though sync times are still recorded.
    if(refreshTime > 0 ){
    Thread refreshTimer = new Thread() {
      long timeout = refreshMillis; // time to refresh
      public void run() {
    	while(true){  
    	  try{
            // Sleeps a full period before each scan. An app updated one minute after a scan shows
            // 29 of 30 minutes at the next scan, so it is resynced one scan later, about 59
            // minutes after its update.
            sleep(timeout); // timer
            Enumeration planningKeys = provisionedAppsTime.keys();
            while (planningKeys.hasMoreElements()) {
              String planningKey = (String) planningKeys.nextElement();
              Long lastUpdate = (Long) provisionedAppsTime.get(planningKey);
              if(lastUpdate + refreshMillis <= System.currentTimeMillis()){
            	// hash has not been updated in period of time specified, go get new values
                // Get users from css Server
                syncUsersForApp(planningKey, true);
              }
            }
    	  }
          catch (Throwable e) {
        	System.out.println(e.getMessage()); 
    	  }
    	}
      }
    };
    refreshTimer.start();
    }
  }

  // Read Data from binary file, returns null, apps or provisions
  private Object readUserGroupHashes(String fileName) {
    Object provisions = null;
    FileInputStream istream = null;
    ObjectInputStream p = null;
    File file = new File(fileName);

    try {
      istream = new FileInputStream(file);
      p = new ObjectInputStream(istream);

      provisions = p.readObject();
    }
    catch (Exception e) {
      logger.warning("CORE369", new String[] { fileName });
      logger.logWarnMsg(e);
      provisions = null;
    }
    finally {
      try {
        if (istream != null) {
          istream.close();
        }
      }
      catch (IOException e) {
        logger.logWarnMsg(e);
      }
    }

    return provisions;
  }
  
  /**
   * Failures are printed, not thrown. A file left partly written fails to read later, which
   * triggers a sync.
   */
  private void writeUserGroupHashes(String fileLocation, Object stuff) {
    FileOutputStream ostream = null;
    ObjectOutputStream p = null;

    File file = new File(fileLocation);
    try {
      ostream = new FileOutputStream(file);
      p = new ObjectOutputStream(ostream);

      // Write hashes to file
      p.writeObject(stuff);
    }
    catch (Exception e) {
      System.out.println(e);
    }
    finally {
      try {
        if (ostream != null) {
          ostream.close();
        }
      }
      catch (IOException i) {
        i.printStackTrace();
      }
    }

  }

  /**
   * HashSet.add already ignores duplicates, so the contains check does not change the result.
   * addToPlanApp behaves the same.
   */
  public void updateWithNewPlnApp(String plnApp) {
    if (!plnApps.contains(plnApp)) {
      plnApps.add(plnApp);
    }
  }
  
  public void addToPlanApp(String plnApp){
    if (!plnApps.contains(plnApp)) {
      plnApps.add(plnApp);
    }
  }

  /**
   * Returns null when the current thread has no session, and an empty set when it has no planning
   * data. Only entries whose first string starts with "APP" count. The plnApps field is not read
   * here.
   */
  public HashSet getPlanningAppsSet() {
    HBRSession session = this.getSession(Thread.currentThread());
    HashSet plnApps = null;
    if (session != null) {
      plnApps = new HashSet();

      Vector planningData = session.getPluginTypeData("Planning");
      if (planningData != null && planningData.size() > 0) {
        for (int i = 0; i < planningData.size(); i++) {
          PluginData d = (PluginData) planningData.get(i);

          String[] s = d.getObject();

          if (s[0].startsWith("APP")) {

            Planning.PlanningAppInfo pai = new Planning.PlanningAppInfo(s);

            String app = pai.getKey().getPlnApp();

            if (app != null) {
              plnApps.add(app);
            }
          }
        }
      }
    }
    return plnApps;
  }
  
  public Hashtable getPlanningAccessHash(){
    return planningAccessHash;
  }

  /**
   * The new session is not registered. Callers must pass it to addSession to make it visible to
   * getSession.
   */
  public HBRSession newSession(SessionBean sessionBean) {

    logger.logInfoMsg("authenticateUser: UserName = "
        + sessionBean.getUserName());

    HBRSession session = new HBRSession();

    session.init(sessionBean);

    return session;
  }

  /**
   * Keyed by thread, so a session is found only from the thread it was added for, until it is
   * removed.
   */
  public void addSession(Thread th, HBRSession se) {
    sessions.put(th, se);
  }

  public HBRSession getSession(Thread th) {
    return (HBRSession) sessions.get(th);
  }

  public Object removeSession(Thread th) {
    return sessions.remove(th);
  }

  /**
   * Removes every thread entry that maps to this exact session object, compared by identity.
   */
  public void removeSession(HBRSession se) {
    for (Enumeration e = sessions.keys(); e.hasMoreElements();) {
      Object key = e.nextElement();
      Object o = sessions.get(key);
      if (o == se) {
        sessions.remove(key);
      }
    }
  }

  /**
   * Static so syncs can call it while the singleton is still being built. It returns quietly when
   * no instance exists yet. Holding the table's lock keeps sessions from being added or removed
   * during the reset.
   */
  public static void clearAccessHashes() {
    SessionManager sm = instance;

    if (sm == null) {
      return;
    }

    Hashtable m = sm.sessions;

    synchronized (m) {
	  sm.timeAccessCleared = System.currentTimeMillis();
      for (Enumeration e = m.elements(); e.hasMoreElements();) {
        HBRSession s = (HBRSession) e.nextElement();

        s.setAccessHash(null);
      }
    }
  }

  /**
   * Throws NullPointerException when the current thread has no session. It also creates the
   * singleton on first use.
   */
  public static String getCurrentUserID() {
    return getInstance().getSession(Thread.currentThread()).getUserBean()
        .getId();
  }

  public void printHashes() {

    System.err.println("!!!!!!All Users:");
    printHash(allUsers);
    System.err.println("!!!!!!All Groups:");
    printHash(allGroups);
    System.err.println("!!!!!!Groups for User");
    printGroupHash(allGroupsForUser, true);
    System.err.println("!!!!!!All Groups for Group:");
    printGroupHash(allGroupsForGroup, false);

  }

  public void printHash(Hashtable t) {
    if (t != null) {
      for (Enumeration e = t.elements(); e.hasMoreElements();) {
        CSSNodeIF c = (CSSNodeIF) e.nextElement();
        if (c != null) {
          System.err.print(c.getName() + "\t");
        }
      }
      System.err.println();
    }
  }

  /**
   * Every key, and every group id in the sets, must be present in allUsers or allGroups. A missing
   * one throws NullPointerException.
   */
  public void printGroupHash(Hashtable t, boolean users) {
    if (t != null) {
      for (Enumeration e = t.keys(); e.hasMoreElements();) {
        String key = (String) e.nextElement();
        if (key != null) {
          CSSNodeIF c = null;
          if (users) {
            c = (CSSNodeIF) allUsers.get(key);
          }
          else {
            c = (CSSNodeIF) allGroups.get(key);
          }
          System.err.println("Groups for " + c.getName() + ": ");
          HashSet hset = (HashSet) t.get(key);
          if (hset != null) {
            String[] ids = (String[]) hset.toArray(new String[0]);
            for (int i = 0; i < ids.length; i++) {
              CSSNodeIF d = (CSSNodeIF) allGroups.get(ids[i]);
              System.err.print(d.getName() + "\t");
            }
          }
          System.err.println();
        }
      }
      System.err.println();
    }
  }
}
