/*
 * Abstract base for script statements: Process queues the statement into the generator, ToString
 * later renders it, and IsUsed reports by default that no slice is read.
 */
package com.brinera.hbr.plugin.essbase.scriptgen;

abstract class BaseStatement {
   /**
    * -1 marks line and order numbers not yet assigned.
    */
   public BaseStatement() {m_lineNumber = -1; m_orderNumber = -1;}
   public abstract String ToString(
      String variableName,
      String memberName,
      int dimension,
      SliceSpec slice,
      Generator generator) throws Exception;
   public abstract void Process(Generator generator) throws Exception;
   public boolean IsUsed(SliceSpec outter, SliceSpec inner, Outline outline) throws Exception { return false; }
   public int m_lineNumber;
   public int m_orderNumber;
}
