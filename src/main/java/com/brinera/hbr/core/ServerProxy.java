/*
 * Declares a single operation that creates a remote instance by name.
 */
package com.brinera.hbr.core;

public interface ServerProxy {
 
  public void createRemoteInstance(String name);
  
}
