/*
 * Declares the message keys for script-generation errors as string constants, together with
 * ResourceString, which returns the key it is given. The values run from SG106 to SG178 and rise
 * by one with each declaration, so every constant has its own value. Every member is static, so
 * callers use the class without an instance.
 */
package com.brinera.hbr.plugin.essbase.scriptgen;

/**
 * The class is abstract and has only static members, so it is not instantiated. Its constants are
 * reached as Messages.NAME.
 */
abstract class Messages 
{
   private static final String RESOURCE_OFFSET_SCRIPTGEN = "SG";
   /**
    * This is the only key without the IDS_ or ERR_ prefix, but it still follows the SG numbering.
    */
   public static final String DP_EXPIRED                                   = "SG106";
   public static final String IDS_UNKNOWNDATE                              = "SG107";
   public static final String IDS_PARSING_ERRORS                           = "SG108";
   /**
    * SG109 to SG111 name things rejected inside an expression: a predicate, differing shifts and a
    * function.
    */
   public static final String IDS_PREDICAT_NOT_ALLOWED_IN_EXPRESSION       = "SG109";
   public static final String IDS_DIFFERENT_SHIFTS_NOT_ALLOWED_IN_EXPRESSION   = "SG110";
   public static final String IDS_FUNCTION_NOT_ALLOWED_IN_EXPRESSION       = "SG111";
   /**
    * This key is separate from IDS_NO_SINGLE_MEMBER_DIMS below. The two names differ only in their
    * suffix and their values are SG112 and SG123, so choose by the exact constant.
    */
   public static final String IDS_NO_SINGLE_MEMBER_DIMENSIONS              = "SG112";
   public static final String IDS_INCORRECT_PERCENTTOPARENT_PARAMS         = "SG113";
   public static final String IDS_VARIABLE_NOT_DEFINED                     = "SG114";
   public static final String IDS_UNKNOWN_OUTLINE_MEMBER                   = "SG115";
   public static final String IDS_UNKNOWN_FUNCTION                         = "SG116";
   public static final String IDS_DIFFERENT_DIMS_IN_SLICE_SPEC_BOOL_EXPR   = "SG117";
   public static final String IDS_VARIABLE_NOT_SPANCUBE_TYPE               = "SG118";
   public static final String IDS_VARIABLE_NOT_DESTINATION_TYPE            = "SG119";
   public static final String IDS_VARIABLE_DOES_NOT_MEET_TYPE_REQS         = "SG120";
   /**
    * SG121 and SG122 both concern copy. SG132 and SG140 below pair calc and aggregate with the
    * same inside-if wording.
    */
   public static final String IDS_COPY_INSIDE_IF                           = "SG121";
   public static final String IDS_DESTINATION_SAME_AS_SOURCE_IN_COPY       = "SG122";
   public static final String IDS_NO_SINGLE_MEMBER_DIMS                    = "SG123";
   public static final String IDS_UNKNOWN_DIMENSION_NAME                   = "SG124";
   public static final String IDS_CANNOT_IDENTIFY_DIMENSION                = "SG125";
   /**
    * SG126 to SG128 are the generic keys for an error in a line, a plain error and an assertion
    * failure.
    */
   public static final String IDS_ERROR_IN_LINE                            = "SG126";
   public static final String IDS_ERROR                                    = "SG127";
   public static final String IDS_ASSERT_ERROR                             = "SG128";
   public static final String IDS_PERCENTTOPARENT_PARAMS_IN_SAME_DIM       = "SG129";
   public static final String IDS_1_PERCENTTOPARENT_PARAM_IS_NOT_DIM       = "SG130";
   public static final String IDS_1_PERCENTTOPARENT_PARAM_IS_NOT_DIM_LIST  = "SG131";
   public static final String IDS_CALC_INSIDE_IF                           = "SG132";
   public static final String IDS_DATAPROVIDER_ERROR                       = "SG133";
   public static final String IDS_AGGREGATION_OF_BOOLEAN_EXPRESSION        = "SG134";
   public static final String IDS_VALUE_FUNCTION_IN_FIX                    = "SG135";
   public static final String IDS_CALC_DIM_ALL_INSIDE_FIX                  = "SG136";
   public static final String IDS_COPY_DIFFERENT_SIZE_BLOCKS               = "SG137";
   public static final String IDS_FATAL_PARSING_ERRORS                     = "SG138";
   public static final String IDS_VARIABLE_ALREADY_DECLARED                = "SG139";
   public static final String IDS_AGGREGATE_INSIDE_IF                      = "SG140";
   public static final String IDS_NO_ANCHOR                                = "SG141";
   public static final String IDS_DYNCALC_ASSIGNMENT                       = "SG142";
   public static final String IDS_IMPLICIT_SHARE_ASSIGNMENT                = "SG143";
   public static final String IDS_CANNOT_AGGREGATE_ALREADY_FIXED_DIMENSION = "SG144";
   public static final String IDS_FUNCTION_USED_FOR_MANY_DIMENSIONS        = "SG145";
   public static final String IDS_CANNOT_CONVERT_TO_IF_OR_FIX              = "SG146";
   public static final String IDS_NOT_IN_FIX                               = "SG147";
   /**
    * SG148 to SG154 cover parameters and RTP, the same name used by ExpandRTP and the RTP operand
    * type.
    */
   public static final String IDS_PARAMETER_ALREADY_DEFINED                = "SG148";
   public static final String IDS_MULTIPLE_RTP_AS_PARAMETER                = "SG149";
   public static final String IDS_RTP_AS_DIMENSION_NAME                    = "SG150";
   public static final String IDS_PARAMETER_NOT_DEFINED                    = "SG151";
   public static final String IDS_PARAMETER_IS_NOT_MEMBERS_TYPE            = "SG152";
   public static final String IDS_UNKNOWN_DIMENSION_NAME_OF_RTP            = "SG153";
   public static final String IDS_PARAMETERS_NOT_ALLOWED                   = "SG154";
   public static final String IDS_PERCENTTOMEMBER_EMPTY_FIRST_PARAM        = "SG155";
   public static final String IDS_NOT_ATTRIBUTE_IN_ATTRIBUTE_FUNCTION      = "SG156";
   public static final String IDS_2_EVENLYSPLIT_PARAM_IS_NOT_DIM           = "SG157";
   public static final String IDS_EVENLYSPLIT_PARAMS_IN_SAME_DIM           = "SG158";
   /**
    * Two version keys sit next to each other: one for EVENLYSPLIT at SG159 and a general one at
    * SG160.
    */
   public static final String IDS_EVENLYSPLIT_NOT_SUPPORTED_IN_THIS_VERSION= "SG159";
   public static final String IDS_NOT_SUPPORTED_IN_THIS_VERSION            = "SG160";
   public static final String IDS_2_EVENLYSPLIT_PARAM_IS_NOT_SINGLE_DIM    = "SG161";
   public static final String IDS_SE_FUNC_PARAM_IS_NOT_SINGLE_DIM          = "SG162";
   /**
    * SG163 to SG165 and SG173 relate to xref and location aliases, the values the xref operand
    * renders from m_functionName and m_locAlias.
    */
   public static final String IDS_XREF_2_PARAM_IS_NOT_SINGLE_MEMBER_LIST   = "SG163";
   public static final String IDS_XREF_NOT_SUPPORTED_IN_THIS_VERSION       = "SG164";
   public static final String IDS_LOCATION_ALIAS_NOT_FOUND                 = "SG165";
   public static final String IDS_ATTRIBUTE_RANGE                          = "SG166";
   public static final String IDS_ATTRIBUTE_DIMENSION_IS_INVALID           = "SG167";
   public static final String IDS_BOOLEAN_EXPRESSION_AS_EXP_LIST           = "SG168";
   public static final String IDS_VARIABLE_NOT_ALLOWED_HERE                = "SG169";
   public static final String IDS_VARIABLE_ASSIGNMENT_MULTY_MEMBER_POV     = "SG170";
   public static final String IDS_NOT_A_SINGLE_MEMBER                      = "SG171";
   public static final String IDS_NOT_IN_A_SINGLE_DIMENSION                = "SG172";
   public static final String IDS_CANNOT_CONNECT_TO_LOCATION_ALIAS         = "SG173";
   /**
    * The last five keys, SG174 to SG178, use the ERR_ prefix instead of IDS_ but continue the same
    * sequence.
    */
   public static final String ERR_EMPTY_MEMBERSET                          = "SG174";
   public static final String ERR_ERROR_EXPANDING_MEM_SEL_EXPRESSION       = "SG175";
   public static final String ERR_NOT_MULTIPLE_MEMBER                      = "SG176";
   public static final String ERR_NOT_SINGLE_MEMBER                        = "SG177";
   public static final String ERR_WRONG_DIMENSION                          = "SG178";
   
   /**
    * Returns its argument unchanged, so ResourceString(IDS_ERROR) yields the key SG127 itself
    * rather than any looked-up text.
    */
   public static final String ResourceString(String s) { return s; }
}
