/*
 * Combines two int ids into one key whose long value holds id1 in the high 32 bits and id2 in the
 * low 32 bits; equality and hashing both go through that packed value.
 */
package com.brinera.hbr.cache.impl;

import java.io.Serializable;

public class LongId implements Serializable {
	
	static final long serialVersionUID = 2786963745118255777L;

	public int id1;
	public int id2;
		
	public LongId(int id1, int id2) {
		this.id1 = -1;
		this.id2 = -1;
		this.id1 = id1;
		this.id2 = id2;
	}

	public LongId(long id) {
		this.id1 = -1;
		this.id2 = -1;
		// id1 is kept in the high half, id2 in the low half, as in getID()
		id1 = (int) (id >> 32);
		id2 = (int) (id & 0xffffffffL);
	}

	public long getID() {
		long id = id1;
		id = (id << 32);
		// Example: id1 = 1 and id2 = 2 give 0x100000002, which is 4294967298.
		id = (id | id2);
		return id;
	}

	public int getID1() {
		return id1;
	}

	public int getID2() {
		return id2;
	}

	public String toString() {
		return "" + getID();
	}

	public boolean equals(Object obj) {
		if (obj instanceof LongId)
			return getID() == ((LongId)obj).getID();
		return false;
	}

	public int hashCode() {
		return toString().hashCode();
	}
	
}
