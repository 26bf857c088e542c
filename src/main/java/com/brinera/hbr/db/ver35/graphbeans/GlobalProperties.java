/*
 * Holds the global UpdateCalc flag read from XML; it has no child elements, so every tag lookup
 * returns null.
 */
package com.brinera.hbr.db.ver35.graphbeans;

import java.io.Serializable;
import java.util.Hashtable;

public class GlobalProperties implements IXMLPersistable, Serializable
{
  transient private Hashtable m_context = null;
  
  private boolean m_UpdateCalc;
  
  public GlobalProperties(Hashtable h)
  {
    super();

    m_context = h;
  }  
  public GlobalProperties()
  {
    this(null);  
  }  
  public void          setUpdateCalc  (boolean  value) {m_UpdateCalc = value;}
  public boolean       getUpdateCalc  ()               {return(m_UpdateCalc);}

  public IXMLPersistable XMLGetObjectForTag(String tag)
  {
    return null;
  }
  public void XMLSetPropertyValue(String propname, String propvalue) throws XMLHandler.UnexpectedTagException
  {
    if(propname.equals("UpdateCalc"))
    {
      // "true" in any letter case sets the flag and any other text clears it; any other property
      // name throws.
      setUpdateCalc(propvalue.equalsIgnoreCase("true"));

      return;
    }  

    throw new XMLHandler.UnexpectedTagException();   
  }  
}
