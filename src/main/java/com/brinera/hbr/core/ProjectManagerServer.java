/*
 * Serves project requests from callers on top of a repository store. Most methods follow one
 * pattern: check the caller's rights, hand the work to the DBProjects helper, then catch its
 * checked exceptions, log a warning and rethrow them as an unchecked ExceptionAdapter wrapping a
 * CoreException with that method's message code. Rights come from two places: AccessHash.canEdit
 * for per-object edit rights, and the current user's task flags from the access-control manager
 * for creation and admin overrides. Changes to project membership clear the session access hashes
 * afterwards. The compound operations delete and saveAs call the simpler methods in a fixed order.
 */
package com.brinera.hbr.core;

import com.brinera.hbr.beans.CoreBean;
import com.brinera.hbr.beans.FilterBean;
import com.brinera.hbr.beans.ProjectBean;
import com.brinera.hbr.beans.UserObjAccessFilter;
import com.brinera.hbr.common.ConfigurationManager;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.db.DBProjects;
import com.brinera.hbr.excp.ConfigurationException;
import com.brinera.hbr.excp.ConnectionException;
import com.brinera.hbr.excp.CoreException;
import com.brinera.hbr.excp.DataException;
import com.brinera.hbr.excp.DatabaseException;
import com.brinera.hbr.excp.ExceptionAdapter;
import com.brinera.hbr.excp.ExceptionSeverity;
import com.brinera.hbr.excp.NotEditableException;
import com.brinera.hbr.excp.ObjectExistsException;

import java.util.Vector;

public class ProjectManagerServer implements ProjectManager {
	/**
	 * Both helpers are built for the same pool in the constructor and repointed together by
	 * setPoolName. dbProjMgr does all project reads and writes. acMgr supplies the current user's
	 * privileges, object names for error messages, and user-object access rows.
	 */
	private DBProjects dbProjMgr = null;
	private AccessControlManagerServer acMgr = null;
	
	/**
	 * One logger is shared by all instances. Normal paths are bracketed by entering/exiting, and
	 * every failure path calls a warning or severe exit before it throws.
	 */
	private static final HBRLogger logger = HBRLogger
		.getLogger(ProjectManagerServer.class.getName());
		
	/**
	 * Passing null makes the other constructor fall back to the configured default pool.
	 */
	public ProjectManagerServer() {
		this(null);
	}
	
	/**
	 * A null pool name is replaced by the default before either helper is built. If either helper
	 * fails to build, a severe entry is logged under CORE111 and an unchecked exception is thrown,
	 * so no instance is returned with a missing helper.
	 */
	public ProjectManagerServer(String poolName) {
		
		if(poolName == null) {
			poolName = ConfigurationManager.getDefaultPoolName();
		}
		try {
			dbProjMgr = new DBProjects(poolName);
			acMgr = new AccessControlManagerServer(poolName);
		} catch(ConfigurationException e) {
			logger.severeStackExit("CORE111", null, "COMM001", e);
			throw new ExceptionAdapter(new CoreException
				("CORE111", null, ExceptionSeverity.SEVERE, e));
		} catch (DatabaseException e) {
			logger.severeStackExit("CORE111", null, "COMM001", e);
			throw new ExceptionAdapter(new CoreException
				("CORE111", null, ExceptionSeverity.SEVERE, e));
		} catch (ConnectionException e) {
			logger.severeStackExit("CORE111", null, "COMM001", e);
			throw new ExceptionAdapter(new CoreException
				("CORE111", null, ExceptionSeverity.SEVERE, e));
		}		
	}
	
	/* (non-Javadoc)
	 * @see com.brinera.hbr.core.ProjectManager#getCoreInfoForProjects(com.brinera.hbr.beans.FilterBean)
	 */
	public CoreBean[] getCoreInfoForProjects(FilterBean filter) {
		
		logger.entering();
		
		// The empty array is overwritten by whatever getProjects returns. The filter is passed
		// through unchanged, with no rights check in this layer.
		CoreBean[] coreBeans = new CoreBean[0];
		
		try {
			coreBeans = dbProjMgr.getProjects(filter);
		} catch (ConfigurationException e) {
			logger.warningExit("CORE112", null);
			throw new ExceptionAdapter(new CoreException(
				"CORE112", null, ExceptionSeverity.WARNING, e));
		} catch (ConnectionException e) {
			logger.warningExit("CORE112", null);
			throw new ExceptionAdapter(new CoreException(
				"CORE112", null, ExceptionSeverity.WARNING, e));
		} catch (DatabaseException e) {
			logger.warningExit("CORE112", null);
			throw new ExceptionAdapter(new CoreException(
				"CORE112", null, ExceptionSeverity.WARNING, e));
		}

		logger.exiting();		
		return coreBeans;
	}

	/* (non-Javadoc)
	 * @see com.brinera.hbr.core.ProjectManager#getProjectForEditing(int)
	 */
	public ProjectBean getProjectForEditing(int projID) {

		logger.entering();

		ProjectBean projBean = null;
		
		// Built before the try so every catch can report the id (as text) and the project type
		// name.
		String[] error1Params = {new Integer(projID).toString(),
			RepoObjTypes.Projects.getName()};
		
		try {

			// Editors first fetch without the override flag. If the store refuses with
			// NotEditableException, an administrator retries with the flag set to true and anyone
			// else gets the exception rethrown. The rethrown exception, and the one thrown for
			// missing edit rights, both land in the NotEditableException catch below.
			if(AccessHash.canEdit(projID, RepoObjTypes.Projects)) {
				try {
					projBean = dbProjMgr.getProjectForEditing(projID, false);
				} catch(NotEditableException nee) {
					if(acMgr.getCurentUserPriv().isSet(HBRTasks.ADMINISTRATOR_TASK)) {
						projBean = dbProjMgr.getProjectForEditing(projID, true);
					} else {
						throw nee;
					}
				}
			} else {
				String[] error2Params = 
					{acMgr.getObjName(RepoObjTypes.Projects.getID(), projID),
					 RepoObjTypes.Projects.getName()};
					 
				logger.warningExit("CORE224", error2Params);
				throw new NotEditableException("CORE224",
					error2Params, ExceptionSeverity.WARNING, null);
			}

		} catch (ConnectionException e) {
			logger.warningExit("CORE113", error1Params);
			throw new ExceptionAdapter(new CoreException(
				"CORE113", error1Params, ExceptionSeverity.WARNING, e));
		} catch (DataException e) {
			logger.warningExit("CORE113", error1Params);
			throw new ExceptionAdapter(new CoreException(
				"CORE113", error1Params, ExceptionSeverity.WARNING, e));
		} catch (DatabaseException e) {
			logger.warningExit("CORE113", error1Params);
			throw new ExceptionAdapter(new CoreException(
				"CORE113", error1Params, ExceptionSeverity.WARNING, e));
		} catch (ConfigurationException e) {
			logger.warningExit("CORE113", error1Params);
			throw new ExceptionAdapter(new CoreException(
				"CORE113", error1Params, ExceptionSeverity.WARNING, e));
		} catch (NotEditableException nee) {
			
			// Unlike the other catches, this one wraps the NotEditableException itself rather than
			// a new CoreException, so the caller sees the store's own error. The message
			// parameters use the project's name instead of its id.
			String[] error3Params = {acMgr.getObjName(
				RepoObjTypes.Projects.getID(), projID),
				RepoObjTypes.Projects.getName()};

			logger.warningExit("CORE224", error3Params);
			throw new ExceptionAdapter(nee);
			
		}
		
		logger.exiting();		
		return projBean;
	}

	/* (non-Javadoc)
	 * @see com.brinera.hbr.core.ProjectManager#getProjectForBrowsing(int)
	 */
	public ProjectBean getProjectForBrowsing(int projID) {
		
		logger.entering();
				
		ProjectBean projBean = null;
		
		String[] error1Params = {new Integer(projID).toString()};
		
		try {
			// No rights check is made here, because browsing is the shared read-only path. Any
			// failure is reported as CORE114 with only the id.
			projBean = dbProjMgr.getProjectForBrowsing(projID);
		} catch (ConnectionException e) {
			logger.warningExit("CORE114", error1Params);
			throw new ExceptionAdapter(new CoreException(
				"CORE114", error1Params, ExceptionSeverity.WARNING, e));
		} catch (ConfigurationException e) {
			logger.warningExit("CORE114", error1Params);
			throw new ExceptionAdapter(new CoreException(
				"CORE114", error1Params, ExceptionSeverity.WARNING, e));
		} catch (DataException e) {
			logger.warningExit("CORE114", error1Params);
			throw new ExceptionAdapter(new CoreException(
				"CORE114", error1Params, ExceptionSeverity.WARNING, e));
		} catch (DatabaseException e) {
			logger.warningExit("CORE114", error1Params);
			throw new ExceptionAdapter(new CoreException(
				"CORE114", error1Params, ExceptionSeverity.WARNING, e));
		}

		logger.exiting();		
		return projBean;
	}
	
	/* (non-Javadoc)
	 * @see com.brinera.hbr.core.ProjectManager#createEmptyProject(java.lang.String)
	 */
	public ProjectBean createEmptyProject(String projName) {
		
		logger.entering();
		
		ProjectBean projBean = null;
		
		try {
			// No object exists yet to check edit rights against, so creation is gated by task
			// flags: either the create-rule-objects task or the administrator task is enough.
			// Without them the call fails with CORE224, naming the requested project name.
			if(acMgr.getCurentUserPriv().isSet(HBRTasks.CREATE_RULE_OBJS_TASK)
			|| acMgr.getCurentUserPriv().isSet(HBRTasks.ADMINISTRATOR_TASK)) {
				projBean = dbProjMgr.createEmptyProject(projName);
			} else {
				String[] error1Params = {projName, RepoObjTypes.Projects.getName()};
				logger.warningExit("CORE224", error1Params);
				throw new ExceptionAdapter(new NotEditableException("CORE224",
					error1Params, ExceptionSeverity.WARNING, null));
			}
		} catch (ConnectionException e) {
			logger.warningExit("CORE115", null);
			throw new ExceptionAdapter(new CoreException(
				"CORE115", null, ExceptionSeverity.WARNING, e));
		} catch (ConfigurationException e) {
			logger.warningExit("CORE115", null);
			throw new ExceptionAdapter(new CoreException(
				"CORE115", null, ExceptionSeverity.WARNING, e));
		} catch (DatabaseException e) {
			logger.warningExit("CORE115", null);
			throw new ExceptionAdapter(new CoreException(
				"CORE115", null, ExceptionSeverity.WARNING, e));
		} catch (DataException e) {
			logger.warningExit("CORE115", null);
			throw new ExceptionAdapter(new CoreException(
				"CORE115", null, ExceptionSeverity.WARNING, e));
		} catch (ObjectExistsException e) {
			logger.warningExit("CORE115", null);
			throw new ExceptionAdapter(new CoreException(
				"CORE115", null, ExceptionSeverity.WARNING, e));
		}

		logger.exiting();
		return projBean;
	}

	/* (non-Javadoc)
	 * @see com.brinera.hbr.core.ProjectManager#findUsagesForProject(int)
	 */
	public CoreBean[] findUsagesForProject(int projID) {

		logger.entering();
		
		CoreBean[] coreBeans = new CoreBean[0];
		String[] error1Params = {new Integer(projID).toString()};
		
		try {
			// The store's result is returned straight from inside the try. Every failure is
			// reported as CORE116 with the id.
			return dbProjMgr.findUsages(projID);
		} catch (ConnectionException e) {
			logger.warningExit("CORE116", error1Params);
			throw new ExceptionAdapter(new CoreException(
				"CORE116", error1Params, ExceptionSeverity.WARNING, e));
		} catch (DatabaseException e) {
			logger.warningExit("CORE116", error1Params);
			throw new ExceptionAdapter(new CoreException(
				"CORE116", error1Params, ExceptionSeverity.WARNING, e));
		} catch (ConfigurationException e) {
			logger.warningExit("CORE116", error1Params);
			throw new ExceptionAdapter(new CoreException(
				"CORE116", error1Params, ExceptionSeverity.WARNING, e));
		} catch (DataException e) {
			logger.warningExit("CORE116", error1Params);
			throw new ExceptionAdapter(new CoreException(
				"CORE116", error1Params, ExceptionSeverity.WARNING, e));
		}
	}

	/* (non-Javadoc)
	 * @see com.brinera.hbr.core.ProjectManager#getObjectsInProject(int)
	 */
	public CoreBean[] getObjectsInProject(int projID) {

		logger.entering();
		
		CoreBean[] coreBeans =null; 						
		Vector coreBeansVctr = null;
		String[] error1Params = {new Integer(projID).toString()};
	
		try {
			// The list comes back unfiltered from the store. Administrators receive it as is, and
			// everyone else gets the filtered copy built below.
			coreBeans = new CoreBean[0];
			
			coreBeans = dbProjMgr.getObjsInProject(projID);
			
			// For non-administrators, only rules and sequences are screened. An entry is dropped
			// when the user can neither edit it nor launch it anywhere. Null entries and all other
			// object types are kept.
			if(!acMgr.getCurentUserPriv().isSet(HBRTasks.ADMINISTRATOR_TASK)) {
				coreBeansVctr = new Vector();

				for(int i=0; i < coreBeans.length; i++) {
					if(coreBeans[i] != null  
					&& (coreBeans[i].getObjectType() == RepoObjTypes.Rules.getID()
					|| coreBeans[i].getObjectType() == RepoObjTypes.Sequences.getID())) {
						if(!AccessHash.canEdit(coreBeans[i].getId(), coreBeans[i].getObjectType())
						&& !AccessHash.canLaunchSomewhere(coreBeans[i].getId(), coreBeans[i].getObjectType())) {
							continue;
						}
					}
					coreBeansVctr.add(coreBeans[i]);
				}	
						
				// The array is rebuilt only if something was dropped. For example, 5 entries with
				// 2 unreachable rules leave 3 in the vector, so a new 3-element array is returned;
				// with nothing dropped the original array is returned.
				if(coreBeansVctr.size() != coreBeans.length) {
					// Passing a CoreBean[0] makes toArray return a CoreBean-typed array. The loop
					// then copies it element by element into a fresh CoreBean array.
					Object[] coreBeansObj = coreBeansVctr.toArray((Object[])new CoreBean[0]);
					coreBeans = new CoreBean[coreBeansObj.length];
					for(int j=0; j<coreBeans.length; j++) {
						coreBeans[j] = (CoreBean)coreBeansObj[j];
					}
				}				
			}
		} catch (ConnectionException e) {
			logger.warningExit("CORE117", error1Params);
			throw new ExceptionAdapter(new CoreException(
				"CORE117", error1Params, ExceptionSeverity.WARNING, e));
		} catch (DatabaseException e) {
			logger.warningExit("CORE117", error1Params);
			throw new ExceptionAdapter(new CoreException(
				"CORE117", error1Params, ExceptionSeverity.WARNING, e));
		} catch (ConfigurationException e) {
			logger.warningExit("CORE117", error1Params);
			throw new ExceptionAdapter(new CoreException(
				"CORE117", error1Params, ExceptionSeverity.WARNING, e));
		} catch (DataException e) {
			logger.warningExit("CORE117", error1Params);
			throw new ExceptionAdapter(new CoreException(
				"CORE117", error1Params, ExceptionSeverity.WARNING, e));
		}

		logger.exiting();		
		return coreBeans; 
	}
	
	/* (non-Javadoc)
	 * @see com.brinera.hbr.core.ProjectManager#addToProject(int, com.brinera.hbr.beans.CoreBean[])
	 */
	public void addToProject(int projID, CoreBean[] coreBeans) {
		
		logger.entering();
		
		String[] error1Params = {new Integer(projID).toString(),
			RepoObjTypes.Projects.getName()};
		
		try {
			
			//Check to see if we can edit this object.
			if(AccessHash.canEdit(projID, RepoObjTypes.Projects)) {
				// This runs only with edit rights on the project. The session access hashes are
				// cleared after the store changes. The denial branch throws an unchecked
				// ExceptionAdapter, which passes untouched through the catches below, since they
				// handle only the store's checked exceptions.
				dbProjMgr.addToProject(projID, coreBeans);
				SessionManager.clearAccessHashes();
			}else {
				//Alert the user that they cannot edit this object.
				String[] error2Params = 
					{acMgr.getObjName(RepoObjTypes.Projects.getID(), projID),
					 RepoObjTypes.Projects.getName()};
					 
				logger.warningExit("CORE224", error2Params);
				throw new ExceptionAdapter(new NotEditableException(
					"CORE224",
					error2Params, ExceptionSeverity.WARNING, null));
			}

		} catch (ConnectionException e) {
			logger.warningExit("CORE118", error1Params);
			throw new ExceptionAdapter(new CoreException(
				"CORE118", error1Params, ExceptionSeverity.WARNING, e));
		} catch (DatabaseException e) {
			logger.warningExit("CORE118", error1Params);
			throw new ExceptionAdapter(new CoreException(
				"CORE118", error1Params, ExceptionSeverity.WARNING, e));
		} catch (ConfigurationException e) {
			logger.warningExit("CORE118", error1Params);
			throw new ExceptionAdapter(new CoreException(
				"CORE118", error1Params, ExceptionSeverity.WARNING, e));
		}

		logger.exiting();			
	}

	/* (non-Javadoc)
	 * @see com.brinera.hbr.core.ProjectManager#removeFromProject(int, com.brinera.hbr.beans.CoreBean[])
	 */
	public void removeFromProject(int projID, CoreBean[] coreBeans) {

		logger.entering();
		
		String[] error1Params = {new Integer(projID).toString(),
			RepoObjTypes.Projects.getName()};
		
		try {

			//Check to see if we can edit this object.
			if(AccessHash.canEdit(projID, RepoObjTypes.Projects)) {
				// This is the bulk removal path, and delete uses it to empty a project. As with
				// adding, edit rights on the project are required and the access hashes are
				// cleared after the change.
				dbProjMgr.deleteFromProject(projID, coreBeans);
				SessionManager.clearAccessHashes();
			}else {
				//Alert the user that they cannot edit this object.
				String[] error2Params = 
					{acMgr.getObjName(RepoObjTypes.Projects.getID(), projID),
					 RepoObjTypes.Projects.getName()};
					 
				logger.warningExit("CORE224", error2Params);
				throw new ExceptionAdapter(new NotEditableException(
					"CORE224",
					error2Params, ExceptionSeverity.WARNING, null));
			}			

		} catch (ConnectionException e) {
			logger.warningExit("CORE119", error1Params);
			throw new ExceptionAdapter(new CoreException(
				"CORE119", error1Params, ExceptionSeverity.WARNING, e));
		} catch (DatabaseException e) {
			logger.warningExit("CORE119", error1Params);
			throw new ExceptionAdapter(new CoreException(
				"CORE119", error1Params, ExceptionSeverity.WARNING, e));
		}

		logger.exiting();			
	}

	/* (non-Javadoc)
	 * @see com.brinera.hbr.core.ProjectManager#removeFromProject(int, int, int)
	 */
	public void removeFromProject(int projID, int ID, int type) {

		logger.entering();
		
		// The message parameters name the object's type, the object's id and the project id. They
		// are built before the try from the type code passed in.
		String[] error1Params = {RepoObjTypes.getRepositoryType(type).getName(),
			new Integer(ID).toString(), new Integer(projID).toString()};
		
		try {
			
			if(AccessHash.canEdit(projID, RepoObjTypes.Projects)) {
				// This removes one entry, identified by object id and type, from the project. It
				// requires edit rights on the project, not on the object being removed.
				dbProjMgr.deleteFromProject(projID, ID, type);
				SessionManager.clearAccessHashes();
			} else {
				//Alert the user that they cannot edit this object.
				String[] error2Params = 
					{acMgr.getObjName(RepoObjTypes.Projects.getID(), projID),
					 RepoObjTypes.Projects.getName()};
					 
				logger.warningExit("CORE224", error2Params);
				throw new ExceptionAdapter(new NotEditableException(
					"CORE224",
					error2Params, ExceptionSeverity.WARNING, null));
			}

		} catch (ConnectionException e) {
			logger.warningExit("CORE120", error1Params);
			throw new ExceptionAdapter(new CoreException(
				"CORE120", error1Params, ExceptionSeverity.WARNING, e));
		} catch (DatabaseException e) {
			logger.warningExit("CORE120", error1Params);
			throw new ExceptionAdapter(new CoreException(
				"CORE120", error1Params, ExceptionSeverity.WARNING, e));
		}

		logger.exiting();			
	}
	
	/**
	 * This overload removes every entry of the given type from the project and checks no rights
	 * itself. delete calls it only after its own edit check has passed.
	 */
	public void removeFromProject(int projID, int type) {

		logger.entering();
		
		String[] error1Params = {RepoObjTypes.getRepositoryType(type).getName(),
									new Integer(projID).toString()};
		
		try {
			dbProjMgr.deleteFromProject(projID, type);
			SessionManager.clearAccessHashes();
		} catch (ConnectionException e) {
			logger.warningExit("CORE120", error1Params);
			throw new ExceptionAdapter(new CoreException(
				"CORE120", error1Params, ExceptionSeverity.WARNING, e));
		} catch (DatabaseException e) {
			logger.warningExit("CORE120", error1Params);
			throw new ExceptionAdapter(new CoreException(
				"CORE120", error1Params, ExceptionSeverity.WARNING, e));
		}

		logger.exiting();			
	}
	
	/* (non-Javadoc)
	 * @see com.brinera.hbr.core.ProjectManager#save(com.brinera.hbr.beans.ProjectBean)
	 */
	public ProjectBean save(ProjectBean projBean) {
		logger.entering();
		
		// The bean's name is read here, before anything else, so projBean must not be null.
		String[] error1Params = {projBean.getName(), 
			RepoObjTypes.Projects.getName()};
		
		try {
			// The branch is chosen in order. An id of 0 with create or administrator rights
			// inserts a new project. Otherwise, edit rights on the bean's id lead to an update.
			// Anything else is refused with CORE224. An id of 0 without those task rights
			// therefore falls through to the edit check on id 0.
			if(projBean.getId() == 0 
			&& (acMgr.getCurentUserPriv().isSet(HBRTasks.CREATE_RULE_OBJS_TASK)
			|| acMgr.getCurentUserPriv().isSet(HBRTasks.ADMINISTRATOR_TASK))) { // we are saving a new object
				// addProject must give the bean its new id, since that id is read two lines later.
				// The current thread's session access hash is reset before the editing fetch so
				// its rights check runs for the new id. The caller then gets back the freshly
				// fetched editing copy, not the bean it passed in.
				dbProjMgr.addProject(projBean);
				SessionManager.getInstance().getSession(Thread.currentThread()).setAccessHash(null);
				projBean = this.getProjectForEditing(projBean.getId());
			} else if(AccessHash.canEdit(projBean.getId(), RepoObjTypes.Projects)) {
				// On update, the bean passed in is returned as given.
				dbProjMgr.updateProject(projBean.getId(), projBean);
			} else {
				String[] error2Params = {acMgr.getObjName(RepoObjTypes.Projects.getID(), projBean.getId()), 
					 RepoObjTypes.Projects.getName()};
				 				
				logger.warningExit("CORE224", error2Params);
				throw new ExceptionAdapter(new NotEditableException(
					"CORE224",
					error2Params, ExceptionSeverity.WARNING, null));
			}

		} catch (ConnectionException e) {
			logger.warningExit("CORE121", error1Params);
			throw new ExceptionAdapter(new CoreException(
				"CORE121", error1Params, ExceptionSeverity.WARNING, e));
		} catch (DatabaseException e) {
			logger.warningExit("CORE121", error1Params);
			throw new ExceptionAdapter(new CoreException(
				"CORE121", error1Params, ExceptionSeverity.WARNING, e));
		} catch (DataException e) {
			logger.warningExit("CORE121", error1Params);
			throw new ExceptionAdapter(new CoreException(
				"CORE121", error1Params, ExceptionSeverity.WARNING, e));
		} catch (ConfigurationException e) {
			logger.warningExit("CORE121", error1Params);
			throw new ExceptionAdapter(new CoreException(
				"CORE121", error1Params, ExceptionSeverity.WARNING, e));
		} catch (ObjectExistsException e) {
			logger.warningExit("CORE121", error1Params);
			throw new ExceptionAdapter(new CoreException(
				"CORE121", error1Params, ExceptionSeverity.WARNING, e));
		}

		logger.exiting();		
		return projBean;

	}

	/* (non-Javadoc)
	 * @see com.brinera.hbr.core.ProjectManager#close(int)
	 */
	public void close(int projID) {
		logger.entering();
		
		String[] error1Params = {new Integer(projID).toString()};
		
		try {
			// Closing checks no rights and just passes the id to the store. Failures are reported
			// as CORE122.
			dbProjMgr.closeProject(projID);
		} catch (DatabaseException e) {
			logger.warningExit("CORE122", error1Params);
			throw new ExceptionAdapter(new CoreException(
				"CORE122", error1Params, ExceptionSeverity.WARNING, e));
		} catch (DataException e) {
			logger.warningExit("CORE122", error1Params);
			throw new ExceptionAdapter(new CoreException(
				"CORE122", error1Params, ExceptionSeverity.WARNING, e));
		} catch (ConnectionException e) {
			logger.warningExit("CORE122", error1Params);
			throw new ExceptionAdapter(new CoreException(
				"CORE122", error1Params, ExceptionSeverity.WARNING, e));
		} catch (ConfigurationException e) {
			logger.warningExit("CORE122", error1Params);
			throw new ExceptionAdapter(new CoreException(
				"CORE122", error1Params, ExceptionSeverity.WARNING, e));
		}
		logger.exiting();
	}

	/* (non-Javadoc)
	 * @see com.brinera.hbr.core.ProjectManager#lockForDelete(int)
	 */
	public void lockForDelete(int ID) {
		logger.entering();
		
		String[] error1Params = {new Integer(ID).toString(),
			RepoObjTypes.Projects.getName()};
		
		try {
			//Check to see if we can edit this object.
			if(AccessHash.canEdit(ID, RepoObjTypes.Projects)) {
				// The lock is taken only with edit rights on the project. delete takes the same
				// kind of lock itself, but only when the current user holds the project open for
				// editing.
				dbProjMgr.lockRepoObj(ID);
			}else {
				//Alert the user that they cannot edit this object.
				String[] error2Params = 
					{acMgr.getObjName(RepoObjTypes.Projects.getID(), ID),
					 RepoObjTypes.Projects.getName()};
					 
				logger.warningExit("CORE224", error2Params);
				throw new ExceptionAdapter(new NotEditableException(
					"CORE224",
					error2Params, ExceptionSeverity.WARNING, null));
			}	
		} catch (ConfigurationException e) {
			logger.warningExit("CORE123", error1Params);
			throw new ExceptionAdapter(new CoreException(
				"CORE123", error1Params, ExceptionSeverity.WARNING, e));
		} catch (DataException e) {
			logger.warningExit("CORE123", error1Params);
			throw new ExceptionAdapter(new CoreException(
				"CORE123", error1Params, ExceptionSeverity.WARNING, e));
		} catch (ConnectionException e) {
			logger.warningExit("CORE123", error1Params);
			throw new ExceptionAdapter(new CoreException(
				"CORE123", error1Params, ExceptionSeverity.WARNING, e));
		} catch (DatabaseException e) {
			logger.warningExit("CORE123", error1Params);
			throw new ExceptionAdapter(new CoreException(
				"CORE123", error1Params, ExceptionSeverity.WARNING, e));
		}

		logger.exiting();		
	}

	/* (non-Javadoc)
	 * @see com.brinera.hbr.core.ProjectManager#delete(int)
	 */
	public void delete(int ID) {
		logger.entering();

		String[] error1Params = {new Integer(ID).toString(),
			RepoObjTypes.Projects.getName()};
		
		try {
			//Check to see if we can edit this object.
			if(AccessHash.canEdit(ID, RepoObjTypes.Projects)) {
				
				// Removal runs in this order: the project's contents, its project-type entries,
				// the copies loaded by users, its membership in parent projects, the project row,
				// and finally its access rows.
				UserManagerServer userMgr = new UserManagerServer();
				
				//lock the object when it is open for editing by the current user
				if(userMgr.getCurrentUser().equals
					(this.getProjectForBrowsing(ID).getOpenForEditingBy())) {
					// The lock is taken only when the user shown as holding the project open for
					// editing equals the current user. This comparison needs one extra browse
					// fetch.
					dbProjMgr.lockRepoObj(ID);
				}
				
				// remove project's objects
				this.removeFromProject(ID, dbProjMgr.getObjsInProject(ID));
				
				// remove project-type entries from this project
				this.removeFromProject(ID, RepoObjTypes.Projects.getID());
				
				// delete this project from all users who have it loaded
			    userMgr.removeProjsForUser("0", 
					new int[] {ID});
					
				// remove this project from the projects that use it
				CoreBean[] usages = dbProjMgr.findUsages(ID);
				// Only usages whose type is Projects are handled. Each of those is a project that
				// lists this one, and the entry for this project is deleted from it. Usages of
				// other types are left as they are.
				for(int i=0; i<usages.length; i++) {
					if(usages[i].getObjectType() == RepoObjTypes.Projects.getID()) {
						dbProjMgr.deleteFromProject(usages[i].getId(), ID, RepoObjTypes.Projects.getID());
					}
				}
				
				// finally, delete the project itself
				dbProjMgr.deleteProject(ID);
				
				// The filter matches by object id and the project type, so that every user access
				// row for this project is deleted.
				UserObjAccessFilter accessFilter = new UserObjAccessFilter();
				accessFilter.setObjectID(ID);
				accessFilter.setObjectTypeID(RepoObjTypes.Projects.getID());
				acMgr.deleteUserObjAccess(new UserObjAccessFilter[] {accessFilter});
			}else {
				//Alert the user that they cannot edit this object.
				String[] error2Params = 
					{acMgr.getObjName(RepoObjTypes.Projects.getID(), ID),
					 RepoObjTypes.Projects.getName()};
					 
				logger.warningExit("CORE224", error2Params);
				throw new ExceptionAdapter(new NotEditableException(
					"CORE224",
					error2Params, ExceptionSeverity.WARNING, null));
			}
		} catch (ConnectionException e) {
			logger.warningExit("CORE124", error1Params);
			throw new ExceptionAdapter(new CoreException(
				"CORE124", error1Params, ExceptionSeverity.WARNING, e));
		} catch (DatabaseException e) {
			logger.warningExit("CORE124", error1Params);
			throw new ExceptionAdapter(new CoreException(
				"CORE124", error1Params, ExceptionSeverity.WARNING, e));
		} catch (ConfigurationException e) {
			logger.warningExit("CORE124", error1Params);
			throw new ExceptionAdapter(new CoreException(
				"CORE124", error1Params, ExceptionSeverity.WARNING, e));
		} catch (DataException e) {
			logger.warningExit("CORE124", error1Params);
			throw new ExceptionAdapter(new CoreException(
				"CORE124", error1Params, ExceptionSeverity.WARNING, e));
		}

		logger.exiting();		
	}
	
	/* (non-Javadoc)
	 * @see com.brinera.hbr.core.ProjectManager#saveAs(int, java.lang.String, java.lang.String)
	 */
	public ProjectBean saveAs(int projID, String newName, String newDscrptn) {

		logger.entering();
		
		//1.)Clone the project that you are doing a saveAs on
		ProjectBean newProject = (ProjectBean) getProjectForBrowsing(projID).clone();

		//2.)Make sure that the clone is editable
		newProject.setEditable(true);

		//3.)Set the values of the clone to match the parameters
		newProject.setName(newName);
		// Resetting the id to 0 makes save take its insert branch, which needs create or
		// administrator rights. The copy is owned by the current user and is unlocked, with the
		// locked-by value set to "0".
		newProject.setDescription(newDscrptn);
		newProject.setId(0);
		newProject.setOwner(SessionManager.getCurrentUserID());
		newProject.setLocked(false);
		newProject.setLockedBy("0");

		//4.)Save the new object
		newProject=save(newProject);
	
		//5.)Get the filter and copy over the user rights to the new object
		UserObjAccessFilter [] filter =
			acMgr.copyAccessFilters(
			projID, newProject.getId(), RepoObjTypes.Projects.getID());

		// copyAccessFilters may return null. In that case no access rights are copied to the new
		// project.
		if (null != filter) {
			acMgr.addUserObjAccess(filter);
		}

		//6.)Copy the contents of the old object to the new object
		CoreBean[] projectItems = getObjectsInProject(projID);
		// The contents come from getObjectsInProject, so a non-administrator's copy leaves out
		// rules and sequences they can neither edit nor launch. Adding needs edit rights on the
		// new id. Afterwards the new project, which save opened for editing, is closed.
		if (projectItems != null && projectItems.length > 0) {
			addToProject(newProject.getId(), projectItems);
		}

		//7.)Close the new object
		close(newProject.getId());

		logger.exiting();		
		
		return newProject;
	}
	
	/**
	 * Both helpers are switched together, so project data and access data keep coming from the
	 * same pool.
	 */
	public void setPoolName(String poolName) {
		dbProjMgr.setPoolName(poolName);
		acMgr.setPoolName(poolName);
	}

}
