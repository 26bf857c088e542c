package com.brinera.hbr.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brinera.hbr.TestRepository;
import com.brinera.hbr.api.AccessControlManagerClient;
import com.brinera.hbr.api.Project;
import com.brinera.hbr.api.ProjectManagerClient;
import com.brinera.hbr.api.SessionClient;
import com.brinera.hbr.beans.UserObjAccessFilter;
import com.brinera.hbr.core.HBRTasks;
import com.brinera.hbr.core.RepoObjTypes;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The admin's identity migration against the security stand-in's sample (hbr-css.txt), whose
 * "moved" records give user1 and planners their former identities.
 */
public class IdentityMigrationTest
{
  private static final String USER1 = "native://DN=cn=user1,ou=People,dc=css?USER";
  private static final String PLANNERS = "native://DN=cn=planners,ou=Groups,dc=css?GROUP";
  private static final String FORMER_USER1 = "native://DN=cn=user1,ou=Users,dc=css?USER";
  private static final String FORMER_PLANNERS = "native://DN=cn=planners,ou=Roles,dc=css?GROUP";
  private static final String GONE = "native://DN=cn=gone,ou=People,dc=css?USER";

  @BeforeClass
  public static void setUp() throws Throwable
  {
    TestRepository.create("hbr_security_migrate");
  }

  private static UserObjAccessFilter access(String id, RepoObjTypes type, int projectId)
  {
    UserObjAccessFilter f = new UserObjAccessFilter();
    f.setUserGroupID(id);
    f.setUserGroupTypeID(type.getID());
    f.setObjectID(projectId);
    f.setObjectTypeID(RepoObjTypes.Projects.getID());
    f.setLocationID(UserObjAccessFilter.ALL_LOCATIONS);
    f.setTaskID(HBRTasks.LAUNCH_TASK.getID());
    return f;
  }

  /**
   * Makes a project owned by user1's former identity, with access for that identity, for
   * planners' former identity and for an identity the directory no longer holds; returns its id.
   */
  private static int storeFormerIdentities(SessionClient admin)
  {
    ProjectManagerClient projects = admin.getProjMgr();
    Project project = projects.createNewProject("Moved");
    project.getProjectBean().setOwner(FORMER_USER1);
    projects.save(project);
    admin.getACMgr().addUserObjAccessFilter(new UserObjAccessFilter[] {
        access(FORMER_USER1, RepoObjTypes.Users, project.getID()),
        access(FORMER_PLANNERS, RepoObjTypes.Groups, project.getID()),
        access(GONE, RepoObjTypes.Users, project.getID()) });
    return project.getID();
  }

  @Test
  public void migrateIdentitiesUpdatesMovedAndDeletesUnknownIdentities() throws Exception
  {
    SessionClient admin = TestRepository.login();
    int projectId = storeFormerIdentities(admin);

    String log = admin.getAdminMgr().migrateIdentities();

    assertEquals(USER1, admin.getProjMgr().getProjectForBrowsing(projectId).getProjectBean().getOwner());
    AccessControlManagerClient ac = admin.getACMgr();
    UserObjAccessFilter[] links = ac.getUserObjAccess(new UserObjAccessFilter());
    Set ids = new HashSet();
    for (int i = 0; i < links.length; i++)
      ids.add(links[i].getUserGroupID());
    assertEquals(new HashSet(Arrays.asList(new String[] { USER1, PLANNERS })), ids);
    // The log names the re-linked user and group as the directory names them now.
    assertTrue(log.indexOf("user1") >= 0 && log.indexOf("planners") >= 0);
  }
}
