/* Stand-in for the planning application's Java API (com.brinera.planning): a small in-process replacement for this project's tests and runs. */
package com.brinera.planning;

/** A (String, int) pair used as a hash key; equal when both parts are equal. */
public class HspStringIntKey {
	private final String strVal;
	private final int intVal;

	public HspStringIntKey(String strVal, int intVal) {
		this.strVal = strVal;
		this.intVal = intVal;
	}

	public int getIntVal() {
		return intVal;
	}

	public boolean equals(Object o) {
		if (!(o instanceof HspStringIntKey))
			return false;
		HspStringIntKey k = (HspStringIntKey) o;
		return intVal == k.intVal && (strVal == null ? k.strVal == null : strVal.equals(k.strVal));
	}

	public int hashCode() {
		return 31 * (strVal == null ? 0 : strVal.hashCode()) + intVal;
	}
}
