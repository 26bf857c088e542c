/*
 * One term of a BooleanExpression: a comparison of two Expressions, a nested BooleanExpression, or
 * text converted earlier, selected by m_expressionType. Every term renders in parentheses, with
 * NOT when negated.
 */
package com.brinera.hbr.plugin.essbase.scriptgen;

class BooleanOperand
{
	public BooleanOperand()
	{
		m_isPrefixedByNot = false;
	}
	
	/**
	 * Deep copy of every member, including the nested expression and the converted text.
	 */
	public BooleanOperand(BooleanOperand b)
	{
		m_preceedingBooleanOperator = b.m_preceedingBooleanOperator;
		m_expressionType = b.m_expressionType;
		m_isPrefixedByNot = b.m_isPrefixedByNot;
		m_booleanExpression = new BooleanExpression(b.m_booleanExpression);
		m_comparisonOperator = b.m_comparisonOperator;
		m_leftSideExpression = new Expression(b.m_leftSideExpression);
		m_rightSideExpression = new Expression(b.m_rightSideExpression);
		m_convertedString = new StringBuffer(b.m_convertedString.toString());
	}
	public String ToExpression(
    String variableName,
    String memberName,
    int dimension,
    SliceSpec slice,
    Generator generator)
    throws Exception 
	{
		String result = new String();
		switch(m_expressionType)
		{
			case comparison:
    			result = m_leftSideExpression.ToExpression(variableName, memberName, dimension, slice, generator) +
                  ComparisonOperatorToExpression(m_comparisonOperator) +
                  m_rightSideExpression.ToExpression(variableName, memberName, dimension, slice, generator);
    			break;
			case expression:
    			result = m_booleanExpression.ToExpression(variableName, memberName, dimension, slice, generator);
    			break;
       		case converted:
       			result = m_convertedString.toString();
       			break;
       		default:
       		   generator.validate(false);
		}
		// Because negation only toggles this prefix, negating twice returns the original text.
		return (m_isPrefixedByNot ? "NOT (" : "(") + result + ")";
	}
   
	public void negate()
	{
		m_isPrefixedByNot = !m_isPrefixedByNot;
	}
	/**
	 * Unknown comparison codes fail validation and fall through to an empty operator.
	 */
	private String ComparisonOperatorToExpression(int comparisonOperator) throws Exception
	{
		switch(comparisonOperator)
		{
			case equal:
				return "==";
			case less:
			  	return "<";
			case lessequal:
			  	return "<=";
			case notequal:
			  	return "<>";
			case greaterequal:
			  	return ">=";
			case greater:
			  	return ">";
			 default:
			     Generator.validate(false);
		}
		return "";
	}
	/**
	 * Static so BooleanExpression can render the joins between operands.
	 */
	public static String BooleanOperatorToString(int op) throws Exception
	{
		switch(op)
		{
			case BooleanOperator.or:
				return "OR";
			case BooleanOperator.and:
			  	return "AND";
			 default:
			     Generator.validate(false);
		}
		return "";
  	}
	/**
	 * BooleanOperator code joining this term to the previous one; it is ignored for the first
	 * term.
	 */
	public int m_preceedingBooleanOperator;
    
	public static final int comparison = 1;
	public static final int expression = 2;
	public static final int converted = 3;
	public int m_expressionType;
	public boolean m_isPrefixedByNot;
	public BooleanExpression m_booleanExpression = new BooleanExpression();
    
    // Comparison op.

    public static final int equal = 1;
    public static final int less = 2;
    public static final int lessequal = 3;
    public static final int notequal = 4;
    public static final int greaterequal = 5;
    public static final int greater = 6;
    public int m_comparisonOperator;
    public Expression m_leftSideExpression = new Expression();
    public Expression m_rightSideExpression = new Expression();
    
    // Already converted to expression.
    public StringBuffer m_convertedString = new StringBuffer();
}
