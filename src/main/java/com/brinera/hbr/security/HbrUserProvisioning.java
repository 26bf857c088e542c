/*
 * Builds an in-memory picture of users, groups and roles fetched from the security service through
 * HbrSecurityAPI, and answers lookups from it. updateAllHashes first records the entries assigned
 * directly in each application (updateDirectEntries). It then walks the group hierarchy down from
 * those direct groups (updateHashesFromGraph), keeping a stack of ancestor groups so it can fill
 * the membership tables and pass each group's roles down to its members. All tables are instance
 * fields that persist across calls and keep growing until clearCollections empties them.
 * provisionPlanningUser fills the user and role tables for one user without any service call.
 */
package com.brinera.hbr.security;

import com.brinera.css.CSSException;
import com.brinera.css.common.CSSAppEntryIF;
import com.brinera.css.common.CSSEntryIF;
import com.brinera.css.common.CSSNodeIF;
import com.brinera.css.common.CSSNodeImpl;
import com.brinera.css.common.CSSRoleLWIF;
import com.brinera.css.common.CSSUserIF;
import com.brinera.hbr.common.ConfigurationManager;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.common.Util;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Stack;

/**
 * 
 * UserProvisioning - Utility class for user provisioning functions
 * 
 * 
 */
public class HbrUserProvisioning {

    private static final HBRLogger logger = HBRLogger.getLogger(
            HbrUserProvisioning.class.getName());
    /**
     * Identity to node for users listed directly on an application entry, or added by
     * provisionPlanningUser.
     */
    private Hashtable directUsers = null;
    /**
     * Identity to node for groups listed directly on an application entry; these are the roots of
     * the hierarchy walk.
     */
    private Hashtable directGroups = null;
    /**
     * Identity to node for users reached only through group membership; an identity already held
     * as a direct user is not added here.
     */
    private Hashtable indirectUsers = null;
    private Hashtable indirectGroups = null;
    /**
     * Group identity to the set of nodes that are immediate children of that group, while
     * allUsersInGroup holds members at any depth.
     */
    private Hashtable directUsersInGroup = null;
    private Hashtable allUsersInGroup = null;
    private Hashtable directGroupsInGroup = null;
    private Hashtable allGroupsInGroup = null;
    /**
     * User identity to the set of identities of every ancestor group that was on the stack when
     * the user was reached.
     */
    private Hashtable allGroupsForUser = null;
    private Hashtable allGroupsForGroup = null;
    /**
     * Identity to the set of role identities, covering both directly assigned roles and those
     * inherited from enclosing groups.
     */
    private Hashtable allRolesForObject = null;
    private Hashtable directRolesForObject = null;
    /**
     * Application id to the role identities that the user passed to updateDirectEntries holds in
     * that application.
     */
    private Hashtable entryRolesInApp = null;
    private HbrSecurityAPI securityApi = null;

    /**
     * Provisioning Util constructor.
     * 
     */
    public HbrUserProvisioning() {
        directUsers = new Hashtable();
        directGroups = new Hashtable();
        indirectUsers = new Hashtable();
        indirectGroups = new Hashtable();
        directUsersInGroup = new Hashtable();
        allUsersInGroup = new Hashtable();
        directGroupsInGroup = new Hashtable();
        allGroupsInGroup = new Hashtable();
        allGroupsForUser = new Hashtable();
        allGroupsForGroup = new Hashtable();
        allRolesForObject = new Hashtable();
        directRolesForObject = new Hashtable();
        entryRolesInApp = new Hashtable();
        securityApi = new HbrSecurityAPI();
    }

    /**
     * Returns the live table rather than a copy, so changes made by the caller change this
     * object's state.
     */
    public Hashtable getEntryRolesInApp() {
        return entryRolesInApp;
    }

    public Hashtable getAllRolesForObject() {
        return allRolesForObject;
    }

    /**
     * Builds a new table on each call; where both tables share a key, the indirect node replaces
     * the direct one because it is put second.
     */
    public Hashtable getAllUsers() {
        Hashtable allUsers = new Hashtable();

        allUsers.putAll(directUsers);
        allUsers.putAll(indirectUsers);

        return allUsers;
    }

    public Hashtable getAllGroups() {
        Hashtable allGroups = new Hashtable();

        allGroups.putAll(directGroups);
        allGroups.putAll(indirectGroups);

        return allGroups;
    }

    public Hashtable getAllGroupsForUser() {
        return allGroupsForUser;
    }

    public Hashtable getAllGroupsForGroup() {
        return allGroupsForGroup;
    }

    /**
     * Provision a HBR planning user without making any webservice calls to the security service.
     * 
     * @param userToProvision
     *            the user to register as a direct user with the HBR role
     */
    public void provisionPlanningUser(CSSUserIF userToProvision) {
        if (userToProvision == null) {
            return;
        }
        String id = userToProvision.getIdentity();
        if (id == null) {
            return;
        }
        CSSNodeImpl userNode = getNode(userToProvision);
        // Replaces any node already stored under this identity.
        directUsers.put(id, userNode);
        HashSet rolesSet = new HashSet();
        // The role string is kept exactly as written; it is the only role this user is given.
        rolesSet.add("native://DN=cn=HBR:0003,ou=HBR,ou=Roles,dc=css,dc=hyperion,dc=com?ROLE");
        // Overwrites any roles collected earlier for this identity instead of merging them.
        allRolesForObject.put(id, rolesSet);

    }

    /**
     * Failures from the security call or the hash updates are logged as a warning and not
     * rethrown, which can leave the tables partly updated. A null user still loads entries but
     * records no per-application roles.
     */
    public void updateAllHashes(CSSUserIF user, String[] appIds) {
        try {
            // Pull back all app roles for the logged in user
            String tempUserId = null;
            if (user != null) {
                tempUserId = user.getIdentity();
            }
            // updateDirectEntries must run before the graph walk, because the walk starts from the
            // directGroups it fills.
            CSSAppEntryIF[] appEntries = securityApi.getRolesListForEntry(user, "hyperion.all", appIds);

            // Update the direct entry and role details
            updateDirectEntries(tempUserId, appEntries);

            // Update all the hashes from the hierarchy graph
            String groupIds[] = null;
            if (directGroups != null) {
                groupIds = (String[]) directGroups.keySet().toArray(new String[0]);
            }

            // Starts the walk at the top of the hierarchy, with no ancestor stack and no inherited
            // roles.
            updateHashesFromGraph((CSSNodeIF[]) directGroups.values().toArray(new CSSNodeIF[0]), null, null);
        } catch (Exception ex) {
            logger.logStackTraceWarn(ex);
        }
    }

    /**
     * @param tempUserId
     *            if not null the app Roles are returned for the user.
     * @param appEntries
     *            the app entries whose users, groups and roles are recorded
     */
    public void updateDirectEntries(String tempUserId, CSSAppEntryIF[] appEntries) {
        // Null app entries, null entries and entries without an identity are skipped one by one,
        // so one bad element does not stop the rest.
        if (appEntries != null) {
            CSSRoleLWIF[] entryRoles = null;
            HashSet appRolesSet = null;
            for (int i = 0; i < appEntries.length; i++) {
                if (appEntries[i] != null) {
                    String appName = appEntries[i].getAppId();
                    CSSEntryIF[] entries = appEntries[i].getEntries();

                    if (entries != null && entries.length > 0) {

                        for (int j = 0; j < entries.length; j++) {
                            if (entries[j] != null) {
                                String entryId = entries[j].getEntryIdentity();
                                logger.logInfoMsg("***** Direct user/group-Id is " + entryId);
                                if (entryId != null) {
                                    // A fresh node is built for every occurrence, so an entry
                                    // listed under several applications ends up stored as the node
                                    // from its last occurrence.
                                    CSSNodeImpl currentNode = getNode(entries[j]);

                                    if ("GROUP".equals(entries[j].getEntryType())) {
                                        // Add all the child details in to directGroups hash...
                                        directGroups.put(entryId, currentNode);
                                    } else if ("USER".equals(entries[j].getEntryType())) {
                                        // Add the current user detail in to directUsers hash
                                        directUsers.put(entryId, currentNode);
                                    }

                                    // Update the roles detail for the current entry in directRolesForObject hash.
                                    entryRoles = entries[j].getRoles();
                                    // Reset for each entry so that an entry without roles cannot
                                    // reuse the previous entry's set in the per-application check
                                    // below.
                                    appRolesSet = null;

                                    if (entryRoles != null && entryRoles.length > 0) {
                                        // Roles are merged across applications. For example, an
                                        // entry with R1 in app A and R2 in app B ends with R1 and
                                        // R2 in allRolesForObject, while entryRolesInApp keeps A
                                        // to R1 and B to R2.
                                        HashSet objectRolesSet = (HashSet) Util.getSetForObject(allRolesForObject, entryId);

                                        if (objectRolesSet == null) {
                                            objectRolesSet = new HashSet();
                                        }

                                        appRolesSet = new HashSet();
                                        for (int k = 0; k < entryRoles.length; k++) {
                                            appRolesSet.add(entryRoles[k].getRoleIdentity());
                                        }
                                        objectRolesSet.addAll(appRolesSet);

                                        // The same set instance is stored in both tables.
                                        directRolesForObject.put(entryId, objectRolesSet);
                                        allRolesForObject.put(entryId, objectRolesSet);
                                    }

                                    // Identities are compared ignoring case here, and only this
                                    // application's roles are stored; a later matching entry for
                                    // the same application replaces the earlier set.
                                    if (tempUserId != null && entryId.equalsIgnoreCase(tempUserId) && appRolesSet != null) {
                                        entryRolesInApp.put(appName, appRolesSet);
                                    }
                                }
                            }
                        }// end of for loop

                    }
                }
            } // end of for loop
        }
    }

    /**
     * processedNodes holds the ancestor groups of the current level, with the immediate parent on
     * top. directUserRoles holds the parent's full role set, which is merged into each node at
     * this level.
     */
    public void updateHashesFromGraph(CSSNodeIF[] nodes, Stack processedNodes, HashSet directUserRoles)
            throws CSSException {

        // Update the hashes if the nodes are not null.
        if (nodes != null && nodes.length > 0) {
            for (int i = 0; i < nodes.length; i++) {
                if (nodes[i] != null) {

                    String identity = nodes[i].getIdentity();

                    logger.logInfoMsg("**************Indirect user/group Id is " + identity);

                    if (identity != null) {
                        String type = nodes[i].getType();

                        // Runs even when directUserRoles is null, so every visited identity gets
                        // at least an empty role set. For example, group G with R1 containing user
                        // U with R2 leaves U with R1 and R2.
                        updateSetInHash(allRolesForObject, identity, directUserRoles);

                        // Read after the merge so that children of this node inherit both its own
                        // and its inherited roles.
                        HashSet allCurrentNodeRoles = (HashSet) Util.getSetForObject(allRolesForObject, identity);

                        if (type.equalsIgnoreCase("USER")) {
                            // Update the indirectUsers hash with currently processed user
                            // one user should not be updated as indirectUsers' when its
                            // already present in directUsers and previously processed indirectUsers
                            if ((!isNodeContained(directUsers, identity))
                                    && (!isNodeContained(indirectUsers, identity))) {
                                indirectUsers.put(identity, nodes[i]);
                            }

                            // Users at the top level have no parent, so no membership is recorded
                            // for them.
                            if (processedNodes != null && processedNodes.size() > 0) {
                                // Assign the current user to directUsersInGroup hash for the parent node in the stack
                                CSSNodeIF parentNode = (CSSNodeIF) processedNodes.peek();

                                String parentId = parentNode.getIdentity();
                                if (parentNode != null && parentId != null) {
                                    HashSet directUsersInGroupSet = (HashSet) Util.getSetForObject(directUsersInGroup,
                                            parentId);
                                    if (directUsersInGroupSet == null) {
                                        directUsersInGroupSet = new HashSet();
                                    }
                                    directUsersInGroupSet.add(nodes[i]);
                                    directUsersInGroup.put(parentId, directUsersInGroupSet);
                                }

                                HashSet allParentId = new HashSet();

                                // Update the allUsersInGroup for all the processed nodes in the stack.
                                // Update allParentId hash with all its parent's Id.
                                for (int j = 0; j < processedNodes.size(); j++) {
                                    CSSNodeIF parentAllNode = (CSSNodeIF) processedNodes.get(j);

                                    String parentAllNodeId = parentAllNode.getIdentity();

                                    if (parentAllNode != null && parentAllNodeId != null) {
                                        HashSet allUsersNodeInGroupSet = (HashSet) Util.getSetForObject(allUsersInGroup,
                                                parentAllNodeId);
                                        if (allUsersNodeInGroupSet == null) {
                                            allUsersNodeInGroupSet = new HashSet();
                                        }
                                        allUsersNodeInGroupSet.add(nodes[i]);
                                        allUsersInGroup.put(parentAllNodeId, allUsersNodeInGroupSet);
                                        allParentId.add(parentAllNodeId);
                                    }
                                }

                                // Merges with groups found on other paths, so a user reached
                                // through several groups gets all of them.
                                updateSetInHash(allGroupsForUser, identity, allParentId);
                            }

                        } else if (type.equalsIgnoreCase("GROUP")) {
                            // Update the indirectGroups hash with currently processed group
                            if ((!isNodeContained(directGroups, identity))
                                    && (!isNodeContained(indirectGroups, identity))) {
                                // Same rule as for users: the group is recorded as indirect only
                                // if it is not already held as a direct or indirect group.
                                indirectGroups.put(identity, nodes[i]);
                            }

                            if (processedNodes != null && processedNodes.size() > 0) {
                                // Assign the current group to directGroupsInGroup hash for the parent node in the stack
                                CSSNodeIF parentNode = (CSSNodeIF) processedNodes.peek();

                                String parentId = parentNode.getIdentity();
                                if (parentNode != null && parentId != null) {
                                    HashSet directGroupsInGroupSet = (HashSet) Util.getSetForObject(directGroupsInGroup,
                                            parentId);
                                    if (directGroupsInGroupSet == null) {
                                        directGroupsInGroupSet = new HashSet();
                                    }
                                    directGroupsInGroupSet.add(nodes[i]);
                                    directGroupsInGroup.put(parentId, directGroupsInGroupSet);
                                }

                                HashSet allParentId = new HashSet();

                                // Update the allGroupsInGroup for
                                // all the processed nodes in the stack.
                                // Update allParentId hash with all its parent's Id.
                                for (int j = 0; j < processedNodes.size(); j++) {
                                    CSSNodeIF parentAllNode = (CSSNodeIF) processedNodes.get(j);

                                    String parentAllNodeId = parentAllNode.getIdentity();

                                    if (parentAllNode != null && parentAllNodeId != null) {
                                        HashSet allGroupsInGroupSet = (HashSet) Util.getSetForObject(allGroupsInGroup,
                                                parentAllNodeId);

                                        if (allGroupsInGroupSet == null) {
                                            allGroupsInGroupSet = new HashSet();
                                        }
                                        allGroupsInGroupSet.add(nodes[i]);
                                        allGroupsInGroup.put(parentAllNodeId, allGroupsInGroupSet);
                                        allParentId.add(parentAllNodeId);
                                    }
                                }

                                // Ancestors from every path through the hierarchy are merged into
                                // this group's entry.
                                updateSetInHash(allGroupsForGroup, identity, allParentId);
                            }

                            // Only groups are descended into; user nodes are leaves of the walk.
                            CSSNodeIF[] nextLevelNodes = nodes[i].getNextLevel();

                            // Call the updateHashesFromGraph method for next
                            // level only when the current node's next level nodes are not null.
                            if (nextLevelNodes != null && nextLevelNodes.length > 0) {
                                if (processedNodes == null) {
                                    processedNodes = new Stack();
                                }

                                // Push current processing parent to stack
                                processedNodes.push(nodes[i]);

                                // Passes this group's accumulated role set, so roles flow down the
                                // hierarchy level by level.
                                updateHashesFromGraph(nextLevelNodes, processedNodes, allCurrentNodeRoles);
                            }
                        }
                    }
                }
            }// end of for loop

            // Processing of the current level is completed, so pop its parent from the stack.
            if (processedNodes != null && !processedNodes.empty()) {
                processedNodes.pop();
            }
        }
    }// end of method

    /**
     * Throws IllegalArgumentException for a null or empty id; any failure during the fetch yields
     * null instead of an exception.
     */
    public CSSEntryIF[] getMergedCSSentriesArray(String userId) {
        if (userId == null || userId.length() == 0) {
            throw new IllegalArgumentException("input parameter is invalid");
        }

        int size = 0;
        CSSEntryIF[] entries = null;
        CSSAppEntryIF[] appEntries = null;

        try {
            // Two identities are sent in one request: the given user and a fixed identity.
            String[] ids = new String[2];
            ids[0] = userId;
            ids[1] = "HUB:1111";
            appEntries = securityApi.getRolesListForEntry(null, "hyperion.all", ids);

            if (appEntries != null) {
                // First pass counts entries so the result array can be sized exactly. For example,
                // two app entries holding 3 and 2 entries give an array of 5.
                for (int i = 0; i < appEntries.length; i++) {
                    if (appEntries[i].getEntries() != null) {
                        size += appEntries[i].getEntries().length;
                    }
                }
                entries = new CSSEntryIF[size];
                int count = 0;
                // Second pass copies entries in application order, skipping applications whose
                // entry array is null.
                for (int i = 0; i < appEntries.length; i++) {
                    CSSEntryIF[] ents = appEntries[i].getEntries();
                    for (int j = 0; ents != null && j < ents.length; j++) {
                        entries[count++] = ents[j];
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            entries = null;
        }
        return entries;
    }

    /**
     * Copies identity, name, email, description and entry type from a service entry into a new
     * node; returns null for a null entry.
     */
    private CSSNodeImpl getNode(CSSEntryIF node) {
        CSSNodeImpl csssNode = null;

        if (node != null) {
            csssNode = new CSSNodeImpl(node.getEntryIdentity());
            csssNode.setName(node.getEntryName());
            csssNode.setEmailAddress(node.getEmail());
            csssNode.setDescription(node.getDescription());
            csssNode.setType(node.getEntryType());
        }

        return csssNode;
    }

    /**
     * Builds a node from a user object, using the login name as the node name; the type is always
     * set to USER and no email is copied.
     */
    private CSSNodeImpl getNode(CSSUserIF node) {
        CSSNodeImpl csssNode = null;

        if (node != null) {
            csssNode = new CSSNodeImpl(node.getIdentity());
            csssNode.setName(node.getLoginName());
            csssNode.setDescription(node.getDescription());
            csssNode.setType("USER");
        }

        return csssNode;
    }

    /**
     * Merges set into the set already stored under id, or into a new one. A null set still stores
     * an empty set, which guarantees the id has an entry; nothing is done when hash or id is null.
     */
    public static void updateSetInHash(Hashtable hash, String id, HashSet set) {
        if (hash != null && id != null) {
            HashSet existingSet = (HashSet) Util.getSetForObject(hash, id);

            if (existingSet == null) {
                existingSet = new HashSet();
            }

            if (set != null) {
                existingSet.addAll(set);
            }
            hash.put(id, existingSet);
        }
    }

    /**
     * The union of direct and indirect user nodes goes through a HashSet, so duplicates are
     * dropped according to the nodes' own equality.
     */
    public CSSNodeIF[] getProvisionedUsers(String userId) throws CSSException {

        HashSet provUsersSet = new HashSet();
        provUsersSet.addAll(directUsers.values());
        provUsersSet.addAll(indirectUsers.values());

        return (CSSNodeIF[]) provUsersSet.toArray(new CSSNodeIF[] {});
    }

    /**
     * Reads allUsersInGroup, so members at any depth below the group are returned; returns null
     * when the group has no recorded users.
     */
    public CSSNodeIF[] getProvisionedUsersInGroup(String userId, CSSNodeIF group) throws CSSException {

        CSSNodeIF[] users = null;
        HashSet usersNodeSet = null;
        String groupId = group.getIdentity();
        if (groupId != null) {
            usersNodeSet = (HashSet) allUsersInGroup.get(groupId);
        }

        if (usersNodeSet != null) {
            users = (CSSNodeIF[]) usersNodeSet.toArray(new CSSNodeIF[] {});
        }
        return users;
    }

    /**
     * Looks up roles by the user's exact identity key and returns every role gathered for it,
     * inherited ones included; returns null when nothing is recorded.
     */
    public String[] getUserRoles(CSSUserIF user, String appName) throws CSSException {
        String[] appRolesArray = null;
        HashSet appRoles = null;

        String userId = user.getIdentity();
        if (userId != null) {
            appRoles = (HashSet) allRolesForObject.get(userId);
        }

        if (appRoles != null) {
            appRolesArray = (String[]) appRoles.toArray(new String[] {});
        }

        return appRolesArray;
    }
    
    public String[] getUserRolesList(String userId, String appName) throws CSSException {
        String[] appRolesArray = null;
        HashSet appRoles = null;

        if (userId != null) {
            appRoles = (HashSet) allRolesForObject.get(userId);
        }

        if (appRoles != null) {
            appRolesArray = (String[]) appRoles.toArray(new String[] {});
        }

        return appRolesArray;
    }

    /**
     * Same lookup as getUserRolesList, keyed by any user or group identity.
     */
    public String[] getObjectRoles(String identity) {
        String[] appRolesArray = null;
        HashSet appRoles = null;

        if (identity != null) {
            appRoles = (HashSet) allRolesForObject.get(identity);
        }

        if (appRoles != null) {
            appRolesArray = (String[]) appRoles.toArray(new String[] {});
        }

        return appRolesArray;
    }

    /**
     * The union of direct and indirect group nodes, collected through a HashSet as for users.
     */
    public CSSNodeIF[] getProvisionedGroups(String userId) throws CSSException {
        HashSet provGroupsSet = new HashSet();
        provGroupsSet.addAll(directGroups.values());
        provGroupsSet.addAll(indirectGroups.values());

        return (CSSNodeIF[]) provGroupsSet.toArray(new CSSNodeIF[] {});
    }
    
    /**
     * Empties every table but keeps the same table objects, so references already handed out by
     * the getters become empty too.
     */
    public void clearCollections() {
        directUsers.clear();
        directGroups.clear();
        indirectUsers.clear();
        indirectGroups.clear();
        directUsersInGroup.clear();
        allUsersInGroup.clear();
        directGroupsInGroup.clear();
        allGroupsInGroup.clear();
        allRolesForObject.clear();
        directRolesForObject.clear();
        allGroupsForUser.clear();
        allGroupsForGroup.clear();
        entryRolesInApp.clear();
    }

    /**
     * The configuration decides matching. When case-insensitive, every key is scanned with
     * equalsIgnoreCase, which costs time in proportion to the table size; otherwise a single
     * exact-key lookup is done.
     */
    private boolean isNodeContained(Hashtable table, String objectId) {
        boolean isSame = false;
        boolean caseSensitive = ConfigurationManager.isCaseSensitive();
        if (table != null && objectId != null) {
            if (caseSensitive == false) {

                Enumeration en = table.keys();
                while (en.hasMoreElements()) {
                    String eachKey = (String) en.nextElement();
                    if (objectId.equalsIgnoreCase(eachKey)) {
                        isSame = true;
                        break;
                    }
                }

            } else {
                isSame = table.containsKey(objectId);
            }
        }
        return isSame;
    }
}
