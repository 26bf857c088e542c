/*
 * IDKey subclass that marks an int id as a sequence id.
 */
package com.brinera.hbr.cache.impl;

public class SequenceID extends IDKey {

  static final long serialVersionUID = 1185140638381562910L;

  public SequenceID() {
  }
  
  public SequenceID(int id) {
    super(id);
  }
  
}
