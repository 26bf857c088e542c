/* Stand-in for the planning application's Java API (com.brinera.planning): a small in-process replacement for this project's tests and runs. */
package com.brinera.planning;

import java.util.Properties;

/** An unchecked planning error: a message key, its arguments by name, and the cause. */
public class HspRuntimeException extends RuntimeException {
	public HspRuntimeException(String key, Properties args, Throwable cause) {
		super(args == null || args.isEmpty() ? key : key + " " + args, cause);
	}
}
