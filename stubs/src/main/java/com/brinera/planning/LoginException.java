/* Stand-in for the planning application's Java API (com.brinera.planning): a small in-process replacement for this project's tests and runs. */
package com.brinera.planning;

/** A failed login to a planning application. */
public class LoginException extends Exception {
	public LoginException(String message) {
		super(message);
	}
}
