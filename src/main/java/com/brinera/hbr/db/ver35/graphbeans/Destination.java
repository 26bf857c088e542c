/*
 * Describes where a step writes: a name, a destination type code, a dimension list created with
 * the shared context, and a variable created only on demand. The XML reader fills the name and
 * type through XMLSetPropertyValue and descends into Dimensions and Variable; getSlice turns the
 * name and dimensions into a graphical Slice for the step components.
 */
package com.brinera.hbr.db.ver35.graphbeans;

import com.brinera.hbr.graphical.Slice;

import java.io.Serializable;
import java.util.Hashtable;

public class Destination implements IXMLPersistable, Serializable {

	private String m_Name;
	private transient Hashtable m_context;  
	private Variable    m_Variable;
	private Dimensions m_Dimensions;
	private int m_DestinationType;	

	public Destination(Hashtable context) {
		m_context = context;
		m_Dimensions = new Dimensions(context);
	}

	public Destination() {
		this(null);
	}

	public void setName(String name) {
		m_Name = name;
	}

	public String getName() {
		return m_Name;
	}

	public void setDestinationType(int type) {
		m_DestinationType = type;
	}

	public int getDestinationType() {
		return m_DestinationType;
	}

	public void setDimensions(Dimensions dimensions) {
		m_Dimensions = dimensions;
	}

	public Dimensions getDimensions() {
		return m_Dimensions;
	}

	public void setVariable(Variable variable) {
		m_Variable = variable;
	}

	/**
	 * Creates the variable on first call, even for a source-type destination.
	 */
	public Variable getVariable() {
		if(m_Variable == null) {
			m_Variable = new Variable(m_context);
		}
		return m_Variable;
	}

	public IXMLPersistable XMLGetObjectForTag(String tag) {
		if(tag.equals("Dimensions")) {
			return m_Dimensions;
      } else if (tag.equals("Variable")) {
			if(m_Variable == null) {
				m_Variable = new Variable(m_context);
         }
			return m_Variable;
		}
		return null;
	}

	/**
	 * DestinationType is read by name ignoring case, e.g. "edestinationtypevariable" gives 1 and
	 * an unknown name gives -1; other property names throw.
	 */
	public void XMLSetPropertyValue(String propertyName, String propertyValue) throws XMLHandler.UnexpectedTagException {
		if(propertyName.equals("Name")) {
			setName(propertyValue);
		} else if(propertyName.equals("DestinationType")) {
			setDestinationType(Destination.eDestinationType.str2int(propertyValue));
		} else {
			throw new XMLHandler.UnexpectedTagException();
      }
	}

	public Slice getSlice() {
		return new Slice(getName(), getDimensions().getGraphicalDimensions());
	}

	/**
	 * Codes for m_DestinationType: 0 is the source type and 1 the variable type; int2str returns
	 * null and str2int returns -1 for anything else.
	 */
	public final static class eDestinationType {

		public final static int eDestinationTypeSource = 0;
		public final static int eDestinationTypeVariable = 1;

		private eDestinationType() {}

		public static String int2str(int value) {
			if(value == eDestinationTypeSource)
				return "eDestinationTypeSource";
			else if (value == eDestinationTypeVariable)
				return "eDestinationTypeVariable";
			else
				return null;

		}

		public static int str2int(String value) {
			if(value.equalsIgnoreCase("eDestinationTypeSource"))
				return eDestinationTypeSource;
			else if(value.equalsIgnoreCase("eDestinationTypeVariable"))
				return eDestinationTypeVariable;
			else
				return -1;
		}
	}
}
