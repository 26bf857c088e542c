package com.brinera.hbr.db;

import com.brinera.hbr.common.ConfigurationManager;
import com.brinera.hbr.excp.ConfigurationException;
import com.brinera.hbr.excp.ConnectionException;
import com.brinera.hbr.excp.DatabaseException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

/**
 * This class opens the sql file ddl_comments.sql from the classpath
 * and executes each line in that file to add comments to the tables and
 * columns.
 * 
 */
public class DBAddDDLStatement {
	/**
	 * Located through ConfigurationManager.findURL. If it is absent, the method prints a message
	 * and returns without throwing.
	 */
	private final static String DDL_COMMENTS_FILE = "ddl_comments.sql";

	/**
	 * Executes the statements in ddl_comments.sql which comments the schema.
	 * 
	 * @throws IOException
	 *             - When an error occurs while reading the sql file.
	 */
	public static void addDdlComments(String PoolName, Properties prop)
			throws IOException, DatabaseException, SQLException,
			ConfigurationException, ConnectionException {

		// Get the DDL comments file
		URL ddlCommentsURL = ConfigurationManager.findURL(DDL_COMMENTS_FILE);
		if (null == ddlCommentsURL) {
			System.err.println("Unable to find '" + DDL_COMMENTS_FILE
					+ "' in the classpath");
			return;
		}
		System.out.println("DDL comments file name = " + DDL_COMMENTS_FILE);
		InputStream inputStream = ddlCommentsURL.openStream();
		// InputStreamReader without a charset decodes the file with the platform default encoding.
		BufferedReader ddl_br = new BufferedReader(
				new InputStreamReader(inputStream));
		try {
		// The repository and connection are obtained only after the file is found, so a missing
		// file opens no connection.
		Repository repo = DBUtil.getRepository(PoolName, prop);
		HBRDBConnectionHandler connMgr = repo.getConnMgr();
		String line = "";
		String sqlStr = "";

		// Get a connection
		Connection con = connMgr.getFreeConnectionFromPool(PoolName);
		Statement stmt = null;
		try {
		stmt = con.createStatement();

		// Let's run the syntax to create the Comments
		while ((line = ddl_br.readLine()) != null) {

			// If it is empty line, continue
			if ((line.length() > 0)) {
				// check if the line is a SQLTERM to terminate a statement
				if (line.equalsIgnoreCase(repo.getTerminatingString()) == false) {
					// Each non-empty line is sent as one complete statement. A statement spread
					// over several lines would be executed piece by piece. Lines equal to the
					// terminator only separate statements and are never executed.
					System.out.println("Executing statement = " + line);
					sqlStr = line;
					repo.executeUpdate(stmt, sqlStr);
				}
			}
		}

		} finally {
			try {
				if (stmt != null)
					stmt.close();
			} finally {
				connMgr.closeConnection(con);
			}
		}
		} finally {
		// Close the file
		ddl_br.close();
		}

	}

}
