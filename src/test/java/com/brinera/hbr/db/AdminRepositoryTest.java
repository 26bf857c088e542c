package com.brinera.hbr.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.brinera.hbr.TestRepository;
import com.brinera.hbr.beans.AdminBean;
import com.brinera.hbr.cache.CacheManager;
import com.brinera.hbr.common.HtmUtils;
import com.brinera.hbr.core.AdminManagerServer;
import com.brinera.hbr.excp.ExceptionAdapter;
import com.brinera.hbr.excp.FrameworkException;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * C13 on MariaDB: test connection and create schema through AdminManagerServer with the settings
 * bean the administration client sends, upgrade schema through DBAdminManager.upgradeDatabase.
 */
public class AdminRepositoryTest
{
  private static final String DB = "hbr_admin";
  private static final String OTHER = "hbr_admin_other";
  private static File home;

  @BeforeClass
  public static void setUp() throws Throwable
  {
    home = TestRepository.create(DB);
    CacheManager.init();
  }

  private static AdminBean bean(String dbName) throws Exception
  {
    AdminBean admin = new AdminBean();
    admin.setDbType(5);
    admin.setDbServerName("127.0.0.1");
    admin.setPort("3306");
    admin.setDbName(dbName);
    admin.setUserName("hbr");
    admin.setPassword(HtmUtils.encryptUnicodePassword(""));
    return admin;
  }

  private static String query(String db, String sql) throws Exception
  {
    Connection con = DriverManager.getConnection(TestRepository.SERVER_URL + db, "hbr", "");
    try {
      Statement st = con.createStatement();
      if (!sql.toUpperCase().startsWith("SELECT")) {
        st.executeUpdate(sql);
        return null;
      }
      ResultSet rs = st.executeQuery(sql);
      return rs.next() ? rs.getString(1) : null;
    } finally {
      con.close();
    }
  }

  @Test
  public void testConnection() throws Exception
  {
    AdminManagerServer admin = new AdminManagerServer();
    assertTrue(admin.testConnection(bean(DB)).length() > 0);
    try {
      admin.testConnection(bean("hbr_no_such_db"));
      fail("connected to a database that is not there");
    } catch (ExceptionAdapter e) {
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
    new AdminManagerServer().createSchema(bean(OTHER));
    assertEquals("24", query(OTHER, "SELECT COUNT(*) FROM information_schema.tables WHERE table_schema = '"
                                   + OTHER + "'"));
    assertEquals("10", query(OTHER, "SELECT ConfigValue FROM HBRConfig WHERE ConfigKey = 'DB Version'"));

    query(OTHER, "UPDATE HBRConfig SET ConfigValue = '9' WHERE ConfigKey = 'DB Version'");
    query(DB, "UPDATE HBRConfig SET ConfigValue = '9' WHERE ConfigKey = 'DB Version'");
    try {
      DBAdminManager.upgradeDatabase(home.getPath(), 5, TestRepository.SERVER_URL + OTHER, "HBRAPP", OTHER,
                                     "hbr", "", "9");
      assertEquals("10", query(OTHER, "SELECT ConfigValue FROM HBRConfig WHERE ConfigKey = 'DB Version'"));
      // the server's own repository is left alone
      assertEquals("9", query(DB, "SELECT ConfigValue FROM HBRConfig WHERE ConfigKey = 'DB Version'"));
    } finally {
      query(DB, "UPDATE HBRConfig SET ConfigValue = '10' WHERE ConfigKey = 'DB Version'");
    }
  }
}
