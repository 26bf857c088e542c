package com.brinera.hbr.core;

import com.brinera.hbr.beans.ConnectionInfoBean;
import com.brinera.hbr.excp.ConnectionException;

/*
 * This interface is for plug in developers. It is used to specify 
 * the behavior of any customer plug ins. If a plug in is needed
 * then this interface needs to be implemented
 */
public interface Plugin {

	public void connect(ConnectionInfoBean ci) throws ConnectionException;
	
	public void connect() throws ConnectionException;
		
	/**
	 * Holds the bean that connect(ConnectionInfoBean) accepts, for use by the no-argument connect.
	 */
	public ConnectionInfoBean getConnectionInfo();
	
	public void setConnectionInfo(ConnectionInfoBean ci);
}
