/*
 * Makes sure the blocks of a range exist. ToString finds an anchor dimension and its member
 * references, then opens a FIX over the other sparse dimensions and a calc block on the anchor.
 * For each reference it prints three assignments: save the value in a temporary variable, zero the
 * member, then restore it. Process only queues the statement under the current scope.
 */
package com.brinera.hbr.plugin.essbase.scriptgen;

class CreateBlocksStatement extends BaseStatement {
   public CreateBlocksStatement(int dimension)
   {
      m_range = new SliceSpec(dimension);
   }
   public SliceSpec m_range;
   public String ToString(
      String variableName,
      String memberName,
      int dimension,
      SliceSpec slice,
      Generator generator) throws Exception
   {
      StringVector references = new StringVector();
      // Single-element array used as an output parameter; -1 means no anchor found.
      int anchorDimension[]=new int[1];
      anchorDimension[0] = -1;
      // The search is retried with the first flag true only when the first pass found no anchor;
      // validation then requires one.
      generator.FindSpecificAnchorDimension(false, true, m_range, anchorDimension, references, true);
      if(anchorDimension[0] < 0)
         generator.FindSpecificAnchorDimension(true, true, m_range, anchorDimension, references, true);
      generator.validate(anchorDimension[0] >= 0);
      // With no references, nothing is printed.
      if(references.size() > 0)
      {
         SliceSpec restriction = new SliceSpec(m_range);
         // The anchor and every dense dimension are set to everything, so the FIX restricts only
         // the remaining sparse dimensions.
         restriction.at(anchorDimension[0]).m_predicat = DimEntry.everything;
         for(int i = 0; i < restriction.size(); ++i)
         {
            if(!generator.m_outline.isSparse(i))
            {
               restriction.at(i).m_predicat = DimEntry.everything;
            }
         }
         generator.EnterFix(restriction);
         generator.EnterScopeViaCalcBlock(m_range.at(anchorDimension[0]), anchorDimension[0], references.at(0));
         // At least one temporary variable is needed below.
         if(generator.m_varsToDeclare < 1)
            generator.m_varsToDeclare = 1;
         generator.PrintScriptLine("@CALCMODE(TOPDOWN);");
         String prefix = "_HAMPrfx1";
         for(int i = 0; i < references.size(); ++i)
         {
            // Each reference is saved, set to 0, then set back to the saved value.
            generator.PrintScriptLine(prefix + " = " + DimEntry.NameToString(references.at(i))+";");
            generator.PrintScriptLine(DimEntry.NameToString(references.at(i)) + " = "+ "0;");
            generator.PrintScriptLine(DimEntry.NameToString(references.at(i)) + " = "+ prefix+";");
         }
         // Two ExitFix calls, matching the EnterFix and EnterScopeViaCalcBlock calls above.
         generator.ExitFix();
         generator.ExitFix();
      }
      return "";
   }
   public void Process(Generator generator)
   {
      generator.AddStatementToList(
         new SliceSpec(generator.m_currentScope),
         generator.m_currentCondition,
         "",
         false,
         false,
         this,
         true,
         true);
   }
}
