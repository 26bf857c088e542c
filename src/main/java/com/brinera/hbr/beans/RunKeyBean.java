/*
 * Value key made of a long id and an int execKey; two keys are equal only when both parts match.
 */
package com.brinera.hbr.beans;

public class RunKeyBean {
	private long id;
	private int execKey;

	public void setId(long id) {
		this.id = id;
	}

	public long getId() {
		return this.id;
	}

	public int getExecKey() {
		return this.execKey;
	}

	public void setExecKey(int execKey) {
		this.execKey = execKey;
	}

	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (!(obj instanceof RunKeyBean)) {
			return false;
		}

		RunKeyBean rkb = (RunKeyBean) obj;
		if (this.id != rkb.id) {
			return false;
		}

		if (this.execKey != rkb.execKey) {
			return false;
		}

		return true;
	}

	public int hashCode() {
		// Folds the long id into an int by XORing its upper and lower 32 bits. For id 1, the part
		// before the execKey term is (17*37+1)*37 = 23310.
		return ((17 * 37 + (int) (id ^ (id >>> 32))) * 37 + (execKey ^ (execKey >>> 32)));
	}
}
