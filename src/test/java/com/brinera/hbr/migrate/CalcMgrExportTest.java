package com.brinera.hbr.migrate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brinera.hbr.TestRepository;
import com.brinera.hbr.api.AdminManagerClient;
import com.brinera.hbr.api.Macro;
import com.brinera.hbr.api.Project;
import com.brinera.hbr.api.Rule;
import com.brinera.hbr.api.Sequence;
import com.brinera.hbr.api.SessionClient;
import com.brinera.hbr.api.Variable;
import com.brinera.hbr.beans.AdminBean;
import com.brinera.hbr.beans.ConnectionInfoBean;
import com.brinera.hbr.beans.CoreBean;
import com.brinera.hbr.beans.LocationBean;
import com.brinera.hbr.beans.RepositoryListBean;
import com.brinera.hbr.beans.SequenceItemBean;
import com.brinera.hbr.beans.UserObjAccessFilter;
import com.brinera.hbr.core.HBRTasks;
import com.brinera.hbr.core.RuleBody;
import com.brinera.hbr.core.UsageType;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;

/**
 * Without a planning application: the administration client's export "as calc manager"
 * (AdminManagerClient.getExportXML, DBMigrationHelper, HBRMigrator.initNoPlanning with
 * HBRFixResolver on the OLAP stand-in's cube Plan1.Plan1).
 */
public class CalcMgrExportTest
{
  static final String LOCATION = "Planning/localhost/Plan1/Plan1";
  static SessionClient client;

  @BeforeClass
  public static void setUp() throws Throwable
  {
    TestRepository.create("hbr_calcmgr_export");
    client = TestRepository.login();
    fill(client);
  }

  /**
   * The repository both conversions read: macro Grow, global variable Month, rules Budget (FIX over
   * Month, calling Grow) and Broken (a script that does not parse), both launched at LOCATION;
   * sequence Nightly (Budget) nested in sequence Outer, and in Weekly after Budget; project Plan
   * (Budget).
   */
  static void fill(SessionClient c)
  {
    Macro m = c.getMacroMgr().createNewMacro("Grow");
    m.setBody(new RuleBody("{parm1} = {parm1} * 1.1;\n"));
    c.getMacroMgr().save(m);
    Variable v = c.getVarMgr().createNewVariable("Month", true);
    v.setLangType("Member");
    v.setUsageType(UsageType.PromptAtLaunch.getID());
    c.getVarMgr().save(v);
    LocationBean loc = c.getACMgr().addLocation(LOCATION);
    Rule budget = rule(c, "Budget", "FIX({Month})\n$Grow(\"Sales\")\nENDFIX\n", loc);
    rule(c, "Broken", "\"Sales\" = = 2;\n", loc);
    Sequence nightly = c.getSeqMgr().createNewSequence("Nightly");
    c.getSeqMgr().addElementToSequence(nightly, new SequenceItemBean(budget.getRuleBean()));
    c.getSeqMgr().save(nightly);
    Sequence outer = c.getSeqMgr().createNewSequence("Outer");
    c.getSeqMgr().addElementToSequence(outer, new SequenceItemBean(nightly.getSequenceBean()));
    c.getSeqMgr().save(outer);
    Sequence weekly = c.getSeqMgr().createNewSequence("Weekly");
    c.getSeqMgr().addElementToSequence(weekly, new SequenceItemBean(budget.getRuleBean()));
    c.getSeqMgr().addElementToSequence(weekly, new SequenceItemBean(nightly.getSequenceBean()));
    c.getSeqMgr().save(weekly);
    Project p = c.getProjMgr().createNewProject("Plan");
    c.getProjMgr().addToProject(p, budget.getRuleBean());
    c.getProjMgr().save(p);
  }

  /** A script rule launched at the location (an access row of no user). */
  static Rule rule(SessionClient c, String name, String script, LocationBean loc)
  {
    Rule r = c.getRuleMgr().createNewRule(name);
    r.setBody(new RuleBody(script));
    c.getRuleMgr().save(r);
    UserObjAccessFilter f = new UserObjAccessFilter();
    f.setUserGroupID("0");
    f.setUserGroupTypeID(0);
    f.setObjectID(r.getRuleBean().getId());
    f.setObjectTypeID(r.getRuleBean().getObjectType());
    f.setTaskID(HBRTasks.LAUNCH_TASK.getID());
    f.setLocationID(loc.getLocID());
    c.getACMgr().addUserObjAccessFilter(new UserObjAccessFilter[] { f });
    return r;
  }

  static Document parse(String xml) throws Exception
  {
    assertTrue(xml, xml.indexOf("<migrate") >= 0);
    return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
  }

  static String get(Document doc, String xpath) throws Exception
  {
    return (String) XPathFactory.newInstance().newXPath().evaluate(xpath, doc, XPathConstants.STRING);
  }

  /**
   * Each object of fill is in the HBRRepo part, placed at the planning application and plan type,
   * with the macro call in Budget turned into a template call; the rule that does not parse is kept
   * as written and is the one entry of the status part.
   */
  static void checkConversion(Document doc) throws Exception
  {
    String repo = "/migrate/HBRRepo/";
    assertEquals("Month", get(doc, repo + "variables/variable/@name"));
    assertEquals("Plan1", get(doc, repo + "templates/template[@name='Grow']/@application"));
    assertEquals("Plan1", get(doc, repo + "templates/template[@name='Grow']/@plantype"));
    String budget = get(doc, repo + "rules/rule[@name='Budget']/script");
    assertTrue(budget, budget.indexOf("%Template(name:=\"Grow\",application:=\"Plan1\",plantype:=\"Plan1\"") > 0);
    assertEquals("Plan1", get(doc, repo + "rules/rule[@name='Budget']/property[@name='application']"));
    assertEquals("\"Sales\" = = 2;\n", get(doc, repo + "rules/rule[@name='Broken']/script"));
    assertEquals("rule", get(doc, repo + "rulesets/ruleset[@name='Nightly']/step/@type"));
    assertEquals("ruleset", get(doc, repo + "rulesets/ruleset[@name='Outer']/step/@type"));
    // the Nightly step in Weekly does not take the launch plan type of the Budget step before it
    assertEquals("Plan1", get(doc, repo + "rulesets/ruleset[@name='Weekly']/step[1]/property[@name='launch_plantype']"));
    assertEquals("0", get(doc, "count(" + repo + "rulesets/ruleset[@name='Weekly']/step[2]/property[@name='launch_plantype'])"));
    assertEquals("Budget", get(doc, repo + "folders/folder[@name='Plan']/folderitem/@name"));

    assertEquals("1", get(doc, "count(/migrate/status/*/*)"));
    assertEquals("warning", get(doc, "/migrate/status/rules/rule[@name='Broken']/@type"));
  }

  /** The outer sequence is listed first, so the nested one is converted on the way. */
  @Test
  public void exportsAsCalcMgr() throws Exception
  {
    AdminManagerClient admin = client.getAdminMgr();
    AdminBean ab = new AdminBean();
    RepositoryListBean list = admin.connectToRepos(ab);
    CoreBean[] seqs = list.getSequences();
    assertEquals(3, seqs.length);
    if (seqs[0].getName().equals("Nightly"))
      list.setSequences(new CoreBean[] { seqs[1], seqs[2], seqs[0] });
    ab.setAsCalcMgr(true);
    ConnectionInfoBean ci = new ConnectionInfoBean();
    ci.setConnectionStringByUnflattened("Essbase/localhost/Plan1/Plan1");
    ci.setUserName("admin");
    ci.setPassword("password");
    ab.setConnectInfo(ci);
    checkConversion(parse(admin.getExportXML(ab, list)));
  }
}
