package com.brinera.hbr.graphical;

import com.brinera.hbr.beans.ConnectionInfoBean;
import com.brinera.hbr.migrate.HBRMigrateUtil;
import com.brinera.hbr.migrate.IMigrate;

import java.io.ObjectStreamField;
import java.io.Serializable;
import java.util.ArrayList;

import org.w3c.dom.Element;

/**
 * Represents a rule slice from a source object block in a GraphicalRuleModel.  For storage
 * it represents which source cells (data slice) the rule applies to, in outline form.
 */
public class Slice extends GraphicalRuleObjectImpl implements Serializable, IWriteSal, IMigrate, Cloneable
{
	/**
	 * Only the fields listed in serialPersistentFields are serialized; a new field has to be added
	 * there too or it is lost on a round trip.
	 */
	private GraphicalVector dimensions;
	private String name;
	private static final ObjectStreamField[] serialPersistentFields = {
			new ObjectStreamField( "dimensions", GraphicalVector.class ),
			new ObjectStreamField( "name", String.class)
		};
	/**
	 * Fixed so that stored slices still deserialize; changing it makes existing serialized data
	 * unreadable.
	 */
	static final long serialVersionUID = -2966306790262483751L;
	
	private static final String REFERENCE_OPERATOR ="->";

	public Slice() {
		this(null);
	}

	public Slice(GraphicalVector dimensions)
	{
		this("", dimensions);
	}

	/**
	 * After construction dimensions is never null. A null argument gets an empty vector owned by
	 * this slice, and a given vector is adopted and re-parented to it with a shallow relink only.
	 */
	public Slice(String name, GraphicalVector dimensions)
	{
		if(dimensions == null) {
			this.dimensions = new GraphicalVector(this);
		} else {
			this.dimensions = dimensions;
			dimensions.setParent(this, false);
		}
		this.name = name;
	}

	/**
	 * @see java.lang.Object#clone()
	 */
	public Object clone() throws CloneNotSupportedException {
		// super.clone copies the reference, so the vector is cloned to keep the copy and the
		// original from sharing one dimension list.
		Slice cloned = (Slice)super.clone();
		if(dimensions != null)
			cloned.dimensions = (GraphicalVector)dimensions.clone();
		return cloned;
	}

	public void addDimension(GraphicalDimension dimension)
	{
		dimensions.add(dimension);
	}

	public GraphicalVector getDimensions()
	{
		return dimensions;
	}

	public GraphicalDimension getDimension(int i)
	{
		return (GraphicalDimension) dimensions.get(i);
	}

	public String getName() {
		return name;
	}

	public void setName(String newName) {
		name = newName;
	}

	/**
	 * A non-recursive call only relinks this slice; only a recursive call pushes the new parent
	 * down into the dimensions.
	 */
	public void setParent(GraphicalRuleObject parent, boolean recursive)
	{
		super.setParent(parent, recursive);
		if (recursive && dimensions != null)
		{
			dimensions.setParent(this, recursive);
		}
	}

	/**
	 * @param name dimension name
	 * @return GraphicalDimension
	 */
	public GraphicalDimension get(String name) {
		// Matches ignoring case, and the first match wins. A null or empty name, or no dimensions,
		// returns null.
		GraphicalDimension dim = null;
		if(name != null && name.length() != 0 && dimensions != null && dimensions.size() != 0) {
			for(int i = 0; i < dimensions.size(); i++) {
				dim =  (GraphicalDimension)dimensions.get(i);
				if(dim.getName().equalsIgnoreCase(name))
					return dim;
				else
					dim = null;
			}
		}
		return dim;
	}

	/**
	 * Joins the native item values of all dimensions that have an item value,
	 * separated by commas.
	 */
	public String getSalCode()
	{
		// Dimensions with an empty item value are skipped. E.g. native values A, B, C where B's
		// item value is empty give "A,C".
		StringBuffer buffer = new StringBuffer();

		// Append all dimension entries
		for (int index = 0; index < dimensions.size(); index++)
		{
			GraphicalDimension dimension = (GraphicalDimension) dimensions.get(index);
			if (dimension.getItemValue().length() > 0)
				buffer.append(dimension.getNativeItemValue() + ",");
		}

		// Trim off last comma
		if (buffer.length() > 0)
		{
			// Guarded so that a slice with no item values yields "" rather than failing.
			buffer.setLength(buffer.length() - 1);
		}

		return buffer.toString();
	}

	/**
	 * @see IMigrate#migrate(HBRMigrateUtil, ConnectionInfoBean)
	 */
	public Element[] migrate(HBRMigrateUtil util, ConnectionInfoBean ci) {
		// The result always holds exactly one "slice" element. seq numbers only the dimensions
		// written, so written dimensions 1 and 3 get seq 1 and 2.
		java.util.ArrayList results = new java.util.ArrayList();
		Element dataslice = util.createNode("slice");  //$NON-NLS-1$
		results.add(dataslice);
		int seq = 1;
		
		for (int index = 0; index < dimensions.size(); index++)
		{
			GraphicalDimension dimension = (GraphicalDimension) dimensions.get(index);
			if (dimension.getItemValue().length() > 0)
			{
				String itemName = dimension.getNativeItemValue();
				
				Element dim = util.createNode(dataslice, "dimension");
				util.setAttribute(dim, "seq", String.valueOf(seq++));
				util.setAttribute(dim, "name",dimension.getName());
				util.createTextNode(dim, null, itemName);
			}
		}		
		
		Element[] elements = new Element[results.size()];
		elements = (Element[]) results.toArray(elements);
		return elements;
	}

	public String getUserInput()
	{
		StringBuffer buffer = new StringBuffer();
		for (int index = 0; index < dimensions.size(); index++)
		{
			GraphicalDimension dimension = (GraphicalDimension) dimensions.get(index);
			if (dimension.getItemValue().length() > 0)
			{
				// The arrow goes in only once text exists, so skipped leading dimensions leave no
				// leading "->". E.g. X, empty, Z gives "X->Z".
				if(index >0 && buffer.length() > 0)
					buffer.append(REFERENCE_OPERATOR);
				buffer.append(dimension.getNativeItemValue());
			}
		}
		return buffer.toString();
	}

	/**
	 * Rebuilds the dimensions of this Slice in the order of the given outline dimensions,
	 * keeping the selections of dimensions that already existed.
	 * @param argDims the names of the outline dimensions to use
	 */
	public void changeOutlineDimensions(String[] argDims) {
		//if the slice has no dimensions there is nothing to change
		if(dimensions.size() > 0) {
			// A new vector is built so findOldDim still searches the old dimensions during the
			// loop. Names not in argDims are dropped, and new names get an empty dimension. The
			// item value is not carried over.
			GraphicalVector changedVect = new GraphicalVector(this);
			for(int i = 0; i < argDims.length; i ++ ) {
				GraphicalDimension g = new GraphicalDimension();
				g.setName(argDims[i]);
				
				//Set previously populated selection values, selection type, functions and rtp
				//to the new GraphicalDimension 
				GraphicalDimension foundDim = findOldDim(argDims[i]);
				if(foundDim != null) {
					g.setSelectionValue(foundDim.getSelectionValue());
					g.setSelectionType(foundDim.getSelectionType());
					g.setFunctions(foundDim.getFunctions());
					g.setRtp(foundDim.getRtp());
				}
				changedVect.add(g);
			}
			this.dimensions = changedVect;
		}
	}
	
	/**
	 * Exact, case-sensitive match, unlike get(String). With duplicate names the first one wins.
	 */
	private GraphicalDimension findOldDim(String newDimName) {
		for(int index=0; index < dimensions.size(); index++) {
			GraphicalDimension g1 = (GraphicalDimension)dimensions.get(index);
			if(g1.getName().equals(newDimName)) 
				return g1;
		}
		return null;
	}
	
	/**
	 * True as soon as any dimension has a non-empty selection value; false for an empty slice.
	 */
	boolean isRangeSelected() {
		boolean flag = false;
		for(int i=0; i< dimensions.size(); i++) {
			GraphicalDimension gridDim = (GraphicalDimension) dimensions.get(i);
			if(gridDim.getSelectionValue().length() > 0){
				flag = true;
				break;
			}
		}
		return flag;
	}

}
