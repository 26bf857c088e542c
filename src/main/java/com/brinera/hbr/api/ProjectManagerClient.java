package com.brinera.hbr.api;

import com.brinera.hbr.beans.CoreBean;
import com.brinera.hbr.beans.FilterBean;
import com.brinera.hbr.beans.ProjectBean;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.core.ProjectManager;
import com.brinera.hbr.core.RepoObjTypes;
import com.brinera.hbr.core.UserManager;
import com.brinera.hbr.excp.CoreException;
import com.brinera.hbr.excp.ExceptionAdapter;
import com.brinera.hbr.excp.ReadOnlyObjectException;

/**
 The <code>ProjectManagerClient</code> class is the back-end for all
 operations on an HBR project. It is also the client facing object for
 the API, so client calls to it are re-directed to the Core API class.
 <p>
 Creating a <code>ProjectManagerClient</code> object hides the details of
 whether the client is running in local or remote mode. The appropriate
 core is initialised, and the client call is passed to the core. All
 API calls when dealing with a project are made through an instance of the
 <code>ProjectManagerClient</code> class.
 
 */
public class ProjectManagerClient {
  private static final HBRLogger logger = 
      HBRLogger.getLogger(ProjectManagerClient.class.getName());
  
  private ProjectManager projMgr = null;
  private UserManager userMgr = null;
  
  private User user;
  
  public ProjectManagerClient(User user, boolean local) {
    logger.entering();
    this.user = user;
    try {
      // Implementations are loaded by name at run time. Failures to find, construct or access the
      // class are rethrown wrapped in the unchecked ExceptionAdapter.
      if (local) {
        projMgr = (ProjectManager) 
            Class.forName("com.brinera.hbr.core.ProjectManagerServer").
            newInstance();
        userMgr = (UserManager)
            Class.forName("com.brinera.hbr.core.UserManagerServer").
            newInstance();
      } else {
        projMgr = (ProjectManager)
            Class.forName("com.brinera.hbr.core.ProjectManagerServerRemote").
            newInstance();
        userMgr = (UserManager)
            Class.forName("com.brinera.hbr.core.UserManagerServerRemote").
            newInstance();
      }
    } catch (ClassNotFoundException ex) {
      throw new ExceptionAdapter(ex);
    } catch (InstantiationException ex) {
      throw new ExceptionAdapter(ex);
    } catch (IllegalAccessException ex) {
      throw new ExceptionAdapter(ex);
    }
    
    logger.exiting();
  }
  
  /**
   * Creates a new project
   * @param name the name of the new project
   */
  public Project createNewProject(String name) {
    logger.entering();
    
    Project proj = new Project(name, user);
    
    logger.exiting();
    return proj;
  }
  
  /**
   * Retrieves a set of <code>CoreBean</code>s for projects matching the criteria
   * set in <code>filter</code> from the Core.
   */
  public CoreBean[] getCoreInfoForProjects(FilterBean filter) {
    logger.entering();
    
    CoreBean[] list = projMgr.getCoreInfoForProjects(filter);
    
    logger.exiting();
    return list;
  }
  
  /**
   * Gets a <code>Project</code> object for an existing HBR project,
   * as well as opening the project. The open project is not available to any
   * other users until it is closed.
   * 
   * @param proj - the project to retrieve ({@link CoreBean} type object)
   * 
   */
  public Project getProjectForEditing(CoreBean proj) {
    logger.entering();
    Project prj = getProjectForEditing(proj.getId());
    logger.exiting();
    return prj;
  }
  
  /**
   * Gets a <code>Project</code> object for an existing HBR project,
   * as well as opening the project. The open project is not available
   * to any other users until it is closed.
   * 
   * @param id - the ID of the project to open
   *  
   */
  public Project getProjectForEditing(int id) {
    logger.entering();
    
    Project proj = null;
    ProjectBean bean = projMgr.getProjectForEditing(id);
    // A null bean from projMgr yields null here, not an exception. The object list comes from
    // saved membership, and the project stays open to this user until close.
    if (bean != null) {
      proj = new Project(bean);
      proj.setCurrentObjects(projMgr.getObjectsInProject(id));
    }
    
    logger.exiting();
    return proj;
  }
  
  /**
   * Gets a <code>Project</code> object for an existing HBR project,
   * in browse mode, which does not allow the user to make changes to
   * the project.
   * 
   * @param proj - the project to retrieve ({@link CoreBean} type object)
   * 
   */
  public Project getProjectForBrowsing(CoreBean proj) {
    logger.entering();
    Project prj = getProjectForBrowsing(proj.getId());
    logger.exiting();
    return prj;
  }
  
  /**
   * Gets a <code>Project</code> object for an existing HBR project,
   * in browse mode, which does not allow the user to make changes to
   * the project.
   * 
   * @param id - the ID of the project to open
   *  
   */
  public Project getProjectForBrowsing(int id) {
    logger.entering();
    
    Project proj = null;
    ProjectBean bean = projMgr.getProjectForBrowsing(id);
    if (bean != null) {
      proj = new Project(bean);
      proj.setCurrentObjects(projMgr.getObjectsInProject(id));
    }
    
    logger.exiting();
    return proj;
  }
  
  /**
   * Adds an object to an existing project
   * 
   * @param proj the project to add to
   * @param obj the object to add ({@link CoreBean} type object)
   */
  public void addToProject(Project proj, CoreBean obj) {
    logger.entering();
    
    // check for existence
    if (obj.getId() == 0) {
      String[] params = new String[2];
      params[0] = obj.getName(); params[1] = proj.getName();
      logger.warningExit("CORE013", params);
      throw new ExceptionAdapter(new CoreException("CORE013", params));
    }
    
    // check for project adding to itself
    if ((proj.getID() == obj.getId()) && 
        (obj.getObjectType() == RepoObjTypes.Projects.getID())) {
      String[] params = new String[1];
      params[0] = obj.getName();
      logger.warningExit("CORE228", params);
      throw new ExceptionAdapter(new CoreException("CORE228", params));
    }
    
    // if project, then check that not infinitely recursive
    if (obj.getObjectType() == RepoObjTypes.Projects.getID()) {
      checkReferences(proj, obj, obj);
    }
    
    proj.addToProject(obj);
    
    logger.exiting();
  }
  
  // walks the sub-projects of curr recursively and fails if proj is
  // reachable from them
  private void checkReferences(Project proj, CoreBean parent, CoreBean curr) {
    logger.entering();
    
    // Example: adding B to A, where B holds C and C holds A, throws CORE017 naming B and A,
    // because parent stays the object being added at every depth. There is no visited set, so a
    // sub-project reachable by two paths is walked twice. The walk relies on saved membership
    // having no cycles to end.
    CoreBean[] objs = projMgr.getObjectsInProject(curr.getId());
    
    for (int i = 0; i < objs.length; i++) {
      if (objs[i].getObjectType() == RepoObjTypes.Projects.getID()) {
        // project found
        if (objs[i].getId() == proj.getID()) {
          // found parent, problem!
          String[] params = new String[2];
          params[0] = parent.getName(); params[1] = proj.getName();
          logger.warningExit("CORE017", params);
          throw new ExceptionAdapter(new CoreException("CORE017", params));
        } else {
          checkReferences(proj, parent, objs[i]);
        }
      }
    }
    
    logger.exiting();
  }
  
  public CoreBean[] findUsageForProject(Project proj) {
    logger.entering();
    
    CoreBean[] refs = projMgr.findUsagesForProject(proj.getID());
    
    logger.exiting();
    return refs;
  }
  
  /**
   * Returns an array of the objects in the selected project
   */
  public CoreBean[] getObjectsInProject(CoreBean proj) {
    logger.entering();
    
    CoreBean[] objs = projMgr.getObjectsInProject(proj.getId());
    
    logger.exiting();
    return objs;
  }
  
  /**
   * Saves the project to the Core.
   *
   * @param prj - the project to put into the Repository
   */
  public void save(Project prj) {
    logger.entering();
    
    if (!prj.isEditable()) {
      logger.warningExit("DB041", null);
      throw new ExceptionAdapter(new ReadOnlyObjectException("DB041", null));
    }
    
    // This is captured before projMgr.save, so it reflects whether the project had an ID when save
    // was called. The ID given to addProjsToUser below is read after copyCoreData.
    boolean isNew = prj.getID() == 0;
    
    ProjectBean bean = prj.getProjectBean();
    ProjectBean newBean = projMgr.save(bean);
    newBean.copyCoreData(bean);
    
    // if new, add to user
    if (isNew) {
      userMgr.addProjsToUser(
        user.getID(), new int[] { prj.getID() });
    }
    
    // process any objects added/removed
    projMgr.addToProject(prj.getID(), prj.getAddedObjects());
    // an empty list would remove every object of the project
    if (prj.getRemovedObjects().length > 0)
      projMgr.removeFromProject(prj.getID(), prj.getRemovedObjects());
    prj.resetAddDelObjectArrays();
    
    // reload current objects
    prj.setCurrentObjects(projMgr.getObjectsInProject(prj.getID()));
    
    logger.exiting();
  }
  
  /**
   * Closes the open project, and releases it from the current user's 
   * control. The project will be available to other users once it has been
   * closed.
   *
   * @param proj - the open project to close
   */
  public void close(Project proj) {
    logger.entering();
    projMgr.close(proj.getID());
    // This brings the local bean in line with the release so it no longer reads as open, and "0"
    // clears the opening user.
    proj.getProjectBean().setOpenForEditing(false);
    proj.getProjectBean().setOpenForEditingBy("0");
    logger.exiting();
  }
  
  /**
   * Locks the object until unlocked - only valid on non-open objects
   */
  public void lock(CoreBean obj) {
    logger.entering();
    // Lock and unlock work only on objects not already open for editing. Each opens the project,
    // saves only the bean and closes it again, and does nothing when the project cannot be opened.
    if (obj.isEditable()) {
      String[] params = new String[1];
      params[0] = obj.getName();
      logger.warningExit("CORE001", params);
      throw new ExceptionAdapter(new CoreException("CORE001", params));
    }
    
    Project proj = getProjectForEditing(obj);
    if (proj != null) {
      // lock
      proj.setLocked(true);
      proj.setLockedBy(user);
      
      // save
      try {
        projMgr.save(proj.getProjectBean());
      } finally {
        projMgr.close(proj.getID());
      }
    }
    
    logger.exiting();
  }
  
  /**
   * Unlocks the object, if locked by this user
   */
  public void unlock(CoreBean obj) {
    logger.entering();
    
    if (obj.isEditable()) {
      String[] params = new String[1];
      params[0] = obj.getName();
      logger.warningExit("CORE007", params);
      throw new ExceptionAdapter(new CoreException("CORE007", params));
    }
    // The check uses equals on this user's ID, so an object with no lockedBy value is refused with
    // CORE008.
    if (!user.getID().equals(obj.getLockedBy())) {
      String[] params = new String[1];
      params[0] = obj.getName();
      logger.warningExit("CORE008", params);
      throw new ExceptionAdapter(new CoreException("CORE008", params));
    }
    
    Project proj = getProjectForEditing(obj);
    if (proj != null) {
      // unlock
      proj.setLocked(false);
      proj.setLockedBy("0");
      
      try {
        projMgr.save(proj.getProjectBean());
      } finally {
        projMgr.close(proj.getID());
      }
    }
    
    logger.exiting();
  }
  
  /**
   * Deletes a project from the Core.
   *
   * @param obj - the project to delete
   */
  public void delete(CoreBean obj) {
    logger.entering();
    projMgr.delete(obj.getId());
    logger.exiting();
  }
  
  public void delete(Project proj) {
    logger.entering();
    delete(proj.getProjectBean());
    logger.exiting();
  }
  
  /**
   * Saves a project under a new name/description and returns the bean
   * of the saved copy
   */
  public ProjectBean saveAs(int projID, String newName, String newDesc) {
    logger.entering();
    ProjectBean returnVal = projMgr.saveAs(projID, newName, newDesc);
    logger.exiting();
    return returnVal;
  }
}
