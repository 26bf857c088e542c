/* Stand-in for the planning application's Java API (com.brinera.planning.sql): a small in-process replacement for this project's tests and runs. */
package com.brinera.planning.sql;

import java.io.Serializable;

/** A smart list (enumeration) of a planning application and its entries. Sent over RMI. */
public class HspEnumeration implements Serializable {
	private final int id;
	private final String name;
	private final Entry[] entries;

	public HspEnumeration(int id, String name, Entry[] entries) {
		this.id = id;
		this.name = name;
		this.entries = entries;
	}

	public String getName() {
		return name;
	}

	public int getEnumerationId() {
		return id;
	}

	public Entry[] getEntries() {
		return entries;
	}

	/** One value of a smart list: its id, name and display label. */
	public static class Entry implements Serializable {
		private final int id;
		private final String name;
		private final String label;

		public Entry(int id, String name, String label) {
			this.id = id;
			this.name = name;
			this.label = label;
		}

		public String getName() {
			return name;
		}

		public int getEntryId() {
			return id;
		}

		public String getLabel() {
			return label;
		}
	}
}
