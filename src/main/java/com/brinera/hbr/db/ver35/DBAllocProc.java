/*
 * Maps one row of HBR_ALLOCPROCS into an AllocProcBean. A caller creates the object with a pool
 * name, then calls readDB on a result set positioned on a row whose columns follow the order of
 * Columns. readDB fills the bean field by field and returns the next free column index, and
 * getBean then hands out the filled bean. The pool's database type, looked up on each read,
 * decides how the ID and the long BODY text are decoded.
 */
package com.brinera.hbr.db.ver35;

import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.common.Util;
import com.brinera.hbr.db.DBColumn;
import com.brinera.hbr.db.DBRule;
import com.brinera.hbr.db.RepositoryManager;
import com.brinera.hbr.db.ver35.beans.AllocProcBean;
import com.brinera.hbr.excp.ConfigurationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class DBAllocProc extends OldGenRepositoryObject
{
	/**
	 * Each instance owns one bean that readDB fills in place, so reading a second row into the
	 * same object overwrites the first.
	 */
	private AllocProcBean bean  = new AllocProcBean();

	public static final String tableName = "HBR_ALLOCPROCS";

	// Column Names.
	public static final String  	COLUMN_ID = "ID";
	public static final String  	COLUMN_NAME = "NAME";
	public static final 	String  	COLUMN_DESCRIPTION = "DESCRIPTION";
	public static final 	String  	COLUMN_COMM = "COMM";
	public static final 	String  	COLUMN_CREATEDBY = "CREATEDBY";
	public static final 	String  	COLUMN_CREATED = "CREATED";
	public static final 	String  	COLUMN_UPDATEDBY = "UPDATEDBY";
	public static final 	String  	COLUMN_UPDATED = "UPDATED";
	public static final 	String  	COLUMN_TYPE = "TYPE";
	public static final 	String  	COLUMN_OWNER = "OWNER";
	public static final 	String  	COLUMN_SERVER = "SERVER";
	public static final 	String  	COLUMN_APP = "APP";
	public static final 	String  	COLUMN_DB = "DB";
	
	// SQL Columns
	public static final DBColumn[] Columns ={
		new DBColumn( "ID",          				"VARCHAR", 32, true),
		new DBColumn( "NAME",        				"VARCHAR", 40, true),
		new DBColumn( "DESCRIPTION", 				"VARCHAR", 128, true),
		new DBColumn( "COMM",        				"VARCHAR", 255, true),
		new DBColumn( "CREATEDBY",   				"VARCHAR", 40, true),
		new DBColumn( "CREATED",     				"TIMESTAMP", true),
		new DBColumn( "UPDATEDBY",   				"VARCHAR", 40, true),
		new DBColumn( "UPDATED",     				"TIMESTAMP", true),
		new DBColumn( "TYPE",        				"INTEGER", true),
		new DBColumn( "OWNER",       				"VARCHAR", 40, true),
		new DBColumn( "SERVER",      				"VARCHAR", 30, true),
		new DBColumn( "APP",         				"VARCHAR", 8, true),
		new DBColumn( "DB",          				"VARCHAR", 8, true),	
		new DBColumn( "OBSDATE",    				"TIMESTAMP", true),	
		new DBColumn( "ISVERSIONED",				"TINYINT", true),	
		new DBColumn( "VERCOMM",     				"VARCHAR", 255,true),	
		new DBColumn( "BODY",        				"LONGVARCHAR", true),
		new DBColumn( "LOCKTYPE",    				"INTEGER", true),	
		new DBColumn( "LOCKDATE",   				"TIMESTAMP", true),	
		new DBColumn( "LOCKEDBY",   				"VARCHAR",  40, true)};

	public static final String[] UpdateColumns = new String[]{};

	public static Vector primaryKeys = new Vector();
	public static Vector uniqueKeys = new Vector();

	private static final String CLASS_NAME = DBRule.class.getName();
	private static final HBRLogger logger = HBRLogger.getLogger(CLASS_NAME);

	/**
	 * The constructor is protected, so only classes in this package or subclasses can create one;
	 * DBAllocProcs builds one per row it reads.
	 */
	protected DBAllocProc(String p_poolName) throws ConfigurationException
	{
		super(p_poolName);
	}

	/**
	 * Reads twenty columns by position starting at aIndex, in exactly the order Columns lists
	 * them, so adding or moving a column means changing both. Starting at 1 for a full row, the
	 * returned index is 21.
	 */
	protected int  readDB(ResultSet aRs, int aIndex) throws SQLException,IOException
	{
		// With database type 4 the ID column is fetched as bytes and turned into a hex string.
		// Every other type returns the ID as text.
		if (RepositoryManager.getdbType(poolName) == 4)
			bean.setId(Util.convertToHexString(aRs.getBytes(aIndex++)));
		else
			bean.setId(aRs.getString(aIndex++));

		bean.setName(aRs.getString(aIndex++));
		bean.setDescription(aRs.getString(aIndex++));
		bean.setComm(aRs.getString(aIndex++));		
		bean.setCreatedby(aRs.getString(aIndex++));
		bean.setCreated(aRs.getTimestamp(aIndex++));
		bean.setUpdatedby(aRs.getString(aIndex++));		
		bean.setUpdated(aRs.getTimestamp(aIndex++));
		// getInt yields 0 for a NULL TYPE, as JDBC defines.
		bean.setType(aRs.getInt(aIndex++));
		bean.setOwner(aRs.getString(aIndex++));	
		bean.setServer(aRs.getString(aIndex++));
		bean.setApp(aRs.getString(aIndex++));		
		bean.setDb(aRs.getString(aIndex++));
		bean.setObsdate(aRs.getTimestamp(aIndex++));
		// ISVERSIONED is a TINYINT read as a boolean, so a stored 0 becomes false, and a NULL also
		// gives false.
		bean.setIsversioned(aRs.getBoolean(aIndex++));
		bean.setVercomm(aRs.getString(aIndex++));
		// Body is read as a String, a Clob or a UTF-8 byte stream depending on the database type.
		if (RepositoryManager.getdbType(poolName) == 2)
			bean.setBody(aRs.getString(aIndex++));
		else if (RepositoryManager.getdbType(poolName) == 3) {
			Clob body = aRs.getClob(aIndex++);
			// Clob positions start at 1, so this takes the whole text, and a NULL column leaves
			// the body null.
			bean.setBody(body == null ? null : body.getSubString(1, (int) body.length()));
		}
		else 
		{
			// we'll try to translate the bytes using UTF-8
			InputStream is = aRs.getBinaryStream(aIndex++);
			// A NULL column gives no stream, so the body is set to null and isr stays null below,
			// which skips the loop.
			if (is == null)
				bean.setBody(null);
			int res;
			final int BUFLEN = 1024;
			StringBuffer sBuff = new StringBuffer(BUFLEN);
			InputStreamReader isr = is == null ? null : new InputStreamReader(is,"UTF8");
			// Decodes the stream in chunks of up to 1024 chars and appends only the count actually
			// read. The body is stored only when read returns -1 at end of stream. For a 2500-char
			// body the reads return 1024, 1024, 452 and then -1.
			while (isr != null) {
				char[] buf = new char[BUFLEN];
				res = isr.read(buf, 0, BUFLEN);
				if (res < 0) {
					bean.setBody(sBuff.toString());
					break;
				}
				sBuff.append(buf, 0, res);
			} 
		}

		// These three columns come after BODY in Columns, so they must be read after it to keep
		// the positional order.
		bean.setLocktype(aRs.getInt(aIndex++));		
		bean.setLockdate(aRs.getTimestamp(aIndex++));
		bean.setLockedby(aRs.getString(aIndex++));

		return aIndex;
	}
	
	public String toString()
	{
		return super.toString() + bean.toString();
	}

	public AllocProcBean getBean()
	{
		return bean;
	}
}
