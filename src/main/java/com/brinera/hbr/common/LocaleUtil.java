/*
 * Splits locale strings of the form language_country, falling back to the JVM default locale when
 * the string or a part of it is missing.
 */
package com.brinera.hbr.common;

import java.util.Locale;

public class LocaleUtil {

  public static String getLanguage(String locale) {
    if (locale == null || locale.equals("")) {
      return Locale.getDefault().getLanguage();
    } else {

      int pos = -1;
      pos = locale.indexOf("_");

      // en_US gives en; a leading underscore (pos 0) returns the whole string.
      if (pos > 0) {
        return (locale.substring(0,pos));
      } else {
        return locale;
      }
    }
  }


  public static String getCountry(String locale) {

    if (locale == null || locale.equals("")) {
      return Locale.getDefault().getCountry();
    } else {

      String country = null;
      int pos = -1;
      pos = locale.indexOf("_");

      // Everything after the first underscore is the country, so en_US_POSIX gives US_POSIX.
      if (pos > 0) {
        country = locale.substring(pos + 1);
      } else {
        country = Locale.getDefault().getCountry();
      }
      return country;
    }
  }
}
