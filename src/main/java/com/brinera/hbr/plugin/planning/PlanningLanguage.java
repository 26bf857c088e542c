/*
 * Language plugin for Planning that delegates to one EssbaseLanguage after translating Planning
 * connection info into Essbase connection info. ruleToString connects the delegate with translated
 * info. generateExecutable translates the request's connection beans and location prompt values,
 * then restores the original beans. replaceExternalParameter evaluates an expression either with
 * the session's Planning bean or with a bean reached through cached PlanningMetadata or over RMI.
 */
package com.brinera.hbr.plugin.planning;

import com.brinera.hbr.api.Rule;
import com.brinera.hbr.beans.CompilationRequest;
import com.brinera.hbr.beans.ConnectionInfoBean;
import com.brinera.hbr.beans.ExecutableRuleBean;
import com.brinera.hbr.beans.SessionBean;
import com.brinera.hbr.beans.VariableLaunchValue;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.core.HBRSession;
import com.brinera.hbr.core.Language;
import com.brinera.hbr.core.LanguageFilter;
import com.brinera.hbr.core.SessionManager;
import com.brinera.hbr.excp.ConnectionException;
import com.brinera.hbr.excp.DataException;
import com.brinera.hbr.excp.ExceptionAdapter;
import com.brinera.hbr.plugin.essbase.EssbaseLanguage;
import com.brinera.planning.HspHBRBean;

import java.util.Hashtable;
import java.util.Map;

public class PlanningLanguage extends Planning implements Language {

	private static final HBRLogger logger = HBRLogger
			.getLogger(PlanningLanguage.class.getName());

	private EssbaseLanguage essLang;

	private PlanningMetadata planningMeta = null;

	public PlanningLanguage() {
		this(null);
	}

	public PlanningLanguage(String language) {
		super();
		essLang = new EssbaseLanguage(language);
		setEssbase(essLang);
		// Gives the delegate a reference back to this plugin.
		essLang.setParent(this);
	}

	public Map getLanguageElements(LanguageFilter filter) throws DataException {
		return essLang.getLanguageElements(filter);
	}

	public Map getLanguageTypes() {
		return essLang.getLanguageTypes();
	}

	public Map getRuleWizards(LanguageFilter filter) throws DataException {
		return essLang.getRuleWizards(filter);
	}

	public String ruleToString(
			com.brinera.hbr.beans.RuleBean rule,
			com.brinera.hbr.beans.VariableBean[] interactives,
			ConnectionInfoBean connectionInfoBean) {

		com.brinera.hbr.beans.ConnectionInfoBean essOneTimeConnectionInfo = null;
		// With null info, the delegate is connected with null.
		if (connectionInfoBean != null) { // check for a possible null
			updateConnectionHashes();
			essOneTimeConnectionInfo = makeEssConnectionInfo(connectionInfoBean);
		}

		try {
			essLang.connect(essOneTimeConnectionInfo);
		} catch (ConnectionException e) {
			// A connection failure is returned as the rule text instead of being thrown.
			return e.toString();
		}
		return essLang.ruleToString(rule, interactives,
				essOneTimeConnectionInfo);
	}

	public Rule stringToRule(String ruleString) {
		return essLang.stringToRule(ruleString);
	}

	/**
	 * The request's connection beans are swapped for their Essbase equivalents only while the
	 * delegate generates, and the originals are put back afterwards.
	 */
	public ExecutableRuleBean generateExecutable(CompilationRequest request) {

		ExecutableRuleBean exeRuleBean;

		ConnectionInfoBean[] connInfoBeans = request.getConnectionInfoBeans();
		ConnectionInfoBean[] essInfoBeans = null;

		if (connInfoBeans != null) {

			// update the HashTables from the current HBRSession
			updateConnectionHashes();

			// will contain the Essbase equivalents
			essInfoBeans = new ConnectionInfoBean[connInfoBeans.length];

			SessionManager.getInstance().isLocal();

			// Loop through the connInfoBeans and change to Essbase equivalents
			for (int a = 0; a < connInfoBeans.length; a++) {
				essInfoBeans[a] = makeEssConnectionInfo(connInfoBeans[a]);
			}
			request.setConnectionInfoBeans(essInfoBeans);
		}

		// The prompt values must not be null, because they are read with no check.
		VariableLaunchValue[] launchValues = request.getPromptValues();

		// convert the prompt values for the Planning app
		for (int b = 0; b < launchValues.length; b++) {
			// Only values with varId -1 that are not empty are treated as locations and rewritten
			// to their Essbase form; all others pass through unchanged.
			if (launchValues[b].getVarId() == -1) {
				String value = launchValues[b].getValue();
				if (value != null && value.length() > 0) {
					String convVal = convertLocation(launchValues[b].getValue());
					launchValues[b].setValue(convVal);
				}
			}
		}

		// the request carries the Essbase ConnectionInfoBeans so the Essbase
		// language gets the right connection info
		exeRuleBean = essLang.generateExecutable(request);

		// Puts back the Planning beans, so the caller's request looks as it did before the call.
		request.setConnectionInfoBeans(connInfoBeans);

		return exeRuleBean;
	}

	/**
	 * When the session holds an HspHBRBean, the target must match the session's server and
	 * Planning application, ignoring case, and the session bean evaluates the expression.
	 * Otherwise a bean is obtained from the connection info. Evaluation failures are printed and
	 * null is returned.
	 */
	public String replaceExternalParameter(String expression,
			ConnectionInfoBean cib) {

		String externalParam = null;

		HBRSession hbrSession = SessionManager.getInstance().getSession(
				Thread.currentThread());

		if (hbrSession != null
				&& hbrSession.getPlanningBean() instanceof HspHBRBean) {

			SessionBean sessionBean = hbrSession.getSessionBean();
			if (sessionBean != null) {

				String[] connectString = (cib != null) ? cib.getConnectString()
						: new String[0];

				// Example: a session on "plnsrv"/"Fin" with a connect string of
				// ["Planning","other","Fin"] throws. A connect string with fewer than three
				// elements skips the check.
				if ((connectString.length > 2)
						&& ((!connectString[1].equalsIgnoreCase(sessionBean
								.getServerName())) || (!connectString[2]
								.equalsIgnoreCase(sessionBean.getPlnApp())))) {

					throw new RuntimeException(
							"Cannot convert expression for a different planning server");
				}
			}

			try {
				externalParam = ((HspHBRBean) hbrSession.getPlanningBean())
						.evaluateMFExpression(expression);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				HspHBRBean hspHBRBean = getPlanningBean(cib);
				externalParam = hspHBRBean.evaluateMFExpression(expression);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return externalParam;
	}

	/**
	 * Needs this plugin's stored connection info for the token and a connect string with at least
	 * three elements. Prefers the connected root element of cached PlanningMetadata and falls back
	 * to RMI. Returns null when the metadata connect or the bean connection fails.
	 */
	private HspHBRBean getPlanningBean(ConnectionInfoBean cib) {
		HspHBRBean hspHBRBean = null;
		String token = this.getConnectionInfo().getToken();
		String[] connStrings = cib.getConnectString();
		String planServer = connStrings[1]; // Server
		String planApp = connStrings[2]; // App
		// If the server has no RMI row, the port is null, getHspHBRBean fails with a
		// ConnectionException, and the catch below leaves null.
		String planrmisvc = (String) this.getRMIHash().get(planServer);
		try {
			HBRSession hbrSession = SessionManager.getInstance().getSession(
					Thread.currentThread());

			String essConnectStr = cib.getFlattenedConnectionString();
			Hashtable metaDataHash = hbrSession.getMetadataHash();
			PlanningMetadata mdata = (PlanningMetadata) metaDataHash
					.get(cib.getFlattenedConnectionString());
			if (mdata == null) {
				mdata = (PlanningMetadata) hbrSession
						.getMetadataForImpl(PlanningMetadata.class.getName());
				metaDataHash.put(essConnectStr, mdata);
			}
			// The field keeps the last metadata used by any call.
			planningMeta = mdata;
			planningMeta.connect(cib);

		} catch (Exception e) {
			logger.logStackTrace(e);
			e.printStackTrace();
			return null;
		}
		PlanningMetadataElement planningMetadataElement = null;
		try {
			planningMetadataElement = (PlanningMetadataElement) planningMeta
					.getConnectedRootElement(cib.getFlattenedConnectionString());
		} catch (ExceptionAdapter e) {
			// not connected: the bean comes over RMI below
		}

		try {
			if (planningMetadataElement != null) {
				hspHBRBean = planningMetadataElement.connect(planServer, token,
						planApp);
			} else {
				hspHBRBean = getHspHBRBean(planServer, planrmisvc, token,
						planApp);
			}
		} catch (Exception e) {

			System.err.println("Can not connect to planning application: "
					+ cib.getFlattenedConnectionString());
		}

		return hspHBRBean;
	}

}
