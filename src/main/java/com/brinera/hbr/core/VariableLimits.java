/*
 * Serializable holder for one variable's limit settings: minimum and maximum as strings, selected
 * and excluded values, a dimension and an allow-missing flag, with plain getters, setters and a
 * one-line toString.
 */
package com.brinera.hbr.core;

import java.io.ObjectStreamField;
import java.io.Serializable;

//Variable holding min, max, excluded, selected, dimension information for a Object. 
public class  VariableLimits implements Serializable {

	/**
	 * Limits are kept as strings and both default to "0"; nothing here checks that they are
	 * numeric or that min is at most max.
	 */
	private String minValue = "0";
	private String maxValue = "0";
	private String selected = "";
	private String excluded = "";
	private String dimension = "";
	private boolean allowMissing = false;
	
	/**
	 * Fixes the serialized form to exactly these six fields by name and type, so the array must be
	 * kept in step with the fields.
	 */
	private static final ObjectStreamField serialPersistentFields[] = {
		new ObjectStreamField("minValue", String.class),
		new ObjectStreamField("maxValue", String.class), 
		new ObjectStreamField("selected", String.class),
		new ObjectStreamField("excluded", String.class),
		new ObjectStreamField("dimension", String.class),
		new ObjectStreamField("allowMissing", boolean.class)
		};
		
	/**
	 * A fixed UID keeps serialized streams compatible while the persistent fields stay the same.
	 */
	static final long serialVersionUID = -6911138136798086913L;
		
		public String getMinValue() {
			return minValue;
		}
	
		public void setMinValue(String sVal) {
			minValue = sVal;
		}
	
		public String getMaxValue() {
			return maxValue;
		}
	
		public void setMaxValue(String sVal) {
			maxValue = sVal;
		}

		public String getSelected() {
			return selected;
		}
	
		public void setSelected(String sVal) {
			selected = sVal;
		}

		public String getExcluded() {
			return excluded;
		}
	
		public void setExcluded(String sVal) {
			excluded = sVal;
		}

		public String getDimension() {
			return dimension;
		}
	
		public void setDimension(String sVal) {
			dimension = sVal;
		}

		public boolean getAllowMissing() {
			return allowMissing;
		}
	
		public void setAllowMissing(boolean bVal) {
			allowMissing = bVal;
		}
		
		/**
		 * Example: min "1", max "9", dimension "Year", other fields at defaults gives "min value =
		 * 1,max value = 9,selected = ,excluded = ,dimension = Year,allowMissing = false" and a
		 * newline.
		 */
		public String toString() {
			StringBuffer ret = new StringBuffer();
			ret.append("min value = ");
			ret.append(getMinValue());
			ret.append(',');
			ret.append("max value = ");
			ret.append(getMaxValue());
			ret.append(',');
			ret.append("selected = ");
			ret.append(getSelected());
			ret.append(',');
			ret.append("excluded = ");
			ret.append(getExcluded());
			ret.append(',');
			ret.append("dimension = ");
			ret.append(getDimension());
			ret.append(',');
			ret.append("allowMissing = ");
			ret.append(getAllowMissing());
			ret.append('\n');

			return ret.toString();
		}
	
	
	
}
