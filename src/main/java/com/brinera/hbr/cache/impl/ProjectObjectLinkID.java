/*
 * Unique cache key for one project-object link, made of project id, object id and object type id.
 * equals and hashCode both compare all three values.
 */
package com.brinera.hbr.cache.impl;

import java.io.Serializable;

public class ProjectObjectLinkID implements Serializable {
	static final long serialVersionUID = -6687613350224903510L;
	/**
	 * -1 marks an unset id. The constructor always overwrites all three.
	 */
	public int projectID = -1;
	public int objectID = -1;
	public int objectTypeID = -1;
	public ProjectObjectLinkID(int projectID, int objectID, int objectTypeID) {
		this.projectID = projectID;
		this.objectID = objectID;
		this.objectTypeID = objectTypeID;
	}

	public boolean equals(Object obj) {
		if (obj instanceof ProjectObjectLinkID) {
			ProjectObjectLinkID pid = (ProjectObjectLinkID) obj;
			return projectID == pid.projectID && objectID == pid.objectID && objectTypeID == pid.objectTypeID;
		}
		return false;
	}

	public String toString()
	{
		return "" + projectID + ":" + objectID + ":" + objectTypeID;
	}

	public int hashCode()
	{
		// Hashes the colon-joined text. For example, (3, 7, 2) gives "3:7:2", and the separators
		// keep (1, 23, 4) and (12, 3, 4) from hashing the same text.
		return toString().hashCode();
	}
}
