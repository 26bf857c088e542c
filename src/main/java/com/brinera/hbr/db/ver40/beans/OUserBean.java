/*
 * Holds one user's profile values (external ID, locale, e-mail, status, default project, metadata
 * repository, role, group) and a privilege mask, and tags itself with the Users object type when
 * built. The getters and setters store and return values as given, with no checks. copyCoreData
 * and clone both start from the parent's data, then fill in this class's fields, turning null
 * strings into empty strings or the default locale and building a new HBRTasks.Helper from the
 * current mask. toString2 adds this class's fields to the parent's text.
 */
package com.brinera.hbr.db.ver40.beans;

import com.brinera.hbr.core.HBRTasks;
import com.brinera.hbr.core.RepoObjTypes;

import java.util.Locale;

public class OUserBean extends OSecurityCoreBean implements Cloneable
{
  protected String externalID = "";
  /**
   * Taken from the JVM's default locale when the bean is created, in Locale.toString form such as
   * "en_US", so a new user has a locale before setLocale is called.
   */
  protected String locale = Locale.getDefault().toString();
  protected String emailAddress = "";
  protected boolean status;
  protected int defaultProjectID;
  protected String defMetaDataRepo = "";
  protected int roleID;
  protected int groupID;
  /**
   * Written by both setIndicators and setPrivileges, so the later call wins; it stays null until
   * one of them runs, and getIndicators needs that to have happened first.
   */
  private HBRTasks.Helper taskMask;

  private String token = "";
  protected String extEmailAddr = "";
  protected String smtpHost = "";

  public OUserBean()
  {
    // Records the object type in the parent, so generic code holding this bean as a parent type
    // can tell it is a Users object.
    setObjectType(RepoObjTypes.Users.getID());
  }

  public String getExternalID()
  {
    return externalID;
  }

  public void setExternalID(String newExternalID)
  {
    externalID = newExternalID;
  }

  public String getLocale()
  {
    return locale;
  }

  public void setLocale(String newLocale)
  {
    locale = newLocale;
  }

  public String getEmailAddress()
  {
    return emailAddress;
  }

  public void setEmailAddress(String newEmailAddress)
  {
    emailAddress = newEmailAddress;
  }

  public boolean getStatus()
  {
    return status;
  }

  public void setStatus(boolean newStatus)
  {
    status = newStatus;
  }

  public int getDefaultProjectID()
  {
    return defaultProjectID;
  }

  public void setDefaultProjectID(int newDefProjectID)
  {
    defaultProjectID = newDefProjectID;
  }

  public String getDefMetaDataRepo()
  {
    return defMetaDataRepo;
  }

  public void setDefMetaDataRepo(String newDefMDataRepo)
  {
    defMetaDataRepo = newDefMDataRepo;
  }

  public int getRoleID()
  {
    return roleID;
  }

  public void setRoleID(int newRoleID)
  {
    roleID = newRoleID;
  }

  public int getGroupID()
  {
    return groupID;
  }

  public void setGroupID(int newGroupID)
  {
    groupID = newGroupID;
  }

  public String toString2()
  {
    StringBuffer sb = new StringBuffer();
    // The parent's fields come first, then each field here as "name = value" followed by a comma.
    sb.append(super.toString2());
    sb.append("externalID = ").append(getExternalID()).append(",");
    sb.append("locale = ").append(getLocale()).append(",");
    sb.append("emailAddress = ").append(getEmailAddress()).append(",");
    sb.append("status = ").append(getStatus()).append(",");
    sb.append("defaultProjectID = ").append(getDefaultProjectID()).append(",");
    sb.append("defMetaDataRepo = ").append(getDefMetaDataRepo()).append(",");
    sb.append("roleID = ").append(getRoleID()).append(",");
    sb.append("groupID = ").append(getGroupID()).append("privileges = ").append(getPrivileges()).append("\n");
    return sb.toString();
  }

  /**
   * Copies from this bean into the given target, not the other way round, after the parent has
   * copied its own core data; a null externalID, for example, reaches the target as "", and a null
   * locale as the default locale string.
   */
  public void copyCoreData(OUserBean bean)
  {
    super.copyCoreData(bean);
    bean.setExternalID(externalID == null ? "" : new String(externalID));
    bean.setLocale(locale == null ? Locale.getDefault().toString() : new String(locale));
    bean.setEmailAddress(emailAddress == null ? "" : new String(emailAddress));
    bean.setStatus(status);
    bean.setDefaultProjectID(defaultProjectID);
    bean.setDefMetaDataRepo(defMetaDataRepo == null ? "" : new String(defMetaDataRepo));
    bean.setRoleID(roleID);
    bean.setGroupID(groupID);
    // The target gets a new Helper object built from this mask rather than this bean's own
    // instance.
    bean.setPrivileges(new HBRTasks.Helper(taskMask));
  }

  /**
   * Relies on the parent's clone for inherited state, then sets each field here on the copy with
   * the same null substitutions as copyCoreData.
   */
  public Object clone()
  {
    Object bean = super.clone();
    ((OUserBean) bean).setExternalID(externalID == null ? "" : new String(externalID));
    ((OUserBean) bean).setLocale(locale == null ? Locale.getDefault().toString() : new String(locale));
    ((OUserBean) bean).setEmailAddress(emailAddress == null ? "" : new String(emailAddress));
    ((OUserBean) bean).setStatus(status);
    ((OUserBean) bean).setDefaultProjectID(defaultProjectID);
    ((OUserBean) bean).setDefMetaDataRepo(defMetaDataRepo == null ? "" : new String(defMetaDataRepo));
    ((OUserBean) bean).setRoleID(roleID);
    ((OUserBean) bean).setGroupID(groupID);
    ((OUserBean) bean).setPrivileges(new HBRTasks.Helper(taskMask));
    return bean;
  }

  /**
   * Replaces the whole mask with one built from the flag array, discarding any Helper set earlier
   * through setPrivileges.
   */
  public void setIndicators(Boolean[] bitsArray)
  {
    taskMask = new HBRTasks.Helper(bitsArray);
  }

  public Boolean[] getIndicators()
  {
    return taskMask.getIndicators();
  }

  /**
   * Keeps the given reference as it is; the caller and this bean then share one Helper.
   */
  public void setPrivileges(HBRTasks.Helper newTaskMask)
  {
    taskMask = newTaskMask;
  }

  public HBRTasks.Helper getPrivileges()
  {
    return taskMask;
  }
  
  
  public String getToken() {
    return token;
  }
  

  public void setToken(String token) {
    this.token = token;
  }

  public void setSMTPHost(String newSMTPHost) 
  { 
    smtpHost = newSMTPHost;
  } 

  public String getSMTPHost() 
  { 
    return smtpHost;
  }

  public void setExtEmailAddr(String newExtEmailAddr) 
  { 
    extEmailAddr = newExtEmailAddr;
  } 

  public String getExtEmailAddr() 
  { 
    return extEmailAddr;
  }
  
}
