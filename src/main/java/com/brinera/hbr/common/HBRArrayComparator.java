package com.brinera.hbr.common;

import java.util.Arrays;

/**
 * Class to properly compare arrays of objects with overriden equals method.
 */
public class HBRArrayComparator {

    /**
     * contained array
     */
    private Object[] elements;

    /**
     * The only constructor available
     * @param o array to compare
     */
    public HBRArrayComparator(Object[] o) {
	// The array is kept by reference, so later changes to its elements change equals and hashCode.
	elements = o;
    }

    /**
     * Update array in the object
     * @param o array to be updated in the object
     */
    public void setElements(Object[] o){ elements = o; }

    /**
     * Return array in the object.
     * @return array contained in the object
     */

    public Object[] getElements() { return(elements); }

    /**
     * Overriding default equals method
     * @param o object to compare the array in the object
     * @return true if object o equals to array in the object, false otherwise
     */
    public boolean equals(Object o) {
	// if self, than no need for more checks
	if (o == this) return(true);

	// non-matching types return false
	if (!(o instanceof HBRArrayComparator)) return (false);

	// last option is to check arrays
	HBRArrayComparator  oa = (HBRArrayComparator)o;

	// both arrays must be non-null, otherwise all bets are off
	if ((elements != null) && (oa.getElements() != null))
	    return (Arrays.equals(this.getElements(), oa.getElements()));
	else
	    return (false);
    }

    /**
     * Overriding default hashCode method
     * @return hash value
     */

    public int hashCode(){
	// Equal arrays always hash equally because Arrays.equals compares element by element; an empty
	// or null array gives 17.
	int h = 17;

	if (elements == null) return(h);
	for (int i = 0; i < elements.length; i++){
	    // Null elements are skipped, so {a, null} and {null, a} hash the same, which equals still
	    // tells apart.
	    if (elements[i] != null) 
		h = 37*h + elements[i].hashCode();
	}
	return(h);
    }
}
