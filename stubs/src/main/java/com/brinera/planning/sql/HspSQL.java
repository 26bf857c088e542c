/* Stand-in for the planning application's Java API (com.brinera.planning.sql): a small in-process replacement for this project's tests and runs. */
package com.brinera.planning.sql;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Access to the planning system database (the one holding HSPSYS_HBR2CMGRMIGINFO). Settings are
 * the system properties "hbr.planning.db.url" (default jdbc:mysql://127.0.0.1:3306/hbr),
 * "hbr.planning.db.user" (default hbr) and "hbr.planning.db.password" (default empty).
 */
public class HspSQL {

	private String getUrl() {
		return System.getProperty("hbr.planning.db.url", "jdbc:mysql://127.0.0.1:3306/hbr");
	}

	/** A new JDBC connection to the system database. */
	public Connection getConnection() throws SQLException {
		return DriverManager.getConnection(getUrl(), System.getProperty("hbr.planning.db.user", "hbr"),
				System.getProperty("hbr.planning.db.password", ""));
	}

	/** Closes a connection got from getConnection. */
	public void releaseConnection(Connection con) {
		try {
			if (con != null)
				con.close();
		} catch (SQLException e) {
		}
	}

	/** "SQL", "ORA", "DB2" or "MYSQL", from the JDBC URL; otherwise its sub-protocol upper-cased. */
	public String getDatabaseType() {
		String sub = getUrl().substring(5);
		sub = sub.substring(0, Math.max(0, sub.indexOf(':'))).toLowerCase();
		if (sub.equals("sqlserver") || sub.equals("microsoft"))
			return "SQL";
		if (sub.equals("oracle"))
			return "ORA";
		if (sub.equals("db2"))
			return "DB2";
		if (sub.equals("mysql") || sub.equals("mariadb"))
			return "MYSQL";
		return sub.toUpperCase();
	}
}
