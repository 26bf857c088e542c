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
import com.brinera.hbr.core.RuleBody;
import com.brinera.hbr.core.UsageType;
import com.brinera.hbr.core.VariableLimits;
import com.brinera.hbr.excp.ExceptionAdapter;
import com.brinera.hbr.security.HbrSecurityAPI;

import java.util.HashMap;
import java.util.Map;

/**
 * The client API in local mode, the way an administration console uses it, on the repository
 * configured in HBR_HOME/HBRServer.properties (else the one on the classpath): the admin logs in,
 * creates a variable, a macro, a rule, a sequence and a project, lists, reads, saves, copies,
 * locks, and finds usages, checks a value against the variable's limits, gives the rule a launch
 * location and user1 an access filter there; user1 of the security service logs in on another
 * thread and sees the rule; the admin deletes it all and logs out. Argument: an optional name
 * prefix of the objects (default "Ex").
 */
public class ClientExample
{
	public static void main(String[] args) throws Exception
	{
		final String p = args.length > 0 ? args[0] : "Ex";
		// The repository of HBR_HOME; without it the login below reads the classpath's settings.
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
		mac.setBody(new RuleBody("CALC DIM(\"Accounts\");"));
		macMgr.save(mac);
		macMgr.close(mac);

		Rule rule = ruleMgr.createNewRule(p + "Rule");
		rule.setDescription("example rule");
		rule.setBody(new RuleBody("FIX(\"Jan\") $" + p + "Mac \"Sales\" = {" + p + "Var}; ENDFIX"));
		ruleMgr.save(rule);
		ruleMgr.close(rule);

		// A sequence holding the rule, and a project holding the rule.
		Sequence seq = seqMgr.createNewSequence(p + "Seq");
		seqMgr.addElementToSequence(seq, new SequenceItemBean(rule.getRuleBean()));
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

		filter.setNameEquals(p + "RuleCopy");
		ruleMgr.Lock(ruleMgr.getCoreInfoForRules(filter)[0]);
		CoreBean core = ruleMgr.getCoreInfoForRules(filter)[0];
		System.out.println("locked by: " + core.getLockedBy());
		ruleMgr.Unlock(core);
		filter.setNameEquals(null);

		print("usages of the rule", ruleMgr.findUsageForRule(rule.getRuleBean()));
		print("usages of the macro", macMgr.findUsagesForMacro(mac.getMacroBean()));
		print("usages of the variable", varMgr.findUsageforVariable(var.getVarBean()));
		print("objects in the project", projMgr.getObjectsInProject(proj.getProjectBean()));

		// A launch location for the rule (a filter for no user), and an access filter that lets
		// user1 launch the rule there.
		final LocationBean loc = acMgr.addLocation("localhost/Sample/Basic");
		acMgr.addUserObjAccessFilter(new UserObjAccessFilter[] {
				launchFilter("0", 0, rule.getID(), loc.getLocID()),
				launchFilter(new HbrSecurityAPI().getUserIdentity("user1"), RepoObjTypes.Users.getID(),
						rule.getID(), loc.getLocID()) });

		// user1 authenticates through the security service, then logs in on a thread of its own
		// (sessions are per thread) while the admin stays logged in.
		Thread t = new Thread() {
			public void run()
			{
				try {
					Map credentials = new HashMap();
					credentials.put("username", "user1");
					credentials.put("password", "password1");
					CSSUserIF cssUser = new HbrSecurityAPI().authenticateUser(credentials);
					SessionBean user = new SessionBean();
					user.setUserName("user1");
					user.setCssUser(cssUser);
					ClientSessionManager csm = ClientSessionManager.getInstance();
					SessionClient sc = csm.authenticateUser(user, true, false);
					System.out.println("logged in: " + sc.getUser().getName());
					FilterBean all = new FilterBean();
					all.setNamePrefix(p);
					print("rules user1 sees", sc.getRuleMgr().getCoreInfoForRules(all));
					print("rules user1 can launch at " + loc.getLocation(),
							sc.getRuleMgr().getLaunchableRulesForLocation(new String[] { "localhost", "Sample", "Basic" }));
					csm.logoutUser();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		t.start();
		t.join();

		// Delete what was made, users first, and log out.
		projMgr.delete(proj.getProjectBean());
		seqMgr.delete(seq.getSequenceBean());
		ruleMgr.delete(copy);
		ruleMgr.delete(rule.getRuleBean());
		macMgr.delete(mac.getMacroBean());
		varMgr.delete(var.getVarBean());
		acMgr.deleteLocation(loc.getLocID());
		print("left", ruleMgr.getCoreInfoForRules(filter));
		csm.logoutUser();
	}

	static UserObjAccessFilter launchFilter(String userId, int userType, int ruleId, int locId)
	{
		UserObjAccessFilter f = new UserObjAccessFilter();
		f.setUserGroupID(userId);
		f.setUserGroupTypeID(userType);
		f.setObjectID(ruleId);
		f.setObjectTypeID(RepoObjTypes.Rules.getID());
		f.setLocationID(locId);
		f.setTaskID(HBRTasks.LAUNCH_TASK.getID());
		return f;
	}

	private static void print(String what, CoreBean[] beans)
	{
		StringBuffer b = new StringBuffer(what + ":");
		for (int i = 0; i < beans.length; i++)
			b.append(' ').append(beans[i].getName());
		System.out.println(b);
	}
}
