/*
 * Maps a row of the Rules table onto an ORuleBean. After the columns inherited from
 * ODBRepositoryObject it adds a binary Body, a default metadata repository name and a metadata
 * reference string. The static block joins inherited and own column definitions and update-column
 * names in that order. readDB must therefore consume columns the same way: superclass fields
 * first, then Body, DefMetaDataRepo and MetaDataRef. Construction marks the bean as not editable
 * and tags it with the Rules object type. The getters read straight from that bean, so they show
 * whatever readDB last stored.
 */
package com.brinera.hbr.db.ver40;

import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.common.Util;
import com.brinera.hbr.core.RepoObjTypes;
import com.brinera.hbr.db.DBColumn;
import com.brinera.hbr.db.RepositoryManager;
import com.brinera.hbr.db.ver40.beans.ORuleBean;
import com.brinera.hbr.excp.ConfigurationException;

import java.io.IOException;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Database representation of a rule
 */
public class ODBRule extends ODBRepositoryObject
{
	public static final String tableName = "Rules";
	public static final String BodyColumn = "Body";
	public static final String DefMetaDataRepoColumn = "DefMetaDataRepo";
	public static final String MetaDataReferencesColumn = "MetaDataRef";

	public static final String procName = "AddRule"; 

	/**
	 * The order here must match the reads in readDB; the two text columns are declared with widths
	 * 50 and 255.
	 */
	private static final DBColumn[] RepoColumns = 
	{
		new DBColumn(BodyColumn, "LONGVARBINARY", true),
		new DBColumn(DefMetaDataRepoColumn, "VARCHAR", 50, true),
		new DBColumn(MetaDataReferencesColumn, "VARCHAR", 255, true),
	};

	private static final String [] RepoUpdateColumns =
	{
		BodyColumn,
		DefMetaDataRepoColumn,
		MetaDataReferencesColumn
	};

	/**
	 * E.g. with n inherited columns the array has n+3 slots, with Body at index n, DefMetaDataRepo
	 * at n+1 and MetaDataRef at n+2.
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

		primaryKeys.addElement(new String[] { "ID" });
		uniqueKeys.addElement(new String[] { "Name" });
	}

	/** The name of this class */ 
	private static final String CLASS_NAME = ODBRule.class.getName();
		
	/** The logger where all logging messages will go. */
	private static final HBRLogger logger = HBRLogger.getLogger(CLASS_NAME);

	/** Rule bean */
	protected ORuleBean ruleBean = null;

	protected ODBRule(String poolName, ORuleBean core) throws ConfigurationException
	{
		super(poolName, core);
		// The same bean object was passed to the superclass, so the flags set below are visible
		// through both references.
		ruleBean = core;
		
		/* You cannot edit a rule */
		ruleBean.setEditable(false);
		/* Set the object type */
		ruleBean.setObjectType(RepoObjTypes.Rules.getID());
	}

	/**
	 * Constructor
	 *
	 */
	public ODBRule(String poolName)	throws ConfigurationException
	{
		this(poolName, new ORuleBean());
	}

	/**
	 * @return Returns the rule bean.
	 */
	public ORuleBean getRuleBean()
	{
		return ruleBean;
	}

	/**
	 * Return the rule body.
	 * 
	 * @return The rule body
	 */
	public byte[] getRuleBody()
	{
		return ruleBean.getBody();
	}

	/**
	 * Get the default metadata repository used for this rule
	 * 
	 * @return The default metadata repository used for this rule
	 */
	public String getDefMetaDataRepo()
	{
		return ruleBean.getDefMetaDataRepo();
	}
	
	/**
	 * @return Returns the metadataReferences.
	 */
	public String getMetadataReferences()
	{
		return ruleBean.getMetadataReferences();
	}
	
	protected int readDB(ResultSet rs, int startAt) throws SQLException, IOException
	{
		int col = startAt;
		// The superclass consumes its columns first and returns the index of the next one, where
		// Body starts.
		col = super.readDB(rs, col);

		/* For database type 3 the body is read from a CLOB. */ 
		if (RepositoryManager.getdbType(poolName) == 3)
		{
			Clob dbClob = rs.getClob(col++);
			// A null CLOB keeps the body null rather than dereferencing it; otherwise the ASCII
			// stream is converted to a byte array.
			ruleBean.setBody(dbClob == null ? null : Util.InputStreamToBytes(dbClob.getAsciiStream()));
		}
		else
		{
			// For any other database type the body is read as raw bytes, and a SQL NULL yields
			// null from getBytes.
			ruleBean.setBody(rs.getBytes(col++));
		}

		ruleBean.setDefMetaDataRepo(rs.getString(col++));
		ruleBean.setMetadataReferences(rs.getString(col++));

		// E.g. startAt 1 with n inherited columns: the superclass returns n+1, three more reads
		// follow, and n+4 is returned.
		return col;
	}

	public String toString()
	{
		StringBuffer buf = new StringBuffer(super.toString());
		buf.append("body = ").append(getRuleBody()).append(",");
		buf.append("default metadata = ").append(getDefMetaDataRepo()).append(",");
		buf.append("metadataReferences = ").append(getMetadataReferences());
		buf.append("\n");
		return buf.toString();
	}
}
