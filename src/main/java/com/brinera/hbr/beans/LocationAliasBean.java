/*
 * Plain pair of an alias name and the location it stands for, set through the two-argument
 * constructor or the setters.
 */
package com.brinera.hbr.beans;

public class LocationAliasBean {

	
	public LocationAliasBean() {
		super();
	}

	public LocationAliasBean(String name, String location) {
		this.name = name;
		this.aliasLocation = location;
	}

	String name;
	String aliasLocation;
	
	public String getAliasLocation() {
		return aliasLocation;
	}
	public void setAliasLocation(String aliasLocation) {
		this.aliasLocation = aliasLocation;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	
}
