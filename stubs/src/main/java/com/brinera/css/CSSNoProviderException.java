/* Stand-in for the security directory service API (com.brinera.css): a small in-process replacement for this project's tests and runs. */
package com.brinera.css;

/** No directory provider holds the entry. */
public class CSSNoProviderException extends CSSException {
    public CSSNoProviderException(String message) {
        super(message);
    }
}
