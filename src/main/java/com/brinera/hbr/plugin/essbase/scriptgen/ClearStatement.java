/*
 * Clears either data or whole blocks. Process queues the statement with the current scope combined
 * with m_range. ToString renders CLEARBLOCK with the chosen option, or CLEARDATA for the member
 * supplied at render time.
 */
package com.brinera.hbr.plugin.essbase.scriptgen;

class ClearStatement extends BaseStatement {
  /**
   * Private, so every instance is built with an m_range sized to the dimension count.
   */
  private ClearStatement()
  {
  }
  public ClearStatement(int dimensions)
  {
    m_range = new SliceSpec(dimensions);
  }
  static public interface ClearBlockOptions{
    int ALL=1;
    int UPPER=2;
    int NONINPUT=3;
    int DYNAMIC=4;
  };
  /**
   * Maps ClearBlockOptions codes to keywords; any other code fails validation and yields "".
   */
  static public String ClearBlockOptionToString(int option) throws Exception{
    switch(option)
    {
      case ClearBlockOptions.ALL : return "ALL";
      case ClearBlockOptions.UPPER : return "UPPER";
      case ClearBlockOptions.NONINPUT : return "NONINPUT";
      case ClearBlockOptions.DYNAMIC : return "DYNAMIC";
      default : Generator.validate(false);
    }
    return "";
  }
   public int m_clearBlockOption;
   public boolean m_blocks;
   public SliceSpec m_range;
   public String ToString
   (
      String variableName,
      String memberName,
      int dimension,
      SliceSpec slice,
      Generator generator
   ) throws Exception
   {
      String result = new String();
      if(m_blocks){
        result = "CLEARBLOCK " + ClearBlockOptionToString(m_clearBlockOption)+";";
      }
      else{
        // With m_blocks false, the member comes from the render call, not from m_range.
        result = "CLEARDATA " + DimEntry.NameToString(memberName)+";";
      }
      return result;
   }
   public void Process(Generator generator) throws Exception
   {
      SliceSpec slice = new SliceSpec(generator.m_currentScope);
      slice.operatorMultiplyAssign(m_range);

      // The fourth argument is true only for CLEARDATA; the remaining flags are the same for both
      // forms.
      generator.AddStatementToList(
         slice,
         generator.m_currentCondition,
         "",
         !m_blocks,
         true,
         this,
         true,
         false);
   }
}
