/*
 * Builds the operands of a generated calculation formula: each Operand holds one kind of term,
 * such as a constant, a slice, a nested expression or a function call, chosen by m_type, plus the
 * operator that joins it to the term before it. The Set* methods turn parsed slice specifications
 * and syntax-tree nodes into a configured operand, reporting problems through
 * Generator.ReportError with a message key and the line number. The percent and even-split setters
 * rewrite the operand into a two-item expression: a numerator slice followed by a divisor slice or
 * @COUNT call. Function setters store the function name and render its arguments as text in
 * m_extraParam. Table functions are first looked up in the static m_functions table, whose
 * parameter types decide how each argument node is read.
 */
package com.brinera.hbr.plugin.essbase.scriptgen;

import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.plugin.essbase.EssbaseMetadata;
import com.brinera.hbr.plugin.essbase.parse.SimpleNode;

/**
 * Fields are public and mutable, and each Set* call overwrites m_type and the fields it uses. The
 * percent and split setters append to m_expression without clearing it, so any items already there
 * stay in front of the new pair.
 */
final class Operand
{

    // Logging
    private static final HBRLogger logger = HBRLogger
            .getLogger(Operand.class.getName());
    /**
     * Codes for m_precedingOperator, the operator placed before this operand inside an Expression.
     */
    public static final int plus = 1;
    public static final int minus = 2;
    public static final int multiply = 3;
    public static final int divide = 4;
    public static final int percent = 5;
    /**
     * Zero until set, which matches none of the operator codes above.
     */
    public int m_precedingOperator;
    /**
     * Codes for m_type; a newly built operand has m_type 0, which matches none of them until a
     * setter runs.
     */
    public static final int constantType = 1;
    public static final int sliceType = 2;
    public static final int expressionType = 3;
    public static final int functionType = 4;
    public static final int RTPType = 5;
    public static final int SkSEfunc = 6;
    public static final int SEfunc = 7;
    public static final int OMOMfunc = 8;
    public static final int ADNfunc = 9;
    public static final int xref = 10;
    public static final int poundMissingType = 11;
    public static final int variableType = 12;
    public static final int tablefunc = 13;
    /**
     * Table functions accepted by SetTableFunction, looked up by name without regard to case. Each
     * entry's parameter types are listed in call order, and that order fixes which child node
     * SetTableFunction reads for each argument. Every entry passes true for returnsvalue.
     */
    private final static FunctionDefinitionEntry m_functions[] =
            {
                    new FunctionDefinitionEntry(
                            "@RANK",
                            true,
                            new FunctionParameterType[] {
                                    FunctionParameterType.SKIPSPEC,
                                    FunctionParameterType.XXX,
                                    FunctionParameterType.SDMMS }),
                    new FunctionDefinitionEntry(
                            "@COUNT",
                            true,
                            new FunctionParameterType[] {
                                    FunctionParameterType.SKIPSPEC,
                                    FunctionParameterType.SDMMS }),
                    new FunctionDefinitionEntry(
                            "@MODE",
                            true,
                            new FunctionParameterType[] {
                                    FunctionParameterType.SKIPSPEC,
                                    FunctionParameterType.SDMMS }),
                    new FunctionDefinitionEntry(
                            "@MEDIAN",
                            true,
                            new FunctionParameterType[] {
                                    FunctionParameterType.SKIPSPEC,
                                    FunctionParameterType.SDMMS }),
                    new FunctionDefinitionEntry(
                            "@ACCUM",
                            true,
                            new FunctionParameterType[] {
                                    FunctionParameterType.SDSMS,
                                    FunctionParameterType.SDMMS }),
                    new FunctionDefinitionEntry(
                            "@COMPOUND",
                            true,
                            new FunctionParameterType[] {
                                    FunctionParameterType.SDSMS,
                                    FunctionParameterType.XXX,
                                    FunctionParameterType.SDMMS }),
                    new FunctionDefinitionEntry(
                            "@COMPOUNDGROWTH",
                            true,
                            new FunctionParameterType[] {
                                    FunctionParameterType.SDSMS,
                                    FunctionParameterType.XXX,
                                    FunctionParameterType.SDMMS }),
                    new FunctionDefinitionEntry(
                            "@GROWTH",
                            true,
                            new FunctionParameterType[] {
                                    FunctionParameterType.SDSMS,
                                    FunctionParameterType.XXX,
                                    FunctionParameterType.SDMMS }),
                    new FunctionDefinitionEntry(
                            "@DISCOUNT",
                            true,
                            new FunctionParameterType[] {
                                    FunctionParameterType.SDSMS,
                                    FunctionParameterType.XXX,
                                    FunctionParameterType.SDMMS }),
                    new FunctionDefinitionEntry(
                            "@IRR",
                            true,
                            new FunctionParameterType[] {
                                    FunctionParameterType.SDSMS,
                                    FunctionParameterType.DISCOUNTFLAG,
                                    FunctionParameterType.SDMMS }),
                    new FunctionDefinitionEntry(
                            "@NPV",
                            true,
                            new FunctionParameterType[] {
                                    FunctionParameterType.SDSMS,
                                    FunctionParameterType.XXX,
                                    FunctionParameterType.DISCOUNTFLAG,
                                    FunctionParameterType.SDMMS }),
                    new FunctionDefinitionEntry(
                            "@SLN",
                            true,
                            new FunctionParameterType[] {
                                    FunctionParameterType.SDSMS,
                                    FunctionParameterType.XXX,
                                    FunctionParameterType.XXX,
                                    FunctionParameterType.SDMMS }),
                    new FunctionDefinitionEntry(
                            "@SYD",
                            true,
                            new FunctionParameterType[] {
                                    FunctionParameterType.SDSMS,
                                    FunctionParameterType.XXX,
                                    FunctionParameterType.XXX,
                                    FunctionParameterType.SDMMS }),
                    new FunctionDefinitionEntry(
                            "@DECLINE",
                            true,
                            new FunctionParameterType[] {
                                    FunctionParameterType.SDSMS,
                                    FunctionParameterType.XXX,
                                    FunctionParameterType.XXX,
                                    FunctionParameterType.XXX,
                                    FunctionParameterType.SDMMS }),
                    new FunctionDefinitionEntry(
                            "@INTEREST",
                            true,
                            new FunctionParameterType[] {
                                    FunctionParameterType.SDSMS,
                                    FunctionParameterType.XXX,
                                    FunctionParameterType.XXX,
                                    FunctionParameterType.SDMMS }) };
    /**
     * One of the type codes above; it tells which of the following fields carry the operand's
     * content.
     */
    public int m_type;
    public String m_constant;
    public String m_varName;
    public SliceSpec m_slice;
    public Expression m_expression;
    public String m_functionName;
    public String m_parameterName;
    /**
     * Skip modes for the skip-aware functions, stored in m_skipParam and turned into keywords by
     * SkipString.
     */
    public static final int skipnone = 1;
    public static final int skipmissing = 2;
    public static final int skipzero = 3;
    public static final int skipboth = 4;
    /**
     * Zero on a new operand, which SkipString does not map to a keyword.
     */
    public int m_skipParam;
    // whether the operand yields a value
    public boolean m_hasvalue;
    public String m_extraParam;
    // used by xref
    public String m_locAlias;

    /**
     * Every string field starts as an empty string and the slice is sized to numDim, so callers
     * never meet a null field. m_type, m_precedingOperator and m_skipParam stay 0 until a setter
     * assigns them.
     */
    public Operand(int numDim)
    {
        m_constant = new String();
        m_varName = new String();
        m_slice = new SliceSpec(numDim);
        m_expression = new Expression();
        m_functionName = new String();
        m_parameterName = new String();
        m_extraParam = new String();
        m_locAlias = new String();
        m_hasvalue = true;
    }

    /**
     * The copy gets its own SliceSpec and Expression objects, filled from the source, so later
     * changes to the copy's slice or expression items go through separate objects. Strings are
     * shared, which Java string immutability makes harmless.
     */
    public Operand(Operand copy)
    {
        m_expression = new Expression();
        m_precedingOperator = copy.m_precedingOperator;
        m_type = copy.m_type;
        m_constant = copy.m_constant;
        m_varName = copy.m_varName;
        m_slice = new SliceSpec(copy.m_slice);
        m_expression.operatorAssign(copy.m_expression);
        m_functionName = copy.m_functionName;
        m_parameterName = copy.m_parameterName;
        m_skipParam = copy.m_skipParam;
        m_extraParam = copy.m_extraParam;
        m_locAlias = copy.m_locAlias;
        m_hasvalue = copy.m_hasvalue;
    }

    /**
     * Only the dimension name is stored, converted by DimEntry.NameToString into m_extraParam; no
     * validation or error reporting happens here.
     */
    public void SetADNFunction(
            String funcName,
            String dimParam,
            Outline outline,
            Generator gen,
            int lineNumber)
    {
        m_type = ADNfunc;
        m_functionName = funcName;
        m_extraParam = DimEntry.NameToString(dimParam);
    }

    /**
     * Renders this operand's own m_skipParam.
     */
    public String SkipString() throws Exception
    {
        return SkipString(m_skipParam);
    }

    /**
     * Maps a skip code to its keyword. Any other value, including the 0 a new operand starts with,
     * calls Generator.validate(false) and returns "?".
     */
    public static String SkipString(int skipParam) throws Exception
    {
        switch (skipParam)
        {
            case skipnone:
                return "SKIPNONE";
            case skipmissing:
                return "SKIPMISSING";
            case skipzero:
                return "SKIPZERO";
            case skipboth:
                return "SKIPBOTH";
            default:
                Generator.validate(false);
                return "?";
        }
    }

    /**
     * Builds the ratio of the "what" slice to the "where" slice after filling where's open
     * dimensions from what. Example with dimensions (Account, Product): what = {A, P} and where =
     * {everything, T} give the denominator {A, T}, so the result is {A, P} divided by {A, T}.
     */
    public void SetPercentToMember(
            SliceSpec where,
            SliceSpec what,
            Outline outline,
            Generator gen,
            int lineNumber)
    {
        // Both helpers are sized from where, and u1 is then overwritten with what.
        Operand u1 = new Operand(where.size());
        Operand u2 = new Operand(where.size());

        u1.m_type = sliceType;
        u1.m_slice.operatorAssign(what);
        u2.m_type = sliceType;
        u2.m_slice.operatorAssign(where);

        // anyfound becomes true once where names anything other than everything in some dimension;
        // without that the divisor would equal the numerator, so SG155 is reported.
        boolean anyfound = false;
        for (int dim = 0; dim < u1.m_slice.size(); dim++)
        {
            if (u2.m_slice.at(dim).m_predicat == DimEntry.everything)
            {
                u2.m_slice.at(dim).operatorAssign(u1.m_slice.at(dim));
            }
            else
            {
                anyfound = true;
            }
        }

        if (!anyfound)
        {
            gen.ReportError(
                    lineNumber,
                    Messages.ResourceString("SG155"),
                    "");
        }

        // The first item carries plus and the second divide, giving the quotient u1 / u2; the
        // expression is still built after an error.
        m_type = expressionType;
        u1.m_precedingOperator = plus;
        m_expression.m_items.push_back(u1);
        u2.m_precedingOperator = divide;
        m_expression.m_items.push_back(u2);
    }

    /**
     * Divides the "what" slice by the "where" slice, where each dimension of where is either open
     * and copied from what, or a single member of that same dimension with what left open there.
     * Example with (Account, Product): where = {everything, T} and what = {A, everything} give {A,
     * everything} divided by {A, T}.
     */
    public void SetPercentToTotal(
            SliceSpec where,
            SliceSpec what,
            Outline outline,
            Generator gen,
            int lineNumber)
    {

        Operand u1 = new Operand(where.size());
        Operand u2 = new Operand(what.size());

        u1.m_type = sliceType;
        u1.m_slice.operatorAssign(where);
        u2.m_type = sliceType;
        u2.m_slice.operatorAssign(what);

        boolean anyfound = false;
        for (int dim = 0; dim < u1.m_slice.size(); dim++)
        {
            // An open where-dimension takes what's entry, so the divisor matches the numerator in
            // every dimension the total does not fix.
            if (u1.m_slice.at(dim).m_predicat == DimEntry.everything)
            {
                u1.m_slice.at(dim).operatorAssign(u2.m_slice.at(dim));
            }
            else

                if (u1.m_slice.at(dim).m_predicat == DimEntry.single)
                {

                    // DimensionNumber returns the dimension the member belongs to; a member from
                    // another dimension is reported with SG130.
                    if (outline.DimensionNumber(u1.m_slice.at(dim).m_memberName) != dim)
                    {
                        gen.ReportError(
                                lineNumber,
                                Messages.ResourceString("SG130"),
                                u1.m_slice.at(dim).m_memberName);
                        anyfound = true;
                    }

                    // A total member can only be taken over a dimension that what leaves open, so
                    // any restriction by what on that dimension is reported with SG129.
                    if (u2.m_slice.at(dim).m_predicat != DimEntry.everything)
                    {
                        if (u2.m_slice.at(dim).m_predicat == DimEntry.single)
                        {
                            gen.ReportError(
                                    lineNumber,
                                    Messages.ResourceString("SG129"),
                                    outline.GetDimName(dim));
                            anyfound = true;
                        }
                        else
                        {
                            gen.ReportError(
                                    lineNumber,
                                    Messages.ResourceString("SG129"),
                                    outline.GetDimName(dim));
                            anyfound = true;
                        }
                    }
                }
                else
                {
                    gen.ReportError(
                            lineNumber,
                            Messages.ResourceString("SG131"),
                            "");
                    anyfound = true;
                }
        }

        // Here what is the numerator and the adjusted where is the divisor, the reverse of the
        // item order in SetPercentToMember.
        m_type = expressionType;
        u2.m_precedingOperator = plus;
        m_expression.m_items.push_back(u2);
        u1.m_precedingOperator = divide;
        m_expression.m_items.push_back(u1);

    }

    /**
     * Follows the same checks as SetPercentToTotal, but a single member in where becomes a
     * parentval entry, so the divisor uses that predicate rather than the fixed member value.
     */
    public void SetPercentToParents(
            SliceSpec where,
            SliceSpec what,
            Outline outline,
            Generator gen,
            int lineNumber)
    {
        Operand u1 = new Operand(where.size());
        Operand u2 = new Operand(what.size());

        u1.m_type = sliceType;
        u1.m_slice.operatorAssign(where);
        u2.m_type = sliceType;
        u2.m_slice.operatorAssign(what);

        boolean anyfound = false;
        for (int dim = 0; dim < u1.m_slice.size(); dim++)
        {
            if (u1.m_slice.at(dim).m_predicat == DimEntry.everything)
            {
                u1.m_slice.at(dim).operatorAssign(u2.m_slice.at(dim));
            }
            else if (u1.m_slice.at(dim).m_predicat == DimEntry.single)
            {
                if (outline.DimensionNumber(u1.m_slice.at(dim).m_memberName) != dim)
                {
                    gen.ReportError(
                            lineNumber,
                            Messages.ResourceString("SG130"),
                            u1.m_slice.at(dim).m_memberName);
                    anyfound = true;
                }
                if (u2.m_slice.at(dim).m_predicat == DimEntry.everything)
                {
                    // The member name stays in the entry, and only the predicate changes.
                    u1.m_slice.at(dim).m_predicat = DimEntry.parentval;
                }
                else if (u2.m_slice.at(dim).m_predicat == DimEntry.single)
                {
                    gen.ReportError(
                            lineNumber,
                            Messages.ResourceString("SG129"),
                            outline.GetDimName(dim));
                    anyfound = true;
                }
                else
                {
                    gen.ReportError(
                            lineNumber,
                            Messages.ResourceString("SG129"),
                            outline.GetDimName(dim));
                    anyfound = true;
                }
            }
            else
            {
                gen.ReportError(
                        lineNumber,
                        Messages.ResourceString("SG131"),
                        "");
                anyfound = true;
            }
        }

        m_type = expressionType;
        u2.m_precedingOperator = plus;
        m_expression.m_items.push_back(u2);
        u1.m_precedingOperator = divide;
        m_expression.m_items.push_back(u1);

    }

    /**
     * Follows the same checks as SetPercentToParents, but the single-member entry becomes
     * ancestval and also records the caller's number string in m_number.
     */
    public void SetPercentToAncestors(
            SliceSpec where,
            String number,
            SliceSpec what,
            Outline outline,
            Generator gen,
            int lineNumber)
    {

        Operand u1 = new Operand(where.size());
        Operand u2 = new Operand(what.size());

        u1.m_type = sliceType;
        u1.m_slice.operatorAssign(where);
        u2.m_type = sliceType;
        u2.m_slice.operatorAssign(what);

        boolean anyfound = false;
        for (int dim = 0; dim < u1.m_slice.size(); dim++)
        {
            if (u1.m_slice.at(dim).m_predicat == DimEntry.everything)
            {
                u1.m_slice.at(dim).operatorAssign(u2.m_slice.at(dim));
            }
            else if (u1.m_slice.at(dim).m_predicat == DimEntry.single)
            {
                if (outline.DimensionNumber(u1.m_slice.at(dim).m_memberName) != dim)
                {
                    gen.ReportError(
                            lineNumber,
                            Messages.ResourceString("SG130"),
                            u1.m_slice.at(dim).m_memberName);
                    anyfound = true;
                }
                if (u2.m_slice.at(dim).m_predicat == DimEntry.everything)
                {
                    u1.m_slice.at(dim).m_predicat = DimEntry.ancestval;
                    // The number text is stored as given, with no parsing or range check here.
                    u1.m_slice.at(dim).m_number = number;
                }
                else if (u2.m_slice.at(dim).m_predicat == DimEntry.single)
                {
                    gen.ReportError(
                            lineNumber,
                            Messages.ResourceString("SG129"),
                            outline.GetDimName(dim));
                    anyfound = true;
                }
                else
                {
                    gen.ReportError(
                            lineNumber,
                            Messages.ResourceString("SG129"),
                            outline.GetDimName(dim));
                    anyfound = true;
                }
            }
            else
            {
                gen.ReportError(
                        lineNumber,
                        Messages.ResourceString("SG131"),
                        "");
                anyfound = true;
            }
        }

        m_type = expressionType;
        u2.m_precedingOperator = plus;
        m_expression.m_items.push_back(u2);
        u1.m_precedingOperator = divide;
        m_expression.m_items.push_back(u1);
    }

    public void SetEvenlySplitToSelected(
            SliceSpec where,
            SliceSpec what,
            boolean nonmissingonly,
            Outline outline,
            Generator gen,
            int lineNumber) throws Exception
    {

        Operand u1 = new Operand(where.size());
        Operand u2 = new Operand(what.size());

        u1.m_type = sliceType;
        u1.m_slice.operatorAssign(where);
        u2.m_type = SkSEfunc;
        u2.m_functionName = "@COUNT";
        u2.m_slice.operatorAssign(what);

        // The two slices are compared dimension by dimension, so they must have the same size.
        Generator.validate(where.size() == what.size());
        boolean anyfound = false;
        String allmembers = "";
        for (int dim = 0; dim < u1.m_slice.size(); dim++)
        {
            // Each restricted dimension after the first reports SG161, and the last one processed
            // ends up in m_extraParam.
            if (u2.m_slice.at(dim).m_predicat != DimEntry.everything)
            {
                if (anyfound)
                {
                    gen.ReportError(
                            lineNumber,
                            Messages.ResourceString("SG161"),
                            u2.m_slice.RangeToList());
                }
                anyfound = true;

                if (nonmissingonly)
                {
                    u2.m_skipParam = skipmissing;
                }
                else
                {
                    u2.m_skipParam = skipnone;
                }

                u2.m_extraParam = u2.m_slice.at(dim).DimSpecToList(dim, outline);

            }
        }

        // A what slice that is open everywhere leaves no dimension to count over and is reported
        // with SG161.
        if (!anyfound)
        {
            gen.ReportError(
                    lineNumber,
                    Messages.ResourceString("SG161"),
                    u2.m_slice.RangeToList());
            anyfound = true;
        }

        m_type = expressionType;
        u1.m_precedingOperator = plus;
        m_expression.m_items.push_back(u1);
        u2.m_precedingOperator = divide;
        m_expression.m_items.push_back(u2);
    }

    public void SetEvenlySplitToChildren(
            SliceSpec where,
            SliceSpec what,
            boolean nonmissingonly,
            Outline outline,
            Generator gen,
            int lineNumber) throws Exception
    {
        Operand u1 = new Operand(where.size());
        Operand u2 = new Operand(what.size());

        u1.m_type = sliceType;
        u1.m_slice.operatorAssign(where);
        u2.m_type = SkSEfunc;
        u2.m_functionName = "@COUNT";
        u2.m_slice.operatorAssign(what);

        Generator.validate(where.size() == what.size());
        boolean anyfound = false;
        String allmembers = "";
        for (int dim = 0; dim < u1.m_slice.size(); dim++)
        {
            if (u2.m_slice.at(dim).m_predicat == DimEntry.single)
            {
                // The member must belong to the dimension it is given in, otherwise SG157.
                if (outline.DimensionNumber(u2.m_slice.at(dim).m_memberName) != dim)
                {
                    gen.ReportError(
                            lineNumber,
                            Messages.ResourceString("SG157"),
                            u2.m_slice.at(dim).m_memberName);
                }

                if (u1.m_slice.at(dim).m_predicat == DimEntry.everything)
                {
                    // Only one dimension may name the child member; each later one reports SG157
                    // but still overwrites the settings.
                    if (anyfound)
                    {
                        gen.ReportError(
                                lineNumber,
                                Messages.ResourceString("SG157"),
                                u2.m_slice.at(dim).m_memberName);
                    }
                    anyfound = true;

                    if (nonmissingonly)
                    {
                        u2.m_skipParam = skipmissing;
                    }
                    else
                    {
                        u2.m_skipParam = skipnone;
                    }

                    // Count over the siblings of the given member
                    u1.m_slice.at(dim).m_predicat = DimEntry.parentval;
                    // The divisor is read at the parent of the named member, which is also the
                    // parent shared by the siblings being counted.
                    u1.m_slice.at(dim).m_memberName =
                            u2.m_slice.at(dim).m_memberName;
                    u2.m_extraParam =
                            "@ISIBLINGS(@CURRMBR("
                                    + DimEntry.NameToString(u2.m_slice.at(dim).m_memberName)
                                    + "))";

                }
                else
                {
                    gen.ReportError(
                            lineNumber,
                            Messages.ResourceString("SG158"),
                            outline.GetDimName(dim));
                }
            }
            else if (u2.m_slice.at(dim).m_predicat != DimEntry.everything)
            {
                gen.ReportError(
                        lineNumber,
                        Messages.ResourceString("SG157"),
                        u2.m_slice.at(dim).m_memberName);
            }
        }

        // With no single member in what there is nothing to split over, and SG157 is reported with
        // an empty argument.
        if (!anyfound)
        {
            gen.ReportError(
                    lineNumber,
                    Messages.ResourceString("SG157"),
                    "");
            anyfound = true;
        }

        m_type = expressionType;
        u1.m_precedingOperator = plus;
        m_expression.m_items.push_back(u1);
        u2.m_precedingOperator = divide;
        m_expression.m_items.push_back(u2);
    }

    /**
     * Records a function that takes a single dimension list as its argument. The list comes from
     * the one dimension of where that is not open: each extra restricted dimension reports SG162
     * and replaces the list, and a fully open slice reports SG162 and leaves m_extraParam
     * unchanged.
     */
    public void SetSEFunction(
            String funcName,
            SliceSpec where,
            Outline outline,
            Generator gen,
            int lineNumber) throws Exception
    {

        m_type = SEfunc;
        m_functionName = funcName;
        boolean anyfound = false;
        for (int dim = 0; dim < where.size(); dim++)
        {
            if (where.at(dim).m_predicat != DimEntry.everything)
            {
                if (anyfound)
                {
                    gen.ReportError(
                            lineNumber,
                            Messages.ResourceString("SG162"),
                            funcName);
                }
                anyfound = true;
                m_extraParam = where.at(dim).DimSpecToList(dim, outline);
            }
        }
        if (!anyfound)
        {
            gen.ReportError(
                    lineNumber,
                    Messages.ResourceString("SG162"),
                    funcName);
        }

    }

    /**
     * Works like SetSEFunction but also stores the skip mode, and a fully open slice is reported
     * with SG161 instead of SG162.
     */
    public void SetSkSEFunction(
            String funcName,
            int skipType,
            SliceSpec where,
            Outline outline,
            Generator gen,
            int lineNumber) throws Exception
    {

        m_type = SkSEfunc;
        m_functionName = funcName;
        m_skipParam = skipType;
        boolean anyfound = false;
        for (int dim = 0; dim < where.size(); dim++)
        {
            if (where.at(dim).m_predicat != DimEntry.everything)
            {
                if (anyfound)
                {
                    gen.ReportError(
                            lineNumber,
                            Messages.ResourceString("SG162"),
                            funcName);
                }
                anyfound = true;
                m_extraParam = where.at(dim).DimSpecToList(dim, outline);
            }
        }
        if (!anyfound)
        {
            gen.ReportError(
                    lineNumber,
                    Messages.ResourceString("SG161"),
                    funcName);
        }

    }

    /**
     * Stores the two member names as "start,end", each converted by DimEntry.NameToString, with no
     * check that they share a dimension.
     */
    public void SetOMOMFunction(
            String funcName,
            String startMember,
            String endMember,
            Outline outline,
            Generator gen,
            int lineNumber)
    {

        m_type = OMOMfunc;
        m_functionName = funcName;
        m_extraParam = DimEntry.NameToString(startMember)
                + "," + DimEntry.NameToString(endMember);
    }

    /**
     * Returns the index of the single dimension in the slice that is not
     * left open, reporting an error if there are several or none.
     * @return the dimension index, or -1 if none
     * @throws Exception
     */
    private static int FindSingleDimension(SliceSpec slice, Generator generator, int line)
            throws Exception
    {
        // Holds the latest restricted index seen, so with several restricted dimensions the last
        // one is returned after SG172 is reported for each extra one.
        int singlerdim = -1;

        for (int ii = 0; ii < slice.size(); ii++)
        {
            if (slice.at(ii).m_predicat != DimEntry.everything)
            {
                if (singlerdim >= 0)
                {
                    generator.ReportError(
                            line,
                            Messages.ResourceString("SG172"),
                            slice.at(ii).ToDebugString());
                }
                singlerdim = ii;
            }
        }

        // A fully open slice reports SG172 with an empty argument and returns -1, which callers
        // treat as no parameter.
        if (singlerdim < 0)
        {
            generator.ReportError(
                    line,
                    Messages.ResourceString("SG172"),
                    "");

        }
        return singlerdim;
    }

    /**
     * Converts a slice expression node to its single-member text.
     * @return String
     */
    private static String SDSMS2String(
            SimpleNode entn,
            Generator generator,
            int line,
            boolean allowStringVariable) throws Exception
    {
        // The slice is sized to the generator's dimension count and filled by LoadSliceExpression,
        // which also writes the expression text into buffer.
        SliceSpec slice = new SliceSpec(generator.m_numDim);
        StringBuffer buffer = new StringBuffer();
        boolean isDynamic[] = null;
        if (allowStringVariable)
        {
            // The flag array exists only when allowStringVariable is true; otherwise null is passed and the loader
            // has nowhere to set the flag.
            isDynamic = new boolean[1];
        }
        generator.LoadSliceExpression(entn, slice, buffer, isDynamic);

        // when the loader flags the expression, its text is used as is
        if (allowStringVariable && isDynamic[0])
        {
            return buffer.toString();
        }

        int dimnum = FindSingleDimension(slice, generator, line);

        if (dimnum >= 0)
        {
            // The restricted entry must be one member or a runtime prompt; anything wider reports
            // SG171 and yields "".
            if (!slice.at(dimnum).IsSingleMemberOrRTP())
            {
                generator
                        .ReportError(
                                line,
                                Messages.ResourceString("SG171"),
                                slice.at(dimnum).ToDebugString());
                return "";
            }
            return slice.at(dimnum).DimSpecToList(dimnum, generator.m_outline);
        }
        // Returned only when no dimension is restricted, after FindSingleDimension has reported
        // it.
        return "";
    }

    /**
     * Sets up a table function call and builds its parameter list.
     * @param funcName
     * @param what
     * @param outline
     * @param gen
     * @param lineNumber
     */
    public void SetTableFunction(
            String funcName,
            SimpleNode what,
            Outline outline,
            Generator gen,
            int lineNumber) throws Exception
    {
        // m_extraParam is cleared first, so an unknown function leaves it empty.
        m_type = tablefunc;
        this.m_functionName = funcName;
        m_extraParam = "";

        FunctionDefinitionEntry fe = null;
        int i = 0;
        // The lookup ignores case, so "@rank" matches "@RANK"; the first match wins.
        for (; i < m_functions.length; ++i)
        {
            if (m_functions[i].m_name.equalsIgnoreCase(m_functionName))
            {
                fe = m_functions[i];
                break;
            }
        }

        // An unknown name reports SG116 and returns early, leaving m_hasvalue as it was.
        if (fe == null)
        {
            gen.ReportError(
                    lineNumber,
                    Messages.ResourceString("SG116"),
                    m_functionName);
            return;
        }
        else
        {
            m_hasvalue = fe.m_returnsvalue;
        }

        StringBuffer sb = new StringBuffer();

        // The call node must have two leading children plus two per parameter, with parameter ii
        // at child 2 + 2*ii. Example: @RANK has three parameters, so the node needs 8 children and
        // they are read at 4, 6 and 8 minus 2, that is at 2, 4 and 6.
        Generator
                .validate(what.nChilds() == 2 + (fe.m_params.length * 2));
        for (int ii = 0; ii < fe.m_params.length; ii++)
        {
            String param = null;
            SimpleNode par = what.Child(2 + (ii * 2));
            FunctionParameterType typ = fe.m_params[ii];
            // Parameter types are singletons, so identity comparison is enough to pick the branch.
            if (typ == FunctionParameterType.DISCOUNTFLAG)
            {
                // The node kinds are checked with Generator.validate before the first child's
                // token text is used as the flag value.
                Generator.validate(par.Node().esal1TNT() == 64);

                Generator
                        .validate(par.FirstChild().Node().esal1TNT() == 39);
                param = par.FirstChild().Node().wsToken();
            }
            else if (typ == FunctionParameterType.SDMMS)
            {
                SliceSpec slice = new SliceSpec(gen.m_numDim);
                gen.LoadSliceExpression(
                        par,
                        slice,
                        new StringBuffer(),
                        null);

                // When no dimension is restricted, param stays null and the argument is omitted
                // from the list.
                int dimnum = FindSingleDimension(slice, gen, lineNumber);

                if (dimnum >= 0)
                {
                    param = slice.at(dimnum).DimSpecToList(dimnum, outline);
                }
            }
            else if (typ == FunctionParameterType.SDSMS)
            {
                // String variables are not accepted here, so a flagged dynamic expression still
                // goes through the single-member checks.
                param = SDSMS2String(par, gen, lineNumber, false);
            }
            else if (typ == FunctionParameterType.SKIPSPEC)
            {
                param = SkipString(gen.LoadSkipSpecification(par));
            }
            else if (typ == FunctionParameterType.XXX)
            {
                // This parameter node must wrap exactly one child, whose node kind chooses between
                // a real number, a raw token, or a single-member slice that may be a string
                // variable.
                Generator.validate(par.Node().esal1TNT() == 63);
                Generator.validate(par.nChilds() == 1);
                SimpleNode un = par.FirstChild();
                switch (un.Node().esal1TNT())
                {
                    case 18:
                        param = Generator.LoadRealNumber(un);
                        break;
                    case 32:
                        param = un.Node().wsToken();
                        break;
                    case 47:
                        param = SDSMS2String(un, gen, lineNumber, true);
                        break;
                    default:
                        Generator.validate(false);
                }
            }
            else
            {
                Generator.validate(false);
            }

            // A null param is dropped without a comma. An empty string is appended but adds no
            // text, so when it comes first the next parameter is written without a leading comma.
            // Example: @COUNT with SKIPMISSING and list L gives "SKIPMISSING,L".
            if (param != null)
            {
                if (sb.length() > 0)
                {
                    sb.append(",");
                }
                sb.append(param);
            }
        }
        m_extraParam = sb.toString();
    }

    public void SetXREFFunction(
            String alias,
            StringVector strDims,
            Outline outline,
            Generator gen,
            int lineNumber)
    {
        // A failed connect is logged with CORE303 and its stack trace but not rethrown, so the
        // xref operand is still set up.
        EssbaseMetadata dbm = new EssbaseMetadata();
        try
        {
            dbm.connect();
        }
        catch (Exception ex)
        {
            logger.warning("CORE303",
                    new String[]{ ex.getLocalizedMessage() });
            logger.logStackTrace(ex);
        }
        m_type = xref;
        m_functionName = "@XREF";
        m_locAlias = alias;
        m_extraParam = "";
        // Each dimension name is added with a leading ", ", so two names X and Y give ", X, Y"
        // (after NameToString), and an empty vector leaves the text empty.
        for (int ii = 0; ii < strDims.size(); ++ii)
        {
            m_extraParam += ", "
                    + DimEntry.NameToString(strDims.at(ii));
        }
    }

    /**
     * One row of m_functions: the function name, whether the call yields a value (copied into
     * m_hasvalue), and its parameter types in argument order.
     */
    private static class FunctionDefinitionEntry
    {

        protected String m_name;
        protected FunctionParameterType[] m_params;
        protected boolean m_returnsvalue;

        public FunctionDefinitionEntry(
                String name,
                boolean returnsvalue,
                FunctionParameterType[] params)
        {
            m_name = name;
            m_returnsvalue = returnsvalue;
            m_params = params;
        }

    }

    /**
     * Closed set of parameter kinds used as a typesafe enumeration. The constructor is private and
     * SetTableFunction compares against the five constants with ==, so each kind is one shared
     * instance.
     */
    private static class FunctionParameterType
    {

        public String m_name;
        public final static FunctionParameterType SDSMS =
                new FunctionParameterType("SDSMS");
        public final static FunctionParameterType SDMMS =
                new FunctionParameterType("SDMMS");
        public final static FunctionParameterType SKIPSPEC =
                new FunctionParameterType("SKIPSPEC");
        public final static FunctionParameterType DISCOUNTFLAG =
                new FunctionParameterType("DISCOUNTFLAG");
        public final static FunctionParameterType XXX =
                new FunctionParameterType("XXX");

        private FunctionParameterType(String name)
        {
            m_name = name;
        }

        /**
         * Returns the kind's name, which is the same text as the constant's field name.
         */
        @Override
        public String toString()
        {
            return m_name;
        }

    }

}
