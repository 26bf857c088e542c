/*
 * Fronts a pool of HBRServer connections keyed by HBRServerKey, choosing a local or remote
 * implementation by reflection according to the static HBR mode held in ConfigurationManager.
 * Callers either construct it with a server and port, which sets mode 2, settles an idle timeout
 * and starts a background thread that periodically calls checkConnections, or construct it empty
 * and call HbrInit, which sets mode 1, initializes offline configuration and caches, resolves the
 * primary server and imports a repository file. Nearly every public operation resolves a server
 * through getHBRServer, brackets the delegated call with startAccess and finishAccess in a finally
 * block, and returns the server's answer. The m_openServers table is shared by the proxies, the
 * sweeper thread, ruleComplete and disconnectSession, and the last three walk or edit it while
 * holding its monitor. The overloads without a key argument reuse the stored hbrServerKey, so init
 * or HbrInit must run before them.
 */
package com.brinera.hbr.api.thin;

import com.brinera.hbr.beans.CoreBean;
import com.brinera.hbr.cache.CacheManager;
import com.brinera.hbr.common.ConfigurationManager;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.excp.ConfigurationException;
import com.brinera.hbr.excp.ExceptionSeverity;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * <code>HBR</code>
 * <p>Wrapper class for the HBRServer.</p>
 */
public class HBR
{
  /**
   * Static, so one logger is shared by all instances; only HbrInit assigns it, so it stays null
   * for instances built through the constructors alone.
   */
  private static HBRLogger logger = null;
  /**
   * The primary server resolved by init; isHBRValid reports on it, and checkConnections never
   * sweeps it even though it also sits in m_openServers.
   */
  private HBRServer hbrServer = null;
  private HBRServerKey hbrServerKey = null;
  /**
   * The server name and port are only stored and returned by the accessors here; HbrInit points
   * its key at localhost instead.
   */
  private String hbr_server     = null;
  private String hbr_port       = null;
  
  /**
   * Idle limit in milliseconds before checkConnections disconnects an unused server; the default
   * is 600000 (ten minutes), and the three-argument constructor replaces it.
   */
  private long m_timeOut            = 1000*60*10; 
  /**
   * Maps each HBRServerKey to its open HBRServer, so lookups depend on the key's equals and
   * hashCode; as a Hashtable it throws NullPointerException for a null key. HbrInit and the
   * three-argument constructor replace it with a new empty table.
   */
  private Hashtable m_openServers = new Hashtable();
  /**
   * Only read and written through setBound and getBound; nothing else in this class consults it.
   */
  private boolean m_bound = false;
  
  /**
   * This constructor starts no sweeper.
   */
  public HBR()
  {
    super();
  }
  
  public HBR(String hbrserver, String hbrport) throws Exception{
    // Passing 0 makes the three-argument constructor take the timeout from server configuration
    // instead.
    this(hbrserver,hbrport,0);
  }
  
  public HBR(String hbrserver, String hbrport, int embedded_timeout) throws Exception{
    super();
    m_openServers = new Hashtable();
    hbr_server = hbrserver;
    hbr_port = hbrport;
    String timeoutStr = "10";
    // Mode 2 is set before the server configuration is loaded; HBR_MODE is static, so the choice
    // also governs every other instance's next getHBRServerImpl call.
    ConfigurationManager.setHBR_MODE(2);
    int timeoutInt = embedded_timeout;
    // The timeout is in minutes; a positive argument is used as given and configuration is not
    // read at all.
    if(timeoutInt <= 0){
     try {
        //embedded_timeout is not set
        ConfigurationManager.initServer(true);
        if(ConfigurationManager.getServerConfigProps() != null){
          // An absent embedded_timeout property yields the default "10".
          timeoutStr = ConfigurationManager.getServerConfigProps().getProperty("embedded_timeout", "10");
        }else{
          timeoutStr = "10";
        }      
        // Any failure here, including a non-numeric property that makes parseInt throw, is caught
        // below and the timeout falls back to 10 minutes; for example embedded_timeout=abc prints
        // the parse error and the value, then uses 10.
        timeoutInt = Integer.parseInt(timeoutStr);
      } catch (Throwable e) {
        System.out.println(e.getMessage());
        System.out.println("HBRServer.properties:embedded_timeout=" + timeoutStr);
        timeoutInt = 10;
      }      
    }    
    CacheManager.init();
    // Minutes to milliseconds, so 10 gives 600000. The product is computed in int before widening
    // to long, so the value must stay at or below 35791 minutes to avoid int overflow.
    m_timeOut = timeoutInt * 1000 * 60 ;
    // The sweep interval is half the idle limit (timeoutInt * 30000 ms, 300000 for 10 minutes), so
    // an idle server is dropped between one and one and a half limits after its last access, e.g.
    // 10 to 15 minutes.
    final long interval = timeoutInt * 500 * 60 ;
    // Each pass sleeps for the interval and then calls checkConnections; catching Throwable keeps
    // one failed pass, or an interrupt during sleep, from ending the loop.
    Thread thread = new Thread(){
      long timeout = interval;
      public void run(){
        while (true){
          try {
            // Periodically drop idle connections
            sleep(timeout);
            checkConnections();
          } catch (Throwable re) {
            re.printStackTrace();
            System.out.println(re.getMessage());
          }
        }
      }
    };
    thread.start();            
  }

  /**
   * Expects at least nine entries in the order main builds them: indices 0 to 2 go to
   * setPlanningUser, 3 to 7 to setPluginData with the fixed second argument "11333", index 4 also
   * becomes the offline application, and index 8 is the repository file to import, or null to skip
   * importing.
   */
  public void HbrInit(String[] credentials) throws Exception{
    // Temp folder below the Windows directory
    String windir = System.getenv( "WINDIR" );
    // WINDIR must be set; when it is absent the concatenation yields the text null followed by
    // \Temp.
    System.setProperty("EPM_ORACLE_HOME", windir+"\\Temp");
    ConfigurationManager.initOffline(true); 
    String reposFile = credentials[8];
    // A fresh table means servers this instance opened earlier are no longer tracked for reuse or
    // sweeping.
    m_openServers = new Hashtable();
    hbrServerKey = new HBRServerKey();
    hbrServerKey.setPlanningUser(credentials[0],credentials[1], credentials[2],-1);
    hbrServerKey.setPluginData(credentials[3],"11333",credentials[4],credentials[5],credentials[6],credentials[7]);
    // The key always targets localhost, whatever the hbr_server field holds.
    hbrServerKey.setServer("localhost");
    hbrServerKey.m_offline_app = credentials[4];
    
    // Failures after this point are printed and rethrown, so the completion message below is
    // not printed. Callers must check isHBRValid themselves.
    try {
      // Mode 1 makes getHBRServerImpl load the local implementation, so it must be set before init
      // below creates the first server.
      ConfigurationManager.setHBR_MODE(1);
      CacheManager.init();      
      CacheManager.setOffline(true);
      // init caches the primary server under hbrServerKey, so the later setPluginData and
      // importXML calls reuse it through getHBRServer while its connection stays good.
      this.init(hbrServerKey);
      //The logger is initialized after the HBR init
      logger = HBRLogger.getLogger(HBR.class.getName());
      // When the server reports a bad connection, plugin data is skipped but the repository import
      // below still runs.
      if (this.isHBRValid()){
        //Setting the plugin data        
        this.setPluginData(hbrServerKey);
        System.out.println("set plugin data.");        
      }else{
        System.out.println("Can not initialize embedded HBR.");
      }
      if(reposFile != null){
        // An import failure reaches the catch below and is rethrown to the caller.
        importXML(reposFile); 
      }  
    } catch (Exception e) {
      e.printStackTrace();
      System.out.println(e.getMessage());
      throw e;
    }    
    System.out.println("Embedded HBR initialized.");
  }
	
	/**
	 * This method is used to refresh the repository
	 *
	 */
	public void refreshRepos(String filePath) {
		// A null path does nothing, and any import error is printed rather than thrown, so callers
		// get no signal whether the refresh succeeded.
		try {
			if (filePath != null)
				importXML(filePath);
		} catch (Exception ex) {
			System.out.println(ex.getMessage());
		}

	}
  
	/**
	 * If getHBRServer throws, the key has already been replaced but hbrServer keeps its previous
	 * value.
	 */
	public void init(HBRServerKey key) throws Exception{
    hbrServerKey = key;
    hbrServer = getHBRServer(key);
  }

  public String getHBRServer(){
    return hbr_server;
  }

  public void setHBRServer(String value){
    hbr_server = value;
  }

  public String getHBRPort(){
    return hbr_port;
  }
  
  public void setHBRPort(String value){
    hbr_port = value;
  }
  
  public boolean isHBRValid(){
    // Checked live on each call: true only after init has set a server whose badConnection() is
    // currently false.
    boolean valid = false;
    if(hbrServer != null){
      if(!hbrServer.badConnection()){
        valid = true;
      }  
    }
    return valid;
  }
  
  public void setPluginData (HBRServerKey hbrkey){
    HBRServer hbrObj = null;

    // Unlike the query proxies, getHBRServer is inside the try, so a failure to resolve the server
    // is also printed to standard error and swallowed.
    try {
      hbrObj = getHBRServer(hbrkey);

      if (hbrObj != null) {
        hbrObj.startAccess();
        hbrObj.setPluginData(hbrkey);
      }
    } catch (Exception exc) {
      System.err.println(exc.getLocalizedMessage());
    } finally {
      if (hbrObj != null) {
        hbrObj.finishAccess();
      }
    }    
  }  
  /**
   * Helper method used as proxy method call
   */
  public void syncUsers(HBRServerKey hbrkey){
    HBRServer hbrObj = null;
    try {
      // Syncs users for the key's application; errors are swallowed the same way as in
      // setPluginData.
      hbrObj = getHBRServer(hbrkey);
      if (hbrObj != null) {
        hbrObj.startAccess();
        hbrObj.syncUsersForApp(hbrkey.getApplication());
      }
    } catch (Exception exc) {
      System.err.println(exc.getLocalizedMessage());
    } finally {
      if (hbrObj != null) {
        hbrObj.finishAccess();
      }
    }
  }
  
  /**
   * Helper method used as proxy method call
   */
  public CoreBean[] getRules() throws Exception{
    // Uses the stored key, so HbrInit or init must have run; with a null key the Hashtable lookup
    // throws NullPointerException.
    return getRules(hbrServerKey);
  }

  /**
   * Helper method used as proxy method call
   */
  public CoreBean[] getRules(HBRServerKey hbrkey) throws Exception{
    HBRServer hbrObj = null;
    CoreBean[] result = null;

    // getHBRServer sits outside the try, so a failure to resolve or create a server propagates
    // without finishAccess; once resolved, finishAccess always follows in finally even when the
    // call throws. The query proxies below share this shape and log to standard error before
    // rethrowing unchanged.
    hbrObj = this.getHBRServer(hbrkey);
    try {
      if (hbrObj != null) {
        hbrObj.startAccess();
        result = hbrObj.getRules();
      }
    } catch (Exception exc) {
      System.err.println(exc.getLocalizedMessage());
      throw exc;
    } finally {
      if (hbrObj != null) {
        hbrObj.finishAccess();
      }
    }
    return result; 
  }
  
  /**
   * Helper method used as proxy method call
   */  
  public CoreBean getRule(String bizRuleName) throws Exception{
    return this.getRule(hbrServerKey, bizRuleName);
  }

  /**
   * Helper method used as proxy method call
   */  
  public CoreBean getRule(HBRServerKey hbrkey, String bizRuleName) throws Exception{    
    HBRServer hbrObj = null;
    CoreBean result = null;

    hbrObj = this.getHBRServer(hbrkey);
    try {
      if (hbrObj != null) {
        hbrObj.startAccess();
        result = hbrObj.getRule(bizRuleName);
      }
    } catch (Exception exc) {
      System.err.println(exc.getLocalizedMessage());
      throw exc;
    } finally {
      if (hbrObj != null) {
        hbrObj.finishAccess();
      }
    }
    return result;    
  }

  /**
   * Helper method used as proxy method call
   */
  public CoreBean[] getRules(String[] locationSpec) throws Exception{ 
    return this.getRules(hbrServerKey, locationSpec);
  }

  /**
   * Helper method used as proxy method call
   */
  public CoreBean[] getRules(HBRServerKey hbrkey, String[] locationSpec) throws Exception{
    HBRServer hbrObj = null;
    CoreBean[] result = null;

    hbrObj = this.getHBRServer(hbrkey);
    try {
      if (hbrObj != null) {
        hbrObj.startAccess();
        // Delegates to the location-based lookup of launchable rules rather than to the server's
        // getRules().
        result = hbrObj.getLaunchableRulesForLocation(locationSpec);
      }
    } catch (Exception exc) {
      System.err.println(exc.getLocalizedMessage());
      throw exc;
    } finally {
      if (hbrObj != null) {
        hbrObj.finishAccess();
      }
    }
    return result; 
  }

  /**
   * Helper method used as proxy method call
   */  
  public CoreBean getBusinessRule(HBRServerKey hbrkey, String bizRuleName,
                                  String[] locationSpec) throws Exception {
    HBRServer hbrObj = null;
    CoreBean result = null;
    hbrObj = this.getHBRServer(hbrkey);
    try {
      if (hbrObj != null) {
        hbrObj.startAccess();
        // Looks up one named rule within the given location.
        result =
            hbrObj.getNamedBusinessRuleForLocation(bizRuleName, locationSpec);
      }
    } catch (Exception exc) {
      System.err.println(exc.getLocalizedMessage());
      throw exc;
    } finally {
      if (hbrObj != null) {
        hbrObj.finishAccess();
      }
    }
    return result;    
  }

  /**
   * Helper method used as proxy method call
   */
  public void migrateIdentities(HBRServerKey hbrkey) throws Exception{
    HBRServer hbrObj = null;
    hbrObj = this.getHBRServer(hbrkey);
    try {
      if (hbrObj != null) {
        hbrObj.startAccess();
        hbrObj.migrateIdentities();
      }
    } catch (Exception exc) {
      System.err.println(exc.getLocalizedMessage());
      throw exc;
    } finally {
      if (hbrObj != null) {
        hbrObj.finishAccess();
      }
    }
  }  
  
/**
   * Helper method used as proxy method call
   */  
  public CoreBean getSequence(String seqName) throws Exception{
    return getSequence(hbrServerKey, seqName);  
  }

  /**
   * Helper method used as proxy method call
   */
  public CoreBean getSequence(HBRServerKey hbrkey, String seqName) throws Exception{
    CoreBean result = null;
    HBRServer hbrObj = null;
    hbrObj = this.getHBRServer(hbrkey);
    try {
      if (hbrObj != null) {
        hbrObj.startAccess();
        // Fetches a single sequence by name through the same access bracket.
        result = hbrObj.getSequence(seqName);
      }
    } catch (Exception exc) {
      System.err.println(exc.getLocalizedMessage());
      throw exc;
    } finally {
      if (hbrObj != null) {
        hbrObj.finishAccess();
      }
    }    
    return result;
  }

  /**
   * Helper method used as proxy method call
   */
  public CoreBean[] getSequences() throws Exception{
    return getSequences(hbrServerKey);
  }
  
  /**
   * Helper method used as proxy method call
   */  
  public CoreBean[] getSequences(HBRServerKey hbrkey) throws Exception{
    CoreBean[] result = null;
    HBRServer hbrObj = null;

    hbrObj = this.getHBRServer(hbrkey);
    try {
      if (hbrObj != null) {
        hbrObj.startAccess();
        result = hbrObj.getSequences();
 
      }
    } catch (Exception exc) {
      System.err.println(exc.getLocalizedMessage());
      throw exc;
    } finally {
      if (hbrObj != null) {
        hbrObj.finishAccess();
      }
    }    
  	return result;
  }

  /**
   * Helper method used as proxy method call
   */
  public CoreBean[] getMacros(HBRServerKey hbrkey) throws Exception{
    CoreBean[] result = null;
    HBRServer hbrObj = null;

    hbrObj = this.getHBRServer(hbrkey);
    try {
      if (hbrObj != null) {
        hbrObj.startAccess();
        result = hbrObj.getMacros();
      }
    } catch (Exception exc) {
      System.err.println(exc.getLocalizedMessage());
      throw exc;
    } finally {
      if (hbrObj != null) {
        hbrObj.finishAccess();
      }
    }    
    return result;    
  }
  
  /**
   * Helper method used as proxy method call
   */  
  public CoreBean[] getProjects(HBRServerKey hbrkey) throws Exception{
    CoreBean[] result = null;
    HBRServer hbrObj = null;

    hbrObj = this.getHBRServer(hbrkey);
    try {
      if (hbrObj != null) {
        hbrObj.startAccess();
        result = hbrObj.getProjects();
      }
    } catch (Exception exc) {
      System.err.println(exc.getLocalizedMessage());
      throw exc;
    } finally {
      if (hbrObj != null) {
        hbrObj.finishAccess();
      }
    }
    return result;
  }

  /**
   * Helper method used as proxy method call
   */  
  public CoreBean[] getVariables(HBRServerKey hbrkey) throws Exception{
    CoreBean[] result = null;
    HBRServer hbrObj = null;
    hbrObj = this.getHBRServer(hbrkey);
    try {
      if (hbrObj != null) {
        hbrObj.startAccess();
        result = hbrObj.getVariables();
      }
    } catch (Exception exc) {
      System.err.println(exc.getLocalizedMessage());
      throw exc;
    } finally {
      if (hbrObj != null) {
        hbrObj.finishAccess();
      }
    }    
    return result;
  }

  /**
   * Helper method used as proxy method call
   */
  public Map getDependencies(HBRServerKey hbrkey, Map beans) throws Exception{
    Map result = null;
    HBRServer hbrObj = null;
    hbrObj = this.getHBRServer(hbrkey);
    try {
      if (hbrObj != null) {
        hbrObj.startAccess();
        // The dependency map is returned exactly as the server produces it.
        result = hbrObj.getDependencies(beans);
      }
    } catch (Exception exc) {
      System.err.println(exc.getLocalizedMessage());
      throw exc;
    } finally {
      if (hbrObj != null) {
        hbrObj.finishAccess();
      }
    }    
    return result;    
  }
  
  /**
   * Helper method used as proxy method call
   */  
  public String exportSelectedObjs(HBRServerKey hbrkey, Map beans) throws Exception{
    String result = null;
    HBRServer hbrObj = null;
    hbrObj = this.getHBRServer(hbrkey);
    try {
      if (hbrObj != null) {
        hbrObj.startAccess();
        // The exported text is returned exactly as the server produces it.
        result = hbrObj.exportSelectedObjs(beans);
      }
    } catch (Exception exc) {
      System.err.println(exc.getLocalizedMessage());
      throw exc;
    } finally {
      if (hbrObj != null) {
        hbrObj.finishAccess();
      }
    }    
    return result;      
  }
  

  public boolean hasRTP (String ruleName) {
    boolean result = false;
    try{
      // True whenever getRTPs returns a non-null array, including an empty one; since
      // getRTPs(String) swallows its own exceptions and returns null, a failed lookup reads as
      // false.
      result = getRTPs(ruleName) != null;
    }catch(Exception ex){
      System.out.println(ex.getMessage());
    }
    return result;
  }
  
/**
   * Helper method used as proxy method call
   */
  public HBRParam[] getRTPs(String bizRuleName) {
    HBRParam[] result = null;
    try{
      // Any exception is printed and swallowed, so a null result covers both a null server answer
      // and a failure.
      result = this.getRTPs(hbrServerKey, bizRuleName);
    }catch(Exception ex){
      System.out.println(ex.getMessage());
    }
    return result;
  }
  
  /**
   * Helper method used as proxy method call
   */
  public HBRParam[] getRTPs(HBRServerKey hbrkey, String bizRuleName) throws Exception{
    HBRParam[] result = null;
    HBRServer hbrObj = null;
    hbrObj = this.getHBRServer(hbrkey);
    try {
      if (hbrObj != null) {
        hbrObj.startAccess();
        result = hbrObj.getRTPs(bizRuleName);
      }
    } catch (Exception exc) {
      System.err.println(exc.getLocalizedMessage());
      System.out.println(exc.getLocalizedMessage());
      throw exc;
    } catch (Throwable e) {
      System.out.println(e.getLocalizedMessage());
      throw new Exception(e.toString());
    } finally {
      if (hbrObj != null) {
        hbrObj.finishAccess();
      }
    }    
    return result;    
  }


  /**
   * Helper method used as proxy method call
   */
  public HBRParam[] getRTPs(CoreBean bizRule) throws Exception {
    return this.getRTPs(hbrServerKey, bizRule);
  }
  
  /**
   * Helper method used as proxy method call
   */
  public HBRParam[] getRTPs(HBRServerKey hbrkey, 
                            CoreBean bizRule) throws Exception{
    HBRParam[] result = null;
    HBRServer hbrObj = null;
    hbrObj = this.getHBRServer(hbrkey);
    try {
      if (hbrObj != null) {
        hbrObj.startAccess();
        // This is the overload getHbrSmartLists and main use to read a rule's parameters.
        result = hbrObj.getRTPs(bizRule);
      }
    } catch (Exception exc) {
      System.err.println(exc.getLocalizedMessage());
      throw exc;
    } finally {
      if (hbrObj != null) {
        hbrObj.finishAccess();
      }
    }  
    return result;    
  }  

  /**
   * Helper method used as proxy method call
   */  
  public HBRParam[] getSequenceRTPs(String seqName) throws Exception {
    return this.getSequenceRTPs(hbrServerKey, seqName);
  }

  /**
   * Helper method used as proxy method call
   */  
  public HBRParam[] getSequenceRTPs(HBRServerKey hbrkey, String seqName) throws Exception{
    HBRParam[] result = null;
    HBRServer hbrObj = null;
    hbrObj = this.getHBRServer(hbrkey);
    try {
      if (hbrObj != null) {
        hbrObj.startAccess();
        // Sequence parameters are looked up by name rather than by bean.
        result = hbrObj.getSequenceRTPs(seqName);
      }
    } catch (Exception exc) {
      System.err.println(exc.getLocalizedMessage());
      throw exc;
    } finally {
      if (hbrObj != null) {
        hbrObj.finishAccess();
      }
    }    
    return result;  
  }

  /**
   * Helper method used as proxy method call
   */
  public HBRParam[] getSequenceRTPs(CoreBean seq) throws Exception {
    return this.getSequenceRTPs(hbrServerKey, seq);
  }

  /**
   * Helper method used as proxy method call
   */
  public HBRParam[] getSequenceRTPs(HBRServerKey hbrkey, 
                            CoreBean seq) throws Exception{
    HBRParam[] result = null;
    HBRServer hbrObj = null;
    hbrObj = this.getHBRServer(hbrkey);
    try {
      if (hbrObj != null) {
        hbrObj.startAccess();
        // Same as the by-name overload, but the server receives the sequence bean itself.
        result = hbrObj.getSequenceRTPs(seq);
      }
    } catch (Exception exc) {
      System.err.println(exc.getLocalizedMessage());
      throw exc;
    } finally {
      if (hbrObj != null) {
        hbrObj.finishAccess();
      }
    }    
    return result;  
  }  

  /**
   * Helper method used as proxy method call
   */
  public String validateRule (HBRServerKey hbrkey, 
                          CoreBean bizRule, 
                          HBRParam[] parameters) throws Exception {
    String result = null;
    HBRServer hbrObj = null;

    hbrObj = this.getHBRServer(hbrkey);
    try {
      if (hbrObj != null) {
        hbrObj.startAccess();
        result = hbrObj.validateRule(bizRule, parameters);
      }
    } catch (Throwable exc) {
      throw new Exception(exc.toString());
    } finally {
      if (hbrObj != null) {
        hbrObj.finishAccess();
      }
    }        
    return result;  
  }
  
  /**
   * Helper method used as proxy method call
   */
  public HBRCalcKey launchRule(HBRServerKey hbrkey, 
                               CoreBean bizRule, 
                               HBRParam[] parameters) throws Exception{
    HBRCalcKey result = null;
    HBRServer hbrObj = null;

    hbrObj = this.getHBRServer(hbrkey);
    try {
      if (hbrObj != null) {
        hbrObj.startAccess();
        // Exceptions pass through unchanged and nothing is logged, unlike the query proxies; the
        // returned HBRCalcKey identifies the calculation for ruleComplete.
        result = hbrObj.launchRule(bizRule, parameters);
      }
    } catch (Exception exc) {
      throw exc;
    } finally {
      if (hbrObj != null) {
        hbrObj.finishAccess();
      }
    }      
    return result;  
  }
 
  /**
   * Helper method used as proxy method call
   */
  public boolean launchRule(String cube,
	                    String bizRuleName, 
	                    HBRParam[] parameters) throws Exception{
    boolean result = false;
    System.err.println("cube:"+cube + " rulename: "+bizRuleName);
    System.err.println("!!!!! test message: cube:"+cube + " rulename: "+bizRuleName);
    try{  
      // The cube becomes the database on the shared stored key, so it stays set for every later
      // call made through hbrServerKey.
      hbrServerKey.setDatabase(cube);
      int retries = 2;
      // Launches by name through the HBRServerKey and String overload; a null calcKey later counts
      // as complete at once.
      HBRCalcKey calcKey = this.launchRule(hbrServerKey,bizRuleName, parameters);
      int cnt = 0;
      Exception ruleException = null;
      // Polls every 500 ms until ruleComplete reports true; the first exception from ruleComplete
      // ends the wait with an exception naming the rule.
      while (result != true && cnt < retries){
      	try{
      	  result = this.ruleComplete(calcKey);
      	}catch(Exception e){
      	  if(e != null){
            throw new Exception("Can not launch business rule: " + bizRuleName );
      	  }
      	  cnt++;
      	  ruleException =e; 
      	}
      	try{
      	  Thread.sleep(500);
      	}catch(InterruptedException e){
      	  //nothing to be done.
      	}
      }     
      if(!result){
        throw new RuntimeException("Network error detected while attempting to run rule: "+bizRuleName 
                                              + ". Exception: "+ruleException);
      }
    }catch(Exception ex){
      // Every failure, including the RuntimeException above and launch errors, is rewrapped as a
      // checked Exception prefixed with the rule name, with no cause attached; e.g. a status
      // failure for calcall reads "Can not launch rule: calcall - Can not launch business rule:
      // calcall".
      throw new Exception("Can not launch rule: " + bizRuleName + " - "+ex.getMessage());
    }
    return result;  
  }

  /**
   * Helper method used as proxy method call
   */
  public HBRCalcKey launchRule(HBRServerKey hbrkey,
  	                       String bizRuleName, 
	                       HBRParam[] parameters) throws Exception{
    HBRCalcKey result = null;
    HBRServer hbrObj = null;

    hbrObj = this.getHBRServer(hbrkey);
    try {
      if (hbrObj != null) {
        hbrObj.startAccess();
        result = hbrObj.launchRule(bizRuleName, parameters);
      }
    } catch (Exception exc) {
      throw exc;
    } finally {
      if (hbrObj != null) {
        hbrObj.finishAccess();
      }
    }      
    return result;  
  }
  


 /**
  * Helper method used as proxy method call
  */
  public boolean launchSequence(String cube, 
 	                       String seqName, 
	                       HBRParam[] parameters) throws Exception{
    boolean result = false;
    System.err.println("cube:"+cube + " rulename: "+ seqName);
    System.err.println("!!!!! test message: cube:"+cube + " rulename: "+ seqName);
    try{  
      // Same flow as the cube-based launchRule, using the sequence launch; the outer message says
      // sequence while the inner one still says business rule.
      hbrServerKey.setDatabase(cube);
      int retries = 2;
      HBRCalcKey calcKey = this.launchSequence(hbrServerKey, seqName, parameters);
      int cnt = 0;
      Exception ruleException = null;
      while (result != true && cnt < retries){
        try{
          result = this.ruleComplete(calcKey);
        }catch(Exception e){
          if(e != null){
            throw new Exception("Can not launch business rule: " + seqName );
          }
          cnt++;
          ruleException =e; 
        }
        try{
          Thread.sleep(500);
        }catch(InterruptedException e){
          //nothing to be done.
        }
      }     
      if(!result){
        throw new RuntimeException("Network error detected while attempting to run rule: "+ seqName 
                                              + ". Exception: "+ruleException);
      }
    }catch(Exception ex){
      throw new Exception("Can not launch sequence: " + seqName + " - "+ex.getMessage());
    }
    return result;  
  }
  
  /**
   * Helper method used as proxy method call
   */
  public HBRCalcKey launchSequence(HBRServerKey hbrkey, 
                                   CoreBean seq, 
                                   HBRParam[] parameters) throws Exception{
    HBRCalcKey result = null;
    HBRServer hbrObj = null;

    hbrObj = this.getHBRServer(hbrkey);
    try {
      if (hbrObj != null) {
        hbrObj.startAccess();
        // Launches from a sequence bean rather than a name; exceptions pass through unchanged.
        result = hbrObj.launchSequence(seq, parameters);
      }
    } catch (Exception exc) {
      throw exc;
    } finally {
      if (hbrObj != null) {
        hbrObj.finishAccess();
      }
    }      
    return result;  
  }
 
  /**
   * Helper method used as proxy method call
   */  
  public HBRCalcKey launchSequence(HBRServerKey hbrkey, 
                    String seqName, 
                    HBRParam[] parameters) throws Exception{
    HBRCalcKey result = null;
    HBRServer hbrObj = null;
    hbrObj = this.getHBRServer(hbrkey);
    try {
      if (hbrObj != null) {
        hbrObj.startAccess();
        result = hbrObj.launchSequence(seqName, parameters);
      }
    } catch (Exception exc) {
      throw exc;
    } finally {
      if (hbrObj != null) {
        hbrObj.finishAccess();
      }
    }      
    return result;  
  }
  
  /**
   * Helper method used as proxy method call
   */ 
  public boolean ruleComplete(HBRCalcKey key) throws Exception{
    // A null key means there is nothing to wait on, so it counts as complete.
    if (key == null){
      return true;
    }
    boolean result = false;
    HBRServer hbrObj  = null;
    // Holding the table's monitor makes checkConnections and disconnectSession wait until the scan
    // ends. Servers match by reference identity of getServerInstance() against key.getServer(),
    // and the first match answers; this overload calls neither setThreadSession nor the access
    // bracket.
    synchronized (m_openServers) {
      Enumeration enumeration = m_openServers.elements();
      boolean found = false;
      while (enumeration.hasMoreElements()) {
        hbrObj = (HBRServer)enumeration.nextElement();
        if (hbrObj.getServerInstance() == key.getServer()){
          found = true;
          result = hbrObj.ruleComplete(key);
          break;
        }
      }
      // If the server that ran the calculation has since been swept or disconnected, no entry
      // matches and the status is reported as unknown.
      if (!found){
        throw new RuntimeException("Status unknown, calculation context no longer available");
      }
    }    
    return result;  
  }

  /**
   * Helper method used as proxy method call
   */ 
  public boolean ruleComplete (HBRServerKey hbrkey, 
                               HBRCalcKey key) throws Exception{
    if (key == null){
      return true;
    }
    boolean result = false;
    HBRServer hbrObj = null;

    // Resolves the server through the key, which may reopen or create one, then queries it inside
    // the usual access bracket.
    hbrObj = this.getHBRServer(hbrkey);
    try {
      if (hbrObj != null) {
        hbrObj.startAccess();
        result = hbrObj.ruleComplete(key);
      }
    } catch (Exception exc) {
      throw exc;
    } finally {
      if (hbrObj != null) {
        hbrObj.finishAccess();
      }
    }      
    return result;  
  }

  /**
   * Helper method used as proxy method call
   */  
  public String migrateBR(HBRServerKey hbrkey, String ruleName) throws Exception{
    // Delegates with null options.
    return migrateBR(hbrkey, ruleName, null);
  }
  
  /**
   * Helper method used as proxy method call
   */
  public String migrateBR(HBRServerKey hbrkey, String ruleName, String[] options) throws Exception{
    String result  = null;
    HBRServer hbrObj = null;
    hbrObj = this.getHBRServer(hbrkey);
    try {
      if (hbrObj != null) {
        // Like the other proxies, this calls startAccess and finishAccess, so the server
        // is marked in use while it runs.
        hbrObj.startAccess();
        result = hbrObj.migrateBR(ruleName, options);
      }
    } catch (Exception exc) {
      throw exc;
    } finally {
      if (hbrObj != null) {
        hbrObj.finishAccess();
      }
    }
    return result;      
  }

  /**
   * Helper method used as proxy method call
   */ 
  public String exportRepo(HBRServerKey hbrkey,
                           ArrayList obj) throws Exception{
    String result = null;
    HBRServer hbrObj = null;
    hbrObj = this.getHBRServer(hbrkey);
    try {
      if (hbrObj != null) {
        hbrObj.startAccess();
        // Exports the given objects through the key's server; exceptions pass through unchanged.
        result = hbrObj.exportRepo(obj);
      }
    } catch (Exception exc) {
      throw exc;
    } finally {
      if (hbrObj != null) {
        hbrObj.finishAccess();
      }
    }
    return result;   
  }
  
  
  /**
   * Same as the keyed exportRepo, but always uses the stored hbrServerKey.
   */
  public String exportRepo (ArrayList obj) throws Exception{
    String result = null;
    HBRServer hbrObj = null;
    hbrObj = this.getHBRServer(hbrServerKey);
    try {
      if (hbrObj != null) {
        hbrObj.startAccess();
        result = hbrObj.exportRepo(obj);
      }
    } catch (Exception exc) {
      throw exc;
    } finally {
      if (hbrObj != null) {
        hbrObj.finishAccess();
      }
    }
    return result;   
  }
  
  /**
   * Uses the stored key's server; HbrInit and refreshRepos call it, and any error propagates
   * unchanged.
   */
  public void importXML(String xmlpath) throws Exception{
    HBRServer hbrObj = null;
    hbrObj = this.getHBRServer(hbrServerKey);
    try {
      if (hbrObj != null) {
        hbrObj.startAccess();
        hbrObj.importXML(xmlpath);
      }
    } catch (Exception exc) {
      throw exc;
    } finally {
      if (hbrObj != null) {
        hbrObj.finishAccess();
      }
    }
  }
  
  /**
   * Returns the HBR server for the specified server,  user/password and application. If one already exists it is returned.
   * @param hbrServerRef
   * @throws Exception
   */
  protected HBRServer getHBRServer(HBRServerKey hbrServerRef) throws Exception 
  {
    // See if there is one in the list.
    HBRServer srv = (HBRServer)m_openServers.get(hbrServerRef);
    // A cached server with a bad connection is replaced under the same key by a freshly built one;
    // a healthy one has setKey called with the caller's key, and checkConnections later removes
    // entries by getKey().
    if (srv != null) {
      if (srv.badConnection()) {
        System.out.println("Dropping //" + hbrServerRef.getServer() + "/" + hbrServerRef.getUser());
        m_openServers.remove(hbrServerRef);
        // If getHBRServerImpl throws here, the bad server has already been removed, so the key has
        // no entry until a later call creates one.
        srv = getHBRServerImpl(hbrServerRef);
        m_openServers.put(hbrServerRef, srv);
      }else{
        srv.setKey(hbrServerRef);
      }
    } else {
      srv = getHBRServerImpl(hbrServerRef);
      m_openServers.put(hbrServerRef, srv);
    }
    // setThreadSession runs on every lookup, cached or new, just before the server is returned.
    srv.setThreadSession();
    return srv;
  }

  /**
   * Internal method to construct a new HBRServer object for either a local connection or for a remote connection,
   * depending on the HBR mode set in the ConfigurationManager.
   * @param hbrServerRef
   * @throws ConfigurationException
   */
  private HBRServer getHBRServerImpl(HBRServerKey hbrServerRef) throws ConfigurationException 
  {
    HBRServer retVal = null;
    Class c = null;
    Class[] param_types = new Class[]{HBRServerKey.class};
    Object[] param_vals = new Object[]{hbrServerRef};
    String clsName      = null;
    
    // HBR_MODE 1 (HbrInit) and 2 (the three-argument constructor) both load the local class; any
    // other value loads the remote one.
    if(ConfigurationManager.HBR_MODE == 1 ||
       ConfigurationManager.HBR_MODE == 2){
      clsName      = "com.brinera.hbr.api.HBRServerLocal";
    }else{
      clsName      = "com.brinera.hbr.api.thin.HBRServerRemote";
    }
    try {
    	// The class is resolved by name at run time and must offer a public constructor taking a
    	// single HBRServerKey.
    	c = Class.forName(clsName);
    	Constructor con = c.getConstructor(param_types);
    	retVal = (HBRServer)con.newInstance(param_vals);
    } catch (NoSuchMethodException e) {
      // Each of the five reflective failures becomes the same SEVERE ConfigurationException with
      // code CORE359, carrying the localized resource text and the class name with the original
      // exception attached; a constructor that throws arrives as InvocationTargetException.
      String[] params = new String[]{ConfigurationManager.getResource("CORE359",Locale.getDefault()),clsName};
      throw new ConfigurationException("CORE359",params, ExceptionSeverity.SEVERE, e);
    } catch (InvocationTargetException e) {
      String[] params = new String[]{ConfigurationManager.getResource("CORE359",Locale.getDefault()),clsName};
      throw new ConfigurationException("CORE359",params, ExceptionSeverity.SEVERE, e);
    } catch (InstantiationException e) {
      String[] params = new String[]{ConfigurationManager.getResource("CORE359",Locale.getDefault()),clsName};
      throw new ConfigurationException("CORE359",params, ExceptionSeverity.SEVERE, e);
    } catch (IllegalAccessException e) {
      String[] params = new String[]{ConfigurationManager.getResource("CORE359",Locale.getDefault()),clsName};
      throw new ConfigurationException("CORE359",params, ExceptionSeverity.SEVERE, e);
    } catch (ClassNotFoundException e) {
      String[] params = new String[]{ConfigurationManager.getResource("CORE359",Locale.getDefault()),clsName};
      throw new ConfigurationException("CORE359",params, ExceptionSeverity.SEVERE, e);
    }
    return retVal;
  }
  
  public HBRServerKey getHbrServerKey(){
    return hbrServerKey;
  }
  
  public void setBound(boolean bound){
    m_bound = bound;
  }
  
  public boolean getBound(){
    return m_bound;
  }
  
  public void checkConnections(){
    ArrayList obsoletes = new ArrayList();
    HBRServer hbrObj = null;
    synchronized (m_openServers) {
      Enumeration enumeration = m_openServers.elements();
      while (enumeration.hasMoreElements()) {
        hbrObj = (HBRServer)enumeration.nextElement();
        // A server is dropped only when it is not the primary hbrServer, inUse() is false and its
        // last access plus m_timeOut is before now; with a 600000 ms limit, a server last touched
        // at time T goes once the clock passes T + 600000.
        if (  hbrObj != hbrServer      &&
              !hbrObj.inUse()          &&
              (hbrObj.getLastAccess() + m_timeOut) < System.currentTimeMillis()){
          System.out.println("deleteing a HBRServer connection");
          // Keys are collected and removed only after the enumeration finishes, so the table is
          // not changed while it is being walked.
          obsoletes.add(hbrObj.getKey());
          hbrObj.disconnect();
        }
      }
      for(int i=0; i<obsoletes.size();i++){
        m_openServers.remove(obsoletes.get(i));
      }
    }
    if (obsoletes.size() > 0){
    	obsoletes.clear();
    }
    
  
  }
  
  public void disconnectSession(HBRServerKey hbrkey){
    synchronized (m_openServers) {
      // Disconnects the key's server if present and removes the entry either way, so an unknown
      // key is a no-op.
      HBRServer hbrObj = (HBRServer)m_openServers.get(hbrkey);
      if (hbrObj!=null) {
        System.out.println("deleteing a HBRServer connection");
        hbrObj.disconnect();
      }  
    	m_openServers.remove(hbrkey);
    }  
  }
  
  /**
   * Gets a List of all the SmartList Names found from all the RTPS from all th Business Rules
   */
  public String[] getHbrSmartLists(HBRServerKey key){
  	// A HashSet collapses duplicates and keeps no order; e.g. rules whose parameters name Months,
  	// "" and Months, Years yield Months and Years, since null and empty names are skipped.
  	Set smartLists = new HashSet();
  	CoreBean[] rules;
		try {
			rules = this.getRules(key);
	  	if(rules != null){
	  		for(int i= 0; i < rules.length ; i++){
	  			HBRParam[] params = getRTPs(key, rules[i]);
	  			if(params != null && params.length > 0){
	  				for(int j = 0; j < params.length; j++){
	  					HBRParam param = params[j];
	  					if(param.getEnumName() != null && param.getEnumName().length() > 0){
	  						smartLists.add(param.getEnumName());
	  					}
	  				}
	  			}
	  		}
	  	}
		} catch (Exception ex) {
			// Any failure stops the scan and is printed, and the names gathered so far are still
			// returned; an empty array means none were found or the first lookup failed.
			ex.printStackTrace();
		}
  	
  	return (String[]) smartLists.toArray(new String[0]);
  
  }
  
  public static void main(String[] args){
  	// Runs the embedded path end to end: HbrInit with nine credentials, look up a rule, read its
  	// parameters, then launch it on a cube and print whether it completed.
  	HBR thinHBR = new HBR();
  	String userName		= "demouser";
  	String password 	= "demouser";
  	String domainName = "123456";
  	String hbrServer	= "demohost";
  	String app 				= "sample2";
  	String cube 			= "demohost";
  	String epmServer 	= "supervisor";
  	String epmPassword = "password";
  	String planningCommonRepos = "c:\\temp\\hbrrepository.xml";
  	try {
  		String[] strParam = {userName, password, domainName, hbrServer, app, cube, epmServer, epmPassword, planningCommonRepos};
  		thinHBR.HbrInit(strParam);
  		CoreBean rule = thinHBR.getRule("calcall");
  		System.out.println("launch rule:" + rule);
  		HBRParam[] paras = thinHBR.getRTPs(rule);
  		if (paras == null){
  		  // launchRule is handed an empty array rather than null when the rule has no parameters.
  		  paras = new HBRParam[0];
  		}
  		HBRServerKey key = thinHBR.getHbrServerKey();
  	  boolean launchResult = thinHBR.launchRule("Plan1", "calcall", paras); 
  		System.out.println("Launch Result: " + launchResult);
		} catch (Exception e) {
			e.printStackTrace();
		}
  }
}
