/*
 * Holds one dimension's settings read from XML properties: a name, a selection type, a selection
 * value and two flags. It has no child elements, so XMLGetObjectForTag always returns null.
 * Dimensions copies these values into a graphical dimension.
 */
package com.brinera.hbr.db.ver35.graphbeans;

import java.io.Serializable;
import java.util.Hashtable;

public class HBRDimension implements IXMLPersistable, Serializable
{
  /**
   * Stored but not read within this class; transient, so null after deserialization.
   */
  transient private Hashtable m_context = null;
  private String      m_Name;
  private int         m_SelectionType;
  private boolean     m_Rtp;
  private boolean     m_Functions;
  private String      m_SelectionValue;
    
  /**
   * Codes for the two selection types; str2int matches names ignoring case, so "emms" gives 0 and
   * "eSMS" gives 1.
   */
  static public final class eSelectionType
  {
    public static final int eMMS = 0;
    public static final int eSMS = 1;

    static public int str2int(String x)
    {
      if(x.equalsIgnoreCase("eMMS"))
        return(eSelectionType.eMMS);
      if(x.equalsIgnoreCase("eSMS"))
        return(eSelectionType.eSMS);
      // Any other name gives -1, which setSelectionType stores without a check.
      return(-1);
    }    
    private eSelectionType()
    {
      super();
    }
  }
  public HBRDimension(Hashtable h)
  {
    super();
    
    m_context = h;
  }  
  public HBRDimension()
  {
    this(null);  
  }  
  public void   setName          (String  value) {m_Name = value;}
  public String getName          ()              {return(m_Name);}
  
  public void   setSelectionType (int     value) {m_SelectionType = value;}
  public int    getSelectionType ()              {return(m_SelectionType);}

  public void    setRtp           (boolean  value) {m_Rtp = value;}
  public boolean getRtp           ()               {return(m_Rtp);}

  public void    setFunctions     (boolean  value) {m_Functions = value;}
  public boolean getFunctions     ()               {return(m_Functions);}

  public void   setSelectionValue(String  value) {m_SelectionValue = value;}
  public String getSelectionValue()              {return(m_SelectionValue);}

  public IXMLPersistable XMLGetObjectForTag(String tag)
  {
    return(null);
  }
  public void XMLSetPropertyValue(String propname, String propvalue) throws XMLHandler.UnexpectedTagException
  {
    if(propname.equals("Name"))
    {
      setName(propvalue);

      return;
    }  

    if(propname.equals("SelectionType"))
    {
      setSelectionType(eSelectionType.str2int(propvalue));

      return;
    }  

    if(propname.equals("Rtp"))
    {
      // Rtp and Functions become true only for the text "true" in any letter case; any other text
      // makes them false.
      setRtp(propvalue.equalsIgnoreCase("true"));

      return;
    }  
    
    if(propname.equals("Functions"))
    {
      setFunctions(propvalue.equalsIgnoreCase("true"));

      return;
    }  

    if(propname.equals("SelectionValue"))
    {
      setSelectionValue(propvalue);

      return;
    }  
    
    // Unknown property names throw.
    throw new XMLHandler.UnexpectedTagException();   
  }   
}
