package com.brinera.hbr.plugin.essbase.calcscript;

/**
 * This exception is thrown when parse errors are encountered.
 */
public class ParseException extends Exception {

  private static final long serialVersionUID = 1L;

  /**
   * This is the last token that has been consumed successfully.  If
   * this object has been created due to a parse error, the token
   * following this token will (therefore) be the first error token.
   */
  public Token currentToken;

  /**
   * Each entry in this array is an array of integers.  Each array
   * of integers represents a sequence of tokens (by their ordinal
   * values) that is expected at this point of the parse.
   */
  public int[][] expectedTokenSequences;

  /**
   * This is a reference to the "tokenImage" array used to describe
   * the tokens of the parse error.
   */
  public String[] tokenImage;

  /**
   * The end of line string for this machine.
   */
  protected String eol = System.getProperty("line.separator", "\n");

  /**
   * Creates an exception describing the unexpected token and the
   * expected token sequences, and sets the fields "currentToken",
   * "expectedTokenSequences", and "tokenImage".
   */
  public ParseException(Token currentTokenVal,
                        int[][] expectedTokenSequencesVal,
                        String[] tokenImageVal) {
    // The message is built by a static helper because the superclass constructor must run first,
    // before any field is set.
    super(initialise(currentTokenVal, expectedTokenSequencesVal, tokenImageVal));
    currentToken = currentTokenVal;
    expectedTokenSequences = expectedTokenSequencesVal;
    tokenImage = tokenImageVal;
  }

  /**
   * The following constructors make the exception behave in the
   * normal way - i.e., as documented in the class "Throwable".  The
   * fields "currentToken", "expectedTokenSequences", and "tokenImage"
   * are not set.
   */

  public ParseException() {
    super();
  }

  /** Constructor with message. */
  public ParseException(String message) {
    super(message);
  }


  /**
   * Builds the message describing the token found and the tokens expected.
   *
   * @param currentTokenVal The last token consumed successfully.
   * @param expectedTokenSequencesVal The expected token sequences.
   * @param tokenImageVal The images of the token kinds.
   * @return Returns a string describing the exception.
   */
  private static String initialise(Token currentTokenVal,
                                   int[][] expectedTokenSequencesVal,
                                   String[] tokenImageVal) {
    String buffer1 = System.getProperty("line.separator", "\n");
    StringBuffer expected = new StringBuffer();
    int maxSize = 0;
    // maxSize becomes the length of the longest expected sequence, which caps how many found
    // tokens are echoed. With no sequences at all, no tokens are echoed and the expected list is
    // empty.
    for (int i = 0; i < expectedTokenSequencesVal.length; i++) {
      if (maxSize < expectedTokenSequencesVal[i].length) {
        maxSize = expectedTokenSequencesVal[i].length;
      }
      for (int j = 0; j < expectedTokenSequencesVal[i].length; j++) {
        expected.append(tokenImageVal[expectedTokenSequencesVal[i][j]]).append(' ');
      }
      // Each sequence must be non-empty, or index -1 is read. A sequence not ending in kind 0 (end
      // of file) gets "..." because more tokens may follow it.
      if (expectedTokenSequencesVal[i][expectedTokenSequencesVal[i].length - 1] != 0) {
        expected.append("...");
      }
      expected.append(buffer1).append("    ");
    }
    String main = "Encountered \"";
    // The token after the last consumed one is the first offending token, so currentTokenVal and
    // its next chain must be non-null for up to maxSize tokens, unless an end-of-file token comes
    // first.
    Token currentToken = currentTokenVal.next;
    for (int i = 0; i < maxSize; i++) {
      if (i != 0) {
        main = main + " ";
      }
      // End of file is printed by its image alone and stops the echo, since no token follows it.
      if (currentToken.kind == 0) {
        main = main + tokenImageVal[0];
        break;
      }
      main = main + " " + tokenImageVal[currentToken.kind];
      main = main + " \"";
      main = main + add_escapes(currentToken.image);
      main = main + " \"";
      currentToken = currentToken.next;
    }
    main = main + "\" at line " + currentTokenVal.next.beginLine + ", column " + currentTokenVal.next.beginColumn;
    main = main + "." + buffer1;
    String sequence;
    // Singular wording is used only when exactly one sequence was expected.
    if (expectedTokenSequencesVal.length == 1) {
      sequence = main + "Was expecting:" + buffer1 + "    ";
    } else {
      sequence = main + "Was expecting one of:" + buffer1 + "    ";
    }

    return sequence + expected.toString();
  }

  /**
   * Used to convert raw characters to their escaped version
   * when these raw version cannot be used as part of an ASCII
   * string literal.
   */
  static String add_escapes(String str) {
      StringBuffer retval = new StringBuffer();
      char ch;
      for (int i = 0; i < str.length(); i++) {
        switch (str.charAt(i))
        {
           // A NUL character is dropped rather than escaped.
           case 0 :
              break;
           case '\b':
              retval.append("\\b");
              break;
           case '\t':
              retval.append("\\t");
              break;
           case '\n':
              retval.append("\\n");
              break;
           case '\f':
              retval.append("\\f");
              break;
           case '\r':
              retval.append("\\r");
              break;
           case '\"':
              retval.append("\\\"");
              break;
           case '\'':
              retval.append("\\\'");
              break;
           case '\\':
              retval.append("\\\\");
              break;
           default:
              if ((ch = str.charAt(i)) < 0x20 || ch > 0x7e) {
                 String s = "0000" + Integer.toString(ch, 16);
                 retval.append("\\u" + s.substring(s.length() - 4, s.length()));
              } else {
                 retval.append(ch);
              }
              break;
        }
      }
      return retval.toString();
   }

}
