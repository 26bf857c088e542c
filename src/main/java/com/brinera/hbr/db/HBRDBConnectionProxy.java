/*
 * Wraps a pooled connection in a dynamic proxy that implements only java.sql.Connection. invoke
 * sends close to the connection manager of the pool's repository, which puts the raw connection
 * back in the named pool, and passes every other call to the raw connection.
 * InvocationTargetException is unwrapped, so callers see the driver's own exception.
 */
package com.brinera.hbr.db;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;

/**
 * This class will intercept the close() call to return the connections to the
 * Connection Pool.
 */
public class HBRDBConnectionProxy implements InvocationHandler {
	private Connection con = null;
	private final String CLOSE = "close";
	private String poolName = null;

	private HBRDBConnectionProxy(Connection con, String sPoolName) {
		this.con = con;
		poolName = sPoolName;
	}

	public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
		Object result = null;

		// Matching is by name only. Since the raw connection stays open after close, isClosed
		// still returns false, and a second close returns it again, which the pool's contains
		// check ignores.
		if (CLOSE.equals(m.getName())) {
			RepositoryManager.createRepository(poolName).getConnMgr().freeConnectionToPool(poolName, con);
		} else {
			try {
				result = m.invoke(con, args);
			} catch (java.lang.reflect.InvocationTargetException e) {
				throw e.getTargetException();
			}
		}
		return result;
	}

	/**
	 * Because the proxy implements only Connection, casting it to a driver-specific connection
	 * type fails.
	 */
	public static Connection getProxy(Connection con, String sPoolName) {
		HBRDBConnectionProxy ih = new HBRDBConnectionProxy(con, sPoolName);

		return (Connection) Proxy.newProxyInstance(con.getClass()
				.getClassLoader(), new Class[] { Connection.class }, ih);
	}

	/**
	 * equals, hashCode and toString called on the proxy go through invoke to the raw connection;
	 * these methods act only when handlers are compared directly.
	 */
	public String toString() {

		return con.getClass().getName() + Integer.toHexString(con.hashCode());
	}

	public String toString(Object o) {
		return o.getClass().getName() + Integer.toHexString(o.hashCode());
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof HBRDBConnectionProxy)) {
			return false;
		}

		HBRDBConnectionProxy ihObj = (HBRDBConnectionProxy) obj;

		return ((poolName.equals(ihObj.poolName)) && (con == ihObj.con));
	}

	/**
	 * A constant hash agrees with equals, since equal handlers always have equal hashes.
	 */
	public int hashCode() {
		return HBRDBConnectionProxy.class.hashCode();
	}

}
