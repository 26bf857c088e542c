package com.brinera.hbr.db.ver35;

import com.brinera.hbr.common.Util;
import com.brinera.hbr.db.DBColumn;
import com.brinera.hbr.db.RepositoryManager;
import com.brinera.hbr.db.ver35.beans.AllocCategBean;
import com.brinera.hbr.excp.ConfigurationException;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;

//
// DBAllocCategory
//
// Holds the information stored in the HBR_ALLOCCATEG table.
//

public class DBAllocCategory extends OldGenRepositoryObject
{
	private AllocCategBean bean  = new AllocCategBean();

	// DBColumns
	public static final String tableName = "HBR_ALLOCCATEG";
	public static final String COLUMN_ID = "CATEGID";

	/**
	 * The order must match readDB: CATEGID first, then ALLOCID.
	 */
	public static final DBColumn[] Columns ={
		new DBColumn( "CATEGID", "VARCHAR", 32, true),
		new DBColumn( "ALLOCID", "VARCHAR", 32, true)};

	public DBAllocCategory(String p_poolName) throws ConfigurationException
	{
		super(p_poolName);
	}

	/**
	 * Read an AllocCategory from the database.
	 *
	 * @param	ResultSet to read the data from.
	 * @param	Index to start reading data.
	 * @return  New index to read data from.
	 */
	protected int readDB(ResultSet rs,int index)
				throws SQLException,
					   IOException
	{
		// this database type stores the ids as binary
		if (RepositoryManager.getdbType(poolName) == 4)
		{
			// This database type returns the ids as bytes. Converting them to hex strings means
			// the bean holds string ids on every database type.
			bean.setCategoryID(Util.convertToHexString(rs.getBytes(index++)));
			bean.setId(Util.convertToHexString(rs.getBytes(index++)));
		}
		else
		{
			bean.setCategoryID(rs.getString(index++));
			bean.setId(rs.getString(index++));
		}
		// Two columns are consumed, so a start index of 1 returns 3, the next unread column.
		return index;
	}

	public String toString()
	{
		return super.toString() + bean.toString();
	}

	public AllocCategBean getBean()
	{
		return bean;
	}

}
