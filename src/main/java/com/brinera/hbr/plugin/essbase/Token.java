/*
 * One token produced by SourceRule: its text, the whitespace before it, its start and exclusive
 * end position, and a type fixed at construction. toString puts the leading whitespace back in
 * front of the value, so the token prints with its original spacing.
 */
package com.brinera.hbr.plugin.essbase;

import java.io.Serializable;
import java.util.Hashtable;

class Token implements Serializable
{
    String          whiteSpace;
    String          value;
    int             startPos;
    int             endPos;
    int             type;

 	public static final int UNKNOWN    = 0;
 	public static final int KEYWORD    = 1;
 	public static final int QUOTED     = 2;
 	public static final int DELIM      = 3;
 	public static final int COMMENT    = 4;
 	public static final int OPERATOR   = 5;

    /**
     * Calc keywords, matched in lower case by determineType, so "FIX" and "Fix" both count.
     */
    static Hashtable keywords;

    static
    {
        String keywordList[] =
          { "if", "and", "or", "not", "fix", "endfix", "endif", "else", "elseif" };
        keywords = new Hashtable(keywordList.length);
        for(int i = 0; i < keywordList.length; i++)
            keywords.put(keywordList[i], keywordList[i]);

    }

    public String toString()
    {
        return whiteSpace + value;
    }

    public Token(String whiteSpace, String value, int startPos, int endPos)
    {
        this.whiteSpace = whiteSpace;
        this.value      = value;
		this.startPos   = startPos;
		this.endPos     = endPos;
		this.type       = determineType();
    }
	int getEnd() 
	{
		return endPos;
	}
	int getStart() 
	{
		return startPos;
	}
	String getValue()
	{
		return value;
	}
    boolean isDelim(char ch)
    {
    	// This set includes "_", so a token made of "_" alone is typed DELIM.
    	String delim = "<>{}~`!@#$%^&*()_-+={[}]|\\:;'\",./?";
        return delim.indexOf(ch) >= 0;
    }
    boolean isNum(char ch)
    {
    	String sNum = "0123456789";
        return sNum.indexOf(ch) >= 0;
    }
    int getType()
    {
        return type;
    }
    int determineType()
    {
        if(value.length() == 0)
            return UNKNOWN;
        if(value.length() == 1 && isDelim(value.charAt(0)))
            return DELIM;
        if(value.charAt(0) == '\'' || value.charAt(0) == '"')
            return QUOTED;
        if(value.startsWith("/*"))
            return COMMENT;
        if(keywords.containsKey(value.toLowerCase()))
            return KEYWORD;
        if(value.equals("->"))
            return OPERATOR;
        return UNKNOWN;
    }
}
