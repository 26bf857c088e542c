/* Stand-in for the OLAP administration server's list of OLAP servers (com.brinera.hbr.util.EasUtil): reads the servers of the OLAP stand-in's data file. */
package com.brinera.hbr.util;

import com.brinera.hbr.core.RuntimeInterface;
import com.essbase.api.base.EssException;
import com.essbase.api.domain.EssDomain;

/**
 * Loaded by name in server mode to list the top-level (server) names.
 */
public class EasUtil implements RuntimeInterface {
    public String[] getTopLevelNames() {
        try {
            return EssDomain.getServerNames();
        } catch (EssException e) {
            throw new IllegalStateException(e.getMessage());
        }
    }
}
