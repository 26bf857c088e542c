/*
 * Renders a tree of operands as calculation-script text, and tests whether any slice in that tree
 * overlaps a destination slice. ToExpression walks m_items in order. For each operand it writes
 * the preceding operator and then the operand's body, and it recurses into nested expressions and
 * function arguments with the same anchor arguments. IsUsed walks the same list and recurses only
 * into nested expressions. The copy constructor and operatorAssign fill m_items with a new copy of
 * each element through OperandsVector.
 */
package com.brinera.hbr.plugin.essbase.scriptgen;

import java.util.Vector;

class Expression
{
   public Expression()
   { }
   
   public Expression( Expression other )
   {
      m_items.operatorAssign(other.m_items) ;
   }
   
   public void operatorAssign( Expression other )
   {
      m_items.operatorAssign(other.m_items) ;
   }
   
   public
   String ToExpression(
      String          anchorDim, 
      String          anchorMember, 
      int                anchorPos, 
      SliceSpec       parentSpec, 
      Generator   generator    )
         throws Exception
   {
      String result = "" ;
      // An empty item list gives an empty string. For the items plus 5, minus 3 and multiply a
      // nested expression holding plus 2, the loop builds 5, then 5-3, then 5-3*(2).
      for(int i=0 ; i<m_items.size() ; i++)
      {
         switch( m_items.at(i).m_precedingOperator )
         {
         case Operand.plus :
            // a leading plus is omitted
            if( result.length()>0)
               result += "+" ;
            break;
         case Operand.minus :          result+="-" ; break; 
         case Operand.multiply :          result+="*" ; break; 
         case Operand.divide :          result+="/" ; break; 
         case Operand.percent :          result+="%" ; break;
         // Any operator code outside these five is passed to Generator.validate as false.
         default :         Generator.validate(false) ;
         }
         
         switch( m_items.at(i).m_type )                    
         { 
         case Operand.constantType: 
            result += m_items.at(i).m_constant ;
            break ;
                     
         case Operand.sliceType: 
         {
            // PhaseOut and anchoring act on this new SliceSpec, which is built from the operand's
            // stored slice.
            SliceSpec sliceToEvaluate = new SliceSpec(m_items.at(i).m_slice) ;
            
            //! Phase out Parent Parent and Parent Value references 
            sliceToEvaluate.PhaseOut( parentSpec ) ;

            // Plug the name of the member on which anchoring will take place 
            if( anchorPos>=0  && sliceToEvaluate.at(anchorPos).m_predicat == DimEntry.everything )
            {
               sliceToEvaluate.at(anchorPos).m_predicat = DimEntry.single ;
               sliceToEvaluate.at(anchorPos).m_memberName = anchorMember  ;
            }
            
            String r = sliceToEvaluate.RangeToOptimizedExpression( anchorMember, generator ) ;
            result+=r ;
         }
         break ;
      
         case Operand.expressionType: 
            result += "(" ;
            // The parentheses keep the nested operators grouped inside the outer text.
            result += m_items.at(i).m_expression.ToExpression( anchorDim, anchorMember, anchorPos, parentSpec, generator ) ;
            result += ")" ;
            break ;
      
         case Operand.functionType: 
            // No separator is inserted between the rendered argument and m_extraParam.
            result += m_items.at(i).m_functionName  + "(" + 
               m_items.at(i).m_expression.ToExpression( anchorDim, anchorMember, anchorPos, parentSpec, generator ) +
               m_items.at(i).m_extraParam + ")"   ;
            break ;
                        
         case Operand.RTPType: 
            result += "([" + m_items.at(i).m_parameterName+"])" ;
            break ;
      
         case Operand.SkSEfunc: 
            // Unlike the plain function case, a comma and a space go between SkipString() and
            // m_extraParam.
            result += m_items.at(i).m_functionName  + "(" + 
               m_items.at(i).SkipString() + ", " + m_items.at(i).m_extraParam+")"   ;
            break ;
         
         case Operand.SEfunc: 
         case Operand.OMOMfunc:
         case Operand.ADNfunc:
            result += m_items.at(i).m_functionName  + "(" + 
               m_items.at(i).m_extraParam +")"   ;
            break ;
      
         case Operand.xref: 
            // m_locAlias and m_extraParam are joined with nothing between them.
            result += m_items.at(i).m_functionName  + "("  +  m_items.at(i).m_locAlias  + 
               m_items.at(i).m_extraParam  +")"                ;
            break ;
               
         case Operand.poundMissingType: 
            result += "#missing" ;
            break ;
         
         case Operand.variableType: 
            result += m_items.at(i).m_varName ;
            break ;

         case Operand.tablefunc:      
            result += m_items.at(i).m_functionName  + "(" + 
               m_items.at(i).m_extraParam              +")"      ;
            break ;
            
         default : 
            Generator.validate(false);
         }
      }
      return result ;
   }
   
   /**
    * Returns true at the first slice operand that, after inheriting from parentSpec, has a
    * non-empty intersection with destination in outline. It also returns true at the first nested
    * expression that reports true. An empty list gives false.
    */
   public
   boolean IsUsed( 
      SliceSpec      destination,
      SliceSpec      parentSpec, 
      Outline    outline     )
         throws Exception
   {
      int i = 0 ;

      for(i=0 ; i<m_items.size() ; i++)
      {
         switch( m_items.at(i).m_type )                     
         { 
         case Operand.sliceType: 
            {
               SliceSpec sliceToEvaluate = new SliceSpec(m_items.at(i).m_slice) ;
               sliceToEvaluate.Inherit( parentSpec ) ;
               if( destination.IsIntersectionNonEmpty( sliceToEvaluate, outline, false ) )
                  return true ;
            }
            break ;
            
         case Operand.expressionType: 
            if( m_items.at(i).m_expression.IsUsed(destination, parentSpec, outline) )
               return true ;
            break ;
            
         // Function operands fall through to here, so slices inside function arguments are not
         // checked.
         default :
            break ;
         }
      }
      
      return false ;
   }

   /**
    * A Vector with no element type. at casts each element to Operand, so only Operands may be
    * added, as push_back does.
    */
   public static class OperandsVector extends Vector
   {
      public Operand at(int i) { return (Operand)elementAt(i); }
      public void push_back( Operand o )
      {
         addElement(o) ;
      }
      
      public OperandsVector() { }
      public OperandsVector( OperandsVector other )
      {
         // Sets the initial capacity to other's element count before copying.
         super(other.size()) ;
         operatorAssign(other) ;
      }
      
      public void operatorAssign( OperandsVector other )
      {
         // Clearing first makes this a replacement rather than an append. Each element is
         // copy-constructed into a new Operand.
         removeAllElements() ;
         ensureCapacity( other.size() ) ;
         for(int i=0 ; i<other.size() ; i++)
            addElement(new Operand(other.at(i))) ;
      }         
   }
   
   /**
    * Operands in rendering order. Each operand's m_precedingOperator joins it to the text before
    * it.
    */
   public OperandsVector   m_items = new OperandsVector() ;      
}
