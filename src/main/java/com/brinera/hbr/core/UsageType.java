/*
 * Defines three usage-type constants, each pairing an int id with a name key; getIDs and getNames
 * list the same values in id order.
 */
package com.brinera.hbr.core;

public class UsageType {
  private final int id;

  private final String name;

  private UsageType(int id, String name) {
    this.id = id;
    this.name = name;
  }

  public String toString() {
    return name;
  }

  public int getID() {
    return id;
  }

  public String getName() {
    return name;
  }

  public static final UsageType UseByName = new UsageType(1, "UI_USEBYNAME");

  public static final UsageType UseByValue = new UsageType(2, "UI_USEBYVALUE");

  public static final UsageType PromptAtLaunch = new UsageType(3,
      "UI_PROMPTATLAUNCH");

  /**
   * Returns a new array on each call, kept in step with the constants by hand.
   */
  public static int[] getIDs() {
    return new int[] { 1, 2, 3 };
  }

  public static String[] getNames() {
    return new String[] { "UI_USEBYNAME", "UI_USEBYVALUE", "UI_PROMPTATLAUNCH" };
  }
}
