/*
 * Command-line check of the database setup. It starts the server configuration, tests the admin
 * connection and stops after logging if that test fails. It then creates the repository for the
 * default pool, reads the rules with an empty filter and prints each one, and finally builds the
 * macros accessor.
 */
package com.brinera.hbr.db;

import com.brinera.hbr.beans.AdminBean;
import com.brinera.hbr.beans.CoreBean;
import com.brinera.hbr.beans.FilterBean;
import com.brinera.hbr.common.ConfigurationManager;
import com.brinera.hbr.common.HBRLogger;

public class HBRDBUtil {
	private static final HBRLogger logger = HBRLogger.getLogger(HBRDBUtil.class
			.getName());

	public static void main(String[] args) throws Throwable {

		ConfigurationManager.initServer(false);
		AdminBean ab = ConfigurationManager.getAdminBean();
		DBAdminManager adminMgr = new DBAdminManager();
		try {
			adminMgr.testConnection(ab);
		} catch (Exception e) {
			logger.warningStackExit("COMM006", null, "COMM001", e);
			return; // do not go further
		}
		String poolName = ConfigurationManager.getDefaultPoolName();
		try {
			// The repository for the pool is created before the accessors, which are given only
			// the pool name.
			RepositoryManager.createRepository(poolName);
			DBRules rulesAccessor = new DBRules(poolName);
			FilterBean fb = new FilterBean();
			CoreBean rules[] = rulesAccessor.getRules(fb);
			for (int i = 0; i < rules.length; i++)
				System.out.println("Rule =  " + rules[i]);

			DBMacros macAccessor = new DBMacros(poolName);
		} catch (Throwable e) {
			logger.logStackTrace(e);
			// Rethrown after logging, so a failure ends main with the exception.
			throw e;
		}
	}
}
