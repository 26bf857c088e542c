package com.brinera.hbr.plugin.essbase.scriptgen;

class RangeStatement extends BaseStatement
{

    public SliceSpec m_range;

    public Statements m_statements;

    public RangeStatement(int numDims)
    {
        m_range = new SliceSpec(numDims);

        m_statements = new Statements();
    }

    /**
     * Always fails validation; ranges produce output only through Process.
     */
    public String ToString(String recordName, String tag, int indentLevel,
            SliceSpec context, Generator pGen) throws Exception
    {
        // not supported for range statements
        Generator.validate(false);
        return "";
    }

    public void Process(Generator pGen) throws Exception
    {

        // The scope is saved and restored after the body, so the range narrows the scope only for
        // its own statements.
        SliceSpec original = new SliceSpec(pGen.m_currentScope);

        SliceSpec newRange = new SliceSpec(m_range);

        // In subrange, only specified dims have only one member
        newRange.PhaseOut(original);

        // Get intersection between m_currentScope and new range
        pGen.m_currentScope.operatorMultiplyAssign(newRange);

        m_statements.Process(pGen);
        pGen.m_currentScope.operatorAssign(original);

    }
}
