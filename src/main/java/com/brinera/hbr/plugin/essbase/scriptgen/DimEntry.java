/*
 * Models one selection of outline members as a predicate code plus the fields that code uses, and
 * turns it into script text in several forms. Selections can be combined with union, intersection
 * and negation, which either merge plain name lists or build a nested MemberExpression. The static
 * m_functions table links each function predicate to its script, boolean, value and report names
 * and to the 1-based positions of its arguments. SetFromFunction fills an entry from that table,
 * and the renderers (DimSpecToString, ToBoolean, ToReport, DimSpecToExpression) read the same
 * table back. Outline is consulted when names have to be resolved, expanded or filtered for
 * aggregation.
 */
package com.brinera.hbr.plugin.essbase.scriptgen;

import com.brinera.hbr.excp.LanguageException;

class DimEntry
{
	/**
	 * Predicate codes stored in m_predicat. The code decides which fields matter: single reads
	 * m_memberName, list reads m_memberNames, the expression codes read m_expression, and function
	 * codes read m_memberName, m_number and m_stringParameter at the positions their table row
	 * gives.
	 */
	static public final int empty = 1, everything = 2, single = 3, list = 4, generation = 5, level = 6, children = 7, ichildren = 8;
	static public final int ancestors = 9, iancestors = 10, descendants = 11, idescendants = 12, allancestors = 13, iallancestors = 14;
	static public final int siblings = 15, isiblings = 16, lsiblings = 17, ilsiblings = 18, rsiblings = 19, irsiblings = 20, parentval = 21, ancestval = 22;
	static public final int sparentval = 23, sancestval = 24, uda = 25, shift = 26, prior = 27, next = 28;
	static public final int match = 29, relative = 30;
	static public final int currmbrrange = 31;
	static public final int memberexpression = 32;
	static public final int notmemberexpression = 33;
	static public final int singlertp = 34;
	static public final int multiplertp = 35;
	static public final int attributefunc = 36;
	static public final int unknown = 37;
	/**
	 * One of the predicate codes above. The no-argument constructor and clear() reset it to empty.
	 */
	public int m_predicat;
	public String m_memberName = new String();
	public String m_number = new String(); // generation or level
	/**
	 * Member names for the list predicate, kept in insertion order. Duplicates are not removed
	 * when lists are merged.
	 */
	public StringVector m_memberNames = new StringVector();
	public String m_stringParameter = new String(); // match string
	/**
	 * Operand sequence for memberexpression and notmemberexpression. A nested operand may itself
	 * hold an expression, so selections form a tree.
	 */
	public MemberExpression m_expression = new MemberExpression();

	/**
	 * One row of the function table. Each order field is a 1-based argument position, and 0 means
	 * the function takes no such argument.
	 */
	static class FunctionEntry
	{
		String m_name;
		String m_booleaneanName;
		String m_valueName;
		String m_reportName;
		int m_predicat;
		int m_valueStyle;
		int m_orderOfOutlineMemberParameter;
		int m_orderOfDimensionNameParameter;
		int m_orderOfStringParameter;
		int m_orderOfLevelParameter;
		int m_orderOfEmpty;
		
		public FunctionEntry ( String name, String booleaneanName, String valueName, String reportName, int predicat, int valueStyle,
							  int orderOfOutlineMemberParameter, int orderOfDimensionNameParameter, int orderOfStringParameter,
							  int orderOfLevelParameter, int orderOfEmpty )
		{
			m_name = name;
			m_booleaneanName = booleaneanName;
			m_valueName = valueName;
			m_reportName = reportName;
			m_predicat = predicat;
			m_valueStyle = valueStyle;
			m_orderOfOutlineMemberParameter = orderOfOutlineMemberParameter;
			m_orderOfDimensionNameParameter = orderOfDimensionNameParameter;
			m_orderOfStringParameter = orderOfStringParameter;
			m_orderOfLevelParameter = orderOfLevelParameter;
			m_orderOfEmpty = orderOfEmpty;
		}
		
		private FunctionEntry () // so we don't create empty entries
		{
		}
	};
	static private final FunctionEntry [] m_functions =
	{
		new FunctionEntry	( "@CHILDREN", "@ISCHILD", null, "<CHILDREN", children, 0, 1, 0, 0, 0, 0 ),
		new FunctionEntry	( "@ICHILDREN", "@ISICHILD", null, "<ICHILDREN", ichildren, 0, 1, 0, 0, 0, 0 ),
		new FunctionEntry	( "@ANCESTORS", "@ISANCEST", null, "<ANCESTORS", ancestors, 0, 1, 0, 0, 0, 0 ),
		new FunctionEntry	( "@IANCESTORS", "@ISIANCEST", null, "<IANCESTORS", iancestors, 0, 1, 0, 0, 0, 0 ),
		new FunctionEntry	( "@DESCENDANTS", "@ISDESC", null, "<DESCENDANTS", descendants, 0, 1, 0, 0, 0, 0 ),
		new FunctionEntry	( "@IDESCENDANTS", "@ISIDESC", null, "<IDESCENDANTS", idescendants, 0, 1, 0, 0, 0, 0 ),
		new FunctionEntry	( "@UDA", "@ISUDA", null, "<UDA", uda, 0, 0, 1, 2, 0, 0 ),
		new FunctionEntry	( "@GENMBRS", "@ISGEN", null, null, generation, 0, 0, 1, 0, 2, 0 ),
		new FunctionEntry	( "@LEVMBRS", "@ISLEV", null, null, level, 0, 0, 1, 0, 2, 0 ),

		new FunctionEntry	( "@PARENTVAL", null, "@MDPARENTVAL", "<PARENT", parentval, 1, 0, 1, 0, 0, 0 ),
		new FunctionEntry	( "@SPARENTVAL", null, "@SPARENTVAL", null, sparentval, 2, 0, 1, 0, 0, 0 ),
		new FunctionEntry	( "@ANCESTVAL", null, "@MDANCESTVAL", null, ancestval, 1, 0, 1, 0, 2, 0 ),
		new FunctionEntry	( "@SANCESTVAL", null, "@SANCESTVAL", null, sancestval, 2, 0, 1, 0, 2, 0 ),

		new FunctionEntry	( "@SHIFT", null, "@SHIFT", null, shift, 3, 0, 1, 0, 2, 3 ),
		new FunctionEntry	( "@PRIOR", null, "@PRIOR", null, prior, 3, 0, 1, 0, 2, 3 ),
		new FunctionEntry	( "@NEXT", null, "@NEXT", null, next, 3, 0, 1, 0, 2, 3 ),
		
		new FunctionEntry	( "@ALLANCESTORS", null, null, null, allancestors, 0, 1, 0, 0, 0, 0 ),
		new FunctionEntry	( "@IALLANCESTORS", null, null, null, iallancestors, 0, 1, 0, 0, 0, 0 ),
		new FunctionEntry	( "@LSIBLINGS", null, null, null, lsiblings, 0, 1, 0, 0, 0, 0 ),
		new FunctionEntry	( "@ILSIBLINGS", null, null, null, ilsiblings, 0, 1, 0, 0, 0, 0 ),
		new FunctionEntry	( "@RSIBLINGS", null, null, null, rsiblings, 0, 1, 0, 0, 0, 0 ),
		new FunctionEntry	( "@IRSIBLINGS", null, null, null, irsiblings, 0, 1, 0, 0, 0, 0 ),
		new FunctionEntry	( "@SIBLINGS", "@ISSIBLING", null, null, siblings, 0, 1, 0, 0, 0, 0 ),
		new FunctionEntry	( "@ISIBLINGS", "@ISISIBLING", null, null, isiblings, 0, 1, 0, 0, 0, 0 ),

		new FunctionEntry	( "@MATCH", null, null, "<MATCH", match, 0, 1, 0, 2, 0, 0 ),
		new FunctionEntry	( "@RELATIVE", null, null, null, relative, 0, 1, 0, 0, 2, 0 ),
		new FunctionEntry	( "@CURRMBRRANGE", null, null, null, currmbrrange, 0, 0, 1, 0, 2, 0 ),
		new FunctionEntry	( "@ATTRIBUTE", null, null, null, attributefunc, 0, 1, 0, 0, 0, 0 ),
	};

	public DimEntry ()
	{
		m_predicat = empty;
	};
	/**
	 * Field initializers run before operatorAssign, so the containers it copies into already
	 * exist.
	 */
	public DimEntry ( DimEntry dim )
	{
		operatorAssign ( dim );
	};
	public void ExpandRTP ( Parameters parameters )
	{
		// first, check each member as RTP
		if ( IsRTP ( m_number ))
		{
		}
		if ( IsRTP ( m_memberName ))
		{
		}
		// Only the expression predicates hold nested entries, so only they pass the parameters
		// down.
		switch ( m_predicat )
		{
			case memberexpression:
			case notmemberexpression:
				m_expression.ExpandRTP ( parameters );
				break;
		}
	}

	/**
	 * True only when the text both starts with '[' and ends with ']'. "[Scenario]" and "[]" pass,
	 * while "[" alone fails because its last character is not ']'.
	 */
	static public boolean IsRTP ( String string )
	{
		if ( string == null )
			return false;
		if ( string.length () == 0 )
			return false;
		return string.charAt ( 0 ) == '[' && string.charAt ( string.length () - 1 ) == ']';
	}

	public void clear ()
	{
		m_expression.clear ();
		m_memberNames.clear ();
		m_predicat = empty;
	}
	/**
	 * Negation flips between the two expression codes. Any other predicate is first wrapped as a
	 * single operand of m_expression and then marked notmemberexpression, so the negated form can
	 * always be rendered through the expression.
	 */
	public void Negate ()
	{
		switch ( m_predicat )
		{
		case memberexpression:
			m_predicat = notmemberexpression;
			break;
		case notmemberexpression:
			m_predicat = memberexpression;
			break;
		default:
			MemberExpressionEntry meme = new MemberExpressionEntry ();
			meme.m_memberOperand.operatorAssign ( this );
			m_expression.push_back ( meme );
			m_predicat = notmemberexpression;
		}
	}
	/**
	 * Collapses a one-operand union back to that operand. The operand lives inside m_expression,
	 * so it is copied out before the clear and then assigned back.
	 */
	public void Simplify ()
	{
		if ( m_predicat == memberexpression && m_expression.size () == 1 )
		{
			DimEntry old = new DimEntry ( m_expression.at ( 0 ).m_memberOperand );
			m_expression.clear ();
			operatorAssign ( old );
		}
	}
	public boolean operatorNotEqual ( DimEntry dim ) throws Exception
	{
		return ! operatorEqual ( dim );
	}
	/**
	 * Predicates must match first. Single and list compare names in order, so ["A","B"] differs
	 * from ["B","A"]. All other predicates compare their debug strings, so two function entries
	 * are equal when they render identically.
	 */
	public boolean operatorEqual ( DimEntry dim ) throws Exception
	{
		if ( m_predicat != dim.m_predicat )
			return false;
		switch ( m_predicat )
		{
		case everything:
			return true;
		case single:
			return m_memberName.equals ( dim.m_memberName );
		case list:
			if ( m_memberNames.size () != dim.m_memberNames.size () )
				return false;
			for ( int i = 0; i < m_memberNames.size (); i++ )
			{
				if ( ! m_memberNames.at ( i ).equals ( dim.m_memberNames.at ( i ) ) )
					return false;
			}
			return true;
		default:
			return ToDebugString ().equals ( dim.ToDebugString () );
		}
	}
	/**
	 * If the right side selects everything, or equals this entry, the result is already this
	 * entry. If this side is everything, the result is simply the right side. Otherwise a
	 * two-operand expression is built. The lhs copy is taken before m_expression is cleared,
	 * because this entry may itself be an expression. The right operand gets operator code 2,
	 * whereas the union paths use 1.
	 */
	public DimEntry operatorAndAssign ( DimEntry dim ) throws Exception
	{
		if ( dim.m_predicat == everything || operatorEqual ( dim ) ) // find out if result is known
		{
		}
		else if ( m_predicat == everything ) // else either copy or make expression
			operatorAssign ( dim );
		else
		{
			MemberExpressionEntry lhs = new MemberExpressionEntry (), rhs = new MemberExpressionEntry ();
			lhs.m_memberOperand.operatorAssign ( this );
			rhs.m_preceedingOperator = 2;
			rhs.m_memberOperand.operatorAssign ( dim );
			m_expression.clear ();
			m_expression.push_back ( lhs );
			m_expression.push_back ( rhs );
			m_predicat = memberexpression;
		}
		return this;
	}
	/**
	 * Empty is the identity on either side. Plain names merge into one flat list. For example,
	 * single "Jan" OR list ["Feb","Mar"] becomes list ["Jan","Feb","Mar"]. An existing expression
	 * absorbs the right side directly. Any other predicate is first wrapped into an expression and
	 * then ORed.
	 */
	public DimEntry operatorOrAssign ( DimEntry dim  ) throws Exception
	{
		if ( m_predicat == empty )
		{
			operatorAssign ( dim );
			return this;
		}
		else if ( dim.m_predicat == empty )
			return this;
		else if ( ( m_predicat == single || m_predicat == list ) && ( dim.m_predicat == single || dim.m_predicat == list ) )
		{
			if ( m_predicat == single )
			{
				// A single name is moved into m_memberNames and m_memberName is blanked, so the
				// entry keeps only the list form.
				m_memberNames.clear ();
				m_memberNames.push_back ( m_memberName );
				m_memberName = "";
			}
			m_predicat = list;
			if ( dim.m_predicat == single )
				m_memberNames.push_back ( dim.m_memberName );
			else
			{
				Generator.validate ( dim.m_predicat == list );
				for ( int i = 0; i < dim.m_memberNames.size (); i++ )
					m_memberNames.push_back ( dim.m_memberNames.at ( i ) );
			}
			return this;
		}
		else if ( m_predicat == memberexpression )
		{
			m_expression.operatorOrAssign ( dim );
			return this;
		}
		MemberExpression subdim = new MemberExpression ( this );
		m_expression.operatorAssign ( subdim ); // does a copy
		m_predicat = memberexpression;
		m_expression.operatorOrAssign ( dim );
		return this;
	}
	/**
	 * Same decision steps as operatorAndAssign: the known-result cases first, then a two-operand
	 * expression with operator code 2 on the right operand.
	 */
	public DimEntry operatorMultiplyAssign ( DimEntry dim ) throws Exception
	{
		if ( dim.m_predicat == everything || operatorEqual ( dim ) ) // find out if result is known
		{
		}
		else if ( m_predicat == everything ) // else either copy or make expression
			operatorAssign ( dim );
		else
		{
			MemberExpressionEntry lhs = new MemberExpressionEntry (), rhs = new MemberExpressionEntry ();
			lhs.m_memberOperand.operatorAssign ( this );
			rhs.m_preceedingOperator = 2;
			rhs.m_memberOperand.operatorAssign ( dim );
			m_expression.clear ();
			m_expression.push_back ( lhs );
			m_expression.push_back ( rhs );
			m_predicat = memberexpression;
		}
		return this;
	}
	/**
	 * On an empty entry the caller's MemberExpression object itself is adopted rather than copied,
	 * unlike the other branches, which copy through operatorAssign. A one-operand expression is
	 * unwrapped into a plain operand; a longer one is nested as a single expression operand. Both
	 * are joined with operator code 1.
	 */
	public DimEntry operatorOrAssign ( MemberExpression expression  )
	{
		if ( m_predicat == empty )
		{
			m_expression = expression;
			m_predicat = memberexpression;
		}
		else if ( expression.size () == 1 )
		{
			MemberExpressionEntry lhs = new MemberExpressionEntry (), rhs = new MemberExpressionEntry ();
			lhs.m_memberOperand.operatorAssign ( this );
			rhs.m_preceedingOperator = 1;
			rhs.m_memberOperand.operatorAssign ( expression.at ( 0 ).m_memberOperand );
			m_expression.clear ();
			m_expression.push_back ( lhs );
			m_expression.push_back ( rhs );
			m_predicat = memberexpression;
		}
		else
		{
			MemberExpressionEntry lhs = new MemberExpressionEntry (), rhs = new MemberExpressionEntry ();
			lhs.m_memberOperand.operatorAssign ( this );
			rhs.m_preceedingOperator = 1;
			rhs.m_memberOperand.m_predicat = memberexpression;
			rhs.m_memberOperand.m_expression.operatorAssign ( expression );
			m_expression.clear ();
			m_expression.push_back ( lhs );
			m_expression.push_back ( rhs );
			m_predicat = memberexpression;
		}
		return this;
	}
	/**
	 * Quotes ordinary names, so Jan becomes "Jan". Text whose first character is '[' is passed
	 * through unchanged as an RTP reference, and empty text stays empty. Only the first character
	 * is checked here, unlike IsRTP.
	 */
	static public String NameToString ( String token )
	{
		if ( token.length () == 0 )
			return "";
		if ( token.charAt ( 0 ) == '[' ) // RTP
			return token;
		return '"' + token + '"';
	}
	/**
	 * Builds a ';'-terminated list of the members that need aggregation. For example, list
	 * ["Jan","Feb"] where only Jan needs aggregation yields "Jan"; (quoted). A union recurses into
	 * each operand and concatenates the results. Any other expression is expanded through the
	 * outline and then filtered.
	 */
	public String DimSpecToAggregate ( int dim, Outline outline ) throws Exception
	{
		// legal formats:
		// 
		// simple list of member names separated by ';'
		if ( m_predicat == memberexpression ) // if it's just members joined by ORs, treat as a list
		{
			boolean isUnion = true;
			// Operator code 1 marks a union operand. Any other operator means the pieces cannot
			// simply be concatenated.
			for ( int i = 1; i < m_expression.size (); i++ ) // skip the first member because it'll never be preceeded by an operator
			{
				if ( m_expression.at ( i ).m_preceedingOperator != 1 )
				{
					isUnion = false;
					break;
				}
			}
			if ( isUnion )
			{
				String temp = new String ();
				for ( int i = 0; i < m_expression.size (); i++ )
					temp += m_expression.at ( i ).m_memberOperand.DimSpecToAggregate ( dim, outline );
				return temp;
			}
			else
			{
				StringVector list = new StringVector ();
				if ( ! ExpandMembers ( list, dim, outline ) )
					throw new LanguageException ( "SG134", new Object [] { DimSpecToString ( ";", false ) } );
				String temp = new String ();
				// Names that the outline reports as not needing aggregation are dropped before
				// output.
				outline.RemoveNotRequiringAggregation ( list );
				for ( int k = 0; k < list.size (); k++ )
					temp += NameToString ( list.at ( k ) ) + ";";
				return temp;
			}
		}
		else if ( m_predicat == single ) // name
		{
			// The member must load into the outline. It appears only if the outline says it needs
			// aggregation, otherwise it contributes an empty string.
			int index = outline.LoadMember ( m_memberName );
			Generator.validate ( index >= 0 );
			if ( outline.needsAggregation ( index ) )
				return NameToString ( m_memberName ) + ";";
			else
				return "";
		}
		else if ( m_predicat == list ) // list of names
		{
			StringVector list = new StringVector ();
			// Works on a copy, because the filtering call removes names from the list it is given,
			// and m_memberNames must stay intact.
			list.operatorAssign ( m_memberNames ); // make a copy
			String temp = new String ();
			outline.RemoveNotRequiringAggregation ( list );
			for ( int k = 0; k < list.size (); k++ )
			{
				temp += NameToString ( list.at ( k ) ) + ";";
			}
			return temp;
		}
		else
			return DimSpecToString ( ";", false ) + ";";
	}
	/**
	 * Comma-separated counterpart of DimSpecToAggregate, with no aggregation filtering. Unions
	 * join the operands' own lists, and empty pieces are skipped so no doubled commas appear.
	 */
	public String DimSpecToList ( int dim, Outline outline ) throws Exception
	{
		// legal formats:
		// 
		// simple list of member names separated by ','
		if ( m_predicat == memberexpression ) // if it's just members joined by ORs, treat as a list
		{
			boolean isUnion = true;
			for ( int i = 1; i < m_expression.size (); i++ ) // skip the first member because it'll never be preceeded by an operator
			{
				if ( m_expression.at ( i ).m_preceedingOperator != 1 )
				{
					isUnion = false;
					break;
				}
			}
			if ( isUnion )
			{
				String temp = new String ();
				for ( int i = 0; i < m_expression.size (); i++ )
				{
					String entry = m_expression.at ( i ).m_memberOperand.DimSpecToList ( dim, outline );
					if ( entry.length () > 0 )
					{
						if ( temp.length () > 0 )
							temp += ",";
						temp += entry;
					}
				}
				return temp;
			}
			else
			{
				StringVector list = new StringVector ();
				if ( ! ExpandMembers ( list, dim, outline ) )
					throw new LanguageException ( "SG168", new Object [] { DimSpecToString ( ",", false ) } );
				String temp = new String ();
				for ( int k = 0; k < list.size (); k++ )
				{
					if ( k > 0 )
						temp += ",";
					temp += NameToString ( list.at ( k ) );
				}
				return temp;
			}
		}
		else if ( m_predicat == single ) // name
		{
			Generator.validate ( outline.LoadMember ( m_memberName ) >= 0 );
			return NameToString ( m_memberName );
		}
		else if ( m_predicat == list ) // list of names
		{
			StringVector list = m_memberNames;
			String temp = new String ();
			for ( int k = 0; k < list.size (); k++ )
			{
				if ( k > 0 )
					temp += ",";
				temp += NameToString ( list.at ( k ) );
			}
			return temp;
		}
		else
			return DimSpecToString ( ",", false );
	}
	/**
	 * Looks at the first table row with this predicate. Predicates without a row, such as single
	 * or list, are never value functions.
	 */
	public boolean IsValueFunction ()
	{
		for ( int i = 0; i < m_functions.length; i++ )
		{
			if ( m_functions [i].m_predicat == m_predicat )
			{
				if ( m_functions [i].m_valueName != null )
					return true;
				else
					return false;
			}
		}
		return false;
	}
	/**
	 * Wraps the stored name in brackets, so "Periods" becomes "[Periods]". Its predicate must be
	 * multiplertp.
	 */
	public String MultipleRTP () throws Exception
	{
		Generator.validate ( m_predicat == multiplertp );
		return "[" + m_memberName + "]";
	}
	public String SingleRTP () throws Exception
	{
		Generator.validate ( m_predicat == singlertp );
		return "[" + m_memberName + "]";
	}
	public String ToDebugString () throws Exception
	{
		return DimSpecToString ( ",", true );
	}

	public String DimSpecToString ( String separator, boolean forDebug ) throws Exception
	{
		for ( int i = 0; i < m_functions.length; i++ )
		{
			if ( m_functions [i].m_predicat == m_predicat )
			{
				if ( m_functions [i].m_valueName != null && ! forDebug )
					throw new LanguageException ( "SG135", null );
				StringVector params = new StringVector ();
				GenParam ( params, m_functions [i].m_orderOfOutlineMemberParameter, NameToString ( m_memberName ) );
				GenParam ( params, m_functions [i].m_orderOfDimensionNameParameter, NameToString ( m_memberName ) );
				// The level or number argument and the string argument are inserted as they are,
				// without quoting.
				GenParam ( params, m_functions [i].m_orderOfLevelParameter, m_number );
				GenParam ( params, m_functions [i].m_orderOfStringParameter, m_stringParameter );
				String result = "";
				for ( int k = 0; k < params.size (); k++ )
				{
					if ( k > 0 )
						result += ", ";
					result += params.at ( k );
				}
				return m_functions [i].m_name + "(" + result + ")";
			}
		}
		switch ( m_predicat ) 
		{
		// Everything renders as an empty string, meaning no restriction on this selection.
		case everything:
			return "";
		case single:
			return NameToString ( m_memberName );
		case singlertp:
			return SingleRTP ();
		case list:
			{
				String result = "";
				for ( int i = 0; i < m_memberNames.size (); i++ )
				{
					// The separator is placed only once the result is already non-empty. An empty
					// rendered name is therefore not followed by a separator.
					if ( ! result.equals ( "" ) )
						result += separator;
					result += NameToString ( m_memberNames.at ( i ) );
				}
				return result;
			}
		case multiplertp:
			return MultipleRTP ();
		case memberexpression:
			return m_expression.MemberExpressionToString ( forDebug );
		case notmemberexpression:
			{
				String result = "NOT " + m_expression.MemberExpressionToString ( forDebug );
				if ( forDebug )
					return result;
				else
				{
					throw new LanguageException ( "SG147", new Object [] { result } );
				}
			}
		default:
			Generator.validate ( false );
			return "";
		}
	}
	/**
	 * Accumulates a value expression across several entries through one-element arrays and shared
	 * buffers. The first value function sets valueName and valueStyle. Each later one must have
	 * the same value name, or SG110 is thrown, and adds its arguments after ", ". Single members
	 * are chained with "->", so Actual then Jan gives "Actual"->"Jan" (quoted). Member-set
	 * functions throw SG111, and lists and all other predicates throw SG109.
	 */
	public void DimSpecToExpression ( int [] valueCount, StringBuffer valueName, StringBuffer valueArgs, StringBuffer members, int [] valueStyle ) throws Exception
	{
		for ( int i = 0; i < m_functions.length; i++ )
		{
			if ( m_functions [i].m_predicat == m_predicat )
			{
				if ( m_functions [i].m_valueName == null )
					throw new LanguageException ( "SG111", new Object [] { m_functions [i].m_name } );
				// only one value type per expression
				if ( valueCount [0] > 0 )
				{
					if ( ! valueName.toString ().equals ( m_functions [i].m_valueName ) )
						throw new LanguageException ( "SG110", null );
					valueArgs.append ( ", " );
				}
				else
				{
					// The buffer is reset so that leftover text from an earlier use is not kept
					// ahead of the value name.
					valueName.setLength ( 0 );
					valueName.append ( m_functions [i].m_valueName );
					valueStyle [0] = m_functions [i].m_valueStyle;
				}
				valueCount [0]++;
				valueArgs.append ( GenParams ( m_functions [i] ) );
				return;
			}
		}
		switch ( m_predicat ) 
		{
		case everything:
			return;
		case single:
			if ( members.length () != 0 )
				members.append ( "->" );
			members.append ( NameToString ( m_memberName ) );
			return;
		case singlertp:
			if ( members.length () != 0 )
				members.append ( "->" );
			members.append ( SingleRTP () );
			return;
		case list:
		default:
			throw new LanguageException ( "SG109", null );
		}
	}
	public boolean SetFromFunction ( String name, StringVector params, int [] base, Outline outline )  throws Exception
	{
		for ( int i = 0; i < m_functions.length; i++ )
		{
			if ( m_functions [i].m_name.equalsIgnoreCase ( name ) )
			{
				m_predicat = m_functions [i].m_predicat;
				if ( m_functions [i].m_orderOfOutlineMemberParameter != 0 )
					m_memberName = params.at ( m_functions [i].m_orderOfOutlineMemberParameter - 1 );
				if ( m_functions [i].m_orderOfDimensionNameParameter != 0 )
					m_memberName = params.at ( m_functions [i].m_orderOfDimensionNameParameter - 1 );
				if ( m_functions [i].m_orderOfLevelParameter != 0 )
					m_number = params.at ( m_functions [i].m_orderOfLevelParameter - 1 );
				if ( m_functions [i].m_orderOfStringParameter != 0 )
					m_stringParameter = params.at ( m_functions [i].m_orderOfStringParameter - 1 );
				// For the attribute function, base[0] is an in-out dimension index. It is replaced
				// by the outline's base dimension, and a negative result raises SG156 with the
				// member name.
				if ( m_predicat == attributefunc  )
				{
					base [0] = outline.GetBaseDim ( base [0] );
					if ( base [0] < 0 )
						throw new LanguageException ( "SG156", new Object [] { m_memberName } );
				}
				return true;
			}
		}
		return false;
	}
	public boolean ToBoolean ( StringBuffer result ) throws Exception // convert to a boolean expression; return false if not possible
	{
		result.setLength ( 0 );
		for ( int i = 0; i < m_functions.length; i++ )
		{
			if ( m_functions [i].m_predicat == m_predicat )
			{
				if ( m_functions [i].m_booleaneanName == null )
					return false;
				StringVector params = new StringVector ();
				GenParam ( params, m_functions [i].m_orderOfOutlineMemberParameter, NameToString ( m_memberName ) );
				GenParam ( params, m_functions [i].m_orderOfDimensionNameParameter, NameToString ( m_memberName ) );
				GenParam ( params, m_functions [i].m_orderOfLevelParameter, m_number );
				GenParam ( params, m_functions [i].m_orderOfStringParameter, m_stringParameter );
				String temp = "";
				for ( int k = 0; k < params.size (); k++ )
				{
					if ( k > 0 )
						temp += ", ";
					temp += params.at ( k );
				}
				result.append ( m_functions [i].m_booleaneanName + "(" + temp + ")" );
				return true;
			}	
		}
		switch ( m_predicat ) 
		{
		case everything:
			return true;
		case single:
			result.append ( "@ISMBR(" + NameToString ( m_memberName ) + ")" );
			return true;
		case list:
			for ( int i = 0; i < m_memberNames.size (); i++ )
			{
				if ( i != 0 )
					result.append ( " OR " );
				result.append ( "@ISMBR(" + NameToString ( m_memberNames.at ( i ) ) + ")" );
			}
			return true;
		case memberexpression:
			return m_expression.MemberExpressionToBooleanString ( result );
		case notmemberexpression:
			// The inner expression is rendered into result first and then wrapped in NOT (...).
			if ( m_expression.MemberExpressionToBooleanString ( result ) )
			{
				String temp = result.toString ();
				result.setLength ( 0 );
				result.append ( "NOT (" + temp + ")" );
				return true;
			}
			else
				return false;
		case multiplertp:
			return false;
		case singlertp:
			result.append ( "@ISMBR(" + SingleRTP () + ")" );
			return true;
		default:
			Generator.validate ( false );
			return false;
		}
	}
	/**
	 * A single RTP always counts as expandable. Any other predicate counts only if a report form
	 * exists; the text that ToReport produces is discarded.
	 */
	public boolean CanBeExpanded () throws Exception
	{
		if ( m_predicat == singlertp )
			return true;
		else
			return ToReport ( new StringBuffer () );
	}
	/**
	 * Conversion is judged by whether DimSpecToString succeeds without debug mode. Any exception,
	 * such as SG135 for value functions or SG147 for NOT, means no.
	 */
	public boolean CanBeConvertedToFIX () throws Exception
	{
		try
		{
			DimSpecToString ( ",", false );
			return true;
		}
		catch ( Exception excp )
		{
			return false;
		}
	}
	/**
	 * Any exception thrown while building the boolean form counts as not convertible, the same as
	 * a false result.
	 */
	public boolean CanBeConvertedToIF ()
	{
		boolean arg = true;
		StringBuffer temp = new StringBuffer ();
		try
		{
			return ToBoolean ( temp );
		}
		catch ( Exception excp )
		{
			return false;
		}
	}
	
	/**
	 * Report syntax is refused when any of the function's arguments is an RTP, because those
	 * arguments would be emitted bracketed. Both RTP predicates are refused as well. Lists join
	 * <MEMBER(...) terms with " OR ".
	 */
	public boolean ToReport ( StringBuffer result ) throws Exception // returns false if report syntax is not possible
	{
		result.setLength ( 0 );
		for ( int i = 0; i < m_functions.length; i++ )
		{
			if ( m_functions [i].m_predicat == m_predicat )
			{
				if ( m_functions [i].m_reportName == null )
					return false;
				StringVector params = new StringVector ();
				if ( IsRTP ( m_memberName ) )
					return false;
				if ( IsRTP ( m_number ) )
					return false;
				if ( IsRTP ( m_stringParameter ) )
					return false;
				GenParam ( params, m_functions [i].m_orderOfOutlineMemberParameter, NameToString ( m_memberName ) );
				GenParam ( params, m_functions [i].m_orderOfDimensionNameParameter, NameToString ( m_memberName ) );
				GenParam ( params, m_functions [i].m_orderOfLevelParameter, m_number );
				GenParam ( params, m_functions [i].m_orderOfStringParameter, m_stringParameter );
				String temp = "";
				for ( int k = 0; k < params.size (); k++ )
				{
					if ( k > 0 )
						temp += ", ";
					temp += params.at ( k );
				}
				result.setLength ( 0 );
				result.append ( m_functions [i].m_reportName + "(" + temp + ")" );
				return true;
			}	
		}
		switch ( m_predicat ) 
		{
		case everything:
			return true;
		case single:
			result.setLength ( 0 );
			result.append ( "<MEMBER(" + NameToString ( m_memberName ) + ")" );
			return true;
		case list:
			for ( int i = 0; i < m_memberNames.size (); i++ )
			{
				if ( i != 0 )
					result.append ( " OR " );
				result.append ( "<MEMBER(" + NameToString ( m_memberNames.at ( i ) ) + ")" );
			}
			return true;
		case memberexpression:
			return m_expression.MemberExpressionToReportString ( result );
		case notmemberexpression:
			if ( m_expression.MemberExpressionToReportString ( result ) )
			{
				String temp = result.toString ();
				result.setLength ( 0 );
				result.append ( "NOT " + temp );
				return true;
			}
			else
				return false;
		case multiplertp:
		case singlertp:
			return false;
		default:
			Generator.validate ( false );
			return false;
		}
	}

	/**
	 * Everything counts as the whole dimension size. A selection that cannot be expanded reports
	 * the fixed large count 100000000 instead of failing.
	 */
	public int EstimateExpansionSize ( int dim, Outline outline ) throws Exception
	{
		if ( m_predicat == everything )
			return outline.GetDimSize ( dim );
		else
		{
			StringVector members = new StringVector ();
			if ( ! ExpandMembers ( members, dim, outline ) )
				return 100000000;
			else
				return members.size ();
		}
	}

	public boolean ExpandMembers ( StringVector members, int dim, Outline outline ) throws Exception
	{
		members.clear ();
		try
		{
			String expression = new String ();;
			switch ( m_predicat ) 
			{
			case empty:
				return true;
			case everything:
				expression = "@IDESCENDANTS(" + NameToString ( outline.GetDimName ( dim ) ) + ")";
				break;
			case single:
				members.push_back ( m_memberName );
				return true;
			case singlertp:
				members.push_back ( SingleRTP () );
				return true;
			case list:
				members.operatorAssign ( m_memberNames );
				return true;
			default:
				expression = DimSpecToString ( ",", false );
				break;
			}
			return outline.QueryNames ( expression, members, true );
		}
		catch ( Exception excp )
		{
			return false;
		}
	}
	public boolean IsSingleMemberOrRTP ()
	{
		return m_predicat == single || m_predicat == singlertp;
	}

	/**
	 * Places the value at a 1-based position and grows the vector when needed. Calls can therefore
	 * come in any order, and position 0 is ignored.
	 */
	static private void GenParam ( StringVector params, int entry, String value )
	{
		if ( entry != 0 )
		{
			if ( entry > params.size () )
				params.setSize ( entry );
			params.setElementAt ( value, entry - 1 );
		}
	}

	private String GenParams ( FunctionEntry function )
	{
		StringVector params = new StringVector ();
		if ( function.m_valueStyle == 3 ) // special treatment
		{
			GenParam ( params, 1, m_number );
			GenParam ( params, 2, "@LEVMBRS(" + NameToString ( m_memberName ) + ",0)" );
		}
		else
		{
			GenParam ( params, function.m_orderOfOutlineMemberParameter, NameToString ( m_memberName ) );
			GenParam ( params, function.m_orderOfDimensionNameParameter, NameToString ( m_memberName ) );
			GenParam ( params, function.m_orderOfLevelParameter, m_number );
			GenParam ( params, function.m_orderOfStringParameter, m_stringParameter );
		}
		String result = "";
		for ( int k = 0; k < params.size (); k++ )
		{
			if ( k > 0 )
				result += ", ";
			result += params.at ( k );
		}
		return result;
	}

	private static void LoadParam ( StringVector params, int entry, String value ) throws Exception
	{
		if ( entry != 0 )
		{
			Generator.validate ( entry <= params.size () );
			params.setElementAt ( value, entry - 1 );
		}
	}
	/**
	 * Copies every field that the predicates use. The strings can be shared because Java strings
	 * are immutable, while the name list and the expression are copied into this entry's own
	 * containers.
	 */
	public void operatorAssign ( DimEntry dim )
	{
		m_predicat = dim.m_predicat;
		m_memberName = dim.m_memberName;
		m_number = dim.m_number;
		m_memberNames.operatorAssign ( dim.m_memberNames );
		m_stringParameter = dim.m_stringParameter;
		m_expression.operatorAssign ( dim.m_expression );
	}
};
