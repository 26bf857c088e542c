/*
 * Renames or removes a security identity wherever the repository stores it. getDistinctIDs loads
 * every rule, macro, sequence, variable and project through the DB managers, and every user/object
 * access link through the access control manager. It groups object IDs and link records in
 * per-type HashMaps keyed by owner or user/group ID. It must run before any update or delete
 * method, since those consult only these maps. updateUserIdentities rewrites the owners of all
 * five object types and the links, while updateGroupIdentities and deleteUserIdentities touch only
 * links; each change appends a localized message to migrateIdentityRes, which getMigrateLog
 * returns.
 */
package com.brinera.hbr.db;

import com.brinera.hbr.beans.CoreBean;
import com.brinera.hbr.beans.FilterBean;
import com.brinera.hbr.beans.MacroBean;
import com.brinera.hbr.beans.ProjectBean;
import com.brinera.hbr.beans.RuleBean;
import com.brinera.hbr.beans.SequenceBean;
import com.brinera.hbr.beans.UserObjAccessFilter;
import com.brinera.hbr.beans.VariableBean;
import com.brinera.hbr.common.ConfigurationManager;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.core.AccessControlManagerServer;
import com.brinera.hbr.core.RepoObjTypes;
import com.brinera.hbr.excp.ConfigurationException;
import com.brinera.hbr.excp.ConnectionException;
import com.brinera.hbr.excp.DatabaseException;
import com.brinera.hbr.security.HbrSecurityAPI;
import com.brinera.hbr.ui.GUIUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This is a utility class for identity migration. When a user's identity
 * or a group's identity is changed, all the places where the old identity
 * was used need to be updated with the new one. For better performance, the
 * data from HBRRules, HBRSequences, HBRProjects, HBRMacros, HBRVariables and
 * the user/object links is read once and stored in HashMaps, against
 * owner Ids. The old identity is then looked up against these HashMaps
 * and the matching objects are updated in the repository.
 */
public class DBIdentityMigrator {
	
    private static HBRLogger logger = HBRLogger.getLogger(DBIdentityMigrator.class.getName());
    /**
     * Maps an owner ID string to a List of Integer rule IDs. It is filled by getDistinctIDs and
     * read by updateIdentitiesForRules; the next four maps do the same for their own object types.
     */
    private HashMap rulesMap;
    private HashMap sequencesMap;
    private HashMap projectsMap;
    private HashMap varsMap;
    private HashMap macrosMap;
    /**
     * Maps a user/group ID to a List of the UserObjAccessFilter link records themselves, not IDs,
     * so the links can be deleted and re-added whole.
     */
    private HashMap userGrpAccessMap;
    private DBRules dbRuleMgr;
    private DBVariables dbVarMgr;
    private DBMacros dbMacroMgr;
    private DBSequences dbSeqMgr;
    private DBProjects dbProjMgr;
    private AccessControlManagerServer accessControlMgr;
    /**
     * Accumulates the localized migration messages across all update calls on this instance;
     * nothing in this class clears it.
     */
    public StringBuffer migrateIdentityRes;
    private HbrSecurityAPI securityApi;
	
	/**
	 * This is a constructor. All the variables are initialized here, i.e.
	 * the hash tables are instantiated, the StringBuffer is created
	 * and the instances of DBRules,DBSequences,DBProjects,DBMacros,
	 * DBVariables, AccessControlManager and the Security API class are 
	 * created.
	 */
    public DBIdentityMigrator() {
		
		// All managers share the one default pool name read from configuration.
		String defaultPoolName = ConfigurationManager.getDefaultPoolName();
		rulesMap = new HashMap();
		sequencesMap = new HashMap();
		projectsMap = new HashMap();
		varsMap = new HashMap();
		macrosMap = new HashMap();
		userGrpAccessMap = new HashMap();
		migrateIdentityRes = new StringBuffer();
		securityApi = new HbrSecurityAPI();

		// The managers are created in a single try, so a configuration, database or connection
		// failure is only logged. The manager that threw and every one created after it stay null,
		// and later calls that use them fail. The maps and the buffer are already built before
		// this point.
		try {
			dbRuleMgr = new DBRules(defaultPoolName);
			dbVarMgr = new DBVariables(defaultPoolName);
			dbMacroMgr = new DBMacros(defaultPoolName);
			dbSeqMgr = new DBSequences(defaultPoolName);
			dbProjMgr = new DBProjects(defaultPoolName);
			accessControlMgr = new AccessControlManagerServer(defaultPoolName);
			
		} catch (ConfigurationException cje) {
			logger.logStackTrace(cje);
		} catch (DatabaseException dbe) {
			logger.logStackTrace(dbe);
		} catch (ConnectionException ce) {
			logger.logStackTrace(ce);
		}
	}
	
    /**
     * Each helper loads its type with an empty FilterBean and fills its map as a side effect. The
     * union of their key sets is every owner or link identity except "0" and admin. The maps are
     * not cleared first, so each call adds to whatever earlier calls stored.
     */
    public Set getDistinctIDs() {
		FilterBean filter = new FilterBean();
		// Copying into a new HashSet gives the caller a set that does not follow the maps' live
		// key-set views.
		Set outputSet = new HashSet();
		
		outputSet.addAll(getDistinctRuleOwnerIDs(filter));
		outputSet.addAll(getDistinctMacroOwnerIDs(filter));
		outputSet.addAll(getDistinctSequenceOwnerIDs(filter));
		outputSet.addAll(getDistinctVariableOwnerIDs(filter));
		outputSet.addAll(getDistinctProjectOwnerIDs(filter));
		outputSet.addAll(getUserGrpObjLinkUniqueIDs());
		
		return (outputSet);
    }
	
    /**
     * If the fetch throws, beans stays null, prepareMap adds nothing and the method still returns
     * the key set of rulesMap, which is a live view of that map.
     */
    private Set getDistinctRuleOwnerIDs(FilterBean filter) {
		CoreBean[] beans = null;
		try
			{beans = dbRuleMgr.getRules(filter);}
		catch (ConnectionException ConnExcp)
			{logger.logStackTrace(ConnExcp);}
		catch (DatabaseException DbExcp)
			{logger.logStackTrace(DbExcp);}
		catch (ConfigurationException CfgExcp)
			{logger.logStackTrace(CfgExcp);}
		
		prepareMap(beans, rulesMap);
		
		return (rulesMap.keySet());
	}
    
    /**
     * Same pattern as the rule helper, for macros into macrosMap.
     */
    private Set getDistinctMacroOwnerIDs(FilterBean filter) {
		CoreBean[] beans = null; 		
		try
			{beans = dbMacroMgr.getMacros(filter);}
		catch (ConnectionException ConnExcp)
			{logger.logStackTrace(ConnExcp);}
		catch (DatabaseException DbExcp)
			{logger.logStackTrace(DbExcp);}
		catch (ConfigurationException CfgExcp)
			{logger.logStackTrace(CfgExcp);}
		
		prepareMap(beans, macrosMap);
		
		return (macrosMap.keySet());
	}
    
    /**
     * Same pattern as the rule helper, for projects into projectsMap.
     */
    private Set getDistinctProjectOwnerIDs(FilterBean filter) {
		CoreBean[] beans = null; 
		try
			{beans = dbProjMgr.getProjects(filter);}
		catch (ConnectionException ConnExcp)
			{logger.logStackTrace(ConnExcp);}
		catch (DatabaseException DbExcp)
			{logger.logStackTrace(DbExcp);}
		catch (ConfigurationException CfgExcp)
			{logger.logStackTrace(CfgExcp);}
		
		prepareMap(beans, projectsMap);
		
		return (projectsMap.keySet());
	}
    
    /**
     * Same pattern as the rule helper, for sequences into sequencesMap.
     */
    private Set getDistinctSequenceOwnerIDs(FilterBean filter) {
		CoreBean[] beans = null; 
		try
			{beans = dbSeqMgr.getSequences(filter);}
		catch (ConnectionException ConnExcp)
			{logger.logStackTrace(ConnExcp);}
		catch (DatabaseException DbExcp)
			{logger.logStackTrace(DbExcp);}
		catch (ConfigurationException CfgExcp)
			{logger.logStackTrace(CfgExcp);}
		
		prepareMap(beans, sequencesMap);
		
		return (sequencesMap.keySet());
	}
    
    /**
     * Same pattern as the rule helper, for variables into varsMap.
     */
    private Set getDistinctVariableOwnerIDs(FilterBean filter) {
		CoreBean[] beans = null;
		try
			{beans = dbVarMgr.getVariables(filter);}
		catch (ConnectionException ConnExcp)
			{logger.logStackTrace(ConnExcp);}
		catch (DatabaseException DbExcp)
			{logger.logStackTrace(DbExcp);}
		catch (ConfigurationException CfgExcp)
			{logger.logStackTrace(CfgExcp);}
		
		prepareMap(beans, varsMap);
		
		return (varsMap.keySet());
	}
    
    /**
     * Owners "0" (exact match) and "admin" in any case are skipped, so these identities are never
     * offered for migration. For example, beans with owners "u1", "Admin" and "u1" and IDs 4, 7
     * and 9 give {"u1" -> [4, 9]}. A null or empty array leaves the map unchanged.
     */
    private void prepareMap(CoreBean[] beans, HashMap map) {
		
		if (beans != null && beans.length > 0) {
			for (int count = 0; count < beans.length; count++) {
				String Owner = beans[count].getOwner();
				if (!Owner.equals("0") && !Owner.equalsIgnoreCase("admin"))
					addToMaps(Owner, beans[count].getId(), map);
			}
		}
	}
	
    /**
     * Appends the ID to the list under key, creating the list the first time the key appears.
     * Duplicate IDs are kept, and each int is boxed as an Integer, which the update methods unbox.
     */
    private void addToMaps(String key, int id, HashMap map) {
		
		if (map.containsKey(key)) {
			((List) map.get(key)).add(new Integer(id));
		} else {
			List mapList = new ArrayList();
			mapList.add(new Integer(id));
			map.put(key, mapList);
		}
	}
    
    /**
     * Unlike the bean helpers, this stores the whole UserObjAccessFilter record under its
     * user/group ID, because links are later deleted and re-added rather than edited in place.
     * Records whose ID is "0" or "admin" (in any case) are skipped. An empty filter requests all
     * links.
     */
    private Set getUserGrpObjLinkUniqueIDs() {
		UserObjAccessFilter accessfilter = new UserObjAccessFilter();
		UserObjAccessFilter[] userObjAccesses = accessControlMgr.getUserObjAccess(accessfilter);
		
		if (userObjAccesses != null && userObjAccesses.length > 0) {
			for (int count = 0; count < userObjAccesses.length; count++) {
				if (! (userObjAccesses[count].getUserGroupID().equalsIgnoreCase("0")
							|| userObjAccesses[count].getUserGroupID().equalsIgnoreCase("admin"))) {
					if (userGrpAccessMap.containsKey(userObjAccesses[count].getUserGroupID()))
						((List) userGrpAccessMap.get(userObjAccesses[count].getUserGroupID())).add(
																								   userObjAccesses[count]);
					else {
						List userGrpAccessList = new ArrayList();
						userGrpAccessList.add(userObjAccesses[count]);
						userGrpAccessMap.put(userObjAccesses[count].getUserGroupID(), userGrpAccessList);
					}
				}
			}
		}
		
		return (userGrpAccessMap.keySet());
	}
	
    /**
     * Runs the five owner updates and then the link update. Each owner update catches its own
     * exceptions, so a failure for one type does not stop the others, but an exception in the link
     * step propagates to the caller.
     */
    public void updateUserIdentities(String originalSID, String newSID) {
		updateIdentitiesForRules(originalSID, newSID);
		updateIdentitiesForSequences(originalSID, newSID);
		updateIdentitiesForMacros(originalSID, newSID);
		updateIdentitiesForVariables(originalSID, newSID);
		updateIdentitiesForProjects(originalSID, newSID);
		updateIdentitiesForLinks(originalSID, newSID);
	}

    /**
     * Only the identity's access links are removed; objects it owns keep their owner.
     */
    public void deleteUserIdentities(String originalSID) {
		deleteIdentitiesForLinks(originalSID);
	}
	
    /**
     * Group identities are migrated only in access links; object owners are left as they are.
     */
    public void updateGroupIdentities(String originalSID, String newSID) {
		updateIdentitiesForLinks(originalSID, newSID);
	}
	
    /**
     * Looks the original SID up in rulesMap as an exact, case-sensitive key. It re-reads each rule
     * by ID so the currently stored bean is the one saved, sets the new owner and writes it back.
     * A rule that no longer exists (null bean) is skipped without a message. This is the only
     * owner update that logs when the SID is absent.
     */
    private void updateIdentitiesForRules(String originalSID, String newSID) {
		try {
			if (rulesMap != null && rulesMap.size() > 0) {
				if (rulesMap.containsKey(originalSID)) {
					logger.logInfoMsg(" The originalSID " + originalSID + " found in HBRRules repository. ");
					List ruleIds = (List) rulesMap.get(originalSID);
					if(ruleIds != null && ruleIds.size() > 0) {
						for (int ruleCounter = 0; ruleCounter < ruleIds.size(); ruleCounter++) {
							int ruleID = ((Integer) ruleIds.get(ruleCounter)).intValue();
							RuleBean ruleBean = dbRuleMgr.getRuleForBrowsing(ruleID);
							if (ruleBean != null) {
								// Message CORE374 takes the lowercased object type name and the
								// object's name.
								migrateIdentityRes.append(GUIUtil.getMessage("CORE374",new Object[]{RepoObjTypes.Rules.getName().toLowerCase(),ruleBean.getName()}));
								logger.logInfoMsg("The Owner of Rule " + ruleBean.getName() + " changed FROM --> " + originalSID + " TO --> " + newSID);
								ruleBean.setOwner(newSID);
								dbRuleMgr.updateRule(ruleBean.getId(), ruleBean);
							}
						}
					}
				} else
					logger.logInfoMsg("The Original SID:: " + originalSID + " ::not found in HBRules repository ");
			}
		} catch (Exception ex) {
			// Any exception ends the loop, so rules after the failing one keep the old owner,
			// while the caller still processes the other types.
			logger.logStackTrace(ex);
		}
	}
    
    /**
     * Same flow as the rule update, over sequencesMap with the sequence manager; an absent SID is
     * not logged.
     */
    private void updateIdentitiesForSequences(String originalSID, String newSID) {
		try {
			if (sequencesMap != null && sequencesMap.size() > 0) {
                if (sequencesMap.containsKey(originalSID)){
					logger.logInfoMsg(" The originalSID "+ originalSID + " found in HBRSequences repository. ");
					List sequenceIds = (List) sequencesMap.get(originalSID);
					if(sequenceIds != null && sequenceIds.size() > 0) {
						for (int sequenceCounter = 0; sequenceCounter < sequenceIds.size(); sequenceCounter++) {
							int sequenceID = ((Integer) sequenceIds.get(sequenceCounter)).intValue();
							SequenceBean sequenceBean = dbSeqMgr.getSeqForBrowsing(sequenceID);
							if (sequenceBean != null) {
								migrateIdentityRes.append(GUIUtil.getMessage("CORE374",new Object[]{RepoObjTypes.Sequences.getName().toLowerCase(),sequenceBean.getName()}));
								logger.logInfoMsg("The Owner of Sequence " + sequenceBean.getName() + " changed FROM --> " + originalSID + " TO --> " + newSID);
								sequenceBean.setOwner(newSID);
								dbSeqMgr.updateSeq(sequenceBean.getId(), sequenceBean);
							}
						}
					}
				}
            }
		} catch (Exception ex) {
			logger.logStackTrace(ex);
		}
    }

    /**
     * Same flow as the rule update, over projectsMap with the project manager.
     */
    private void updateIdentitiesForProjects(String originalSID, String newSID) {
		try {
			if (projectsMap != null && projectsMap.size() > 0) {
                if (projectsMap.containsKey(originalSID)) {
					logger.logInfoMsg(" The originalSID "+ originalSID + " found in HBRProjects repository. ");
					List projectIds = (List) projectsMap.get(originalSID);
					if(projectIds != null && projectIds.size() > 0) {
						for (int counter = 0; counter < projectIds.size(); counter++) {
							int projectID = ((Integer) projectIds.get(counter)).intValue();
							ProjectBean projectBean = dbProjMgr.getProjectForBrowsing(projectID);
							if (null != projectBean) {
								migrateIdentityRes.append(GUIUtil.getMessage("CORE374",new Object[]{RepoObjTypes.Projects.getName().toLowerCase(),projectBean.getName()}));
								logger.logInfoMsg("The Owner of Project " + projectBean.getName() + " is being changed FROM--> " + originalSID + " TO--> " + newSID);
								projectBean.setOwner(newSID);
								dbProjMgr.updateProject(projectBean.getId(), projectBean);
							}
						}
					}
				}
            }
		} catch (Exception ex) {
			logger.logStackTrace(ex);
		}
	}
	
    /**
     * Same flow as the rule update, over macrosMap with the macro manager.
     */
    private void updateIdentitiesForMacros(String originalSID, String newSID) {
		try {
			if (macrosMap != null && macrosMap.size() > 0) {
                if (macrosMap.containsKey(originalSID)){
					logger.logInfoMsg(" The originalSID "+ originalSID+ " found in HBRMacros repository. ");
					List macroIds = (List) macrosMap.get(originalSID);
					if(macroIds != null && macroIds.size() > 0) {
						for (int counter = 0; counter < macroIds.size(); counter++) {
							int macroID = ((Integer) macroIds.get(counter)).intValue();
							MacroBean macroBean = dbMacroMgr.getMacroForBrowsing(macroID);
							if(macroBean != null) {
								migrateIdentityRes.append(GUIUtil.getMessage("CORE374",new Object[]{RepoObjTypes.Macros.getName().toLowerCase(),macroBean.getName()}));
								logger.logInfoMsg("The Owner of Macro " + macroBean.getName() + " changed FROM --> " + originalSID + " TO --> " + newSID);
								macroBean.setOwner(newSID);
								dbMacroMgr.updateMacro(macroBean.getId(), macroBean);
							}
						}
					}
				}
            }
		} catch (Exception ex) {
            logger.logStackTrace(ex);
		}
	}
	
    /**
     * Same flow as the rule update, over varsMap with the variable manager.
     */
    private void updateIdentitiesForVariables(String originalSID, String newSID) {
		try {
			if (varsMap != null && varsMap.size() > 0) {
                if (varsMap.containsKey(originalSID)){
					logger.logInfoMsg(" The originalSID "
                            + originalSID
                            + " found in HBRVariables repository. ");
					List variableIds = (List) varsMap.get(originalSID);
					if(variableIds != null && variableIds.size() > 0) {
						for (int counter = 0; counter < variableIds.size(); counter++) {
							int variableID = ((Integer) variableIds.get(counter)).intValue();
							VariableBean variableBean = dbVarMgr.getVarForBrowsing(variableID);
							if(variableBean != null) {
								migrateIdentityRes.append(GUIUtil.getMessage("CORE374",new Object[]{RepoObjTypes.Variables.getName().toLowerCase(),variableBean.getName()}));
								logger.logInfoMsg("The Owner of Variable " + variableBean.getName() + " changed FROM --> " + originalSID + " TO --> " + newSID);
								variableBean.setOwner(newSID);
								dbVarMgr.updateVariable(variableBean.getId(), variableBean);
							}
						}
					}
                }
            }
		} catch (Exception ex) {
            logger.logStackTrace(ex);
		}
	}
    /**
     * Moves every access link of the original SID to the new one by deleting the stored link
     * records and re-adding them with the new user/group ID. There is no try block here, so
     * exceptions reach the caller.
     */
    private void updateIdentitiesForLinks(String originalSID, String newSID) {
		if (userGrpAccessMap != null && userGrpAccessMap.size() > 0) {
			if (userGrpAccessMap.containsKey(originalSID)) {
				logger.logInfoMsg(" The originalSID " + originalSID + " found in HBRUserObjLink repository. ");
				List userGrpLinkIds = (List) userGrpAccessMap.get(originalSID);
				if (userGrpLinkIds != null && userGrpLinkIds.size() > 0) {
					UserObjAccessFilter[] userObjAccessFilterArr = (UserObjAccessFilter[]) userGrpLinkIds.toArray(new UserObjAccessFilter[0]);
					UserObjAccessFilter[] newUserObjAccessFilArr = new UserObjAccessFilter[userObjAccessFilterArr.length];
					
					// System.arraycopy copies references only, so both arrays hold the same
					// UserObjAccessFilter objects, which are also the ones inside
					// userGrpAccessMap. That is why the delete must run before setUserGroupID
					// below: changing the IDs first would make the delete look for the new SID.
					// After this method, the map's records under originalSID carry newSID.
					System.arraycopy(userObjAccessFilterArr, 0, newUserObjAccessFilArr, 0, userObjAccessFilterArr.length);
					
					// The old links are removed and then added again under the new identity
					accessControlMgr.deleteUserObjAccess(userObjAccessFilterArr);
					
					for (int counter = 0; counter < newUserObjAccessFilArr.length; counter++) {
						// A new SID ending in "?USER" is reported with the user type and name, and
						// any other with the group type and name. For example, "x?USER" uses
						// getUserName and "x" uses getGroupName. Message CORE375 also takes the
						// linked object's name from getObjectName, which may be null.
						if(newSID.endsWith("?USER")) {
							migrateIdentityRes.append(GUIUtil.getMessage("CORE375",new Object[]{RepoObjTypes.Users.getName().toLowerCase(),getUserName(newSID),getObjectName(newUserObjAccessFilArr[counter].getObjectID(), newUserObjAccessFilArr[counter].getObjectTypeID())}));
						} else {
							migrateIdentityRes.append(GUIUtil.getMessage("CORE375",new Object[]{RepoObjTypes.Groups.getName().toLowerCase(),getGroupName(newSID),getObjectName(newUserObjAccessFilArr[counter].getObjectID(), newUserObjAccessFilArr[counter].getObjectTypeID())}));
						}
						logger.logInfoMsg("This entry from HBRUserOBjLink --> "
                                + newUserObjAccessFilArr[counter]
											   .getUserGroupID() + " assigned to HBRObject "
                                          + newUserObjAccessFilArr[counter]
																	  .getObjectID()
										  + " and originalSID --> " + originalSID
										  + " updated with --> " + newSID);
						newUserObjAccessFilArr[counter].setUserGroupID(newSID);
					}
					// All updated records are re-added in one call after the loop.
					accessControlMgr.addUserObjAccess(newUserObjAccessFilArr);
				}
			}
		}
	}
    
    /**
     * Logs and then deletes every stored link record of the SID. The records stay in
     * userGrpAccessMap, and nothing is appended to migrateIdentityRes.
     */
    private void deleteIdentitiesForLinks(String originalSID) {
        if (userGrpAccessMap != null && userGrpAccessMap.size() > 0) {
            if (userGrpAccessMap.containsKey(originalSID)) {
                logger.logInfoMsg(" The originalSID " + originalSID + " found in HBRUserObjLink repository. ");
                List userGrpLinkIds = (List) userGrpAccessMap.get(originalSID);
                if (userGrpLinkIds != null && userGrpLinkIds.size() > 0) {
                    UserObjAccessFilter[] userObjAccessFilterArr = (UserObjAccessFilter[]) userGrpLinkIds.toArray(new UserObjAccessFilter[0]);
                    for (int i = 0; i < userObjAccessFilterArr.length; i++) {
                        logger.logInfoMsg("This entry from HBRUserOBjLink --> "
                                + userObjAccessFilterArr[i].getUserGroupID()
                                + " assigned to HBRObject "
                                + userObjAccessFilterArr[i].getObjectID()
                                + " and originalSID --> "
                                + originalSID
                                + " is being deleted.");
                    }
                    accessControlMgr.deleteUserObjAccess(userObjAccessFilterArr);
                }
            }
        }
    }
    
    
    /**
     * Returns all messages appended since construction, from every update call on this instance.
     */
    public String getMigrateLog() {
        return migrateIdentityRes.toString();
    }
    
    /**
     * Any exception from the security API is logged, and the fallback "Unknown User" is returned
     * instead.
     */
    private String getUserName(String identity) {
        String userName = "Unknown User";
        try {
            userName = securityApi.getUserNameByIdentity(identity);
        } catch (Exception e) {
            logger.logInfoMsg("Error while getting user-name for Sid " + identity);
            logger.logStackTrace(e);
        }
        return userName;
    }
    
    /**
     * The fallback is replaced by the API result whenever the call returns. An exception from the
     * API is not caught here, so it propagates out through updateIdentitiesForLinks.
     */
    private String getGroupName(String identity) {
        String grpName = "Unknown Group";
        grpName = securityApi.getGroupNameByIdentity(identity);
        return grpName;
    }
    
    /**
     * Picks the manager by comparing the type ID with each RepoObjTypes ID in turn and returns
     * that object's name. It returns null for an unlisted type, a missing object or any exception,
     * which is logged.
     */
    private String getObjectName(int objectID, int objectTypeID) {
        String objName = null;
        try {
            if(objectTypeID == RepoObjTypes.Rules.getID()) {
                RuleBean ruleBean = dbRuleMgr.getRuleForBrowsing(objectID);
                if(ruleBean!= null)
                    objName = ruleBean.getName();
            } else if(objectTypeID == RepoObjTypes.Sequences.getID()) {
                SequenceBean sequenceBean = dbSeqMgr.getSeqForBrowsing(objectID);
                if(sequenceBean!= null)
                    objName = sequenceBean.getName();
            } else if(objectTypeID == RepoObjTypes.Projects.getID()) {
                ProjectBean projectBean = dbProjMgr.getProjectForBrowsing(objectID);
                if(projectBean!= null)
                    objName = projectBean.getName();
            } else if(objectTypeID == RepoObjTypes.Macros.getID()) {
                MacroBean macroBean = dbMacroMgr.getMacroForBrowsing(objectID);
                if(macroBean!= null)
                    objName = macroBean.getName();
            } else if(objectTypeID == RepoObjTypes.Variables.getID()) {
                VariableBean variableBean = dbVarMgr.getVarForBrowsing(objectID);
                if(variableBean!= null)
                    objName = variableBean.getName();
            }
        } catch (Exception ex) {
            logger.logStackTrace(ex);
        }
        return objName;
    }
    
}
