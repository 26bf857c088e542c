/* Stand-in for the product registry API (com.brinera.hit.registry): a small file-backed replacement for this project's builds and runs. */
package com.brinera.hit.registry;

public class DBType {
    public static final DBType ORACLE = new DBType("ORACLE");
    public static final DBType IBM_DB2 = new DBType("IBM_DB2");
    public static final DBType MS_SQL_SERVER = new DBType("MS_SQL_SERVER");
    public static final DBType MYSQL = new DBType("MYSQL");
    private static final DBType[] ALL = { ORACLE, IBM_DB2, MS_SQL_SERVER, MYSQL };

    private final String name;

    private DBType(String name) {
        this.name = name;
    }

    static DBType valueOf(String name) {
        for (int i = 0; i < ALL.length; i++)
            if (ALL[i].name.equals(name))
                return ALL[i];
        return null;
    }
}
