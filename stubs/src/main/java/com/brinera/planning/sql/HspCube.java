/* Stand-in for the planning application's Java API (com.brinera.planning.sql): a small in-process replacement for this project's tests and runs. */
package com.brinera.planning.sql;

/** A plan type of a planning application and the OLAP cube that holds its data. */
public class HspCube {
	private final int planType;
	private final String planTypeName;
	private final String cubeName;
	private final int type;

	/** planType is the plan type's bit (1, 2, 4, ...); type 1 = workforce, 2 = capex, 0 = other. */
	public HspCube(int planType, String planTypeName, String cubeName, int type) {
		this.planType = planType;
		this.planTypeName = planTypeName;
		this.cubeName = cubeName;
		this.type = type;
	}

	public int getPlanType() {
		return planType;
	}

	public String getPlanTypeName() {
		return planTypeName;
	}

	public String getCubeName() {
		return cubeName;
	}

	public int getType() {
		return type;
	}
}
