/*
 * Exercises users, groups and roles through the client managers of local-mode sessions, on a
 * repository created once per class. The login helper works as the console does: the security API
 * authenticates the credentials, and the result goes into a SessionBean passed to
 * ClientSessionManager. The tests cover lookups and nested group membership, the cycle check when
 * a group is added, role lookup by id, and project links with their edit rule. They also cover
 * privileges taken from roles, logins of unknown users, and the cache files syncUsers writes. The
 * names and set helpers turn result arrays into sets, so the assertions do not depend on order.
 */
package com.brinera.hbr.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.brinera.hbr.TestRepository;
import com.brinera.hbr.api.ClientSessionManager;
import com.brinera.hbr.api.Core;
import com.brinera.hbr.api.GroupManagerClient;
import com.brinera.hbr.api.Project;
import com.brinera.hbr.api.ProjectManagerClient;
import com.brinera.hbr.api.RoleManagerClient;
import com.brinera.hbr.api.SecurityCore;
import com.brinera.hbr.api.SessionClient;
import com.brinera.hbr.api.UserManagerClient;
import com.brinera.hbr.beans.FilterBean;
import com.brinera.hbr.beans.GroupBean;
import com.brinera.hbr.beans.RoleBean;
import com.brinera.hbr.beans.SecurityCoreBean;
import com.brinera.hbr.beans.SessionBean;
import com.brinera.hbr.beans.UserBean;
import com.brinera.hbr.core.HBRTasks;
import com.brinera.hbr.db.DBRoles;
import com.brinera.hbr.db.DBUsers;
import com.brinera.hbr.excp.ExceptionAdapter;
import com.brinera.hbr.excp.FrameworkException;
import com.brinera.hbr.excp.LoginException;
import com.brinera.hbr.excp.NotEditableException;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Users, groups and roles of the security stand-in's sample (hbr-css.txt) through the client API in
 * local mode, on a MariaDB repository: planners holds user1 and analysts, analysts holds user2;
 * in HBR:HBRAPP planners is an interactive user and user3 a basic user.
 */
public class UserGroupRoleClientTest
{
  private static final String USER1 = "native://DN=cn=user1,ou=People,dc=css?USER";
  private static final String USER2 = "native://DN=cn=user2,ou=People,dc=css?USER";
  private static final String USER3 = "native://DN=cn=user3,ou=People,dc=css?USER";
  private static final String PLANNERS = "native://DN=cn=planners,ou=Groups,dc=css?GROUP";
  private static final String ANALYSTS = "native://DN=cn=analysts,ou=Groups,dc=css?GROUP";

  @BeforeClass
  public static void setUp() throws Throwable
  {
    TestRepository.create("hbr_security_client");
    // Set once for the class, before any test logs in.
    ClientSessionManager.setLocal(true);
  }

  /** Logs in a user the directory authenticates, as the console does. */
  private static SessionClient login(String name, String password) throws LoginException
  {
    Map credentials = new HashMap();
    credentials.put("username", name);
    credentials.put("password", password);
    SessionBean sb = new SessionBean();
    sb.setServerName("localhost");
    sb.setUserName(name);
    // setCssUser receives whatever authenticateUser returns; for rejected credentials the test
    // below expects this login to end in LoginException.
    sb.setCssUser(new HbrSecurityAPI().authenticateUser(credentials));
    return ClientSessionManager.getInstance().authenticateUser(sb, true, false);
  }

  private static Set names(Object[] objs)
  {
    Set s = new HashSet();
    // Each element is tried as a SecurityCore, then as a Core, and otherwise cast to
    // SecurityCoreBean; any other type throws ClassCastException, and duplicate names collapse
    // into one entry.
    for (int i = 0; i < objs.length; i++)
      s.add(objs[i] instanceof SecurityCore ? ((SecurityCore) objs[i]).getName()
          : objs[i] instanceof Core ? ((Core) objs[i]).getName() : ((SecurityCoreBean) objs[i]).getName());
    return s;
  }

  private static Set set(Object[] objs)
  {
    // Compares the elements without regard to order; duplicates collapse into one entry.
    return new HashSet(Arrays.asList(objs));
  }

  private static UserBean user(String id)
  {
    UserBean u = new UserBean();
    // Only the id is set, so the manager calls that take this bean work from the id alone.
    u.setId(id);
    return u;
  }

  @Test
  public void listsAndLooksUpUsersGroupsAndRoles() throws Exception
  {
    SessionClient admin = TestRepository.login();
    UserManagerClient users = admin.getUserMgr();
    GroupManagerClient groups = admin.getGroupMgr();
    RoleManagerClient roles = admin.getRoleMgr();

    assertEquals(set(new String[] { "admin", "user1", "user2", "user3" }), names(users.getCoreInfoForUsers(new FilterBean())));
    assertEquals("user2", users.getUser(USER2).getName());
    assertEquals(set(new String[] { "planners", "analysts" }), names(groups.getCoreInfoForGroups(new FilterBean())));
    assertEquals("analysts", groups.getGroup(ANALYSTS).getName());
    // DBUsers.getGroups is queried directly with one group id and returns that group.
    assertEquals(set(new String[] { "analysts" }), names(new DBUsers().getGroups(new String[] { ANALYSTS })));

    // user2 is an interactive user through analysts inside planners; user3 is granted basic directly
    assertEquals(set(new String[] { DBRoles.HBR_ROLE_INTERACTIVE_USER }), names(users.getRolesForUser(user(USER2))));
    assertEquals(set(new String[] { DBRoles.HBR_ROLE_BASIC_USER }), names(users.getRolesForUser(user(USER3))));
    // Membership is followed through nested groups: user2 is listed in planners as well as in
    // analysts, which holds it.
    assertEquals(set(new String[] { "analysts", "planners" }), names(users.getGroupsForUser(user(USER2))));
    assertEquals(0, users.getGroupsForUser(user(USER3)).length);
    // The admin's user bean comes from the session, and its only group is Administrator.
    assertEquals(set(new String[] { "Administrator" }), names(users.getGroupsForUser(admin.getUser().getUserBean())));

    GroupBean planners = groups.getGroup(PLANNERS).getGroupBean();
    assertEquals(set(new String[] { DBRoles.HBR_ROLE_INTERACTIVE_USER }), names(groups.getRolesInGroup(planners)));
    // planners also holds user1, yet only analysts is returned here.
    assertEquals(set(new String[] { "analysts" }), names(groups.getObjectsInGroup(planners)));
    assertEquals(0, groups.getObjectsInGroup(groups.getGroup(ANALYSTS)).length);
    groups.okToAdd(groups.getGroup(PLANNERS), new SecurityCoreBean[] { groups.getGroup(ANALYSTS).getGroupBean() });
    try {
      // analysts already sits inside planners, so adding planners to it would make a cycle; the
      // check rejects it with CORE017.
      groups.okToAdd(groups.getGroup(ANALYSTS), new SecurityCoreBean[] { planners });
      fail("added planners to analysts, which it holds");
    } catch (ExceptionAdapter e) {
      // The client wraps the server's FrameworkException in ExceptionAdapter, so the error code is
      // read from the original exception.
      assertEquals("CORE017", ((FrameworkException) e.getOriginalException()).getErrorCode());
    }

    assertEquals(set(new String[] { DBRoles.HBR_ROLE_ADMINISTRATOR, DBRoles.HBR_ROLE_INTERACTIVE_USER, DBRoles.HBR_ROLE_BASIC_USER }),
        names(roles.getCoreInfoForRoles(new FilterBean())));
    SecurityCoreBean interactive = DBRoles.interactiveUserRole;
    assertEquals(DBRoles.HBR_ROLE_INTERACTIVE_USER, roles.getRole(interactive).getName());
    RoleBean planningAdmin = new RoleBean();
    planningAdmin.setId(DBRoles.HP_ROLE_ID_ADMINISTRATOR);
    // Looking up the planning administrator role id returns the business rules administrator
    // role's name.
    assertEquals(DBRoles.HBR_ROLE_ADMINISTRATOR, roles.getRole(planningAdmin).getName());
    assertEquals(Arrays.asList(new HBRTasks[] { HBRTasks.CREATE_RULE_OBJS_TASK }), Arrays.asList(roles.getTasksInRole(interactive)));
    // user1 is reached through planners, and user2 through analysts inside planners.
    assertEquals(set(new String[] { "user1", "user2" }), names(roles.getUsersInRole(interactive)));
  }

  @Test
  public void linksUsersToProjects() throws Exception
  {
    SessionClient admin = TestRepository.login();
    ProjectManagerClient projects = admin.getProjMgr();
    Project project = projects.createNewProject("Linked");
    // The project is saved before any link, so it exists in the repository when users are linked
    // to it.
    projects.save(project);
    UserManagerClient users = admin.getUserMgr();

    users.addToProject(user(USER1), project.getProjectBean());
    assertEquals(set(new String[] { "Linked" }), names(users.getProjectsForUser(user(USER1))));
    users.removeFromProject(user(USER1), project.getProjectBean());
    assertEquals(0, users.getProjectsForUser(user(USER1)).length);

    // Only the admin, or the user itself, may change a user's links.
    UserManagerClient user3 = login("user3", "password3").getUserMgr();
    try {
      user3.addToProject(user(USER1), project.getProjectBean());
      fail("user3 linked user1 to a project");
    } catch (ExceptionAdapter e) {
      // The cause, unwrapped from ExceptionAdapter, is NotEditableException.
      assertTrue(e.getOriginalException() instanceof NotEditableException);
    }
    // user3 may link itself: the same call with its own id succeeds.
    user3.addToProject(user(USER3), project.getProjectBean());
    assertEquals(set(new String[] { "Linked" }), names(user3.getProjectsForUser(user(USER3))));
  }

  @Test
  public void aUserGetsThePrivilegesOfItsRolesInTheApplication() throws Exception
  {
    // Privileges are read from the bean of a fresh login; user2's interactive user role grants
    // CREATE_RULE_OBJS_TASK but not ADMINISTRATOR_TASK.
    HBRTasks.Helper user2 = login("user2", "password2").getUser().getUserBean().getPrivileges();
    assertTrue(user2.isSet(HBRTasks.CREATE_RULE_OBJS_TASK));
    assertFalse(user2.isSet(HBRTasks.ADMINISTRATOR_TASK));

    HBRTasks.Helper user3 = login("user3", "password3").getUser().getUserBean().getPrivileges();
    // user3's basic role sets NO_CREATE_RULE_OBJS_TASK and leaves CREATE_RULE_OBJS_TASK unset.
    assertTrue(user3.isSet(HBRTasks.NO_CREATE_RULE_OBJS_TASK));
    assertFalse(user3.isSet(HBRTasks.CREATE_RULE_OBJS_TASK));
  }

  @Test
  public void aUserUnknownToTheDirectoryLogsIn() throws Exception
  {
    // Credentials the directory rejects leave no security user: the login is refused.
    try {
      login("nobody", "secret");
      fail("a user unknown to the directory logged in");
    } catch (LoginException expected) {
    }

    // A planning application's session for a user id the directory does not hold gets the basic role.
    SessionBean sb = new SessionBean();
    sb.setServerName("localhost");
    sb.setUserName("ghost");
    // The session is built with no security user, only a user id, a user name and a planning
    // application name.
    sb.setUserID("native://DN=cn=ghost,ou=People,dc=css?USER");
    sb.setPlnApp("Plan1");
    SessionClient ghost = ClientSessionManager.getInstance().authenticateUser(sb, true, false);
    // The bean's security user is still null after authenticateUser, yet a session is created, and
    // it carries the basic privileges.
    assertNull(sb.getCssUser());
    assertTrue(ghost.getUser().getUserBean().getPrivileges().isSet(HBRTasks.NO_CREATE_RULE_OBJS_TASK));
    assertFalse(ghost.getUser().getUserBean().getPrivileges().isSet(HBRTasks.CREATE_RULE_OBJS_TASK));
  }

  @Test
  public void syncUsersCachesTheDirectoryInHbrBin() throws Exception
  {
    File cache = new File("hbr.bin");
    File apps = new File("planningApps.bin");
    // Both files are relative to the working directory; they are deleted first, so the reads below
    // see only what syncUsers writes, and again in finally.
    cache.delete();
    apps.delete();
    try {
      TestRepository.login();
      ClientSessionManager.getInstance().syncUsers();

      ObjectInputStream in = new ObjectInputStream(new FileInputStream(apps));
      // planningApps.bin holds one serialized String array of application keys, here only
      // HBR:HBRAPP.
      assertEquals(Arrays.asList(new String[] { "HBR:HBRAPP" }), Arrays.asList((String[]) in.readObject()));
      in.close();
      in = new ObjectInputStream(new FileInputStream(cache));
      // hbr.bin holds one serialized array of five Hashtables in the order given below; the later
      // three map an id to a set of ids.
      Hashtable[] t = (Hashtable[]) in.readObject();
      in.close();
      // users, groups, groups of each user, groups of each group, roles of each user or group
      assertTrue(t[0].keySet().containsAll(Arrays.asList(new String[] { USER1, USER2, USER3 })));
      assertEquals(set(new String[] { PLANNERS, ANALYSTS }), t[1].keySet());
      // user2's set includes planners as well as analysts, so memberships are stored with nested
      // groups already followed.
      assertEquals(set(new String[] { PLANNERS, ANALYSTS }), t[2].get(USER2));
      assertEquals(set(new String[] { PLANNERS }), t[3].get(ANALYSTS));
      // Roles are stored as role ids such as HBR_ROLE_ID_INTERACTIVE_USER, not as the role names
      // the client API returns.
      assertEquals(set(new String[] { DBRoles.HBR_ROLE_ID_INTERACTIVE_USER }), t[4].get(USER2));
    } finally {
      cache.delete();
      apps.delete();
    }
  }
}
