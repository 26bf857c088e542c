/*
 * One operand of a MemberExpression, with the code that joins it to the operand before it.
 */
package com.brinera.hbr.plugin.essbase.scriptgen;

class MemberExpressionEntry
{
   /**
    * MemberExpression reads 1 as OR and 2 as AND.
    */
   public int          m_preceedingOperator;
   public DimEntry   m_memberOperand = new DimEntry();
   
   public MemberExpressionEntry() {}
   public MemberExpressionEntry( MemberExpressionEntry other)               
      {
   operatorAssign(other);
      }

   public void operatorAssign( MemberExpressionEntry other)
      {
      m_preceedingOperator = other.m_preceedingOperator;
      m_memberOperand.operatorAssign(other.m_memberOperand);
      }
      
}
