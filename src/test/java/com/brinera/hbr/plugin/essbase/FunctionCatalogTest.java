/*
 * Loads the calc-script function catalog through the language manager of one database location. It
 * checks how a function, its category, its return type and its ordered parameters are described,
 * and that a command without parameters has a null parameter list. It also checks that no rule
 * wizards are returned.
 */
package com.brinera.hbr.plugin.essbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brinera.hbr.TestRepository;
import com.brinera.hbr.api.LanguageManagerClient;
import com.brinera.hbr.core.LanguageElement;

import java.util.Map;
import java.util.Vector;

import org.junit.Test;

/**
 * The function catalog: the calc-script functions (fs6E.xml) as the language manager gives
 * them to an editor, in local mode, as the admin.
 */
public class FunctionCatalogTest
{
  @Test
  public void catalogListsFunctionsWithTheirParameters() throws Throwable
  {
    TestRepository.create("hbr_fncatalog");
    LanguageManagerClient lang = TestRepository.login().getLangMgr("Essbase/localhost/Sample/Basic");

    // The map is keyed by the element's script text, such as "@PRIOR" or "CALC ALL".
    Map elements = lang.getLanguageElements(null);
    LanguageElement prior = (LanguageElement) elements.get("@PRIOR");
    assertEquals("FUNCCAT_INDEX", prior.getFunctionCategory());
    assertEquals("PARAMTYPE_EXPRESSION", prior.getReturnType().getName());
    Vector params = prior.getParameterList().getParameters();
    assertEquals(3, params.size());
    LanguageElement.Parameter first = (LanguageElement.Parameter) params.get(0);
    assertEquals("mbrName", first.getName());
    assertEquals("PARAMTYPE_MEMBERNAME", first.getParameterType().getName());
    // The optional flag is a string, so it is compared with "true" rather than with a boolean; of
    // the three parameters, the third is the one checked as optional.
    assertEquals("true", ((LanguageElement.Parameter) params.get(2)).getOptional());

    // a command without parameters
    assertNull(((LanguageElement) elements.get("CALC ALL")).getParameterList());

    assertTrue(lang.getLanguageTypes().containsKey("PARAMTYPE_EXPRESSIONLIST"));
    assertTrue(lang.getRuleWizards(null).isEmpty());
  }
}
