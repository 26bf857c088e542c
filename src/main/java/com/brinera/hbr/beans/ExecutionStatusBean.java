/*
 * Mutable progress record for a running execution. It holds percent and step counts, a completion
 * flag, an unknown flag and the exception that ended the run, if any. Nothing links these fields,
 * so setting complete leaves percentComplete and unknown as they were.
 */
package com.brinera.hbr.beans;

public class ExecutionStatusBean
{
    private int percentComplete = 0;
    private boolean complete = false;
    /**
     * Starts true, so a new status reads as unknown until a caller clears the flag.
     */
    private boolean unknown = true;
    private Throwable terminalException = null;
    private int stepsComplete = 0;
    
    public void setComplete(boolean complete)
    {
        this.complete = complete;
    }
    
    public boolean isComplete()
    {
        return complete;
    }
    
    public Throwable getTerminalException()
    {
        return terminalException;
    }
    public void setTerminalException(Throwable terminalException)
    {
        this.terminalException = terminalException;
    }
    public void setPercentComplete(int percentComplete)
    {
        this.percentComplete = percentComplete;
    }
    public int getPercentComplete()
    {
        return percentComplete;
    }
    public boolean isUnknown()
    {
        return unknown;
    }
    public void setUnknown(boolean unknown)
    {
        this.unknown = unknown;
    }
	public void setStepsComplete(int stepsComplete) {
		this.stepsComplete = stepsComplete;
	}
	public int getStepsComplete() {
		return stepsComplete;
	}
    
}
