package com.brinera.hbr.db.ver40;

import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.core.RepoObjTypes;
import com.brinera.hbr.db.DBColumn;
import com.brinera.hbr.db.HBRDBConnectionHandler;
import com.brinera.hbr.db.Repository;
import com.brinera.hbr.db.RepositoryManager;
import com.brinera.hbr.db.ver40.beans.OCoreBean;
import com.brinera.hbr.excp.ConfigurationException;
import com.brinera.hbr.excp.ExceptionAdapter;
import com.brinera.hbr.excp.ExceptionSeverity;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * Class representing the DBRepositoryObject structure and controlling interactions
 * between the user and the database.
 */

public class ODBRepositoryObject {
	//Constants for RepositoryObject columns
	public static final String IDColumn = "ID";
	public static final String NameColumn = "Name";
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
	 * The order is significant. readDB reads these 12 columns in this order, and subclasses such
	 * as ODBProject append their own columns after them.
	 */
	public static final DBColumn[] Columns = {
		new DBColumn(IDColumn, "INTEGER", false, true),
		new DBColumn(NameColumn, "VARCHAR", 50, false),
		new DBColumn(DescriptionColumn, "VARCHAR", 255, true),
		new DBColumn(ModifiedByColumn, "INTEGER", true),
		new DBColumn(LastModifiedColumn, "TIMESTAMP", true),
		new DBColumn(LockedByColumn, "INTEGER", true),
		new DBColumn(IsLockedColumn, "TINYINT", true),
		new DBColumn(VersionColumn, "VARCHAR", 10, true),
		new DBColumn(OwnerColumn, "INTEGER", true),
		new DBColumn(OpenForEditingByColumn, "INTEGER", true),
		new DBColumn(IsOpenForEditingColumn, "TINYINT", true),
		new DBColumn(ObjectTypeIDColumn, "INTEGER", false)};

	/**
	 * Same order as Columns, but without ID, so an update never rewrites the key. Subclasses
	 * append their own update columns after these.
	 */
	public static final String[] UpdateColumns = {
		NameColumn,
		DescriptionColumn,
		ModifiedByColumn,
		LastModifiedColumn,
		LockedByColumn,
		IsLockedColumn,
		VersionColumn,
		OwnerColumn,
		OpenForEditingByColumn,
		IsOpenForEditingColumn,
		ObjectTypeIDColumn };

	private static final String CLASS_NAME = ODBRepositoryObject.class.getName();
	private static final HBRLogger logger = HBRLogger.getLogger(CLASS_NAME);

	protected Repository repo;
	protected HBRDBConnectionHandler connMgr;
	private OCoreBean coreBean;
	protected String poolName;

	/**
	 * Constructor binding the object to the repository of the given pool.
	 */
	protected ODBRepositoryObject(String poolName, OCoreBean coreBean)
		throws ConfigurationException {

		String METHOD_NAME = "DBRepositoryObject()";
		logger.entering(CLASS_NAME, METHOD_NAME);

		this.poolName = poolName;
		try {
			// Any failure to create the repository is reported as a severe ConfigurationException,
			// DB038.
			repo = RepositoryManager.createRepository(poolName);
		} catch (Exception e) {
			logger.severe(CLASS_NAME, METHOD_NAME, "DB038");
			logger.logStackTrace(CLASS_NAME, METHOD_NAME, "COMM001", e);
			logger.exiting(CLASS_NAME, METHOD_NAME);
			throw new ConfigurationException(
				"DB038",
				null,
				ExceptionSeverity.SEVERE,
				e);
		}
		// connMgr comes from the same repository, so queries and connections use the same pool.
		connMgr = repo.getConnMgr();

		this.coreBean = coreBean;

		logger.exiting(CLASS_NAME, METHOD_NAME);
	}

	/**
	 * Constructor using a new <code>OCoreBean</code>.
	 */
	public ODBRepositoryObject(String poolName) throws ConfigurationException {
		this(poolName, new OCoreBean());
	}

	/**
	 * Accessor for <code>OCoreBean</code>. A GET method. 
	 * @return <code>OCoreBean</code>.
	 */
	public OCoreBean getCoreBean() {
		return coreBean;
	}

	/**
	 * Getter for id. 
	 * @return int id.
	 */
	public int getId() {
		return coreBean.getId();
	}
	
	/**
	 * Getter for name. 
	 * @return String name.
	 */

	public String getName() {
		return coreBean.getName();
	}
	
	/**
		 * Setter for name. 
		 * @param name name. 
	 * @exception  ExceptionAdapter
		 */
	public void setName(String name) throws ExceptionAdapter {
		coreBean.setName(name);
	}

	/**
		 * Getter for description. 
		 * @return String description.
		 */
	public String getDescription() {
		return coreBean.getDescription();
	}

	/**
	 * Setter for description. 
	 * @param description description. 
	 * @exception  ExceptionAdapter
	 */
	public void setDescription(String description) throws ExceptionAdapter {
		coreBean.setDescription(description);
	}

	/**
	 * Getter for modifiedBy.
	 * The <code>modifiedBy</code> is the user that updated the object the last time.
	 * @return int modifiedBy
	 */
	public int getModifiedBy() {
		return coreBean.getModifiedBy();
	}

	/**
	* Setter for modifiedBy. 
	* @param modifiedBy modifiedBy.
		 */
	public void setModifiedBy(int modifiedBy) throws ExceptionAdapter {
		coreBean.setModifiedBy(modifiedBy);
	}

	/**
	 * Getter for lastModified. 
	 * @return Timestamp lastModified
	 */
	public Timestamp getLastModified() {
		// A new Timestamp is built from the stored milliseconds on every call, so changing the
		// returned object does not touch the bean.
		return new Timestamp(coreBean.getLastModified());
	}

	/**
	 * Setter for lastModified. 
	 * @param lastModified lastModified.
	 *@exception ExceptionAdapter
		 */
	public void setLastModified(Timestamp lastModified) throws ExceptionAdapter {
		// Only milliseconds are stored, so precision below a millisecond is dropped. lastModified
		// must not be null.
		coreBean.setLastModified(lastModified.getTime());
	}

	/**
	* Getter for lockedBy.
	* @return int lockedBy 
	 */
	public int getLockedBy() {
		return coreBean.getLockedBy();
	}

	/**
	* Setter for lockedBy. 
	* @param lockedBy lockedBy. 
		 */
	public void setLockedBy(int lockedBy) throws ExceptionAdapter {
		coreBean.setLockedBy(lockedBy);
	}

	/**
	* Getter for isLocked.
	* @return boolean isLocked
		 */
	public boolean isLocked() {
		return coreBean.isLocked();
	}

	/**
	* Setter for isLocked.
	* @param isLocked isLocked
	 *@exception ExceptionAdapter
		 */
	public void setLocked(boolean isLocked) throws ExceptionAdapter {
		coreBean.setLocked(isLocked);
	}

	/**
	* Getter for version.
	* @return string version.
		 */
	public String getVersion() {
		return coreBean.getVersion();
	}

	/**
	* Setter for version.
	* @param version version.
	 *@exception  ExceptionAdapter
		 */
	public void setVersion(String version) throws ExceptionAdapter {
		coreBean.setVersion(version);
	}

	/**
	* Getter for owner. 
	* @return int owner
		 */
	public int getOwner() {
		return coreBean.getOwner();
	}

	/**
	* Setter for owner. 
	* @param owner owner.
	 *@exception  ExceptionAdapter
		 */
	public void setOwner(int owner) throws ExceptionAdapter {
		coreBean.setOwner(owner);
	}

	/** 
	* Getter for openForEditingBy. 
	* @return int openForEditingBy.
	* . A GET method
		 */
	public int getOpenForEditingBy() {
		return coreBean.getOpenForEditingBy();
	}

	/**
	* Setter for openForEditingBy. 
	* @param openForEditingBy openForEditingBy. 
	 *@exception  ExceptionAdapter
		 */
	public void setOpenForEditingBy(int openForEditingBy) throws ExceptionAdapter {
		coreBean.setOpenForEditingBy(openForEditingBy);
	}
	
	/** 
	   Getter for isOpenForEditing. 
	   @return boolean isOpenForEditing. A GET method
	*/
	public boolean isOpenForEditing() {
		return coreBean.isOpenForEditing();
	}
	
	/** 
	   Setter for isOpenForEditing. isOpenForEditing. 
	   boolean isOpenForEditing. A SET method
	   @exception ExceptionAdapter
	*/
	public void setOpenForEditing(boolean isOpenForEditing) throws ExceptionAdapter {
		coreBean.setOpenForEditing(isOpenForEditing);
	}

	/**
	   Get the object type specific to this repository object. This mimics the database id for
	   the specific object type table.
	   @return RepoObjTypes the object type
	*/
	public RepoObjTypes getObjectType() {
		// The bean stores the type as its int ID. This maps it back to RepoObjTypes.
		return RepoObjTypes.getRepositoryType(coreBean.getObjectType());
	}
	
	/**
	 * Sets the object type for the object to the value passed in.
	 * @param objectType object type i.e. Rule, Sequence or Macro.
	 */
	public void setObjectType(RepoObjTypes objectType) {
		coreBean.setObjectType(objectType.getID());
	}
	
	/**
	 * Method for reading the repository object from the ResultSet
	 * @param rs ResultSet containing the repository object record from which
	 * to read.
	 * @param startAt Column from which data needs to be read
	 * @return index of the column after the last one read
	 * @exception SQLException thrown for things wrong with the sql
	 * @exception IOException
	 */

	protected int readDB(ResultSet rs, int startAt) throws SQLException, IOException {
		// Reads 12 consecutive columns and returns the next index, e.g. startAt 1 returns 13,
		// where a subclass can go on reading its own columns.
		int colCount = startAt;

		// The ID is set on the bean directly, since this class exposes no ID setter.
		coreBean.setId(rs.getInt(colCount++));
		setName(rs.getString(colCount++));
		setDescription(rs.getString(colCount++));
		// Under JDBC, getInt returns 0 for SQL NULL, so nullable integer columns such as
		// ModifiedBy, LockedBy and Owner read as 0 when empty.
		setModifiedBy(rs.getInt(colCount++));
		Timestamp lastModified = rs.getTimestamp(colCount++);
		if (lastModified != null) {
			setLastModified(lastModified);
		}
		setLockedBy(rs.getInt(colCount++));
		// TINYINT flags are read as booleans: 0 gives false, and so does SQL NULL.
		setLocked(rs.getBoolean(colCount++));
		setVersion(rs.getString(colCount++));
		setOwner(rs.getInt(colCount++));
		setOpenForEditingBy(rs.getInt(colCount++));
		setOpenForEditing(rs.getBoolean(colCount++));
		// The type goes from int to RepoObjTypes and back to the bean's int ID.
		setObjectType(RepoObjTypes.getRepositoryType(rs.getInt(colCount++)));
		
		return colCount;
	}

	public String toString() {
		return "ID = "
			+ this.getId()
			+ ","
			+ "name = "
			+ this.getName()
			+ ","
			+ "description = "
			+ this.getDescription()
			+ ","
			+ "modifiedBy = "
			+ this.getModifiedBy()
			+ ","
			+ "lastModified = "
			+ this.getLastModified()
			+ ","
			+ "lockedBy = "
			+ this.getLockedBy()
			+ ","
			+ "isLocked = "
			+ this.isLocked()
			+ ","
			+ "Version = "
			+ this.getVersion()
			+ ","
			+ "Owner = "
			+ this.getOwner()
			+ ","
			+ "openForEditingBy = "
			+ this.getOpenForEditingBy()
			+ ","
			+ "isOpenForEditing = "
			+ this.isOpenForEditing()
			+ ","
			+ "ObjectType = "
			+ this.getObjectType()
			+ "\n";
	}
}
