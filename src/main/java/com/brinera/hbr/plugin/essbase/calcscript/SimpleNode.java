package com.brinera.hbr.plugin.essbase.calcscript;

/**
 * A node of the calc-script parse tree. CLBParse sets first_token and last_token when the node is
 * closed; toString() prints the node's source text back from them, with its whitespace and comments.
 */
public class SimpleNode implements Node {

  protected Node parent;
  protected Node[] children;
  protected int id;

  /** First and last token of the node; last_token is before first_token when it read none. */
  public Token first_token;
  public Token last_token;

  public SimpleNode(int i) {
    id = i;
  }

  public void jjtOpen() {
  }

  public void jjtClose() {
  }

  public void jjtSetParent(Node n) { parent = n; }
  public Node jjtGetParent() { return parent; }

  public void jjtAddChild(Node n, int i) {
    if (children == null) {
      children = new Node[i + 1];
    } else if (i >= children.length) {
      Node c[] = new Node[i + 1];
      System.arraycopy(children, 0, c, 0, children.length);
      children = c;
    }
    children[i] = n;
  }

  public Node jjtGetChild(int i) {
    return children[i];
  }

  public int jjtGetNumChildren() {
    return (children == null) ? 0 : children.length;
  }

  public int getId() {
    return id;
  }

  /**
   * The tokens from first_token through last_token, each after its special tokens. The walk
   * follows next, so a range the compiler has folded into one token (first_token.next set past
   * it) prints as that token. It also stops at a token that starts after last_token ends, for a
   * last_token left inside such a folded range.
   */
  public String toString() {
    StringBuffer sb = new StringBuffer();
    if (first_token == null || last_token == null) {
      return "";
    }
    for (Token t = first_token; t != null; t = t.next) {
      if (t != last_token && (t.beginLine > last_token.endLine
          || (t.beginLine == last_token.endLine && t.beginColumn > last_token.endColumn))) {
        break;
      }
      StringBuffer special = new StringBuffer();
      for (Token s = t.specialToken; s != null; s = s.specialToken) {
        special.insert(0, s.image);
      }
      sb.append(special);
      if (t.image != null) {
        sb.append(t.image);
      }
      if (t == last_token) {
        break;
      }
    }
    return sb.toString();
  }
}
