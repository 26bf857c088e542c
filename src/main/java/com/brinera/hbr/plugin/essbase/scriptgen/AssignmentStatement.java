/*
 * Handles an assignment of an expression either to an outline member slice or to a plain variable.
 * Process looks up the destination in the generator's variables. It then queues the statement with
 * a copy of the scope, narrowed by the destination's dimension specs for slice targets, and
 * records which form applies in m_isSliceAssignment. ToString later renders either
 * member=expression; or variable=expression;. When the target member is dynamically calculated or
 * implicitly shared, it reports an error.
 */
package com.brinera.hbr.plugin.essbase.scriptgen;

class AssignmentStatement extends BaseStatement {
   public String m_destVarName;
   public Expression m_expression;
   private boolean m_isSliceAssignment;
   public AssignmentStatement()
   {
      m_destVarName = new String();
      m_expression = new Expression();
      // Default only; Process always overwrites this before queueing the statement.
      m_isSliceAssignment = true;
   }
   /**
    * Whether the statement reads a given slice is decided entirely by its expression.
    */
   public boolean IsUsed(SliceSpec outter, SliceSpec inner, Outline m_outline) throws Exception {
	      return m_expression.IsUsed(outter,inner, m_outline);
	}
   public String ToString(
      String variableName,
      String memberName,
      int dimension,
      SliceSpec slice,
      Generator generator)
      throws Exception 
   {
      // A negative index means the name is not an outline member, so the dynamic-calc and
      // implicit-share checks are skipped.
      int noMember = generator.m_outline.GetNumOfMember(memberName);
      if(noMember >= 0)
      {
         if(generator.m_outline.m_memberCache.at(noMember).m_isDynCalc)
        	 generator.ReportError(m_lineNumber, Messages.ResourceString("SG142"),memberName);
         if(generator.m_outline.GetImplicitShareTo(noMember).length() != 0)
        	 generator.ReportError(m_lineNumber, Messages.ResourceString("SG143"),memberName);
      }
      // The form chosen in Process decides whether the left side is the rendered member name or
      // the raw variable name.
      if(m_isSliceAssignment)
         return DimEntry.NameToString(memberName) + "=" +
            m_expression.ToExpression (variableName, memberName, dimension, slice, generator)+
            ";";
      else
         return m_destVarName + "=" +
            m_expression.ToExpression (variableName, memberName, dimension, slice, generator) +
         ";";
   }
   public void Process(Generator generator) throws Exception 
   {
      // Works on a copy so that narrowing for the destination does not alter the generator's own
      // scope.
      SliceSpec slice = new SliceSpec(generator.m_currentScope);
      // Find appropriate variable.
      VarDef variable = generator.m_variables.FindVariable(m_destVarName);
      generator.validate(variable != null);
      // A non-plain variable is a slice target: its dimension specs are combined into the scope
      // and the statement is queued under the variable's name.
      if(variable.m_varType != VarDef.variable)
      {                       
         m_isSliceAssignment = true;
         slice.operatorMultiplyAssign(variable.m_dimSpecs);

         boolean bFilter = false;
         generator.AddStatementToList(
            slice,
            generator.m_currentCondition,
            variable.m_name,
            true,
            false,
            this,
            bFilter,
            !bFilter);
      }
      else
      {
         m_isSliceAssignment = false;
		 // Check to be sure that destination slice has
		 // only RTP and/or Single Member specifications
    	  for (int i=0;i<slice.size();++i)
    	  {
    		    if(slice.at(i).IsSingleMemberOrRTP())
    		    {
    		       continue;
    		    }
    		    else
    		    {
    		        if ( generator.m_outline.IsAttrCalcOrAttrDim(i) )
    		            continue;
    		    	// report an error
    		    	generator.ReportError(m_lineNumber,Messages.ResourceString("SG170"),generator.m_outline.GetDimName(i));
    		    }
    	  }

         // Unlike the slice case, both filter arguments are true here.
         boolean bFilter = true;
         generator.AddStatementToList(
            slice,
            generator.m_currentCondition,
            variable.m_name,
            true,
            false,
            this,
            bFilter,
            bFilter);
      }
   }
}
