package com.brinera.hbr.db.ver40;

import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.core.RepoObjTypes;
import com.brinera.hbr.db.DBColumn;
import com.brinera.hbr.db.ver40.beans.OUserBean;
import com.brinera.hbr.excp.ConfigurationException;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * This class defines a user as stored in the repository. It contains the basic
 * info about a user. Other information associated to the user is stored in other
 * tables. The only the main information will be stored here.
 */

public class ODBUser extends ODBSecurityRepoObject {

   public static final String tableName = "HBRUser";
   public static final String ExternalIDColumn = "ExternalID";
   public static final String LocaleColumn = "Locale";
   public static final String EmailAddressColumn = "EmailAddress";
   public static final String StatusColumn = "Status";
   public static final String DefaultProjectIDColumn = "DefaultProjectID";
   public static final String DefMetaDataRepoColumn = "DefMetaDataRepo";
   public static final String RoleIDColumn = "RoleID";
   public static final String GroupIDColumn = "GroupID";
   public static final String procName = "AddHBRUser";

   private static final String CLASS_NAME = ODBUser.class.getName();
   private static final HBRLogger logger = HBRLogger.getLogger(CLASS_NAME);

   /**
    * columns for this particular subclass
    */
   private static final DBColumn[] RepoColumns = {
      new DBColumn(ExternalIDColumn, "VARCHAR", 50, true),
      new DBColumn(LocaleColumn, "VARCHAR", 10, true),
      new DBColumn(EmailAddressColumn, "VARCHAR", 255, true),
      new DBColumn(StatusColumn, "TINYINT", true),
      new DBColumn(DefaultProjectIDColumn, "INTEGER", true),
      new DBColumn(DefMetaDataRepoColumn, "VARCHAR", 50, true),
      new DBColumn(RoleIDColumn, "INTEGER", true),
      new DBColumn(GroupIDColumn, "INTEGER", true)
   };

   /**
    * Columns used for an update
    */
   private static final String[] RepoUpdateColumns = {
      ExternalIDColumn,
      LocaleColumn,
      EmailAddressColumn,
      StatusColumn,
      DefaultProjectIDColumn,
      DefMetaDataRepoColumn,
      RoleIDColumn,
      GroupIDColumn
   };

   /**
    * array holding all the columns for this table
    */
   public static final DBColumn[] Columns = new DBColumn[
      ODBRepositoryObject.Columns.length + RepoColumns.length];

   /**
    * array holding all the columns used for an update in this table
    */
   public static final String[] UpdateColumns = new String[
      ODBRepositoryObject.UpdateColumns.length + RepoUpdateColumns.length];

   static {
      // add all repositoryobject columns to this table's columns
      System.arraycopy(ODBRepositoryObject.Columns, 0,
         Columns, 0, ODBRepositoryObject.Columns.length);

      // The subclass columns go after every base column, in the order readDB reads them. Adding or
      // moving a column here means changing readDB the same way.
      System.arraycopy(RepoColumns, 0,
         Columns, ODBRepositoryObject.Columns.length, RepoColumns.length);

      // now the update columns
      System.arraycopy(ODBRepositoryObject.UpdateColumns, 0,
         UpdateColumns, 0, ODBRepositoryObject.UpdateColumns.length);

      // Update column names follow the same rule: base names first, then this class's names in the
      // same order as RepoColumns.
      System.arraycopy(RepoUpdateColumns, 0,
         UpdateColumns, ODBRepositoryObject.UpdateColumns.length,
         RepoUpdateColumns.length);
   }

   /**
    * vector containing the table's primary keys
    */
   public static Vector primaryKeys = new Vector();

   /**
    * Vector containing the table's unique keys
    */
   public static Vector uniqueKeys = new Vector();

   static {
      // Keys are given by column name. Neither "ID" nor "Name" is one of this class's own columns,
      // so both have to exist among the inherited ODBRepositoryObject columns.
      primaryKeys.addElement(new String [] {"ID"});
      uniqueKeys.addElement(new String [] {"Name"});
   }

   /**
    * object holding the data from this table
    */
   private OUserBean userBean;

   /**
    * Non-public constructor to allow derivation
    * @param cmName String
    * @param user OUserBean
    * @throws ConfigurationException
    */
   protected ODBUser(String cmName, OUserBean user)
         throws ConfigurationException
   {
      // The base class gets the same bean instance, so its state and the accessors below always
      // read and write one object.
      super(cmName, user);
      userBean = user;
      // The object type is forced to Users on every construction, replacing whatever type the
      // caller's bean carried.
      user.setObjectType(RepoObjTypes.Users.getID());
   }

   /**
    * public constructor, never leave the object holding data empty.
    * @param cmName String
    * @throws ConfigurationException
    */
   public ODBUser(String cmName)
      throws ConfigurationException
   {
      // A fresh bean is always supplied, so userBean is never null for objects built here.
      this(cmName, new OUserBean());
   }

   /**
    * @return OUserBean
    */
   public OUserBean getUserBean() {
      return userBean;
   }

   /**
    * @return String
    */
   public String getExternalID() {
      return userBean.getExternalID();
   }

   /**
    * @param externalID String
    */
   public void setExternalID(String externalID) {
      userBean.setExternalID(externalID);
   }

   /**
    * @return String
    */
   public String getLocale() {
      return userBean.getLocale();
   }

   /**
    * @param locale String
    */
   public void setLocale(String locale) {
      userBean.setLocale(locale);
   }

   /**
    * @return String
    */
   public String getEmailAddress() {
      return userBean.getEmailAddress();
   }

   /**
    * @param emailAddress String
    */
   public void setEmailAddress(String emailAddress) {
      userBean.setEmailAddress(emailAddress);
   }

   /**
    * @return boolean
    */
   public boolean getStatus() {
      return userBean.getStatus();
   }

   /**
    * @param status boolean
    */
   public void setStatus(boolean status) {
      userBean.setStatus(status);
   }

   /**
    * @return int
    */
   public int getDefaultProjectID() {
      return userBean.getDefaultProjectID();
   }

   /**
    * @param defaultProjectID int
    */
   public void setDefaultProjectID(int defaultProjectID) {
      userBean.setDefaultProjectID(defaultProjectID);
   }

   /**
    * @return String
    */
   public String getDefMetaDataRepo() {
      return userBean.getDefMetaDataRepo();
   }

   /**
    * @param defMetaDataRepo String
    */
   public void setDefMetaDataRepo(String defMetaDataRepo) {
      userBean.setDefMetaDataRepo(defMetaDataRepo);
   }

   /**
    * @return int
    */
   public int getRoleID() {
      return userBean.getRoleID();
   }

   /**
    * @param roleID int
    */
   public void setRoleID(int roleID) {
      userBean.setRoleID(roleID);
   }

   /**
    * @return int
    */
   public int getGroupID() {
      return userBean.getGroupID();
   }

   /**
    * @param groupID int
    */
   public void setGroupID(int groupID) {
      userBean.setGroupID(groupID);
   }

   /**
    * read the data from the recordset and place into the local object
    * @param rs ResultSet
    * @param startCol int
    * @throws SQLException
    * @throws IOException
    * @return int
    */
   protected int readDB(ResultSet rs, int startCol)
      throws SQLException, IOException
   {
      // The base columns are read first, and super returns the index of the next unread column.
      // For example, if the base reads 5 columns starting at 1, ExternalID is at 6, GroupID at 13,
      // and 14 is returned.
      startCol = super.readDB(rs, startCol);
      setExternalID(rs.getString(startCol++));
      setLocale(rs.getString(startCol++));
      setEmailAddress(rs.getString(startCol++));
      // Status is stored as TINYINT but read through getBoolean, so 0 becomes false and 1 becomes
      // true.
      setStatus(rs.getBoolean(startCol++));
      // getInt returns 0 for SQL NULL, so a null DefaultProjectID, RoleID or GroupID reads back as
      // 0.
      setDefaultProjectID(rs.getInt(startCol++));
      setDefMetaDataRepo(rs.getString(startCol++));
      setRoleID(rs.getInt(startCol++));
      setGroupID(rs.getInt(startCol++));
      // This is the index just past this class's columns, so a further subclass can keep reading
      // from it.
      return startCol;
   }

   /**
    * output the contents for debugging purposes
    * @return String
    */
   public String toString() {
      // The output starts with the base class fields. Each field ends with a comma, except the
      // last, which ends with a newline.
      StringBuffer result = new StringBuffer(512);
      result.append(super.toString());
      result.append("externalID = ").append(getExternalID()).append(",");
      result.append("locale = ").append(getLocale()).append(",");
      result.append("emailAddress = ").append(getEmailAddress()).append(",");
      result.append("status = ").append(getStatus()).append(",");
      result.append("defaultProjectID = ").append(getDefaultProjectID()).append(",");
      result.append("defMetaDataRepo = ").append(getDefMetaDataRepo()).append(",");
      result.append("roleID = ").append(getRoleID()).append(",");
      result.append("groupID = ").append(getGroupID()).append("\n");
      return result.toString();
   }

}
