/*
 * Holds the dimension entries read from XML as an ordered list and turns them into graphical
 * dimension objects. Each Dimension tag creates an HBRDimension with this list's context table and
 * appends it, so list order follows document order. getGraphicalDimensions later copies each
 * entry's five settings into a new GraphicalDimension in that same order.
 */
package com.brinera.hbr.db.ver35.graphbeans;

import com.brinera.hbr.graphical.GraphicalDimension;
import com.brinera.hbr.graphical.GraphicalVector;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

public class Dimensions extends Vector implements IXMLPersistable, Serializable
{
  /**
   * Handed to every HBRDimension this list creates; transient, so it is null after
   * deserialization.
   */
  transient private Hashtable m_context = null;
  
  public Dimensions(Hashtable h)
  {
    super();
    
    m_context = h;
  }  
  public Dimensions()
  {
    this(null);  
  }  
  public IXMLPersistable XMLGetObjectForTag(String tag) throws XMLHandler.UnexpectedTagException
  {
    if(tag.equals("Dimension"))
    {
      HBRDimension dim = new HBRDimension(m_context);

      addElement(dim);

      return(dim);
    }  

    // Any tag other than Dimension is rejected, and the list has no properties of its own, so
    // XMLSetPropertyValue always throws.
    throw new XMLHandler.UnexpectedTagException();
  }
  public void XMLSetPropertyValue(String propname, String propvalue) throws XMLHandler.UnexpectedTagException
  {
    throw new XMLHandler.UnexpectedTagException();   
  }
  public GraphicalVector getGraphicalDimensions() {
	  GraphicalVector dims = new GraphicalVector(null);
	  for(int i=0; i< size(); i++)	{
		HBRDimension dim = (HBRDimension) get(i);  
		GraphicalDimension gdim = new GraphicalDimension();
		gdim.setFunctions(dim.getFunctions());
		gdim.setName(dim.getName());
		gdim.setRtp(dim.getRtp());
		gdim.setSelectionType(dim.getSelectionType());
		gdim.setSelectionValue(dim.getSelectionValue());
		dims.add(gdim);
	  }
	  return(dims);  	
  }
}
