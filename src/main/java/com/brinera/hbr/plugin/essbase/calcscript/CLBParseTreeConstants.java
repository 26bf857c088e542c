package com.brinera.hbr.plugin.essbase.calcscript;

/**
 * JJTree Node Type Constants.
 */
public interface CLBParseTreeConstants
{

  /** Node Type. */
  int JJTINPUT = 0;

  /** Node Type. */
  int JJTCALCSCRIPT = 1;

  /** Node Type. */
  int JJTBLOCK = 2;

  /** Node Type. */
  int JJTARRAYLIST = 3;

  /** Node Type. */
  int JJTVARLIST = 4;

  /** Node Type. */
  int JJTARRAYNAMELIST = 5;

  /** Node Type. */
  int JJTVARNAMELIST = 6;

  /** Node Type. */
  int JJTARRAYNAME = 7;

  /** Node Type. */
  int JJTVARNAME = 8;

  /** Node Type. */
  int JJTIDNAME = 9;

  /** Node Type. */
  int JJTCONSTANTLIST = 10;

  /** Node Type. */
  int JJTDIMLIST = 11;

  /** Node Type. */
  int JJTMBRLIST = 12;

  /** Node Type. */
  int JJTDIMNAME = 13;

  /** Node Type. */
  int JJTAGGCOMMAND = 14;

  /** Node Type. */
  int JJTCCONVCOMMAND = 15;

  /** Node Type. */
  int JJTCLEARBLOCKCOMMAND = 16;

  /** Node Type. */
  int JJTCBSTUFF = 17;

  /** Node Type. */
  int JJTCLEARDATACOMMAND = 18;

  /** Node Type. */
  int JJTDATAEXPORTCOMMAND = 19;

  /** Node Type. */
  int JJTDATAEXPORTCONDCOMMAND = 20;

  /** Node Type. */
  int JJTDATAIMPORTBINCOMMAND = 21;

  /** Node Type. */
  int JJTDATACOPYCOMMAND = 22;

  /** Node Type. */
  int JJTCALCCOMMAND = 23;

  /** Node Type. */
  int JJTSETCOMMAND = 24;

  /** Node Type. */
  int JJTEXPORTOPTIONS = 25;

  /** Node Type. */
  int JJTDATAEXPORTOPTION = 26;

  /** Node Type. */
  int JJTCALCCMD1 = 27;

  /** Node Type. */
  int JJTCALCALL = 28;

  /** Node Type. */
  int JJTEXCEPTCLAUSE = 29;

  /** Node Type. */
  int JJTEXCEPT2 = 30;

  /** Node Type. */
  int JJTDIMFUNC = 31;

  /** Node Type. */
  int JJTMBRFUNC = 32;

  /** Node Type. */
  int JJTFIXBLOCK = 33;

  /** Node Type. */
  int JJTFIXLIST = 34;

  /** Node Type. */
  int JJTFIXEXP = 35;

  /** Node Type. */
  int JJTFIXDISJUNCTION = 36;

  /** Node Type. */
  int JJTFIXCONJUNCTION = 37;

  /** Node Type. */
  int JJTMDPARSE = 38;

  /** Node Type. */
  int JJTMEMBERSELECTION = 39;

  /** Node Type. */
  int JJTMBRORFUNCLIST = 40;

  /** Node Type. */
  int JJTMBRORFUNC = 41;

  /** Node Type. */
  int JJTFIXITEM = 42;

  /** Node Type. */
  int JJTFIXCONTD = 43;

  /** Node Type. */
  int JJTFIXKYWD = 44;

  /** Node Type. */
  int JJTLOOPBLOCK = 45;

  /** Node Type. */
  int JJTLOOPCONTD = 46;

  /** Node Type. */
  int JJTLOOPKYWD = 47;

  /** Node Type. */
  int JJTLOOPPARMS = 48;

  /** Node Type. */
  int JJTGROUPBLOCK = 49;

  /** Node Type. */
  int JJTGROUPSTATEMENT = 50;

  /** Node Type. */
  int JJTCALCMBRSTATEMENT = 51;

  /** Node Type. */
  int JJTCURXMBR = 52;

  /** Node Type. */
  int JJTCURMBR = 53;

  /** Node Type. */
  int JJTXMBRONLY = 54;

  /** Node Type. */
  int JJTBLOCKSTATEMENT = 55;

  /** Node Type. */
  int JJTILLEGALIF = 56;

  /** Node Type. */
  int JJTBLOCKEXPRESSION = 57;

  /** Node Type. */
  int JJTMBRNAME = 58;

  /** Node Type. */
  int JJTMBRONLY = 59;

  /** Node Type. */
  int JJTXMBR = 60;

  /** Node Type. */
  int JJTCALCSTATEMENTS = 61;

  /** Node Type. */
  int JJTSTATEMENT = 62;

  /** Node Type. */
  int JJTCALCSTATEMENT = 63;

  /** Node Type. */
  int JJTPARENEXP = 64;

  /** Node Type. */
  int JJTCONDSTUFF = 65;

  /** Node Type. */
  int JJTCONDCLAUSE = 66;

  /** Node Type. */
  int JJTELSE = 67;

  /** Node Type. */
  int JJTVARIABLE = 68;

  /** Node Type. */
  int JJTEXPRESSION = 69;

  /** Node Type. */
  int JJTASSIGN = 70;

  /** Node Type. */
  int JJTDISJUNCTION = 71;

  /** Node Type. */
  int JJTCONJUNCTION = 72;

  /** Node Type. */
  int JJTCOMPARISON = 73;

  /** Node Type. */
  int JJTRELATION = 74;

  /** Node Type. */
  int JJTSUM = 75;

  /** Node Type. */
  int JJTTERM = 76;

  /** Node Type. */
  int JJTFACTOR = 77;

  /** Node Type. */
  int JJTPRIMARY = 78;

  /** Node Type. */
  int JJTEQOP = 79;

  /** Node Type. */
  int JJTADDOP = 80;

  /** Node Type. */
  int JJTRELOP = 81;

  /** Node Type. */
  int JJTMULOP = 82;

  /** Node Type. */
  int JJTFUNCTION = 83;

  /** Node Type. */
  int JJTFUNCTIONNAME = 84;

  /** Node Type. */
  int JJTPARMLIST = 85;

  /** Node Type. */
  int JJTPARMLISTPAREN = 86;

  /** Node Type. */
  int JJTPARM = 87;

  /** Node Type. */
  int JJTUNARYOP = 88;

  /** Node Type. */
  int JJTRANGELIST = 89;

  /** Node Type. */
  int JJTCONSTANT = 90;

  /** Node Type. */
  int JJTMACRO = 91;

  /** Node Type. */
  int JJTREFERENCE = 92;

  /** Node Type. */
  int JJTPLANNINGEXPRESSION = 93;

  /** Node Type. */
  int JJTREFERENCETOPARAMETER = 94;

  /** Node Type. */
  int JJTSUBSTVARIABLE = 95;

  /** Node Type. */
  int JJTHFMVARIABLE = 96;

  /** Node Type. */
  int JJTRUNJAVACOMMAND = 97;

  /** Node Type. */
  int JJTCLASSNAME = 98;

  /** Node Type. */
  int JJTJAVAPARAMETERLIST = 99;

  /** Node Type. */
  int JJTJAVAPARAMETER = 100;

  /** Node Name. */
  String[] jjtNodeName = {
    "Input",
    "calcscript",
    "block",
    "arraylist",
    "varlist",
    "arraynamelist",
    "varnamelist",
    "arrayname",
    "varname",
    "idname",
    "constantlist",
    "dimlist",
    "mbrlist",
    "dimname",
    "aggcommand",
    "cconvcommand",
    "clearblockcommand",
    "cbstuff",
    "cleardatacommand",
    "dataExportCommand",
    "DATAEXPORTCONDCommand",
    "DATAIMPORTBINcommand",
    "datacopycommand",
    "calccommand",
    "setcommand",
    "ExportOptions",
    "DataExportOption",
    "calccmd1",
    "calcall",
    "exceptclause",
    "except2",
    "dimfunc",
    "mbrfunc",
    "fixblock",
    "fixlist",
    "fixexp",
    "fixdisjunction",
    "fixconjunction",
    "mdparse",
    "memberselection",
    "mbrorfunclist",
    "mbrorfunc",
    "fixitem",
    "fixcontd",
    "fixkywd",
    "loopblock",
    "loopcontd",
    "loopkywd",
    "loopparms",
    "groupblock",
    "groupstatement",
    "calcmbrstatement",
    "curxmbr",
    "curmbr",
    "xmbronly",
    "blockstatement",
    "illegalif",
    "blockexpression",
    "mbrname",
    "mbronly",
    "xmbr",
    "calcstatements",
    "statement",
    "calcstatement",
    "parenexp",
    "condstuff",
    "condclause",
    "Else",
    "variable",
    "expression",
    "assign",
    "disjunction",
    "conjunction",
    "comparison",
    "relation",
    "sum",
    "term",
    "factor",
    "primary",
    "eqop",
    "addop",
    "relop",
    "mulop",
    "function",
    "functionname",
    "parmlist",
    "parmlistparen",
    "parm",
    "unaryop",
    "rangelist",
    "constant",
    "macro",
    "reference",
    "planningexpression",
    "referencetoparameter",
    "substvariable",
    "hfmvariable",
    "runjavacommand",
    "classname",
    "javaparameterlist",
    "javaparameter",
  };

}
