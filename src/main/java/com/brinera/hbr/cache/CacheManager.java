/*
 * Keeps the in-memory caches of several servers consistent through a shared HBRCacheEvents table.
 * Caches register per pool under upper-cased names. Changes passed to the fireObject methods are
 * queued to a background writer thread, which inserts rows tagged with this server's ID. The
 * manager itself is a thread started once the first cache reports it has loaded. It then wakes
 * every refresh interval, reads rows newer than the last time seen, skips its own rows, notifies
 * listeners and the matching cache, and purges old rows. init must run before the other static
 * methods, because most of them lock or read the single manager instance.
 */
package com.brinera.hbr.cache;

import com.brinera.hbr.cache.event.CacheChangeEvent;
import com.brinera.hbr.cache.event.CacheChangeEventNotifier;
import com.brinera.hbr.common.ConfigurationManager;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.common.Util;
import com.brinera.hbr.db.Repository;
import com.brinera.hbr.db.RepositoryManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Random;

/**
 * Runs as the polling thread; the single instance is held in manager, and the static methods reach
 * its instance fields through it.
 */
public class CacheManager extends Thread
{
	private static final HBRLogger logger=HBRLogger.getLogger(CacheManager.class.getName());
	/**
	 * Multiplier for the purge window: rows at least this many refresh intervals older than the
	 * estimated database time are deleted, e.g. 2 × 10000 ms keeps the last 20 seconds.
	 */
	private static  final int REFRESH_CYCLES = 2;

	/**
	 * Maps pool name to a Hashtable of upper-cased cache name to GenericCache; every access locks
	 * manager.
	 */
	private Hashtable   caches = new Hashtable();
	private CacheChangeEventNotifier notifier = new CacheChangeEventNotifier();
	/**
	 * Newest event time seen, or the database time at start; it bounds the next select and anchors
	 * the purge cutoff. Only setLastUpdateTime moves it, and only forward.
	 */
	private Timestamp	lastUpdateDate = null;
	/**
	 * Enabled flag, and also the condition of the polling loop, so setting it false lets run end
	 * after its current sleep.
	 */
	private boolean 	status = true;
	/**
	 * Set once polling has started, so cacheLoaded starts the threads for the first loaded cache
	 * only; run clears it when its loop ends.
	 */
	private boolean 	running = false;
	/**
	 * While true, cacheLoaded starts nothing, the fireObject methods refuse events and getPoolName
	 * returns null; the polling loop itself does not check it.
	 */
	private boolean 	offline = false;
 
	/**
	 * Polling interval in milliseconds, set by init.
	 */
	private static long refreshTime;
	private static CacheManager 	manager;
	/**
	 * Pool used for event-table connections, filled in lazily by getConnection or
	 * releaseConnection; invalidateCache also uses it to pick the caches to invalidate.
	 */
	private static String 	poolName = null;
	private static Repository	repository = null;
	/**
	 * Cached select text; stays null until a statement with the ActionTime parameter has been
	 * built.
	 */
	private static String 		selectSQL = null;
	private static String 		insertSQL= null;
	private static String 		deleteSQL = "delete from HBRCacheEvents where ActionTime <= ?";

	/**
	 * Identity written to the Source column of each inserted row and compared by isSameMachine to
	 * skip this server's own events.
	 */
	private static String serverID = "";
	/**
	 * Local clock reading taken whenever lastUpdateDate moves, so elapsed local time can be added
	 * to estimate the current database time; -1 until then.
	 */
	private static long	sysTime = -1;
	private static InsertEventThread 	insThread = null;
	/**
	 * -1 asks getDataColumnType to read the Data column's JDBC type on the first connection; any
	 * value other than Types.CLOB makes writeBytes bind plain bytes.
	 */
	private static int colType = -2; // Not checked yet.
	/**
	 * In collision mode, the number of rows read that carry exactly lastUpdateDate; -1 means no
	 * count yet, which skips the recount on the next poll.
	 */
	private static int lastMsgCount = -1;
	/**
	 * Chosen at init from HBR_CACHE_CHECKFORCOLLISSION; switches reading to getCollissionEvents
	 * and the select operator from > to >=.
	 */
	private static boolean adjustForCollission = false;

	//Call init if local server( single server) is used.
	static 
	{
		// With this system property the manager is created at class load. Otherwise init() or
		// init(boolean) must run before any method that synchronizes on manager, which is null
		// until then.
		if (Boolean.getBoolean("HBR_LOCAL_SERVER"))
		{
			// Makes getDataColumnType query the table's metadata; without it colType stays -2 and
			// data is always bound as bytes.
			colType = -1; // Local Server, colType not set, check db
			init(true);
		}
	}
	
	/**
	 * Sets the running flag of the CacheManager
	 */
	public static void setRunning(boolean run)
	{
		// Does nothing before init has created the manager.
		if(manager != null)
		{
			manager.running = run;
		}
	}
	
	/**
	 *	Initializes the cachemanager
	 */
	public static void init(boolean daemon)
	{
		// Each call replaces manager with a new instance, so caches, listeners and flags held by
		// an earlier instance are no longer reached through the static methods.
		refreshTime = 10*1000l; // default is 10 seconds
		
		manager = new CacheManager(daemon);
		
		/*If you need to turn off caching all together, set HBR_CACHE=disabled */
		Properties serverConfigProps = ConfigurationManager.getServerConfigProps();
		// Each setting comes from the server configuration first and falls back to the system
		// property only when that value is empty.
		String str = serverConfigProps.getProperty("HBR_CACHE", "");
		if ( (str == null) || (str.length() == 0) )
		{
			// Try system Properites
			str = System.getProperty("HBR_CACHE");
		}
		if (str != null) 
		{
			// Only the word disabled, in any case, turns caching off; any other value leaves it
			// on.
			if (str.equalsIgnoreCase("disabled")) 
			{
				manager.status = false;
			}
		}

		/* Option to set cache refresh rate */
		str = serverConfigProps.getProperty("HBR_CACHE_REFRESHRATE", "");
		if ( (str == null) || (str.length() == 0) )
		{
			// Try system Properites
			str = System.getProperty("HBR_CACHE_REFRESHRATE");
		}
		if ( (str != null) && ( str.length() > 0) ) 
		{
			try{
				long rtime = Long.parseLong(str);
				// Values of 1000 ms or less, and text that does not parse, keep the 10 second
				// default; e.g. 500 is ignored, while 30000 gives a 30 second interval.
				if (rtime > 1000)
				{
					refreshTime = rtime; // refreshtime must be greater than 1 second
				}
			}catch (Throwable t) {
			}
		}

		// The random prefix keeps two managers on the same host apart. The host name is appended
		// and the whole ID is cut to 50 characters; if the host name cannot be resolved, the ID is
		// only the random number.
		serverID = "" + (new Random()).nextLong(); //Start with this random number
		try 
		{
			serverID += InetAddress.getLocalHost().getHostName();  
			if (serverID.length() > 50) 
			{
				serverID = serverID.substring(0,50);
		    }
		} catch (UnknownHostException e) 
		{
			// refuse to worry here... this just should never happen.
		}

		/*
		  * Option to adjust for transaction collissions.
		 */
		str = serverConfigProps.getProperty("HBR_CACHE_CHECKFORCOLLISSION", "");
		// Unlike the other settings this one has no system property fallback; only true, in any
		// case, turns it on.
		if ( (str != null) && ( str.length() > 0) ) 
		{
			try{
				adjustForCollission = str.equalsIgnoreCase("true");
			}catch (Throwable t) {
			}
		}
	}

	/**
	 * As a daemon, the polling thread does not keep the JVM alive; cacheLoaded gives the writer
	 * thread the same daemon setting.
	 */
	private CacheManager(boolean daemon)
	{
		super();
		if(daemon)
			setDaemon(true);
	}
	
	/**
	 *	Module/Cache Class must call this to register with Cache Manager
	 */
	public static synchronized void addCache(GenericCache cache)
	{
		logger.entering();
		synchronized(manager)
		{
			String poolName = cache.getPoolName();
			Hashtable cTable = (Hashtable)manager.caches.get(poolName);
			if (cTable == null) 
			{
				cTable = new Hashtable();
				manager.caches.put(poolName, cTable);
			}

			String key = cache.getName().toUpperCase();
			if ( cTable.get(key) == null) 
			{
				cTable.put(key, cache);
			}
		}
		logger.exiting();
	}
	/**
	 * Find out if Cache Manager loaded any cache for poolname given
	 * @param poolName
	 * @return true if found, false if not
	 */
	public static boolean existsCacheForPool(String poolName)
	{
		// True only when the pool's table holds at least one cache; after removeCaches, the empty
		// table left behind yields false.
		logger.entering();
		try{
		synchronized(manager)
		{
			Hashtable cTable = (Hashtable)manager.caches.get(poolName);
			return (cTable == null || cTable.isEmpty()) ? false:true;
	        }
		}finally{
		logger.exiting();
	        }
	}
	/**
		Removes all cachced for the given pool

	 	@parm poolName DB pool name
	*/
	public static synchronized void removeCaches(String poolName)
	{
		// Empties the pool's table but keeps it in caches, so a later addCache reuses it.
		synchronized(manager)
		{
			Hashtable cTable = (Hashtable)manager.caches.get(poolName);
			if (cTable != null) 
			{
				cTable.clear();
			}
	        }
	}
	/**
		Once the cache is loaded start running.
	*/
	static void cacheLoaded(GenericCache cache)
	{
		// Only the first call made while online and not running starts anything; later calls do
		// nothing.
		synchronized(manager)
		{
			if ( ! isOffline() && ! manager.running)
			{
				// Seeding lastUpdateDate with the database time first means the first poll reads
				// only events written from now on, not the rows already in the table.
				manager.setDBTime();
				manager.running = true;
				manager.start();
				// The writer thread is created once and never replaced, so the fireObject methods
				// return false until a cache has loaded.
				if (insThread == null)
				{
					insThread = new InsertEventThread();
					insThread.setDaemon(manager.isDaemon());
					insThread.start();
				}
			}
		}
	}
	/**
	 *	Module/Cache Class must call this to de-register with Cache Manager
	 */
	public static synchronized void removeCache(GenericCache cache)
	{
		// Uses the same upper-cased key as addCache, so removal matches whatever the case of the
		// name.
		synchronized(manager)
		{
			Hashtable cTable = (Hashtable)manager.caches.get(cache.getPoolName());
			if (cTable != null) 
			{
				cTable.remove( cache.getName().toUpperCase());
			}
		}
	}
	
	/**
		Remove cache form manager giving cache name and pool name

	 	@parm poolName DB pool name
		@parm cacheName cache name
	*/
	public static synchronized void removeCache(String poolName, String cacheName)
	{
		synchronized(manager)
		{
			Hashtable cTable = (Hashtable)manager.caches.get(poolName);
			if (cTable != null) 
			{
				cTable.remove(cacheName.toUpperCase());
			}
		}
	}
	
	/**
	 * Returns a CacheChangeEventNotifier. Use this to add listeners to be 
	 * notified of cache changes (being performed by other servers).
	 */
	public static CacheChangeEventNotifier getNotifier()
	{
		// Listeners added here receive every event read from the table, including ones with no
		// cache name, before any cache is updated.
		return manager.notifier;
	}

	/**
	 *	Read New Events from Database
	 */
	private CacheChangeEvent[] getNewEvents()
	{
		// Returns null when no connection is available, when the driver gives no result set, when
		// reading fails or when no usable foreign rows were found; otherwise it returns one event
		// per usable row, oldest first.
		logger.entering();
		PreparedStatement pstmt = null;
		Connection conn = null;
		ResultSet rs = null;
		CacheChangeEvent[] events = null;
		String selectSQL = getSelectSQL();
		try
		{
			conn = getConnection();
			if (conn == null) 
			{
				logger.logInfoMsg("Failed to get connection");
				return events;
			}
			// Database time taken before the query; getEvents uses it to move lastUpdateDate
			// forward when nothing new was found.
			Timestamp currTime = repository.getCurrentTimestamp(conn);
			pstmt = conn.prepareStatement(selectSQL);
			// On the very first read the select has no placeholder, so no parameter is bound.
			if(lastUpdateDate != null)
				pstmt.setTimestamp(1, lastUpdateDate);
			pstmt.execute();
			rs = pstmt.getResultSet();
			if(rs == null)
			{
				deleteOldEvents(conn);
				return null;
			}
			
			ArrayList msgArray = new ArrayList(); 
			if (adjustForCollission) 
			{
				getCollissionEvents(rs, msgArray);
			} else {
				getEvents(rs, msgArray, currTime);
			}
			if(msgArray.size() > 0)
			{
				events = new CacheChangeEvent[msgArray.size()];
				msgArray.toArray(events);
			}
			// Purging after reading lets the cutoff use the lastUpdateDate just advanced by the
			// rows read.
			deleteOldEvents(conn);
			if(logger.isDebugEnabled())
			if(lastUpdateDate != null)
				logger.debug("Found:("+lastUpdateDate.getTime()+") Messages:"+msgArray.size());
		}catch(Throwable e)
		{
			logger.logStackTrace(e);
			return null;
		}
		finally
		{
			closeResultSet(rs, pstmt, conn);
			logger.exiting();
		}
		return events;
	}
	
	/**
	 * Collision mode selects ActionTime >= lastUpdateDate, so rows already seen at that exact time
	 * come back; they are recounted to detect a write that landed at the same time after the last
	 * poll.
	 */
	private void getCollissionEvents(ResultSet rs, ArrayList events) throws SQLException
	{
		String machineID = null;
		boolean readFirst = true; // In case this is first time reading
		boolean done = false; // No more rows to process
								
		// The recount runs only when a previous poll left a count; on the first poll every row is
		// treated as new.
		if ( (lastUpdateDate != null) && ( lastMsgCount >= 0) ) 
		{
			int count = 0;
			// Skips and counts the leading rows stamped exactly lastUpdateDate. The loop ends
			// either past the last row or on the first newer row, which stays current for the main
			// loop.
			while (true) 
			{
				if ( ! rs.next() )
				{
					done = true;
					readFirst = false;
				} else {
					Timestamp sourceTime = CacheUtils.getTimestamp(rs, 2);
					if ( sourceTime.getTime() == lastUpdateDate.getTime() )
					{
						count ++ ; 
						continue;
					}
					readFirst = false; // Already positioned on the first new row
				}
				// Example: the previous poll saw 2 rows at time T; if 3 rows now carry T, one
				// arrived late and cannot be told apart, so every cache of the pool is invalidated
				// and the count becomes 3.
				if (count > lastMsgCount) 
				{
					// Best indicator for collission of two events in the same time period is 
					// an increase in the number of entries found for the last timestamp.
					System.out.println("Invalidating Cache:("+lastUpdateDate.getTime()+") - Old Count:"+lastMsgCount+ " New Count: "+count);
					invalidateCache();
					lastMsgCount = count;
				}
				break;
			}
		}

		// See if there is atleast one more msg after the one last read.
		if ( readFirst && ! rs.next() )   done = true;
		// When the recount already stopped on a newer row, readFirst is false and that row is not
		// skipped; the count restarts because newer rows exist.
		if ( ! done ) lastMsgCount =0;
		if ( ! done ) 
		{
			do 
			{
				Timestamp sourceTime = CacheUtils.getTimestamp(rs, 2);
				// A newer row restarts the count and rows at the same time add to it, so the count
				// ends as the number of rows at the newest timestamp; e.g. times T1, T2, T2 leave
				// lastUpdateDate at T2 and a count of 2.
				if(setLastUpdateTime(sourceTime))
						lastMsgCount=0;
				lastMsgCount++;
				// Dont put events invoked from this machine
				machineID = CacheUtils.getString(rs, 5);

				// Own rows have already advanced the time and the count above, so they are not
				// read again.
				if(isSameMachine(machineID))continue;

				String action = CacheUtils.getString(rs, 1);
				String cacheName = CacheUtils.getString(rs, 3);
				String className = CacheUtils.getString(rs, 4);
				Object keyDef = CacheUtils.getObject(rs, 6);
				Object data = CacheUtils.getObject(rs, 7);
				Class cls = null;
				try
				{
					// A class that cannot be loaded here leaves cls null, and the event is still
					// built.
					cls = Class.forName(className);
				} catch(Throwable t) {
					// Don't worry may not be in this context
				}

				if(logger.isInfoEnabled())
				{
					displayMessage(action, cacheName, keyDef, data, false);
				}
				// A row with neither key nor data carries nothing to apply and is skipped.
				if((data == null) && (keyDef == null) )
				{
					logger.severe("Problem reading Cache Table. Both key and object are null.", null);
					continue;
				}
				CacheChangeEvent event = new CacheChangeEvent(cacheName, cls, data, 0, keyDef, true);
				event.setAction(action);
				event.setTimestamp(sourceTime);
				events.add(event);
			} while ( rs.next() );
		}
	}

	/**
	 * Normal mode selects rows strictly newer than lastUpdateDate. Rows come oldest first, so each
	 * row's time advances lastUpdateDate before the own-machine check; columns are read by
	 * position, in the order getSelectSQL lists them.
	 */
	private void getEvents(ResultSet rs, ArrayList events, Timestamp dbTime) throws SQLException
	{
		Timestamp eventTimeStamp = null;
		while(rs.next())
		{
			eventTimeStamp = CacheUtils.getTimestamp(rs, 2);
			setLastUpdateTime(eventTimeStamp);
			// Dont put events invoked from this machine
			String machineID = CacheUtils.getString(rs, 5);
			if(isSameMachine(machineID))continue;

			String action = CacheUtils.getString(rs, 1);
			String cacheName = CacheUtils.getString(rs, 3);
			String className = CacheUtils.getString(rs, 4);
			Object keyDef = CacheUtils.getObject(rs, 6);
			Object data = CacheUtils.getObject(rs, 7);
			Class cls = null;
			try
			{
				cls = Class.forName(className);
			} catch(Throwable t) {
				// Don't worry may not be in this context
			}

			if(logger.isInfoEnabled())
			{
				displayMessage(action, cacheName, keyDef, data, false);
			}
			if((data == null) && (keyDef == null) )
			{
				logger.severe("Problem reading Cache Table. Both key and object are null.", null);
				continue;
			}
			CacheChangeEvent event = new CacheChangeEvent(cacheName, cls, data, 0, keyDef, true);
			event.setAction(action);
			event.setTimestamp(eventTimeStamp);
			events.add(event);
		}
		// When no row at all was returned, the window moves up to the database time taken before
		// the query, so the next poll does not rescan the same interval.
		if((eventTimeStamp == null) && (dbTime != null))
			setLastUpdateTime(dbTime);
	}


	private void deleteOldEvents(Connection conn)
	{
		// Nothing is purged before any time is known.
		if(lastUpdateDate == null)
			return;
		long endTime = lastUpdateDate.getTime();
		// Estimates the current database time by adding local elapsed time; e.g. lastUpdateDate
		// 100000 set when the local clock read 5000000, with the clock now at 5030000, gives
		// 130000.
		if(sysTime != -1)
			endTime += (System.currentTimeMillis() - sysTime);

		deleteOldEvents(conn, endTime);
	}

	/**
		Delete old cache events based on refresh_rate * REFRESH_CYCLES.
		Method called periodically by CacheManager refreshthread.
	 */
	private void deleteOldEvents(Connection conn, long endTime)
	{
		logger.entering();
		PreparedStatement pstmt = null;
		try
		{
			pstmt = conn.prepareStatement(deleteSQL);
			// With a 10 s refresh, the cutoff is endTime minus 20000, e.g. 130000 becomes 110000;
			// every row at or before it is deleted, whichever server wrote it.
			pstmt.setTimestamp(1, new Timestamp(endTime - (REFRESH_CYCLES*refreshTime)));
			pstmt.execute();
			// Commits explicitly when the pooled connection is not in auto-commit mode. Errors are
			// only logged, so a failed purge never stops polling.
			if(!conn.getAutoCommit())
				conn.commit();
		}catch(Throwable e)
		{
			logger.logStackTrace(e);
            return;
		}
        finally
		{
			try
			{
				if(pstmt != null)
					pstmt.close();
			}catch(Exception  se)
			{
				logger.logInfoMsg("Error closing preparedStmt in deleteOldEvents ");
			}
			logger.exiting();
		}
	}

	/**
		Get connection from pool.
	 */
	public static Connection getConnection()
	{
		// The first call creates the repository for the default pool and, when colType asks for
		// it, checks the Data column type; that check calls back here but finds repository already
		// set. Returns null on any failure, and callers test for that.
		logger.entering();
		try
		{
			if(repository == null)
			{
				poolName = ConfigurationManager.getDefaultPoolName();
				repository = RepositoryManager.createRepository(poolName);
				getDataColumnType();

			}
			return repository.getConnMgr().getFreeConnectionFromPool(poolName);
		}catch(Throwable e)
		{
			logger.logStackTrace(e);
		}
		finally
		{
			logger.exiting();
		}
		return null;
	}
	
	/**
		Release connection to pool.
	 */
	public static void releaseConnection(Connection con)
	{
		// A null connection is ignored. The repository is created here too if missing, so release
		// works even when no connection was ever taken.
		logger.entering();
		try
		{
			if(repository == null)
			{
				poolName = ConfigurationManager.getDefaultPoolName();
				repository = RepositoryManager.createRepository(poolName);
			}
			if (con != null) 
			{
				repository.getConnMgr().closeConnection(con);
			}
		}catch(Throwable e)
		{
			logger.logStackTrace(e);
		}
		finally
		{
			logger.exiting();
		}
	}
	/**
	 * Takes the statement from the result set when none is passed, so it is closed too; the
	 * connection is always released, either through closeStatement or directly.
	 */
	public static void closeResultSet( ResultSet prs, Statement pstmt, Connection con)
	{
		if ( prs != null ) 
		{
			try 
			{
				if (pstmt == null) pstmt = prs.getStatement();
				prs.close();
			} catch (Throwable t) {
			}
		}
		if (pstmt != null) closeStatement(pstmt, con);
		else releaseConnection(con);
	}

	/**
	 * When no connection is passed, it is taken from the statement before the statement is closed.
	 * Release happens even when s is null, and close errors are swallowed.
	 */
	public static void closeStatement(Statement s, Connection con)
	{
		if (s != null) 
		{
			try 
			{
				con = (con != null) ? con : s.getConnection();
			} catch (Throwable t) {
			}
			try 
			{
				s.close();
			} catch (Throwable t) {
			}
		}
		releaseConnection(con);
	}

	/**
	 *	Loop through and fire all events in the CacheChangeEvent array
	 */
	private void fireEvents(CacheChangeEvent[] events)
	{
		// Listeners see the whole batch first; each event then goes to the registered cache of
		// that name in the default pool.
		if(events == null || events.length == 0)
			return;
		//First notify all listeners of all chages
		notifier.fireChangeEvents(events);
		for(int i = 0; i < events.length; i++)
		{
			CacheChangeEvent event = events[i];
			String cacheName = event.getCacheName();
			GenericCache cache = null;
			// An empty cache name marks an event meant only for listeners.
			if(cacheName.length() > 0)// Not just to notify Listeners
			{
				cache = lookupCache(event.getSourceAsClass(), cacheName, getPoolName());
			}
			if(logger.isDebugEnabled())
			{
				logger.debugMsg("Reading event - Action: "+event.getActionString()+" Cache: "+event.getCacheName());
				if(cache == null) logger.debugMsg(" Not loaded...Ignoring message");
				if(event.getKeyDef() != null)
				{
					logger.logInfo("Key:", event.getKeyDef());
				}else
					logger.debugMsg("Key: [NULL]");
				if(event.getSourceObject() != null)
				{
					logger.logInfo("Object:", event.getSourceObject());
				}else
					logger.debugMsg("object: [NULL]");
			}
			// Events for caches not registered here are dropped, as are events when caching is
			// disabled or lookupCache rejects the class.
			if(cache != null)
				cache.changeEventOccured(event);
	    }
	}
	
	
	/**
		Loop and refresh cache as they are modified by other servers.
	*/
	public void run()
	{
		// exitCacheManager interrupts the sleep, so shutdown need not wait a full interval; all
		// errors are swallowed to keep the loop alive.
		while(status)
		{
			try
			{
				sleep(refreshTime);
			}catch(Throwable thr)
			{}
			if(isEnabled())
			{
				try
				{
					flushEevents();
				}catch(Throwable thr)
				{}
			}
        }
		running = false;
    }
	
	private void flushEevents()
	{
		try
		{
			CacheChangeEvent[] events = getNewEvents();
			if(events != null && events.length > 0)
				fireEvents(events);
		}catch(Throwable t)
		{}
    }
	
	public static boolean isEnabled()
	{
		boolean ret = false;
		// Reads status under the manager lock, so a change made by enable on another thread is
		// seen by the polling thread.
		synchronized(manager)
		{
			ret = manager.status;
		}
		return ret;
	}

	/**
	 * Enables/disables cache.
	 */
	public static void enable(boolean enable)
	{
		// Disabling also ends the polling loop, because run loops on the same flag.
		synchronized(manager)
		{
			if(manager.status == enable)
				return;
			manager.status = enable;
		}
	}

	public static GenericCache lookupCache(String poolName, String cacheName)
	{
		return lookupCache(null, cacheName, poolName);
	}
	/**
	 * Returns null when caching is disabled or the pool or name is unknown. It also returns null
	 * when a class is given and it differs by name from the cache's class, or the cache has no
	 * class.
	 */
	public static GenericCache lookupCache( Class cls, String cacheName, String poolName)
	{
		synchronized(manager)
		{
			if(!isEnabled())
				return null;

			Hashtable cTable = (Hashtable)manager.caches.get(poolName);
			GenericCache cache = null;
			if (cTable != null) 
			{
				cache = (GenericCache)cTable.get(cacheName.toUpperCase());
				if ( (cache != null) && (cls != null) ) 
				{
					if (cache.getCachedClass() == null) return null;
					if ( ! cls.getName().equals(cache.getCachedClass().getName()) )
						// Ignore the cache if the class mapping has changed!!!
						return null;
				}
			}
			return cache;
		}
	}

	/**
	 * Returns the current default site/pool name.
	 */
	public static String getPoolName()
	{
		// Returns null in offline mode, after logging a warning.
		if(!isOffline())
			return ConfigurationManager.getDefaultPoolName();
		logger.logWarnMsg("Error: Requesting pool name in offline mode");
		return null;
	}

	/**
	 * Tell CacheManager that the cached object was added. 
	 * Returns false if the event was not queued for insertion.
	 */
	public static boolean fireObjectAdded(Class cls, String cacheName, Object keyDef, 
								Object obj)
	{
		// Only queues the event; the writer thread writes the row later, so true does not mean it
		// reached the database. Returns false when disabled, offline or before the first cache has
		// loaded.
		synchronized(manager)
		{
			if ( ! isEnabled() || isOffline() || insThread == null) return false;
			return insThread.insertCacheEvent(cls,"add", cacheName, keyDef, obj);
		}
	}
	/**
	 * Tell CacheManager that the cached object was delete. 
	 * Returns false if the event was not queued for insertion.
	 */
	public static boolean fireObjectDeleted(Class cls, String cacheName, Object keyDef, 
									Object obj)
	{
		// Same checks and queuing as fireObjectAdded, with the delete action.
		synchronized(manager)
		{
			if ( ! isEnabled() || isOffline() || insThread == null) return false;
			return insThread.insertCacheEvent(cls,"delete", cacheName, keyDef, obj);
		}
	}
	
	/**
	 * Tell CacheManager that the cached object was updated. 
	 * Returns false if the event was not queued for insertion.
	 */
	public static boolean fireObjectUpdated(Class cls, String cacheName, Object keyDef, 
										Object obj)
	{
		// Same checks and queuing as fireObjectAdded, with the update action.
		synchronized(manager)
		{
			if ( ! isEnabled() || isOffline() || insThread == null) return false;
			return insThread.insertCacheEvent(cls, "update", cacheName, keyDef, obj);
		}
	}


	/**
	 * Insert cache events into DB
	 */
	protected static boolean insertCacheEvent(Class cls, String action, String cacheName,
										Object keyDef, Object obj)
	{
		// Writes one row directly on the calling thread, serializing key and object before a
		// connection is taken. Returns true only after the insert executes and, without
		// auto-commit, is committed.
		logger.entering();
		Connection conn = null;
		PreparedStatement pstmt = null;
		boolean eventfired = false;
		byte[] keyEvent = CacheUtils.serlializeClass(keyDef);
		byte[] data = CacheUtils.serlializeClass(obj);
		
		
		conn = getConnection();
		if (conn == null) 
		{
			logger.logInfoMsg("Failed to get connection");
			return false;
		}
		String insertSQL = getInsertSQL();
		try
		{
			if(logger.isInfoEnabled())
			{
				displayMessage(action, cacheName, keyDef, obj, true);
			}
			// A null cache name is stored as an empty string, which fireEvents on other servers
			// treats as listener-only.
			if(cacheName == null)
				cacheName = "";
			pstmt = conn.prepareStatement(insertSQL);
			

			// Set Action 
			pstmt.setString(1,action);
		
			// Set CacheName
			pstmt.setString(2,cacheName);
		
			// Set ClassName
			String CN = (cls == null) ? "":cls.getName();
			pstmt.setString(3,CN);
		
			// Set Source
			pstmt.setString(4,serverID);

			// A null key or object is stored as SQL NULL of BLOB type; otherwise the serialized
			// bytes are bound.
			if(keyDef == null)pstmt.setNull(5,java.sql.Types.BLOB);
			else
			{
				pstmt.setBytes(5,keyEvent);
			}
			
			if(obj == null)pstmt.setNull(6,java.sql.Types.BLOB);
			else
			{
				pstmt.setBytes(6,data);
			}
			
			pstmt.execute();
			if(!conn.getAutoCommit())
				conn.commit();
			eventfired = true;
		}catch (SQLException e)
		{
			e.printStackTrace();
			logger.logStackTrace(insertSQL, e);
		}finally
		{
    			closeStatement(pstmt, conn);
			logger.exiting();
		}
		return eventfired;
	}
	
	/**
	 * Insert cache events into DB
	 */
	static protected boolean insertCacheEvent(CacheChangeEvent[] events)
	{
		// Writes a batch on the writer thread through one reused statement, committing after each
		// row when auto-commit is off. A SQLException stops the batch and returns false; rows
		// already executed stay written.
		logger.entering();
		Connection conn = null;
		PreparedStatement pstmt = null;
		boolean op = false;
		conn = getConnection();
		if (conn == null) 
		{
			logger.logInfoMsg("Failed to get connection");
			return false;
		}
		String insertSQL = getInsertSQL();
		try
		{
			pstmt = conn.prepareStatement(insertSQL);
			for(int i = 0; i < events.length; i++)
			{
				CacheChangeEvent event = events[i];
				byte[] keyEvent = null;
				byte[] data = null;
				if(event.getKeyDef() != null)
					keyEvent = CacheUtils.serlializeClass(event.getKeyDef());
				if(event.getSourceObject() != null)
					data = CacheUtils.serlializeClass(event.getSourceObject());
	
				if(logger.isInfoEnabled())
				{
					displayMessage(event.getActionString(), event.getCacheName(), 
									event.getKeyDef(), event.getSourceObject(), true);
				}
				// Set Action 
				pstmt.setString(1, event.getActionString());
			
				// Set CacheName
				pstmt.setString(2, event.getCacheName());
			
				// Set ClassName
				String CN = (event.getSourceAsClass() == null) ? "":event.getSourceAsClass().getName();
				pstmt.setString(3,CN);
			
				// Set Source
				pstmt.setString(4,serverID);
			
				// writeBytes binds the column as text or as bytes, according to the detected Data
				// column type.
				writeBytes(pstmt, 5, keyEvent);
				writeBytes(pstmt, 6, data);
				
				pstmt.execute();
				if(!conn.getAutoCommit())
					conn.commit();
				if(logger.isDebugEnabled())
				{
					logger.debugMsg("Inserting event - Action: "+event.getActionString()+"Cache: "+event.getCacheName());
					if(event.getKeyDef() != null)
					{
						logger.logInfo("Key:", event.getKeyDef());
					}else
						logger.debugMsg("Key: [NULL]");
					if(event.getSourceObject() != null)
					{
						logger.logInfo("Object:", event.getSourceObject());
					}else
						logger.debugMsg("object: [NULL]");
				}
			}
            op = true;
		}catch (SQLException e)
		{
			e.printStackTrace();
			logger.logStackTrace(insertSQL, e);
		}finally{
    		closeStatement(pstmt, conn);
			logger.exiting();
		}
		return op;
	}
	
	private static void writeBytes(PreparedStatement pstmt, int columnNumber, byte[] clobBytes) throws SQLException
	{
		// For a CLOB column the bytes are turned into text by Util.getCLOBString and bound as a
		// string. Any other type, including the -1 and -2 markers, binds raw bytes, and nulls use
		// the matching SQL type.
		if(clobBytes == null)
		{
			if (colType == java.sql.Types.CLOB)
			{
				pstmt.setNull(columnNumber, java.sql.Types.CLOB);
			} else {
				pstmt.setNull(columnNumber,java.sql.Types.BLOB);
			}
		} else {
			if (colType == java.sql.Types.CLOB)
			{
				InputStream inStream = new ByteArrayInputStream(clobBytes);
				try {
					pstmt.setString(columnNumber, Util.getCLOBString(clobBytes));
					inStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				pstmt.setBytes(columnNumber, clobBytes);
			}
		}
	}
	

	/**
	 * Are we running offline?
	 */
	public static boolean isOffline()
	{
		return manager.offline;
	}

	/**
	 * Set to run in offline mode. Any cach events that are fired will be ignored while this is turned on.
	 */
	public static void setOffline(boolean flag)
	{
		// Does not stop threads already running; it only blocks new events and thread start.
		manager.offline = flag;
	}

	/**
	 * This method matches the serverID 
	 * with the passed machineid to determine if the cache event was from this server.
	 */
	public static boolean isSameMachine(String id)
	{
		// A row without a Source value is treated as coming from another server.
		if(id == null) return false;
		return serverID.equals(id);
	}
	/**
	 * The column order here fixes the positions 1 to 7 read by getEvents and getCollissionEvents.
	 * The text without a where clause, used before any time is known, is returned but not cached.
	 * The first text with the ActionTime placeholder is cached, with its operator fixed by
	 * adjustForCollission at that moment.
	 */
	private String getSelectSQL()
	{
			if(selectSQL == null)
		{
			StringBuffer buffer = new StringBuffer("SELECT ");
			buffer.append("Action"); buffer.append(",");
			buffer.append("ActionTime"); buffer.append(",");
			buffer.append("CacheName"); buffer.append(",");
			buffer.append("ClassName"); buffer.append(",");
			buffer.append("Source"); buffer.append(",");
			buffer.append("KeyDef"); buffer.append(",");
			buffer.append("Data");
			
			buffer.append(" from ");
			buffer.append("HBRCacheEvents");
			if(lastUpdateDate != null)
			{
				buffer.append(" where ");
				buffer.append("ActionTime");
				if (adjustForCollission) 
				{
					buffer.append(" >= ?");
				} else {
					buffer.append(" > ?");
				}
			}
			buffer.append(" order by ");
			buffer.append("ActionTime");
			buffer.append(" asc");
			
			if(lastUpdateDate == null)
				return buffer.toString();
			selectSQL = buffer.toString();
		}
		return selectSQL;
	}
	/**
	 * ActionTime is not listed, so its value comes from the table definition; parameters 1 to 6
	 * are Action, CacheName, ClassName, Source, KeyDef and Data.
	 */
	private static String getInsertSQL()
	{
			if(insertSQL == null)
		{
			StringBuffer buffer = new StringBuffer("insert into ");
			buffer.append("HBRCacheEvents");
			buffer.append(" (");
			buffer.append("Action"); buffer.append(",");
			buffer.append("CacheName"); buffer.append(",");
			buffer.append("ClassName"); buffer.append(",");
			buffer.append("Source"); buffer.append(",");
			buffer.append("KeyDef"); buffer.append(",");
			buffer.append("Data");
			buffer.append(") values(?,?,?,?,?,?)");
			insertSQL = buffer.toString();
		}
		return insertSQL;
	}
	/**
	 * Moves lastUpdateDate to the database's current time, but only if that is newer; a missing
	 * connection or an SQL error leaves it unchanged.
	 */
	public void setDBTime()
	{
		Connection conn = getConnection();
		if (conn == null) 
		{
			logger.logInfoMsg("Failed to get connection");
			return;
		}

		try
		{
			Timestamp currTime = repository.getCurrentTimestamp(conn);
			if(currTime != null)
			{
				manager.setLastUpdateTime(currTime);
			}
		}catch (SQLException e) 
		{
			return;
		}
		finally
		{
			releaseConnection(conn);
		}
	}

	/**
	 * Creates the manager only if none exists, so, unlike init(boolean), it keeps an instance made
	 * at class load; a new one is a daemon.
	 */
	public static void init()
	{
		if (manager == null) init(true);
		logger.logInfoMsg("Cache Manager initialized...");
		if ( ! isEnabled())
		{
			logger.logInfoMsg("Cache Manager is disabled!!!");
		}
	}
	public static void exit()
	{
		System.out.print("Shutting down Cache Manager");
		logger.logInfoMsg("Shutting down Cache Manager");
		exitCacheManager();
	}

	/**
	 * Invalidates every cache registered under the connection pool name; called when a
	 * same-timestamp collision means some change may have been missed.
	 */
	private void invalidateCache()
	{
		synchronized(manager)
		{
			if(!isEnabled())
				return;

			Hashtable cTable = (Hashtable)manager.caches.get(poolName);
			GenericCache cache = null;
			if (cTable != null) 
			{
				Enumeration itr = cTable.keys();
				while (itr.hasMoreElements()) 
				{
					cache = (GenericCache)cTable.get(itr.nextElement());
					cache.invalidateCache();
				}
			}
		}
	}

	/**
	 * Disabling ends the polling loop, interrupting wakes it from sleep, and it is joined in
	 * one-second steps until it stops. The writer thread is then told to quit and joined the same
	 * way, after it finishes any batch it has already taken.
	 */
	public static void exitCacheManager()
	{
		if(manager != null)
		{
			synchronized(manager)
			{
				enable(false);
				while(manager.isAlive())
				{
					try
					{
						manager.interrupt();
						manager.join(1000);
						System.out.print(".");
					}catch(InterruptedException  ie){}
				}
				if (insThread != null) 
				{
					insThread.exit();
					while(insThread.isAlive())
					{
						try
						{
							insThread.join(1000);
							System.out.print(".");
						}catch(InterruptedException  ie){}
					}
				}
				System.out.println(". ShutDown!!!");
			}
        }
	}

	/**
	 * Records the given time as the last update time if it is newer than the current one.
	 * Returns true if the last update time was changed.
	 */
	private boolean setLastUpdateTime(Timestamp currTime)
	{
		// Equal times return false, which getCollissionEvents relies on to count rows that share a
		// timestamp; e.g. with lastUpdateDate at 5000, 5000 returns false and 5001 returns true.
		if ( (lastUpdateDate != null) && (currTime.getTime() <= lastUpdateDate.getTime()) ) 
		{
			return false;
		}
		lastUpdateDate = currTime;
		sysTime = System.currentTimeMillis();
		return true;
	}
	
	/**
	 * incoming true labels inserts as Firing, and false labels rows read from the table as
	 * Received. Callers check the info level, but the text is logged at debug level.
	 */
	private static void displayMessage(String action, String cacheName, Object keyDef, 
										Object keyvalue, boolean incoming)
	{
		logger.debugMsg( (incoming ? "Firing: ": "Received")+
						"Action: "+action+
						"Cache: "+cacheName+
						" Key: "+((keyDef == null) ? "<NULL>" :( keyDef.getClass().getName()+":"+keyDef.toString()))+
						" Object: "+((keyvalue == null) ? "<NULL>" : keyvalue.toString()));
	}

	/**
	 * Runs only while colType is -1, from getConnection's first call. The query is made only for
	 * its result-set metadata, which gives the JDBC type of Data. On failure colType stays -1, and
	 * writeBytes then binds bytes.
	 */
	private static void getDataColumnType()
	{
		if (colType != - 1) return;

		PreparedStatement pstmt = null;
		Connection conn = null;
		ResultSet rs = null;
		try
		{
			StringBuffer buffer = new StringBuffer("SELECT ");
			buffer.append("Data");
			buffer.append(" from ");
			buffer.append("HBRCacheEvents");
			buffer.append(" where ");
			buffer.append("CacheName");
			buffer.append("= ?");

			String query = buffer.toString();
			conn = getConnection();
			if (conn == null) 
			{
				logger.logInfoMsg("Failed to get connection");
				return;
			}
			pstmt = conn.prepareStatement(query);
			pstmt.setString(1, "SREE");
			pstmt.execute();
			rs = pstmt.getResultSet();
			if(rs == null)
			{
				return;
			}
			ResultSetMetaData rsmd =rs.getMetaData();
			colType = rsmd.getColumnType(1);
		}catch(Throwable e)
		{
			e.printStackTrace();
		}
		finally
		{
				closeResultSet(rs, pstmt, conn);
		}
	}

	/**
	 * Moves database writes for fired events off the callers' threads; producers and the writer
	 * share eventQue and quit under the eventQue lock.
	 */
	private static class InsertEventThread extends Thread
	{
		/**
		 * Events waiting to be written; always accessed while holding its own monitor.
		 */
		private ArrayList eventQue = new ArrayList();
		/**
		 * Set by exit; once true, no new events are accepted and the run loop ends after its
		 * current pass.
		 */
		private boolean quit = false;

		public InsertEventThread() { }

		/**
		 * Returns false once exit has been called, without queuing the event; notify wakes a
		 * writer waiting on an empty queue.
		 */
		public boolean insertCacheEvent(Class cls, String action, String cacheName,
										Object keyDef, Object obj)
		{
			synchronized(eventQue)
			{
				if (!quit) 
				{
					CacheChangeEvent oEvent = new CacheChangeEvent(cacheName,cls,obj,0,keyDef,true)	;
					oEvent.setAction(action);
					eventQue.add(oEvent);
					eventQue.notify();
				}
				return !quit;
			}
		}

		public void run() 
		{
			while(! quit)
			{
				CacheChangeEvent[] eventsAry = null;
				synchronized(eventQue)
				{
					// Waits only while the queue is empty; the second isEmpty check covers a
					// wake-up from exit, or a spurious one, with nothing queued.
					if (eventQue.isEmpty()) 
					{
						try 
						{
							eventQue.wait();
						} catch (InterruptedException ie){}
					}
					if ( ! eventQue.isEmpty())
					{
						// The whole queue is drained under the lock and written outside it, so
						// callers are not blocked during database work. The result of
						// insertCacheEvent is not used, so a failed batch is not queued again.
						eventsAry = new CacheChangeEvent[eventQue.size()];
						eventQue.toArray(eventsAry);
						eventQue.clear();
					}
				}
				if (eventsAry != null) CacheManager.insertCacheEvent(eventsAry);
			}
		}
	
		/**
		 * Wakes a waiting writer so that it sees quit and ends.
		 */
		public void exit()
		{
			synchronized(eventQue)
			{
				quit = true;
				eventQue.notify();
			}
		}
	}
}
