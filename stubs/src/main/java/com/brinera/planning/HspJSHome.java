/* Stand-in for the planning application's Java API (com.brinera.planning): a small in-process replacement for this project's tests and runs. */
package com.brinera.planning;

/** The planning server's home: the applications it holds. */
public interface HspJSHome {
	/** The application's entry (an HspAppInfo), or null when the server holds no such application. */
	Object getApplicationEntry(String appName);

	/** The cluster that serves the application, or null for an unknown application. */
	String getClusterByAppName(String appName);
}
