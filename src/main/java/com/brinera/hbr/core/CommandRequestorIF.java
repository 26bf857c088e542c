/*
 * Declares a contract for obtaining a command requestor and logging out.
 */
package com.brinera.hbr.core;

public interface CommandRequestorIF

{
	
	public CommandRequestorIF getCmdReq();
	
	public void logout();
	
}
