/*
 * HTML fragments for building a simple report page: document, head and body wrappers, font and
 * paragraph styles, bold and line breaks, and table, row and cell markup. The three helper methods
 * complete the open-ended table and cell prefixes with a width.
 */
package com.brinera.hbr.graphical;

public class htmlConstants
{
	/**
	 * These fields are public, static and not final, so a reassignment by any caller changes every
	 * page built afterwards.
	 */
	public static String smallFont = "<FONT FACE=\"MS Shell Dlg\" SIZE=3 STYLE=\"font: 12.Opt MS Shell Dlg\">";		//$NON-NLS-1$
	public static String lgFont = "<FONT FACE=\"MS Shell Dlg\" SIZE=4 STYLE=\"font: 14.3pt MS Shell Dlg\">";		//$NON-NLS-1$
	public static String endFont = "</FONT>";		//$NON-NLS-1$
	
	public static String style0 = "<P STYLE=\"margin-bottom: Opt; margin-top: 2pt\">";		//$NON-NLS-1$
	public static String style2 = "<P STYLE=\"margin-bottom: 2pt; margin-top: 2pt\">";		//$NON-NLS-1$
	public static String endStyle = "</P>";		//$NON-NLS-1$
	
	public static String htmlStart = "<HTML>";		//$NON-NLS-1$
	public static String headTitle = "<HEAD><TITLE>";		//$NON-NLS-1$
	public static String endHeadTitle = "</TITLE></HEAD>";		//$NON-NLS-1$
	public static String bodyStart = "<BODY BGCOLOR=\"#ffffff\">";		//$NON-NLS-1$
	public static String endBodyHtml = "</BODY></HTML>";		//$NON-NLS-1$
	
	public static String newLine = "\n";		//$NON-NLS-1$
	public static String bold = "<B>";		//$NON-NLS-1$
	public static String endBold = "</B>";		//$NON-NLS-1$
	public static String BR = "<BR>";		//$NON-NLS-1$
	public static String BR2 = "<BR><BR>";		//$NON-NLS-1$
	/**
	 * Ends in an open WIDTH attribute, so it is only usable through getTableStart, which closes
	 * the tag.
	 */
	public static String tableStart = "<TABLE BORDER BORDERCOLOR=\"#000000\" CELLSPACING=0 CELLPADDING=1 WIDTH=";		//$NON-NLS-1$
	public static String endTable = "</TABLE>";		//$NON-NLS-1$
	public static String TR = "<TR>";		//$NON-NLS-1$
	public static String endTR = "</TR>";		//$NON-NLS-1$
	
	/**
	 * headerTD and TD both end in an open WIDTH attribute, which getHeaderTD and getTD complete.
	 */
	public static String headerTD = "<TD VALIGN=\"CENTER\" BGCOLOR=\"969696\" WIDTH=";		//$NON-NLS-1$
	public static String endTD =  "</TD>";		//$NON-NLS-1$
	public static String TD =  "<TD VALIGN=\"CENTER\" WIDTH=";		//$NON-NLS-1$
	
	public static String getHeaderTD(int percent) {
		// getHeaderTD(25) returns headerTD followed by "25%" in quotes and the closing bracket.
		return new String(headerTD + "\"" + percent + "%\">");		//$NON-NLS-1$		//$NON-NLS-2$		//$NON-NLS-3$
	}
	public static String getTD(int percent) {
		return new String(TD + "\"" + percent + "%\">");		//$NON-NLS-1$		//$NON-NLS-2$		//$NON-NLS-3$
	}
	public static String getTableStart(int percent) {
		// Unlike the cell helpers, the width goes in unquoted with no percent sign:
		// getTableStart(100) ends in WIDTH=100>.
		return new String(tableStart + percent +">");		//$NON-NLS-1$
	}
}
