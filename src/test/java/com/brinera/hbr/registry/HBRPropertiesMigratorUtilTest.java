package com.brinera.hbr.registry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Writer;
import java.lang.reflect.Field;
import java.io.OutputStreamWriter;
import java.util.Properties;

import com.brinera.hbr.TestPrograms;
import com.brinera.hbr.utils.HBRPropertiesMigratorUtil;
import com.brinera.hbr.utils.RegistryXMLPathFinder;

import org.junit.Test;

/**
 * utils.HBRPropertiesMigratorUtil, run as its own process (it ends with System.exit), with
 * its settings as -D options and the registry stand-in's file under target/.
 */
public class HBRPropertiesMigratorUtilTest
{
  private static final File DIR = new File("target/properties-migrator").getAbsoluteFile();

  /**
   * This is static so that run can return the exit code while the tests still use the output as
   * the assertion message; it holds the output of the last run only.
   */
  private static String output;

  /** Runs the program with the given -D settings; returns its exit code, its output in output. */
  private static int run(String[] settings) throws Exception
  {
    int exit = TestPrograms.run(HBRPropertiesMigratorUtil.class, settings, null);
    // TestPrograms.output is copied straight after the run, before another run can replace it.
    output = TestPrograms.output;
    return exit;
  }

  private static File registry(String name)
  {
    // Deleting the file means each test starts with no registry, so the values read later are the
    // ones this run wrote.
    File f = new File(DIR, name);
    f.delete();
    return f;
  }

  @Test
  public void oldVersionCopiesTheServerPropertiesOfTheUpgradeDir() throws Exception
  {
    File upgrade = new File(DIR, "old");
    Properties server = new Properties();
    server.setProperty("HBR.css_refresh", "45");
    HBRRegistryMigratorTest.write(new File(upgrade, "HBRServer.properties"), server);
    File reg = registry("registry-old.properties");

    // The captured output is the failure message, so a non-zero exit shows the program's own
    // report.
    assertEquals(output, 0, run(new String[] { "hbr.registry.file=" + reg, "EPM_ORACLE_HOME=" + DIR,
        "EPM_ORACLE_INSTANCE=" + DIR, "fromVersion=9.3.1", "HBR_UPGRADE_DIR=" + upgrade }));

    Properties r = HBRRegistryMigratorTest.load(reg);
    assertEquals("45", r.getProperty("webapp.p.css_refresh"));
  }

  @Test
  public void version11MergesTheTwoComponentFilesOfTheListing() throws Exception
  {
    // listed paths start with the path finder's own prefix, then host:port
    Field prefix = RegistryXMLPathFinder.class.getDeclaredField("prePath");
    // prePath is private, so its static value is read by reflection; the listed paths and the
    // resource folder below are then built from the same string the finder holds.
    prefix.setAccessible(true);
    String lwaPath = prefix.get(null) + "webhost:10080";
    File upgrade = new File(DIR, "v11");
    File info = new File(upgrade, "info");
    info.mkdirs();
    // The listing names three Component.properties resources: the bare host:port path, the LWA
    // entry under it, and that entry's Db Conn child. Only the last two get files below.
    Writer w = new OutputStreamWriter(new FileOutputStream(new File(info, "listing.xml")), "UTF-8");
    w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<artifactListing>\n"
        + " <resource name=\"Properties\" id=\"Component.properties\" path=\"" + lwaPath + "\"/>\n"
        + " <resource name=\"Properties\" id=\"Component.properties\" path=\"" + lwaPath + "/LWA@webhost:10080\"/>\n"
        + " <resource name=\"Properties\" id=\"Component.properties\" path=\"" + lwaPath + "/LWA@webhost:10080/Db Conn\"/>\n"
        + "</artifactListing>\n");
    w.close();
    // Each component file sits under resource/ followed by its listed path, so each resource's
    // folder mirrors its path attribute.
    File comp = new File(upgrade, "resource" + lwaPath + "/LWA@webhost:10080");
    Properties lwa = new Properties();
    lwa.setProperty("context", "hbr");
    lwa.setProperty("embedded_timeout", "77");
    HBRRegistryMigratorTest.write(new File(comp, "Component (Properties).properties"), lwa);
    Properties db = new Properties();
    db.setProperty("dbJdbcUrl", "jdbc:mysql://127.0.0.1:3306/old");
    db.setProperty("maxconn", "33");
    db.setProperty("timeout", "4444");
    // embedded_timeout is set in both files with different values (77 here, 1 above), so the
    // assertions show which file's value is kept.
    db.setProperty("embedded_timeout", "1");
    HBRRegistryMigratorTest.write(new File(comp, "Db Conn/Component (Properties).properties"), db);
    File reg = registry("registry-11.properties");

    assertEquals(output, 0, run(new String[] { "hbr.registry.file=" + reg, "EPM_ORACLE_HOME=" + DIR,
        "EPM_ORACLE_INSTANCE=" + DIR, "fromVersion=11.1.2.1", "HBR_UPGRADE_DIR=" + upgrade }));

    Properties r = HBRRegistryMigratorTest.load(reg);
    // the web application file wins over the database connection file
    assertEquals("77", r.getProperty("webapp.p.embedded_timeout"));
    assertEquals("33", r.getProperty("dbconn.p.maxconn"));
    assertEquals("4444", r.getProperty("dbconn.p.timeout"));
    // context and dbJdbcUrl from the old files do not reach the web application, and the
    // registry's own jdbcUrl keeps its value.
    assertNull(r.getProperty("webapp.p.context"));
    assertNull(r.getProperty("webapp.p.dbJdbcUrl"));
    assertEquals("jdbc:mysql://127.0.0.1:3306/hbr", r.getProperty("dbconn.p.jdbcUrl"));
  }
}
