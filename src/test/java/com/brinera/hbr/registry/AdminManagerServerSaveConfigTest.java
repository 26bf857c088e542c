/*
 * Checks that AdminManagerServer's main and its saveConfig write database settings to the server
 * properties file under the repository home and to the properties-file registry. It also checks
 * that a home without that file leaves both untouched. The first test sets the registry path and
 * the local-server flag as system properties before creating the repository. It then compares the
 * file main wrote with the sample values, re-saves a non-ASCII catalog, and inspects the registry.
 * The second test runs the program in its own process, so that its non-zero exit does not end the
 * test JVM.
 */
package com.brinera.hbr.registry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brinera.hbr.TestPrograms;
import com.brinera.hbr.TestRepository;
import com.brinera.hbr.beans.PropertiesBean;
import com.brinera.hbr.common.ConfigurationManager;
import com.brinera.hbr.core.AdminManagerServer;

import java.io.File;
import java.util.Properties;

import org.junit.Test;

/** AdminManagerServer's main saves its sample database settings through saveConfig. */
public class AdminManagerServerSaveConfigTest
{
  @Test
  public void savesTheSampleSettingsToTheServerFileAndTheRegistry() throws Throwable
  {
    File registry = new File("target/save-config/registry.properties").getAbsoluteFile();
    registry.getParentFile().mkdirs();
    // The registry file is deleted first, so any key found in it afterwards was written during
    // this test.
    registry.delete();
    System.setProperty("hbr.registry.file", registry.getPath());
    // a single local server: the cache manager starts with its class
    System.setProperty("HBR_LOCAL_SERVER", "true");
    File home = TestRepository.create("hbr_p4_saveconfig");
    // The home is listed before main, so the test can count the one archive file main adds beside
    // the server file.
    String[] before = home.list();

    AdminManagerServer.main(new String[0]);

    Properties server = HBRRegistryMigratorTest.load(new File(home, ConfigurationManager.serverConfigFile));
    assertEquals("1", server.getProperty("HBR.dbtype"));
    // Only the ending is checked, so the JDBC prefix of the URL may vary.
    assertTrue(server.getProperty("HBR.url").endsWith(":sqlserver://dbhost.example:1433"));
    assertEquals(ConfigurationManager.SQLServerDriver, server.getProperty("HBR.driverclass"));
    assertEquals("sa", server.getProperty("HBR.user"));
    assertEquals("HBR", server.getProperty("HBR.catalog"));
    // keys the sample does not hold are kept
    assertEquals("10", server.getProperty("maxconn"));
    // the former file is archived beside it
    assertEquals(before.length + 1, home.list().length);
    // a value past ASCII reads back as it was saved
    PropertiesBean bean = new PropertiesBean();
    bean.setPropNames(new String[] { "HBR.catalog" });
    bean.setPropValues(new String[] { "Caf\u00e9" });
    // saveConfig on a fresh instance writes only HBR.catalog; reading the file back through
    // Properties shows the é survives the write and the reload.
    new AdminManagerServer().saveConfig(bean);
    assertEquals("Caf\u00e9", HBRRegistryMigratorTest.load(new File(home, ConfigurationManager.serverConfigFile)).getProperty("HBR.catalog"));

    // the registry's web application takes no database key; its connection keeps its pool settings
    Properties reg = HBRRegistryMigratorTest.load(registry);
    assertNull(reg.getProperty("webapp.p.HBR.url"));
    assertNull(reg.getProperty("webapp.p.HBR.user"));
    assertNull(reg.getProperty("webapp.p.EDS_Password"));
    assertEquals("jdbc:mysql://127.0.0.1:3306/hbr", reg.getProperty("dbconn.p.jdbcUrl"));
    assertEquals("10", reg.getProperty("dbconn.p.maxconn"));
    assertEquals("60", reg.getProperty("dbconn.p.timeout"));
  }

  @Test
  public void homeWithoutTheServerFileSavesNothing() throws Exception
  {
    File home = new File("target/save-config/empty-home").getAbsoluteFile();
    home.mkdirs();
    File registry = new File("target/save-config/registry-empty.properties").getAbsoluteFile();
    registry.delete();
    // The settings become system properties of a child process. The empty home holds no server
    // file, so the program is expected to exit non-zero.
    int exit = TestPrograms.run(AdminManagerServer.class, new String[] {"HBR_HOME=" + home,
        "hbr.registry.file=" + registry, "HBR_LOCAL_SERVER=true"}, null);
    assertTrue(TestPrograms.output, exit != 0);
    // The home stays empty (no server file and no archive are written), and the registry file is
    // never created.
    assertEquals(0, home.list().length);
    assertFalse(registry.exists());
  }
}
