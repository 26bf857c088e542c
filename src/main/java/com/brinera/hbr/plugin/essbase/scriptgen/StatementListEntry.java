package com.brinera.hbr.plugin.essbase.scriptgen;

/**
 * One generated statement together with its scope, condition and anchor settings. Generate wraps
 * the statement in FIX, an optional member calc block and IF. Afterwards it restores the
 * generator's scope and condition to what they were on entry.
 */
class StatementListEntry {
    public StatementListEntry(SliceSpec Scope, BooleanExpression Condition, String AnchorVarName, boolean RequiresAnchor, boolean AnchorCanBeFixed, BaseStatement Statement, boolean MustBeStandalone, boolean CanBeInMemberCalcBlock) {
        // CanBeInMemberCalcBlock: true if the statement may be used within
        // a member calc block.
        m_scope = new SliceSpec(Scope);
        m_condition = new BooleanExpression(Condition);
        m_statement = Statement;
        m_anchorVarName = AnchorVarName;
        m_requiresAnchor = RequiresAnchor;
        m_anchorCanBeFixed = AnchorCanBeFixed;
        m_mustBeStandalone = MustBeStandalone;
        m_canBeInMemberCalcBlock = CanBeInMemberCalcBlock;
    }
    public void Generate(Generator G, int AnchorDim, String AnchorDimMemberName) throws Exception {
        // Snapshots of the generator state are restored at the end. The Enter calls and the
        // conditions added in GenerateWithoutOptimization change that state.
        SliceSpec  OldFix = new SliceSpec( G.m_currentScope);
        BooleanExpression  OldCondition = new BooleanExpression( G.m_currentCondition);
        //
        // Calculate the scope
        //
        SliceSpec  NewScope = new SliceSpec( m_scope);
        NewScope.PhaseOut( G.m_currentScope);
        //
        // Find the anchor Dimension if needed
        //
        int[]  AnchorDimArray = new int[1];
        AnchorDimArray[0] = AnchorDim;
        StringVector  Members = new StringVector();
        if (m_requiresAnchor) {
            if (AnchorDim < 0) {
                StringBuffer  AnchorDimMemberName2 = new StringBuffer( AnchorDimMemberName);
                G.FindAnchorDimension(NewScope, AnchorDimArray, AnchorDimMemberName2, m_anchorCanBeFixed);
                AnchorDimMemberName = AnchorDimMemberName2.toString();
                if (AnchorDimArray[0] < 0) {
                    // No single anchor member was found, so try a dimension whose members are
                    // collected into Members.
                    G.FindMultiAnchorDimension(NewScope, AnchorDimArray, Members, m_anchorCanBeFixed);
                    if (AnchorDimArray[0] < 0) {
                        G.ReportError(m_statement.m_lineNumber, Messages.ResourceString("SG123"), "");
                        // After reporting the error, fall back to dimension 0 so the indexing
                        // below stays in range.
                        AnchorDimArray[0] =  0;
                    }
                    G.m_outline.RemoveImplicitShareOrDynCalcOrLabelOnly(Members, true, true, true);
                    if (Members.size() == 0) {
                        G.PrintScriptLine("/* Hint: Empty member set in dimension " + G.m_outline.GetDimName(AnchorDimArray[0]) + " */");
                        // Returning here is fine because no FIX or IF has been entered yet and the
                        // generator state is unchanged.
                        return;
                    }
                    // The first remaining member names the member calc block entered below.
                    AnchorDimMemberName = Members.at(0);
                }
                else  {
                    Members.push_back( AnchorDimMemberName);
                }
            }
            else  {
                Members.push_back( AnchorDimMemberName);
            }
            // The anchor dimension gets predicate 2, the same value the split loop gives unused
            // slots, so it is copied into FIX or IF with that value.
            NewScope.at( AnchorDimArray[0]).m_predicat =  DimEntry.everything;
        }
        //
        //     Decide whether sparse dimensions may be put into the FIX
        //
        int  OptimizationOKToFix = 1;
        // Only when optimizing an anchored, non-standalone statement with a caller-supplied anchor
        // whose scope converts to a boolean do sparse dimensions stay out of FIX.
        if (G.OptimizationEnabled() && m_requiresAnchor && (!m_mustBeStandalone) && AnchorDim >= 0 && NewScope.ToBoolean( new BooleanExpression())) {
            OptimizationOKToFix =  0;
        }
        //
        // Split the scope into the part that goes into FIX and the part that goes into IF
        //
        SliceSpec  FixScope = new SliceSpec( NewScope.size());
        SliceSpec  InScope = new SliceSpec( NewScope.size());
        for (int i = 0; i < NewScope.size(); ++ i) {
            FixScope.at( i).m_predicat =  DimEntry.everything;
            InScope.at( i).m_predicat =  DimEntry.everything;
            // Nonzero Infix sends this dimension to FIX, zero sends it to IF.
            int  Infix = OptimizationOKToFix;
            //     For non-sparse dim, never fix
            //
            if (Infix != 0 && ( !G.m_outline.isSparse(i))) {
                Infix =  0;
            }
            //
            //     See if we can use Fix().  If we can't generate text, then don't fix
            //
            int  SUSPICIOUS = 0;
            int  CONFIRMED = 0;
            try {
                // Dry run of the FIX text. If it throws, the dimension cannot be printed in a FIX
                // and is marked suspicious.
                NewScope.at(i).DimSpecToString(",", false);
            }
            catch (Exception E) {
                Infix = 0;
                SUSPICIOUS = 1;
            }
            StringBuffer  FixText = new StringBuffer();
            // A dimension that cannot be expressed as a boolean must be fixed, overriding the
            // dense and optimization rules above.
            if (!NewScope.at(i).ToBoolean( FixText)) {
                Infix = 1;
                CONFIRMED = 1;
            }
            //
            //     A standalone statement always puts this dimension into the FIX
            //
            if (m_mustBeStandalone) {
                Infix = 1;
                CONFIRMED = 1;
            }
            //
            // Suspicious check:
            // We believe this dimension must be fixed.
            // Confirm this by checking the scope dim spec syntax
            //
            if (SUSPICIOUS != 0 && CONFIRMED != 0) {
                G.ReportError(m_statement.m_lineNumber, Messages.ResourceString("SG146"), NewScope.at(i).ToDebugString());
                NewScope.at( i).m_predicat =  DimEntry.everything;
            }
            // Each dimension ends up in exactly one of FixScope and InScope; the other keeps
            // predicate 2.
            if (Infix != 0) {
                FixScope.at( i).operatorAssign(NewScope.at(i));
                InScope.at( i).m_predicat =  DimEntry.everything;
            }
            else  {
                FixScope.at( i).m_predicat =  DimEntry.everything;
                InScope.at( i).operatorAssign(NewScope.at(i));
            }
        }
        // for i<
        //
        // Enter Fix
        //
        G.EnterFix(FixScope);
        //
        // Wrap a member calc block inside the fix() if necessary
        //
        if (AnchorDim < 0 && AnchorDimArray[0] >= 0 && m_canBeInMemberCalcBlock) {
            if (AnchorDimMemberName.equals("")) G.ReportError(m_statement.m_lineNumber, Messages.ResourceString("SG141"), "");
            G.EnterScopeViaCalcBlock(m_scope.at( AnchorDimArray[0]),  AnchorDimArray[0], AnchorDimMemberName);
        }
        //
        // Enter the "if" scope
        //
        G.EnterScopeViaIf(InScope);
        //
        // Now, if this statement has multiple values of the anchoring
        // dimension, then we step through them and do the whole thing
        // over and over.  Otherwise, just generate it
        //
        if (m_requiresAnchor) {
            // The statement is generated once per anchor member, with that member loaded in the
            // outline first.
            for (int i = 0; i < Members.size(); ++ i) {
                G.m_outline.LoadMember(Members.at(i));
                GenerateWithOptimization(G, Members.at(i), AnchorDimArray[0]);
            }
        }
        else  {
            // "?" and -1 mean no anchor.
            GenerateWithOptimization(G, "?", -1);
        }
        //
        // Exit the "if" scope
        //
        G.ExitFix();
        //
        // Exit the member calc block for the alt dimension, if necessary
        //
        if (AnchorDim < 0 && AnchorDimArray[0] >= 0 && m_canBeInMemberCalcBlock) {
            G.ExitFix();
        }
        //
        // Exit the fix statement
        //
        G.ExitFix();
        G.m_currentScope.operatorAssign(OldFix);
        G.m_currentCondition.operatorAssign(OldCondition);
    }
    /**
     * With an anchor and a prepass available, the statement is generated twice: a fake pass, then
     * a real one. The value b set by PrepassStartFake is passed to both later prepass calls.
     */
    public void GenerateWithOptimization(Generator G, String Text, int AnchorDim) throws Exception {
        if (AnchorDim >= 0 && G.PrepassCanStart()) {
            int[]  b = new int[1];
            b[0] =  0;
            G.PrepassStartFake(b);
            GenerateWithoutOptimization(G, Text, AnchorDim);
            G.PrepassStartReal(Text, b[0]);
            GenerateWithoutOptimization(G, Text, AnchorDim);
            G.PrepassFinish(b[0]);
        }
        else  {
            GenerateWithoutOptimization(G, Text, AnchorDim);
        }
    }
    /**
     * Errors are reported rather than thrown, so ENDIF and Undent always match the IF. The
     * condition ANDed into m_currentCondition is not undone here; Generate restores it.
     */
    public void GenerateWithoutOptimization(Generator G, String Text, int AnchorDim) {
        if (!m_condition.isTrue()) {
            String  AnchorDimName = "?";
            try {
                AnchorDimName = m_condition.ToExpression(m_anchorVarName, Text, AnchorDim, G.m_currentScope, G);
            }
            catch (Exception E) {
                G.ReportError(m_statement.m_lineNumber, E);
            }
            G.PrintScriptLine(("IF (" + AnchorDimName) + ")");
            G.m_currentCondition.operatorAndAssign(m_condition);
            G.Indent();
        }
        try {
            String  Expr = m_statement.ToString(m_anchorVarName, Text, AnchorDim, G.m_currentScope, G);
            // Empty statement text prints no line.
            if (!Expr.equals("")) G.PrintScriptLine(Expr);
        }
        catch (Exception E) {
            G.ReportError(m_statement.m_lineNumber, E);
        }
        if (!m_condition.isTrue()) {
            G.Undent();
            G.PrintScriptLine("ENDIF");
        }
    }
    public SliceSpec m_scope;
    public BooleanExpression m_condition;
    public String m_anchorVarName;
    public boolean m_requiresAnchor;
    public boolean m_anchorCanBeFixed;
    public BaseStatement m_statement;
    public boolean m_mustBeStandalone;
    public boolean m_canBeInMemberCalcBlock;
}
