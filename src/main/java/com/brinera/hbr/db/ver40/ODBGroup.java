/*
 * Maps a group repository object onto the Groups table, reusing the generic repository-object
 * columns unchanged because the group adds no columns of its own. Static blocks build the combined
 * column and update-column arrays, and register ID as the primary key and Name as a unique key.
 * The constructors wrap an OGroupBean and stamp it with the Groups object type.
 */
package com.brinera.hbr.db.ver40;

import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.core.RepoObjTypes;
import com.brinera.hbr.db.DBColumn;
import com.brinera.hbr.db.ver40.beans.OGroupBean;
import com.brinera.hbr.excp.ConfigurationException;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class ODBGroup extends ODBSecurityRepoObject
{
   public static final String tableName = "Groups";
   public static final String procName = "AddGroup";

   private static final String CLASS_NAME = ODBGroup.class.getName();
   private static final HBRLogger logger = HBRLogger.getLogger(CLASS_NAME);

   private static final DBColumn[] RepoColumns=
   {
   };

   private static final String[] RepoUpdateColumns=
   {
   };

   /**
    * Sized from RepoColumns and RepoUpdateColumns, which must stay declared above these arrays:
    * static fields initialize in source order, so a later declaration would still be null here.
    */
   public static final DBColumn[] Columns = new DBColumn[ODBRepositoryObject.Columns.length + RepoColumns.length];
   public static final String[] UpdateColumns=new String[ODBRepositoryObject.UpdateColumns.length + RepoUpdateColumns.length];

   /**
    * Copies the base columns first and the group columns after them; with both group arrays empty,
    * the results equal the base lists.
    */
   static
   {
      System.arraycopy(ODBRepositoryObject.Columns, 0, Columns, 0, ODBRepositoryObject.Columns.length);
      System.arraycopy(RepoColumns, 0, Columns, ODBRepositoryObject.Columns.length, RepoColumns.length);
      System.arraycopy(ODBRepositoryObject.UpdateColumns, 0,
                       UpdateColumns, 0, ODBRepositoryObject.UpdateColumns.length);
      System.arraycopy(RepoUpdateColumns, 0,
                       UpdateColumns, ODBRepositoryObject.UpdateColumns.length, RepoUpdateColumns.length);
   }

   public static Vector primaryKeys = new Vector();

   static
   {
    primaryKeys.addElement(new String[] {"ID"});
   }

   public static Vector uniqueKeys = new Vector();

   static
   {
    uniqueKeys.addElement(new String[] {"Name"});
   }

   //---------------------------------------------------------------------------
   //	PRIVATE DATA SECTION
   //---------------------------------------------------------------------------

   private OGroupBean groupBean;

   //---------------------------------------------------------------------------
   //	CONSTRUCTOR SECTION
   //---------------------------------------------------------------------------
   protected ODBGroup(String name, OGroupBean newGroup) throws ConfigurationException
   {
      super(name, newGroup);
      groupBean = newGroup;
      // Every group bean, whether passed in or created by the one-argument constructor, is marked
      // with the Groups type ID here.
      groupBean.setObjectType(RepoObjTypes.Groups.getID());
   }

   public ODBGroup(String name) throws ConfigurationException
   {
      this(name, new OGroupBean());
   }

   //---------------------------------------------------------------------------
   //	PUBLIC METHOD SECTION
   //---------------------------------------------------------------------------
   public OGroupBean getGroupBean()
   {
      return groupBean;
   }

   //---------------------------------------------------------------------------
   //	IMPLEMENTS REPOSITORYOBJECT
   //---------------------------------------------------------------------------

   protected int readDB(ResultSet result, int offset) throws SQLException, IOException
   {
      // Returns the next unread column index; with no group columns this is whatever the base read
      // returns, and any group-specific reads would start from it.
      int index = offset;
      index=super.readDB(result, index);
      return index;
   }

   //---------------------------------------------------------------------------
   //	EXTENDS OBJECT OVERRIDE SECTION
   //---------------------------------------------------------------------------

   public String toString()
   {
      String base = super.toString();
      return base + "\n";

   }

}
