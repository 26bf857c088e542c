package com.brinera.hbr.api;

import com.brinera.hbr.beans.CompilationRequest;
import com.brinera.hbr.beans.ConnectionInfoBean;
import com.brinera.hbr.beans.CoreBean;
import com.brinera.hbr.beans.ExecutableRuleBean;
import com.brinera.hbr.beans.VariableBean;
import com.brinera.hbr.beans.VariableLaunchValue;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.core.Language;
import com.brinera.hbr.core.LanguageFilter;
import com.brinera.hbr.core.RepoObjTypes;
import com.brinera.hbr.core.ServerProxy;
import com.brinera.hbr.excp.DataException;
import com.brinera.hbr.excp.ExceptionAdapter;
import com.brinera.hbr.excp.ExceptionSeverity;
import com.brinera.hbr.excp.InvalidLocationException;
import com.brinera.hbr.excp.LanguageException;

import java.text.ParseException;
import java.util.Map;

/**
 * This class has all the methods available from the client when accessing the 
 * language manager server that is specific to a calculation plug-in (language plug-in)
 */
public class LanguageManagerClient  extends PluginManagerClient
{
	private Language serverLanguage; // what the plug-in gives us
	
	private static final HBRLogger logger = HBRLogger.getLogger(LanguageManagerClient.class.getName());
	
	private AccessControlManagerClient acMgr;
	
	/**
	* @param local indicates if the server will be local or remote
	*/
	public LanguageManagerClient(boolean local, String pluginClassName)
	{
	
		// Locally the named plugin class is used directly. Remotely a LanguageManagerServerRemote
		// proxy is used, and it is told which plugin to create on the server side.
		String plugin;
		
		if (local)
		{
			plugin = pluginClassName;
		}			
		else
		{
			plugin = "com.brinera.hbr.core.LanguageManagerServerRemote";
		}
		
		setServerPlugin(plugin);

		// The access-control manager comes from the client session bound to the constructing
		// thread, so one must already be bound.
		acMgr = ClientSessionManager.getInstance().getSession(Thread.currentThread()).getACMgr();
		// serverPlugin is read after setServerPlugin. It must implement Language, and in remote
		// mode also ServerProxy.
		serverLanguage = (Language)serverPlugin;
		if(!local)
			((ServerProxy) serverLanguage).createRemoteInstance(pluginClassName);
	}			
	
	
	/** 
	 * Gets the Variables and Functions that are valid for entering
	 * expressions in the various locations of a rule.
	 *
	 * @param filter filter parameters
	 * @return a Map with the language elements
	 */
	 public Map getLanguageElements(LanguageFilter filter) throws DataException
	 {
		return serverLanguage.getLanguageElements(filter);
	 }

	
	/**
	 * Gets the allowable variable types for this plug-in.
	 *
	 * @return a Map of allowable variable types
	 */
	public Map getLanguageTypes()
	{
		return serverLanguage.getLanguageTypes();	
	}


	/**
	 * Gets the rule wizards of this language plug-in.
	 *
 	 * @param filter filter parameters
	 * @return a Map of rule wizards
	 */
	public Map getRuleWizards(LanguageFilter filter) throws DataException
	{
		return serverLanguage.getRuleWizards(filter);
	}
	

	/**
	 * Gets the string representation of a particular rule.
	 *
	 * @param rule the rule to convert, assumed to have all fields set
	 * @param connInfo the connection info for this connection
	 */
	public String ruleToString(Rule rule, ConnectionInfoBean connInfo)
	{
		Variable [] initVars = rule.getLocalVars();
		// A rule with no local variables (null) is sent as an empty array.
		VariableBean [] localVarBeans = new VariableBean[initVars == null ? 0 : initVars.length];
		for (int i = 0; i < localVarBeans.length; i++)
		{
			localVarBeans[i] = initVars[i].getVarBean();
		}
		return serverLanguage.ruleToString(rule.getRuleBean(), localVarBeans, connInfo);
	}
	
	
	/**
	 * Converts a string representation of a rule into a Rule object.
	 *
	 * @param ruleStr the string representation of the rule 
	 * @return Rule object
	 */
	public Rule stringToRule(String ruleStr) throws ParseException
	{
		return serverLanguage.stringToRule(ruleStr);

	}


 	/**
	 * Generates an ExecutableRule bean for client running a Rule.
	 *
	 * @param ruleBean the saved rule's bean
	 * @param promptVars rule's prompt Variables and their
	 *                   run time values
	 *
	 */		
	public ExecutableRuleBean generateExecutable(CoreBean ruleBean, Variable [] promptVars)
	{
		logger.entering();
		
		ExecutableRuleBean execRule = null;
		
		// create a compilation request
		CompilationRequest compRequest = new CompilationRequest();		
		
		// Only a Rules object is accepted; any other type is logged and thrown as LAN008.
		if (RepoObjTypes.getRepositoryType(ruleBean.getObjectType()).equals(RepoObjTypes.Rules))
		{
			buildRequestFromSavedRule(compRequest, ruleBean.getId(), promptVars);
						
			execRule = serverLanguage.generateExecutable(compRequest);
		} 	
		else 
		{
			LanguageException cex = new LanguageException("LAN008", null, ExceptionSeverity.SEVERE, null);
			logger.severeStackExit("LAN008", null, "CORE001", cex);
			throw new ExceptionAdapter(cex);
		}
		logger.exiting();
		return execRule;
	}



	/**
	 * Generates an ExecutableRule for client running a Sequence.
	 *
	 * @param seqBean the Sequence's bean
	 * @param promptVars sequences's prompt Variables and their
	 *                   run time values
	 * @param connBeans collection of ConnectionInfoBeans for the
	 *                  Sequence chosen by the user to run
	 */		
	public ExecutableRuleBean generateExecutable(CoreBean seqBean, 
	                                             SeqVariable [] promptVars, 
	                                             ConnectionInfoBean [] connBeans)
	{
		ExecutableRuleBean execRule;
		// create a compilation request
		CompilationRequest compRequest = new CompilationRequest();
		
		// Same type guard as the rule variant, but the LAN008 failure is thrown without being
		// logged.
		if (RepoObjTypes.getRepositoryType(seqBean.getObjectType()).equals(RepoObjTypes.Sequences))
		{
			// Returns the same request object it was given, now filled in.
			compRequest = buildRequestFromSavedSequence(compRequest, seqBean.getId(), promptVars, connBeans);			
			execRule = serverLanguage.generateExecutable(compRequest);
		} 	
		else 
		{
			throw new ExceptionAdapter(new LanguageException("LAN008", null, ExceptionSeverity.SEVERE, null));
		}
		return execRule;
	}


	/**
	 * Fill in compilation request with data from a saved rule
	 *
	 * @param compRequest the request to add data to
	 * @param ruleID PK of rule to execute
	 * @param promptVars rule's prompt Variables and their
	 *                   run time values
	 *
	 */
	private void buildRequestFromSavedRule(CompilationRequest compRequest, 
	                                       int ruleID, 
	                                       Variable [] promptVars)
	{
		// go ahead and validate the launch locations for this rule...
		validateLaunchLocations(ruleID, RepoObjTypes.Rules.getID(), new ConnectionInfoBean[] {serverPlugin.getConnectionInfo()});
									
		// set rule PK and ConnBean collection
		compRequest.setRuleID(ruleID);
		// A rule runs against exactly one connection, the plugin's current one.
		ConnectionInfoBean[] connInfoBeans = new ConnectionInfoBean[1];
		connInfoBeans[0] = serverPlugin.getConnectionInfo();
		compRequest.setConnectionInfoBeans(connInfoBeans);

		// copy prompt values to be used in the execution
		copyPromptValuesToRequest(compRequest, promptVars);
	}


	/**
	 * Fill in compilation request with data from a saved sequence rule
	 *
	 * @param compRequest the request to add data to
	 * @param seqID PK of sequence to execute
	 * @param promptVars sequences's prompt Variables and their
	 *                   run time values
	 * @param connInfoBeans collection of ConnectionInfoBeans for the
	 *                      Sequence chosen by the user to run
	 * @return filled-out compilation request
	 *
	 */
	private CompilationRequest buildRequestFromSavedSequence(CompilationRequest compRequest,
	                                                         int seqID, 
	                                                         SeqVariable [] promptVars,
	                                                         ConnectionInfoBean [] connInfoBeans)
	{
        // go ahead and validate the launch locations for this sequence...
        validateLaunchLocations(seqID, RepoObjTypes.Sequences.getID(), connInfoBeans);
		
		// set seq PK and ConnBean collection
		compRequest.setSeqID(seqID);
		compRequest.setConnectionInfoBeans(connInfoBeans);
		
		copyPromptValuesToRequest(compRequest, promptVars);

		return compRequest;
	}


	/**
	 *
	 * @param compRequest the compile request to add prompt values to
	 * @param promptVars prompt Variables for a Rule and their
	 *                   run time values
	 */
	private void copyPromptValuesToRequest(CompilationRequest compRequest, Variable [] promptVars)
	{
		// copy prompt values to be used in the execution
		int promptCount = promptVars != null ? promptVars.length : 0;
		
		VariableLaunchValue[] valuesVector = new VariableLaunchValue[promptCount];
		for (int i = 0; i < valuesVector.length; i++)
		{
			valuesVector[i] = new VariableLaunchValue();
			valuesVector[i].setVarId(promptVars[i].getID());
			valuesVector[i].setVarName(promptVars[i].getName());
			valuesVector[i].setValue(promptVars[i].getLaunchValue());
		}
		compRequest.setPromptValues(valuesVector);
	}


	/**
	 * 
	 * @param compRequest the compile request to add prompt values to
	 * @param promptVars prompt Variables for the Sequence and their
	 *                   run time values
	 */
	private void copyPromptValuesToRequest(CompilationRequest compRequest, SeqVariable [] promptVars)
	{
		// copy prompt values to be used in the execution
		int promptCount = promptVars != null ? promptVars.length : 0;
		
		VariableLaunchValue[] valuesVector = new VariableLaunchValue[promptCount];
		for (int i = 0; i < valuesVector.length; i++)
		{
			valuesVector[i] = new VariableLaunchValue();
			valuesVector[i].setVarId(promptVars[i].getVariable().getID());
			valuesVector[i].setVarName(promptVars[i].getVariable().getName());
			valuesVector[i].setValue(promptVars[i].getVariable().getLaunchValue());
			// The sequence index is the only field the rule variant does not set.
			valuesVector[i].setSeqIndex(promptVars[i].getSeqIndex());
		}
		
		compRequest.setPromptValues(valuesVector);
	}


    /**
     * This method is called to validate the objectId and the connectionInfoBeans to see if they can be launched together.
     * If they cannot, an ExceptionAdapter is thrown.
     * @param objectId Is the id of the object to be executed
     * @param objectType - what kind of object is being launched
	 * @param connInfoBeans Connectioninfo that the executable will use
     */
	public void validateLaunchLocations(int objectId, int objectType, ConnectionInfoBean [] connInfoBeans)
	{
        // The checked InvalidLocationException is rethrown unchecked as ExceptionAdapter, so the
        // generateExecutable paths need no throws clause for it.
        try
        {
		    acMgr.validateLaunchLocations(
				objectId,
                objectType,
                connInfoBeans);			
        }
        catch (InvalidLocationException ile)
        {
            throw new ExceptionAdapter(ile);
        }     
	}
	
}  // LanguageManagerClient
