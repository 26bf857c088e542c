/*
 * Int-based key type for project ids, built on IDKey.
 */
package com.brinera.hbr.cache.impl;

public class ProjectID extends IDKey {

	static final long serialVersionUID = -672393122060289369L;

	public ProjectID() {
		super();
	}

	public ProjectID(int id) {
		super(id);
	}
}
