/*
 * Contract for objects that write themselves into a new DOM element and rebuild their state from
 * one.
 */
package com.brinera.hbr.beans;

import com.brinera.hbr.excp.XMLException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public interface XMLTransfer {
	public  Element generateXML(Document d)throws Exception;
	public  void  importXML(Element e) throws XMLException;
}
