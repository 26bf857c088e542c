/* Stand-in for the OLAP server's Java API (com.essbase.api): a small in-process replacement for this project's tests and runs. */
package com.essbase.api.session;

import com.essbase.api.base.EssException;
import com.essbase.api.datasource.IEssOlapServer;
import com.essbase.api.domain.EssDomain;
import com.essbase.api.domain.IEssDomain;

/**
 * IEssbase made by IEssbase.Home.create.
 */
class EssSession implements IEssbase {
    private EssDomain domain;

    public boolean isSignedOn() {
        return domain != null;
    }

    public void signOff() {
        domain = null;
    }

    public IEssDomain signOn(String user, String password, boolean isToken, String url, String provider)
            throws EssException {
        domain = EssDomain.signOn(user, password, isToken);
        return domain;
    }

    public IEssOlapServer signOn(String user, String password, boolean isToken, String url, String provider,
            String serverName) throws EssException {
        IEssOlapServer server = signOn(user, password, isToken, url, provider).getOlapServer(serverName);
        server.connect();
        return server;
    }
}
