/* Stand-in for the product registry API (com.brinera.hit.registry): a small file-backed replacement for this project's builds and runs. */
package com.brinera.hit.registry;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/** A registry node: an id, a name, a type, its properties and its children. */
public class Component {
    final String id;
    final ComponentType type;
    final Properties props = new Properties();
    final List children = new ArrayList();

    Component(String id, ComponentType type) {
        this.id = id;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return props.getProperty("name", id);
    }

    public String getPropertyValue(String name) {
        return props.getProperty(name);
    }

    public void setPropertyValue(String name, String value) {
        if (value == null)
            props.remove(name);
        else
            props.setProperty(name, value);
    }

    public List getChildren(ComponentType childType) {
        List result = new ArrayList();
        for (int i = 0; i < children.size(); i++) {
            Component c = (Component) children.get(i);
            if (c.type == childType)
                result.add(c);
        }
        return result;
    }
}
