/*
 * Maps JDBC rows onto objects' public fields by reflection and binds those fields back as
 * statement parameters, converting between column types and field types with fallbacks. Column
 * arrays from getFieldsFromResultSet or lookupFields give Field arrays aligned by index, which
 * createObject and the setFieldValue overloads use to fill new objects, while setBind runs the
 * reverse way for one field at a time. The static writeBytesMode is set on the first byte array
 * bind and then governs every later byte array bind in the JVM. The rest are stand-alone helpers:
 * recursive toString formatting, null-tolerant string matching, Java serialization to and from
 * bytes, and cloning through a public clone method.
 */
package com.brinera.hbr.cache;

import com.brinera.hbr.common.Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** 
Utility Functions used when processing cache files.
*/
public final class CacheUtils
{
  /**
   * The class's own loader is asked first and the system loader only if that finds nothing; null
   * is returned when neither has the resource.
   */
  public static URL findURL(String resourceName)
  {
    URL url = null;
    
    ClassLoader loader = CacheUtils.class.getClassLoader();
    if (loader != null) {
        url = loader.getResource(resourceName);
    }
    if (url == null) {
        url = ClassLoader.getSystemResource(resourceName);
    }

    return url;
  }
  
  /**
   * JDBC column indexes start at 1, so metadata column i+1 fills array slot i; a null result set
   * or null metadata leaves columns null, which gives an empty Field array.
   */
  public static Field[] getFieldsFromResultSet(Class clazz, ResultSet rs) throws SQLException
  {
      Object[] columns = null;
      ResultSetMetaData metaData;
      if((rs != null) && ((metaData = rs.getMetaData()) != null))
      {
          int len = metaData.getColumnCount();
          columns = new String[len];
          for(int i = 0;i < len;i++)
          {
              columns[i] = metaData.getColumnName(i+1);
          }
      }
      return getFieldsFromResultSet(clazz, columns);
  }

  /**
   * Only public fields, inherited ones included, are candidates because Class.getFields is used.
   */
  public static Field[] getFieldsFromResultSet(Class clazz, Object[] columns)
  {
      if(columns == null)
      {
          return new Field[0];
      }

      Field[] fields = clazz.getFields();
      return getFieldsFromResultSet(fields, columns);
  }
    
  /**
   * The result is aligned with columns by index and matching ignores case, with the first matching
   * field winning; a column with no field leaves null in its slot, so columns {"ID","extra"}
   * against fields id and name give {id, null}. Columns must be non-null here; the Class overload
   * handles null.
   */
  public static Field[] getFieldsFromResultSet(Field[] fields, Object[] columns)
  {
      Field[] rc = new Field[columns.length];
      
      for(int i = 0;i < columns.length;i++)
      {
          String col = columns[i].toString();
          rc[i] = null;
          
          for(int r = 0;r < fields.length;r++)
          {
              if(col.equalsIgnoreCase(fields[r].getName()))
              {
                  rc[i] = fields[r];
                  break;
              }
          }
      }
      
      return rc;      
  }
  
  /**
   * Returns null for a null class or when no public field has exactly this name, since getField
   * matches case-sensitively.
   */
  public static Field getFieldFromColumnName(Class objClass, String fieldName)
  {
      if(objClass == null){ return null;}
      
      try
      {
        return objClass.getField(fieldName);
      }catch(NoSuchFieldException err){ }
      
      return null;
  }
  
  /**
   * Quietly does nothing when obj or val is null, when no public field is named prop, or when the
   * value cannot be stored.
   */
  public static void setProperty(Object obj, String prop, Object val)
  {
      if((obj == null) || (val == null)){ return; }
      Field field = getFieldFromColumnName(obj.getClass(), prop);
      if(field == null){ return; }
      
      try
      {
        CacheUtils.setFieldValue(obj, field, val);
      }catch(Exception err){ }
  }
  
  /**
   * Returns the same array unchanged; createObject and lookupFields take their public field lists
   * through here.
   */
  public static Field[] getAvailableFields(Field[] fields)
  {
      return fields;
  }
  
  /**
   * The class needs a public no-argument constructor, and vals must be index-aligned with fields
   * and at least as long; a null fields array means every public field in declaration order. Null
   * values are skipped by setFieldValue, so those fields keep their defaults, and any failure
   * prints a trace and returns null.
   */
  public static Object createObject(Class clazz, Field[] fields, Object[] vals)
  {
      Object obj = null;
      try
      {
          obj = clazz.newInstance();
          if(fields == null)
          {
              fields = getAvailableFields(clazz.getFields());
          }
          
          for(int i = 0;i < fields.length;i++)
          {
              CacheUtils.setFieldValue(obj, fields[i], vals[i]);   
          }
      }catch(Exception err)
      {
          err.printStackTrace();
          obj = null;
      }
      
      return obj;
  }
      
  // -1 = not yet known, 0 = driver accepts setBytes, 1 = bytes are written as CLOB strings
  private static int writeBytesMode = -1;
  /**
   * Binds one field of obj to 1-based parameter col by the field's exact declared type; returns
   * true once bound and false for a null field or when the read or bind throws
   * IllegalAccessException or SQLException.
   */
  public static boolean setBind(PreparedStatement stmt, Object obj, Field field, int col)
  {
      if(field == null){ return false; }
      try
      {    
          Class fieldType  = field.getType();
          // A null String binds SQL NULL through setString with null.
          if(fieldType == String.class)
          { 
              Object val = field.get(obj);
              if(val != null)
              {  
                  stmt.setString(col, val.toString());  
              }else
              {
                  stmt.setString(col, null);  
              }
          }else 
          if(fieldType == Integer.TYPE)
          { stmt.setInt(col, field.getInt(obj)); }
          else
          if(fieldType == Boolean.TYPE)
          { stmt.setBoolean(col, field.getBoolean(obj)); }
          else
          if(fieldType == Double.TYPE)
          { stmt.setDouble(col, field.getDouble(obj));  }
          else
          if(fieldType == Float.TYPE)
          { stmt.setFloat(col, field.getFloat(obj)); }
          else
          if(fieldType == Short.TYPE)
          { stmt.setShort(col, field.getShort(obj)); }
          else
          if(fieldType == Long.TYPE)
          { stmt.setLong(col, field.getLong(obj)); }
          else
          if(fieldType == Byte.TYPE)
          { stmt.setByte(col, field.getByte(obj)); }
          else 
          if(fieldType == Timestamp.class)
          { 
              Timestamp val = (Timestamp)field.get(obj);
              if(val != null)
              {
                stmt.setTimestamp(col, val);
              }else
              {
                stmt.setTimestamp(col, null);
              }
          }
          else 
          if(fieldType == Date.class)
          {
              Date val = (Date)field.get(obj);
              if(val != null)
              {
                stmt.setDate(col, val);
              }else
              {
                stmt.setDate(col, null);
              }
          }else
          if(fieldType == java.util.Date.class)
          {
              java.util.Date val = (java.util.Date)field.get(obj);
              if(val != null)
              {
                // A java.util.Date is bound as a Timestamp with the same millisecond value, so the
                // time of day is kept.
                stmt.setTimestamp(col, new Timestamp(val.getTime()));
              }else
              {
                stmt.setTimestamp(col, null);
              }
          }else
          if(fieldType == byte[].class)
          {
              byte[] arr = (byte[])field.get(obj);
            
              // Mode 0: this driver has already accepted setBytes.
              if(writeBytesMode == 0)
              {
                  stmt.setBytes(col, arr);
              }else 
              if(writeBytesMode == 1)
              {
                  ByteArrayInputStream bais = new ByteArrayInputStream(arr);
                  // Mode 1: the driver refused setBytes earlier, so the bytes go in as a string
                  // built by Util.getCLOBString.
                  stmt.setString(col, Util.getCLOBString(arr));
              }else
              if(writeBytesMode == -1)
              {
                  // First byte array bind probes the driver: success fixes mode 0 and an
                  // SQLException fixes mode 1 for all later calls, across every statement and
                  // connection, since the field is static.
                  try
                  {
                      stmt.setBytes(col, arr);
                      writeBytesMode = 0;
                  }catch(SQLException err)
                  {
                      ByteArrayInputStream bais = new ByteArrayInputStream(arr);
                      stmt.setString(col, Util.getCLOBString(arr));
                      writeBytesMode = 1;
                  }
              }
          } else
          {
              // Any other type goes to setObject, leaving the conversion to the driver.
              stmt.setObject(col, field.get(obj));
          }
          return true;
      }catch(java.lang.IllegalAccessException err)
      {
          err.printStackTrace();
      }catch(java.sql.SQLException err)
      {
          err.printStackTrace();
      }
      return false;
  }
  
  /**
   * Reads 1-based column col into the field by its declared type; a null obj or rs or a col below
   * 0 throws IllegalArgumentException, while a null field does nothing.
   */
  public static void setFieldValue(Object obj, Field field, ResultSet rs, int col) throws SQLException,IllegalAccessException
  {
      if((obj == null) || (rs == null) || (col < 0)){ throw new IllegalArgumentException(); }
      if(field == null){ return; }
      
      Class fieldType  = field.getType();
      
      if(fieldType == String.class)
      { field.set(obj, rs.getString(col));   }
      else
      if(fieldType == Integer.TYPE)
      { field.setInt(obj, rs.getInt(col)); }
      else
      if(fieldType == Boolean.TYPE)
      { field.setBoolean(obj, rs.getInt(col) != 0); }
      else
      if(fieldType == byte[].class)
      { field.set(obj, CacheUtils.getBytes(rs,col)); }
      else 
      if(fieldType == Timestamp.class)
      { field.set(obj, rs.getTimestamp(col)); }
      else
      if(fieldType == Double.TYPE)
      { field.setDouble(obj, rs.getDouble(col));  }
      else
      if(fieldType == Float.TYPE)
      { field.setFloat(obj, rs.getFloat(col)); }
      else
      if(fieldType == Short.TYPE)
      { field.setShort(obj, rs.getShort(col)); }
      else
      if(fieldType == Long.TYPE)
      { 
          // When the driver will not return a long and the column is TIMESTAMP or DATE, the epoch
          // milliseconds are stored instead, with SQL NULL stored as 0; every other column type
          // rethrows the original error.
          try
          {
             field.setLong(obj, rs.getLong(col)); 
          }catch(SQLException err)
          {
             int type = rs.getMetaData().getColumnType(col);
             if((type != Types.TIMESTAMP) && (type != Types.DATE)){ throw err; }
             
             if(type == Types.TIMESTAMP)
             {
                Timestamp val = rs.getTimestamp(col);
                if(val != null)
                {
                    field.setLong(obj, val.getTime());
                }else
                {
                    field.setLong(obj, 0);
                }
             } else
             if(type == Types.DATE)
             {
                Date val = rs.getDate(col);
                if(val != null)
                {
                    field.setLong(obj, val.getTime());
                }else
                {
                    field.setLong(obj, 0);
                }                 
             }
          }
      }
      else
      if(fieldType == Byte.TYPE)
      { field.setByte(obj, rs.getByte(col));  }
      else
      if(fieldType == Date.class)
      {  field.set(obj, rs.getDate(col));  }
      else
      if(fieldType == java.util.Date.class)
      { field.set(obj, rs.getTimestamp(col)); }
      else
      { setFieldValue(obj, field, rs.getObject(col)); }
  }
  
  /**
   * Picks the read by the column's SQL type: BLOB and CLOB read their whole content and every
   * other type uses getBytes.
   */
  public static byte[] getBytes(ResultSet rs,int col) throws SQLException
  {
      int type = rs.getMetaData().getColumnType(col);
      
      if(type  == Types.BLOB)
      {
        Blob blob = rs.getBlob(col);
        if(blob != null)
        {
            // Blob positions start at 1 and the length is cast to int, so the whole blob is read
            // as a single array. A null blob falls through to getBytes below.
            return blob.getBytes(1, (int)blob.length());
        }
      }else 
      if(type == Types.CLOB)
      {
        Clob clob = rs.getClob(col);
        if(clob != null)
        {
            try
            {
                // A null clob returns null, and an IOException while reading is printed and also
                // gives null.
                return Util.getBytesFromCLOB(clob);
            }catch(java.io.IOException err)
            {
                err.printStackTrace();
                return null;
            }
        }else
        {
            return null;
        }
      }
      
      return rs.getBytes(col);
  }
  
  /**
   * Tries Boolean, then Long, then Integer, then the value's string, moving on each time Field.set
   * rejects the wrapper type; IllegalAccessException from the last attempt propagates. Integer 5
   * into a long field: Boolean is rejected and Long 5 is stored. Into a String field all three
   * wrappers are rejected, so "5" is stored. A Double 2.7 into a float field is stored as 2.0,
   * because the Long step wins by widening.
   */
  public static void setNumberFieldValue(Object obj, Field field, Object val) throws IllegalAccessException
  {
      try
      {
          field.set(obj,((Number)val).intValue() == 0 ? Boolean.FALSE : Boolean.TRUE);    
      }catch(IllegalArgumentException err)
      {
          try
          {
            field.set(obj, new Long(((Number)val).longValue()));    
          }catch(IllegalArgumentException err2)
          {
              try
              {
                field.set(obj, new Integer(((Number)val).intValue()));    
              }catch(IllegalArgumentException err3)
              {
                 field.set(obj, val.toString());
              }
          }
      }
  }
  
  /**
   * Null obj, field or val does nothing, so an SQL NULL leaves the field at its current value. A
   * direct set is tried first and conversions run only on a type mismatch; if a conversion fails,
   * the original exception is printed and rethrown, and a mismatched value of any type not listed
   * below is left unset with no error.
   */
  public static void setFieldValue(Object obj, Field field, Object val) throws IllegalAccessException
  {
      if((obj == null) || (field == null) || (val == null)){ return; }        
      
      try
      {
          field.set(obj, val);
      }catch(IllegalArgumentException err)
      {
          if(val instanceof Number)
          {
              try
              {
                  setNumberFieldValue(obj, field, val);
              }catch(Exception err2)
              {
                  System.err.println("Unable to convert Object: [" + val.getClass()+"]["+val + "] to type: " + field.getType());
                  throw err;
              }
          } else
          if(val instanceof byte[])
          {
              try
              {
                // Byte arrays become a String decoded with the platform default charset.
                field.set(obj, new String((byte[]) val));
              }catch(Exception err2)
              {
                  System.err.println("Unable to convert Object: [" + val.getClass()+"]["+val + "] to type: " + field.getType());
                  throw err;
              }
          } else
          if(val instanceof java.sql.Timestamp)
          {
              try
              {
                  // Timestamps and both Date types are reduced to epoch milliseconds and then go
                  // through the number cascade, so they can fill long fields.
                  setNumberFieldValue(obj, field, new Long(((java.sql.Timestamp)val).getTime()));    
              }catch(Exception err2)
              {
                  System.err.println("Unable to convert Object: [" + val.getClass()+"]["+val + "] to type: " + field.getType());
                  throw err;
              }
          } else
          if(val instanceof java.sql.Date)
          {
              try
              {
                  setNumberFieldValue(obj, field, new Long(((java.sql.Date)val).getTime()));    
              }catch(Exception err2)
              {
                  System.err.println("Unable to convert Object: [" + val.getClass()+"]["+val + "] to type: " + field.getType());
                  throw err;
              }
          } else
            if(val instanceof java.util.Date)
            {
                try
                {
                  setNumberFieldValue(obj, field, new Long(((java.util.Date)val).getTime()));    
                }catch(Exception err2)
                {
                    System.err.println("Unable to convert Object: [" + val.getClass()+"]["+val + "] to type: " + field.getType());
                    throw err;
                }
            }
      }
  }
  

  /**
   * Removes in place, through the iterator, every element for which filter.matches returns false,
   * so the list must support iterator removal; a null list or filter changes nothing.
   */
  public static void filterList(List list, Filter filter)
  {
    if ((list == null) || (filter == null)) {
      return;
    }
    
    Iterator iter = list.iterator();
    while(iter.hasNext())
    {
        if(!filter.matches(iter.next())) 
          {
              iter.remove();
          }
    }
  }
  
  /**
   * Null-safe equality: the same reference or both null give true, exactly one null gives false,
   * otherwise equals decides.
   */
  public static boolean equals(Object o1, Object o2){ return (o1 == o2) ? true : (o1 == null) || (o2 == null) ? false : o1.equals(o2); }
  
  /**
   * Dispatches on runtime type, returning null for null. List is tested before Collection so lists
   * use the List overload, Map is checked on its own because it is not a Collection, and primitive
   * arrays other than int[] fall through to their default toString.
   */
  public static String toString(Object element)
  {
      String rc = null;
      if(element != null)
      {
          if(element instanceof Object[])
          {
              rc = toString((Object[])element);
          } else
          if(element instanceof int[])
          {
              rc = toString((int[])element);      
          } else
          if(element instanceof List)
          {
              rc = toString((List)element);      
          } else
          if(element instanceof Map)
          {
              rc = toString((Map)element);      
          } else
          if(element instanceof Collection)
          {
              rc = toString((Collection)element);      
          } else
          {
              rc = element.toString();    
          }
      }    
     return rc;
  }
  
  /**
   * Elements are formatted recursively through toString(Object), so {1, {2, 3}} gives "[1, [2,
   * 3]]"; a null element appears as "null".
   */
  public static String toString(Object[] array)
  {
      if(array == null){ return null; }        
      
      StringBuffer sb = new StringBuffer();
      sb.append("[");
            
      if(array.length > 0)
      {
         for(int i = 0;i < array.length - 1;i++)
         {
             sb.append(toString(array[i]));
             sb.append(", ");
         }
         sb.append(toString(array[array.length - 1]));        
      }
      sb.append("]");
      return sb.toString();
  }
  
  /**
   * An empty array gives "[]", and {4, 5} gives "[4, 5]".
   */
  public static String toString(int[] array)
  {
      if(array == null){ return null; }        
      
      StringBuffer sb = new StringBuffer();
      sb.append("[");
            
      if(array.length > 0)
      {
         for(int i = 0;i < array.length - 1;i++)
         {
             sb.append(array[i]);
             sb.append(", ");
         }
         sb.append(array[array.length - 1]);        
      }
      sb.append("]");
      return sb.toString();
  }
  
  /**
   * The separator is added only when another element follows, so no trailing comma appears.
   */
  public static String toString(List list)
  {
      if(list == null){ return null; }        
      
      StringBuffer sb = new StringBuffer();
      sb.append("[");
      
      Iterator iter = list.iterator();
      while(iter.hasNext())
      {
          sb.append(toString(iter.next()));
          if(iter.hasNext())
          {
             sb.append(", ");   
          }
      }
      
      sb.append("]");
      
      return sb.toString();
  }
  
  public static String toString(Collection collection)
  {
      if(collection == null){ return null; }        
      
      StringBuffer sb = new StringBuffer();
      sb.append("[");
      
      Iterator iter = collection.iterator();
      while(iter.hasNext())
      {
          sb.append(toString(iter.next()));
          if(iter.hasNext())
          {
             sb.append(", ");   
          }
      }
      
      sb.append("]");
      
      return sb.toString();
  }
  
  /**
   * Entries appear as key=value with keys and values formatted recursively, so a map of a to 1
   * gives "[a=1]".
   */
  public static String toString(Map map)
  {
      if(map == null){ return null; }        
      
      StringBuffer sb = new StringBuffer();
      sb.append("[");
      
      Iterator iter = map.entrySet().iterator();
      
      while(iter.hasNext())
      {
          Map.Entry entry = (Map.Entry)iter.next();
          if(entry == null)
          {
              sb.append((String)null);
          }else
          {
              sb.append(toString(entry.getKey()));
              sb.append("=");
              sb.append(toString(entry.getValue()));
          }
          
          if(iter.hasNext())
          {
             sb.append(", ");   
          }
      }
      
      sb.append("]");
      
      return sb.toString();
  }
  
  /**
   * A null or empty prefix matches any name and a null name never matches. In the case-insensitive
   * path a name shorter than the prefix makes substring throw, which is caught and gives false, so
   * ("ab", "abc", true) returns false.
   */
  public static boolean startsWith(String name, String begins, boolean caseInsensitive)
  {
    try
    {
      if (begins == null) {
        return true;
      }
      if (name == null) {
        return false;
      }
      
      int size = begins.length();
      if (size == 0) {
        return true;
      }
      
      if (caseInsensitive) {
        return name.substring(0, size).toUpperCase().equals(begins.toUpperCase());
      }
      return name.startsWith(begins);
    } catch (Exception err) {}
    return false;
  }
  
  /**
   * A null or empty suffix matches anything, a null name nothing, and a name shorter than the
   * suffix is rejected before substring can throw.
   */
  public static boolean endsWith(String name, String ends, boolean caseInsensitive)
  {
    try
    {
      if (ends == null) {
        return true;
      }
      if (name == null) {
        return false;
      }
      
      int nameSize = name.length();
      int endsSize = ends.length();
      if (endsSize == 0) {
        return true;
      }
      if (nameSize < endsSize) {
        return false;
      }
      
      if (caseInsensitive) {
        return name.substring(nameSize - endsSize).toUpperCase().equals(ends.toUpperCase());
      }
      return name.endsWith(ends);
    } catch (Exception err) {}
    return false;
  }
  
  /**
   * A null or empty equalsTo acts as a wildcard and returns true for every name, so equals("x",
   * "", false) is true; only then does a null name give false.
   */
  public static boolean equals(String name, String equalsTo, boolean caseInsensitive)
  {
    try
    {
      if ((name == null) && (equalsTo == null)) {
        return true;
      }
      if (equalsTo == null) {
        return true;
      }
      if (equalsTo.length() == 0) {
        return true;
      }
      if (name == null) {
        return false;
      }
      
      if (caseInsensitive) {
        return name.equalsIgnoreCase(equalsTo);
      }
      return name.equals(equalsTo);
    } catch (Exception err) {}
    return false;
  }
  
  /**
   * A null or empty search string matches everything; a null name throws inside the try, which is
   * caught and gives false.
   */
  public static boolean contains(String name, String contains, boolean caseInsensitive)
  {
    try
    {
      if ((contains == null) || (contains.length() == 0)) {
        return true;
      }
      
      if (caseInsensitive) {
        return name.toUpperCase().indexOf(contains.toUpperCase()) >= 0;
      }
      return name.indexOf(contains) >= 0;
    } catch (Exception err) {}
    return false;
  }
  

  /**
   * Uses Java serialization; a null object gives null, and any failure, such as a non-serializable
   * member, prints a trace and gives null.
   */
  public static byte[] serlializeClass(Object obj)
  {
    byte[] buf = null;
    try
    {
      if (obj == null) {
        return buf;
      }
      ByteArrayOutputStream rc = new ByteArrayOutputStream();
      ObjectOutputStream outputStream = new ObjectOutputStream(rc);
      outputStream.writeObject(obj);
      buf = rc.toByteArray();
      outputStream.close();
    }
    catch (Exception error)
    {
      error.printStackTrace();
    }
    
    return buf;
  }
  
  /**
   * Reverses serlializeClass; null or empty input gives null, and any failure while reading,
   * including an unknown class, prints a trace and gives null.
   */
  public static Object deserlializeClass(byte[] buf)
  {
    Object rc = null;
    try
    {
      if ((buf == null) || (buf.length <= 0)) {
        return null;
      }
      ByteArrayInputStream in = new ByteArrayInputStream(buf);
      ObjectInputStream inputStream = new ObjectInputStream(in);
      
      rc = inputStream.readObject();
      inputStream.close();
    }
    catch (Exception error)
    {
      error.printStackTrace();
    }
    
    return rc;
  }
  
  /**
   * Turns an SQLException into null, so callers cannot tell an SQL NULL from a read error.
   */
  public static String getString(ResultSet rs, int col)
  {
    try
    {
      return rs.getString(col);
    } catch (SQLException e) {}
    return null;
  }
  

  /**
   * Turns an SQLException into null, so a null return can mean either an SQL NULL or a failure.
   */
  public static Blob getBlob(ResultSet rs, int col)
  {
    try
    {
      return rs.getBlob(col);
    } catch (SQLException e) {}
    return null;
  }
  

  /**
   * Turns an SQLException into null, the same way as getString and getBlob.
   */
  public static java.sql.Timestamp getTimestamp(ResultSet rs, int col)
  {
    try
    {
      return rs.getTimestamp(col);
    } catch (SQLException e) {}
    return null;
  }
  
  /**
   * Reads the column's bytes by its SQL type through getBytes and deserializes them; an SQL NULL,
   * empty bytes or any Throwable gives null.
   */
  public static Object getObject(ResultSet rs, int col)
  {
    try
    {
      byte[] buf = getBytes(rs, col);
      Object obj = deserlializeClass(buf);
      if (obj == null) {
        return null;
      }
      return obj;
    } catch (SQLException e) {
      e.printStackTrace();
    }
    catch (Throwable e) {
      e.printStackTrace();
    }
    
    return null;
  }
  

  /**
   * Names must match public fields exactly, case included, since getField is used; the first
   * unknown name throws NoSuchFieldException, and null columns give an empty array.
   */
  public static Field[] getFields(Class clazz, Object[] columns)
    throws NoSuchFieldException
  {
    if (columns == null) {
      return new Field[0];
    }
    
    Field[] rc = new Field[columns.length];
    for (int i = 0; i < columns.length; i++)
    {
      rc[i] = clazz.getField(columns[i].toString());
      if (!Modifier.isPublic(rc[i].getModifiers()))
      {
        throw new NoSuchFieldException("Field: " + rc[i].getName() + " is not accessable in class " + clazz.getName());
      }
    }
    return rc;
  }
  
  /**
   * Matches names ignoring case like getFieldsFromResultSet, but throws NoSuchFieldException for
   * the first column with no public field instead of leaving a null slot.
   */
  public static Field[] lookupFields(Class clazz, Object[] columns) throws NoSuchFieldException
  {
    if (columns == null) {
      return new Field[0];
    }
    
    Field[] fields = getAvailableFields(clazz.getFields());
    Field[] rc = new Field[columns.length];
    
    for (int i = 0; i < columns.length; i++)
    {
      String col = columns[i].toString();
      rc[i] = null;
      
      for (int r = 0; r < fields.length; r++)
      {
        if (fields[r].getName().equalsIgnoreCase(col))
        {
          rc[i] = fields[r];
          break;
        }
      }
      
      if (rc[i] == null) {
        throw new NoSuchFieldException("Field: " + col + " is not accessable in class " + clazz.getName());
      }
    }
    return rc;
  }
  
  public static void printObject(Object o){ printObject(null, o); }
  
  /**
   * Prints to standard output and ignores msg for Strings and Numbers, which print as class name
   * and value. Other objects show their public instance fields, with static fields skipped and
   * fields that cannot be read silently left out; a Point with public x=1 and y=2 prints its class
   * name followed by "[x: 1, y: 2]". With no field printed, the object's own toString appears
   * inside the brackets.
   */
  public static void printObject(String msg, Object o)
  {
    if (o == null) {
      return;
    }
    if (((o instanceof String)) || ((o instanceof java.lang.Number))) {
      System.out.print(o.getClass().getName());
      System.out.println(": " + o);
      return;
    }
    
    if (msg == null) {
      msg = "Class: ";
    }
    
    System.out.print(msg + o.getClass().getName());
    Field field = null;
    
    Field[] fields = o.getClass().getFields();
    System.out.print(" [");
    boolean first = true;
    for (int i = 0; i < fields.length; i++)
    {
      try
      {
        field = fields[i];
        if (!Modifier.isStatic(field.getModifiers()))
        {
          Object val = fields[i].get(o);
          
          if (!first) {
            System.out.print(", ");
          }
          first = false;
          
          System.out.print(field.getName() + ": ");
          
          // Non-array values, null included, print directly; arrays other than byte arrays print
          // each element with its index, and byte arrays print nothing after the name.
          if ((val == null) || (!val.getClass().isArray()))
          {
            System.out.print(val);
          }
          else
          {
            // byte arrays are not printed element by element
            if (!(val instanceof byte[])) {
              int len = Array.getLength(val);
              for (int r = 0; r < len; r++) {
                System.out.print("[" + r + "]: " + Array.get(val, r));
              }
            }
          }
        }
      } catch (Exception err) {}
    }
    if (first)
    {
      System.out.print(o);
    }
    
    System.out.println("]");
  }
  
  /**
   * Only a public clone method is found by getMethod, and Object's clone is protected, so the
   * class must declare a public one; on any failure, a null argument included, the trace is
   * printed and the same instance is returned.
   */
  public static Object cloneObject(Object o)
  {
    try
    {
      return o.getClass().getMethod("clone", null).invoke(o, null);
    }
    catch (Throwable err) {
      err.printStackTrace();
    }
    
    return o;
  }
  
  /**
   * Replaces the list's contents in place and returns the same list, while null or empty lists are
   * returned untouched. Elements whose clone returns null are dropped, and elements that cannot be
   * cloned are kept as they are, so [a, b] where only a has a public clone becomes [copy of a, b].
   */
  public static ArrayList cloneList(ArrayList list)
  {
    Object obj = null;
    if ((list == null) || (list.size() == 0)) {
      return list;
    }
    ArrayList data = new ArrayList();
    
    for (int i = 0; i < list.size(); i++)
    {
      obj = list.get(i);
      
      try
      {
        Object copy = obj.getClass().getMethod("clone", null).invoke(obj, null);
        if (copy != null) {
          data.add(copy);
        }
      }
      catch (Throwable err)
      {
        err.printStackTrace();
        data.add(obj);
      }
    }
    
    // Copies are gathered first and swapped in afterwards so that the loop never changes the list
    // it is indexing.
    list.clear();
    list.addAll(data);
    
    return list;
  }
}
