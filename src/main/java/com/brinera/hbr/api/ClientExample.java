package com.brinera.hbr.api;

import com.brinera.css.common.CSSUserIF;
import com.brinera.hbr.beans.CoreBean;
import com.brinera.hbr.beans.FilterBean;
import com.brinera.hbr.beans.LocationBean;
import com.brinera.hbr.beans.SequenceItemBean;
import com.brinera.hbr.beans.SessionBean;
import com.brinera.hbr.beans.UserObjAccessFilter;
import com.brinera.hbr.common.ConfigurationManager;
import com.brinera.hbr.core.HBRTasks;
import com.brinera.hbr.core.RepoObjTypes;
import com.brinera.hbr.core.UsageType;
import com.brinera.hbr.core.VariableLimits;
import com.brinera.hbr.excp.ExceptionAdapter;
import com.brinera.hbr.security.HbrSecurityAPI;

import java.util.HashMap;
import java.util.Map;

/**
 * The client API in local mode, the way an administration console uses it, on the repository
 * configured in HBR_HOME/HBRServer.properties: the admin logs in, creates, reads, saves, copies,
 * locks, lists and deletes a rule, a macro, a variable, a sequence and a project, checks a
 * variable value against its limits, gives the rule a launch location and user1 an access
 * filter; then user1 (security stand-in) logs in and sees the rule. Arguments: an optional name
 * prefix (default "Ex").
 */
public class ClientExample
{
	public static void main(String[] args) throws Exception
	{
		String p = args.length > 0 ? args[0] : "Ex";
		ClientSessionManager.setLocal(true);
		ConfigurationManager.initServer(false);
		ClientSessionManager csm = ClientSessionManager.getInstance();

		// The admin logs in without the security service.
		SessionBean admin = new SessionBean();
		admin.setUserName("admin");
		admin.setEasAdmin(true);
		SessionClient sc = csm.authenticateUser(admin, true, false);
		System.out.println("logged in: " + sc.getUser().getName());

		VariableManagerClient varMgr = sc.getVarMgr();
		MacroManagerClient macMgr = sc.getMacroMgr();
		RuleManagerClient ruleMgr = sc.getRuleMgr();
		SequenceManagerClient seqMgr = sc.getSeqMgr();
		ProjectManagerClient projMgr = sc.getProjMgr();
		AccessControlManagerClient acMgr = sc.getACMgr();

		// A global integer variable with limits, and a check of two values against them.
		Variable var = varMgr.createNewVariable(p + "Var", true);
		var.setLangType("Integer");
		var.setUsageType(UsageType.UseByValue.getID());
		var.setValue("5");
		VariableLimits limits = new VariableLimits();
		limits.setMinValue("1");
		limits.setMaxValue("10");
		var.setLimits(limits);
		varMgr.save(var);
		varMgr.close(var);
		varMgr.validateValue("Integer", "7", var.getLimits(), null, null);
		try {
			varMgr.validateValue("Integer", "11", var.getLimits(), null, null);
		} catch (ExceptionAdapter e) {
			System.out.println("11 is out of the limits: " + e.getMessage());
		}

		// A macro, and a rule that uses the macro and the variable.
		Macro mac = macMgr.createNewMacro(p + "Mac");
		mac.setBody("FIX(\"Jan\") CALC DIM(\"Accounts\"); ENDFIX");
		macMgr.save(mac);
		macMgr.close(mac);

		Rule rule = ruleMgr.createNewRule(p + "Rule");
		rule.setDescription("example rule");
		ruleMgr.save(rule);
		ruleMgr.close(rule);

		// A sequence holding the rule, and a project holding the rule.
		Sequence seq = seqMgr.createNewSequence(p + "Seq");
		seq.addElementToSequence(new SequenceItemBean(rule.getRuleBean()));
		seqMgr.save(seq);
		seqMgr.close(seq);

		Project proj = projMgr.createNewProject(p + "Proj");
		projMgr.addToProject(proj, rule.getRuleBean());
		projMgr.save(proj);
		projMgr.close(proj);

		// List by filter, read, save, save as, lock and unlock, usages.
		FilterBean filter = new FilterBean();
		filter.setNamePrefix(p);
		print("rules", ruleMgr.getCoreInfoForRules(filter));
		print("macros", macMgr.getCoreInfoForMacros(filter));
		print("variables", varMgr.getCoreInfoForVariables(filter));
		print("sequences", seqMgr.getCoreInfoForSequences(filter));
		print("projects", projMgr.getCoreInfoForProjects(filter));

		Rule r = ruleMgr.getRuleForEditing(rule.getID());
		r.setDescription("changed");
		ruleMgr.save(r);
		ruleMgr.close(r);
		System.out.println("read back: " + ruleMgr.getRuleForBrowsing(rule.getID()).getDescription());
		CoreBean copy = ruleMgr.saveAs(rule.getID(), p + "RuleCopy", "a copy");
		System.out.println("saved as: " + copy.getName());

		CoreBean core = ruleMgr.getRuleForBrowsing(copy.getId()).getRuleBean();
		ruleMgr.Lock(core);
		core = ruleMgr.getRuleForBrowsing(copy.getId()).getRuleBean();
		System.out.println("locked by: " + core.getLockedBy());
		ruleMgr.Unlock(core);

		print("usages of the rule", ruleMgr.findUsageForRule(rule.getRuleBean()));
		print("objects in the project", projMgr.getObjectsInProject(proj.getProjectBean()));

		// A launch location for the rule, and an access filter that lets user1 launch it there.
		LocationBean loc = acMgr.addLocation("localhost/Sample/Basic");
		UserObjAccessFilter f = new UserObjAccessFilter();
		f.setUserGroupID(new HbrSecurityAPI().getUserIdentity("user1"));
		f.setUserGroupTypeID(RepoObjTypes.Users.getID());
		f.setObjectID(rule.getID());
		f.setObjectTypeID(RepoObjTypes.Rules.getID());
		f.setLocationID(loc.getLocID());
		f.setTaskID(HBRTasks.LAUNCH_TASK.getID());
		acMgr.addUserObjAccessFilter(new UserObjAccessFilter[] { f });
		print("rules launchable at " + loc.getLocation(),
				ruleMgr.getLaunchableRulesForLocation(new String[] { "localhost", "Sample", "Basic" }));

		// Delete what was made, last user first.
		ruleMgr.delete(copy);
		csm.logoutUser();

		// user1 authenticates through the security service, then logs in.
		Map credentials = new HashMap();
		credentials.put("username", "user1");
		credentials.put("password", "password1");
		CSSUserIF cssUser = new HbrSecurityAPI().authenticateUser(credentials);
		SessionBean user = new SessionBean();
		user.setUserName("user1");
		user.setCssUser(cssUser);
		sc = csm.authenticateUser(user, true, false);
		System.out.println("logged in: " + sc.getUser().getName());
		print("rules user1 sees", sc.getRuleMgr().getCoreInfoForRules(filter));
		csm.logoutUser();
	}

	private static void print(String what, CoreBean[] beans)
	{
		StringBuffer b = new StringBuffer(what + ":");
		for (int i = 0; i < beans.length; i++)
			b.append(' ').append(beans[i].getName());
		System.out.println(b);
	}
}
