package com.brinera.hbr.api;

import com.brinera.hbr.beans.CoreBean;
import com.brinera.hbr.beans.ProjectBean;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.excp.CoreException;
import com.brinera.hbr.excp.ExceptionAdapter;
import com.brinera.hbr.excp.ReadOnlyObjectException;

import java.util.Vector;

/**
 The <code>Project</code> class, as its name suggests, represents an HBR project.

 */
public class Project extends Core {
  private ProjectBean proj;
  private CoreBean[] currentObjects;
  /**
   * Pending changes since the last save. addObjects holds only objects absent from currentObjects,
   * and delObjects holds only objects present in it. An object never sits in both lists;
   * addToProject and removeFromProject keep this rule.
   */
  private Vector addObjects;
  private Vector delObjects;
  
  private static final HBRLogger logger = 
      HBRLogger.getLogger(Project.class.getName());

  /**
   * Constructor, takes the bean that the project represents as a parameter
   */
  public Project(ProjectBean proj) {
    super(proj);
    currentObjects = new CoreBean[0];
    addObjects = new Vector();
    delObjects = new Vector();
    this.proj = proj;
  }
  
  /**
   * Constructor, pass a name for the non-existant project and the user that 
   * will be using the project as parameters
   */
  public Project(String name, User user) {
    currentObjects = new CoreBean[0];
    addObjects = new Vector();
    delObjects = new Vector();
    proj = new ProjectBean();
    setCore(proj);
    
    // These calls go straight to the superclass, skipping this class's overrides, which throw
    // while the project is not editable; editable is only set afterwards.
    super.setName(name);
    super.setModifiedBy(user.getID());
    super.setOwner(user.getID());
    super.setEditable(true);
    super.setLastModified(System.currentTimeMillis());
  }
  
  /**
   * Returns the bean the project represents
   */
  public ProjectBean getProjectBean() {
    return proj;
  }
  
  /**
   * Re-sets the core bean that the project represents
   */
  public void setProjectBean(ProjectBean proj) {
    this.proj = proj;
    super.setCore(proj);
  }
  
  /**
   * Sets the current list of objects in the project
   */
  public void setCurrentObjects(CoreBean[] currentObjects) {
    this.currentObjects = currentObjects;
  }
  
  /**
   * Gets the current list of objects in the project
   */
  public CoreBean[] getCurrentObjects() {
    return currentObjects;
  }
  
  /**
   * Returns the list of objects that have been added to the project
   */
  public CoreBean[] getAddedObjects() {
    // toArray copies, so changing the returned array does not alter the pending list.
    return (CoreBean[]) addObjects.toArray(new CoreBean[]{});
  }
  
  /**
   * Returns the list of objects that have been removed from the project
   */
  public CoreBean[] getRemovedObjects() {
    return (CoreBean[]) delObjects.toArray(new CoreBean[]{});
  }
  
  /**
   * Resets the lists used to track objects being added to/removed from the 
   * project
   */
  public void resetAddDelObjectArrays() {
    addObjects.clear();
    delObjects.clear();
  }
  
  /**
   * Adds an object to project
   */
  public void addToProject(CoreBean obj) {
    logger.entering();
    
    if (!isEditable()) {
      throw new ExceptionAdapter(new ReadOnlyObjectException("DB041", null));
    }
    
    // Re-adding an object already marked for removal only cancels that removal. Adding one that is
    // in the project and not marked fails with CORE018. An absent object is queued once, so
    // repeated adds are ignored.
    if (objectIsInProject(obj)) {
      // currently in project
      if (!objectHasBeenDeleted(obj)) {
        // hasn't been marked for removal
        String[] params = new String[2];
        params[0] = obj.getName(); params[1] = getName();
        logger.warningExit("CORE018", params);
        throw new ExceptionAdapter(new CoreException("CORE018", params));
      }
      delObjects.remove(obj);
    } else {
      // currently not in project
      if (!objectHasBeenAdded(obj)) {
        addObjects.add(obj);
      }
    }
    
    logger.exiting();
  }
  
  /**
   * Removes an object from the project
   */
  public void removeFromProject(CoreBean obj) {
    logger.entering();
    
    if (!isEditable()) {
      throw new ExceptionAdapter(new ReadOnlyObjectException("DB041", null));
    }
    
    // This mirrors addToProject. A present object is marked for removal once. Removing a pending
    // addition just drops it from the queue. Removing an object that is neither present nor
    // pending fails with CORE018.
    if (objectIsInProject(obj)) {
      // currently in project
      if (!objectHasBeenDeleted(obj)) {
        // not already marked for removal
        delObjects.add(obj);
      }
    } else {
      // currently not in project
      if (!objectHasBeenAdded(obj)) {
        String[] params = new String[2];
        params[0] = obj.getName(); params[1] = getName();
        logger.warningExit("CORE018", params);
        throw new ExceptionAdapter(new CoreException("CORE018", params));
      } else {
        addObjects.remove(obj);
      }
    }
    
    logger.exiting();
  }

  
  private boolean objectIsInProject(CoreBean obj) {
    logger.entering();
    boolean found = false;

    // Matching uses isEqual, not identity, and stops at the first match. currentObjects and its
    // entries must not be null.
    for (int i = 0; i < currentObjects.length && !found; i++) {
      if (currentObjects[i].isEqual(obj)) {
        found = true;
      }
    }
    
    logger.exiting();
    return found;
  }
  
  private boolean objectHasBeenDeleted(CoreBean obj) {
    boolean found = false;
    
    for (int i = 0; i < delObjects.size() && !found; i++) {
      if (((CoreBean) delObjects.get(i)).isEqual(obj)) {
        found = true;
      }
    }
    
    return found;
  }
  
  private boolean objectHasBeenAdded(CoreBean obj) {
    boolean found = false;
    
    for (int i = 0; i < addObjects.size() && !found; i++) {
      if (((CoreBean) addObjects.get(i)).isEqual(obj)) {
        found = true;
      }
    }
    
    return found;
  }
  
  
  
  public void setName(String name) {
    if (!isEditable()) {
      throw new ExceptionAdapter(new ReadOnlyObjectException("DB041", null));
    }
    super.setName(name);
  }

  public void setDescription(String desc) {
    if (!isEditable()) {
      throw new ExceptionAdapter(new ReadOnlyObjectException("DB041", null));
    }
    super.setDescription(desc);
  }

  public void setModifiedBy(User user) {
    if (!isEditable()) {
      throw new ExceptionAdapter(new ReadOnlyObjectException("DB041", null));
    }
    super.setModifiedBy(user.getID());
  }
  
  public void setLocked(boolean locked) {
    if (!isEditable()) {
      throw new ExceptionAdapter(new ReadOnlyObjectException("DB041", null));
    }
    super.setLocked(locked);
  }
  
  public void setLockedBy(User user) {
    if (!isEditable()) {
      throw new ExceptionAdapter(new ReadOnlyObjectException("DB041", null));
    }
    // A null user stores "0", the same value close writes to openForEditingBy when it releases a
    // project.
    if (user == null) {
      super.setLockedBy("0");
    } else {
      super.setLockedBy(user.getID());
    }
  }

  public void setOwner(String owner) {
    if (!isEditable()) {
      throw new ExceptionAdapter(new ReadOnlyObjectException("DB041", null));
    }
    super.setOwner(owner);
  }
}
