/*
 * Holds help page locations and a content-type string as public static strings, which callers read
 * directly without an instance. Each page field is built once, when the class is initialized, by
 * joining one of two prefix fields with a page file name. Because no field is final, any of them
 * can be reassigned at run time, but a page field keeps the value its prefix had at
 * initialization.
 */
package com.brinera.hbr.common;

/**
 * This class holds all help links
 */
public class HBRHelp {
  /**
   * Full content-type value, a media type plus a character set, kept as one string rather than
   * built from parts.
   */
  public static String HTML_CONTENT_CHARSET = "text/html; charset=ISO-8859-1";
  public static String URL_HYPERION = "http://www.vendor.example/";
  /**
   * Both help prefixes start and end with a slash, so a page name is appended with no separator;
   * for example INSERT_MACRO becomes "/easdocs/hbrdocs/HBRAdmin/Output/insertm.html". The
   * initializers that use this field must stay below it, since Java rejects a static initializer
   * that reads, by simple name, a field declared further down.
   */
  public static String URL_ADMIN_HELP_PREFIX = "/easdocs/hbrdocs/HBRAdmin/Output/";
  /**
   * Copies the admin prefix value at initialization; afterwards the two fields are separate, so
   * setting one does not change the other.
   */
  public static String URL_USER_HELP_PREFIX = URL_ADMIN_HELP_PREFIX;
  public static String URL_WEBLAUNCHER_HELP_PREFIX = "/easdocs/hbrdocs/HBRWeb/Output/";
  public static String URL_INFORMATION_MAP = "/easdocs/hbrdocs/information_map/hbr_information_map.html";

  /**
   * Every field from here to GLOBAL_RTP_VARS is built from the admin prefix, not from the user
   * prefix.
   */
  public static String INSERT_MACRO = URL_ADMIN_HELP_PREFIX + "insertm.html";
  public static String INSERT_VARIABLE = URL_ADMIN_HELP_PREFIX + "insertv.html";
  public static String FUNCTION_EDITOR = URL_ADMIN_HELP_PREFIX + "function.html";
  public static String SELECT_META = URL_ADMIN_HELP_PREFIX + "selectmeta.html";
  public static String ADD_TO_PROJ = URL_ADMIN_HELP_PREFIX + "addtoproj.html";
  public static String ADD_PROJ = URL_ADMIN_HELP_PREFIX + "addproj.html";
  public static String VALIDATE = URL_ADMIN_HELP_PREFIX + "validate.html";
  public static String LAUNCH = URL_ADMIN_HELP_PREFIX + "launchfj.html";
  public static String VALIDATE_SEQ = URL_ADMIN_HELP_PREFIX + "validateseq.html";
  public static String LAUNCH_SEQ = URL_ADMIN_HELP_PREFIX + "launchseq.html";
  public static String MIGRATE_BR = URL_ADMIN_HELP_PREFIX + "migrate.html";
  public static String EXPORT = URL_ADMIN_HELP_PREFIX + "export.html";
  public static String IMPORT = URL_ADMIN_HELP_PREFIX + "import.html";
  public static String PROPS = URL_ADMIN_HELP_PREFIX + "properties.html";
  public static String UPDATE_SVR = URL_ADMIN_HELP_PREFIX + "server_info.html";
  public static String CREATE_RULE = URL_ADMIN_HELP_PREFIX + "createrule.html";
  public static String ADD_PRIVILEGE = URL_ADMIN_HELP_PREFIX + "addprivilege.html";
  public static String ADD_PRIVILEGE_VAR = URL_ADMIN_HELP_PREFIX + "addprivilegea.html";
  public static String ADD_PRIVILEGE_MACRO = URL_ADMIN_HELP_PREFIX + "addprivilegeb.html";
  public static String CREATE_VAR = URL_ADMIN_HELP_PREFIX + "createvariable.html";
  public static String CREATE_MACRO = URL_ADMIN_HELP_PREFIX + "createmacro.html";
  public static String CREATE_SEQ = URL_ADMIN_HELP_PREFIX + "createsequence.html";
  public static String ADD_USERS = URL_ADMIN_HELP_PREFIX + "addusers.html";
  /**
   * The page name is given on the next line; the field still holds the admin prefix followed by
   * that name.
   */
  public static String ADD_ROLES = URL_ADMIN_HELP_PREFIX +
	"Hyperion_Business_Rules_Administrator_Web_Help-07-01.html";
  public static String ADD_GROUP = URL_ADMIN_HELP_PREFIX + "addgroup.html";
  public static String HELP_MAIN = URL_ADMIN_HELP_PREFIX + "launch.html";
  public static String AUTOMATE_LAUNCH_VARS = URL_ADMIN_HELP_PREFIX + "automatelaunchvars.html";
  public static String ADD_LOCAL_VARS = URL_ADMIN_HELP_PREFIX + "addlvariable.html";
  public static String MULTI_SELECT = URL_ADMIN_HELP_PREFIX + "multiselect.html";
  public static String INSERT_PARAMS = URL_ADMIN_HELP_PREFIX + "insertp.html";
  public static String LOCATION_EDITOR = URL_ADMIN_HELP_PREFIX + "locationeditor.html";
  public static String ADD_LOC_ACCESS = URL_ADMIN_HELP_PREFIX + "addlocationaccess.html";
  public static String ADD_TO_LOCATION = URL_ADMIN_HELP_PREFIX + "addtolocation.html";
  public static String COPY_LOC_ACCESS = URL_ADMIN_HELP_PREFIX + "copylocationaccess.html";
  public static String ADD_FUNCTION = URL_ADMIN_HELP_PREFIX + "addfunction.html";
  public static String CLUSTER_EDITOR = URL_ADMIN_HELP_PREFIX + "clustereditor.html";
  public static String SELECT_ENUMS = URL_ADMIN_HELP_PREFIX + "selectenums.html";
  public static String GLOBAL_RTP_VARS = URL_ADMIN_HELP_PREFIX +
	"globalrtpvars.html";

  /**
   * The fields from here to the end use the web launcher prefix instead; for example
   * HBRWLhelp_logon becomes "/easdocs/hbrdocs/HBRWeb/Output/HBRhelp_logon.html".
   */
  public static String HBRWLhelp_logon = URL_WEBLAUNCHER_HELP_PREFIX +
						       "HBRhelp_logon.html";
  public static String HBRWLhelp_launchhome = URL_WEBLAUNCHER_HELP_PREFIX +
						    "HBRhelp_launchhome.html";
  public static String HBRWLhelp_confirm = URL_WEBLAUNCHER_HELP_PREFIX +
						    "HBRhelp_confirm.html";
  public static String HBRWLhelp_rtpentry = URL_WEBLAUNCHER_HELP_PREFIX +
						    "HBRhelp_rtpentry.html";
  public static String HBRWLhelp_memberselect = URL_WEBLAUNCHER_HELP_PREFIX +
						 "HBRhelp_memberselect.html";
  public static String HBRWLhelp_multmemberselect = URL_WEBLAUNCHER_HELP_PREFIX +
					    "HBRhelp_multmemberselect.html";
  public static String HBRWLhelp_error = URL_WEBLAUNCHER_HELP_PREFIX +
						    "HBRhelp_error.html";
  public static String HBRWLhelp_executioncom = URL_WEBLAUNCHER_HELP_PREFIX +
					    "HBRhelp_executioncom.html";
  public static String HBRWLhelp_progress = URL_WEBLAUNCHER_HELP_PREFIX +
						  "HBRhelp_progress.html";

  public static String HBRWLhelp_progresscan = URL_WEBLAUNCHER_HELP_PREFIX +
						 "HBRhelp_progresscan.html";
  /**
   * Same file name, "launch.html", as HELP_MAIN, but the different prefix gives the two fields
   * different paths.
   */
  public static String HBRWLhelp_main = URL_WEBLAUNCHER_HELP_PREFIX +
						  "launch.html";


}
