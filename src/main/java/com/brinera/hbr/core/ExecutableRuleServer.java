package com.brinera.hbr.core;

import com.brinera.hbr.beans.ConnectionInfoBean;
import com.brinera.hbr.beans.RuleBean;
import com.brinera.hbr.beans.SequenceBean;
import com.brinera.hbr.beans.VariableLaunchValue;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Holds what is needed to run either a single rule or a sequence. A non-null ruleScript marks a
 * rule; ExecutableRules.add relies on that null check to decide between one step and the size of
 * seqSteps.
 */
public class ExecutableRuleServer {
	/** The RuleBean associated with this object */
	private RuleBean ruleBean;
	/** A set of prompted values for this object */
	private VariableLaunchValue[] promptVals;
	/** The generated script for the rule (null for Sequences) */
	private String ruleScript;
	/** A vector containing a set of SequenceStep for this object */
	private Vector seqSteps;
	/** A set of connections for this rule */
	private Hashtable connections = null;
	/** A set of original connections for this rule */
	private Hashtable origConnections = null;
	/** The name of the sequence */
	private String seqName;
	
	/**
	 * set the name of the sequence.
	 * 
	 * @param seqName name of the sequence
	 */
	public void setSeqName(String seqName) {
		this.seqName = seqName;
	}

	/**
	 * get the vector which contains the sequence steps.
	 * 
	 * @return the vector which contains the sequence steps
	 */
	public Vector getSeqSteps() {
		// Returns null until the first addSequenceStep call, because the Vector is only created
		// there.
		return seqSteps;
	}

	/**
	 * get the generated script.
	 * 
	 * @return the generated script
	 */
	public String getRuleScript() {
		return ruleScript;
	}
	
	/**
	 * set the generated script if it is a rule.
	 * 
	 * @param ruleScript The generated script
	 */
	public void setRuleScript(String ruleScript) {
		this.ruleScript = ruleScript;
	}

	public RuleBean getRuleBean() {
		return ruleBean;
	}

	/**
	 * set the rule bean
	 * 
	 * @param ruleBean the rule bean
	 */
	public void setRuleBean(RuleBean ruleBean) {
		this.ruleBean = ruleBean;
	}

	public VariableLaunchValue[] getPromptVals() {
		return promptVals;
	}

	/**
	 * set the prompted values.
	 * 
	 * @param promptVals The set of prompted values
	 */
	public void setPromptVals(VariableLaunchValue[] promptVals) {
		this.promptVals = promptVals;
	}

	/**
	 * add information about a sequence step.
	 * 
	 * @param ruleBean rule's bean
	 * @param promptVals prompted values
	 * @param seqIndex index of step
	 * @param script generated script
	 * @param exeDB name of execution database
	 * @param parentSequenceBean origin sequence 
	 */
	public void addSequenceStep(	RuleBean ruleBean, VariableLaunchValue[] promptVals, 
									String seqIndex, String script, String exeDB, SequenceBean parentSequenceBean ) 
	{
		// Created on the first added step, so a server that never gets steps keeps seqSteps null
		// and counts as zero steps.
		if ( seqSteps == null ) {
			seqSteps = new Vector();	
		}
		// Steps keep insertion order, so steps are stored in the order they are added.
		seqSteps.add( new SequenceStep( ruleBean, promptVals, seqIndex, script, exeDB, parentSequenceBean ) );
	}
	
	/**
	 * release all the objects held by this class.
	 */
	public void cleanUp() {
		// Collections are cleared in place, so a Vector or Hashtable a caller got earlier from a
		// getter is emptied too.
		if ( seqSteps != null ) {
			seqSteps.clear();	
		}
	
		ruleBean = null;
		ruleScript = null;
		
		if ( connections != null ) {
			connections.clear();
		}
		
		if ( origConnections != null ) {
			origConnections.clear();
		}
		seqName = null;
		promptVals = null;
	}
	
	/**
	 * add the connection information passed to this class.
	 * 
	 * Both the modified connection and the original connection at the same
	 * index are stored under the flattened connection string of the
	 * modified connection.
	 * 
	 * @param origConnectionBeans Original connections
	 * @param connectionBeans The modified connections
	 */
	public void addConectionInfos(ConnectionInfoBean[] origConnectionBeans, ConnectionInfoBean[] connectionBeans) {

		// A null array still leaves both tables non-null and empty, so the getters never return
		// null after this call.
		if ( connectionBeans == null ) {
			connections = new Hashtable();
			origConnections = new Hashtable();
			return;
		}
		
		String key;	
		// Each call replaces both tables, so connections from an earlier call are dropped.
		connections = new Hashtable(connectionBeans.length);
		origConnections = new Hashtable(connectionBeans.length);
		
		for (int i=0; i<connectionBeans.length; ++i) {
			// Both tables share the key of the modified connection. origConnectionBeans needs an
			// entry at every index of connectionBeans. Equal keys keep only the entry with the
			// higher index.
			key = connectionBeans[i].getFlattenedConnectionString();
			// Stores clone() results, not the caller's array elements.
			connections.put( key, connectionBeans[i].clone() );
			origConnections.put( key , origConnectionBeans[i].clone() );
		}
	}
	
	/**
	 * return a modified set of connections (as a hash table) for this rule.
	 * 
	 * @return modified set of connections
	 */
	public Hashtable getConectionHash() {
		return connections;
	}
	
	/**
	 * return a set of original connections (as a hash table) for this rule.
	 * 
	 * @return a set of original connections
	 */
	public Hashtable getOrigConectionHash() {
		return origConnections;
	}
	
	/**
	 * return the name of the sequence.
	 * 
	 * @return name of the sequence
	 */
	public String getSeqName() {
		return seqName;
	}
	
	/**
	 * This inner class holds information about a single step in a sequence.
	 */
	public class SequenceStep {
		private RuleBean ruleBean;
		private VariableLaunchValue[] promptVals;
		private String seqIndex;
		private String script;
		private String exeDB;
		private SequenceBean parentSequenceBean; 
		
		/**
		 * Construct a sequence step object.
		 *  
		 * @param ruleBean The RuleBean associated with this object
		 * @param promptVals A set of prompted values for this object
		 * @param seqIndex The index of this sequence step
		 * @param script The generated script associated with this step
		 * @param exeDB The name of the execution database
		 * @param parentSequenceBean The SequenceBean representing this object's parent
		 */
		SequenceStep(	RuleBean ruleBean, VariableLaunchValue[] promptVals, String seqIndex,
						String script, String exeDB, SequenceBean parentSequenceBean ) {
			this.ruleBean = ruleBean;
			this.promptVals = promptVals;
			this.seqIndex = seqIndex;
			this.script = script;
			this.exeDB = exeDB;
			this.parentSequenceBean = parentSequenceBean;
		}

		public RuleBean getRuleBean() {
			return ruleBean;
		}

		public VariableLaunchValue[] getPromptVals() {
			return promptVals;
		}

		public String getSeqIndex() {
			return seqIndex;
		}

		public String getScript() {
			return script;
		}

		public String getExeDB() {
			return exeDB;
		}

		public SequenceBean getParentSequenceBean() {
			return parentSequenceBean;
		}
	};
};
