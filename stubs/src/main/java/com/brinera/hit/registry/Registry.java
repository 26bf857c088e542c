/* Stand-in for the product registry API (com.brinera.hit.registry): a small file-backed replacement for this project's builds and runs. */
package com.brinera.hit.registry;

import com.brinera.hit.registry.exceptions.RegistryException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * The registry, kept in a properties file named by the system property "hbr.registry.file"
 * (default: registry.properties under HBR_HOME, else in the working folder). Until that file
 * exists the sample /hbr-registry.properties on the classpath is read. Lines:
 * id.type=&lt;ComponentType&gt;, id.parent=&lt;id&gt;, id.p.&lt;property&gt;=&lt;value&gt;.
 */
public class Registry {
    private static Registry instance;

    private final File file;
    private final Map components = new TreeMap();

    private Registry(File file) throws IOException {
        this.file = file;
        Properties p = new Properties();
        InputStream in = file.exists() ? new FileInputStream(file) : Registry.class.getResourceAsStream("/hbr-registry.properties");
        if (in != null) {
            try {
                p.load(in);
            } finally {
                in.close();
            }
        }
        for (Iterator it = new TreeMap(p).keySet().iterator(); it.hasNext();) {
            String key = (String) it.next();
            if (key.endsWith(".type")) {
                String id = key.substring(0, key.length() - 5);
                ComponentType type = ComponentType.valueOf(p.getProperty(key));
                Component c;
                if (type == ComponentType.LOGICAL_WEB_APP || type == ComponentType.ADMIN_SERVICES_WEB_APP || type == ComponentType.PROVIDER_SERVICES_WEB_APP)
                    c = new LogicalWebAppComponent(id, type);
                else if (type == ComponentType.DATABASE_CONN)
                    c = new DatabaseComponent(id, type);
                else if (type == ComponentType.DB_TYPE)
                    c = new DBTypeComponent(id, type);
                else
                    c = new Component(id, type);
                components.put(id, c);
            }
        }
        for (Iterator it = new TreeMap(p).keySet().iterator(); it.hasNext();) {
            String key = (String) it.next();
            int dot = key.indexOf('.');
            Component c = (Component) components.get(key.substring(0, dot));
            if (c == null)
                continue;
            if (key.startsWith(c.id + ".p."))
                c.props.setProperty(key.substring(c.id.length() + 3), p.getProperty(key));
            else if (key.equals(c.id + ".parent") && components.get(p.getProperty(key)) != null)
                ((Component) components.get(p.getProperty(key))).children.add(c);
        }
    }

    public static synchronized Registry getInstance() throws RegistryException {
        if (instance == null) {
            String name = System.getProperty("hbr.registry.file");
            if (name == null) {
                String home = System.getProperty("HBR_HOME");
                name = home == null ? "registry.properties" : new File(home, "registry.properties").getPath();
            }
            try {
                instance = new Registry(new File(name));
            } catch (IOException e) {
                throw new RegistryException("Cannot read the registry " + name, e);
            }
        }
        return instance;
    }

    public Component getComponentById(String id) {
        return id == null ? null : (Component) components.get(id);
    }

    public List lookupComponents(ComponentType type) {
        List result = new ArrayList();
        for (Iterator it = components.values().iterator(); it.hasNext();) {
            Component c = (Component) it.next();
            if (c.type == type)
                result.add(c);
        }
        return result;
    }

    public Component lookupComponent(ComponentType type) {
        List list = lookupComponents(type);
        return list.isEmpty() ? null : (Component) list.get(0);
    }

    public List getWebApplications(ComponentType type) {
        return lookupComponents(type);
    }

    /** Writes the whole registry to its file, so that the next run reads what this one stored. */
    public synchronized void storeComponent(Component component) {
        Properties p = new Properties();
        for (Iterator it = components.values().iterator(); it.hasNext();) {
            Component c = (Component) it.next();
            p.setProperty(c.id + ".type", c.type.toString());
            for (Iterator ch = c.children.iterator(); ch.hasNext();)
                p.setProperty(((Component) ch.next()).id + ".parent", c.id);
            for (Iterator k = c.props.keySet().iterator(); k.hasNext();) {
                String name = (String) k.next();
                p.setProperty(c.id + ".p." + name, c.props.getProperty(name));
            }
        }
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                p.store(out, "registry");
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new RuntimeException("Cannot write the registry " + file, e);
        }
    }
}
