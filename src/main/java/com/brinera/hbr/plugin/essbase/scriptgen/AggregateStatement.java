/*
 * Turns one aggregation request into calc script text. Process queues the statement into the
 * generator's statement list with the current scope and condition. ToString, called later, prints
 * the UPTOLOCAL, AGGMISSG, FRMLBOTTOMUP and optional CACHE settings straight through
 * generator.PrintScriptLine. It then either prints one FIX-wrapped aggregation per restricted
 * dimension of m_range and returns "", or returns the CALC ALL or CALC TWOPASS text. The FIX path
 * changes m_range as it works, so later dimensions see those changes.
 */
package com.brinera.hbr.plugin.essbase.scriptgen;

class AggregateStatement extends BaseStatement {
   /**
    * Codes for m_calcCache; NothingAtAll suppresses the SET CACHE line entirely.
    */
   public final static int High = 1;
   public final static int Default = 2;
   public final static int Low = 3;
   public final static int Off = 4;
   public final static int All = 5;
   public final static int NothingAtAll = 6;
   public AggregateStatement(int dimensionCount)
   {
      m_range = new SliceSpec(dimensionCount);
      m_aggMissing = false;
      m_upToLocal = false;
      m_twoPass = false;
      m_all = false;
      m_frmlBottomUp = false;
      // With no cache level chosen, no SET CACHE line is printed unless a caller assigns one of
      // the codes above.
      m_calcCache = NothingAtAll;
   }
   public boolean m_aggMissing;
   public boolean m_upToLocal;
   public boolean m_frmlBottomUp;
   public int m_calcCache;
   public SliceSpec m_range;
   public boolean m_twoPass;
   public boolean m_all;
   private static final boolean m_useFlowerVersion = false;
   
   /**
    * Only generator is read here; variableName, memberName, dimension and slice are ignored
    * because the aggregation range comes from m_range.
    */
   public String ToString(
      String variableName,
      String memberName,
      int dimension,
      SliceSpec slice,
      Generator generator)
      throws Exception
   {
      StringBuffer line = new StringBuffer("SET UPTOLOCAL ");
      line.append(m_upToLocal?"ON":"OFF");
      generator.PrintScriptLine(line+";");
      line = new StringBuffer("SET AGGMISSG ");
      line.append(m_aggMissing?"ON":"OFF");
      generator.PrintScriptLine(line+";");
      line = new StringBuffer("SET FRMLBOTTOMUP ");
      line.append(m_frmlBottomUp?"ON":"OFF");
      generator.PrintScriptLine(line+";");
      if(m_calcCache != NothingAtAll)
      {
         line = new StringBuffer("SET CACHE ");
         switch(m_calcCache)
         {
            case High:
               line.append("HIGH");
               break;
            case Default:
               line.append("DEFAULT");
               break;      
            case Low:
               line.append("LOW");
               break;
            case Off:
               line.append("OFF");
               break;
            case All:
               line.append("ALL");
               break;
            default:
               generator.validate(false);
         }
         generator.PrintScriptLine(line+";");
      }
      
      // When neither ALL nor TWOPASS is requested, each restricted dimension is aggregated inside
      // its own FIX and printed directly, so the return value is empty.
      if(!m_all && !m_twoPass)
      {
         if(generator.InsideIf())
        	 generator.ReportError(m_lineNumber, Messages.ResourceString("SG140"),"");
 
         boolean dimensionFound = false;
         // Copy of the enclosing scope, used to check the later dimensions that are folded into
         // the same CALC DIM.
         SliceSpec currentScopeCopy = new SliceSpec(generator.m_currentScope);
         for(int i=0; i<m_range.size(); ++i)
         {
            DimEntry di = m_range.at(i);
            // Dimensions left as everything in m_range are not aggregated; restricting one that
            // the enclosing scope already restricts reports SG144.
            if(di.m_predicat != DimEntry.everything)
            {
               if(generator.m_currentScope.at(i).m_predicat != DimEntry.everything)
               {
                  generator.ReportError(m_lineNumber, Messages.ResourceString("SG144"), generator.m_outline.GetDimName(i));
               }
               // A dimension whose range is the idescendants of its own root, outside an IF, is
               // calculated as a whole dimension with CALC DIM rather than member by member.
               if(!generator.InsideIf() && di.m_predicat == DimEntry.idescendants &&
                  di.m_memberName.equals(generator.m_outline.GetDimName(i)))
               {
                  // The dimension's own entry is set to everything only while the FIX is built, so
                  // the FIX does not restrict the dimension being calculated; it is then restored.
                  int predicat = di.m_predicat;
                  di.m_predicat = DimEntry.everything;
                  generator.EnterFix(m_range);
                  di.m_predicat = predicat;
               
                  // The first whole-dimension match collects every later one into a single CALC
                  // DIM and sets each of those to everything in m_range, so the outer loop skips
                  // them. For example, if dimensions 1 and 3 both qualify, i=1 prints CALC
                  // DIM(d1,d3), and at i=3 the predicate is already everything.
                  if(!dimensionFound)
                  {
                     String dims = DimEntry.NameToString(di.m_memberName);
                     for(int j=i+1; j<m_range.size(); ++j)
                     {
                        if(m_range.at(j).m_predicat == DimEntry.idescendants &&
                           m_range.at(j).m_memberName.equals(generator.m_outline.GetDimName(j)))
                        {
                           dims += ',' + DimEntry.NameToString(m_range.at(j).m_memberName);
                           if(currentScopeCopy.at(j).m_predicat != DimEntry.everything)
                           {
                              generator.ReportError(m_lineNumber, Messages.ResourceString("SG144"), generator.m_outline.GetDimName(j));
                           }
                           m_range.at(j).m_predicat = DimEntry.everything;
                        }
                     }
                     generator.PrintScriptLine("CALC DIM("+dims+");");
                     dimensionFound = true;
                  }
                  generator.ExitFix();
               }
               else
               {
                 // Any other restriction is converted by DimSpecToAggregate; an exception is
                 // reported and leaves the string empty, so nothing is printed for that dimension.
                 String aggregate = new String();
                 try
                 {
					aggregate = di.DimSpecToAggregate(i, generator.m_outline);
				}
                 catch(Exception x)
                 {
                	 generator.ReportError(m_lineNumber, x);
                 }
                 if(!aggregate.equals(""))
                  {
                     int predicat = di.m_predicat;
                     di.m_predicat = DimEntry.everything;
                     generator.EnterFix(m_range);
                     di.m_predicat = predicat;
                     
                     generator.PrintScriptLine(aggregate);
                     generator.ExitFix();
                  }
               }
            }
         }
         return "";
      }
      
      // CALC ALL ignores scope, so SG136 is reported when the enclosing scope has any range;
      // UPDATECALC is switched on only around the CALC ALL.
      if(m_all)
      {
         if(generator.m_currentScope.RangeToList().length() != 0)
            generator.ReportError(m_lineNumber, Messages.ResourceString("SG136"),"");
         return "SET UPDATECALC ON; CALC ALL; SET UPDATECALC OFF;";
      }
      else
         return "CALC TWOPASS;";
   }
   /**
    * ALL and TWOPASS inside an IF report SG132 but are still queued, with an empty variable name
    * and the current scope and condition.
    */
   public void Process(Generator generator)
   {
      if((m_all || m_twoPass) && generator.InsideIf())
      {
    	  generator.ReportError(m_lineNumber, Messages.ResourceString("SG132"),"");
      }
      if(!m_all && !m_twoPass)
      {
      }
      boolean bFilter = true;
      generator.AddStatementToList(
         generator.m_currentScope,
         generator.m_currentCondition,
         "",
         false,
         true,
         this,
         bFilter,
         !bFilter);
   }
}
