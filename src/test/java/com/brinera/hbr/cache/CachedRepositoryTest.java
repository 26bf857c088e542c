package com.brinera.hbr.cache;

import static org.junit.Assert.assertEquals;

import com.brinera.hbr.TestRepository;
import com.brinera.hbr.beans.CoreBean;
import com.brinera.hbr.beans.FilterBean;
import com.brinera.hbr.common.ConfigurationManager;
import com.brinera.hbr.db.DBMacros;
import com.brinera.hbr.db.DBRules;
import com.brinera.hbr.db.DBSequences;
import com.brinera.hbr.db.DBVariables;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Repository reads and writes of the rule, macro, variable and sequence jobs with the
 * caches on, as a server runs them: each read after a change must give what the database holds.
 */
public class CachedRepositoryTest
{
  private static String pool;

  @BeforeClass
  public static void setUp() throws Throwable
  {
    TestRepository.create("hbr_cached");
    CacheManager.init();
    pool = ConfigurationManager.getDefaultPoolName();
  }

  @Test
  public void macroRemovedFromRule() throws Exception
  {
    DBRules rules = new DBRules(pool);
    int rule = rules.createEmptyRule("MacroUser").getId();
    int macro = new DBMacros(pool).createEmptyMacro("Macro1").getId();
    rules.addMacroToRule(rule, macro);
    assertEquals(1, rules.getMacrosInRule(rule).length);
    rules.deleteMacroFromRule(rule, macro);
    assertEquals(0, rules.getMacrosInRule(rule).length);
  }

  /** Removing the second of four rules moves the third and fourth up by one. */
  @Test
  public void ruleRemovedFromSequence() throws Exception
  {
    DBRules rules = new DBRules(pool);
    DBSequences seqs = new DBSequences(pool);
    int seq = seqs.createEmptySeq("Seq1").getId();
    int[] ids = new int[4];
    for (int i = 0; i < 4; i++) {
      ids[i] = rules.createEmptyRule("SeqRule" + i).getId();
      seqs.addRuleToSeq(seq, ids[i]);
    }
    seqs.deleteRuleFromSeq(seq, ids[1], 2);
    assertEquals(ids[0], seqs.getRuleSeqLink(seq, 1).getElementID());
    assertEquals(ids[2], seqs.getRuleSeqLink(seq, 2).getElementID());
    assertEquals(ids[3], seqs.getRuleSeqLink(seq, 3).getElementID());
  }

  /** A variable not linked to the rule gives no link; a variable is found by name in any case. */
  @Test
  public void variableLookups() throws Exception
  {
    DBRules rules = new DBRules(pool);
    DBVariables vars = new DBVariables(pool);
    int rule = rules.createEmptyRule("VarUser").getId();
    int var = vars.createEmptyVar("YearVar", "FY10").getId();
    assertEquals(0, rules.getRuleVarLinks(rule, var).length);
    CoreBean found = vars.getRepoObj("yearvar", 0);
    assertEquals(var, found.getId());
  }

  /** Name filters ignore case, as the database path does. */
  @Test
  public void rulesFilteredByName() throws Exception
  {
    DBRules rules = new DBRules(pool);
    rules.createEmptyRule("AllocByRegion");
    FilterBean filter = new FilterBean();
    filter.setNamePrefix("alloc");
    filter.setNameSuffix("region");
    filter.setNameContains("byr");
    CoreBean[] found = rules.getRules(filter);
    assertEquals(1, found.length);
    assertEquals("AllocByRegion", found[0].getName());
  }
}
