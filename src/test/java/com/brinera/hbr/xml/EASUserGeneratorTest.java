/*
 * Runs EASUserGenerator as a separate process, each case in its own folder under target/, and then
 * reads back what it wrote. run deletes both output files first, so files left by an earlier run
 * cannot pass the checks. One case checks the XML and the id list for a range; the other checks
 * that the program without arguments writes nothing.
 */
package com.brinera.hbr.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brinera.hbr.TestPrograms;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * EASUserGenerator &lt;start&gt; &lt;end&gt; writes into its working folder, so it runs as its own
 * process in a folder under target/.
 */
public class EASUserGeneratorTest
{
  /**
   * Console output of the latest run, used as the failure message in the assertions.
   */
  private static String output;

  private static File run(String name, String[] args) throws Exception
  {
    File dir = new File("target/easusers/" + name).getAbsoluteFile();
    dir.mkdirs();
    new File(dir, "easusers.xml").delete();
    new File(dir, "EASUserIDs").delete();
    int exit = TestPrograms.run(EASUserGenerator.class, new String[0], dir, args);
    output = TestPrograms.output;
    assertEquals(output, 0, exit);
    return dir;
  }

  @Test
  public void writesTheUsersOfTheRange() throws Exception
  {
    // With start 3 and end 6, the checks below expect three users, 3, 4 and 5, so the end index is
    // not included.
    File dir = run("range", new String[] { "3", "6" });

    Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(dir, "easusers.xml"));
    NodeList users = doc.getElementsByTagName("EASUser");
    NodeList servers = doc.getElementsByTagName("EASUserServer");
    assertEquals(3, users.getLength());
    assertEquals(3, servers.getLength());
    // The i-th EASUser and the i-th EASUserServer must describe the same user.
    for (int i = 0; i < 3; i++) {
      Element user = (Element) users.item(i);
      Element server = (Element) servers.item(i);
      assertEquals(String.valueOf(3 + i), text(user, "id"));
      assertEquals("b" + (3 + i), text(user, "username"));
      assertEquals(String.valueOf(3 + i), text(server, "userId"));
      assertEquals("b" + (3 + i), text(server, "serverLogin"));
    }

    BufferedReader ids = new BufferedReader(new FileReader(new File(dir, "EASUserIDs")));
    assertEquals("b3", ids.readLine());
    assertEquals("b4", ids.readLine());
    assertEquals("b5", ids.readLine());
    // A null here means the file has exactly three lines.
    assertEquals(null, ids.readLine());
    ids.close();
  }

  @Test
  public void withoutArgumentsPrintsTheUsageAndWritesNothing() throws Exception
  {
    File dir = run("none", new String[0]);
    assertTrue(output, output.indexOf("EASUserGenerator StartIndex EndIndex") >= 0);
    // run deleted both output files, so an empty folder shows that the usage path created neither.
    assertEquals(0, dir.list().length);
  }

  private static String text(Element e, String child)
  {
    return e.getElementsByTagName(child).item(0).getTextContent();
  }
}
