/*
 * Polls a database table of plugin data records on a daemon thread and registers each record as
 * "Planning" data in session objects. Unless the configuration is offline, the session constructor
 * loads records once into the current thread's session and then starts the thread. The run loop
 * then adds records to the admin session every refreshTime milliseconds. Both paths go through
 * getNewEvents, which advances lastUpdateDate to the newest entry time and prunes old rows.
 * persistPluginData writes a record, and the no-argument constructor starts no thread and only
 * seeds lastUpdateDate from the database clock.
 */
package com.brinera.hbr.core;

import com.brinera.hbr.api.thin.HBRServerKey;
import com.brinera.hbr.beans.PluginData;
import com.brinera.hbr.beans.PluginDataBean;
import com.brinera.hbr.common.ConfigurationManager;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.db.DBPluginDataTable;
import com.brinera.hbr.excp.ConfigurationException;
import com.brinera.hbr.excp.CoreException;
import com.brinera.hbr.excp.ExceptionAdapter;
import com.brinera.hbr.excp.ExceptionSeverity;

import java.sql.Timestamp;
import java.util.HashSet;

/**
 * A class to maintain list of supported planning applications
 */
public class PluginDataManager extends Thread {
	
	private HBRServerKey serverKey;
	private String pluginType;
	
	private DBPluginDataTable pluginDataTable;

	private static HashSet plnApps = new HashSet();

    /**
     * The run loop repeats only while this stays true.
     */
    private boolean status = true;
	
	/** Determines if a thread has been started and is running or not */
	private boolean running = false;

	/** Interval in ms between attempt to read new events */
	private static long refreshTime = 30000;

	/** System time when the last update time stamp was recorded */
	private static long sysTime = -1;
	
	private static final String CLASS_NAME = PluginDataManager.class.getName();
	private static final HBRLogger logger = HBRLogger.getLogger(CLASS_NAME);
	
	/* Timestamp for updates */
	private Timestamp lastUpdateDate = null;
	
	/** Session this manager was created for */
	private HBRSession session = null;
	
	private Thread edsThread = null;
	
	private static boolean edsInit = false;
	
	private static final int MAX_ATTEMPTS = 10;
	private static final int FIRST_PORT = 4097;
	private static final int LAST_PORT = 65535;
	private static final double PORT_RANGE = 61438d;
	
	
	/** In order to initialize it at loading time */
	static {
		
		/** Get the correct refresh time */
		String prop = ConfigurationManager.getServerConfigProps().getProperty("PLUGIN_DATA_REFRESH_RATE", "");
		
		// The server configuration value takes precedence; the system property is read only when
		// that value is missing or empty.
		if(prop == null || prop.length() == 0) {
			prop = System.getProperty("PLUGIN_DATA_REFRESH_RATE");
		}
		
		if(prop != null && prop.length() > 0) {
			
			try {
				long l = Long.parseLong(prop);
				
				// Values of 1000 ms or less, and text that doesn't parse, are ignored and keep the
				// 30000 ms default: "500" leaves 30000, while "60000" sets 60000.
				if(l > 1000) {
					refreshTime = l;
				}
			} catch(Exception ex) {}
		}
	}

	  public PluginDataManager(HBRSession session) {
		  try {
		  	pluginDataTable = new DBPluginDataTable();
			this.session = session;
		  } catch (ConfigurationException e) {
			// If the table can't be created, the error is logged and rethrown unchecked as CORE361
			// before the session is stored.
			logger.severeStackExit("CORE361", null, "COMM001", e);
	  	 	throw new ExceptionAdapter(new CoreException("CORE361",null,ExceptionSeverity.SEVERE, e));
		  }

        if (!ConfigurationManager.isOffline() && !running) {
            running = true;
            // The first load runs synchronously on the constructing thread before the poller
            // starts. setDaemon must come before start, because Thread rejects it afterwards, and
            // as a daemon the loop doesn't keep the JVM alive.
            initPluginData();
            setDaemon(true);
            start();
        }
	  }
	  
	 /**
		 * Constructor.
		 * 
		 */
		public PluginDataManager() {
			try {
				pluginDataTable = new DBPluginDataTable();
				setDBTime();
			} catch (ConfigurationException e) {
				logger.severeStackExit("CORE361", null, "COMM001", e);
		  	 	throw new ExceptionAdapter(new CoreException("CORE361",null,ExceptionSeverity.SEVERE, e));
			}
			logger.exiting();
		}

		/**
		 * @return Returns the session.
		 */
		public HBRSession getSession() {
			return session;
		}
		
		/**
		 * A failure, or a null time from the database, is ignored and leaves lastUpdateDate as it
		 * was.
		 */
		public void setDBTime() {
			try {
				Timestamp now = pluginDataTable.getCurrentDBTime();
				if (now != null) {
					setLastUpdateTime(now);
				}
			} catch (Exception e) {
			}
			
		}
		
		public void persistPluginData(HBRServerKey hbrSerKey, String plnType) {
			logger.entering(CLASS_NAME, "persistPluginData()");
			serverKey = hbrSerKey;
			pluginType = plnType;
			serverKey.getApplication();
			
				try {
					// Deleting the rows for this planning server, application and RMI port before
					// adding the new entry keeps one row per such key across repeated calls. Any
					// failure is rethrown as CORE362.
					pluginDataTable.deletepluginData(serverKey.getPlnServer(), serverKey.getApplication(), serverKey.getPlnRMIport());
				
					PluginDataBean entry = new PluginDataBean();
					entry.setPlanningAppName(serverKey.getApplication());
					entry.setPlanningRmiPort(serverKey.getPlnRMIport());
					entry.setPlanningServer(serverKey.getPlnServer());
					entry.setOlapServerName(serverKey.getOlapServer());
					entry.setOlapUserName(serverKey.getOlapUser());
					entry.setOlapPassword(serverKey.getOlapPswd());
				
					pluginDataTable.addpluginData(entry);
				} catch (Exception e) {
					logger.severeStackExit("CORE362", null, "COMM001", e);
			  	 	throw new ExceptionAdapter(new CoreException("CORE362",null,ExceptionSeverity.SEVERE, e));
				}
				
				logger.exiting(CLASS_NAME, "persistPluginData()");
		}
		

		private PluginDataBean[] getNewEvents() {
			logger.entering(CLASS_NAME, "getNewEvents()");

			PluginDataBean[] list = null;

			try {
				list = pluginDataTable.getPluginDataAfter(lastUpdateDate);

				// The last element's entry time is taken as the newest, so records are expected in
				// ascending entry-time order.
				if (list != null && list.length > 0) {
					setLastUpdateTime(new Timestamp(list[list.length - 1]
							.getEntryTime()));
					for (int i = 0; i < list.length; i++) {
						logger.debug("Plugin Data: " + list[i]);

						}
				}

				// Old rows are pruned after every poll, including polls that returned nothing.
				deleteOldEvents();

			} 
			catch (Exception e) {
				logger.severeStackExit("CORE363", null, "COMM001", e);
				throw new ExceptionAdapter(new CoreException("CORE363", null,
						ExceptionSeverity.SEVERE, e));
			}

			logger.exiting(CLASS_NAME, "getNewEvents()");
			return list;
		}

	private void deleteOldEvents() {

		if (lastUpdateDate == null) {
			return;
		}

		logger.entering(CLASS_NAME, "deleteOldEvents()");
		// Estimates the database's current time as lastUpdateDate plus the local time elapsed
		// since it was recorded, then deletes rows older than two refresh intervals before that.
		// With 1,000,000 ms, 45,000 ms elapsed and a refreshTime of 30000, the cutoff is 1,000,000
		// + 45,000 - 60,000 = 985,000 ms.
		long lastTime = lastUpdateDate.getTime();

		// sysTime is static and shared by all instances, while lastUpdateDate belongs to this one,
		// so another instance advancing its own time also shifts this estimate.
		if (sysTime != -1) {
			lastTime += System.currentTimeMillis() - sysTime;
		}

		try {			
			pluginDataTable.deletepluginData(new Timestamp(lastTime - 2 * refreshTime));
		} catch (Exception e) {
			logger.severeStackExit("CORE364", null, "COMM001", e);
			throw new ExceptionAdapter(new CoreException("CORE364", null,
					ExceptionSeverity.SEVERE, e));
		}

		logger.exiting(CLASS_NAME, "deleteOldEvents()");
	}
	
	/**
	 * Records the time stamp of the latest update if it is newer, together
	 * with the current system time
	 * 
	 * @param date
	 *            date of the latest update
	 */
	private void setLastUpdateTime(Timestamp date) {

		// Only a strictly newer time is kept, and sysTime is reset only then, so equal or older
		// stamps change nothing.
		if (lastUpdateDate == null
				|| date.getTime() > lastUpdateDate.getTime()) {
			lastUpdateDate = date;

			sysTime = System.currentTimeMillis();
		}
	}
	

	private void setPluginData() {
		PluginDataBean[] data =  getNewEvents();
		if( data != null && data.length > 0) {
			for(int i=0; i< data.length; i++) {
				HBRServerKey hbrServerKey = new HBRServerKey();
				hbrServerKey.setPluginData(data[i].getPlanningServer(), data[i].getPlanningRmiPort(), data[i].getPlanningAppName(),
											data[i].getOlapServerName(), data[i].getOlapUserName(), data[i].getOlapPassword());
				// A record that fails to register is logged at debug level and skipped, and the
				// rest of the batch is still processed.
				try {
					setPluginData(hbrServerKey, "Planning");
				} catch (Exception e) {
					logger.debug("Plugin Data not registered: " + data[i] + " " + e);
				}
			}
		}
	}
	
	private void setPluginData(HBRServerKey serverKey, String plntype) {
		// Each record becomes two entries under the plugin type in the admin session: an "RMI"
		// entry with server and port, and an "APP" entry with server, application, OLAP connection
		// details and the offline application.
		HBRSession session = SessionManager.getInstance().getAdminSession();
		PluginData plnRmi = new PluginData();
		plnRmi.setObject(new String[]{"RMI", serverKey.getPlnServer(), serverKey.getPlnRMIport()});
		session.addPluginTypeData(plntype, plnRmi);
		PluginData plnApp = new PluginData();
		plnApp.setObject(new String[] {"APP", serverKey.getPlnServer(), serverKey.getApplication(), serverKey.getOlapServer(), serverKey.getOlapUser(), serverKey.getOlapPswd(), serverKey.getOfflineApp()});
		session.addPluginTypeData(plntype, plnApp);
	}
	
	private void initPluginData() {
		
		// Uses the session bound to the current thread, adds entries straight into its "Planning"
		// list and also records the application name with addToPlanApp.
		HBRSession session = SessionManager.getInstance().getSession(Thread.currentThread());

		PluginDataBean[] data =  getNewEvents();
		if( data != null && data.length > 0) {
			for(int i=0; i< data.length; i++) {
				
				HBRServerKey hbrServerKey = new HBRServerKey();
				hbrServerKey.setPluginData(data[i].getPlanningServer(), data[i].getPlanningRmiPort(), data[i].getPlanningAppName(),
											data[i].getOlapServerName(), data[i].getOlapUserName(), data[i].getOlapPassword());
				PluginData plnRmi = new PluginData();
				plnRmi.setObject(new String[]{"RMI", hbrServerKey.getPlnServer(), hbrServerKey.getPlnRMIport()});
				session.getPluginTypeData("Planning").add(plnRmi);
				PluginData plnApp = new PluginData();
				plnApp.setObject(new String[] {"APP", hbrServerKey.getPlnServer(), hbrServerKey.getApplication(), hbrServerKey.getOlapServer(), hbrServerKey.getOlapUser(), hbrServerKey.getOlapPswd()});
				
				session.getPluginTypeData("Planning").add(plnApp);
				SessionManager.getInstance().addToPlanApp(hbrServerKey.getApplication());
			}
		}
	}
	
	  public void run(){
    
    // Sleeps before each poll, so the first poll comes a full interval after start. An interrupted
    // sleep, and any Throwable from a poll, are swallowed so that the loop keeps running.
    while(status){

      try {
      sleep(refreshTime);
      }
      catch(Exception e){
      } 
      
	try {
		setPluginData();

      } 
      catch (Throwable e) {      	   
    } 
     }
    running = false;

  }
}
