package com.brinera.hbr.utils;

import static org.junit.Assert.assertEquals;

import com.brinera.hbr.TestPrograms;
import com.brinera.hbr.TestRepository;
import com.brinera.hbr.api.Project;
import com.brinera.hbr.api.ProjectManagerClient;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.Test;

/**
 * utils.HBRUserIdMigratorUtil, run as its own process, on a repository holding a project
 * owned by a former identity of user1 in the security stand-in's sample (hbr-css.txt).
 */
public class HBRUserIdMigratorUtilTest
{
  @Test
  public void migratesAStoredFormerUserIdentity() throws Throwable
  {
    File home = TestRepository.create("hbr_utils_idmigrate");
    ProjectManagerClient projects = TestRepository.login().getProjMgr();
    Project project = projects.createNewProject("Moved");
    project.getProjectBean().setOwner("native://DN=cn=user1,ou=Users,dc=css?USER");
    projects.save(project);

    // The program takes its server properties from below the home folder it is given
    File epm = new File("target/user-id-migrator").getAbsoluteFile();
    File eas = new File(epm, "products/Essbase/eas");
    eas.mkdirs();
    Files.copy(new File(home, "HBRServer.properties").toPath(), new File(eas, "HBRServer.properties").toPath(),
        StandardCopyOption.REPLACE_EXISTING);
    assertEquals(TestPrograms.output, 0, TestPrograms.run(HBRUserIdMigratorUtil.class,
        new String[] { "EPM_ORACLE_HOME=" + epm, "EPM_ORACLE_INSTANCE=" + epm }, null));

    Connection con = DriverManager.getConnection(TestRepository.SERVER_URL + "hbr_utils_idmigrate", "hbr", "");
    try {
      PreparedStatement ps = con.prepareStatement("SELECT Owner FROM HBRProjects WHERE ID = ?");
      ps.setInt(1, project.getID());
      ResultSet rs = ps.executeQuery();
      rs.next();
      assertEquals("native://DN=cn=user1,ou=People,dc=css?USER", rs.getString(1));
    } finally {
      con.close();
    }
  }
}
