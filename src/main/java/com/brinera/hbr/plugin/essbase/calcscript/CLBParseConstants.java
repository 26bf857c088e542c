package com.brinera.hbr.plugin.essbase.calcscript;

/**
 * Token literal values and constants.
 */
public interface CLBParseConstants {

  /** End of File. */
  int EOF = 0;
  /** RegularExpression Id. */
  int DIGIT = 1;
  /** RegularExpression Id. */
  int LETTER = 2;
  /** RegularExpression Id. */
  int file = 3;
  /** RegularExpression Id. */
  int binfile = 4;
  /** RegularExpression Id. */
  int DataExportLevel = 5;
  /** RegularExpression Id. */
  int LEVEL0 = 6;
  /** RegularExpression Id. */
  int DQ_LEVEL0 = 7;
  /** RegularExpression Id. */
  int INPUT = 8;
  /** RegularExpression Id. */
  int DQ_INPUT = 9;
  /** RegularExpression Id. */
  int DataExportDynamicCalc = 10;
  /** RegularExpression Id. */
  int ON = 11;
  /** RegularExpression Id. */
  int OFF = 12;
  /** RegularExpression Id. */
  int DB_ON = 13;
  /** RegularExpression Id. */
  int DQ_OFF = 14;
  /** RegularExpression Id. */
  int HIGH = 15;
  /** RegularExpression Id. */
  int LOW = 16;
  /** RegularExpression Id. */
  int ONLY = 17;
  /** RegularExpression Id. */
  int AFTER = 18;
  /** RegularExpression Id. */
  int SUMMARY = 19;
  /** RegularExpression Id. */
  int DETAIL = 20;
  /** RegularExpression Id. */
  int ERROR = 21;
  /** RegularExpression Id. */
  int WARNS = 22;
  /** RegularExpression Id. */
  int INFO = 23;
  /** RegularExpression Id. */
  int NONE = 24;
  /** RegularExpression Id. */
  int DEBUG = 25;
  /** RegularExpression Id. */
  int WARNING = 26;
  /** RegularExpression Id. */
  int DATAEXPORTOPTIONS = 27;
  /** RegularExpression Id. */
  int DataExportDecimal = 28;
  /** RegularExpression Id. */
  int DataExportPrecision = 29;
  /** RegularExpression Id. */
  int DataExportColFormat = 30;
  /** RegularExpression Id. */
  int DataExportColHeader = 31;
  /** RegularExpression Id. */
  int DataExportDimHeader = 32;
  /** RegularExpression Id. */
  int DataExportRelationalFile = 33;
  /** RegularExpression Id. */
  int DataExportOverwriteFile = 34;
  /** RegularExpression Id. */
  int DataExportDryRun = 35;
  /** RegularExpression Id. */
  int dsn = 36;
  /** RegularExpression Id. */
  int SPACE = 37;
  /** RegularExpression Id. */
  int COMMENT_C_STYLE = 39;
  /** RegularExpression Id. */
  int STRING = 43;
  /** RegularExpression Id. */
  int PLANNING_EXPRESSION = 47;
  /** RegularExpression Id. */
  int SUBST_VARIABLE = 50;
  /** RegularExpression Id. */
  int hfm_VARIABLE = 51;
  /** RegularExpression Id. */
  int MACRO = 52;
  /** RegularExpression Id. */
  int REAL_NUMBER = 53;
  /** RegularExpression Id. */
  int INTEGER_NUMBER = 54;
  /** RegularExpression Id. */
  int AGG = 55;
  /** RegularExpression Id. */
  int ALL = 56;
  /** RegularExpression Id. */
  int DQ_ALL = 57;
  /** RegularExpression Id. */
  int AND = 58;
  /** RegularExpression Id. */
  int ARRAY = 59;
  /** RegularExpression Id. */
  int CALC = 60;
  /** RegularExpression Id. */
  int CCONV = 61;
  /** RegularExpression Id. */
  int CLEARBLOCK = 62;
  /** RegularExpression Id. */
  int CLEARDATA = 63;
  /** RegularExpression Id. */
  int DATACOPY = 64;
  /** RegularExpression Id. */
  int DEFAULT_KWD = 65;
  /** RegularExpression Id. */
  int DATA_export = 66;
  /** RegularExpression Id. */
  int DATA_EXPORT_COND = 67;
  /** RegularExpression Id. */
  int DATA_IMPORT_BIN = 68;
  /** RegularExpression Id. */
  int DIM = 69;
  /** RegularExpression Id. */
  int DYNAMIC = 70;
  /** RegularExpression Id. */
  int ELSE = 71;
  /** RegularExpression Id. */
  int ELSEIF = 72;
  /** RegularExpression Id. */
  int ENDFIX = 73;
  /** RegularExpression Id. */
  int ENDIF = 74;
  /** RegularExpression Id. */
  int ENDLOOP = 75;
  /** RegularExpression Id. */
  int EXCEPT = 76;
  /** RegularExpression Id. */
  int FIX = 77;
  /** RegularExpression Id. */
  int IF = 78;
  /** RegularExpression Id. */
  int LOOP = 79;
  /** RegularExpression Id. */
  int MBR = 80;
  /** RegularExpression Id. */
  int NONINPUT = 81;
  /** RegularExpression Id. */
  int EMPTY = 82;
  /** RegularExpression Id. */
  int NOT = 83;
  /** RegularExpression Id. */
  int OR = 84;
  /** RegularExpression Id. */
  int REFERENCE_TO_PARAMETER = 85;
  /** RegularExpression Id. */
  int RUNJAVA = 86;
  /** RegularExpression Id. */
  int SET = 87;
  /** RegularExpression Id. */
  int TO = 88;
  /** RegularExpression Id. */
  int TOLOCALRATE = 89;
  /** RegularExpression Id. */
  int UPPER = 90;
  /** RegularExpression Id. */
  int VAR = 91;
  /** RegularExpression Id. */
  int AGGMISSG = 92;
  /** RegularExpression Id. */
  int CACHE = 93;
  /** RegularExpression Id. */
  int CALCPARALLEL = 94;
  /** RegularExpression Id. */
  int CALCTASKDIMS = 95;
  /** RegularExpression Id. */
  int CCTRACKCALC = 96;
  /** RegularExpression Id. */
  int CLEARUPDATESTATUS = 97;
  /** RegularExpression Id. */
  int CREATENONMISSINGBLK = 98;
  /** RegularExpression Id. */
  int CREATEBLOCKONEQ = 99;
  /** RegularExpression Id. */
  int DATAIMPORTIGNORETIMESTAMP = 100;
  /** RegularExpression Id. */
  int EMPTYMEMBERSETS = 101;
  /** RegularExpression Id. */
  int FRMLBOTTOMUP = 102;
  /** RegularExpression Id. */
  int FRMLRTDYNAMIC = 103;
  /** RegularExpression Id. */
  int LOCKBLOCK = 104;
  /** RegularExpression Id. */
  int MSG = 105;
  /** RegularExpression Id. */
  int NOTICE = 106;
  /** RegularExpression Id. */
  int REMOTECALC = 107;
  /** RegularExpression Id. */
  int UPDATECALC = 108;
  /** RegularExpression Id. */
  int UPTOLOCAL = 109;
  /** RegularExpression Id. */
  int GEN = 110;
  /** RegularExpression Id. */
  int MISSING = 111;
  /** RegularExpression Id. */
  int ASSIGN = 112;
  /** RegularExpression Id. */
  int CROSSDIM = 113;
  /** RegularExpression Id. */
  int EQOP = 114;
  /** RegularExpression Id. */
  int MULOP = 115;
  /** RegularExpression Id. */
  int LOOPBACK = 116;
  /** RegularExpression Id. */
  int ID = 117;
  /** RegularExpression Id. */
  int INTEGER = 118;
  /** RegularExpression Id. */
  int FLOAT = 119;
  /** RegularExpression Id. */
  int RELOP = 120;
  /** RegularExpression Id. */
  int FUNCTION = 121;

  /** Lexical state. */
  int DEFAULT = 0;
  /** Lexical state. */
  int ST_COMMENT_C_STYLE = 1;
  /** Lexical state. */
  int ST_STRING = 2;
  /** Lexical state. */
  int ST_PLANNING_EXPRESSION = 3;

  /** Literal token values. */
  String[] tokenImage = {
    "<EOF>",
    "<DIGIT>",
    "<LETTER>",
    "\"\\\"File\\\"\"",
    "\"\\\"Binfile\\\"\"",
    "\"DataExportLevel\"",
    "\"LEVEL0\"",
    "\"\\\"LEVEL0\\\"\"",
    "\"INPUT\"",
    "\"\\\"INPUT\\\"\"",
    "\"DataExportDynamicCalc\"",
    "\"ON\"",
    "\"OFF\"",
    "\"\\\"ON\\\"\"",
    "\"\\\"OFF\\\"\"",
    "\"HIGH\"",
    "\"LOW\"",
    "\"ONLY\"",
    "\"AFTER\"",
    "\"SUMMARY\"",
    "\"DETAIL\"",
    "\"ERROR\"",
    "\"WARNS\"",
    "\"INFO\"",
    "\"NONE\"",
    "\"DEBUG\"",
    "\"WARNING\"",
    "\"DATAEXPORTOPTIONS\"",
    "\"DataExportDecimal\"",
    "\"DataExportPrecision\"",
    "\"DataExportColFormat\"",
    "\"DataExportColHeader\"",
    "\"DataExportDimHeader\"",
    "\"DataExportRelationalFile\"",
    "\"DataExportOverwriteFile\"",
    "\"DataExportDryRun\"",
    "\"\\\"DSN\\\"\"",
    "<SPACE>",
    "\"/*\"",
    "\"*/\"",
    "\"\\n\"",
    "<token of kind 41>",
    "\"\\\"\"",
    "\"\\\"\"",
    "\"\\n\"",
    "<token of kind 45>",
    "\"[[\"",
    "\"]]\"",
    "\"\\n\"",
    "<token of kind 49>",
    "<SUBST_VARIABLE>",
    "<hfm_VARIABLE>",
    "<MACRO>",
    "<REAL_NUMBER>",
    "<INTEGER_NUMBER>",
    "\"AGG\"",
    "\"ALL\"",
    "\"\\\"ALL\\\"\"",
    "\"AND\"",
    "\"ARRAY\"",
    "<CALC>",
    "\"CCONV\"",
    "\"CLEARBLOCK\"",
    "\"CLEARDATA\"",
    "\"DATACOPY\"",
    "\"DEFAULT\"",
    "\"DATAEXPORT\"",
    "\"DATAEXPORTCOND\"",
    "\"DATAIMPORTBIN\"",
    "\"DIM\"",
    "\"DYNAMIC\"",
    "\"ELSE\"",
    "\"ELSEIF\"",
    "\"ENDFIX\"",
    "\"ENDIF\"",
    "\"ENDLOOP\"",
    "\"EXCEPT\"",
    "\"FIX\"",
    "\"IF\"",
    "\"LOOP\"",
    "\"MBR\"",
    "\"NONINPUT\"",
    "\"EMPTY\"",
    "\"NOT\"",
    "\"OR\"",
    "\"REFERENCE_TO_PARAMETER\"",
    "\"RUNJAVA\"",
    "\"SET\"",
    "\"TO\"",
    "\"TOLOCALRATE\"",
    "\"UPPER\"",
    "\"VAR\"",
    "\"AGGMISSG\"",
    "\"CACHE\"",
    "\"CALCPARALLEL\"",
    "\"CALCTASKDIMS\"",
    "\"CCTRACKCALC\"",
    "\"CLEARUPDATESTATUS\"",
    "\"CREATENONMISSINGBLK\"",
    "\"CREATEBLOCKONEQ\"",
    "\"DATAIMPORTIGNORETIMESTAMP\"",
    "\"EMPTYMEMBERSETS\"",
    "\"FRMLBOTTOMUP\"",
    "\"FRMLRTDYNAMIC\"",
    "\"LOCKBLOCK\"",
    "\"MSG\"",
    "\"NOTICE\"",
    "\"REMOTECALC\"",
    "\"UPDATECALC\"",
    "\"UPTOLOCAL\"",
    "\"::\"",
    "\"#MISSING\"",
    "\"=\"",
    "\"->\"",
    "<EQOP>",
    "<MULOP>",
    "\"@Loopback\"",
    "<ID>",
    "<INTEGER>",
    "<FLOAT>",
    "<RELOP>",
    "<FUNCTION>",
    "\";\"",
    "\",\"",
    "\"[\"",
    "\"]\"",
    "\"{\"",
    "\"}\"",
    "\"-\"",
    "\"(\"",
    "\")\"",
    "\"ReplaceAll\"",
    "\"+\"",
    "\":\"",
    "\".\"",
  };

}
