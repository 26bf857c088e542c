/* Stand-in for the planning application's Java API (com.brinera.planning): a small in-process replacement for this project's tests and runs. */
package com.brinera.planning;

import java.rmi.Remote;
import java.rmi.RemoteException;

/** The planning server's bean factory, bound as "HspBeanFactory" in its RMI registry (see HspBeanFactoryServer). */
public interface HyperionPlanningBeanFactory extends Remote {
	/** A new, not yet logged-in bean. */
	HspHBRBean createHspHBRBean() throws RemoteException;
}
