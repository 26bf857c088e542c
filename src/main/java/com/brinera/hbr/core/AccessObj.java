package com.brinera.hbr.core;

import com.brinera.hbr.beans.CoreBean;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class contains information used to represent an instance of an access
 * object.
 */
class AccessObj {
    private HBRTasks.Helper taskMask = new HBRTasks.Helper();
    private AccessObj.Key key = null;
    private boolean owned = false;
    /**
     * Maps an Integer location or cluster id to LAUNCH_TASK or NO_LAUNCH_TASK. Id 0 is the global
     * entry that canLaunch falls back to. The table stays null until a launch privilege is first
     * recorded.
     */
    private Hashtable locations = null;

    public AccessObj(int objID, int objType) {
        this.key = new AccessObj.Key(objID, objType);
    }

    public AccessObj(int objID, int objType, HBRTasks objPriv, int locID) {
        this(objID, objType);

        // Launch privileges go into the location table. Every other task goes into the task mask,
        // and locID is then ignored.
        if (objPriv == HBRTasks.LAUNCH_TASK || objPriv == HBRTasks.NO_LAUNCH_TASK) {
            addLaunchLocation(locID, objPriv);
        } else {
            taskMask.addTasks(new HBRTasks[] {objPriv}, true);
        }
    }

    public AccessObj(CoreBean bean) {
        this(bean.getId(), bean.getObjectType());
    }

    public AccessObj(CoreBean bean, HBRTasks objPriv, int locID) {
        this(bean.getId(), bean.getObjectType(), objPriv, locID);
    }

    public AccessObj(CoreBean bean, AccessObj cloneMe) {
        this(bean.getId(), bean.getObjectType());
        this.taskMask = new HBRTasks.Helper(cloneMe.taskMask);
        this.owned = cloneMe.owned;
        // Only rules, sequences and projects carry launch locations into the clone. Other types
        // copy just the task mask and the owned flag.
        if (cloneMe.locations != null &&
                (key.type == RepoObjTypes.Rules.getID() ||
                key.type == RepoObjTypes.Sequences.getID() ||
                key.type == RepoObjTypes.Projects.getID())) {
            // IF cloning a rule or sequence or project, then access to clusters is also inherited
            getLocations();
            //locations = this clusters + cloneMe's clusters.
                this.locations.putAll(cloneMe.locations);
        }
    }

    public AccessObj(AccessObj cloneMe) {
        this(cloneMe.key.id, cloneMe.key.type);
        this.taskMask = new HBRTasks.Helper(cloneMe.taskMask);
        this.owned = cloneMe.owned;
        if (cloneMe.locations != null) {
            getLocations();
            this.locations.putAll(cloneMe.locations);
        }
    }

    private HBRTasks.Helper getTaskMask() {
        return taskMask;
    }

    public AccessObj.Key getKey() {
        return key;
    }

    public boolean isOwned() {
        return owned;
    }

    public void setOwned(boolean owned) {
        this.owned = owned;
    }

    public String toString() {
        return "key={" + key.toString() + "}\nowned=" + owned +
                "\ntaskMask=" + taskMask.toString();
    }

    /**
     * Adds one access object to this one
     * @param other
     */
    public void add(AccessObj other) {
        // Union merge: tasks and ownership are ORed together, and launch entries pass through
        // addLaunchLocation so NO_LAUNCH keeps priority.
        if (other == null) return;

        taskMask.addTasks(other.getTaskMask(), true);
        owned = owned || other.owned;

        // add the other's launch privileges
        if (other.locations != null) {
            Enumeration e = other.locations.keys();

            while (e.hasMoreElements()) {
                Integer locationID = (Integer) e.nextElement();
                addLaunchLocation(locationID, (HBRTasks) other.locations.get(locationID));
            }
        }
    }

    /**
     * Inherits the task masks and launch privileges of another access object
     * @param other
     */
    public void inherit(AccessObj other) {
        // Inherited rights never replace ones already held. See inheritLaunchLocation.
        if (other == null) return;

        // inherit all the inherited task masks
        taskMask.addInheritedTasks(other.getTaskMask());

        if (other.locations != null) {
            Enumeration e = other.locations.keys();
            HBRTasks globalTask = null;

            while (e.hasMoreElements()) {
                Integer locationID = (Integer) e.nextElement();

                if (locationID.intValue() == 0) {
                    globalTask = (HBRTasks) other.locations.get(locationID);
                } else {
                    inheritLaunchLocation(locationID, (HBRTasks) other.locations.get(locationID));
                }
            }

            // Id 0 must come last because inheritLaunchLocation stops once id 0 is present.
            // Applied first, it would drop every specific inherited location.
            if (globalTask != null) {
                // we need to set this at last to allow for exceptionLaunch
                inheritLaunchLocation(0, globalTask);
            }
        }
    }

    /**
     * A global NO_LAUNCH at id 0 wipes all other entries and then blocks every later addition.
     * Otherwise NO_LAUNCH beats LAUNCH for the same id in either arrival order.
     */
    private void addLaunchLocation(int id, HBRTasks task) {
        if (task == null) return;

        if (id == 0 && task == HBRTasks.NO_LAUNCH_TASK) {
            getLocations().clear();
            locations.put(new Integer(id), task);
            return;
        }

        // if no launch is already there just return
        if ((HBRTasks) getLocations().get(new Integer(0)) == HBRTasks.NO_LAUNCH_TASK) {
            return;
        }

        // add the current cluster to the launchable location list with the specified launch privilege
        HBRTasks prevPriv = (HBRTasks) getLocations().put(new Integer(id), task);

        // Restores NO_LAUNCH when a LAUNCH arrives for an id that already held NO_LAUNCH.
        if (prevPriv != null && prevPriv != task && prevPriv == HBRTasks.NO_LAUNCH_TASK) {
            // this is done to ensure that no launch overrides launch if there are ever dulicates
            locations.put(new Integer(id), HBRTasks.NO_LAUNCH_TASK);
        }
    }

    /**
     * Adds nothing once any id 0 entry exists, and never overwrites an existing entry for id.
     */
    private void inheritLaunchLocation(int id, HBRTasks task) {
        if (task == null) return;

        // This call also creates the table, which the next line relies on.
        if ((HBRTasks) getLocations().get(new Integer(0)) != null) {
            return;
        }

        if ((HBRTasks) locations.get(new Integer(id)) == null) {
            locations.put(new Integer(id), task);
        }
    }

    private Hashtable getLocations() {
        if (locations == null) {
            locations = new Hashtable();
        }
        return locations;
    }

    public boolean isSet(HBRTasks task) {
        return taskMask.isSet(task);
    }

    public boolean launchOnlyAccess() {
        // True when the object is known only through launch entries: not owned and no task set.
        return !owned && !taskMask.somethingSet() && locations != null;
    }

    /**
     * Determines if the user can launch the object at the specified location.
     * @param locationID   The id of the location where the user wants to launch
     *                    the object.
     * @param inheritedLocs: a list of locations in a hier where user might have access to but has non-inherited access to the current obj  
     * @return boolean - true if the user can launch at the location false otherwise.
     */
    public boolean canLaunch(int locationID, Integer[] inheritedLocs) {
        // if no locations, then the user can't launch this
        if (locations == null) return false;

        // if the user has a privlege at the specified location
        HBRTasks locPriv = (HBRTasks) locations.get(new Integer(locationID));

        // Lookup order is the exact id, then inheritedLocs in array order with the first hit
        // winning, then id 0. With {5:NO_LAUNCH, 0:LAUNCH}, canLaunch(7, [5]) is false.
        if (locPriv == null) {//Hasn't found cluster level access
            int size = (inheritedLocs == null) ? 0 : inheritedLocs.length;
            for (int i = 0; i < size; i++) {
                locPriv = (HBRTasks) locations.get(inheritedLocs[i]);
                if (locPriv != null)  break;//Found cluster level access
            }
            //If not found cluster level access
            if (locPriv == null) {
                locPriv = (HBRTasks) locations.get(new Integer(0));
                if (locPriv == null) {
                    return false;
                }
            }
        }

        // A NO_LAUNCH entry found at any step ends the search with false.
        return locPriv == HBRTasks.LAUNCH_TASK;
    }

    public boolean canLaunchSomewhere() {
        if (locations == null) return false;

        Enumeration e = locations.elements();
        while (e.hasMoreElements()) {
            HBRTasks locPriv = (HBRTasks) e.nextElement();
            if (locPriv.equals(HBRTasks.LAUNCH_TASK))
                return true;
        }

        return false;
    }

    public HBRTasks getLocationLaunchPrivilege(int clusterID) {
        if (locations == null) {
            return null;
        }
        return (HBRTasks) locations.get(new Integer(clusterID));
    }

    public Boolean[] getIndicators() {
        return taskMask.getIndicators();
    }

    /**
     * Returns the internal table itself, not a copy, and null if no launch privilege was ever
     * recorded.
     */
    public Hashtable getLaunchHash() {
        return locations;
    }

    static class Key {
        int id;
        int type;

        Key(int i, int t) {
            id = i;
            type = t;
        }

        public String toString() {
            return "id=" + id + "\ntype=" + type;
        }

        public boolean equals(Object obj) {
            if (this == obj) return true;

            if (!(obj instanceof AccessObj.Key)) return false;

            AccessObj.Key other = (AccessObj.Key) obj;
            if (id != other.id) return false;
            if (type != other.type) return false;

            return true;
        }

        /**
         * For the HashTable
         */
        public int hashCode() {
            // Uses the same fields as equals. For example, id 3 and type 2 give 29*3+2 = 89.
            return 29 * id + type;
       }
    }
}
