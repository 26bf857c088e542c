/* Stand-in for the security directory service API (com.brinera.css): a small in-process replacement for this project's tests and runs. */
package com.brinera.css.common;

/** The users and groups provisioned in one application, with their roles. */
public interface CSSAppEntryIF {
    /** The application id, or null when the application is unknown. */
    String getAppId();

    CSSEntryIF[] getEntries();
}
