/*
 * setUp builds one repository database, logs in as admin and seeds it with a macro, a prompt
 * variable, two rules, a sequence and a project. Every test then works on that same database
 * through the shared static client and admin, so objects one test adds stay there for the tests
 * run after it. The migration tests follow one order of calls: connectToRepos on a source
 * AdminBean, getDependencies on a selection, optionally getMore, then getExportXML or migrate, and
 * finally disposeConnection. Results are checked directly in the database through the JDBC helpers
 * rows and links. make40 and make35 build the older source schemas through sql.
 */
package com.brinera.hbr.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.brinera.hbr.TestRepository;
import com.brinera.hbr.api.AdminManagerClient;
import com.brinera.hbr.api.Group;
import com.brinera.hbr.api.Macro;
import com.brinera.hbr.api.Project;
import com.brinera.hbr.api.Role;
import com.brinera.hbr.api.Rule;
import com.brinera.hbr.api.Sequence;
import com.brinera.hbr.api.SessionClient;
import com.brinera.hbr.api.Variable;
import com.brinera.hbr.beans.AdminBean;
import com.brinera.hbr.beans.CoreBean;
import com.brinera.hbr.beans.FilterBean;
import com.brinera.hbr.beans.PropertiesBean;
import com.brinera.hbr.beans.RepositoryListBean;
import com.brinera.hbr.beans.RoleBean;
import com.brinera.hbr.beans.SequenceItemBean;
import com.brinera.hbr.beans.UserBean;
import com.brinera.hbr.common.HtmUtils;
import com.brinera.hbr.core.HBRThinServer;
import com.brinera.hbr.core.RuleBody;
import com.brinera.hbr.core.UsageType;
import com.brinera.hbr.core.VariableLimits;
import com.brinera.hbr.db.DBRoles;
import com.brinera.hbr.excp.ExceptionAdapter;
import com.brinera.hbr.excp.FrameworkException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * C13 administration through AdminManagerClient in local mode, logged in as the admin, on a
 * MariaDB repository: configuration read-back, XML export and import, migration from a current,
 * a 4.0-era and a 3.5-era repository (source schemas made here), server renames.
 */
public class AdminManagerClientTest
{
  /**
   * The server's own repository database. The source and target databases of the tests use this
   * name as a prefix.
   */
  static final String DB = "hbr_admin18";
  /**
   * Directory identities of user1 and of the Budgeters group, in the form the server stores them.
   * migratesFromA40Repository expects the 4.0 user and group to arrive under these ids.
   */
  static final String USER1 = "native://DN=cn=user1,ou=People,dc=css?USER";
  static final String BUDGETERS = "native://DN=cn=Budgeters,ou=Groups,dc=css?GROUP";
  /**
   * Set once in setUp and shared by every test.
   */
  static SessionClient client;
  static AdminManagerClient admin;

  /**
   * Budget uses Month through {Month} and Grow through $Grow, and it sits at index 1 of Nightly
   * and in Plan. A faithful copy of the repository therefore gives links
   * "Grow;Month;Nightly|1;Plan" for Budget. Actuals has no links;
   * exportForTheThinApiRenumbersByName relies on it sorting before Budget.
   */
  @BeforeClass
  public static void setUp() throws Throwable
  {
    TestRepository.create(DB);
    client = TestRepository.login();
    admin = client.getAdminMgr();

    Macro m = client.getMacroMgr().createNewMacro("Grow");
    m.setBody(new RuleBody("{parm1} = {parm1} * 1.1;\n"));
    client.getMacroMgr().save(m);
    Variable v = client.getVarMgr().createNewVariable("Month", true);
    v.setLangType("Member");
    v.setUsageType(UsageType.PromptAtLaunch.getID());
    v.setPromptString("Which month?");
    client.getVarMgr().save(v);
    Rule r = client.getRuleMgr().createNewRule("Budget");
    r.setBody(new RuleBody("FIX({Month})\n$Grow(\"Sales\")\nENDFIX\n"));
    r.setDefaultMetadataRepo("Essbase/localhost/Sample/Basic");
    client.getRuleMgr().save(r);
    Rule a = client.getRuleMgr().createNewRule("Actuals");
    a.setBody(new RuleBody("CALC ALL;\n"));
    client.getRuleMgr().save(a);
    Sequence s = client.getSeqMgr().createNewSequence("Nightly");
    client.getSeqMgr().addElementToSequence(s, new SequenceItemBean(r.getRuleBean()));
    client.getSeqMgr().save(s);
    Project p = client.getProjMgr().createNewProject("Plan");
    client.getProjMgr().addToProject(p, r.getRuleBean());
    client.getProjMgr().save(p);
  }

  /** Settings of a MariaDB repository database on the test server. */
  public static AdminBean bean(String dbName, int repoVersion) throws Exception
  {
    // Type 5 and the hbr account with an empty password match what TestRepository.create passes to
    // setupDatabase; the empty password goes in through HtmUtils.encryptUnicodePassword. Callers
    // pass repoVersion 0 for a source of the current schema and the AdminBean Repo* constants for
    // the older ones.
    AdminBean ab = new AdminBean();
    ab.setDbType(5);
    ab.setDbServerName("127.0.0.1");
    ab.setPort("3306");
    ab.setDbName(dbName);
    ab.setUserName("hbr");
    ab.setPassword(HtmUtils.encryptUnicodePassword(""));
    ab.setRepoVersion(repoVersion);
    return ab;
  }

  /** Runs each statement on the database; a ? takes the next of the values. */
  public static void sql(String db, String[] statements, Object[] values) throws Exception
  {
    // One index v runs across all statements, so values must list each statement's parameters in
    // statement order, and a statement with no ? takes none. For example, make40's first Roles
    // insert takes 1, "Administrator", 0, 0, 8, and the next insert starts at 2. Too few values
    // throw ArrayIndexOutOfBoundsException before that statement runs.
    Connection c = DriverManager.getConnection(TestRepository.SERVER_URL + db, "hbr", "");
    try {
      int v = 0;
      for (int i = 0; i < statements.length; i++) {
        PreparedStatement ps = c.prepareStatement(statements[i]);
        for (int p = 1; p <= ps.getParameterMetaData().getParameterCount(); p++)
          ps.setObject(p, values[v++]);
        ps.executeUpdate();
        ps.close();
      }
    } finally {
      c.close();
    }
  }

  /** The rows of a query, each row's columns joined by "|", rows joined by ",", in row order. */
  public static String rows(String db, String query) throws Exception
  {
    // Two rows of (Name, Value) give "a|1,b|2", and no rows give "". An SQL NULL comes out as the
    // text "null", because getString returns null and StringBuffer.append writes it that way.
    Connection c = DriverManager.getConnection(TestRepository.SERVER_URL + db, "hbr", "");
    try {
      Statement st = c.createStatement();
      ResultSet rs = st.executeQuery(query);
      StringBuffer b = new StringBuffer();
      while (rs.next()) {
        if (b.length() > 0)
          b.append(',');
        for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
          b.append(i > 1 ? "|" : "").append(rs.getString(i));
      }
      return b.toString();
    } finally {
      c.close();
    }
  }

  /**
   * The TreeSet sorts the names and drops duplicates, so a result such as "[Alloc40, Copy40]" does
   * not depend on the server's order. A null array gives "[]".
   */
  static String names(CoreBean[] beans)
  {
    Set s = new TreeSet();
    for (int i = 0; beans != null && i < beans.length; i++)
      s.add(beans[i].getName());
    return s.toString();
  }

  /**
   * Returns a one-element array because the RepositoryListBean setters take arrays. fail throws,
   * so the final return is never reached.
   */
  static CoreBean[] named(CoreBean[] beans, String name)
  {
    for (int i = 0; i < beans.length; i++)
      if (beans[i].getName().equals(name))
        return new CoreBean[] { beans[i] };
    fail(name + " not in " + names(beans));
    return null;
  }

  /** A rule of the server's repository. */
  static CoreBean named(String rule)
  {
    return named(client.getRuleMgr().getCoreInfoForRules(new FilterBean()), rule)[0];
  }

  static FrameworkException code(ExceptionAdapter e)
  {
    // The ExceptionAdapter thrown by the managers carries the FrameworkException whose error code
    // the tests compare.
    return (FrameworkException) e.getOriginalException();
  }

  /**
   * A rule's macros; its variables; its sequences with the rule's place; its projects: each list
   * as rows gives it, the lists joined by ";".
   */
  static String links(String db, String rule) throws Exception
  {
    // The rule name goes into the SQL text as it stands, so it must be a plain name without
    // quotes. The four segments are macros, variables sorted by name, sequences with the rule's
    // index (IsRule = 1 picks rule items), and projects listing it as a rule (ObjectTypeID 1). An
    // empty list leaves an empty segment, as in ";;Seq40|2;".
    String r = "HBRRules r where r.Name = '" + rule + "' and ";
    return rows(db, "select m.Name from HBRRulMacLink l, HBRMacros m, " + r + "l.RuleID = r.ID and l.MacroID = m.ID")
      + ";" + rows(db, "select v.Name from HBRRulesVarLink l, HBRVariables v, " + r
                     + "l.RuleID = r.ID and l.VariableID = v.ID order by v.Name")
      + ";" + rows(db, "select s.Name, l.SequenceIndex from HBRRulesSeqLink l, HBRSequences s, " + r
                     + "l.ElementID = r.ID and l.IsRule = 1 and l.SequenceID = s.ID")
      + ";" + rows(db, "select p.Name from HBRProjObjLink l, HBRProjects p, " + r
                     + "l.ObjectID = r.ID and l.ObjectTypeID = 1 and l.ProjectID = p.ID");
  }

  @Test
  public void readsTheServerConfigurationWithoutPasswords() throws Exception
  {
    // Names and values are parallel arrays, and each value is read at its name's index. A missing
    // name gives index -1 and an ArrayIndexOutOfBoundsException.
    PropertiesBean pb = admin.getConfigProps();
    List names = Arrays.asList(pb.getPropNames());
    assertEquals(TestRepository.SERVER_URL + DB, pb.getPropValues()[names.indexOf("HBR.url")]);
    assertEquals("hbr", pb.getPropValues()[names.indexOf("HBR.user")]);
    assertEquals("", pb.getPropValues()[names.indexOf("HBR.password")]);
  }

  @Test
  public void exportsAndImportsXml() throws Exception
  {
    // An empty AdminBean addresses the server's own repository, where setUp put Budget.
    String xml = admin.exportRepo(new AdminBean());
    assertTrue(xml, xml.indexOf("<name>Budget</name>") > 0);

    String target = "hbr_admin18_import";
    TestRepository.createDatabase(target);
    // The target starts as an empty database, so createSchema must come before the first
    // migrateBR.
    admin.createSchema(bean(target, 0));
    admin.migrateBR(bean(target, 0), xml);
    assertEquals("Grow;Month;Nightly|1;Plan", links(target, "Budget"));
    assertEquals("Which month?", rows(target, "select l.Value from HBRLocaleString l, HBRVariables v"
        + " where l.StringID = v.PromptStringID and v.Name = 'Month'"));
    // a second import matches the objects by name and adds none
    admin.migrateBR(bean(target, 0), xml);
    // One row of five counts, each 1, shows there is no duplicate of the rule or of anything it
    // links to.
    assertEquals("1|1|1|1|1", rows(target, "select count(*), (select count(*) from HBRMacros where Name = 'Grow'),"
        + " (select count(*) from HBRVariables where Name = 'Month'), (select count(*) from HBRSequences where Name = 'Nightly'),"
        + " (select count(*) from HBRProjects where Name = 'Plan') from HBRRules where Name = 'Budget'"));
  }

  /** The thin API's import names repositories to change; objects already there are then replaced. */
  @Test
  public void importWithRepositoryNamesReplacesExistingObjects() throws Exception
  {
    // Budget, Nightly and Plan are picked one by one, and getDependencies adds what they use
    // before the export.
    AdminBean here = new AdminBean();
    RepositoryListBean all = admin.connectToRepos(here);
    RepositoryListBean selected = new RepositoryListBean();
    selected.setRules(named(all.getRules(), "Budget"));
    selected.setSequences(named(all.getSequences(), "Nightly"));
    selected.setProjects(named(all.getProjects(), "Plan"));
    String xml = admin.getExportXML(here, admin.getDependencies(here, selected));
    admin.disposeConnection(here);
    // Group $1 keeps the upperName element between name and description, so only Budget's empty
    // description changes, to "replaced".
    xml = xml.replaceFirst("<name>Budget</name>(\\s*<upperName>BUDGET</upperName>\\s*)<description/>",
        "<name>Budget</name>$1<description>replaced</description>");

    // The changed export goes back into DB itself, where Budget already exists.
    HBRThinServer.migrateBR(xml, new String[0]);
    assertEquals("replaced", rows(DB, "select Description from HBRRules where Name = 'Budget'"));
    // links are made again, not added to those there
    assertEquals("Grow;Month;Nightly|1;Plan", links(DB, "Budget"));
  }

  /** The export of selected objects for the thin API renumbers them in name order, links too. */
  @Test
  public void exportForTheThinApiRenumbersByName() throws Exception
  {
    Map selected = new HashMap();
    // Budget is listed before Actuals, so ids 1 for Actuals and 2 for Budget come from name order,
    // not from the order of this list.
    selected.put(HBRThinServer.RULES, Arrays.asList(new CoreBean[] { named("Budget"), named("Actuals") }));
    selected.put(HBRThinServer.SEQUENCES,
        Arrays.asList(named(client.getSeqMgr().getCoreInfoForSequences(new FilterBean()), "Nightly")));
    String xml = HBRThinServer.exportSelectedObjs(selected);
    // The searches include the newline and six spaces of the export's indentation, so they depend
    // on that layout. elementID 2 is Nightly's link to Budget after renumbering.
    assertTrue(xml, xml.indexOf("<id>1</id>\n      <name>Actuals</name>") > 0);
    assertTrue(xml, xml.indexOf("<id>2</id>\n      <name>Budget</name>") > 0);
    assertTrue(xml, xml.indexOf("<elementID>2</elementID>") > 0);
  }

  @Test
  public void importOfTextNotInTheExportFormatFails() throws Exception
  {
    try {
      // The text is well-formed XML but not an export.
      admin.migrateBR(new AdminBean(), "<Rules><Rule><name>Stray</name></Rule></Rules>");
      fail("imported a file that is not an export");
    } catch (ExceptionAdapter e) {
      // The import error CORE218 carries the format error XML003 as the cause of its detail.
      assertEquals("CORE218", code(e).getErrorCode());
      assertEquals("XML003", ((FrameworkException) code(e).getDetail().getCause()).getErrorCode());
    }
    assertEquals("", rows(DB, "select ID from HBRRules where Name = 'Stray'"));
  }

  @Test
  public void migratesFromACurrentRepository() throws Exception
  {
    // the source holds the objects under other names
    String source = "hbr_admin18_current";
    TestRepository.createDatabase(source);
    admin.createSchema(bean(source, 0));
    // Both the name and the upperName forms are replaced, while Month, Nightly and Plan keep their
    // names. The patterns need the > and < around the text, so only whole element texts change.
    String xml = admin.exportRepo(new AdminBean())
        .replaceAll(">Budget<", ">Forecast<").replaceAll(">BUDGET<", ">FORECAST<")
        .replaceAll(">Grow<", ">Shrink<").replaceAll(">GROW<", ">SHRINK<");
    // Fills the source, which createSchema left empty.
    admin.migrateBR(bean(source, 0), xml);

    AdminBean ab = bean(source, 0);
    RepositoryListBean all = admin.connectToRepos(ab);
    RepositoryListBean selected = new RepositoryListBean();
    selected.setRules(named(all.getRules(), "Forecast"));
    // Selecting only the rule pulls in its macro and variable, but not Nightly or Plan, which
    // contain it.
    RepositoryListBean deps = admin.getDependencies(ab, selected);
    assertEquals("[Forecast]", names(deps.getRules()));
    assertEquals("[Shrink]", names(deps.getMacros()));
    assertEquals("[Month]", names(deps.getVariables()));
    assertNull(admin.getMore(ab, deps).getRules());

    String exported = admin.getExportXML(ab, deps);
    assertTrue(exported, exported.indexOf("<name>Shrink</name>") > 0);

    // Copies from the source connection into DB, where the links check reads the result.
    admin.migrate(ab, deps);
    // Forecast comes in with the new macro and the target's own Month
    assertEquals("Shrink;Month;;", links(DB, "Forecast"));
    admin.disposeConnection(ab);
    // After disposeConnection there is no helper for this source, and migrate reports that in its
    // return value instead of throwing.
    assertEquals("Migration Helper not found", admin.migrate(ab, deps));
  }

  @Test
  public void connectingToADatabaseThatIsNotThereFails() throws Exception
  {
    AdminBean ab = bean("hbr_admin18_missing", 0);
    try {
      admin.connectToRepos(ab);
      fail("connected to a database that is not there");
    } catch (ExceptionAdapter e) {
      // DB110 is the code the failed connect carries.
      assertEquals("DB110", code(e).getErrorCode());
    }
    // A failed connect leaves no helper behind for that AdminBean either.
    assertEquals("Migration Helper not found", admin.migrate(ab, new RepositoryListBean()));
  }

  /**
   * Columns shared by the 4.0 object tables in make40. Rules, Macros, Variables and HBRUser add
   * their own columns after them.
   */
  static final String OBJ = "ID INTEGER PRIMARY KEY, Name VARCHAR(50) NOT NULL, Description VARCHAR(255),"
      + " ModifiedBy INTEGER, LastModified TIMESTAMP NULL, LockedBy INTEGER, IsLocked TINYINT, Version VARCHAR(10),"
      + " Owner INTEGER, OpenForEditingBy INTEGER, IsOpenForEditing TINYINT, ObjectTypeID INTEGER NOT NULL";

  /** A row of the 4.0 object tables: id, name, type, owner. */
  static final String OBJ_ROW = "(ID, Name, Description, ModifiedBy, LastModified, IsLocked, Owner, IsOpenForEditing, ObjectTypeID)"
      + " values (?, ?, '', ?, now(), 0, ?, 0, ?)";

  /**
   * A 4.0-era repository: the tables and columns the db.ver40 classes read, with a rule using a
   * macro, a global prompt and a local variable, in a sequence and a project; a second rule in the
   * sequence alone, never stamped; the project also lists the sequence; user1 and a user the
   * directory lacks, a group holding user1, and launch rights of all three at one location.
   */
  static void make40(String db) throws Exception
  {
    // Each object row goes in with OBJ_ROW's five parameters, and its other columns are set by a
    // following update on the same ID. The type ids follow the tables: 1 Rules, 2 HBRSequences, 3
    // Variables, 4 Projects, 5 Macros, 6 HBRUser, 7 Groups, 8 Roles. UserGrpObjLink uses 6 and 7
    // as UserGroupTypeID in the same way.
    TestRepository.createDatabase(db);
    // Used for each rule's DefMetaDataRepo, for Scenario40's MetaDataRef and for Location row 81.
    String loc = "Essbase/olap40/Sample/Basic";
    // The values follow the statements' ? marks one for one: five for each OBJ_ROW insert, then
    // each update's or insert's own. The LocaleString row is stored under the JVM's default
    // locale. Copy40's LastModified is cleared after its insert because OBJ_ROW sets it with
    // now(). Scenario40 has RuleID 0, while Factor has RuleID 51 (Alloc40). user1 (11) holds role
    // 1 and is in group 21; ghost (12) is in neither.
    sql(db, new String[] {
        "create table HBRConfig (Version VARCHAR(10))",
        "create table Rules (" + OBJ + ", Body LONGBLOB, DefMetaDataRepo VARCHAR(50), MetaDataRef VARCHAR(255))",
        "create table Macros (" + OBJ + ", Body LONGBLOB, Params VARCHAR(100), Delimiter VARCHAR(10), MetaDataRef VARCHAR(255))",
        "create table Variables (" + OBJ + ", Value VARCHAR(255), LanguageType VARCHAR(50), UsageType INTEGER,"
            + " RuleID INTEGER, Limits LONGBLOB, PromptStringID INTEGER, MetaDataRef VARCHAR(255))",
        "create table HBRSequences (" + OBJ + ")",
        "create table Projects (" + OBJ + ")",
        "create table HBRUser (" + OBJ + ", ExternalID VARCHAR(50), Locale VARCHAR(10), EmailAddress VARCHAR(255),"
            + " Status TINYINT, DefaultProjectID INTEGER, DefMetaDataRepo VARCHAR(50), RoleID INTEGER, GroupID INTEGER)",
        "create table Groups (" + OBJ + ")",
        "create table Roles (" + OBJ + ")",
        "create table RulesMacrosLink (RuleID INTEGER, MacroID INTEGER)",
        "create table RulesVarLink (RuleID INTEGER, VariableID INTEGER)",
        "create table MacroMacroLink (ParentMacroID INTEGER, ChildMacroID INTEGER)",
        "create table MacroVarLink (MacroID INTEGER, VariableID INTEGER)",
        "create table RulesSeqLink (ElementID INTEGER, SequenceID INTEGER, SequenceIndex INTEGER, IsRule TINYINT)",
        "create table SeqPromptLink (SequenceID INTEGER, SequenceIndex VARCHAR(255), RuleID INTEGER, VariableID INTEGER,"
            + " IsPrompt TINYINT, PromptValue VARCHAR(255))",
        "create table ProjObjLink (ProjectID INTEGER, ObjectID INTEGER, ObjectTypeID INTEGER)",
        "create table GroupObjectLink (GroupID INTEGER, ObjectID INTEGER, ObjectTypeID INTEGER)",
        "create table UserRoleLink (UserID INTEGER, RoleID INTEGER)",
        "create table GroupRoleLink (GroupID INTEGER, RoleID INTEGER)",
        "create table UserGrpObjLink (UserGroupID INTEGER, UserGroupTypeID INTEGER, ObjectID INTEGER, ObjectTypeID INTEGER,"
            + " LocationID INTEGER, TaskID INTEGER)",
        "create table Location (LocationID INTEGER, Location VARCHAR(255), Level1 VARCHAR(255), Level2 VARCHAR(255),"
            + " Level3 VARCHAR(255), Level4 VARCHAR(255), Level5 VARCHAR(255), Level6 VARCHAR(255), Level7 VARCHAR(255),"
            + " Level8 VARCHAR(255), Level9 VARCHAR(255), Level10 VARCHAR(255))",
        "create table LocaleString (StringID INTEGER, Locale VARCHAR(10), Value VARCHAR(255))",
        "insert into HBRConfig values ('4.0')",
        "insert into Roles " + OBJ_ROW, "insert into Roles " + OBJ_ROW, "insert into Roles " + OBJ_ROW,
        "insert into HBRUser " + OBJ_ROW, "insert into HBRUser " + OBJ_ROW,
        "insert into Groups " + OBJ_ROW,
        "insert into GroupObjectLink values (21, 11, 6)",
        "insert into UserRoleLink values (11, 1)",
        "insert into Macros " + OBJ_ROW, "update Macros set Body = ? where ID = 31",
        "insert into Variables " + OBJ_ROW,
        "update Variables set Value = 'Budget', LanguageType = 'Member', UsageType = 3, RuleID = 0, Limits = ?,"
            + " PromptStringID = 7, MetaDataRef = ? where ID = 41",
        "insert into LocaleString values (7, ?, 'Which scenario?')",
        "insert into Rules " + OBJ_ROW, "update Rules set Body = ?, DefMetaDataRepo = ?, MetaDataRef = '' where ID = 51",
        "insert into Variables " + OBJ_ROW,
        "update Variables set Value = '', LanguageType = 'Real', UsageType = 3, RuleID = 51, Limits = ?,"
            + " PromptStringID = 0 where ID = 42",
        "insert into RulesMacrosLink values (51, 31)",
        "insert into RulesVarLink values (51, 41)",
        "insert into RulesVarLink values (51, 42)",
        "insert into HBRSequences " + OBJ_ROW,
        "insert into RulesSeqLink values (51, 61, 1, 1)",
        "insert into Rules " + OBJ_ROW, "update Rules set Body = ?, DefMetaDataRepo = ?, MetaDataRef = '' where ID = 52",
        "insert into RulesSeqLink values (52, 61, 2, 1)",
        "update Rules set LastModified = NULL where ID = 52",
        "insert into SeqPromptLink values (61, '1', 51, 41, 0, 'Actual')",
        "insert into Projects " + OBJ_ROW,
        "insert into ProjObjLink values (71, 51, 1)",
        "insert into ProjObjLink values (71, 61, 2)",
        "insert into Location (LocationID, Location, Level1, Level2, Level3, Level4) values (81, ?, 'Essbase', 'olap40', 'Sample', 'Basic')",
        "insert into UserGrpObjLink values (11, 6, 51, 1, 81, 2)",
        "insert into UserGrpObjLink values (21, 7, 51, 1, 81, 2)",
        "insert into UserGrpObjLink values (12, 6, 51, 1, 81, 2)",
        }, new Object[] {
        new Integer(1), "Administrator", new Integer(0), new Integer(0), new Integer(8),
        new Integer(2), "Interactive User", new Integer(0), new Integer(0), new Integer(8),
        new Integer(3), "Cannot Create Objects", new Integer(0), new Integer(0), new Integer(8),
        new Integer(11), "user1", new Integer(0), new Integer(0), new Integer(6),
        new Integer(12), "ghost", new Integer(0), new Integer(0), new Integer(6),
        new Integer(21), "Budgeters", new Integer(0), new Integer(0), new Integer(7),
        new Integer(31), "Spread40", new Integer(11), new Integer(11), new Integer(5),
        Macro.getBody(new RuleBody("{parm1} = {parm1} / 12;\n")),
        new Integer(41), "Scenario40", new Integer(11), new Integer(11), new Integer(3),
        Variable.getVarLimits(new VariableLimits()), loc,
        Locale.getDefault().toString(),
        new Integer(51), "Alloc40", new Integer(11), new Integer(11), new Integer(1),
        Rule.getRuleBody(new RuleBody("FIX({Scenario40})\n$Spread40(\"Sales\")\nENDFIX\n")), loc,
        new Integer(42), "Factor", new Integer(11), new Integer(11), new Integer(3),
        Variable.getVarLimits(new VariableLimits()),
        new Integer(61), "Seq40", new Integer(11), new Integer(11), new Integer(2),
        new Integer(52), "Copy40", new Integer(11), new Integer(11), new Integer(1),
        Rule.getRuleBody(new RuleBody("CALC ALL;\n")), loc,
        new Integer(71), "Proj40", new Integer(11), new Integer(11), new Integer(4),
        loc,
        });
  }

  @Test
  public void migratesFromA40Repository() throws Exception
  {
    String source = "hbr_admin18_v40";
    make40(source);
    // The 4.0 source is named by repoVersion RepoCromwell.
    AdminBean ab = bean(source, AdminBean.RepoCromwell);
    RepositoryListBean all = admin.connectToRepos(ab);
    assertEquals("[Alloc40, Copy40]", names(all.getRules()));
    // Factor, stored with RuleID 51, is not listed, yet it still arrives with Alloc40, as the
    // links check after migrate shows.
    assertEquals("[Scenario40]", names(all.getVariables()));
    // the project alone brings its rule with its macro and prompt, its sequence, and the
    // sequence's rule that the project does not list
    RepositoryListBean selected = new RepositoryListBean();
    selected.setProjects(all.getProjects());
    RepositoryListBean deps = admin.getDependencies(ab, selected);
    assertEquals("[Spread40]", names(deps.getMacros()));
    assertEquals("[Scenario40]", names(deps.getVariables()));
    assertNull(admin.getMore(ab, deps).getRules());

    // a first migrate on the connection, of the macro alone, meets the rule's location too
    RepositoryListBean macro = new RepositoryListBean();
    macro.setMacros(deps.getMacros());
    admin.migrate(ab, macro);
    // The second migrate brings the rest. Spread40 was already migrated by the first call and is
    // still linked only once.
    admin.migrate(ab, deps);
    admin.disposeConnection(ab);
    // Factor and Scenario40 are both linked, sorted by name. Copy40 is in Seq40 at 2 but in no
    // project, because Proj40 lists it only through the sequence.
    assertEquals("Spread40;Factor,Scenario40;Seq40|1;Proj40", links(DB, "Alloc40"));
    assertEquals(";;Seq40|2;", links(DB, "Copy40"));
    assertEquals("Which scenario?", rows(DB, "select l.Value from HBRLocaleString l, HBRVariables v"
        + " where l.StringID = v.PromptStringID and v.Name = 'Scenario40'"));
    // The stored value Actual of sequence item 1 is kept and tied to the migrated rule and
    // variable.
    assertEquals("Seq40|1|Alloc40|Scenario40|Actual", rows(DB, "select s.Name, p.SequenceIndex, r.Name, v.Name, p.PromptValue"
        + " from HBRSeqPptLink p, HBRSequences s, HBRRules r, HBRVariables v"
        + " where p.SequenceID = s.ID and p.RuleID = r.ID and p.VariableID = v.ID and s.Name = 'Seq40'"));
    // the launch rights come with the directory's identities of user1 and of the group; those of
    // the user the directory lacks are left out
    assertEquals(BUDGETERS + "|Essbase/olap40/Sample/Basic|2," + USER1 + "|Essbase/olap40/Sample/Basic|2",
        rows(DB, "select a.UserGroupID, l.Location, a.TaskID from HBRUGObjLink a, HBRLocation l, HBRRules r"
        + " where a.LocationID = l.LocationID and a.ObjectID = r.ID and a.ObjectTypeID = 1 and r.Name = 'Alloc40'"
        + " order by a.UserGroupID"));
    // users map by name; the group is made, holds user1 and has the role of a group with none
    UserBean user1 = new UserBean();
    user1.setId(USER1);
    Group[] groups = client.getUserMgr().getGroupsForUser(user1);
    Set ids = new TreeSet();
    for (int i = 0; i < groups.length; i++)
      ids.add(groups[i].getGroupBean().getId());
    assertTrue(ids.toString(), ids.contains(BUDGETERS));
    Role[] roles = client.getUserMgr().getRolesForUser(user1);
    ids.clear();
    for (int i = 0; i < roles.length; i++)
      ids.add(roles[i].getRoleBean().getId());
    // Administrator comes from the source's UserRoleLink row (11, 1).
    assertTrue(ids.toString(), ids.contains(DBRoles.HBR_ROLE_ID_ADMINISTRATOR));
    RoleBean[] groupRoles = client.getGroupMgr().getRolesInGroup(client.getGroupMgr().getGroup(BUDGETERS));
    // Exactly one role, because make40 gave group 21 no GroupRoleLink row.
    assertEquals(1, groupRoles.length);
    assertEquals(DBRoles.HBR_ROLE_ID_BASIC_USER, groupRoles[0].getId());
  }

  /**
   * A 3.5-era repository: the HBR_* tables and columns the db.ver35 classes read. A script rule
   * whose XML body has one runtime prompt; a sequence running that rule with a stored prompt value
   * and then a calc script of the OLAP server (a non-rule item), itself with no body; a category
   * holding the rule; a member selection on the rule's database and an empty one on another.
   */
  static void make35(String db) throws Exception
  {
    // IDs are text keys. TYPE 1 marks the rule P1 and TYPE 2 the sequence S1, whose BODY stays
    // NULL. Item 1 of HBR_SEQITEMS (type 1) points to P1 through APREFID; item 2 (type 0) names
    // the calc script by CSAP, CSDB and CSNAME. The HBR_SEQRTPS row stores Forecast for prompt Src
    // of item 1, while the single bound value, Copy35's XML body, gives Src the default Actual.
    TestRepository.createDatabase(db);
    sql(db, new String[] {
        "create table HBR_ALLOCPROCS (ID VARCHAR(32), NAME VARCHAR(40), DESCRIPTION VARCHAR(128), COMM VARCHAR(255),"
            + " CREATEDBY VARCHAR(40), CREATED TIMESTAMP NULL, UPDATEDBY VARCHAR(40), UPDATED TIMESTAMP NULL, TYPE INTEGER,"
            + " OWNER VARCHAR(40), SERVER VARCHAR(30), APP VARCHAR(8), DB VARCHAR(8), OBSDATE TIMESTAMP NULL,"
            + " ISVERSIONED TINYINT, VERCOMM VARCHAR(255), BODY LONGTEXT, LOCKTYPE INTEGER, LOCKDATE TIMESTAMP NULL,"
            + " LOCKEDBY VARCHAR(40))",
        "create table HBR_CATEGORIES (ID VARCHAR(32), NAME VARCHAR(128), DESCRIPTION VARCHAR(255), SERVER VARCHAR(30))",
        "create table HBR_ALLOCCATEG (CATEGID VARCHAR(32), ALLOCID VARCHAR(32))",
        "create table HBR_PSSELECTIONS (SERVER VARCHAR(40), APP VARCHAR(40), DB VARCHAR(40), PSSNAME VARCHAR(255),"
            + " DIMNAME VARCHAR(255), SELTYPE INTEGER, MEMSELEXPR LONGTEXT, DESCRIPTION VARCHAR(255))",
        "create table HBR_SEQITEMS (APID VARCHAR(32), ITEMNUM INTEGER, APREFID VARCHAR(32), CSAP VARCHAR(128),"
            + " CSDB VARCHAR(128), CSNAME VARCHAR(128), SEQITEMTYPE INTEGER)",
        "create table HBR_SEQRTPS (SEQID VARCHAR(32), ITEMNUM INTEGER, RTPNAME VARCHAR(32), RTPVALUE LONGTEXT)",
        "insert into HBR_ALLOCPROCS (ID, NAME, DESCRIPTION, TYPE, OWNER, SERVER, APP, DB, ISVERSIONED, BODY)"
            + " values ('P1', 'Copy35', 'copies', 1, 'admin', 'localhost', 'Sample', 'Basic', 0, ?)",
        "insert into HBR_ALLOCPROCS (ID, NAME, DESCRIPTION, TYPE, OWNER, ISVERSIONED, BODY) values ('S1', 'Seq35', '', 2, 'admin', 0, NULL)",
        "insert into HBR_SEQITEMS values ('S1', 1, 'P1', '', '', '', 1)",
        "insert into HBR_SEQITEMS values ('S1', 2, '', 'Sample', 'Basic', 'CalcAll', 0)",
        "insert into HBR_SEQRTPS values ('S1', 1, 'Src', 'Forecast')",
        "insert into HBR_CATEGORIES values ('C1', 'Cat35', '', 'localhost')",
        "insert into HBR_ALLOCCATEG values ('C1', 'P1')",
        "insert into HBR_PSSELECTIONS values ('localhost', 'Sample', 'Basic', 'Markets', 'Market', 1, '@CHILDREN(Market)', '')",
        "insert into HBR_PSSELECTIONS values ('localhost', 'Sample', 'Other', 'Years', 'Year', 1, NULL, '')",
        }, new Object[] {
        "<ReposDoc><Body>DATACOPY {Src} TO \"Budget\";</Body><Parameters><Parameter><Name>Src</Name>"
            + "<Type>Member</Type><DefaultValue>Actual</DefaultValue></Parameter></Parameters></ReposDoc>",
        });
  }

  @Test
  public void migratesFromA35Repository() throws Exception
  {
    String source = "hbr_admin18_v35";
    make35(source);
    // The 3.5 source is named by repoVersion RepoGraphical.
    AdminBean ab = bean(source, AdminBean.RepoGraphical);
    RepositoryListBean all = admin.connectToRepos(ab);
    assertEquals("[Copy35]", names(all.getRules()));
    assertEquals("[Seq35]", names(all.getSequences()));
    RepositoryListBean selected = new RepositoryListBean();
    // Only the sequence and the categories, which come back as projects, are selected. The rule
    // and the Markets selection arrive as dependencies; Years, on Sample/Other with no expression,
    // does not.
    selected.setSequences(all.getSequences());
    selected.setProjects(all.getProjects());
    RepositoryListBean deps = admin.getDependencies(ab, selected);
    assertEquals("[Copy35]", names(deps.getRules()));
    assertEquals("[Markets]", names(deps.getVariables()));
    assertNull(admin.getMore(ab, deps).getRules());

    admin.migrate(ab, deps);
    admin.disposeConnection(ab);
    // Src is the local variable made from the body's parameter, and Cat35 arrives as a project
    // holding the rule.
    assertEquals(";Src;Seq35|1;Cat35", links(DB, "Copy35"));
    // the calc script item comes as a placeholder rule at its place in the sequence
    assertEquals("Seq35|2", links(DB, "Sample_Basic_CalcAll").split(";")[2]);
    // the rule body comes out of the XML with its prompt as a local variable; the sequence keeps
    // the prompt's stored value
    int id = Integer.parseInt(rows(DB, "select ID from HBRRules where Name = 'Copy35'"));
    // getBody gives only the text inside Body, without the ReposDoc wrapper or its Parameters.
    assertEquals("DATACOPY {Src} TO \"Budget\";", client.getRuleMgr().getRuleForBrowsing(id).getBody().getRuleText());
    // Src takes the parameter's DefaultValue Actual and its Type Member.
    assertEquals("Src|Actual|Member", rows(DB, "select Name, Value, LanguageType from HBRVariables where RuleID = " + id));
    assertEquals("Seq35|1|Copy35|Src|Forecast", rows(DB, "select s.Name, p.SequenceIndex, r.Name, v.Name, p.PromptValue"
        + " from HBRSeqPptLink p, HBRSequences s, HBRRules r, HBRVariables v"
        + " where p.SequenceID = s.ID and p.RuleID = r.ID and p.VariableID = v.ID"));
    // Markets becomes a variable with RuleID 0 that holds the selection expression.
    assertEquals("Markets|@CHILDREN(Market)|0", rows(DB, "select Name, Value, RuleID from HBRVariables where Name = 'Markets'"));
    // the rule may be launched at its database
    assertEquals("0|Essbase/localhost/Sample/Basic|2", rows(DB, "select a.UserGroupID, l.Location, a.TaskID"
        + " from HBRUGObjLink a, HBRLocation l, HBRRules r where a.LocationID = l.LocationID and a.ObjectID = r.ID"
        + " and a.ObjectTypeID = 1 and r.Name = 'Copy35'"));
  }

  @Test
  public void renamesServerNames() throws Exception
  {
    // OLAP server fin, with an application of that name, and olap9; a planning server fin;
    // a macro and a variable with no metadata reference
    Rule r = client.getRuleMgr().createNewRule("OnFin");
    r.setBody(new RuleBody("CALC ALL;\n"));
    r.setDefaultMetadataRepo("Essbase/fin/fin/Plan");
    client.getRuleMgr().save(r);
    Rule p = client.getRuleMgr().createNewRule("OnPlanning");
    p.setBody(new RuleBody("CALC ALL;\n"));
    p.setDefaultMetadataRepo("Planning/fin/Plan1/Plan1");
    client.getRuleMgr().save(p);
    Macro m = client.getMacroMgr().createNewMacro("OnOlap9");
    m.setBody(new RuleBody("CALC ALL;\n"));
    m.setMetadataRefs("Essbase/olap9/Sample/Basic");
    client.getMacroMgr().save(m);
    // NoRef and NoRefVar have null references, so the rename must pass over them.
    Macro none = client.getMacroMgr().createNewMacro("NoRef");
    none.setBody(new RuleBody("CALC ALL;\n"));
    none.setMetadataRefs(null);
    client.getMacroMgr().save(none);
    Variable v = client.getVarMgr().createNewVariable("NoRefVar", true);
    v.setLangType("Member");
    v.setMetadataRefs(null);
    client.getVarMgr().save(v);
    // Puts Essbase/fin/fin/Plan into HBRLocation, so that the location rename can be checked too.
    client.getACMgr().addLocation("Essbase/fin/fin/Plan");

    Set olap = admin.getDistinctSvrNames("Essbase");
    assertTrue(olap.toString(), olap.containsAll(Arrays.asList(new String[] { "fin", "olap9" })));
    assertTrue(admin.getDistinctSvrNames("Planning").contains("fin"));

    // LinkedHashSet keeps insertion order, so olap9 and olap10 come first in their sets and fin
    // and finance second. The checks below expect olap9 to become olap10 and fin to become
    // finance.
    Set oldNames = new LinkedHashSet(Arrays.asList(new String[] { "olap9", "fin" }));
    Set newNames = new LinkedHashSet(Arrays.asList(new String[] { "olap10", "finance" }));
    assertTrue(admin.updateServerNames("Essbase", oldNames, newNames));
    // Only the server part changes: in Essbase/fin/fin/Plan the application fin stays. The
    // Planning rule on server fin is untouched, since only Essbase names were renamed.
    assertEquals("Essbase/finance/fin/Plan", rows(DB, "select DefMetaDataRepo from HBRRules where Name = 'OnFin'"));
    assertEquals("Planning/fin/Plan1/Plan1", rows(DB, "select DefMetaDataRepo from HBRRules where Name = 'OnPlanning'"));
    assertEquals("Essbase/olap10/Sample/Basic", rows(DB, "select MetaDataRef from HBRMacros where Name = 'OnOlap9'"));
    // Level2 holds the server and Level3 the application, so Level2 becomes finance while Level3
    // stays fin.
    assertEquals("Essbase/finance/fin/Plan|finance|fin", rows(DB, "select Location, Level2, Level3 from HBRLocation"
        + " where Location like 'Essbase/fin%'"));
    olap = admin.getDistinctSvrNames("Essbase");
    assertTrue(olap.toString(), olap.containsAll(Arrays.asList(new String[] { "finance", "olap10" })));
    // Neither old name is still listed among the distinct Essbase servers.
    assertTrue(olap.toString(), !olap.contains("fin") && !olap.contains("olap9"));
  }
}
