/*
 * Vector of VarDef entries that can be looked up by name.
 */
package com.brinera.hbr.plugin.essbase.scriptgen;

import java.util.Vector;

class VarDefs extends Vector {
  VarDefs(){ super();  }

  public final void push_back(VarDef V){ addElement(V); }

  public final VarDef at(int i){ return (VarDef) elementAt(i); }

  /**
   * Searches linearly and returns the first entry whose name equals Name exactly, or null when
   * none does.
   */
  public VarDef FindVariable(String Name) {
    for (int i = 0; i < size(); ++ i) {
      if (at( i).m_name.equals( Name)) return at(i);
    }
    return null;
  }
}
