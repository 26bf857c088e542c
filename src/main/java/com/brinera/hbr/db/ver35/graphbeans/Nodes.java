/*
 * Ordered list of Node tokens read from XML and converted to graphical nodes. Each Node tag
 * creates a Node with the shared context, appends it and returns it for filling, so list order
 * follows document order. getGraphicalNodes converts each entry in that order, and an empty list
 * gives an empty GraphicalVector.
 */
package com.brinera.hbr.db.ver35.graphbeans;

import com.brinera.hbr.graphical.GraphicalVector;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

public class Nodes extends Vector implements IXMLPersistable, Serializable
{
  transient private Hashtable m_context = null;
  
  public Nodes(Hashtable h)
  {
    super();
    
    m_context = h;
  }  
  public Nodes()
  {
    this(null);  
  }  
  public IXMLPersistable XMLGetObjectForTag(String tag) throws XMLHandler.UnexpectedTagException
  {
    if(tag.equals("Node"))
    {
      Node n = new Node(m_context);

      addElement(n);

      return(n);
    }  

    throw new XMLHandler.UnexpectedTagException();
  }
  public void XMLSetPropertyValue(String propname, String propvalue) throws XMLHandler.UnexpectedTagException
  {
    throw new XMLHandler.UnexpectedTagException();   
  }
  public GraphicalVector getGraphicalNodes(){
	  GraphicalVector nodes = new GraphicalVector(null);
	  for(int i=0;i<size();i++){
		  nodes.add(((Node) get(i)).getGraphicalNode()); 	
	  }  
	  return(nodes);
  }


}
