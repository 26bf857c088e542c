/*
 * Composite cache key whose parts are compared element by element with Arrays.equals, with a hash
 * built from the same parts and a nested, readable string form.
 */
package com.brinera.hbr.migrate;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class MultipartKey implements Serializable {
	static final long serialVersionUID = -6045581739578024031L;

	private Object[] parts;

	public MultipartKey(Object[] parts) {
		super();
		// The array is kept, not copied, so changing it after the key is stored changes its
		// equality and hash.
		this.parts = parts;
	}

	public Object[] getParts() {
		return parts;
	}

	public boolean equals(Object rhs) {
		if (((rhs == null) || !(rhs instanceof MultipartKey))) {
			return false;
		}
		Object[] lparts = ((MultipartKey) rhs).getParts();
		return (Arrays.equals(this.parts, lparts));
	}

	public int hashCode() {
		// Null parts are skipped, so [a, null] and [a] hash alike though they are not equal. For
		// parts hashing to 1 and 2: 0*29+1 = 1, then 1*29+2 = 31.
		int ret = 0;
		if (parts != null) {
			for (int i = 0; i < parts.length; i++) {
				Object part = parts[i];
				if (part != null) {
					ret = ((ret * 29) + part.hashCode());
				}
			}
		}
		return ret;
	}

	public String toString() {
		return toString(parts);
	}

	public static String toString(Object[] array) {
		if (array == null) {
			return null;
		}
		StringBuffer ret = new StringBuffer();
		ret.append("[");
		if (array.length > 0) {
			// Each element but the last is followed by a comma and a space, so an empty array
			// prints as [] and two parts as [1, 2].
			for (int i = 0; i < (array.length - 1); i++) {
				ret.append(toString(array[i])).append(", ");
			}
			ret.append(toString(array[array.length - 1]));
		}
		ret.append("]");
		return ret.toString();
	}

	public static String toString(Object value) {
		String ret = null;
		if (value != null) {
			if (value instanceof Object[]) {
				ret = toString((Object[]) value);
			} else if (value instanceof int[]) {
				ret = Arrays.toString((int[]) value);
			} else if (value instanceof List) {
				ret = toString(((List) value).toArray());
			} else if (value instanceof Map) {
				ret = toString(((Map) value).entrySet().toArray());
			} else if (value instanceof Collection) {
				ret = toString(((Collection) value).toArray());
			} else {
				ret = value.toString();
			}
		}
		return ret;
	}
}
