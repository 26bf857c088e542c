/* Stand-in for the security directory service API (com.brinera.css): a small in-process replacement for this project's tests and runs. */
package com.brinera.css;

/** An entry with the same name or identity already exists. */
public class CSSEntityAlreadyExistsException extends CSSException {
    public CSSEntityAlreadyExistsException(String message) {
        super(message);
    }
}
