/*
 * Checks metadata browsing and member selection through the client metadata manager, using one
 * connection to localhost/Sample/Basic that is opened once for the whole class. connect runs first
 * and fills the two static fields, and each test then reuses md and rootKey, so the tests depend
 * on that setup but not on each other. Browsing walks from getTopLevelNames down through getChild
 * and getChildren, filtered by element type, and compares names joined by names(). The selection
 * tests compare the returned arrays in list form. The last test expects a failure wrapped in
 * ExceptionAdapter.
 */
package com.brinera.hbr.plugin.essbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.brinera.hbr.TestRepository;
import com.brinera.hbr.api.MetadataManagerClient;
import com.brinera.hbr.beans.ConnectionInfoBean;
import com.brinera.hbr.core.MetadataElement;
import com.brinera.hbr.excp.ExceptionAdapter;
import com.brinera.hbr.excp.MetadataException;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Metadata browsing and member selection through the client API in local mode, as the admin,
 * on the OLAP stand-in's sample (server localhost, Sample.Basic).
 */
public class EssbaseMetadataTest
{
  /**
   * Shared by every test; it is set once in connect and never disconnected in this class.
   */
  private static MetadataManagerClient md;
  /**
   * Flattened connect string, which the selection, validation and alias-table calls take in place
   * of an element.
   */
  private static String rootKey;

  @BeforeClass
  public static void connect() throws Throwable
  {
    // The repository is created before login because the metadata manager is taken from the
    // logged-in session.
    TestRepository.create("hbr_essmeta");
    md = TestRepository.login().getMetadataMgr("Essbase");

    ConnectionInfoBean cib = new ConnectionInfoBean();
    cib.setUserName("admin");
    cib.setPassword("password");
    cib.setConnectString(new String[] { "Essbase", "localhost", "Sample", "Basic" });
    md.connect(cib);
    rootKey = cib.getFlattenedConnectionString();
  }

  /**
   * Joins names with commas and no spaces, in array order, so the order is asserted too; an empty
   * array gives "". For example, Jan, Feb and Mar give "Jan,Feb,Mar".
   */
  private static String names(MetadataElement[] elements)
  {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < elements.length; i++)
      sb.append(i > 0 ? "," : "").append(elements[i].getName());
    return sb.toString();
  }

  /** From the server list down to the members, with properties. */
  @Test
  public void browseFromServerToMember()
  {
    assertEquals(Arrays.asList(new String[] { "localhost" }), Arrays.asList(md.getTopLevelNames()));
    // A null parent asks for the top level, which here matches getTopLevelNames.
    assertEquals("localhost", names(md.getChildren(null, "Schema")));
    MetadataElement server = md.getChild(null, "Schema", "localhost");
    assertEquals("Sample,Plan1", names(md.getChildren(server, "Schema")));
    MetadataElement app = md.getChild(server, "Schema", "Sample");
    assertEquals("CurQtr", names(md.getChildren(app, "Substitution Variable")));
    MetadataElement db = md.getChild(app, "Schema", "Basic");
    assertEquals("Year,Measures,Product,Market,Scenario", names(md.getChildren(db, "Schema")));
    MetadataElement[] vars = md.getChildren(db, "Substitution Variable");
    assertEquals("CurMonth", names(vars));
    assertEquals("Jan", vars[0].getProperty("Value"));
    assertEquals("CalcAll,CalcQtr1", names(md.getChildren(db, "Calc Script")));

    assertEquals("Sparse", md.getChild(db, "Schema", "Product").getProperty("Storage Type"));
    MetadataElement year = md.getChild(db, "Schema", "Year");
    assertEquals("Qtr1,Qtr2,Qtr3,Qtr4", names(md.getChildren(year, "Schema")));
    MetadataElement qtr1 = md.getChild(year, "Schema", "Qtr1");
    assertEquals("Jan,Feb,Mar", names(md.getChildren(qtr1, "Schema")));
    // The generation is compared as an Integer, so a property of any other type would fail the
    // equality; Qtr1 sits one level under the Year dimension, hence 2.
    assertEquals(new Integer(2), qtr1.getProperty("Generation Number"));
    // Alias values are properties whose key is the __HBR__ALIAS__ prefix followed by an alias
    // table name, here one of the names that getAliasTableNames returns.
    assertEquals("First Quarter", qtr1.getProperty("__HBR__ALIAS__Long Names"));
    assertEquals(Arrays.asList(new String[] { "Default", "Long Names" }), Arrays.asList(md.getAliasTableNames(rootKey)));
  }

  /** Selections, the native form of the common functions, validation and intersection. */
  @Test
  public void memberSelection()
  {
    // The third argument lists the members to leave out: empty keeps all four, and "Feb" below
    // drops only that member. Results come back quoted, in outline order, with the parent first.
    assertEquals("[\"Qtr1\", \"Jan\", \"Feb\", \"Mar\"]",
        Arrays.asList(md.memberSelection(rootKey, "@IDESCENDANTS(\"Qtr1\")", "", "Year")).toString());
    assertEquals("[\"Qtr1\", \"Jan\", \"Mar\"]",
        Arrays.asList(md.memberSelection(rootKey, "@IDESCENDANTS(\"Qtr1\")", "\"Feb\"", "Year")).toString());

    // "Parents (inc)": the parent and the member itself
    assertEquals("@PARENT(\"Jan\"),\"Jan\"", md.convertToNativeFunction("@Parents_including(\"Jan\")", "Year"));
    assertEquals("[\"Qtr1\", \"Jan\"]",
        Arrays.asList(md.memberSelection(rootKey, "@Parents_including(\"Jan\")", "", "Year")).toString());

    // With type "Member", a single quoted member is accepted, but a function that can yield
    // several members is refused.
    assertTrue(md.validateMemberSelect(rootKey, "Member", "\"Jan\"", "", "", "Year"));
    assertFalse(md.validateMemberSelect(rootKey, "Member", "@CHILDREN(\"Qtr1\")", "", "", "Year"));
    // All Year members intersected with Qtr1's children, minus Feb, leaves Jan and Mar.
    assertEquals("[\"Jan\", \"Mar\"]", Arrays.asList(
        md.memberIntersection(rootKey, "@IDESCENDANTS(\"Year\")", "@CHILDREN(\"Qtr1\")", "\"Feb\"", "Year")).toString());
    // The children of Qtr2 and of Qtr1 share no member, so the intersection is empty even with
    // nothing excluded.
    assertTrue(md.isMemberIntersectionEmpty(rootKey, "@CHILDREN(\"Qtr2\")", "@CHILDREN(\"Qtr1\")", "", "Year"));
  }

  /** A member that is not in the outline: MD024. */
  @Test
  public void memberNotInOutline()
  {
    // The client wraps the metadata error, so the code is read from the original exception; if the
    // cause were another type, the cast would also fail the test.
    try {
      md.memberSelection(rootKey, "@CHILDREN(\"Qtr5\")", "", "Year");
      fail("selection of a missing member accepted");
    } catch (ExceptionAdapter e) {
      assertEquals("MD024", ((MetadataException) e.getOriginalException()).getErrorCode());
    }
  }
}
