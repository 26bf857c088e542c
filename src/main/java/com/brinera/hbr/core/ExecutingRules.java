package com.brinera.hbr.core;

import com.brinera.hbr.beans.RunKeyBean;

/**
 * This class hands out unique run keys for executing rules.
 */
public class ExecutingRules {
	/**
	 * All run ids come from this one counter, so successive add() calls return 0, 1, 2 and so on.
	 */
	private static ExecutingRules instance = new ExecutingRules();
	private long nextKey = 0L;
	
	/** This implements a singleton design pattern. */
	private ExecutingRules() {}
	
	/** Create a new RunKeyBean with the next unique id. */
	public RunKeyBean add() {
		
		// Create a new RunKeyBean to hand back to the caller
		RunKeyBean rkBean = new RunKeyBean();
	
		// Set the unique key
		rkBean.setId(nextKey);
		++nextKey;
		
		return rkBean;
	}
	
	/** Retrieve the ExecutingRules singleton */
	public static ExecutingRules getInstance() {
		return instance;
	}
}
