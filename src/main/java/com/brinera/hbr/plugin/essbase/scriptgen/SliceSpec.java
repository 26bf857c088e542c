/*
 * Holds one DimEntry per outline dimension, describing a slice of the cube, and combines such
 * slices dimension by dimension to build calculation script text. A new slice starts with every
 * dimension marked empty, and ChangeEmptyToEverything, PhaseOut and Inherit later move entries
 * between empty, everything and concrete predicates. The set operators require both slices to have
 * the same dimension count, and the output methods (RangeToList, RangeToExpression, ToBoolean)
 * walk the dimensions in order and join each entry's text. RangeToOptimizedExpression depends on
 * Generator running a prepass before the real pass.
 */
package com.brinera.hbr.plugin.essbase.scriptgen;

import com.brinera.hbr.excp.LanguageException;

class SliceSpec extends DimEntryArray {
	public SliceSpec(int nDimCount) {
		super(nDimCount);

		for (int i = 0; i < size(); i++) {
			at(i).m_predicat = DimEntry.empty;
		}
	}

	/**
	 * Deep copy: each entry is rebuilt through the DimEntry copy constructor, so the two slices
	 * never share entry objects.
	 */
	public SliceSpec(SliceSpec other) {
		super(other.size());
		operatorAssign(other);
	}

	/**
	 * Iterates over this slice's size, so other must have at least as many dimensions.
	 */
	public void operatorAssign(SliceSpec other) {
		for (int i = 0; i < size(); i++) {
			DimEntry tmp = new DimEntry(other.at(i));
			replaceAt(tmp, i);
		}
	}

	/**
	 * A dimension set to everything on either side never narrows the intersection, and equal
	 * entries are skipped cheaply. The first real difference restarts the whole scan with expand
	 * true. Only then is the intersection of the two entries built on a copy and its member count
	 * estimated, and a count of zero proves the intersection is empty.
	 */
	public boolean IsIntersectionNonEmpty(SliceSpec other, Outline ol,
			boolean expand) throws Exception {
		for (int i = 0; i < size(); ++i) {
			if ((at(i).m_predicat != DimEntry.everything)
					&& (other.at(i).m_predicat != DimEntry.everything)) {
				if (at(i).operatorEqual(other.at(i)))
					continue;

				// on the first difference, start over with expansion enabled
				if (expand == false)
					return IsIntersectionNonEmpty(other, ol, true);

				DimEntry p = new DimEntry(at(i));
				p.operatorMultiplyAssign(other.at(i));

				int n = p.EstimateExpansionSize(i, ol);
				if (n == 0)
					return false;

			}
		}

		return true;
	}

	public void NormalizeAttributeDimensions() {
		// no normalization is performed per dimension
		for (int i = 0; i < size(); i++) {
		}
	}

	/**
	 * Turns dimensions that were never constrained since construction into everything.
	 */
	public void ChangeEmptyToEverything() {
		for (int i = 0; i < size(); ++i)
			if (at(i).m_predicat == DimEntry.empty)
				at(i).m_predicat = DimEntry.everything;
	}

	/**
	 * Combines each dimension entry in place with the matching DimEntry operator and returns this
	 * so calls can be chained.
	 */
	public SliceSpec operatorOrAssign(SliceSpec other) throws Exception {
		Generator.validate(size() == other.size());

		for (int i = 0; i < size(); ++i) {
			at(i).operatorOrAssign(other.at(i));
		}
		return this;
	}

	public SliceSpec operatorMultiplyAssign(SliceSpec other) throws Exception {
		Generator.validate(size() == other.size());

		for (int i = 0; i < size(); ++i) {
			at(i).operatorMultiplyAssign(other.at(i));
		}
		return this;
	}

	/**
	 * Any dimension whose entry equals the pared-down domain's entry becomes everything, so
	 * conditions already implied by that domain drop out of the output.
	 */
	public void PhaseOut(SliceSpec paredDownDomain) throws Exception {
		Generator.validate(size() == paredDownDomain.size());

		for (int i = 0; i < size(); ++i) {
			if (at(i).m_predicat != DimEntry.everything
					&& paredDownDomain.at(i).operatorEqual(at(i)))
				at(i).m_predicat = DimEntry.everything;
		}
	}

	/**
	 * The reverse of PhaseOut: only unconstrained (everything) dimensions take a copy of the
	 * domain's entry, and constrained ones keep their own.
	 */
	public void Inherit(SliceSpec dimspecInheritDomain) throws Exception {
		Generator.validate(size() == dimspecInheritDomain.size());

		for (int i = 0; i < size(); ++i) {
			if (at(i).m_predicat == DimEntry.everything)
				at(i).operatorAssign(dimspecInheritDomain.at(i));
		}
	}

	/**
	 * Dimensions that yield empty text are skipped, so separators never double; for example,
	 * entries rendering as "A", "" and "B" give "A, B".
	 */
	public String RangeToList() throws Exception {
		String res = "";

		for (int j = 0; j < size(); ++j) {
			String sub = at(j).DimSpecToString(",", false);

			if (sub.length() > 0) {
				if (res.length() > 0) {
					res += ", ";
				}
				res += sub;
			}

		}
		return res;
	}

	/**
	 * Only single-member dimensions are looked up. A member missing from the outline returns false
	 * at once, even if a later dimension would be dynamic.
	 */
	public boolean IsDynCalc(Outline ol) {
		for (int i = 0; i < size(); ++i) {
			if (at(i).m_predicat == DimEntry.single) {
				int memberNum = ol.GetNumOfMember(at(i).m_memberName);
				if (memberNum < 0)
					return false;
				if (ol.m_memberCache.at(memberNum).m_isDynCalc)
					return true;
			}
		}

		return false;
	}

	/**
	 * In the prepass the slice is only registered in the variable cache and "?" is returned as a
	 * placeholder. In the real pass the cache supplies the text for this slice and scope.
	 */
	public String RangeToOptimizedExpression(String memberName, Generator g)
	    throws Exception {
		if (g.m_prepass) {
			g.m_cachedVariables.Add(this, g.m_currentScope);
			return "?";
		}

		// get the cached variable name belonging to this slice and member name
		return g.m_cachedVariables.Process(this, g.m_currentScope, memberName);
	}

	// same as RangeToExpression, but first loads every member named in the
	// slice from the given dimension on

	public String RangeToExpandedExpression(String memberName, Outline ol,
	    int nDimFrom) throws Exception {
		// A negative nDimFrom is clamped to 0, and every single member from there on must load, or
		// validation fails.
		for (int i = Math.max(0, nDimFrom); i < size(); ++i) {
			if (at(i).m_predicat == DimEntry.single) {
				int nMbr = ol.LoadMember(at(i).m_memberName);
				Generator.validate(nMbr >= 0);
			}

		}

		return RangeToExpression(memberName);
	}

	// memberName is used when the slice yields no member expression
	public String RangeToExpression(String memberName) throws Exception {
		StringBuffer members = new StringBuffer("");
		StringBuffer functions = new StringBuffer("");
		StringBuffer level0Members = new StringBuffer("");
		// One-element arrays act as out-parameters, so each dimension can add to the counts kept
		// across the loop.
		int[] nUsedExecuteForm = new int[1];
		nUsedExecuteForm[0] = 0;
		int[] nUsedSibOrChildren = new int[1];
		nUsedSibOrChildren[0] = 0;

		for (int i = 0; i < size(); i++) {
			at(i).DimSpecToExpression(nUsedExecuteForm, members, functions,
			    level0Members, nUsedSibOrChildren);
		}

		// With no level-0 member from any dimension, the caller's memberName is the fallback.
		if (level0Members.length() == 0) {
			level0Members.setLength(0);
			level0Members.append(DimEntry.NameToString(memberName));
		}

		// Without any execute form the expression is just the member list.
		if (nUsedExecuteForm[0] == 0)
			return level0Members.toString();

		// The SibOrChildren code picks the argument layout. For example, code 1 with two execute
		// forms yields members + "(2, " + functions + ", " + level0Members + ")". Codes 2 and 3
		// allow exactly one execute form and differ only in whether functions or level-0 members
		// come first.
		switch (nUsedSibOrChildren[0]) {
		case 1:
			return members + "(" + Inline.IntToStr(nUsedExecuteForm[0]) + ", "
			    + functions + ", " + level0Members + ")";
		case 2:
			if (nUsedExecuteForm[0] != 1)
				throw new LanguageException("SG145", new Object[] { members.toString() });
			return members + "(" + functions + ", " + level0Members + ")";
		case 3:
			if (nUsedExecuteForm[0] != 1)
				throw new LanguageException("SG145", new Object[] { members.toString() });
			return members + "(" + level0Members + ", " + functions + ")";
		default:
			Generator.validate(false);
			return "";
		}
	}

	/**
	 * A single operand is reused for every dimension, and each entry writes its condition into it.
	 * Non-empty conditions are appended as new operands joined with and. If any dimension cannot
	 * be converted, the result is cleared and false is returned.
	 */
	public boolean ToBoolean(BooleanExpression be) throws Exception {
		BooleanOperand b = new BooleanOperand();
		String convertRet = "";
		be.clear();

		b.m_preceedingBooleanOperator = BooleanOperator.and;
		b.m_expressionType = BooleanOperand.converted;

		for (int i = 0; i < size(); ++i) {
			if (at(i).ToBoolean(b.m_convertedString) == false) {
				be.clear();
				return false;
			}
			convertRet = b.m_convertedString.toString();
			if (convertRet.length() > 0)
				be.push_back(new BooleanOperand(b));
		}

		return true;
	}

	public boolean operatorEqual(SliceSpec other) throws Exception {
		if (size() != other.size())
			return false;

		for (int i = 0; i < other.size(); ++i)
			if (!at(i).operatorEqual(other.at(i)))
				return false;

		return true;
	}

}
