package com.brinera.hbr.plugin.essbase;

import com.brinera.hbr.TestRepository;
import com.brinera.hbr.api.ExecutionManagerClient;
import com.brinera.hbr.api.LanguageManagerClient;
import com.brinera.hbr.api.Macro;
import com.brinera.hbr.api.Rule;
import com.brinera.hbr.api.SeqVariable;
import com.brinera.hbr.api.Sequence;
import com.brinera.hbr.api.SessionClient;
import com.brinera.hbr.api.Variable;
import com.brinera.hbr.beans.ConnectionInfoBean;
import com.brinera.hbr.beans.CoreBean;
import com.brinera.hbr.beans.ExecutableRuleBean;
import com.brinera.hbr.beans.ExecutionStatusBean;
import com.brinera.hbr.beans.RunKeyBean;
import com.brinera.hbr.beans.SequenceItemBean;
import com.brinera.hbr.beans.UserObjAccessFilter;
import com.brinera.hbr.common.ConfigurationManager;
import com.brinera.hbr.core.HBRTasks;
import com.brinera.hbr.core.RepoObjTypes;
import com.brinera.hbr.core.RuleBody;
import com.brinera.hbr.core.UsageType;
import com.brinera.hbr.excp.ExceptionAdapter;
import com.brinera.hbr.excp.ExecutionException;
import com.brinera.hbr.excp.FrameworkException;
import com.brinera.hbr.graphical.GlobalComponent;
import com.brinera.hbr.graphical.MethodComponent;
import com.brinera.hbr.graphical.Node;
import com.brinera.hbr.graphical.OperatorNode;
import com.brinera.hbr.plugin.essbase.calcscript.ParseException;
import com.essbase.api.datasource.EssCube;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.internet.MimeMessage;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * A rule or sequence from the repository compiled into a calc script (EssbaseLanguage) and run on
 * the OLAP stand-in (EssbaseExecution), from the client API in local mode on MariaDB.
 */
public class CompileRunTest
{
  static final String BASIC = "Essbase/localhost/Sample/Basic";
  static final String PLAN = "Essbase/localhost/Plan1/Plan1";
  static final File LAUNCH_LOG = new File("target/compilerun-launch.log");

  static SessionClient client;
  static GreenMail mail;

  @BeforeClass
  public static void setUp() throws Throwable
  {
    TestRepository.create("hbr_compilerun");
    LAUNCH_LOG.delete();
    Properties p = ConfigurationManager.getServerConfigProps();
    p.setProperty("launch_log.filename", LAUNCH_LOG.getPath());
    p.setProperty("launch_log.log_calc_script", "true");
    p.setProperty("launch_log.log_prompt_values", "true");

    mail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
    mail.start();
    System.setProperty("mail.smtp.port", String.valueOf(mail.getSmtp().getPort()));

    client = TestRepository.login();
    // the user's mail settings (in local mode the client's user bean is the session's)
    client.getUser().getUserBean().setEmailAddress("admin@localhost");
    client.getUser().getUserBean().setSMTPHost("127.0.0.1");

    macro("Grow", "{parm1} = {parm1}->\"Actual\" * (1 + {parm2} / 100);\n");
    macro("GrowBoth", "$Grow({parm1}, {parm2})\n$Grow(\"COGS\", {parm2})\n");
    variable("Month", "Member");
    variable("Rate", "Real");
  }

  @AfterClass
  public static void tearDown()
  {
    if (mail != null)
      mail.stop();
  }

  /** A script as a user types it: FIX over a prompt, a macro calling a macro with arguments, IF. */
  @Test
  public void ruleWithMacroAndPromptCompilesAndRuns() throws Exception
  {
    Rule r = scriptRule("GrowSales",
        "/* budget from actuals */\n"
      + "FIX({Month}, \"Budget\")\n"
      + "  $GrowBoth(\"Sales\", 10)\n"
      + "  \"Marketing\" (\n"
      + "    IF (\"Marketing\"->\"Actual\" > 100)\n"
      + "      \"Marketing\" = \"Marketing\"->\"Actual\";\n"
      + "    ENDIF\n"
      + "  )\n"
      + "ENDFIX\n");
    ExecutableRuleBean eb = compile(r, new String[] { "Month", "\"Jan\"" });
    ExecutionManagerClient em = exeMgr(BASIC);
    em.validateRule(eb);
    String script =
        "/* budget from actuals */\n"
      + "FIX(\"Jan\", \"Budget\")\n"
      + "  \"Sales\" = \"Sales\"->\"Actual\" * (1 +   10 / 100);\n"
      + "\n"
      + "\"COGS\" = \"COGS\"->\"Actual\" * (1 +   10 / 100);\n"
      + "\n"
      + "\n"
      + "  \"Marketing\" (\n"
      + "    IF (\"Marketing\"->\"Actual\" > 100)\n"
      + "      \"Marketing\" = \"Marketing\"->\"Actual\";\n"
      + "    ENDIF\n"
      + "  )\n"
      + "ENDFIX\n";
    assertEquals(script, run(em, eb));
    // the parsed rule is kept and rewritten again for the next launch
    assertEquals(script.replaceAll("Jan", "Feb"), run(em, compile(r, new String[] { "Month", "\"Feb\"" })));

    // the launch log holds the script and the prompt value, and the completion mail arrives
    String log = new String(Files.readAllBytes(LAUNCH_LOG.toPath()), "ISO-8859-1");
    assertTrue(log, log.indexOf("FIX(\"Jan\", \"Budget\")") > 0);
    assertTrue(log, log.indexOf("Month:\"Jan\"") > 0);
    MimeMessage m = mailAbout("GrowSales");
    assertEquals("admin@localhost", m.getAllRecipients()[0].toString());
    assertTrue(m.getSubject(), m.getSubject().startsWith("EXE015"));
  }

  /** [[ ]] expressions: a prompt's launch value goes into the expression; a malformed one stays as written. */
  @Test
  public void planningExpressionsTakeLaunchValues() throws Exception
  {
    Rule r = scriptRule("Expressions",
        "\"Sales\" = [[ {Rate} * 2 ]];\n"
      + "\"COGS\" = [[ {Rate} * ]];\n");
    assertEquals(
        "\"Sales\" =  1.5 * 2 ;\n"
      + "\"COGS\" =  {Rate} * ;\n", run(exeMgr(BASIC), compile(r, new String[] { "Rate", "1.5" })));
  }

  /** A launch without a value for a prompt the script needs fails with LAN004 naming the prompt. */
  @Test
  public void missingPromptValueFails() throws Exception
  {
    Rule r = scriptRule("NeedsMonth", "FIX({Month}) CALC DIM(\"Measures\"); ENDFIX\n");
    failsWithLan004(r, new Variable[0], "Month");
    // the prompt sent with no value, in a script and in a [[ ]] expression
    failsWithLan004(r, client.getRuleMgr().getPromptVariablesForLaunch(r.getRuleBean()), "Month");
    Rule x = scriptRule("NeedsRate", "\"Sales\" = [[ {Rate} * 2 ]];\n");
    failsWithLan004(x, client.getRuleMgr().getPromptVariablesForLaunch(x.getRuleBean()), "Rate");
  }

  static void failsWithLan004(Rule r, Variable[] prompts, String prompt)
  {
    for (int i = 0; i < prompts.length; i++)
      prompts[i].setLaunchValue(null);
    try
    {
      languageMgr(BASIC).generateExecutable(r.getRuleBean(), prompts);
      fail("compiled without a launch value");
    }
    catch (ExceptionAdapter ea)
    {
      FrameworkException fe = (FrameworkException) ea.getOriginalException();
      assertEquals("LAN004", fe.getErrorCode());
      assertEquals(prompt, fe.getErrorArgs()[0]);
    }
  }

  /** A syntax error in a rule fails the compile with LAN002 and a ParseException naming its line. */
  @Test
  public void syntaxErrorNamesItsLine() throws Exception
  {
    Rule r = scriptRule("Broken", "FIX(\"Jan\")\n  \"Sales\" = 1;\n  \"COGS\" = = 2;\nENDFIX\n");
    try
    {
      compile(r, new String[0]);
      fail("compiled a script with a syntax error");
    }
    catch (ExceptionAdapter ea)
    {
      FrameworkException fe = (FrameworkException) ea.getOriginalException();
      assertEquals("LAN002", fe.getErrorCode());
      Throwable cause = fe.getDetail().getCause();
      assertTrue(cause instanceof ParseException);
      assertTrue(cause.getMessage(), cause.getMessage().indexOf("line 3") > 0);
    }
  }

  /** A graphical rule goes to the rule language and on to a calc script; shown as text and read back. */
  @Test
  public void graphicalRuleCompiles() throws Exception
  {
    Rule r = client.getRuleMgr().createNewRule("GrowBudget");
    RuleBody body = r.getBody();
    MethodComponent f = GraphicalScriptTest.formula();
    f.getFormulaNodes().add(new OperatorNode("*"));
    f.getFormulaNodes().add(new Node(Node.numberNodeType, "", "1.1"));
    body.addComponent(f);
    r.setBody(body);
    save(r);

    String script = "SET UPDATECALC OFF;\n\"Budget\" (\n  \"Budget\"=\"Actual\"*1.1;\n)\n";
    LanguageManagerClient lm = languageMgr(BASIC);
    String text = lm.ruleToString(r, connection(BASIC));
    assertEquals("/*\ndestination D1={\"Budget\"};\nD1 = {\"Actual\"}*1.1;\n\n\n*/\n" + script, text);
    assertEquals(script, run(exeMgr(BASIC), compile(r, new String[0])));

    // the text reads back as a script rule with that text
    assertEquals(text, lm.stringToRule(text).getBody().toString());
    try
    {
      lm.stringToRule("FIX(\"Jan\"\n");
      fail("read a rule from text with a syntax error");
    }
    catch (ExceptionAdapter ea)
    {
      assertEquals("LAN002", ((FrameworkException) ea.getOriginalException()).getErrorCode());
    }

    // a prompt of a graphical rule built with addComponent is listed for the launch and takes its value
    Rule g = client.getRuleMgr().createNewRule("GrowByRate");
    MethodComponent h = GraphicalScriptTest.formula();
    h.getFormulaNodes().add(new OperatorNode("*"));
    h.getFormulaNodes().add(new Node(Node.numberNodeType, "", "[Rate]"));
    body = g.getBody();
    body.addComponent(h);
    g.setBody(body);
    save(g);
    assertEquals(script.replace("1.1", "((1.1))"), run(exeMgr(BASIC), compile(g, new String[] { "Rate", "1.1" })));
  }

  /** A sequence of two rules runs both, each on its own connection, and reports each step. */
  @Test
  public void sequenceRunsBothRules() throws Exception
  {
    Rule first = scriptRule("CalcBasic", "CALC DIM(\"Measures\");\n");
    Rule second = scriptRule("AggPlan", "AGG(\"Entity\");\n");
    Sequence seq = client.getSeqMgr().createNewSequence("Nightly");
    client.getSeqMgr().addElementToSequence(seq, new SequenceItemBean(first.getRuleBean()));
    client.getSeqMgr().addElementToSequence(seq, new SequenceItemBean(second.getRuleBean()));
    client.getSeqMgr().save(seq);
    grantLaunch(seq.getSequenceBean(), false);

    // each step's execution database (the pseudo prompt with id -1) names its connection
    SeqVariable[] prompts = client.getSeqMgr().getPromptVariablesForLaunch(seq.getSequenceBean(), false, true);
    assertEquals(2, prompts.length);
    prompts[0].getVariable().setLaunchValue(BASIC);
    prompts[1].getVariable().setLaunchValue(PLAN);
    ExecutableRuleBean eb = languageMgr(BASIC).generateExecutable(seq.getSequenceBean(), prompts,
        new ConnectionInfoBean[] { connection(BASIC), connection(PLAN) });

    ExecutionManagerClient em = exeMgr(BASIC);
    int before = EssCube.launchedScripts.size();
    ExecutionStatusBean st = waitFor(em, em.executeRule(eb));
    assertNull(st.getTerminalException());
    assertEquals(2, st.getStepsComplete());
    assertEquals(100, st.getPercentComplete());
    assertEquals(before + 2, EssCube.launchedScripts.size());
    assertEquals("CALC DIM(\"Measures\");\n", EssCube.launchedScripts.get(before));
    assertEquals("AGG(\"Entity\");\n", EssCube.launchedScripts.get(before + 1));
    String log = new String(Files.readAllBytes(LAUNCH_LOG.toPath()), "ISO-8859-1");
    assertTrue(log, log.indexOf(PLAN + ", Nightly:AggPlan(2/2)") > 0);
  }

  /** A rule that may not be launched at the connection is refused before it is compiled. */
  @Test
  public void launchNeedsLaunchAccess() throws Exception
  {
    Rule r = client.getRuleMgr().createNewRule("NoAccess");
    r.setBody(new RuleBody("CALC ALL;\n"));
    client.getRuleMgr().save(r);
    try
    {
      compile(r, new String[0]);
      fail("compiled a rule without launch access");
    }
    catch (ExceptionAdapter ea)
    {
      assertEquals("CORE232", ((FrameworkException) ea.getOriginalException()).getErrorCode());
    }
  }

  /** A script the OLAP server rejects fails validation and the launch; the log and the mail say so. */
  @Test
  public void rejectedScriptFails() throws Exception
  {
    Rule r = scriptRule("BadMonth", "FIX({Month}) CALC DIM(\"Measures\"); ENDFIX\n");
    ExecutableRuleBean eb = compile(r, new String[] { "Month", "\"Jan\"(" });
    ExecutionManagerClient em = exeMgr(BASIC);
    try
    {
      em.validateRule(eb);
      fail("validated a script the server rejects");
    }
    catch (ExecutionException ee)
    {
      assertEquals("EXE004", ee.getErrorCode());
    }
    int before = EssCube.launchedScripts.size();
    ExecutionStatusBean st = waitFor(em, em.executeRule(eb));
    assertEquals("EXE002", ((ExecutionException) st.getTerminalException()).getErrorCode());
    assertEquals(0, st.getStepsComplete());
    assertEquals(before, EssCube.launchedScripts.size());

    String log = new String(Files.readAllBytes(LAUNCH_LOG.toPath()), "ISO-8859-1");
    assertTrue(log, log.indexOf("EXE012") > 0 && log.indexOf("BadMonth") > 0);
    String subject = mailAbout("BadMonth").getSubject();
    assertTrue(subject, subject.startsWith("EXE017"));
  }

  // ---------------------------------------------------------------- helpers

  static void macro(String name, String text)
  {
    Macro m = client.getMacroMgr().createNewMacro(name);
    m.setBody(new RuleBody(text));
    client.getMacroMgr().save(m);
  }

  static void variable(String name, String type)
  {
    Variable v = client.getVarMgr().createNewVariable(name, true);
    v.setLangType(type);
    v.setUsageType(UsageType.PromptAtLaunch.getID());
    client.getVarMgr().save(v);
  }

  static Rule scriptRule(String name, String text)
  {
    Rule r = client.getRuleMgr().createNewRule(name);
    r.setBody(new RuleBody(text));
    save(r);
    return r;
  }

  /** Saves the rule and lets it, and the admin, launch it anywhere. */
  static void save(Rule r)
  {
    client.getRuleMgr().save(r);
    grantLaunch(r.getRuleBean(), true);
  }

  static void grantLaunch(CoreBean object, boolean ruleLocation)
  {
    UserObjAccessFilter f = new UserObjAccessFilter();
    f.setUserGroupID(client.getUser().getID());
    f.setUserGroupTypeID(RepoObjTypes.Users.getID());
    f.setObjectID(object.getId());
    f.setObjectTypeID(object.getObjectType());
    f.setTaskID(HBRTasks.LAUNCH_TASK.getID());
    if (!ruleLocation)
    {
      client.getACMgr().addUserObjAccessFilter(new UserObjAccessFilter[] { f });
      return;
    }
    // the rule's own launch locations are the rows of no user
    UserObjAccessFilter g = (UserObjAccessFilter) f.clone();
    g.setUserGroupID("0");
    g.setUserGroupTypeID(0);
    client.getACMgr().addUserObjAccessFilter(new UserObjAccessFilter[] { f, g });
  }

  static ConnectionInfoBean connection(String location)
  {
    ConnectionInfoBean ci = new ConnectionInfoBean();
    ci.setConnectionStringByUnflattened(location);
    ci.setUserName("admin");
    ci.setPassword("password");
    return ci;
  }

  static LanguageManagerClient languageMgr(String location)
  {
    LanguageManagerClient lm = client.getLangMgr(location);
    lm.setConnectionInfo(connection(location));
    return lm;
  }

  static ExecutionManagerClient exeMgr(String location)
  {
    ExecutionManagerClient em = client.getExeMgr(location);
    em.setConnectionInfo(connection(location));
    return em;
  }

  /** Compiles the rule with the launch values given as name, value pairs, as the launch dialog does. */
  static ExecutableRuleBean compile(Rule r, String[] values)
  {
    Variable[] prompts = client.getRuleMgr().getPromptVariablesForLaunch(r.getRuleBean());
    for (int i = 0; i < prompts.length; i++)
      for (int j = 0; j < values.length; j += 2)
        if (prompts[i].getName().equals(values[j]))
          prompts[i].setLaunchValue(values[j + 1]);
    return languageMgr(BASIC).generateExecutable(r.getRuleBean(), prompts);
  }

  /** Runs the compiled rule and returns the script the OLAP server received. */
  static String run(ExecutionManagerClient em, ExecutableRuleBean eb) throws Exception
  {
    int before = EssCube.launchedScripts.size();
    ExecutionStatusBean st = waitFor(em, em.executeRule(eb));
    assertNull(st.getTerminalException());
    assertEquals(100, st.getPercentComplete());
    assertEquals(before + 1, EssCube.launchedScripts.size());
    return (String) EssCube.launchedScripts.get(before);
  }

  static ExecutionStatusBean waitFor(ExecutionManagerClient em, RunKeyBean key) throws Exception
  {
    ExecutionStatusBean st = em.getExecutionStatus(key);
    for (int i = 0; !st.isComplete() && i < 500; i++)
    {
      Thread.sleep(10);
      st = em.getExecutionStatus(key);
    }
    assertTrue(st.isComplete());
    return st;
  }

  /** Waits for the completion mail whose subject names the rule: it is sent after the run completes. */
  static MimeMessage mailAbout(String name) throws Exception
  {
    for (int i = 0; i < 500; i++)
    {
      MimeMessage[] m = mail.getReceivedMessages();
      for (int j = 0; j < m.length; j++)
        if (m[j].getSubject().indexOf(", " + name + ",") > 0)
          return m[j];
      Thread.sleep(10);
    }
    fail("no mail about " + name);
    return null;
  }
}
