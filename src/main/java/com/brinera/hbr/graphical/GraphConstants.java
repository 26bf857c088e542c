package com.brinera.hbr.graphical;

import com.brinera.hbr.ui.GUIUtil;

import java.awt.Dimension;
import java.awt.Point;

/**
 * GraphConstants to hold commonly used unchanging variables
 */
public class GraphConstants
{
    /**
     * Standard root node string for the toc
     */
    public static String rootStr = GUIUtil.getLabel("UI_GRAPHICAL");

    /**
     * Standard node strings for toc folders
     */
    public static String actionsNodeStr = GUIUtil.getLabel("UI_ACTIONS");
    /**
     * These labels are looked up once, when this class is first initialized. A later change of
     * language does not update them, and the fields can be reassigned because they are not final.
     */
    public static String aggDataNodeStr = GUIUtil.getLabel("UI_AGG_DATA");
    public static String copyDataNodeStr = GUIUtil.getLabel("UI_COPY_DATA");
    public static String clearDataNodeStr = GUIUtil.getLabel("UI_CLEAR_DATA");
    public static String createBlocksNodeStr = GUIUtil.getLabel("UI_CREATE_BLOCKS");
    public static String formulasNodeStr = GUIUtil.getLabel("UI_FORMULAS");

    /**
     * The GraphicalComponent type constructor names Pro_Rata_Ratio and all four pro-rata types
     * with this one label. The type-specific labels below are not used by that constructor.
     */
    public static String prorataNodeStr = GUIUtil.getLabel("UI_PRORATA");

    public static String proRataUserDefinedNodeStr = GUIUtil.getLabel("UI_PRORATA_TYPE1");
    public static String proRataPercentTotalNodeStr = GUIUtil.getLabel("UI_PRORATA_TYPE2");
    public static String proRataPercentParentNodeStr = GUIUtil.getLabel("UI_PRORATA_TYPE3");
    public static String proRataPercentMemberNodeStr = GUIUtil.getLabel("UI_PRORATA_TYPE4");

    /**
     * Units_Rates gets the generic label, while the three typed variants each get their own.
     */
    public static String unitsRatesNodeStr = GUIUtil.getLabel("UI_UNITS_RATES");
    public static String unitsRatesType1NodeStr = GUIUtil.getLabel("UI_UNITS_RATES_TYPE1");
    public static String unitsRatesType2NodeStr = GUIUtil.getLabel("UI_UNITS_RATES_TYPE2");
    public static String unitsRatesType3NodeStr = GUIUtil.getLabel("UI_UNITS_RATES_TYPE3");

    public static String variableNodeStr = GUIUtil.getLabel("UI_VARIABLE");
    public static String customNodeStr = GUIUtil.getLabel("UI_CUSTOM");

    /**
     * Start and End components take these as their default names.
     */
    public static String startNodeStr = GUIUtil.getLabel("UI_START_NODE");
    public static String endNodeStr = GUIUtil.getLabel("UI_END_NODE");

    public static String globalRangeNodeStr = GUIUtil.getLabel("UI_GLOBAL_RANGE");

    /**
     * Standard component size in the graphical area
     */
    public static Point compStdPoint = new Point();
    /**
     * compWidth and compHeight are read from this size once, at class initialization, giving 32.0
     * each. Replacing or resizing compStdSize later does not update them.
     */
    public static Dimension compStdSize = new Dimension(32, 32);
    public static double compWidth = compStdSize.getWidth();
    public static double compHeight = compStdSize.getHeight();

    /**
     * Standard node size in the graphical area
     */
    public static Dimension nodeStdSize = new Dimension(32, 32);

    /**
     * Standard node size in the palette area
     */
    public static Dimension nodePaletteSize = new Dimension(16, 16);

    /*
     * Across all Pro-Rata types, the source node can represent several
     * different constructs. These constants represent those different
     * constructs.
     */

    /**
     * The expression is typical; ie loops through members are used
     */
    public static final int sourceType_Typical = 0;

    /**
     * SourceValue divided by the TOTAL OF all SourceValues in the
     * current rule block
     */
    public static final int sourceType_PctToTotal = 1;

    /**
     * SourceValue divided by the parent of all SourceValues in the
     * current rule block
     */
    public static final int sourceType_PctToParent = 2;

    /**
     * SourceValue divided by a named member's value in the current
     * rule block
     */
    public static final int sourceType_PctToMbr = 3;

    /**
     * Determine the number of child members and then split the value
     * evenly among those members
     */
    public static final int sourceType_SplitByMbrs = 4;

    /**
     * have the children inherit all of the value
     */
    public static final int sourceType_SplitByKids = 5;

    /**
     * allocate an xref block across one dimension
     */
    public static final int sourceType_XREF = 6;

    /**
     * Constants for displaying operators in formulas and data
     * conditions in traditional arithmetic format.
     */
    public static final String opPlus = " + ";
    /**
     * The arithmetic and comparison operators carry their own surrounding spaces, so joining "A",
     * opPlus and "B" gives "A + B". Multiplication is shown as " x ", not "*".
     */
    public static final String opMinus = " - ";
    public static final String opMultiply = " x ";
    public static final String opDivide = " / ";

    /**
     * Comparison operators appear only in dataCondOperators, never in formulaOperators.
     */
    public static final String opEqual = " = ";
    public static final String opGt = " > ";
    public static final String opLt = " < ";
    public static final String opGte = " >= ";
    public static final String opLte = " <= ";

    /**
     * Unlike the operators above, the boolean operators have no surrounding spaces, so callers
     * must add their own spacing.
     */
    public static final String opAnd = "AND";
    public static final String opOr = "OR";
    public static final String opNot = "NOT";

    // an array of formula operators used by the palette, they are arrithmetic
    public static final String[] formulaOperators =
        {
        opPlus, opMinus, opMultiply, opDivide};

    // an array of data condition operators used by the palette for data condition creation
    // these include arrithmetic operators plus boolean operators
    public static final String[] dataCondOperators =
        {
        opPlus, opMinus, opMultiply, opDivide,
        opEqual, opGt, opLt, opGte, opLte,
        opAnd, opOr, opNot};

    /*
     * These constants are used so that function parameters can be
     * identified as parameters that are specific types.
     */

    /**
     * for parms that take a simple member name
     */
    public static final String fsx_mbrNameParam = "PARAMTYPE_MEMBERNAME";

    /**
     * for parms that take a complete set expression
     */
    public static final String fsx_expressionListParam = "PARAMTYPE_EXPRESSIONLIST";

    /**
     * for parms that take any parameter type - REALLY UNKNOWN ????
     */
    public static final String fsx_xxxParam = "PARAMTYPE_XXX";

    /**
     * for param that takes a non string type - REALLY UNKNOWN ????
     */
    public static final String fsx_nonStringAttrParam = "PARAMTYPE_NONSTRINGATTRIBDIMENSIONNAME";

    /**
     * for parms that take a simple string as opposed to a full member
     * expression, for example, the Ratio_Type parameter for RDATA is
     * expecting "STATUS", this can also mean a text list dimension
     */
    public static final String fsx_stringParam = "PARAMTYPE_STRING";

    /**
     * for parms that take discount flag - REALLY UNKNOWN ????
     */
    public static final String fsx_discountFlagParam = "PARAMTYPE_DISCOUNTFLAG";

    /**
     * for parms that take an expression like "->Year"
     */
    public static final String fsx_expressionParam = "PARAMTYPE_EXPRESSION";

    /**
     * Default dimension identifiers
     */
    public static final String fsx_timeDimension = "DEFAULT_DIMENSION_TIME";
    /**
     * The value strings are kept exactly as given because they are compared as identifiers.
     */
    public static final String fsx_acctsDimension = "DEFAULT_DIMENSION_ACCOUNT";
    public static final String fsx_defautlDimension =
        "UNKNOWN_DEFAULT_DIMENSION";
}
