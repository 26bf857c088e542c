/*
 * Defines three sort keys as constants; the private constructor allows no other instances, so keys
 * can be compared by identity.
 */
package com.brinera.hbr.core;

public class SortFilter {

  private final String myName;

  private SortFilter(String name) {
    myName = name;
  }

  public String toString() {
    return myName;
  }

  public static final SortFilter TYPE = new SortFilter("TYPE");

  public static final SortFilter NAME = new SortFilter("NAME");

  public static final SortFilter LAST_MODIFIED = new SortFilter("LAST_MODIFIED");
};
