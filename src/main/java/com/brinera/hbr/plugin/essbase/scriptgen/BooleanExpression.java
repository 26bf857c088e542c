/*
 * Boolean condition held as a vector of BooleanOperand, each joined to the previous one by its own
 * preceding operator. An empty vector stands for the constant true, or for the constant false when
 * m_isFalse is set. ConditionalStatementPart uses the AND and NOT operations to build branch
 * conditions.
 */
package com.brinera.hbr.plugin.essbase.scriptgen;

import java.util.Vector;

class BooleanExpression extends Vector
{
	public BooleanExpression()
	{
		m_isFalse = false;
	}
  
	/**
	 * Deep copy, so changes to this expression never reach b's operands.
	 */
	public BooleanExpression(BooleanExpression b)
	{
		super(b.size());
		operatorAssign(b);
	}
  
	/**
	 * Each operand is rebuilt through BooleanOperand's copy constructor, so the two expressions
	 * share no operand objects.
	 */
	public void operatorAssign(BooleanExpression b)
	{
		removeAllElements();
		m_isFalse = b.m_isFalse;
		ensureCapacity(b.size());
		for(int i = 0; i < b.size(); ++i)
		{
			addElement(new BooleanOperand(b.at(i)));
		}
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
	  // Constants render as comparisons that always or never hold, because an empty result string
	  // would not be a valid condition.
	  if(isTrue())
		 return "(1==1)";
	  if(isFalse())
		 return "(1==2)";
	  for(int i = 0; i < size(); ++i)
	  {
		 // The first operand's preceding operator is never written. For example, operands A, or B,
		 // and C render as (A) OR (B) AND (C).
		 if(i > 0)
		 {
			result += (" " + BooleanOperand.BooleanOperatorToString(at(i).m_preceedingBooleanOperator) + " ");
		 }
		 result += (at(i).ToExpression(variableName, memberName, dimension, slice, generator));
	  }
	  return result;
	}
  
	public boolean isTrue()
	{
		return size() == 0 && !m_isFalse;
	}
  
	public boolean isFalse()
	{
		return size() == 0 && m_isFalse;
	}
  
	/**
	 * ANDing with a true b leaves this unchanged, and a true this becomes a copy of b. Otherwise
	 * this is replaced by two nested-expression operands joined by AND, so each side keeps its own
	 * grouping.
	 */
	public BooleanExpression operatorAndAssign(BooleanExpression b)
	{
		if(!b.isTrue())
		{
			if(isTrue())
			{
				this.operatorAssign(b);
			}
			else
			{
				BooleanOperand op1 = new BooleanOperand();
				BooleanOperand op2 = new BooleanOperand();
				op1.m_expressionType = BooleanOperand.expression;
				op1.m_booleanExpression.operatorAssign(this);
				op2.m_expressionType = BooleanOperand.expression;
				op2.m_preceedingBooleanOperator = BooleanOperator.and;
				op2.m_booleanExpression.operatorAssign(b);
				this.clear();
				this.push_back(op1);
				this.push_back(op2);
			}
		}
		return this;
	}
  
	/**
	 * A true expression yields a new false one, and a false one a new true one. Otherwise this
	 * object itself is negated (each operand flipped, and/or swapped) and returned, so the
	 * caller's expression changes.
	 */
	public BooleanExpression operatorNot()
	{
		BooleanExpression result = new BooleanExpression();
		if(isTrue())
		{
		  result.m_isFalse = true;
		}
		else if(!isFalse())
		{
		  // Negates this expression in place.
		  result = this;
		  for(int i = 0; i < result.size(); ++i)
		  {
			 result.at(i).negate();
			 // De Morgan: each operand is negated and each AND becomes OR and vice versa.
			 result.at(i).m_preceedingBooleanOperator = (result.at(i).m_preceedingBooleanOperator == BooleanOperator.and ? BooleanOperator.or : BooleanOperator.and);
		  }
		}
		return result;
	}
  
	public void push_back(BooleanOperand a)
	{
		addElement(a);
	}
  
	public  BooleanOperand at(int i)
	{
		return(BooleanOperand)elementAt(i);
	}
  
	public void clear()
	{
		removeAllElements();
	}
  
	/**
	 * Meaningful only when the vector is empty; it then selects false over true.
	 */
	public boolean m_isFalse;
}
