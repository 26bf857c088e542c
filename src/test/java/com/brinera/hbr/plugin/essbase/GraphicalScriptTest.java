/*
 * Builds rule bodies from graphical components, renders them to rule-language text with
 * generateSalCode, and turns that text into a calc script with ScriptGenerator.Generate against
 * the metadata connected once in connect. The exact expected texts pin both the rule-language form
 * of each component and its calc-script form, including the temporary variable and SET commands
 * the generator adds. The helpers formula and slice build the common Budget-from-Actual component
 * and one-dimension slices, and generate wraps the out-parameter arrays of Generate. A syntax
 * error is checked both through the generator's error log and through ParseHelper.
 */
package com.brinera.hbr.plugin.essbase;

import com.brinera.hbr.beans.ConnectionInfoBean;
import com.brinera.hbr.core.ParseHelper;
import com.brinera.hbr.core.RuleBody;
import com.brinera.hbr.graphical.AggComponent;
import com.brinera.hbr.graphical.ClearDataComponent;
import com.brinera.hbr.graphical.CopyDataComponent;
import com.brinera.hbr.graphical.CreateBlocksComponent;
import com.brinera.hbr.graphical.GlobalComponent;
import com.brinera.hbr.graphical.GraphicalDimension;
import com.brinera.hbr.graphical.MethodComponent;
import com.brinera.hbr.graphical.Node;
import com.brinera.hbr.graphical.OperatorNode;
import com.brinera.hbr.graphical.Range;
import com.brinera.hbr.graphical.Slice;
import com.brinera.hbr.graphical.SourceNode;
import com.brinera.hbr.plugin.essbase.parse.ParseException;
import com.brinera.hbr.plugin.essbase.scriptgen.ScriptGenerator;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The rule language as the graphical components write it, turned into a calc script by the
 * Generator against the OLAP stand-in's Sample.Basic outline.
 */
public class GraphicalScriptTest
{
  /**
   * Created and connected directly rather than through a client session; every test reaches it
   * through generate and setMetadataMgr.
   */
  static EssbaseMetadata md;
  /**
   * Root element of the connected database, passed to Generate together with md.
   */
  static EssbaseMetadataDBElement db;

  @BeforeClass
  public static void connect() throws Exception
  {
    ConnectionInfoBean ci = new ConnectionInfoBean();
    ci.setConnectString(new String[] { "Essbase", "localhost", "Sample", "Basic" });
    ci.setUserName("admin");
    ci.setPassword("password");
    md = new EssbaseMetadata();
    md.connect(ci);
    // The root is looked up by the flattened connect string once connect has run.
    db = (EssbaseMetadataDBElement) md.getConnectedRootElement(ci.getFlattenedConnectionString());
  }

  /** Formula with a range, conditional formula, copy data, clear data, create blocks, aggregate. */
  @Test
  public void componentsGiveCalcScript()
  {
    RuleBody rb = new RuleBody("");
    rb.setGraphical(true);
    rb.addComponent(new GlobalComponent());

    // Components are written in the order they are added; the expected text numbers the
    // destinations D1, D2 and D3 for the formula, the conditional and the copy, while the clear,
    // create and aggregate components get no destination line.
    MethodComponent formula = formula();
    formula.getFormulaNodes().add(new OperatorNode("*"));
    formula.getFormulaNodes().add(new Node(Node.numberNodeType, "", "1.1"));
    // The sub-range wraps the formula in For{"Jan"} SpanSubcube … EndSpanSubCube, which the calc
    // script turns into an IF on @ISMBR("Jan").
    formula.setSubRange(new Range(slice("Year", "\"Jan\"")));
    rb.addComponent(formula);

    MethodComponent conditional = formula();
    SourceNode actual = new SourceNode();
    actual.setSlice(slice("Scenario", "\"Actual\""));
    // The condition nodes read as Actual > 100 and give the if … Then … endif block; in the calc
    // script, Actual is first read into _HAMPrfx1, and the test compares that variable.
    conditional.getDataCondition().add(actual);
    conditional.getDataCondition().add(new OperatorNode(OperatorNode.gtOpType));
    conditional.getDataCondition().add(new Node(Node.numberNodeType, "", "100"));
    rb.addComponent(conditional);

    CopyDataComponent copy = new CopyDataComponent();
    copy.setDestination(slice("Scenario", "\"Budget\""));
    ((SourceNode) copy.getFormulaNodes().get(0)).setSlice(slice("Scenario", "\"Actual\""));
    rb.addComponent(copy);

    ClearDataComponent clear = new ClearDataComponent();
    clear.setDestination(slice("Scenario", "\"Budget\""));
    rb.addComponent(clear);
    ClearDataComponent clearBlocks = new ClearDataComponent();
    clearBlocks.setDestination(slice("Scenario", "\"Budget\""));
    // Entire-block clearing with the upper-level option gives clear blocks UPPER, which the calc
    // script writes as CLEARBLOCK UPPER inside a FIX on Budget, unlike the plain CLEARDATA above.
    clearBlocks.setClearDataOption(ClearDataComponent.clearDataEntireBlock);
    clearBlocks.setClearBlockOption(ClearDataComponent.clearBlockUpperLevel);
    rb.addComponent(clearBlocks);

    CreateBlocksComponent create = new CreateBlocksComponent();
    create.setDestination(slice("Scenario", "\"Budget\""));
    rb.addComponent(create);

    AggComponent agg = new AggComponent();
    agg.setDestination(slice("Product", "@IDESCENDANTS(\"Product\")"));
    // AggMissing in the rule text becomes SET AGGMISSG ON before CALC DIM on Product.
    agg.setAggMissingValues(true);
    rb.addComponent(agg);

    rb.setMetadataMgr(md);
    rb.setParent(null, true);
    String sal = rb.generateSalCode(true, -1);
    assertEquals(
        "For{\"Jan\"} SpanSubcube\n"
      + "destination D1={\"Budget\"};\n"
      + "D1 = {\"Actual\"}*1.1;\n"
      + "EndSpanSubCube;\n"
      + "destination D2={\"Budget\"};\n"
      + "if({\"Actual\"}>100) Then\n"
      + "D2 = {\"Actual\"};\n"
      + "endif;\n"
      + "destination D3={\"Budget\"};\n"
      + "copy {\"Actual\"} to D3;\n"
      + "clear {\"Budget\"};\n"
      + "clear blocks UPPER{\"Budget\"};\n"
      + "create blocks {\"Budget\"};\n"
      + "aggregate AggMissing {@IDESCENDANTS(\"Product\")};\n"
      + "\n", sal);

    // One-element array that Generate fills with the error log; an empty string means no errors,
    // as asserted below.
    String[] errors = new String[1];
    assertEquals(
        "VAR _HAMPrfx1;\n"
      + "SET UPDATECALC ON;\n"
      + "\"Budget\" (\n"
      + "  _HAMPrfx1 = \"Actual\";\n"
      + "  IF ((@ISMBR(\"Jan\")))\n"
      + "    \"Budget\"=\"Actual\"*1.1;\n"
      + "  ENDIF\n"
      + "  IF (((_HAMPrfx1>100)))\n"
      + "    \"Budget\"=_HAMPrfx1;\n"
      + "  ENDIF\n"
      + ")\n"
      + "DATACOPY \"Actual\" TO \"Budget\";\n"
      + "CLEARDATA \"Budget\";\n"
      + "FIX(\"Budget\")\n"
      + "  CLEARBLOCK UPPER;\n"
      + "ENDFIX\n"
      + "\"Budget\" (\n"
      + "  @CALCMODE(TOPDOWN);\n"
      + "  _HAMPrfx1 = \"Budget\";\n"
      + "  \"Budget\" = 0;\n"
      + "  \"Budget\" = _HAMPrfx1;\n"
      + ")\n"
      + "SET UPTOLOCAL OFF;\n"
      + "SET AGGMISSG ON;\n"
      + "SET FRMLBOTTOMUP OFF;\n"
      + "CALC DIM(\"Product\");\n", generate(sal, errors));
    assertEquals("", errors[0]);
  }

  /** A copy adjusted by what is not a number, a prompt here, keeps it as written. */
  @Test
  public void copyAdjustedByAPrompt()
  {
    RuleBody rb = new RuleBody("");
    rb.setGraphical(true);
    CopyDataComponent copy = new CopyDataComponent();
    copy.setDestination(slice("Scenario", "\"Budget\""));
    ((SourceNode) copy.getFormulaNodes().get(0)).setSlice(slice("Scenario", "\"Actual\""));
    copy.getFormulaNodes().add(new OperatorNode("+"));
    // A number node holding a bracketed prompt instead of digits; the rendered text keeps it in
    // parentheses, as " + ([Rate]);".
    copy.getFormulaNodes().add(new Node(Node.numberNodeType, "", "[Rate]"));
    rb.addComponent(copy);
    rb.setMetadataMgr(md);
    rb.setParent(null, true);
    String sal = rb.generateSalCode(true, -1);
    // Passing sal as the message shows the whole rendered text on failure, and indexOf > 0 also
    // requires that the fragment does not open the text.
    assertTrue(sal, sal.indexOf(" + ([Rate]);") > 0);
  }

  /** A rule-language syntax error: the Generator reports it in the script, the parser names the line. */
  @Test
  public void syntaxErrorIsReported() throws Exception
  {
    // The second line ends on an operator with no right operand.
    String sal = "destination D1={\"Budget\"};\nD1 = {\"Actual\"} *;\n";
    String[] errors = new String[1];
    String script = generate(sal, errors);
    // The generator does not throw: the error codes open the log and are repeated as a leading //
    // comment in the script.
    assertTrue(errors[0], errors[0].startsWith("SG127: SG108"));
    assertTrue(script, script.startsWith("// SG127: SG108"));
    try
    {
      new ParseHelper().parseSal(sal);
      fail("parsed a script with a syntax error");
    }
    catch (ParseException pe)
    {
      // The parser's message names the offending line, the second line of the script.
      assertTrue(pe.getMessage(), pe.getMessage().indexOf("line 2") > 0);
    }
  }

  /**
   * Returns the generated script and leaves the error log in errors[0]; the int array for the
   * first error line is created here and then dropped.
   */
  static String generate(String sal, String[] errors)
  {
    String[] script = new String[1];
    new ScriptGenerator().Generate(md, db, sal, script, errors, new int[1]);
    return script[0];
  }

  /** Budget = Actual */
  static MethodComponent formula()
  {
    // A new component's first formula node is cast to SourceNode and given the Actual slice, so
    // the helper relies on that node being present.
    MethodComponent m = new MethodComponent(MethodComponent.Custom);
    m.setDestination(slice("Scenario", "\"Budget\""));
    ((SourceNode) m.getFormulaNodes().get(0)).setSlice(slice("Scenario", "\"Actual\""));
    return m;
  }

  static Slice slice(String dimension, String value)
  {
    GraphicalDimension d = new GraphicalDimension();
    d.setName(dimension);
    d.setSelectionValue(value);
    Slice s = new Slice();
    s.addDimension(d);
    return s;
  }
}
