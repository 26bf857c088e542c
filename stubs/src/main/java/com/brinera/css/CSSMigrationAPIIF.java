/* Stand-in for the security directory service API (com.brinera.css): a small in-process replacement for this project's tests and runs. */
package com.brinera.css;

/** Checks stored identities against the directory. */
public interface CSSMigrationAPIIF {
    /** True when the directory records identities that changed. */
    boolean isMigrationRequired() throws CSSException;

    /**
     * Of the given identities (those in the directory's form, ending in USER or GROUP), reports the
     * ones that changed (updated entries) and the ones no longer there (deleted entries).
     */
    CSSSyncEntryIF validateIdentities(String[] identities) throws CSSException;
}
