package com.brinera.hbr.db;

import com.brinera.hbr.common.ConfigurationManager;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.common.Util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class SeedGenerator {

	/** ***************************** Static Members ******************************* */

	private static final HBRLogger logger = HBRLogger.getLogger(SeedGenerator.class.getName());

	// Classes seeded in test mode.
	// The classes must appear in the correct order to maintain referential integrity when seeding the database.
	public static String[] testclasses = { "DBProjectEdit", "DBProjectUserLink", "DBRuleEdit", "DBSequenceEdit", 
		"DBRuleSeqLink", "DBVariableEdit", "DBRuleVarLink", "DBMacroVarLink", "DBMacroEdit", 
		"DBRuleMacroLink", "DBProjectObjectLink", "DBMacroMacroLink", "DBSeqPrompt", "DBUserVariablePrompt", "DBLocaleString", "DBUserGrpObjLink", "DBLocation"
	};

	// Classes seeded in deploy mode.
	// The classes must appear in the correct order to maintain referential integrity when seeding the database.
	public static String[] deployclasses = {
	};
	
	/**
	 * _mode must not be null. It is compared ignoring case, so "TEST" works. Any other value
	 * prints a message and seeds nothing.
	 */
	public static void seedDatabase( String _mode )
	{
		Object o = null;
		String[] classes = null;
		
		if( _mode.equalsIgnoreCase( "deploy" ) )
		{
			classes = deployclasses;
		}
		else if( _mode.equalsIgnoreCase( "test" ) )
		{
			classes = testclasses;
		}
		else
		{
			System.out.println("Invalid mode specified for SeedDatabase. Valid mode arguments are test or deploy.");
			return;
		}
		
		try
		{
			// The three tables initialized below are not in either class list, so they are set up
			// before the loop.
			Properties props1 = ConfigurationManager.getServerConfigProps();
			String poolname = ConfigurationManager.getDefaultPoolName();
	
			// Initialize the config, object type and task tables.
			DBConfig.initTable(poolname, props1);
			DBRepoObjType.initTable(poolname, props1);
			DBHBRTasks.initTable(poolname, props1);

			// Iterate through all of the tables that are to be seeded and read a '|'-delimited file to load the seed data.
			for (int iCtr = 0; iCtr < classes.length; iCtr++)
			{	
				o = null;
				
				//create the appropriate object that we want to use to insert values in a table
				o = Util.createObject("com.brinera.hbr.db."+classes[iCtr], 
									   new Class[]{String.class}, 
									   new Object[]{ ConfigurationManager.getDefaultPoolName() });
				
				//now that o is an instance of the object we want to use... let's delete all rows from that table
				((SeedGen)o).deleteAllRows();
				
				//get the table name of the table that we are deleting the rows from
				Class c = o.getClass();
				// The public tableName field names the seed file: a table called T is read from
				// T.txt at the root of the classpath.
				Field f = c.getField("tableName");
				String filename = f.get(o) + ".txt";
				
				System.out.println("Filename: " + filename);
				
				InputStream is = SeedGenerator.class.getResourceAsStream( "/" + filename );
				if(is == null)
				{
					// A missing file aborts the run. By then this table is already emptied and the
					// earlier tables are already reseeded.
					throw new MissingResourceException( "Unable to find File: " + filename, SeedGenerator.class.getName(), "" );
				}
				
				// Decodes with the platform default charset.
				BufferedReader br = new BufferedReader(new InputStreamReader(is));
				try
				{
	
				String line = null;
				
				Vector tokenValues;
				tokenValues = new Vector();
				
				//while there are still lines to read, read those lines
				while ((line = br.readLine()) != null)
				{
					//clear out the previous line's contents
					tokenValues.clear();
					
					// StringTokenizer skips empty fields, so "a||b" yields two values, not three.
					// A blank line yields an empty Vector that is still passed on.
					StringTokenizer st = new StringTokenizer(line, "|");
					
					//split the values in the line by the delimiter and then feed them to the insertRows method
					while( st.hasMoreTokens() )
					{
						tokenValues.addElement( st.nextToken() );
					}
					
					//call insertRows with the vector that holds the current line of the file's contents
					((SeedGen)o).insertRows(tokenValues);
				}
				
				}
				finally
				{
					br.close();
				}
			}
		}
		catch(Exception e)
		{
			// Any failure, including one in insertRows, ends the whole run. Only a warning is
			// logged.
			logger.warning("CORE303", new String[] { e.getLocalizedMessage()});
			logger.logStackTrace(e);
			
		}
	}
	
	/* *************************************************************************
	 * <p>
	 * This utility method will drop all the rows in each seeded table of the default pool, and then
	 * insert rows of new data into each table from the text file.
	 * </p>
	 * 
	 * @param args
	 *          optional mode, test or deploy; deploy if not given.
	 * @return void
	 ****************************************************************************/
	public static void main(String[] args)
	{
		ConfigurationManager.initServer(false);
		// Without an argument, the smaller deploy set is seeded.
		String mode = "deploy";
		if( args.length > 0 )
		{
			mode = args[0];
		}
	
		seedDatabase( mode );
	}
}
