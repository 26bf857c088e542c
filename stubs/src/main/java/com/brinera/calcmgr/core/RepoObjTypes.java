/* Stand-in for the calc-manager library's repository object types (com.brinera.calcmgr.core): the one type called here. */
package com.brinera.calcmgr.core;

public class RepoObjTypes {

	/** Templates; the name is the keyword of a template call: %Template(...). */
	public static final RepoObjTypes Templates = new RepoObjTypes("Template");

	private final String name;

	private RepoObjTypes(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
