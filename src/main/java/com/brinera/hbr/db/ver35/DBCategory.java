/*
 * Holds one HBR_CATEGORIES row as a CategoryBean, which readDB fills from a result set and getBean
 * exposes. DBCategories creates an instance per row, calls readDB starting at column 1 and
 * collects the results.
 */
package com.brinera.hbr.db.ver35;

import com.brinera.hbr.common.Util;
import com.brinera.hbr.db.DBColumn;
import com.brinera.hbr.db.RepositoryManager;
import com.brinera.hbr.db.ver35.beans.CategoryBean;
import com.brinera.hbr.excp.ConfigurationException;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;

//
// DBCategory
//
// Holds a category from the HBR_CATEGORIES table.
//

public class DBCategory extends OldGenRepositoryObject
{
	private CategoryBean bean = new CategoryBean();
	
	public static final String tableName = "HBR_CATEGORIES";
	
	public static final String COLUMN_ID = "ID";

	public static final DBColumn[] Columns =
	{
		new DBColumn("ID", "VARCHAR", 32, false),
		new DBColumn("NAME", "VARCHAR", 128, false),
		new DBColumn("DESCRIPTION", "VARCHAR", 255, true),
		new DBColumn("SERVER", "VARCHAR", 30, false)
	};


	public DBCategory(String p_poolName) throws ConfigurationException
	{
		super(p_poolName);
	}


	/**
	 * Reads four columns by position in the order of Columns and returns the index after them, so
	 * starting at 1 it returns 5. Only the ID read depends on the database type; NAME, DESCRIPTION
	 * and SERVER are always read as text.
	 */
	protected int readDB(ResultSet rs, int index)
		throws SQLException, IOException
	{
		// this database type stores the id as binary
		if (RepositoryManager.getdbType(poolName) == 4)
			bean.setId(Util.convertToHexString(rs.getBytes(index++)));
		else
			bean.setId(rs.getString(index++));
		bean.setName(rs.getString(index++));
		bean.setDescription(rs.getString(index++));
		bean.setServer(rs.getString(index++));
		return index;
	}

	public String toString()
	{
		return super.toString() + bean.toString();
	}

	///////////////////////////////////////////////////////////
	//                  Getter methods
	//
	public CategoryBean getBean() {
		return bean;
	}

}
