/*
 * Ordered list of Method objects built from XML. Each Method tag creates one with the shared
 * context, appends it and returns it for filling. Any other tag, and any property, throws
 * UnexpectedTagException.
 */
package com.brinera.hbr.db.ver35.graphbeans;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

public class Methods extends Vector implements IXMLPersistable, Serializable
{
  transient private Hashtable m_context = null;
  
  public Methods(Hashtable h)
  {
    super();
    
    m_context = h;
  }  
  public Methods()
  {
    this(null);  
  }  
  public IXMLPersistable XMLGetObjectForTag(String tag) throws XMLHandler.UnexpectedTagException
  {
    if(tag.equals("Method"))
    {
      Method m = new Method(m_context);

      addElement(m);

      return(m);
    }  

    throw new XMLHandler.UnexpectedTagException();
  }
  public void XMLSetPropertyValue(String propname, String propvalue) throws XMLHandler.UnexpectedTagException
  {
    throw new XMLHandler.UnexpectedTagException();   
  }  

                    
}
