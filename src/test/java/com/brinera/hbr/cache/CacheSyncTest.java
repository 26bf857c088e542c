package com.brinera.hbr.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brinera.hbr.TestPrograms;
import com.brinera.hbr.TestRepository;
import com.brinera.hbr.beans.CoreBean;
import com.brinera.hbr.beans.FilterBean;
import com.brinera.hbr.cache.event.CacheChangeEvent;
import com.brinera.hbr.cache.event.CacheChangeEventListener;
import com.brinera.hbr.common.ConfigurationManager;
import com.brinera.hbr.db.DBRules;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/**
 * Two servers on one repository. This JVM is the first server; a second JVM (OtherServer)
 * adds rules, and the rule list of this server, read from its loaded cache, shows them once the
 * refresh thread has read their events from HBRCacheEvents. The rules are added 200 ms apart, so
 * some are written in the same second as one of this server's reads. A listener added through
 * CacheManager.getNotifier() hears each add (an event of the second
 * last read may come twice).
 */
public class CacheSyncTest
{
  private static final String DB = "hbr_cachesync";
  private static final String RULE = "AddedOnServer2_";
  private static final int RULES = 8;

  private static int listed(DBRules rules) throws Exception
  {
    CoreBean[] beans = rules.getRules(new FilterBean());
    int n = 0;
    for (int i = 0; i < beans.length; i++) {
      if (beans[i].getName().startsWith(RULE))
        n++;
    }
    return n;
  }

  @Test
  public void rulesAddedOnOneServerAreListedOnTheOther() throws Throwable
  {
    System.setProperty("HBR_CACHE_REFRESHRATE", "1500");
    File home = TestRepository.create(DB);
    CacheManager.init();
    String pool = ConfigurationManager.getDefaultPoolName();
    DBRules rules = new DBRules(pool);
    assertEquals(0, rules.getRules(new FilterBean()).length);
    assertTrue(rules.getCache().isLoaded());
    final Set heard = Collections.synchronizedSet(new HashSet());
    CacheManager.getNotifier().addCacheChangeEventListener(new CacheChangeEventListener() {
      public void changeEventOccured(CacheChangeEvent evt) {
        if (evt.wasCreated())
          heard.add(evt.toString());
      }
    });

    int exit = TestPrograms.run(OtherServer.class, new String[] {"HBR_HOME=" + home.getPath()}, null);
    assertEquals(TestPrograms.output, 0, exit);

    int seen = 0;
    for (int i = 0; i < 40 && seen < RULES; i++) {
      Thread.sleep(250);
      seen = listed(rules);
    }
    assertEquals("rules added on the other server and listed here", RULES, seen);
    assertEquals("adds heard by the listener", RULES, heard.size());
  }

  /** The second server: loads its rule cache, adds the rules, waits until their events are written. */
  public static class OtherServer
  {
    public static void main(String[] args)
    {
      try {
        run();
      } catch (Throwable t) {
        t.printStackTrace();
      }
      System.exit(1);
    }

    private static void run() throws Exception
    {
      ConfigurationManager.initServer(false);
      CacheManager.init();
      DBRules rules = new DBRules(ConfigurationManager.getDefaultPoolName());
      rules.getRules(new FilterBean());
      for (int i = 0; i < RULES; i++) {
        rules.createEmptyRule(RULE + i);
        Thread.sleep(200);
      }
      java.sql.Connection con = CacheManager.getConnection();
      try {
        java.sql.Statement st = con.createStatement();
        for (int i = 0; i < 40; i++) {
          java.sql.ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM HBRCacheEvents");
          rs.next();
          if (rs.getInt(1) >= RULES)
            System.exit(0);
          Thread.sleep(250);
        }
      } finally {
        CacheManager.releaseConnection(con);
      }
    }
  }
}
