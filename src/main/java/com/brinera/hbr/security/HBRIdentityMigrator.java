package com.brinera.hbr.security;

import com.brinera.css.CSSAPIIF;
import com.brinera.css.CSSException;
import com.brinera.css.CSSMigrationAPIIF;
import com.brinera.css.CSSSyncEntryIF;
import com.brinera.css.CSSSystem;
import com.brinera.css.sync.impl.CSSDeletedEntry;
import com.brinera.css.sync.impl.CSSUpdatedEntry;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.db.DBIdentityMigrator;
import com.brinera.hbr.ui.GUIUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class HBRIdentityMigrator {
	
	private CSSMigrationAPIIF migrationApi; 
	private DBIdentityMigrator dbIdentityMigrator;
	
	/**
	 * Both are fetched once when the class loads and are shared by every instance.
	 */
	private static CSSSystem system = CSSSystem.getInstance();
	private static CSSAPIIF cssApi = system.getCSSAPI();
	
	private static HBRLogger logger = HBRLogger.getLogger(HBRIdentityMigrator.class.getName());
	
	
	public HBRIdentityMigrator() throws CSSException {
		initCSS();
	}
	
	public void initCSS() throws CSSException {
		HashMap options = new HashMap(0);
		migrationApi = cssApi.getMigrationAPI(options);
		// This throws an unchecked exception, so a constructor caller catching only CSSException
		// will not catch it.
		if (migrationApi == null) {
			logger.warning(GUIUtil.getMessage("CORE382"));			
			throw new IllegalArgumentException(GUIUtil.getMessage("CORE382"));
		}		
		//Instantiate the DBIdentityMigrator
		dbIdentityMigrator = new DBIdentityMigrator();
	}

	public boolean isMigrationRequired() throws CSSException {
		return migrationApi.isMigrationRequired();		
	}

	public CSSSyncEntryIF validateIdentities(String identities[]) throws CSSException {
		return migrationApi.validateIdentities(identities);		
	}
	
	public List getUpdatedEntries(CSSSyncEntryIF syncEntry) throws CSSException {
		return syncEntry.getUpdatedEntries();		
	}
	
	public List getDeletedEntries(CSSSyncEntryIF syncEntry) throws CSSException {
		return syncEntry.getDeletedEntries();		
	}
		
	/**
	 *  Validates the IDs of the HBR database with HSS and processes the updated and deleted entries.
	 *  The getMigrateLog method will return messages of what has been migrated.
	 * @return the migration log
	 */
	public String migrateIdentities(){
		
		// Any failure here, including one from HSS validation, is only logged and never rethrown,
		// so callers always get the migrate log back and cannot tell a failed run from an empty
		// one.
		try{
			//Get distinct IDs from the HBR database	
			Set db_distinctIDs = dbIdentityMigrator.getDistinctIDs();
			
			
			if ( (db_distinctIDs != null) &&  ( db_distinctIDs.size() > 0 ) )
			{
				logger.logInfoMsg("There are distinct IDs in HBR database for processing...");
					
					// Each element must be a String, or toArray throws and the outer catch ends
					// the run.
					String [] sids = (String []) db_distinctIDs.toArray(new String [0]);
				
				
				//Check if HBR DB has SIDs for processing.
				if ( (sids != null) && (sids.length > 0) )
				{
					// print out the IDs
					StringBuffer buffer = new StringBuffer();
					for (int i = 0; i < sids.length; i++) {
						buffer.append((i + 1) + "--> " + sids[i] + "\n");
					}
					logger.logInfoMsg("********* The IDs present in DB are: ********");
					logger.logInfoMsg(buffer.toString());
					logger.logInfoMsg("********* End of IDs printing. *******");
					
					//Validating the sids with HSS
					CSSSyncEntryIF syncEntry;
					List updatedEntries;
					List deletedEntries;
					syncEntry = validateIdentities(sids);
					updatedEntries = getUpdatedEntries(syncEntry);
					deletedEntries = getDeletedEntries(syncEntry);
					
					//Process updated and deleted entries from HSS
					updateEntries(updatedEntries);
					deleteEntries(deletedEntries);			
				}
			}
			else
			{
				logger.logInfoMsg("There are No distinct IDs in HBR database");
			}
			
		}
		catch(Exception ex)
		{
			logger.logStackTrace(ex);
		}
		
		return dbIdentityMigrator.getMigrateLog();
	}
		
	/**
	 *  The method to update entries whose SID have been changed.
	 */
	public void updateEntries(List updatedEntries)
	{		
		// A null list is treated as nothing to update; an empty list logs the header and loops
		// zero times.
		if (updatedEntries != null) 
		{ 
			logger.logInfoMsg("There are UpdatedEntries from HSS ");
		   for (int i = 0; i < updatedEntries.size(); i++)
			{
			 // Each entry has its own try so that one bad entry, including a failed cast, is
			 // logged and the rest are still processed.
			 try
			   {
				CSSUpdatedEntry entry=(CSSUpdatedEntry)updatedEntries.get(i);
				if( entry != null)
				{
					String sid=entry.getIdentity();
					String new_sid=entry.getUpdatedIdentity();
					logger.logInfoMsg("The UpdatedEntry is " + (i+1) + "--> Old_SID " +sid+ " updated_SID " +new_sid);					
					if( (sid != null) && (new_sid != null) )
					  {
					  // An entry that is neither a user nor a group is logged but changes nothing.
					  if(entry.isUser())
						  {
						   logger.logInfoMsg(" Updating User SID from " +sid+ " to "+ new_sid);
						   dbIdentityMigrator.updateUserIdentities(sid, new_sid);
						  }
					  else if(entry.isGroup())
						  {
						   logger.logInfoMsg(" Updating Group SID from " +sid+ " to "+ new_sid);
						   dbIdentityMigrator.updateGroupIdentities(sid, new_sid);
						  }
					   }
					}
			    } catch (Exception ex) 
			   {
				//Just catch it and log the trace continue with the regular flow.
				logger.logStackTrace(ex);
               }
			}
			
		}
		else
		{
		  logger.logInfoMsg("There are no UpdatedEntries from HSS ");
		}
	}
	
	
	/**
	 *  The method to delete entries whose SID have been deleted.
	 */
	public void deleteEntries(List deletedEntries)
	{		
		if (deletedEntries != null) 
		{ 
			logger.logInfoMsg("There are deletedEntries from HSS ");
			
		   for (int i = 0; i < deletedEntries.size(); i++)
			{
			 try
			   {
				CSSDeletedEntry dentry=(CSSDeletedEntry)deletedEntries.get(i);
				if( dentry != null)
				{
					String sid=dentry.getIdentity();
					logger.logInfoMsg("This SID " + sid + " has been deleted.");
					
					if (sid != null)
					    {
						logger.logInfoMsg("Deleting the SID "+ sid);
						// Deleted entries are not split into users and groups; every non-null SID
						// goes to deleteUserIdentities.
						dbIdentityMigrator.deleteUserIdentities(sid);
						}
					
					}
			    } catch (Exception ex) 
			   {
				//Just catch it and log the trace continue with the regular flow.
				logger.logStackTrace(ex);
           }
		 }
		}
		else
		{
		  logger.logInfoMsg("There are no deletedEntries from HSS ");
		}
	}	

}
