/*
 * IF/ELSEIF/ELSE chain that produces no text of its own. Process hands each part, in order, a
 * condition that excludes all earlier parts, lets the part queue its statements under that
 * condition, and finally restores the generator's condition. ToString fails validation because the
 * chain is never rendered directly.
 */
package com.brinera.hbr.plugin.essbase.scriptgen;

import java.util.Vector;

class ConditionalStatement extends BaseStatement {
   public ConditionalStatementPartVector m_parts;
   public ConditionalStatement()
   {
      m_parts = new ConditionalStatementPartVector();
   }
   public static final class ConditionalStatementPartVector extends Vector
   {
      public final ConditionalStatementPart at(int i)
      {
         return (ConditionalStatementPart)elementAt(i);
      }
      public final void push_back(ConditionalStatementPart x)
      {
         addElement(x);
      }
   }
   public String ToString
      (
         String variableName,
         String memberName,
         int dimension,
         SliceSpec slice,
         Generator generator
      ) throws Exception
   {
      generator.validate(false);
      return "";
   }
   public void Process(Generator generator) throws Exception
   {
      // Save, for subsequent recovery.
      BooleanExpression initial = new BooleanExpression(generator.m_currentCondition);
      // Condition carried into each successive part.
      BooleanExpression orAccumulated = new BooleanExpression(generator.m_currentCondition);
      // Each part ANDs the carried condition with the negation of its own condition. For IF A,
      // ELSEIF B, ELSE this gives A, then (NOT A) AND B, then (NOT A) AND (NOT B).
      for(int i = 0; i < m_parts.size(); ++i)
      {
         m_parts.at(i).Process(generator,orAccumulated);
      }
      // Restored so that statements after the chain are not governed by the last branch's
      // condition.
      generator.m_currentCondition.operatorAssign(initial);
   }
}
