/*
 * Describes one function call inside a formula, with a numeric function type, a name, a parameter
 * list and a source, and converts it to a graphical FunctionNode. XML supplies FunctionType as a
 * symbolic name, which eFunctionType maps to 0 through 6, and Name as plain text. Parameters and
 * Source tags return the child objects the constructor already made with the shared context.
 * getFunctionNode then builds the graphical form from those children.
 */
package com.brinera.hbr.db.ver35.graphbeans;

import com.brinera.hbr.graphical.FunctionNode;

import java.io.ObjectStreamField;
import java.io.Serializable;
import java.util.Hashtable;

public class Function implements IXMLPersistable, Serializable
{
  /**
   * Must stay the same for previously serialized Function objects to keep deserializing.
   */
  static final long serialVersionUID = 149463760096102406L;

  transient private Hashtable m_context = null;
  
  private int        m_FunctionType;
  private String     m_Name;
  private Parameters m_Parameters;
  private Source     m_Source;

  private static final ObjectStreamField[] serialPersistentFields = 
  {
    new ObjectStreamField("m_FunctionType",  Integer.TYPE),
    new ObjectStreamField("m_Source",        Source.class),
    new ObjectStreamField("m_Name",          String.class),
    new ObjectStreamField("m_Parameters",    Parameters.class),
  };

  /**
   * Maps function type names to their numeric codes and back; the private constructor stops
   * instances from being made.
   */
  static public final class eFunctionType
  {
    private eFunctionType()
    {
      super();
    }
    static public String int2str(int x)
    {
      if(x == 0)       
        return("eFunctionPercentToParent");
      if(x == 1)       
        return("eFunctionPercentToMember");
      if(x == 2)
        return("eFunctionPercentToTotal");
      if(x == 3)
        return("eFunctionEvenlySplitByNumber"); 
      if(x == 4)
        return("eFunctionEvenlySplitBySelected");  
      if(x == 5)
        return("eFunctionEssSal");  
      if(x == 6)
        return("eFunctionXRef");  
      // Codes outside 0 to 6 have no name and give null.
      return(null);
    }
    /**
     * Matching ignores case, so "efunctionxref" gives 6 and int2str(6) gives back "eFunctionXRef";
     * unknown names give -1, and a null name throws NullPointerException.
     */
    static public int str2int(String x)
    {
      if(x.equalsIgnoreCase("eFunctionPercentToParent"))       
        return(0);
      if(x.equalsIgnoreCase("eFunctionPercentToMember"))       
        return(1);
      if(x.equalsIgnoreCase("eFunctionPercentToTotal"))
        return(2);
      if(x.equalsIgnoreCase("eFunctionEvenlySplitByNumber"))
        return(3); 
      if(x.equalsIgnoreCase("eFunctionEvenlySplitBySelected"))
        return(4);  
      if(x.equalsIgnoreCase("eFunctionEssSal"))
        return(5);  
      if(x.equalsIgnoreCase("eFunctionXRef"))
        return(6);  
      return(-1);
    }    
  }
  public Function(Hashtable h)
  {
    super();
    
    m_context = h;

    m_Parameters = new Parameters(m_context);
    m_Source     = new Source(m_context);
  }  
  public Function()
  {
    this(null);  
  }  
  public void    setFunctionType  (int      value) {m_FunctionType = value;}
  public int     getFunctionType  ()               {return(m_FunctionType);}

  public void    setName          (String   value) {m_Name = value;}
  public String  getName          ()               {return(m_Name);}

  public void         setParameters    (Parameters value)   {m_Parameters = value;}
  public Parameters   getParameters    ()                   {return(m_Parameters);}

  public void    setSource        (Source   value) {m_Source = value;}
  public Source  getSource        ()               {return(m_Source);}

  public IXMLPersistable XMLGetObjectForTag(String tag)
  {
    if(tag.equals("Parameters"))
     return(m_Parameters);
    if(tag.equals("Source"))
     return(m_Source);
    return(null);
  }
  public void XMLSetPropertyValue(String propname, String propvalue) throws XMLHandler.UnexpectedTagException
  {
    if(propname.equals("FunctionType"))
    {
      // An unrecognized type name stores -1 without error.
      setFunctionType(eFunctionType.str2int(propvalue));

      return;
    }  

    if(propname.equals("Name"))
    {
      setName(propvalue);

      return;
    }  

    throw new XMLHandler.UnexpectedTagException();   
  }
  /**
   * Relies on the source and parameters held in the fields, which the constructor creates. The
   * name is set both as the function name and as the node name.
   */
  public FunctionNode getFunctionNode(){
	
	FunctionNode fn = new FunctionNode(m_FunctionType);
	fn.setSource(m_Source.getSourceNode());	  
	fn.setFuncName(m_Name);  
	fn.setName(m_Name);  
	fn.setParams(m_Parameters.getGraphicalParams());
	return(fn);
	  
  }
   

}
