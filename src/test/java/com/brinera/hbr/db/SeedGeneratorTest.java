package com.brinera.hbr.db;

import static org.junit.Assert.assertEquals;

import com.brinera.hbr.TestRepository;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

/**
 * SeedGenerator.main in test mode seeds each table from the '|'-delimited &lt;table&gt;.txt
 * under src/test/resources (a project, a rule, a sequence holding the rule, a locale string and a
 * location; the other files are empty).
 */
public class SeedGeneratorTest
{
  private static final String DB = "hbr_seed";

  private static String query(Statement st, String sql) throws Exception
  {
    ResultSet rs = st.executeQuery(sql);
    return rs.next() ? rs.getString(1) : null;
  }

  @Test
  public void mainSeedsTestTables() throws Throwable
  {
    System.setProperty("HBR_LOCAL_SERVER", "true");
    TestRepository.create(DB);
    SeedGenerator.main(new String[] { "test" });

    Connection con = DriverManager.getConnection(TestRepository.SERVER_URL + DB, "hbr", "");
    try {
      Statement st = con.createStatement();
      assertEquals("SeedProject", query(st, "SELECT Name FROM HBRProjects"));
      assertEquals("SeedRule", query(st, "SELECT Name FROM HBRRules"));
      assertEquals("SeedSequence", query(st, "SELECT Name FROM HBRSequences"));
      assertEquals("1 1 1 1", query(st, "SELECT CONCAT_WS(' ', ElementID, SequenceID, SequenceIndex, IsRule) FROM HBRRulesSeqLink"));
      assertEquals("Enter the year", query(st, "SELECT Value FROM HBRLocaleString WHERE Locale = 'en_US'"));
      assertEquals("Srv1.App1.Db1 Db1", query(st, "SELECT CONCAT_WS(' ', Location, Level3) FROM HBRLocation"));
      assertEquals("10", query(st, "SELECT ConfigValue FROM HBRConfig WHERE ConfigKey = 'DB Version'"));
    } finally {
      con.close();
    }
  }
}
