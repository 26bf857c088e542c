package com.brinera.hbr.common;

import com.brinera.hbr.ui.GUIUtil;

public class LocaleName {
  private String name;
  private String localeName;

  /**
   * Constructor.
   * Look up the locale message that corresponds to the passed in name and then
   * use that locale message, but keep the name.
   *
   * @param name      The name of the locale item (e.g., the ID).
   * @param preName   The prefix to use on the locale name.
   *
   */
  public LocaleName(String name, String preName) {
    this.name = name;
    localeName = GUIUtil.getLabel((preName+name).replace(' ', '_'));
    if (this.name.equals("")) {
      this.name = localeName;
    }
  }


  /**
   * Override toString so that the locale name is returned.
   *
   * @return The locale message that corresponds to this locale.
   *
   */
  @Override
  public String toString() {

    return localeName;
  }


  /**
   * Get the name of the item used to locate its message.
   *
   * @return The name of the item used to locate its message.
   *
   */
  public String getName() {

    return name;
  }

}
