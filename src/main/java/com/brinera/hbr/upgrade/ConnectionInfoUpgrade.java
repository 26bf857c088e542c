/*
 * Finds the server names that locations, rules, macros and variables refer to, grouped under the
 * keys "Planning" and "Essbase", and rewrites them to new names. The constructor builds the
 * managers and location table for one datasource. getDistinctServerNames scans all four sources
 * into the shared map distinctSvrNames and returns one group; the sets only grow, so clearSvrNames
 * is needed to drop names that no longer occur. updateServerNames pairs each old name with the new
 * name at the same position and rewrites locations through the location table, and rules, macros
 * and variables by opening, saving and closing each.
 */
package com.brinera.hbr.upgrade;

import com.brinera.hbr.beans.CoreBean;
import com.brinera.hbr.beans.FilterBean;
import com.brinera.hbr.beans.LocationBean;
import com.brinera.hbr.beans.MacroBean;
import com.brinera.hbr.beans.RuleBean;
import com.brinera.hbr.beans.VariableBean;
import com.brinera.hbr.common.ConfigurationManager;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.core.AccessControlManagerServer;
import com.brinera.hbr.core.MacroManager;
import com.brinera.hbr.core.MacroManagerServer;
import com.brinera.hbr.core.RuleManager;
import com.brinera.hbr.core.RuleManagerServer;
import com.brinera.hbr.core.VariableManager;
import com.brinera.hbr.core.VariableManagerServer;
import com.brinera.hbr.db.DBLocationTable;
import com.brinera.hbr.excp.ConfigurationException;
import com.brinera.hbr.excp.CoreException;
import com.brinera.hbr.excp.ExceptionAdapter;
import com.brinera.hbr.excp.ExceptionSeverity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Class to fix the connection info.
 * It collects the server names used by locations, rules, macros and variables
 * and enables the users to change those server names.
 */

public class ConnectionInfoUpgrade
{
  private RuleManager ruleMgrServer;
  private AccessControlManagerServer accessMgrServer;
  private MacroManager macroMgrServer;
  private VariableManager varMgrServer;
  private DBLocationTable dbLocMgr;

  private HBRLogger logger = HBRLogger.getLogger(ConnectionInfoUpgrade.class.getName());

  //Contains the distinct server names for Essbase and Planning servers
  private Map distinctSvrNames = new HashMap();

  public ConnectionInfoUpgrade(String datasource)
  {
    logger.entering();
    // A null datasource falls back to the configured default pool, which is what the no-argument
    // constructor relies on.
    if (datasource == null)
    {
      datasource = ConfigurationManager.getDefaultPoolName();
    }

    try
    {
      ruleMgrServer = new RuleManagerServer(datasource);
      accessMgrServer = new AccessControlManagerServer(datasource);
      varMgrServer = new VariableManagerServer(datasource);
      macroMgrServer = new MacroManagerServer(datasource);
      dbLocMgr = new DBLocationTable(datasource);
    }
    catch (ConfigurationException ce)
    {
      // Both handlers log and rethrow the same unchecked wrapper, so construction ends in an
      // ExceptionAdapter whatever the cause.
      logger.severeStackExit("CORE071", null, "COMM001", ce);
      throw new ExceptionAdapter(new CoreException("CORE071", null,
                                    ExceptionSeverity.SEVERE, ce));
    }
    catch (Exception e)
    {
      logger.severeStackExit("CORE071", null, "COMM001", e);
      throw new ExceptionAdapter(new CoreException("CORE071", null,
                                    ExceptionSeverity.SEVERE, e));
    }
    logger.exiting();
  }

  public ConnectionInfoUpgrade()
  {
    this(null);
  }

  public Set getDistinctServerNames(String svrType)
  {
    // The map is only created at its declaration and never set to null, so every call rescans all
    // four sources, and repeated calls add to the same sets.
    if (distinctSvrNames != null)
    {
      getDistinctSvrNamesFromAssociatedLocations();
      getDistinctSvrNamesFromAssociatedRuleLocations();
      getDistinctSvrNamesFromAssociatedMacroLocations();
      getDistinctSvrNamesFromAssociatedVarLocations();
    }
    // Returns null when no name of that type was found; the key must match "Planning" or "Essbase"
    // exactly.
    return (Set)distinctSvrNames.get(svrType);
  }

  private void getDistinctSvrNamesFromAssociatedLocations()
  {
    Set s = null;
    LocationBean[] locations = accessMgrServer.getAllLocations();
    if ((locations != null) && (locations.length > 0))
    {
      //Parse through the array
      for (int i = 0; i < locations.length; i++)
      {
        LocationBean locn = locations[i];
        // Entries with location ID 0 are skipped along with null ones.
        if ((locn != null) && (locn.getLocID() != 0))
        {
          //Skip aggregate (cluster) locations
          if (locn.getCluster() != LocationBean.CLUSTER_ID)
          {
            //Get the location segments. Each segment contains Location type, Server
            //Name, and database name
            String[] locnSegments = locn.getLocationSegments();

            //First segment can be Either Essbase or Planning
            if (locnSegments[0].equalsIgnoreCase("Planning"))
            {
              // The type test ignores case, and any first segment other than Planning is filed
              // under Essbase.
              s = (Set)distinctSvrNames.get("Planning");
            }
            else
            {
              s = (Set)distinctSvrNames.get("Essbase");
            }

            if (s == null)
            {
              s = new HashSet();

              if (locnSegments[0].equalsIgnoreCase("Planning"))
                distinctSvrNames.put("Planning", s);
              else
                distinctSvrNames.put("Essbase", s);
            }

            // The second segment is the server name; the HashSet keeps one copy however many
            // locations use it.
            s.add(locnSegments[1]);
          }
        }
      }   //End parsing loop
    }
  }

  private void getDistinctSvrNamesFromAssociatedRuleLocations()
  {
    FilterBean filter = new FilterBean();
    CoreBean[] rules = ruleMgrServer.getCoreInfoForRules(filter);

    if ((rules != null) && (rules.length > 0))
    {
      //Parse the core info array
      for(int i=0; i < rules.length; i++)
      {
        CoreBean rlCore = rules[i];
        if (rlCore != null)
        {
          //Get the rule
          RuleBean rule = ruleMgrServer.getRuleForBrowsing(rlCore.getId());
          if (rule != null)
          {
            String metaDataRepo = rule.getDefMetaDataRepo();
            //Check whether it is not null or empty
            if (metaDataRepo != null && metaDataRepo.length() > 0)
            {
              // The key comes from the string's prefix and the server name from its second
              // segment, so "Planning/host1/App/Db" adds host1 under Planning.
              String key = getMapKey(metaDataRepo);
              String svrName = getServerNameFromMetaDataRepo(metaDataRepo);
              if (svrName != null)
              {
                addToSet(key, (Set)distinctSvrNames.get(key), svrName,
                           distinctSvrNames);
              }
            }
          }
        }
      }
    }


  }

  /**
   * Creates the set for a key on first use and stores it in the passed map, which is the field
   * itself in every call here.
   */
  private void addToSet(String key, Set set, String svrName,
                          Map distinctSvrNames)
  {
    if (set == null)
    {
      set = new HashSet();
      distinctSvrNames.put(key, set);
    }

    set.add(svrName);
  }

  private void getDistinctSvrNamesFromAssociatedMacroLocations()
  {
    FilterBean filter = new FilterBean();
    CoreBean[] macros = macroMgrServer.getCoreInfoForMacros(filter);

    if ((macros != null) && (macros.length > 0))
    {
      //Parse the core info array
      for(int i=0; i < macros.length; i++)
      {
        CoreBean mCore = macros[i];
        if (mCore != null)
        {
          //Get the macro
          MacroBean macro = macroMgrServer.getMacroForBrowsing(
                               mCore.getId());
          if (macro != null)
          {
            String metaDataRepo = macro.getMetadataReferences();
            //Check whether it is not null or empty
            if (metaDataRepo != null && metaDataRepo.length() > 0)
            {
              String key = getMapKey(metaDataRepo);
              String svrName = getServerNameFromMetaDataRepo(metaDataRepo);
              if (svrName != null)
              {
                addToSet(key, (Set)distinctSvrNames.get(key), svrName,
                           distinctSvrNames);
              }
            }
          }
        }
      }
    }
  }

  private String getServerNameFromMetaDataRepo(String metaDataRepo)
  {
    //The server name is the segment between the first and second "/"
    String svrName = null;
    if (metaDataRepo != null && metaDataRepo.length() > 0)
    {
      // Example: "Essbase/srv1/App/Db" is cut after the first slash to "srv1/App/Db", then "srv1"
      // is kept. A string with fewer than two slashes makes substring throw
      // StringIndexOutOfBoundsException, which propagates out of the rule, macro and variable
      // loops.
      metaDataRepo = metaDataRepo.substring(metaDataRepo.indexOf("/")+1);
      svrName = metaDataRepo.substring(0, metaDataRepo.indexOf("/"));
    }
    return svrName;
  }

  private String getMapKey(String metaDataRepo)
  {
    if (metaDataRepo != null && metaDataRepo.length() > 0)
    {
      // The prefix test is case-sensitive, unlike the location scan, and any other non-empty
      // string is keyed as Essbase; null or empty gives a null key.
      if (metaDataRepo.startsWith("Planning"))
      {
        return "Planning";
      }
      else
      {
        return "Essbase";
      }
    }
    return null;
  }

  private void getDistinctSvrNamesFromAssociatedVarLocations()
  {
    FilterBean filter = new FilterBean();
    CoreBean[] varCoreArr = varMgrServer.getCoreInfoForVariables(filter);

    if ((varCoreArr != null) && (varCoreArr.length > 0))
    {
      //Parse the core info array
      for(int i=0; i < varCoreArr.length; i++)
      {
        CoreBean varCore = varCoreArr[i];
        if (varCore != null)
        {
          //Get the variable
          VariableBean var = varMgrServer.getVariableForBrowsing(
                               varCore.getId());
          if (var != null)
          {
            String metaDataRepo = var.getMetadataReferences();
            // Unlike the rule and macro scans there is no empty check here, but a null or empty
            // string yields a null server name and is skipped below.
            String key = getMapKey(metaDataRepo);
            String svrName = getServerNameFromMetaDataRepo(metaDataRepo);
            if (svrName != null)
            {
              addToSet(key, (Set)distinctSvrNames.get(key), svrName,
                         distinctSvrNames);
            }
          }
        }
      }
    }
  }

  public boolean updateServerNames(String svrType, Set oldServerNames,
                                     Set newServerNames)
  {
    boolean locSuccess = true;
    boolean ruleSuccess = true;
    boolean macroSuccess = true;
    boolean varSuccess = true;

    //Update the server names in the locations
    locSuccess = updateServerNamesForLocation(svrType, oldServerNames, newServerNames);
    //Update the server names from rules
    ruleSuccess = updateServerNamesForRules(svrType, oldServerNames, newServerNames);
    //Update the server names from macros
    macroSuccess = updateServerNamesForMacros(svrType, oldServerNames,
                                                 newServerNames);
    //Update the server names from variables
    varSuccess = updateServerNamesForVariables(svrType, oldServerNames,
                                                  newServerNames);

    // All four updates run whatever the earlier ones return; only the location update can report
    // false, since the other three return true unless they throw.
    return (locSuccess && ruleSuccess && macroSuccess && varSuccess);
  }

  private boolean updateServerNamesForLocation(String type, Set oldSvrNames,
                                                 Set newSvrNames)
  {
    boolean success = true;
    LocationBean[] locations = accessMgrServer.getAllLocations();
    if ((locations != null) && (locations.length > 0))
    {
      //Parse through the array
      for (int i = 0; i < locations.length; i++)
      {
        LocationBean locn = locations[i];
        if (locn != null)
        {
          try
          {
            String[] locSegments = locn.getLocationSegments();
            // The type is compared ignoring case here, while rules, macros and variables use a
            // case-sensitive prefix test.
            if (locSegments[0].equalsIgnoreCase(type))
            {
              // contains is case-sensitive even though getIndexOfKey compares ignoring case.
              if (oldSvrNames.contains(locSegments[1]))
              {
                String locStr = locn.getLocation();
                // The replacement is the new name at the old name's position in the sets'
                // iteration order: old iterating [a, b] and new iterating [x, y] maps b to y, so
                // callers need sets whose orders line up and a new set at least as large.
                int index = getIndexOfKey(oldSvrNames, locSegments[1]);
                String s = getNewSvrName(newSvrNames, index);
                // Both the location string and its segment array get the new name so they stay in
                // step when stored.
                String newLocStr = replaceSvrName(locStr, s);
                locSegments[1] = s;
                dbLocMgr.updateLocation(locn.getLocID(), newLocStr,
                                        locSegments);
              }
            }
          }
          catch (Exception e)
          {
            // A failure on one location is logged and marks the result false, and the loop carries
            // on with the rest.
            logger.logStackTraceWarn(e);
            success = false;
          }
        }
      }
    }
    return success;
  }

  private int getIndexOfKey(Set set, String key)
  {
    // Position is taken from toArray order and matched ignoring case; 0 is returned when nothing
    // matches, though the callers only ask after contains has found the name.
    String[] vals = (String[])set.toArray(new String[0]);
    for (int i = 0;i < vals.length; i++)
    {
      if (vals[i].equalsIgnoreCase(key))
        return i;
    }
    return 0;
  }

  /**
   * Puts newName in place of the server name, the segment between the first and second "/", so an
   * application or database of the same name keeps its own.
   */
  private String replaceSvrName(String metaDataRepo, String newName)
  {
    // Example: "Essbase/old/App/Db" with "new" gives start 8, keeps "Essbase/", then appends
    // "/App/Db" found from index 8, giving "Essbase/new/App/Db".
    int start = metaDataRepo.indexOf("/") + 1;
    return metaDataRepo.substring(0, start) + newName + metaDataRepo.substring(metaDataRepo.indexOf("/", start));
  }

  private String getNewSvrName(Set newSvrNames, int index)
  {
    String[] vals = (String[])newSvrNames.toArray(new String[0]);
    // Throws ArrayIndexOutOfBoundsException when the new set has no entry at that index.
    return vals[index];
  }

  private boolean updateServerNamesForRules(String svrType, Set oldServerNames,
                                              Set newServerNames)
  {
    FilterBean filter = new FilterBean();
    //Get the core information for the rules
    CoreBean[] rules = ruleMgrServer.getCoreInfoForRules(filter);

    if ((rules != null) && (rules.length > 0))
    {
      //Parse the core info array
      for(int i=0; i < rules.length; i++)
      {
        CoreBean rlCore = rules[i];
        if (rlCore != null)
        {
          //Get the rule
          RuleBean rule = ruleMgrServer.getRuleForEditing(
                            rlCore.getId());
          if (rule != null)
          {
            try
            {
            String metaDataRepo = rule.getDefMetaDataRepo();
            String svrName = getServerNameFromMetaDataRepo(metaDataRepo);
            // svrType must match the stored prefix's case, so "Planning" finds Planning references
            // but "planning" does not.
            if (metaDataRepo != null && metaDataRepo.startsWith(svrType))
            {
              if (oldServerNames.contains(svrName))
              {
                int index = getIndexOfKey(oldServerNames, svrName);
                String s = getNewSvrName(newServerNames, index);
                String changedMetaDataRepo = replaceSvrName(metaDataRepo, s);
                rule.setDefMetaDataRepo(changedMetaDataRepo);
                // The rule is saved only when a name changed; unchanged rules are just closed.
                ruleMgrServer.save(rule);
              }
            }
            }
            finally
            {
              // Each rule opened for editing is closed here, so a parse or save exception still
              // closes it before propagating out of updateServerNames.
              ruleMgrServer.close(rlCore.getId());
            }
          }
        }
      }
    }
    // Always true; a failure surfaces as an exception rather than as this result.
    return true;
  }

  private boolean updateServerNamesForMacros(String svrType, Set oldServerNames,
                                               Set newServerNames)
  {
    FilterBean filter = new FilterBean();
    //Get the core information for the macros
    CoreBean[] macrosArr = macroMgrServer.getCoreInfoForMacros(filter);

    if ((macrosArr != null) && (macrosArr.length > 0))
    {
      //Parse the core info array
      for(int i=0; i < macrosArr.length; i++)
      {
        CoreBean mCore = macrosArr[i];
        if (mCore != null)
        {
          //Get the macro
          MacroBean macro = macroMgrServer.getMacroForEditing(
                              mCore.getId());
          if (macro != null)
          {
            // Same open, rewrite, save and close sequence as for rules, applied to the macro's
            // metadata references.
            try
            {
            String metaDataRepo = macro.getMetadataReferences();
            String svrName = getServerNameFromMetaDataRepo(metaDataRepo);
            if (metaDataRepo != null && metaDataRepo.startsWith(svrType))
            {
              if (oldServerNames.contains(svrName))
              {
                int index = getIndexOfKey(oldServerNames, svrName);
                String s = getNewSvrName(newServerNames, index);
                String changedMetaDataRepo = replaceSvrName(metaDataRepo, s);
                macro.setMetadataReferences(changedMetaDataRepo);
                macroMgrServer.save(macro);
              }
            }
            }
            finally
            {
              macroMgrServer.close(mCore.getId());
            }
          }
        }
      }
    }
    return true;
  }

  private boolean updateServerNamesForVariables(String svrType,
                                                  Set oldServerNames,
                                                  Set newServerNames)
  {
    FilterBean filter = new FilterBean();
    //Get the core information for the variables
    CoreBean[] varCoreArr = varMgrServer.getCoreInfoForVariables(filter);

    if ((varCoreArr != null) && (varCoreArr.length > 0))
    {
      //Parse the core info array
      for(int i=0; i < varCoreArr.length; i++)
      {
        CoreBean varCore = varCoreArr[i];
        if (varCore != null)
        {
          //Get the variable
          VariableBean var = varMgrServer.getVariableForEditing(
                               varCore.getId());
          if (var != null)
          {
            // Same open, rewrite, save and close sequence as for rules, applied to the variable's
            // metadata references.
            try
            {
            String metaDataRepo = var.getMetadataReferences();
            String svrName = getServerNameFromMetaDataRepo(metaDataRepo);
            if (metaDataRepo != null && metaDataRepo.startsWith(svrType))
            {
              if (oldServerNames.contains(svrName))
              {
                int index = getIndexOfKey(oldServerNames, svrName);
                String s = getNewSvrName(newServerNames, index);
                String changedMetaDataRepo = replaceSvrName(metaDataRepo, s);
                var.setMetadataReferences(changedMetaDataRepo);
                varMgrServer.save(var);
              }
            }
            }
            finally
            {
              varMgrServer.close(varCore.getId());
            }
          }
        }
      }
    }
    return true;
  }

  public void clearSvrNames()
  {
    // Needed before a fresh getDistinctServerNames after updates, since scanning only adds names
    // and replaced ones would otherwise remain.
    distinctSvrNames.clear();
  }
}
