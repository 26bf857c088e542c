/* Stand-in for the planning application's Java API (com.brinera.planning.sql): a small in-process replacement for this project's tests and runs. */
package com.brinera.planning.sql;

/** A member of a planning dimension. */
public class HspMember {
	private final String name;
	private final int dimId;

	public HspMember(String name, int dimId) {
		this.name = name;
		this.dimId = dimId;
	}

	public String getName() {
		return name;
	}

	public int getDimId() {
		return dimId;
	}
}
