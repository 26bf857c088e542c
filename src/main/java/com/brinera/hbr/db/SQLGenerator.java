package com.brinera.hbr.db;

import com.brinera.hbr.common.ConfigurationManager;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.common.Util;
import com.brinera.hbr.excp.ConfigurationException;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Properties;

/**
 * Drives schema work for every table class listed in classes, loaded by reflection from this
 * package.
 */
public class SQLGenerator {

	/** ***************************** Static Members ******************************* */

	private static final HBRLogger logger = HBRLogger.getLogger(SQLGenerator.class.getName());

	// Names of the classes for the HBR schema tables. For each one,
	// the schema SQL is generated.
	public static String[] classes = { "DBConfig", "DBProject", "DBProjectUserLink", "DBRule", 
									   "DBSequence", "DBRuleSeqLink", "DBVariable", "DBRuleVarLink", 
									   "DBMacroVarLink", "DBMacro", "DBRuleMacroLink", "DBMacroMacroLink", 
									   "DBProjectObjectLink", "DBRepoObjType", "DBHBRTasks", "DBUserVariablePrompt",
									   "DBSeqPrompt", "DBLocaleString",  "DBUserGrpObjLink", "DBLocation", 
									   "DBClusterLocLink", "DBCacheEvent", "DBPluginData", "DBUserGroup",
									   };

	/* *************************************************************************
	 * <p>
	 * This utility method will generate the schema sql (drop and create table, index, sequence,
	 * constraint, stored procedure and grant statements) for all the tables in the HBR schema and
	 * it will write out this sql to the writer object passed in.
	 * </p>
	 * 
	 * @param _poolName
	 *          the poolname for which the sql has to be generated.
	 * @param _writer
	 *          the Writer object, to which the SQL has to be written.
	 * @return void
	 ****************************************************************************/
	public static void generateSQL(String _poolName, Writer _writer) 
	{
		// Statements are written per table in a fixed order: drop before create, index and
		// sequence after the table exists, grants last. Tables come out in array order.
		for (int iCtr = 0; iCtr < classes.length; iCtr++) 
		{
			Object o = Util.createObject("com.brinera.hbr.db."+classes[iCtr], new Class[]{String.class}, new Object[]{ _poolName });
			((SqlGen) o).genDropTableStmt(_writer);
			((SqlGen) o).genCreateTableStmt(_writer);
			((SqlGen) o).genIndexStmt(_writer);
			((SqlGen) o).genDropSeqStmt(_writer);
			((SqlGen) o).genCreateSeqStmt(_writer);
			((SqlGen) o).genConstraintsStmt(_writer);
			((SqlGen) o).genDropStoredProcStmt(_writer);
			((SqlGen) o).genStoredProcStmt(_writer);
			((SqlGen) o).genGrantExecStmt(_writer);
		}
	}

	/* *************************************************************************
	 * <p>
	 * This utility method will create all the tables in the HBR schema for the poolname by
	 * invoking the createSchema method of each table class.
	 * </p>
	 * 
	 * @param _poolName
	 *          the poolname for which the HBR tables have to be created.
	 * @param _props
	 *          the properties which contain config info.
	 * @return a log of the tables created.
	 * @exception Throwable
	 *              will be caught by the caller and logged into the audit log.
	 ****************************************************************************/

	public static String createTables(String _poolName, Properties _props)
			throws Throwable
	{
		StringBuffer sret = new StringBuffer();

		for (int iCtr = 0; iCtr < classes.length; iCtr++) 
		{
			// One failure stops the loop. Tables already created stay created, and the log built
			// so far is not returned.
			Class c = Class.forName("com.brinera.hbr.db." + classes[iCtr]);
			// 1. Write out into string buffers, the message that "Table will
			// be created".
			Field fTableName = c.getField("tableName");
			if (fTableName != null) 
			{
				sret.append(ConfigurationManager.lineSeparator + "Creating Table: "+ fTableName.get("tableName"));
			}
			Method mCreateSchema = c.getMethod("createSchema", new Class[] { String.class, Properties.class });
			if (mCreateSchema != null) 
			{
				try
				{
					mCreateSchema.invoke(null, new Object[] { _poolName, _props });
				}
				catch (IllegalAccessException iae)
				{
					throw iae;
				}
				catch (InvocationTargetException ite)
				{
					// Unwraps the reflection wrapper so the caller sees the exception thrown
					// inside createSchema itself.
					throw ite.getTargetException();
				}
			}
			sret.append(ConfigurationManager.lineSeparator + "Table created successfully");
		}
		
		return sret.toString();
	}

	/* *************************************************************************
	 * <p>
	 * This utility method will generate the schema sql for all the tables in the HBR schema for
	 * the poolname and it will write out this sql to the file HBR_&lt;dbtype&gt;.sql. These scripts
	 * can be used to create the HBR schema in the DB on which the customer needs to use HBR
	 * </p>
	 * 
	 * @param _poolName
	 *          the poolname for which the sql has to be generated.
	 * @return void
	 ****************************************************************************/
	public static void writeToFile(String _poolName)
			throws ConfigurationException, IOException
	{
		BufferedWriter writer;
		// For example, an Oracle pool gives HBR_ORACLE.sql. The path is relative to the working
		// directory, and an existing file is overwritten.
		String filename = "HBR_" + RepositoryManager.getdbTypeStr(_poolName)+ ".sql";
		writer = new BufferedWriter(new FileWriter(filename));
		try
		{
			generateSQL(_poolName, writer);
		}
		finally
		{
			writer.close();
		}
	}

	/* *************************************************************************
	 * <p>
	 * This main utility method will generate the schema sql for all the tables in the HBR
	 * schema for the default poolname and it will write out this sql to a file. These scripts can
	 * be used to create the HBR schema in the DB on which the customer needs to use HBR
	 * </p>
	 * 
	 * @param args
	 *          not used.
	 * @return void
	 ****************************************************************************/
	public static void main(String[] args) 
	{
		// The configuration must be loaded before the default pool name and database type can be
		// resolved.
		ConfigurationManager.initServer(false);

		try
		{
			writeToFile(ConfigurationManager.getDefaultPoolName());
		}
		catch (ConfigurationException ce)
		{
			logger.warning("CORE303", new String[] { ce.getLocalizedMessage() });
			logger.logStackTrace(ce);
		}
		catch (IOException ioe)
		{
			logger.warning("CORE303", new String[] { ioe.getLocalizedMessage() });
			logger.logStackTrace(ioe);
		}
		catch (Throwable te)
		{
			logger.warning("CORE303", new String[] { te.getLocalizedMessage() });
			logger.logStackTrace(te);
		}
	}
}
