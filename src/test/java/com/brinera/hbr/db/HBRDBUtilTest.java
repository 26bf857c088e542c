package com.brinera.hbr.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brinera.hbr.TestPrograms;
import com.brinera.hbr.TestRepository;
import com.brinera.hbr.common.ConfigurationManager;
import com.brinera.hbr.cache.CacheManager;

import java.io.File;

import org.junit.Test;

/**
 * HBRDBUtil.main, run in its own JVM as a user runs it, tests the configured connection,
 * lists the rules and ends. A single server runs with HBR_LOCAL_SERVER=true, which creates the
 * cache manager the rule accessors need.
 */
public class HBRDBUtilTest
{
  @Test
  public void mainListsRulesAndEnds() throws Throwable
  {
    File home = TestRepository.create("hbr_dbutil");
    CacheManager.init();
    new DBRules(ConfigurationManager.getDefaultPoolName()).createEmptyRule("AllocRule1");

    // fails if it is still running after it listed the rules
    int exit = TestPrograms.run(HBRDBUtil.class, new String[] {"HBR_HOME=" + home.getPath(), "HBR_LOCAL_SERVER=true"}, null);
    String out = TestPrograms.output;
    assertEquals(out, 0, exit);
    assertTrue(out, out.contains("Rule =  AllocRule1"));
  }
}
