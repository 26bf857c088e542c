/*
 * Holds one formula: its node list, its destination and a wrap-nodes flag, all filled in from XML.
 * The constructor creates the node list and the destination up front with the shared context.
 * XMLGetObjectForTag can therefore hand back these existing objects for FormulaNodes and
 * Destination tags instead of creating new ones. WrapNodes arrives as a property string.
 */
package com.brinera.hbr.db.ver35.graphbeans;

import java.io.ObjectStreamField;
import java.io.Serializable;
import java.util.Hashtable;

public class Formula implements IXMLPersistable, Serializable
{
  static final long serialVersionUID = -2426328833604343114L;

  transient private Hashtable m_context = null;
  
  private boolean m_WrapNodes;
  private Nodes m_FormulaNodes;
  private Destination m_Destination;

  /**
   * Names the fields Java serialization writes; the transient context is left out and comes back
   * null.
   */
  private static final ObjectStreamField[] serialPersistentFields = 
  {
    new ObjectStreamField("m_Destination",   Destination.class),
    new ObjectStreamField("m_FormulaNodes",  Nodes.class),
    new ObjectStreamField("m_WrapNodes",     Boolean.TYPE),
  };

  public Formula(Hashtable h)
  {
    super();

    m_context        = h;
    
    m_FormulaNodes = new Nodes(m_context);
    m_Destination  = new Destination(m_context);
  }  
  public Formula()
  {
    this(null);  
  }  
  public void setWrapNodes   (boolean    value) {m_WrapNodes = value;}
  public boolean getWrapNodes()                 {return(m_WrapNodes);}

  public void  setFormulaNodes  (Nodes  value) {m_FormulaNodes = value;}
  public Nodes getFormulaNodes()                {return(m_FormulaNodes);}   
  
  public void        setDestination  (Destination value) {m_Destination = value;}
  public Destination getDestination  ()                 {return(m_Destination);}   

  public IXMLPersistable XMLGetObjectForTag(String tag)
  {
    if(tag.equals("FormulaNodes"))
     return(m_FormulaNodes);

    if(tag.equals("Destination"))
     return(m_Destination);
     
    // Unknown child tags yield null here rather than an exception.
    return null;
  }
  public void XMLSetPropertyValue(String propname, String propvalue) throws XMLHandler.UnexpectedTagException
  {
    if(propname.equals("WrapNodes"))
    {
      // Only "true", in any letter case, sets the flag; every other value, such as "yes" or "1",
      // clears it.
      setWrapNodes(propvalue.equalsIgnoreCase("true"));

      return;
    }  

    throw new XMLHandler.UnexpectedTagException();   
  }   
}
