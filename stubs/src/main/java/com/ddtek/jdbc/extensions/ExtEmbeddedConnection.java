/* Stand-in for a JDBC driver extension (com.ddtek.jdbc.extensions): the interface an embedded-licence
   connection would implement. No driver used here implements it, so the pool's unlock step is skipped. */
package com.ddtek.jdbc.extensions;

import java.sql.SQLException;

public interface ExtEmbeddedConnection {
    boolean unlock(String code) throws SQLException;
}
