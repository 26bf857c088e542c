/* Stand-in for the security directory service API (com.brinera.css): a small in-process replacement for this project's tests and runs. */
package com.brinera.css;

/** The caller may not do this. */
public class CSSAuthorizationException extends CSSException {
}
