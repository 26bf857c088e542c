package com.brinera.hbr.core;

import com.brinera.hbr.beans.AccessObjBean;
import com.brinera.hbr.beans.ConnectionInfoBean;
import com.brinera.hbr.beans.CoreBean;
import com.brinera.hbr.beans.LocationBean;
import com.brinera.hbr.beans.UserObjAccessFilter;
import com.brinera.hbr.excp.InvalidLocationException;

/**
 * Contract for user/object access rules plus the location and cluster records that launch checks
 * are made against.
 */
public interface AccessControlManager {

    /**
     * Return the access rules for the specified user and object
     *
     * @param accessObj   - access object which contains the critera for access
     *
     * @return the access rights of the specified user on the specified
     *         object
     */
    public UserObjAccessFilter[] getUserObjAccess(UserObjAccessFilter accessObj);

    /**
     * Adds an array of rules to the access table
     *
     * @param userObjAccs An array of UserObjAccessBean's
     */
    public void addUserObjAccess(UserObjAccessFilter[] userObjAccs);

    /**
     * Deletes an arrray of top level access rules from the rules table.  Used
     * when deleting top level objects such as a rule or sequence.
     *
     * @param userObjAccs   An array of UserObjAccess objects to be deleted
     */
    public void deleteUserObjAccess(UserObjAccessFilter[] userObjAccs);

    /**
     * add a location
     * @param name - location name
     * @param clientRefs - array of client references associated with the location
     * @return new location bean
     */
    public LocationBean addLocation(String name, String[] clientRefs);

    /**
     * Delete a location
     * @param id - id of the location to be deleted
     */
    public void deleteLocation(int id);
    /**
     * Removes a location identified by host name and client references instead of by numeric id.
     */
    public void deleteLocationWithLoc(String hostName, String[] clientReferences);

    /**
     * Get a location for an id
     * @param id - id of location
     * @return location bean for corresponding location
     */
    public LocationBean getLocation(int id);

    /**
     * Retrieve all locations.
     * @return array of location beans
     */
    public LocationBean[] getAllLocations();
    /**
     * Variant of getAllLocations that takes a host name and a list of ports.
     */
    public LocationBean[] getAllLocationsWithLoc(String hostName, String[] ports);

    /**
     * Add a cluster
     * @param name - name of the cluster
     * @return new cluster bean
     */
    public LocationBean addCluster(String name);

    /**
     * Retrieve a cluster
     * @param clusterID - cluster id of the cluster requested
     * @return cluster bean
     */
    public LocationBean getCluster(int clusterID);

  /**
   * Overload of getCluster(int) that identifies the cluster by name instead of id.
   */
  public LocationBean getCluster(String clusterName);

    /**
     * get locations in a cluster
     * @param clusterID - cluster id
     * @return - array of locations that belong to this cluster
     */
    public LocationBean[] getLocsInCluster(int clusterID);

    /**
     * Get all the clusters
     * @return - array of cluster beans
     */
    public LocationBean[] getAllClusters();


    /**
     * Add locations to a cluster
     * @param clusterID cluster id
     * @param locations array of locations to be added to the cluster
     */
    public void addLocsToCluster(int clusterID, LocationBean[] locations);
    
    /**
     * Clusters can be removed either by numeric id or by name.
     */
    public void deleteClusterWithID(int clusterId);
    public void deleteClusterWithName(String clusterName);

    /**
     * delete locations from the cluster
     * @param clusterID cluster id
     * @param deleteLocs array of locations to be deleted
     */
    public void deleteLocsFromCluster(int clusterID, LocationBean[] deleteLocs);

    /**
     * Reports failure through the checked InvalidLocationException instead of a return value, so
     * every caller must handle it.
     */
    public void validateLaunchLocations(int userID, int groupID, ConnectionInfoBean[] connectionInfoArray) throws InvalidLocationException;

    /**
     * object_type is an int type code, the same form AccessObj.Key holds, e.g.
     * RepoObjTypes.Rules.getID().
     */
    public AccessObjBean[] getUserAccessInfo(String id, int object_type);
    
    /**
     * Returns the core beans tied to a single location id.
     */
    public CoreBean[] getCoreBeansForLocID(int locID);

    public void setPoolName(String poolName);

}
