/*
 * Holds the settings of a copy step: source, destination, data condition, an optional operator and
 * operand, a description and two flags. The constructor creates the data condition, source and
 * destination with the shared context and sets CreateBlocks to true, while operator and operand
 * are created only on demand. The XML reader fills these through the two callbacks, and
 * getGraphicalComponent then turns them into a CopyDataComponent whose formula is the source,
 * optionally followed by an operator and an operand.
 */
package com.brinera.hbr.db.ver35.graphbeans;

import com.brinera.hbr.graphical.CopyDataComponent;
import com.brinera.hbr.graphical.GraphicalComponent;
import com.brinera.hbr.graphical.GraphicalVector;
import com.brinera.hbr.graphical.OperatorNode;
import com.brinera.hbr.graphical.SourceNode;

import java.io.ObjectStreamField;
import java.io.Serializable;
import java.util.Hashtable;

public class CopyData implements IXMLPersistable, Serializable 
{

	private String       m_Description;
	private Destination  m_Destination;
	private Source       m_Source;
	private Node	     m_Operand;
	private Node	     m_Operator;
	private Datacondition m_Datacondition;
	private boolean       m_ApplyCalc;
	private boolean       m_CreateBlocks;

	/**
	 * Only these eight fields are serialized; m_context is left out.
	 */
	private static final ObjectStreamField[] serialPersistentFields = { 
		new ObjectStreamField("m_Source", Source.class),
	 	new ObjectStreamField("m_Destination", Destination.class),
	 	new ObjectStreamField("m_CreateBlocks", boolean.class),
	 	new ObjectStreamField("m_Datacondition", Datacondition.class),
	 	new ObjectStreamField("m_ApplyCalc", boolean.class),
	 	new ObjectStreamField("m_Operator", Node.class),
	 	new ObjectStreamField("m_Operand", Node.class),
	 	new ObjectStreamField("m_Description", String.class),
	};
	static final long serialVersionUID = -2284601325421651334L;

	private transient Hashtable m_context;

	public CopyData(Hashtable context)
	{
		m_context = context;
		m_Datacondition = new Datacondition(m_context);
		m_Source = new Source(m_context);
		m_Destination = new Destination(m_context);
		// Blocks are created during the copy unless the XML sets CreateBlocks to something other
		// than "true".
		m_CreateBlocks = true;
	}

	public CopyData() 
	{
		this(null);
	}

	public void setDescription(String description)
	{
		m_Description = description;
	}

	public String getDescription()
	{
		return m_Description;
	}

	public void setCreateBlocks(boolean createBlocks)
	{
		m_CreateBlocks = createBlocks;
	}

	public boolean getCreateBlocks()
	{
		return m_CreateBlocks;
	}

	public void setApplyCalc(boolean applyCalc)
	{
		m_ApplyCalc = applyCalc;
	}

	public boolean getApplyCalc()
	{
		return m_ApplyCalc;
	}

	public void setDatacondition(Datacondition datacondition)
	{
		m_Datacondition = datacondition;
	}

	public Datacondition getDatacondition()
	{
		return m_Datacondition;
	}

	public void setOperator(Node operator)
	{
		m_Operator = operator;
	}

	public Node getOperator()
	{
		if(m_Operator == null)
		{
			m_Operator = new Node(m_context);
		}
		return m_Operator;
	}

	public void setOperand(Node operand)
	{
		m_Operand = operand;
	}

	public Node getOperand()
	{
		if(m_Operand == null)
		{
			m_Operand = new Node(m_context);
		}
		return m_Operand;
	}

	public void setSource(Source source)
	{
		m_Source = source;
	}

	public Source getSource()
	{
		return m_Source;
	}

	public void setDestination(Destination destination)
	{
		m_Destination = destination;
	}

	public Destination getDestination()
	{
		return m_Destination;
	}

	/**
	 * Operator and Operand are created on first use; Datacondition, Source and Destination return
	 * the objects made in the constructor; unknown tags give null.
	 */
	public IXMLPersistable XMLGetObjectForTag(String tag) 
	{
		if(tag.equals("Datacondition"))
		{
			return m_Datacondition;
		}
		else if(tag.equals("Operator"))
		{
			if(m_Operator == null)
			{
				m_Operator = new Node(m_context);
			}
			return m_Operator;
		}
		else if(tag.equals("Operand"))
		{
			if(m_Operand == null)
			{
				m_Operand = new Node(m_context);
			}
			return m_Operand;
		}
		else if(tag.equals("Source"))
		{
			return m_Source;
		}
		else if(tag.equals("Destination"))
		{
			return m_Destination;
		}
		else
		{
			return null;
		}
	}

	/**
	 * Both flags become true only for "true" in any case, so "yes" or "1" gives false; unknown
	 * names throw.
	 */
	public void XMLSetPropertyValue(String propertyName,String propertyValue)  throws XMLHandler.UnexpectedTagException 
	{
		if(propertyName.equals("Description"))
		{
			setDescription(propertyValue);
		}
		else if(propertyName.equals("CreateBlocks"))
		{
			setCreateBlocks(propertyValue.equalsIgnoreCase("true"));
		}
		else if(propertyName.equals("ApplyCalc"))
		{
			setApplyCalc(propertyValue.equalsIgnoreCase("true"));
		}
		else
		{
			throw new XMLHandler.UnexpectedTagException();
		}
	}

	public GraphicalComponent getGraphicalComponent()
	{
		CopyDataComponent cdc = new CopyDataComponent();
		cdc.setApplyCalc(m_ApplyCalc);
		cdc.setCreateBlocksDuringCopy(m_CreateBlocks);
		cdc.setDestination(this.m_Destination.getSlice());
		// The destination slice is renamed "Destination" whatever the stored destination name is.
		cdc.getDestination().setName("Destination");
		GraphicalVector FormulaNodes = new GraphicalVector(cdc);
		FormulaNodes.add(this.m_Source.getSourceNode());
		// With ApplyCalc the formula becomes source, operator, operand; without it the formula
		// holds only the source node. The operator and operand fields are read directly, not
		// through their getters, so they must be non-null when ApplyCalc is true.
		if(m_ApplyCalc)
		{
			FormulaNodes.add(
					new OperatorNode(this.m_Operator.getValue())
			);
			// The operand counts as a source only when it has a source with at least one
			// dimension: two dimensions give a source node, while no source or zero dimensions
			// give a number node holding the operand's value and name.
			if(this.m_Operand.getSource() != null
					&& this.m_Operand.getSource().getDimensions() != null
					&& this.m_Operand.getSource().getDimensions().size() > 0)
			{
				// a sourcenode
				SourceNode sn = m_Operand.getSource().getSourceNode();
				sn.setName("<Select Source>");
				sn.getSlice().setName("<Select Source>");
				FormulaNodes.add(sn);
			}
			else
			{
				com.brinera.hbr.graphical.Node n = new com.brinera.hbr.graphical.Node(com.brinera.hbr.graphical.Node.numberNodeType);
				n.setData(m_Operand.getValue());
				n.setName(m_Operand.getName());
				FormulaNodes.add(n);
			}
		}
		cdc.setFormulaNodes(FormulaNodes);
		cdc.setDataCondition(m_Datacondition.getDCNodes().getGraphicalNodes());
		return cdc;
	}

}
