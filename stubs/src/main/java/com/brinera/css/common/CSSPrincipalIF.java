/* Stand-in for the security directory service API (com.brinera.css): a small in-process replacement for this project's tests and runs. */
package com.brinera.css.common;

/** The caller on whose behalf a request runs. */
public interface CSSPrincipalIF {
    String getName();

    String getIdentity();
}
