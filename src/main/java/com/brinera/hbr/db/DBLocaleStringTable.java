package com.brinera.hbr.db;

import com.brinera.hbr.cache.impl.LocaleStringCache;
import com.brinera.hbr.common.ConfigurationManager;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.excp.ConfigurationException;
import com.brinera.hbr.excp.ConnectionException;
import com.brinera.hbr.excp.DataException;
import com.brinera.hbr.excp.DatabaseException;
import com.brinera.hbr.excp.ExceptionSeverity;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

/**
 * This class handles persistence for the HBRLocaleString table
 */
public class DBLocaleStringTable extends DBTable {

	static final long serialVersionUID = -1549011325193331536L;
	private static final HBRLogger logger = HBRLogger
			.getLogger(DBLocaleStringTable.class);

	/**
	 * default constructor
	 * 
	 * @throws ConfigurationException
	 */
	public DBLocaleStringTable() throws ConfigurationException {

		this(ConfigurationManager.getDefaultPoolName());
	}

	/**
	 * constructor
	 * 
	 * @param poolName
	 * @throws ConfigurationException
	 */
	public DBLocaleStringTable(String poolName) throws ConfigurationException {

		super(poolName);
		// The read methods below go to this cache instead of the database whenever it is enabled
		// for the pool.
		addCache(LocaleStringCache.getCache(poolName));
	}

	/**
	 * return an HBRLocaleString array for the given string id; all rows
	 * when id is not positive
	 * 
	 * @param id
	 *            The string id to search for
	 * @return An array of locale strings
	 */
	public DBLocaleString[] getLocaleStrings(int id) throws ConnectionException,
			DatabaseException, ConfigurationException {
		logger.entering();
		try {
			ArrayList strings = new ArrayList();

			Connection conn;
			Statement stmt;
			ResultSet rs;
			int i;
			LocaleStringCache cache = (LocaleStringCache) getCache();
			// if cache is enabled, check cache first
			if (cache != null && cache.isEnabled(poolName)) {
				cache.getLocaleStrings(id, strings);
			} else {
				conn = connMgr.getFreeConnectionFromPool(poolName);
				// setup select
				Sql sql = null;
				// An id of zero or less leaves sql null, and every row is selected.
				if (id > 0) {
					sql = new Sql(1000);
					sql.append(" where ");
					sql.appendEqual(DBLocaleString.StringIDColumn, id);
				}

				stmt = null;
				try {
					stmt = conn.createStatement();
					rs = repo.select(stmt, DBLocaleString.tableName,
							DBLocaleString.Columns, sql);
					while (rs.next()) {
						i = 1;
						DBLocaleString s = new DBLocaleString(poolName);
						s.readDB(rs, i);
						strings.add(s);
					}
				} catch (Exception e) {
					throw new DatabaseException("DB035", repo.getLastSql(),
							ExceptionSeverity.WARNING, e, logger.getLogger());
				} finally {
					// A failure to close the statement is only logged, so the connection is still
					// returned to the pool.
					try {
						logger.logInfoMsg("Trying to close statement in getLocaleStrings ");
						stmt.close();
					} catch (Exception exe) {
						logger.logInfoMsg("Exception closing statement in getLocaleStrings");
					}
					connMgr.closeConnection(conn);
				}
			}

			return (DBLocaleString[]) strings.toArray(new DBLocaleString[0]);
		} finally {
			logger.exiting();
		}
	}

	/**
	 * return an HBRLocaleString if one is found which matches id and locale
	 * 
	 * @param id
	 * @param lc
	 */
	public DBLocaleString getLocaleString(int id, String lc)
			throws ConnectionException, DatabaseException,
			ConfigurationException {
		logger.entering();
		try {
			Connection conn;
			Statement stmt;
			ResultSet rs;
			int i;

			// if cache is enabled, check cache first
			LocaleStringCache cache = (LocaleStringCache) getCache();
			// On a cache miss there is no database fallback. The method throws a DatabaseException
			// that wraps DB046 with the id and locale.
			if (cache != null && cache.isEnabled(poolName)) {
				DBLocaleString localeString = cache.getLocaleString(id, lc);
				if (localeString != null)
					return localeString;
				else
					throw new DatabaseException("DB035", cache.getName(),
							ExceptionSeverity.WARNING, new DataException(
									"DB046", new Object[] { new Integer(id),
											lc }));
			} else {

				conn = connMgr.getFreeConnectionFromPool(poolName);

				// setup select
				Sql sql = new Sql(1000);
				sql.append(" where ");
				sql.appendEqual(DBLocaleString.StringIDColumn, id);
				sql.append(" and ");
				sql.appendEqual(DBLocaleString.LocaleColumn, lc,
						false);

				stmt = null;
				DBLocaleString s = new DBLocaleString(poolName);
				try {
					try {
						stmt = conn.createStatement();
						rs = repo.select(stmt, DBLocaleString.tableName,
								DBLocaleString.Columns, sql);
						if (rs.next()) {
							i = 1;
							s.readDB(rs, i);
						} else {
							// This is caught by the catch below and rethrown as a
							// DatabaseException, so callers never see a bare DataException.
							throw new DataException("DB046", new Object[] {
									new Integer(id), lc });
						}
					} finally {
						// Closes the statement and connection before the outer catch wraps any
						// error.
						if (stmt != null)
							stmt.close();
						connMgr.closeConnection(conn);
					}
				} catch (Exception e) {
					throw new DatabaseException("DB035", repo.getLastSql(),
							ExceptionSeverity.WARNING, e, logger.getLogger());
				}
				return s;
			}
		} finally {
			logger.exiting();
		}

	}

	/**
	 * return an HBRLocaleString if one is found which matches locale and text
	 * 
	 * @param lc
	 * @param text
	 * @throws DataException
	 */
	public DBLocaleString getLocaleString(String lc, String text)
			throws ConnectionException, DatabaseException,
			ConfigurationException, DataException {
		logger.entering();
		DBLocaleString result = null;
		LocaleStringCache cache = null;
		String sqlError = "";
		try {
			cache = (LocaleStringCache) getCache();
			if (cache != null && cache.isEnabled(poolName)) {
				// On this path the cache decides what a miss returns or throws.
				return cache.getLocaleString(lc, text);
			}
			Connection conn;
			Statement stmt;
			ResultSet rs;
			int i;
			conn = connMgr.getFreeConnectionFromPool(poolName);
			// setup select
			Sql sql = new Sql(1000);
			sql.append(" where ");
			sql.appendEqual(DBLocaleString.ValueColumn, text, false);
			sql.append(" and ");
			sql.appendEqual(DBLocaleString.LocaleColumn, lc, false);

			DBLocaleString s = new DBLocaleString(poolName);
			stmt = null;
			try {
				stmt = conn.createStatement();
				rs = repo.select(stmt, DBLocaleString.tableName,
						DBLocaleString.Columns, sql);
				if (rs.next()) {
					i = 1;
					s.readDB(rs, i);
				} else {
					// not found
					logger.warningExit("DB084", new Object[] { text, lc });
					// The catch below wraps this in a DatabaseException DB035. addLocaleString
					// relies on any exception here to start an insert.
					throw new DataException("DB084", new Object[] { text, lc });
				}
			} finally {
				if (stmt != null)
					stmt.close();
				connMgr.closeConnection(conn);
			}
			result = s;
		} catch (Exception e) {
			// the last sql is reported only when the cache is disabled
			cache = (LocaleStringCache) getCache();
			if (cache == null || !cache.isEnabled(poolName)) {
				sqlError = repo.getLastSql();
				logger.warningExit("DB035", new Object[] { sqlError });
			}
			throw new DatabaseException("DB035", new Object[] { sqlError },
					ExceptionSeverity.WARNING, e);
		} finally {
			logger.exiting();
		}
		// Reached only after a row was read from the database.
		return result;
	}

	/**
	 * returns the matching locale string, adding it when it does not exist
	 * 
	 * @param lc
	 * @param text
	 * @return the existing or newly added locale string
	 * @throws ConfigurationException
	 * @throws DatabaseException
	 * @throws ConnectionException
	 */
	public DBLocaleString addLocaleString(String lc, String text)
			throws ConfigurationException, ConnectionException, DataException,
			DatabaseException {
		logger.entering();
		DBLocaleString s = null;
		try {

			// If a matching locale and text already exists, it is returned and nothing is
			// inserted.
			s = getLocaleString(lc, text);

			return s;
		} catch (Exception e) {
			try {
				Connection conn = connMgr.getFreeConnectionFromPool(poolName);
				if (!repo.supportsProcedure()) {
					// if procedures are not supported
					PreparedStatement ps = null;
					try {
						ps = repo.prepareInsert(conn, DBLocaleString.tableName,
								DBLocaleString.UpdateColumns);
						s = new DBLocaleString(poolName, lc, text);
						// This executes the insert with Locale and Value as parameters 1 and 2.
						s.updateDB(ps, 1);
						// read back the string id of the row just added by its locale and text,
						// since another insert may already hold the table's highest id
						PreparedStatement idQuery = conn.prepareStatement("select max("
								+ DBLocaleString.StringIDColumn + ") from "
								+ DBLocaleString.tableName + " where "
								+ DBLocaleString.LocaleColumn + " = ? and "
								+ DBLocaleString.ValueColumn + " = ?");
						try {
							idQuery.setString(1, lc);
							idQuery.setString(2, text);
							ResultSet rs = idQuery.executeQuery();
							rs.next();
							s.setStringID(rs.getInt(1));
						} finally {
							idQuery.close();
						}
					} finally {
						if (ps != null)
							ps.close();
						connMgr.closeConnection(conn);
					}
				} else {
					// procedures are supported
					CallableStatement cs = null;
					try {
						cs = repo.prepareProcedure(conn, DBLocaleString.procName,
								DBLocaleString.Columns);
						s = new DBLocaleString(poolName, lc, text);
						// Parameter 1 returns the new StringID and must be registered before
						// updateDB executes the call. Locale and Value then bind to parameters 2
						// and 3.
						cs.registerOutParameter(1, java.sql.Types.INTEGER);
						s.updateDB(cs, 2);
						s.setStringID(cs.getInt(1));
					} finally {
						if (cs != null)
							cs.close();
						connMgr.closeConnection(conn);
					}
				}
				// The cache learns of the row only after the insert and id lookup succeed.
				if (s != null) {
					LocaleStringCache cache = (LocaleStringCache) getCache();
					if (cache != null && cache.isEnabled(poolName))
						cache.localeStringAdded(s);
				}
			} catch (SQLException exe) {
				logger.warningStackExit("DB035",
						new Object[] { repo.getLastSql() }, "COMM001", exe);
				throw new DatabaseException("DB035",
						new Object[] { repo.getLastSql() },
						ExceptionSeverity.WARNING, exe);

			} finally {
				logger.exiting();
			}
			return s;
		}

	}

	/**
	 * delete the row that matches id and lc
	 * 
	 * @param id
	 * @param lc
	 * @throws DatabaseException
	 * @throws ConnectionException
	 */
	public void deleteLocaleString(int id, String lc)
			throws ConnectionException, DatabaseException {
		logger.entering();
		// setup where clause
		Sql sql = new Sql(1000);
		sql.append(" where ");
		sql.appendEqual(DBLocaleString.StringIDColumn, id);
		sql.append(" and ");
		sql.appendEqual(DBLocaleString.LocaleColumn, lc, false);

		Connection conn = connMgr.getFreeConnectionFromPool(poolName);

		try {
			try {
				int count = repo.delete(conn, DBLocaleString.tableName, sql);
				// The cache is told only when a row was actually deleted, so deleting a missing
				// pair leaves the cache untouched.
				if (count != 0) {
					LocaleStringCache cache = (LocaleStringCache) getCache();
					if (cache != null && cache.isEnabled(poolName))
						cache.localeStrinDeleted(id, lc);
				}
			} finally {
				connMgr.closeConnection(conn);
			}
		} catch (Exception e) {
			logger.warningStackExit("DB035",
					new Object[] { repo.getLastSql() }, "COMM001", e);
			throw new DatabaseException("DB035",
					new Object[] { repo.getLastSql() },
					ExceptionSeverity.WARNING, e);

		} finally {
			logger.exiting();
		}
	}

	@Override
	public String getTableName() {
		return DBLocaleString.tableName;
	}
}
