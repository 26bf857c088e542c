/*
 * Represents one row of the Macros table by combining the shared repository-object columns with
 * four macro columns (body, parameters, delimiter and metadata references) and storing the values
 * in an OMacroBean. The static initializer builds Columns and UpdateColumns by appending the
 * macro-specific entries after the base ones. readDB follows the same order: it lets the parent
 * read its columns first, then continues from the index the parent returns. Construction marks the
 * bean as not editable and tags it with the Macros object type.
 */
package com.brinera.hbr.db.ver40;

import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.common.Util;
import com.brinera.hbr.core.RepoObjTypes;
import com.brinera.hbr.db.DBColumn;
import com.brinera.hbr.db.RepositoryManager;
import com.brinera.hbr.db.ver40.beans.OMacroBean;
import com.brinera.hbr.excp.ConfigurationException;

import java.io.IOException;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class ODBMacro extends ODBRepositoryObject {
	public static final String tableName = "Macros";

	public static final String BodyColumn = "Body";
	public static final String ParamsColumn = "Params";
	public static final String DelimiterColumn = "Delimiter";
	public static final String MetaDataReferencesColumn = "MetaDataRef";
	public static final String procName = "AddMacro";

	private static final DBColumn[] RepoColumns = {
		new DBColumn(BodyColumn, "LONGVARBINARY", true),
		new DBColumn(ParamsColumn, "VARCHAR", 100, true), 
		new DBColumn(DelimiterColumn, "VARCHAR", 10, true), 
		new DBColumn(MetaDataReferencesColumn, "VARCHAR", 255, true), 
	};

	private static final String[] RepoUpdateColumns = {
		BodyColumn, ParamsColumn, DelimiterColumn, MetaDataReferencesColumn
	};

	/**
	 * Sized to hold the base entries followed by the macro entries; the static block below fills
	 * them and must stay after these declarations.
	 */
	public static final DBColumn[] Columns = new DBColumn[ODBRepositoryObject.Columns.length
			+ RepoColumns.length];
	public static final String[] UpdateColumns = new String[ODBRepositoryObject.UpdateColumns.length
			+ RepoUpdateColumns.length];

	static {
		// Base columns come first so positions line up with super.readDB, which consumes them
		// before this class reads Body.
		System.arraycopy(ODBRepositoryObject.Columns, 0, Columns, 0,
				ODBRepositoryObject.Columns.length);
		System.arraycopy(RepoColumns, 0, Columns,
				ODBRepositoryObject.Columns.length, RepoColumns.length);

		System.arraycopy(ODBRepositoryObject.UpdateColumns, 0, UpdateColumns, 0,
				ODBRepositoryObject.UpdateColumns.length);
		System.arraycopy(RepoUpdateColumns, 0, UpdateColumns,
				ODBRepositoryObject.UpdateColumns.length, RepoUpdateColumns.length);
	}

	public static Vector primaryKeys = new Vector();

	static {
		primaryKeys.addElement(new String[] { "ID" });
	}

	public static Vector uniqueKeys = new Vector();

	static {
		uniqueKeys.addElement(new String[] { "Name" });
	}

	private static final String CLASS_NAME = ODBMacro.class.getName();
	
	private static final HBRLogger logger = HBRLogger.getLogger(CLASS_NAME);

	protected OMacroBean macroBean;

	protected ODBMacro(String poolName, OMacroBean oMacroBean)
	throws ConfigurationException {
		super(poolName, oMacroBean);
		macroBean = oMacroBean;
		// Every bean wrapped here, including one passed in by a caller, ends up read-only and
		// typed as a macro.
		macroBean.setEditable(false);
		macroBean.setObjectType(RepoObjTypes.Macros.getID());
	}

	public ODBMacro(String poolName)
	throws ConfigurationException {
		this(poolName, new OMacroBean());
	}
	
	public OMacroBean getMacroBean() {
		return macroBean;
	}

	public byte[] getMacroBody() {
		return macroBean.getBody();
	}

	public String getParams() {
		return macroBean.getParams();
	}

	public String getDelimiter() {
		return macroBean.getDelimiter();
	}

	public String getMetadataReferences() {
		return macroBean.getMetadataReferences();
	}

	@Override
	protected int readDB(ResultSet rs, int index)
	throws SQLException, IOException {
		index = super.readDB(rs, index);

		// The database type is looked up for each pool; only type 3 takes the CLOB branch, and a
		// null CLOB leaves the bean's body unset.
		if (RepositoryManager.getdbType(poolName) == 3) {
			// This database type returns Body as a CLOB
			Clob c = rs.getClob(index++);
			if (c != null) {
				// The CLOB's ASCII stream is turned into bytes, so both branches store the body as
				// a byte array.
				macroBean.setBody(Util.InputStreamToBytes(c.getAsciiStream()));
			}
		}
		else {
			macroBean.setBody(rs.getBytes(index++));
		}
		macroBean.setParams(rs.getString(index++));
		macroBean.setDelimiter(rs.getString(index++));
		macroBean.setMetadataReferences(rs.getString(index++));

		// Returns the position just past the four macro columns, the same convention super.readDB
		// follows.
		return index;
	}

	@Override
	public String toString() {
		return super.toString() + "Body = " + getMacroBody() + "," +
		"Params = "+ getParams() + "," +
		"Delimiter = " + getDelimiter() + "," +
		"metadataReferences = " + getMetadataReferences() +
		"\n";
	}

}
