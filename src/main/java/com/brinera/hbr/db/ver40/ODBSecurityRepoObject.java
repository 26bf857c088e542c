/*
 * Holds the id, name, description and object type of a repository item in an OSecurityCoreBean,
 * while Columns describes the full repository table row. Construction resolves a Repository for
 * the pool and takes its connection handler, so a pool that cannot be resolved fails at once with
 * a ConfigurationException. readDB reads a full row in Columns order but keeps only the four core
 * values, skipping the tracking columns between them. It returns the next column offset so a
 * caller can keep reading columns that follow. The accessors delegate to the core bean.
 */
package com.brinera.hbr.db.ver40;

import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.core.RepoObjTypes;
import com.brinera.hbr.db.DBColumn;
import com.brinera.hbr.db.HBRDBConnectionHandler;
import com.brinera.hbr.db.Repository;
import com.brinera.hbr.db.RepositoryManager;
import com.brinera.hbr.db.ver40.beans.OSecurityCoreBean;
import com.brinera.hbr.excp.ConfigurationException;
import com.brinera.hbr.excp.ExceptionAdapter;
import com.brinera.hbr.excp.ExceptionSeverity;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A subset of a repository object: id, name, description and object type.
 */
public class ODBSecurityRepoObject
{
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
	  

	 public static final DBColumn[] Columns = {
		new DBColumn(IDColumn, "INTEGER", false,true),
		new DBColumn(NameColumn, "VARCHAR", 50, false),
		new DBColumn(DescriptionColumn, "VARCHAR", 255, true),
		new DBColumn(ModifiedByColumn, "INTEGER",true),
		new DBColumn(LastModifiedColumn, "TIMESTAMP",true),
		new DBColumn(LockedByColumn, "INTEGER",true),
		new DBColumn(IsLockedColumn, "TINYINT",true),
		new DBColumn(VersionColumn, "VARCHAR", 10, true),
		new DBColumn(OwnerColumn, "INTEGER",true),
		new DBColumn(OpenForEditingByColumn, "INTEGER",true),
		new DBColumn(IsOpenForEditingColumn, "TINYINT",true),	
		new DBColumn(ObjectTypeIDColumn, "INTEGER", false)
	 };

	 /**
	  * Every column except ID, in the same order as Columns.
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
		ObjectTypeIDColumn		
	 };

	 private static final String CLASS_NAME = ODBSecurityRepoObject.class.getName();

	 private static final HBRLogger logger = HBRLogger.getLogger(CLASS_NAME);

	 protected Repository                     repo;
	 protected HBRDBConnectionHandler         connMgr;
	 private OSecurityCoreBean				coreBean;

	 protected String poolName;


	protected ODBSecurityRepoObject (String poolName, OSecurityCoreBean bean) throws ConfigurationException
	 {
		String methodName = "DBRepositoryObject()";
		logger.entering(CLASS_NAME, methodName);
		this.poolName = poolName;

		try {
		   repo = RepositoryManager.createRepository(poolName);
		}catch (Exception e) {
		  // log exception
		  logger.severe(CLASS_NAME, methodName, "DB038");
		  logger.logStackTrace(CLASS_NAME, methodName, "COMM001", e);
		  // throw out exception
		  logger.exiting(CLASS_NAME, methodName);
		  // Any failure while creating the repository, checked or unchecked, surfaces as a SEVERE
		  // ConfigurationException with the original as its cause.
		  throw new ConfigurationException("DB038", null, ExceptionSeverity.SEVERE, e);
		}
		connMgr = repo.getConnMgr();

		coreBean = bean;

		logger.exiting(CLASS_NAME, methodName);
	 }



	 // creates an object with an empty core bean
	 public ODBSecurityRepoObject(String poolName) throws ConfigurationException
	 {
		// Delegates to the protected constructor with a fresh bean, which readDB or the setters
		// fill later.
		this(poolName, new OSecurityCoreBean());
	 }

	 public OSecurityCoreBean getCoreBean(){
		 return coreBean;
	 }

	 public int getId()
	 {
	   return coreBean.getId();
	 }

	 public String getName()
	 {
		 return coreBean.getName();
	 }

	 public void setName(String name) throws ExceptionAdapter {
		coreBean.setName(name);
	 }

	 public String getDescription()
	 {
		 return coreBean.getDescription();
	 }

	 public void setDescription(String description) throws ExceptionAdapter {
		coreBean.setDescription(description);
	 }

	 public RepoObjTypes getObjectType()
	 {
	  // The bean stores the type as its integer ID; this converts it back to a RepoObjTypes value,
	  // and setObjectType stores type.getID() in the other direction.
	  return RepoObjTypes.getRepositoryType(coreBean.getObjectType());
	 }

	 public void setObjectType (RepoObjTypes type)
	 {
		 coreBean.setObjectType(type.getID());
	 }

	 /**
	  * Process retrieved record to initialize repository item properties
	  *
	  * @param  rs	 Record set with retrieved item
	  * @param  colOffset Column offset to start processing data from
	  * @return next column offset
	  */
	 protected int readDB(ResultSet rs, int colOffset)  throws SQLException, IOException  {
	    // With colOffset 1, ID, Name and Description come from columns 1 to 3.
	    coreBean.setId(rs.getInt(colOffset++));
		setName(rs.getString(colOffset++));
		setDescription(rs.getString(colOffset++));
		// skip the columns between Description and ObjectTypeID
		colOffset +=8;
		// The integer is turned into a RepoObjTypes value and then back to its ID by
		// setObjectType.
		setObjectType(RepoObjTypes.getRepositoryType(rs.getInt(colOffset++)));
		return colOffset;
	 }



	 public String toString()
	 {
	   StringBuilder sb = new StringBuilder();
	   sb.append("ID = ").append(getId());
	   sb.append(",");
	   sb.append("name = ").append(getName());
	   sb.append(",");
	   sb.append("description = ").append(getDescription());
	   sb.append(",");
	   // The object type is appended through getObjectType, so it shows the RepoObjTypes value
	   // rather than the stored integer.
	   sb.append("ObjectType = ").append(getObjectType());
	   sb.append("\n");
	   return sb.toString();

	 }

}
