package com.brinera.hbr.graphical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Vector;

import org.junit.Test;

/**
 * The rule-language function catalog (fs6S.xml under HBR_HOME, texts from the
 * HBRSALFunctions bundle) printed by SALFunctionStore.main, and the parameters it gives the
 * graphical function node.
 */
public class SALFunctionStoreTest
{
  @Test
  public void catalogListsFunctionsWithTheirParameters() throws Exception
  {
    System.setProperty("HBR_HOME", new File("src/main/resources").getAbsolutePath());
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed, true));
    try {
      SALFunctionStore.main(new String[0]);
    } finally {
      System.setOut(out);
    }
    String text = printed.toString();
    assertTrue(text, text.contains("[@ABS, @ACCUM, @ATTRIBUTEVAL, @AVG, @COMPOUND, @COMPOUNDGROWTH, @COUNT,"));
    assertTrue(text, text.contains("Category: FUNCCAT_STATISTICAL,Functions: [@AVG, @COUNT, @RANK]"));

    Vector params = SALFunctionStore.getFuncParams("@NPV");
    assertEquals(4, params.size());
    SALFunctionStore.Parameter flag = (SALFunctionStore.Parameter) params.get(2);
    assertEquals("discountFlag", flag.PName);
    assertEquals("PARAMTYPE_DISCOUNTFLAG", flag.PParameterType);
    assertEquals("The net present value of a cash flow", SALFunctionStore.getFunction("@NPV").FDescription);
    SALFunctionStore.Parameter skip = (SALFunctionStore.Parameter) SALFunctionStore.getFuncParams("@AVG").get(0);
    assertEquals("[SKIPNONE, SKIPMISSING, SKIPZERO, SKIPBOTH]", skip.PValues.toString());
    assertEquals("The values to skip", skip.PDescription);

    // a function the catalog does not hold: no parameters (the node then adds no braces)
    assertTrue(SALFunctionStore.getFuncParams("@NOSUCH").isEmpty());
  }
}
