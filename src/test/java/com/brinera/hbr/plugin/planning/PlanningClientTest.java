/*
 * Exercises the planning plugin end to end. setUp writes a pipe-delimited data file for
 * application PlnA and points the hbr.planning.file property at it, starts the bean server with
 * the number that the RMI row also carries, opens a local admin session and registers the two
 * plugin rows. The tests then browse metadata, evaluate member selections, disconnect and
 * reconnect, reject an unknown application, and compile and run a rule and a two-step sequence.
 * Every connection goes through connection(), and run() clears EssCube.launchedScripts first and
 * returns what the cube received. All tests share the static client and the data file, and the
 * rules and sequence they save stay in the repository under distinct names.
 */
package com.brinera.hbr.plugin.planning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.brinera.css.CSSSystem;
import com.brinera.hbr.TestRepository;
import com.brinera.hbr.api.ClientSessionManager;
import com.brinera.hbr.api.ExecutionManagerClient;
import com.brinera.hbr.api.LanguageManagerClient;
import com.brinera.hbr.api.MetadataManagerClient;
import com.brinera.hbr.api.Rule;
import com.brinera.hbr.api.RuleManagerClient;
import com.brinera.hbr.api.SeqVariable;
import com.brinera.hbr.api.Sequence;
import com.brinera.hbr.api.SequenceManagerClient;
import com.brinera.hbr.api.SessionClient;
import com.brinera.hbr.api.Variable;
import com.brinera.hbr.beans.ConnectionInfoBean;
import com.brinera.hbr.beans.ExecutableRuleBean;
import com.brinera.hbr.beans.ExecutionStatusBean;
import com.brinera.hbr.beans.PluginData;
import com.brinera.hbr.beans.RunKeyBean;
import com.brinera.hbr.beans.SequenceItemBean;
import com.brinera.hbr.beans.SessionBean;
import com.brinera.hbr.beans.UserObjAccessFilter;
import com.brinera.hbr.cache.CacheManager;
import com.brinera.hbr.core.HBRTasks;
import com.brinera.hbr.core.MetadataElement;
import com.brinera.hbr.core.RepoObjTypes;
import com.brinera.hbr.core.RuleBody;
import com.brinera.hbr.core.SessionManager;
import com.brinera.hbr.excp.ConnectionException;
import com.brinera.hbr.excp.ExceptionAdapter;
import com.brinera.planning.HspBeanFactoryServer;
import com.essbase.api.datasource.EssCube;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The planning plugin through the client API in local mode: a planning application PlnA (the
 * planning stand-in, data written here) whose plan type Plan1 keeps its data in the OLAP stand-in's
 * Plan1.Plan1; the session's plugin data name it as the code does (RMI and APP rows, the APP row
 * mapping PlnA to the OLAP application Plan1).
 */
public class PlanningClientTest
{
  /**
   * Location given as plugin, server, planning application and plan type; it is both the metadata
   * key and the launch value for location prompts.
   */
  private static final String LOCATION = "Planning/localhost/PlnA/Plan1";

  private static SessionClient client;

  @BeforeClass
  public static void setUp() throws Throwable
  {
    // Each row of this file starts with its record kind and then the application; fields are
    // separated by pipes.
    File data = new File("target/hbr-planning-client.txt").getAbsoluteFile();
    data.getParentFile().mkdirs();
    FileWriter w = new FileWriter(data);
    // Member rows give dimension, name, parent and an optional alias pair, so Q1 carries
    // Default=Quarter 1, which the browse test reads back. The uservalue row sets MyEntity to
    // North for admin, which the rule test expects inside its FIX.
    w.write("app|PlnA|OLAP_SERVER=localhost|OLAP_APPLICATION=Plan1|OLAP_USERNAME=admin|OLAP_PASSWORD=password\n"
        + "plantype|PlnA|1|Plan1|Plan1|0\n"
        + "aliastable|PlnA|Default\n"
        + "dimension|PlnA|1|Account|dense|1|\n"
        + "dimension|PlnA|2|Period|dense|1|\n"
        + "dimension|PlnA|3|Entity|sparse|1|\n"
        + "member|PlnA|Account|Net Income||\n"
        + "member|PlnA|Period|YearTotal||\n"
        + "member|PlnA|Period|Q1|YearTotal|Default=Quarter 1\n"
        + "member|PlnA|Period|Jan|Q1|\n" + "member|PlnA|Period|Feb|Q1|\n" + "member|PlnA|Period|Mar|Q1|\n"
        + "member|PlnA|Period|Q2|YearTotal|\n"
        + "member|PlnA|Period|Apr|Q2|\n" + "member|PlnA|Period|May|Q2|\n" + "member|PlnA|Period|Jun|Q2|\n"
        + "member|PlnA|Entity|Total Entity||\n"
        + "member|PlnA|Entity|North|Total Entity|\n" + "member|PlnA|Entity|South|Total Entity|\n"
        + "smartlist|PlnA|2|Status\n"
        + "entry|PlnA|Status|1|Open|Open for input\n" + "entry|PlnA|Status|2|Closed|\n"
        + "uservar|PlnA|1|MyEntity|Entity\n"
        + "uservalue|PlnA|MyEntity|admin|North\n");
    w.close();
    System.setProperty("hbr.planning.file", data.getPath());

    TestRepository.create("hbr_plnclient");
    // The same number appears in the RMI plugin row below.
    HspBeanFactoryServer.start(11401);
    CacheManager.init(true);

    Map credentials = new HashMap();
    credentials.put("username", "admin");
    credentials.put("password", "password");
    SessionBean bean = new SessionBean();
    bean.setUserName("admin");
    bean.setPassword("password");
    bean.setEasAdmin(true);
    // The token comes from authenticating the same credentials, and local mode is switched on
    // before the session manager instance is taken.
    bean.setToken(CSSSystem.getInstance().getCSSAPI().authenticate(credentials).getToken());
    ClientSessionManager.setLocal(true);
    ClientSessionManager csm = ClientSessionManager.getInstance();
    client = csm.authenticateUser(bean, true, false);

    // The RMI row gives the host and number of the bean server started above; the APP row maps
    // PlnA on localhost to the OLAP application Plan1 with the admin credentials.
    csm.addPluginTypeData("Planning", pluginData(new String[] { "RMI", "localhost", "11401" }));
    csm.addPluginTypeData("Planning",
        pluginData(new String[] { "APP", "localhost", "PlnA", "localhost", "admin", "password", "Plan1" }));
  }

  private static PluginData pluginData(String[] row)
  {
    PluginData pd = new PluginData();
    pd.setObject(row);
    return pd;
  }

  /**
   * Makes a new bean from the slash-separated location and passes it to updateUserConnect on the
   * shared client before returning it, so each caller gets its own bean.
   */
  private static ConnectionInfoBean connection(String location)
  {
    ConnectionInfoBean cib = new ConnectionInfoBean();
    cib.setConnectionStringByUnflattened(location);
    client.updateUserConnect(cib);
    return cib;
  }

  /**
   * Returns the names in array order for list comparison; an empty array gives an empty array.
   */
  private static String[] names(MetadataElement[] elements)
  {
    String[] names = new String[elements.length];
    for (int i = 0; i < names.length; i++)
      names[i] = elements[i].getName();
    return names;
  }

  /** Grants the admin launch access to the object everywhere, and the object itself everywhere. */
  private static void grantLaunch(int objectId, RepoObjTypes type)
  {
    UserObjAccessFilter user = new UserObjAccessFilter();
    user.setUserGroupID("admin");
    user.setUserGroupTypeID(RepoObjTypes.Users.getID());
    user.setObjectID(objectId);
    user.setObjectTypeID(type.getID());
    user.setLocationID(UserObjAccessFilter.ALL_LOCATIONS);
    user.setTaskID(HBRTasks.LAUNCH_TASK.getID());
    // The clone keeps the object, type, location and task, so the two filters differ only in their
    // user-group fields.
    UserObjAccessFilter object = (UserObjAccessFilter) user.clone();
    object.setUserGroupID("0");
    object.setUserGroupTypeID(0);
    client.getACMgr().addUserObjAccessFilter(new UserObjAccessFilter[] { user, object });
  }

  private static Rule saveRule(String name, String text)
  {
    RuleManagerClient rm = client.getRuleMgr();
    Rule rule = rm.createNewRule(name);
    rule.setBody(new RuleBody(text));
    rm.save(rule);
    grantLaunch(rule.getID(), RepoObjTypes.Rules);
    return rule;
  }

  /** Runs the executable at LOCATION and returns the scripts the OLAP stand-in was given. */
  private static String[] run(ExecutableRuleBean exec) throws Exception
  {
    // launchedScripts is static and shared, so it is cleared first so that only this run's scripts
    // are returned.
    EssCube.launchedScripts.clear();
    ExecutionManagerClient em = client.getExeMgr(LOCATION);
    em.connect(connection(LOCATION));
    RunKeyBean key = em.executeRule(exec);
    ExecutionStatusBean status = em.getExecutionStatus(key);
    // Polls every 100 ms at most 100 times, about ten seconds in all; a run still incomplete after
    // that fails the assertion below.
    for (int i = 0; i < 100 && !status.isComplete(); i++)
    {
      Thread.sleep(100);
      status = em.getExecutionStatus(key);
    }
    assertTrue(status.isComplete());
    // A run that completes with a terminal exception also fails the test.
    assertNull(status.getTerminalException());
    return (String[]) EssCube.launchedScripts.toArray(new String[0]);
  }

  @Test
  public void browsesPlanTypesDimensionsMembersAndSmartLists() throws Exception
  {
    MetadataManagerClient md = client.getMetadataMgr("Planning");
    ConnectionInfoBean cib = connection(LOCATION);
    md.connect(cib);
    // The connected root is the plan type; its parent is the application, and the application's
    // parent is the server.
    MetadataElement planType = md.getConnectedRootElement(LOCATION);
    MetadataElement app = planType.getParent();
    assertEquals("PlnA", app.getName());
    assertEquals(Arrays.asList(new String[] { "localhost" }), Arrays.asList(names(md.getChildren(null, "Schema"))));
    assertEquals(Arrays.asList(new String[] { "Plan1" }), Arrays.asList(names(md.getChildren(app, "Schema"))));

    MetadataElement[] dims = md.getChildren(planType, "Schema");
    assertEquals(Arrays.asList(new String[] { "Account", "Period", "Entity" }), Arrays.asList(names(dims)));
    // The storage type is compared ignoring case because the data file writes it in lower case.
    assertTrue("sparse".equalsIgnoreCase((String) dims[2].getProperty("Storage Type")));
    MetadataElement[] top = md.getChildren(dims[1], "Schema");
    assertEquals(Arrays.asList(new String[] { "YearTotal" }), Arrays.asList(names(top)));
    MetadataElement[] quarters = md.getChildren(top[0], "Schema");
    assertEquals(Arrays.asList(new String[] { "Q1", "Q2" }), Arrays.asList(names(quarters)));
    assertEquals("Quarter 1", quarters[0].getProperty("__HBR__ALIAS__Default"));
    // a page of members is the page asked for, and the whole list is still whole after one
    assertEquals(Arrays.asList(new String[] { "Q2" }), Arrays.asList(names(md.getChildren(top[0], "Schema", 1, 1))));
    assertEquals(Arrays.asList(new String[] { "Feb" }), Arrays.asList(names(md.getChildren(quarters[0], "Schema", 1, 1))));
    // Asked after a paged call, the full list still has all three months.
    assertEquals(3, md.getChildren(quarters[0], "Schema").length);
    MetadataElement[] vars = md.getChildren(planType, "Substitution Variable");
    // Variables are listed per level: CurYr at the plan type, and CurrentYear at the server, two
    // levels up.
    assertEquals(Arrays.asList(new String[] { "CurYr" }), Arrays.asList(names(vars)));
    assertEquals("FY24", vars[0].getProperty("Value"));
    assertEquals(0, md.getChildren(planType, "Calc Script").length);
    assertEquals(Arrays.asList(new String[] { "CurrentYear" }),
        Arrays.asList(names(md.getChildren(app.getParent(), "Substitution Variable"))));

    assertTrue(md.enumsAreSupported(cib));
    // The smart list Status from the data file is reached by name as an element whose children
    // have the type Enum.
    MetadataElement status = md.getEnumElement(cib, "Status");
    assertEquals(Arrays.asList(new String[] { "Enum" }), Arrays.asList(status.getChildrenTypes()));
    MetadataElement[] entries = md.getChildren(status, "Enum");
    assertEquals(Arrays.asList(new String[] { "Open", "Closed" }), Arrays.asList(names(entries)));
    assertEquals("Open for input", entries[0].getProperty("Enum Display Label"));
    // The enum value comes back as an Integer: Closed has value 2 from its entry row.
    assertEquals(new Integer(2), entries[1].getProperty("Enum value"));
    // an entry has no children of its own, whatever enumeration was built after it
    assertEquals(0, entries[0].getChildrenTypes().length);
  }

  @Test
  public void evaluatesMemberSelectionsThroughThePlanningBean() throws Exception
  {
    MetadataManagerClient md = client.getMetadataMgr("Planning");
    md.connect(connection(LOCATION));
    // Member names may be given without quotes; the results come back quoted, in outline order.
    assertEquals(Arrays.asList(new String[] { "\"Jan\"", "\"Feb\"", "\"Mar\"" }),
        Arrays.asList(md.memberSelection(LOCATION, "@CHILDREN(Q1)", "", "Period")));
    // Feb is left out of Q1 and its descendants.
    assertEquals(Arrays.asList(new String[] { "\"Q1\"", "\"Jan\"", "\"Mar\"" }),
        Arrays.asList(md.memberSelection(LOCATION, "@IDESCENDANTS(Q1)", "Feb", "Period")));
    assertEquals(Arrays.asList(new String[] { "\"Jan\"", "\"Mar\"" }),
        Arrays.asList(md.memberIntersection(LOCATION, "@DESCENDANTS(YearTotal)", "@CHILDREN(Q1)", "Feb", "Period")));
    assertTrue(md.validateMemberSelect(LOCATION, "Members", "@CHILDREN(Q1)", "", "", "Period"));

    // without a connected root the bean is fetched over RMI
    md.refresh();
    assertEquals(Arrays.asList(new String[] { "\"Apr\"", "\"May\"", "\"Jun\"" }),
        Arrays.asList(md.memberSelection(LOCATION, "@CHILDREN(Q2)", "", "Period")));
  }

  @Test
  public void disconnectDropsTheServersRoots() throws Exception
  {
    // Works on the implementation object taken from the current thread's session rather than on
    // the client wrapper, because disconnect is given an element.
    PlanningMetadata pm = (PlanningMetadata) SessionManager.getInstance().getSession(Thread.currentThread())
        .getMetadataForImpl(PlanningMetadata.class.getName());
    pm.connect(connection(LOCATION));
    // Two parents up from the plan type: first the application, then the server.
    MetadataElement server = pm.getConnectedRootElement(LOCATION).getParent().getParent();
    // Disconnecting the server drops the roots under it, so the lookup below must throw.
    pm.disconnect(server);
    try
    {
      pm.getConnectedRootElement(LOCATION);
      fail("root still connected");
    }
    catch (ExceptionAdapter e)
    {
      // CORE147
    }
    // Connecting again restores the root, so the disconnect does not block later connects.
    pm.connect(connection(LOCATION));
    assertEquals("Plan1", pm.getConnectedRootElement(LOCATION).getName());
  }

  @Test
  public void aPlanningApplicationThatIsNotThereIsNotConnected() throws Exception
  {
    MetadataManagerClient md = client.getMetadataMgr("Planning");
    try
    {
      // An application missing from the data file fails with CONN101, thrown as a
      // ConnectionException and not wrapped.
      md.connect(connection("Planning/localhost/NoApp/Plan1"));
      fail("connected to a missing application");
    }
    catch (ConnectionException e)
    {
      assertEquals("CONN101", e.getErrorCode());
    }
    try
    {
      // The language manager reports the missing mapping inside a wrapped exception whose message
      // carries CONN008.
      client.getLangMgr("Planning/localhost/NoApp/Plan1").connect(connection("Planning/localhost/NoApp/Plan1"));
      fail("mapped a missing application");
    }
    catch (ExceptionAdapter e)
    {
      assertTrue(e.getMessage(), e.getMessage().indexOf("CONN008") >= 0);
    }
    // a new session's metadata refuses the missing application again on the next try
    PlanningMetadata fresh = new PlanningMetadata();
    // Two tries on a new instance check that a failed attempt does not make the next one pass.
    for (int i = 0; i < 2; i++)
    {
      try
      {
        fresh.connect(connection("Planning/localhost/NoApp/Plan1"));
        fail("connected to a missing application, try " + i);
      }
      catch (ConnectionException e)
      {
        assertEquals("CONN101", e.getErrorCode());
      }
    }
  }

  @Test
  public void compilesAndRunsARuleAtAPlanningLocation() throws Exception
  {
    // [[UserVariable("MyEntity")]] is replaced by the admin's value from the uservalue row, North,
    // as the expected script shows.
    Rule rule = saveRule("PlnRule", "FIX([[UserVariable(\"MyEntity\")]], \"Plan\")\nCALC DIM(\"Account\");\nENDFIX");
    Variable[] vars = client.getRuleMgr().getPromptVariablesForLaunch(rule.getRuleBean());
    // Prompts with ID -1 take the launch location; the other prompts are left unchanged.
    for (int i = 0; i < vars.length; i++)
      if (vars[i].getID() == -1)
        vars[i].setLaunchValue(LOCATION);
    LanguageManagerClient lm = client.getLangMgr(LOCATION);
    lm.connect(connection(LOCATION));
    // The executable is generated from the saved rule and launched, and exactly one script is
    // expected.
    String[] scripts = run(lm.generateExecutable(rule.getRuleBean(), vars));
    assertEquals(Arrays.asList(new String[] { "FIX(\"North\", \"Plan\")\nCALC DIM(\"Account\");\nENDFIX" }),
        Arrays.asList(scripts));
  }

  @Test
  public void compilesAndRunsASequenceOfStepsAtPlanningLocations() throws Exception
  {
    Rule first = saveRule("PlnStep1", "CALC DIM(\"Period\");");
    // [[IChildren(Q2)]] expands to Q2 followed by its children, quoted and joined by commas
    // without spaces.
    Rule second = saveRule("PlnStep2", "FIX([[IChildren(Q2)]])\nCALC DIM(\"Account\");\nENDFIX");
    SequenceManagerClient sm = client.getSeqMgr();
    Sequence seq = sm.createNewSequence("PlnSeq");
    sm.addElementToSequence(seq, new SequenceItemBean(first.getRuleBean()));
    sm.addElementToSequence(seq, new SequenceItemBean(second.getRuleBean()));
    sm.save(seq);
    grantLaunch(seq.getID(), RepoObjTypes.Sequences);

    SeqVariable[] vars = sm.getPromptVariablesForLaunch(seq.getSequenceBean(), false, true);
    for (int i = 0; i < vars.length; i++)
      if (vars[i].getVariable().getID() == -1)
        vars[i].getVariable().setLaunchValue(LOCATION);
    LanguageManagerClient lm = client.getLangMgr(LOCATION);
    lm.connect(connection(LOCATION));
    // One connection per sequence step, in step order, both at LOCATION.
    ExecutableRuleBean exec = lm.generateExecutable(seq.getSequenceBean(), vars,
        new ConnectionInfoBean[] { connection(LOCATION), connection(LOCATION) });
    String[] scripts = run(exec);
    // One script is expected per rule, in the order the steps were added.
    assertEquals(Arrays.asList(new String[] { "CALC DIM(\"Period\");",
        "FIX(\"Q2\",\"Apr\",\"May\",\"Jun\")\nCALC DIM(\"Account\");\nENDFIX" }), Arrays.asList(scripts));
  }
}
