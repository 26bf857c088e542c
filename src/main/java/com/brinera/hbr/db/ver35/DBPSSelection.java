/*
 * Holds one HBR_PSSELECTIONS row as a PSSelectionBean. DBPSSelections creates an instance per row
 * and calls readDB, which reads the columns by position and decodes the long MEMSELEXPR text
 * according to the pool's database type. getBean returns the filled bean.
 */
package com.brinera.hbr.db.ver35;

import com.brinera.hbr.db.DBColumn;
import com.brinera.hbr.db.RepositoryManager;
import com.brinera.hbr.db.ver35.beans.PSSelectionBean;
import com.brinera.hbr.excp.ConfigurationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.SQLException;

//
// DBPSSelection
//
// Holds a pss selection from the HBR_PSSELECTIONS table.
//

public class DBPSSelection extends OldGenRepositoryObject
{

	private PSSelectionBean bean = new PSSelectionBean();
	
	public static final String tableName = "HBR_PSSELECTIONS";

	public static final DBColumn[] Columns =
	{
		new DBColumn("SERVER", "VARCHAR", 40, true),
		new DBColumn("APP", "VARCHAR", 40, true),
		new DBColumn("DB", "VARCHAR", 40, true),
		new DBColumn("PSSNAME", "VARCHAR", 255, true),
		new DBColumn("DIMNAME", "VARCHAR", 255, true),
		new DBColumn("SELTYPE", "INTEGER", true),
		new DBColumn("MEMSELEXPR", "LONGVARCHAR", true),
		new DBColumn("DESCRIPTION", "VARCHAR", 255, true)
	};

	public static final String SERVER = "SERVER";


	/**
	 * The constructor is protected, so only classes in this package or subclasses create
	 * instances.
	 */
	protected DBPSSelection(String p_poolName) throws ConfigurationException
	{
		super(p_poolName);
	}


	/**
	 * Reads eight columns in the order of Columns and returns the following index, which is 9 when
	 * starting at 1. PSSNAME goes into the bean's varName and MEMSELEXPR into its mbrSel.
	 */
	protected int readDB(ResultSet rs, int index)
		throws SQLException, IOException
	{
		bean.setServer(rs.getString(index++));
		bean.setApp(rs.getString(index++));
		bean.setDb(rs.getString(index++));
		bean.setVarName(rs.getString(index++));
		bean.setDimName(rs.getString(index++));
		// A NULL SELTYPE gives 0 under JDBC getInt.
		bean.setSelType(rs.getInt(index++));
		// MEMSELEXPR is read as a String, a Clob or a UTF-8 byte stream depending on the database type.
		if (RepositoryManager.getdbType(poolName) == 2)
			bean.setMbrSel(rs.getString(index++));
		else if (RepositoryManager.getdbType(poolName) == 3) {
			Clob mbr = rs.getClob(index++);
			bean.setMbrSel(mbr == null ? null : mbr.getSubString(1, (int) mbr.length()));
		}
		else 
		{
			// we'll try to translate the bytes using UTF-8
			InputStream is = rs.getBinaryStream(index++);
			if (is == null)
				bean.setMbrSel(null);
			int res;
			final int BUFLEN = 1024;
			StringBuffer sBuff = new StringBuffer(BUFLEN);
			InputStreamReader isr = is == null ? null : new InputStreamReader(is,"UTF8");
			// Reads up to 1024 chars per pass and keeps only the count returned, storing the text
			// once read reports -1. A NULL column leaves isr null, so the loop is skipped and
			// mbrSel stays null.
			while (isr != null) {
				char[] buf = new char[BUFLEN];
				res = isr.read(buf, 0, BUFLEN);
				if (res < 0) {
					bean.setMbrSel(sBuff.toString());
					break;
				}
				sBuff.append(buf, 0, res);
			} 
		}

		// DESCRIPTION is last in Columns, so it is read after the member selection.
		bean.setDescription(rs.getString(index++));

		return index;
	}

	public String toString()
	{
		return super.toString() + bean.toString();
	}

	public PSSelectionBean getBean() {
		return bean;
	}

}
