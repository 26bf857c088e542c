/* Stand-in for the planning application's Java API (com.brinera.planning): a small in-process replacement for this project's tests and runs. */
package com.brinera.planning;

/** Run-time prompt helpers of the planning application. */
public class HspRTPUtils {
	/** The planning server instance that serves the application, or null for an unknown application. */
	public static String getInstanceByAppName(String appName) {
		HspJSHomeImpl home = HspJSHomeImpl.getStaticHome();
		return home.getApplicationEntry(appName) == null ? null : home.getHBRPlanningServer();
	}
}
