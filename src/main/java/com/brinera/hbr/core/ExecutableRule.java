package com.brinera.hbr.core;

import com.brinera.hbr.beans.CoreBean;

/**
 * Wraps a reference to a script that can be executed together with the
 * core bean that it relates to.
 */
public class ExecutableRule

{   
	/**
	 * Typed as Object, so callers must cast on read. Both fields stay null until their setters
	 * run.
	 */
	private Object script;    		//the script in object form
    private CoreBean executingObject;     //the core bean that this script relates to
    
	/**
	 * @return Returns the executingObject.
	 */
	public CoreBean getExecutingObject() {
		return executingObject;
	}
	/**
	 * @param executingObject The executingObject to set.
	 */
	public void setExecutingObject(CoreBean executingObject) {
		this.executingObject = executingObject;
	}
	/**
	 * @return Returns the script.
	 */
	public Object getScript() {
		return script;
	}
	/**
	 * @param script The script to set.
	 */
	public void setScript(Object script) {
		this.script = script;
	}
}
