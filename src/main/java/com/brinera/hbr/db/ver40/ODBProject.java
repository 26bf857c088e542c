package com.brinera.hbr.db.ver40;

import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.core.RepoObjTypes;
import com.brinera.hbr.db.DBColumn;
import com.brinera.hbr.db.ver40.beans.OProjectBean;
import com.brinera.hbr.excp.ConfigurationException;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**Class for Repository Object.
 * 
* This class is a concrete extension of the <code>ODBRepositoryObject</code>
 * class. It provides the HBR representation of a Project.
 */

public class ODBProject extends ODBRepositoryObject {

	public static final String tableName = "Projects";
	public static final String procName = "AddProject";
	private static final DBColumn[] RepoColumns = {};
	private static final String[] RepoUpdateColumns = {};
	/**
	 * Sized as the base columns plus the project-specific ones. RepoColumns is empty, so this
	 * array ends up with the same 12 columns as ODBRepositoryObject.Columns.
	 */
	public static final DBColumn[] Columns = new DBColumn[RepoColumns.length + ODBRepositoryObject.Columns.length];
	public static final String[] UpdateColumns = new String[RepoUpdateColumns.length + ODBRepositoryObject.UpdateColumns.length];
	public static Vector primaryKeys = new Vector();
	public static Vector uniqueKeys = new Vector();

	static {
		// Base columns are copied first so that the column order matches readDB, which reads the
		// inherited columns from startAt before any project-specific ones.
		System.arraycopy(ODBRepositoryObject.Columns, 0, ODBProject.Columns, 0, ODBRepositoryObject.Columns.length);
		System.arraycopy(RepoColumns, 0, ODBProject.Columns, ODBRepositoryObject.Columns.length, RepoColumns.length);
		System.arraycopy(
			ODBRepositoryObject.UpdateColumns,
			0,
			ODBProject.UpdateColumns,
			0,
			ODBRepositoryObject.UpdateColumns.length);
		System.arraycopy(
			RepoUpdateColumns,
			0,
			ODBProject.UpdateColumns,
			ODBRepositoryObject.UpdateColumns.length,
			RepoUpdateColumns.length);

		// Projects are keyed by ID. Name is declared unique, so two projects cannot share a name.
		String[] primary = { "ID" };
		primaryKeys.addElement(primary);

		String[] unique = { "Name" };
		uniqueKeys.addElement(unique);
	}

	private static final String CLASS_NAME = ODBProject.class.getName();
	private static final HBRLogger logger = HBRLogger.getLogger(CLASS_NAME);

	protected OProjectBean projectBean;

	/**
	 * Constructor for Project
	 * 
	 * @param poolName The poolName of the repository where the Project is
	 * stored
	 * @param projectBean Input <code>OProjectBean</code> from which the
	 * <code>ODBProject</code> is created
	 * @throws ConfigurationException thrown if problem occurs in the
	 * HBRConfiguration.
	 */
	protected ODBProject(String poolName, OProjectBean projectBean) throws ConfigurationException {
		super(poolName, projectBean);

		this.projectBean = projectBean;
		// Whatever bean is passed in, the project is forced to be non-editable and typed as
		// Projects.
		projectBean.setEditable(false);
		projectBean.setObjectType(RepoObjTypes.Projects.getID());
	}

	/**
	 * Constructor taking poolName as parameter
	 * 
	 * @param poolName The poolName of the repository where the Project is
	 * stored
	 * @throws ConfigurationException thrown if problem occurs in the
	 * HBRConfiguration.
	 */
	public ODBProject(String poolName) throws ConfigurationException {
		this(poolName, new OProjectBean());
	}

	/** 
	 * Accessor for the <code>OProjectBean</code>. A GET method.
	 * 
	 * @return <code>OProjectBean</code>.
	 */
	public OProjectBean getProjectBean() {
		return projectBean;
	}

	/**
	 * Projects add no columns of their own, so this returns the base index, e.g. startAt 1 gives
	 * 13.
	 */
	protected int readDB(ResultSet rs, int startAt) throws SQLException, IOException {
		return super.readDB(rs, startAt);
	}

	public String toString() {
		// The base string already ends with a newline, so the output ends with two.
		return super.toString() + "\n";
	}

}
