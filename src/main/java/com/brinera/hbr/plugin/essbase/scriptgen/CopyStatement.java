/*
 * Copies values from one slice to another. Process compares source and destination dimension by
 * dimension. It either queues a DATACOPY, with matching or unrestricted dimensions moved into the
 * FIX scope, or falls back to a member assignment. ToString renders whichever form Process chose,
 * as recorded in m_convertAsAssignment.
 */
package com.brinera.hbr.plugin.essbase.scriptgen;

class CopyStatement extends BaseStatement {
   
   private CopyStatement()
   {
   }
   
   public CopyStatement(int dimension)
   {
      m_sourceSlice = new SliceSpec(dimension);
      m_destinationSlice = new SliceSpec(dimension);
   }
   public SliceSpec m_sourceSlice;
   public SliceSpec m_destinationSlice;
   public boolean m_convertAsAssignment;
   public String ToString(
      String variableName,
      String memberName,
      int dimension,
      SliceSpec slice,
      Generator generator) throws Exception
   {
      // A DATACOPY with an empty destination reports SG122 but is still rendered.
      if(!m_convertAsAssignment)
      {
         String destination = m_destinationSlice.RangeToExpression("");
         if(destination.equals("") || destination.equals("\"\""))
        	 generator.ReportError(m_lineNumber, Messages.ResourceString("SG122"),"");
         return "DATACOPY " + m_sourceSlice.RangeToExpression("") + " TO " + destination + ";";
      }
      else
      {
         // In assignment form the source is first reduced with PhaseOut against the slice being
         // rendered.
         m_sourceSlice.PhaseOut(slice);
         return DimEntry.NameToString(memberName) + " = "+
            m_sourceSlice.RangeToOptimizedExpression(memberName, generator) +
            ";";
      }
   }
   public void Process(Generator generator) throws Exception
   {
      SliceSpec source = new SliceSpec(m_sourceSlice);
      SliceSpec destination = new SliceSpec(m_destinationSlice);
      int rtp = -1;
      SliceSpec result = new SliceSpec(generator.m_currentScope);
      m_convertAsAssignment = false;
      // Inside an IF the copy is always converted to an assignment, with SG121 reported.
      if(generator.InsideIf())
      {
         m_convertAsAssignment = true;
         generator.ReportError(m_lineNumber, Messages.ResourceString("SG121"),"");
      }
      generator.validate(destination.size() == source.size());
      if(!m_convertAsAssignment)
      for(int i = 0; i < destination.size(); ++i)
      {
    	 // Same range on both sides, or an unrestricted destination: the range moves into the FIX
    	 // scope and both sides are cleared, so DATACOPY no longer names this dimension.
    	 if(source.at(i).operatorEqual(destination.at(i)) || destination.at(i).m_predicat == DimEntry.everything)
         {
            // Fast. No harm, continue with datacopy.
            result.at(i).operatorMultiplyAssign(source.at(i));
            source.at(i).m_predicat = DimEntry.everything;
            destination.at(i).m_predicat = DimEntry.everything;
         }
         else if(source.at(i).m_predicat == DimEntry.everything)
         {
            result.at(i).operatorMultiplyAssign(destination.at(i));
            source.at(i).m_predicat = DimEntry.everything;
            destination.at(i).m_predicat = DimEntry.everything;
         }
         // These are RTP.
         else if(source.at(i).IsSingleMemberOrRTP() &&
                 destination.at(i).IsSingleMemberOrRTP())
         {
            // Nothing.
         }
         else
         {
            m_convertAsAssignment = true;
            generator.ReportError(m_lineNumber, Messages.ResourceString("SG137"), generator.m_outline.GetDimName(i));
         }
      }
      // The reduced slices are stored back only for DATACOPY, so assignment form keeps the
      // original source.
      if(!m_convertAsAssignment)
      {
         m_sourceSlice.operatorAssign(source);
         m_destinationSlice.operatorAssign(destination);

         generator.AddStatementToList(
            result,
            generator.m_currentCondition,
            "",
            false,
            true,
            this,
            true,
            false);
      }
      else
      {
    	  // Assignment form discards the per-dimension result and uses the scope combined with the
    	  // full destination.
    	  result.operatorAssign(generator.m_currentScope);
    	  result.operatorMultiplyAssign(m_destinationSlice);
          generator.AddStatementToList(
            result,
            generator.m_currentCondition,
            "",
            true,
            false,
            this,
            false,
            true);
      }
   }
};
