package com.brinera.hbr.core;

import com.brinera.hbr.beans.AdminBean;
import com.brinera.hbr.beans.PropertiesBean;
import com.brinera.hbr.beans.RepositoryListBean;

import java.util.ArrayList;
import java.util.Set;

/**
 * The <code>AdminManager</code> interface serves as a facade for 
 * admin functions 
 *
 */
public interface AdminManager {
    
    /**
     * @param aPropBean property bean containing information to test.
     * @return String containing results of the connection test
     */
    public String testConnection(AdminBean aPropBean);
    
    /**
     * createSchema
     * 
     * @param aPropBean property bean containing connection information
     * @return String msg details/error if transaction was not successful 
     */
    public String createSchema(AdminBean aPropBean);
    
    /**
     * Saves the configuration associated with the data in the config bean.
     * @param props the bean to read values from
     */
    public String saveConfig(PropertiesBean props);
    
    /**
     * Returns the configuration properties
     * @return properties container bean
     */
    public PropertiesBean getConfigProps();
    
    /**
     * migrateBR
     * 
     * @param aPropBean property bean containing connection information
     * @param rootPath the path of the BR root directory on the file system
     * @return String msg details/error if transaction was not successful 
     */
    public String migrateBR(AdminBean aPropBean, String rootPath);
    
    /**
     * exportRepo
     * 
     * @param aPropBean property bean containing connection information
     * @return String msg details/error if transaction was not successful 
     */
    public String exportRepo(AdminBean aPropBean);
    
    /**
     * Overload of exportRepo that also takes a raw ArrayList. Its element type is not fixed by the
     * signature.
     */
    public String exportRepo(AdminBean aPropBean, ArrayList repoList);
        
    /**
     * connectToRepos
     * 
     * @param aPropBean property bean containing connection information
     * @return RepositoryListBean containing list of ParsedRepositories connected to
     */
    public RepositoryListBean connectToRepos(AdminBean aPropBean);
    
    /**
     * getDependencies
     * 
     * @param aPropBean property bean containing connection information
     * @return RepositoryListBean containing list of ParsedRepositories connected to
     */
    public RepositoryListBean getDependencies(AdminBean aPropBean, RepositoryListBean parsedRepoBeans);   
    
    /**
     * Same parameter and return types as getDependencies: it takes a RepositoryListBean and
     * returns one.
     */
    public RepositoryListBean getMore(AdminBean apropBean, RepositoryListBean parsedRepoBeans);
    
    /**
     * migrate
     * 
     * @param aPropBean property bean containing connection/repo information
     * @return String msg details/error if transaction was not successful 
     */
    public String migrate(AdminBean aPropBean, RepositoryListBean parsedRepoBeans);
    
    /**
     * disposeConnection
     * 
     * @param aPropBean property bean containing connection information
     */
    public void disposeConnection(AdminBean aPropBean);
    
    /**
     * getExportXML
     * 
     * @param aPropBean property bean containing connection information
     * @return String containing xml
     */    
    public String getExportXML(AdminBean aPropBean, RepositoryListBean parsedRepoBeans);

    /**
     * Migrates the rules to new identities
     */
    public String migrateIdentities();


  /**
   * The raw Set return type leaves the element type unstated, so callers must cast.
   */
  public Set getAllLWA();
  /**
   * Returns a raw Set for the given wfName.
   */
  public Set getDistinctSvrNames(String wfName);
  /**
   * Takes the original and replacement server name sets for one wfName. Unlike the
   * String-returning operations, it reports its outcome only as a boolean.
   */
  public boolean updateServerNames(String wfName,Set origSvrNames,Set newSvrNames);
  /**
   * Raw Set, the same form as getDistinctSvrNames.
   */
  public Set getValidPlanningSvrNames();

}
