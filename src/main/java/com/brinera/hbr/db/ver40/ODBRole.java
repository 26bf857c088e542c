/*
 * Maps one row of the Roles table onto an ORoleBean. The static block builds the column and
 * update-column lists by putting this class's own entries after those of ODBRepositoryObject.
 * There are no own entries here, so a role row has exactly the inherited layout. The block also
 * records ID as the primary key and Name as a unique key. The constructor hands one bean to the
 * superclass, keeps it, and tags it with the Roles object type.
 */
package com.brinera.hbr.db.ver40;

import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.core.RepoObjTypes;
import com.brinera.hbr.db.DBColumn;
import com.brinera.hbr.db.ver40.beans.ORoleBean;
import com.brinera.hbr.excp.ConfigurationException;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Database representation of a role
 */
public class ODBRole extends ODBSecurityRepoObject
{
	public static final String tableName = "Roles";
	public static final String procName = "AddRole";

	private static final String CLASS_NAME = ODBRole.class.getName();
	private static final HBRLogger logger = HBRLogger.getLogger(CLASS_NAME);

	private static final DBColumn[] RepoColumns = 
	{
	};

	private static final String [] RepoUpdateColumns =
	{
	};

	/**
	 * Sized as the inherited count plus zero own columns; the static block below fills it.
	 */
	public static final DBColumn [] Columns = new DBColumn[ODBRepositoryObject.Columns.length + RepoColumns.length];
	public static final String[] UpdateColumns = new String[ODBRepositoryObject.UpdateColumns.length + RepoUpdateColumns.length];
	public static Vector primaryKeys = new Vector();
	public static Vector uniqueKeys = new Vector();

	static
	{
		System.arraycopy(ODBRepositoryObject.Columns, 0, Columns, 0, ODBRepositoryObject.Columns.length);
		System.arraycopy(RepoColumns, 0, Columns, ODBRepositoryObject.Columns.length, RepoColumns.length);

		System.arraycopy(ODBRepositoryObject.UpdateColumns, 0, UpdateColumns, 0, ODBRepositoryObject.UpdateColumns.length);
		System.arraycopy(RepoUpdateColumns, 0, UpdateColumns, ODBRepositoryObject.UpdateColumns.length, RepoUpdateColumns.length);

		// Each key is one array of column names, so a composite key would be a single array with
		// several names.
		primaryKeys.addElement(new String[] { "ID" });
		uniqueKeys.addElement(new String[] { "Name" });
	}	

	private ORoleBean roleBean = null;

	protected ODBRole(String poolName, ORoleBean core) throws ConfigurationException
	{
		super(poolName, core);
		roleBean = core;

		roleBean.setObjectType(RepoObjTypes.Roles.getID());
	}

	public ODBRole(String poolName)	throws ConfigurationException
	{
		this(poolName, new ORoleBean());
	}
	
	public ORoleBean getRoleBean()
	{
		return roleBean;
	}

	protected int readDB(ResultSet rs, int startAt) throws SQLException, IOException
	{
		int col = startAt;
		// No role-specific columns follow, so whatever index the superclass returns goes straight
		// back to the caller as the next unread column.
		col = super.readDB(rs, col);
		return col;
	}

	public String toString()
	{
		StringBuffer buf = new StringBuffer(super.toString());
		buf.append("\n");
		return buf.toString();
	}
}
