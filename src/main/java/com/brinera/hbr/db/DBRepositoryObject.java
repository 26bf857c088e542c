/*
 * Keeps the common fields of a repository object in a CoreBean and maps them to and from JDBC
 * rows: ID, name, upper-cased name, description, modification, lock, version, owner, editing state
 * and object type. The constructor resolves a Repository and its connection handler for the pool
 * unless the configuration reports offline mode, in which case both stay null. readDB fills the
 * bean from a ResultSet. updateDB first stamps the modifier, the time and, when unset, the owner,
 * and then binds every column except the ID. The DatabaseTable metadata getters here all return
 * null.
 */
package com.brinera.hbr.db;

import com.brinera.hbr.beans.CoreBean;
import com.brinera.hbr.cache.GenericCache;
import com.brinera.hbr.common.ConfigurationManager;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.core.RepoObjTypes;
import com.brinera.hbr.excp.ConfigurationException;
import com.brinera.hbr.excp.ConnectionException;
import com.brinera.hbr.excp.DatabaseException;
import com.brinera.hbr.excp.ExceptionAdapter;
import com.brinera.hbr.excp.ExceptionSeverity;
import com.brinera.hbr.excp.ObjectExistsException;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;
import java.util.Locale;

public class DBRepositoryObject implements DatabaseTable {
	public static final String IDColumn = "ID";
	public static final String NameColumn = "Name";
	public static final String UpperNameColumn = "UpperName";
	public static final String DescriptionColumn = "Description";
	public static final String ModifiedByColumn = "ModifiedBy";
	public static final String LastModifiedColumn = "LastModified";
	public static final String LockedByColumn = "LockedBy";
	public static final String IsLockedColumn = "IsLocked";
	public static final String VersionColumn = "Version";
	public static final String OwnerColumn = "Owner";
	public static final String OpenForEditingByColumn = "OpenForEditingBy";
	public static final String IsOpenForEditingColumn = "IsOpenForEditing";
	public static final String ObjectTypeIDColumn = "ObjectTypeID";
	/**
	 * readDB reads these 13 columns in this exact order, starting with ID.
	 */
	public static final DBColumn[] Columns = new DBColumn[] {
		new DBColumn("ID", "INTEGER", false, true),
		new DBColumn("Name", "VARCHAR", 50, false),
		new DBColumn("UpperName", "VARCHAR", 50, false),
		new DBColumn("Description", "VARCHAR", 255, true),
		new DBColumn("ModifiedBy", "VARCHAR", 255, true),
		new DBColumn("LastModified", "TIMESTAMP", true),
		new DBColumn("LockedBy", "VARCHAR", 255, true),
		new DBColumn("IsLocked", "TINYINT", true),
		new DBColumn("Version", "VARCHAR", 10, true),
		new DBColumn("Owner", "VARCHAR", 255, true),
		new DBColumn("OpenForEditingBy", "VARCHAR", 255, true),
		new DBColumn("IsOpenForEditing", "TINYINT", true),
		new DBColumn("ObjectTypeID", "INTEGER", false) };

	/**
	 * These are the 12 columns of Columns without ID, in the order in which updateDB binds them.
	 */
	public static final String UpdateColumns[] = {
		"Name",
		"UpperName",
		"Description",
		"ModifiedBy",
		"LastModified",
		"LockedBy",
		"IsLocked", "Version",
		"Owner",
		"OpenForEditingBy",
		"IsOpenForEditing",
		"ObjectTypeID"
	};

	private static final String CLASS_NAME = DBRepositoryObject.class.getName();
	private static final HBRLogger logger = HBRLogger.getLogger(CLASS_NAME);
	/**
	 * The transient fields are skipped by Java serialization. repo and connMgr stay null when the
	 * constructor runs offline.
	 */
	protected transient Repository repo;
	protected transient HBRDBConnectionHandler connMgr;
	private transient CoreBean coreBean;
	protected transient String poolName;

	protected DBRepositoryObject(String poolName, CoreBean coreBean)
			throws ConfigurationException {
		String methodName = "DBRepositoryObject()";
		logger.entering(CLASS_NAME, methodName);
		this.poolName = poolName;

		// Offline, no repository is created, so getRepository and getConnectionManager return
		// null.
		if (!ConfigurationManager.isOffline()) {
			try {
				this.repo = RepositoryManager.createRepository(poolName);
			} catch (Exception exception) {
				logger.severe(CLASS_NAME, methodName, "DB038");

				logger.logStackTrace(CLASS_NAME, methodName, "COMM001",
						exception);

				logger.exiting(CLASS_NAME, methodName);

				// A repository failure is logged and rethrown as a SEVERE ConfigurationException,
				// with the original exception as its cause.
				throw new ConfigurationException("DB038", null,
						ExceptionSeverity.SEVERE, exception);
			}
			this.connMgr = this.repo.getConnMgr();
		}
		this.coreBean = coreBean;
		logger.exiting(CLASS_NAME, methodName);
	}

	public DBRepositoryObject(String poolName)
			throws ConfigurationException {
		// Each object built through this constructor gets its own new CoreBean.
		this(poolName, new CoreBean());
	}

	public CoreBean getCoreBean() {
		return this.coreBean;
	}

	public int getId() {
		return this.coreBean.getId();
	}

	public String getName() {
		return this.coreBean.getName();
	}

	/**
	 * Also derives UpperName using the default locale, so a null name throws NullPointerException
	 * here.
	 */
	public void setName(String name) throws ExceptionAdapter {
		this.coreBean.setName(name);
		this.coreBean.setUpperName(name.toUpperCase(Locale.getDefault()));
	}

	public String getUpperName() {
		return this.coreBean.getUpperName();
	}

	public void setUpperName(String upperName) {
		this.coreBean.setUpperName(upperName);
	}

	public String getDescription() {
		return this.coreBean.getDescription();
	}

	public void setDescription(String description) throws ExceptionAdapter {
		this.coreBean.setDescription(description);
	}

	public String getModifiedBy() {
		return this.coreBean.getModifiedBy();
	}

	public void setModifiedBy(String modifiedBy) throws ExceptionAdapter {
		this.coreBean.setModifiedBy(modifiedBy);
	}

	public Timestamp getLastModified() {
		// The bean keeps milliseconds, and a new Timestamp is built from them on each call.
		return new Timestamp(this.coreBean.getLastModified());
	}

	public void setLastModified(Timestamp lastModified)
			throws ExceptionAdapter {
		// Only the millisecond value is kept, so a null argument throws NullPointerException.
		this.coreBean.setLastModified(lastModified.getTime());
	}

	public String getLockedBy() {
		return this.coreBean.getLockedBy();
	}

	public void setLockedBy(String lockedBy) throws ExceptionAdapter {
		this.coreBean.setLockedBy(lockedBy);
	}

	public boolean isLocked() {
		return this.coreBean.isLocked();
	}

	public void setLocked(boolean locked) throws ExceptionAdapter {
		this.coreBean.setLocked(locked);
	}

	public String getVersion() {
		return this.coreBean.getVersion();
	}

	public void setVersion(String version) throws ExceptionAdapter {
		this.coreBean.setVersion(version);
	}

	public String getOwner() {
		return this.coreBean.getOwner();
	}

	public void setOwner(String owner) throws ExceptionAdapter {
		this.coreBean.setOwner(owner);
	}

	public String getOpenForEditingBy() {
		return this.coreBean.getOpenForEditingBy();
	}

	public void setOpenForEditingBy(String openForEditingBy) throws ExceptionAdapter {
		this.coreBean.setOpenForEditingBy(openForEditingBy);
	}

	public boolean isOpenForEditing() {
		return this.coreBean.isOpenForEditing();
	}

	public void setOpenForEditing(boolean openForEditing) throws ExceptionAdapter {
		this.coreBean.setOpenForEditing(openForEditing);
	}

	public RepoObjTypes getObjectType() {
		// The bean stores only the numeric type ID, which is turned back into a RepoObjTypes value
		// through getRepositoryType.
		return RepoObjTypes.getRepositoryType(this.coreBean.getObjectType());
	}

	public void setObjectType(RepoObjTypes objectType) {
		this.coreBean.setObjectType(objectType.getID());
	}

	/**
	 * Reads 13 consecutive columns from index and returns index + 13. For example, a read starting
	 * at 1 returns 14. The ID is set on the bean directly because there is no public setter for
	 * it.
	 */
	protected int readDB(ResultSet resultSet, int index)
			throws SQLException, IOException {
		this.coreBean.setId(resultSet.getInt(index++));
		setName(resultSet.getString(index++));

		// The stored UpperName overwrites the value that setName just derived, so the row's value
		// wins.
		setUpperName(resultSet.getString(index++));

		setDescription(resultSet.getString(index++));

		setModifiedBy(resultSet.getString(index++));

		setLastModified(resultSet.getTimestamp(index++));

		setLockedBy(resultSet.getString(index++));

		setLocked(resultSet.getBoolean(index++));

		setVersion(resultSet.getString(index++));

		setOwner(resultSet.getString(index++));

		setOpenForEditingBy(resultSet.getString(index++));

		setOpenForEditing(resultSet.getBoolean(index++));

		// The stored integer is mapped to a RepoObjTypes value and then back to its ID on the
		// bean.
		setObjectType(RepoObjTypes.getRepositoryType(resultSet.getInt(index++)));

		return index;
	}

	/**
	 * Binds 12 parameters in UpdateColumns order, from index to index + 11, and returns index +
	 * 12. It does not bind the ID and does not execute the statement. The setModifyFields call
	 * first changes the bean, so the bound values carry the current user and time.
	 */
	protected int updateDB(PreparedStatement statement, int index)
			throws SQLException, DatabaseException, ConnectionException,
			ObjectExistsException {
		setModifyFields();

		statement.setString(index++, getName());

		statement.setString(index++, getUpperName());

		statement.setString(index++, getDescription());

		statement.setString(index++, getModifiedBy());

		statement.setTimestamp(index++, getLastModified());

		statement.setString(index++, getLockedBy());

		statement.setBoolean(index++, isLocked());

		statement.setString(index++, getVersion());

		statement.setString(index++, getOwner());

		statement.setString(index++, getOpenForEditingBy());

		statement.setBoolean(index++, isOpenForEditing());

		statement.setInt(index++, getObjectType().getID());

		return index;
	}

	protected void setModifyFields() throws DatabaseException,
			ConnectionException {
		String currentUser = DBUtil.getCurrentUser();
		setModifiedBy(currentUser);
		setLastModified(new Timestamp(System.currentTimeMillis()));

		String owner = this.coreBean.getOwner();
		// A null owner or the string "0" counts as unset and is replaced by the current user. Any
		// other owner is kept.
		if ((owner == null) || (owner.equals("0"))) {
			setOwner(currentUser);
		}
	}

	@Override
	public String toString() {
		// UpperName is left out of this text.
		return "" + "ID = " + getId() + ","
				+ "name = " + getName() + ","
				+ "description = " + getDescription() + ","
				+ "modifiedBy = " + getModifiedBy() + ","
				+ "lastModified = " + getLastModified() + ","
				+ "lockedBy = " + getLockedBy() + ","
				+ "isLocked = " + isLocked() + ","
				+ "Version = " + getVersion() + ","
				+ "Owner = " + getOwner() + ","
				+ "openForEditingBy = " + getOpenForEditingBy() + ","
				+ "isOpenForEditing = " + isOpenForEditing() + ","
				+ "ObjectType = " + getObjectType() + "\n";
	}

	public void setPoolName(String poolName) {
		this.poolName = poolName;
	}

	public String getPoolName() {
		return this.poolName;
	}

	public HBRDBConnectionHandler getConnectionManager() {
		return this.connMgr;
	}

	public Repository getRepository() {
		return this.repo;
	}

	/**
	 * This getter and the metadata getters below all return null in this class.
	 */
	public String getTableName() {
		return null;
	}

	public Object[] getTableColumns() {
		return null;
	}

	public Object[] getUpdateColumns() {
		return null;
	}

	public GenericCache getCache() {
		return null;
	}

	public List getPrimaryKeys() {
		return null;
	}

	public List getUniqueKeys() {
		return null;
	}

	public List getIndexKeys() {
		return null;
	}

	public String getProcName() {
		return null;
	}

	public RepoObjTypes getRepositoryObjectType() {
		return null;
	}
}
