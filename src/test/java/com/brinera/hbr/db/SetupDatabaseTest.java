package com.brinera.hbr.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.brinera.hbr.admin.AdminManagerClientTest.bean;
import static com.brinera.hbr.admin.AdminManagerClientTest.rows;

import com.brinera.hbr.TestRepository;
import com.brinera.hbr.common.ConfigurationManager;

import java.io.File;
import java.util.Arrays;
import java.util.Properties;
import java.util.TreeSet;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Schema creation and the version check as an installer runs them: no server configuration
 * loaded, a repository created with the 8-argument setupDatabase, then its version read as
 * DBUtil.main does.
 */
public class SetupDatabaseTest
{
  private static final String DB = "hbr_dbsetup";

  @BeforeClass
  public static void setUp() throws Throwable
  {
    TestRepository.createDatabase(DB);
    File home = new File("target/hbr-home-" + DB).getAbsoluteFile();
    home.mkdirs();
    DBAdminManager.setupDatabase(home.getPath(), 5, TestRepository.SERVER_URL + DB, "PLANAPP", DB,
                                 "hbr", "", "com.mysql.cj.jdbc.Driver");
  }

  /** Every table of SQLGenerator's list, and the first rows. */
  @Test
  public void setupDatabaseCreatesTablesAndFirstRows() throws Exception
  {
    TreeSet tables = new TreeSet(Arrays.asList(rows(DB, "SHOW TABLES").toLowerCase().split(",")));
    TreeSet expected = new TreeSet();
    for (int i = 0; i < SQLGenerator.classes.length; i++) {
      String name = (String) Class.forName("com.brinera.hbr.db." + SQLGenerator.classes[i])
          .getField("tableName").get(null);
      expected.add(name.toLowerCase());
    }
    assertEquals(24, expected.size());
    assertEquals(expected, tables);

    assertEquals("10", rows(DB, "SELECT ConfigValue FROM HBRConfig WHERE ConfigKey = 'DB Version'"));
    assertEquals("PLANAPP", rows(DB, "SELECT ConfigValue FROM HBRConfig WHERE ConfigKey = 'HBR App Name'"));
    assertTrue(Integer.parseInt(rows(DB, "SELECT COUNT(*) FROM HBRRepoObjTypes")) > 0);
    assertTrue(Integer.parseInt(rows(DB, "SELECT COUNT(*) FROM HBRTasks")) > 0);
  }

  /** The version of the repository, and -1 for a database without one. */
  @Test
  public void getHBRDBVersion() throws Exception
  {
    Properties props = DBAdminManager.getConfigProps(bean(DB, 0));
    assertEquals("10", DBUtil.getHBRDBVersion(ConfigurationManager.getPoolName(props), props));

    TestRepository.createDatabase(DB + "_empty");
    props = DBAdminManager.getConfigProps(bean(DB + "_empty", 0));
    assertEquals("-1", DBUtil.getHBRDBVersion(ConfigurationManager.getPoolName(props), props));
  }
}
