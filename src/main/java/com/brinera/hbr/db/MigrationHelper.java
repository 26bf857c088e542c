package com.brinera.hbr.db;

import com.brinera.hbr.beans.AdminBean;
import com.brinera.hbr.beans.CoreBean;
import com.brinera.hbr.beans.MacroBean;
import com.brinera.hbr.beans.ProjectBean;
import com.brinera.hbr.beans.RepositoryListBean;
import com.brinera.hbr.beans.RuleBean;
import com.brinera.hbr.beans.SequenceBean;
import com.brinera.hbr.beans.UserBean;
import com.brinera.hbr.beans.VariableBean;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Base for migrations from a legacy product. The public methods are template methods whose base
 * versions return empty results. Derived classes fill the hashes below during a migration, and
 * clearMigrateHashes empties them again.
 */
public class MigrationHelper {
	protected Hashtable				ruleHash		= new Hashtable();
	protected Hashtable				seqHash			= new Hashtable();
	protected Hashtable				varHash			= new Hashtable();
	protected Hashtable				projHash		= new Hashtable();
	protected Hashtable				macroHash		= new Hashtable();
	protected Hashtable				ruleOldIdHash	= new Hashtable();
	protected Hashtable				seqOldIdHash	= new Hashtable();
	protected Hashtable				varOldIdHash	= new Hashtable();
	protected Hashtable				projOldIdHash	= new Hashtable();
	protected Hashtable				macroOldIdHash	= new Hashtable();
	protected Hashtable				locationHash	= new Hashtable();
																		
	protected ArrayList				ruleVariableLink= new ArrayList();
	protected AdminBean				adminBean		= null;
	protected DBAdminManager		adminMgr;
														

	/**
	 * ctor
	 */
	public MigrationHelper(AdminBean admin, DBAdminManager mgr) {
		adminBean = admin;
		adminMgr = mgr;
	}

	/**
	 * Template method. Tests the connection to the legacy product, e.g. FDMT, to verify the connection settings. The base version returns an empty list.
	 */
	public RepositoryListBean connectToRepos() {
		return new RepositoryListBean();
	}

	/**
	 * Template method. Gets the dependencies of checked-in objects in the legacy product, e.g. metadata referred to by rules. The base version returns an empty list.
	 */
	public RepositoryListBean getDependencies(RepositoryListBean repBean) {
		return new RepositoryListBean();
	}

	/**
	 * Template method. Gets further objects of the legacy product that were not found through the referring objects. The base version returns an empty list.
	 */
	public RepositoryListBean getMore(RepositoryListBean repBean) {
		return new RepositoryListBean();
	}

	/**
	 * Template method. Runs the migration and returns its result text. The base version only reports that no derived class is present.
	 */
	public String migrate(RepositoryListBean repBean) {
		return "Missing Base Derived class";
	}

	/**
	 * Template method. Returns the export XML; the base version returns an empty string.
	 */
	public String getExportXML(RepositoryListBean repBean) {
		return "";
	}

	/**
	 * Template method. Returns the export XML; the base version returns an empty string.
	 * 
	 * @return String
	 */
	public String getExportXML(RepositoryListBean repBean, boolean validateOnly) {
		return "";
	}

	/**
	 * Releases the migration state.
	 */
	public void disposeConnection() {
		// Only the in-memory migration state is dropped, so the same helper can run another
		// migration afterwards.
		clearMigrateHashes(); // Lists, Hashes
	}

	/**
	 * Template method. Returns the objects that can be launched after migration, e.g. rules and sequences. The base version returns an empty list.
	 */
	public RepositoryListBean getLaunchableObjs(ArrayList repBean) {
		return new RepositoryListBean();
	}

	/**
	 * 
	 * @return AdminBean
	 */
	public AdminBean getAdminBean() {
		return adminBean;
	}

	/**
	 * Clears migration Hashes for reuse
	 */

	protected void clearMigrateHashes() {

		// Any new hash or list field must also be cleared here, or its entries carry over into the
		// next migration.
		ruleHash.clear();
		seqHash.clear();
		varHash.clear();
		projHash.clear();
		macroHash.clear();
		ruleOldIdHash.clear();
		seqOldIdHash.clear();
		varOldIdHash.clear();
		projOldIdHash.clear();
		macroOldIdHash.clear();
		ruleVariableLink.clear();
		locationHash.clear();

	}

	/**
	 * Shared and never written to. toArray allocates a new array whenever the hash holds at least
	 * one entry.
	 */
	protected static final CoreBean[]	EMPTY_CORES	= new CoreBean[0];

	/**
	 * Returns CoreBean copies of the stored values, so callers cannot change the beans held in the
	 * hash. A null or empty hash yields EMPTY_CORES itself. The order follows Hashtable iteration,
	 * not insertion.
	 */
	protected CoreBean[] getCores(Hashtable hash) {
		CoreBean[] list = EMPTY_CORES;

		if (hash != null) {
			// Replace each stored bean with a copy of its core data
			list = (CoreBean[]) hash.values().toArray(list);
			for (int i = 0; i < list.length; i++) {
				CoreBean bean = new CoreBean();
				list[i].copyCoreData(bean);
				list[i] = bean;
			}
		}
		return list;
	}

	/**
	 * Looks up each given bean by its integer id and returns clones of the stored values. Ids not
	 * in the hash are skipped. A null array gives an empty list. The hash must be non-null
	 * whenever coreBeans has entries.
	 */
	protected ArrayList getSelectedCoreBeans(CoreBean[] coreBeans, Hashtable hash) {
		ArrayList selected = new ArrayList(coreBeans == null ? 0 : coreBeans.length);
		if (coreBeans != null) {
			for (int i = 0; i < coreBeans.length; i++) {
				Object obj = hash.get(new Integer(coreBeans[i].getId()));
				if (obj != null) {
					// Each known bean type is cloned through its own type. Any other stored value
					// is cast to CoreBean, so a value of an unrelated type throws
					// ClassCastException.
					if (obj instanceof RuleBean) {
						selected.add((RuleBean) ((RuleBean) obj).clone());
					} else if (obj instanceof SequenceBean) {
						selected.add((SequenceBean) ((SequenceBean) obj).clone());
					} else  if (obj instanceof MacroBean) {
						selected.add((MacroBean) ((MacroBean) obj).clone());
					} else  if (obj instanceof VariableBean) {
						selected.add((VariableBean) ((VariableBean) obj).clone());
					} else  if (obj instanceof ProjectBean) {
						selected.add((ProjectBean) ((ProjectBean) obj).clone());
					} else {
						selected.add((CoreBean) ((CoreBean) obj).clone());
					}
				}
			}
		}
		return selected;
	}

	/**
	 * Any exception from the lookup leaves the fallback name "admin".
	 */
	protected String getCurrentUser() {
		String userName = "admin";
		try {
			userName = DBUtil.getCurrentUser();
		} catch (Exception e) {
		}

		return userName;
	}

	/**
	 * Any exception falls back to the built-in admin user.
	 */
	protected UserBean getCurrentUserBean() {
		try {
			return DBUtil.getCurrentUserBean();
		} catch (Exception e) {
			return DBUsers.adminUser;
		}
	}

}
