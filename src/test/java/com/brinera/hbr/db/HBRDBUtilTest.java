package com.brinera.hbr.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brinera.hbr.TestRepository;
import com.brinera.hbr.common.ConfigurationManager;
import com.brinera.hbr.cache.CacheManager;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * P6: HBRDBUtil.main, run in its own JVM as a user runs it, tests the configured connection,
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

    File log = new File("target/hbrdbutil.log").getAbsoluteFile();
    Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
        "-cp", System.getProperty("java.class.path"),
        "-DHBR_HOME=" + home.getPath(), "-DHBR_LOCAL_SERVER=true",
        HBRDBUtil.class.getName())
        .redirectErrorStream(true).redirectOutput(log).start();
    boolean ended = p.waitFor(60, TimeUnit.SECONDS);
    if (!ended)
      p.destroyForcibly();
    String out = new String(Files.readAllBytes(log.toPath()));
    assertTrue("still running after it listed the rules: " + out, ended);
    assertEquals(out, 0, p.exitValue());
    assertTrue(out, out.contains("Rule =  AllocRule1"));
  }
}
