/*
 * Checks that HBRRegistryMigrator.main, given a folder, copies that folder's HBRServer.properties
 * into the registry file. Pool settings go to the database connection and other settings to the
 * web application, while database and web-application keys are left out. The registry path is set
 * once per class as a system property, before any test runs. load and write are helpers that the
 * other registry tests also use to read and create properties files.
 */
package com.brinera.hbr.registry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.brinera.hbr.excp.ExceptionAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

/** HBRRegistryMigrator &lt;dir&gt; copies a server properties file into the registry stand-in. */
public class HBRRegistryMigratorTest
{
  private static final File DIR = new File("target/registry-migrator").getAbsoluteFile();
  private static final File REGISTRY = new File(DIR, "registry.properties");

  @BeforeClass
  public static void registryUnderTarget() throws Exception
  {
    DIR.mkdirs();
    // The file is deleted so that nothing left by an earlier run is read back as this run's
    // result.
    REGISTRY.delete();
    System.setProperty("hbr.registry.file", REGISTRY.getPath());
  }

  static Properties load(File f) throws Exception
  {
    Properties p = new Properties();
    InputStream in = new FileInputStream(f);
    p.load(in);
    in.close();
    return p;
  }

  public static void write(File f, Properties p) throws Exception
  {
    // Creates the parent folders, so callers can write into directory trees that do not exist yet,
    // such as the upgrade folders in the other tests.
    f.getParentFile().mkdirs();
    OutputStream out = new FileOutputStream(f);
    // Properties.store writes ISO 8859-1 with unicode escapes, which load reads back, so values
    // past ASCII round-trip between write and load.
    p.store(out, null);
    out.close();
  }

  @Test
  public void copiesServerPropertiesWithoutDatabaseAndWebAppKeys() throws Exception
  {
    File old = new File(DIR, "old");
    Properties server = new Properties();
    server.setProperty("HBR.dbtype", "5");
    server.setProperty("HBR.url", "jdbc:mysql://127.0.0.1:3306/old");
    server.setProperty("HBR.user", "olduser");
    server.setProperty("HBR.password", "");
    server.setProperty("HBR.catalog", "old");
    server.setProperty("HBR.css_refresh", "45");
    server.setProperty("launch_log.filename", "launch.log");
    server.setProperty("host", "oldhost");
    server.setProperty("port", "8080");
    server.setProperty("maxconn", "33");
    server.setProperty("timeout", "4444");
    write(new File(old, "HBRServer.properties"), server);

    HBRRegistryMigrator.main(new String[] { old.getPath() });

    // the sample registry: web application "webapp" with database connection "dbconn"
    Properties reg = load(REGISTRY);
    assertEquals("45", reg.getProperty("webapp.p.css_refresh"));
    assertEquals("launch.log", reg.getProperty("webapp.p.launch_log.filename"));
    assertEquals("33", reg.getProperty("dbconn.p.maxconn"));
    assertEquals("4444", reg.getProperty("dbconn.p.timeout"));
    // database and web-application keys are not copied: the web app keeps its own url
    assertEquals("http://localhost:10080/hbr", reg.getProperty("webapp.p.url"));
    assertEquals("jdbc:mysql://127.0.0.1:3306/hbr", reg.getProperty("dbconn.p.jdbcUrl"));
    assertNull(reg.getProperty("webapp.p.user"));
    assertNull(reg.getProperty("webapp.p.catalog"));
    assertNull(reg.getProperty("webapp.p.host"));
    assertNull(reg.getProperty("webapp.p.port"));
    assertNull(reg.getProperty("webapp.p.maxconn"));
  }

  @Test
  public void folderWithoutThePropertiesFileChangesNothing() throws Exception
  {
    File empty = new File(DIR, "empty");
    empty.mkdirs();
    // Taken before the call, so an unchanged modification time shows the registry was not
    // rewritten; File.lastModified gives 0 when the file does not exist yet, and then 0 must still
    // hold afterwards.
    long before = REGISTRY.lastModified();
    try {
      // main is expected to throw ExceptionAdapter; any other exception propagates and fails the
      // test.
      HBRRegistryMigrator.main(new String[] { empty.getPath() });
      fail("a folder without HBRServer.properties was accepted");
    } catch (ExceptionAdapter e) {
      // UTIL005 names the missing file
    }
    assertEquals(before, REGISTRY.lastModified());
  }
}
