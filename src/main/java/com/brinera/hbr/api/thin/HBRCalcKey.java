package com.brinera.hbr.api.thin;

import java.io.Serializable;

/**
 * A handle to the executing business rule
 */
public class HBRCalcKey implements Serializable
{
   /** Server instance of the executing rule */
   private int m_svr;
   
   /** Calculation handle to the executing rule */
   private long m_calc;
   
   /**
    * Execution key, not set by either constructor, so it stays 0 until setExecKey; equals compares
    * it as well.
    */
   private int m_execKey;
   
	/**
	 * Empty constructor.
	 */
	public HBRCalcKey() {
	}
	
   /**
    * Specific constructor.
    *
    * @param svr Server instance of the executing rule
    * @param calc Calculation handle of the executing rule
    */
   public HBRCalcKey(int svr, long calc) {
   	m_svr = svr;
   	m_calc = calc;
   }
   
   /**
    * Returns true if the server handle, calculation handle and
    * execution key of the two keys match.
    *
    * @param compare The key to compare
    * @return true if the keys match, false if they do not
    */
   public boolean equals(Object compare) {
   	
   	boolean equal;
   	
   // A non-HBRCalcKey argument throws ClassCastException on the cast, and null throws
   // NullPointerException on field access; both end as false.
   try {
   	HBRCalcKey key = (HBRCalcKey)compare;
   	
   	equal = (
   		   (m_svr == key.m_svr) && (m_calc == key.m_calc) && (m_execKey == key.m_execKey)
   		);

   }
   catch(Exception e) {
   	equal = false;
   }
   
   
   	return equal;
   	
   }
   
   /**
    * Returns a hash code consistent with equals. The server handle is left out because it is
    * set after the key has been stored in the session's running-calc table.
    */
   public int hashCode() {
   	
   	int hash = (int)(m_calc ^ (m_calc >>> 32));
   	hash = 31 * hash + m_execKey;
   	
   	return hash;
   	
   }
   
   /**
    *Returns a string representation of this calc key
    */
   public String toString() {
   	
   	// Server 3 with calc 42 gives "3:42"; the execution key is not included.
   	return "" + m_svr + ":" + m_calc;
   	
   }
   
   /**
    * Returns the server handle associated with the executing
    * rule.  Used in conjunction with the calculation handle
    * to uniquely identify the execution.
    *
    * @return The server handle of the execution
    */
   int getServer() {
   	
   	// Package-private, unlike the other getters, so only this package can read the server handle.
   	return m_svr;
   	
   }
   
   /**
    * Returns the calculation handle associated with the
    * executing rule.  Used in conjunction with the server
    * handle to uniquely identify the execution.
    *
    * @return The calculation handle of the rule.
    */
   public long getCalc() {
   	
   	return m_calc;
   	
   }
   
   
   
   /**
    * Returns the execution key of this calc key.
    */
   public int getExeckey(){
  
   	return m_execKey;
   	
   }
   
   public void setServer(int svr) {
   	
   	m_svr = svr;
   	
   }
   
   /**
    * Sets the calculation reference for this key.
    *
    * @param calc The new calculation reference.
    */
   public void setCalc(long calc) {
   	
   	m_calc = calc;
   	
   }
   
   public void setExecKey(int execKey){
  
   	m_execKey = execKey;
   	
   }
   
   
}
