/*
 * Holds a list of member operands joined by OR or AND, and renders it in three text forms with
 * each operand wrapped in parentheses. The m_preceedingOperator of each entry picks the joiner
 * written before it: 1 gives OR and 2 gives AND. The first entry's value is never read.
 * operatorOrAssign rebuilds the list as two nested operands, the old contents and the other side,
 * joined by OR.
 */
package com.brinera.hbr.plugin.essbase.scriptgen;

import java.util.Vector;

class MemberExpression extends Vector
{
   public void ExpandRTP( Parameters parameters )
   {
      for(int i=0 ; i<size() ; i++)
         at(i).m_memberOperand.ExpandRTP(parameters)  ;
   }
   
   public MemberExpression() { }
   public MemberExpression( DimEntry other )
   {
      MemberExpressionEntry e = new MemberExpressionEntry();
      e.m_memberOperand.operatorAssign(other);
      push_back(e) ;
   }
   
   /**
    * Appends to result and returns false as soon as one operand's ToBoolean fails, leaving the
    * text written so far in result. Entries a and then b with operator 2 give (a) AND (b).
    */
   public boolean MemberExpressionToBooleanString(
           StringBuffer result )
      throws Exception
   {
      for(int i=0 ; i<size() ; i++)
      {
         if( i>0 )
         {
            switch( at(i).m_preceedingOperator )
            {
            case 1 :          result.append(" OR ");  break ;
            case 2 :          result.append(" AND "); break ;
            default :                 Generator.validate(false) ;
            }
         }
         
         StringBuffer memberSpecString = new StringBuffer();
         if( !at(i).m_memberOperand.ToBoolean( memberSpecString ) )
            return false ;
         
         result.append( ("(" + memberSpecString + ")") );
      }
      return true ;
   }
   
   /**
    * Uses the same joining as the boolean form, but each operand is rendered by ToReport.
    */
   public boolean MemberExpressionToReportString(
           StringBuffer result )
      throws Exception
   {
      for(int i=0 ; i<size() ; i++)
      {
         if( i>0 )
         {
            switch( at(i).m_preceedingOperator )
            {
            case 1 :          result.append(" OR ");   break ;
            case 2 :          result.append(" AND ");  break ;
            default :                 Generator.validate(false) ;
            }
         }
         
         StringBuffer memberSpecString = new StringBuffer();
         if( !at(i).m_memberOperand.ToReport( memberSpecString ) )
            return false ;
         
         result.append( ("(" + memberSpecString + ")") );
      }
      return true ;
   }

   /**
    * Builds a new string instead of appending to a buffer, and passes " OR " as the separator to
    * DimSpecToString for each operand.
    */
   public String MemberExpressionToString(boolean includeMemberPrefix) 
      throws Exception         
   {
      String result = "" ;
      for(int i=0 ; i<size() ; i++)
      {
         if( i>0 )
         {
            switch( at(i).m_preceedingOperator )
            {
            case 1 :          result += " OR ";   break ;
            case 2 :          result += " AND ";  break ;
            default :                 Generator.validate(false) ;
            }
         }         
         
         String memberSpecString = at(i).m_memberOperand.DimSpecToString(" OR ",includeMemberPrefix);
         result+= ("(" + memberSpecString + ")");
      }
      return result ;
   }
   
   public  
   MemberExpression operatorOrAssign( MemberExpression other )
   {
   
      // Both copies are taken before clear(), so the old contents survive. This order also keeps
      // the call correct when other is this same list.
      MemberExpressionEntry thisCopy  =  new MemberExpressionEntry() ;
      MemberExpressionEntry otherCopy =  new MemberExpressionEntry() ;
      thisCopy.m_memberOperand.m_predicat = DimEntry.memberexpression ;
      thisCopy.m_memberOperand.m_expression.operatorAssign( this ) ;
      // thisCopy keeps the default operator 0, which is never read because it becomes the first
      // entry.
      otherCopy.m_preceedingOperator = 1 ;
      otherCopy.m_memberOperand.m_predicat = DimEntry.memberexpression ;
      otherCopy.m_memberOperand.m_expression.operatorAssign( other ) ;
   
      clear() ;
   
      thisCopy.m_memberOperand.Simplify() ;   
      otherCopy.m_memberOperand.Simplify() ;   
     
      push_back( thisCopy ) ;  
      push_back( otherCopy ) ;  
      // After the call the list holds exactly two entries, each with the memberexpression
      // predicate.
      return this ;
   }

   public  MemberExpression operatorOrAssign(    DimEntry other )
   {
      // The DimEntry is first wrapped as a one-entry expression.
      operatorOrAssign(new MemberExpression(other));
      return this ;
   }
   
   public void clear() { removeAllElements(); }
   public void push_back( MemberExpressionEntry x ) { addElement(x); }
   /**
    * Casts, so every element must be a MemberExpressionEntry.
    */
   public MemberExpressionEntry at(int x) { return (MemberExpressionEntry)elementAt(x);}
   public void operatorAssign( MemberExpression other)
   {
      // Clears first, then adds a new copy of each of other's entries.
      clear();
      for(int i=0 ; i<other.size() ; i++)
         push_back(new MemberExpressionEntry(other.at(i)));
   }  
}
