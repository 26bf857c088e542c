/*
 * Reads a version 3.5 repository and moves its allocation procedures, categories and selections
 * into the current rule, sequence, project and variable beans. connectToRepos runs first: it loads
 * every source row, gives each converted bean a sequential id, and records old keys in lookup
 * tables shared with the superclass. getDependencies then widens a selection with the rules,
 * sequences and variables reachable from it. migrate turns the selection into link, prompt, filter
 * and location beans and passes them all to the admin manager in one migrateBR call, and
 * disposeConnection empties the lookup tables.
 */
package com.brinera.hbr.db.ver35;

import com.brinera.hbr.api.Rule;
import com.brinera.hbr.beans.AdminBean;
import com.brinera.hbr.beans.ConnectionInfoBean;
import com.brinera.hbr.beans.CoreBean;
import com.brinera.hbr.beans.LocationBean;
import com.brinera.hbr.beans.MacroBean;
import com.brinera.hbr.beans.ProjectBean;
import com.brinera.hbr.beans.ProjectItemLinkBean;
import com.brinera.hbr.beans.RepositoryListBean;
import com.brinera.hbr.beans.RuleBean;
import com.brinera.hbr.beans.RuleVariableLinkBean;
import com.brinera.hbr.beans.SeqPromptBean;
import com.brinera.hbr.beans.SequenceBean;
import com.brinera.hbr.beans.SequenceItemLinkBean;
import com.brinera.hbr.beans.UserObjAccessFilter;
import com.brinera.hbr.beans.VariableBean;
import com.brinera.hbr.common.ConfigurationManager;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.core.HBRTasks;
import com.brinera.hbr.core.RepoObjTypes;
import com.brinera.hbr.core.RuleBody;
import com.brinera.hbr.db.DBAdminManager;
import com.brinera.hbr.db.MigrationHelper;
import com.brinera.hbr.db.RepositoryManager;
import com.brinera.hbr.db.ver35.beans.AllocCategBean;
import com.brinera.hbr.db.ver35.beans.AllocProcBean;
import com.brinera.hbr.db.ver35.beans.CategoryBean;
import com.brinera.hbr.db.ver35.beans.PSSelectionBean;
import com.brinera.hbr.db.ver35.beans.RuleBeanAllocBean;
import com.brinera.hbr.db.ver35.beans.SeqItemBean;
import com.brinera.hbr.db.ver35.beans.SeqRtpBean;
import com.brinera.hbr.db.ver35.graphbeans.RTPs;
import com.brinera.hbr.excp.DatabaseException;
import com.brinera.hbr.excp.ExceptionAdapter;
import com.brinera.hbr.excp.ExceptionSeverity;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import org.apache.log4j.Priority;
import org.xml.sax.SAXException;

/**
 * Each new bean gets the size of its target table plus one as its id, so ids within a table run 1,
 * 2, 3 in load order. The old-key tables let later steps find a converted bean from a key stored
 * in the source rows.
 */
public class Ver35MigrationHelper extends MigrationHelper {

    /**
     * Used only for the debug dump of connection properties and for the severe error codes in the
     * loader methods.
     */
    private static final HBRLogger logger =
        HBRLogger.getLogger(Ver35MigrationHelper.class.getName());

    // maps hashkeys -> context-based local variables
    private Hashtable localVarHash = new Hashtable();

    //execdb var hash, which contains all global variables that are bound to the executor db
    private Hashtable execdbVarHash = new Hashtable();

    // keep track of seq/ruleitem ids (since they don't exist in our new
    // objects)
    // key is seq newid, value is old id
    private Hashtable seqIDsHash = new Hashtable();

    /**
     * Creates a Ver35MigrationHelper
     * @param adminBean  Admin Bean
     * @param adminMgr  DB Admin Manager Instance
     */
    public Ver35MigrationHelper(AdminBean adminBean, DBAdminManager adminMgr) {
        super(adminBean, adminMgr);
    }

    /**
     * Loads rules, sequences, projects and variables from the v3.5 repository
     * @see com.brinera.hbr.db.MigrationHelper#connectToRepos()
     */
    @Override
    public RepositoryListBean connectToRepos() {
        // Any throwable from the loaders, including the ExceptionAdapter they throw, ends up
        // wrapped again as DB110 by the catch below. Only per-row conversion failures in the first
        // loop are swallowed.
        try {
            // Create repository of v3.5 kind
            AllocProcBean[] allocProcBeans = getAllocProcs(adminBean);
            // A null array is treated like an empty one: no rules or sequences are loaded.
            if (allocProcBeans != null) {
                for (int i = 0; i < allocProcBeans.length; i++) {
                    try {
                        // Types 0 and 1 both become rules and type 2 becomes a sequence. Any other
                        // type value matches no case, so that row is dropped without getting an
                        // id.
                        switch (allocProcBeans[i].getType()) {
                            case 0 :
                                // fall through
                            case 1 :
                                RuleBean rule = allocProcBeans[i].convertToRuleBean();
                                // The first rule gets 1 and the second gets 2. A row whose
                                // conversion throws never reaches this line, so it leaves no gap
                                // in the numbering.
                                rule.setId(ruleHash.size() + 1);
                                ruleHash.put(new Integer(rule.getId()), rule);
                                // Rules are also filed under their old key, which sequence items
                                // and category rows later use to find the converted rule.
                                ruleOldIdHash.put(
                                    buildOldKey(allocProcBeans[i]),
                                    rule);
                                break;

                            case 2 :
                                // Sequences draw their ids from seqHash, so rule and sequence ids
                                // overlap. An id alone does not tell which kind of object it
                                // names.
                                SequenceBean sequence = allocProcBeans[i].convertToSeqBean();
                                sequence.setId(seqHash.size() + 1);
                                seqHash.put(
                                    new Integer(sequence.getId()),
                                    sequence);
                                // The same old key is stored both ways. seqOldIdHash maps it to
                                // the bean for lookups from items, and seqIDsHash maps the new id
                                // back to it so the sequence's items can be fetched again by old
                                // key.
                                String key = buildOldKey(allocProcBeans[i]);
                                seqOldIdHash.put(key, sequence);
                                seqIDsHash.put(new Integer(sequence.getId()), key);
                                break;
                        }
                    } catch (SAXException saxe) {
                        // A bad XML body or a read failure on one row is printed, and the loop
                        // goes on with the next row. connectToRepos still returns the rows that
                        // converted.
                        saxe.printStackTrace();
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            CategoryBean[] categoryBeans = getCategoryBeans(adminBean);
            if (categoryBeans != null) {
                for (int i = 0; i < categoryBeans.length; i++) {
                    // Each category becomes a project. projOldIdHash maps the new project id to
                    // the category's old id, which getProjDependencies and getProjItemLinks read
                    // back as a String.
                    ProjectBean proj = categoryBeans[i].convertToProjBean();
                    proj.setId(projHash.size() + 1);
                    projHash.put(new Integer(proj.getId()), proj);
                    projOldIdHash.put(
                        new Integer(proj.getId()),
                        categoryBeans[i].getId());
                }
            }

            PSSelectionBean[] psSelBeans = getPSSelectionBeans(adminBean);
            if (psSelBeans != null) {
                for (int i = 0; i < psSelBeans.length; i++) {
                    VariableBean var = psSelBeans[i].convertToVarBean();
                    var.setId(varHash.size() + 1);
                    // Selections load as global variables, which is why the rule id is 0. Local
                    // variables from runtime prompts are added only later, by migrate.
                    var.setRuleID(0);
                    // After it is stored, the variable id is also filed under its connection key,
                    // so rules pointing at the same database can pull it in as a dependency.
                    varHash.put(new Integer(var.getId()), var);
                    //collect execdb variables separately
                    addToExecDBVarHash(psSelBeans[i], var.getId());
                }
            }

            // The caller receives every loaded rule, variable, sequence and project. This method
            // sets no macros on the result.
            RepositoryListBean repositoryListBean = new RepositoryListBean();
            repositoryListBean.setRules(getCores(ruleHash));
            repositoryListBean.setVariables(getCores(varHash));
            repositoryListBean.setSequences(getCores(seqHash));
            repositoryListBean.setProjects(getCores(projHash));
            return repositoryListBean;

        } catch (Throwable e) {
            // DB110 carries the original cause and no message arguments.
            throw new ExceptionAdapter(
                new DatabaseException("DB110", null, ExceptionSeverity.SEVERE, e));
        }

    }

    /**
     * Adds the runtime prompts of a rule as local variables linked to that rule
     * @param rtps
     * @param ruleBean
     */
    private void addRTPsAsVars(RTPs rtps, RuleBean ruleBean) {
        // Local variable ids start at 1 in their own table, separate from varHash. Each link
        // recorded here uses that provisional id until mergeLocalGlobalVars shifts both the
        // variable and the link by the global count. A null RTPs adds nothing.
        if (rtps != null) {
            for (int i = 0; i < rtps.size(); i++) {
                // Each prompt yields one variable built against this rule.
                VariableBean bean = rtps.getRTP(i).getVariableBean(ruleBean);
                bean.setId(localVarHash.size() + 1);
                localVarHash.put(new Integer(bean.getId()), bean);
                ruleVariableLink.add(
                    new RuleVariableLinkBean(ruleBean.getId(), bean.getId()));
            }
        }
    }

    /**
     * Moves local variables into varHash by offsetting their ids past the globals. Example: with 3
     * globals and locals 1 and 2, counter is 3, so the locals become 4 and 5 and each link's
     * variable id also grows by 3. The offset is added to every entry of ruleVariableLink, so this
     * must run after convertRuleBodies has created the links.
     */
    private void mergeLocalGlobalVars() {
        // The global count is read once, before any local variable is added. Reading
        // varHash.size() inside the loop would grow with each put and give uneven offsets.
        int counter = varHash.size();
        for (Enumeration e = localVarHash.elements(); e.hasMoreElements();) {
            VariableBean bean = (VariableBean) e.nextElement();
            // increment variable id to take into account varHash
            bean.setId(counter + bean.getId());
            // localVarHash keeps its provisional keys; only varHash is keyed by the new id.
            varHash.put(new Integer(bean.getId()), bean);
        }

        // increment ruleVariableLink entries that come from local vars
        for (int i = 0; i < ruleVariableLink.size(); i++) {
            RuleVariableLinkBean bean =
                (RuleVariableLinkBean) ruleVariableLink.get(i);
            bean.setVariableID(counter + bean.getVariableID());
        }
    }

    /**
     * Add the variable id to the list of variables bound to the executor db
     * of the selection, creating the list if it doesn't exist yet
     * @param psSelBean
     * @param id
     */
    private void addToExecDBVarHash(PSSelectionBean psSelBean, int id) {
        // The key joins a fixed leading segment with the selection's server, application and
        // database through flattenConnectionString. getRuleDependencies looks this table up with a
        // rule's default metadata repository string, so only rules whose string equals this
        // flattened form find these variables.
        String execdbKey =
            ConnectionInfoBean.flattenConnectionString(
                new String[] {
                    "Essbase",
                    psSelBean.getServer(),
                    psSelBean.getApp(),
                    psSelBean.getDb()});

        // Each key holds a list of variable ids in load order. The first variable for a key
        // creates the list.
        if (execdbVarHash.containsKey(execdbKey)) {
            ArrayList vartmp = (ArrayList) execdbVarHash.get(execdbKey);
            vartmp.add(new Integer(id));
        } else {
            ArrayList vartmp = new ArrayList();
            vartmp.add(new Integer(id));
            execdbVarHash.put(execdbKey, vartmp);
        }
    }

    /**
     * @see com.brinera.hbr.db.MigrationHelper#getDependencies(com.brinera.hbr.beans.RepositoryListBean)
     */
    @Override
    public RepositoryListBean getDependencies(RepositoryListBean bean) {
        // generate hashtables of all dependent beans
        Hashtable dependentRuleHash = new Hashtable();
        // The four result tables are keyed by new id, so an object reached both directly and
        // through a sequence or project is stored only once.
        Hashtable dependentVarHash = new Hashtable();
        Hashtable dependentSeqHash = new Hashtable();
        Hashtable dependentProjHash = new Hashtable();

        // visitedDBHash keeps track of the connection info (table/key pairs) of
        // all rules visited, so that we don't traverse the same DB twice
        // (to look for dependent vars)
        Hashtable visitedDBHash = new Hashtable();

        // find dependent rules
        CoreBean[] rules = bean.getRules();
        RuleBean rule;
        Integer tmpRuleKey;
        // Selected rules are resolved against ruleHash by id. An id that is not in the table is
        // skipped.
        if (rules != null) {
            for (int i = 0; i < rules.length; i++) {
                tmpRuleKey = new Integer(rules[i].getId());
                rule = (RuleBean) ruleHash.get(tmpRuleKey);
                if (rule != null) {
                    // Each rule found also pulls in the global variables bound to its default
                    // repository. Because visitedDBHash is shared across the whole call, each
                    // repository is scanned only once.
                    dependentRuleHash.put(tmpRuleKey, rule);

                    // find all dependent vars
                    getRuleDependencies(rule, dependentVarHash, visitedDBHash);
                }
            }
        }

        // find dependent sequences
        SequenceBean seq;
        Integer tmpSeqKey;
        CoreBean[] sequences = bean.getSequences();
        if (sequences != null) {
            for (int i = 0; i < sequences.length; i++) {
                tmpSeqKey = new Integer(sequences[i].getId());
                seq = (SequenceBean) seqHash.get(tmpSeqKey);
                if (seq != null) {
                    // Sequences are walked through their stored items. Rules and nested sequences
                    // found there go into the same shared tables.
                    dependentSeqHash.put(tmpSeqKey, seq);

                    // find all dependent rules and vars
                    getSeqDependencies(
                        seq,
                        dependentSeqHash,
                        dependentRuleHash,
                        dependentVarHash,
                        visitedDBHash);
                }
            }
        }

        // find dependent projects
        ProjectBean proj;
        Integer tmpProjKey;
        CoreBean[] projects = bean.getProjects();
        if (projects != null) {
            for (int i = 0; i < projects.length; i++) {
                tmpProjKey = new Integer(projects[i].getId());
                proj = (ProjectBean) projHash.get(tmpProjKey);
                if (proj != null) {
                    // Projects reach rules and sequences through their category rows, and the
                    // sequences found there are walked in turn.
                    dependentProjHash.put(tmpProjKey, proj);

                    // find all dependent rules, seqs, and vars
                    getProjDependencies(
                        proj,
                        dependentSeqHash,
                        dependentRuleHash,
                        dependentVarHash,
                        visitedDBHash);
                }
            }
        }

        // find dependent vars
        VariableBean var;
        Integer tmpVarKey;
        CoreBean[] variables = bean.getVariables();
        if (variables != null) {
            for (int i = 0; i < variables.length; i++) {
                tmpVarKey = new Integer(variables[i].getId());
                var = (VariableBean) varHash.get(tmpVarKey);
                // Explicitly selected variables are added last. A variable that a rule already
                // pulled in is simply put again under the same key.
                if (var != null) {
                    dependentVarHash.put(tmpVarKey, var);
                }
            }
        }

        // The result holds the selection plus everything reached from it.
        RepositoryListBean returnBean = new RepositoryListBean();
        returnBean.setRules(getCores(dependentRuleHash));
        returnBean.setVariables(getCores(dependentVarHash));
        returnBean.setSequences(getCores(dependentSeqHash));
        returnBean.setProjects(getCores(dependentProjHash));
        return returnBean;
    }

    /**
     * @see com.brinera.hbr.db.MigrationHelper#getMore(com.brinera.hbr.beans.RepositoryListBean)
     */
    @Override
    public RepositoryListBean getMore(RepositoryListBean bean) {
        // no further filtering, nothing to do here
        return new RepositoryListBean();
    }

    /**
     * @see com.brinera.hbr.db.MigrationHelper#migrate(com.brinera.hbr.beans.RepositoryListBean)
     */
    @Override
    public String migrate(RepositoryListBean selectedBeans) {
        // select from hashtable, and convert array to strongly typed array

        RuleBean[] ruleBeans = (RuleBean[]) getSelectedCoreBeans(selectedBeans.getRules(), ruleHash).toArray(new RuleBean[0]);
        // connectToRepos puts nothing into macroHash, so macroBeans holds only what that inherited
        // table otherwise contains.
        MacroBean[] macroBeans =
            (MacroBean[]) getSelectedCoreBeans(selectedBeans.getMacros(), macroHash).toArray(new MacroBean[0]);
        SequenceBean[] sequenceBeans =
            (SequenceBean[]) getSelectedCoreBeans(selectedBeans.getSequences(), seqHash).toArray(new SequenceBean[0]);
        ProjectBean[] projectBeans =
            (ProjectBean[]) getSelectedCoreBeans(selectedBeans.getProjects(), projHash).toArray(new ProjectBean[0]);

        // RTPBeans need to be converted to VariableBeans here for rules,
        // using the 'getVariableBean()' methods
        convertRuleBodies(ruleBeans);
        // The order matters here. convertRuleBodies must create the local variables and links
        // first, and this merge must finish before getLocalVarLinks and getSeqRtps look variables
        // up in varHash by their final ids.
        mergeLocalGlobalVars();

        // retrieve local variables (and midifications to variable-rule bindings)
        ArrayList localVars = new ArrayList(); // used to make sure variables are selected
        // Only links for selected rules are kept, and each local variable found for them is
        // appended to localVars. Local variables of rules that are not selected are not migrated.
        RuleVariableLinkBean[] ruleVariableLinkBeans =
            getLocalVarLinks(ruleBeans, localVars); // localVars filled here

        // add to variables the selected variables         
        ArrayList tempVarList = getSelectedCoreBeans(selectedBeans.getVariables(), varHash);
        // add the local variables
        for (int i = 0; i < localVars.size(); i++){
            // Local variables follow the selected globals in the array passed to migrateBR.
            tempVarList.add((VariableBean)localVars.get(i));            
        }
        VariableBean[] variableBeans = (VariableBean[]) tempVarList.toArray(new VariableBean[0]);

        // getSeqLinks fills these two lists in place.
        ArrayList tmpSeqItemList = new ArrayList();
        ArrayList tmpSeqPromList = new ArrayList();
        
        // sequence item links require additional queries, so separate method
        // here
        int loadedRules = ruleHash.size();
        // loadedRules is taken before this call so that the ids getSeqLinks hands out to
        // placeholder rules can be found afterwards.
        getSeqLinks(
            sequenceBeans,
            ruleBeans,
            tmpSeqItemList,
            tmpSeqPromList);
        // The placeholder rules getSeqLinks made for non-rule items took the ids after
        // loadedRules; they are migrated with the selected rules, so their items find them.
        ArrayList allRules = new ArrayList(Arrays.asList(ruleBeans));
        // Each placeholder takes ruleHash.size() plus one when it is created, so their ids are
        // contiguous. With 10 loaded rules and two placeholders, this loop adds ids 11 and 12.
        for (int id = loadedRules + 1; id <= ruleHash.size(); id++)
            allRules.add(ruleHash.get(new Integer(id)));
        // The project links, the access filters and migrateBR all see this enlarged array, so each
        // placeholder rule also gets a launch filter and a location.
        ruleBeans = (RuleBean[]) allRules.toArray(new RuleBean[0]);

        SequenceItemLinkBean[] sequenceItemLinkBeans = (SequenceItemLinkBean[]) tmpSeqItemList.toArray(new SequenceItemLinkBean[0]);
        SeqPromptBean[] seqPromptBeans = (SeqPromptBean[]) tmpSeqPromList.toArray(new SeqPromptBean[0]);

        
        // project item links require secondary queries, so separate method
        // here
        ProjectItemLinkBean[] projectItemLinkBeans =
            getProjItemLinks(
                projectBeans,
                ruleBeans,
                sequenceBeans);

        // generate ruleaccessfilterbeans
        UserObjAccessFilter[] userObjAccessFilterBeans =
            getAccessFilters(ruleBeans);

        // location beans from the hash
        LocationBean[] locationBeans =
            (LocationBean[]) locationHash.values().toArray(new LocationBean[0]);

        // locationHash is read only after getAccessFilters has added a location for each rule
        // repository not yet in it, so the location array covers every rule passed here. The
        // returned string comes straight from migrateBR.
        return adminMgr.migrateBR(
            null,
            null,
            ruleBeans,
            macroBeans,
            variableBeans,
            null,
            ruleVariableLinkBeans,
            null,
            null,
            sequenceBeans,
            sequenceItemLinkBeans,
            seqPromptBeans,
            projectBeans,
            projectItemLinkBeans,
            userObjAccessFilterBeans,
            locationBeans,
            selectedBeans.getInsert());
    }

    /**
     * Each selected rule is cast to RuleBeanAllocBean, so every rule in the array must be of that
     * type. Converting its body returns its runtime prompts, which become local variables of that
     * rule. This runs before getSeqLinks, so the placeholder rules created there, which are plain
     * RuleBean, are not in the array.
     */
    private void convertRuleBodies(RuleBean[] ruleBeans) {
        for (int i = 0; i < ruleBeans.length; i++) {
            RuleBeanAllocBean ruleBeanAllocBean =
                (RuleBeanAllocBean) ruleBeans[i];
            RTPs rtps = ruleBeanAllocBean.convertBody();
            addRTPsAsVars(rtps, ruleBeans[i]);
        }
    }

    /**
     * @see com.brinera.hbr.db.MigrationHelper#disposeConnection()
     */
    @Override
    public void disposeConnection() {
        // Clears the inherited tables and then this class's three, so no id mapping or variable
        // grouping from the last load survives.
        clearMigrateHashes();
        localVarHash.clear();
        execdbVarHash.clear();
        seqIDsHash.clear();
    }

    // transitional methods to get old Bean objects from daos

    private AllocProcBean[] getAllocProcs(AdminBean adminBean) {
        StringBuffer sb = new StringBuffer();

        // The DAO is built on the connection pool named in the admin bean's configuration. Each
        // loader in this class creates the repository under that pool name before it fetches.
        DBAllocProcs allocProcM = null;
        try {
        	// Create repository.
            Properties props = DBAdminManager.getConfigProps(adminBean);
            logger.logInfoMsg(Priority.DEBUG, "Properties: " + props.toString());
            String name = ConfigurationManager.getPoolName(props);
            RepositoryManager.createRepository(name, props);
            allocProcM = new DBAllocProcs(name);
        } catch (Exception dae) {
            String errMsg = "DB073";
            logger.severe(errMsg, null);
            sb.append(ConfigurationManager.getResource(errMsg, null));
            sb.append(ConfigurationManager.lineSeparator);
            errMsg = "DB014";
            logger.severe(errMsg, null);
            sb.append(ConfigurationManager.getResource("DB073", null));
            sb.append(ConfigurationManager.lineSeparator);
            // A failure to set up the pool is reported as DB014 with the database name and the
            // cause.
            throw new ExceptionAdapter(
                new DatabaseException(
                    "DB014",
                    new String[] {
                        adminBean.getDbName()},
                    ExceptionSeverity.SEVERE,
                        dae));
        }
        AllocProcBean[] retBeans = null;
        if (allocProcM != null) {
            try {
                // get all allocprocs
                DBAllocProc[] retArray =
                    allocProcM.getDBAllocProcs(
                        null,
                        null,
                        0,
                        null,
                        null,
                        null);
                // Each DAO row is turned into its bean, keeping the same order.
                retBeans = new AllocProcBean[retArray.length];
                for (int i = 0; i < retArray.length; i++) {
                    retBeans[i] = retArray[i].getBean();
                }
            } catch (Exception dae) {
                String errMsg = "DB073";
                logger.severe(errMsg, null);
                sb.append(ConfigurationManager.getResource(errMsg, null));
                sb.append(ConfigurationManager.lineSeparator);
                errMsg = "DB014";
                logger.severe(errMsg, null);
                sb.append(ConfigurationManager.getResource("DB073", null));
                sb.append(ConfigurationManager.lineSeparator);
                // A failed fetch is wrapped with the same DB014 code and database name as a failed
                // setup; the attached cause holds the difference.
                throw new ExceptionAdapter(
                    new DatabaseException(
                        "DB014",
                        new String[] { adminBean.getDbName()},
                        ExceptionSeverity.SEVERE,
                            dae));
            }
        }
        return retBeans;
    }

    /**
     * Loads every category row with the same pool setup and error handling as getAllocProcs.
     * connectToRepos turns each row into a project.
     */
    private CategoryBean[] getCategoryBeans(AdminBean adminBean) {
        StringBuffer sb = new StringBuffer();

        DBCategories categoryM = null;
        try {
        	// Create repository.
            Properties props = DBAdminManager.getConfigProps(adminBean);
            logger.logInfoMsg(Priority.DEBUG, "Properties: " + props.toString());
            String name = ConfigurationManager.getPoolName(props);
            RepositoryManager.createRepository(name, props);
            categoryM = new DBCategories(name);

        } catch (Exception dae) {
            String errMsg = "DB073";
            logger.severe(errMsg, null);
            sb.append(ConfigurationManager.getResource(errMsg, null));
            sb.append(ConfigurationManager.lineSeparator);
            errMsg = "DB014";
            logger.severe(errMsg, null);
            sb.append(ConfigurationManager.getResource("DB073", null));
            sb.append(ConfigurationManager.lineSeparator);
            throw new ExceptionAdapter(
                new DatabaseException(
                    "DB014",
                    new String[] {
                        adminBean.getDbName()},
                    ExceptionSeverity.SEVERE,
                        dae));
        }
        CategoryBean[] retBeans = null;
        if (categoryM != null) {
            try {
                // get all categories
                DBCategory[] retArray = categoryM.getAllCategories();
                // One bean per fetched category row, in fetch order.
                retBeans = new CategoryBean[retArray.length];
                for (int i = 0; i < retArray.length; i++) {
                    retBeans[i] = retArray[i].getBean();
                }
            } catch (Exception dae) {
                String errMsg = "DB073";
                logger.severe(errMsg, null);
                sb.append(ConfigurationManager.getResource(errMsg, null));
                sb.append(ConfigurationManager.lineSeparator);
                errMsg = "DB014";
                logger.severe(errMsg, null);
                sb.append(ConfigurationManager.getResource("DB073", null));
                sb.append(ConfigurationManager.lineSeparator);
                throw new ExceptionAdapter(
                    new DatabaseException(
                        "DB014",
                        new String[] { adminBean.getDbName()},
                        ExceptionSeverity.SEVERE,
                            dae));
            }
        }
        return retBeans;
    }

    /**
     * Loads every selection row in the same way. Each row becomes a global variable in
     * connectToRepos.
     */
    private PSSelectionBean[] getPSSelectionBeans(AdminBean adminBean) {
        StringBuffer sb = new StringBuffer();

        DBPSSelections psSelectionM = null;
        try {
            // Create repository.
            Properties props = DBAdminManager.getConfigProps(adminBean);
            logger.logInfoMsg(Priority.DEBUG, "Properties: " + props.toString());
            String name = ConfigurationManager.getPoolName(props);
            RepositoryManager.createRepository(name, props);
            psSelectionM = new DBPSSelections(name);
        } catch (Exception dae) {
            String errMsg = "DB073";
            logger.severe(errMsg, null);
            sb.append(ConfigurationManager.getResource(errMsg, null));
            sb.append(ConfigurationManager.lineSeparator);
            errMsg = "DB014";
            logger.severe(errMsg, null);
            sb.append(ConfigurationManager.getResource("DB073", null));
            sb.append(ConfigurationManager.lineSeparator);
            throw new ExceptionAdapter(
                new DatabaseException(
                    "DB014",
                    new String[] {
                        adminBean.getDbName()},
                    ExceptionSeverity.SEVERE,
                        dae));
        }
        PSSelectionBean[] retBeans = null;
        if (psSelectionM != null) {
            try {
                // get all selections
                DBPSSelection[] retArray = psSelectionM.getAllSelections();
                // One bean per fetched selection row, in fetch order.
                retBeans = new PSSelectionBean[retArray.length];
                for (int i = 0; i < retArray.length; i++) {
                    retBeans[i] = retArray[i].getBean();
                }
            } catch (Exception dae) {
                String errMsg = "DB073";
                logger.severe(errMsg, null);
                sb.append(ConfigurationManager.getResource(errMsg, null));
                sb.append(ConfigurationManager.lineSeparator);
                errMsg = "DB014";
                logger.severe(errMsg, null);
                sb.append(ConfigurationManager.getResource("DB073", null));
                sb.append(ConfigurationManager.lineSeparator);
                throw new ExceptionAdapter(
                    new DatabaseException(
                        "DB014",
                        new String[] { adminBean.getDbName()},
                        ExceptionSeverity.SEVERE,
                            dae));
            }
        }
        return retBeans;
    }

    /**
     * Fetches the items of one sequence by its old key, read from seqIDsHash. It takes its
     * configuration from the inherited adminBean field and runs once for each sequence visited,
     * both in getSeqDependencies and in getSeqLinks.
     */
    private SeqItemBean[] getSeqItemBeans(String seqID) {
        StringBuffer sb = new StringBuffer();

        DBSeqItems seqItemM = null;
        try {
        	// Create repository.
            Properties props = DBAdminManager.getConfigProps(adminBean);
            logger.logInfoMsg(Priority.DEBUG, "Properties: " + props.toString());
            String name = ConfigurationManager.getPoolName(props);
            RepositoryManager.createRepository(name, props);
            seqItemM = new DBSeqItems(name);

        } catch (Exception dae) {
            String errMsg = "DB073";
            logger.severe(errMsg, null);
            sb.append(ConfigurationManager.getResource(errMsg, null));
            sb.append(ConfigurationManager.lineSeparator);
            errMsg = "DB014";
            logger.severe(errMsg, null);
            sb.append(ConfigurationManager.getResource("DB073", null));
            sb.append(ConfigurationManager.lineSeparator);
            throw new ExceptionAdapter(
                new DatabaseException(
                    "DB014",
                    new String[] {
                        adminBean.getDbName()},
                    ExceptionSeverity.SEVERE,
                        dae));
        }
        SeqItemBean[] retBeans = null;
        if (seqItemM != null) {
            try {
                // Only the items stored under this one old sequence key are returned.
                DBSeqItem[] retArray = seqItemM.getSeqItems(seqID);
                retBeans = new SeqItemBean[retArray.length];
                for (int i = 0; i < retArray.length; i++) {
                    retBeans[i] = retArray[i].getBean();
                }
            } catch (Exception dae) {
                String errMsg = "DB073";
                logger.severe(errMsg, null);
                sb.append(ConfigurationManager.getResource(errMsg, null));
                sb.append(ConfigurationManager.lineSeparator);
                errMsg = "DB014";
                logger.severe(errMsg, null);
                sb.append(ConfigurationManager.getResource("DB073", null));
                sb.append(ConfigurationManager.lineSeparator);
                throw new ExceptionAdapter(
                    new DatabaseException(
                        "DB014",
                        new String[] { adminBean.getDbName()},
                        ExceptionSeverity.SEVERE,
                            dae));
            }
        }
        return retBeans;
    }

    /**
     * Fetches the stored prompt values of one sequence by its old key. getSeqLinks matches them to
     * items by sequence index.
     */
    private SeqRtpBean[] getSeqRtpBeans(String seqID) {
        StringBuffer sb = new StringBuffer();

        DBSeqRtps seqRtpM = null;
        try {
        	// Create repository.
            Properties props = DBAdminManager.getConfigProps(adminBean);
            logger.logInfoMsg(Priority.DEBUG, "Properties: " + props.toString());
            String name = ConfigurationManager.getPoolName(props);
            RepositoryManager.createRepository(name, props);
            seqRtpM = new DBSeqRtps(name);

        } catch (Exception dae) {
            String errMsg = "DB073";
            logger.severe(errMsg, null);
            sb.append(ConfigurationManager.getResource(errMsg, null));
            sb.append(ConfigurationManager.lineSeparator);
            errMsg = "DB014";
            logger.severe(errMsg, null);
            sb.append(ConfigurationManager.getResource("DB073", null));
            sb.append(ConfigurationManager.lineSeparator);
            throw new ExceptionAdapter(
                new DatabaseException(
                    "DB014",
                    new String[] {
                        adminBean.getDbName()},
                    ExceptionSeverity.SEVERE,
                        dae));
        }
        SeqRtpBean[] retBeans = null;
        if (seqRtpM != null) {
            try {
                // get the runtime prompts of the sequence
                DBSeqRtp[] retArray = seqRtpM.getSeqRtps(seqID);
                retBeans = new SeqRtpBean[retArray.length];
                for (int i = 0; i < retArray.length; i++) {
                    retBeans[i] = retArray[i].getBean();
                }
            } catch (Exception dae) {
                String errMsg = "DB073";
                logger.severe(errMsg, null);
                sb.append(ConfigurationManager.getResource(errMsg, null));
                sb.append(ConfigurationManager.lineSeparator);
                errMsg = "DB014";
                logger.severe(errMsg, null);
                sb.append(ConfigurationManager.getResource("DB073", null));
                sb.append(ConfigurationManager.lineSeparator);
                throw new ExceptionAdapter(
                    new DatabaseException(
                        "DB014",
                        new String[] { adminBean.getDbName()},
                        ExceptionSeverity.SEVERE,
                            dae));
            }
        }
        return retBeans;
    }

    /**
     * Fetches the item rows of one category by its old id. Each row's id is then tried first as a
     * rule key and then as a sequence key.
     */
    private AllocCategBean[] getAllocCategBeans(String projID) {
        StringBuffer sb = new StringBuffer();

        DBAllocCategories allocCategoryM = null;
        try {
        	// Create repository.
            Properties props = DBAdminManager.getConfigProps(adminBean);
            logger.logInfoMsg(Priority.DEBUG, "Properties: " + props.toString());
            String name = ConfigurationManager.getPoolName(props);
            RepositoryManager.createRepository(name, props);
            allocCategoryM = new DBAllocCategories(name);
        } catch (Exception dae) {
            String errMsg = "DB073";
            logger.severe(errMsg, null);
            sb.append(ConfigurationManager.getResource(errMsg, null));
            sb.append(ConfigurationManager.lineSeparator);
            errMsg = "DB014";
            logger.severe(errMsg, null);
            sb.append(ConfigurationManager.getResource("DB073", null));
            sb.append(ConfigurationManager.lineSeparator);
            throw new ExceptionAdapter(
                new DatabaseException(
                    "DB014",
                    new String[] {
                        adminBean.getDbName()},
                    ExceptionSeverity.SEVERE,
                        dae));
        }
        AllocCategBean[] retBeans = null;
        if (allocCategoryM != null) {
            try {
                // get the items of the category
                DBAllocCategory[] retArray = allocCategoryM.getAllocCategories(projID);
                retBeans = new AllocCategBean[retArray.length];
                for (int i = 0; i < retArray.length; i++) {
                    retBeans[i] = retArray[i].getBean();
                }
            } catch (Exception dae) {
                String errMsg = "DB073";
                logger.severe(errMsg, null);
                sb.append(ConfigurationManager.getResource(errMsg, null));
                sb.append(ConfigurationManager.lineSeparator);
                errMsg = "DB014";
                logger.severe(errMsg, null);
                sb.append(ConfigurationManager.getResource("DB073", null));
                sb.append(ConfigurationManager.lineSeparator);
                throw new ExceptionAdapter(
                    new DatabaseException(
                        "DB014",
                        new String[] { adminBean.getDbName()},
                        ExceptionSeverity.SEVERE,
                            dae));
            }
        }
        return retBeans;
    }

    /**
     * Adds every global variable bound to the rule's default repository. Example: rules A and B
     * share a repository string; the first call adds its variables and records the string, and the
     * second finds it in visitedDBHash and does nothing. A repository string with no entry in
     * execdbVarHash is recorded but adds nothing.
     */
    private void getRuleDependencies(
        RuleBean ruleBean,
        Hashtable dependentVarHash,
        Hashtable visitedDBHash) {
        // retrieve DB connection values 
        // if we have not looked in this database yet
        if (!visitedDBHash.containsKey(ruleBean.getDefMetaDataRepo())) {
            // add these values to the hash so that we don't do this again
            visitedDBHash.put(
                ruleBean.getDefMetaDataRepo(),
                ruleBean.getDefMetaDataRepo());

            // generate array of VariableBeans
            ArrayList tmpList =
                (ArrayList) execdbVarHash.get(ruleBean.getDefMetaDataRepo());
            // Variables are added under the same Integer key they have in varHash.
            if (tmpList != null) {
                for (int i = 0; i < tmpList.size(); i++) {
                    dependentVarHash.put(
                        tmpList.get(i),
                        (VariableBean) varHash.get(tmpList.get(i)));
                }
            }
        }
    }

    /**
     * Walks the stored items of one sequence. Only items of type 1 are followed: each is resolved
     * first as a rule and then as a nested sequence, and a nested sequence is walked by recursion
     * using the same shared tables.
     */
    private void getSeqDependencies(
        SequenceBean seq,
        Hashtable dependentSeqHash,
        Hashtable dependentRuleHash,
        Hashtable dependentVarHash,
        Hashtable visitedDBHash) {
        // get this seq id
        String oldSeqID = (String) seqIDsHash.get(new Integer(seq.getId()));
        // A sequence with no recorded old key has no items to fetch.
        if (oldSeqID == null) {
            return;
        }

        // find all seqitems
        SeqItemBean[] seqItems = getSeqItemBeans(oldSeqID);

        // for each seqitem, find all variables
        if (seqItems != null) {
            for (int i = 0; i < seqItems.length; i++) {
                // Items of any other type are not dependencies here. getSeqLinks turns them into
                // placeholder rules at migration time.
                if (seqItems[i].getItemType() == 1) {
                    // get rule
                    RuleBean rule =
                        (RuleBean) ruleOldIdHash.get(seqItems[i].getItemID());
                    if (rule != null) {
                        // add this rule to dependents if not already present
                        dependentRuleHash.put(
                            new Integer(rule.getId()),
                            rule);
                        // find all its variables
                        getRuleDependencies(
                            rule,
                            dependentVarHash,
                            visitedDBHash);
                    } else {
                        // try to get sequence
                        SequenceBean subSeq =
                            (SequenceBean) seqOldIdHash.get(
                                seqItems[i].getItemID());
                        if (subSeq != null) {
                            // add this seq to hash
                            dependentSeqHash.put(
                                new Integer(subSeq.getId()),
                                subSeq);
                            getSeqDependencies(
                                subSeq,
                                dependentSeqHash,
                                dependentRuleHash,
                                dependentVarHash,
                                visitedDBHash);
                        }
                    }
                }
            }
        }
    }

    /**
     * Does the same walk as getSeqDependencies, but over the category rows of one project. Each
     * row id is tried as a rule key and then as a sequence key, and a matching sequence is walked
     * in turn.
     */
    private void getProjDependencies(
        ProjectBean proj,
        Hashtable dependentSeqHash,
        Hashtable dependentRuleHash,
        Hashtable dependentVarHash,
        Hashtable visitedDBHash) {
        // get this proj id
        String oldProjID = (String) projOldIdHash.get(new Integer(proj.getId()));
        // Projects without an old id contribute nothing.
        if (oldProjID == null) {
            return;
        }

        AllocCategBean[] allocCategories = getAllocCategBeans(oldProjID);
        if (allocCategories != null) {
            for (int i = 0; i < allocCategories.length; i++) {
                // try to make rule of all categories of type rule
                RuleBean rule =
                    (RuleBean) ruleOldIdHash.get(allocCategories[i].getId());
                if (rule != null) {
                    // add this rule to dependents if not already present
                    dependentRuleHash.put(new Integer(rule.getId()), rule);
                    // find all its variables
                    getRuleDependencies(rule, dependentVarHash, visitedDBHash);
                } else {
                    // no rule, try to make sequence out of it
                    // get sequence
                    SequenceBean subSeq =
                        (SequenceBean) seqOldIdHash.get(allocCategories[i].getId());
                    // A row that matches neither table is ignored.
                    if (subSeq != null) {
                        // add this seq to hash
                        dependentSeqHash.put(new Integer(subSeq.getId()), subSeq);
                        getSeqDependencies(
                            subSeq,
                            dependentSeqHash,
                            dependentRuleHash,
                            dependentVarHash,
                            visitedDBHash);
                    }
                }
            }
        }
    }

    /**
     * For each selected rule, scans every link and keeps those whose variable id is in varHash,
     * adding the variable to localVars in the same order. Before mergeLocalGlobalVars, the
     * provisional ids would hit the wrong globals, so this must run after it. A null rule array
     * gives an empty result and leaves localVars untouched.
     */
    private RuleVariableLinkBean[] getLocalVarLinks(
        RuleBean[] ruleBeans,
        ArrayList localVars) {
        ArrayList tempList = new ArrayList();

        if (ruleBeans == null) {
            return new RuleVariableLinkBean[] {
                };
        }

        for (int i = 0; i < ruleBeans.length; i++) {
            // search hash for local vars
            for (int j = 0; j < ruleVariableLink.size(); j++) {
                RuleVariableLinkBean rvlBean =
                    (RuleVariableLinkBean) ruleVariableLink.get(j);
                if (rvlBean.getRuleID() == ruleBeans[i].getId()) {
                    // use ruleVariableLink as legit data add to array
                    VariableBean varBean =
                        (VariableBean) varHash.get(
                            new Integer(rvlBean.getVariableID()));
                    // A link whose variable is missing is dropped together with that variable, so
                    // the returned links and localVars stay in step.
                    if (varBean != null) {
                        tempList.add(rvlBean);
                        localVars.add(varBean);
                    }
                }
            }
        }
        return (RuleVariableLinkBean[]) tempList.toArray(new RuleVariableLinkBean[0]);
    }

    /**
     * Builds one SequenceItemLinkBean per stored item of each selected sequence, in item order.
     * Each link starts as a rule link to element 0 and points at a real element only when that
     * element is part of the selection. Items not of type 1 get a new placeholder rule, which is
     * added to ruleHash as a side effect that migrate relies on.
     */
    public void getSeqLinks(SequenceBean[] sequenceBeans,
            RuleBean[] ruleBeans,            
            ArrayList itemLinkArray,            
            ArrayList seqPromptArray) {
       
        if (sequenceBeans == null) {
            return;
        }
        for (int i = 0; i < sequenceBeans.length; i++) {
            // get this seq id
            String oldSeqID = (String) seqIDsHash.get(new Integer(sequenceBeans[i].getId()));
            // Sequences without an old key contribute no links.
            if (oldSeqID == null) {
                continue;
            }
            SeqItemBean[] seqItemBeans = getSeqItemBeans(oldSeqID);
            // Prompts are fetched once per sequence and reused for each of its rule items.
            SeqRtpBean[] seqRtpBeans = getSeqRtpBeans(oldSeqID);
            if (seqItemBeans != null) {
                for (int j = 0; j < seqItemBeans.length; j++) {
                    SeqItemBean seqItemBean = seqItemBeans[j];
                    // add the link
                    SequenceItemLinkBean seqItemLinkBean = new SequenceItemLinkBean();                            
                    // These defaults stay in place when the item cannot be resolved against the
                    // selection.
                    seqItemLinkBean.setElementID(0);
                    seqItemLinkBean.setRule(true);
                    seqItemLinkBean.setSequenceID(sequenceBeans[i].getId());
                    seqItemLinkBean.setSequenceIndex(seqItemBean.getSeqIdx());
                    
                    if (seqItemBean.getItemType() == 1) {
                        // it's a rule
                        // get rule
                        RuleBean rule = (RuleBean) ruleOldIdHash.get(seqItemBean.getItemID());

                        if (rule != null) {                        
                            // The rule must also be among the migrated rules. Otherwise the link
                            // keeps element 0 and no prompt values are copied.
                            if (ruleIsFound(rule.getId(), ruleBeans)) {
                                // need to add the rule to list....
                                seqItemLinkBean.setElementID(rule.getId());
                                // check for prompts
                                if (seqRtpBeans != null) {
                                    // grab the local variables to this rule..
                                    getSeqRtps(
                                        seqRtpBeans,
                                        sequenceBeans[i].getId(),                                           
                                        seqItemBean.getSeqIdx(),
                                        rule.getId(),
                                        seqPromptArray);
                                }
                            }
                         } else {
                            // check if it is a sequence...
                            SequenceBean subSeq = (SequenceBean) seqOldIdHash.get(seqItemBeans[j].getItemID());

                            if (subSeq != null) {
                                // A nested sequence is marked as a non-rule link even when it is
                                // not selected. In that case its element id stays 0.
                                if (seqIsFound(subSeq.getId(), sequenceBeans)) {
                                    seqItemLinkBean.setElementID(subSeq.getId());
                                }
                                // set rule to false since it's a sequence.
                                seqItemLinkBean.setRule(false);
                            }
                        }
                        
                    } else {
                        // we have a critical section
                        RuleBean dummyRule = createCSRuleBean(seqItemBean);
                        // The placeholder is linked whether or not anything else is selected. Its
                        // id is the one migrate later picks up from ruleHash.
                        seqItemLinkBean.setElementID(dummyRule.getId());
                    } // end item type check
                    // Every stored item adds exactly one link, whether or not it was resolved.
                    itemLinkArray.add(seqItemLinkBean);
                }
                
            }
        }
       
        return;
    }

    /**
     * Copies stored prompt values for one rule item into SeqPromptBeans. It first gathers the
     * rule's local variables through ruleVariableLink, then, for each stored prompt at the item's
     * sequence index, finds the variable of the same name. Example: index 2 of sequence 5 runs
     * rule 7 with local variable REGION, and a stored prompt at index 2 named REGION with value
     * East becomes a bean for sequence 5, index "2", rule 7, that variable's id and value East.
     */
    private void getSeqRtps(
        SeqRtpBean[] seqRtpBeans,
        int seqId,
        int sequenceIndex,
        int ruleId,
        ArrayList seqPrompArray) {

        // get the local vars for this rule and sequence
        ArrayList localVars = new ArrayList();

        // iterate through the rulevariablelink beans to fin the ones we wants
        for (int j = 0; j < ruleVariableLink.size(); j++) {
            RuleVariableLinkBean rvlBean =
                (RuleVariableLinkBean) ruleVariableLink.get(j);
            if (rvlBean.getRuleID() == ruleId) {
                // cache this var
                localVars.add(
                    (VariableBean) varHash.get(
                        new Integer(rvlBean.getVariableID())));
            }
        }

        // iterate through the seqRtpBeans..
        for (int i = 0; i < seqRtpBeans.length; i++) {
            // Prompts stored for other items of the same sequence are skipped by this index check.
            if (seqRtpBeans[i].getSeqIdx() == sequenceIndex) {
                // this is our variable..
                VariableBean varBean =
                    getLocalVar(localVars, seqRtpBeans[i].getRtpName());
                // ok, just make sure we have a var here...
                if (varBean != null) {
                    SeqPromptBean seqPromptBean = new SeqPromptBean();
                    seqPromptBean.setPrompt(false);
                    seqPromptBean.setRuleId(ruleId);
                    seqPromptBean.setVarId(varBean.getId());
                    seqPromptBean.setValue(seqRtpBeans[i].getRtpValue());
                    // The sequence index is stored in its decimal string form.
                    seqPromptBean.setSeqIndex(
                        new Integer(sequenceIndex).toString());
                    seqPromptBean.setSeqId(seqId);
                    seqPrompArray.add(seqPromptBean);                   
                }
            }
        }
        return;
    }

    /**
     * Returns the first variable whose name equals the given name exactly, case included, or null
     * when none does.
     */
    private VariableBean getLocalVar(ArrayList localVars, String name) {
        for (int i = 0; i < localVars.size(); i++) {
            if (((VariableBean) localVars.get(i)).getName().equals(name)) {
                return (VariableBean) localVars.get(i);
            }
        }
        return null;
    }

    /**
     * Builds one project link for each category row of each selected project that resolves to a
     * selected rule or a selected sequence. Rows that resolve to neither add nothing. A null
     * project array gives an empty result.
     */
    private ProjectItemLinkBean[] getProjItemLinks(
        ProjectBean[] projectBeans,
        RuleBean[] ruleBeans,
        SequenceBean[] sequenceBeans) {
        ArrayList tempList = new ArrayList();

        if (projectBeans == null) {
            // always fill it
            return new ProjectItemLinkBean[] {
                };
        }
        for (int i = 0; i < projectBeans.length; i++) {
            ProjectBean projBean = projectBeans[i];
            // get this proj id
            String oldProjID = (String) projOldIdHash.get(new Integer(projBean.getId()));
            // Projects without an old id contribute no links.
            if (oldProjID == null) {
                continue;
            }
            AllocCategBean[] allocCategBeans = getAllocCategBeans(oldProjID);
            if (allocCategBeans != null) {
                for (int j = 0; j < allocCategBeans.length; j++) {
                    // try to make this item a rule.
                    RuleBean rule =
                        (RuleBean) ruleOldIdHash.get(allocCategBeans[j].getId());
                    // Rules are checked first, so an id present in both old-key tables links as a
                    // rule when that rule is selected. A row whose rule exists but is not selected
                    // falls through to the sequence lookup with the same id.
                    if (rule != null && ruleIsFound(rule.getId(), ruleBeans)) {
                        ProjectItemLinkBean projectItemLinkBean =
                            new ProjectItemLinkBean();
                        projectItemLinkBean.setObjectID(rule.getId());
                        projectItemLinkBean.setObjectTypeID(
                            RepoObjTypes.Rules.getID());
                        projectItemLinkBean.setProjectID(projBean.getId());
                        tempList.add(projectItemLinkBean);
                    } else {
                        // not a rule, let's make it a sequence.
                        SequenceBean subSeq =
                            (SequenceBean) seqOldIdHash.get(allocCategBeans[j].getId());

                        if (subSeq != null
                            && seqIsFound(subSeq.getId(), sequenceBeans)) {
                            ProjectItemLinkBean projectItemLinkBean =
                                new ProjectItemLinkBean();
                            projectItemLinkBean.setObjectID(subSeq.getId());
                            projectItemLinkBean.setObjectTypeID(
                                RepoObjTypes.Sequences.getID());
                            projectItemLinkBean.setProjectID(projBean.getId());
                            tempList.add(projectItemLinkBean);
                        }
                    }
                }
            }
        }
        return (ProjectItemLinkBean[]) tempList.toArray(
            new ProjectItemLinkBean[0]);

    }

    /**
     * Scans the array linearly by new id. A null array counts as not found.
     */
    private boolean ruleIsFound(int ruleId, RuleBean[] ruleBeans) {
        if (ruleBeans == null) {
            return false;
        }
        for (int i = 0; i < ruleBeans.length; i++) {
            if (ruleBeans[i].getId() == ruleId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scans the sequences in the same way; a null array counts as not found.
     */
    private boolean seqIsFound(int seqId, SequenceBean[] sequenceBeans) {
        if (sequenceBeans == null) {
            return false;
        }
        for (int i = 0; i < sequenceBeans.length; i++) {
            if (sequenceBeans[i].getId() == seqId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gives each rule one launch filter tied to the location of its default repository, creating
     * locations in locationHash as needed. A null array gives an empty result, and the filters
     * come out in the same order as the rules.
     */
    private UserObjAccessFilter[] getAccessFilters(RuleBean[] ruleBeans) {
        if (ruleBeans == null) {
            return new UserObjAccessFilter[] {
                };
        }
        UserObjAccessFilter[] retArray =
            new UserObjAccessFilter[ruleBeans.length];
        for (int i = 0; i < ruleBeans.length; i++) {
            // all rules have one filter associated to them (method == launch)
            UserObjAccessFilter retFilter = new UserObjAccessFilter();
            retFilter.setObjectID(ruleBeans[i].getId());
            retFilter.setObjectTypeID(RepoObjTypes.Rules.getID());
            retFilter.setTaskID(HBRTasks.LAUNCH_TASK.getID());
            LocationBean lbean;
            // search location hash for this location
            if (locationHash.containsKey(ruleBeans[i].getDefMetaDataRepo())) {
                lbean =
                    (LocationBean) locationHash.get(
                        ruleBeans[i].getDefMetaDataRepo());
            } else {
                lbean = new LocationBean();
                // The location id follows the same size-plus-one rule. The upper-case copy and the
                // segments are both derived from the repository string.
                lbean.setLocID(locationHash.size() + 1);
                lbean.setLocation(ruleBeans[i].getDefMetaDataRepo());
                lbean.setUpperLocation(
                    ruleBeans[i].getDefMetaDataRepo().toUpperCase());
                lbean.setLocationSegments(
                    ConnectionInfoBean.unflattenConnectionString(
                        ruleBeans[i].getDefMetaDataRepo()));
                locationHash.put(
                    ruleBeans[i].getDefMetaDataRepo(),
                    lbean);
            }
            retFilter.setLocationID(lbean.getLocID());
            retArray[i] = retFilter;
        }
        return retArray;
    }

    /**
     * Creates a placeholder rule for a sequence item that is not a rule, so the item can still be
     * linked. Its name joins the item's csap, csdb and csname values with underscores. Its
     * repository joins the fixed leading segment, an empty server segment and the item's csap and
     * csdb. The rule gets ruleHash.size() plus one as its id and is stored in ruleHash but not in
     * ruleOldIdHash, so later items cannot resolve to it by old key.
     */
    private RuleBean createCSRuleBean(SeqItemBean seqItemBean) {
        RuleBean rule = new RuleBean();

        rule.setName(
            seqItemBean.getCsap()
                + "_"
                + seqItemBean.getCsdb()
                + "_"
                + seqItemBean.getCsname());
        rule.setDefMetaDataRepo(
            ConnectionInfoBean.flattenConnectionString(
                new String[] {
                    "Essbase",
                    "",
                    seqItemBean.getCsap(),
                    seqItemBean.getCsdb()
                    }));
        rule.setMetadataReferences("");

        //create a string body for the rule
        RuleBody ruleBody = new RuleBody();
        String msg = "\\* this is a placeholder for an Essbase calc script -- "
                + seqItemBean.getCsname() + "*\\"; 
        // The body holds only a comment text naming the script.
        ruleBody.setRuleText(msg);
        rule.setBody(Rule.getRuleBody(ruleBody));

        //last modified converts timestamp to long
        Timestamp ts = new Timestamp(System.currentTimeMillis());
        ts.getTime();
        // The last-modified value is the current time in milliseconds.
        rule.setLastModified(ts.getTime());

        //modified by is the current user
        rule.setModifiedBy(getCurrentUser());
        rule.setLockedBy(getCurrentUser());
        rule.setLocked(false);
        rule.setEditable(true);
        rule.setVersion("");

        //owner is current user
        rule.setOwner(getCurrentUser());

        rule.setOpenForEditingBy(getCurrentUser());
        rule.setOpenForEditing(false);
        rule.setId(ruleHash.size() + 1);
        ruleHash.put(new Integer(rule.getId()), rule);
        return rule;
    }

    /**
     * Builds the key under which a loaded rule or sequence is filed in the old-key tables.
     * Unversioned rows, and versioned rows whose obsdate equals the fixed time value tested here,
     * use the bare id. Other versioned rows add " - " and the obsdate's string form, so two
     * versions of one id get distinct keys.
     */
    private String buildOldKey(AllocProcBean allocProcBean) {
        String key = allocProcBean.getId();
        if (allocProcBean.isIsversioned()
        && (allocProcBean.getObsdate().getTime() != -2177510400000L)) {
            String obsdate = allocProcBean.getObsdate().toString();
            key += (" - " + obsdate);
        }
        return key;
    }    
}
