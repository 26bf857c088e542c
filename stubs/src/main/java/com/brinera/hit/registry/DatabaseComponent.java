/* Stand-in for the product registry API (com.brinera.hit.registry): a small file-backed replacement for this project's builds and runs. */
package com.brinera.hit.registry;

/** A database connection: properties "jdbcUrl", "dbName", "userName", "password". */
public class DatabaseComponent extends Component {
    DatabaseComponent(String id, ComponentType type) {
        super(id, type);
    }

    public String getJdbcUrl() {
        return getPropertyValue("jdbcUrl");
    }

    public String getDbName() {
        return getPropertyValue("dbName");
    }

    public String getUserName() {
        return getPropertyValue("userName");
    }

    public String getPassword() {
        return getPropertyValue("password");
    }
}
