/*
 * Exercises the thin API with no repository server: one HBR is initialised once from the sample
 * repository file, and the tests list its rules, sequences, macros, projects and variables, read
 * runtime prompts, launch and validate scripts, and reload the repository from other files.
 * Launched scripts are checked through EssCube.launchedScripts, a list every test appends to, so
 * assertions read its last entry or compare its size before and after a call. The names and param
 * helpers turn beans and prompts into comparable values, and the online test reuses them along
 * with REPOSITORY and lastScript.
 */
package com.brinera.hbr.api.thin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.brinera.hbr.beans.CoreBean;
import com.essbase.api.datasource.EssCube;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The thin API offline: HbrInit on the sample repository file samples/hbrrepository.xml,
 * with the OLAP stand-in's sample (Sample.Basic, Plan1.Plan1; user admin).
 */
public class HBROfflineTest
{
  /**
   * A path relative to the working directory; the online test reads the same file to migrate it.
   */
  static final String REPOSITORY = "samples/hbrrepository.xml";

  /**
   * Shared by every test and set once in init; the refresh test loads the full repository again
   * before it ends, so the other tests see all rules whatever the run order.
   */
  static HBR hbr;
  static HBRServerKey key;

  @BeforeClass
  public static void init() throws Exception
  {
    hbr = new HBR();
    // The last element is the repository file that offline mode reads; the null third element is
    // passed as it stands.
    hbr.HbrInit(new String[] {"admin", "admin", null, "localhost", "Plan1", "localhost", "admin", "password",
        REPOSITORY});
    // Calls that take a server key, such as getMacros and validateRule, use this key, and
    // initWithoutHbrInit starts a second HBR from it.
    key = hbr.getHbrServerKey();
  }

  /**
   * Joins the names in array order with commas, e.g. three rules give
   * "1-233588451,calcall,datacopyrtp"; an empty array gives "".
   */
  static String names(CoreBean[] beans)
  {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < beans.length; i++)
      sb.append(i == 0 ? "" : ",").append(beans[i].getName());
    return sb.toString();
  }

  /**
   * Exact, case-sensitive match on the first prompt with that name; returns null when there is
   * none, so a caller setting launchValue on it would throw.
   */
  static HBRParam param(HBRParam[] params, String name)
  {
    for (int i = 0; i < params.length; i++)
      if (name.equals(params[i].name))
        return params[i];
    return null;
  }

  static String lastScript()
  {
    // Throws if no script was ever launched, so it is only read after a successful launch.
    return (String) EssCube.launchedScripts.get(EssCube.launchedScripts.size() - 1);
  }

  @Test
  public void listsTheRepositoryObjects() throws Exception
  {
    assertTrue(hbr.isHBRValid());
    assertEquals("1-233588451,calcall,datacopyrtp", names(hbr.getRules()));
    // The upper-case name still finds calcall, so rule lookup by name ignores case.
    assertEquals("calcall", hbr.getRule("CALCALL").getName());
    assertEquals("PlanSeq", names(hbr.getSequences()));
    assertEquals("AggDim", names(hbr.getMacros(key)));
    assertEquals("Plan1 rules", names(hbr.getProjects(key)));
    // globals only: Amount and Month belong to rule 1-233588451
    assertEquals("CurVersion,Scen", names(hbr.getVariables(key)));
    // The location array narrows the list to the rules deployed at Sample.Basic.
    assertEquals("1-233588451", names(hbr.getRules(new String[] {"Essbase", "localhost", "Sample", "Basic"})));
  }

  @Test
  public void initWithoutHbrInit() throws Exception
  {
    HBR other = new HBR();
    assertFalse(other.isHBRValid());
    // init with the key of an initialised HBR is enough to make a fresh instance valid.
    other.init(key);
    assertTrue(other.isHBRValid());
  }

  @Test
  public void runtimePromptsOfRulesAndSequences() throws Exception
  {
    HBRParam[] p = hbr.getRTPs("1-233588451");
    assertEquals(2, p.length);
    assertEquals("Amount", p[0].name);
    assertEquals(1, p[0].type);
    assertTrue(p[0].numberLimited);
    assertEquals("100000", p[0].upperLimit);
    assertEquals("Month", p[1].name);
    assertEquals(5, p[1].type);
    assertEquals("Year", p[1].dimension);
    // the execution database is no prompt of a rule
    assertNull(hbr.getRTPs("calcall"));
    assertFalse(hbr.hasRTP("calcall"));
    assertTrue(hbr.hasRTP("datacopyrtp"));

    HBRParam[] s = hbr.getSequenceRTPs("PlanSeq");
    HBRParam scen = param(s, "Scen");
    assertEquals("1", scen.sequencePath);
    assertEquals("Scenario", scen.dimension);
    // Unlike a rule's prompts, the sequence's prompts include execution-database checks, two of
    // them here.
    int execDBs = 0;
    for (int i = 0; i < s.length; i++)
      if (s[i].isExeDBCheck)
        execDBs++;
    assertEquals(2, execDBs);
  }

  @Test
  public void launchesRulesAndASequenceWithTheirLaunchValues() throws Exception
  {
    HBRParam[] p = hbr.getRTPs("datacopyrtp");
    param(p, "Scen").launchValue = "Plan";
    assertTrue(hbr.launchRule("Plan1", "datacopyrtp", p));
    // The launch value Plan is substituted unquoted, while the other members keep their stored
    // values.
    assertEquals("FIX(\"Working\", \"FY24\")\n  DATACOPY Plan TO \"Forecast\";\nENDFIX", lastScript());

    // offline the launch location is not checked: the rule of Sample.Basic compiles for Plan1 too,
    // with its macro expanded
    HBRParam[] b = hbr.getRTPs("1-233588451");
    // Indexes follow the prompt order asserted above: 0 is Amount, 1 is Month.
    b[0].launchValue = "12345";
    b[1].launchValue = "Feb";
    assertTrue(hbr.launchRule("Plan1", "1-233588451", b));
    // Amount 12345 and Month Feb appear in the FIX block, and the trailing CALC DIM line comes
    // from the expanded macro.
    assertEquals("FIX(\"Actual\", Feb)\n  \"Sales\" = 12345;\nENDFIX\nCALC DIM(\"Measures\");", lastScript());

    // The script list is shared, so the sequence is checked against its size here: it adds two
    // scripts, the first with Actual copied and the last CALC ALL.
    int before = EssCube.launchedScripts.size();
    HBRParam[] s = hbr.getSequenceRTPs("PlanSeq");
    param(s, "Scen").launchValue = "Actual";
    assertTrue(hbr.launchSequence("Plan1", "PlanSeq", s));
    assertEquals(before + 2, EssCube.launchedScripts.size());
    assertTrue(((String) EssCube.launchedScripts.get(before)).indexOf("DATACOPY Actual TO") > 0);
    assertEquals("CALC ALL;", lastScript());

    // validation runs the script on the cube without launching it
    assertEquals("", hbr.validateRule(key, hbr.getRule("calcall"), new HBRParam[0]));
    // A null prompt array validates the same as an empty one.
    assertEquals("", hbr.validateRule(key, hbr.getRule("calcall"), null));
    // A value with an unclosed quote makes validation return the error text instead of throwing.
    param(p, "Scen").launchValue = "\"Plan";
    String failure = hbr.validateRule(key, hbr.getRule("datacopyrtp"), p);
    assertTrue(failure, failure.indexOf("quote not closed") > 0);
    // The size is unchanged since the sequence ran, so neither validation launched a script.
    assertEquals(before + 2, EssCube.launchedScripts.size());
  }

  @Test
  public void aPlanningUserListsTheSequences() throws Exception
  {
    // the file's launch rights are the administrator's only; offline they are not checked
    HBR user = new HBR();
    // Same arguments as init but a different user, who can still see the sequence.
    user.HbrInit(new String[] {"jdoe", "jdoe", null, "localhost", "Plan1", "localhost", "admin", "password",
        REPOSITORY});
    assertEquals("PlanSeq", names(user.getSequences()));
    assertEquals("PlanSeq", user.getSequence("PlanSeq").getName());
  }

  @Test
  public void aRuleNameThatIsNotThere() throws Exception
  {
    int before = EssCube.launchedScripts.size();
    assertNull(hbr.getRule("nosuchrule"));
    assertNull(hbr.getRTPs("nosuchrule"));
    assertFalse(hbr.hasRTP("nosuchrule"));
    try {
      // Unknown names fail with an exception whose message starts with the name, and nothing is
      // launched.
      hbr.launchRule("Plan1", "nosuchrule", null);
      fail();
    } catch (Exception e) {
      assertTrue(e.getMessage(), e.getMessage().startsWith("Can not launch rule: nosuchrule"));
    }
    try {
      hbr.launchSequence("Plan1", "nosuchseq", null);
      fail();
    } catch (Exception e) {
      assertTrue(e.getMessage(), e.getMessage().startsWith("Can not launch sequence: nosuchseq"));
    }
    assertEquals(before, EssCube.launchedScripts.size());
  }

  @Test
  public void refreshesFromAnotherFile() throws Exception
  {
    new File("target").mkdirs();
    File f = new File("target/hbr-offline-one-rule.xml");
    String xml = new String(java.nio.file.Files.readAllBytes(new File(REPOSITORY).toPath()), "UTF-8");
    // keep rule calcall only
    int start = xml.indexOf("<Rule>", xml.indexOf("</Rule>"));
    int end = xml.indexOf("</Rules>");
    java.nio.file.Files.write(f.toPath(), (xml.substring(0, start) + xml.substring(end)).getBytes("UTF-8"));
    // Reloading replaces the whole rule set with the file's.
    hbr.refreshRepos(f.getPath());
    assertEquals("calcall", names(hbr.getRules()));
    hbr.refreshRepos(REPOSITORY);
    assertEquals("1-233588451,calcall,datacopyrtp", names(hbr.getRules()));
    // a file that is not there keeps the repository loaded
    hbr.refreshRepos("target/no-such-repository.xml");
    assertEquals("1-233588451,calcall,datacopyrtp", names(hbr.getRules()));
  }
}
