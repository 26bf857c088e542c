/*
 * Holds client-side session state in a process-wide singleton that maps threads to SessionClient
 * objects. It also loads plugin class names from the server session and forwards a few calls to an
 * HBRSessionInterface. setLocal must be called before the first getInstance, because the
 * constructor refuses to run if the local flag was never set. loadFromClasspath only matters if
 * set before that first call, which initialises client configuration. In remote mode the
 * constructor loads a remote session; in local mode hbrSession stays null until authenticateUser
 * runs with init true. authenticateUser registers the thread's session, validates the user, then
 * fills the plugin tables the static lookups read.
 */
package com.brinera.hbr.api;

import com.brinera.hbr.beans.PluginData;
import com.brinera.hbr.beans.SessionBean;
import com.brinera.hbr.cache.CacheManager;
import com.brinera.hbr.common.ConfigurationManager;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.common.Util;
import com.brinera.hbr.core.HBRSessionInterface;
import com.brinera.hbr.core.SessionManager;
import com.brinera.hbr.excp.CoreException;
import com.brinera.hbr.excp.ExceptionAdapter;
import com.brinera.hbr.excp.ExceptionSeverity;
import com.brinera.hbr.excp.LoginException;
import com.brinera.hbr.excp.ServerConnectException;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Set;

public class ClientSessionManager {

    /**
     * Assigned by the constructor itself as well as by getInstance, so an object created directly
     * with new also becomes the singleton.
     */
    private static ClientSessionManager instance;
    /**
     * Defaults to local mode. It only takes effect together with localSet, which records that
     * setLocal was actually called.
     */
    private static boolean local = true;
    private static boolean localSet = false;

    private HBRSessionInterface hbrSession = null;

    /**
     * Maps a metadata plugin keyword to its class name. It is filled by getAvailablePlugins and
     * never cleared, so a later login adds or overwrites entries.
     */
    private Hashtable mdClassname = new Hashtable();

    private Hashtable exeClassname = new Hashtable();

    private Hashtable langClassname = new Hashtable();

    private static final HBRLogger logger = HBRLogger.getLogger( ClientSessionManager.class
          .getName() );

    /**
     * Key arrays rebuilt from the tables after each fill. Their order follows Hashtable iteration,
     * not the server's list order, and they are null until the first successful login.
     */
    private String[] mdKeys;

    private String[] langKeys;

    private String[] exeKeys;

    /**
     * Thread to SessionClient map. Hashtable synchronises each single get, put and remove.
     */
    private Hashtable sessClients = new Hashtable();

    // Default Session
    private static SessionClient defaultSessionClient = null;

    /**
     * Keywords that identify the OLAP and planning plugins.
     */
    public static final String essbasePluginKeyword = "Essbase";
    public static final String planningPluginKeyword = "Planning";
    
    private static boolean loadFromClasspath = false;

   /**
    *<code>setLocal</code> default value is true,
    *will have to explicitly set it to false
    */
   public static void setLocal( boolean isLocal )
   {
      local = isLocal;
      localSet = true;
   }

   public static void loadFromClasspath(boolean value)
   {
       loadFromClasspath = value;
   }

   /**
    * Synchronised so that concurrent first calls create only one instance. Client configuration is
    * initialised exactly once, just before that creation.
    */
   public synchronized static ClientSessionManager getInstance()
   {
       if(instance == null)
       {
           ConfigurationManager.initClient(loadFromClasspath);

           instance = new ClientSessionManager();
       }
     return instance;
   }

   /**
    * Two guards run before any work. Constructing a second object throws CORE144, for example
    * calling new after getInstance. Constructing without a prior setLocal throws CORE145.
    */
   public ClientSessionManager()
   {
      logger.entering();

      if ( instance != null )
      {
         logger.warningExit( "CORE144", null );
         throw new ExceptionAdapter( new CoreException( "CORE144", null ) );
      }

      if ( !localSet )
      {
         logger.warningExit( "CORE145", null );
         throw new ExceptionAdapter( new CoreException( "CORE145", null ) );
      }

      instance = this;
      String clzName = "";
      try {
          // In local mode nothing is loaded here; hbrSession is supplied later by the init path of
          // authenticateUser.
          if (!local) {
              clzName = "com.brinera.hbr.core.HBRSessionRemote";
              hbrSession = (HBRSessionInterface) Class.forName(clzName).
                      newInstance();
          }
      } catch (InstantiationException ex) {
          // Same handling as the other clients: log CORE000 with the class name as a severe stack
          // trace, then throw it wrapped as unchecked.
          String code = "CORE000";
          String[] inserts = new String[] { clzName };
          logger.severeStackExit(code, inserts, "COMM001", ex);
          throw new ExceptionAdapter( new CoreException(code, inserts,
                  ExceptionSeverity.SEVERE, ex));
      } catch (IllegalAccessException ex) {
          String code = "CORE000";
          String[] inserts = new String[] { clzName };
          logger.severeStackExit(code, inserts, "COMM001", ex);
          throw new ExceptionAdapter( new CoreException(code, inserts,
                  ExceptionSeverity.SEVERE, ex));
      } catch (ClassNotFoundException ex) {
         String code = "CORE000";
         String[] inserts = new String[] { clzName };
         logger.severeStackExit( code, inserts, "COMM001", ex );
         throw new ExceptionAdapter( new CoreException( code, inserts, ExceptionSeverity.SEVERE, ex ) );
      }

      logger.exiting();
   }

   public SessionClient authenticateUser( SessionBean sb, boolean init, boolean confirm )
                                         throws LoginException
   {
      logger.entering();

      SessionClient sessionClient = null;

      User auTicket = null;
      try {

          // The init path forces SessionManager into local, classpath mode, starts the repository
          // cache manager once, and drops any earlier session for this thread before it creates a
          // new one.
          if (init) {

              SessionManager.setLocal(true);
              SessionManager.loadFromClasspath(true);
              
              SessionManager smgr = SessionManager.getInstance();
              CacheManager.init();
              smgr.removeSession(Thread.currentThread());
              hbrSession = smgr.newSession(sb);
          }

          // The session is registered for this thread before validateUser runs, and the mapping
          // is dropped if the login fails.
          sessionClient = new SessionClient( sb, hbrSession, init, confirm );
          setSession( Thread.currentThread(), sessionClient);

          // The returned User is what completes the SessionClient, so init(auTicket) must follow
          // validation.
          auTicket = UserManagerClient.validateUser( sb, init );
          sessionClient.init( auTicket );

          logger.logInfoMsg( "Returned from validateUser. User: " + auTicket );

          // Plugin tables are filled only after validation succeeds, and they read from
          // hbrSession. hbrSession must therefore be set at this point, either by remote
          // construction or by the init branch.
          getAvailablePlugins();

          this.addConnStatusListener();
      } catch (ExceptionAdapter ex) {
          logger.logInfoMsg("Login Failed" + ex.getMessage() );
          if ( sessionClient != null )
              sessClients.remove( Thread.currentThread() );
          logger.exiting();
          throw new LoginException("API001", null,
                  ExceptionSeverity.SEVERE, ex.getOriginalException());

      }

      logger.exiting();

      return sessionClient;
   }

   public static final SessionClient getDefaultSessionClient()
   {
      return defaultSessionClient;
   }

   public static final void setDefaultSessionClient( SessionClient sessionClient )
   {
      defaultSessionClient = sessionClient;
   }

   /**
    * Each entry of the three server lists is split on ':'. The first part becomes the keyword key
    * and the second the class name, so an entry of the form Essbase:SomeClass maps Essbase to
    * SomeClass.
    */
   private void getAvailablePlugins()
   {
      String[] mdImpls = getMetadataImpl();

      if ( mdImpls != null )
      {
         for ( int i = 0; i < mdImpls.length; i++ )
         {
            String[] arr = Util.split( mdImpls[ i ], ":", 2 );
            mdClassname.put( arr[ 0 ], arr[ 1 ] );
         }
      }
      // Snapshot of all keys present after this fill, including any left from an earlier login.
      Set hs = mdClassname.keySet();
      mdKeys = (String[]) hs.toArray( new String[ hs.size() ] );

      String[] exeImpls = getExecutionImpl();

      if ( exeImpls != null )
      {
         for ( int i = 0; i < exeImpls.length; i++ )
         {
            String[] arr = Util.split( exeImpls[ i ], ":", 2 );
            exeClassname.put( arr[ 0 ], arr[ 1 ] );
         }
      }
      hs = exeClassname.keySet();
      exeKeys = (String[]) hs.toArray( new String[ hs.size() ] );

      String[] langImpls = getLanguageImpl();

      if ( langImpls != null )
      {
         for ( int i = 0; i < langImpls.length; i++ )
         {
            String[] arr = Util.split( langImpls[ i ], ":", 2 );
            langClassname.put( arr[ 0 ], arr[ 1 ] );
         }
      }
      hs = langClassname.keySet();
      langKeys = (String[]) hs.toArray( new String[ hs.size() ] );

   }

   public void setSession( Thread ht, SessionClient sessClient )
   {
      logger.logInfoMsg( "setSession: Thread = " + ht + ", Session = " + sessClient );
      sessClients.put( ht, sessClient );
   }

   /**
    * Falls back to the default session when the thread has none. It can still return null if no
    * default has been set.
    */
   public SessionClient getSession( Thread ht )
   {
      SessionClient sessClient = (SessionClient) sessClients.get( ht );
      logger.logInfoMsg( "getSession: Thread = " + ht + ", Session = " + sessClient );
      if ( sessClient == null )
      {
         sessClient = getDefaultSessionClient();
         logger.logInfoMsg( "Getting DefaultSessionClient: " + sessClient );
      }
      return sessClient;
   }

   /**
    * Disposes only a session that was registered for this thread; the default session is never
    * disposed here.
    */
   protected void removeSession( Thread ht )
   {
      SessionClient s = (SessionClient) sessClients.remove( ht );
      if (s != null)
        s.dispose();
   }

   /**
    * Throws LoginException API001 when neither a thread session nor a default exists. The exiting
    * log call is skipped on that path.
    */
   public SessionClient getSessionClient()
                                         throws LoginException
   {

      logger.entering();

      SessionClient sessClient = getSession( Thread.currentThread() );

      if ( sessClient == null )
      {
         throw new LoginException( "API001", null );
      }

      logger.exiting();
      return sessClient;
   }

   /**
    * Returns the live table, so changes the caller makes affect session lookups here.
    */
   public Hashtable getSessClients()
   {
      return sessClients;
   }

   /**
    * If the thread has no session of its own, logout is called on the default session.
    * removeSession then finds no entry and disposes nothing.
    */
   public void logoutUser()
   {
      Thread ct = Thread.currentThread();
      SessionClient sessionClient = getSession( ct );

      if ( sessionClient != null )
         sessionClient.logout();
      removeSession( ct );
   }

   /**
    * Each of these three getters requires hbrSession to be set; see the constructor and the init
    * path of authenticateUser.
    */
   public String[] getLanguageImpl()
   {
      logger.entering();

      String[] r = hbrSession.getLanguageImpl();

      logger.exiting();

      return r;
   }

   public String[] getMetadataImpl()
   {
      logger.entering();

      String[] r = hbrSession.getMetadataImpl();

      logger.exiting();

      return r;
   }

   public String[] getExecutionImpl()
   {
      logger.entering();

      String[] r = hbrSession.getExecutionImpl();

      logger.exiting();

      return r;
   }

   /**
    * Static lookups go through getInstance, which creates and configures the singleton if it does
    * not exist yet. An unknown keyword yields null.
    */
   public static String getMDClassname( String keyword )
   {
      return (String) getInstance().mdClassname.get( keyword );
   }

   public static String getExeClassname( String keyword )
   {
      return (String) getInstance().exeClassname.get( keyword );
   }

   public static String getLangClassname( String keyword )
   {
      return (String) getInstance().langClassname.get( keyword );
   }

   /**
    * Returns the internal array itself rather than a copy.
    */
   public static String[] getMDKeys()
   {
      return getInstance().mdKeys;
   }

   public static String[] getLangKeys()
   {
      return getInstance().langKeys;
   }

   public static String[] getExeKeys()
   {
      return getInstance().exeKeys;
   }
   
   public void addPluginTypeData(String className, PluginData pd) {
       
       logger.entering();
       
       hbrSession.addPluginTypeData(className, pd);
       
       logger.exiting();
   }

   public void addConnStatusListener() {
       
       logger.entering();
       
       hbrSession.addConnStatusListener();
       
       logger.exiting();
   }
   
   private boolean isEASLive = false;

    /**
     * Pings the server first, then returns the flag as it stands. The flag changes only through
     * setEASLive.
     */
    public boolean isEASLive() throws ServerConnectException, IOException, LoginException  {
        hbrSession.pingServer();
        return isEASLive;
    }

    public void setEASLive(boolean easLive) {
        this.isEASLive = easLive;
    }
    
    public void syncUsers() {
        logger.entering();
        
        hbrSession.syncUsers();
        
        logger.exiting();
    }
}
