/* Stand-in for the security directory service API (com.brinera.css): a small in-process replacement for this project's tests and runs. */
package com.brinera.css;

import java.util.List;

/** Outcome of a validation: changed and removed identities. */
public interface CSSSyncEntryIF {
    /** @return list of com.brinera.css.sync.impl.CSSUpdatedEntry */
    List getUpdatedEntries();

    /** @return list of com.brinera.css.sync.impl.CSSDeletedEntry */
    List getDeletedEntries();
}
