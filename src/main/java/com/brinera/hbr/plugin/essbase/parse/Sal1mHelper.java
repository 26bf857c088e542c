/*
 * Maps words from the source text to token kinds: upper-case keywords to KW_* kinds, "@" function
 * names to RFN_* kinds, and the text "#MISSING" to VIM_SYMBOL. It also maps a small set of
 * function names to separate numeric ids. Three static Hashtables are filled once in the static
 * initializer when the class loads, and nothing writes to them afterwards. The hash lookups
 * upper-case their argument with Locale.ENGLISH before searching, which makes matching
 * case-insensitive. Each lookup returns a fallback kind, IDENTIFIER or INVALID_SYMBOL, when the
 * word is absent. A null argument throws NullPointerException in all four methods, because each
 * one first calls a method on it.
 */
package com.brinera.hbr.plugin.essbase.parse;

import java.util.Hashtable;
import java.util.Locale;

/**
 * Implementing Sal1mConstants lets the tables and lookups use the KW_*, RFN_*, IDENTIFIER and
 * INVALID_SYMBOL constants without qualification.
 */
public class Sal1mHelper implements Sal1mConstants, enum_ReservedFunctionName {
	/**
	 * Keys are upper-case "@" function names and values are boxed RFN_* token kinds, and several
	 * names share one kind. The constructor argument only sets the initial capacity and does not
	 * limit the number of entries.
	 */
	static Hashtable functionHash = new Hashtable(100 + 20 + 2);

	/**
	 * Keys are upper-case keyword spellings and values are the matching KW_* token kinds;
	 * nKeywordorIdentifier treats any word missing here as an IDENTIFIER.
	 */
	static Hashtable keywordHash = new Hashtable(60 + 3);

	/**
	 * Holds only the eight function names whose ids eReservedFunctionName returns. Each of these
	 * names also appears in functionHash, so one name yields both a token kind and a separate id.
	 */
	static Hashtable eReservedFuncHash = new Hashtable();

	/**
	 * nMaybeHashMissing compares against this with equalsIgnoreCase, so "#missing" and "#Missing"
	 * match as well.
	 */
	static final String VIM = "#MISSING";

	static {
		// Keys must be upper case because every hash lookup upper-cases its input before calling
		// get, so a key with lower-case letters could never be found.
		keywordHash.put("SUBCUBE", new Integer(KW_SUBCUBE));
		keywordHash.put("SOURCE", new Integer(KW_SOURCE));
		keywordHash.put("DESTINATION", new Integer(KW_DESTINATION));
		keywordHash.put("VARIABLE", new Integer(KW_VARIABLE));
		keywordHash.put("FOR", new Integer(KW_FOR));
		keywordHash.put("SPANSUBCUBE", new Integer(KW_SPANSUBCUBE));
		keywordHash.put("ENDSPANSUBCUBE", new Integer(KW_ENDSPANSUBCUBE));
		keywordHash.put("AND", new Integer(KW_AND));
		keywordHash.put("OR", new Integer(KW_OR));
		keywordHash.put("NOT", new Integer(KW_NOT));
		keywordHash.put("IF", new Integer(KW_IF));
		keywordHash.put("THEN", new Integer(KW_THEN));
		keywordHash.put("ELSEIF", new Integer(KW_ELSEIF));
		keywordHash.put("ELSE", new Integer(KW_ELSE));
		keywordHash.put("ENDIF", new Integer(KW_ENDIF));
		keywordHash.put("AGGREGATE", new Integer(KW_AGGREGATE));
		keywordHash.put("TWOPASS", new Integer(KW_TWOPASS));
		keywordHash.put("ALL", new Integer(KW_ALL));
		keywordHash.put("AGGMISSING", new Integer(KW_AGGMISSING));
		keywordHash.put("UPTOLOCAL", new Integer(KW_UPTOLOCAL));
		keywordHash.put("CLEAR", new Integer(KW_CLEAR));
		keywordHash.put("BLOCKS", new Integer(KW_BLOCKS));
		keywordHash.put("UPPER", new Integer(KW_UPPER));
		keywordHash.put("NONINPUT", new Integer(KW_NONINPUT));
		keywordHash.put("DYNAMIC", new Integer(KW_DYNAMIC));
		keywordHash.put("COPY", new Integer(KW_COPY));
		keywordHash.put("TO", new Integer(KW_TO));
		keywordHash.put("CREATE", new Integer(KW_CREATE));
		keywordHash.put("PARAMETERS", new Integer(KW_PARAMETERS));
		keywordHash.put("ENDPARAMETERS", new Integer(KW_ENDPARAMETERS));
		keywordHash.put("INTEGER", new Integer(KW_INTEGER));
		keywordHash.put("REAL", new Integer(KW_REAL));
		keywordHash.put("PERCENT", new Integer(KW_PERCENT));
		keywordHash.put("STRING", new Integer(KW_STRING));
		keywordHash.put("DIMNAME", new Integer(KW_DIMNAME));
		keywordHash.put("MEMBER", new Integer(KW_MEMBER));
		keywordHash.put("MEMBERS", new Integer(KW_MEMBERS));
		keywordHash.put("OF", new Integer(KW_OF));
		keywordHash.put("PROMPT", new Integer(KW_PROMPT));
		keywordHash.put("DESCRIPTION", new Integer(KW_DESCRIPTION));
		keywordHash.put("FROM", new Integer(KW_FROM));
		keywordHash.put("LIMIT", new Integer(KW_LIMIT));
		keywordHash.put("FRMLBOTTOMUP", new Integer(KW_FRMLBOTTOMUP));
		keywordHash.put("CALCCACHEHIGH", new Integer(KW_CALCCACHEHIGH));
		keywordHash.put("CALCCACHELOW", new Integer(KW_CALCCACHELOW));
		keywordHash.put("CALCCACHEALL", new Integer(KW_CALCCACHEALL));
		keywordHash.put("CALCCACHEOFF", new Integer(KW_CALCCACHEOFF));
		keywordHash.put("CALCCACHEDEFAULT", new Integer(KW_CALCCACHEDEFAULT));
		keywordHash.put("SKIPNONE", new Integer(KW_SKIPNONE));
		keywordHash.put("SKIPMISSING", new Integer(KW_SKIPMISSING));
		keywordHash.put("SKIPZERO", new Integer(KW_SKIPZERO));
		keywordHash.put("SKIPBOTH", new Integer(KW_SKIPBOTH));
		// Putting a key that is already present replaces its value, so a name maps to the kind
		// given in its last put. Names grouped under one RFN_* kind come back as the same token
		// kind from nMaybeReservedFunctionName.
		functionHash.put("@CHILDREN", new Integer(RFN_M_OM));/* @Children, @iChildren */
		functionHash.put("@CHILDREN", new Integer(RFN_M_OM));
		functionHash.put("@ICHILDREN", new Integer(RFN_M_OM));
		functionHash.put("@ANCESTORS", new Integer(RFN_M_OM));
		functionHash.put("@IANCESTORS", new Integer(RFN_M_OM));
		functionHash.put("@DESCENDANTS", new Integer(RFN_M_OM));
		functionHash.put("@IDESCENDANTS", new Integer(RFN_M_OM));
		functionHash.put("@ALLANCESTORS", new Integer(RFN_M_OM));
		functionHash.put("@ALLANCEST", new Integer(RFN_M_OM));
		functionHash.put("@IALLANCESTORS", new Integer(RFN_M_OM));
		functionHash.put("@IALLANCEST", new Integer(RFN_M_OM));
		functionHash.put("@SIBLINGS", new Integer(RFN_M_OM));/* @Siblings,@lSiblings,@rSiblings, @iSiblings ... */
		functionHash.put("@LSIBLINGS", new Integer(RFN_M_OM));
		functionHash.put("@RSIBLINGS", new Integer(RFN_M_OM));
		functionHash.put("@ISIBLINGS", new Integer(RFN_M_OM));
		functionHash.put("@ILSIBLINGS", new Integer(RFN_M_OM));
		functionHash.put("@IRSIBLINGS", new Integer(RFN_M_OM));
		functionHash.put("@ATTRIBUTE", new Integer(RFN_M_OMa));
		functionHash.put("@MATCH", new Integer(RFN_M_OMS));
		functionHash.put("@RELATIVE", new Integer(RFN_M_OMI));
		functionHash.put("@PARENTVAL", new Integer(RFN_M_DN));
		functionHash.put("@SPARENTVAL", new Integer(RFN_M_DN));
		functionHash.put("@UDA", new Integer(RFN_M_DNS));
		functionHash.put("@GENMBRS", new Integer(RFN_M_DNI));
		functionHash.put("@LEVMBRS", new Integer(RFN_M_DNI));
		functionHash.put("@ANCESTVAL", new Integer(RFN_M_DNI));
		functionHash.put("@SANCESTVAL", new Integer(RFN_M_DNI));
		functionHash.put("@SHIFT", new Integer(RFN_M_DNI));
		functionHash.put("@PRIOR", new Integer(RFN_M_DNI));
		functionHash.put("@NEXT", new Integer(RFN_M_DNI));
		functionHash.put("@CURRMBRRANGE", new Integer(RFN_M_DNIOIOI));
		functionHash.put("@ABS", new Integer(RFN_A_AE));/* @Abs, @Factorial,@Int, @Truncate */
		functionHash.put("@FACTORIAL", new Integer(RFN_A_AE));
		functionHash.put("@INT", new Integer(RFN_A_AE));
		functionHash.put("@TRUNCATE", new Integer(RFN_A_AE));
		functionHash.put("@ROUND", new Integer(RFN_A_AEOI));
		functionHash.put("@MAX", new Integer(RFN_S_SE));/* @Max, @Min, @Sum */
		functionHash.put("@MIN", new Integer(RFN_S_SE));
		functionHash.put("@SUM", new Integer(RFN_S_SE));
		functionHash.put("@PERCENTTOPARENT", new Integer(RFN_S_SESE));
		functionHash.put("@PERCENTTOMEMBER", new Integer(RFN_S_SESE));
		functionHash.put("@PERCENTTOTOTAL", new Integer(RFN_S_SESE));
		functionHash.put("@EVENLYSPLITTOSELECTED", new Integer(RFN_S_SESE));
		functionHash.put("@EVENLYSPLITTOSELECTEDWITHDATA", new Integer(RFN_S_SESE));
		functionHash.put("@EVENLYSPLITTOCHILDREN", new Integer(RFN_S_SESE));
		functionHash.put("@EVENLYSPLITTOCHILDRENWITHDATA", new Integer(RFN_S_SESE));
		functionHash.put("@ACCUM", new Integer(RFN_S_SEOSE));
		functionHash.put("@IRR", new Integer(RFN_S_SEFOSE));
		functionHash.put("@RANK", new Integer(RFN_S_SkSnrSE));
		functionHash.put("@COMPOUND", new Integer(RFN_S_SESnrOSE)); /* @Compound @Compoundgrowth @Growth @Discount */
		functionHash.put("@COMPOUNDGROWTH", new Integer(RFN_S_SESnrOSE));
		functionHash.put("@GROWTH", new Integer(RFN_S_SESnrOSE));
		functionHash.put("@DISCOUNT", new Integer(RFN_S_SESnrOSE));
		functionHash.put("@NPV", new Integer(RFN_S_SESnrFOSE));
		functionHash.put("@SLN", new Integer(RFN_S_SESnrSnrOSE)); /* @SLN @SYD @Interest @Decline */
		functionHash.put("@SYD", new Integer(RFN_S_SESnrSnrOSE));
		functionHash.put("@INTEREST", new Integer(RFN_S_SESnrSnrOSE));
		functionHash.put("@DECLINE", new Integer(RFN_S_SESnrSnrOSE));
		functionHash.put("@PERCENTTOANCESTOR", new Integer(RFN_S_SEISE));
		functionHash.put("@XREF", new Integer(RFN_S_SSL));
		functionHash.put("@VAR", new Integer(RFN_A_OMOM));
		functionHash.put("@VARPER", new Integer(RFN_A_OMOM));
		functionHash.put("@MODE", new Integer(RFN_A_SkSE));
		functionHash.put("@AVG", new Integer(RFN_A_SkSE));
		functionHash.put("@COUNT", new Integer(RFN_A_SkSE));
		functionHash.put("@MEDIAN", new Integer(RFN_A_SkSE));
		functionHash.put("@STDEV", new Integer(RFN_A_SkSE));
		functionHash.put("@STDEVP", new Integer(RFN_A_SkSE));
		functionHash.put("@VARIANCE", new Integer(RFN_A_SkSE));
		functionHash.put("@VARIANCEP", new Integer(RFN_A_SkSE));
		functionHash.put("@ATTRIBUTEVAL", new Integer(RFN_A_aDN));
		functionHash.put("@DESCENDANTS_INCLUDING", new Integer(RFN_M_OM));
		functionHash.put("@ANCESTORS_INCLUDING", new Integer(RFN_M_OM));
		functionHash.put("@SIBLINGS_INCLUDING", new Integer(RFN_M_OM));
		functionHash.put("@PARENTS", new Integer(RFN_M_OM));
		functionHash.put("@PARENTS_INCLUDING", new Integer(RFN_M_OM));
		functionHash.put("@CHILDREN_INCLUDING", new Integer(RFN_M_OM));
		functionHash.put("@LEVEL_0_DESCENDANTS", new Integer(RFN_M_OM));

		/* reserved function ids for the functions that are resolved at parse time */
		eReservedFuncHash.put("@PERCENTTOPARENT", new Integer(38));
		// These values are plain ids, not the token kinds from Sal1mConstants; in functionHash the
		// same names map to RFN_S_SESE or RFN_S_SEISE.
		eReservedFuncHash.put("@PERCENTTOMEMBER", new Integer(39));
		eReservedFuncHash.put("@PERCENTTOTOTAL", new Integer(40));
		eReservedFuncHash.put("@EVENLYSPLITTOSELECTED", new Integer(41));
		eReservedFuncHash.put("@EVENLYSPLITTOSELECTEDWITHDATA",
				new Integer(42));
		eReservedFuncHash.put("@EVENLYSPLITTOCHILDREN", new Integer(43));
		eReservedFuncHash.put("@EVENLYSPLITTOCHILDRENWITHDATA",
				new Integer(44));
		eReservedFuncHash.put("@PERCENTTOANCESTOR", new Integer(57));
	}

	public static int nMaybeReservedFunctionName(String text) {
		int ruleID = INVALID_SYMBOL;
		Object result = functionHash.get(text.toUpperCase(Locale.ENGLISH));

		if (result != null) {
			ruleID = ((Integer) result).intValue();
		}

		return ruleID;
	}

	/**
	 * Yields VIM_SYMBOL (135) only when the whole text equals "#MISSING" ignoring case, e.g.
	 * "#Missing". "#MISSINGX" or "#MI" return INVALID_SYMBOL (57).
	 */
	public static int nMaybeHashMissing(String text) {
		int ruleID = INVALID_SYMBOL;

		if (text.equalsIgnoreCase(Sal1mHelper.VIM)) {
			ruleID = Sal1mConstants.VIM_SYMBOL;
		}

		return ruleID;
	}

	/**
	 * Any word not in keywordHash counts as an identifier, and every value in keywordHash is a
	 * KW_* kind, so this never returns INVALID_SYMBOL. For example, "EndIf" becomes "ENDIF" and
	 * gives KW_ENDIF (97), while "Sales" gives IDENTIFIER (58).
	 */
	public static int nKeywordorIdentifier(String text) {
		int ruleID = IDENTIFIER;
		Object result = keywordHash.get(text.toUpperCase(Locale.ENGLISH));

		if (result != null) {
			ruleID = ((Integer) result).intValue();
		}

		return ruleID;
	}

	/**
	 * Maps the function name to its reserved function id.
	 * 
	 * @param text
	 * @return the reserved function id, or INVALID_SYMBOL if the name is unknown
	 */
	public static int eReservedFunctionName(String text) {
		// Example: "@PercentToTotal" upper-cases to "@PERCENTTOTOTAL" and returns 40. "@Sum" is in
		// functionHash but not in this table, so it returns INVALID_SYMBOL.
		int ruleID = INVALID_SYMBOL;

		Object result = eReservedFuncHash.get(text.toUpperCase(Locale.ENGLISH));

		if (result != null) {
			ruleID = ((Integer) result).intValue();
		}

		return ruleID;
	}
}
