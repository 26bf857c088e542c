/* Stand-in for the product registry API (com.brinera.hit.registry): a small file-backed replacement for this project's builds and runs. */
package com.brinera.hit.registry;

import java.util.HashMap;
import java.util.Map;

public class ComponentType {
    private static final Map TYPES = new HashMap();

    public static final ComponentType ESSBASE_ADMINISTRATION_SERVICES_PRODUCT = new ComponentType("ESSBASE_ADMINISTRATION_SERVICES_PRODUCT");
    public static final ComponentType BUSINESS_RULES_PRODUCT = new ComponentType("BUSINESS_RULES_PRODUCT");
    public static final ComponentType ADMIN_SERVICES_WEB_APP = new ComponentType("ADMIN_SERVICES_WEB_APP");
    public static final ComponentType LOGICAL_WEB_APP = new ComponentType("LOGICAL_WEB_APP");
    public static final ComponentType PROVIDER_SERVICES_WEB_APP = new ComponentType("PROVIDER_SERVICES_WEB_APP");
    public static final ComponentType DATABASE_CONN = new ComponentType("DATABASE_CONN");
    public static final ComponentType DB_TYPE = new ComponentType("DB_TYPE");

    private final String name;

    private ComponentType(String name) {
        this.name = name;
        TYPES.put(name, this);
    }

    static ComponentType valueOf(String name) {
        return (ComponentType) TYPES.get(name);
    }

    public String toString() {
        return name;
    }
}
