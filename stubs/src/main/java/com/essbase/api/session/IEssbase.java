/* Stand-in for the OLAP server's Java API (com.essbase.api): a small in-process replacement for this project's tests and runs. */
package com.essbase.api.session;

import com.essbase.api.base.EssException;
import com.essbase.api.datasource.IEssOlapServer;
import com.essbase.api.domain.IEssDomain;

/**
 * One API session: sign on to the domain (the servers of the stand-in's data file), sign off.
 */
public interface IEssbase {

    /** Creates sessions. */
    class Home {
        /** The version text is accepted as given. */
        public static IEssbase create(String version) throws EssException {
            if (version == null)
                throw new EssException("No API version given");
            return new EssSession();
        }
    }

    boolean isSignedOn() throws EssException;

    void signOff() throws EssException;

    /**
     * Checks user and password (or, with isToken, the token given in place of the password)
     * against the data file's users. The url and provider are not used.
     */
    IEssDomain signOn(String user, String password, boolean isToken, String url, String provider)
            throws EssException;

    /** As above, then returns the named server, connected. */
    IEssOlapServer signOn(String user, String password, boolean isToken, String url, String provider,
            String serverName) throws EssException;
}
