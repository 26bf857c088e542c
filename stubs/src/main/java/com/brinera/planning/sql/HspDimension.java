/* Stand-in for the planning application's Java API (com.brinera.planning.sql): a small in-process replacement for this project's tests and runs. */
package com.brinera.planning.sql;

/** A dimension of a planning application. */
public class HspDimension {
	private final String name;

	public HspDimension(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
