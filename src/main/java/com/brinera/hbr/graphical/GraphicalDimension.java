package com.brinera.hbr.graphical;

import com.brinera.hbr.common.Util;
import com.brinera.hbr.core.Metadata;
import com.brinera.hbr.core.ParseHelper;
import com.brinera.hbr.plugin.essbase.calcscript.ParseException;

import java.io.ObjectStreamField;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class encapsulates a dimension within a component in a Graphical Rule.
 */
public class GraphicalDimension extends GraphicalRuleObjectImpl implements Serializable, Cloneable{

	/**
	 * contains only primitives and strings
	 */
	private String m_Name          = "";
	private String m_SelectionValue      = "";
	private boolean m_Functions;
	private boolean m_Rtp;
	private int m_SelectionType;
	// inherited value, set from outside because it depends on slice information
	private String m_InheritedValue      = "";
	private int    dimIndex		   = 0;
	
	/**
	 * The serialized form is exactly these fields, matched by name and type. Renaming a field, or
	 * changing its type, without updating this list breaks writing and reading.
	 */
	private static final ObjectStreamField[] serialPersistentFields = 
	{
		new ObjectStreamField("m_Name",                      String .class),
		new ObjectStreamField("m_SelectionValue",            String .class),
		new ObjectStreamField("m_Functions",                 Boolean.TYPE),
		new ObjectStreamField("m_Rtp",                       Boolean.TYPE),
		new ObjectStreamField("m_SelectionType",             Integer.TYPE),
		new ObjectStreamField("m_InheritedValue",            String .class),
		new ObjectStreamField("dimIndex",                    Integer.TYPE),
	};

	/**
	 * Changing this value makes streams written with the current value unreadable.
	 */
	static final long serialVersionUID=-6918285655916782601L;

	/**
	 * The dimension selection types.
	 */
	public static final int selTypeMMS     = 0;// multiple member selection
	public static final int selTypeSMS     = 1;// single member selection

	/**
	 * These values share m_SelectionType with selTypeMMS and selTypeSMS. Only aggDerived changes
	 * behaviour: getItemValue then computes the value instead of returning m_SelectionValue.
	 */
	public static final int aggUserDefined = 2;
	public static final int aggAll         = 3;
	public static final int aggDerived     = 4;
	public static final int aggNotSpecified = 5;


	/**
	 * This is a shallow copy. The fields are primitives and strings, and the parent reference is
	 * copied as is.
	 */
	public Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}


	public String toString ()
	{
		return (getName ());
	}

	/**
	 * This is the dimension name.
	 */
	public void setName (String Name)
	{
		m_Name = Name;
	}

	public String getName ()
	{
		return (m_Name);
	}

	/**
	 * This is the SelectionType
	 * @see eSelectionType MMS or SMS.
	 */
	public void setSelectionType (int SelectionType)
	{
		m_SelectionType = SelectionType;
	}

	public int getSelectionType ()
	{
		return (m_SelectionType);
	}



	public void setRtp  (boolean Rtp)
	{
		m_Rtp = Rtp;
	}

	public boolean getRtp  ()
	{
		return (m_Rtp);
	}
	
	public void setFunctions  (boolean Functions)
	{
		m_Functions = Functions;
	}

	public boolean getFunctions  ()
	{
		return (m_Functions);
	}

	/**
	 * This is the selection value of the dimension.
	 */
	public void setSelectionValue (String SelectionValue)
	{
		m_SelectionValue = SelectionValue;
	}

	public String getSelectionValue ()
	{
		return (m_SelectionValue);
	}

	/**
	 * Parses the item value and converts the selected and excluded members to
	 * native functions. Selected members are joined with OR and excluded members
	 * are appended with AND NOT. If the value can't be parsed, it is converted as is.
	 */
	public String getNativeItemValue ()
	{
		String value = getItemValue ();

		if ((null != value) && (value.length () > 0))
		{
			Metadata metaDataMgr = getMetadataMgr ();
			// With no metadata manager in the parent chain, the item value is returned
			// unconverted.
			if (null != metaDataMgr)
			{
				ParseHelper helper = new ParseHelper();
				ParseHelper.MultiMbrSelection parsed = null;
				
				try {
				parsed = helper.multiMbrParse(value);
				if (null != parsed)
				{
					String[] selected = parsed.getSelected();
					for (int i = 0; i < selected.length; i++)
					{
						// This overwrites the entries of the array returned by getSelected.
						selected[i] = metaDataMgr.convertToNativeFunction (selected[i], getName ()) ;
					}
					String selectedstr = Util.join(selected, " OR ");
					String[] excluded = parsed.getExcluded();
					// Excluded members are ORed inside the NOT. For example, selected a and b with
					// excluded c gives "(a OR b) AND NOT (c)".
					if (null != excluded && excluded.length > 0)
					{
						for (int i = 0; i < excluded.length; i++)
						{
							excluded[i] = metaDataMgr.convertToNativeFunction (excluded[i], getName ()) ;
						}
						String excludedstr = Util.join(excluded, " OR ");
						value = "(" + selectedstr + ") AND NOT (" + excludedstr + ")";
					}
					else
					{
						value = selectedstr;
					}
				}
				} catch (ParseException pe) {
					//if nothing parses, use it as Is
					value = metaDataMgr.convertToNativeFunction (value, getName ()) ;
				}
			}
		}
		return (value);
	}
	

	/**
	 * Returns the derived value for a derived selection type, otherwise the selection value.
	 */
	public String getItemValue ()
	{
		if (m_SelectionType == aggDerived)
			return (getDerivedValue ());
		return (m_SelectionValue);
	}

	/**
	 * This will compute the value of the dimension for an aggregated component.
	 *
	 */
	private String getDerivedValue() {

		// The value is built from this dimension's position in components lying between the
		// nearest AggComponent before and after the parent component.
		String aggregateValue = "";

		// First get the dimension index
		if (getParent()!= null && getParent() instanceof GraphicalVector)
		{
			GraphicalVector vector = (GraphicalVector)getParent();

			for (int i=0; i < vector.size(); i++)
			{
				if (vector.get(i)==this)
				{
					dimIndex = i;
					break;
				}

			}

		}

		String lineValue = "";
		int index = 0;
		int finalindex = -1;
		int selectionType = 0;


		// based on the dimension index, let's find the position of the start of a region that has
		// dimension members including this dimension
		GraphicalVector allComponents = getAllComponents();
		GraphicalComponent parentComp = getParentComponent();
		// find the parentcomponent index
		int parentCompIndex = -1;
		for (int i=0; i < allComponents.size(); i++)
		{

			GraphicalComponent c = (GraphicalComponent)allComponents.get(i);

			// type 2 is the aggregation component
			if (c.getType()==GraphicalComponent.Aggregate_Data && c ==parentComp)
			{
				parentCompIndex = i;
				break;
			}

		}
		// now try to find the starting point for the aggregation
		if (parentCompIndex > 0)
		{
			index = -1;

			for (int j=parentCompIndex -1; j >= 0; j-- )
			{

				if (allComponents.get(j) instanceof AggComponent)
				{
					index = j;
					break;
				}

			}



		}



		// find the finalIndex
		if (parentCompIndex >=0)
		{

			// This ends at the first later AggComponent. With none, finalindex stays -1 and is
			// widened below.
			for (int j=parentCompIndex+1; j < allComponents.size(); j++ )
			{

				if (allComponents.get(j) instanceof AggComponent)
				{
					finalindex = j;
					break;
				}
				else
					finalindex = -1;

			}

		}

		// at this point we know where the agg starts and ends, let us walk through it now
		// from index+1 to parentCompIndex , look for a method, clear data or copy data comp

		for (int i = index+1; i < parentCompIndex; i++)
		{
			GraphicalComponent com = (GraphicalComponent)allComponents.get(i);
			GraphicalDimension curDim = (com.getDestination()).getDimension(dimIndex);
			if ((com instanceof MethodComponent || com instanceof ClearDataComponent || com instanceof CopyDataComponent) &&
					curDim != null)
			{
				lineValue = curDim.getItemValue();

				// A blank value on a method destination falls back to the inherited value; clear
				// and copy destinations do not.
				if (com instanceof MethodComponent && lineValue.trim().length() == 0) {
					lineValue = curDim.getItemValueInherited();
				}
				aggregateValue = AddValue(aggregateValue, lineValue, ",");

			}
		}

		// With no later AggComponent, the forward scan runs to the last component inclusive.
		if (finalindex == -1)
			finalindex = allComponents.size() -1;


		// Now this a bit tricky, we need to walk from the parentCompindex+1 to finalindex, look for a method
		// or a copydata comp this time look into the formulanodes and see if there is a
		// source node or a function node with a slice, if yes, then look for the value in the dimension
		for (int i = parentCompIndex+1; i <= finalindex; i++)
		{
			GraphicalComponent com = (GraphicalComponent) allComponents.get(i);


			if ( com instanceof MethodComponent || com instanceof CopyDataComponent)
			{
				//look into the formulanodes 
				GraphicalVector nodes = com.getFormulaNodes();
				for (int k=0; k < nodes.size(); k++)
				{
					Node node = (Node)nodes.get(k);


					Slice slice=null;
					if (node instanceof SourceNode)
						slice = ((SourceNode)node).getSlice();
					else if (node instanceof FunctionNode)
					{
						FunctionNode fN = (FunctionNode)node;
						slice = fN.getSource().getSlice();
						// function type 6 refers to another outline; skip dimensions it lacks
						if (fN.getFunctionType() ==FunctionNode.XREFFunctionType && 
								!fN.dimensionExistsInXRefOutline(m_Name))
							continue;
					}
	

					if (slice != null && slice.getDimension(dimIndex) != null)
					{
						lineValue = slice.getDimension(dimIndex).getItemValue();
						if (lineValue.trim().length() == 0) {
							lineValue = com.getDestination().getDimension(dimIndex).getItemValueInherited();
						}
						aggregateValue = AddValue(aggregateValue, lineValue, ",");
					}

				}


			}


		}

		//crackedValues --> TMP , CONST1, TMP, TMP 
		// use a hashtable to remove duplicates
		String[] crackedTokens = Util.split(aggregateValue, ",");

		// Duplicates are removed only when there is more than one token. Hashtable key order is
		// unspecified, so "TMP, CONST1, TMP" becomes TMP and CONST1 in either order.
		if (crackedTokens.length > 1) {
			aggregateValue = "";
			Hashtable ht = new Hashtable();
			for (int i=0; i< crackedTokens.length; i++) {
				ht.put(crackedTokens[i].trim(), Boolean.TRUE);
			}

			for (Enumeration e = ht.keys(); e.hasMoreElements(); ) {

				String remainingToken = (String) e.nextElement();
				aggregateValue = AddValue(aggregateValue, remainingToken, ",");

			}

		}

		return aggregateValue;


	}


	/**
	 * This will just concatenate the second string to the first string.
	 *
	 * @param val1
	 * @param val2
	 * @param separator
	 * @return
	 */
	private String AddValue(String val1, String val2, String separator)
	{
		// Null takes the other argument. An empty val1 gets no separator, but an empty val2 still
		// adds one: "a" and "" give "a,".
		String addedValue = null;

		if (val1 == null) {
			addedValue = val2;
		} else if( val2 == null) {
			addedValue = val1;
		} else if (val1.length() > 0) {
			addedValue = val1 + separator + val2;
		} else {
			addedValue = val1 + val2;
		}

		return addedValue;

	}

	/**
	 * Sets the "InheritedValue" field.
	 */
	public void setInheritedValue(String Value) {
		m_InheritedValue = Value;

	}

	/**
	 * Returns the value that has been set in the "InheritedValue" field.
	 */
	public String getItemValueInherited() {
		return m_InheritedValue;
	}
	
	//nested classes
	public final static class eSelectionType
	{
		/**
		 * These share the values of selTypeMMS and selTypeSMS.
		 */
		public static final int eMMS = 0;
		public static final int eSMS = 1;

		private eSelectionType ()
		{
		}

		public static String int2str (int i)
		{
			// Any value other than eMMS or eSMS yields null.
			if (i == eMMS)
				return "eMMS";
			else
				if (i == eSMS)
					return "eSMS";
			return null;
		}

		public static int str2int (String str)
		{
			// Matching is case-insensitive. Unknown text yields -1, and a null str throws
			// NullPointerException.
			if (str.equalsIgnoreCase ("eMMS"))
				return eMMS;
			else
				if (str.equalsIgnoreCase ("eSMS"))
					return eSMS;
				

			// unknown selection type
			return -1;
		}

	
	} //eSelectionType
	
	
	
}// GraphicalDimension
