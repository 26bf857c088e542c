/* Stand-in for the product registry API (com.brinera.hit.registry): a small file-backed replacement for this project's builds and runs. */
package com.brinera.hit.registry;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;

/** A web application; property "url" is its address, "host" its machine (this machine when absent). */
public class LogicalWebAppComponent extends Component {
    LogicalWebAppComponent(String id, ComponentType type) {
        super(id, type);
    }

    public URL getUrl() {
        try {
            return new URL(getPropertyValue("url"));
        } catch (MalformedURLException e) {
            throw new IllegalStateException("Bad url of " + getId(), e);
        }
    }

    public InetAddress getHost() throws UnknownHostException {
        String host = getPropertyValue("host");
        return host == null ? InetAddress.getLocalHost() : InetAddress.getByName(host);
    }
}
