/* Stand-in for the product registry API (com.brinera.hit.registry): a small file-backed replacement for this project's builds and runs. */
package com.brinera.hit.registry;

/** A database type: properties "dbType" (a DBType name) and "jdbcDriver". */
public class DBTypeComponent extends Component {
    DBTypeComponent(String id, ComponentType type) {
        super(id, type);
    }

    public DBType getDbType() {
        return DBType.valueOf(getPropertyValue("dbType"));
    }

    public String getJDBCDriver() {
        return getPropertyValue("jdbcDriver");
    }
}
