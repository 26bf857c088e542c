package com.brinera.hbr.plugin.essbase;

import java.text.CharacterIterator;
import java.text.ParseException;
import java.text.StringCharacterIterator;
import java.util.Vector;

class SourceRule 
{
	String base = "";
	/**
	 * parse appends here without clearing, so parsing again on the same instance adds to the
	 * earlier tokens while base is replaced.
	 */
	Vector tokens = new Vector(); 
	Vector getTokens()
	{
		return tokens;
	}
 	public SourceRule() {}

 	public SourceRule(String sourceRuleLine) throws ParseException
 	{
		this();
		parse(sourceRuleLine);    	
 	}

 	public void parse(String sourceRule) throws ParseException
	{
		int    startPos = 0;
		// Non-zero while inside a quoted string, and holds the opening quote, so only the same
		// character closes it; for example, a ' inside double quotes is ignored.
		char   quoteMark = 0;
		boolean inToken = false;
		boolean inComment = false;

		this.base = sourceRule;
		StringCharacterIterator it = new StringCharacterIterator(this.base);
		for (char ch = it.first(); ch != CharacterIterator.DONE; ch = it.next()) 
		{
			if (inComment)
			{
				if (ch=='*')
				{
					//check for close
					ch = it.next();
					if (ch=='/')
					{
						// The comment token runs from the opening "/" to the closing "/"
						// inclusive.
						startPos = addToken(startPos, it.getIndex());
						inToken = false;
						inComment = false;
					}
					else
						it.previous();
				}
			}
			else if (quoteMark != 0)
			{
				if (ch==quoteMark)
				{
					//found close quote
					startPos = addToken(startPos, it.getIndex());
					inToken = false;
					quoteMark = 0;
				}
			}
			else
			if (isWhiteSpace(ch))
			{
				if (inToken)
				{
					// Ends the token at the character before this whitespace; addToken returns
					// this whitespace's index, so the iterator stays on it.
					startPos = addToken(startPos, it.getIndex()-1);
					inToken = false;
					it.setIndex(startPos);
				}
				else
					startPos = it.getIndex()+1;
			}
			else
			if (isDelim(ch))
			{
				if (inToken)
				{
					startPos = addToken(startPos, it.getIndex()-1);
					inToken = false;
				}

				if (ch=='"' || ch=='\'')
				{
					startPos = it.getIndex();
					inToken = true;
					quoteMark = ch;
				}
				else
				if (ch=='/')
				{
					startPos = it.getIndex();
					//check for open
					if ((ch = it.next()) == '*')
					{
						inToken = true;
						inComment = true;
					}
					else
					{
						//restore postition
						it.previous();
						// A "/" not followed by "*" becomes a one-character delimiter token.
						startPos = addToken(it.getIndex(), it.getIndex());
					}
				}
				else
				if (ch=='-')
				{
					//check for "->" operator
					if ((ch = it.next())=='>')
					{
						// "->" is emitted as one two-character token, from "-" to ">".
						startPos = addToken(it.getIndex()-1, it.getIndex());
					}
					else
					{
						//restore when '>' does not follow '-'
						it.previous();
						startPos = addToken(it.getIndex(), it.getIndex());
					}
				}
				else
					startPos = addToken(it.getIndex(), it.getIndex());
			}
			else
			{
				if (inToken==false)
				{
					startPos = it.getIndex();
					inToken = true;
				}
			}
		}
		if (inToken)
		{
			// At the end of the string the iterator index equals the length, so the final token
			// ends at the last character; an unclosed quote is still added before the exception
			// below.
			addToken(startPos, it.getIndex()-1);
			inToken = false;
		}
		if (quoteMark!=0)	
			throw new ParseException("Unmatched quote mark (" + quoteMark + ")", startPos);
		if (inComment)	
			throw new ParseException("Missing comment block end (*/)", startPos);
	}

	boolean isWhiteSpace(char ch)
	{
		return (ch==' ' || ch=='\t' || ch=='\n');
	}
	boolean isDelim(char ch) 
    {
		// The quote characters, "/" and "-" are in this set and get the special handling in parse.
		String delim = "<>{}~`!@#$%^&*()-+={[}]|\\:;'\",<.>/?";
        return(delim.indexOf(ch) >= 0);
    }
       
	/**
	 * Records base from startPos to endPos inclusive, together with the run of whitespace directly
	 * before it, and returns endPos+1 as the next start. For example, base "a  fix" with startPos
	 * 3 and endPos 5 gives whitespace "  " (two spaces), value "fix", start 3, end 6, and returns
	 * 6.
	 */
	int addToken(int startPos, int endPos)
	{
		int startWhiteSpace = startPos -1;

		for(;startWhiteSpace >= 0;startWhiteSpace--)
        {
			if (!isWhiteSpace(base.charAt(startWhiteSpace)))
				break;
		}
		
		tokens.add(new Token(base.substring(startWhiteSpace+1, startPos), base.substring(startPos, endPos+1), startPos, endPos+1));
		return endPos+1;
		
	}
 }
