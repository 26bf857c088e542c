package com.brinera.hbr.graphical;

import com.brinera.hbr.beans.ConnectionInfoBean;
import com.brinera.hbr.migrate.HBRMigrateUtil;
import com.brinera.hbr.migrate.IMigrate;

import java.io.ObjectStreamField;
import java.io.Serializable;

import org.w3c.dom.Element;

/**
 * Wraps a single Slice and emits it as a SAL For{...} SpanSubcube block.
 */
public class Range
	extends GraphicalRuleObjectImpl
	implements Serializable,IWriteSal, IMigrate, Cloneable {

	/**
	 * @serialField slice Slice. Slice associated with this Range.
	 */
	private Slice slice;
	static final long serialVersionUID = 1188543723247701559L;

	/**
	 * @serialField serialPersistentFields ObjectStreamField[]. Incoming and
	 *              outgoing streams must confirm to contract defined here. For
	 *              using serialver.
	 */
	private static final ObjectStreamField[] serialPersistentFields =
		{ new ObjectStreamField("slice", Slice.class)};
	/**
	 * clone
	 * 
	 * Clones the current instance of this object Does a deep clone of object
	 * attributes Requires cloned objects to implement cloneable.
	 * 
	 * @return Object
	 */
	public Object clone() throws CloneNotSupportedException {
		// The slice is cloned too, so the copy does not share it with this Range.
		Range rv = (Range) super.clone();
		if (this.slice != null)
			rv.slice = (Slice) this.slice.clone();
		return rv;
	}
	/**
	 * Default Constructor. Basically initializes the slice to a new slice. 
	 */
	public Range() {
		setSlice(new Slice());
	}
	/**
	 * Constructor with slice as parameter.
	 */
	public Range(Slice slice) {
		setSlice(slice);
	}
	/**
	 * @return slice. Slice associated with this range.
	 */
	public Slice getSlice() {
		return slice;
	}

	/**
	 * @param slice. Sets the slice to Slice.
	 */
	public void setSlice(Slice slice) {
		this.slice = slice;
		// The slice must be non-null, because the field is assigned first and then setParent is
		// called on it. Only the slice's own parent link is set, not recursively.
		slice.setParent(this,false);
	}

	/**
	 * This sets the parent of this Range.
	 *
	 * @param parent GraphicalRuleObject which is the parent of this object.
	 * @param recursive boolean. Indicates whether it should recursively set the parent
	 *  of this Range.
	 */
	public void setParent(GraphicalRuleObject parent, boolean recursive) {
		super.setParent(parent,recursive);
		// Only a recursive call pushes the parent link down to the slice.
		if(recursive){
			if(slice != null){
				slice.setParent(this,recursive);
			}
		}
	}

	/*
	* This method generates and returns the SAL code for a Range
	* structure.
	* @returns Sal Code.
	*/

	public String getSalCode() {

		//Returns For(SliceSal) SpanSubcube
		if (slice != null) {
			String sr = slice.getSalCode();
			// A blank slice emits nothing rather than an empty block. Slice code "X" gives "For{X}
			// SpanSubcube".
			if (sr == null || sr.trim().length() <= 0)
				return "";
			return "For{" + sr + "} SpanSubcube";
		}
		return "";

	}

	/**
	 * This method migrates the Range's slice and returns the resulting elements.
	 */

	public Element[] migrate(HBRMigrateUtil hmUtil, ConnectionInfoBean ciBean) {

		// With no slice this returns null, whereas getUserInput returns "".
		return slice != null ? slice.migrate(hmUtil, ciBean) : null;

	}

	/**
	 * This method returns all the user input of this Range's child slice object.
	 * @return user input.
	 */

	public String getUserInput() {
		return slice != null ? slice.getUserInput() : "";
	}

	public void changeOutlineDimensions(String[] newDimNames) {
		if(slice!=null)
			slice.changeOutlineDimensions(newDimNames);

	}
	public boolean isRangeSelected(){
		boolean selected = false;
		if(slice != null){
			selected = slice.isRangeSelected();
		}
		return selected;
	}

}
