package com.brinera.hbr.common;

import com.brinera.hbr.beans.AdminBean;
import com.brinera.hbr.cache.CacheUtils;
import com.brinera.hbr.excp.ExceptionAdapter;

import java.io.File;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.PropertyConfigurator;

/**
 * Server settings, run mode and localized texts. All members are static.
 * The server properties come from HBR_HOME/HBRServer.properties, or from the classpath.
 * A message or label without a text in its bundle comes back as its code followed by its inserts.
 */
public class ConfigurationManager
{
  public static final String lineSeparator = System.getProperty("line.separator");
  public static final String fileSeparator = File.separator;
  /** Name of the server configuration file under HBR_HOME (and at the classpath root). */
  public static final String serverConfigFile = "HBRServer.properties";

  /** JDBC driver classes for HBR.dbtype 1 to 5. */
  public static final String SQLServerDriver = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
  public static final String OracleDriver = "oracle.jdbc.OracleDriver";
  public static final String DB2Driver = "com.ibm.db2.jcc.DB2Driver";
  public static final String AccessDriver = "sun.jdbc.odbc.JdbcOdbcDriver";
  public static final String MySQLDriver = "com.mysql.cj.jdbc.Driver";

  /** Suffix of the display name of internal admin users. */
  public static final String easInternalUserName = "";

  /** 0 = server, 1 = offline/embedded, 2 = embedded thin API (reads as online). */
  public static int HBR_MODE = 0;

  /** Pool of the configured repository; set on load, and reassigned by callers that switch pools. */
  public static String defaultPoolName = null;

  private static final String MESSAGES = "com.brinera.hbr.common.HBRMessages";
  private static final String LABELS = "com.brinera.hbr.common.HBRLabels";
  private static final String SALFS = "com.brinera.hbr.common.HBRSALFunctions";

  private static final String[] DB_KEYS = { "HBR.dbtype", "HBR.url", "HBR.driverclass", "HBR.user",
                                            "HBR.password", "HBR.catalog", "maxconn", "timeout" };

  private static final HBRLogger logger = HBRLogger.getLogger(ConfigurationManager.class.getName());
  private static final Properties serverProps = new Properties();
  private static final ConcurrentHashMap<String, Object> bundles = new ConcurrentHashMap<String, Object>();
  private static boolean loaded = false;
  private static boolean offline = false;
  private static String hbrAppName = "HBRAPP";

  private ConfigurationManager() {}

  /**
   * Loads the server properties once: from the classpath root when loadFromClasspath, else
   * from HBR_HOME. A failed load is logged and retried by the next call.
   */
  public static synchronized void initServer(boolean loadFromClasspath)
  {
    if (loaded) {
      return;
    }
    PropertyUtil p = new PropertyUtil();
    try {
      if (loadFromClasspath) {
        p.readFromClassPath(serverConfigFile);
      } else {
        p.readFromPropertyDir(System.getProperty("HBR_HOME"), serverConfigFile);
      }
    } catch (Exception e) {
      logger.logWarnMsg(e);
      return;
    }
    serverProps.clear();
    serverProps.putAll(p);
    for (Enumeration e = p.propertyNames(); e.hasMoreElements(); ) {
      if (((String) e.nextElement()).startsWith("log4j.")) {
        PropertyConfigurator.configure(p);
        break;
      }
    }
    String app = p.getProperty("HBR_APP_NAME");
    if (app != null && app.length() > 0) {
      hbrAppName = app;
    }
    defaultPoolName = getPoolName(p);
    loaded = true;
  }

  /** Client side: makes the default-locale label bundle ready. */
  public static void initClient(boolean loadFromClasspath)
  {
    bundle(LABELS, Locale.getDefault());
  }

  /** Switches to offline mode and loads the server properties as initServer does. */
  public static void initOffline(boolean loadFromClasspath)
  {
    offline = true;
    initServer(loadFromClasspath);
  }

  /** True after initOffline, except while HBR_MODE is 2. */
  public static boolean isOffline()
  {
    return offline && HBR_MODE != 2;
  }

  public static void setHBR_MODE(int mode)
  {
    HBR_MODE = mode;
  }

  /** The loaded server properties; empty (never null) before a load. */
  public static Properties getServerConfigProps()
  {
    return serverProps;
  }

  /** Reads HBR_HOME/HBRServer.properties afresh. */
  public static Properties getServerProperties()
  {
    return getServerProperties(System.getProperty("HBR_HOME"), serverConfigFile);
  }

  /** Reads dir/file; a failure is thrown as ExceptionAdapter. */
  public static Properties getServerProperties(String dir, String file)
  {
    PropertyUtil p = new PropertyUtil();
    try {
      p.readFromPropertyDir(dir, file);
    } catch (Exception e) {
      throw new ExceptionAdapter(e);
    }
    return p;
  }

  /** A copy of props without the repository connection keys. */
  public static Properties removeDBProperties(Properties props)
  {
    Properties copy = new Properties();
    for (Enumeration e = props.propertyNames(); e.hasMoreElements(); ) {
      String key = (String) e.nextElement();
      copy.setProperty(key, props.getProperty(key));
    }
    for (int i = 0; i < DB_KEYS.length; i++) {
      copy.remove(DB_KEYS[i]);
    }
    return copy;
  }

  public static String getDefaultPoolName()
  {
    return defaultPoolName;
  }

  /** Pool name of a repository: "user@url" from HBR.user and HBR.url. */
  public static String getPoolName(Properties dbProps)
  {
    return dbProps.getProperty("HBR.user", "") + "@" + dbProps.getProperty("HBR.url", "");
  }

  /** Connection bean of the configured repository. */
  public static AdminBean getAdminBean()
  {
    return Util.createAdminBean(serverProps);
  }

  /** HBR_CONNECTION_VALIDATE_TIME in ms; -1 (never) when absent or not a number. */
  public static long getConValidCheckInterval()
  {
    try {
      return Long.parseLong(serverProps.getProperty("HBR_CONNECTION_VALIDATE_TIME", "-1").trim());
    } catch (NumberFormatException e) {
      return -1;
    }
  }

  /** HBR_IDENTITY_IS_CASESENSITIVE, default false. */
  public static boolean isCaseSensitive()
  {
    return Boolean.valueOf(serverProps.getProperty("HBR_IDENTITY_IS_CASESENSITIVE", "false").trim()).booleanValue();
  }

  public static String getHBRAppName()
  {
    return hbrAppName;
  }

  public static void setHBRAppName(String appName)
  {
    hbrAppName = appName;
  }

  /** Classpath resource, or null. */
  public static URL findURL(String resource)
  {
    return CacheUtils.findURL(resource);
  }

  /** Message for code with inserts (args may be null) in the default locale. */
  public static String getResource(String code, Object[] args)
  {
    return getResource(code, args, null);
  }

  /** Message for code: a Locale selects the locale, any other non-null value is the one insert. */
  public static String getResource(String code, Object localeOrArg)
  {
    if (localeOrArg == null || localeOrArg instanceof Locale) {
      return getResource(code, null, (Locale) localeOrArg);
    }
    return getResource(code, new Object[] { localeOrArg }, null);
  }

  public static String getResource(String code, Object[] args, Locale locale)
  {
    return text(MESSAGES, code, args, locale);
  }

  public static String getLabel(String key, Locale locale)
  {
    return text(LABELS, key, null, locale);
  }

  public static String getLabel(String key, Object[] args, Locale locale)
  {
    return text(LABELS, key, args, locale);
  }

  /** Function-store text for key, or the key itself. */
  public static String getSALFSResource(String key, Locale locale)
  {
    return text(SALFS, key, null, locale);
  }

  /** Bundle text formatted with args; without a text, the key followed by ": " and the args. */
  private static String text(String bundleName, String key, Object[] args, Locale locale)
  {
    if (locale == null) {
      locale = Locale.getDefault();
    }
    String text = null;
    ResourceBundle rb = key == null ? null : bundle(bundleName, locale);
    if (rb != null) {
      try {
        text = rb.getString(key);
      } catch (MissingResourceException e) {
        text = null;
      }
    }
    if (text != null) {
      return (args == null || args.length == 0) ? text : new MessageFormat(text, locale).format(args);
    }
    StringBuffer sb = new StringBuffer(String.valueOf(key));
    if (args != null && args.length > 0) {
      sb.append(": ");
      for (int i = 0; i < args.length; i++) {
        if (i > 0) {
          sb.append(", ");
        }
        sb.append(args[i]);
      }
    }
    return sb.toString();
  }

  /** The bundle for the locale, or null; absence is remembered. */
  private static ResourceBundle bundle(String name, Locale locale)
  {
    String id = name + "_" + locale;
    Object b = bundles.get(id);
    if (b == null) {
      try {
        b = ResourceBundle.getBundle(name, locale);
      } catch (MissingResourceException e) {
        b = Boolean.FALSE;
      }
      bundles.put(id, b);
    }
    return b instanceof ResourceBundle ? (ResourceBundle) b : null;
  }
}
