/*
 * Maps each key to the first equal key stored in a static table shared by all instances, storing
 * the caller's key when none exists.
 */
package com.brinera.hbr.core;

import java.util.Hashtable;

/*
 *  Hands out one shared SaveUserPromptsKey instance for each distinct key.
 */
public class SaveUserPromptsLM
{

	private static Hashtable userVarPrompts = new Hashtable();

	public synchronized void addUserVarPromptKey(SaveUserPromptsKey key)
	{
		userVarPrompts.put(key, key);
	}

	public synchronized SaveUserPromptsKey getUserVarPromptKey(SaveUserPromptsKey key)
	{
		SaveUserPromptsKey myKey;
		// The method locks guard only this instance; this lock guards the shared static table.
		synchronized (userVarPrompts)
		{
			myKey = (SaveUserPromptsKey) userVarPrompts.get(key);
			if (myKey == null)
			{
				addUserVarPromptKey(key);
				myKey = key;
			}
		}

		return myKey;
	}
}
