/*
 * Exercises RegistryManager on a properties-file registry built once per class. It holds a product
 * brp whose Default_HBR is lwa1, a database connection and a db type under it, and two web
 * applications. The first test reads the merged server properties and lists web applications by
 * url. It then updates through updateServerProperties and checks both the merged view and the raw
 * file, showing which keys go to the product, the chosen web application or the connection, and
 * which are dropped. The second test checks that a Default_HBR url matching no web application
 * leaves the product unchanged.
 */
package com.brinera.hbr.registry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.util.HashMap;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Server settings written to the registry stand-in and read back. The registry holds one
 * product with its database connection (no maxconn at first) and two web applications, the first
 * on another host.
 */
public class RegistryManagerTest
{
  private static final File REGISTRY = new File("target/c16/registry.properties").getAbsoluteFile();
  private static final String OTHER_URL = "http://otherhost.example:10080/hbr";
  private static final String LOCAL_URL = "http://localhost:10080/hbr";

  @BeforeClass
  public static void registryUnderTarget() throws Exception
  {
    Properties r = new Properties();
    // Each entry is keyed by an id: id.type gives its kind, id.parent its owner, and id.p.name
    // each of its properties.
    r.setProperty("brp.type", "BUSINESS_RULES_PRODUCT");
    r.setProperty("brp.p.Default_HBR", "lwa1");
    r.setProperty("dbconn.type", "DATABASE_CONN");
    r.setProperty("dbconn.parent", "brp");
    r.setProperty("dbconn.p.jdbcUrl", "jdbc:mysql://127.0.0.1:3306/hbr");
    r.setProperty("dbconn.p.dbName", "hbr");
    r.setProperty("dbconn.p.userName", "hbr");
    r.setProperty("dbconn.p.password", "");
    r.setProperty("dbconn.p.timeout", "60");
    r.setProperty("dbtype.type", "DB_TYPE");
    r.setProperty("dbtype.parent", "dbconn");
    r.setProperty("dbtype.p.dbType", "MYSQL");
    r.setProperty("dbtype.p.jdbcDriver", "com.mysql.cj.jdbc.Driver");
    // a loopback address that is not this host's address: compared, never contacted
    r.setProperty("lwa1.type", "LOGICAL_WEB_APP");
    r.setProperty("lwa1.parent", "brp");
    r.setProperty("lwa1.p.url", OTHER_URL);
    r.setProperty("lwa1.p.host", "127.0.0.2");
    r.setProperty("lwa1.p.css_refresh", "10");
    r.setProperty("lwa2.type", "LOGICAL_WEB_APP");
    r.setProperty("lwa2.parent", "brp");
    r.setProperty("lwa2.p.url", LOCAL_URL);
    r.setProperty("lwa2.p.css_refresh", "20");
    HBRRegistryMigratorTest.write(REGISTRY, r);
    // The file is written before the system property points at it, so the first read finds it
    // complete.
    System.setProperty("hbr.registry.file", REGISTRY.getPath());
  }

  @Test
  public void writesServerPropertiesAndReadsThemBack() throws Exception
  {
    // with no maxconn set, the other database settings are read all the same
    Properties first = RegistryManager.getHBRServerProperties();
    // The connection has no maxconn at this point, yet its timeout of 60 still comes through.
    assertEquals("60", first.getProperty("timeout"));
    // HBR_APP_NAME is not in the file, so the value HBRAPP is supplied by RegistryManager itself.
    assertEquals("HBRAPP", first.getProperty("HBR_APP_NAME"));

    assertEquals("brp", RegistryManager.getBRProduct().getId());
    HashMap lwas = RegistryManager.getAvailableLWA();
    assertEquals(2, lwas.size());
    // getAvailableLWA maps each web application's url to its id.
    assertEquals("lwa1", lwas.get(OTHER_URL));
    assertEquals("lwa2", lwas.get(LOCAL_URL));

    Properties p = new Properties();
    // Default_HBR is passed as a url; the file assertions show it stored on the product as lwa2,
    // the id that owns that url.
    p.setProperty("Default_HBR", LOCAL_URL);
    p.setProperty("css_refresh", "30");
    p.setProperty("maxconn", "25");
    p.setProperty("timeout", "900");
    // HBR.url is passed but not stored: the read-back still gives the connection's jdbcUrl, and
    // the file has no lwa2.p.HBR.url.
    p.setProperty("HBR.url", "jdbc:mysql://127.0.0.1:3306/other");
    RegistryManager.updateServerProperties(p);

    Properties back = RegistryManager.getHBRServerProperties();
    assertEquals("30", back.getProperty("css_refresh"));
    assertEquals(LOCAL_URL, back.getProperty("Default_HBR"));
    assertEquals("25", back.getProperty("maxconn"));
    assertEquals("900", back.getProperty("timeout"));
    assertEquals("jdbc:mysql://127.0.0.1:3306/hbr", back.getProperty("HBR.url"));
    // HBR.dbtype and HBR_IDENTITY_IS_CASESENSITIVE were never written to the file; they appear
    // only in the merged view returned by getHBRServerProperties.
    assertEquals("5", back.getProperty("HBR.dbtype"));
    assertEquals("HBRAPP", back.getProperty("HBR_APP_NAME"));
    assertEquals("false", back.getProperty("HBR_IDENTITY_IS_CASESENSITIVE"));

    Properties file = HBRRegistryMigratorTest.load(REGISTRY);
    assertEquals("lwa2", file.getProperty("brp.p.Default_HBR"));
    // css_refresh went to lwa2, the new default, while lwa1 keeps its 10; maxconn went to dbconn,
    // not to the web application.
    assertEquals("30", file.getProperty("lwa2.p.css_refresh"));
    assertEquals("10", file.getProperty("lwa1.p.css_refresh"));
    assertEquals("25", file.getProperty("dbconn.p.maxconn"));
    assertNull(file.getProperty("lwa2.p.HBR.url"));
    assertNull(file.getProperty("lwa2.p.maxconn"));
  }

  @Test
  public void unknownDefaultUrlLeavesTheProductAlone()
  {
    // Default_HBR is read before the update, so the check holds whichever test runs first.
    String before = RegistryManager.getBRProduct().getPropertyValue("Default_HBR");
    Properties p = new Properties();
    p.setProperty("Default_HBR", "http://nowhere.example:10080/hbr");
    // No web application has this url, so there is no id for it to map to.
    RegistryManager.updateServerProperties(p);
    assertEquals(before, RegistryManager.getBRProduct().getPropertyValue("Default_HBR"));
  }
}
