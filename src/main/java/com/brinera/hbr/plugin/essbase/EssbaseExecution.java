package com.brinera.hbr.plugin.essbase;

import com.essbase.api.base.EssException;
import com.essbase.api.datasource.IEssCube;
import com.brinera.hbr.beans.ConnectionInfoBean;
import com.brinera.hbr.beans.ExecutableRuleBean;
import com.brinera.hbr.beans.ExecutionStatusBean;
import com.brinera.hbr.beans.RunKeyBean;
import com.brinera.hbr.beans.VariableLaunchValue;
import com.brinera.hbr.common.ConfigurationManager;
import com.brinera.hbr.common.EMail;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.core.ExecutableRuleServer;
import com.brinera.hbr.core.ExecutingRules;
import com.brinera.hbr.core.Execution;
import com.brinera.hbr.core.HBRSession;
import com.brinera.hbr.core.SessionManager;
import com.brinera.hbr.excp.ConnectionException;
import com.brinera.hbr.excp.ExceptionAdapter;
import com.brinera.hbr.excp.ExceptionSeverity;
import com.brinera.hbr.excp.ExecutionException;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;

/**
 * This class is the execution portion of the Execution Essbase plug-in.
 */
public class EssbaseExecution extends Essbase implements Execution {
	private static final HBRLogger logger = 
		HBRLogger.getLogger(EssbaseExecution.class.getName());
	
	/**
	 * All executing rules on this connection.
	 */
	private Hashtable myExecutingRules = new Hashtable();
	
	/**
	 * These settings are static and shared by every instance, so all connections write to the same
	 * launch log with the same options.
	 */
	private static String executionLog = null;
	private static boolean launchLogging = false;
	private static boolean logCalcScripts = false;
	private static boolean logLaunchValues = false;
	private static String newLine;
	private static DateFormat dateFormat;
	
	/**
	 * When no log file name is configured, executionLog stays null, so each new instance reads the
	 * configuration again.
	 */
	public EssbaseExecution() {	
		// do any setup of the execution log.  Since this is static,
		// only do it if it hasn't been done before.
		if (executionLog == null) { 
			setupExecutionLog();
		}
	}
	
	/**
	 * Set the connection info and connect to Essbase.
	 * @param info ConnectionInfoBean necessary to connect to Essbase.
	 * @throws ConnectionException if an error occurs while connecting
	 */
	public void connect(ConnectionInfoBean info) throws ConnectionException {
		setConnectionInfo(info);
		connect();
	}
	
	/**
	 * Only traces the call; the Essbase connection is opened when a
	 * rule step runs.
	 * @throws ConnectionException if an error occurs
	 */
	public void connect() throws ConnectionException {
		logger.entering();
		logger.exiting();
	}
	
	/**
	 * Execute the given execution rule.
	 * @param eb ExecutableRuleBean associated with the 
	 * rule to execute.
	 * @return RunKeyBean with information associate with the asynchrnus
	 * execution of the rule.
	 * @throws ExecutionException if the connection information is incomplete.
	 */
	public RunKeyBean executeRule(ExecutableRuleBean eb) 
		throws ExecutionException {
		ExecutableRuleServer er;
		RunThread rt;
		RunKeyBean key;
		HBRSession session;

		// Check that all the connection info is present.
		if ( connectionInfo == null ) {
			throw new ExecutionException("EXE003",null);
		}
		// The connect string must have at least four entries, none blank after trimming; otherwise
		// no thread is started and EXE003 is thrown.
		String[] cs= connectionInfo.getConnectString();
		if ( cs == null || cs.length < 4 ||
			cs[0].trim().length() == 0 ||
			cs[1].trim().length() == 0 ||
			cs[2].trim().length() == 0 ||
			cs[3].trim().length() == 0 ) {
			throw new ExecutionException("EXE003",null);
		}
		
		// The rule is looked up in the session bound to the calling thread; the same session is
		// handed to the worker so it can register it on its own thread.
		session = SessionManager.getInstance().
		getSession(Thread.currentThread());
		er = session.getExecutableRules()
		.get(eb);
		// The key is created before the thread exists; the caller polls getExecutionStatus with
		// it.
		key = ExecutingRules.getInstance().add();
		key.setExecKey(eb.getKey());
		rt = new RunThread(key, connectionInfo, er, false, session);
		rt.setEmailAddr(eb.getEmailAddr());
		// Save this running rule so I can give status on it if requested
		myExecutingRules.put(key, rt);
		// The thread is stored in myExecutingRules and given its email address before start(), so
		// status queries and run() see both from the first moment.
		rt.start();
		return key;
	}
	
	/**
	 * Validate the given execution rule.
	 * @param eb ExecutableRuleBean to validate.
	 * @throws ExecutionException if there is a validation or execution error.
	 */
	public void validateRule(ExecutableRuleBean eb) 
	throws ExecutionException {
		ExecutableRuleServer er;
		HBRSession session;

		// Check that all the connection info is present.
		if ( connectionInfo == null ) {
			throw new ExecutionException("EXE003",null);
		}
		String[] cs= connectionInfo.getConnectString();
		if ( cs == null || cs.length < 4 ||
			cs[0].trim().length() == 0 ||
			cs[1].trim().length() == 0 ||
			cs[2].trim().length() == 0 ||
			cs[3].trim().length() == 0 ) {
			throw new ExecutionException("EXE003",null);			
		}
		session = SessionManager.getInstance().
		getSession(Thread.currentThread());
		er = session.getExecutableRules()
		.get(eb);

		/* 
		 * run synchronously in validate-only mode
		 */
		RunThread rt = new RunThread(null, connectionInfo, er , true,session);
		// run() is called directly, not through start(), so validation happens on this thread and
		// is finished before the checks below; no run key is needed.
		rt.run();

		// Now check if the validation failed
		if ( rt.getValidationException() != null ) {
			// A validation failure takes priority over any other recorded exception.
			throw rt.getValidationException();
		} else if (rt.getTerminalException() != null){ // plugin threw an exception
			// Reaching here means the failure was not an ExecutionException, for example a
			// connection problem; runtime exceptions pass through as they are, anything else is
			// wrapped as EXE004.
			Throwable e = rt.getTerminalException();
			if(e instanceof RuntimeException) {
				throw (RuntimeException) e;
			} else {
				throw new ExceptionAdapter(
						new ExecutionException("EXE004", null, 
								ExceptionSeverity.SEVERE, e));
			}
		}
	}
	
	/**
	 * Get the current execution status.
	 * @param k RunKeyBean that was associated with the original
	 * execution call.
	 * @return ExecutionStatusBean with the status of the executing
	 * rule.
	 */
	public ExecutionStatusBean getExecutionStatus(RunKeyBean k) {
		// A key that was never registered, or was removed, gives a fresh ExecutionStatusBean
		// rather than null.
		RunThread rt = (RunThread) myExecutingRules.get(k);
		ExecutionStatusBean ret = null;

		if ( rt != null ) {
			ret = rt.getStatus();
		} else {
			ret = new ExecutionStatusBean();
		}
		return ret;
	}

	/**
	 * Remove connection specific collections of executing rules.
	 * @param key RunKeyBean associated with the rule to remove.
	 */
	public void removeFromExec(RunKeyBean key ) {
		// After removal, status requests for this key get a fresh bean, even if the thread is
		// still running.
		myExecutingRules.remove(key);
	}

	/**
	 * Kill the rule associated with this run key.
	 * @param key RunKeyBean associated with the rule to terminate.
	 * @return True if success, otherwise false.
	 */
	public boolean kill(RunKeyBean key) {
		return false;
	}
	
	/**
	 * Private worker class that runs the execution and verifies the 
	 * execution. Collects any thrown exceptions.
	 *
	 */
	class RunThread extends Thread {
		private ConnectionInfoBean info;
		private ExecutableRuleServer rule;
		private Throwable terminalException = null;
		private boolean completed = false;
		private int stepsComplete = 0;
		private int numberOfSteps = 1;
		private boolean validate;
		private ExecutionException validationException = null;
		private HBRSession session = null;
		private boolean sendEmail = false;
		private String emailAddr;
		private RunKeyBean retKey;
		
		/**
		 * Determines the amount of the rule that has been completed. 
		 * @return Percentage complete
		 */
		public int percentageComplete() {
			// Integer division: 1 of 3 steps gives 33, and a single rule gives 0 until it
			// finishes, then 100.
			return 100 * stepsComplete / numberOfSteps;
		}
		
		/**
		 * Returns the validation exeception.
		 * @return ExecutionException if thrown
		 */
		public ExecutionException getValidationException() {
			return validationException;
		}
		
		/**
		 * Returns any exception that was thrown by the plugin. 
		 * @return ExecutionException if thrown
		 */
		public Throwable getTerminalException() {
			return terminalException;
		}
		
		/**
		 * Indicates whether or not the rule execution is complete.
		 * @return true if complete, otherwise false.
		 */
		public boolean isCompleted() {
			return completed;
		}
	
		/**
		 * Creates a worker class to execute an execution rule.
		 * @param returnKey RunKeyBean associated to the rule to run
		 * @param ci ConnectionInfoBean containing the 
		 * necessary connection information
		 * @param er plugin-style executable rule to run
		 * @param v true if validation only run
		 * @param session The session the rule is running under
		 */
		RunThread(RunKeyBean returnKey, ConnectionInfoBean ci, 
				ExecutableRuleServer er, boolean v, HBRSession session){
			retKey = returnKey;
			validate = v;
			// The thread keeps the result of ci.clone() rather than ci itself, so a later
			// setConnectionInfo on the plug-in does not change it. Sequence steps use their own
			// connection beans instead.
			info = (ConnectionInfoBean) ci.clone();
			rule = er;
			this.session = session;
			// A single rule counts as one step; a sequence counts one step per entry.
			if ( rule.getSeqSteps() != null ) {
				numberOfSteps = rule.getSeqSteps().size();
			}
		}

		/**
		 * Runs the rule, or each step of the sequence, and sends the
		 * completion email if requested.
		 *
		 */
		public void run() {
			String seqIdentifier = null; // used for email
			String emailStepId = "1/1"; // step reported in the email
			// Binds the session to the running thread, because buildCommonInfo and buildEmailInfo
			// look up the user through Thread.currentThread().
			SessionManager.getInstance().addSession(
				Thread.currentThread(), session);
			Vector stps;
			ExecutableRuleServer.SequenceStep step;
			ConnectionInfoBean cb;
			String srn;
			String stepId;
			
			// For a single rule, the sequence name and step id are empty, so log entries show just
			// the rule name.
			if ( rule.getSeqSteps() == null ) {
				srn = rule.getRuleBean().getName();
				doStep(info, rule.getRuleScript(), srn, "", rule.getPromptVals(), 
						"");
				seqIdentifier = rule.getRuleBean().getName();
			} else {
				// Get the steps
				seqIdentifier = rule.getSeqName();
				stps = rule.getSeqSteps();
				// Steps run in order, each against the connection stored for its execution
				// database, and the loop stops at the first step that fails.
				for ( int i = 0; i < numberOfSteps; ++i ) {
					step = (ExecutableRuleServer.SequenceStep) stps.get(i);
					cb = (ConnectionInfoBean) rule.getConectionHash().
						get(step.getExeDB());
					// For example, the second of five steps is "2/5".
					stepId = "" + (i + 1) + "/" + numberOfSteps;
					srn = step.getRuleBean().getName();
					doStep(cb,step.getScript(),srn, seqIdentifier,
							step.getPromptVals(),stepId);
					// Rule step had an exception, get out
					if ( terminalException != null ) {
						// The email reports the failing step; after a successful sequence it still
						// reports "1/1".
						emailStepId = stepId;
						break;
					}
				}
			} 
			// completed is set before the email is sent, so status shows the rule as finished even
			// while the mail is going out.
			completed = true;
			if (sendEmail) {
				emailCompleted(seqIdentifier, terminalException, emailStepId);
			}
		}
		
		/**
		 * Helper function that runs one calc script against the cube.
		 * 
		 * @param ci information to connect.
		 * @param script calc script to run
		 * @param ruleName name of rule
		 * @param seqName name of sequence
		 * @param vars launch variables
		 * @param stepId id of current step
		 */
		void doStep(ConnectionInfoBean ci, String script, String ruleName, 
				String seqName, VariableLaunchValue vars[], String stepId) {
			EssbaseMetadataDBElement mde;
			EssbaseMetadata emd = null;
			
			// No exception leaves doStep; every failure is recorded in terminalException, which
			// run() checks after each step.
			try {		
				logger.entering();
				emd = new EssbaseMetadata();
				emd.setConnectionInfo(ci);
				emd.connect();
				mde = (EssbaseMetadataDBElement) emd.getConnectedRootElement(
						ci.getFlattenedConnectionString());
				if ( mde == null ) {
					// This is caught by the outer handler below, like every other failure.
					throw new ConnectionException("EXE000",
							ci.getConnectString());
				}

				// otherwise, execute
				try {
					IEssCube cube = (IEssCube) mde.getEssElement();
					
					// only log launches of rules, not simple validations
					if (validate == false) {
						launchLogStart(ci, script, ruleName, seqName,
								stepId, vars);
					}
					logger.logInfoMsg("#### Calling cube.calculate for user: " + ci.getUserName());
					logger.logInfoMsg("Executing calc: " + script);
					// The second argument is the validate-only flag, so a validation run goes
					// through the same call.
					cube.calculate(script, validate);
					logger.logInfoMsg("#### Returned from cube.calculate for user: " + ci.getUserName());
					if (validate == false) {
						launchLogEnd(ci, ruleName, seqName,	stepId);
					}
					// Counted only after calculate returns without error, so a failed step does
					// not raise the percentage.
					stepsComplete++;
				} catch (EssException ex) {
					// For a sequence step, the name shown is, for example, "Seq:Rule(2/3)".
					String verifiedRuleName = ruleName;
					if ( seqName != null && seqName.length() > 0 ) {
						verifiedRuleName =  seqName + ":" + ruleName + "(" + 
							stepId + ")";
					}
					String msgParams[] = new String[] { verifiedRuleName };
					// A validation failure is informational (EXE004), while a failed launch is
					// severe (EXE002). Both are then handled by the outer catch.
					if ( validate == true ) {
						logger.info("EXE004", msgParams);
						logger.logInfoMsg(ex.getLocalizedMessage());
						logger.exiting();
						throw new ExecutionException("EXE004", msgParams, 
								ExceptionSeverity.INFORMATIONAL, ex);
					} else {
						logger.severeStackExit("EXE002", msgParams, "COMM001" , 
								ex);
						throw new ExecutionException("EXE002", msgParams, 
								ExceptionSeverity.SEVERE, ex);
					}
				}
				logger.exiting();
			} catch (Throwable ex ) {
				// only log launches of rules, not simple validations
				if (validate == false) { 
					launchLogStepErr(ci, script, ruleName, seqName, stepId, 
							vars, ex);
				}
				// Only ExecutionExceptions raised while validating are exposed through
				// getValidationException; validateRule checks that first.
				if (validate && ex instanceof ExecutionException) {
					validationException = (ExecutionException) ex;
				}
				terminalException = ex;
			} finally {
				// This runs after success and failure alike.
				emd.refresh();
				emd.refreshAgain();
				emd = null;
			}
		}

		/**
		 * Get the status of the execution. 
		 * @return ExecutionStatusBean with appropriate information
		 */
		public ExecutionStatusBean getStatus() {
			ExecutionStatusBean ret = new ExecutionStatusBean();
			ret.setUnknown(false);
			ret.setComplete(completed);
			// An exception is reported only once the run is complete, never for a run still in
			// progress.
			if ( completed ) {
				ret.setTerminalException(terminalException);
			}
			ret.setPercentComplete(percentageComplete());
			ret.setStepsComplete(stepsComplete);
			return ret;
		}		
		
		/**
		 * Send email when script is complete
		 * @param name name of the rule or sequence that completed
		 * @param exc exception if completed because of exeception
		 * @param stepId id of current step
		 */
		private void emailCompleted(String name, Throwable exc, String stepId) {
			EMail em = new EMail();
			em.setHost(
				session.getUserBean().getSMTPHost()
			);
			String message;
			
			if (exc == null) {
				// EXE015 and EXE016 are the success subject and body; EXE017, EXE018 and EXE012
				// report a failure, with exc.toString() appended.
				String[] msgParams = buildEmailInfo(name, stepId);
				
				em.setSubj(getMessage("EXE015", msgParams));
				message = getMessage("EXE016", msgParams); 
			} else {
				String[] msgParams = buildEmailInfo(name, stepId);
				
				em.setSubj(getMessage("EXE017", msgParams));
				message = getMessage("EXE018", msgParams) +
					getMessage("EXE012", new String[] { exc.toString() });
			}
			em.sendEMail(emailAddr, message);
		} 

		/**
		 * Sets the email address to send completion messages, if any. 
		 * @param addr Email address
		 */
		public void setEmailAddr(String addr) {
			emailAddr = addr; 
			// A null or empty address leaves sendEmail false, and nothing here sets it back to
			// false.
			if ( emailAddr != null && emailAddr.length() > 0) {
				sendEmail = true;
			}
		}
	}

	/**
	 * Sets up the execution log based on the server configuration values.
	 */
	private static synchronized void setupExecutionLog() {
		// Sets the static fields that every instance shares; synchronized so that two first
		// instances don't set them up at the same time.
		ConfigurationManager.initServer(false);

		Properties props = ConfigurationManager.getServerConfigProps();
		String logFileName = props.getProperty("launch_log.filename");

		String strLogCalcScripts = props.getProperty("launch_log.log_calc_script");
		String strLogLaunchValues = props.getProperty("launch_log.log_prompt_values");
		String strDateFormat = props.getProperty("launch_log.date_format");
		
		// pick up logCalcScripts property
		try {
			if (strLogCalcScripts != null && strLogCalcScripts.length() > 0) {
				// new Boolean gives true only for "true" in any case; any other text gives false
				// without throwing.
				logCalcScripts=new Boolean(strLogCalcScripts).booleanValue();
			}
		} catch (Exception e) {
			logger.warning("Invalid value for property: {0}, true or false",
					new String[] { "HBR_LOG_CALC_SCRIPTS" });
		}

		// pick up logLaunchValues property
		try {
			if (strLogLaunchValues != null && strLogLaunchValues.length() > 0) {
				logLaunchValues=new Boolean(strLogLaunchValues).booleanValue();
			}
		} catch (Exception e) {
			logger.warning("Invalid value for property: {0}, true or false",
					new String[] { "HBR_LOG_LAUNCH_VALUES" });
		}
		
		newLine = ConfigurationManager.lineSeparator;
		dateFormat = null;
		
		try {
			if (strDateFormat != null && strDateFormat.length() > 0) {
				// An invalid pattern throws from SimpleDateFormat; it is logged as EXE013 and the
				// default format below is used.
				dateFormat = new SimpleDateFormat(strDateFormat);
			}
		} catch (Exception e) {
			logger.warning("EXE013", 
					new String[] { strDateFormat } );
		}
		
		if (dateFormat == null) {
			// The fallback uses the default locale's short date and short time, and is also used
			// when no pattern is configured.
			dateFormat=DateFormat.getDateTimeInstance(DateFormat.SHORT, 
					DateFormat.SHORT, Locale.getDefault());

			logger.info("EXE014");
		}
		
		// launch logging is only enabled when a file name is configured

		if (logFileName == null || logFileName.length() == 0) {
			launchLogging = false;
		} else { // write to the given file
			// executionLog is set even if the test open below fails, so later instances do not
			// retry the setup.
			executionLog = logFileName;
			
			// make sure the file can be opened for writing
			try {
				// The file is opened in append mode only to prove it is writable; launchLogging
				// turns on only if this succeeds.
				BufferedWriter ref = 
					new BufferedWriter(new FileWriter(executionLog, true));
				ref.flush();
				ref.close();
				launchLogging = true;
			} catch (IOException ex) {
				launchLogging = false;
				logger.severeStackExit("EXE006", new String[] { logFileName }, 
					"COMM001", ex);
			}
		}
	}

	/**
	 * Write to the execution log.
	 * @param text Log file entry.
	 */
	private static synchronized void writeToLaunchLog(String text) {
		try {
			// The file is reopened in append mode for each entry. The class lock keeps entries
			// from concurrent rule threads from interleaving.
			BufferedWriter b = new BufferedWriter(
					new FileWriter(executionLog, true));
			b.write(text);
			b.newLine();
			b.flush();
			b.close();
		} catch (IOException ex) {
			// A write failure is logged but not thrown, so the rule keeps running.
			logger.severeStackExit("EXE006", new String[] { executionLog }, 
					"COMM001", ex);
		}
	} 
	
	/**
	 * Build up text for start of launch log.  Include calc script if it's been 
	 * configured.  It will always display the rule name.  Include launch 
	 * variables if they have been configured.
	 * 
	 * @param ci ConnectionInfoBean
	 * @param script Calculation script
	 * @param ruleName String
	 * @param seqName String
	 * @param stepId String
	 * @param vars VariableLaunchValue after they have been parsed
	 */
	private void launchLogStart(ConnectionInfoBean ci, String script,
			String ruleName, String seqName, String stepId, 
			VariableLaunchValue[] vars) {
		// only when configured to log launches
		if (launchLogging) {
			String text = getMessage("EXE007", 
					buildCommonInfo(ci, ruleName, seqName, stepId));

			if (logLaunchValues && vars != null && vars.length > 0) {
				StringBuffer valText = new StringBuffer();
				String promptText = getMessage("EXE009", null);
				
				for (int i = 0; i < vars.length; i++) {
					// Values with id -1 are left out; if every value is, no EXE008 section is
					// added.
					if (vars[i].getVarId() != -1) {
						// Entries are joined with no separator between them.
						valText.append(promptText + '\t' + vars[i].getVarName() +
								   ':'	+ vars[i].getValue()	);
					}
				}
				
				// there were some values that were not "internal"
				if (valText.length() > 0) {
					text += getMessage("EXE008", new String[] { 
							valText.toString() });
				}
			}

			// if we should log the calc script, do so.
			if (logCalcScripts) {
				text += newLine + getMessage("EXE010", new String[] 
				           { script }) + newLine;
			}
			
			// now write everything to the log
			writeToLaunchLog(text.toString());
		}
	}

	/**
	 * Simple function to get the current date and time.
	 * 
	 * @return String
	 */
	private static synchronized String getDateTime() {
		// Synchronized because the shared DateFormat must not be used by two threads at once.
		return dateFormat.format(new Date(System.currentTimeMillis()));
	}
	
	/**
	 * Write out the successful conclusion to the launch log.
	 * 
	 * @param ci ConnectionInfoBean
	 * @param ruleName String
	 * @param seqName String
	 * @param stepId String
	 */
	private void launchLogEnd(ConnectionInfoBean ci, String ruleName, 
			String seqName, String stepId) {
		if (launchLogging) {
			writeToLaunchLog(getMessage("EXE011", 
					buildCommonInfo(ci, ruleName, seqName, stepId)));
		}
	}

	/**
	 * Write out the error to the launch log.
	 * 
	 * @param ci ConnectionInfoBean
	 * @param script String
	 * @param ruleName String
	 * @param seqName String
	 * @param stepId String
	 * @param vars VariableLaunchValue[]
	 * @param ex Exception
	 */
	private void launchLogStepErr(ConnectionInfoBean ci, String script,
			String ruleName, String seqName, String stepId, 
			VariableLaunchValue[] vars,	Throwable ex) {
		if (launchLogging) {
			// write that it started, but that it produced error
			String [] commonInfo = buildCommonInfo(ci, ruleName, seqName, stepId);
			// The start message EXE007 is followed by the error text from EXE012.
			String text = getMessage("EXE007", commonInfo);
			writeToLaunchLog(text + getMessage("EXE012", new String[] { 
					ex.toString()	}));
		}
	}

	/**
	 * Simple function to get an internationalized message.
	 * 
	 * @param msgKey the message key to look up
	 * @param msgParams array of String array used in message lookup
	 * @return the internationalized message
	 */
	private static String getMessage(String msgKey, Object[] msgParams) {
		return ConfigurationManager.getResource(msgKey, msgParams, Locale.getDefault());
	}

	/**
	 * Simple function to build up the common information needed for a log
	 * message (database name, rule name, etc).
	 * 
	 * @param ci ConnectionInfoBean that connected to Essbase
	 * @param ruleName String
	 * @param seqName String
	 * @param stepId String
	 * @return the message parameters
	 */
	private static String[] buildCommonInfo(ConnectionInfoBean ci,
			String ruleName, String seqName, String stepId) {
		String cstr = ci.getFlattenedConnectionString();
		// Requires a session registered for the current thread; run() does this for the worker
		// thread.
		String hbrUser = SessionManager.getInstance().
		getSession(Thread.currentThread()).getUserBean().getName();
		String essUser = ci.getUserName();
		String verifiedRuleName = ruleName;

		if (seqName != null && seqName.length() > 0) {
			// For example, sequence "Seq", rule "Rule", step "2/3" gives "Seq:Rule(2/3)".
			verifiedRuleName =  seqName + ":" + ruleName + "("
					+ stepId + ")";
		}

		final String dt = getDateTime();

		// date, 0
		// connection, 1
		// name of rule, 2
		// hbr user, 3
		// essbase user 4
		return new String[] { dt, cstr, verifiedRuleName, hbrUser, essUser };
	}

	/**
	 * Builds an array of messages parameters to be used in email messages.
	 * @param name Rule or sequence name.
	 * @param stepId ID for script location, in a sequence.
	 * @return Array of parameter strings.
	 */
	private static String[] buildEmailInfo(String name, String stepId) {
		String hbrUser = SessionManager.getInstance().
		getSession(Thread.currentThread()).getUserBean().getName();

		String stepIdPrefix = "";
		
		if (stepId != null && stepId.length() > 0) {
			// For example, "2/5" becomes "(2/5)"; an empty or null id leaves the prefix empty.
			stepIdPrefix = "(" + stepId + ")";
		}
		
		final String dt = getDateTime();
		
		// date, 0
		// name of rule, 1
		// name of user, 2
		// prefix for step id, 3
		return new String[] { dt, name, hbrUser, stepIdPrefix };
	}
}
