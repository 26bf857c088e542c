/*
 * Carries one variable's value for a launch: its ID, name, value, sequence index, prompt flag and
 * rule ID. It has a readable toString and a DOM round trip through XmlUtil.
 */
package com.brinera.hbr.beans;

import com.brinera.hbr.excp.XMLException;
import com.brinera.hbr.xml.XmlUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class VariableLaunchValue
{
    public static final String XML_ROOT_NAME="VariableLaunchValue";
    
    private int varId;
    private String varName;
    private String value;
    private String seqIndex;
    private boolean isPrompt;
    private int ruleId;

  public VariableLaunchValue()
  {
        // ruleId starts at -2 rather than 0; varId is 0, isPrompt is false and the text fields are
        // null until set.
        ruleId = -2;
  }
      
  public int getVarId()
  {
     return varId;
  }
  
  public String getVarName()
  {
     return varName;
  }
  
  public String getValue()
  {
     return value;
  }

  public String getSeqIndex()
  {
     return seqIndex;
  }
  
  public boolean isPrompt()
  {
     return isPrompt;
  }

  public int getRuleId()
  {
     return ruleId;
  }

  public void setVarId(int varId)
  {
    this.varId = varId;
  }
  
  public void setVarName(String varName)
  {
    this.varName = varName;
  }

  public void setPrompt(boolean isPrompt)
  {
    this.isPrompt = isPrompt;
  }
  
  public void setValue(String value)
  {
    this.value = value;
  }
  
  public void setSeqIndex(String seqIndex)
  {
    this.seqIndex = seqIndex;
  }  

  public void setRuleId(int ruleId)
  {
    this.ruleId = ruleId;
  }  

  public String toString()
  {
    // Null text fields print as "null"; for example, a new instance yields "id: 0 name: null
    // value: null seqIndex: null isPrompt: false ruleID: -2".
    return "id: " + Integer.valueOf(varId).toString() + " name: " + varName + " value: " +
              value + " seqIndex: " + seqIndex + " isPrompt: " + Boolean.valueOf(isPrompt).toString() +
              " ruleID: " + Integer.valueOf(ruleId).toString();
  }

    public Element generateXML(Document d) throws XMLException
    {
        // The returned element is not yet attached to d; the caller appends it.
        Element e = d.createElement(XML_ROOT_NAME);

        new XmlUtil().generateXML(e, this);
        return e;
    }
  
    public void importXML(Element e) throws XMLException
    {
        // Fills this instance in place from e.
        new XmlUtil().buildSingleObject(e, this);
    }

}
