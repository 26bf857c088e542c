/*
 * Editable variant of the macro record. It flips the bean's editable flag after the read-only
 * parent constructor has run, and adds setters that write through to the shared MacroBean. Its
 * seeding support either clears the macro table or parses one row of strings into a new bean,
 * which it passes to addMacro on a new DBMacros.
 */
package com.brinera.hbr.db;

import com.brinera.hbr.beans.MacroBean;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.core.RepoObjTypes;
import com.brinera.hbr.excp.ConfigurationException;
import com.brinera.hbr.excp.ConnectionException;
import com.brinera.hbr.excp.DatabaseException;

import java.sql.Timestamp;
import java.util.Vector;

public class DBMacroEdit extends DBMacro implements SeedGen
{

	private static final String CLASS_NAME = DBMacroEdit.class.getName();

	private static final HBRLogger logger = HBRLogger.getLogger(CLASS_NAME);

	public DBMacroEdit(String poolName, MacroBean macroBean) throws ConfigurationException
	{
		// The parent constructor sets editable to false first, so this call has to follow super.
		super(poolName, macroBean);
		macroBean.setEditable(true);
	}

	public DBMacroEdit(String poolName) throws ConfigurationException
	{
		this(poolName, new MacroBean());
	}

	public void setMacroBody(byte[] body)
	{
		getMacroBean().setBody(body);
	}

	public void setParams(String params)
	{
		getMacroBean().setParams(params);
	}

	public void setDelimiter(String delimiter)
	{
		getMacroBean().setDelimiter(delimiter);
	}
	
	public void setMetadataReferences(String metaDataRef)
	{
		getMacroBean().setMetadataReferences(metaDataRef);
	}	

	/**
	 * Synchronised on this instance; it removes every row of HBRMacros through DBUtil.
	 */
	public synchronized void deleteAllRows() throws ConnectionException, DatabaseException
	{
		DBUtil.deleteAllRows(this.poolName, this.connMgr, this.repo, DBMacro.tableName);
	}

	/**
	 * Expects string cells in this order: name, description, modifier, timestamp, locker, locked
	 * flag, version, owner, editor, open flag, two unread cells, params, delimiter and metadata
	 * references. From the modifier cell onward, blank text cells except version leave the bean
	 * field unset. Any failure, such as a short row or a bad timestamp, is logged with the
	 * repository's last SQL and not rethrown.
	 */
	public void insertRows(Vector row)
	{
		try
		{
			DBMacros macros = new DBMacros();
			MacroBean bean = new MacroBean();
			Integer index = 0;
			bean.setName((String) row.elementAt(index++));
			bean.setDescription((String) row.elementAt(index++));

			String obj = (String) row.elementAt(index++);

			if (obj.trim().length() > 0)
			{
				bean.setModifiedBy(obj.trim());
			}

			String timestamp = (String) row.elementAt(index++);

			if (timestamp.trim().length() > 0)
			{
				// Timestamp.valueOf accepts only the yyyy-mm-dd hh:mm:ss[.f...] layout and throws
				// IllegalArgumentException otherwise.
				Timestamp tmp = Timestamp.valueOf(timestamp.trim());
				bean.setLastModified(tmp.getTime());
			}

			obj = (String) row.elementAt(index++);

			if (obj.trim().length() > 0)
			{
				bean.setLockedBy(obj.trim());
			}

			// Only the exact text 1 after trimming counts as true; 0, yes or a blank cell all give
			// false.
			if (((String) row.elementAt(index++)).trim().equals("1"))
			{
				bean.setLocked(true);
			}
			else
			{
				bean.setLocked(false);
			}

			obj = ((String) row.elementAt(index++));
			bean.setVersion(obj);

			obj = (String) row.elementAt(index++);

			if (obj.trim().length() > 0)
			{
				bean.setOwner(obj.trim());
			}

			obj = (String) row.elementAt(index++);

			if (obj.trim().length() > 0)
			{
				bean.setOpenForEditingBy(obj.trim());
			}

			if (((String) row.elementAt(index++)).trim().equals("1"))
			{
				bean.setOpenForEditing(true);
			}
			else
			{
				bean.setOpenForEditing(false);
			}

			bean.setObjectType(RepoObjTypes.Macros.getID());

			// columns 10 and 11 are not read here
			index += 2;

			bean.setParams((String) row.elementAt(index++));
			bean.setDelimiter((String) row.elementAt(index++));
			bean.setMetadataReferences((String) row.elementAt(index++));

			macros.addMacro(bean);

		}
		catch (Exception e)
		{
			logger.warningStackExit("DB035", new Object[]
			{
				repo.getLastSql()
			}, "COMM001", e);
		}
	}


}
