package com.brinera.hbr.core;

/**
 * A named parameter or return type of a language function.
 */
public class LanguageType {
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String toString() {
		return name;
	}
}
