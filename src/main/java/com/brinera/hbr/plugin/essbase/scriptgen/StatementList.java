/*
 * Turns an ordered list of statement entries into calc script text, merging runs of neighbouring
 * entries under one FIX, an anchor calc block and IF blocks instead of emitting each entry alone.
 * Combine is the driver: it prints the UPDATECALC setting, greedily grows a group from each entry,
 * picks an anchor dimension with CanBeAnchor and FindAnchor, opens a FIX and hands the group to
 * CombineAnchor. CombineAnchor splits the group into runs that share one anchor entry, expands
 * that entry to members and, per member, calls GenerateDynCalcOptimization. That method opens an
 * IF for the run's common scope and replays the statement tree through GenerateIfHierarchy down to
 * the per-entry Generate. Scopes are phased out against the generator's shared m_currentScope, and
 * each Enter call here is paired with an ExitFix.
 */
package com.brinera.hbr.plugin.essbase.scriptgen;

import java.util.Vector;

/**
 * Raw Vector whose elements are expected to be StatementListEntry objects; at() casts on every
 * read, so another element type fails there with ClassCastException.
 */
public class StatementList extends Vector {

    public StatementListEntry at(int i) {
        return (StatementListEntry) elementAt(i);
    }

    /**
     * Adds up, over the inclusive range iStart..iEnd, the estimated expansion size of each entry's
     * scope in dimension iDim; FindAnchor uses this total to compare candidates. An empty range
     * (iStart > iEnd) returns 0.
     */
    public int GetNumOfMembers(int iStart, int iEnd, int iDim, Generator gen) throws Exception {
        int iTotal = 0;
        for (int i = iStart; i <= iEnd; i++) {
            iTotal += at(i).m_scope.at(iDim).EstimateExpansionSize(iDim, gen.m_outline);
        }
        return iTotal;
    }

    /**
     * Picks the anchor from the flagged candidates into anAnchor[0], or leaves -1 when none is
     * flagged. A dense dimension beats a sparse one whatever the sizes; between equal sparsity the
     * smaller GetNumOfMembers total wins, and ties keep the earlier dimension. Example: sparse
     * dims 0 (total 10) and 2 (total 4) give 2; adding dense dim 3 (total 50) gives 3.
     */
    public void FindAnchor(int iStart, int iEnd, boolean[] anAnchorCandidate, int[] anAnchor, Generator gen) throws Exception {
        anAnchor[0] = -1;
        int iAnchorLength = -1;
        for (int iDim = 0; iDim < anAnchorCandidate.length; iDim++) {
            // 1: take this dimension, -1: reject it, 0: not decided yet
            int iChoice = 0;
            int iDimLength = -1;
            if (anAnchorCandidate[iDim]) {
                // The first candidate is taken without measuring, which leaves iAnchorLength at
                // -1.
                if (anAnchor[0] < 0)
                    iChoice = 1;
                // Sparsity differs: switch only if the new dimension is dense, otherwise reject it
                // outright.
                if (iChoice == 0 && gen.m_outline.isSparse(anAnchor[0])
                        != gen.m_outline.isSparse(iDim))
                    iChoice = !gen.m_outline.isSparse(iDim) ? 1 : -1;
                if (iChoice == 0) {
                    // Lazily measures the current anchor, since it may have been taken without a
                    // size.
                    if (iAnchorLength < 0)
                        iAnchorLength = GetNumOfMembers(iStart, iEnd, anAnchor[0], gen);
                    iDimLength = GetNumOfMembers(iStart, iEnd, iDim, gen);
                    if (iDimLength < iAnchorLength)
                        iChoice = 1;
                }
                // Taking a dimension stores its size, or -1 when it was chosen by sparsity, so the
                // next comparison measures it again.
                if (iChoice > 0) {
                    anAnchor[0] = iDim;
                    iAnchorLength = iDimLength;
                }
            }
        }
    }

    public void CombineAnchor(Generator gen, int iStart, int iEnd, int iDim) throws Exception {
        // Copy of the scope on entry, used as parent scope for both IF scopes and restored at the
        // end.
        SliceSpec oldCurrentScope = new SliceSpec(gen.m_currentScope);
        DimEntry e = new DimEntry();
        boolean bFix = false;
        SliceSpec fixScope = new SliceSpec(oldCurrentScope.size());
        // Outer IF scope keeps only the dimensions all entries in the range share; the anchor
        // dimension is left open because the calc block over its members handles it.
        FindCommonScope(iStart, iEnd, oldCurrentScope, fixScope);
        fixScope.at(iDim).m_predicat = DimEntry.everything;
        int iBegin, iInnerEnd;
        // Each pass handles one run of consecutive entries with an equal anchor entry; the step
        // sets iBegin to iInnerEnd + 1. Example: anchor entries A, A, B give runs 0..1 and 2..2.
        for (iBegin = iStart; iBegin <= iEnd; iBegin += iInnerEnd - iBegin + 1) {
            e.operatorAssign(at(iBegin).m_scope.at(iDim));
            for (iInnerEnd = iBegin;
                 iInnerEnd + 1 <= iEnd && e.operatorEqual(at(iInnerEnd + 1).m_scope.at(iDim));)
                iInnerEnd++;
            StringVector members = new StringVector();
            // Expansion failure is passed to Generator.validate(false) rather than yielding an
            // empty member list.
            if (!e.ExpandMembers(members, iDim, gen.m_outline))
                Generator.validate(false);
            // Members dropped here are never generated; if none remain, only the hint line is
            // printed and this run opens no IF.
            gen.m_outline.RemoveImplicitShareOrDynCalcOrLabelOnly(members, true, true, true);
            if (members.size() == 0) {
                gen.PrintScriptLine("/* Hint: Empty member set in dimension " +
                                    gen.m_outline.GetDimName(iDim) + " */");
            }
            boolean bInsideIfFix = false;
            for (int m = 0; m < members.size(); m++) {
                // Each member is loaded into the outline before its scope is entered and its code
                // generated.
                gen.m_outline.LoadMember(members.at(m));
                // The calc block and outer IF are opened once, on the first member of the first
                // non-empty run, named after that run's first member; both are closed after the
                // loop.
                if (!bFix) {
                    gen.EnterScopeViaCalcBlock(e, iDim, members.at(0));
                    gen.EnterScopeViaIf(fixScope);
                    bFix = true;
                }
                // The run's own IF is opened once per run, computed against the scope as it stands
                // inside the outer IF.
                if (!bInsideIfFix) {
                    SliceSpec ifScope = new SliceSpec(oldCurrentScope.size());
                    FindCommonScope(iBegin, iInnerEnd, gen.m_currentScope, ifScope);
                    ifScope.at(iDim).m_predicat = DimEntry.everything;
                    gen.EnterScopeViaIf(ifScope);
                    bInsideIfFix = true;
                }
                // The member name goes in as the map name and the anchor dimension as the map
                // type, so nested scopes leave that dimension open.
                GenerateDynCalcOptimization(iBegin, iInnerEnd, gen, iDim, members.at(m));
            }
            // Closes the run's IF before the next run opens its own.
            if (bInsideIfFix)
                gen.ExitFix();
        }
        // Two exits in reverse order: the outer IF, then the calc block.
        if (bFix) {
            gen.ExitFix();
            gen.ExitFix();
        }
        // Puts back the saved scope whatever the enter and exit calls left in the generator's
        // current scope.
        gen.m_currentScope.operatorAssign(oldCurrentScope);
    }

    /**
     * Checks whether every statement in the range allows the given dimension as anchor:
     * when a FIX is needed its entry must be expandable, otherwise its predicate must be 3.
     */
    public boolean CanBeAnchor(Generator gen, int iStart, int iEnd, int iDimUnderStudy, boolean bFixNeeded) throws Exception {
        // Returns false at the first failing entry; an empty range returns true.
        for (int i = iStart; i <= iEnd; i++) {
            if ( bFixNeeded ) {
                if (!at(i).m_scope.at(iDimUnderStudy).CanBeExpanded())
                    return false;
            } else {
                if ( at(i).m_scope.at(iDimUnderStudy).m_predicat != DimEntry.single )
                    return false;
            }
        }
        return true;
    }

    /*****************************************************************/
    /* Generator                                                     */
    /*****************************************************************/
    public void Generate(int i, Generator gen, int iMapType, String strMapName) {
        // An exception from one entry is reported with that statement's line number and not
        // rethrown, so generation continues with the caller's next entry.
        try {
            at(i).Generate(gen, iMapType, strMapName);
        } catch (Exception e) {
            gen.ReportError(at(i).m_statement.m_lineNumber, e);
        }
    }

    /**
     * Walks a statement tree and emits only the parts whose order numbers fall in iBegin..iEnd,
     * recursing into conditional parts and range bodies. Conditionals become IF/ELSEIF/ELSE/ENDIF
     * blocks inside their own scope IF; plain statements go to the single-entry Generate.
     */
    public void GenerateIfHierarchy(int iBegin, int iEnd, Statements sts, Generator gen, int iMapType,
                                    String strMapName) throws Exception {
        for (int i = 0; i < sts.size(); i++) {
            switch (sts.at(i).getType()) {
                case Statement.conditional:
                    ConditionalStatement condSt = sts.at(i).conditionalStatement();
                    // Clips the conditional's span, from its first part's start to its last part's
                    // end, to the requested range; no overlap means nothing is emitted.
                    int iHierarchyStart = Math.max(iBegin, condSt.m_parts.at(0).m_first);
                    int iHierarchyEnd = Math.min(
                            iEnd, condSt.m_parts.at(condSt.m_parts.size() - 1).m_last);
                    if (iHierarchyStart > iHierarchyEnd)
                        continue;
                    // Common scope of the entries in the clipped span: a dimension where any entry
                    // differs from the first is opened to everything.
                    SliceSpec scope = new SliceSpec(gen.m_statementList.at(iHierarchyStart).m_scope);
                    for (int j = iHierarchyStart + 1; j <= iHierarchyEnd; j++) {
                        for (int k = 0; k < scope.size(); k++) {
                            if (!scope.at(k).operatorEqual(gen.m_statementList.at(j).m_scope.at(k)))
                                scope.at(k).m_predicat = DimEntry.everything;
                        }
                    }
                    scope.PhaseOut(gen.m_currentScope);
                    // A non-negative map type marks the anchor dimension, which the surrounding
                    // calc block covers, so it is opened here.
                    if (iMapType >= 0)
                        scope.at(iMapType).m_predicat = DimEntry.everything;
                    gen.EnterScopeViaIf(scope);
                    boolean bIfPrinted = false;
                    for (int j = 0; j < condSt.m_parts.size(); j++) {
                        ConditionalStatementPart p = condSt.m_parts.at(j);
                        // Parts entirely outside the range are skipped, so the first printed
                        // branch can be a later part of the conditional.
                        if (Math.max(iBegin, p.m_first) <= Math.min(iEnd, p.m_last)) {
                            SliceSpec dummy = new SliceSpec(gen.m_currentScope);
                            // Undent before ELSE/ELSEIF and indent after keep branch keywords
                            // aligned with their IF.
                            if (bIfPrinted) {
                                gen.Undent();
                                if (p.m_part == ConditionalStatementPart.elsePart) {
                                    gen.PrintScriptLine("ELSE");
                                } else {
                                    // If the condition cannot be rendered, the error is reported
                                    // and the line is printed with ? so the block structure stays
                                    // complete.
                                    String strActualCondition = "?";
                                    try {
                                        strActualCondition = p.m_condition.ToExpression("?", strMapName, iMapType, dummy, gen);
                                    } catch (Exception e) {
                                        gen.ReportError(p.m_lineNumber, e);
                                    }
                                    gen.PrintScriptLine("ELSEIF (" + strActualCondition + ")");
                                }
                                gen.Indent();
                            } else {
                                // The first printed branch uses the part's m_runningCondition,
                                // while later branches use m_condition.
                                bIfPrinted = true;
                                String strActualCondition = "?";
                                try {
                                    strActualCondition = p.m_runningCondition.ToExpression("?", strMapName, iMapType, dummy, gen);
                                } catch (Exception e) {
                                    gen.ReportError(p.m_lineNumber, e);
                                }
                                gen.PrintScriptLine("IF (" + strActualCondition + ")");
                                gen.Indent();
                            }
                            // The recursion uses the same range bounds, so nested conditionals are
                            // clipped the same way.
                            GenerateIfHierarchy(iBegin, iEnd, p.m_statements, gen, iMapType, strMapName);
                        }
                    }
                    if (bIfPrinted) {
                        gen.Undent();
                        gen.PrintScriptLine("ENDIF");
                    }
                    // Closes the scope IF opened for this conditional, after the ENDIF.
                    gen.ExitFix();
                    break;
                case Statement.range:
                    // A range statement adds no output of its own; only its children are emitted.
                    GenerateIfHierarchy(iBegin, iEnd, sts.at(i).rangeStatement().m_statements, gen, iMapType, strMapName);
                    break;
                default:
                    // The order number indexes the generator's statement list; the entry's
                    // condition is cleared before it is generated inside the IF branches printed
                    // above.
                    if (sts.at(i).m_baseStatement.m_orderNumber >= iBegin
                            && sts.at(i)
                            .m_baseStatement.m_orderNumber
                            <= iEnd) {
                        gen.m_statementList.at(sts.at(i).m_baseStatement.m_orderNumber).m_condition
                                .clear();
                        Generate(sts.at(i).m_baseStatement.m_orderNumber, gen, iMapType, strMapName);
                    }
                    break;
            }
        }
    }

    /**
     * Opens an IF for the common scope of entries iBegin..iEnd and emits the matching part of the
     * main statement tree. When a prepass can start, the tree is emitted twice: first between
     * PrepassStartFake and PrepassStartReal, then again before PrepassFinish, with the value the
     * fake start returns passed to both later calls.
     */
    public void GenerateDynCalcOptimization(int iBegin, int iEnd, Generator gen, int iMapType,
                                            String strMapName) throws Exception {
        SliceSpec scope = new SliceSpec(gen.m_statementList.at(iBegin).m_scope);
        for (int i = iBegin + 1; i <= iEnd; i++) {
            for (int j = 0; j < scope.size(); j++) {
                if (!scope.at(j).operatorEqual(gen.m_statementList.at(i).m_scope.at(j)))
                    scope.at(j).m_predicat = DimEntry.everything;
            }
        }
        // Dimensions already fixed by the current scope are phased out so the IF repeats no
        // enclosing restriction.
        scope.PhaseOut(gen.m_currentScope);
        if (iMapType >= 0)
            scope.at(iMapType).m_predicat = DimEntry.everything;
        gen.EnterScopeViaIf(scope);
        if (gen.PrepassCanStart()) {
            int[] iWhatReturned = new int[1];
            iWhatReturned[0] = 0;
            // Starts at 0 and is filled in by PrepassStartFake for the two later calls.
            gen.PrepassStartFake(iWhatReturned);
            GenerateIfHierarchy( iBegin, iEnd, gen.m_mainBody, gen, iMapType, strMapName );
            gen.PrepassStartReal(strMapName, iWhatReturned[0]);
            GenerateIfHierarchy( iBegin, iEnd, gen.m_mainBody, gen, iMapType, strMapName );
            gen.PrepassFinish(iWhatReturned[0]);
        } else {
            GenerateIfHierarchy( iBegin, iEnd, gen.m_mainBody, gen, iMapType, strMapName );
        }
        gen.ExitFix();
    }

    /**
     * Tries to emit entries iStart..iStart+iPullLength[0] as one block under a shared anchor
     * dimension; on return iPullLength[0] holds the last offset consumed, or -1 when multi mode
     * finds no anchor at the first entry. The caller must keep iStart+iPullLength[0] inside the
     * list.
     */
    public void Generate(int iStart, int iPullLength[], Generator gen, boolean bFailOnMultiAnchor) throws Exception {
        int iEnd = iPullLength[0];
        boolean bIsMulti = bFailOnMultiAnchor;
        boolean[] bWasAnchor = new boolean[gen.m_numDim];
        int iMapType[] = new int[1];
        iMapType[0] = -1;
        SliceSpec refScope = new SliceSpec(gen.m_numDim);
        int iGoodLength = 0;
        // Ends at the first standalone entry, or at the first entry that leaves no candidate
        // anchor; afterwards iGoodLength is the first offset that failed, or iEnd + 1 when all
        // passed.
        for (; iGoodLength <= iEnd; iGoodLength++) {
            if (at(iStart + iGoodLength).m_mustBeStandalone)
                break;
            SliceSpec candidate = new SliceSpec(at(iStart + iGoodLength).m_scope);
            candidate.PhaseOut(gen.m_currentScope);
            for (int i = 0; i < candidate.size(); i++) {
                // All dimensions start as candidates at the first entry; later entries can only
                // remove candidates.
                if (iGoodLength == 0)
                    bWasAnchor[i] = true;
                else if (!bWasAnchor[i])
                    continue;
                // Multi mode keeps expandable dimensions whose entry equals the first entry's,
                // recorded in refScope; single mode keeps only dimensions whose entry is a single
                // member.
                if (bIsMulti) {
                    if (iGoodLength == 0) {
                        if (candidate.at(i).CanBeExpanded()) {
                            bWasAnchor[i] = true;
                            refScope.at(i).operatorAssign(candidate.at(i));
                        } else {
                            bWasAnchor[i] = false;
                        }
                    } else if (candidate.at(i).operatorNotEqual(refScope.at(i)))
                        bWasAnchor[i] = false;
                } else {
                    if (candidate.at(i).m_predicat != DimEntry.single)
                        bWasAnchor[i] = false;
                }
            }
            // The lowest surviving dimension becomes the provisional map type.
            int iDim = -1;
            for (int i = 0; i < bWasAnchor.length; i++) {
                if (bWasAnchor[i]) {
                    iDim = i;
                    break;
                }
            }
            if (iDim >= 0)
                iMapType[0] = iDim;
            else {
                // No candidate at the first entry: single mode retries the whole range in multi
                // mode; multi mode gives up with -1.
                if (iGoodLength == 0) {
                    if (!bIsMulti) {
                        Generate(iStart, iPullLength, gen, true);
                        return;
                    }
                    iPullLength[0] = -1;
                    return;
                } else
                    break;
            }
        }
        // Turns the first failing offset into the last accepted one. Example: iPullLength[0] = 3
        // and the entry at offset 3 fails gives 2; if all four pass, 4 becomes 3.
        iGoodLength--;
        // Zero or one accepted entry is emitted plainly with no map type.
        if (iGoodLength <= 0) {
            iGoodLength = 0;
            Generate(iStart, gen, -1, "");
        } else {
            Generator.validate(iMapType[0] >= 0);
            String strMapName = new String();
            if (bIsMulti) {
                StringVector mapNames = new StringVector();
                // Replaces the provisional map type with the dimension chosen for refScope and
                // collects the member names to map over.
                gen.FindMultiAnchorDimension(refScope, iMapType, mapNames, false);
                Generator.validate(iMapType[0] >= 0);
                if (mapNames.size() == 0)
                    gen.PrintScriptLine("// Empty member set in dimension " +
                                        gen.m_outline.GetDimName(iMapType[0]));
                else {
                    String strActualMap = mapNames.at(0);
                    gen.EnterScopeViaCalcBlock(refScope.at(iMapType[0]), iMapType[0], strActualMap);
                    // The block is named after the first name, and the range is emitted once per
                    // map name.
                    for (int i = 0; i < mapNames.size(); i++)
                        GenerateDynCalcOptimization(iStart, iStart + iGoodLength, gen, iMapType[0],
                                                    mapNames.at(i));
                    gen.ExitFix();
                }
            } else {
                // Single mode writes the anchor's generated name as a bracketed block header
                // around the range.
                StringBuffer buGeneratedMapName = new StringBuffer(strMapName);
                gen.FindAnchorDimension(at(iStart).m_scope, iMapType, buGeneratedMapName, false);
                strMapName = buGeneratedMapName.toString();
                Generator.validate(iMapType[0] >= 0);
                gen.PrintScriptLine(DimEntry.NameToString(strMapName) + " (");
                gen.Indent();
                GenerateDynCalcOptimization(iStart, iStart + iGoodLength, gen, iMapType[0], strMapName);
                gen.Undent();
                gen.PrintScriptLine(")");
            }
        }
        // Only shortens the caller's length, never extends it.
        if (iGoodLength < iPullLength[0])
            iPullLength[0] = iGoodLength;
    }

    /*****************************************************************/
    /* Combiner Driver                                               */
    /*****************************************************************/

    public void Generate(Generator gen) throws Exception {
        Combine(gen);
    }

    /**
     * Emits the whole list in order; each pass of the main loop either emits one entry alone or a
     * combined group of two or more entries, then moves i past what it emitted.
     */
    public void Combine(Generator gen) throws Exception {
        // generate update calc statement
        if(gen.getUpdateCalc())
            gen.PrintScriptLine("SET UPDATECALC ON;");
        else
            gen.PrintScriptLine("SET UPDATECALC OFF;");

        for (int i = 0; i < size(); ) {
            boolean[] bSuitableMapping = new boolean[gen.m_numDim];
            boolean[] bFixAcceptable = new boolean[gen.m_numDim];
            boolean[] bIfAcceptable = new boolean[gen.m_numDim];
            // Standalone entries, and all entries when optimization is off, are emitted alone.
            if (gen.OptimizationEnabled() && !at(i).m_mustBeStandalone) {
                int iAnchorLength = 0;
                int iCome = 1;
                int iCurrentAnchor = -1;
                boolean bFixNeeded = false;
                // When the first entry needs an anchor and FindAnchorDimension finds none,
                // CanBeAnchor later demands expandable entries instead of single members.
                if (at(i).m_requiresAnchor) { //first statement can require anchor
                    int[] anchor = new int[1];
                    anchor[0] = -1;
                    StringBuffer buIfNeeded = new StringBuffer();
                    gen.FindAnchorDimension(at(i).m_scope, anchor, buIfNeeded,
                                            at(i).m_anchorCanBeFixed);
                    if (anchor[0] < 0)
                        bFixNeeded = true;
                }
                // Each pass tests the entry at offset iAnchorLength and accepts it by incrementing
                // iAnchorLength; any failure sets iCome to 0 and stops growing.
                while (i + iAnchorLength < size() &&
                       !at(i + iAnchorLength).m_mustBeStandalone) {
                    for (int j = 0; j < gen.m_numDim; j++) {
                        // Per-dimension flags are reset at the first entry and afterwards only
                        // ANDed, so they hold for the whole group.
                        if (iAnchorLength == 0) {
                            bSuitableMapping[j] = false;
                            bFixAcceptable[j] = true;
                            bIfAcceptable[j] = true;
                        }
                        if (!at(i + iAnchorLength).m_scope.at(j).CanBeConvertedToFIX())
                            bFixAcceptable[j] = false;
                        if (!at(i + iAnchorLength).m_scope.at(j).CanBeConvertedToIF())
                            bIfAcceptable[j] = false;
                        // A dimension usable neither as FIX nor as IF ends the group before this
                        // entry.
                        if (!bIfAcceptable[j] && !bFixAcceptable[j]) {
                            iCome = 0;
                            break; //not acceptable in future if's
                        }
                        if (!bSuitableMapping[j]) {
                            StringBuffer buDummy = new StringBuffer();
                            // A dense dimension whose entry converts to a boolean condition stays
                            // unsuitable; otherwise it becomes suitable only if every earlier
                            // entry in the group also converts to FIX.
                            if (!gen.m_outline.isSparse(j) &&
                                at(i + iAnchorLength).m_scope.at(j).ToBoolean(buDummy)) {
                            } else {
                                bSuitableMapping[j] = true;
                                for (int k = 0; k < iAnchorLength; k++) { //for formerly treated
                                    if (!at(i + k).m_scope.at(j).CanBeConvertedToFIX())
                                        bSuitableMapping[j] = false;
                                }
                            }
                        }
                        if (bSuitableMapping[j] && !at(i + iAnchorLength).m_scope.at(j).CanBeConvertedToFIX())
                            bSuitableMapping[j] = false;
                    }
                    if (iCome == 0)
                        break;
                    // Runs at most once; the loop only gives break a target for early exits.
                    while (true) {
                        int iAnchor = -1;
                        // Among suitable dimensions at most one may vary across the group; it
                        // becomes iAnchor, and a second varying dimension rejects the entry.
                        // Example: dims 0 and 2 both differing from the first entry fail.
                        if (iAnchorLength != 0) {
                            for (int j = 0; j < gen.m_numDim; j++) {
                                if (!bSuitableMapping[j])
                                    continue;
                                for (int k = 1; k <= iAnchorLength; k++) {
                                    if (!at(i + k).m_scope.at(j).operatorEqual(at(i).m_scope.at(j))) {
                                        if (iAnchor < 0) {
                                            iAnchor = j;
                                            break;
                                        }
                                        iCome = 0;
                                        break; //no luck
                                    }
                                }
                                if (iCome == 0)
                                    break;
                            }
                            if (iCome == 0)
                                break; //current statement fails
                        }
                        if (iAnchor >= 0) {
                            if (!CanBeAnchor(gen, i, i + iAnchorLength,
                                             iAnchor, bFixNeeded))
                                iCome = 0;
                        } else { //find any anchor
                            // No varying dimension: some dimension must pass CanBeAnchor over the
                            // grown range.
                            iCome = 0;
                            for (int j = 0; j < gen.m_numDim; j++) {
                                if (CanBeAnchor(gen, i, i + iAnchorLength,
                                                j, bFixNeeded))
                                    iCome = 1;
                            }
                        }
                        if (iCome == 0)
                            break; //no anchor is available
                        // Rejects the entry when IsUsed reports it against the scope of any
                        // earlier group entry.
                        for (int j = 0; j < iAnchorLength; j++) {
                            if (at(i + iAnchorLength).m_statement.IsUsed(at(i + j).m_scope, at
                                    (i + iAnchorLength).m_scope, gen.m_outline)) {
                                iCome = 0;
                                break;
                            }
                        }
                        if (iCome == 0)
                            break;
                        iAnchorLength++;
                        // Remembers the varying dimension of the last accepted entry, or -1 when
                        // none varied.
                        iCurrentAnchor = iAnchor;
                        break;
                    }
                    if (iCome == 0) //last statement fails
                        break;
                }
                // After this, -1 means the first entry failed and 0 means it stood alone; both go
                // to the single-entry path.
                iAnchorLength--; //offset of the last combined statement
                if (iAnchorLength > 0) {
                    int[] anchor = new int[1];
                    anchor[0] = -1;
                    if ( iCurrentAnchor >= 0 ) {
                        anchor[0] = iCurrentAnchor;
                    } else {
                        // The last accepted entry passed CanBeAnchor for some dimension over this
                        // same range, so FindAnchor always has a candidate here.
                        boolean[] bCanBeAnchor = new boolean[gen.m_numDim];
                        for (int j = 0; j < gen.m_numDim; j++) {
                            if (CanBeAnchor(gen, i, i + iAnchorLength,
                                            j, bFixNeeded))
                                bCanBeAnchor[j] = true;
                            else
                                bCanBeAnchor[j] = false;
                        }
                        FindAnchor(i, i + iAnchorLength, bCanBeAnchor, anchor, gen);
                    }
                    // The group FIX opens the anchor, every dimension where entries differ, and
                    // every dimension that cannot become a FIX.
                    SliceSpec scope = new SliceSpec(at(i).m_scope);
                    scope.at(anchor[0]).m_predicat = DimEntry.everything;
                    for (int iDim = 0; iDim < gen.m_numDim; iDim++) {
                        for (int j = 0; j <= iAnchorLength; j++) {
                            if (scope.at(iDim).operatorNotEqual(at(i + j).m_scope.at(iDim)))
                                scope.at(iDim).m_predicat = DimEntry.everything;
                        }
                    }
                    for (int j = 0; j < scope.size(); j++) {
                        if (!scope.at(j).CanBeConvertedToFIX())
                            scope.at(j).m_predicat = DimEntry.everything;
                        // Dense dimensions that can be written as IF are left open here so the IF
                        // scopes inside CombineAnchor restrict them.
                        if (gen.m_outline.isSparse(j) != true && bIfAcceptable[j])
                            scope.at(j).m_predicat = DimEntry.everything;
                    }
                    gen.EnterFix(scope);
                    CombineAnchor(gen, i, i + iAnchorLength, anchor[0]);
                    gen.ExitFix();
                    // Skips the combined entries; the shared i++ below steps past the last one.
                    i += iAnchorLength;
                } else {
                    Generate(i, gen, -1, "");
                }
            } else {
                Generate(i, gen, -1, "");
            }
            i++;
        }
    }

    /*****************************************************************/
    /* guts of combiner                                              */
    /*****************************************************************/

    private void FindCommonScope(int start, int end, SliceSpec parentScope,
                                 SliceSpec commonScope) throws Exception {
        // Starts from the first entry's scope minus what the parent already fixes, then opens each
        // dimension where a later entry in start..end differs from it.
        commonScope.operatorAssign(at(start).m_scope);
        commonScope.PhaseOut(parentScope);
        for (int i = start + 1; i <= end; i++) {
            for (int j = 0; j < commonScope.size(); j++) {
                if (!commonScope.at(j).operatorEqual(at(i).m_scope.at(j)))
                    commonScope.at(j).m_predicat = DimEntry.everything;
            }
        }
    }

}
