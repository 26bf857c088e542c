/* Stand-in for the planning application's Java API (com.brinera.planning): a small in-process replacement for this project's tests and runs. */
package com.brinera.planning;

/** A login named an application that the planning server does not hold. */
public class InvalidApplicationException extends LoginException {
	public InvalidApplicationException(String appName) {
		super("Unknown planning application: " + appName);
	}
}
