/*
 * A RemoteException subclass that passes its message to the parent constructor.
 */
package com.brinera.hbr.api.thin;

import java.io.Serializable;
import java.rmi.RemoteException;

public class HBRServerBusyException extends RemoteException implements Serializable
{

	public HBRServerBusyException(String msg)
	{
		super(msg);
	}
}
