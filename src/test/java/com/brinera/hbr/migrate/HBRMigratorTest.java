package com.brinera.hbr.migrate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brinera.hbr.TestPrograms;
import com.brinera.hbr.TestRepository;
import com.brinera.hbr.api.SessionClient;
import com.brinera.hbr.beans.AdminBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;

/**
 * With a planning application (the planning stand-in's Plan1): HBRMigrator reads the
 * repository's export under the planning home and converts it, records what the calc-manager
 * import accepted in HSPSYS_HBR2CMGRMIGINFO, and a later run reads those records back (its
 * main, which checks that table).
 */
public class HBRMigratorTest
{
  static final String DB = "hbr_migrator";
  static final File EPM = new File("target/hbr-migrator").getAbsoluteFile();

  @BeforeClass
  public static void setUp() throws Throwable
  {
    TestRepository.create(DB);
    System.setProperty("hbr.planning.db.url", TestRepository.SERVER_URL + DB);
    SessionClient client = TestRepository.login();
    CalcMgrExportTest.fill(client);
    String xml = client.getAdminMgr().exportRepo(new AdminBean());
    new File(EPM, "planning").mkdirs();
    File rules = new File(EPM, "EPMData/planning/HBRrules.xml");
    rules.getParentFile().mkdirs();
    OutputStream out = new FileOutputStream(rules);
    out.write(xml.getBytes("UTF-8"));
    out.close();
    System.setProperty("hbr.planning.home", new File(EPM, "planning").getPath());
  }

  /** The rows of the migration-info table in db, one "name|type|app|plan type|rule" a line, sorted. */
  static String table(String db) throws Exception
  {
    Connection con = DriverManager.getConnection(TestRepository.SERVER_URL + db, "hbr", "");
    try {
      ResultSet rs = con.createStatement().executeQuery("SELECT NAME, OBJECTTYPEID, MIGRATEDTOAPP, MIGRATEDTOPLANTYPE, RULENAME"
          + " FROM HSPSYS_HBR2CMGRMIGINFO ORDER BY NAME, OBJECTTYPEID, MIGRATEDTOAPP");
      StringBuffer rows = new StringBuffer();
      while (rs.next())
        rows.append(rs.getString(1) + "|" + rs.getInt(2) + "|" + rs.getString(3) + "|" + rs.getString(4) + "|"
            + rs.getString(5) + "\n");
      return rows.toString();
    } finally {
      con.close();
    }
  }

  static Document convert(HBRMigrator m) throws Exception
  {
    m.migrateGlobalVariables();
    m.migrateMacros();
    m.migrateRules();
    m.migrateSequences();
    m.migrateProjects();
    StringWriter sw = new StringWriter();
    m.export(sw);
    return CalcMgrExportTest.parse(sw.toString());
  }

  /**
   * A first run without the earlier records converts everything; the status the calc-manager
   * import sends back is recorded (global variables only, one marker row for the OLAP
   * substitution variables); a second run loads those records, so it converts only what was not
   * accepted and refers to the rest.
   */
  @Test
  public void convertsAndRecordsStatus() throws Exception
  {
    HBRMigrator m = new HBRMigrator("Plan1", "Plan1", Locale.ENGLISH);
    m.connect("admin", "password", "Plan1", false);
    CalcMgrExportTest.checkConversion(convert(m));
    m.updateStatus("<status>"
        + "<variable name='Month' status='success'/>"
        + "<variable name='Rate' status='success' application='Plan1' plantype='Plan1' rule='Budget'/>"
        + "<variable name='CurYr' type='essbase' status='success' application='Plan1' plantype='Plan1'/>"
        + "<rule name='Budget' status='success' application='Plan1' plantype='Plan1'/>"
        + "<rule name='Broken' status='error' application='Plan1' plantype='Plan1'/>"
        + "<ruleset name='Nightly' status='success' application='Plan1'/>"
        + "<template name='Grow' status='success' application='Plan1' plantype='Plan1'/>"
        + "<shortcut name='Budget' status='success' application='Plan2' plantype='P1' rule='Budget'/>"
        + "<shortcut name='Budget' status='success' application='Plan3' plantype='P1' rule='Budget'/>"
        + "</status>");
    m.disconnect();
    assertEquals("Budget|1|Plan1|Plan1|\n"
               + "Budget|17|Plan2|P1|BUDGET\n"
               + "Budget|17|Plan3|P1|BUDGET\n"
               + "Grow|5|Plan1|Plan1|\n"
               + "Month|3|||\n"
               + "Nightly|2|Plan1||\n"
               + "Plan1|100|Plan1|Plan1|\n", table(DB));

    HBRMigrator again = new HBRMigrator("Plan1", "Plan1", Locale.ENGLISH);
    again.connect("admin", "password", "Plan1", true);
    // both shortcuts of Budget are read back by name and type
    assertEquals(2, HBRToCalcMgrMigrateInfoCache.getCache("plannPool").getHBRToCalcMgrMigrateInfos("Budget", 17).size());
    Document doc = convert(again);
    again.disconnect();
    String repo = "/migrate/HBRRepo/";
    assertEquals("Broken", CalcMgrExportTest.get(doc, repo + "rules/rule/@name"));
    assertEquals("1", CalcMgrExportTest.get(doc, "count(" + repo + "rules/rule)"));
    assertEquals("0", CalcMgrExportTest.get(doc, "count(" + repo + "templates/template)"));
    assertEquals("Plan1", CalcMgrExportTest.get(doc, repo + "deployobjects/deployobject[@name='Budget']/property[@name='source_application']"));
    assertEquals("Nightly", CalcMgrExportTest.get(doc, repo + "rulesets/ruleset[@name='Outer']/step/@name"));
  }

  /** The main, as the README starts it, on demoApp of the sample under stubs/.../epm. */
  @Test
  public void mainChecksTheTable() throws Exception
  {
    String db = DB + "_main";
    TestRepository.createDatabase(db);
    File epm = new File("stubs/src/main/resources/epm").getAbsoluteFile();
    int exit = TestPrograms.run(HBRMigrator.class, new String[] {
        "hbr.planning.file=" + new File(epm, "planning/hbr-planning-demoApp.txt"),
        "hbr.planning.home=" + new File(epm, "planning"),
        "hbr.planning.db.url=" + TestRepository.SERVER_URL + db}, EPM);
    assertEquals(TestPrograms.output, 0, exit);
    assertEquals("abc|1|demoApp|plan1|\n"
               + "abc|17|app2|plan1|RULE1\n"
               + "abc|17|app3|plan2|RULE2\n"
               + "abc|17|app4|plan3|\n"
               + "abc|17|app5|plan4|\n", table(db));
  }
}
