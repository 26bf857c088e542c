/*
 * Holds one Variable together with its settings within a sequence: a string index, a flag for
 * whether it is prompted in the sequence (true unless changed), and the owning rule id. Every
 * member is a plain getter or setter except toString.
 */
package com.brinera.hbr.api;

public class SeqVariable

{
	private Variable var;

	// String; value maintained by UI
	private String seqIndex;

	// value maintianed by UI
	private boolean promptInSeq = true;

	// int, required by UI and SequenceManager

	private int ruleID;

	// Constructors
	public SeqVariable(Variable v)
	{
		var = v;
	}

	public SeqVariable()
	{
	}

	// Accessors
	public Variable getVariable()
	{
		return var;
	}

	public void setVariable(Variable v)
	{
		var = v;
	}

	public String getSeqIndex()
	{
		return seqIndex;
	}

	public void setSeqIndex(String seqIndex)
	{
		this.seqIndex = seqIndex;
	}

	public boolean isPromptInSeq()
	{
		return promptInSeq;
	}

	public void setPromptInSeq(boolean promptInSeq)
	{
		this.promptInSeq = promptInSeq;
	}

	public int getRuleID()
	{
		return ruleID;
	}

	public void setRuleID(int ruleID)
	{
		this.ruleID = ruleID;
	}

	/**
	 * Dereferences var, so the variable must be set by the constructor or setVariable before
	 * calling; ruleID prints as 0 if never set.
	 */
	public String toString()
	{
		return var.toString() + " seqIndex: " + seqIndex + " isPrompt: "
				+ (new Boolean(promptInSeq)).toString() + "ruleID: "
				+ (new Integer(ruleID)).toString();
	}

}
