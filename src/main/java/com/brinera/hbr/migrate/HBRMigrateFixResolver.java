package com.brinera.hbr.migrate;

import com.brinera.calcmgr.interfaces.IFixResolver;
import com.brinera.hbr.api.Variable;
import com.brinera.hbr.beans.VariableBean;
import com.brinera.hbr.core.VariableLimits;
import com.brinera.hbr.core.VariableManagerServer;
import com.brinera.hbr.excp.CoreException;
import com.brinera.hbr.excp.ExceptionAdapter;
import com.brinera.planning.HspRTPUtils;
import com.brinera.planning.HspRuntimeException;
import com.brinera.planning.HspUtils;
import com.brinera.planning.HyperionPlanningBean;
import com.brinera.planning.LoginException;
import com.brinera.planning.sql.HspCube;
import com.brinera.planning.sql.HspDimension;
import com.brinera.planning.sql.HspMember;
import com.brinera.planning.sql.HspUserVariable;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Properties;

/**
 * This class provides the default implementation of a fix resolver that is useful to provide a fix resolution for fixes stored as substitution variables
 * and/or as bulk fixes.
 */
public class HBRMigrateFixResolver implements IFixResolver {
	private HyperionPlanningBean bean = null;

	private String planType = null;

	private VariableManagerServer varMgr = null;

	public final static char VAR_START = '{'; //Calc Mgr variable start character.

	public final static char ESSBASE_START = '&'; //Essbase substitution variable start character.

	/**
	 * Constructs an instance of this class given the specifed HyperionPlanningBean, plan type, and VariableManagerServer objects.
	 * 
	 * @param bean
	 *            The HyperionPlanningBean object that will be used to resolve fixes.
	 * @param planType
	 *            The name of the plan type to evaluate fixes for.
	 * @param varMgr
	 *            A VariableManagerServer instance that will be used to resolve fix variables.
	 * @throws IllegalArgumentException
	 *             A required argument was not provided.
	 */
	public HBRMigrateFixResolver(HyperionPlanningBean bean, String planType,
			VariableManagerServer varMgr) {
		super();

		// All three are required because every resolve call reads the bean, the plan type or the
		// variable manager.
		if ((bean == null) || (planType == null) || (varMgr == null)) {
			throw new IllegalArgumentException(
					"A valid instance of HyperionPlanningBean, plan type and VariableManagerServer instance must be provided.");
		}
		this.bean = bean;
		this.planType = planType;
		this.varMgr = varMgr;
	}

	/**
	 * Constructs an instance of this class given the specifed Planning application name, plan type, session Id, SSO token and a VariableManagerServer
	 * object
	 * 
	 * @param appName
	 *            Application name
	 * @param planType
	 *            Plan type name
	 * @param sid
	 *            Session Id
	 * @param ssoToken
	 *            SSOToken
	 * @param varMgr
	 *            A VariableManagerServer instance that will be used to resolve fix variables.
	 * @throws IllegalArgumentException
	 *             A required argument was not provided.
	 */
	public HBRMigrateFixResolver(String appName, String planType, int sid,
			String ssoToken, VariableManagerServer varMgr) {
		super();

		// A session Id of 0 is accepted; only negative Ids are rejected.
		if ((appName == null) || (sid < 0) || (ssoToken == null)
				|| (planType == null) || (varMgr == null)) {
			throw new IllegalArgumentException(
					"Appliocation name, plan type, valid session Id, valid SSO token and VariableManagerServer instance must be provided.");
		}
		this.planType = planType;
		this.varMgr = varMgr;

		// The bean comes from the shared per-application, per-session cache, so this resolver may
		// reuse an existing login.
		try {
			this.bean = PlanningAppInstanceManager.getInstance().getAppInstance(
					sid, appName, ssoToken);
		} catch (LoginException e) {
			// A login failure is rethrown unchecked, carrying the application and instance names
			// for the message.
			Properties errorProps = new Properties();
			errorProps.setProperty("APP_NAME", appName);
			errorProps.setProperty("INSTANCE_NAME", HspRTPUtils
			.getInstanceByAppName(appName));
			throw new HspRuntimeException(
			"MSG_ERROR_RETRIEVING_REMOTE_BEAN",
			errorProps, e);
		}
	}

	/**
	 * Returns the dimension that a specified member resides in.
	 * 
	 * @param memberName
	 *            The name of the dimension member to return the dimension for.
	 * @return String The name of the dimension that the specified member resides in otherwise return an empty string.
	 */
	public String getDimensionForMember(String memberName) {
		// Any failure, including a null member name, is swallowed below and yields the empty
		// string.
		String dimName = "";
		try {
			// Handle the case where the input has quotes around it
			String memberNameStr = HspUtils.removeQuotes(memberName.trim());

			// Attr(Member) -> just extract out the name inside the parentheses
			int pos1 = memberNameStr.indexOf("(");
			// Both parentheses must be present. For example, "Attr(Jan)" becomes "Jan", while
			// "Attr(Jan" is looked up unchanged.
			if (pos1 >= 0) {
				int pos2 = memberNameStr.indexOf(")");
				if (pos2 >= 0)
					memberNameStr = memberNameStr.substring(pos1 + 1, pos2)
							.trim();
			}

			HspCube cube = bean.getCube(planType);
			if (cube == null)
				throw new RuntimeException(
						"Invalid plan type was specified for evaluation: "
								+ planType);
			HspMember memSet = bean.getMemberByName(cube.getPlanType(),
					memberNameStr);
			HspMember memCurrency = null;
			// check currency member
			if (memSet == null && bean.isMultiCurrency())
				memSet = bean.getDimMember(30,
						memberNameStr);
			// now check if the member could be alias
			if (memSet == null) {
				// Zero means no member has this alias.
				int memId = bean.getMemberIdByAlias(memberNameStr);
				if (memId != 0)
					memSet = bean.getMemberById(cube.getPlanType(), memId);
			}

			HspDimension dim = null;
			if (memSet != null) {
				int dimId = memSet.getDimId();
				if (bean.isMultiCurrency() && dimId == 30)
					dim = bean.getDimension(dimId);
				else
					dim = bean.getDimension(cube.getPlanType(), dimId);
			} else {
				// No member matched, so the text itself is tried as a dimension name.
				dim = bean.getDimension(cube.getPlanType(), memberNameStr);
			}
			if (dim != null) {
				dimName = dim.getName();
			}
		} catch (Exception e) {
		}

		return dimName;
	}
	
	/**
	 * Returns the specified dimension name unchanged.
	 * 
	 * @param dimName
	 *            The short dimension name.
	 * @return String The specified dimension name.
	 */
	public String getDimensionForShortDim(String dimName) {
		return dimName;
	}

	/**
	 * Returns the name of the dimension to which the specified fix variable is based on.
	 * 
	 * @param fixVarName
	 *            The name of the fix variable to return the source dimension name to support migration to Calculation Manager.
	 * @return String The name of the dimension that the variable is based on otherwise return an empty string.
	 */
	public String getDimensionForVariable(String fixVarName) {
		String dimName = "";
		if (fixVarName != null)
			fixVarName = fixVarName.trim();

		// Null, empty or blank names have no dimension.
		if ((fixVarName == null) || (fixVarName.length() == 0)) {
			return dimName;
		}

		char startChar = fixVarName.charAt(0);
		if (startChar == VAR_START) { //Calc Mgr
			// Only the first variable returned for the name is used.
			VariableBean[] ret = varMgr.getVarsByName(removeCurlyBrace(fixVarName.trim()));
			if (ret.length > 0) {
				VariableLimits limits = getLimits(ret[0]);
				// Only member-select variables with stored limits report a dimension; all others
				// give the empty string.
				if (limits != null && Variable.isMemberSelect(ret[0].getLangType())) {
					dimName = limits.getDimension();
				}
			} else {
				dimName = "";
			}

		} else if (startChar == ESSBASE_START) { //Essbase substitution
			// variable
			dimName = evaluateVar(fixVarName);
		}

		return dimName;
	}

	/**
	 * Evaluates the specifed Essbase substitution variable against the contents of the Planning application cube.
	 * 
	 * @param fixVarName
	 *            Essbase substitution variable reference including start tag (e.g. "&curPeriod").
	 * @return String The name of the essbase member dimension or an empty string.
	 */
	public String evaluateVar(String fixVarName) {
		String dimName = "";
		HspCube cube = bean.getCube(planType);
		if (cube == null)
			throw new RuntimeException(
					"Invalid plan type was specified for evaluation: "
							+ planType);
		//first check if it is a Essbase substitution variable
		String memName = bean.getSubstitutionVariableValue(cube.getPlanType(),
				fixVarName.substring(1));
		// Substitution variables take priority over Planning user variables of the same name.
		if (memName == null) {
			//now check if it is a planning user variable
			HspUserVariable userVar = bean.getUserVariable(fixVarName
					.substring(1));
			if (userVar != null) {
				HspMember memSet = bean.getUserVariableValue(userVar
						.getVariableId());
				if (memSet != null)
					memName = memSet.getName();
			}
		}
		if (fixVarName != null) {
			// If neither lookup found a member, memName is null and the result is the empty
			// string.
			dimName = getDimensionForMember(memName);
		}
		return dimName;
	}

	/**
	 * Returns a String consisting of the specified string value with any leading and trailing curly braces removed, where applicable. If a curly brace is
	 * not encountered at both the beginning and at the end of the text string then the original text string is returned.
	 * 
	 * @return String containing the specified string, potentially with any leading and trailing curly braces omitted.
	 */
	private String removeCurlyBrace(String str) {
		String startTag = "{";
		String endTag = "}";

		if (str.startsWith(startTag) && str.endsWith(endTag)) {
			// For example, "{Year}" becomes "Year", while "{Year" or "Year}" come back unchanged.
			return str.substring(startTag.length(), str.length()
					- endTag.length());
		}
		return str;
	}

	/**
	 * Null stored limits give null. A read or class-resolution failure is reported as CORE220.
	 */
	private VariableLimits getLimits(VariableBean var) {
		VariableLimits limits = null;

		if (var.getLimits() != null) {
			//deserialize limits
			try {
				ObjectInputStream ois = new ObjectInputStream(
						new ByteArrayInputStream(var.getLimits()));
				limits = (VariableLimits) ois.readObject();
			} catch (IOException ioe) {
				throw new ExceptionAdapter(new CoreException("CORE220", null));
			} catch (ClassNotFoundException cnee) {
				throw new ExceptionAdapter(new CoreException("CORE220", null));
			}
		}
		return limits;
	}

	/**
	 * Returns an empty array.
	 * 
	 * @return String[]
	 */
	public String[] getDimensions() {
		return new String[] {};
	}

	/**
	 * Returns an empty string.
	 * 
	 * @return String
	 */
	public String getTemplatePromptXML(int templateId) {
		return "";
	}
}
