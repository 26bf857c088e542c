/* Stand-in for the security directory service API (com.brinera.css): a small in-process replacement for this project's tests and runs. */
package com.brinera.css;

import com.brinera.css.impl.CSSDirectory;

import java.io.IOException;
import java.util.Map;

/**
 * The service handle, one per JVM. Its data come from the file named by the system property
 * "hbr.css.file" (default: the sample /hbr-css.txt on the classpath); see CSSDirectory for the
 * format.
 */
public class CSSSystem {
    private static CSSSystem instance;

    private final CSSDirectory directory;

    private CSSSystem(CSSDirectory directory) {
        this.directory = directory;
    }

    /** @throws IllegalStateException when the data file cannot be read */
    public static synchronized CSSSystem getInstance() {
        if (instance == null) {
            String path = System.getProperty("hbr.css.file");
            try {
                instance = new CSSSystem(CSSDirectory.load(path));
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read the directory data " + (path == null ? "/hbr-css.txt" : path)
                        + ": " + e.getMessage(), e);
            }
        }
        return instance;
    }

    /** The options and the second argument are not read. */
    public static CSSSystem getInstance(Map options, Object unused) throws CSSException {
        try {
            return getInstance();
        } catch (IllegalStateException e) {
            throw new CSSException(e.getMessage());
        }
    }

    public CSSAPIIF getCSSAPI() {
        return directory;
    }
}
