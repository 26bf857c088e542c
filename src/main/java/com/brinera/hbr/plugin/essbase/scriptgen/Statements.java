/*
 * Ordered list of Statement objects; Process runs each entry's Process against the same Generator
 * in insertion order, and the first exception stops the loop.
 */
package com.brinera.hbr.plugin.essbase.scriptgen;

import java.util.Vector;

class Statements extends Vector {
  Statements() { super();       }

  public Statement at(int i){ return (Statement)(elementAt(i) ); }

  public final void push_back(Statement S){ addElement(S); }

  public void Process(Generator G) throws Exception {
    for (int i=0; i<size(); i++){
      at(i).Process(G);
    }
  }
}
