/*
 * Integer codes classifying a grammar symbol: syntax error, terminal, or non-terminal.
 */
package com.brinera.hbr.plugin.essbase.parse;

public interface Sal1mSymbolType {

	static final int Esal1SymbolTypeSyntaxError = -1;

	static final int Esal1SymbolTypeTerminal = 0;

	static final int Esal1SymbolTypeNonTerminal = 1;

}
