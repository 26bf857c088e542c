package com.brinera.hbr.api.thin;

import com.brinera.hbr.beans.CoreBean;

import java.util.ArrayList;
import java.util.Map;

/**
 * Server session for one HBR connection; beyond rule access it tracks calls in progress and last
 * access so idle sessions can be cleared.
 */
public interface HBRServer {

   public void setPluginData(HBRServerKey key);

   /**
    * Takes the key returned by launchRule or launchSequence for that execution.
    */
   public boolean ruleComplete(HBRCalcKey ruleKey) throws Exception;

   public CoreBean getRule(String szRule);

   public CoreBean getSequence(String szSequence);

   public CoreBean[] getRules();

   public CoreBean[] getLaunchableRulesForLocation(String[] szFolderPath);
   
   public CoreBean[] getSequences();
   
   public HBRParam[] getRTPs(String szRule);

   public HBRParam[] getRTPs(CoreBean bRule);
   
   public HBRParam[] getSequenceRTPs(String szSequenceId);
   
   public HBRParam[] getSequenceRTPs(CoreBean bSequence);
   
   /**
    * The returned key identifies this execution for later ruleComplete checks.
    */
   public HBRCalcKey launchRule(CoreBean bRule, HBRParam[] rtps) throws Exception;

   public HBRCalcKey launchRule(String szRule, HBRParam[] rtps) throws Exception;

   public HBRCalcKey launchSequence(String szSequenceId, HBRParam[] rtps) throws Exception;
   
   public HBRCalcKey launchSequence(CoreBean bSequence, HBRParam[] rtps) throws Exception;

   /**
    * Performs business rule migration (folder and filters); returns the migration log.
    */
   public String migrateBR(String szFolder, String[] szaFilters);
   
   public String exportRepo(ArrayList objs);
   
   public void importXML(String szXML);
   
   public String validateRule(CoreBean bBRule, HBRParam[] ahRTPs);
   
   public void syncUsers();

   public void syncUsersForApp(String szAppName);
   
   public CoreBean[] getMacros();

   public CoreBean[] getProjects();

   public CoreBean[] getVariables();
   
   public String exportSelectedObjs(Map folderIDs);
   
   public Map getDependencies(Map folderIDs) ;
   
   boolean badConnection();   
   
   // For monitoring stale sessions

   int getServerInstance(); // Used for clearing stale sessions

   HBRServerKey getKey();

   void setKey(HBRServerKey key);

   /**
    * Meant to be paired with finishAccess around each call so getInCall can tell whether a call is
    * still underway.
    */
   void startAccess();

   void finishAccess();

   int getInCall(); // Used to monitor whether a call is still underway

   long getLastAccess(); // Used to monitor whether to idle out, but don't do this unless the call is really over

   void setThreadSession();

   public void migrateIdentities();

	public CoreBean getNamedBusinessRuleForLocation(String name, String[] location);

	public boolean inUse();

	public void disconnect();
}
