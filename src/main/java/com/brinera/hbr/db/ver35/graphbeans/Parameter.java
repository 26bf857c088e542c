/*
 * Holds one function parameter read from XML: a name, a dimension name, an integer XXX-type code
 * and a value node. An XML handler calls XMLSetPropertyValue for simple tags and
 * XMLGetObjectForTag to reach the nested value node. The constructor creates that node up front so
 * the handler can fill it in place. getFunctionParam then copies the parsed state into a graphical
 * FunctionParam.
 */
package com.brinera.hbr.db.ver35.graphbeans;

import com.brinera.hbr.graphical.FunctionParam;

import java.io.ObjectStreamField;
import java.io.Serializable;
import java.util.Hashtable;

public class Parameter implements IXMLPersistable, Serializable
{
	static final long serialVersionUID = 3367151502058158888L;

	/**
	 * The value node is created here with the same context, so a later ParamValue tag has an
	 * object to fill.
	 */
	public Parameter(Hashtable context)
	{
		m_context = context;
		m_ParamValue = new Node(m_context);
	}


    public	Parameter()
	{
		this(null);
	}

	public	void setName(String newVal)
	{
		m_Name = newVal;
	}
	public	String getName()
	{
		return m_Name;
	}
	public	void setDimensionName(String newVal)
	{
		m_sDimensionName = newVal;
	}
	public	String getDimensionName()
	{
		return m_sDimensionName;
	}
	public	void setParamXXXType(int newVal)
	{
		m_ParamXXXType = newVal;
	}
	public	int getParamXXXType()
	{
		return m_ParamXXXType;
	}
	public	void setParamValue(Node newVal)
	{
		m_ParamValue = newVal;
	}
	public	Node getParamValue()
	{
		return m_ParamValue;
	}


//========== XMLPersistence implementation ==========

	public IXMLPersistable XMLGetObjectForTag(String tag) 
	{
		// Returns the existing node rather than a new one, so parsed content lands in
		// m_ParamValue; any other child tag yields null instead of throwing.
		if (tag.equals("ParamValue"))
			return m_ParamValue;
		return null;
	}

	public void XMLSetPropertyValue(String tag, String value) throws XMLHandler.UnexpectedTagException 
	{
		if (tag.equals("Name")) 
		{
			setName(value);
			return;
		}
		if (tag.equals("DimensionName")) 
		{
			setDimensionName(value);
			return;
		}
		if (tag.equals("ParamXXXType")) 
		{
			// An unrecognised type name is stored as -1 by str2int rather than raising an error.
			setParamXXXType(eParamXXXType.str2int(value));
			return;
		}
		throw new XMLHandler.UnexpectedTagException();
	}


	public FunctionParam getFunctionParam()
	{
		FunctionParam param = new FunctionParam();
		param.setDimName(m_sDimensionName);
		param.setName(m_Name);

		// a leaf value is passed on as a constant node
		if (m_ParamValue.getNodeType() == 0)
		{
			// The wrapper copies only the stored node's value and name; any node type other than 0
			// is converted by the node itself.
			com.brinera.hbr.graphical.Node unpackedNode =  new com.brinera.hbr.graphical.Node(com.brinera.hbr.graphical.Node.paramNodeType);
			unpackedNode.setData(m_ParamValue.getValue());
			unpackedNode.setName(m_ParamValue.getName());

			param.setValue(unpackedNode);
		}
		else
			param.setValue(m_ParamValue.getGraphicalNode());
		param.setXxxType(m_ParamXXXType);
		return param;
	}

	public static final class eParamXXXType
	{
		private eParamXXXType(){}

		/**
		 * Matching ignores case, so "exxxtypevariable" gives 2 and any other text gives -1;
		 * int2str reverses codes 0 to 2 and returns null otherwise.
		 */
		public static int str2int(String id)
		{
			if (id.equalsIgnoreCase("eXXXTypeSingleMember")) return 0; 
			if (id.equalsIgnoreCase("eXXXTypeNumberOrRtp")) return 1; 
			if (id.equalsIgnoreCase("eXXXTypeVariable")) return 2; 
			return -1;
		}

		public static String int2str(int val)
		{
			if (val == 0) return "eXXXTypeSingleMember"; 
			if (val == 1) return "eXXXTypeNumberOrRtp"; 
			if (val == 2) return "eXXXTypeVariable"; 
			return null;
		}
	}

	

	/**
	 * Fixes the serialized form to these four fields, whose names must match the declared fields;
	 * m_context is left out and is null after deserialization.
	 */
	static private final ObjectStreamField serialPersistentFields[] = 
	{
		new ObjectStreamField("m_sDimensionName", String.class),	
		new ObjectStreamField("m_Name", String.class),	
		new ObjectStreamField("m_ParamValue", Node.class), 
		new ObjectStreamField("m_ParamXXXType", int.class),	
	};	

	private String m_sDimensionName;
	private String m_Name;
	private Node   m_ParamValue;
	private int    m_ParamXXXType;
	private transient Hashtable m_context = null;
}
