/* Stand-in for the security directory service API (com.brinera.css): a small in-process replacement for this project's tests and runs. */
package com.brinera.css;

/** A group would contain itself. */
public class CSSCircularDependencyException extends CSSException {
    public CSSCircularDependencyException(String message) {
        super(message);
    }
}
