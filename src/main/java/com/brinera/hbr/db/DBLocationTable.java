package com.brinera.hbr.db;

import com.brinera.hbr.beans.LocationBean;
import com.brinera.hbr.cache.impl.ClusterLocLinkCache;
import com.brinera.hbr.cache.impl.LocationsCache;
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
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;

/**
 * This is a convenience class that uses the DBLocation class to retrieve locations from the hbrLocations table in bulk.  The intent is that the code 
 * can retrieve all locations and then navigate within the object structure itself rather than going back to the DB for the sql matching.
 */
public class DBLocationTable extends DBTable  {

	static final long serialVersionUID = -2002421593123634753L;
	private static HBRLogger logger = null;

	/**
	 * Both maps are static, so every DBLocationTable shares them across all pools. Each
	 * buildLocHash clears and refills them from the pool of the instance that ran it. Names are
	 * keyed upper-cased, ids as Integer.
	 */
	private static final Hashtable locNameHash = new Hashtable();
	private static Hashtable idHash = new Hashtable();
	static {
		logger = HBRLogger.getLogger(DBLocationTable.class.getName());
	}
	
	public String getTableName() {
		return "HBRLocation";
	}
	
	public DBLocationTable() throws ConfigurationException, DatabaseException,ConnectionException {
		this(ConfigurationManager.getDefaultPoolName());
	}
	
	public  DBLocationTable(String poolName) throws ConfigurationException,DatabaseException, ConnectionException {
		super(poolName);
		LocationsCache cache = LocationsCache.getCache(poolName);
		super.addCache(cache);
		// When offline the maps are not rebuilt and keep whatever an earlier instance loaded.
		if(!ConfigurationManager.isOffline()){
			buildLocHash();
		}
	}

	/**
	 * This method looks up the Location on the supplied identifier. 
	 * @param id This is the identifier for the requested location
	 * @return DBLocation object
	 * @throws DataException
	 */
	public DBLocation getLocation(int id) throws DataException {
		
		logger.entering();
		try{
		DBLocation retLoc = null;
		LocationsCache cache = (LocationsCache) getCache();
		if (cache != null && cache.isEnabled(poolName)) {
			retLoc = cache.getLocation(id);
		}else{
			if (idHash.containsKey(new Integer(id))){
				retLoc = (DBLocation)idHash.get(new Integer(id));
			}
		}

		// Both paths end here, so this method never returns null.
		if (retLoc == null){
			throw new DataException("DB061", id, logger.getLogger()) ;
		}
		
		return retLoc;
		}finally{
			logger.exiting();
		}
	}
	
	/**
	 * This method looks up the Location on the supplied identifier. 
	 * @param locName This is the identifier for the requested location
	 * @return DBLocation object
	 * @throws DataException
	 */
	public DBLocation getLocation(String locName) throws DataException {
		
		logger.entering();
		try{
		DBLocation retLoc = null;
		
		if(locName != null){
			LocationsCache cache = (LocationsCache) getCache();
			if (cache != null && cache.isEnabled(poolName)) {
				retLoc = cache.getLocation(locName);
			}else{
				// A null name skips the lookup and ends in DB102 with a null argument.
				if (locNameHash.containsKey(locName.toUpperCase(Locale.getDefault()))){
					retLoc = (DBLocation)locNameHash.get(locName.toUpperCase(Locale.getDefault()));
				}
			}
		}
		

		if (retLoc == null){
			throw new DataException("DB102", locName, logger.getLogger()) ;
		}
		
		return retLoc;
		}finally{
			logger.exiting();
		}
	}
	
	/**
	 * This method returns the locations that match the location name or, failing that, the connection string passed in.
	 * @param location This is the location to be looked up.  No wildcard is supported
	 * @param conn This is the connection string to be looked up when the location name does not match
	 * @return Array of locations that match the supplied filters
	 * @throws DataException
	 */
	public DBLocation[] getAllLocations(String location, String[] conn) throws DataException {
		logger.entering();
		try{
			LocationsCache cache = (LocationsCache) getCache();
			if (cache != null && cache.isEnabled(poolName)) {
				return cache.getAllLocations(location, conn);
			}else{
				ArrayList retLocsList = new ArrayList();
				
				// A name match wins; the connection string is only tried when the name is null or
				// unknown.
				if(location != null && locNameHash.containsKey(location.toUpperCase(Locale.getDefault()))){
					retLocsList.add( locNameHash.get(location.toUpperCase(Locale.getDefault())));
				}else if (conn != null){
					// The flattened connection string is looked up in the name map, so a location
					// whose name equals that string matches. The result has at most one element.
					String loc = LocationsCache.flattenConnectionString(conn);
					if (locNameHash.containsKey(loc.toUpperCase(Locale.getDefault()))){
						retLocsList.add( locNameHash.get(loc.toUpperCase(Locale.getDefault())));
					}
				}
				
				return (DBLocation[])(retLocsList.toArray(new DBLocation[0]));
			}
		}finally{
			logger.exiting();
		}

	}
	
	/**
	 * This method returns all the locations in the db.
	 * @return array of DBLocations built from the hbrLocations table
	 */
	public DBLocation[] getAllLocations() {
		logger.entering();
		try{
			LocationsCache cache = (LocationsCache) getCache();
			if (cache != null && cache.isEnabled(poolName)) {
				return cache.getAllLocations();
			}
			
			// Hashtable gives no order, so callers must not rely on the order of the returned
			// array.
			return (DBLocation[]) idHash.values().toArray(new DBLocation[0]);
		}finally{
			logger.exiting();
		}
	}
	
	/**
	 * This method caches all the Locations in the db
	 * @throws DatabaseException
	 * @throws ConnectionException
	 */
	public void buildLocHash() throws DatabaseException, ConnectionException {
		logger.entering();
		try{
		DBLocation bs = null;

		LocationsCache cache = (LocationsCache) getCache();
		if (cache != null && cache.isEnabled(poolName)) {
			// With the cache enabled, the maps are not touched at all and may be empty.
			return;
		}
		
		// Both maps are cleared before the connection is taken. If the query fails, the maps are
		// left empty rather than holding the previous rows.
		locNameHash.clear();
		idHash.clear();
		
		Connection c = connMgr.getFreeConnectionFromPool(poolName);

		try {
			Statement st = null;
			try {
				st = c.createStatement();
				ResultSet rs = repo.select(st, getTableName(), DBLocation.Columns, null);
				while (rs.next()){
					bs = new DBLocation(poolName);
					bs.readDB(rs, 1);
					addToHash(bs);
				}
			}finally{
				if (st != null) st.close();
				connMgr.closeConnection(c);
			}
		} catch (Exception e) {
			throw new DatabaseException("DB035", repo.getLastSql(),
					ExceptionSeverity.WARNING, e, logger.getLogger());
		}
		}finally{
			logger.exiting();
		}

	}
	
	/**
	 * This method adds a DBLocation to the location name hash
	 * @param bs - The location is DBLocation form.
	 */
	private void addToHash(DBLocation bs){
		LocationsCache cache = (LocationsCache) getCache();
		if (cache != null && cache.isEnabled(poolName)) {
			cache.locationAdded(bs);
		}else{
			idHash.put(new Integer(bs.getLocationID()), bs);
			// Name keys are getUpperLocation() upper-cased again with the default locale. Every
			// lookup and removal must apply the same transform or it will miss.
			locNameHash.put(bs.getUpperLocation().toUpperCase(Locale.getDefault()), bs);
		}
	}
	
	/**
	 * This method updates a DBLocation to the location name hash
	 * This method is used when a location is updated in hbrLocation table
	 * @param bs - The location is DBLocation form.
	 */
	private void updateInHash(DBLocation bs){
		LocationsCache cache = (LocationsCache) getCache();
		if (cache != null && cache.isEnabled(poolName)) {
			// Only the id is passed to the cache; the hash path replaces the entries under the id
			// and the current name.
			cache.locationUpdated(bs.getLocationID());
		}else{
			DBLocation old = (DBLocation)idHash.put(new Integer(bs.getLocationID()), bs);
			if (old != null){
				locNameHash.remove(old.getUpperLocation().toUpperCase(Locale.getDefault()));
			}
			locNameHash.put(bs.getUpperLocation().toUpperCase(Locale.getDefault()), bs);
		}
	}

	/**
	 * This method deletes a DBLocation from the location id hash
	 * This method is called when deleting the given location from hbrLocation table, hence removing it from
	 * the id hash.
	 * @param id - The id identifying the location to be removed.
	 */	
	private void delFromHash(int id){
		LocationsCache cache = (LocationsCache) getCache();
		if (cache != null && cache.isEnabled(poolName)) {
			cache.locationDeleted(id);
		}else{
			// Expects the id to be in idHash; callers reach here only after a row was deleted.
			// Both keys are taken from the stored object so the name key matches what addToHash
			// stored.
			DBLocation bs = (DBLocation)idHash.get(new Integer(id));
			idHash.remove(new Integer(bs.getLocationID()));
			locNameHash.remove(bs.getUpperLocation().toUpperCase(Locale.getDefault()));
		}
	}

	/**
	 * This method deletes a DBLocation from the location name hash
	 * This method is called when deleting the given location from hbrLocation table, hence removing it from
	 * the name hash.
	 * @param name - The name identifying the location to be removed.
	 */
	private void delFromHash(String name){
		LocationsCache cache = (LocationsCache) getCache();
		if (cache != null && cache.isEnabled(poolName)) {
			cache.locationDeleted(name);
		}else{
			// Expects the name to be in locNameHash. The object found supplies the id, so both
			// maps lose the same entry.
			DBLocation bs = (DBLocation)locNameHash.get(name.toUpperCase(Locale.getDefault()));
			idHash.remove(new Integer(bs.getLocationID()));
			locNameHash.remove(bs.getUpperLocation().toUpperCase(Locale.getDefault()));
		}
	}
	/**
	 * adds a location to the db
	 * 
	 * @param strLoc
	 * @param connStr
	 * @return
	 * @throws ConfigurationException
	 * @throws ConnectionException
	 * @throws DataException
	 * @throws DatabaseException
	 * @throws SQLException
	 */
	public DBLocation addLocation(String strLoc, String[] connStr)
			throws ConfigurationException, ConnectionException, DataException,
			DatabaseException, SQLException {
		logger.entering();
		DBLocation dbloc = null;
		Connection c = connMgr.getFreeConnectionFromPool(poolName);
		try {
			// This method picks the id path by repo.supportsProcedure(), while addCluster picks it
			// by database type.
			if (!repo.supportsProcedure()) {
				PreparedStatement pStmt = null;
			
				pStmt = repo.prepareInsert(c, getTableName(), DBLocation.UpdateColumns);
				try {
					DBLocation tmpLoc = new DBLocation(poolName, strLoc,
							connStr);
					tmpLoc.updateDB(pStmt,1);
					// The new id is taken as the table's maximum LocationID on the same connection
					// right after the insert.
					tmpLoc.setLocationID(repo.selectMax(c, getTableName(), "LocationID"));
					addToHash(tmpLoc);

					dbloc = tmpLoc;
				} finally {
					pStmt.close();
				}
			} else {
				CallableStatement cs = null;
				cs = repo.prepareProcedure(c, "AddLocation", DBLocation.Columns);
				try {
					DBLocation tmpLoc = new DBLocation(poolName, strLoc,
							connStr);
					// The location id comes back in out parameter 1, so the location columns are
					// bound from index 2. cs.getInt(1) is read after updateDB, so updateDB must
					// already have executed the call.
					cs.registerOutParameter(1, java.sql.Types.INTEGER);
					tmpLoc.updateDB(cs,2);
					tmpLoc.setLocationID(cs.getInt(1));
					addToHash(tmpLoc);
					dbloc = tmpLoc;
				} finally {
					cs.close();
				}
			}
		} catch (SQLException e) {
			throw new DatabaseException("DB035", repo.getLastSql(),
					ExceptionSeverity.WARNING, e, logger.getLogger());
		} finally {
			// The connection is released on every path, including failures before the statement is
			// created.
			connMgr.closeConnection(c);
			logger.exiting();
		}
		return dbloc;
	}

	/**
	 * Updates the location with the given id
	 * 
	 * @param id
	 * @param strLoc
	 * @param connString
	 * @throws ConfigurationException
	 * @throws ConnectionException
	 * @throws DataException
	 * @throws DatabaseException
	 * @throws SQLException
	 */
	public void updateLocation(int id, String strLoc, String[] connString)
			throws ConfigurationException, ConnectionException, DataException,
			DatabaseException, SQLException {
		logger.entering();

		Connection c = connMgr.getFreeConnectionFromPool(poolName);
		try {
			Sql whereClause = null;
			PreparedStatement pStmt = null;
			whereClause = new Sql(100);			
			whereClause.append(" where ");
			whereClause.appendEqual("LocationID", id);
			pStmt = repo.prepareUpdate(c, getTableName(), DBLocation.UpdateColumns,0,
					whereClause);
			try {
				DBLocation dbloc = new DBLocation(poolName, strLoc,
						connString);
				dbloc.updateDB(pStmt,1);
				dbloc.setLocationID(id);
				updateInHash(dbloc);
			} finally {
				pStmt.close();
			}
		} catch (SQLException e) {
			// Only SQLException is wrapped here; other exceptions from DBLocation pass through
			// unchanged.
			throw new DatabaseException("DB035", repo.getLastSql(),
					ExceptionSeverity.WARNING, e, logger.getLogger());
		} finally {
			connMgr.closeConnection(c);
			logger.exiting();
		}
	}

	/**
	 * Delete the location with the given id.
	 * 
	 * @param id
	 *            Identifier of the location to delete.
	 * @throws ConnectionException
	 * @throws DatabaseException
	 */
	public void deleteLocation(int id)
			throws ConnectionException, DatabaseException {
		logger.entering();

		try {
			Connection c = connMgr.getFreeConnectionFromPool(poolName);
			Sql whereClause = new Sql(1000);
			whereClause.append(" where ");
			whereClause.appendEqual("LocationID", id);
			
			try {
				int rows = repo.delete(c, getTableName(), whereClause);
				// The maps or cache change only when a row was actually deleted.
				if (rows != 0){
					delFromHash(id);
				}
			} finally {
				connMgr.closeConnection(c);
			}
		} catch (Exception e) {
			throw new DatabaseException("DB035", repo.getLastSql(),
					ExceptionSeverity.WARNING, e, logger.getLogger());
		} finally {
			logger.exiting();
		}
	}
	
	/**
	 * Delete all locations in the db that match the location name and connection string passed in 
	 * @param location
	 *            Location name to delete if any.
	 * @param connStr
	 *            Connection string corresponding to location to delete if any
	 * @throws ConnectionException
	 * @throws DatabaseException
	 */
	
	public void deleteLocation(String location, String[] connStr)
			throws ConnectionException, DatabaseException {
		logger.entering();
		
		try {
			int count = 0;
			Sql clause = DBUtil.getLocationFilter(poolName, connStr);
			if(clause != null && clause.toString().length() > 0){
				
				// count records that the filter already carries a where clause, so the name
				// condition is joined with " and ".
				if(clause.toString().indexOf(" where ") == -1){
					clause.append(" where ");
					count++;
				}else{
					count++;
				}
			}
			
			if(location != null && location.length() > 0){	
				if (count != 0)
					clause.append(" and ");
				else
					clause.append(" where ");
				
				clause.appendEqual("Location", location, true);
			}
			Connection c = connMgr.getFreeConnectionFromPool(poolName);
			try {
				try {
					int rows = repo.delete(c, getTableName(), clause);
					if (rows != 0){
						// Only the location name is used to drop the entry, whatever connection
						// filter was applied; with no name the maps are reloaded.
						if (location != null && location.length() > 0){
							delFromHash(location);
						}else{
							buildLocHash();
						}
					}
				} finally {
					connMgr.closeConnection(c);
				}
			}catch (Exception e){
				throw new DatabaseException("DB035", repo.getLastSql(),
						ExceptionSeverity.WARNING, e, logger.getLogger());
			}
		}finally{			
			logger.exiting();
		}
	}
	

	

	/**
	 * This method looks up the cluster on the supplied identifier. 
	 * @param id This is the identifier for the requested cluster
	 * @return DBLocation object
	 * @throws DataException
	 */
	public DBLocation getCluster(int id) throws DataException {
		
		logger.entering();
		try{
		LocationsCache cache = (LocationsCache) getCache();
		if (cache != null && cache.isEnabled(poolName)) {
			// Unlike getLocation, the cache result is returned without a null check, so DB061 is
			// only thrown on the hash path.
			return cache.getLocation(id);
		}else{
			DBLocation retLoc = null;
			
			if (!idHash.containsKey(new Integer(id))){
				throw new DataException("DB061", id, logger.getLogger()) ;
			}
			retLoc = (DBLocation)idHash.get(new Integer(id));
			return retLoc;
		}

		}finally{
			logger.exiting();
		}
	}
	
	/**
	 * This method looks up the cluster on the supplied identifier. 
	 * @param cluName This is the identifier for the requested cluster
	 * @return DBLocation object
	 * @throws DataException
	 */
	public DBLocation getCluster(String cluName) throws DataException {
		
		logger.entering();
		try{
		LocationsCache cache = (LocationsCache) getCache();
		if (cache != null && cache.isEnabled(poolName)) {
			// The cache result is returned as is; DB102 is only thrown on the hash path, including
			// for a null name.
			return cache.getLocation(cluName);
		}else{
			DBLocation retLoc = null;
			
			if (cluName == null || !locNameHash.containsKey(cluName.toUpperCase(Locale.getDefault()))){
				throw new DataException("DB102", cluName, logger.getLogger()) ;
			}
			retLoc = (DBLocation)locNameHash.get(cluName.toUpperCase(Locale.getDefault()));
			return retLoc;
		}

		}finally{
			logger.exiting();
		}
	}

	/**
	 * This method is used to list all the locations that are associated with the given cluster Id
	 * @param clusId integer identifying the cluster location in db.
	 * @return Array of DBLocations that map in the db to the given cluster identifier.
	 * @throws ConnectionException
	 * @throws DatabaseException
	 */
	public DBLocation[] getLocsInCluster(int clusId)
			throws ConnectionException, DatabaseException,ConfigurationException, DataException {
		logger.entering();

		try {
			ClusterLocLinkCache cllCache = DBClusterLocLink.getCACHE(poolName);
			ArrayList retLocs = new ArrayList();
			ArrayList clusterlocs = new ArrayList();
			if(cllCache != null && cllCache.isEnabled(poolName)){
				cllCache.getLinksByCluster(clusId, clusterlocs);
			}else{				
				Connection c = connMgr.getFreeConnectionFromPool(poolName);
				Statement st = null;
				try {
				st = c.createStatement();
				ResultSet rs = repo.select(st, "HBRClustLocLink", DBClusterLocLink.Columns, getIdFilter("ClusterID", clusId));
				DBClusterLocLink cll;

					while (rs.next()){
						// The ids passed here are placeholders; readDB overwrites them from the
						// row.
						cll = new DBClusterLocLink(poolName,0,0);
						cll.readDB(rs, 1);

						clusterlocs.add(cll);
					}
				}finally{	
					if (st != null) st.close();
					connMgr.closeConnection(c);
				}
			}
			
			for(Iterator i = clusterlocs.iterator();i.hasNext();){
				DBClusterLocLink dcl = (DBClusterLocLink) i.next();
				
				// Each construction runs buildLocHash unless offline, so with the cache disabled
				// every link reloads the whole location table.
				DBLocationTable locT = new DBLocationTable(poolName);
				// Each linked id goes through getLocation, so one unknown id makes the whole call
				// fail with DataException.
				DBLocation loc = locT.getLocation(dcl.getLocationID());

				retLocs.add(loc);
			}

			return (DBLocation[]) retLocs.toArray(new DBLocation[] {});
		} catch (SQLException e) {
			throw new DatabaseException("DB035", repo.getLastSql(),
					ExceptionSeverity.WARNING, e, logger.getLogger());
		} finally {
			logger.exiting();
		}
	}
	
	/**
	 * This method returns all the clusters in the db.
	 * @return array of DBLocations built from the hbrLocations table
	 */
	public DBLocation[] getAllClusters() {
		ArrayList retClusters = new ArrayList();
		DBLocation []all = getAllLocations();
		
		
		for (int i=0;i<all.length;i++) {
			DBLocation l = all[i];
			// Clusters are rows of the same table, told apart by getCluster() equal to
			// LocationBean.CLUSTER_ID.
			if (l.getCluster() == LocationBean.CLUSTER_ID) {
				retClusters.add(l);
			}
		}
		return (DBLocation[]) retClusters.toArray(new DBLocation[0]);
	}

	/**
	 * add a cluster
	 * @param strLoc
	 * @return
	 * @throws ConfigurationException
	 * @throws ConnectionException
	 * @throws DataException
	 * @throws DatabaseException
	 * @throws SQLException
	 */
	public DBLocation addCluster(String strLoc)
			throws ConfigurationException, ConnectionException, DataException,
			DatabaseException, SQLException {
		logger.entering();
		DBLocation dbloc = null;
		Connection c = null;
		try {
			c = connMgr.getFreeConnectionFromPool(poolName);
			// these database types get the new id by selecting the max id instead of through the stored procedure
			if (RepositoryManager.getdbType(poolName) == 3
					|| RepositoryManager.getdbType(poolName) == 5) {
				PreparedStatement pStmt = null;
				pStmt = repo.prepareInsert(c, getTableName(), DBLocation.UpdateColumns);
				try {
					DBLocation tmpLoc = new DBLocation(poolName,strLoc);
					tmpLoc.updateDB(pStmt,1);
					tmpLoc.setLocationID(repo.selectMax(c, getTableName(), "LocationID"));
					addToHash(tmpLoc);
					dbloc = tmpLoc;
				} finally {
					pStmt.close();
				}
			} else {
				CallableStatement cs = null;
				cs = repo.prepareProcedure(c, "AddLocation", DBLocation.Columns);
				try {
					DBLocation tmpLoc = new DBLocation(poolName,strLoc);
					cs.registerOutParameter(1, java.sql.Types.INTEGER);
					tmpLoc.updateDB(cs,2);
					tmpLoc.setLocationID(cs.getInt(1));
					addToHash(tmpLoc);
					dbloc = tmpLoc;
				} finally {
					cs.close();
				}
			}
		} catch (SQLException e) {
			throw new DatabaseException("DB035", repo.getLastSql(),
					ExceptionSeverity.WARNING, e, logger.getLogger());
		} finally {
			if (c != null) connMgr.closeConnection(c);
			logger.exiting();
		}
		return dbloc;
	}
	
	/**
	 * This method adds one or many locations to the given cluster
	 * 
	 * @param clusId
	 * @param locs
	 * @throws ConnectionException
	 * @throws DatabaseException
	 */
	public void addLocsToCluster(int clusId, LocationBean[] locs) throws ConnectionException,
	DatabaseException,ConfigurationException {
		logger.entering();
		
		try{
			Connection c = connMgr.getFreeConnectionFromPool(poolName);
			PreparedStatement pStmt = null;	
			
			try{
				pStmt = repo.prepareInsert(c, "HBRClustLocLink", DBClusterLocLink.Columns);
				// One prepared insert is reused for every location. The cache is told about each
				// link right after its own insert, so a later failure leaves earlier links in both
				// the table and the cache.
				for (int i=0; i<locs.length;i++) {
					DBClusterLocLink dcl = new DBClusterLocLink(poolName,clusId, locs[i].getLocID());
					dcl.updateDB(pStmt,1);
					ClusterLocLinkCache cllCache = DBClusterLocLink.getCACHE(poolName);
					if(cllCache != null && cllCache.isEnabled(poolName)){
						cllCache.linkAdded(dcl);
					}
				}
			}finally{
				if (pStmt != null) pStmt.close();
				connMgr.closeConnection(c);
			}
		}catch(SQLException e){
			throw new DatabaseException("DB035", repo.getLastSql(),
					ExceptionSeverity.WARNING, e, logger.getLogger());
		}
		finally{
			logger.exiting();
		}
	}
	
	/**
	 * This method deletes clusters from the db using the cluster id
	 * 
	 * @param id
	 *            int identifying the cluster in db.
	 * @throws ConnectionException
	 * @throws DatabaseException
	 */
	public void deleteClusterWithID(int id) throws ConnectionException, DatabaseException {
		// Clusters are location rows, so removal goes through the location delete and its hash
		// upkeep.
		deleteLocation(id);
	}

	/**
	 * This method deletes clusters from the db using the cluster name
	 * 
	 * @param location
	 *            Name of the cluster in the db to be deleted
	 * @throws ConnectionException
	 * @throws DatabaseException
	 */
	public void deleteClusterWithName(String location) throws ConnectionException, DatabaseException {
		// A null connection filter leaves the location name as the only delete condition.
		deleteLocation(location, null);	
	}
	
	/**
	 * This method removes the given locations from the given cluster; with no locations given, all locations
	 * are removed from the cluster.
	 * @param clusId integer identifying the cluster in db.
	 * @param locs Array of locationBeans to be removed from the cluster.
	 * @throws ConnectionException
	 * @throws DatabaseException
	 */
	public void deleteLocsFromCluster(int clusId, LocationBean[] locs) throws ConnectionException, DatabaseException {
		logger.entering();
		
		try {
			Connection c = connMgr.getFreeConnectionFromPool(poolName);
			Sql whereClause = new Sql(1000);
		
			whereClause.append(" where ");
			whereClause.appendEqual("ClusterID", clusId);
			// For two locations the clause reads " where ClusterID=c and (LocID=a or LocID=b)".
			// With null or empty locs only ClusterID filters, so every link of the cluster goes.
			if(locs != null && locs.length > 0){
				whereClause.append(" and ");
				whereClause.append('(');
				for (int i = 0; i < locs.length; i++) {	
					whereClause.appendEqual("LocID", locs[i].getLocID());
					if (i < locs.length - 1) {
						whereClause.append(" or ");
					}
				}
				whereClause.append(')');
			}
			try {
				int rows = repo.delete(c, "HBRClustLocLink", whereClause);
				if (rows != 0){
					ClusterLocLinkCache cllCache = DBClusterLocLink.getCACHE(poolName);
					if(cllCache != null && cllCache.isEnabled(poolName)){
						// The cache gets the same locs as the delete, so null or empty means every
						// link of the cluster.
						cllCache.linkDeleted(clusId, locs);
					}
				}
			} finally {
				connMgr.closeConnection(c);
			}
		} catch (Exception e) {
			throw new DatabaseException("DB035", repo.getLastSql(),
					ExceptionSeverity.WARNING, e, logger.getLogger());
		} finally {
			logger.exiting();
		}
	}
	
	/**
	 * This method is used to list all the clusters to which a location is assigned to
	 * @param locId integer identifying the location in db.
	 * @return Array of DBLocations that map in the db to the given location identifier.
	 * @throws ConnectionException
	 * @throws DatabaseException
	 */
	public DBLocation[] getClustersForLoc(int locId) throws ConnectionException, DatabaseException,ConfigurationException, DataException {
		logger.entering();

		try {
			ClusterLocLinkCache cllCache = DBClusterLocLink.getCACHE(poolName);
			ArrayList retClus = new ArrayList();
			ArrayList clusloc = new ArrayList();
			if(cllCache != null && cllCache.isEnabled(poolName)){
				cllCache.getLinksByLocation(locId, clusloc);
			}else{	
				Connection c = connMgr.getFreeConnectionFromPool(poolName);
				Sql whereClause = new Sql(500);
				DBClusterLocLink cll;
				whereClause.append(" where ");
				whereClause.appendEqual("LocID", locId);
				Statement st = null;
				try{
				st = c.createStatement();
				ResultSet rs = repo.select(st, "HBRClustLocLink", DBClusterLocLink.Columns, whereClause);

					while (rs.next()){
						cll = new DBClusterLocLink(poolName, 0, 0);
						cll.readDB(rs, 1);
						clusloc.add(cll);
					}
				}finally{
					if (st != null) st.close();
					connMgr.closeConnection(c);
				}
			}
			
			for(Iterator i = clusloc.iterator();i.hasNext();){
				DBClusterLocLink dcl = (DBClusterLocLink) i.next();
				
				DBLocationTable locT = new DBLocationTable(poolName);
				// The link's ClusterID is resolved as a location, since clusters live in the
				// location table.
				DBLocation loc = locT.getLocation(dcl.getClusterID());

				retClus.add(loc);
			}

			return (DBLocation[]) retClus.toArray(new DBLocation[] {});
		} catch (SQLException e) {
			throw new DatabaseException("DB035", repo.getLastSql(),
					ExceptionSeverity.WARNING, e, logger.getLogger());
		} finally {
			logger.exiting();
		}
	}

}
