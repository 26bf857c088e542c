/*
 * One branch of a conditional chain. It records which slots of the generator's statement list its
 * statements filled (m_first to m_last) and the full condition they ran under.
 */
package com.brinera.hbr.plugin.essbase.scriptgen;

class ConditionalStatementPart
{
   public int m_part;
   public BooleanExpression m_condition = new BooleanExpression();
   public BooleanExpression m_runningCondition = new BooleanExpression();
   public Statements m_statements = new Statements();
   public void Process(
      Generator generator,
      BooleanExpression orAccumulated) throws Exception
   {
      m_first = generator.m_statementList.size();
      generator.m_currentCondition.operatorAssign(orAccumulated);
      if(m_part != elsePart)
      {
         // The AND must copy m_condition before the next line, because operatorNot negates
         // m_condition in place.
         generator.m_currentCondition.operatorAndAssign(m_condition);

         // Ready for possible else.
         orAccumulated.operatorAndAssign(m_condition.operatorNot());
      }
      m_runningCondition.operatorAssign(generator.m_currentCondition);
      m_statements.Process(generator);
      // When the branch queued nothing, m_last ends one below m_first.
      m_last = generator.m_statementList.size()-1;
   }

   public static final int ifPart = 1;
   public static final int elseIfPart = 2;
   public static final int elsePart = 3;
   public int m_first;
   public int m_last;
   public int m_lineNumber;
}
