/*
 * Represents one token of a formula or data condition, such as an operator, number, source,
 * function, destination, parenthesis or variable, and converts it into the matching graphical
 * node. XML sets the type as a symbolic name, along with the name, value and index. The Source,
 * Destination and Function children are created on first request with the shared context, either
 * by a nested tag or by the getters. getGraphicalNode then chooses the graphical form from the
 * node type and, for destinations, from the destination type.
 */
package com.brinera.hbr.db.ver35.graphbeans;

import com.brinera.hbr.excp.CoreException;
import com.brinera.hbr.excp.ExceptionAdapter;
import com.brinera.hbr.graphical.OperatorNode;
import com.brinera.hbr.graphical.SourceNode;

import java.io.ObjectStreamField;
import java.io.Serializable;
import java.util.Hashtable;

public class Node implements IXMLPersistable, Serializable
{
  /**
   * Must stay fixed so Node objects serialized earlier still deserialize.
   */
  static final long serialVersionUID = -8991451760592144774L;

  transient private Hashtable m_context = null;
  
  /**
   * Defaults to 0, which is eOperator, when no NodeType property is given.
   */
  private int         m_NodeType;
  private Function    m_Function;
  private Source      m_Source;
  private Destination m_Destination;
  private int         m_Index;
  private String      m_Value;    
  private String      m_Name;

  /**
   * Declares the fields serialization writes; the child objects are included, and the transient
   * context comes back null.
   */
  private static final ObjectStreamField[] serialPersistentFields = 
  {
    new ObjectStreamField("m_NodeType",    Integer.TYPE),
    new ObjectStreamField("m_Function",    Function.class),
    new ObjectStreamField("m_Source",      Source.class),
    new ObjectStreamField("m_Destination", Destination.class),
    new ObjectStreamField("m_Value",       String.class),
    new ObjectStreamField("m_Name",        String.class),
    new ObjectStreamField("m_Index",       Integer.TYPE),
  };

  /**
   * Numeric codes for the node kinds, with name conversion in both directions; the private
   * constructor prevents instances.
   */
  static public final class eNodeType
  {
    public static final int eOperator    =  0;
    public static final int eNumber      =  1;
    public static final int eSource      =  2;
    public static final int eFunction    =  3;
    public static final int eDestination =  4;
    public static final int eLeftParen   =  5;
    public static final int eRightParen  =  6;
    public static final int eVariable    =  7;

    private eNodeType()
    {
      super();
    }
    static public String int2str(int x)
    {
      if(x == eNodeType.eOperator)    
       return("eOperator");
      if(x == eNodeType.eNumber)      
        return("eNumber");
      if(x == eNodeType.eSource)        
        return("eSource");
      if(x == eNodeType.eFunction)
        return("eFunction");    
      if(x == eNodeType.eDestination)
        return("eDestination");
      if(x == eNodeType.eLeftParen)
        return("eLeftParen");
      if(x == eNodeType.eRightParen)    
        return("eRightParen");   
      if(x == eNodeType.eVariable)    
        return("eVariable");    
      // Codes outside 0 to 7 give null.
      return(null);
    }
    /**
     * Names match ignoring case, so "esource" gives 2; an unknown name gives -1.
     */
    static public int str2int(String x)
    {
      if(x.equalsIgnoreCase("eOperator"))    
       return(eNodeType.eOperator);
      if(x.equalsIgnoreCase("eNumber"))      
       return(eNodeType.eNumber);
      if(x.equalsIgnoreCase("eSource"))        
       return(eNodeType.eSource);
      if(x.equalsIgnoreCase("eFunction"))    
       return(eNodeType.eFunction);
      if(x.equalsIgnoreCase("eDestination"))
        return(eNodeType.eDestination);
      if(x.equalsIgnoreCase("eLeftParen"))    
        return(eNodeType.eLeftParen);
      if(x.equalsIgnoreCase("eRightParen"))    
        return(eNodeType.eRightParen);
      if(x.equalsIgnoreCase("eVariable"))    
        return(eNodeType.eVariable);    
      return(-1);
    }
  }    
  public Node(Hashtable h)
  {
    super();
    
    m_context = h;
  }  
  public Node()
  {
    this(null);  
  }  
  public void    setNodeType     (int       value) {m_NodeType = value;}
  public int     getNodeType     ()                {return(m_NodeType);}

  public void    setName         (String    value) {m_Name = value;}
  public String  getName         ()                {return(m_Name);}

  public void    setValue        (String    value) {m_Value = value;}
  public String  getValue        ()                {return(m_Value);}

  public void    setIndex        (int       value) {m_Index = value;}
  public int     getIndex        ()                {return(m_Index);}

  public void        setDestination  (Destination value) {m_Destination = value;}
  /**
   * Created lazily, so callers always get a non-null Destination; the Source and Function getters
   * follow the same rule.
   */
  public Destination getDestination  ()                  
  {
    if(m_Destination == null)
      m_Destination = new Destination(m_context);
      
    return(m_Destination);
  }   
  public void        setSource        (Source       value) {m_Source = value;}
  public Source      getSource        ()                   
  {
    if(m_Source == null)
      m_Source = new Source(m_context);
    
    return(m_Source);
  }   
           
  public void     setFunction       (Function value) {m_Function = value;}
  public Function getFunction       ()                 
  {
    if(m_Function == null)
      m_Function = new Function(m_context);
    
    return(m_Function);
  }       

  /**
   * Child tags reuse an existing child or create one on first use, the same as the getters. A
   * second tag of the same name therefore fills the same object, and unknown tags give null.
   */
  public IXMLPersistable XMLGetObjectForTag(String tag)
  {
    if(tag.equals("Destination"))
    {
      if(m_Destination == null)
        m_Destination = new Destination(m_context);
        
     return(m_Destination);
    }  
      
    if(tag.equals("Source"))
    {
      if(m_Source == null)
        m_Source = new Source(m_context);
    
     return(m_Source);
    }  
    
    if(tag.equals("Function"))
    {
      if(m_Function == null)
        m_Function = new Function(m_context);
      
     return(m_Function);
    }  
     
    return null;
  }
  public void XMLSetPropertyValue(String propname, String propvalue) throws XMLHandler.UnexpectedTagException
  {
    if(propname.equals("NodeType"))
    {
      // An unrecognized type name stores -1, which getGraphicalNode later rejects in the default
      // branch.
      setNodeType(eNodeType.str2int(propvalue));

      return;
    }  

    if(propname.equals("Name"))
    {
      setName(propvalue);
      
      return;
    }

    if(propname.equals("Value"))
    {
      setValue(propvalue);
      
      return;
    }

    if(propname.equals("Index"))
    {
      // Index must be integer text; anything else makes Integer.parseInt throw
      // NumberFormatException.
      setIndex(Integer.parseInt(propvalue));
      
      return;
    }
    
    throw new XMLHandler.UnexpectedTagException();   
  }  
  /**
   * Reads the child fields directly rather than through the lazy getters. The child that matches
   * the node type must already exist, as it does once its XML tag has been read.
   */
  public com.brinera.hbr.graphical.Node getGraphicalNode(){
	  com.brinera.hbr.graphical.Node node = null;

	  // A source node takes its graphical form from the Source, then this node's name replaces the
	  // node's name.
	  if(m_NodeType==eNodeType.eSource){
		  node = m_Source.getSourceNode();	
		  node.setName(m_Name);
	  }	
	  else if(m_NodeType==eNodeType.eFunction){
		  node = m_Function.getFunctionNode();	
	  }	
	  else
		  if ((m_NodeType==eNodeType.eDestination) &&
			(m_Destination.getDestinationType() == Destination.eDestinationType.eDestinationTypeSource)) {
			  // Only destinations of source type reach here and become SourceNodes carrying the
			  // destination's slice and name. Other destinations fall through to the switch and
			  // are shown as variable nodes.
			  node = new SourceNode();
			  ((SourceNode) node).setSlice(m_Destination.getSlice());
			  node.setName(m_Destination.getName());
		  } else if(m_NodeType==eNodeType.eOperator){
			  // The operator is built from the Value property text.
			  node = new OperatorNode(m_Value);
		  }	
		  else{
			switch(m_NodeType){
				case eNodeType.eNumber:
					// Number and variable nodes keep both the name and the value text; parenthesis
					// nodes need neither.
					node = new com.brinera.hbr.graphical.Node(com.brinera.hbr.graphical.Node.numberNodeType);
					node.setName(m_Name);
					node.setData(m_Value);
				  break;	
				// destinations that are not slices are shown as variables
				case eNodeType.eDestination:
				case eNodeType.eVariable:
					node = new com.brinera.hbr.graphical.Node(com.brinera.hbr.graphical.Node.varNodeType);
					node.setName(m_Name);
					node.setData(m_Value);
				  break;	
				case eNodeType.eLeftParen:
					node = new com.brinera.hbr.graphical.Node(com.brinera.hbr.graphical.Node.leftParenNodeType);
				  break;	
				case eNodeType.eRightParen:
					node = new com.brinera.hbr.graphical.Node(com.brinera.hbr.graphical.Node.rightParenNodeType);
				  break;	
				// Reached for the -1 from an unknown type name or for any other unlisted code. The
				// error is wrapped in ExceptionAdapter, which this method throws without declaring
				// it.
				default:
					throw new ExceptionAdapter(
						new CoreException("CORE290", null));
			}		
		  }		

	  return(node);
	  	  
  }
    
  
  
    
}
