/*
 * Holds one variable's value, language type, usage type, rule ID, raw limits bytes, prompt string
 * with its ID, and metadata references, and tags itself with the Variables object type when built.
 * The accessors store and return values directly, so getLimits hands back the bean's own array.
 * copyCoreData pushes these values into a VariableBean, giving the target new strings and its own
 * copy of the limits bytes. toString2 appends them to the parent's text.
 */
package com.brinera.hbr.db.ver40.beans;

import com.brinera.hbr.beans.VariableBean;
import com.brinera.hbr.core.RepoObjTypes;

public class OVariableBean extends OCoreBean implements Cloneable
{
  protected String value = "";
  /**
   * A fresh bean reports "Integer" and usage type 1 until the setters change them.
   */
  protected String langType = "Integer";
  protected int usageType = 1;
  protected int ruleID = 0;
  /**
   * Starts as an empty array rather than null, so toString2 and copyCoreData can run on a bean
   * whose limits were never set.
   */
  protected byte[] limits = new byte[0];
  protected int promptStringID;
  protected String promptString = "";
  protected String metadataReferences = "";

  public static final int EXEC_DB_CHECK = -1;

  public static final String EXEC_DB_PROMPT_STRING = "UI_EXEC_DB_PROMPT_STRING";  
  public static final String EXEC_DB_NAME    = "ExecDB";
  public static final String VARTAG_NAME     = "varTag_";
  
  public OVariableBean()
  {
    setObjectType(RepoObjTypes.Variables.getID());
  }

  public String getValue()
  {
    return value;
  }

  public void setValue(String newValue)
  {
    value = newValue;
  }

  public String getLangType()
  {
    return langType;
  }

  public void setLangType(String newLangType)
  {
    langType = newLangType;
  }

  public int getUsageType()
  {
    return usageType;
  }

  public void setUsageType(int newUsageType)
  {
    usageType = newUsageType;
  }

  public int getRuleID()
  {
    return ruleID;
  }

  public void setRuleID(int newRuleID)
  {
    ruleID = newRuleID;
  }

  public byte[] getLimits()
  {
    return limits;
  }

  public void setLimits(byte[] newLimits)
  {
    limits = newLimits;
  }

  public int getPromptStringID()
  {
    return promptStringID;
  }

  public void setPromptStringID(int newID)
  {
    promptStringID = newID;
  }

  public String getPromptString()
  {
    return promptString;
  }

  public void setPromptString(String newPrompt)
  {
    promptString = newPrompt;
  }

  public String getMetadataReferences()
  {
    return metadataReferences;
  }

  public void setMetadataReferences(String newMetadataRefs)
  {
    metadataReferences = newMetadataRefs;
  }

  public String toString2()
  {
    StringBuffer sb = new StringBuffer();
    sb.append(super.toString2());
    sb.append("value = ").append(getValue()).append(",");
    sb.append("langType = ").append(getLangType()).append(",");
    sb.append("usageType = ").append(getUsageType()).append(",");
    sb.append("ruleID = ").append(getRuleID()).append(",");
    // Arrays.toString renders the bytes as a list, e.g. bytes 1 and 2 appear as "[1, 2]".
    sb.append("limits = ").append(java.util.Arrays.toString(getLimits())).append(",");
    sb.append("PromptStringID").append(getPromptStringID()).append(",");
    sb.append("Prompt String").append(getPromptString()).append(",");
    sb.append("metadataReferences = ").append(getMetadataReferences()).append("\n");
    return sb.toString();
  }

  /**
   * Copies from this bean into the target after the parent's core data; null strings become "",
   * including langType, which then reads "" rather than "Integer".
   */
  public void copyCoreData(VariableBean bean)
  {
    super.copyCoreData(bean);
    bean.setValue(value == null ? "" : new String(value));
    bean.setLangType(langType == null ? "" : new String(langType));
    bean.setUsageType(usageType);
    bean.setRuleID(ruleID);
    // Allocating a new array and then copying into it leaves the target with its own bytes; for 3
    // bytes of limits a byte[3] is made and all 3 are copied, so later edits to either array do
    // not show in the other.
    bean.setLimits(new byte[limits.length]);
    System.arraycopy(limits, 0, bean.getLimits(), 0, limits.length);
    bean.setPromptStringID(promptStringID);
    bean.setPromptString(promptString == null ? "" : new String(promptString));
    bean.setMetadataReferences(metadataReferences == null ? "" : new String(metadataReferences));
  }
}
