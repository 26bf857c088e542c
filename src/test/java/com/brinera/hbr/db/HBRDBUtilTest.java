package com.brinera.hbr.db;

import static org.junit.Assert.assertTrue;

import com.brinera.hbr.TestRepository;
import com.brinera.hbr.common.ConfigurationManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * P6: HBRDBUtil.main tests the configured connection and lists the rules. A single server runs
 * with HBR_LOCAL_SERVER=true, which creates the cache manager the rule accessors need.
 */
public class HBRDBUtilTest
{
  @Test
  public void mainListsRules() throws Throwable
  {
    System.setProperty("HBR_LOCAL_SERVER", "true");
    TestRepository.create("hbr_dbutil");
    new DBRules(ConfigurationManager.getDefaultPoolName()).createEmptyRule("AllocRule1");

    PrintStream out = System.out;
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    System.setOut(new PrintStream(buf, true));
    try {
      HBRDBUtil.main(new String[0]);
    } finally {
      System.setOut(out);
    }
    assertTrue(buf.toString(), buf.toString().contains("Rule =  AllocRule1"));
  }
}
