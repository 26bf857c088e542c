/*
 * Static helpers for a web layer: literal and quoted-key string substitution, URL encoding and
 * decoding, setting public fields reflectively from underscored column names, converting a Vector
 * or Enumeration to a typed array, a reversible XOR plus four-bit character expansion used for
 * passwords, loading properties from the class path and classifying browser user agents. The
 * methods hold no state except the encoding name that setEncodeURLEncoding changes for every later
 * encodeURL(String) call. setProperty maps a column name through capitalizeUnderscored to a public
 * field and hands off to setFieldValue, which retries numeric values as Boolean, Long and Integer.
 * encryptUnicodePassword and decryptUnicodePassword chain applyXORKey with the four-bit converters
 * in opposite orders, and main exposes them on the command line.
 */
package com.brinera.hbr.common;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.URL;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

public class HtmUtils {
  /**
   * Shared by all callers of encodeURL(String); setEncodeURLEncoding replaces it for every later
   * call, and an unsupported name only surfaces there as a RuntimeException.
   */
  private static String encodeURLEncoding = "UTF-8";


  /**
  * Return the IP address of the local host.
  */
  public static String getMyIPAddress() {
    InetAddress thisInetAddress = null;

    // Any lookup failure is printed to standard error and turns into a null result rather than an
    // exception.
    try {
      thisInetAddress = InetAddress.getLocalHost();
      thisInetAddress = InetAddress.getLocalHost();
    } catch (Exception e) {
      System.err.println(""+e);
      return null;
    }

    return thisInetAddress.getHostAddress();
  }


  public static Object[] vectorToArray(Vector vec) {
    // Both null and empty give null rather than an empty array, because the element type is taken
    // from the first element.
    if (vec == null || vec.size() == 0) {
      return null;
    }

    // Every element must be an instance of the first element's runtime class, otherwise storing
    // into the typed array throws ArrayStoreException.
    return HtmUtils.vectorToArray(vec, vec.firstElement().getClass());
  }


  public static Object[] vectorToArray(Vector vec, Class clss) {
    Object[] out = null;

    // A null vector gives null, while an empty one gives a zero-length array of clss.
    if (vec == null) {
      return null;
    }

    // The array's component type is clss, so callers can cast the result to, say, String[] when
    // clss is String.class.
    out = (Object[])Array.newInstance(clss, vec.size());

    for (int i = 0; i < out.length; i++) {
      out[i] = vec.elementAt(i);
    }

    return out;
  }


  public static Object[] enumToArray(Enumeration enumeration) {
    if (enumeration == null) {
      return null;
    }

    Vector vec = new Vector();

    while (enumeration.hasMoreElements()) {
      vec.addElement(enumeration.nextElement());
    }

    // An empty enumeration therefore also yields null.
    return HtmUtils.vectorToArray(vec);
  }


  public static String replaceQuotedKeys(String input, String key, Properties substitutions, boolean bKeyMustBeFound) {
    String   iToken = null;
    String   oToken = null;
    int      sPos = 0;
    int      fPos = 0;
    int      len = 0;
    boolean  bValue = false;

    bValue = (input == null || substitutions == null || key == null ||
              input.length() <= 0 || key.length() <= 0);
    if (bValue) {
      return input;
    }

    StringBuffer outBuf = new StringBuffer();

    len  = key.length();
    // The key acts as a quote mark: pieces between occurrences alternate between outside text,
    // copied as is, and inside names, looked up. bValue starts false here because the guard
    // passed. With key % and x=1, a%x%b appends a, then 1 for x, then the tail b, giving a1b.
    while ((fPos = input.indexOf(key, sPos)) >= 0) {
      iToken = input.substring(sPos, fPos);

      if (bValue) {
        oToken = substitutions.getProperty(iToken);

        // When the key must be found, a missing substitution leaves iToken null, so the name and
        // its delimiters vanish from the output.
        if (bKeyMustBeFound) {
          iToken = oToken;
        } else {
          if (oToken != null) {
            iToken = oToken;
          } else {
            // Otherwise the unmatched name is kept with its delimiters, so %y% stays %y%.
            iToken = input.substring(sPos-len, fPos+len);
          }
        }
      }

      bValue = !bValue;

      if (iToken != null) {
        outBuf.append(iToken);
      }
      sPos = fPos + len;
    }

    outBuf.append(input.substring(sPos, input.length()));

    return (outBuf.toString());
  }


  public static String replace(String input, String source, String target) {
    String   str = null;
    int      sPos = 0;
    int      fPos = 0;
    int      len = 0;
    boolean  bValue = false;

    bValue = (input == null || source == null || target == null ||
              source.length() <= 0);
    if (bValue) {
      return input;
    }

    StringBuffer outBuf = new StringBuffer();

    // Returning here hands back the same input instance when source never occurs.
    if ((fPos = input.indexOf(source, sPos)) < 0) {
      // No match.
      return input;
    }

    len  = source.length();

    // Matches are found left to right without overlap and the search resumes after each match, so
    // inserted target text is never rescanned: aaa with aa replaced by b gives ba.
    do {
      str = input.substring(sPos, fPos);
      outBuf.append(str);
      outBuf.append(target);
      sPos = fPos + len;
      fPos = input.indexOf(source, sPos);
    } while (fPos >= 0);

    outBuf.append(input.substring(sPos, input.length()));

    return (outBuf.toString());
  }


  public static Field getFieldFromColumnName(Class clazz, String colName) {
    Field field = null;
    String fieldName = null;

    if (clazz == null) {
      return null;
    }

    try {
      // The column name is converted, e.g. ORDER_ID to orderId, and Class.getField only finds
      // public fields, including inherited ones.
      fieldName = HtmUtils.capitalizeUnderscored(colName);
      field = clazz.getField(fieldName);
    } catch (NoSuchFieldException e) {
      System.err.println(""+fieldName+" does not exist");
      field = null;
    }

    return field;
  }


  public static String stripPackage(String className) {
    int    pos;

    if (className != null) {
      // Only the text after the last dot is kept, so java.util.Map becomes Map; a name without
      // dots is returned unchanged.
      pos = className.lastIndexOf(".");
      if (pos >= 0) {
        className = className.substring(pos+1, className.length());
      }
    }

    return className;
  }


  public static String capitalizeUnderscored(String str) {
    int sPos = 0;
    int fPos = 0;
    StringBuffer buf = null;

    if (str == null) {
      return null;
    }

    // Lowercasing first means the only upper case letters in the result are those right after an
    // underscore.
    str = str.toLowerCase();

    if ((fPos = str.indexOf("_")) < 0) {
      return str;
    }

    buf = new StringBuffer();
    buf.append(str.substring(0, fPos));

    sPos = fPos;
    // Each pass skips one underscore and capitalises the text up to the next one or the end. For
    // order_id, buf holds order, sPos goes from 5 to 6, no underscore follows so fPos is 8, and Id
    // is appended, giving orderId. Consecutive underscores add empty pieces, so a__b becomes aB,
    // and _id becomes Id.
    while (sPos < str.length()) {
      sPos++;
      fPos = str.indexOf("_", sPos);
      // indexOf returns -1 when no underscore remains; sPos is at least 1 here, so 0 is never a
      // real match.
      if (fPos < 1) {
        fPos = str.length();
      }
      buf.append(HtmUtils.capitalizeFirstLetter(str.substring(sPos, fPos)));
      sPos = fPos;
    }

    return buf.toString();
  }


  public static String capitalizeFirstLetter(String str) {
    String firstChar = null;
    String upCaseFirstChar = null;
    String retStr = str;

    if (str != null && str.length() > 0) {
      firstChar = str.substring(0, 1);
      upCaseFirstChar = firstChar.toUpperCase();
      // The same instance is returned when the first character is already upper case or has no
      // upper case form; the rest of the string is never changed.
      if (!firstChar.equals(upCaseFirstChar)) {
        retStr = upCaseFirstChar + str.substring(1, str.length());
      }
    }

    return retStr;
  }


  public static void setProperty(Object obj, String property, Object value) {
    Field m = null;

    // Null objects or values and column names without a public field are ignored silently, and
    // failures while setting are only printed.
    if (obj  == null
        || value == null) {
      return;
    }

    m = HtmUtils.getFieldFromColumnName(obj.getClass(), property);

    if (m == null) {
      return;
    }

    try {
      HtmUtils.setFieldValue(obj, m, value);
    } catch (Exception e) {
      System.err.println("Can't set "+HtmUtils.stripPackage(obj.getClass().getName()) +
                         "."+m.getName() +
                         ""+HtmUtils.stripPackage(value.getClass().getName()) +
                         ": "+e+".");
    }
  }


  public static void setFieldValue(Object obj, Field f, Object value) throws java.lang.IllegalAccessException {
    try {

      if (obj  == null ||
          f    == null ||
          value == null) {
        return;
      }

      // Field.set unwraps wrappers for primitive fields and allows only widening, so a Long for an
      // int field is rejected here and handled by the fallbacks below.
      f.set(obj, value);
    } catch (IllegalArgumentException iae) {
      if (value instanceof Number) {
        try {
          // Boolean is tried first, so any number whose int value is nonzero sets a boolean field
          // to true.
          f.set(obj, ((Number)value).intValue() == 0 ? Boolean.FALSE : Boolean.TRUE);
        } catch (IllegalArgumentException iae2) {
          try {
            // Long and then Integer cover long and int fields and the types they widen to; if both
            // fail the first exception is rethrown.
            f.set(obj, new Long(((Number)value).longValue()));
          } catch (IllegalArgumentException iae3) {
            try {
              f.set(obj, new Integer(((Number)value).intValue()));
            } catch (IllegalArgumentException iae4) {
              System.err.println("Unable to convert Object: [" + value.getClass() + "][" + value + "] to type: " + f.getType());
              throw iae;
            }
          }
        }
      } else
        throw iae;
    }
  }


  public static String stringFromFourBit(String data, byte key) throws Exception {
    byte[] bytes;
    StringBuffer    buffer;
    int             i;

    if (data == null) {
      return null;
    }

    // Bytes come from the platform default charset and each output char is built from two
    // consecutive bytes, so an odd byte count throws ArrayIndexOutOfBoundsException.
    bytes = data.getBytes();
    buffer = new StringBuffer(bytes.length / 2);

    for (i = 0; i < bytes.length;) {
      // Both bytes are reduced by key; the first becomes the high nibble and the second the low
      // one.
      buffer.append((char)(byte)(((bytes[i++] - key) << 4) + bytes[i++] - key));
    }

    return buffer.toString();
  }


  public static String encryptUnicodePassword(String password) throws Exception {
    // XOR is applied first and each char is then expanded into four; decryptUnicodePassword undoes
    // the two steps in reverse order with the same key value.
    return (unicodeStringToFourBit(applyXORKey(password, ""), (byte)65));
  }


  public static String unicodeStringToFourBit(String data, byte key) {

    StringBuffer buffer = null;
    char cc;
    int  c0, c1, c2, c3;

    if (data == null) {
      return null;
    }

    buffer = new StringBuffer();

    // Every char yields four chars, one per nibble from high to low, each offset by key: with key
    // k, 0x1234 becomes the chars k+1, k+2, k+3, k+4, so the output is four times the input
    // length.
    for (int i = 0; i < data.length(); i++) {
      cc = data.charAt(i);

      c0 = ((cc & 0xF000) >> 12) + key;
      c1 = ((cc & 0x0F00) >> 8)  + key;
      buffer.append((char)c0);
      buffer.append((char)c1);

      c2 = ((cc & 0x00F0) >> 4) + key;
      c3 = (cc & 0x000F)        + key;
      buffer.append((char)c2);
      buffer.append((char)c3);

    }

    return buffer.toString();
  }


  public static String decryptUnicodePassword(String password) throws Exception {
    return (applyXORKey(unicodeStringFromFourBit(password, (byte)65), ""));
  }


  public static String unicodeStringFromFourBit(String data, byte key) throws Exception {

    StringBuffer buffer  = null;
    int  i, c0, c1, c2, c3;

    if (data == null) {
      return null;
    }

    buffer  = new StringBuffer();

    // Input length must be a multiple of four or charAt throws; only the low byte of each char is
    // used before key is subtracted.
    for (i = 0; i < data.length(); ) {
      c0 = (0xFF & data.charAt(i++)) - key;
      c1 = (0xFF & data.charAt(i++)) - key;
      c2 = (0xFF & data.charAt(i++)) - key;
      c3 = (0xFF & data.charAt(i++)) - key;
      // The nibbles are reassembled in the order unicodeStringToFourBit wrote them, so the two
      // methods invert each other for the same key.
      buffer.append((char)((c0 << 4 | c1) << 8 | (c2 << 4 | c3)));
    }

    return buffer.toString();
  }


/**
* Apply XOR
* @param key Key applied to transform strings
*/
  public static String applyXORKey(String input, String key) {
    StringBuffer output;

    if (input == null) {
      return null;
    }

    if (key == null) {
      return input;
    }

    output = new StringBuffer(input.length());

    // The key repeats cyclically over the input, and because XOR is its own inverse, applying the
    // same key twice restores the input.
    for (int i = 0; i < input.length(); i++) {
      output.append((char)(input.charAt(i) ^ key.charAt(i % key.length())));
    }

    return output.toString();
  }


  public static Properties loadProperties(String propName) throws IOException, Exception {
    Properties properties = null;
    URL url = null;
    // The class's own loader is tried first and the system loader second; a missing resource
    // raises an Exception whose message is the resource name.
    ClassLoader loader = HtmUtils.class.getClassLoader();

    properties = new Properties();

    if (loader != null) {
      url = loader.getResource(propName);
    }

    if (url == null) {
      url = ClassLoader.getSystemResource(propName);
    }

    if (url == null) {
      throw new Exception(propName);
    }

    properties.load(url.openStream());

    return (properties);
  }


  public static String encodeHtmlString(String input) {
    String result;
    // Only double quotes and backslashes are replaced, and neither replacement text contains
    // either character, so the order of the two passes does not change the result.
    result = HtmUtils.replace(input, "\"", "&quot;");
    result = HtmUtils.replace(result, "\\", "&#092;");
    return (result);
  }


  public static String decodeURL(String str) {

    String result = null;
    try {
      // If the encoding is unsupported, the input is returned unchanged.
      result = decodeURL(str, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      result = str;
    }
    return (result);
  }


  // Consecutive %XX escapes are decoded together so multi-byte characters survive.
  public static String decodeURL(String str, String enc) throws UnsupportedEncodingException {
    StringBuffer sb = new StringBuffer();
    // Plus signs become spaces before escapes are decoded, so an escaped %2B still yields a
    // literal plus.
    str = str.replace('+', ' ');
    int percentIndex;
    byte[] bytes = null;
    int startFrom = 0;
    while ((percentIndex = str.indexOf('%', startFrom)) >= 0) {
      sb.append(str.substring(startFrom, percentIndex));
      int end, offset = percentIndex;
      end = str.length();
      // The run ends at the first char that is not % or when fewer than two chars follow. For
      // %41%42x the index moves 0, 3, 6 and stops at x, giving room for two bytes.
      while (percentIndex + 2 < end && str.charAt(percentIndex) == '%') {
        percentIndex += 3;
      }
      // A '%' without two following characters is skipped.
      boolean noEscape = percentIndex == offset;
      // The byte buffer is reused across runs and only grown when a longer run appears.
      if (bytes == null || bytes.length < (percentIndex - offset) / 3) {
        bytes = new byte[(percentIndex - offset) / 3];
      }
      int positionInBytes = 0;
      while (offset < percentIndex) {
        offset++;
        // Each escape is read as the two chars after %; for %41%42 this yields 0x41 and 0x42,
        // decoded as AB.
        String temp = str.substring(offset, offset + 2);
        try {
          bytes[positionInBytes] = (byte)Integer.parseInt(temp, 16);
          positionInBytes++;
        } catch (NumberFormatException e) {
          // Invalid hex digits are ignored.
        }
        offset += 2;
      }
      sb.append(new String(bytes, 0, positionInBytes, enc));
      startFrom = noEscape ? percentIndex + 1 : percentIndex;
    }
    if (startFrom < str.length()) {
      sb.append(str.substring(startFrom));
    }
    return sb.toString();
  }


  private static boolean isSafeInURL(char c) {
    /* A-Z a-z 0-9 - _ . * */
    return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') ||
           (c >= '0' && c <= '9') || (c == '-') || (c == '_') ||
           (c == '.') || (c == '*');
  }


  public static String encodeURL(String url) {
    try {
      // The checked exception is wrapped so callers need not handle it; it only arises when the
      // shared encoding name is unsupported.
      return (HtmUtils.encodeURL(url, HtmUtils.encodeURLEncoding));
    } catch (UnsupportedEncodingException e) {
      // channeling exception as runtime exception.
      throw new RuntimeException(""+e);
    }
  }


  /**
   * Sets the encoding for encodeURL.
   * The default encoding is UTF-8.
   * @param encoding The encoding to use when converting Strings to bytes for encodeURL.
   */
  public static void setEncodeURLEncoding(String encoding) {
    HtmUtils.encodeURLEncoding = encoding;
  }


  public static String encodeURL(String url, String encoding) throws UnsupportedEncodingException {
    int startFrom = 0;
    int index = 0;

    StringBuffer buf = new StringBuffer();
    int len = url.length();
    char c;
    while (true) {
      // Safe chars are copied as one substring once an unsafe char or the end is reached.
      if (index < len && isSafeInURL(url.charAt(index))) {
        index++;
      } else {
        buf.append(url.substring(startFrom, index));
        if (index >= len) {
          // Done, we searched the string as it is.
          break;
        } else {
          // Something unsafe in url.
          if (url.charAt(index) == ' ') {
            // One shot for most common char.
            buf.append('+');
            index++;
          } else {
            startFrom = index;
            // The whole run of unsafe, non-space chars is converted at once, so multi-byte
            // sequences and surrogate pairs are encoded together.
            while (index < len && (c = url.charAt(index)) != ' ' && !isSafeInURL(c)) {
              index++;
            }

            byte[] bytes = url.substring(startFrom, index).getBytes(encoding);
            for (int i = 0; i < bytes.length; i++) {
              buf.append('%');
              // Hex digits are lower case and bytes below 0x10 get a leading zero, so a newline
              // becomes %0a and é in UTF-8 becomes %c3%a9.
              String str = Integer.toHexString(bytes[i] & 0xff);
              if (str.length() < 2) {
                buf.append("0");
              }
              buf.append(str);
            }
          }
          startFrom = index;
        }
      }
    }
    return buf.toString();
  }


  public static int getBrowserType(String userAgent) {
    int browserType = 0;

    String s = "Mozilla/";
    // Returns 0 unless the agent contains Mozilla/; MSIE 4, MSIE 5 and MSIE above 5 give 1, 2 and
    // 3, and other agents with Mozilla major version 4 or above 4 give 4 or 5.
    int index1 = userAgent.indexOf(s);

    if (index1 != -1) {

      index1 = userAgent.indexOf("MSIE ");

      if (index1 != -1) {

        index1 += "MSIE ".length();
        int index2;
        index2 = userAgent.indexOf('.', index1);
        // The major version is the text between MSIE and the next dot, so MSIE 6.0 gives 6 and
        // thus type 3.
        int version = Integer.parseInt(userAgent.substring(index1, index2));

        if (version > 5) {
          browserType = 3;
        } else if (version == 5) {
          browserType = 2;
        } else if (version == 4) {
          browserType = 1;
        }
      } else if ((userAgent.indexOf("Spoofer") != -1)  && (userAgent.indexOf("compatible") != -1)
        && (userAgent.indexOf("Opera") != -1) && (userAgent.indexOf("WebTV") != -1))  // WebTv
      ;                                       // no action
      else {
        // The version is read after the first Mozilla/, so Mozilla/5.0 gives 5 and type 5.
        index1 = userAgent.indexOf(s) + s.length();
        int index2;
        index2 = userAgent.indexOf('.', index1);
        int version = Integer.parseInt(userAgent.substring(index1, index2));

        if (version > 4) {
          browserType = 5;
        } else if (version == 4) {
          browserType = 4;
        }
      }
    }

    return browserType;
  }


  private static void usage() {

    System.out.println();
    System.out.println("Usage: HtmUtils -e password_to_encrypt | -d password_to_decrypt");
    System.out.println();

  }


  public static void main(String[] args) {
    String EncryptChoice = "";
    String DecryptChoice = "";
    String retString = null;

    // Without arguments only the usage text is printed, and the loop below runs zero times.
    if (args.length <= 0) {
      HtmUtils.usage();
    }

    try {

      for (int i = 0; i < args.length; i++) {
        if (args[i].equals(EncryptChoice)) {
          if (args.length > i + 1) {
            String value = args[++i];
            retString = HtmUtils.encryptUnicodePassword(value);
            System.out.println("Encrypted Password: " + retString);
            // The JVM exits after the first converted value, so later arguments are never
            // processed.
            System.exit(0);
          } else {
            HtmUtils.usage();
          }
        } else if (args[i].startsWith(DecryptChoice)) {
          if (args.length > i + 1) {
            String value = args[++i];
            retString = HtmUtils.decryptUnicodePassword(value);
            System.out.println("Decrypted Password: " + retString);
            System.exit(0);
          } else {
            HtmUtils.usage();
          }
        } else {
          HtmUtils.usage();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

  }


}
