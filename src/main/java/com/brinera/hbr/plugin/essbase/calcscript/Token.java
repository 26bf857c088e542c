package com.brinera.hbr.plugin.essbase.calcscript;

/**
 * A token of the calc-script parser: JavaCC's token class plus <code>name</code>, where the
 * compiler keeps a token's original name once it has overwritten <code>image</code> with a value.
 */
public class Token implements java.io.Serializable {

  private static final long serialVersionUID = 1L;

  /** The token kind, one of the constants in CLBParseConstants. */
  public int kind;

  /** Position of the first and the last character of the token. */
  public int beginLine;
  public int beginColumn;
  public int endLine;
  public int endColumn;

  /** The text of the token. */
  public String image;

  /** The next regular token, or null if none has been read yet. */
  public Token next;

  /** The special token (whitespace, comment) just before this one; they chain backwards. */
  public Token specialToken;

  /** The original name (of a macro, prompt or [[ ]] expression), set by the compiler. */
  public String name;

  public Token() {}

  public Token(int kind, String image)
  {
    this.kind = kind;
    this.image = image;
  }

  public String toString()
  {
    return image;
  }

  public static Token newToken(int ofKind, String image)
  {
    return new Token(ofKind, image);
  }
}
