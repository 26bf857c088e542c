package com.brinera.hbr.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brinera.hbr.TestRepository;
import com.brinera.hbr.beans.CoreBean;
import com.brinera.hbr.beans.FilterBean;
import com.brinera.hbr.common.ConfigurationManager;
import com.brinera.hbr.db.DBRules;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * C14: two servers on one repository. This JVM is the first server; a second JVM (OtherServer)
 * adds a rule, and the rule list of this server, read from its loaded cache, shows it once the
 * refresh thread has read the event from HBRCacheEvents.
 */
public class CacheSyncTest
{
  private static final String DB = "hbr_cachesync";
  private static final String RULE = "AddedOnServer2";

  private static boolean listed(DBRules rules) throws Exception
  {
    CoreBean[] beans = rules.getRules(new FilterBean());
    for (int i = 0; i < beans.length; i++) {
      if (RULE.equals(beans[i].getName()))
        return true;
    }
    return false;
  }

  @Test
  public void ruleAddedOnOneServerIsListedOnTheOther() throws Throwable
  {
    System.setProperty("HBR_CACHE_REFRESHRATE", "1500");
    File home = TestRepository.create(DB);
    CacheManager.init();
    String pool = ConfigurationManager.getDefaultPoolName();
    DBRules rules = new DBRules(pool);
    assertEquals(0, rules.getRules(new FilterBean()).length);
    assertTrue(rules.getCache().isLoaded());

    File log = new File("target/cachesync-server2.log").getAbsoluteFile();
    Process other = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
        "-cp", System.getProperty("java.class.path"),
        "-DHBR_HOME=" + home.getPath(),
        OtherServer.class.getName())
        .redirectErrorStream(true).redirectOutput(log).start();
    assertEquals(new String(Files.readAllBytes(log.toPath())), 0, other.waitFor());

    boolean seen = false;
    for (int i = 0; i < 40 && !seen; i++) {
      Thread.sleep(250);
      seen = listed(rules);
    }
    assertTrue("rule added on the other server not listed", seen);
  }

  /** The second server: loads its rule cache, adds the rule, waits until its event is written. */
  public static class OtherServer
  {
    public static void main(String[] args) throws Exception
    {
      ConfigurationManager.initServer(false);
      CacheManager.init();
      DBRules rules = new DBRules(ConfigurationManager.getDefaultPoolName());
      rules.getRules(new FilterBean());
      Thread.sleep((long) (Math.random() * 1500));
      rules.createEmptyRule(RULE);
      java.sql.Connection con = CacheManager.getConnection();
      try {
        java.sql.Statement st = con.createStatement();
        for (int i = 0; i < 40; i++) {
          java.sql.ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM HBRCacheEvents");
          rs.next();
          if (rs.getInt(1) > 0)
            System.exit(0);
          Thread.sleep(250);
        }
      } finally {
        CacheManager.releaseConnection(con);
      }
      System.exit(1);
    }
  }
}
