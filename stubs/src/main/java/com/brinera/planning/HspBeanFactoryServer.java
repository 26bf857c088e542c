/* Stand-in for the planning application's Java API (com.brinera.planning): a small in-process replacement for this project's tests and runs. */
package com.brinera.planning;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;

/**
 * The planning server's RMI side: a registry on 127.0.0.1 that serves this factory as
 * "HspBeanFactory"; the factory and its beans listen on the same port. Start it in a test with
 * start(port), or as a program: java com.brinera.planning.HspBeanFactoryServer [port] (default:
 * the system property "hbr.planning.rmiport", else 11333).
 */
public class HspBeanFactoryServer implements HyperionPlanningBeanFactory {

	private static final RMIServerSocketFactory LOOPBACK = new LoopbackSocketFactory();

	private static Registry registry;
	private static int port;
	/** Held so that the exported factory is not collected (the registry's stub is local, without a lease). */
	private static HspBeanFactoryServer factory;

	/**
	 * Creates the registry on 127.0.0.1:port and binds the factory. Sets java.rmi.server.hostname
	 * to 127.0.0.1 when it is not set, so the remote references point at the loopback address. A
	 * second call for the same port does nothing.
	 * 
	 * @throws IllegalStateException when already started on another port
	 */
	public static synchronized void start(int rmiPort) throws RemoteException {
		if (registry != null) {
			if (rmiPort != port)
				throw new IllegalStateException("Planning RMI registry already started on port " + port);
			return;
		}
		if (System.getProperty("java.rmi.server.hostname") == null)
			System.setProperty("java.rmi.server.hostname", "127.0.0.1");
		Registry r = LocateRegistry.createRegistry(rmiPort, null, LOOPBACK);
		port = rmiPort;
		factory = new HspBeanFactoryServer();
		r.rebind("HspBeanFactory", UnicastRemoteObject.exportObject(factory, rmiPort, null, LOOPBACK));
		registry = r;
	}

	public static void main(String[] args) throws RemoteException {
		int p = args.length > 0 ? Integer.parseInt(args[0]) : HspJSHomeImpl.getStaticHome().getCommonRMIPort();
		start(p);
		System.out.println("Planning stand-in: HspBeanFactory bound at 127.0.0.1:" + p);
	}

	public HspHBRBean createHspHBRBean() throws RemoteException {
		return (HspHBRBean) UnicastRemoteObject.exportObject(new HspHBRBeanImpl(), port, null, LOOPBACK);
	}

	/** Server sockets on 127.0.0.1 only; all instances are equal, so the exports share one port. */
	private static class LoopbackSocketFactory implements RMIServerSocketFactory {
		public ServerSocket createServerSocket(int p) throws IOException {
			return new ServerSocket(p, 0, InetAddress.getByName("127.0.0.1"));
		}

		public boolean equals(Object o) {
			return o instanceof LoopbackSocketFactory;
		}

		public int hashCode() {
			return LoopbackSocketFactory.class.hashCode();
		}
	}
}
