/*
 * Runs the thin API against a database repository: init creates a fresh schema, inserts launch
 * rights directly, starts an HBR through the Server subclass, initialises it with one key and
 * migrates the sample repository file into the database. Tests then list objects by key, launch
 * rules and sequences and poll until they complete, export repository XML, move identities, and
 * sweep idle per-user servers. The server, key and EssCube.launchedScripts are shared by every
 * test, so script checks compare list sizes taken before the call. Server exposes getHBRServer so
 * tests can compare the server instances kept per key.
 */
package com.brinera.hbr.api.thin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.brinera.hbr.TestRepository;
import com.brinera.hbr.beans.CoreBean;
import com.essbase.api.datasource.EssCube;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The thin API online: HBR(server, port) and init(key) on a MariaDB repository, which
 * migrateBR fills from samples/hbrrepository.xml; OLAP stand-in sample (Plan1.Plan1).
 */
public class HBROnlineTest
{
  /**
   * Appended to TestRepository.SERVER_URL; init creates it anew on each run.
   */
  static final String DB = "hbr_thin_online";

  static Server hbr;
  static HBRServerKey key;
  /**
   * The text migrateBR returns, checked only for the name calcall.
   */
  static String migration;

  /** Opens the protected server lookup, to see which servers the sweep keeps. */
  static class Server extends HBR
  {
    Server() throws Exception
    {
      super("localhost", "19000");
    }

    /**
     * Returns the server kept for the key's user, so two calls can be compared with assertSame.
     */
    HBRServer server(HBRServerKey k) throws Exception
    {
      return getHBRServer(k);
    }
  }

  static Connection db() throws Exception
  {
    // Each call opens a new connection, which the caller closes.
    return DriverManager.getConnection(TestRepository.SERVER_URL + DB, "hbr", "");
  }

  @BeforeClass
  public static void init() throws Throwable
  {
    TestRepository.create(DB);
    // The thin API's user has the basic role of a planning user, and a migration by a
    // non-administrator leaves launch rights of users out: grant them as an administrator would
    // (rules 1 and 2 at location 2 Planning/localhost/Plan1/Plan1, rule 3 at location 1, sequence 1),
    Connection c = db();
    // Group type 6 and task 2 are fixed in the statement; the loop fills user, object, object type
    // and location.
    PreparedStatement ps = c.prepareStatement("insert into HBRUGObjLink (UserGroupID, UserGroupTypeID, ObjectID,"
        + " ObjectTypeID, LocationID, TaskID) values (?, 6, ?, ?, ?, 2)");
    // and one for a former identity of user1, which the directory reports as moved
    int[][] rights = {{1, 1, 2}, {2, 1, 2}, {3, 1, 1}, {1, 2, 2}, {1, 1, 2}};
    for (int i = 0; i < rights.length; i++) {
      // The first four rows go to admin, the last to the identity that migratesIdentities expects
      // to move.
      ps.setString(1, i < 4 ? "admin" : "native://DN=cn=user1,ou=Users,dc=css?USER");
      ps.setInt(2, rights[i][0]);
      ps.setInt(3, rights[i][1]);
      ps.setInt(4, rights[i][2]);
      ps.executeUpdate();
    }
    c.close();

    hbr = new Server();
    key = new HBRServerKey();
    key.setPlanningUser("admin", "admin", "", -1);
    key.setPluginData("localhost", "11333", "Plan1", "localhost", "admin", "password");
    key.setDatabase("Plan1");
    // The test below checks that this init makes hbr valid and that setPluginData stored the key's
    // plugin data in HBRPluginData.
    hbr.init(key);
    hbr.setPluginData(key);
    String xml = new String(Files.readAllBytes(new File(HBROfflineTest.REPOSITORY).toPath()), "UTF-8");
    migration = hbr.migrateBR(key, xml);
  }

  @Test
  public void initPersistsThePluginDataAndMigratesTheSample() throws Exception
  {
    assertTrue(hbr.isHBRValid());
    assertTrue(migration, migration.indexOf("calcall") >= 0);
    Connection c = db();
    ResultSet rs = c.createStatement().executeQuery(
        "select PlanningServer, PlanningRmiPort, PlanningAppName, OlapServerName from HBRPluginData");
    assertTrue(rs.next());
    // Server, port 11333, application and OLAP server, in the order the key's setPluginData
    // received them.
    assertEquals("localhost/11333/Plan1/localhost",
        rs.getString(1) + "/" + rs.getString(2) + "/" + rs.getString(3) + "/" + rs.getString(4));
    c.close();
  }

  @Test
  public void listsTheRepositoryObjects() throws Exception
  {
    assertEquals("1-233588451,calcall,datacopyrtp", HBROfflineTest.names(hbr.getRules(key)));
    assertEquals("PlanSeq", HBROfflineTest.names(hbr.getSequences(key)));
    assertEquals("AggDim", HBROfflineTest.names(hbr.getMacros(key)));
    assertEquals("Plan1 rules", HBROfflineTest.names(hbr.getProjects(key)));
    assertEquals("CurVersion,Scen", HBROfflineTest.names(hbr.getVariables(key)));
    assertEquals("1-233588451",
        HBROfflineTest.names(hbr.getRules(key, new String[] {"Essbase", "localhost", "Sample", "Basic"})));
  }

  /**
   * Polls every 50 ms up to 200 times, about ten seconds, returning false on timeout; a null calc
   * key fails the assertion first.
   */
  static boolean waitFor(HBRCalcKey calc) throws Exception
  {
    assertNotNull(calc);
    for (int i = 0; i < 200; i++) {
      if (hbr.ruleComplete(key, calc))
        return true;
      Thread.sleep(50);
    }
    return false;
  }

  @Test
  public void launchesValidatesAndSavesTheLaunchValues() throws Exception
  {
    HBRParam[] p = hbr.getRTPs(key, "datacopyrtp");
    HBROfflineTest.param(p, "Scen").launchValue = "Forecast";
    assertTrue(waitFor(hbr.launchRule(key, "datacopyrtp", p)));
    assertEquals("FIX(\"Working\", \"FY24\")\n  DATACOPY Forecast TO \"Forecast\";\nENDFIX",
        HBROfflineTest.lastScript());
    // the launch value is kept as the user's value for the next launch
    assertEquals("Forecast", HBROfflineTest.param(hbr.getRTPs(key, "datacopyrtp"), "Scen").defaultValue);

    int before = EssCube.launchedScripts.size();
    HBRParam[] s = hbr.getSequenceRTPs(key, "PlanSeq");
    HBROfflineTest.param(s, "Scen").launchValue = "Actual";
    HBRCalcKey calc = hbr.launchSequence(key, "PlanSeq", s);
    assertNotNull(calc);
    // Polls without the key and ignores a timeout; the size check below then shows whether both
    // scripts ran.
    for (int i = 0; i < 200 && !hbr.ruleComplete(calc); i++)
      Thread.sleep(50);
    assertEquals(before + 2, EssCube.launchedScripts.size());
    assertTrue(((String) EssCube.launchedScripts.get(before)).indexOf("DATACOPY Actual TO") > 0);

    assertEquals("", hbr.validateRule(key, hbr.getRule(key, "calcall"), new HBRParam[0]));
    // Validation ran the script without adding it to the launched list.
    assertEquals(before + 2, EssCube.launchedScripts.size());
    // the blocking form launches with the key given to init
    assertTrue(hbr.launchRule("Plan1", "calcall", new HBRParam[0]));
    assertEquals("CALC ALL;", HBROfflineTest.lastScript());
  }

  @Test
  public void exportsDependenciesAndSelectedObjects() throws Exception
  {
    ArrayList locations = new ArrayList();
    locations.add(new String[] {"Planning", "localhost", "Plan1", "Plan1"});
    // Exporting by location keeps the rules deployed there and leaves out 1-233588451, which
    // belongs to Sample.Basic.
    String xml = hbr.exportRepo(key, locations);
    assertTrue(xml, xml.indexOf("<name>datacopyrtp</name>") > 0);
    assertTrue(xml, xml.indexOf("<name>1-233588451</name>") < 0);

    // The request maps "RULES" to a list of rule beans; the result maps "MACROS" to the macros
    // those rules use.
    Map req = new HashMap();
    List rules = new ArrayList();
    rules.add(hbr.getRule(key, "1-233588451"));
    req.put("RULES", rules);
    Map deps = hbr.getDependencies(key, req);
    assertEquals("AggDim", HBROfflineTest.names((CoreBean[]) ((List) deps.get("MACROS")).toArray(new CoreBean[0])));
    String selected = hbr.exportSelectedObjs(key, req);
    assertTrue(selected, selected.indexOf("<name>1-233588451</name>") > 0);
  }

  @Test
  public void migratesIdentities() throws Exception
  {
    // another user's server that has compiled a rule, disconnected, leaves this thread without a
    // session
    HBRServerKey other = (HBRServerKey) key.clone();
    other.setPlanningUser("user2", "admin", "", -1);
    hbr.validateRule(other, hbr.getRule(other, "calcall"), new HBRParam[0]);
    hbr.disconnectSession(other);
    hbr.migrateIdentities(key);
    Connection c = db();
    ResultSet rs = c.createStatement().executeQuery("select UserGroupID from HBRUGObjLink where UserGroupID like '%user1%'");
    assertTrue(rs.next());
    // The old identity's row now carries the DN the directory reports, moved from ou=Users to
    // ou=People.
    assertEquals("native://DN=cn=user1,ou=People,dc=css?USER", rs.getString(1));
    c.close();
  }

  @Test
  public void sweepsIdleServersAndDisconnects() throws Exception
  {
    // key's server has been used since init, so the sweep keeps it.
    HBRServer primary = hbr.server(key);
    HBRServerKey other = (HBRServerKey) key.clone();
    other.setPlanningUser("user1", "admin", "", -1);
    // looked up but never accessed: idle since its start
    HBRServer idle = hbr.server(other);
    // The sweep keeps the used server and marks the never-used one bad.
    hbr.checkConnections();
    assertSame(primary, hbr.server(key));
    assertTrue(idle.badConnection());
    // A lookup after the sweep gives a new server for that user.
    HBRServer fresh = hbr.server(other);
    assertNotSame(idle, fresh);

    // Disconnecting marks the current server bad, and the next lookup gives one that works.
    hbr.disconnectSession(other);
    assertTrue(fresh.badConnection());
    assertFalse(hbr.server(other).badConnection());
  }
}
