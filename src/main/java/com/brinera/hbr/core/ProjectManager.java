package com.brinera.hbr.core;

import com.brinera.hbr.beans.CoreBean;
import com.brinera.hbr.beans.FilterBean;
import com.brinera.hbr.beans.ProjectBean;

/**
 * The ProjectManager interface defines methods and behavior for
 * manipulating ProjectBeans and their relationships to other
 * RepositoryBeans.
 *
 */
public interface ProjectManager {
	
	/** 
	 * This method queries the repository database to retrieve the CoreBeans for 
	 * all the projects that match the filter provided.
	 * @param filter		FilterBean
	 * @return 				CoreBean[]
	 */
	public CoreBean[] getCoreInfoForProjects(FilterBean filter);
	
	/** 
	 * This method obtains the selected project from the repository for modifications
	 * to be made (Exclusive Access).
	 * @param projectID		<code>int</code>
	 * @return 				ProjectBean
	 */
	public ProjectBean getProjectForEditing(int projectID);	
	
	/** 
	 * This method obtains the selected project form the repository as read-only
	 * (Shared Access).
	 * @param projectID		<code>int</code>
	 * @return 				ProjectBean
	 */
	public ProjectBean getProjectForBrowsing(int projectID);
	
	/**
	 * This method creates and saves an empty project with the name provided
	 * @param projName		<code>String</code>	The name of the Project
	 * @return ProjectBean
	 * 
	 */
	public ProjectBean createEmptyProject(String projName); 
	
	/**
	 * This method finds the usages of the specified project.
	 * 
	 * @param projID
	 * @return		CoreBean[]
	 */
	public CoreBean[] findUsagesForProject(int projID);

	/** 
	 * This method retrieves the list of RepositoryBeans that are listed for the specified project
	 * @param projID		<code>int</code>	The repository id of the project to query 
	 * @return 				CoreBean[]		The array of CoreBeans in the specified project
	 */
	public CoreBean[] getObjectsInProject(int projID);
	
	/** 
	 * This method adds repository objects to the project specified.
	 * @param projID		<code>int</code>	The repository id of the project to add to
	 * @param coreBeans		CoreBean[]			The CoreBeans to add to the project
	 */
	public void addToProject(int projID, CoreBean[] coreBeans);
	
	/** 
	 * This method deletes the repository objects provided from the specified project.
	 * @param projID		<code>int</code>	The repository id of the project to delete from
	 * @param coreBeans		CoreBean[]			The CoreBeans to be deleted from the project
	 */
	public void removeFromProject(int projID, CoreBean[] coreBeans);
	
	/** 
	 * This method deletes the specified repository object from the specified project.
	 * @param projID		<code>int</code>	The repository id of the project to delete from
	 * @param reposID		<code>int</code>	The object id of the object to delete
	 * @param reposType		<code>int</code>	The hyperion type of the object to delete
	 */
	public void removeFromProject(int projID, int reposID, int reposType);
	
	/** 
	 * This method saves the provided project to the repository.
	 * @param projBean			<code>ProjectBean</code>	The ProjectBean to be save
	 * @return ProjectBean
	 */
	public ProjectBean save(ProjectBean projBean);
	
	/**
	 * This method is called to indicate that the specified project object
	 * is closed from editing and is available to all other users.
	 * @param projID					<code>int</code> The repository id of the 
	 * project object to unlock
	 */
	public void close(int projID);

	/**
	 * This method locks an project object and reattaches it to the
	 * current user so that they can delete it.
	 * @param projID					<code>int</code> The repository id of the 
	 * project object to lock
	 */
	public void lockForDelete(int projID);
	
	/**
	 * This method deletes the specified project.
	 * @param projID					<code>int</code> The repository id of the 
	 * project object to delete
	 */
	public void delete(int projID);
	
	/**
	 * This method is called to perform a SaveAs operaton on the specified project objects.
	 * The object specified is cloned so that the same relationships and access levels exist
	 * for the new object.  The ReposID of 0 is provided to indicate that this is a new project
	 * object to be added to the repository as if SAVE were selected.
	 *
	 * @param projID					<code>int</code> The repository object to be cloned
	 * @param newProjName				<code>String</code> The name of the object to save as
	 * @param newProjDesc				<code>String</code> The description to use for the object 
	 * that is saved as
	 * @return ProjectBean		The ProjectBean created by the saveAs operation
	 */
	public ProjectBean saveAs(int  projID, String newProjName, String newProjDesc);
	
	/**
	 * This method sets the name of the repository database pool used by this ProjectManager.
	 * 
	 * @param poolName
	 */
	public void setPoolName(String poolName);
	
}
