package com.brinera.hbr.db.ver40;

import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.common.Util;
import com.brinera.hbr.core.RepoObjTypes;
import com.brinera.hbr.core.UsageType;
import com.brinera.hbr.db.DBColumn;
import com.brinera.hbr.db.RepositoryManager;
import com.brinera.hbr.db.ver40.beans.OVariableBean;
import com.brinera.hbr.excp.ConfigurationException;
import com.brinera.hbr.excp.ConnectionException;
import com.brinera.hbr.excp.DatabaseException;

import java.io.IOException;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Locale;
import java.util.Vector;

/**
 * This class is used to work with variables in the database. A variable bean
 * can be retrieved from an instance of this class which contains the variable
 * information obtained from the database.
 */
public class ODBVariable extends ODBRepositoryObject
{
	/**
	 * Column layout is the base object columns followed by the variable columns below; readDB must
	 * read them in exactly that order.
	 */
	public static final String tableName = "Variables";

	// Column names
	public static final String ValueColumn = "Value";
	public static final String LanguageTypeColumn = "LanguageType";
	public static final String UsageTypeColumn = "UsageType";
	public static final String RuleIDColumn = "RuleID";
	public static final String LimitsColumn = "Limits";
	public static final String PromptStringIDColumn = "PromptStringID";
	public static final String MetaDataReferencesColumn = "MetaDataRef";

	public static final String procName = "AddVariable";

	private static final String CLASS_NAME = ODBVariable.class.getName();
	private static final HBRLogger logger = HBRLogger.getLogger(CLASS_NAME);

	// Repository specific columns
	private static final DBColumn[] RepoColumns =
		{
			new DBColumn(ValueColumn, "VARCHAR", 255, true),
			new DBColumn(LanguageTypeColumn, "VARCHAR", 50, true),
			new DBColumn(UsageTypeColumn, "INTEGER", true),
			new DBColumn(RuleIDColumn, "INTEGER", false),
			new DBColumn(LimitsColumn, "LONGVARBINARY", true),
			new DBColumn(PromptStringIDColumn, "INTEGER", true),
			new DBColumn(MetaDataReferencesColumn, "VARCHAR", 255, true)
		};
	// Repository specific columns for updating
	private static final String[] RepoUpdateColumns =
		{
			ValueColumn,
			LanguageTypeColumn,
			UsageTypeColumn,
			RuleIDColumn,
			LimitsColumn,
			PromptStringIDColumn,
			MetaDataReferencesColumn
		};

	// List of columns to be used for selecting from repository
	public static final DBColumn[] Columns =
		new DBColumn[ODBRepositoryObject.Columns.length + RepoColumns.length];

	// List of columns to be used for updating the repository
	public static final String[] UpdateColumns =
		new String[ODBRepositoryObject.UpdateColumns.length + RepoUpdateColumns.length];

	/**
	 * Base columns go first, so super.readDB consumes them from column 1 and this class reads its
	 * own columns after them. The order of RepoColumns must match the reads in readDB.
	 */
	static
	{
		System.arraycopy(
			ODBRepositoryObject.Columns,
			0,
			Columns,
			0,
			ODBRepositoryObject.Columns.length);
		System.arraycopy(
			RepoColumns,
			0,
			Columns,
			ODBRepositoryObject.Columns.length,
			RepoColumns.length);

		System.arraycopy(
			ODBRepositoryObject.UpdateColumns,
			0,
			UpdateColumns,
			0,
			ODBRepositoryObject.UpdateColumns.length);
		System.arraycopy(
			RepoUpdateColumns,
			0,
			UpdateColumns,
			ODBRepositoryObject.UpdateColumns.length,
			RepoUpdateColumns.length);
	}

	// Column specifications for creating the Variable table
	public static Vector primaryKeys = new Vector();
	public static Vector uniqueKeys = new Vector();
	static
	{
		primaryKeys.addElement(new String[] { "ID" });
		// Names are unique per rule, not across the table, so one name may appear in several
		// rules.
		uniqueKeys.addElement(new String[] { "Name", RuleIDColumn });
	}

	protected OVariableBean varBean;
	protected ODBLocaleStringTable localeStringTable;

	/**
	 * Constructs the variable datahandler and the respective bean.
	 */
	protected ODBVariable(String poolName, OVariableBean theBean)
		throws ConfigurationException
	{
		super(poolName, theBean);
		varBean = theBean;
		// Beans created by this handler start non-editable and are always typed as Variables.
		theBean.setEditable(false);
		theBean.setObjectType(RepoObjTypes.Variables.getID());
		localeStringTable = new ODBLocaleStringTable(poolName);
	}

	/**
	 * Construct using a new bean.
	 * <p>
	 * 
	 * This method should be used for adding new variable to the repository.
	 * 
	 * @param poolName Name of the connection pool
	 */
	public ODBVariable(String poolName) 
		throws ConfigurationException, DatabaseException, ConnectionException
	{
		this(poolName, new OVariableBean());
	}

	/**
	 * Returns the VariableBean handled by this handler.
	 */
	public OVariableBean getVarBean()
	{
		return varBean;
	}

	/**
	 * Returns the value string of the variable.
	 */
	public String getValue()
	{
		return varBean.getValue();
	}

	/**
	 * Returns language type of the variable bean.
	 */
	public String getLangType()
	{
		return varBean.getLangType();
	}

	/**
	 * Returns the usage type of the variable bean.
	 */
	public int getUsageType()
	{
		return varBean.getUsageType();
	}

	/**
	 * Returns ruleId associated with the variable bean.
	 */
	public int getRuleID()
	{
		return varBean.getRuleID();
	}

	/**
	 * Returns the limits of this variable bean.
	 */
	public byte[] getVarLimits()
	{
		return varBean.getLimits();
	}

	/**
	 * Returns promptStringID associated with the variable bean.
	 */
	public int getPromptStringID()
	{
		return varBean.getPromptStringID();
	}

	/**
	 * Returns metadata reference associated with the variable bean.
	 */
	public String getMetadataReferences()
	{
		return varBean.getMetadataReferences();
	}

	/**
	 * This method is used to retrieve information from the database and set the
	 * corresponding fields in the corresponding beans.
	 * <p>
	 * 
	 * @param  result
	 *            The result of a query which contains the necessary information
	 *            in it.
	 * @param  startColumn
	 *           The contextual column which should be used to start the reads.
	 * @return The column that would be the context column for any descendant
	 *            that needs to do following reads.
	 */
	protected int readDB(ResultSet result, int startColumn)
		throws SQLException, IOException
	{
		// The base class reads its columns and returns the index of the first variable column.
		int column = super.readDB(result, startColumn);

		varBean.setValue(result.getString(column++));
		varBean.setLangType(result.getString(column++));
		varBean.setUsageType(result.getInt(column++));
		varBean.setRuleID(result.getInt(column++));
		// Database type 3 stores the limits as a CLOB
		if (RepositoryManager.getdbType(poolName) == 3)
		{
			Clob clob = result.getClob(column++);
			varBean.setLimits(clob == null ? null : Util.InputStreamToBytes(clob.getAsciiStream()));
		}
		else
		{
			varBean.setLimits(result.getBytes(column++));
		}
		varBean.setPromptStringID(result.getInt(column++));
		// Only prompt-at-launch variables get a prompt string. The lookup uses the JVM default
		// locale and needs the prompt string ID read just above.
		if (varBean.getUsageType() == UsageType.PromptAtLaunch.getID())
		{
			// Get the prompt string value for the prompt string id in the
			// current locale. If the locale string can't be retrieved for
			// some reason, log message and continue. The prompt string 
			// value will not be set.
			Locale currentLocale = Locale.getDefault();
			int promptStrID = varBean.getPromptStringID();
			try
			{
				ODBLocaleString odbLocaleString =
					localeStringTable.getLocaleString(
						promptStrID,
						currentLocale.toString());
				varBean.setPromptString(odbLocaleString.getValue());
			}
			catch (ConnectionException connExcp)
			{
				logger.warningExit("DB046", new Object[] { new Integer(promptStrID), currentLocale.toString()});
			} catch (DatabaseException e) {
				logger.warningExit("DB046", new Object[] { new Integer(promptStrID), currentLocale.toString()});
			} catch (ConfigurationException e) {
				logger.warningExit("DB046", new Object[] { new Integer(promptStrID), currentLocale.toString()});
			}
		}
		// The metadata reference is read last, matching its last place in RepoColumns.
		varBean.setMetadataReferences(result.getString(column++));

		// Returns the next unread column for any subclass that continues reading.
		return column;
	}

	/**
	 * Returns a string representation of this instance.
	 * 
	 * @return the string representation of this instance.
	 */
	public String toString()
	{
		return super.toString()
			+ "value = "
			+ getValue()
			+ ","
			+ "langType = "
			+ getLangType()
			+ ","
			+ "usageType = "
			+ getUsageType()
			+ ","
			+ "ruleID = "
			+ getRuleID()
			+ ","
			+ "limits = "
			+ java.util.Arrays.toString(getVarLimits())
			+ ","
			+ "promptStringID = "
			+ getPromptStringID()
			+ ","
			+ "metadataReferences = "
			+ getMetadataReferences()
			+ "\n";
	}
}
