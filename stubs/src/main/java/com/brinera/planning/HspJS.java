/* Stand-in for the planning application's Java API (com.brinera.planning): a small in-process replacement for this project's tests and runs. */
package com.brinera.planning;

/** The server side of one planning application. */
public class HspJS {
	private final HspAppInfo app;

	HspJS(HspAppInfo app) {
		this.app = app;
	}

	/** A property of the application's app line in the data file (e.g. OLAP_APPLICATION), or null. */
	public String getAppProperty(String key) {
		return app.props.getProperty(key);
	}
}
