/* Stand-in for the OLAP server's Java API (com.essbase.api): a small in-process replacement for this project's tests and runs. */
package com.essbase.api.metadata;

import com.essbase.api.base.EssException;

/**
 * An outline member (a dimension is the top member of its tree).
 */
public interface IEssMember {

    /** How a member adds into its parent; intValue is the position in this list. */
    enum EEssConsolidationType {
        ADDITION("+"), SUBTRACTION("-"), MULTIPLICATION("*"), DIVISION("/"), PERCENT("%"), IGNORE("~"), NEVER("^");

        private final String symbol;

        EEssConsolidationType(String symbol) {
            this.symbol = symbol;
        }

        public int intValue() {
            return ordinal();
        }

        public String toString() {
            return symbol;
        }
    }

    /** How a member's data is kept; intValue is the position in this list. */
    enum EEssShareOption {
        STORE_DATA("Store data"), NEVER_SHARE("Never share"), LABEL_ONLY("Label only"), SHARED_MEMBER("Shared member"),
        DYNAMIC_CALC_AND_STORE("Dynamic calc and store"), DYNAMIC_CALC("Dynamic calc");

        private final String label;

        EEssShareOption(String label) {
            this.label = label;
        }

        public int intValue() {
            return ordinal();
        }

        public String toString() {
            return label;
        }
    }

    String getName() throws EssException;

    String getDimensionName() throws EssException;

    /** The alias in the table, or null. */
    String getAlias(String aliasTable) throws EssException;

    int getChildCount() throws EssException;

    boolean isTwoPassCalculationMember() throws EssException;

    String getDescription() throws EssException;

    boolean isExpenseMember() throws EssException;

    String getFormula() throws EssException;

    /** 1 for a dimension, one more per level down. */
    int getGenerationNumber() throws EssException;

    /** 0 for a member without children, else one more than its highest child. */
    int getLevelNumber() throws EssException;

    /** Position in the outline, from 1. */
    int getMemberNumber() throws EssException;

    EEssConsolidationType getConsolidationType() throws EssException;

    String getTimeBalanceSkipOption() throws EssException;

    EEssShareOption getShareOption() throws EssException;
}
