/*
 * Maps one row of the LocaleString table, which holds the text of a string ID in one locale.
 * Columns fixes the column order that readDB reads, and UpdateColumns fixes the order that
 * updateDB binds. The key vectors record StringID as the primary key and the pair StringID plus
 * Locale as unique. Instances are filled from a row by readDB or through the constructor and
 * setters, then written with updateDB.
 */
package com.brinera.hbr.db.ver40;

import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.db.DBColumn;
import com.brinera.hbr.excp.ConfigurationException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class ODBLocaleString extends ODBTable {

  public static final String tableName = "LocaleString";
  public static final String StringIDColumn = "StringID";
  public static final String LocaleColumn = "Locale";
  public static final String ValueColumn = "Value";
  public static final String procName = "AddLocaleStr";

  private static final String CLASS_NAME = ODBLocaleString.class.getName();
  private static final HBRLogger logger = HBRLogger.getLogger(CLASS_NAME);
  /**
   * The order must match readDB (StringID, Locale, Value), because rows are read by position.
   */
  public static final DBColumn[] Columns =
    {
    new DBColumn(StringIDColumn, "INTEGER", false, true),
    new DBColumn(LocaleColumn, "VARCHAR", 10, false),
    new DBColumn(ValueColumn, "VARCHAR", 255, true)
  };

  /**
   * Same order as the two parameters that updateDB binds.
   */
  public static final String[] UpdateColumns =
      {
      LocaleColumn, ValueColumn};

  public static Vector primaryKeys = new Vector();
  static {
    primaryKeys.addElement(new String[] {StringIDColumn});
  }

  public static Vector uniqueKeys = new Vector();
  static {
      // One value per string per locale: a StringID may recur across locales but not twice within
      // one.
      uniqueKeys.addElement(new String[] {StringIDColumn, LocaleColumn});
  }

  private int stringID;
  private String locale;
  private String value;

  //**********************************************************************
  public ODBLocaleString(String poolName)
      throws ConfigurationException {
    super (poolName);
  }

  //**********************************************************************
  public ODBLocaleString(String poolName, String locale, String value)
      throws ConfigurationException {
    super (poolName);

    // stringID stays 0 until setStringID or readDB sets it.
    this.locale = locale;
    this.value = value;
  }

  //**********************************************************************
  public int getStringID() {
    return stringID;
  }

  //**********************************************************************
  public String getLocale() {
    return locale;
  }

  //**********************************************************************
  public String getValue() {
    return value;
  }

  //**********************************************************************
  // setters
  public void setStringID(int stringID0)  {
    stringID = stringID0;
  }

  //**********************************************************************
  public void setLocale(String locale0) {
    locale = locale0;
  }

  //**********************************************************************
  public void setValue(String value0) {
    value = value0;
  }

  //**********************************************************************
  protected void readDB(ResultSet rs, int m) throws SQLException {

    // m is the index of the first column; with m = 1 the three fields come from columns 1, 2 and
    // 3.
    stringID = rs.getInt(m++);
    locale = rs.getString(m++);
    value = rs.getString(m++);

  }
  //*********************************************************************
  protected void updateDB(PreparedStatement pstmt, int m) throws SQLException {
    // Binds only locale and value, at m and m + 1, then executes at once, so any other parameters
    // of the prepared statement must already be set by the caller.
    pstmt.setString(m++, locale);
    pstmt.setString(m++, value);

    pstmt.executeUpdate();

  }

  //**********************************************************************
  public String toString() {
    return "String ID = " + stringID + "," +
        LocaleColumn + " = " + locale + "," +
        ValueColumn + " = " + value + "\n";
  }

  //**********************************************************************

}
