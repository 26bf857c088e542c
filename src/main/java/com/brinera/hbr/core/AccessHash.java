package com.brinera.hbr.core;

import com.brinera.hbr.common.HBRLogger;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Repository for all access information the user has a rule on.  This is a
 * wrapper for a hashtable. The key for the hashtable is an instance of AccessObj's
 * inner class Key.
 */
@SuppressWarnings("unchecked")
public class AccessHash {
    private HBRLogger logger = new HBRLogger(AccessHash.class.getName());
    /**
     * Keys are AccessObj.Key, whose equals and hashCode use only id and type, so a fresh Key with
     * the same pair finds the stored entry. Hashtable throws on null keys or values.
     */
    private Hashtable hash = new Hashtable();
    /**
     * Only canEdit reads this flag. canLaunch and canLaunchSomewhere ignore it.
     */
    private boolean admin = false;

    public AccessHash() {
    }

    public AccessObj get(AccessObj.Key key) {
        return (AccessObj) hash.get(key);
    }

    public AccessObj put(AccessObj.Key key, AccessObj obj) {
        return (AccessObj) hash.put(key, obj);
    }

    public Enumeration elements() {return hash.elements();}

    /**
     * Objects already present absorb inherited rights through inherit, so their own settings win.
     * Missing ones are stored by reference, so the same instance is then shared with
     * inheritedHash.
     */
    public void addInheritedObjects(AccessHash inheritedHash) {
        logger.entering();

        Enumeration e = inheritedHash.elements();
        while (e.hasMoreElements()) {
            AccessObj inheritedObj = (AccessObj) e.nextElement();
            AccessObj accessObj = (AccessObj) hash.get(inheritedObj.getKey());
            if (accessObj != null) {
                accessObj.inherit(inheritedObj);
            } else {
                hash.put(inheritedObj.getKey(), inheritedObj);
            }
        }

        logger.exiting();
    }
    
    /**
     * Incoming objects become the stored entries and absorb the ones they replace, so rights for a
     * key in both hashes are added together and otherHash's objects are changed too.
     */
    public void addHashes(AccessHash otherHash) {
        logger.entering();

        Enumeration e = otherHash.elements();
        while (e.hasMoreElements()) {
            AccessObj obj = (AccessObj) e.nextElement();
            updateAccessHash(obj);
        }

        logger.exiting();
    }
    

    public AccessObj updateAccessHash(int objID, int objType, HBRTasks objPriv, int clusterID) {
        AccessObj objTasks = new AccessObj(objID, objType, objPriv, clusterID);
        return updateAccessHash(objTasks);
    }

    /**
     * Stores first, then folds the replaced entry into the new one, giving the union of both. add
     * ignores the null returned when the key was new.
     */
    public AccessObj updateAccessHash(AccessObj objTasks) {
        objTasks.add(put(objTasks.getKey(), objTasks));
        return objTasks;
    }


    /**
     *  This method determines if the current user can edit the specified object
     * based on whether the user has an entry for this object in the AccessHashtable.
     * In this case, edit implies modify, delete, create a child object, 
     * or move an object to another node in the tree.
     *
     * the logic of EDITING 
     *      1: if user is an admin, user can edit
     *      2: if user is the owner of the object, then owner can edit
     *      3: if the user has right of "MODIFY_RULE_OBJS_TASK"
     *
     * @param objID
     * @param objType
     *
     * @return true if the current user can edit the object
     */
    public static boolean canEdit(int objID, int objType) {
        AccessHash selfAccessHash = getCurrentAccess();

        if (selfAccessHash.admin) {
            return true;
        }
        
        // get the task mask for this object
        AccessObj tasks = selfAccessHash.get(new AccessObj.Key(objID, objType));

        // No entry means no rule names this object for the user, so ownership and task checks
        // cannot apply.
        if (tasks == null) {
        	return false;
        }
    	
        if (tasks.isOwned()) {
            return true;
        }        

        if (tasks.isSet(HBRTasks.MODIFY_RULE_OBJS_TASK)) {
            return true;
        }

        // if nothing can be obtained, return false;
        return false;
    }
    public static boolean canEdit(int objID, RepoObjTypes objType) {
        return canEdit(objID, objType.getID());
    }

    /**
     * @param objID:
     * @param objType:
     * @param clusterID: the cluster expected to be related with. Non-inherited
     * @param inheritedClusters: a list of clusters in a hier expected to be related with. Inherited
     * @return true if the user has launch privileges on the object objID
     */
    public static boolean canLaunch(int objID, int objType, int clusterID, Integer[] inheritedClusters) {
        // Launch depends only on the object's location entries, never on admin status.
        AccessHash accessObjs = getCurrentAccess();
        AccessObj accessObj = accessObjs.get(new AccessObj.Key(objID, objType));
        //There is no access object that user can access. CANNOT Launch
        if (accessObj == null){
          return false;
        }
      
        return accessObj.canLaunch(clusterID, inheritedClusters);
    }

    /**
     * This method determines if the current user
     * can launch the specified object
     *
     * @param objID the id of the object to be launched
     * @param objType the type of the object to be launched
     *
     * @return boolean true if the user can launch the object
     */
    public static boolean canLaunchSomewhere(int objID, int objType) {
        AccessObj obj = getCurrentAccess().get(new AccessObj.Key(objID,  objType));
        if (obj == null) {
            return false;
        }
        return obj.canLaunchSomewhere();
    }

    /**
     * ses is used without a null check, so a session must be registered for the calling thread.
     */
    public static AccessHash getCurrentAccess() {
        SessionManager sm = SessionManager.getInstance();
        HBRSession ses = sm.getSession(Thread.currentThread());
        AccessHash aHash = ses.getAccessHash();

        // Reloads when nothing is cached or access was cleared after this session last set its
        // hash. For example, cleared at 200 and set at 150 forces a rebuild.
        if (aHash == null || sm.getTimeAccessCleared() > ses.getTimeLastAccessHashSet()) {
            aHash = ses.getACMgr().getUserAccessibleObjects(ses.getSessionBean());
            ses.setAccessHash(aHash);
        }

        return aHash;
    }

    public void setAdmin(boolean isUserAdmin) {
        this.admin = isUserAdmin;
    }

    public int size() {
    	return hash.size();
    }
}
