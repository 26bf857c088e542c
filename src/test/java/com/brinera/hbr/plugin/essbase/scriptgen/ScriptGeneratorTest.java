package com.brinera.hbr.plugin.essbase.scriptgen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.brinera.hbr.TestPrograms;
import com.brinera.hbr.TestRepository;
import com.brinera.hbr.beans.ConnectionInfoBean;
import com.brinera.hbr.excp.ExceptionAdapter;
import com.brinera.hbr.excp.LanguageException;
import com.brinera.hbr.graphical.IWriteSal;
import com.brinera.hbr.plugin.essbase.EssbaseLanguage;
import com.brinera.hbr.plugin.essbase.EssbaseMetadata;
import com.brinera.hbr.plugin.essbase.EssbaseMetadataDBElement;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Calc scripts generated from rule-language scripts, by ScriptGenerator.main (in its own JVM,
 * samples/tokenscript3.txt against olap-programs.xml) and, for callers, by ScriptGenerator.Generate
 * and EssbaseLanguage.getCalcScript (in an admin session) against the OLAP stand-in's Sample.Basic.
 */
public class ScriptGeneratorTest
{
  private static ConnectionInfoBean sampleBasic;

  @BeforeClass
  public static void login() throws Throwable
  {
    TestRepository.create("hbr_scriptgen");
    TestRepository.login();
    sampleBasic = new ConnectionInfoBean();
    sampleBasic.setUserName("admin");
    sampleBasic.setPassword("password");
    sampleBasic.setConnectString(new String[] { "Essbase", "localhost", "Sample", "Basic" });
  }

  @Test
  public void mainPrintsTheCalcScriptOfTheSampleScript() throws Exception
  {
    // main reads the script from the file named by its scriptName literal, in its working folder
    String src = new String(Files.readAllBytes(new File(
        "src/main/java/com/brinera/hbr/plugin/essbase/scriptgen/ScriptGenerator.java").toPath()), "UTF-8");
    Matcher name = Pattern.compile("scriptName = \"(.*)\";").matcher(src);
    assertTrue(name.find());
    File dir = new File("target/scriptgen").getAbsoluteFile();
    dir.mkdirs();
    Files.copy(new File("samples/tokenscript3.txt").toPath(), new File(dir, name.group(1).replace("\\\\", "\\")).toPath(),
        StandardCopyOption.REPLACE_EXISTING);
    TestPrograms.run(ScriptGenerator.class, new String[] {
        "hbr.olap.file=" + new File("stubs/src/main/resources/olap-programs.xml").getAbsolutePath()}, dir);
    String script = TestPrograms.output;
    assertTrue(script, script.contains("FIX(@CHILDREN(\"Qtr1\"))\n  CLEARDATA \"Budget\";\nENDFIX\n"));
    assertTrue(script, script.contains("\"Budget\"=\"Actual\"*1.1;"));
    assertTrue(script, script.contains("FIX(\"Budget\")\n  CALC DIM(\"Market\");\nENDFIX\n"));
  }

  /** Generate and getCalcScript give the same script; a line in error is reported in the script. */
  @Test
  public void generateForCallers() throws Exception
  {
    final String sal = "destination D1={\"Budget\", \"Jan\"};\nD1 = 3;\n";
    String[] script = generate(sal);
    assertEquals("", script[1]);
    assertTrue(script[0], script[0].contains("FIX(\"Budget\")\n  \"Jan\" (\n    \"Jan\"=3;\n  )\nENDFIX\n"));
    assertEquals(script[0], EssbaseLanguage.getCalcScript(new IWriteSal() {
      public String getSalCode() { return sal; }
    }, sampleBasic, null, null));

    // line 2 names a member that is not in the outline: reported as a comment, the rest generated
    final String wrong = "destination D1={\"Budget\", \"Jan\"};\ndestination D2={\"Qtr5\"};\nD1 = 3;\n";
    script = generate(wrong);
    assertEquals("2", script[2]);
    assertTrue(script[0], script[0].startsWith("// ") && script[0].indexOf("Qtr5") < script[0].indexOf('\n'));
    assertTrue(script[0], script[0].contains("\"Jan\"=3;"));
    try {
      EssbaseLanguage.getCalcScript(new IWriteSal() {
        public String getSalCode() { return wrong; }
      }, sampleBasic, null, null);
      fail("script with an error accepted");
    } catch (ExceptionAdapter e) {
      assertEquals("LAN004", ((LanguageException) e.getOriginalException()).getErrorCode());
    }
  }

  /** {script, error log, first error line} from ScriptGenerator.Generate. */
  private static String[] generate(String sal) throws Exception
  {
    EssbaseMetadata md = EssbaseLanguage.getMetaDataMgr(sampleBasic);
    md.connect(sampleBasic);
    EssbaseMetadataDBElement db =
        (EssbaseMetadataDBElement) md.getConnectedRootElement(sampleBasic.getFlattenedConnectionString());
    String[] script = new String[1], errors = new String[1];
    int[] line = new int[1];
    new ScriptGenerator().Generate(md, db, sal, script, errors, line);
    return new String[] { script[0], errors[0], String.valueOf(line[0]) };
  }
}
