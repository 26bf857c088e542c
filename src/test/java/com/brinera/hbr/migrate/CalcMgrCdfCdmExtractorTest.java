package com.brinera.hbr.migrate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brinera.hbr.TestPrograms;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;

/**
 * CalcMgrCdfCdmExtractor's main, in its own JVM (it ends with System.exit) whose working
 * directory, where it writes &lt;APP&gt;CDFCDM.xml, is target/cdfcdm.
 */
public class CalcMgrCdfCdmExtractorTest
{
  static final File DIR = new File("target/cdfcdm").getAbsoluteFile();

  /** Runs the main with args; returns its exit status followed by its output. */
  static String run(String[] args) throws Exception
  {
    DIR.mkdirs();
    int exit = TestPrograms.run(CalcMgrCdfCdmExtractor.class, new String[0], DIR, args);
    return exit + "\n" + TestPrograms.output;
  }

  /** The server's functions and macros, then those of application Plan1, with their parameters. */
  @Test
  public void writesTheFunctionsOfTheApplication() throws Exception
  {
    File xml = new File(DIR, "PLAN1CDFCDM.xml");
    xml.delete();
    String out = run(new String[] { "/A:Plan1", "/U:admin", "/P:password", "/S:localhost" });
    assertEquals("0\n", out);
    Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml);
    String[] names = { "@JROUND", "@SUMLEAVES", "@PLNGROWTH", "@PLNSPREAD" };
    String[] scopes = { "global", "global", "local", "local" };
    assertEquals(names.length, doc.getElementsByTagName("function").getLength());
    for (int i = 0; i < names.length; i++) {
      assertEquals(names[i], doc.getElementsByTagName("function").item(i).getAttributes().getNamedItem("name").getNodeValue());
      assertEquals(scopes[i], doc.getElementsByTagName("scope").item(i).getTextContent());
    }
    assertEquals("@PLNGROWTH(in base, in rate, out result)", doc.getElementsByTagName("spec").item(2).getTextContent());
    assertEquals("out", doc.getElementsByTagName("paramvaluetype").item(5).getTextContent());
  }

  /** A missing server: the usage and exit status 1. */
  @Test
  public void missingArgumentPrintsUsage() throws Exception
  {
    String out = run(new String[] { "/A:Sample", "/U:admin", "/P:password" });
    assertTrue(out, out.startsWith("1\n"));
    assertTrue(out, out.indexOf("Server name must be specified.") > 0);
    assertTrue(out, out.indexOf("Usage: CalcMgrCdfExtractor /A:appname /U:username /P:password /S:server") > 0);
  }
}
