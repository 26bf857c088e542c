package com.brinera.hbr.core;

import com.brinera.hbr.beans.ExecutableRuleBean;

import java.util.Hashtable;
import java.util.Vector;

/**
 * This class keeps ExecutableRuleServer objects under integer keys and hands out
 * ExecutableRuleBeans that refer to them.
 */
public class ExecutableRules {
	/**
	 * Keys start at 0 and only grow; a key freed by remove is never handed out again.
	 */
	private int nextKey = 0;
	private Hashtable hash;
	
	public ExecutableRules() {
		hash = new Hashtable();
	}
	
	/** Add a new ExecutableRuleServer to the managed list of ExecutableRuleServers. */
	public ExecutableRuleBean add(ExecutableRuleServer erServer) {
		
		// Create a new ExecutableRuleBean to hand back to the caller
		ExecutableRuleBean erBean = new ExecutableRuleBean();
		
		// Set the unique key
		erBean.setKey(nextKey);
		
		// get the RuleScript to see whether we are running a sequence or a rule
		String ruleScript = erServer.getRuleScript();
		// A rule counts as exactly one step even when it also has sequence steps.
		if ( ruleScript != null ) {
			// it's a rule, we only have one step
			erBean.setSteps(1);
		}
		else {
			// it's a sequence, obtain the number of steps; if even the Vector of steps is null, we have zero steps to run
			Vector vec = erServer.getSeqSteps();
			// A sequence with no steps added yet reports 0 steps rather than failing.
			erBean.setSteps(vec == null ? 0 : vec.size());
		}
		
		// Add the server side ExecutableRuleServer object and increment the counter
		hash.put(new Integer(nextKey), erServer);
		++nextKey;
		
		return erBean;
	}
	
	/** Get the executable rule referred to by the given bean */
	public ExecutableRuleServer get( ExecutableRuleBean bean ) {
		// Returns null when the bean's key was never added or has been removed.
		return (ExecutableRuleServer)hash.get(new Integer(bean.getKey()));
	}
	
	/** Get a particular executable rule */
	public ExecutableRuleServer get(int key) {
		return (ExecutableRuleServer)hash.get(new Integer(key));
	}
	
	public void remove( int key ) {
		hash.remove(new Integer(key));
	}
}
