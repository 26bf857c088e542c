/*
 * Drives a business rule end to end through the thin client API against a planning application.
 * The test authenticates admin through the security API, stores a rule with one launch-time Member
 * prompt, and saves access grants for it. It then acts as the planning side: an HBR object is
 * initialised with a server key that carries the planning user and plugin data, lists the rule's
 * runtime prompts, and launches the rule with a chosen value, polling until the launch completes.
 * The rule and its grants must be saved before the thin client asks for them.
 */
package com.brinera.hbr.plugin.planning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brinera.css.CSSSystem;
import com.brinera.css.common.CSSUserIF;
import com.brinera.hbr.TestRepository;
import com.brinera.hbr.api.Rule;
import com.brinera.hbr.api.RuleManagerClient;
import com.brinera.hbr.api.SessionClient;
import com.brinera.hbr.api.Variable;
import com.brinera.hbr.api.thin.HBR;
import com.brinera.hbr.api.thin.HBRCalcKey;
import com.brinera.hbr.api.thin.HBRParam;
import com.brinera.hbr.api.thin.HBRServerKey;
import com.brinera.hbr.beans.UserObjAccessFilter;
import com.brinera.hbr.cache.CacheManager;
import com.brinera.hbr.core.HBRTasks;
import com.brinera.hbr.core.RepoObjTypes;
import com.brinera.hbr.core.RuleBody;
import com.brinera.hbr.core.UsageType;
import com.brinera.hbr.core.VariableLimits;
import com.brinera.planning.HspBeanFactoryServer;
import com.essbase.api.datasource.EssCube;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * The thin API for a planning application (the planning stand-in's sample application Plan1): it
 * lists a rule's runtime prompts in the planning application's terms and launches the rule at a
 * plan type, its [[ ]] expression evaluated by the application.
 */
public class PlanningThinTest
{
  @Test
  public void runtimePromptsAndLaunchAtAPlanType() throws Throwable
  {
    TestRepository.create("hbr_plnthin");
    // Starts the planning bean server on 11402; key.setPluginData below names the same port, so
    // the two must change together.
    HspBeanFactoryServer.start(11402);
    Map credentials = new HashMap();
    credentials.put("username", "admin");
    credentials.put("password", "password");
    // The authenticated admin is used twice later: its identity for the access grant's user id,
    // and its identity and token for the server key's planning user.
    CSSUserIF admin = CSSSystem.getInstance().getCSSAPI().authenticate(credentials);

    // the rule, as the administration console stores it
    CacheManager.init(true);
    SessionClient client = TestRepository.login();
    RuleManagerClient rm = client.getRuleMgr();
    Rule rule = rm.createNewRule("PlnPrompt");
    Variable month = new Variable("Month", client.getUser(), true);
    month.setLangType("Member");
    month.setUsageType(UsageType.PromptAtLaunch.getID());
    month.setPromptString("Month to calculate");
    VariableLimits limits = new VariableLimits();
    limits.setDimension("Period");
    limits.setSelected("@ICHILDREN(Q1)");
    month.setLimits(limits);
    // The value uses @CHILDREN while the limits use @ICHILDREN; the getRTPs assertions check that
    // each comes back rewritten as Children(Q1) and IChildren(Q1).
    month.setValue("@CHILDREN(Q1)");
    rule.addVarToRule(month);
    // {Month} is filled from the launch value, and the [[ ]] expression is left for the planning
    // application to evaluate, as the expected script at the end shows.
    rule.setBody(new RuleBody("FIX({Month}, [[UserVariable(\"MyEntity\")]])\nCALC DIM(\"Account\");\nENDFIX"));
    rm.save(rule);
    UserObjAccessFilter grant = new UserObjAccessFilter();
    grant.setUserGroupID(admin.getIdentity());
    grant.setUserGroupTypeID(RepoObjTypes.Users.getID());
    grant.setObjectID(rule.getID());
    grant.setObjectTypeID(RepoObjTypes.Rules.getID());
    grant.setLocationID(UserObjAccessFilter.ALL_LOCATIONS);
    grant.setTaskID(HBRTasks.LAUNCH_TASK.getID());
    UserObjAccessFilter everywhere = (UserObjAccessFilter) grant.clone();
    everywhere.setUserGroupID("0");
    everywhere.setUserGroupTypeID(0);
    // Both filters are added in one call, so the launch task on this rule at all locations is
    // granted to admin's identity and to the id "0" of type 0.
    client.getACMgr().addUserObjAccessFilter(new UserObjAccessFilter[] { grant, everywhere });

    // the planning application's side
    HBR hbr = new HBR("localhost", "10080");
    HBRServerKey key = new HBRServerKey();
    key.setPlanningUser("admin", admin.getIdentity(), admin.getToken(), -1);
    key.setPluginData("localhost", "11402", "Plan1", "localhost", "admin", "password");
    key.setServer("localhost");
    key.setDatabase("Plan1");
    hbr.init(key);
    // The init call has to succeed before setPluginData and the prompt and launch calls;
    // isHBRValid confirms it.
    assertTrue(hbr.isHBRValid());
    hbr.setPluginData(key);

    HBRParam[] prompts = hbr.getRTPs(key, "PlnPrompt");
    assertEquals(1, prompts.length);
    assertEquals("Month", prompts[0].name);
    assertEquals(5, prompts[0].type);
    assertEquals("Period", prompts[0].dimension);
    assertEquals("IChildren(Q1)", prompts[0].selected);
    assertEquals("Children(Q1)", prompts[0].value);

    // launchedScripts is a static list, so it is cleared first; afterwards it holds only this
    // launch's script.
    EssCube.launchedScripts.clear();
    // The launch value is set, quotes included, on the same array getRTPs returned, and that array
    // is passed to launchRule.
    prompts[0].launchValue = "\"Feb\"";
    HBRCalcKey calc = hbr.launchRule(key, "PlnPrompt", prompts);
    boolean done = false;
    // The launch finishes asynchronously: the loop polls ruleComplete every 100 ms for at most 100
    // tries, about ten seconds, before the assertion fails.
    for (int i = 0; i < 100 && !done; i++)
    {
      Thread.sleep(100);
      done = hbr.ruleComplete(key, calc);
    }
    assertTrue(done);
    // {Month} became "Feb", the [[UserVariable("MyEntity")]] expression became "North", and the
    // rest of the body is unchanged.
    assertEquals(Arrays.asList(new String[] { "FIX(\"Feb\", \"North\")\nCALC DIM(\"Account\");\nENDFIX" }),
        EssCube.launchedScripts);
  }
}
