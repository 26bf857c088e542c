package com.brinera.hbr.common;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Properties;

public class PropertyUtil extends Properties {
  /**
   * Hexadecimal character array.
   */
  private static char[] hexDigit = {
                                     '0', '1', '2', '3', '4', '5', '6', '7',
                                     '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

  /**
   * PropertyUtil constructor.
   */
  public PropertyUtil() {
    super();
  }

  /**
   * PropertyUtil constructor.
   *
   * @param p Properties
   */
  public PropertyUtil(Properties p) {super(p);}

  /**
   * Load and read properties from a properties file located in the
   * root of the class path.
   *
   * @param customPropFileName Name of the properties resource to read.
   * @throws Exception
   */

  public void readFromClassPath(String customPropFileName) throws
                    Exception {
    String path = "/" + customPropFileName;

    InputStream in = null;
    try {
      in = this.getClass().getResourceAsStream(path);
      this.load(in);
    } catch (Exception e) {
      throw new com.brinera.hbr.excp.ResourceException("UTIL001", 
                                                        new String[] { customPropFileName }, 
                                                        com.brinera.hbr.excp.ExceptionSeverity.WARNING, 
                                                        e);
    } finally {
      if (in != null) {
        in.close();
      }
    }
  }

  /**
   * Read from the property directory.
   *
   * @see com.brinera.hbr.common.ConfigurationManager
   * @param propQual     The logical qualifier (e.g. 'Project Name') to prepend to the full file path.
   * @param propFileName The name of the property file.
   * @throws Exception The IO exceptions which may be thrown.
   */
  
  public void readFromPropertyDir(String propQual, String propFileName)
                                 throws Exception {
    String path =
    FileUtils.getAbsolutePath(propQual + com.brinera.hbr.common.ConfigurationManager.fileSeparator + propFileName);

    read(path);
  }

  /**
   * Read properties from the given file.
   *
   * @param path The path of the file to read.
   * @throws Exception The IO exceptions which may be thrown.
   */
  
  public void read(String path) throws Exception {
    InputStream in = null;
    try {
      in = new FileInputStream(path);
      this.load(in);
    } catch (Exception e) {
      throw new com.brinera.hbr.excp.ResourceException("UTIL005", 
                                                        new String[] {path}, 
                                                        com.brinera.hbr.excp.ExceptionSeverity.WARNING, 
                                                        e);
    } finally {
      if (in != null) {
        in.close();
      }
    }
  }

  /**
   * Write the property file to the property directory.
   *
   * @see com.brinera.hbr.common.ConfigurationManager
   * @param propQual       The logical qualifier (e.g. 'Project Name') to prepend to the full file path.
   * @param propFileName The name of the property file.
   * @throws Exception   The IO exceptions which may be thrown.
   */

  public void writeToPropertyDir(String propQual, String propFileName)
                                 throws Exception {
    String path = 
      FileUtils.getAbsolutePath(propQual + com.brinera.hbr.common.ConfigurationManager.fileSeparator + propFileName);

    write(path);
  }

  /**
   * Write out the properties of this PropertyUtil object.  If the file already exists, it is rewritten.
   *
   * @param path        The path of the file to write.
   * @throws Exception The IO exceptions which may be thrown.
   */
  public void write(String path) throws Exception {
    OutputStream out = null;
    try {
      out = new FileOutputStream(path);
      this.save(out);
    } catch (Exception e) {
      throw new com.brinera.hbr.excp.ResourceException("UTIL009", 
                                                        new String[] {path}, 
                                                        com.brinera.hbr.excp.ExceptionSeverity.WARNING, 
                                                        e);
    } finally {
      if (out != null) {
        out.close();
      }
    }
  }

  /**
   * Return a String property.
   *
   * @param key The key with which to grab the property.
   * @throws Exception
   * @return    The property matching the passed in key.
   */

  public String getString(String key) throws Exception {
    return this.getProperty(key);
  }

  /**
   * Return a boolean property.
   *
   * @param key The key with which to grab the property.
   * @throws Exception
   * @return    The property matching the passed in key.
   */

  public boolean getBoolean(String key) throws Exception {
    try {
      return (Boolean.valueOf(this.getProperty(key))).booleanValue();
    } catch(Exception e) {
      throw new com.brinera.hbr.excp.ResourceException("UTIL006", 
                                                        new String[] {key}, 
                                                        com.brinera.hbr.excp.ExceptionSeverity.WARNING, 
                                                        e);
    }
  }

  /**
   * Return an int property.
   *
   * @param key The key with which to grab the property.
   * @throws Exception
   * @return    The property matching the passed in key.
   */

  public int getInt(String key) throws Exception {
    try {
      return Integer.parseInt(this.getProperty(key));
    } catch (Exception e) {
      throw new com.brinera.hbr.excp.ResourceException("UTIL007", 
                                                        new String[] {key}, 
                                                        com.brinera.hbr.excp.ExceptionSeverity.WARNING, 
                                                        e);
    }
  }

  /**
   * Put a property.
   *
   * @param  key The key to put.
   * @param  val The value to put.
   * @throws Exception
   */

  public void putStringRequired(String key, String val) throws Exception {
    if (val == null) {
      throw new com.brinera.hbr.excp.ResourceException("UTIL008", 
                                                        new String[] {key});
    } else {
      this.put(key, val);
    }
  }

  /**
   * Put a property.
   *
   * @param  key  The key to put.
   * @param  val The value to put.
   * @throws Exception
   */

  public void putInt(String key, int val) throws Exception {
    this.put(key, Integer.toString(val));
  }

  /**
   * Put a property.
   *
   * @param  key  The key to put.
   * @param  val The value to put.
   * @throws Exception
   */
  public void putBoolean(String key, boolean val) throws Exception {
    this.put(key, (Boolean.valueOf(val)).toString());
  }

  /**
   * Save the properties
   *
   * @param out An OutputStream.
   */

  private synchronized void save(OutputStream out) {
    String         lineSeparator = com.brinera.hbr.common.ConfigurationManager.lineSeparator;
    OutputStream   localizedOutputStream;
    PrintWriter    printwriter;
    boolean        isLocalized;

    localizedOutputStream = out;
    printwriter = new PrintWriter(localizedOutputStream, false);
    isLocalized = localizedOutputStream != out;

    for (Enumeration enumeration = keys(); enumeration.hasMoreElements(); ) {
      boolean beginning = false;
      String key = (String)enumeration.nextElement();
      printwriter.print(key);
      printwriter.write('=');
      String value = (String)this.get(key);

      for (int j = 0, length = value.length(); j < length; j++) {
        char ch = value.charAt(j);

        switch (ch) {
          case '\\':
                printwriter.write('\\');
                printwriter.write('\\');
                break;
          case '\n':
                printwriter.write('\\');
                printwriter.write('n');
                break;
          case '\r':
                printwriter.write('\\');
                printwriter.write('r');
                break;
          case '\t':
                printwriter.write('\\');
                printwriter.write('t');
                break;
          default:

                if (((ch < ' ') || (ch >= 127) || (beginning && (ch == ' ')))) {
                  if ((ch > 0xFF) && isLocalized) {
                    printwriter.write(ch);
                  } else {
                    printwriter.write('\\');
                    printwriter.write('u');
                    printwriter.write(toHex((ch >> 12) & 0xF));
                    printwriter.write(toHex((ch >> 8) & 0xF));
                    printwriter.write(toHex((ch >> 4) & 0xF));
                    printwriter.write(toHex((ch >> 0) & 0xF));
                  }
                } else {
                  printwriter.write(ch);
                }
        }

        beginning = false;
      }

      printwriter.write(lineSeparator);
    }
    printwriter.flush();
  }

  /**
   * Convert a nibble to its hex digit.
   *
   * @param nibble The value to convert.
   */
  private static char toHex(int nibble) {
    return hexDigit[(nibble & 0xF)];
  }

  /**
   * Escape backslashes, tabs, line breaks and characters from 127 up, as save does.
   *
   * @param  data     A String.
   * @return      A string with those characters replaced with escape sequences.
   */
   private static String replaceSlash(String data) {
      StringBuffer buffer = new StringBuffer();
      int i = 0;

      for (int j = data.length(); i < j; i++) {
         switch (data.charAt(i)) {
            case '\\':
                buffer.append('\\');
                buffer.append('\\');
                break;
            case '\n':
                buffer.append('\\');
                buffer.append('n');
                break;
            case '\r':
                buffer.append('\\');
                buffer.append('r');
                break;
            case '\t':
                buffer.append('\\');
                buffer.append('t');
                break;
            default:
                if (data.charAt(i) >= 127) {
                    buffer.append('\\');
                    buffer.append('u');
                    for (int shift = 12; shift >= 0; shift -= 4)
                        buffer.append(toHex(data.charAt(i) >> shift));
                } else
                    buffer.append(data.charAt(i));
      }
   }

   return buffer.toString();
  }

  public static void updateSavePropFile(String tpPropFile, String javaPropFile, Properties prop) throws IOException {
     String         text = null;
     String         arg[] = null;
     String         propVal = null;
     BufferedReader br = new BufferedReader(new FileReader(tpPropFile));
     PrintWriter    pw = new PrintWriter(new BufferedWriter(new FileWriter(javaPropFile, false)));

     try {
         for (; (text = br.readLine()) != null; ) {                       //Parse the source property file.
            if (text.trim().length() == 0) {                              //If the line is blank, write it as it is in the target property file.
                pw.println();
            } else {
               String line = text.trim();
               char firstLetter = line.charAt(0);
               if (line.startsWith("#") || line.startsWith("!") ||
                   firstLetter == 9 || firstLetter == 10 ||
                   firstLetter == 13) {
                   pw.println(line);
               } else {
                   arg = com.brinera.hbr.common.Util.split(line, "=", 2);
                   propVal = (String) prop.get(arg[0].trim());
                   if (propVal != null && propVal.length() > 0) {
                      propVal = replaceSlash(propVal); //Escape special characters as the property file format expects.
                      line = arg[0] + "=" + propVal;                           //Construct the line
                      pw.println(line);                                      //Save it in the target file
                   } else {
                      pw.println(line);                                      //Just write this line as it is when the value is blank.
                   }
               }
            }
         }
      } finally {
         br.close();
         pw.close();
      }
      return;
  }

}
