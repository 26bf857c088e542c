package com.brinera.hbr.api.thin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brinera.hbr.TestPrograms;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The thin API's programs (HBRClient, HBR, TestLauncher), each in its own JVM, since two
 * of them end with System.exit. Their working directory is target/thin-programs, which holds the
 * sample repository under the file names the programs read, and the OLAP stand-in reads
 * olap-programs.xml, which has the servers, applications and login the programs name.
 */
public class ThinProgramsTest
{
  static final File DIR = new File("target/thin-programs").getAbsoluteFile();

  @BeforeClass
  public static void repositoryFiles() throws Exception
  {
    DIR.mkdirs();
    String[] names = {"C:\\temp\\fullexport.xml", "c:\\temp\\hbrrepository.xml",
        "L:\\planning\\offline\\resources\\hbrrepository.xml"};
    for (int i = 0; i < names.length; i++)
      Files.copy(new File("samples/hbrrepository.xml").toPath(), new File(DIR, names[i]).toPath(),
          StandardCopyOption.REPLACE_EXISTING);
  }

  /** Runs the main class; returns its exit status followed by its output. */
  static String run(Class main) throws Exception
  {
    int exit = TestPrograms.run(main, new String[] {
        "hbr.olap.file=" + new File("stubs/src/main/resources/olap-programs.xml").getAbsolutePath()}, DIR);
    return exit + "\n" + TestPrograms.output;
  }

  @Test
  public void hbrClientListsAndLaunchesOffline() throws Exception
  {
    String out = run(HBRClient.class);
    assertTrue(out, out.startsWith("0\n"));
    assertTrue(out, out.indexOf("1-233588451\nName: Amount\n") > 0);
    // its user is no administrator: listing by location reads its roles, offline without a directory
    assertTrue(out, out.indexOf("Cannot invoke") < 0);
    assertTrue(out, out.indexOf("Launch Result: ") > 0);
  }

  @Test
  public void hbrMainLaunchesCalcall() throws Exception
  {
    String out = run(HBR.class);
    assertEquals(out, "0", out.substring(0, out.indexOf('\n')));
    assertTrue(out, out.indexOf("Launch Result: true") > 0);
  }

  @Test
  public void testLauncherLaunchesTwice() throws Exception
  {
    String out = run(TestLauncher.class);
    assertTrue(out, out.startsWith("0\n"));
    assertTrue(out, out.indexOf("number of rules: 3\nnumber of rtps: 1\n") > 0);
    assertTrue(out, out.indexOf("done: true0") > 0);
  }
}
