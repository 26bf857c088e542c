/*
 * Holds a data condition as a WrapNodes flag plus a Nodes list created with the shared context.
 * The XML reader descends only into DCNodes, getting null for other tags, and may set only
 * WrapNodes, which is true just for "true" in any case; other properties throw.
 */
package com.brinera.hbr.db.ver35.graphbeans;

import java.io.Serializable;
import java.util.Hashtable;

public class Datacondition implements IXMLPersistable, Serializable {

   private boolean m_WrapNodes;

   private transient Hashtable m_context;
   /**
    * Non-null from construction unless replaced through setDCNodes.
    */
   private Nodes m_DCNodes;	

   public Datacondition(Hashtable context) {
      m_context = context;
      m_DCNodes = new Nodes(m_context);
   }

   public Datacondition() {
      this(null);
   }

   public void setWrapNodes(boolean wrapNodes) {
      m_WrapNodes = wrapNodes;
   }

   public boolean getWrapNodes() {
      return m_WrapNodes;
   }

   public void setDCNodes(Nodes dcNodes) {
      m_DCNodes = dcNodes;
   }

   public Nodes getDCNodes() {
      return m_DCNodes;
   }

   public IXMLPersistable XMLGetObjectForTag(String tag) {
      if(tag.equals("DCNodes")) {
         return m_DCNodes;
      }
      return null;
   }

   public void XMLSetPropertyValue(String propertyName, String propertyValue) throws XMLHandler.UnexpectedTagException {
      if(propertyName.equals("WrapNodes"))
         setWrapNodes(propertyValue.equalsIgnoreCase("true"));
      else
         throw new XMLHandler.UnexpectedTagException();
   }

}
