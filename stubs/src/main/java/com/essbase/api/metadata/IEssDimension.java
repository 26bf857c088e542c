/* Stand-in for the OLAP server's Java API (com.essbase.api): a small in-process replacement for this project's tests and runs. */
package com.essbase.api.metadata;

import com.essbase.api.base.EssException;

/**
 * A dimension of a cube.
 */
public interface IEssDimension {

    /** Dimension kind; intValue is the position in this list. */
    enum EEssDimensionTag {
        NONE("None"), ACCOUNTS("Accounts"), COUNTRY("Country"), TIME("Time"), CURRENCY_TYPE("Type"),
        CURRENCY_PARTITION("Currency partition"), ATTRIBUTE("Attribute"), ATTRIBUTE_CALC("Attribute calculations");

        private final String label;

        EEssDimensionTag(String label) {
            this.label = label;
        }

        public int intValue() {
            return ordinal();
        }

        public String toString() {
            return label;
        }
    }

    /** "Dense" or "Sparse". */
    String getStorageType() throws EssException;

    EEssDimensionTag getTag() throws EssException;

    /** All members of the dimension, itself included. */
    int getDeclaredSize() throws EssException;

    /** The stored members: neither shared, label only nor dynamic calc. */
    int getActualSize() throws EssException;

    /** Position among the dimensions, from 1. */
    int getDimensionNumber() throws EssException;

    String getDescription() throws EssException;

    /** For attribute dimensions: the data type of their members. */
    String getAttributeDimensionDataType() throws EssException;
}
