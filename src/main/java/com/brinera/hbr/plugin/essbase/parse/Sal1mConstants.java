package com.brinera.hbr.plugin.essbase.parse;

/**
 * Token literal values and constants.
 */
public interface Sal1mConstants {

  /** End of File. */
  int EOF = 0;
  /** RegularExpression Id. */
  int DIGIT = 1;
  /** RegularExpression Id. */
  int LETTER = 2;
  /** RegularExpression Id. */
  int SYM_SEMICOLON = 3;
  /** RegularExpression Id. */
  int SYM_COMMA = 4;
  /** RegularExpression Id. */
  int SYM_EQUAL = 5;
  /** RegularExpression Id. */
  int PAREN_LEFT = 6;
  /** RegularExpression Id. */
  int PAREN_RIGHT = 7;
  /** RegularExpression Id. */
  int CURLY_LEFT = 8;
  /** RegularExpression Id. */
  int CURLY_RIGHT = 9;
  /** RegularExpression Id. */
  int SQUARE_LEFT = 10;
  /** RegularExpression Id. */
  int SQUARE_RIGHT = 11;
  /** RegularExpression Id. */
  int SYM_PLUS = 12;
  /** RegularExpression Id. */
  int SYM_MINUS = 13;
  /** RegularExpression Id. */
  int SYM_MULTIPLY = 14;
  /** RegularExpression Id. */
  int SYM_DIVIDE = 15;
  /** RegularExpression Id. */
  int SYM_DOT = 16;
  /** RegularExpression Id. */
  int SYM_PERCENT = 17;
  /** RegularExpression Id. */
  int SYM_GT = 18;
  /** RegularExpression Id. */
  int SYM_LT = 19;
  /** RegularExpression Id. */
  int SYM_HASH = 20;
  /** RegularExpression Id. */
  int COMMENT_CPP_STYLE = 21;
  /** RegularExpression Id. */
  int SPACE = 22;
  /** RegularExpression Id. */
  int EOL = 23;
  /** RegularExpression Id. */
  int COMMENT_C_STYLE = 25;
  /** RegularExpression Id. */
  int STRING = 29;
  /** RegularExpression Id. */
  int REFERENCE_TO_PARAMETER = 32;
  /** RegularExpression Id. */
  int LESSEQUAL = 33;
  /** RegularExpression Id. */
  int GREATEREQUAL = 34;
  /** RegularExpression Id. */
  int NOTEQUAL = 35;
  /** RegularExpression Id. */
  int MAYBE_RESERVED_FUNCTION_NAME = 36;
  /** RegularExpression Id. */
  int KEYWORD_OR_IDENTIFIER = 37;
  /** RegularExpression Id. */
  int REAL_NUMBER = 38;
  /** RegularExpression Id. */
  int INTEGER_NUMBER = 39;
  /** RegularExpression Id. */
  int MAYBE_HASH_MISSING = 40;
  /** RegularExpression Id. */
  int LEFTPARENTHESIS = 41;
  /** RegularExpression Id. */
  int RIGHTPARENTHESIS = 42;
  /** RegularExpression Id. */
  int LEFTSQUAREBRACKET = 43;
  /** RegularExpression Id. */
  int RIGHTSQUAREBRACKET = 44;
  /** RegularExpression Id. */
  int LEFTCURLYBRACE = 45;
  /** RegularExpression Id. */
  int RIGHTCURLYBRACE = 46;
  /** RegularExpression Id. */
  int COMMA = 47;
  /** RegularExpression Id. */
  int SEMICOLON = 48;
  /** RegularExpression Id. */
  int EQUAL = 49;
  /** RegularExpression Id. */
  int PLUS = 50;
  /** RegularExpression Id. */
  int MINUS = 51;
  /** RegularExpression Id. */
  int MULTIPLY = 52;
  /** RegularExpression Id. */
  int DIVIDE = 53;
  /** RegularExpression Id. */
  int PERCENT = 54;
  /** RegularExpression Id. */
  int LESSTHEN = 55;
  /** RegularExpression Id. */
  int GREATERTHEN = 56;
  /** RegularExpression Id. */
  int INVALID_SYMBOL = 57;
  /** RegularExpression Id. */
  int IDENTIFIER = 58;
  /** RegularExpression Id. */
  int RFN_M_OM = 59;
  /** RegularExpression Id. */
  int RFN_M_OMa = 60;
  /** RegularExpression Id. */
  int RFN_M_OMS = 61;
  /** RegularExpression Id. */
  int RFN_M_OMI = 62;
  /** RegularExpression Id. */
  int RFN_M_DN = 63;
  /** RegularExpression Id. */
  int RFN_M_DNS = 64;
  /** RegularExpression Id. */
  int RFN_M_DNI = 65;
  /** RegularExpression Id. */
  int RFN_M_DNIOIOI = 66;
  /** RegularExpression Id. */
  int RFN_A_AE = 67;
  /** RegularExpression Id. */
  int RFN_A_AEOI = 68;
  /** RegularExpression Id. */
  int RFN_S_SE = 69;
  /** RegularExpression Id. */
  int RFN_S_SESE = 70;
  /** RegularExpression Id. */
  int RFN_S_SEOSE = 71;
  /** RegularExpression Id. */
  int RFN_S_SEFOSE = 72;
  /** RegularExpression Id. */
  int RFN_S_SkSnrSE = 73;
  /** RegularExpression Id. */
  int RFN_S_SESnrOSE = 74;
  /** RegularExpression Id. */
  int RFN_S_SESnrFOSE = 75;
  /** RegularExpression Id. */
  int RFN_S_SESnrSnrOSE = 76;
  /** RegularExpression Id. */
  int RFN_S_SESnrSnrSnrOSE = 77;
  /** RegularExpression Id. */
  int RFN_S_SEISE = 78;
  /** RegularExpression Id. */
  int RFN_S_SSL = 79;
  /** RegularExpression Id. */
  int RFN_A_OMOM = 80;
  /** RegularExpression Id. */
  int RFN_A_SkSE = 81;
  /** RegularExpression Id. */
  int RFN_A_aDN = 82;
  /** RegularExpression Id. */
  int KW_SUBCUBE = 83;
  /** RegularExpression Id. */
  int KW_SOURCE = 84;
  /** RegularExpression Id. */
  int KW_DESTINATION = 85;
  /** RegularExpression Id. */
  int KW_VARIABLE = 86;
  /** RegularExpression Id. */
  int KW_FOR = 87;
  /** RegularExpression Id. */
  int KW_SPANSUBCUBE = 88;
  /** RegularExpression Id. */
  int KW_ENDSPANSUBCUBE = 89;
  /** RegularExpression Id. */
  int KW_AND = 90;
  /** RegularExpression Id. */
  int KW_OR = 91;
  /** RegularExpression Id. */
  int KW_NOT = 92;
  /** RegularExpression Id. */
  int KW_IF = 93;
  /** RegularExpression Id. */
  int KW_THEN = 94;
  /** RegularExpression Id. */
  int KW_ELSEIF = 95;
  /** RegularExpression Id. */
  int KW_ELSE = 96;
  /** RegularExpression Id. */
  int KW_ENDIF = 97;
  /** RegularExpression Id. */
  int KW_AGGREGATE = 98;
  /** RegularExpression Id. */
  int KW_TWOPASS = 99;
  /** RegularExpression Id. */
  int KW_ALL = 100;
  /** RegularExpression Id. */
  int KW_AGGMISSING = 101;
  /** RegularExpression Id. */
  int KW_UPTOLOCAL = 102;
  /** RegularExpression Id. */
  int KW_FRMLBOTTOMUP = 103;
  /** RegularExpression Id. */
  int KW_CALCCACHEHIGH = 104;
  /** RegularExpression Id. */
  int KW_CALCCACHELOW = 105;
  /** RegularExpression Id. */
  int KW_CALCCACHEALL = 106;
  /** RegularExpression Id. */
  int KW_CALCCACHEOFF = 107;
  /** RegularExpression Id. */
  int KW_CALCCACHEDEFAULT = 108;
  /** RegularExpression Id. */
  int KW_CLEAR = 109;
  /** RegularExpression Id. */
  int KW_BLOCKS = 110;
  /** RegularExpression Id. */
  int KW_UPPER = 111;
  /** RegularExpression Id. */
  int KW_NONINPUT = 112;
  /** RegularExpression Id. */
  int KW_DYNAMIC = 113;
  /** RegularExpression Id. */
  int KW_COPY = 114;
  /** RegularExpression Id. */
  int KW_TO = 115;
  /** RegularExpression Id. */
  int KW_CREATE = 116;
  /** RegularExpression Id. */
  int KW_PARAMETERS = 117;
  /** RegularExpression Id. */
  int KW_ENDPARAMETERS = 118;
  /** RegularExpression Id. */
  int KW_INTEGER = 119;
  /** RegularExpression Id. */
  int KW_REAL = 120;
  /** RegularExpression Id. */
  int KW_PERCENT = 121;
  /** RegularExpression Id. */
  int KW_STRING = 122;
  /** RegularExpression Id. */
  int KW_DIMNAME = 123;
  /** RegularExpression Id. */
  int KW_MEMBERS = 124;
  /** RegularExpression Id. */
  int KW_MEMBER = 125;
  /** RegularExpression Id. */
  int KW_OF = 126;
  /** RegularExpression Id. */
  int KW_PROMPT = 127;
  /** RegularExpression Id. */
  int KW_DESCRIPTION = 128;
  /** RegularExpression Id. */
  int KW_LIMIT = 129;
  /** RegularExpression Id. */
  int KW_FROM = 130;
  /** RegularExpression Id. */
  int KW_SKIPNONE = 131;
  /** RegularExpression Id. */
  int KW_SKIPMISSING = 132;
  /** RegularExpression Id. */
  int KW_SKIPZERO = 133;
  /** RegularExpression Id. */
  int KW_SKIPBOTH = 134;
  /** RegularExpression Id. */
  int VIM_SYMBOL = 135;

  /** Lexical state. */
  int DEFAULT = 0;
  /** Lexical state. */
  int ST_COMMENT_C_STYLE = 1;
  /** Lexical state. */
  int ST_STRING = 2;
  /** Lexical state. */
  int DECLARE_STATE = 3;

  /** Literal token values. */
  String[] tokenImage = {
    "<EOF>",
    "<DIGIT>",
    "<LETTER>",
    "\";\"",
    "\",\"",
    "\"=\"",
    "\"(\"",
    "\")\"",
    "\"{\"",
    "\"}\"",
    "\"[\"",
    "\"]\"",
    "\"+\"",
    "\"-\"",
    "\"*\"",
    "\"/\"",
    "\".\"",
    "\"%\"",
    "\">\"",
    "\"<\"",
    "\"#\"",
    "<COMMENT_CPP_STYLE>",
    "<SPACE>",
    "<EOL>",
    "\"/*\"",
    "\"*/\"",
    "\"\\n\"",
    "<token of kind 27>",
    "\"\\\"\"",
    "\"\\\"\"",
    "\"\\n\"",
    "<token of kind 31>",
    "<REFERENCE_TO_PARAMETER>",
    "<LESSEQUAL>",
    "<GREATEREQUAL>",
    "<NOTEQUAL>",
    "<MAYBE_RESERVED_FUNCTION_NAME>",
    "<KEYWORD_OR_IDENTIFIER>",
    "<REAL_NUMBER>",
    "<INTEGER_NUMBER>",
    "<MAYBE_HASH_MISSING>",
    "<LEFTPARENTHESIS>",
    "<RIGHTPARENTHESIS>",
    "<LEFTSQUAREBRACKET>",
    "<RIGHTSQUAREBRACKET>",
    "<LEFTCURLYBRACE>",
    "<RIGHTCURLYBRACE>",
    "<COMMA>",
    "<SEMICOLON>",
    "<EQUAL>",
    "<PLUS>",
    "<MINUS>",
    "<MULTIPLY>",
    "<DIVIDE>",
    "<PERCENT>",
    "<LESSTHEN>",
    "<GREATERTHEN>",
    "<INVALID_SYMBOL>",
    "\"a\"",
    "\"RFN_M_OM\"",
    "\"RFN_M_OMa\"",
    "\"RFN_M_OMS\"",
    "\"RFN_M_OMI\"",
    "\"RFN_M_DN\"",
    "\"RFN_M_DNS\"",
    "\"RFN_M_DNI\"",
    "\"RFN_M_DNIOIOI\"",
    "\"RFN_A_AE\"",
    "\"RFN_A_AEOI\"",
    "\"RFN_S_SE\"",
    "\"RFN_S_SESE\"",
    "\"RFN_S_SEOSE\"",
    "\"RFN_S_SEFOSE\"",
    "\"RFN_S_SkSnrSE\"",
    "\"RFN_S_SESnrOSE\"",
    "\"RFN_S_SESnrFOSE\"",
    "\"RFN_S_SESnrSnrOSE\"",
    "\"RFN_S_SESnrSnrSnrOSE\"",
    "\"RFN_S_SEISE\"",
    "\"RFN_S_SSL\"",
    "\"RFN_A_OMOM\"",
    "\"RFN_A_SkSE\"",
    "\"RFN_A_aDN\"",
    "\"subcube\"",
    "\"source\"",
    "\"destination\"",
    "\"variable\"",
    "\"for\"",
    "\"spanscube\"",
    "\"endspanscube\"",
    "\"and\"",
    "\"or\"",
    "\"not\"",
    "\"if\"",
    "\"then\"",
    "\"elseif\"",
    "\"else\"",
    "\"endif\"",
    "\"aggregate\"",
    "\"twopass\"",
    "\"all\"",
    "\"aggmissing\"",
    "\"uptolocal\"",
    "\"frmlbottomup\"",
    "\"CALCCACHEhigh\"",
    "\"CALCCACHElow\"",
    "\"CALCCACHEall\"",
    "\"CALCCACHEoff\"",
    "\"CALCCACHEdefault\"",
    "\"clear\"",
    "\"blocks\"",
    "\"upper\"",
    "\"noninput\"",
    "\"dynamic\"",
    "\"copy\"",
    "\"to\"",
    "\"create\"",
    "\"parameters\"",
    "\"endparameters\"",
    "\"integer\"",
    "\"real\"",
    "\"percent\"",
    "\"string\"",
    "\"dimname\"",
    "\"members\"",
    "\"member\"",
    "\"of\"",
    "\"prompt\"",
    "\"description\"",
    "\"limit\"",
    "\"from\"",
    "\"skipnone\"",
    "\"skipmissing\"",
    "\"skipzero\"",
    "\"skipboth\"",
    "\"symbol\"",
  };

}
