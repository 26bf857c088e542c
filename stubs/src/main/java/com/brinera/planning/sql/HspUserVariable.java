/* Stand-in for the planning application's Java API (com.brinera.planning.sql): a small in-process replacement for this project's tests and runs. */
package com.brinera.planning.sql;

/** A user variable of a planning application: each user picks a member of its dimension. */
public class HspUserVariable {
	private final int id;

	public HspUserVariable(int id) {
		this.id = id;
	}

	public int getVariableId() {
		return id;
	}
}
