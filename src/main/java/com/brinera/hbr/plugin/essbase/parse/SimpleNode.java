package com.brinera.hbr.plugin.essbase.parse;

import java.util.Vector;

/**
 * A node of the concrete syntax tree that Sal1m builds: a leaf per token, an inner node per
 * non-terminal, children in source order. Brothers are the other children of the same parent.
 */
public class SimpleNode {
	private Sal1mSymbol symbol;

	private SimpleNode parent;

	/**
	 * Position among the children of parent.
	 */
	private int index;

	private Vector children = new Vector();

	SimpleNode(int nonTerminal) {
		symbol = new Sal1mSymbol(nonTerminal);
	}

	SimpleNode(Token token) {
		symbol = new Sal1mSymbol(token);
	}

	void addChild(SimpleNode child) {
		child.parent = this;
		child.index = children.size();
		children.addElement(child);
		if (symbol.token == null)
			symbol.token = child.symbol.token;
	}

	public Sal1mSymbol Node() {
		return symbol;
	}

	public int esal1NonTerminal() {
		return symbol.esal1NonTerminal();
	}

	public int nChilds() {
		return children.size();
	}

	/**
	 * @return the child at i, or null when there is none
	 */
	public SimpleNode Child(int i) {
		if (i < 0 || i >= children.size())
			return null;
		return (SimpleNode) children.elementAt(i);
	}

	public SimpleNode FirstChild() {
		return Child(0);
	}

	/**
	 * @return the next child of the same parent, or null
	 */
	public SimpleNode NextBrother() {
		return parent == null ? null : parent.Child(index + 1);
	}

	public boolean HasNextBrother() {
		return NextBrother() != null;
	}

	/**
	 * Nothing to do: the parser links parents and brothers while it builds the tree.
	 */
	public void PreProcessTree(Object arg) {
	}

	/**
	 * @return the first token under this node, or null when it holds none
	 */
	public Token getFirst_token() {
		return symbol.token;
	}

	/**
	 * @return the last token under this node, or null when it holds none
	 */
	public Token getLast_token() {
		if (symbol.getSymbolType() == Sal1mSymbolType.Esal1SymbolTypeTerminal)
			return symbol.token;
		for (int i = children.size() - 1; i >= 0; i--) {
			Token t = Child(i).getLast_token();
			if (t != null)
				return t;
		}
		return null;
	}
}
