/*
 * Exercises the client API in local mode against a repository built once for the class. init
 * creates the repository and the shared ClientSessionManager, login opens an admin session before
 * each test, and logout ends it afterwards. Sessions are looked up per thread, so asUser1 runs a
 * job as user1 on a thread of its own while the main thread keeps the admin session. The helpers
 * create, save and close variables, macros and rules through the session's manager clients, and
 * code() turns each refused action into the error code the tests compare. Most tests delete what
 * they made in dependency order, and newJvm empties the rule, macro and sequence caches before
 * usage lookups and in-use deletes.
 */
package com.brinera.hbr.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.brinera.css.common.CSSUserIF;
import com.brinera.hbr.TestRepository;
import com.brinera.hbr.beans.ConnectionInfoBean;
import com.brinera.hbr.beans.CoreBean;
import com.brinera.hbr.beans.FilterBean;
import com.brinera.hbr.beans.LocationBean;
import com.brinera.hbr.beans.ProjectBean;
import com.brinera.hbr.beans.RuleBean;
import com.brinera.hbr.beans.SequenceItemBean;
import com.brinera.hbr.beans.SessionBean;
import com.brinera.hbr.beans.UserObjAccessFilter;
import com.brinera.hbr.common.ConfigurationManager;
import com.brinera.hbr.core.HBRTasks;
import com.brinera.hbr.core.RepoObjTypes;
import com.brinera.hbr.core.RuleBody;
import com.brinera.hbr.core.SessionManager;
import com.brinera.hbr.core.UsageType;
import com.brinera.hbr.core.VariableLimits;
import com.brinera.hbr.db.DBMacros;
import com.brinera.hbr.db.DBRules;
import com.brinera.hbr.db.DBSequences;
import com.brinera.hbr.db.DBUsers;
import com.brinera.hbr.excp.ExceptionAdapter;
import com.brinera.hbr.excp.FrameworkException;
import com.brinera.hbr.excp.InvalidLocationException;
import com.brinera.hbr.excp.LoginException;
import com.brinera.hbr.security.HbrSecurityAPI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The client API in local mode on a MariaDB repository: ClientSessionManager logins
 * (admin, and user1 of the security stand-in on a thread of its own) and the *ManagerClient
 * classes; each job also once with a mistake its code refuses. Objects of each test carry their
 * own name prefix.
 */
public class ClientApiTest
{
  /**
   * The ID that user1's User reports once logged in, compared in loginSessionsAndLogout and passed
   * as the user of launch filters in accessControl; the plain name "user1" is what getName
   * returns.
   */
  static final String USER1 = "native://DN=cn=user1,ou=People,dc=css?USER";

  /**
   * Set once in init and shared by every test and by the threads asUser1 starts; all logins and
   * logouts go through this one instance.
   */
  static ClientSessionManager csm;

  /**
   * The admin session client of the main test thread, replaced before each test by login and again
   * inside loginSessionsAndLogout after its own logout.
   */
  SessionClient sc;

  @BeforeClass
  public static void init() throws Throwable
  {
    // All tests share this one repository, which is why each test names its objects with its own
    // prefix and filters listings by it.
    TestRepository.create("hbr_api_client");
    ClientSessionManager.setLocal(true);
    csm = ClientSessionManager.getInstance();
  }

  @Before
  public void login() throws Exception
  {
    // An admin login made of a name, the admin flag and a token; loginSessionsAndLogout checks
    // that the token comes back on the session's User.
    SessionBean sb = new SessionBean();
    sb.setUserName("admin");
    sb.setEasAdmin(true);
    sb.setToken("admin-token");
    // The session returned here belongs to the main test thread, which is the one that
    // csm.getSessionClient() and logoutUser later refer to.
    sc = csm.authenticateUser(sb, true, false);
  }

  @After
  public void logout()
  {
    // Ends only the calling thread's session; sessions opened by asUser1 are ended on their own
    // threads.
    csm.logoutUser();
  }

  /** Logs user1 in through the security stand-in on a new thread, runs job there, logs out. */
  static Object asUser1(final String password, final Callable job) throws Throwable
  {
    // The anonymous thread can only write through a final reference. Slot 0 takes the job's value
    // and slot 1 any Throwable, so the caller can read both once the thread has finished.
    final Object[] result = new Object[2];
    Thread t = new Thread() {
      public void run()
      {
        try {
          Map credentials = new HashMap();
          credentials.put("username", "user1");
          credentials.put("password", password);
          // The credentials go through HbrSecurityAPI first, and the CSS user it returns is then
          // attached to the session bean.
          CSSUserIF cssUser = new HbrSecurityAPI().authenticateUser(credentials);
          SessionBean sb = new SessionBean();
          sb.setUserName("user1");
          sb.setCssUser(cssUser);
          // This binds user1's session to the new thread, so the main thread's admin session stays
          // as it was.
          csm.authenticateUser(sb, true, false);
          try {
            result[0] = job.call();
          } finally {
            csm.logoutUser();
          }
        } catch (Throwable e) {
          result[1] = e;
        }
      }
    };
    t.start();
    // join makes the caller wait until run has finished, and the thread's writes to result are
    // visible after join returns.
    t.join();
    if (result[1] != null)
      throw (Throwable) result[1];
    return result[0];
  }

  /** The message code of an API failure. */
  static String code(Throwable e)
  {
    // API calls raise ExceptionAdapter wrapping the cause, and the error code sits on the wrapped
    // FrameworkException; a LoginException is read directly.
    if (e instanceof ExceptionAdapter)
      e = ((ExceptionAdapter) e).getOriginalException();
    // Any other kind of Throwable makes this cast throw ClassCastException, which fails the test.
    return ((FrameworkException) e).getErrorCode();
  }

  /** The names, sorted (the cache keeps no order). */
  static List names(CoreBean[] beans)
  {
    // Sorting lets a listing be compared as a string such as "[R2Copy, R2Rule]" whatever order it
    // came in; an empty array gives "[]".
    List l = new ArrayList();
    for (int i = 0; i < beans.length; i++)
      l.add(beans[i].getName());
    Collections.sort(l);
    return l;
  }

  /**
   * A filter on the start of the name, used to list every object of one test, for example "R2"
   * matching both R2Rule and R2Copy.
   */
  static FilterBean prefix(String p)
  {
    FilterBean f = new FilterBean();
    f.setNamePrefix(p);
    return f;
  }

  /**
   * A filter on one exact name; the tests take element 0 of the result because each name is saved
   * only once.
   */
  static FilterBean named(String name)
  {
    FilterBean f = new FilterBean();
    f.setNameEquals(name);
    return f;
  }

  /** Unloads the rule, macro and sequence caches, as a new JVM has them before it lists any. */
  static void newJvm()
  {
    // Only the caches of the default pool are emptied; the variable cache is left as it is.
    String pool = ConfigurationManager.getDefaultPoolName();
    DBRules.getRulesCache(pool).invalidateCache();
    DBMacros.getMacrosCache(pool).invalidateCache();
    DBSequences.getSeqCache(pool).invalidateCache();
  }

  /**
   * Builds a global variable; the true argument gives a non-local one, as variables() checks with
   * isLocal. Its limits are 1 to 10, which validateValue later tests against.
   */
  Variable newVariable(String name, String value, int usage)
  {
    VariableManagerClient varMgr = sc.getVarMgr();
    Variable v = varMgr.createNewVariable(name, true);
    v.setLangType("Integer");
    v.setUsageType(usage);
    v.setValue(value);
    v.setSaveUserValue(true);
    VariableLimits limits = new VariableLimits();
    limits.setMinValue("1");
    limits.setMaxValue("10");
    v.setLimits(limits);
    // When save refuses the variable, as with an empty value of a UseByValue variable (CORE020),
    // the exception leaves before close and reaches the caller.
    varMgr.save(v);
    varMgr.close(v);
    return v;
  }

  Macro newMacro(String name, String text)
  {
    // The returned macro keeps the ID given on save, and callers check that it is above zero.
    Macro m = sc.getMacroMgr().createNewMacro(name);
    m.setBody(new RuleBody(text));
    sc.getMacroMgr().save(m);
    sc.getMacroMgr().close(m);
    return m;
  }

  Rule newRule(String name, String text)
  {
    // The text passed in is what the rule's usage queries read, so $Name and {Name} references in
    // it tie the rule to that macro and variable.
    Rule r = sc.getRuleMgr().createNewRule(name);
    r.setBody(new RuleBody(text));
    sc.getRuleMgr().save(r);
    sc.getRuleMgr().close(r);
    return r;
  }

  /** Admin and user1 logins, one session per thread, logout; a wrong password. */
  @Test
  public void loginSessionsAndLogout() throws Throwable
  {
    User admin = sc.getUser();
    assertEquals("admin", admin.getID());
    assertEquals("admin-token", admin.getToken());
    // The admin login carries ADMINISTRATOR_TASK among its privileges, and user1's below does not.
    assertTrue(admin.getUserBean().getPrivileges().isSet(HBRTasks.ADMINISTRATOR_TASK));
    // the login works on a copy: the shared admin bean keeps no session's token
    assertNotSame(DBUsers.adminUser, admin.getUserBean());
    assertFalse("admin-token".equals(DBUsers.adminUser.getToken()));
    // isEqual matches a User built from the shared admin bean even though the beans differ, while
    // a Rule is never equal to it.
    assertTrue(admin.isEqual(new User(DBUsers.adminUser)));
    assertFalse(admin.isEqual(new Rule(new RuleBean())));

    // The User is read inside the job while user1's session is still open on that thread, then
    // handed back through asUser1.
    User user1 = (User) asUser1("password1", new Callable() {
      public Object call() throws Exception
      {
        // this thread's session is user1's, the main thread's stays the admin's
        assertEquals("user1", SessionManager.getInstance().getSession(Thread.currentThread()).getUserName());
        return csm.getSessionClient().getUser();
      }
    });
    assertEquals(USER1, user1.getID());
    assertEquals("user1", user1.getName());
    assertTrue(user1.getUserBean().getPrivileges().isSet(HBRTasks.CREATE_RULE_OBJS_TASK));
    assertFalse(user1.getUserBean().getPrivileges().isSet(HBRTasks.ADMINISTRATOR_TASK));
    // After user1 has logged in and out on another thread, the main thread's session is still the
    // admin's.
    assertEquals("admin", csm.getSessionClient().getUser().getID());
    assertEquals("admin", SessionManager.getInstance().getSession(Thread.currentThread()).getUserName());

    // a wrong password: no directory user, no login
    try {
      // The login fails before the job runs, so the job's return value never matters.
      asUser1("wrong", new Callable() {
        public Object call()
        {
          return null;
        }
      });
      fail("logged in with a wrong password");
    } catch (LoginException e) {
      assertEquals("API001", e.getErrorCode());
    }

    // logout ends the session of this thread
    csm.logoutUser();
    // After logout the session manager holds nothing for this thread, and getSessionClient refuses
    // with API001, the same code a failed login gives.
    assertNull(SessionManager.getInstance().getSession(Thread.currentThread()));
    try {
      csm.getSessionClient();
      fail("session left after logout");
    } catch (LoginException e) {
      assertEquals("API001", e.getErrorCode());
    }
    // Logs the admin in again so the test continues with a session and logout after the test has
    // one to end.
    login();
  }

  /**
   * A rule using a macro and a variable: create, list, read, save, save as, lock and unlock,
   * usages, prompt values, delete; a duplicate name, an unlock by a user who did not lock, and a
   * delete of a rule a sequence uses.
   */
  @Test
  public void rules() throws Throwable
  {
    RuleManagerClient ruleMgr = sc.getRuleMgr();
    // PromptAtLaunch makes R2Var one of the rule's prompts, which the prompt checks below rely on.
    Variable var = newVariable("R2Var", "5", UsageType.PromptAtLaunch.getID());
    Macro mac = newMacro("R2Mac", "CALC DIM(\"Accounts\");");
    // The rule calls the macro R2Mac and uses the variable R2Var, which is what getMacrosInRule
    // and getVariablesInRule report.
    Rule rule = newRule("R2Rule", "FIX(\"Jan\") $R2Mac \"Sales\" = {R2Var}; ENDFIX");
    assertTrue(rule.getID() > 0);
    assertEquals("[R2Rule]", names(ruleMgr.getCoreInfoForRules(prefix("R2"))).toString());

    // The edit is saved and closed before the rule is read back for browsing, which then shows the
    // new description.
    Rule edit = ruleMgr.getRuleForEditing(rule.getID());
    assertTrue(edit.isEditable());
    edit.setDescription("changed");
    ruleMgr.save(edit);
    ruleMgr.close(edit);
    Rule read = ruleMgr.getRuleForBrowsing(rule.getRuleBean());
    assertEquals("changed", read.getDescription());
    assertEquals("FIX(\"Jan\") $R2Mac \"Sales\" = {R2Var}; ENDFIX", read.getBody().getRuleText());
    assertEquals("[R2Var]", names(ruleMgr.getVariablesInRule(rule.getID())).toString());
    assertEquals("[R2Mac]", names(ruleMgr.getMacrosInRule(rule.getRuleBean())).toString());
    // while the text does not parse, a variable it may use is not taken out of the rule
    Rule broken = ruleMgr.getRuleForEditing(rule.getID());
    broken.setBody(new RuleBody("FIX(\"Jan\" \"Sales\" = {R2Var};"));
    try {
      broken.deleteVariableFromRule(var);
      fail("took out a variable the rule may use");
    } catch (ExceptionAdapter e) {
      assertEquals("CORE014", code(e));
    }
    // The broken text is closed without a save, so the stored rule keeps its parsed text and still
    // lists R2Var for the copy made below.
    ruleMgr.close(broken);

    // prompt values: the variable prompts at launch, and its last value is kept per user
    Variable[] prompts = ruleMgr.getPromptVariablesForEdit(rule.getRuleBean());
    // ExecDB comes first even though the test never created a variable of that name, and R2Var
    // second; the indexes below depend on this order.
    assertEquals(2, prompts.length);
    assertEquals("ExecDB", prompts[0].getName());
    assertEquals("R2Var", prompts[1].getName());
    prompts[1].setLaunchValue("7");
    ruleMgr.savePromptVariables(prompts, rule.getRuleBean());
    // The launch value 7 saved for R2Var comes back as the user default on the next launch read,
    // at the same index 1.
    assertEquals("7", ruleMgr.getPromptVariablesForLaunch(rule.getRuleBean())[1].getUserDefaultValue());

    // saveAs copies the stored rule under a new name and description, and the copy uses R2Var just
    // as the original does.
    CoreBean copy = ruleMgr.saveAs(rule.getID(), "R2Copy", "a copy");
    assertEquals("[R2Copy, R2Rule]", names(ruleMgr.getCoreInfoForRules(prefix("R2"))).toString());
    assertEquals("a copy", ruleMgr.getRuleForBrowsing(copy.getId()).getDescription());
    assertEquals("[R2Var]", names(ruleMgr.getVariablesInRule(copy.getId())).toString());

    ruleMgr.Lock(ruleMgr.getCoreInfoForRules(named("R2Copy"))[0]);
    // The bean is fetched again after Lock so that it carries the lock and its owner; it is final
    // so the job on user1's thread can use it.
    final CoreBean locked = ruleMgr.getCoreInfoForRules(named("R2Copy"))[0];
    assertTrue(locked.isLocked());
    assertEquals("admin", locked.getLockedBy());
    try {
      asUser1("password1", new Callable() {
        public Object call() throws Exception
        {
          // user1 did not take this lock, so Unlock is refused with CORE008 and the rule stays
          // locked until the admin unlocks it.
          csm.getSessionClient().getRuleMgr().Unlock(locked);
          return null;
        }
      });
      fail("unlocked by another user");
    } catch (ExceptionAdapter e) {
      assertEquals("CORE008", code(e));
    }
    ruleMgr.Unlock(locked);
    assertFalse(ruleMgr.getCoreInfoForRules(named("R2Copy"))[0].isLocked());

    try {
      // Either createNewRule or save may refuse the name; the test only requires that one of them
      // throws CORE075.
      Rule dup = ruleMgr.createNewRule("R2Rule");
      ruleMgr.save(dup);
      fail("saved a second rule R2Rule");
    } catch (ExceptionAdapter e) {
      assertEquals("CORE075", code(e));
    }

    Sequence seq = sc.getSeqMgr().createNewSequence("R2Seq");
    sc.getSeqMgr().addElementToSequence(seq, new SequenceItemBean(rule.getRuleBean()));
    sc.getSeqMgr().save(seq);
    sc.getSeqMgr().close(seq);
    // The caches are emptied before the usage lookup and again before the delete, so both run
    // against emptied caches.
    newJvm();
    assertEquals("[R2Seq]", names(ruleMgr.findUsageForRule(rule)).toString());
    newJvm();
    try {
      // The delete is refused with CORE249 while R2Seq still holds the rule, so the sequence has
      // to be deleted first.
      ruleMgr.delete(rule);
      fail("deleted a rule in use");
    } catch (ExceptionAdapter e) {
      assertEquals("CORE249", code(e));
    }

    ruleMgr.delete(copy);
    assertEquals("[R2Rule]", names(ruleMgr.getCoreInfoForRules(prefix("R2"))).toString());
    // Deleting the copy leaves R2Rule as the only user of the macro.
    assertEquals("[R2Rule]", names(sc.getMacroMgr().findUsagesForMacro(mac.getMacroBean())).toString());
    sc.getSeqMgr().delete(seq.getSequenceBean());
    ruleMgr.delete(rule);
    assertEquals(0, ruleMgr.getCoreInfoForRules(prefix("R2")).length);
    // Once the last rule using R2Var is deleted, the variable has no usages left.
    assertEquals(0, sc.getVarMgr().findUsageforVariable(var.getVarBean()).length);
  }

  /**
   * Macros: create, list, read, save (the variables it uses follow its text), save as, lock
   * and unlock, usages, delete; a duplicate name, a macro calling itself, a delete of a macro in
   * use.
   */
  @Test
  public void macros() throws Throwable
  {
    MacroManagerClient macMgr = sc.getMacroMgr();
    Variable var = newVariable("M3Var", "5", UsageType.UseByValue.getID());
    Macro mac = newMacro("M3Mac", "CALC ALL;");
    assertTrue(mac.getID() > 0);
    assertEquals("[M3Mac]", names(macMgr.getCoreInfoForMacros(prefix("M3"))).toString());

    Macro edit = macMgr.getMacroForEditing(mac.getMacroBean());
    // Unlike on rules, the body is set here from plain text; saving it makes M3Var one of the
    // macro's variables.
    edit.setBody("\"Sales\" = {M3Var};");
    edit.setDescription("uses M3Var");
    macMgr.save(edit);
    macMgr.close(edit);
    Macro read = macMgr.getMacroForBrowsing(mac.getID());
    assertEquals("uses M3Var", read.getDescription());
    assertEquals("\"Sales\" = {M3Var};", read.getBody().getRuleText());
    // A macro opened for browsing can have its dirty flag cleared, and isDirty then reads false.
    read.setDirty(false);
    assertFalse(read.isDirty());
    assertEquals("[M3Var]", names(macMgr.getVarsInMacro(mac.getMacroBean())).toString());
    newJvm();
    // The variable's usages now list the macro, read after the caches have been emptied.
    assertEquals("[M3Mac]", names(sc.getVarMgr().findUsageforVariable(var.getVarBean())).toString());

    CoreBean copy = macMgr.saveAs(mac.getID(), "M3Copy", "a copy");
    assertEquals("[M3Copy, M3Mac]", names(macMgr.getCoreInfoForMacros(prefix("M3"))).toString());
    assertEquals("[M3Var]", names(macMgr.getVarsInMacro(copy)).toString());

    macMgr.lock(macMgr.getCoreInfoForMacros(named("M3Copy"))[0]);
    CoreBean locked = macMgr.getCoreInfoForMacros(named("M3Copy"))[0];
    assertTrue(locked.isLocked());
    macMgr.unlock(locked);
    assertFalse(macMgr.getCoreInfoForMacros(named("M3Copy"))[0].isLocked());

    try {
      // A second macro with a taken name is refused on save with CORE067, so no macro of that name
      // is added.
      newMacro("M3Mac", "CALC ALL;");
      fail("saved a second macro M3Mac");
    } catch (ExceptionAdapter e) {
      assertEquals("CORE067", code(e));
    }
    try {
      // A macro whose body calls itself is refused with CORE017, the same code that a project loop
      // gets below.
      newMacro("M3Self", "$M3Self");
      fail("saved a macro calling itself");
    } catch (ExceptionAdapter e) {
      assertEquals("CORE017", code(e));
    }

    Rule rule = newRule("M3Rule", "$M3Mac");
    newJvm();
    assertEquals("[M3Rule]", names(macMgr.findUsagesForMacro(mac.getMacroBean())).toString());
    newJvm();
    try {
      // A macro still used by M3Rule is refused with CORE014, so the rule is deleted before the
      // macro, and the variable only after both macros.
      macMgr.delete(mac);
      fail("deleted a macro in use");
    } catch (ExceptionAdapter e) {
      assertEquals("CORE014", code(e));
    }
    sc.getRuleMgr().delete(rule);
    macMgr.delete(mac);
    macMgr.delete(copy);
    assertEquals(0, macMgr.getCoreInfoForMacros(prefix("M3")).length);
    sc.getVarMgr().delete(var);
  }

  /**
   * Projects: create with objects, list, read, save, save as, lock and unlock, usages, delete;
   * a project added to itself, a project loop, and an object not yet saved.
   */
  @Test
  public void projects() throws Throwable
  {
    ProjectManagerClient projMgr = sc.getProjMgr();
    Rule rule = newRule("P6Rule", "CALC ALL;");
    Macro mac = newMacro("P6Mac", "CALC ALL;");
    Project proj = projMgr.createNewProject("P6Proj");
    // Objects are added before the first save, and the save stores them with the project.
    projMgr.addToProject(proj, rule.getRuleBean());
    projMgr.addToProject(proj, mac.getMacroBean());
    projMgr.save(proj);
    projMgr.close(proj);
    assertTrue(proj.getID() > 0);
    // getCurrentObjects reads the open project object, while getObjectsInProject below reads what
    // was saved for it.
    assertEquals("[P6Mac, P6Rule]", names(proj.getCurrentObjects()).toString());
    assertEquals("[P6Proj]", names(projMgr.getCoreInfoForProjects(prefix("P6"))).toString());
    assertEquals("[P6Mac, P6Rule]", names(projMgr.getObjectsInProject(proj.getProjectBean())).toString());

    Project edit = projMgr.getProjectForEditing(proj.getID());
    // With the macro removed from the saved project, the copy made afterwards holds only P6Rule.
    edit.removeFromProject(mac.getMacroBean());
    edit.setDescription("rule only");
    projMgr.save(edit);
    projMgr.close(edit);
    Project read = projMgr.getProjectForBrowsing(proj.getProjectBean());
    assertEquals("rule only", read.getDescription());
    assertEquals("[P6Rule]", names(read.getCurrentObjects()).toString());

    CoreBean copy = projMgr.saveAs(proj.getID(), "P6Copy", "a copy");
    assertEquals("[P6Copy, P6Proj]", names(projMgr.getCoreInfoForProjects(prefix("P6"))).toString());
    assertEquals("[P6Rule]", names(projMgr.getObjectsInProject(copy)).toString());

    projMgr.lock(projMgr.getCoreInfoForProjects(named("P6Copy"))[0]);
    CoreBean locked = projMgr.getCoreInfoForProjects(named("P6Copy"))[0];
    assertTrue(locked.isLocked());
    projMgr.unlock(locked);
    assertFalse(projMgr.getCoreInfoForProjects(named("P6Copy"))[0].isLocked());

    // the copy inside the project, then the mistakes
    Project outer = projMgr.getProjectForEditing(proj.getID());
    projMgr.addToProject(outer, copy);
    projMgr.save(outer);
    projMgr.close(outer);
    // findUsageForProject takes a Project, so the copy's CoreBean is cast back to the ProjectBean
    // that saveAs returned.
    assertEquals("[P6Proj]", names(projMgr.findUsageForProject(new Project((ProjectBean) copy))).toString());
    // The copy is opened for editing and stays open through the three refused additions, then is
    // closed without a save.
    Project inner = projMgr.getProjectForEditing(copy.getId());
    try {
      projMgr.addToProject(inner, inner.getProjectBean());
      fail("added a project to itself");
    } catch (ExceptionAdapter e) {
      assertEquals("CORE228", code(e));
    }
    try {
      // proj already holds the copy, so adding proj into the copy would close a loop and is
      // refused with CORE017.
      projMgr.addToProject(inner, proj.getProjectBean());
      fail("made a project loop");
    } catch (ExceptionAdapter e) {
      assertEquals("CORE017", code(e));
    }
    try {
      // A rule that was created but never saved has no stored identity, and adding it is refused
      // with CORE013.
      projMgr.addToProject(inner, sc.getRuleMgr().createNewRule("P6New").getRuleBean());
      fail("added a rule not saved");
    } catch (ExceptionAdapter e) {
      assertEquals("CORE013", code(e));
    }
    projMgr.close(inner);

    // The outer project is deleted first, while it still holds the copy; the copy is deleted after
    // it, then the rule and macro the projects held.
    projMgr.delete(proj.getProjectBean());
    projMgr.delete(copy);
    assertEquals(0, projMgr.getCoreInfoForProjects(prefix("P6")).length);
    sc.getRuleMgr().delete(rule);
    sc.getMacroMgr().delete(mac);
  }

  /**
   * Variables: create with limits, list, read, save, save as, lock and unlock, usages,
   * delete, values checked against the limits; a value out of range or not a number, a value
   * variable with no value, a local variable with no rule.
   */
  @Test
  public void variables() throws Throwable
  {
    VariableManagerClient varMgr = sc.getVarMgr();
    Variable var = newVariable("V4Var", "5", UsageType.UseByValue.getID());
    assertTrue(var.getID() > 0);
    assertFalse(var.isLocal());
    assertEquals("[V4Var]", names(varMgr.getCoreInfoForVariables(prefix("V4"))).toString());
    // hasDuplicate returns the stored object of that name, and null for a name never saved, as the
    // refused V4Empty shows below.
    assertEquals("V4Var", varMgr.hasDuplicate("V4Var").getName());

    Variable edit = varMgr.getVariableForEditing(var.getVarBean());
    edit.setValue("8");
    // The limits are read, changed and set back, and the save stores them with the new value 8.
    VariableLimits limits = edit.getLimits();
    limits.setAllowMissing(true);
    edit.setLimits(limits);
    varMgr.save(edit);
    varMgr.close(edit);
    Variable read = varMgr.getVariableForBrowsing(var.getID());
    assertEquals("8", read.getValue());
    assertEquals("Integer", read.getLanguageType());
    assertEquals("10", read.getLimits().getMaxValue());
    assertTrue(read.getLimits().getAllowMissing());

    // values against the limits 1..10, missing allowed
    varMgr.validateValue("Integer", "7", read.getLimits(), null, null);
    // #Missing passes only because AllowMissing was set on the saved limits.
    varMgr.validateValue("Integer", "#Missing", read.getLimits(), null, null);
    // Each pair is a value and the code it must raise: 11 is above the maximum 10 and 0 is below
    // the minimum 1, both giving CORE215, and "seven" is not a number, giving CORE214.
    String[][] bad = { { "11", "CORE215" }, { "0", "CORE215" }, { "seven", "CORE214" } };
    for (int i = 0; i < bad.length; i++) {
      try {
        varMgr.validateValue("Integer", bad[i][0], read.getLimits(), null, null);
        fail(bad[i][0] + " passed");
      } catch (ExceptionAdapter e) {
        // The value leads the assertion message, so a failure names the input that got the wrong
        // code.
        assertEquals(bad[i][0], bad[i][1], code(e));
      }
    }

    CoreBean copy = varMgr.saveAs(var.getID(), "V4Copy", "a copy");
    assertEquals("[V4Copy, V4Var]", names(varMgr.getCoreInfoForVariables(prefix("V4"))).toString());
    // The copy takes the stored value 8, not the 5 the variable was created with.
    assertEquals("8", varMgr.getVariableForBrowsing(copy.getId()).getValue());

    varMgr.lock(varMgr.getCoreInfoForVariables(named("V4Copy"))[0]);
    CoreBean locked = varMgr.getCoreInfoForVariables(named("V4Copy"))[0];
    assertTrue(locked.isLocked());
    varMgr.unlock(locked);
    assertFalse(varMgr.getCoreInfoForVariables(named("V4Copy"))[0].isLocked());

    try {
      newVariable("V4Empty", "", UsageType.UseByValue.getID());
      fail("saved a value variable with no value");
    } catch (ExceptionAdapter e) {
      assertEquals("CORE020", code(e));
    }
    try {
      // A local variable, made with false, cannot be saved without a rule and is refused with
      // CORE006.
      varMgr.save(varMgr.createNewVariable("V4Local", false));
      fail("saved a local variable of no rule");
    } catch (ExceptionAdapter e) {
      assertEquals("CORE006", code(e));
    }
    assertNull(varMgr.hasDuplicate("V4Empty"));

    Rule rule = newRule("V4Rule", "\"Sales\" = {V4Var};");
    newJvm();
    assertEquals("[V4Rule]", names(varMgr.findUsageforVariable(var.getVarBean())).toString());
    newJvm();
    // The variable is in use by V4Rule, so the delete is refused with CORE014; the rule goes
    // first, then the variable and its copy.
    try {
      varMgr.delete(var);
      fail("deleted a variable in use");
    } catch (ExceptionAdapter e) {
      assertEquals("CORE014", code(e));
    }
    sc.getRuleMgr().delete(rule);
    varMgr.delete(var);
    varMgr.delete(copy);
    assertEquals(0, varMgr.getCoreInfoForVariables(prefix("V4")).length);
  }

  /**
   * Sequences of rules: create, list, read with their elements, save, save as, lock and
   * unlock, prompts and their saved values, usages, delete; a sequence added to itself, a
   * duplicate name, a delete of a sequence in use.
   */
  @Test
  public void sequences() throws Throwable
  {
    SequenceManagerClient seqMgr = sc.getSeqMgr();
    Variable var = newVariable("S5Var", "5", UsageType.PromptAtLaunch.getID());
    Rule r1 = newRule("S5Rule1", "\"Sales\" = {S5Var};");
    Rule r2 = newRule("S5Rule2", "CALC ALL;");
    Sequence seq = seqMgr.createNewSequence("S5Seq");
    // Elements keep the order in which they were added, so S5Rule1 is item 0 and S5Rule2 item 1.
    seqMgr.addElementToSequence(seq, new SequenceItemBean(r1.getRuleBean()));
    seqMgr.addElementToSequence(seq, new SequenceItemBean(r2.getRuleBean()));
    seqMgr.save(seq);
    seqMgr.close(seq);
    assertTrue(seq.getID() > 0);
    assertEquals("[S5Seq]", names(seqMgr.getCoreInfoForSequences(prefix("S5"))).toString());
    SequenceItemBean[] items = seqMgr.getElementsInSequence(seq.getSequenceBean());
    assertEquals(2, items.length);
    assertEquals("S5Rule1", items[0].getCoreBean().getName());
    assertEquals("S5Rule2", items[1].getCoreBean().getName());

    Sequence edit = seqMgr.getSequenceForEditing(seq.getID());
    // Removing element 2 leaves S5Rule1, so the number is the element's 1-based position, not an
    // array index.
    seqMgr.removeElementFromSequence(edit, 2);
    edit.setDescription("one rule");
    seqMgr.save(edit);
    seqMgr.close(edit);
    Sequence read = seqMgr.getSequenceForBrowsing(seq.getSequenceBean());
    assertEquals("one rule", read.getDescription());
    assertEquals(1, read.getElements().length);
    assertEquals("S5Rule1", read.getElements()[0].getCoreBean().getName());
    assertEquals("[S5Seq]", names(sc.getRuleMgr().findUsageForRule(r1)).toString());
    // After the removal only S5Rule1 counts as used by the sequence; S5Rule2 has no usages.
    assertEquals(0, sc.getRuleMgr().findUsageForRule(r2).length);

    // prompts: the rule's execution database and its variable, with the user's last value
    SeqVariable[] prompts = seqMgr.getPromptVariablesForLaunch(seq.getSequenceBean(), false, true);
    assertEquals(2, prompts.length);
    assertEquals("S5Var", prompts[1].getVariable().getName());
    // The seq index comes back as a String, "1" for the variable of the sequence's one remaining
    // rule.
    assertEquals("1", prompts[1].getSeqIndex());
    prompts[1].getVariable().setLaunchValue("9");
    // Only the variable's prompt is passed to the save, and its value 9 comes back as the user
    // default on the next launch read.
    seqMgr.savePromptVariablesForLaunch(seq.getID(), new SeqVariable[] { prompts[1] });
    assertEquals("9", seqMgr.getPromptVariablesForLaunch(seq.getSequenceBean(), false, true)[1]
        .getVariable().getUserDefaultValue());

    CoreBean copy = seqMgr.saveAs(seq.getID(), "S5Copy", "a copy");
    assertEquals("[S5Copy, S5Seq]", names(seqMgr.getCoreInfoForSequences(prefix("S5"))).toString());
    // The copy is made from the saved sequence and so has its single element.
    assertEquals(1, seqMgr.getElementsInSequence(copy).length);

    seqMgr.lock(seqMgr.getCoreInfoForSequences(named("S5Copy"))[0]);
    CoreBean locked = seqMgr.getCoreInfoForSequences(named("S5Copy"))[0];
    assertTrue(locked.isLocked());
    seqMgr.unlock(locked);
    assertFalse(seqMgr.getCoreInfoForSequences(named("S5Copy"))[0].isLocked());

    // the copy inside the sequence, then the mistakes
    Sequence outer = seqMgr.getSequenceForEditing(seq.getID());
    seqMgr.addElementToSequence(outer, new SequenceItemBean(copy));
    seqMgr.save(outer);
    seqMgr.close(outer);
    assertEquals("[S5Seq]", names(seqMgr.findUsageForSequence(copy)).toString());
    try {
      // The sequence is refused as an element of itself with CORE016, not the CORE228 a project
      // gets.
      seqMgr.addElementToSequence(outer, new SequenceItemBean(outer.getSequenceBean()));
      fail("added a sequence to itself");
    } catch (ExceptionAdapter e) {
      assertEquals("CORE016", code(e));
    }
    try {
      Sequence dup = seqMgr.createNewSequence("S5Seq");
      seqMgr.save(dup);
      fail("saved a second sequence S5Seq");
    } catch (ExceptionAdapter e) {
      assertEquals("CORE096", code(e));
    }
    try {
      // The copy is an element of S5Seq, so its delete is refused with CORE249 until S5Seq is
      // deleted.
      seqMgr.delete(copy);
      fail("deleted a sequence in use");
    } catch (ExceptionAdapter e) {
      assertEquals("CORE249", code(e));
    }

    seqMgr.delete(seq.getSequenceBean());
    seqMgr.delete(copy);
    assertEquals(0, seqMgr.getCoreInfoForSequences(prefix("S5")).length);
    // The rules and the variable go only after both sequences holding them are gone.
    sc.getRuleMgr().delete(r1);
    sc.getRuleMgr().delete(r2);
    sc.getVarMgr().delete(var);
  }

  /**
   * Locations and clusters, a rule's launch locations and a user's access filters: what
   * user1 may see and launch where; the access filter removed; a launch at a location the rule
   * is not given.
   */
  @Test
  public void accessControl() throws Throwable
  {
    AccessControlManagerClient acMgr = sc.getACMgr();
    final Rule rule = newRule("A8Rule", "CALC ALL;");
    Rule other = newRule("A8Other", "CALC ALL;");
    // Locations are given as host, application and database joined by slashes, and
    // getAllLocationsWithLoc below finds one from the three parts.
    final LocationBean basic = acMgr.addLocation("localhost/Sample/Basic");
    final LocationBean plan = acMgr.addLocation("localhost/Plan1/Plan1");
    assertEquals("localhost/Sample/Basic", acMgr.getLocation(basic.getLocID()).getLocation());
    assertEquals(basic.getLocID(), acMgr.getAllLocationsWithLoc(null, new String[] { "localhost", "Sample", "Basic" })[0].getLocID());
    // A cluster is handed back as a LocationBean and groups locations by ID; here it holds only
    // Plan1.
    LocationBean cluster = acMgr.addCluster("A8Cluster");
    acMgr.addLocsToCluster(cluster.getLocID(), new LocationBean[] { plan });
    assertEquals(plan.getLocID(), acMgr.getLocsInCluster(cluster.getLocID())[0].getLocID());

    // the rule launches at Sample/Basic and in the cluster; user1 may launch it at Sample/Basic
    UserObjAccessFilter user1 = ClientExample.launchFilter(USER1, RepoObjTypes.Users.getID(), rule.getID(), basic.getLocID());
    // The two rows with user "0" and type 0 give the rule its launch locations, Sample/Basic and
    // the cluster; the third allows user1 to launch it at Sample/Basic.
    acMgr.addUserObjAccessFilter(new UserObjAccessFilter[] {
        ClientExample.launchFilter("0", 0, rule.getID(), basic.getLocID()),
        ClientExample.launchFilter("0", 0, rule.getID(), cluster.getLocID()), user1 });
    UserObjAccessFilter q = new UserObjAccessFilter();
    q.setObjectID(rule.getID());
    q.setObjectTypeID(RepoObjTypes.Rules.getID());
    // A query by rule ID and rule type returns all three rows, both the rule-level rows and
    // user1's.
    assertEquals(3, acMgr.getUserObjAccess(q).length);
    assertEquals("[A8Rule]", names(acMgr.getCoreBeansForLocID(basic.getLocID())).toString());

    final ConnectionInfoBean atBasic = new ConnectionInfoBean();
    atBasic.setConnectionStringByUnflattened("localhost/Sample/Basic");
    final ConnectionInfoBean atPlan = new ConnectionInfoBean();
    atPlan.setConnectionStringByUnflattened("localhost/Plan1/Plan1");
    String seen = (String) asUser1("password1", new Callable() {
      public Object call() throws Exception
      {
        SessionClient sc1 = csm.getSessionClient();
        RuleManagerClient ruleMgr = sc1.getRuleMgr();
        // Sample/Basic passes for user1. Plan1 is in the rule's cluster but not in user1's row, so
        // it is refused with CORE232.
        sc1.getACMgr().validateLaunchLocations(rule.getID(), RepoObjTypes.Rules.getID(),
            new ConnectionInfoBean[] { atBasic });
        try {
          sc1.getACMgr().validateLaunchLocations(rule.getID(), RepoObjTypes.Rules.getID(),
              new ConnectionInfoBean[] { atPlan });
          fail("launch allowed at Plan1");
        } catch (InvalidLocationException e) {
          assertEquals("CORE232", e.getErrorCode());
        }
        return names(ruleMgr.getCoreInfoForRules(prefix("A8"))) + " "
            + names(ruleMgr.getLaunchableRulesForLocation(new String[] { "localhost", "Sample", "Basic" })) + " "
            + names(ruleMgr.getLaunchableRulesForLocation(new String[] { "localhost", "Plan1", "Plan1" }));
      }
    });
    // user1 lists the rule, may launch it at Sample/Basic and may not at Plan1.
    assertEquals("[A8Rule] [A8Rule] []", seen);

    // user1 may launch it in the cluster too, and no longer at Sample/Basic
    acMgr.deleteUserObjAccessFilter(new UserObjAccessFilter[] { user1 });
    acMgr.addUserObjAccessFilter(new UserObjAccessFilter[] {
        ClientExample.launchFilter(USER1, RepoObjTypes.Users.getID(), rule.getID(), cluster.getLocID()) });
    seen = (String) asUser1("password1", new Callable() {
      public Object call() throws Exception
      {
        RuleManagerClient ruleMgr = csm.getSessionClient().getRuleMgr();
        return names(ruleMgr.getLaunchableRulesForLocation(new String[] { "localhost", "Sample", "Basic" })) + " "
            + names(ruleMgr.getLaunchableRulesForLocation(new String[] { "localhost", "Plan1", "Plan1" }));
      }
    });
    // With only the cluster row, Plan1 is launchable through its membership and Sample/Basic no
    // longer is.
    assertEquals("[] [A8Rule]", seen);

    // a rule's locations through the rule manager: its launch rows of no user
    RuleManagerClient ruleMgr = sc.getRuleMgr();
    String[] locs = ruleMgr.getRuleLocations(rule.getID());
    Arrays.sort(locs);
    // The rule-level rows come back as the cluster's name and the location string; user1's row is
    // not among them.
    assertEquals("[A8Cluster, localhost/Sample/Basic]", Arrays.asList(locs).toString());
    // A location string never added through addLocation is accepted here as well.
    ruleMgr.addRuleLocation(other.getID(), "localhost/A8App/Db1");
    ruleMgr.addRuleLocation(other.getID(), "localhost/Sample/Basic");
    locs = ruleMgr.getRuleLocations(other.getID());
    Arrays.sort(locs);
    assertEquals("[localhost/A8App/Db1, localhost/Sample/Basic]", Arrays.asList(locs).toString());
    assertEquals("[A8Other]", names(ruleMgr.getRulesAtLocation("localhost/A8App/Db1")).toString());
    assertEquals("[A8Other, A8Rule]", names(ruleMgr.getRulesAtLocation("localhost/Sample/Basic")).toString());
    ruleMgr.deleteRuleLocation(other.getID(), "localhost/Sample/Basic");
    assertEquals("[localhost/A8App/Db1]", Arrays.asList(ruleMgr.getRuleLocations(other.getID())).toString());
    // Removes the Db1 rows; A8Other had no other location left, so its list becomes empty.
    ruleMgr.deleteRuleAtLocation("localhost/A8App/Db1");
    assertEquals(0, ruleMgr.getRuleLocations(other.getID()).length);
    ruleMgr.addRuleLocation(other.getID(), "localhost/A8App/Db1");
    // Clears every location of A8Other, while A8Rule's row at Sample/Basic is left as it was.
    ruleMgr.deleteLocationsForRule(other.getID());
    assertEquals(0, ruleMgr.getRulesAtLocation("localhost/A8App/Db1").length);
    assertEquals("[A8Rule]", names(ruleMgr.getRulesAtLocation("localhost/Sample/Basic")).toString());
  }
}
