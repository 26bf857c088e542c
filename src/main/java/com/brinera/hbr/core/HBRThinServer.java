/*
 * Serves the thin client as a static facade over the HBRSession bound to the calling thread, so
 * every public method expects SessionManager to already hold a session for Thread.currentThread().
 * It lists and looks up rules, sequences, macros, projects and global variables, and turns their
 * prompt variables into HBRParam arrays. It validates and launches rules and sequences by reusing
 * or creating the Execution and Language cached per flattened connection string, copying caller
 * values onto variables and compiling them. Each launched run is recorded in the session's
 * running-calc table, which ruleComplete polls and runCleanUp empties.
 */
package com.brinera.hbr.core;

import com.brinera.hbr.api.SeqVariable;
import com.brinera.hbr.api.Variable;
import com.brinera.hbr.api.thin.HBRCalcKey;
import com.brinera.hbr.api.thin.HBRParam;
import com.brinera.hbr.api.thin.HBRServerKey;
import com.brinera.hbr.beans.AdminBean;
import com.brinera.hbr.beans.CompilationRequest;
import com.brinera.hbr.beans.ConnectionInfoBean;
import com.brinera.hbr.beans.CoreBean;
import com.brinera.hbr.beans.ExecutableRuleBean;
import com.brinera.hbr.beans.ExecutionStatusBean;
import com.brinera.hbr.beans.FilterBean;
import com.brinera.hbr.beans.PluginData;
import com.brinera.hbr.beans.RepositoryListBean;
import com.brinera.hbr.beans.RunKeyBean;
import com.brinera.hbr.beans.SequenceBean;
import com.brinera.hbr.beans.VariableBean;
import com.brinera.hbr.beans.VariableLaunchValue;
import com.brinera.hbr.common.ConfigurationManager;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.excp.ExceptionAdapter;
import com.brinera.hbr.excp.ExceptionSeverity;
import com.brinera.hbr.excp.FrameworkException;
import com.brinera.hbr.excp.InvalidLocationException;
import com.brinera.hbr.excp.LanguageException;
import com.brinera.hbr.excp.MetadataException;
import com.brinera.hbr.plugin.planning.ParseMemberSelect;
import com.brinera.hbr.plugin.planning.PlanningExecution;
import com.brinera.hbr.plugin.planning.PlanningMetadata;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Business Rules Thin Core Engine.
 *  
 */
public class HBRThinServer
{

  /** This is the plugin type that HBRServer is associoted with. **/
  public static final String PLUGIN_TYPE = "Planning";

  /**
   * Class name handed to session.getExecutionForImpl when the session holds no Execution yet for a
   * connection string; the created object is then cached under that string.
   */
  private static final String PLANNING_EXECUTION = 
      "com.brinera.hbr.plugin.planning.PlanningExecution";
  
  /**
   * Class name handed to session.getLanguageForImpl, cached per connection string in the same way
   * as the execution.
   */
  private static final String PLANNING_LANGUAGE =
      "com.brinera.hbr.plugin.planning.PlanningLanguage";
  
  int passesEmpty = 0;
  final static int passesBeforeCleanup = 2;

  private static final HBRLogger logger =
      HBRLogger.getLogger(HBRThinServer.class.getName());

  /** Plugin Data Manager. **/
  private static PluginDataManager pdm = new PluginDataManager();

  /** Repository Type String Constants. **/
  public static final String RULES = "RULES";
  /**
   * Like RULES, these strings are the keys of the maps that exportSelectedObjs and getDependencies
   * accept, and that getDependencies returns; each key maps to a List of CoreBean of that
   * repository type.
   */
  public static final String SEQUENCES = "SEQUENCES";
  public static final String PROJECTS = "PROJECTS";
  public static final String MACROS = "MACROS";
  public static final String VARIABLES = "VARIABLES";

  /**
   * Adds two PluginData entries under pluginType to the current session, in this order: an "RMI"
   * array with the Planning server and its RMI port, then an "APP" array with the Planning server,
   * application, OLAP server and OLAP user and password. Unlike persistPluginData it leaves out
   * the offline application and stores nothing beyond the session.
   */
  public static void setPluginData(HBRServerKey serverKey, String pluginType)
  {
    HBRSession session = SessionManager.getInstance().getSession(
        Thread.currentThread());
    PluginData pd = null;
    pd = new PluginData();
    pd.setObject(new String[] { "RMI", serverKey.getPlnServer(),
        serverKey.getPlnRMIport() });
    session.addPluginTypeData(pluginType, pd);
    pd = new PluginData();
    pd.setObject(new String[] { "APP", serverKey.getPlnServer(),
        serverKey.getApplication(), serverKey.getOlapServer(),
        serverKey.getOlapUser(), serverKey.getOlapPswd() });
    session.addPluginTypeData(pluginType, pd);
  }

  /**
   * Adds the same two session entries as setPluginData, except that the "APP" array gains the
   * offline application as a seventh element, and then also hands the key to the
   * PluginDataManager.
   */
  public static void persistPluginData(HBRServerKey serverKey, String pluginType)
  {
    HBRSession session = SessionManager.getInstance().getSession(
        Thread.currentThread());
    PluginData pd = null;
    pd = new PluginData();
    pd.setObject(new String[] { "RMI", serverKey.getPlnServer(),
        serverKey.getPlnRMIport() });
    session.addPluginTypeData(pluginType, pd);
    pd = new PluginData();
    pd.setObject(new String[] { "APP", serverKey.getPlnServer(),
        serverKey.getApplication(), serverKey.getOlapServer(),
        serverKey.getOlapUser(), serverKey.getOlapPswd(),
        serverKey.getOfflineApp() });
    session.addPluginTypeData(pluginType, pd);

    // In offline mode the data is kept only in the session and the PluginDataManager is not
    // called.
    if (!ConfigurationManager.isOffline())
    {
      pdm.persistPluginData(serverKey, pluginType);
    }
  }

  /**
   * This method returns CoreBean for given rule name.
   * 
   * @param ruleName
   * @return CoreBean rule.
   */
  public static CoreBean getRule(String ruleName)
  {
    HBRSession session = SessionManager.getInstance().getSession(
        Thread.currentThread());
    // Stays null, and is returned as null, when the manager returns null or no returned rule has a
    // matching name.
    CoreBean foundBean = null;
    RuleManager ruleMgr = session.getRuleMgr();
    FilterBean filter = new FilterBean();
    filter.setNameEquals(ruleName);
    
    // Offline, access privileges are ignored so that any rule can be found whatever the current
    // user's rights.
    if (ConfigurationManager.isOffline()) 
    {
      filter.setIgnoreAccessPrivileges(true);
    }
    
    CoreBean[] rules = ruleMgr.getCoreInfoForRules(filter);
    if (rules != null)
    {
      for (int count = 0; count < rules.length; count++)
      {
        CoreBean rule = rules[count];
        // The name filter is applied by the manager, and the returned names are checked again here
        // ignoring case; the first match wins, so a lookup of "alloc" returns a rule named
        // "Alloc".
        if (rule.getName().equalsIgnoreCase(ruleName))
        {
          foundBean = rule;
          break;
        }
      }
    }
    return foundBean;
  }

  /**
   * This method returns CoreBean for given sequence name.
   * 
   * @param sequenceName
   * @return CoreBean sequence.
   */
  public static CoreBean getSequence(String sequenceName)
  {
    HBRSession session = SessionManager.getInstance().getSession(
        Thread.currentThread());
    CoreBean foundBean = null;
    SequenceManager seqMgr = session.getSeqMgr();
    FilterBean filter = new FilterBean();
    filter.setNameEquals(sequenceName);
    // Offline, as in getRule, access privileges are skipped so every sequence can be found.
    filter.setIgnoreAccessPrivileges(ConfigurationManager.isOffline());
    // Online only the sequences the user may launch are searched; offline the core info of every
    // sequence is read.
    CoreBean[] sequences = ConfigurationManager.isOffline() ? seqMgr.getCoreInfoForSequences(filter)
        : seqMgr.getLaunchableSequences(filter);
    if (sequences != null && sequences.length > 0)
    {
      for (int count = 0; count < sequences.length; count++)
      {
        CoreBean sequence = sequences[count];
        // As in getRule, the first sequence whose name matches ignoring case is returned, and null
        // when none matches.
        if (sequence.getName().equalsIgnoreCase(sequenceName))
        {
          foundBean = sequence;
          break;
        }
      }
    }

    return foundBean;
  }

  /**
   * This method returns an array of CoreBean information for
   * launchable Rules.
   * 
   * @return CoreBean[] rules.
   */
  public static CoreBean[] getRules()
  {
    CoreBean[] rules = null;
    HBRSession session = SessionManager.getInstance().getSession(
        Thread.currentThread());
    RuleManager ruleMgr = session.getRuleMgr();
    FilterBean filter = new FilterBean();
    
    // Offline the filter ignores access privileges, so the list holds every rule and not just
    // those the user may see.
    if (ConfigurationManager.isOffline()) 
    {
      filter.setIgnoreAccessPrivileges(true);
    }

    rules = ruleMgr.getCoreInfoForRules(filter);

    // sort the rules/macros/projects
    rules = sortRules(rules);

    return rules;
  }

  /**
   * This method returns an array of CoreBean information for
   * macros.
   * 
   * @return CoreBean[] macros.
   */
  public static CoreBean[] getMacros()
  {
    CoreBean[] macros = null;
    HBRSession session = SessionManager.getInstance().getSession(
        Thread.currentThread());
    MacroManagerServer macroMgr = session.getMacroMgr();

    // An empty FilterBean adds no restriction on this side; whatever the macro manager returns is
    // sorted and passed on.
    macros = macroMgr.getCoreInfoForMacros(new FilterBean());

    // sort the macros
    macros = sortRules(macros);

    return macros;
  }

  /**
   * This method returns an array of CoreBean information for
   * projects.
   * 
   * @return CoreBean[] projects.
   */
  public static CoreBean[] getProjects()
  {
    CoreBean[] projects = null;
    HBRSession session = SessionManager.getInstance().getSession(
        Thread.currentThread());
    ProjectManagerServer projMgr = session.getProjMgr();

    // Also unfiltered here; the result is sorted by name like the other lists.
    projects = projMgr.getCoreInfoForProjects(new FilterBean());

    // sort the projects
    projects = sortRules(projects);

    return projects;
  }

  /**
   * This method returns an array of CoreBean information for
   * GLOBAL variables.
   * 
   * @return CoreBean[] variables.
   */
  public static CoreBean[] getVariables()
  {
    CoreBean[] variables = null;
    HBRSession session = SessionManager.getInstance().getSession(
        Thread.currentThread());
    VariableManagerServer varMgr = session.getVarMgr();

    // The manager returns both global variables and variables that belong to a rule;
    // removeLocalVariables keeps only the global ones.
    variables = varMgr.getCoreInfoForVariables(new FilterBean());
    // remove local variables from the list of variables
    variables = removeLocalVariables(variables, varMgr);
    // sort the variables
    variables = sortRules(variables);

    return variables;
  }

  /**
   * This method will remove the local variables from the list of variables.
   * 
   * @param variables
   * @param varMgr
   * @return CoreBean[] variables
   */
  private static CoreBean[] removeLocalVariables(CoreBean[] variables,
      VariableManager varMgr)
  {
    // Collects the kept beans in their original order; a null input leaves the list empty.
    List list = new ArrayList();
    if (variables != null)
    {
      for (int i = 0; i < variables.length; i++)
      {
        // Each variable is fetched once more by id to read its rule id, so the cost is one manager
        // lookup per variable; rule id 0 marks a global variable, any other value a rule's local
        // one, and a variable whose bean comes back null is dropped too.
        VariableBean varbean = varMgr.getVariableForBrowsing(variables[i]
            .getId());
        if (varbean != null && varbean.getRuleID() == 0)
          list.add(variables[i]);
      }
    }

    // Always returns an array, empty when nothing was kept, never null.
    return (CoreBean[]) list.toArray(new CoreBean[0]);
  }

  /**
   * This method will provide a xml string of the provided map of objects.
   * 
   * @param map
   * @return String xml
   */
  public static String exportSelectedObjs(Map map)
  {
    // Stays null when the session has no admin manager, in which case nothing is connected or
    // exported.
    String xml = null;
    HBRSession session = SessionManager.getInstance().getSession(
        Thread.currentThread());

    // setting up the bean to pass to the getExportXML
    AdminBean adminBean = new AdminBean();
    // Repository version and database type are both set to 0 before connecting, as in
    // getDependencies and exportRepo.
    adminBean.setRepoVersion(0);
    adminBean.setDbType(0);
    // Turns the caller's type-to-list map into the bean that names the objects to export.
    RepositoryListBean reposBean = prepareReposListBean(map);

    AdminManagerServer adminMgr = session.getAdminMgr();
    // connectToRepos must run before getExportXML on the same AdminBean.
    if (adminMgr != null)
    {
      // connect to repos
      adminMgr.connectToRepos(adminBean);
      // get the xml
      xml = adminMgr.getExportXML(adminBean, reposBean, true);
    }

    return xml;
  }

  /**
   * This method will provide a map of dependencies selected objects.
   * 
   * @param map
   * @return Map - key is the object type (String form) and value is a List
   *         containing Beans of respective objects. eg: List containing Rule
   *         beans is mapped to "RULES".
   */
  public static Map getDependencies(Map map)
  {
    // Returned empty when the session has no admin manager.
    Map dependenciesMap = new HashMap();
    HBRSession session = SessionManager.getInstance().getSession(
        Thread.currentThread());

    // setting up the bean to pass to the getDependencies
    AdminBean adminBean = new AdminBean();
    adminBean.setRepoVersion(0);
    adminBean.setDbType(0);
    RepositoryListBean reposBean = prepareReposListBean(map);

    AdminManagerServer adminMgr = session.getAdminMgr();
    if (adminMgr != null)
    {
      // connect to repos
      adminMgr.connectToRepos(adminBean);
      // get the RepositoryListBean
      RepositoryListBean resultBean = adminMgr.getDependencies(adminBean,
          reposBean);
      // Converts the manager's result back into the same map shape the caller passed in, one List
      // per type that has a non-null array.
      dependenciesMap = prepareBeanMap(resultBean);
    }

    return dependenciesMap;
  }

  /**
   * This method will take in a RepositoryListBean and return a map with respective
   * List's mapped against the Repository type.
   * 
   * @param RepositoryListBean reposBean
   * @return Map beanMap.
   */
  private static Map prepareBeanMap(RepositoryListBean reposBean)
  {
    // Only types whose array is non-null get an entry; a non-null empty array still produces a key
    // with an empty List.
    Map map = new HashMap();
    if (reposBean != null)
    {
      // templates
      if (reposBean.getRules() != null)
        map.put(RULES, createList(reposBean.getRules()));
      // macros
      if (reposBean.getMacros() != null)
        map.put(MACROS, createList(reposBean.getMacros()));
      // sequences
      if (reposBean.getSequences() != null)
        map.put(SEQUENCES, createList(reposBean.getSequences()));
      // projects
      if (reposBean.getProjects() != null)
        map.put(PROJECTS, createList(reposBean.getProjects()));
      // variables
      if (reposBean.getVariables() != null)
        map.put(VARIABLES, createList(reposBean.getVariables()));
    }
    return map;
  }

  /**
   * This method will take in an array of CoreBean objects and return as a
   * List.
   * 
   * @param CoreBean[] beans
   * @return List list.
   */
  private static List createList(CoreBean[] beans)
  {
    // Copies element by element into a new ArrayList; a null or empty array gives an empty list,
    // never null.
    List list = new ArrayList();
    if (beans != null && beans.length > 0)
    {
      for (int count = 0; count < beans.length; count++)
      {
        list.add(beans[count]);
      }
    }
    return list;
  }

  /**
   * This method will accept a Map of Lists for different repository object types
   * and return a perpectific RepositoryListBean.
   * 
   * @param map
   * @return RepositoryListBean reposListBean
   */
  private static RepositoryListBean prepareReposListBean(Map map)
  {
    // Each map value must be a List of CoreBean. Absent keys leave that type unset in the bean.
    RepositoryListBean bean = new RepositoryListBean();
    // Rules
    List list = (List)map.get(RULES);
    // A missing key leaves that type unset on the bean; toArray with a CoreBean[] throws
    // ArrayStoreException if the list holds anything that is not a CoreBean.
    if (list != null)
    {
      bean.setRules((CoreBean[])list.toArray(new CoreBean[0]));
    }

    // Macros
    list = (List)map.get(MACROS);
    if (list != null)
    {
      bean.setMacros((CoreBean[])list.toArray(new CoreBean[0]));
    }

    // sequences
    list = (List)map.get(SEQUENCES);
    if (list != null)
    {
      bean.setSequences((CoreBean[])list.toArray(new CoreBean[0]));
    }

    // variables
    list = (List)map.get(VARIABLES);
    if (list != null)
    {
      bean.setVariables((CoreBean[])list.toArray(new CoreBean[0]));
    }

    // projects
    list = (List)map.get(PROJECTS);
    if (list != null)
    {
      bean.setProjects((CoreBean[])list.toArray(new CoreBean[0]));
    }

    return bean;
  }

  /**
   * This method returns a List of launchable rules for Location.
   * 
   * @param locStr location
   * @return CoreBean[] rules
   */
  public static CoreBean[] getLaunchableRulesForLocation(String[] locStr)
  {
    CoreBean[] rules = null;
    HBRSession session = SessionManager.getInstance().getSession(
        Thread.currentThread());
    RuleManager ruleMgr = session.getRuleMgr();

    // The location array is passed straight to the manager; only the sorting by name happens here.
    rules = ruleMgr.getLaunchableRulesForLocation(locStr);

    // sort the rules/macros/projects
    rules = sortRules(rules);

    return rules;
  }

  /**
   * This method returns a business rule of Datatype CoreBean for the given
   * name of the business rule. The location should be given as "Planning" +
   * (server + application + database + plan type) (within quotes).
   * 
   * @param String
   *          name of business rule.
   * @param String
   *          location
   * @return CoreBean object reference
   */
  public static CoreBean getNamedBusinessRuleForLocation(String ruleName,
      String[] locStr)
  {
    CoreBean rule = null;
    HBRSession session = SessionManager.getInstance().getSession(
        Thread.currentThread());
    RuleManager ruleMgr = session.getRuleMgr();
    // Delegates without the case-insensitive check or sorting that getRule and getRules do.
    rule = ruleMgr.getNamedBusinessRuleForLocation(ruleName, locStr);
    return rule;
  }

  /**
   * This method returns an array of CoreBean information for
   * sequences.
   * 
   * @return CoreBean[] sequences.
   */
  public static CoreBean[] getSequences()
  {
    CoreBean[] sequences = null;
    HBRSession session = SessionManager.getInstance().getSession(
        Thread.currentThread());
    SequenceManagerServer seqMgr = session.getSeqMgr();

    FilterBean filter = new FilterBean();
    // Offline, every sequence is listed, as rules are in getRules.
    filter.setIgnoreAccessPrivileges(ConfigurationManager.isOffline());
    // Online only launchable sequences are listed, offline all of them, matching getSequence.
    sequences = ConfigurationManager.isOffline() ? seqMgr.getCoreInfoForSequences(filter)
        : seqMgr.getLaunchableSequences(filter);

    // sort the sequences
    sequences = sortRules(sequences);

    return sequences;
  }

  /**
   * This method returns an array of HBRParam with rule
   * prompt parameter informations.
   * 
   * @param serverKey
   * @param name of business rule.
   * @return HBRParam[] params.
   */
  public static HBRParam[] getRTPs(HBRServerKey serverKey, String ruleName)
  {
    HBRParam[] params = null;
    // Null is returned when no rule has that name, as well as when the rule has too few prompt
    // variables.
    CoreBean rule = getRule(ruleName);
    if (rule != null)
    {
      params = getRTPs(serverKey, rule);
    }
    return params;
  }

  /**
   * This method returns an array of HBRParam with rule
   * prompt parameter informations.
   * 
   * @param serverKey
   * @param CoreBean of business rule.
   * @return HBRParam[] params.
   */
  public static HBRParam[] getRTPs(HBRServerKey serverKey, CoreBean rule)
  {
    // Stays null unless the manager returns at least two prompt variables, so a rule with one or
    // none yields null rather than an empty array.
    HBRParam[] hbrParams = null;
    HBRSession session = SessionManager.getInstance().getSession(
        Thread.currentThread());
    RuleManagerServer ruleMgr = session.getRuleMgr();
    Variable[] params = null;
    if (rule != null)
    {
      // The manager's list includes the execution-database variable, recognised below by a var
      // bean id of -1.
      params = ruleMgr.getPromptVariablesForLaunch(rule);
      if (params != null && params.length > 1)
      {
        // The output is one shorter than the input because exactly one slot is reserved for the
        // skipped execution-database variable; for example four variables, one with id -1, fill
        // HBRParam indexes 0 to 2.
        int rtpCount = params.length - 1; // remove execution db
        hbrParams = new HBRParam[rtpCount];
        int count = 0;
        for (int i = 0; i < params.length; i++)
        {
          Variable param = params[i];
          VariableBean varBean = param.getVarBean();
          // Variables without a var bean are kept; only a bean with id -1 is skipped.
          if (varBean == null || varBean.getId() != -1) // remove execution db
          {
            hbrParams[count] = new HBRParam();
            hbrParams[count].name = param.getName();
            hbrParams[count].promptText = param.getPromptString();
            hbrParams[count].description = param.getDescription();
            hbrParams[count].id = param.getID();
            hbrParams[count].launchValue = param.getLaunchValue();
            hbrParams[count].defaultValue = param.getUserDefaultValue();
            hbrParams[count].value = param.getValue();
            hbrParams[count].saveUserValue = param.getSaveUserValue();

            // A variable flagged hidden on its bean is passed on with the hidden read-write mode
            // so the client does not prompt for it.
            if (varBean != null && varBean.isHideVar())
              hbrParams[count].readWriteMode = HBRParam.RWMODE_HIDDEN;

            String paramLauchType = param.getLanguageType();
            if (paramLauchType != null)
            {
              hbrParams[count].launchType = paramLauchType;
              // Language types are matched ignoring case to the HBRParam type constants; a type
              // not in this chain only sets launchType and leaves type at the HBRParam default.
              if (paramLauchType.equalsIgnoreCase("Integer"))
              {
                hbrParams[count].type = HBRParam.TYPE_INTEGER;
              }
              else if (paramLauchType.equalsIgnoreCase("Member"))
              {
                hbrParams[count].type = HBRParam.TYPE_MEMBER;
              }
              else if (paramLauchType.equalsIgnoreCase("Members"))
              {
                hbrParams[count].type = HBRParam.TYPE_MEMBERS;
              }
              else if (paramLauchType.equalsIgnoreCase("Dimension"))
              {
                hbrParams[count].type = HBRParam.TYPE_DIMENSION;
              }
              else if (paramLauchType.equalsIgnoreCase("String"))
              {
                hbrParams[count].type = HBRParam.TYPE_STRING;
              }
              else if (paramLauchType.equalsIgnoreCase("Percent"))
              {
                hbrParams[count].type = HBRParam.TYPE_PERCENT;
              }
              else if (paramLauchType.equalsIgnoreCase("Real"))
              {
                hbrParams[count].type = HBRParam.TYPE_REAL;
              }
              else if (paramLauchType
                  .equalsIgnoreCase("StringAsNumber"))
              {
                hbrParams[count].type = HBRParam.TYPE_STRINGASNUMBER;
              }
              else if (paramLauchType
                  .equalsIgnoreCase("DateAsNumber"))
              {
                hbrParams[count].type = HBRParam.TYPE_DATEASNUMBER;
              }
            }
            
            VariableLimits limits = param.getLimits();
            if (limits != null)
            {
              // For member selections the limit's dimension, selected and excluded lists are read
              // and converted to Planning function syntax, using the server key's own database
              // because execDBName is null here.
              if (Variable.isMemberSelect(paramLauchType))
              {
                hbrParams[count].dimension = limits.getDimension();
                String selectedList = limits.getSelected();
                String excludedList = limits.getExcluded();
                selectedList = convertToPlanningFunctionMbrList(serverKey,
                    selectedList, hbrParams[count].dimension, null);
                excludedList = convertToPlanningFunctionMbrList(serverKey,
                    excludedList, hbrParams[count].dimension, null);
                if (selectedList != null)
                  hbrParams[count].selected = selectedList;
                if (excludedList != null)
                  hbrParams[count].excluded = excludedList;
                // When the limit had a non-blank selection but conversion returned a blank string,
                // both selected and excluded fall back to the dimension name; for example a limit
                // selection that converts to "" on dimension "Period" gives selected = excluded =
                // "Period".
                if (selectedList.trim().length() == 0
                    && (limits.getSelected() != null)
                    && (limits.getSelected().trim().length() != 0))
                {
                  hbrParams[count].selected = hbrParams[count].dimension;
                  hbrParams[count].excluded = hbrParams[count].dimension;
                }
              }
              else if (Variable.isNumeric(paramLauchType))
              {
                // Numeric limits are parsed as doubles; a min or max that is not a number makes
                // parseDouble throw, which ends the whole method.
                double lowerLimit = Double.parseDouble(limits.getMinValue());
                double upperLimit = Double.parseDouble(limits.getMaxValue());

                // only limited when lower and upper limits differ
                if (lowerLimit != upperLimit)
                {
                  // For example min "0" and max "100" set numberLimited with those bounds as
                  // strings, while min "5" and max "5" leave the parameter unbounded.
                  hbrParams[count].numberLimited = true;
                  hbrParams[count].lowerLimit = limits.getMinValue();
                  hbrParams[count].upperLimit = limits.getMaxValue();
                }
                String value = limits.getSelected();
                if (value != null && value.length() > 0)
                {
                  // A non-empty limit selection is passed on as the numeric parameter's selected
                  // value.
                  hbrParams[count].selected = value;
                }
                hbrParams[count].setAllowMissing(limits.getAllowMissing());
              }
            }
            // Only the first non-empty of user default, current value and launch value is
            // converted, and only that field is replaced; if the conversion throws, valueList
            // keeps its initial empty string, which then overwrites the field.
            if (Variable.isMemberSelect(paramLauchType))
            {
              String valueList = "";
              String memberValues = "";
              String userDefaultValue = param.getUserDefaultValue();
              if (userDefaultValue != null && userDefaultValue.length() > 0)
              {
                try
                {
                  valueList = convertToPlanningFunctionMbrList(serverKey,
                      userDefaultValue, hbrParams[count].dimension, null);
                }
                catch (Exception e)
                {}
                if (valueList != null)
                  hbrParams[count].defaultValue = valueList;
              }
              else if (param.getValue() != null && param.getValue().length() > 0)
              {
                memberValues = param.getValue();
                try
                {
                  valueList = convertToPlanningFunctionMbrList(serverKey,
                      memberValues, hbrParams[count].dimension, null);
                }
                catch (Exception e)
                {}
                if (valueList != null)
                  hbrParams[count].value = valueList;
              }
              else if (param.getLaunchValue() != null
                  && param.getLaunchValue().length() > 0)
              {
                memberValues = param.getLaunchValue();
                try
                {
                  valueList = convertToPlanningFunctionMbrList(serverKey,
                      memberValues, hbrParams[count].dimension, null);
                }
                catch (Exception e)
                {}
                if (valueList != null)
                  hbrParams[count].launchValue = valueList;
              }
            }
            else
            {
              // Non-member parameters pass on the name of their enumeration when one is set.
              String enumName = param.getEnumName();
              if (enumName != null && enumName.length() > 0)
              {
                hbrParams[count].setEnumName(enumName);
              }
            }
            // count advances only for kept variables, which keeps the output packed while the loop
            // index also covers the skipped one.
            ++count;
          }
        }
      }
    }
    return hbrParams;
  }

  /**
   * This method returns an array of HBRParam with sequence
   * prompt parameter informations.
   * 
   * @param serverKey
   * @param name of business sequence.
   * @return HBRParam[] params.
   */
  public static HBRParam[] getSequenceRTPs(HBRServerKey serverKey,
      String sequenceName)
  {
    HBRParam[] params = null;
    // Null when no sequence with that name is found, in the same way as the rule variant.
    CoreBean seqBean = getSequence(sequenceName);
    if (seqBean != null)
    {
      params = getSequenceRTPs(serverKey, seqBean);
    }
    return params;
  }

  /**
   * This method returns an array of HBRParam with sequence
   * prompt parameter informations.
   * 
   * @param serverKey
   * @param CoreBean information for business sequence.
   * @return HBRParam[] params.
   */
  public static HBRParam[] getSequenceRTPs(HBRServerKey serverKey,
      CoreBean coreBean)
  {
    HBRParam[] hbrParams = null;
    HBRSession session = SessionManager.getInstance().getSession(
        Thread.currentThread());
    SequenceManagerServer seqMgr = session.getSeqMgr();
    SeqVariable[] seqVars = null;
    boolean hasVisibleVar = false;

    String execDBName = null;
    
    if (coreBean != null)
    {
      SequenceBean seqBean = null;
      // Accepts either a full SequenceBean or a bare core bean, which is then loaded by id.
      if (coreBean instanceof SequenceBean)
        seqBean = (SequenceBean)coreBean;
      else
        seqBean = seqMgr.getSequenceForBrowsing(coreBean.getId());

      // The merge flag comes from the sequence itself, so merged sequences return one variable per
      // shared prompt rather than one per rule step.
      seqVars = seqMgr.getPromptVariablesForLaunch(seqBean,
        seqBean.isMergeLaunchVars(), false);
      if (seqVars != null && seqVars.length >= 1)
      {
        // Unlike getRTPs, the execution-database variable is kept here, marked with isExeDBCheck
        // and TYPE_NONE.
        int rtpCount = seqVars.length; // execution db variable is included
        hbrParams = new HBRParam[rtpCount];
        int count = 0;
        for (int i = 0; i < seqVars.length; i++)
        {
          SeqVariable seqVar = seqVars[i];
          Variable param = seqVar.getVariable();

          hbrParams[count] = new HBRParam();
          // The sequence index is kept as sequencePath so launchSequence can match the parameter
          // back to its variable by path and name.
          hbrParams[count].sequencePath = seqVar.getSeqIndex();
          hbrParams[count].name = param.getName();
          hbrParams[count].promptText = param.getPromptString();
          hbrParams[count].description = param.getDescription();
          hbrParams[count].id = param.getID();
          hbrParams[count].launchValue = param.getLaunchValue();
          hbrParams[count].defaultValue = param.getUserDefaultValue();
          // value starts as the user default; member conversion further down may replace it.
          hbrParams[count].value = param.getUserDefaultValue();
          // A variable not prompted in the sequence is hidden and defaults to its launch value,
          // and every hidden parameter is marked to use its launch value.
          if (!seqVar.isPromptInSeq())
          {
            hbrParams[count].readWriteMode = HBRParam.RWMODE_HIDDEN;
            hbrParams[count].defaultValue = param.getLaunchValue();
          }
          else
          {
            hasVisibleVar = true;
          }

          if (hbrParams[count].readWriteMode == HBRParam.RWMODE_HIDDEN)
          {
            hbrParams[count].useLaunchValue = true;
          }
          // check for the execution database variable
          VariableBean varBean = param.getVarBean();
          // The execution-database variable gets its launch and user default values unchanged; no
          // type conversion or member lookup applies to it.
          if (varBean != null && varBean.getId() == -1)
          {
            hbrParams[count].isExeDBCheck = true;
            hbrParams[count].launchValue = param.getLaunchValue();
            hbrParams[count].defaultValue = param.getUserDefaultValue();
            hbrParams[count].type = HBRParam.TYPE_NONE;
            if (hbrParams[count].readWriteMode == HBRParam.RWMODE_HIDDEN)
            {
              // A hidden execution database's launch value is remembered so later member lists are
              // converted against that database; a visible one resets it to null, so only
              // variables after it in the array are affected.
              execDBName = param.getLaunchValue();
            }
            else
            {
              execDBName = null;
            }
          }
          else
          {
            // Any variable other than the execution database counts as visible, so the empty-array
            // case below only arises when every variable is an unprompted execution database.
            hasVisibleVar = true;
            String paramLauchType = param.getLanguageType();
            if (paramLauchType != null)
            {
              hbrParams[count].launchType = paramLauchType;
              if (paramLauchType.equalsIgnoreCase("Integer"))
              {
                hbrParams[count].type = HBRParam.TYPE_INTEGER;
              }
              else if (paramLauchType.equalsIgnoreCase("Member"))
              {
                hbrParams[count].type = HBRParam.TYPE_MEMBER;
              }
              else if (paramLauchType.equalsIgnoreCase("Members"))
              {
                hbrParams[count].type = HBRParam.TYPE_MEMBERS;
              }
              else if (paramLauchType.equalsIgnoreCase("Dimension"))
              {
                hbrParams[count].type = HBRParam.TYPE_DIMENSION;
              }
              else if (paramLauchType.equalsIgnoreCase("String"))
              {
                hbrParams[count].type = HBRParam.TYPE_STRING;
              }
              else if (paramLauchType.equalsIgnoreCase("Percent"))
              {
                hbrParams[count].type = HBRParam.TYPE_PERCENT;
              }
              else if (paramLauchType.equalsIgnoreCase("Real"))
              {
                hbrParams[count].type = HBRParam.TYPE_REAL;
              }
              else if (paramLauchType
                  .equalsIgnoreCase("StringAsNumber"))
              {
                hbrParams[count].type = HBRParam.TYPE_STRINGASNUMBER;
              }
              else if (paramLauchType
                  .equalsIgnoreCase("DateAsNumber"))
              {
                hbrParams[count].type = HBRParam.TYPE_DATEASNUMBER;
              }
            }

            VariableLimits limits = param.getLimits();
            if (limits != null)
            {
              if (Variable.isMemberSelect(paramLauchType))
              {
                hbrParams[count].dimension = limits.getDimension();

                String selectedList = limits.getSelected();
                String excludedList = limits.getExcluded();
                // Hidden member selections keep their raw limit lists unconverted; launchSequence
                // relies on this and copies hidden default values back without converting them.
                if (hbrParams[count].readWriteMode == HBRParam.RWMODE_HIDDEN)
                {
                  if (selectedList != null)
                  {
                    hbrParams[count].selected = selectedList;
                  }
                  if (excludedList != null)
                  {
                    hbrParams[count].excluded = excludedList;
                  }
                }
                else
                {
                  // Visible member selections are converted against execDBName when set, otherwise
                  // against the server key's database.
                  selectedList = convertToPlanningFunctionMbrList(serverKey,
                      selectedList, hbrParams[count].dimension, execDBName);
                  excludedList = convertToPlanningFunctionMbrList(serverKey,
                      excludedList, hbrParams[count].dimension, execDBName);
                  if (selectedList != null)
                    hbrParams[count].selected = selectedList;
                  if (excludedList != null)
                    hbrParams[count].excluded = excludedList;
                  // Same fallback as in getRTPs: a non-blank limit selection that converts to
                  // blank turns selected and excluded into the dimension name.
                  if (selectedList.trim().length() == 0
                      && (limits.getSelected() != null)
                      && (limits.getSelected().trim().length() != 0))
                  {
                    hbrParams[count].selected = hbrParams[count].dimension;
                    hbrParams[count].excluded = hbrParams[count].dimension;
                  }
                }
              }
              else if (Variable.isNumeric(paramLauchType))
              {
                // Same numeric parsing as in getRTPs; an unparseable bound throws out of the
                // method.
                double lowerLimit = Double.parseDouble(limits.getMinValue());
                double upperLimit = Double.parseDouble(limits.getMaxValue());

                // only limited when lower and upper limits differ
                if (lowerLimit != upperLimit)
                {
                  hbrParams[count].numberLimited = true;
                  hbrParams[count].lowerLimit = limits.getMinValue();
                  hbrParams[count].upperLimit = limits.getMaxValue();
                }
                String selected = limits.getSelected();
                if (selected != null && selected.length() > 0)
                {
                  hbrParams[count].selected = selected;
                }
                hbrParams[count].setAllowMissing(limits.getAllowMissing());
              }
            }

            if (Variable.isMemberSelect(paramLauchType))
            {
              String rtpMemberList = "";
              String memberList = "";

              String userDefaultValue = param.getUserDefaultValue();

              // The user default is converted when present, otherwise the current value is; unlike
              // getRTPs there is no launch-value branch here.
              if (userDefaultValue != null && userDefaultValue.length() > 0)
              {
                try
                {
                  rtpMemberList = convertToPlanningFunctionMbrList(serverKey,
                      userDefaultValue, hbrParams[count].dimension, null);
                }
                catch (Exception e)
                {}
                if (rtpMemberList != null)
                  hbrParams[count].defaultValue = rtpMemberList;
              }
              else
              {
                memberList = param.getValue();
                try
                {
                  rtpMemberList = convertToPlanningFunctionMbrList(serverKey,
                      memberList, hbrParams[count].dimension, null);
                }
                catch (Exception e)
                {}
                if (rtpMemberList != null)
                  hbrParams[count].value = rtpMemberList;
              }

              // For hidden member variables a non-empty launch value finally overrides whatever
              // default was set above.
              if (hbrParams[count].readWriteMode == HBRParam.RWMODE_HIDDEN)
              {
                String launchValue = param.getLaunchValue();
                if (launchValue != null && launchValue.length() > 0)
                {
                  hbrParams[count].defaultValue = launchValue;
                }
              }
            }
            else
            {
              String enumName = param.getEnumName();
              if (enumName != null && enumName.length() > 0)
              {
                hbrParams[count].setEnumName(enumName);
              }
            }

            // A hidden variable with neither default nor value is only reported on stderr; it
            // still stays in the returned array.
            if ((null == hbrParams[count].defaultValue
                || hbrParams[count].defaultValue.length() < 1)
                && (null == hbrParams[count].value ||
                   hbrParams[count].value.length() < 1)
                && hbrParams[count].readWriteMode == HBRParam.RWMODE_HIDDEN)
            {
              System.err
                  .println("need to assign value to hidden variable.");
            }
          }
          ++count;
        }
      }
      else
      {
        // No prompt variables at all returns null, which differs from the empty array given when
        // none are visible.
        return null;
      }
    }
    // An array of length zero here tells the caller there is nothing to prompt for even though
    // variables exist.
    if (!hasVisibleVar)
      hbrParams = new HBRParam[0];

    return hbrParams;
  }

  /**
   * Asks the current session's admin manager to migrate identities; nothing is returned.
   */
  public static void migrateIdentities()
  {
    HBRSession session = SessionManager.getInstance().getSession(
        Thread.currentThread());
    AdminManager adminMgr = session.getAdminMgr();
    adminMgr.migrateIdentities();
  }

  /**
   * This method converts the member functions of type <@IDESC(Total Revenue)>
   * @param serverKey
   * @param memberList
   * @param dimension
   * @return String converted member list memberFunction
   */
  private static String convertToPlanningFunctionMbrList(HBRServerKey serverKey,
      String memberList, String dimension, String execDBName)
  {
    // The local parser is tried first; only a MetadataException falls back to an outline lookup,
    // while other exceptions reach the caller, which is why several callers wrap this in try
    // blocks.
    String newMemberList = null;
    // Essbase outline must be connected
    ParseMemberSelect parseMemberSelect = new ParseMemberSelect();
    try
    {
      newMemberList = parseMemberSelect
          .convertToPlanningFunctionMbrList(memberList);
    }
    catch (MetadataException e)
    {
      newMemberList = getMemberListFromEssbase(serverKey, memberList,
          dimension, execDBName);
    }

    return newMemberList;
  }

  /**
   * This method will get the member list from Essbase.
   * 
   * @param serverKey
   * @param memberList
   * @param dimension
   * @return String memberList
   */
  private static String getMemberListFromEssbase(HBRServerKey serverKey,
      String memberList, String dimension, String execDBName)
  {
    HBRSession session = SessionManager.getInstance().getSession(
        Thread.currentThread());
    // The connection is built from the server key; a non-null execDBName replaces its location
    // with that unflattened path before the flattened string is taken as the cache key.
    ConnectionInfoBean connectInfo = getConnectInfo(serverKey);
    if (execDBName != null)
    {
      connectInfo.setConnectionStringByUnflattened(execDBName);
    }
    String connectString = connectInfo.getFlattenedConnectionString();
    String newMemberList = null;
    int times = 2;
    while (times-- > 0)
    {
      try
      {
        Hashtable metaHash = session.getMetadataHash();
        PlanningMetadata metadata = (PlanningMetadata)metaHash
            .get(connectString);
        // Metadata objects are cached in the session per flattened connection string and created
        // on first use, so later calls to the same database reuse one instance.
        if (metadata == null)
        {
          metadata = (PlanningMetadata)session.getMetadataForImpl(PlanningMetadata.class.getName());
          metaHash.put(connectString, metadata);
        }
        newMemberList = metadata.getMemberListFromEssbase(connectInfo,
            memberList, dimension);
      }
      catch (RuntimeException re)
      {
        // refresh all cached metadata before retrying
        Enumeration e = session.getMetadataHash().elements();
        Metadata m = null;

        while (e.hasMoreElements())
        {
          m = (Metadata)e.nextElement();
          m.refresh();
        }
        // times has already been decremented by the loop test, so a failure is rethrown only once
        // it reaches 0, on the second pass; a failure on the first pass, with times at 1, leads to
        // another attempt after the refresh.
        if (times <= 0) throw re;
      }
    }

    return newMemberList;
  }

  /**
   * This method converts the member functions of type <@ICHILDREN("Quarter","2")>
   * @param memberList
   * @return String converted member list memberFunction
   */
  private static String convertToHBRFunctionMbrList(String memberList)
  {
    // Converts from Planning function syntax back to HBR syntax, the reverse of
    // convertToPlanningFunctionMbrList; there is no fallback here, so a parser exception goes
    // straight to the caller.
    String newMemberList = null;

    // Essbase outline must be connected
    ParseMemberSelect parseMemberSelect = new ParseMemberSelect();

    newMemberList = parseMemberSelect.convertToHBRFunctionMbrList(memberList);
    return newMemberList;
  }

  /**
   * Sorts the array in place by lower-cased name with a pairwise exchange sort, O(n squared)
   * comparisons, and returns the same array; for example "beta" then "Alpha" compare as "beta" >
   * "alpha" and are swapped, and equal names may change relative order.
   */
  private static CoreBean[] sortRules(CoreBean[] sortList)
  {

    for (int i = 0; i < sortList.length - 1; i++)
    {
      for (int j = i + 1; j < sortList.length; j++)
      {
        if (sortList[i].getName().toLowerCase().compareTo(
            sortList[j].getName().toLowerCase()) > 0)
        {
          CoreBean tmp = sortList[i];
          sortList[i] = sortList[j];
          sortList[j] = tmp;
        }
      }
    }

    return sortList;
  }
  
  
  /**
   * Builds and validates an executable for the rule with the caller's prompt values. The result is
   * the empty string when it is valid, else the failure's text, which is also printed to stderr.
   */
  public static String validateRule(HBRServerKey serverKey,
      CoreBean businessRule, HBRParam[] hbrParams)
  {
    String resultString = "";
    try
    {
      // The session is taken inside the try so that a missing session is also reported through the
      // result string.
      HBRSession session = SessionManager.getInstance().getSession(
          Thread.currentThread());

      if (businessRule == null) throw new Exception(
          "Business Rule is null.");

      ConnectionInfoBean connectInfo = getConnectInfo(serverKey);

      // The Execution and Language are reused from the session when one is cached under this
      // connection's flattened string, otherwise created and cached, so later launches on the same
      // database share them.
      Execution execution = (Execution)session.getExecutionHash().get(
          connectInfo.getFlattenedConnectionString());
      if (execution == null)
      {
        execution = session
            .getExecutionForImpl(PLANNING_EXECUTION);
        session.getExecutionHash().put(
            connectInfo.getFlattenedConnectionString(), execution);
      }
      Language language = (Language)session.getLanguageHash().get(
          connectInfo.getFlattenedConnectionString());
      if (language == null)
      {
        language = session
            .getLanguageForImpl(PLANNING_LANGUAGE);
        session.getLanguageHash().put(
            connectInfo.getFlattenedConnectionString(), language);
      }
      // Both objects get the current connection before connecting, since a cached instance may
      // still hold the settings of an earlier call.
      execution.setConnectionInfo(connectInfo);
      language.setConnectionInfo(connectInfo);
      execution.connect();
      language.connect();

      ExecutableRuleBean exec = null;

      RuleManagerServer ruleMgr = session.getRuleMgr();
      Variable[] vars = ruleMgr
          .getPromptVariablesForLaunch(businessRule);
      // Caller values overwrite the fetched prompt variables before compilation, so validation
      // sees exactly what a launch would.
      vars = setLaunchVariables(serverKey, vars, hbrParams);

      exec = generateExecutable(language, businessRule, vars);
      // Validation goes through the same generateExecutable path as launchRule, but the executable
      // is validated, not run, and no variables are saved.
      execution.validateRule(exec);
    }
    catch (Exception e)
    {
      // the text names the error and, below it, each cause such as the script's error
      resultString = ("Can not validate Business Rule - " + businessRule + ": " + e.getMessage() + " "
          + (e instanceof FrameworkException ? ((FrameworkException) e).getCompleteDetail() : "")).trim();
      System.err.println(resultString);
    }

    return resultString;
  }

  public static HBRCalcKey launchRule(HBRServerKey serverKey, String ruleName,
      HBRParam[] hbrParams) throws Exception
  {
    HBRCalcKey hbrCalcKey = null;
    // Null is returned, and nothing is launched, when no rule has that name.
    CoreBean businessRule = getRule(ruleName);
    if (businessRule != null)
    {
      hbrCalcKey = launchRule(serverKey, businessRule, hbrParams);
    }

    return hbrCalcKey;
  }

  public static HBRCalcKey launchRule(HBRServerKey serverKey,
      CoreBean businessRule, HBRParam[] hbrParams) throws Exception
  {
    HBRSession session = SessionManager.getInstance().getSession(
        Thread.currentThread());

    if (businessRule == null) throw new Exception("Business Rule is null.");

    ConnectionInfoBean connectInfo = getConnectInfo(serverKey);

    // Same per-connection caching of Execution and Language as in validateRule.
    Execution execution = (Execution)session.getExecutionHash().get(
        connectInfo.getFlattenedConnectionString());

    if (execution == null)
    {
      execution = session
          .getExecutionForImpl(PLANNING_EXECUTION);
      session.getExecutionHash().put(
          connectInfo.getFlattenedConnectionString(), execution);
    }

    Language language = (Language)session.getLanguageHash().get(
        connectInfo.getFlattenedConnectionString());

    if (language == null)
    {
      language = session
          .getLanguageForImpl(PLANNING_LANGUAGE);
      session.getLanguageHash().put(
          connectInfo.getFlattenedConnectionString(), language);
    }

    execution.setConnectionInfo(connectInfo);
    language.setConnectionInfo(connectInfo);
    // Both connect calls come after setConnectionInfo, so the cached objects connect to this key's
    // database.
    execution.connect();

    language.connect();
    ExecutableRuleBean exec = null;
    Variable[] vars = null;
    // Variables and the executable are built only when the bean's object type is a rule.
    if (businessRule.getObjectType() == RepoObjTypes.Rules.getID())
    {
      RuleManagerServer ruleMgr = session.getRuleMgr();
      vars = ruleMgr.getPromptVariablesForLaunch(businessRule);
      // With caller values, setLaunchVariables fills every variable; without them only the first
      // prompt variable is set, to the server key's execution-database path or, when that path is
      // empty, to its own current value.
      if (hbrParams != null && hbrParams.length > 0)
      {
        vars = setLaunchVariables(serverKey, vars, hbrParams);
      }
      else
      {
        String execDB = getExecDB(serverKey);
        if (execDB.trim().length() > 0)
        {
          setLaunchValue(vars[0], execDB);
        }
        else
        {
          setLaunchValue(vars[0], vars[0].getValue());
        }
      }
      ConnectionInfoBean[] connectInfoBeans = null;
      AccessControlManagerServer acmAdmin = session.getACMgr();
      connectInfoBeans = new ConnectionInfoBean[1];
      connectInfoBeans[0] = connectInfo;

      // Access is checked against the single location from the server key before compilation, so a
      // rule not allowed there fails before anything runs.
      acmAdmin.validateLaunchLocations(businessRule.getId(),
          RepoObjTypes.Rules.getID(), connectInfoBeans);

      exec = generateExecutable(language, businessRule, vars);
    }

    // Execution starts only after compilation; the returned run key identifies the calculation for
    // status checks.
    RunKeyBean runKeyBean = execution.executeRule(exec);
    // Offline the launch values are not written back to the repository.
    if (!ConfigurationManager.isOffline())
    {
      saveLaunchVariables(vars, businessRule);
    }
    // Returns null when the execution reports no status for the new run.
    return saveRunningCalc(runKeyBean, execution);
  }

  public static HBRCalcKey launchSequence(HBRServerKey serverKey,
      String sequenceName, HBRParam[] hbrParams) throws Exception
  {
    // Null is returned, and nothing is launched, when no sequence has that name.
    CoreBean businessSequence = getSequence(sequenceName);
    HBRCalcKey hbrCalcKey = null;
    if (businessSequence != null)
    {
      hbrCalcKey = launchSequence(serverKey, businessSequence, hbrParams);
    }

    return hbrCalcKey;
  }

  public static HBRCalcKey launchSequence(HBRServerKey serverKey,
      CoreBean businessSequence, HBRParam[] hbrParams) throws Exception
  {
    if (businessSequence == null) throw new Exception("Sequence is null.");

    HBRSession session = SessionManager.getInstance().getSession(
        Thread.currentThread());
    ConnectionInfoBean connectInfo = getConnectInfo(serverKey);

    Execution execution = (Execution)session.getExecutionHash().get(
        connectInfo.getFlattenedConnectionString());

    if (execution == null)
    {
      execution = session
          .getExecutionForImpl(PLANNING_EXECUTION);
      session.getExecutionHash().put(
          connectInfo.getFlattenedConnectionString(), execution);
    }

    Language language = (Language)session.getLanguageHash().get(
        connectInfo.getFlattenedConnectionString());

    if (language == null)
    {
      language = session
          .getLanguageForImpl(PLANNING_LANGUAGE);
      session.getLanguageHash().put(
          connectInfo.getFlattenedConnectionString(), language);
    }

    execution.setConnectionInfo(connectInfo);
    language.setConnectionInfo(connectInfo);
    execution.connect();
    language.connect();

    SeqVariable[] seqVars = null;
    ExecutableRuleBean exec = null;

    // Caller parameters are indexed by sequence path plus name, which identifies a variable within
    // one rule step of the sequence.
    Hashtable hbrParamsTable = new Hashtable();
    Hashtable seqVarTable = new Hashtable();

    SequenceBean seqbean = null;
    // hbrParams must not be null here; its entries are reached through the table and also by
    // position below.
    for (int i = 0; i < hbrParams.length; i++)
    {
      hbrParamsTable.put(new SeqKey(hbrParams[i].sequencePath,
          hbrParams[i].name), hbrParams[i]);
    }

    if (businessSequence.getObjectType() == RepoObjTypes.Sequences.getID())
    {
      SequenceManagerServer seqMgr = session.getSeqMgr();

      if (businessSequence instanceof SequenceBean)
        seqbean = (SequenceBean)businessSequence;
      else
        seqbean = seqMgr.getSequenceForBrowsing(businessSequence.getId());

      // With merged launch variables one prompt is shared by all steps, so table keys use the
      // variable id alone.
      boolean mergeInd = seqbean.isMergeLaunchVars();
      seqVars = seqMgr.getPromptVariablesForLaunch(businessSequence, mergeInd,
        false);

      for (int i = 0; i < seqVars.length; i++)
      {
        SeqVariable seqVar = seqVars[i];
        if (seqVar != null)
        {
          Variable var = seqVar.getVariable();
          if (var != null)
          {
            // -2 is the key id used for a variable without a var bean.
            int varId = -2;
            VariableBean varBean = var.getVarBean();

            if (varBean != null)
            {
              varId = varBean.getId();
              // For the execution-database variable a prompted one takes the caller value at the
              // same index; an unprompted one keeps its own launch value.
              if (varId == -1)
              {
                String value = null;
                if (!seqVar.isPromptInSeq())
                {
                  value = var.getLaunchValue();
                }
                else
                {
                  value = hbrParams[i].launchValue;
                  setLaunchValue(var, value);
                }
              }
            }
            // check sequence variable modified or not
            HBRParam hbrParam = (HBRParam)hbrParamsTable.get(new SeqKey(seqVar
                .getSeqIndex(), var.getName()));
            // The table lookup decides whether the variable is updated, but the values come from
            // hbrParams[i], so the caller's array must be in the order getSequenceRTPs returned.
            if (hbrParam != null)
            {
              setLaunchValue(var, hbrParams[i].launchValue);
              // Set userdefaultvalue
              if (hbrParams[i].type == HBRParam.TYPE_MEMBER
                  || hbrParams[i].type == HBRParam.TYPE_MEMBERS)
              {
                // for hidden variable
                if (hbrParams[i].readWriteMode == HBRParam.RWMODE_HIDDEN)
                {
                  var.setUserDefaultValue(hbrParams[i].defaultValue);
                }
                else
                {
                  String rtpMemberList = "";
                  var.setUserDefaultValue(convertToHBRFunctionMbrList(hbrParams[i].defaultValue));
                }
              }
              else
              {
                var.setUserDefaultValue(hbrParams[i].defaultValue);
              }

              seqVars[i].setVariable(var); // set back the seqVars
            }
            // Merged keys are the id alone, such as "17"; otherwise the step index is prefixed, so
            // index "2" and id 17 give "2#17".
            String key = null;
            if (mergeInd)
            {
              key = new String(new Integer(varId).toString());
            }
            else
            {
              key = new String(seqVars[i].getSeqIndex() + "#" + varId);
            }

            seqVarTable.put(key, seqVars[i]);
          }
        }

      }

      ArrayList connectInfoList = new ArrayList();
      Hashtable tempHashTable = new Hashtable();
      // A second fetch, unmerged, returns the per-step variables that actually go into the
      // compilation request; each takes its launch value from the matching entry built above.
      SeqVariable[] launchSeqVars = seqMgr.getPromptVariablesForLaunch(
          businessSequence, false, true);
      for (int i = 0; i < launchSeqVars.length; i++)
      {
        int varId = launchSeqVars[i].getVariable().getID();
        Variable var = launchSeqVars[i].getVariable();
        String key = null;
        if (mergeInd)
        {
          key = new String(new Integer(varId).toString());
        }
        else
        {
          key = new String(launchSeqVars[i].getSeqIndex() + "#" + varId);
        }

        SeqVariable svar = (SeqVariable)seqVarTable.get(key);
        // A key with no entry falls back to the key last recorded for the same variable id, so a
        // value given once for id 17 reaches later steps that reuse that variable.
        if (svar == null)
        {
          String realkey = (String)tempHashTable.get(new Integer(varId));
          svar = (SeqVariable)seqVarTable.get(realkey);
        }
        else
        {
          tempHashTable.put(new Integer(varId), key);
        }
        setLaunchValue(launchSeqVars[i].getVariable(), svar.getVariable()
            .getLaunchValue());
        // Each execution-database variable adds a location built from the server key with its path
        // replaced by the launch value; the list both drives the access check and becomes the
        // request's connections.
        if (varId == -1)
        {
          String execDB = var.getLaunchValue();
          ConnectionInfoBean cib = getConnectInfo(serverKey);
          cib.setConnectionStringByUnflattened(execDB);
          connectInfoList.add(cib);
        }

      }
      ConnectionInfoBean[] connectInfos = (ConnectionInfoBean[])connectInfoList
          .toArray(new ConnectionInfoBean[0]);
      AccessControlManagerServer acmAdmin = session.getACMgr();
      acmAdmin.validateLaunchLocations(businessSequence.getId(),
          RepoObjTypes.Sequences.getID(), connectInfos);
      // Compilation uses the per-step launch variables and the collected locations, not the merged
      // prompt list.
      exec = generateExecutable(language, businessSequence, launchSeqVars,
          connectInfos);

    }

    RunKeyBean runKeyBean = execution.executeRule(exec);

    if (!ConfigurationManager.isOffline())
    {
      // The prompt list, not the per-step launch list, is saved as the user's values for the next
      // launch.
      saveSeqLaunchVariables(seqVars, businessSequence);
    }
    return saveRunningCalc(runKeyBean, execution);
  }

  private static ConnectionInfoBean getConnectInfo(HBRServerKey serverKey)
  {
    // A new bean is built on every call from user, token and a location array of "Planning",
    // server, application and database; its flattened string serves as the cache key for
    // executions, languages and metadata.
    ConnectionInfoBean connectInfo = new ConnectionInfoBean();
    connectInfo.setUserName(serverKey.getUser());
    connectInfo.setToken(serverKey.getPlnToken());
    connectInfo.setConnectString(new String[] { "Planning",
        serverKey.getPlnServer(), serverKey.getApplication(),
        serverKey.getDatabase() });
    return connectInfo;
  }

  /**
   * Copies caller values onto rule variables by name. Null hbrParams leave the variables as they
   * are.
   */
  private static Variable[] setLaunchVariables(HBRServerKey serverKey,
      Variable[] vars, HBRParam[] hbrParams)
  {
    // Parameters are indexed by name only; when two share a name, the later one replaces the
    // earlier.
    Hashtable hbrParamsTable = new Hashtable();
    for (int i = 0; hbrParams != null && i < hbrParams.length; i++)
    {
      hbrParamsTable.put(hbrParams[i].name, hbrParams[i]);
    }

    if (hbrParams != null && hbrParams.length > 0)
    {
      for (int i = 0; i < vars.length; i++)
      {
        Variable var = vars[i];
        if (var != null)
        {
          VariableBean varBean = var.getVarBean();
          // The execution-database variable ignores caller values and takes the server key's path,
          // or its own current value when that path is empty.
          if (varBean != null && varBean.getId() == -1)
          {
            String execDB = getExecDB(serverKey);
            if (execDB.trim().length() > 0)
            {
              setLaunchValue(var, execDB);
            }
            else
            {
              setLaunchValue(var, var.getValue());
            }
          }
          else
          {
            // Variables with no parameter of the same name keep the values they were fetched with.
            HBRParam hbrParam = (HBRParam)hbrParamsTable.get(var.getName());
            if (hbrParam != null)
            {
              if (hbrParam.type == HBRParam.TYPE_MEMBER
                  || hbrParam.type == HBRParam.TYPE_MEMBERS)
              {
                String rtpMemberList = "";
                // Member parameters come from the client in Planning syntax and are converted back
                // to HBR syntax before they become the user default.
                var.setUserDefaultValue(convertToHBRFunctionMbrList(hbrParam.defaultValue));
              }
              else
              {
                var.setUserDefaultValue(hbrParam.defaultValue);
              }
              setLaunchValue(var, hbrParam.launchValue);
            }
          }
        }
      }
    }
    return vars;
  }

  private static void saveLaunchVariables(Variable[] vars, CoreBean ruleBean)
  {

    HBRSession session = SessionManager.getInstance().getSession(
        Thread.currentThread());

    RuleManagerServer ruleMgr = session.getRuleMgr();
    if (vars != null && vars.length > 0)
    {
      for (int i = 0; i < vars.length; i++)
      {
        Variable var = vars[i];
        if (var != null)
        {
          // Only variables flagged to save the user value are adjusted, but every variable is
          // passed to the save call at the end.
          if (var.getSaveUserValue())
          {
            VariableBean varBean = var.getVarBean();
            if (varBean != null && varBean.getId() == -1)
            {
              String execDB = var.getLaunchValue();
              // An empty or blank execution database is stored as a single space.
              if (execDB == null || execDB.trim().length() < 1)
              {
                setLaunchValue(var, " ");
              }
            }
            else
            {
              String launchValue = null;
              String defaultValue = var.getUserDefaultValue();
              // A non-empty user default becomes the launch value; otherwise a blank launch value
              // stays blank only as a single space, so a default of "" and a launch value of ""
              // end up saved as " ".
              if (defaultValue != null && defaultValue.length() > 0)
              {
                launchValue = defaultValue;
                setLaunchValue(var, launchValue);
              }
              else
              {
                String passInLaunchValue = null;
                launchValue = var.getLaunchValue();
                if (launchValue == null || launchValue.trim().length() < 1)
                {
                  passInLaunchValue = var.getUserDefaultValue();
                  if (passInLaunchValue == null
                      || passInLaunchValue.trim().length() < 1)
                  {
                    passInLaunchValue = " ";
                  }
                  setLaunchValue(var, passInLaunchValue);
                }
              }
            }
          }
        }
      }

      // Saves under the current user's id together with the rule bean.
      ruleMgr.savePromptVariables(session.getUserBean().getId(), vars, ruleBean);
    }
  }

  private static void setLaunchValue(Variable var, String launchValue)
  {
    // The single place through which every launch value in this class is set.
    var.setLaunchValue(launchValue);
  }

  private static void saveSeqLaunchVariables(SeqVariable[] seqVars,
      CoreBean seqBean)
  {
    HBRSession session = SessionManager.getInstance().getSession(
        Thread.currentThread());

    SequenceManagerServer seqMgr = session.getSeqMgr();
    if (seqVars != null && seqVars.length > 0)
    {
      for (int i = 0; i < seqVars.length; i++)
      {
        // Like saveLaunchVariables but with no save-user-value check and no default-over-launch
        // step: blank launch values take the user default, or a single space when that is blank
        // too.
        Variable var = seqVars[i].getVariable();
        if (var != null)
        {
          VariableBean varBean = var.getVarBean();
          if (varBean != null && varBean.getId() == -1)
          {
            String execDB = var.getLaunchValue();
            if (execDB == null || execDB.trim().length() < 1)
            {
              setLaunchValue(var, " ");
            }
          }
          else
          {
            String passInLaunchValue = null;
            String launchValue = var.getLaunchValue();
            if (launchValue == null || launchValue.trim().length() < 1)
            {
              passInLaunchValue = var.getUserDefaultValue();
              if (passInLaunchValue == null
                  || passInLaunchValue.trim().length() < 1)
              {
                passInLaunchValue = " ";
              }
              setLaunchValue(var, passInLaunchValue);
            }
          }
        }
      }

      // Saved under the current user's id and the sequence's id.
      seqMgr.savePromptVariablesForLaunch(session.getUserBean().getId(),
          seqBean.getId(), seqVars);
    }
  }

  private static String getExecDB(HBRServerKey serverKey)
  {
    // Empty unless server, application and database are all set, and callers test the trimmed
    // length for that; for example "srv", "App", "Db" give "Planning/srv/App/Db".
    String execDB = "";
    if (serverKey.getPlnServer() != null && serverKey.getApplication() != null
        && serverKey.getDatabase() != null)
    {
      String server = serverKey.getPlnServer();
      String application = serverKey.getApplication();
      String database = serverKey.getDatabase();
      execDB = "Planning/" + server + "/" + application + "/" + database;
    }
    else
    {
      System.err.println("Can not get execution database.");
    }
    return execDB;
  }

  /**
   * Returning HBRCalcKey object back to the caller.
   * @param runningBean
   * @param execution
   * @return HBRCalcKey
   */
  private static HBRCalcKey saveRunningCalc(RunKeyBean runningBean,
      Execution execution)
  {
    Hashtable runningCalcs = SessionManager.getInstance().getSession(
        Thread.currentThread()).getRunningCalcs();

    HBRCalcKey calcKey = null;
    // The status is taken right after launch and kept in the running-calc entry.
    ExecutionStatusBean status = execution.getExecutionStatus(runningBean);

    // A key is created and kept only when the execution reports a status for the run.
    if (status != null)
    {
      // The first key component is always 0 here, the second is the run id, and the exec key lets
      // ruleComplete and runCleanUp find the compiled executable.
      calcKey = new HBRCalcKey(0, runningBean.getId());
      calcKey.setExecKey(runningBean.getExecKey());
      // Holds the table's lock while storing, so the put does not interleave with other code
      // locking the same table.
      synchronized (runningCalcs)
      {
        runningCalcs.put(calcKey, new RunningCalc(calcKey, status));
      }
    }
    return calcKey;
  }

  public static Object ruleComplete(HBRServerKey serverKey, HBRCalcKey calcKey)
      throws Throwable
  {
    // Stays FALSE while the run is neither unknown nor complete, so callers poll until it changes.
    Object result = Boolean.FALSE;
    try
    {
      HBRSession session = SessionManager.getInstance().getSession(
          Thread.currentThread());

      // Rebuilds the run key from the calc key, so the original RunKeyBean need not be kept by the
      // caller.
      RunKeyBean kb = new RunKeyBean();
      kb.setId(calcKey.getCalc());
      kb.setExecKey(calcKey.getExeckey());
      ExecutionStatusBean status;

      ConnectionInfoBean connectInfo = getConnectInfo(serverKey);
      Execution execution = (Execution)session.getExecutionHash().get(
          connectInfo.getFlattenedConnectionString());
      // Looked up per connection like the launch methods, so polling on a fresh session still gets
      // an Execution.
      if (execution == null)
      {
        execution = session
            .getExecutionForImpl(PLANNING_EXECUTION);
        session.getExecutionHash().put(
            connectInfo.getFlattenedConnectionString(), execution);
      }

      status = execution.getExecutionStatus(kb);

      // An unknown status means the run can no longer be tracked; its executable and entries are
      // cleaned up before the error is raised.
      if (status.isUnknown())
      {
        runCleanUp(session, calcKey);
        if (execution instanceof PlanningExecution)
        {
          ((PlanningExecution)execution).removeFromExec(kb);
        }
        throw new RuntimeException(
            "Status unknown, calculation context no longer available");
      }
      else
      {
        if (status.isComplete())
        {
          runCleanUp(session, calcKey);
          if (execution instanceof PlanningExecution)
          {
            ((PlanningExecution)execution).removeFromExec(kb);
          }

          // A completed run returns its terminal exception as the result object, not thrown, or
          // TRUE when it ended without one.
          if (status.getTerminalException() != null)
            result = status.getTerminalException();
          else
            result = Boolean.TRUE;
        }
      }
    }
    catch (Exception e)
    {
      // Any Exception, including the unknown-status error above, is replaced by a generic
      // RuntimeException, so the caller sees only this message.
      throw new RuntimeException("Can not get running rule status.");
    }

    return result;
  }

  public static void runCleanUp(HBRSession session, HBRCalcKey calcKey)
  {
    // Looks up the compiled executable by the calc key's exec key; when found it is cleaned up and
    // removed, and the running-calc entry is removed either way.
    ExecutableRuleServer exec =
        session.getExecutableRules().get(
            calcKey.getExeckey());

    if (exec != null)
    {
      exec.cleanUp();
      session.getExecutableRules().remove(calcKey.getExeckey());
    }
    session.getRunningCalcs().remove(calcKey);
  }
  
  public static String migrateBR(String brName)
  {
    // Passes null for applications; what null selects is left to the admin manager.
    return migrateBR(brName, null);
  }

  public static String migrateBR(String brName, String[] applications)
  {
    String ruleXML = null;
    HBRSession session = SessionManager.getInstance().getSession(
        Thread.currentThread());

    // Unlike the export methods, the AdminBean is passed on without setting repository version or
    // database type, and without a connect call here.
    AdminBean adminBean = new AdminBean();
    AdminManagerServer adminMgr = session.getAdminMgr();
    if (adminMgr != null)
    {
      // Stays null when the session has no admin manager.
      ruleXML = adminMgr.migrateBR(adminBean, brName, applications);
    }
    return ruleXML;
  }

  public static void importXML(String xmlString)
  {
    HBRSession session = SessionManager.getInstance().getSession(
        Thread.currentThread());

    AdminManagerServer adminMgr = session.getAdminMgr();
    if (adminMgr != null)
    {
      // Does nothing when the session has no admin manager.
      adminMgr.importXML(xmlString);
    }
  }

  public static String exportRepo(ArrayList reposList)
  {
    String ruleXML = null;
    HBRSession session = SessionManager.getInstance().getSession(
        Thread.currentThread());

    AdminBean adminBean = new AdminBean();
    // Same repository version and database type as exportSelectedObjs, but the list is passed
    // directly and no connect call is made here.
    adminBean.setRepoVersion(0);
    adminBean.setDbType(0);

    AdminManagerServer adminMgr = session.getAdminMgr();
    if (adminMgr != null)
    {
      ruleXML = adminMgr.exportRepo(adminBean, reposList);
    }

    return ruleXML;
  }

  private static ExecutableRuleBean generateExecutable(Language language,
      CoreBean bean, Variable[] launchVars)
  {

    ExecutableRuleBean executable = null;
    CompilationRequest cr = new CompilationRequest();
    // Only rule beans are compiled; any other object type throws an ExceptionAdapter wrapping a
    // severe LanguageException.
    if (RepoObjTypes.getRepositoryType(bean.getObjectType())
        .equals(RepoObjTypes.Rules))
    {
      // The request takes its single location from the language, so setConnectionInfo must have
      // been called on it before this.
      buildRequestFromSavedRule(cr, bean.getId(), launchVars, language);
      executable = language.generateExecutable(cr);
    }
    else
    {
      LanguageException e = new LanguageException(
          "LAN008", null,
          ExceptionSeverity.SEVERE, null);
      throw new ExceptionAdapter(e);
    }
    return executable;
  }

  private static ExecutableRuleBean generateExecutable(Language language,
      CoreBean bean, SeqVariable[] launchVars, ConnectionInfoBean[] connectInfos)
  {
    ExecutableRuleBean exec = null;
    CompilationRequest cr = new CompilationRequest();
    // The sequence variant accepts only sequence beans and fails with the same wrapped exception
    // otherwise.
    if (RepoObjTypes.getRepositoryType(bean.getObjectType()).equals(
        RepoObjTypes.Sequences))
    {
      // The locations collected from the execution-database variables become the request's
      // connections.
      buildRequestFromSavedSequence(cr, bean.getId(), launchVars,
          connectInfos);
      exec = language.generateExecutable(cr);
    }
    else
    {
      throw new ExceptionAdapter(new LanguageException(
          "LAN008", null,
          ExceptionSeverity.SEVERE, null));
    }
    return exec;
  }

  private static void buildRequestFromSavedRule(CompilationRequest request,
      int ruleId, Variable[] vars, Language language)
  {
    request.setRuleID(ruleId);
    request.setConnectionInfoBeans(new ConnectionInfoBean[]
                            {language.getConnectionInfo()});
    // Each variable's launch value at this point is what the compiled rule receives.
    copyPromptValuesToRequest(request, vars);
  }

  private static CompilationRequest buildRequestFromSavedSequence(
      CompilationRequest request, int sequenceId, SeqVariable[] vars,
        ConnectionInfoBean[] connectInfoBeans)
  {
    request.setSeqID(sequenceId);
    request.setConnectionInfoBeans(connectInfoBeans);
    copyPromptValuesToRequest(request, vars);
    // Returns the same request it filled, so it can be used inline.
    return request;
  }
  
  private static void copyPromptValuesToRequest(CompilationRequest request,
      Variable[] vars)
  {
    int count = 0;
    // A null variable array gives an empty prompt array, not a null one.
    VariableLaunchValue[] launchValues = new VariableLaunchValue[
        vars != null ? vars.length : 0];
    
    for (count = 0; count < launchValues.length; ++count)
    {
      launchValues[count] = new VariableLaunchValue();
      // One launch value per variable with its id, name and current launch value; the order
      // follows the variable array.
      launchValues[count].setVarId(vars[count].getID());
      launchValues[count].setVarName(vars[count].getName());
      launchValues[count].setValue(vars[count].getLaunchValue());
    }

    request.setPromptValues(launchValues);
  }

  private static void copyPromptValuesToRequest(CompilationRequest request,
      SeqVariable[] vars)
  {
    int count = 0;
    VariableLaunchValue[] launchValues = new VariableLaunchValue[
        vars != null ? vars.length : 0];
    
    for (count = 0; count < launchValues.length; ++count)
    {
      launchValues[count] = new VariableLaunchValue();
      launchValues[count].setVarId(vars[count].getVariable().getID());
      launchValues[count].setVarName(vars[count].getVariable().getName());
      launchValues[count].setValue(vars[count].getVariable().getLaunchValue());
      // The sequence index is also copied, so a value reaches the correct step even when two steps
      // share a variable id.
      launchValues[count].setSeqIndex(vars[count].getSeqIndex());
    }

    request.setPromptValues(launchValues);
  }

  public static void validateLaunchLocations(int objID, int objType,
      ConnectionInfoBean conInfoBeans[])
  {
    // The checked InvalidLocationException is rethrown wrapped in an unchecked ExceptionAdapter,
    // so callers need no throws clause.
    try
    {
      HBRSession session = SessionManager.getInstance().getSession(
          Thread.currentThread());

      AccessControlManagerServer acmAdmin = session.getACMgr();
      acmAdmin.validateLaunchLocations(objID, objType, conInfoBeans);
    }
    catch (InvalidLocationException e)
    {
      throw new ExceptionAdapter(e);
    }

  }

  private static class SeqKey
  {
    /**
     * Either field may be null; equals and hashCode both treat null as a value of its own.
     */
    private String seqPath = null;
    private String name = null;

    public SeqKey(String seqPath, String name)
    {
      this.seqPath = seqPath;
      this.name = name;
    }

    public String getSeqPath()
    {
      return seqPath;
    }

    public String getName()
    {
      return name;
    }

    public boolean equals(Object obj)
    {
      if (this == obj) { return true; }
      if (!(obj instanceof SeqKey)) { return false; }

      SeqKey seqkey = (SeqKey)obj;

      // Two keys are equal only when both path and name are equal, with null equal only to null.
      if (name != null ? !name.equals(seqkey.name) : seqkey.name != null) { return false; }
      if (seqPath != null ? !seqPath.equals(seqkey.seqPath)
          : seqkey.seqPath != null) { return false; }

      return true;
    }

    public int hashCode()
    {
      // The initial 29 is overwritten; the result is 29 times the path hash plus the name hash, so
      // a null path and name "X" hash to "X".hashCode(), and equal keys always hash alike.
      int code = 29;
      code = 29 * (seqPath != null ? seqPath.hashCode() : 0)
          + (name != null ? name.hashCode() : 0);

      return code;
    }
  }

  /**
   * This class represents the running calculation.
   *  
   */
  private static class RunningCalc
  {
    /**
     * The status snapshot captured by saveRunningCalc right after launch; nothing in this class
     * refreshes it.
     */
    private ExecutionStatusBean m_status = null;
    private HBRCalcKey m_calckey = null;
    boolean needToCheck = true;
    boolean completed = false;
    Throwable exception = null;

    /**
     * Stores the key and status as given; the flags keep their initial values until set through
     * the accessors.
     */
    RunningCalc(HBRCalcKey calcKey, ExecutionStatusBean statusBean)
    {
      m_calckey = calcKey;
      m_status = statusBean;
    }

    ExecutionStatusBean getStatus()
    {
      return m_status;
    }

    HBRCalcKey getKey()
    {
      return m_calckey;
    }

    void setNeedToCheck(boolean to_check)
    {
      this.needToCheck = to_check;
    }

    boolean getNeedToCheck()
    {
      return this.needToCheck;
    }
    void setCompleted(boolean isCompleted)
    {
      this.completed = isCompleted;
    }

    boolean getCompleted()
    {
      return this.completed;
    }
    void setException(Throwable t)
    {
      this.exception = t;
    }

    Throwable getException()
    {
      return this.exception;
    }
  }

}
