/*
 * Contract for objects built from XML: return the child object that handles a nested tag, and
 * accept a named property given as a string.
 */
package com.brinera.hbr.db.ver35.graphbeans;

public interface IXMLPersistable
{
  public IXMLPersistable XMLGetObjectForTag   (String                tag)                throws XMLHandler.UnexpectedTagException;
  public void            XMLSetPropertyValue (String                propertyName,
                                              String                value)                                          throws XMLHandler.UnexpectedTagException;
}
