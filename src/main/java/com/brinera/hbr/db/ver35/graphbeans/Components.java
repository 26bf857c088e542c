/*
 * Collects Component entries read from XML: each Component child tag creates a new Component with
 * this list's context, appends it and returns it for the reader to fill, so document order becomes
 * list order. Any other tag or any property throws UnexpectedTagException.
 */
package com.brinera.hbr.db.ver35.graphbeans;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

public class Components extends Vector implements IXMLPersistable, Serializable {

	private transient Hashtable m_context;  

	public Components(Hashtable context) {
		m_context = context;
	}

	public Components() {
		this(null);
	}

	public IXMLPersistable XMLGetObjectForTag (String tag) throws XMLHandler.UnexpectedTagException {
		if (tag.equals("Component")){
			Component component = new Component(m_context);
			addElement(component);
			return component;
		}
		throw new XMLHandler.UnexpectedTagException(); 
	}
	
	public void XMLSetPropertyValue (String propertyName, String propertyValue) throws XMLHandler.UnexpectedTagException { 
		throw new XMLHandler.UnexpectedTagException(); 
	}

}
