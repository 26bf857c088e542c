/*
 * Holds one calculation method read from XML, with identifying keys and names, an integer weight,
 * a data condition and a formula, and builds a MethodComponent from them. The constructor creates
 * the Datacondition and Formula with the shared context, so nested Datacondition and Formula tags
 * fill those existing objects. The remaining values arrive as string properties.
 * getGraphicalComponent reads the data-condition nodes, the formula nodes and the formula's
 * destination and places them on the component.
 */
package com.brinera.hbr.db.ver35.graphbeans;

import com.brinera.hbr.graphical.GraphicalComponent;
import com.brinera.hbr.graphical.MethodComponent;

import java.io.ObjectStreamField;
import java.io.Serializable;
import java.util.Hashtable;

public class Method implements IXMLPersistable, Serializable
{
  /**
   * Changing this value stops earlier serialized Method objects from deserializing.
   */
  static final long serialVersionUID = 3598600930033465447L;

  transient private Hashtable m_context = null;
  
  private int         m_Weight;
  private Datacondition m_Datacondition;
  private Formula     m_Formula;
  private String      m_GroupKey;
  private String      m_MethodKey;
  private String      m_GroupName;
  private String      m_MethodName;
  
  /**
   * Lists every field Java serialization writes, by name and type; the transient context is not
   * among them.
   */
  private static final ObjectStreamField[] serialPersistentFields = 
  {
    new ObjectStreamField("m_Formula",        Formula.class),
    new ObjectStreamField("m_Datacondition",  Datacondition.class),
    new ObjectStreamField("m_GroupName",      String.class),
    new ObjectStreamField("m_MethodKey",      String.class),
    new ObjectStreamField("m_GroupKey",       String.class),
    new ObjectStreamField("m_MethodName",     String.class),
    new ObjectStreamField("m_Weight",         Integer.TYPE),
  };

  public Method(Hashtable h)
  {
    super();
    
    m_context = h;
    
    m_Datacondition = new Datacondition(m_context);
    m_Formula       = new Formula(m_context);
  }  
  public Method()
  {
    this(null);  
  }  
  public void    setGroupName   (String  value) {m_GroupName = value;}
  public String  getGroupName   ()              {return(m_GroupName);}

  public void    setMethodName  (String  value) {m_MethodName = value;}
  public String  getMethodName  ()              {return(m_MethodName);}
      
  public void    setWeight  (int  value) {m_Weight = value;}
  public int     getWeight  ()           {return(m_Weight);}
  
  public void    setGroupKey    (String  value) {m_GroupKey = value;}
  public String  getGroupKey    ()              {return(m_GroupKey);}
  
  public void    setMethodKey   (String  value) {m_MethodKey = value;}
  public String  getMethodKey   ()              {return(m_MethodKey);}
  
  public void          setDatacondition (Datacondition value) {m_Datacondition = value;}
  public Datacondition getDatacondition ()                    {return(m_Datacondition);}

  public void          setFormula       (Formula  value) {m_Formula = value;}
  public Formula       getFormula       ()               {return(m_Formula);}
  
  public IXMLPersistable XMLGetObjectForTag(String tag)
  {
    if(tag.equals("Datacondition"))
     return(m_Datacondition);

    if(tag.equals("Formula"))
     return(m_Formula);
     
    // Other tags give null rather than an exception.
    return(null);
  }
  public void XMLSetPropertyValue(String propname, String propvalue) throws XMLHandler.UnexpectedTagException
  {
    if(propname.equals("GroupName"))
    {
      setGroupName(propvalue);
      
      return;
    }  

    if(propname.equals("MethodName"))
    {
      setMethodName(propvalue);
      
      return;
    }
    
    if(propname.equals("Weight"))
    {
      // Weight must be decimal integer text such as "10". Other text makes Integer.parseInt throw
      // NumberFormatException, which passes up to the caller.
      setWeight(Integer.parseInt(propvalue));
      
      return;
    }  

    if(propname.equals("GroupKey"))
    {
      setGroupKey(propvalue);
      
      return;
    }
    
    if(propname.equals("MethodKey"))
    {
      setMethodKey(propvalue);
      
      return;
    }
    
    throw new XMLHandler.UnexpectedTagException();   
  }  
  /**
   * Expects the data condition and the formula, with its destination, to be non-null, as the
   * constructor leaves them unless the setters replace them. Data-condition nodes and formula
   * nodes are each converted in list order.
   */
  public GraphicalComponent getGraphicalComponent(){
	  MethodComponent comp = new MethodComponent();
	  comp.setDataCondition(m_Datacondition.getDCNodes().getGraphicalNodes());
	  comp.setFormulaNodes(m_Formula.getFormulaNodes().getGraphicalNodes());
	  comp.setDestination(m_Formula.getDestination().getSlice());
	  return(comp);
  }
     


}
