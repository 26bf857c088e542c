package com.brinera.hbr.plugin.essbase.parse;

/**
 * The grammar symbol held by a SimpleNode: a terminal (a token) or a non-terminal (an id). Each
 * accessor answers -1 (or "") when asked about the other kind of symbol.
 */
public class Sal1mSymbol implements Sal1mConstants, Sal1mSymbolType {
	private int symbolType;

	private int nonTerminal = -1;

	/**
	 * The token of a terminal; for a non-terminal the first token under it, if any.
	 */
	Token token;

	Sal1mSymbol(int nonTerminal) {
		symbolType = Esal1SymbolTypeNonTerminal;
		this.nonTerminal = nonTerminal;
	}

	Sal1mSymbol(Token token) {
		symbolType = Esal1SymbolTypeTerminal;
		this.token = token;
	}

	/**
	 * @return Esal1SymbolTypeTerminal (0) or Esal1SymbolTypeNonTerminal (1)
	 */
	public int getSymbolType() {
		return symbolType;
	}

	public int esal1NonTerminal() {
		return symbolType == Esal1SymbolTypeNonTerminal ? nonTerminal : -1;
	}

	/**
	 * The token kind, after the lexer has retyped words, "@" and "#" names.
	 */
	public int esal1Terminal() {
		return symbolType == Esal1SymbolTypeTerminal ? token.kind : -1;
	}

	/**
	 * The token kind of a terminal, the id of a non-terminal.
	 */
	public int esal1TNT() {
		return symbolType == Esal1SymbolTypeTerminal ? token.kind : nonTerminal;
	}

	/**
	 * The KW_* kind of a keyword token, -1 for anything else.
	 */
	public int eKeyword() {
		int kind = esal1Terminal();
		return kind >= KW_SUBCUBE && kind <= KW_SKIPBOTH ? kind : -1;
	}

	/**
	 * For a function name token, its reserved function id from Sal1mHelper (INVALID_SYMBOL when
	 * it has none); -1 for anything else.
	 */
	public int eReservedFunctionName() {
		int kind = esal1Terminal();
		if (kind >= RFN_M_OM && kind <= RFN_A_aDN)
			return Sal1mHelper.eReservedFunctionName(token.image);
		return -1;
	}

	/**
	 * The token text as written; "" for a non-terminal.
	 */
	public String wsToken() {
		return getImage();
	}

	public String getImage() {
		return symbolType == Esal1SymbolTypeTerminal ? token.image : "";
	}

	/**
	 * The line the symbol starts on, -1 for a non-terminal without tokens.
	 */
	public int nLine() {
		return token != null ? token.beginLine : -1;
	}
}
