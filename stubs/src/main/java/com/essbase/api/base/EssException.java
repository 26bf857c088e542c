/* Stand-in for the OLAP server's Java API (com.essbase.api): a small in-process replacement for this project's tests and runs. */
package com.essbase.api.base;

/**
 * The one checked error of the stand-in: bad sign-on, unknown object, bad query or script.
 */
public class EssException extends Exception {
    public EssException(String message) {
        super(message);
    }
}
