/*
 * Editable form of DBVariable: its constructor turns the editable flag back on and its setters
 * write straight into the shared VariableBean. The SeedGen methods clear the table and load seed
 * rows. insertRows parses one row of strings in fixed column order into a fresh bean and adds it
 * through DBVariables rather than through this instance.
 */
package com.brinera.hbr.db;

import com.brinera.hbr.beans.VariableBean;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.core.RepoObjTypes;
import com.brinera.hbr.core.UsageType;
import com.brinera.hbr.excp.ConfigurationException;
import com.brinera.hbr.excp.ConnectionException;
import com.brinera.hbr.excp.DatabaseException;

import java.sql.Timestamp;
import java.util.Locale;
import java.util.Vector;

public class DBVariableEdit extends DBVariable implements SeedGen {

  private static final String CLASS_NAME = DBVariableEdit.class.getName();
  private static final HBRLogger logger  = HBRLogger.getLogger(CLASS_NAME);

  /**
   * The superclass constructor first sets editable to false; this line reverses it.
   */
  public DBVariableEdit(String poolName, VariableBean bean) throws ConfigurationException {
    super(poolName, bean);
    bean.setEditable(true);
  }

  public DBVariableEdit(String poolName) throws ConfigurationException, DatabaseException, ConnectionException {
    this(poolName, new VariableBean());
  }

  /* Mutators */
  public void setValue(String value) {
    getVarBean().setValue(value);
  }

  public void setLangType(String langType) {
    getVarBean().setLangType(langType);
  }

  public void setUsageType(int usageType) {
    getVarBean().setUsageType(usageType);
  }

  public void setRuleID(int ruleID) {
    getVarBean().setRuleID(ruleID);
  }

  public void setVarLimits(byte[] limits) {
    getVarBean().setLimits(limits);
  }

  /**
   * Stores the ID, then refreshes the prompt string only if the usage type is already
   * prompt-at-launch, so setUsageType must be called first for the lookup to happen. The locale
   * comes from the session field, which only readDB fills, or from the JVM default.
   */
  public void setPromptStringID(int pid) {
    getVarBean().setPromptStringID(pid);
    Locale myLocale = Locale.getDefault();
    if (session != null) {
      myLocale = session.getMyLocale();
    }
    int ID = getVarBean().getPromptStringID();
    // retrieve the appropriate locale string if usage type is set to prompt @ launch.
    if (getVarBean().getUsageType() == UsageType.PromptAtLaunch.getID()) {
      // try to retrieve the locale string from the locale string table.  if an error occurs,
      // log a warning.
      try {
        DBLocaleString locStrObj = localeStringTable.getLocaleString(ID, myLocale.toString());
        getVarBean().setPromptString(locStrObj.getValue());
      } catch(ConnectionException | DatabaseException | ConfigurationException dbObx) {
        // On failure a DB046 warning is logged, as in readDB, and the prompt string is left as it
        // was.
        logger.warningExit("DB046", new Object[] {new Integer(ID), myLocale.toString()});
      }
    }
  }

  public void setMetadataReferences(String metadataReferences) {
    getVarBean().setMetadataReferences(metadataReferences);
  }

  public void setEnumName(String enumName) {
    getVarBean().setEnumName(enumName);
  }

  public void setSaveUserValue(boolean saveUserValue) {
    getVarBean().setSaveUserValue(saveUserValue);
  }

  /* functions required for seed data generation */
  public void deleteAllRows() throws ConnectionException, DatabaseException {
    DBUtil.deleteAllRows(poolName, connMgr, repo, tableName);
  }

  /**
   * Expects 20 strings in this order: name, description, modifiedBy, lastModified, lockedBy,
   * locked flag, version, owner, openForEditingBy, openForEditing flag, object type (ignored),
   * value, langType, usageType, ruleID, limits (ignored), promptStringID, metadata references,
   * enumName, saveUserValue. A blank optional field leaves the bean default. Any exception, such
   * as a short vector or a bad number, is logged and swallowed, and the row is not added.
   */
  public void insertRows(final Vector data) {
    try {
      DBVariables dbVariables = new DBVariables();
      VariableBean varBean = new VariableBean();
      String tmp;
      int index = 0;

      varBean.setName((String)data.elementAt(index++));
      varBean.setDescription((String)data.elementAt(index++));
      tmp = (String)data.elementAt(index++);
      if (tmp.trim().length() > 0) varBean.setModifiedBy(tmp.trim());
      tmp = (String)data.elementAt(index++);
      // The text must use the JDBC timestamp form yyyy-mm-dd hh:mm:ss[.fraction] and is stored as
      // epoch milliseconds.
      if (tmp.trim().length() > 0) varBean.setLastModified(Timestamp.valueOf(tmp.trim()).getTime());
      tmp = (String)data.elementAt(index++);
      if (tmp.trim().length() > 0) varBean.setLockedBy(tmp.trim());
      // Only "1" after trimming counts as true; "0", "true" or anything else gives false.
      if (((String)data.elementAt(index++)).trim().equals("1"))
        varBean.setLocked(true);
      else
        varBean.setLocked(false);

      varBean.setVersion((String)data.elementAt(index++));
      tmp = (String)data.elementAt(index++);
      if (tmp.trim().length() > 0) varBean.setOwner(tmp.trim());

      tmp = (String)data.elementAt(index++);
      if (tmp.trim().length() > 0) varBean.setOpenForEditingBy(tmp.trim());

      if (((String)data.elementAt(index++)).trim().equals("1"))
        varBean.setOpenForEditing(true);
      else
        varBean.setOpenForEditing(false);

      // skip object type column
      index++;
      // The object type is forced to Variables whatever the skipped column held.
      varBean.setObjectType(RepoObjTypes.Variables.getID());

      varBean.setValue((String)data.elementAt(index++));
      varBean.setLangType((String)data.elementAt(index++));

      tmp = (String)data.elementAt(index++);
      if (tmp.trim().length() > 0) varBean.setUsageType(Integer.valueOf(tmp.trim()));
      tmp = (String)data.elementAt(index++);
      if (tmp.trim().length() > 0) varBean.setRuleID(Integer.valueOf(tmp.trim()));

      // skip limits column
      index++;

      tmp = (String)data.elementAt(index++);
      if (tmp.trim().length() > 0) varBean.setPromptStringID(Integer.valueOf(tmp.trim()));

      varBean.setMetadataReferences((String)data.elementAt(index++));
      varBean.setEnumName((String)data.elementAt(index++));

      tmp = (String)data.elementAt(index++);
      // Unlike the locked flags above, Boolean.valueOf is true only for "true" in any case, so "1"
      // gives false.
      if (tmp.trim().length() > 0) varBean.setSaveUserValue(Boolean.valueOf(tmp.trim()));

      // insert row
      dbVariables.addVariable(varBean);

    } catch(Exception e) {
      // Logs the repository's last SQL, which may come from an earlier statement if the failure
      // happened during parsing.
      logger.warningStackExit("DB035", new Object[] {repo.getLastSql()}, "COMM001", e);
    }
  }

}
