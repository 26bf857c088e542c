/*
 * Runs the administration jobs against a real MariaDB repository, named by the DB constant, that
 * TestRepository builds once for the class. Connection tests and schema creation go through
 * AdminManagerServer with settings beans from AdminManagerClientTest.bean. The upgrade test
 * creates a second database and checks that the upgrade changes only that one. Both tests share
 * the server repository, so any change to its version row is undone before the test ends.
 */
package com.brinera.hbr.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import static com.brinera.hbr.admin.AdminManagerClientTest.bean;
import static com.brinera.hbr.admin.AdminManagerClientTest.rows;
import static com.brinera.hbr.admin.AdminManagerClientTest.sql;

import com.brinera.hbr.TestRepository;
import com.brinera.hbr.cache.CacheManager;
import com.brinera.hbr.core.AdminManagerServer;
import com.brinera.hbr.excp.ExceptionAdapter;
import com.brinera.hbr.excp.FrameworkException;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * On MariaDB: test connection and create schema through AdminManagerServer with the settings
 * bean the administration client sends, upgrade schema through DBAdminManager.upgradeDatabase.
 */
public class AdminRepositoryTest
{
  private static final String DB = "hbr_admin";
  private static final String OTHER = "hbr_admin_other";
  private static final String VERSION = "SELECT ConfigValue FROM HBRConfig WHERE ConfigKey = 'DB Version'";
  /**
   * One parameterized statement; the sql helper binds the single value passed in its Object array
   * to the placeholder.
   */
  private static final String[] SET_VERSION = { "UPDATE HBRConfig SET ConfigValue = ? WHERE ConfigKey = 'DB Version'" };
  private static File home;

  @BeforeClass
  public static void setUp() throws Throwable
  {
    home = TestRepository.create(DB);
    CacheManager.init();
  }

  @Test
  public void testConnection() throws Exception
  {
    AdminManagerServer admin = new AdminManagerServer();
    // For an existing database, testConnection returns a non-empty string.
    assertTrue(admin.testConnection(bean(DB, 0)).length() > 0);
    try {
      admin.testConnection(bean("hbr_no_such_db", 0));
      fail("connected to a database that is not there");
    } catch (ExceptionAdapter e) {
      // A failure reaches the caller wrapped twice: the ExceptionAdapter carries a
      // FrameworkException with code CORE158, and the cause of that exception's detail is a
      // FrameworkException with code DB014.
      FrameworkException core = (FrameworkException) e.getOriginalException();
      assertEquals("CORE158", core.getErrorCode());
      assertEquals("DB014", ((FrameworkException) core.getDetail().getCause()).getErrorCode());
    }
  }

  /** Creates a second repository, marks it version 9 and upgrades it to 10. */
  @Test
  public void createAndUpgradeSchema() throws Throwable
  {
    TestRepository.createDatabase(OTHER);
    new AdminManagerServer().createSchema(bean(OTHER, 0));
    // 24 is the full table count that SetupDatabaseTest also expects from SQLGenerator's table
    // list.
    assertEquals("24", rows(OTHER, "SELECT COUNT(*) FROM information_schema.tables WHERE table_schema = '"
                                   + OTHER + "'"));
    assertEquals("10", rows(OTHER, VERSION));

    sql(OTHER, SET_VERSION, new Object[] { "9" });
    // Lowering the server repository to 9 as well means the check that it stays at 9 would fail if
    // the upgrade reached it.
    sql(DB, SET_VERSION, new Object[] { "9" });
    try {
      // The last argument, "9", matches the version both databases now hold. The URL and database
      // name point only at OTHER.
      DBAdminManager.upgradeDatabase(home.getPath(), 5, TestRepository.SERVER_URL + OTHER, "HBRAPP", OTHER,
                                     "hbr", "", "9");
      assertEquals("10", rows(OTHER, VERSION));
      // the server's own repository is left alone
      assertEquals("9", rows(DB, VERSION));
    } finally {
      // Restored in finally, so the shared repository reads version 10 even if an assertion fails.
      sql(DB, SET_VERSION, new Object[] { "10" });
    }
  }
}
