/* Stand-in for the security directory service API (com.brinera.css): a small in-process replacement for this project's tests and runs. */
package com.brinera.css;

/** Failure reported by the directory service. */
public class CSSException extends Exception {
    CSSException() {
    }

    public CSSException(String message) {
        super(message);
    }
}
