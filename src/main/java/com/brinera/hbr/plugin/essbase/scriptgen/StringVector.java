/*
 * Vector of Strings with C++-style accessors; operatorAssign clears this vector and then fills it
 * with new String copies of the other vector's entries, in order.
 */
package com.brinera.hbr.plugin.essbase.scriptgen;

import java.util.Vector;

class StringVector extends Vector {
  StringVector() { super(); }
  public void clear(){ removeAllElements(); }
  public void push_back(String X){ addElement(X); }
  public String at(int i){ return (String) elementAt(i); }
  public void operatorAssign(StringVector V) {
    removeAllElements(); ensureCapacity(V.size());
    for(int i=0; i<V.size(); i++)
    { addElement(new String(  V.at(i) )); }
  }
}
