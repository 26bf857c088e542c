/*
 * Server-side management of sequences, which are ordered lists of rules and nested sequences,
 * built on one connection pool shared by a sequence data access object and three helper managers
 * created together in the constructor. Public operations check the current user's task privileges
 * or AccessHash edit and launch rights, then delegate to DBSequences. Checked data-layer
 * exceptions are logged and rethrown as an unchecked ExceptionAdapter wrapping a CoreException
 * with a per-operation message code. Launch prompts are assembled by walking nested elements
 * recursively, giving each variable occurrence a dotted position index, then overlaying the stored
 * sequence prompt settings and finally the user's own saved values. saveAs chains browse, save,
 * access-filter copy, element copy, prompt copy and close, and per-user prompt saves are
 * serialized on a shared key object.
 */
package com.brinera.hbr.core;

import com.brinera.hbr.api.SeqVariable;
import com.brinera.hbr.api.Sequence;
import com.brinera.hbr.api.Variable;
import com.brinera.hbr.beans.CoreBean;
import com.brinera.hbr.beans.FilterBean;
import com.brinera.hbr.beans.SequenceBean;
import com.brinera.hbr.beans.SequenceItemBean;
import com.brinera.hbr.beans.UserObjAccessFilter;
import com.brinera.hbr.beans.VariableBean;
import com.brinera.hbr.beans.VariableLaunchValue;
import com.brinera.hbr.common.ConfigurationManager;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.db.DBSeqPrompt;
import com.brinera.hbr.db.DBSequences;
import com.brinera.hbr.excp.ConfigurationException;
import com.brinera.hbr.excp.ConnectionException;
import com.brinera.hbr.excp.CoreException;
import com.brinera.hbr.excp.DataException;
import com.brinera.hbr.excp.DatabaseException;
import com.brinera.hbr.excp.ExceptionAdapter;
import com.brinera.hbr.excp.ExceptionSeverity;
import com.brinera.hbr.excp.NotEditableException;
import com.brinera.hbr.excp.ObjectExistsException;

import java.util.ArrayList;
import java.util.Vector;

/**
 * @see SequenceManager
 */
public class SequenceManagerServer implements SequenceManager {
	
	// members
	private DBSequences dbSeqMgr = null;
	/**
	 * Supplies rule prompt variables and stores per-user launch prompt values; it runs on the same
	 * pool as dbSeqMgr.
	 */
	private RuleManagerServer ruleMgr = null;
	/**
	 * Supplies the current user's task privileges and object names for messages, and copies or
	 * deletes per-object access filters.
	 */
	private AccessControlManagerServer	acMgr				= null;
	private ProjectManagerServer projMgr = null;
	private static final HBRLogger logger = HBRLogger.getLogger(SequenceManagerServer.class.getName());
	/**
	 * Hands out the key objects that savePromptVariablesForLaunch synchronizes on; it is created
	 * per manager instance and setPoolName does not touch it.
	 */
	private SaveUserPromptsLM saveUserPromptslm = null;

	/**
	 * Creates a manager using the default pool.
	 */
	public SequenceManagerServer() {
		// A null pool name is replaced with ConfigurationManager's default in the one-argument
		// constructor.
		this(null);
    }

	/**
	 * 
	 * @param poolName	pool name 
	 */
	public SequenceManagerServer(String poolName) {
		super();
		saveUserPromptslm = new SaveUserPromptsLM();
		logger.entering();
		if (poolName == null) {
			poolName = ConfigurationManager.getDefaultPoolName();
		}
		// All four collaborators open on the same pool. Any configuration, database or connection
		// failure aborts construction with a severe CORE092 ExceptionAdapter, so a caller never
		// receives a partly built manager.
		try {
			// initialize sequence data access object and managers
			dbSeqMgr = new DBSequences(poolName);
			ruleMgr = new RuleManagerServer(poolName);

			acMgr = new AccessControlManagerServer(poolName);
			projMgr = new ProjectManagerServer(poolName);
		}
		catch (ConfigurationException ce) {
			logger.severeStackExit("CORE092", null, "COMM001", ce);

			throw new ExceptionAdapter(new CoreException("CORE092", null, ExceptionSeverity.SEVERE, ce));

		}
		catch (DatabaseException de) {
			logger.severeStackExit("CORE092", null, "COMM001", de);

			throw new ExceptionAdapter(new CoreException("CORE092", null, ExceptionSeverity.SEVERE, de));

		}
		catch (ConnectionException ce) {
			logger.severeStackExit("CORE092", null, "COMM001", ce);

			throw new ExceptionAdapter(new CoreException("CORE092", null, ExceptionSeverity.SEVERE, ce));

		}

		logger.exiting();
	}

	/** 
	 * @see SequenceManager.getCoreInfoForSequences
	 */
	public CoreBean[] getCoreInfoForSequences(FilterBean bean) {

		// Loads candidates through the filter and, unless privileges are ignored or the user is an
		// administrator, keeps only the sequences the user may launch or, when launch-only is not
		// requested, may edit or launch.
		logger.entering();

		CoreBean[] l_brs = new CoreBean[0];
		CoreBean[] l_beans=null; 
		try {
			l_beans = dbSeqMgr.getSequences(bean);
			// Both bypasses return the database result unfiltered: the filter's own ignore flag,
			// or the administrator task set on the current user.
			if (bean.isIgnoreAccessPrivileges()==false && !acMgr.getCurentUserPriv().isSet(HBRTasks.ADMINISTRATOR_TASK)) {
				Vector l_allItems = new Vector();
				for (int idx = 0; idx < l_beans.length; idx++) {
					if (bean.isLaunchPrivilegesOnly()) {
						// get only objects which the current user
						// can launch
						if (AccessHash.canLaunchSomewhere(
							l_beans[idx].getId(),
							RepoObjTypes.Sequences.getID()))
							l_allItems.add(l_beans[idx]);
					} else {
						// get objects which the current user
						// can edit or launch					
						if (AccessHash
							.canEdit(l_beans[idx].getId(), RepoObjTypes.Sequences)
							|| AccessHash.canLaunchSomewhere(
								l_beans[idx].getId(),
								RepoObjTypes.Sequences.getID()))
							l_allItems.add(l_beans[idx]);
					}
				}
				// The array is rebuilt only when something was dropped, so an unfiltered result is
				// the same array DBSequences returned; e.g. 5 loaded with 2 rejected gives a new
				// array of 3 in the original order.
				if (l_allItems.size() != l_beans.length)
					l_beans = (CoreBean[]) l_allItems.toArray(new CoreBean[0]);
			}
	     } catch (ConnectionException ce) {
		logger.warningExit("CORE093", null);
		throw new ExceptionAdapter(
			new CoreException("CORE093",
				null,
				ExceptionSeverity.WARNING,
				ce));
	} catch (ConfigurationException ce) {
		logger.warningExit("CORE093", null);
		throw new ExceptionAdapter(
			new CoreException("CORE093",
				null,
				ExceptionSeverity.WARNING,
				ce));
	} catch (DatabaseException de) {
		logger.warningExit("CORE093", null);
		throw new ExceptionAdapter(
			new CoreException("CORE093",
				null,
				ExceptionSeverity.WARNING,
				de));
	}
		logger.exiting();
		return l_beans;
	}

	/**
	 * @see SequenceManager.getSequenceForEditing
	 */
	public SequenceBean getSequenceForEditing(int seqID) {
		// Requires edit rights, then opens the sequence for editing; a refused open is retried
		// with the flag set to true only for administrators.
		logger.entering();
		
		NotEditableException nee = null;
		SequenceBean l_seq = null;

		String[] args = null;
		// Message arguments for CORE094: the id as text and the sequence type name, e.g. seqID 42
		// gives "42" and that name.
		args = new String[] { (new Integer(seqID)).toString(), RepoObjTypes.Sequences.getName()};
		try {
			// The denial thrown here is a checked NotEditableException, so it lands in the last
			// catch below, which logs CORE224 and wraps it unchanged.
			if (!AccessHash.canEdit(seqID, RepoObjTypes.Sequences)) {
				String[] llogargs = {
					acMgr.getObjName(RepoObjTypes.Sequences.getID(), seqID),
					RepoObjTypes.Sequences.getName()};
				logger.warningExit("CORE224", llogargs);
				throw new NotEditableException("CORE224", llogargs, ExceptionSeverity.WARNING, null);
			}
			try {
				// The first attempt passes false; a NotEditableException from the data layer makes
				// administrators retry with true, while other users rethrow it to the outer catch.
				l_seq = dbSeqMgr.getSeqForEditing(seqID, false);
			} catch (NotEditableException ne) {
				if (acMgr.getCurentUserPriv().isSet(HBRTasks.ADMINISTRATOR_TASK))
					l_seq = dbSeqMgr.getSeqForEditing(seqID, true);
				else throw ne;
			}
		} catch (ConnectionException ce) {
			logger.warningExit("CORE094", args);
			throw new ExceptionAdapter(
				new CoreException(
					"CORE094",
					args,
					ExceptionSeverity.WARNING,
					ce));
		} catch (ConfigurationException ce) {
			logger.warningExit("CORE094", args);
			throw new ExceptionAdapter(
				new CoreException(
					"CORE094",
					args,
					ExceptionSeverity.WARNING,
					ce));
		} catch (DataException de) {
			logger.warningExit("CORE094", args);
			throw new ExceptionAdapter(
				new CoreException(
					"CORE094",
					args,
					ExceptionSeverity.WARNING,
					de));
		} catch (DatabaseException de) {
			logger.warningExit("CORE094", args);
			throw new ExceptionAdapter(
				new CoreException(
					"CORE094",
					args,
					ExceptionSeverity.WARNING,
					de));
   		} catch (NotEditableException ne) {
			  	// Reached both for the explicit permission denial above and for a refused open by
			  	// a non-administrator; the exception is wrapped as is rather than as a CORE094
			  	// CoreException.
			  	String[] llogargs = {
				acMgr.getObjName(RepoObjTypes.Sequences.getID(), seqID),
				RepoObjTypes.Sequences.getName()};
			  	logger.warningExit("CORE224", llogargs);
			  	throw new ExceptionAdapter(ne);
		  }

		logger.exiting();
		return l_seq;
	}

	/**
	 * @see SequenceManager.getSequenceForBrowsing
	 */
	public SequenceBean getSequenceForBrowsing(int seqID) {
		logger.entering();
		SequenceBean l_seq = null;
		String[] args = null;
		args = new String[] { (new Integer(seqID)).toString()};
		try {
			// No access check is made before browsing, unlike the editing path.
			l_seq = dbSeqMgr.getSeqForBrowsing(seqID);
		} catch (ConnectionException ce) {
			logger.warningExit("CORE095", args);
			throw new ExceptionAdapter(
				new CoreException(
					"CORE095",
					args,
					ExceptionSeverity.WARNING,
					ce));
		} catch (ConfigurationException ce) {
			logger.warningExit("CORE095", args);
			throw new ExceptionAdapter(
				new CoreException(
					"CORE095",
					args,
					ExceptionSeverity.WARNING,
					ce));
		} catch (DataException de) {
			logger.warningExit("CORE095", args);
			throw new ExceptionAdapter(
				new CoreException(
					"CORE095",
					args,
					ExceptionSeverity.WARNING,
					de));
		} catch (DatabaseException de) {
			logger.warningExit("CORE095", args);
			throw new ExceptionAdapter(
				new CoreException(
					"CORE095",
					args,
					ExceptionSeverity.WARNING,
					de));
		}
		logger.exiting();
		return l_seq;
	}

	/**
	 * @see SequenceManager.createEmptySequence
	 */
	public SequenceBean createEmptySequence(String seqName) {
		logger.entering();
		SequenceBean retVal = null;

		try {
			// Creation is allowed with either the create-rule-objects task or the administrator
			// task. A denial is thrown already wrapped in ExceptionAdapter, which is unchecked, so
			// none of the catch clauses below intercept it.
			if (acMgr.getCurentUserPriv().isSet(HBRTasks.CREATE_RULE_OBJS_TASK) || acMgr.getCurentUserPriv().isSet(HBRTasks.ADMINISTRATOR_TASK))
				retVal = dbSeqMgr.createEmptySeq(seqName);
			else {
				String[] llogargs = {
					seqName,
					RepoObjTypes.Sequences.getName()};
				logger.warningExit("CORE224", llogargs);
				throw new ExceptionAdapter(new NotEditableException("CORE224", llogargs, ExceptionSeverity.WARNING, null));
				
			}
			// Clears the session's access hash on the current thread after a successful create, so
			// the session no longer holds access data computed before this sequence existed.
			SessionManager.getInstance().getSession(Thread.currentThread()).setAccessHash(null);
		} catch (ConnectionException ce) {
			logger.warningExit("CORE096", null);
			throw new ExceptionAdapter(
				new CoreException(
					"CORE096",
					null,
					ExceptionSeverity.WARNING,
					ce));
		} catch (ConfigurationException ce) {
			logger.warningExit("CORE096", null);
			throw new ExceptionAdapter(
				new CoreException(
					"CORE096",
					null,
					ExceptionSeverity.WARNING,
					ce));
		} catch (DatabaseException de) {
			logger.warningExit("CORE096", null);
			throw new ExceptionAdapter(
				new CoreException(
					"CORE096",
					null,
					ExceptionSeverity.WARNING,
					de));
		} catch (DataException de) {
			logger.warningExit("CORE096", null);
			throw new ExceptionAdapter(
				new CoreException(
					"CORE096",
					null,
					ExceptionSeverity.WARNING,
					de));
		} catch (ObjectExistsException oe) {
			logger.warningExit("CORE096", null);
			throw new ExceptionAdapter(
				new CoreException(
					"CORE096",
					null,
					ExceptionSeverity.WARNING,
					oe));
		}
		logger.exiting();
		return retVal;
	}


	/**
	 * @see SequenceManager.findUsagesforSequence
	 */
	public CoreBean[] findUsagesforSequence(int seqID) {
		logger.entering();
		CoreBean[] retInfo = new CoreBean[0];
		String[] args = new String[] { (new Integer(seqID)).toString()};

		try {
			// The empty array set above is only a starting value; on success it is replaced by
			// whatever findUsages returns, and on failure the method throws instead.
			retInfo = dbSeqMgr.findUsages(seqID);
		} catch (ConnectionException ce) {
			logger.warningExit("CORE097", args);
			throw new ExceptionAdapter(
				new CoreException(
					"CORE097",
					args,
					ExceptionSeverity.WARNING,
					ce));
		} catch (DatabaseException de) {
			logger.warningExit("CORE097", args);
			throw new ExceptionAdapter(
				new CoreException(
					"CORE097",
					args,
					ExceptionSeverity.WARNING,
					de));
		} catch (ConfigurationException ce) {
			logger.warningExit("CORE097", args);
			throw new ExceptionAdapter(
				new CoreException(
					"CORE097",
					args,
					ExceptionSeverity.WARNING,
					ce));
		} catch (DataException de) {
			logger.warningExit("CORE097", args);
			throw new ExceptionAdapter(
				new CoreException(
					"CORE097",
					args,
					ExceptionSeverity.WARNING,
					de));
		}
		logger.exiting();
		return retInfo;
	}


	/**
	 * @see SequenceManager.getElementsInSequence
	 */
	public SequenceItemBean[] getElementsInSequence(int seqID) {
		logger.entering();
		SequenceItemBean[] retValue = new SequenceItemBean[0];
		String[] args = new String[] { (new Integer(seqID)).toString()};
		try {
			// Elements are loaded without an access check.
			retValue = dbSeqMgr.getElementsInSeq(seqID);
		} catch (ConfigurationException ce) {
			logger.warningExit("CORE098", args);
			throw new ExceptionAdapter(
				new CoreException(
					"CORE098",
					args,
					ExceptionSeverity.WARNING,
					ce));
		} catch (ConnectionException ce) {
			logger.warningExit("CORE098", args);
			throw new ExceptionAdapter(
				new CoreException(
					"CORE098",
					args,
					ExceptionSeverity.WARNING,
					ce));
		} catch (DataException de) {
			logger.warningExit("CORE098", args);
			throw new ExceptionAdapter(
				new CoreException(
					"CORE098",
					args,
					ExceptionSeverity.WARNING,
					de));
		} catch (DatabaseException de) {
			logger.warningExit("CORE098", args);
			throw new ExceptionAdapter(
				new CoreException(
					"CORE098",
					args,
					ExceptionSeverity.WARNING,
					de));
		}
		logger.exiting();
		return retValue;
	}

	/**
	 * @see SequenceManager.addElementsToSequence
	 */
	public void addElementsToSequence(int seqID, SequenceItemBean[] elements) {

		logger.entering();
		String[] args = new String[] { (new Integer(seqID)).toString()};
		try {
			
			// An edit denial is thrown as an unchecked ExceptionAdapter, so it passes through the
			// catch clauses and is not reported as CORE099.
			if (!AccessHash.canEdit(seqID, RepoObjTypes.Sequences)) {
				String[] llogargs = {
					acMgr.getObjName(RepoObjTypes.Sequences.getID(), seqID),
					RepoObjTypes.Sequences.getName()};
				logger.warningExit("CORE224", llogargs);
				throw new ExceptionAdapter(new NotEditableException("CORE224", llogargs, ExceptionSeverity.WARNING, null));
			}
			// The whole element array goes to the data layer in one call; no validation of
			// elements happens here.
			dbSeqMgr.addElementsToSeq(seqID, elements);
		} catch (ConfigurationException ce) {
			logger.warningExit("CORE099", args);
			throw new ExceptionAdapter(
				new CoreException(
					"CORE099",
					args,
					ExceptionSeverity.WARNING,
					ce));
		} catch (ConnectionException ce) {
			logger.warningExit("CORE099", args);
			throw new ExceptionAdapter(
				new CoreException(
					"CORE099",
					args,
					ExceptionSeverity.WARNING,
					ce));
		} catch (DataException de) {
			logger.warningExit("CORE099", args);
			throw new ExceptionAdapter(
				new CoreException(
					"CORE099",
					args,
					ExceptionSeverity.WARNING,
					de));
		} catch (DatabaseException de) {
			logger.warningExit("CORE099", args);
			throw new ExceptionAdapter(
				new CoreException(
					"CORE099",
					args,
					ExceptionSeverity.WARNING,
					de));
		}
		logger.exiting();
	}

	/**
	 * @see SequenceManager.removeElementsInSequence
	 */
	public void removeElementsInSequence(int seqID) {
		logger.entering();

		String[] args = new String[] { (new Integer(seqID)).toString()};
		try {
			// Same edit-rights gate as the other modifying operations; the denial bypasses the
			// CORE100 handlers.
			if (!AccessHash.canEdit(seqID, RepoObjTypes.Sequences)) {
				String[] llogargs = {
					acMgr.getObjName(RepoObjTypes.Sequences.getID(), seqID),
					RepoObjTypes.Sequences.getName()};
				logger.warningExit("CORE224", llogargs);
				throw new ExceptionAdapter(new NotEditableException("CORE224", llogargs, ExceptionSeverity.WARNING, null));
			}
			// Removes every element of the sequence; there is no per-element removal here.
			dbSeqMgr.deleteAllElementsFromSeq(seqID);
		} catch (ConnectionException ce) {
			logger.warningExit("CORE100", args);
			throw new ExceptionAdapter(
				new CoreException(
					"CORE100",
					args,
					ExceptionSeverity.WARNING,
					ce));
		} catch (DatabaseException de) {
			logger.warningExit("CORE100", args);
			throw new ExceptionAdapter(
				new CoreException(
					"CORE100",
					args,
					ExceptionSeverity.WARNING,
					de));
		}
		logger.exiting();
	}



	/** 
	 * @see SequenceManager.savePromptVariablesForEdit
	 */
	public void savePromptVariablesForEdit(
		int seqId,
		VariableLaunchValue[] promptVarValues) {
		// Replaces the stored prompt settings of the sequence: clear first, then add one row per
		// value.
		logger.entering();
		try {
		
			// Edit rights are required before any stored prompt row is touched.
			if (!AccessHash.canEdit(seqId, RepoObjTypes.Sequences)) {
			String[] llogargs = {
				acMgr.getObjName(RepoObjTypes.Sequences.getID(), seqId),
				RepoObjTypes.Sequences.getName()};
			logger.warningExit("CORE224", llogargs);
			throw new ExceptionAdapter(new NotEditableException("CORE224", llogargs, ExceptionSeverity.WARNING, null));
			}
		
			// 1. remove all prompt vars
			deleteSequencePrompt(seqId, " ", 0, 0);
			// 2. add all selected prompt variables for Sequence seqId
			if (promptVarValues != null) {
				// A null array leaves the sequence with no stored prompts after the clear. Each
				// add is a separate call, so a failure partway leaves the rows added before it in
				// place.
				for (int idx = 0; idx < promptVarValues.length; idx++) {
					addSequencePrompt(
						seqId,
						promptVarValues[idx].getSeqIndex(),
						promptVarValues[idx].getRuleId(),
						promptVarValues[idx].getVarId(),
						promptVarValues[idx].isPrompt(),
						promptVarValues[idx].getValue());
				}
			}
		} catch (ExceptionAdapter ex) {
			// TODO need to handle exceptions
			// log  & throw appropriate error msgs
			throw ex;
		}
		logger.exiting();
	}

	/**
	 * @see SequenceManager.savePromptVariablesForLaunch
	 */
	public void savePromptVariablesForLaunch(
		String userName,
		int seqId,
		VariableLaunchValue[] promptVarValues) {
		logger.entering();
		// Key built from user name and sequence id with a zero third part.
		SaveUserPromptsKey lockKey = new SaveUserPromptsKey(userName,seqId,0);
		SaveUserPromptsKey saveUserPrtKey = saveUserPromptslm.getUserVarPromptKey(lockKey);
		// Synchronizing on the instance returned by the lock manager rather than on lockKey
		// matters: lockKey is a new object per call and could never block another thread.
		synchronized(saveUserPrtKey){		
			logger.logInfoMsg("Locking on Key : " + saveUserPrtKey);
			try {
				// 1. remove all prompt vars
				ruleMgr.deleteUserVariablePrompt(userName, seqId, " ", 0, 0);
				// 2. add all selected prompt variables for Sequence seqId
				if (promptVarValues != null) {
					for (int idx = 0; idx < promptVarValues.length; idx++) {
						ruleMgr.addUserVariablePrompt(
							userName,
							seqId,
							promptVarValues[idx].getSeqIndex(),
							promptVarValues[idx].getRuleId(),
							promptVarValues[idx].getVarId(),
							promptVarValues[idx].getValue());
					}
				}
			} catch (ExceptionAdapter ex) {
				// TODO need to handle exceptions
				// log  & throw appropriate error msgs
				throw ex;
			}
		}
		// Logged after the synchronized block has exited, i.e. after the monitor is released.
		logger.logInfoMsg("Releasing Key : " + saveUserPrtKey);
		logger.exiting();
	}


	/** 
	 * Stores a single prompt variable setting for the given sequence.
	 */
	private void addSequencePrompt(
		int sequenceId,
		String seqIndex,
		int ruleID,
		int variableId,
		boolean promptFlag,
		String promptVal) {
		logger.entering();
		// Message arguments for CORE103: sequence id, variable id and position index, in that
		// order.
		String[] args = new String[] { (new Integer(sequenceId)).toString(),
			(new Integer(variableId)).toString(), seqIndex};
		try {
			dbSeqMgr.addSeqPrompt(
				sequenceId,
				seqIndex,
				ruleID,
				variableId,
				promptFlag,
				promptVal);
		} catch (ConfigurationException ce) {
			logger.warningExit("CORE103", args);
			throw new ExceptionAdapter(
				new CoreException(
					"CORE103",
					args,
					ExceptionSeverity.WARNING,
					ce));
		} catch (ConnectionException ce) {
			logger.warningExit("CORE103", args);
			throw new ExceptionAdapter(
				new CoreException(
					"CORE103",
					args,
					ExceptionSeverity.WARNING,
					ce));
		} catch (DataException de) {
			logger.warningExit("CORE103", args);
			throw new ExceptionAdapter(
				new CoreException(
					"CORE103",
					args,
					ExceptionSeverity.WARNING,
					de));
		} catch (DatabaseException de) {
			logger.warningExit("CORE103", args);
			throw new ExceptionAdapter(
				new CoreException(
					"CORE103",
					args,
					ExceptionSeverity.WARNING,
					de));
		}
		logger.exiting();
	}

	/**
	 * Removes prompt variable settings of the given sequence.
	 */
	private void deleteSequencePrompt(
		int sequenceId,
		String seqIndex,
		int ruleID,
		int variableId) {
		logger.entering();
		// Same three-part argument shape as addSequencePrompt, used for CORE104.
		String[] args = new String[] { (new Integer(sequenceId)).toString(),
			(new Integer(variableId)).toString(), seqIndex};
		try {
			dbSeqMgr.deleteSeqPrompt(sequenceId, seqIndex, ruleID, variableId);
		} catch (ConnectionException ce) {
			logger.warningExit("CORE104", args);
			throw new ExceptionAdapter(
				new CoreException(
					"CORE104",
					args,
					ExceptionSeverity.WARNING,
					ce));
		} catch (DatabaseException de) {
			logger.warningExit("CORE104", args);
			throw new ExceptionAdapter(
				new CoreException(
					"CORE104",
					args,
					ExceptionSeverity.WARNING,
					de));
		}
		logger.exiting();
	}


	/**
	 *  @see SequenceManager.getSeqPrompts
	 */
	public VariableLaunchValue[] getSeqPrompts(int seqId) {
		// Reads the stored prompt rows of a sequence and copies each into a VariableLaunchValue.
		logger.entering();
		DBSeqPrompt[] dbPrompts = null;
		VariableLaunchValue[] retValue = null;
		// The "0" and empty placeholders keep CORE102 in the same three-argument shape as CORE103
		// and CORE104.
		String[] args = new String[] { (new Integer(seqId)).toString(), "0", ""};
		try {
			dbPrompts = dbSeqMgr.getSeqPrompt(seqId);
			// The result has one entry per stored row, in the order the data layer returned them.
			retValue = new VariableLaunchValue[dbPrompts.length];
			for (int idx = 0; idx < dbPrompts.length; idx++) {
				VariableLaunchValue val = new VariableLaunchValue();
				val.setPrompt(dbPrompts[idx].isPrompt());
				val.setRuleId(dbPrompts[idx].getRuleID());
				val.setSeqIndex(dbPrompts[idx].getSequenceIndex());
				val.setValue(dbPrompts[idx].getPromptValue());
				// Variable name is not set here, although convertSeqVarsToVarLaunchValues does
				// fill it.
				val.setVarId(dbPrompts[idx].getVarID());
				retValue[idx] = val;
			}
		} catch (ConnectionException ce) {
			logger.warningExit("CORE102", args);
			throw new ExceptionAdapter(
				new CoreException(
					"CORE102",
					args,
					ExceptionSeverity.WARNING,
					ce));
		} catch (DatabaseException de) {
			// ignore the error if it was caused by a DataException
			if (!(de.getDetail().getCause() instanceof DataException)) {
				// A DatabaseException whose detail cause is a DataException is swallowed, so the
				// method returns null; mergeSeqPromptVarsWithSeqPromptTable and saveAs both test
				// for null.
				logger.warningExit("CORE102", args);
				throw new ExceptionAdapter(
					new CoreException(
						"CORE102",
						args,
						ExceptionSeverity.WARNING,
						de));
			}

		} catch (ConfigurationException ce) {
			logger.warningExit("CORE102", args);
			throw new ExceptionAdapter(
				new CoreException(
					"CORE102",
					args,
					ExceptionSeverity.WARNING,
					ce));
		}
		logger.exiting();
		return retValue;
	}

	/**
	 * @see SequenceManager.save
	 */
	public SequenceBean save(SequenceBean val) {
		// Inserts or updates the sequence and returns the same bean passed in.
		logger.entering();
		
		// Message arguments use the bean's name, since a new sequence has no id yet.
		String args[] = { val.getName() };
		try {
			// Insert only for id 0 with the create or administrator task. An id-0 bean from a user
			// without them falls to the edit branch, where canEdit on id 0 decides.
			if (val.getId() == 0 && 
				(acMgr.getCurentUserPriv().isSet(
					HBRTasks.CREATE_RULE_OBJS_TASK)
					|| acMgr.getCurentUserPriv().isSet(HBRTasks.ADMINISTRATOR_TASK))) {

				// saveAs reads the new id from the returned bean, so it depends on addSeq leaving
				// that id in val.
				dbSeqMgr.addSeq(val);
			} else {
				if (!AccessHash.canEdit(val.getId(), RepoObjTypes.Sequences)) {
					String[] llogargs = {
						val.getName(),
						RepoObjTypes.Sequences.getName()};
						logger.warningExit("CORE224", llogargs);
						throw new ExceptionAdapter(new NotEditableException("CORE224", llogargs, ExceptionSeverity.WARNING, null));
				}

				dbSeqMgr.updateSeq(val.getId(), val);
				
			}
		} catch (ConnectionException ce) {
			logger.warningExit("CORE107", args);
			throw new ExceptionAdapter(
				new CoreException(
					"CORE107",
					args,
					ExceptionSeverity.WARNING,
					ce));
		} catch (ConfigurationException ce) {
			logger.warningExit("CORE107", args);
			throw new ExceptionAdapter(
				new CoreException(
					"CORE107",
					args,
					ExceptionSeverity.WARNING,
					ce));
		} catch (DatabaseException de) {
			logger.warningExit("CORE107", args);
			throw new ExceptionAdapter(
				new CoreException(
					"CORE107",
					args,
					ExceptionSeverity.WARNING,
					de));
		} catch (DataException de) {
			logger.warningExit("CORE107", args);
			throw new ExceptionAdapter(
				new CoreException(
					"CORE107",
					args,
					ExceptionSeverity.WARNING,
					de));
		} catch (ObjectExistsException oe) {
			logger.warningExit("CORE107", args);
			throw new ExceptionAdapter(
				new CoreException(
					"CORE107",
					args,
					ExceptionSeverity.WARNING,
					oe));
		}
		logger.exiting();
		return val;
	}

	/**
	 * @see SequenceManager.close
	 */
	public void close(int seqId) {

		logger.entering();
		String args[] = { new Integer(seqId).toString()};

		try {
			// Closing makes no access check.
			dbSeqMgr.closeSequence(seqId);
		} catch (DatabaseException de) {
			logger.warningExit("CORE108", args);
			throw new ExceptionAdapter(
				new CoreException(
					"CORE108",
					args,
					ExceptionSeverity.WARNING,
					de));
		} catch (DataException de) {
			logger.warningExit("CORE108", args);
			throw new ExceptionAdapter(
				new CoreException(
					"CORE108",
					args,
					ExceptionSeverity.WARNING,
					de));
		} catch (ConnectionException ce) {
			logger.warningExit("CORE108", args);
			throw new ExceptionAdapter(
				new CoreException(
					"CORE108",
					args,
					ExceptionSeverity.WARNING,
					ce));
		} catch (ConfigurationException ce) {
			logger.warningExit("CORE108", args);
			throw new ExceptionAdapter(
				new CoreException(
					"CORE108",
					args,
					ExceptionSeverity.WARNING,
					ce));
		}
		logger.exiting();
	}
	
	
	/**
	 * @see SequenceManager.lockForDelete
	 */
	public void lockForDelete(int seqId) {
		logger.entering();
		String args[] = { new Integer(seqId).toString()};
		try {
			// Locking for delete requires edit rights; a denial passes through as
			// ExceptionAdapter, not CORE109.
			if (!AccessHash.canEdit(seqId, RepoObjTypes.Sequences))	{
				String[] llogargs = {
					acMgr.getObjName(RepoObjTypes.Sequences.getID(), seqId),
					RepoObjTypes.Sequences.getName()};
					logger.warningExit("CORE224", llogargs);
					throw new ExceptionAdapter(new NotEditableException("CORE224", llogargs, ExceptionSeverity.WARNING, null));
				}
			dbSeqMgr.lockRepoObj(seqId);
		} catch (ConfigurationException ce) {
			logger.warningExit("CORE109", args);
			throw new ExceptionAdapter(
				new CoreException(
					"CORE109",
					args,
					ExceptionSeverity.WARNING,
					ce));
		} catch (DataException de) {
			logger.warningExit("CORE109", args);
			throw new ExceptionAdapter(
				new CoreException(
					"CORE109",
					args,
					ExceptionSeverity.WARNING,
					de));
		} catch (ConnectionException ce) {
			logger.warningExit("CORE109", args);
			throw new ExceptionAdapter(
				new CoreException(
					"CORE109",
					args,
					ExceptionSeverity.WARNING,
					ce));
		} catch (DatabaseException de) {
			logger.warningExit("CORE109", args);
			throw new ExceptionAdapter(
				new CoreException(
					"CORE109",
					args,
					ExceptionSeverity.WARNING,
					de));
		}
		logger.exiting();
	}
	
	/**
	 * @see SequenceManager.delete
	 */
	public void delete(int seqId) {
		logger.entering();
		String args[] = { new Integer(seqId).toString()};
		try {
			if (!AccessHash.canEdit(seqId, RepoObjTypes.Sequences))	{
				String[] llogargs = {
					acMgr.getObjName(RepoObjTypes.Sequences.getID(), seqId),
					RepoObjTypes.Sequences.getName()};
					logger.warningExit("CORE224", llogargs);
					throw new ExceptionAdapter(new NotEditableException("CORE224", llogargs, ExceptionSeverity.WARNING, null));
			}
			// delete prompt variables
			dbSeqMgr.deleteSeqPrompt(seqId, null, 0, 0);
			// delete access filters
			UserObjAccessFilter filter = new UserObjAccessFilter();
			// The filter names only this object and its type, so access entries of every user for
			// this sequence are selected.
			filter.setObjectID(seqId);
			filter.setObjectTypeID(RepoObjTypes.Sequences.getID());
			acMgr.deleteUserObjAccess(new UserObjAccessFilter[]{filter});
			// delete elements in sequence
			dbSeqMgr.deleteAllElementsFromSeq(seqId);
			// remove sequence from possible projects
			projMgr.removeFromProject(seqId, RepoObjTypes.Sequences.getID());
			// delete sequence 
			dbSeqMgr.deleteSeq(seqId);
		} catch (ConnectionException ce) {
			logger.warningExit("CORE110", args);
			throw new ExceptionAdapter(
				new CoreException(
					"CORE110",
					args,
					ExceptionSeverity.WARNING,
					ce));
		} catch (DatabaseException de) {
			logger.warningExit("CORE110", args);
			throw new ExceptionAdapter(
				new CoreException(
					"CORE110",
					args,
					ExceptionSeverity.WARNING,
					de));
		}
		logger.exiting();
	}
	

	/** 
	 * @see #getCoreInfoForSequences
	 */
	public CoreBean[] getLaunchableSequences(FilterBean bean) {

		// Applies the launch-only filter unconditionally: unlike getCoreInfoForSequences,
		// administrators and the filter's ignore-privileges flag do not bypass it.
		logger.entering();

		CoreBean[] l_brs = new CoreBean[0];
		CoreBean[] l_beans=null; 
		try {
			l_beans = dbSeqMgr.getSequences(bean);
			Vector l_allItems = new Vector();
	
			for (int idx = 0; idx < l_beans.length; idx++) {
				// get only objects which the current user
				// can launch
				if (AccessHash.canLaunchSomewhere(
					l_beans[idx].getId(),
					RepoObjTypes.Sequences.getID()))
					l_allItems.add(l_beans[idx]);
			}
	
				// As in getCoreInfoForSequences, the array is rebuilt only when at least one
				// sequence was dropped.
				if (l_allItems.size() != l_beans.length)
					l_beans = (CoreBean[]) l_allItems.toArray(new CoreBean[0]);

	     } catch (ConnectionException ce) {
		logger.warningExit("CORE093", null);
		throw new ExceptionAdapter(
			new CoreException("CORE093",
				null,
				ExceptionSeverity.WARNING,
				ce));
	} catch (ConfigurationException ce) {
		logger.warningExit("CORE093", null);
		throw new ExceptionAdapter(
			new CoreException("CORE093",
				null,
				ExceptionSeverity.WARNING,
				ce));
	} catch (DatabaseException de) {
		logger.warningExit("CORE093", null);
		throw new ExceptionAdapter(
			new CoreException("CORE093",
				null,
				ExceptionSeverity.WARNING,
				de));
	}
		logger.exiting();
		return l_beans;
	}
	
	
	/** 
	 *	@see SequenceManager#saveAs
	 */
	public SequenceBean saveAs(int seqID, String seqName, String seqDescription) {
		
		logger.entering();
		// The source is read for browsing, so no edit right on it is needed to copy it.
		SequenceBean originalToCopy = getSequenceForBrowsing(seqID);
		// The clone's identity fields are reset so save takes the insert path: id 0, the current
		// user as owner, unlocked, and the given name and description.
		SequenceBean copyBean = (SequenceBean)originalToCopy.clone();
		copyBean.setEditable(true);
		copyBean.setName(seqName);
		copyBean.setDescription(seqDescription);
		copyBean.setId(0);
		copyBean.setOwner(SessionManager.getCurrentUserID());
		copyBean.setLocked(false);
		copyBean.setLockedBy("0");
		
		// Fails with CORE224 for users without the create or administrator task, since id 0 then
		// goes through the edit check.
		SequenceBean savedBean = save(copyBean);

		// Access filters of the source are re-keyed to the new id; a null result skips adding any.
		UserObjAccessFilter[] accessFilters = acMgr.copyAccessFilters(seqID, savedBean.getId(), RepoObjTypes.Sequences.getID());
		if (accessFilters != null)
			acMgr.addUserObjAccess(accessFilters);
		
		// Elements are copied as a whole; addElementsToSequence checks edit rights on the new id.
		SequenceItemBean[] elements = getElementsInSequence(seqID);
		if (elements != null && elements.length > 0)
			addElementsToSequence(savedBean.getId(), elements);
		
		// getSeqPrompts may return null, which the guard treats like an empty list.
		VariableLaunchValue[] values = getSeqPrompts(seqID);
		if (values != null && values.length > 0) 
			savePromptVariablesForEdit(savedBean.getId(), values);

		// The new sequence is closed as the last step, after elements and prompts are in place.
		close(savedBean.getId());
		
		logger.exiting();
		return savedBean;		
	}


	/**
	 * @see SequenceManager.getPromptVariablesForLaunch
	 */
	public SeqVariable[] getPromptVariablesForLaunch(CoreBean sequence, boolean mergeSeqMode, boolean debugMode) {
		// Builds the launch-time prompt list: the edit-time list with stored sequence settings,
		// then the user's saved values on top.
		logger.entering();
		HBRSession session = SessionManager.getInstance().getSession(Thread.currentThread());
	
		SeqVariable[] promptVars = getPromptVariablesForEdit(sequence, mergeSeqMode, debugMode);
			
		if (sequence.getId() != 0 && !ConfigurationManager.isOffline()) { // 0 is for dynamic/on the fly sequence.  Don't call the database in this instance
			// get variable values previously saved by the user to override default values in the sequence
			VariableLaunchValue[] userPromptedValues = ruleMgr.getUserVariablePrompts(session.getUserBean().getId(), sequence.getId(), false);
			
			// merge with user's previously saved values
			if (userPromptedValues != null) {
				// Only user default values change here, so launch values and prompt flags from the
				// sequence's own settings remain.
				mergeSeqVarsWithUserVariablePrompts(promptVars, userPromptedValues);
			}
		}
		
		logger.exiting();
		return promptVars;
	}
	
	
	/** 
	 * @see SequenceManagerServer.getPromptVariablesForLaunch
	 */
	private SeqVariable[] getPromptVariablesForEdit(CoreBean sequence, boolean mergeSeqMode, boolean debugMode) {
		// Collects the variables of every rule reachable from the sequence, each tagged with its
		// position, and applies the sequence's stored prompt settings.
		logger.entering();
		ArrayList variables = new ArrayList();
		
		SequenceBean seqBean = getSequenceForBrowsing(sequence.getId());
		Sequence seq = new Sequence(seqBean);
		// Elements are attached to the Sequence wrapper so the recursive walk below starts from
		// them.
		seq.setElements(getElementsInSequence(sequence.getId()));
				
		// recursively get all the prompt variables and 
		// calculate their sequence index
		getAllPromptVars(variables, seq.getElements(), "", mergeSeqMode, debugMode);

		// Top-level duplicates are removed only when merging and not debugging; debug mode always
		// keeps every occurrence.
		if (!debugMode && mergeSeqMode) {
			// remove duplicate elements
			removeDuplicates(variables);	
		}
		
		//an array of seq vars with all the prompt in sequence flags initialized to the default setting (either set (prompt) or not (do not prompt) based on 
		//whether the corresponding variable below it's rule has been flagged as prompt with values done if it isn't.
		SeqVariable[] varsWithDefaultInitializedFlagsAndValues = (SeqVariable[]) variables.toArray(new SeqVariable[0]);
		
		//since the sequence exists in the database we need to override any defaults set for a given variable (based on the rule from which the
		//variable resides).
		if (seq.getID() != 0)
			//override the default flags and values set for a given variable with the ones stored for the sequence.
			mergeSeqPromptVarsWithSeqPromptTable(seq.getID(), varsWithDefaultInitializedFlagsAndValues);
		
		logger.exiting();
		return varsWithDefaultInitializedFlagsAndValues;
	}
	
	/*
	 * Merge sequence prompt variables with the values previously saved by the user
	*/
	private void mergeSeqVarsWithUserVariablePrompts(SeqVariable[] seqVars, VariableLaunchValue[] userPromptedValues) {
		// Linear search per variable; matching needs all three of position index, rule id and
		// variable id equal, and the first match wins.
		logger.entering();
		//iterate through each variable in the sequence looking for a value the user saved for the same
		//"variable occurence" and use it as the user default value.
		for (int i=0;i<seqVars.length;i++) {
			boolean saveUserVal = false;
			int idx = 0;
			while (idx < userPromptedValues.length && !saveUserVal) {
				//check for matching occurences.
				if (seqVars[i].getSeqIndex().equals(userPromptedValues[idx].getSeqIndex())
					&& seqVars[i].getRuleID() == userPromptedValues[idx].getRuleId()
					&& seqVars[i].getVariable().getID() == userPromptedValues[idx].getVarId()) {
					//stop looking once a matching occurence has been found.
					saveUserVal = true;
					// Sets the user default value, not the launch value, so the sequence's stored
					// launch value is kept separately.
					seqVars[i].getVariable().setUserDefaultValue(userPromptedValues[idx].getValue());
				}
				idx = idx+1;
			}
		}
		
		logger.exiting();
	}
		
	/*
	 * Used to remove duplicate items from a collection
	 */
	private void removeDuplicates(ArrayList variables) {
		// Keeps the first occurrence of each variable id and drops later ones; e.g. ids 7, 3, 7,
		// 5, 3 leave the entries at positions 0, 1 and 3.
		ArrayList ids = new ArrayList();
		ArrayList triesToRemove = new ArrayList();
		for (int i=0;i<variables.size(); i++) {
			SeqVariable var = (SeqVariable)variables.get(i); 	
			int id = var.getVariable().getID(); 
			if (!ids.contains(new Integer(id))) {
				ids.add(new Integer(id));
			} else  {
				triesToRemove.add(var);
			}
		}
		for (int i=0; i<triesToRemove.size(); i++) {
			// remove(Object) drops the first element equal to the collected one, and it runs after
			// the scan so the indices used above stay valid.
			variables.remove(triesToRemove.get(i));
		}
	}
		
	/** 
	 * Recursively collects the prompt variables of the given sequence items.
	 */
	private void getAllPromptVars(ArrayList vars, SequenceItemBean[] seqItems, String seqIndex, boolean mergeSeqMode, boolean debugMode) {
		// Walks the elements in order, giving item i the index i+1 under the parent index. Rule
		// variables are gathered in childVars, while nested sequences append straight to vars.
		logger.entering();
		ArrayList childVars = new ArrayList();
		for (int i=0; i<seqItems.length; i++) {
			// E.g. the third item under parent "2.1" gets "2.1.3".
			String varIndex = buildSeqIndex((i+1), seqIndex);
			if(seqItems[i].getCoreBean().getObjectType() == RepoObjTypes.Rules.getID()) {
				//set of all cached variables (each of which is wrapped up in a "variable bean") up to the receiving rule.
				Variable[] cacheVariables = ruleMgr.getPromptVariablesForEdit(seqItems[i].getCoreBean());
				VariableBean[] varBeanCopies = new VariableBean[cacheVariables.length];
				for (int idx=0;idx<cacheVariables.length;idx++)
				{
					VariableBean varBean = new VariableBean();
					cacheVariables[idx].getVarBean().copyCoreData(varBean);
					varBeanCopies[idx] = varBean;
				}
				for (int j=0; j<varBeanCopies.length; j++) {
					// wrap VariableBean in a Variable object
					Variable var = new Variable(varBeanCopies[j]); 
					// create SeqVariable wrapper object around each variable
					SeqVariable seqVar = new SeqVariable(var);
					// set sequence indexing for SeqVariable wrapper object
					seqVar.setSeqIndex(varIndex);
					seqVar.setRuleID(seqItems[i].getCoreBean().getId());
					// Initial prompt flag is the inverse of the variable's hide setting; stored
					// sequence settings may override it later.
					seqVar.setPromptInSeq(!var.getVarBean().isHideVar());					
					childVars.add(seqVar);
				}
				// childVars accumulates across this level, so each call also removes duplicates
				// against rules processed earlier at the same level.
				if (!debugMode && mergeSeqMode) {
					// remove duplicate elements
					removeDuplicates(childVars);	
				}
			} else {
				// it's a sequence...
				Sequence seq = new Sequence(getSequenceForBrowsing(seqItems[i].getCoreBean().getId()));
				seq.setElements(getElementsInSequence(seqItems[i].getCoreBean().getId()));
				boolean mergeLaunch = false;
				if (!debugMode) {
					  // In debug mode merging is always off. Otherwise an inherited true stays
					  // true, and false defers to the nested sequence's own merge setting.
					  mergeLaunch = mergeSeqMode ? mergeSeqMode : seq.isMergeLaunchVars();
				}
				getAllPromptVars(vars, seq.getElements(), varIndex, mergeLaunch, debugMode);
			}
		}
		// add child array to parent array
		SeqVariable[] tmpVarArray = (SeqVariable[]) childVars.toArray(new SeqVariable[0]);
		// Appended after the loop, so nested-sequence variables precede this level's rule
		// variables: items rule A then sequence S holding rule B give B's "2.1" entries before A's
		// "1".
		for (int i=0; i< tmpVarArray.length; i++) {
			vars.add(tmpVarArray[i]);
		}
		logger.exiting();
	}
		
	/*
	 * Builds the specific unique occurence indices within a sequence for the passed in
	 * points within the rule
	 */
	private String buildSeqIndex(int currIndex, String parentIndex) {
		logger.entering();
		String varIndex = "";
		// An empty parent means the top level, where the index is the bare position, e.g. 3 gives
		// "3".
		if (parentIndex.equals("")) {
			// we're at the first level
			varIndex = (new Integer(currIndex)).toString();
		} else {
			// we're nested 1 or more levels deep
			varIndex = parentIndex + "." + (new Integer(currIndex)).toString();
		}
		logger.exiting();
		return varIndex;
	}	
	
	/**
	 * Applies the launch values and prompt flags stored for the sequence to the given variables.
	 * @param seqId
	 * @param seqVars
	 */ 
	private void mergeSeqPromptVarsWithSeqPromptTable(int seqId, SeqVariable[] seqVars) {
		// Overlays each variable with the launch value and prompt flag stored for the same
		// position, rule and variable.
		logger.entering();
		
		//this variable launch value contains the flag for whether or not a given variable
		//in a sequence is marked for prompting @ run-time.  this value had been determined
		//in the context of the atomic rule and then pulled thru the sequence to be persisted
		//at that level.
		VariableLaunchValue[] promptStruct = getSeqPrompts(seqId);
		
		//getSeqPrompts returns null when the stored prompts could not be read.
		if (promptStruct != null) {
			// Variables with no matching stored row keep the defaults taken from their rule.
			for (int i=0;i<seqVars.length; i++) {
				boolean gotit = false;
				
				int idx = 0;
	
				//go thru the prompt flag structure while all prompt/no-prompt flag states have
				//not already been set for the variables being passed in.
				while (idx < promptStruct.length && !gotit) {
					if (seqVars[i].getVariable().getID() == promptStruct[idx].getVarId() 
						&& seqVars[i].getSeqIndex().equals(promptStruct[idx].getSeqIndex())
						&& seqVars[i].getRuleID() == promptStruct[idx].getRuleId())	{
							//merge in the user given launch value specific to the context of the sequence
							//variable that is being set for prompt and the prompt value flag for the variable
							//and how it occurrs for this particular sequence. 
							gotit = true;
							seqVars[i].getVariable().setLaunchValue(promptStruct[idx].getValue());
							// Both the launch value and the prompt flag come from the same stored
							// row.
							seqVars[i].setPromptInSeq(promptStruct[idx].isPrompt());
					}
					idx++;
				}
			}
		}
		logger.exiting();
	}

	/**
	 * @see SequenceManager.savePromptVariablesForLaunch(SeqVariable[])
	 */
	public VariableLaunchValue[] savePromptVariablesForLaunch(String userid, int seqId, SeqVariable[] promptVarsVariables) {
		// Converts the variables and stores them under the per-user lock. The converted values are
		// returned, so the caller sees exactly what was saved.
		logger.entering();
		VariableLaunchValue[] values = convertSeqVarsToVarLaunchValues(promptVarsVariables);
		savePromptVariablesForLaunch(userid, seqId, values);
		logger.exiting();
		return values;
	}
	
	/**
	 * Converts sequence variables into variable launch values.
	 * @param promptVars
	 * @return VariableLaunchValue[]
	 */
	private VariableLaunchValue[] convertSeqVarsToVarLaunchValues(SeqVariable[] promptVars) {
		logger.entering();
		// One value per variable in the same order; unlike getSeqPrompts, the variable name is
		// filled as well.
		VariableLaunchValue[] values = new VariableLaunchValue[promptVars.length];
		for (int i=0; i<promptVars.length; i++) {
			VariableLaunchValue val = new VariableLaunchValue();
			val.setPrompt(promptVars[i].isPromptInSeq());
			val.setSeqIndex(promptVars[i].getSeqIndex());
			// The launch value, not the user default, is what gets saved for the user.
			val.setValue(promptVars[i].getVariable().getLaunchValue());
			val.setVarId(promptVars[i].getVariable().getID());
			val.setVarName(promptVars[i].getVariable().getName());
			val.setRuleId(promptVars[i].getRuleID());
			values[i] = val;
		}
		 
		logger.exiting();
		return values;
	}

	/** 
	 * @see SequenceManager.setPoolName
	 */
	public void setPoolName(String name) {

		// All four collaborators are retargeted together so they keep using one pool.
		dbSeqMgr.setPoolName(name);
		ruleMgr.setPoolName(name);
		projMgr.setPoolName(name);
		acMgr.setPoolName(name);
	}

}
