/*
 * Key made of a user id, a sequence id and a rule id; equals and hashCode both use all three
 * fields, and a null user id matches only another null.
 */
package com.brinera.hbr.core;

import java.io.Serializable;

public class SaveUserPromptsKey implements Serializable
{
	String userID;
	int seqID;
	int ruleID;

	public SaveUserPromptsKey(String userID, int seqID, int ruleID)
	{
		this.userID = userID;
		this.seqID = seqID;
		this.ruleID = ruleID;
	}

	public boolean equals(Object o)
	{
		if (this == o)
		{
			return true;
		}
		if (o instanceof SaveUserPromptsKey == false)
		{
			return false;
		}
		final SaveUserPromptsKey key = (SaveUserPromptsKey) o;
		if (ruleID != key.ruleID)
		{
			return false;
		}
		if (seqID != key.seqID)
		{
			return false;
		}
		if (userID != null ? !userID.equals(key.userID) : key.userID != null)
		{
			return false;
		}
		return true;
	}

	public int hashCode()
	{
		final int someOddPrime = 29;
		// For example, a null user id with seqID 2 and ruleID 5 gives 29*(29*0+2)+5 = 63.
		return ((someOddPrime * (someOddPrime * (userID != null ? userID.hashCode() : 0) + seqID)) + ruleID);
	}

	public String toString()
	{
		return "UserID:" + userID + ";SeqID:" + seqID + ";RuleID:" + ruleID;
	}
}
