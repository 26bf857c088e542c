/*
 * Turns stored rules and rule sequences into calc-script text ready to run, and serves a function
 * catalog as language types and elements. Graphical rule bodies are rendered to SAL code, scanned
 * by Sal1m for variable references, given a Parameters block, and passed with the connection's
 * metadata to ScriptGenerator; other bodies are used as stored text. The script is then parsed by
 * CLBParse into a tree whose macro calls, parameter references and external expressions are
 * rewritten in place (macros recursively, up to a depth limit) before the tree is printed.
 * ParserCache holds both the generated text and the parse tree per rule and last-modified value,
 * and the essMeta field set during generation is read later by variable substitution. The catalog
 * maps are built lazily by init on first use.
 */
package com.brinera.hbr.plugin.essbase;

import com.brinera.hbr.api.Macro;
import com.brinera.hbr.api.Rule;
import com.brinera.hbr.api.Variable;
import com.brinera.hbr.beans.CompilationRequest;
import com.brinera.hbr.beans.ConnectionInfoBean;
import com.brinera.hbr.beans.CoreBean;
import com.brinera.hbr.beans.ExecutableRuleBean;
import com.brinera.hbr.beans.FilterBean;
import com.brinera.hbr.beans.RuleBean;
import com.brinera.hbr.beans.SequenceBean;
import com.brinera.hbr.beans.SequenceItemBean;
import com.brinera.hbr.beans.VariableBean;
import com.brinera.hbr.beans.VariableLaunchValue;
import com.brinera.hbr.common.ConfigurationManager;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.core.ExecutableRuleServer;
import com.brinera.hbr.core.HBRSession;
import com.brinera.hbr.core.Language;
import com.brinera.hbr.core.LanguageElement;
import com.brinera.hbr.core.LanguageFilter;
import com.brinera.hbr.core.LanguageType;
import com.brinera.hbr.core.MacroManagerServer;
import com.brinera.hbr.core.MetadataElement;
import com.brinera.hbr.core.RepoObjTypes;
import com.brinera.hbr.core.RuleBody;
import com.brinera.hbr.core.RuleManagerServer;
import com.brinera.hbr.core.SequenceManagerServer;
import com.brinera.hbr.core.SessionManager;
import com.brinera.hbr.core.UsageType;
import com.brinera.hbr.core.VariableLimits;
import com.brinera.hbr.core.VariableManagerServer;
import com.brinera.hbr.excp.ConnectionException;
import com.brinera.hbr.excp.CoreException;
import com.brinera.hbr.excp.DataException;
import com.brinera.hbr.excp.ExceptionAdapter;
import com.brinera.hbr.excp.ExceptionSeverity;
import com.brinera.hbr.excp.LanguageException;
import com.brinera.hbr.graphical.GlobalComponent;
import com.brinera.hbr.graphical.IWriteSal;
import com.brinera.hbr.plugin.essbase.calcscript.CLBParse;
import com.brinera.hbr.plugin.essbase.calcscript.CLBParseConstants;
import com.brinera.hbr.plugin.essbase.calcscript.CLBParseTreeConstants;
import com.brinera.hbr.plugin.essbase.calcscript.SimpleNode;
import com.brinera.hbr.plugin.essbase.calcscript.Token;
import com.brinera.hbr.plugin.essbase.java.JavaParser;
import com.brinera.hbr.plugin.essbase.parse.ParseException;
import com.brinera.hbr.plugin.essbase.parse.Sal1m;
import com.brinera.hbr.plugin.essbase.scriptgen.ScriptGenerator;

import java.io.StringReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * Handles language for Essbase databases.
 */
public class EssbaseLanguage extends Essbase implements Language
{
    /**
     * Compared with SimpleNode.getId() in replaceMacrosAndVars and replaceMacro to pick which tree
     * nodes get rewritten, so each must equal the id CLBParse gives that node kind; the ParmList
     * and Parms ids also index CLBParseTreeConstants.jjtNodeName for LAN006 error text.
     */
    private static int ParserMacroNodeID = 91;
    private static int ParserReferenceToParameterID = 94;
    private static int ParserParmsID = 87;
    private static int ParserParmListID = 85;
    private static int ParserExternalID = 93;

    /**
     * All four managers get one pool name in the constructor and are repointed together by
     * setPoolName; rules and sequences are read in generateExecutable, macros in replaceMacro,
     * variables in findVariableBean.
     */
    private RuleManagerServer ruleManager = null;
    private SequenceManagerServer seqManager = null;
    private MacroManagerServer macroManager = null;
    private VariableManagerServer varManager = null;

    /**
     * Nesting limit for macro expansion: replaceMacro increments the depth before comparing, so
     * with the top level at 0, sixteen nested levels pass (16 > 16 is false) and the seventeenth
     * raises LAN007.
     */
    private static final int MAX_INCLUDES = 16;

    /**
     * Set by ruleToString and generateCalcScript to the metadata manager of the connection being
     * processed; replaceVariable and replaceVariablesExternal call convertToNativeFunction on it,
     * so substitution relies on one of those having run first on this instance.
     */
    private EssbaseMetadata essMeta = null;
    /**
     * Optional enclosing language; when set, replaceExternalParameter hands expressions to it,
     * otherwise they come back unchanged.
     */
    private Language parent = null;
    private static final HBRLogger logger = HBRLogger.getLogger(EssbaseLanguage.class.getName());

    /**
     * Keyed by function name and type name respectively; both stay null until init has run, and
     * languageElements being non-null is what init treats as already built.
     */
    Map languageElements = null;
    Map languageTypes = null;
    Map userDefinedElements = null;
    Map metadataDefinedElements = null;
    /** No wizards are defined for this language: the map stays empty. */
    Map wizards = new Hashtable();
    /**
     * Function catalog read in init from the file named by getFunctionListXML; its getFunctions
     * map is the only source for both build methods.
     */
    EssFunctionStore efs;

    public EssbaseLanguage()
    {
        // A null pool name is passed on to all four managers.
        this(null);
    }

    public EssbaseLanguage(String poolName)
    {
        this.ruleManager = new RuleManagerServer(poolName);
        this.seqManager = new SequenceManagerServer(poolName);
        this.macroManager = new MacroManagerServer(poolName);
        this.varManager = new VariableManagerServer(poolName);
    }
    
    public void setParent(Language parent)
    {
        this.parent=parent;
    }

    /* (non-Javadoc)
     * @see com.brinera.hbr.core.Language#getParent()
     */
     public Language getParent()
     {
    	 return parent;
     }

    /* (non-Javadoc)
     * @see com.brinera.hbr.core.Language#connect()
     */
    public void connect() throws ConnectionException
    {
        // The overload it calls does not use the bean, so connecting only makes sure the function
        // catalog is loaded.
        connect(super.getConnectionInfo());
    }

    /**
     * Synchronized so concurrent first callers build the maps once; languageElements is assigned
     * last inside buildLanguageElements, so if that build throws the field stays null and the next
     * call retries the whole load.
     */
    private synchronized void init()
    {
        logger.entering();
        // The function catalog is read once; the types go first, since the elements refer to them.
        if (languageElements == null)
        {
            efs = EssFunctionStore.getInstance(getFunctionListXML());
            buildLanguageTypes();
            buildLanguageElements();
        }
        logger.exiting();
	}
    
	/* (non-Javadoc)
	 * @see com.brinera.hbr.core.Language#connect(com.brinera.hbr.beans.ConnectionInfoBean)
	 */
	public void connect(ConnectionInfoBean connectionBean) throws ConnectionException 
	{
		init();
	}

    /**
     * Path is the HBR_HOME system property, the configured separator and the fixed file name; with
     * HBR_HOME unset, System.getProperty gives null and StringBuffer.append writes the text "null"
     * in its place.
     */
    private String getFunctionListXML()
    {
        logger.entering();

        StringBuffer sb = new StringBuffer();
        sb.append(System.getProperty("HBR_HOME"));
        sb.append(ConfigurationManager.fileSeparator);
        sb.append("fs6E.xml");        

        logger.exiting();

        return sb.toString();
    }

	/* (non-Javadoc)
	 * @see com.brinera.hbr.core.Language#getLanguageElements(com.brinera.hbr.core.LanguageFilter)
	 */
	public Map getLanguageElements(LanguageFilter filter) 
	{
        // The filter is not applied; the whole map is returned.
		init();
		// The shared map itself is returned, not a copy, so callers see the cached catalog
		// directly.
		return languageElements;
	}

	/* (non-Javadoc)
	 * @see com.brinera.hbr.core.Language#getLanguageTypes()
	 */
	public Map getLanguageTypes() 
	{
		init();
		return languageTypes;
	}

    /**
     * Collects every type name used as a return type or as a parameter type; a name seen many
     * times just replaces the same key with an equal new LanguageType, so each appears once.
     * Hashtable rejects null keys, so a function or parameter with no type name makes put throw
     * NullPointerException.
     */
    private void buildLanguageTypes()
    {
        logger.entering();

        Map functions = this.efs.getFunctions();
        Map languageTypes = new Hashtable();
        Iterator functionIterator = functions.values().iterator();
        while (functionIterator.hasNext())
        {
            EssFunctionStore.Function function = (EssFunctionStore.Function) functionIterator.next();
            String name = function.FReturnType;
            LanguageType languageType = makeLanguageType(name);
            languageTypes.put(name, languageType);

            if (function.FParameterList != null && function.FParameterList.Parameters != null)
            {
                Vector parameters = function.FParameterList.Parameters;
                for(int i=0; i<parameters.size(); ++i)
                {
                    name = ((EssFunctionStore.Parameter) parameters.get(i)).PParameterType;
                    languageType = makeLanguageType(name);
                    languageTypes.put(name, languageType);
                }
            }
        }

        // Assigned only after the loop finishes, so the field never holds a half-filled map.
        this.languageTypes = languageTypes;
        logger.exiting();
    }

    private LanguageType makeLanguageType(String s)
    {
        LanguageType type = new LanguageType();
        type.setName(s);
        return type;
    }

    private void buildLanguageElements()
    {
        logger.entering();

        Map functions = this.efs.getFunctions();
        // Capacity is size divided by the default 0.75 load factor, rounded, so all entries fit
        // without a rehash; for example 300 functions give 400.
        Map languageElements = new Hashtable(Math.round(functions.size()/.75f));
        try
        {
            Iterator functionIterator = functions.values().iterator();
            while(functionIterator.hasNext())
            {
                EssFunctionStore.Function es6Function = (EssFunctionStore.Function) functionIterator.next();
                LanguageElement languageElement = makeLanguageElement(es6Function);
                languageElements.put(es6Function.FName, languageElement);
            }
        }

        catch(Throwable t)
        {
            logger.severeStackExit("LAN001", null, "COMM001", t);
            throw new ExceptionAdapter(new LanguageException("LAN001", null, ExceptionSeverity.SEVERE, t));
        }

        this.languageElements = languageElements;
        logger.exiting();
    }

    /**
     * Copies the catalog fields onto a new element; the return type is looked up in languageTypes,
     * so buildLanguageTypes must already have run or the type is null. A parameter list is set
     * only when the catalog gives parameters.
     */
    private LanguageElement makeLanguageElement(EssFunctionStore.Function f)
    {
        LanguageElement le = new LanguageElement(f.FName);
        le.setDescription(f.FDescription);
        le.setAbbreviation(f.FAbbreviation);
        le.setHelpId(f.FHelpId);
        le.setFunctionType(f.FFunctionType);
        le.setFunctionCategory(f.FFunctionCategory);
        le.setReturnType((LanguageType) languageTypes.get(f.FReturnType));
        le.setGpFlag(f.FGPFlag);
        le.setDatabaseVersion(f.FEssbaseVersion);
        if (f.FParameterList != null && f.FParameterList.Parameters != null)
            le.setParameterList(makeParameterList(le, f.FParameterList));

        return le;
    }

    /**
     * The catalog's one separator is used both as the list separator and as the element separator;
     * parameters are converted in catalog order.
     */
    private LanguageElement.ParameterList makeParameterList(LanguageElement element, EssFunctionStore.ParameterList l)
    {
        LanguageElement.ParameterList parameterList = element.newParameterList();
        parameterList.setLeftEnclosure(l.PLLeftEnclosure);
        parameterList.setSeparator(l.PLSeparator);
        parameterList.setRightEnclosure(l.PLRightEnclosure);
        parameterList.setElementSeparator(l.PLSeparator);

        Vector parameters = new Vector(l.Parameters.size());
        for(int i=0; i<l.Parameters.size(); ++i)
            parameters.add(makeParameter(element, (EssFunctionStore.Parameter) l.Parameters.get(i)));

        parameterList.setParameters(parameters);
        return parameterList;
    }

    private LanguageElement.Parameter makeParameter(LanguageElement element, EssFunctionStore.Parameter p)
    {
        LanguageElement.Parameter parameter = element.newParameter(p.PName);
        parameter.setAbbreviation(p.PAbbreviation);
        parameter.setCanDefault(p.PCanDefault);
        parameter.setDefaultDimensionTag(p.PDefaultDimensionTag);
        parameter.setDescription(p.PDescription);
        parameter.setOptional(p.POptional);
        // Resolved through languageTypes, which already holds every parameter type name gathered
        // in buildLanguageTypes.
        parameter.setParameterType((LanguageType) languageTypes.get(p.PParameterType));
        parameter.setPrompt(p.PPrompt);
        parameter.setRepeatable(p.PRepeatable);

        return parameter;
    }

	/* (non-Javadoc)
	 * @see com.brinera.hbr.core.Language#getRuleWizards(com.brinera.hbr.core.LanguageFilter)
	 */
	public Map getRuleWizards(LanguageFilter filter) throws DataException 
	{
        // The filter is not applied; the whole map is returned.
		return wizards;
	}

	/* (non-Javadoc)
	 * @see com.brinera.hbr.core.Language#ruleToString(com.brinera.hbr.beans.RuleBean, com.brinera.hbr.beans.VariableBean[], com.brinera.hbr.beans.ConnectionInfoBean)
	 */
	public String ruleToString(RuleBean aRule, VariableBean[] promptVars, ConnectionInfoBean connection)
	{
        // Graphical bodies are regenerated against live metadata and returned as the SAL inside a
        // comment block followed by the generated script; other bodies come back as their stored
        // text. Unlike generateCalcScript, no cache is read or written and no macro or variable
        // substitution is done; blank SAL leaves the result "".
        logger.entering();
        String s = "";
        RuleBody rb = Rule.getRuleBody(aRule.getBody());
        if(rb.isGraphical())
        {
            String sal=null;
            try
            {
                // The session is found by the current thread, and its metadata table is keyed by
                // the flattened connection string, so each connection gets one metadata manager
                // per session, created on first use.
                HBRSession session = SessionManager.getInstance().getSession(Thread.currentThread());
                String key = connection.getFlattenedConnectionString();
                Hashtable metadataHash = session.getMetadataHash();
                EssbaseMetadata metaDataMgr = (EssbaseMetadata) metadataHash.get(key);
                if (metaDataMgr == null)
                {
                    metaDataMgr = (EssbaseMetadata) session.getMetadataForImpl(EssbaseMetadata.class.getName());
                    metadataHash.put(key,metaDataMgr);
                }
                essMeta = metaDataMgr;
                metaDataMgr.connect(connection);

                rb.setMetadataMgr(metaDataMgr);
                // Order matters: the body needs the metadata manager before its outline dimensions
                // are matched to the names from getDimName, and SAL is generated only after both.
                rb.setParent(null, true);
                rb.changeOutlineDimensions(getDimName(metaDataMgr));
                sal = rb.generateSalCode(true, -1);
                if(sal!=null && sal.trim().length()>0)
                {
	                // The parse result is not used; what is read afterwards is the tokenizer's
	                // variables table, filled with each variable the SAL refers to.
	                Sal1m parser = new Sal1m(new StringReader(sal));
	    			parser.Input();
	    			
	    			Hashtable h = parser.token_source.variables;
	    			if(h.size()>0)
	    			{
	    				// A Parameters block is prepended only when the SAL references variables;
	    				// the prompt beans passed in are merged so their types are used for those
	    				// names.
	    				sal = genParamBlock(h,promptVars,aRule.getId()) + sal;
	    			}

                    EssbaseMetadataDBElement dbRootNode = (EssbaseMetadataDBElement) metaDataMgr.getConnectedRootElement(connection.getFlattenedConnectionString());
                    ScriptGenerator SG = new ScriptGenerator();
                    
                    // One-element arrays act as out parameters that Generate fills with the
                    // script, error text and codes.
                    String[] results = new String[1];
                    String[] errors = new String[1];
                    int[] nCodes = new int[1];
                    
                    try
                    {
                    	// The update-calc flag is read from the first component, cast to
                    	// GlobalComponent; any exception there, such as an empty list or another
                    	// component type, logs LAN011 and falls back to false.
                    	boolean isUpdateCalc = ((GlobalComponent)rb.getComponents().get(0)).getUpdateCalc();
                    	SG.SetUpdateCalc(isUpdateCalc);
                    }
                    catch (Exception e)
                    {
						logger.warning("LAN011",new Object[]{aRule.getName()});
	                    SG.SetUpdateCalc(false);
                    }
                    
                    SG.Generate(metaDataMgr, dbRootNode, sal, results, errors, nCodes);
                    
    				s = "/*\n" + sal + "\n*/\n" + results[0];
                }
            }
            catch (ConnectionException ce)
            {
                // A connection failure surfaces as a LAN010 warning and a SAL parse failure as
                // LAN002, both wrapped in the unchecked ExceptionAdapter.
                logger.logStackTrace(ce);
                throw new ExceptionAdapter(new CoreException("LAN010", new Object[]{aRule.getName()}, ExceptionSeverity.WARNING, ce));
            }
            catch (ParseException pe)
            {
                logger.logStackTrace(pe);
                throw new ExceptionAdapter(new LanguageException("LAN002", new Object[]{aRule.getName()}, ExceptionSeverity.WARNING, pe));
            }
        }
        else
        {
            s = rb.toString();
        }

    	logger.exiting();
		return s;
	}

    /**
     * Keys are lowercased first so that each prompt bean, stored under its lowercased name,
     * replaces the parser's entry for the same variable whatever its case; for example a parsed
     * "Scenario" and a prompt variable "SCENARIO" both become "scenario" and the bean wins, so the
     * second overload takes its type without a repository lookup.
     */
    private String genParamBlock(Hashtable var, VariableBean[] promptVars, int ruleId)
    {
        //convert all hashtable keys to lower case for comparison
        // since calc scripts are not case sensitive
        toLowerKeys(var);
        if(promptVars!=null)
        {
            for(int i=0;i<promptVars.length;i++)
            {
                // use same case as hashtable keys
                var.put(promptVars[i].getName().toLowerCase(), promptVars[i]);
            }
        }
        return genParamBlock(var, ruleId);
    }
    

    /**
     * Converts all Hashtable keys to lower case for comparison
     * in a case insensitive way since calc scripts are not case sensitive.
     * We will check for hashtable == null and hashtable.size() == 0 to avoid unnecessary processing.
     * If size > 0 for the given hashtable, then create a new temp hashtable to store
     * the lower case keys from the given hashtable. Then remove all the keys from the
     * original hashtable. Finally, put all of the new keys from the temp hashtable into
     * the original hashtable.
     * 
     * @param hashtable java.util.Hashtable to be converted to lower case
     */
	private static void toLowerKeys(Hashtable hashtable)
	{
	    if (hashtable == null) return;
	    if (hashtable.size() == 0) return;
	    
	    Hashtable temp = new Hashtable();
	    // Keys are cast to String; two keys differing only in case collapse into one, and which
	    // value survives depends on enumeration order.
	    for (Enumeration e = hashtable.keys(); e.hasMoreElements(); )
	    {
	        String key = (String)e.nextElement();
	        temp.put(key.toLowerCase(), hashtable.get(key));
	    }
	    hashtable.clear();
	    hashtable.putAll(temp);
	}

    /* (non-Javadoc)
     * @see com.brinera.hbr.core.Language#stringToRule(java.lang.String)
     */
	public Rule stringToRule(String ruleString)
	{
        // The text becomes the body of a script rule once it parses as a calc script.
        try
        {
            // Parsing only checks the text; the tree is dropped, and a failure becomes LAN002 with
            // an empty rule name.
            new CLBParse(new StringReader(ruleString)).Input();
        }
        catch (com.brinera.hbr.plugin.essbase.calcscript.ParseException ex)
        {
            throw new ExceptionAdapter(new LanguageException("LAN002", new Object[]{""}, ExceptionSeverity.WARNING, ex));
        }
        // Only the body is set on the new bean here.
        RuleBean rule = new RuleBean();
        rule.setBody(Rule.getRuleBody(new RuleBody(ruleString)));
		return new Rule(rule);
	}
	
	/**
	* Takes a rule from the repository, and any additional info necessary for post-processing
	* into an executable object.
	*/
	public ExecutableRuleBean generateExecutable(CompilationRequest request)
	{
		// A rule request yields one script; a sequence request yields one step per rule, walked
		// depth first. Either way the executable is added to the current session and the stored
		// copy is what is returned.
		logger.entering();

		ExecutableRuleServer executableRule = new ExecutableRuleServer();

        HBRSession session;
        String ruleScript = null;

        if (null != request)
        {
            if (request.isRule())
            {
                RuleBean rule = this.ruleManager.getRuleForBrowsing(request.getRuleID());                

                // Only the first connection of each array is used: the original one is passed on
                // for external-parameter substitution, the other for metadata and script
                // generation.
                ConnectionInfoBean origCi = request.getOrigConnectionInfoBeans()[0];
                ConnectionInfoBean ci = request.getConnectionInfoBeans()[0];
                ruleScript = generateCalcScript(rule,request.getPromptValues(), origCi, ci);
                executableRule.setRuleBean(rule);
                executableRule.setPromptVals(request.getPromptValues());
                executableRule.setRuleScript(ruleScript);
            }
            else
            { // it's a sequence
                SequenceBean sequence = this.seqManager.getSequenceForBrowsing(request.getSeqID());
                SequenceItemBean seqItem[] = this.seqManager.getElementsInSequence(sequence.getId());

                VariableLaunchValue promptValues[] = request.getPromptValues();
                executableRule.setSeqName(sequence.getName());

                String sequenceIndex = "";
                // Connections are registered before generation because generateScriptsForSequence
                // looks each step's pair up by its transaction id in these tables.
                executableRule.addConectionInfos(request.getOrigConnectionInfoBeans(), request.getConnectionInfoBeans());
                // Starting from an empty index makes the top-level items "1", "2" and so on.
                generateScriptsForSequence(sequence, seqItem, promptValues, sequenceIndex,executableRule);
            }
        }

        session = SessionManager.getInstance().getSession(Thread.currentThread());
		logger.exiting();

		// A null request still produces an empty executable, which is added to the session. The
		// completion mail goes to the launching user's address, if he has one.
		ExecutableRuleBean erb = session.getExecutableRules().add(executableRule);
		erb.setEmailAddr(session.getUserBean().getEmailAddress());
		return erb;
	}

    /**
    * Generates calc scripts for the sequence and adds each rule as a step,
    * descending into nested sequences.
    */
	void generateScriptsForSequence(SequenceBean seq, SequenceItemBean[] seqItems, VariableLaunchValue[] promptVals , String sequenceIndex, ExecutableRuleServer executableRule)
	{
    	// Each item gets a dotted index from its parent's: item i=0 under "2" becomes "2.1", and
    	// item i=2 at top level becomes "3". Prompt values are matched to a rule by exact index
    	// text, so nested rules only receive values recorded for their own index.
    	logger.entering();
    
    	for (int i = 0; i < seqItems.length; i++)
    	{
    		String newSeqIndex ;
			if (sequenceIndex.length() != 0)
    	        newSeqIndex = sequenceIndex + "." + (i + 1);
    	   	else
    	        newSeqIndex = "" + (i + 1);
    	   	
    	    if (RepoObjTypes.getRepositoryType(seqItems[i].getCoreBean().getObjectType()).equals(RepoObjTypes.Rules))
    	    {
        		CompilationRequest compileRequest = new CompilationRequest();
        		RuleBean rule = this.ruleManager.getRuleForBrowsing(seqItems[i].getCoreBean().getId());
        		Vector promptValuesForThisRule = new Vector();
        		String connectionTransID = "";
        		for (int k = 0; k < promptVals.length; ++k)
                {
        			// An entry with variable id -1 carries the step's connection transaction id;
        			// if several match, the last wins, and with none the empty id is used for both
        			// connection lookups.
        			if (promptVals[k].getSeqIndex().equals(newSeqIndex))
                    {
        				//if the variable id is -1, it is not prompt value, but a connection transid
        				if (promptVals[k].getVarId()==-1)
        					connectionTransID = promptVals[k].getValue();
        				else
        					promptValuesForThisRule.add(promptVals[k]);
                    }
                }

                // toArray with a zero-length typed array returns a new VariableLaunchValue array
                // sized to the vector.
                VariableLaunchValue pValues[] = {};
                pValues = (VariableLaunchValue[])promptValuesForThisRule.toArray(pValues);
                compileRequest.setPromptValues(pValues);
                String script = generateCalcScript(rule, pValues, (ConnectionInfoBean)executableRule.getOrigConectionHash().get(connectionTransID), (ConnectionInfoBean)executableRule.getConectionHash().get(connectionTransID));
                executableRule.addSequenceStep(rule,pValues,newSeqIndex,script,connectionTransID,seq);
    	    }
    	    else // it's a sequence
    	    {
        		SequenceBean sequence = this.seqManager.getSequenceForBrowsing(seqItems[i].getCoreBean().getId());
        		SequenceItemBean subseqItemBeans[] = this.seqManager.getElementsInSequence(sequence.getId());

        		// The full prompt array is passed down so deeper items can match their longer
        		// indexes.
        		generateScriptsForSequence(sequence, subseqItemBeans, promptVals, newSeqIndex,executableRule);
    	    }
    	}
    
    	logger.exiting();
	}

	private String generateCalcScript(RuleBean rule, VariableLaunchValue[] promptVals, ConnectionInfoBean denormConnInfo, ConnectionInfoBean connectionBean)
	{
        // Steps run in this order: resolve and connect the session's metadata manager and store it
        // in essMeta, get the script text (cached or regenerated for graphical bodies, stored text
        // otherwise), get the parse tree (cached or parsed), then substitute macros and variables
        // in the tree and print it. Blank script text yields "".
        logger.entering();
        String s = "";
        RuleBody rb = Rule.getRuleBody(rule.getBody());
        String sal=null;
        try
        {
        	HBRSession session = SessionManager.getInstance().getSession(Thread.currentThread());	
            String key = connectionBean.getFlattenedConnectionString();
            Hashtable metadataHash = session.getMetadataHash();
            EssbaseMetadata metaDataMgr = (EssbaseMetadata) metadataHash.get(key);
            if (metaDataMgr == null)
            {
            	metaDataMgr = (EssbaseMetadata) session.getMetadataForImpl(EssbaseMetadata.class.getName());
                metadataHash.put(key,metaDataMgr);
            }
            essMeta = metaDataMgr;
            metaDataMgr.connect(connectionBean);
        }
        catch (ConnectionException ce)
        {
            throw new ExceptionAdapter(new CoreException("LAN010", new Object[]{rule.getName()}, ExceptionSeverity.WARNING, ce));
        }

        if(rb.isGraphical())
        {
            // For rule id 42 the text is cached under "Calc42" and the tree under "42", both
            // checked against the rule's last-modified value so an edited rule is regenerated.
            String cacheKey = "Calc"+rule.getId();
            s = ParserCache.getParsedCalcString(cacheKey, rule.getLastModified());
           if(s == null)
            {
	            try
	            {
	                rb.setMetadataMgr(essMeta);
	                rb.setParent(null, true);
	                rb.changeOutlineDimensions(getDimName(essMeta));
	                sal = rb.generateSalCode(true, -1);
	                if(sal!=null && sal.trim().length()>0)
	                {
		                Sal1m parser = new Sal1m(new StringReader(sal));
		    			parser.Input();
		    			
		    			Hashtable h = parser.token_source.variables;
		    			if(h.size()>0)
		    			{
		    				sal = genParamBlock(h, rule.getId()) + sal;
		    			}
	                    EssbaseMetadataDBElement dbRootNode = (EssbaseMetadataDBElement) essMeta.getConnectedRootElement(connectionBean.getFlattenedConnectionString());
	                    
	                    ScriptGenerator SG = new ScriptGenerator();
	                    
	                    String[] results = new String[1];
	                    String[] errors = new String[1];
	                    int[] nCodes = new int[1];
	                    
	                    try
	                    {
	                    	boolean isUpdateCalc = ((GlobalComponent)rb.getComponents().get(0)).getUpdateCalc();
	                    	SG.SetUpdateCalc(isUpdateCalc);
	                    }
	                    catch (Exception e)
	                    {
							logger.warning("LAN011",new Object[]{rule.getName()});
		                    SG.SetUpdateCalc(false);
	                    }
	                    
	                    SG.Generate(essMeta, dbRootNode, sal, results, errors, nCodes);
	                    
	                    s=results[0];
	                    // Any generator error text becomes LAN004 carrying the errors array, and
	                    // the cache is not updated, so the next call regenerates.
	                    if(errors[0].length()>0)
	                    {
	                    	throw new ExceptionAdapter(new LanguageException("LAN004", errors));
	                    }

	
	                    // Reached only when generation had no errors.
	                    ParserCache.putCachedCalcScript(cacheKey, rule.getLastModified(), s);
	                }
	            }
	            catch (ParseException pe)
	            {
	                throw new ExceptionAdapter(new LanguageException("LAN002", new Object[]{rule.getName()}, ExceptionSeverity.WARNING, pe));
	            }
            }
        }
        else
        {
            s = rb.toString();
        }
        String ruleKey = rule.getId()+"";
        // The cached tree is rewritten in place on every run; the original names saved in each
        // token's name field let later runs substitute fresh values into the same tree.
        SimpleNode root = (SimpleNode)ParserCache.getParsedCalcData(ruleKey, rule.getLastModified());

        if (null == root)
        {
	        try
	        {
	        	if(s!=null && s.trim().length()>0)
	        	{
			        CLBParse parser = new CLBParse(new StringReader(s));
			        root = parser.Input();
			        ParserCache.putParsedCalcData(ruleKey, rule.getLastModified(), root);
		        }
	        }
	        catch (com.brinera.hbr.plugin.essbase.calcscript.ParseException ex)
	        {
	            throw new ExceptionAdapter(new LanguageException("LAN002", new Object[]{rule.getName()}, ExceptionSeverity.WARNING, ex));
	        }
        }

        String script = null;

        // Root stays null only when the script text was blank, and then an empty script is
        // returned.
        if(root != null)
        {            
            // the cached parse tree is shared, so it is modified under its lock
            synchronized(root)
            {
                replaceMacrosAndVars(root, promptVals, null, 0, rule.getId(), denormConnInfo);
        	    script = root.toString();
            }
        }
        else
        {
        	script = "";
        }
        logger.logInfoMsg(script);
        
        logger.exiting();
        return script;
	}

	/**
	 * Returns the names of the connected root's "Schema" children, using the manager's own
	 * connection; with no root, or no children array, the result is empty.
	 */
	private String[] getDimName(EssbaseMetadata metaDataMgr)
	{
		String[] ret = new String[0];
		MetadataElement res[] = new MetadataElement[0];
		MetadataElement root = metaDataMgr.getConnectedRootElement(metaDataMgr.getConnectionInfo().getFlattenedConnectionString());
		if (root != null)
		{
			res = metaDataMgr.getChildren(root,"Schema");
		}
	
		if(res!=null)
		{
			ret= new String[res.length];
			
			for(int i=0;i<res.length;i++)
				ret[i]=res[i].getName();
		}
	
		return ret;
	}

	private String genParamBlock(Hashtable var, int ruleId)
	{
        //convert all hashtable keys to lower case for comparison
        // since calc scripts are not case sensitive
        toLowerKeys(var);

		// Builds one declaration per entry, separated by ";\n\t\t", in Hashtable enumeration order
		// rather than source order. For a Member bean named Region limited to dimension Geo the
		// output is "Parameters \n\t\tMember Region Of \"Geo\"\nEndParameters;\n".
		Enumeration en = var.keys();
		StringBuffer sb = new StringBuffer();
		sb.append("Parameters \n\t\t");

		while (en.hasMoreElements())
		{
			String key = (String) en.nextElement();
            VariableBean vb = null;

            // first try to get var type from the var bean already in the table
            if(var.get(key) instanceof VariableBean)
            {
            	vb = (VariableBean)var.get(key);
            }
            else // if that is not an option, search varmanager for var
            {
                // Non-bean values, such as those from the SAL tokenizer, are resolved in the
                // repository, preferring this rule's variable; none found raises LAN004.
                vb = findVariableBean(key, ruleId);
            }
            
            // Dimension becomes DimName, StringAsNumber and DateAsNumber become Real, and other
            // types are written as stored; the bean's own name is used, not the lowercased key.
            String type = vb.getLangType();
			if (type.equals("Dimension"))
				sb.append("DimName");
			else if (type.equals("StringAsNumber") || type.equals("DateAsNumber"))
				sb.append("Real");
			else
				sb.append(type);
			sb.append(" ");
			sb.append(vb.getName());

			if (type.equals("Members") || type.equals("Member"))
			{
	            VariableLimits vl = Variable.getVarLimits(vb.getLimits());
	            // Without limits the dimension is empty, giving Of "".
	            String dimension = vl != null ? vl.getDimension() : "";
				sb.append(" Of ");
				sb.append("\"");
				sb.append(dimension);
				sb.append("\"");
			}
			if (en.hasMoreElements())
				sb.append(";\n\t\t");
		}
		sb.append("\nEndParameters;\n");
		return sb.toString();
	}

	private static String genParamBlockForMigration(Hashtable var, int ruleId)
	{
        //convert all hashtable keys to lower case for comparison
        // since calc scripts are not case sensitive
        toLowerKeys(var);

		// Same output as genParamBlock but static, so the static getCalcScript can use it;
		// repository lookups go through findVariableBeanForMigration.
		Enumeration en = var.keys();
		StringBuffer sb = new StringBuffer();
		sb.append("Parameters \n\t\t");

		while (en.hasMoreElements())
		{
			String key = (String) en.nextElement();
            VariableBean vb = null;

            // first try to get var type from the var bean already in the table
            if(var.get(key) instanceof VariableBean)
            {
            	vb = (VariableBean)var.get(key);
            }
            else // if that is not an option, search varmanager for var
            {
                vb = findVariableBeanForMigration(key, ruleId);
            }
            
            String type = vb.getLangType();
			if (type.equals("Dimension"))
				sb.append("DimName");
			else if (type.equals("StringAsNumber") || type.equals("DateAsNumber"))
				sb.append("Real");
			else
				sb.append(type);
			sb.append(" ");
			sb.append(vb.getName());

			if (type.equals("Members") || type.equals("Member"))
			{
	            VariableLimits vl = Variable.getVarLimits(vb.getLimits());
	            String dimension = vl != null ? vl.getDimension() : "";
				sb.append(" Of ");
				sb.append("\"");
				sb.append(dimension);
				sb.append("\"");
			}
			if (en.hasMoreElements())
				sb.append(";\n\t\t");
		}
		sb.append("\nEndParameters;\n");
		return sb.toString();
	}


    private void replaceMacrosAndVars(SimpleNode node, VariableLaunchValue[] promptVals, Hashtable sal1mVars, int macroDepth, int ruleId, ConnectionInfoBean connection)
    {
        logger.entering();

        // Children are processed before the node itself, so parameter references inside macro
        // arguments are already substituted when replaceMacro reads the argument text. At top
        // level sal1mVars is null; inside a macro body it holds the parmN argument table.
        int count = node.jjtGetNumChildren();
        for(int i=0; i<count; ++i)
        {
            SimpleNode childNode = (SimpleNode) node.jjtGetChild(i);
            replaceMacrosAndVars(childNode, promptVals,sal1mVars, macroDepth, ruleId, connection);
        }

        if(node.getId() == ParserMacroNodeID)
        {
           replaceMacro(node, promptVals, macroDepth, connection);
        }
        else if(node.getId() == ParserReferenceToParameterID)
        {
        	replaceVariable(node, promptVals,sal1mVars, ruleId);
        }
        else if(node.getId() == ParserExternalID)
        {
            // The expression's variables are replaced, then the parent language may rewrite it,
            // and the node's whole token range becomes the result; a first token of another kind
            // gives "" and the node prints as empty.
            String val = replaceVariablesExternal(node, promptVals,sal1mVars, ruleId);
            val = replaceExternalParameter(val, connection);
            if(val!=null)
            	updateNodeWithValue(node,val);
        }

        logger.exiting();
    }
    
	public String replaceExternalParameter(String exp, ConnectionInfoBean connection)
	{
		// Without a parent the expression is returned unchanged.
		if(parent!=null)
			return parent.replaceExternalParameter(exp, connection);
		
		return exp;
	}	

    private String replaceVariablesExternal(SimpleNode node, VariableLaunchValue[] promptVals, Hashtable sal1mVars, int ruleId)
    {
        StringBuffer sb = new StringBuffer();

		// The expression text is the token image minus its first two and last two characters, so
		// an image of length 10 yields the 6 characters between; it is kept in the token's name
		// field so later runs over the cached tree still see the original text.
		Token t = node.first_token;
		// token kind that opens an external expression
		if(t.kind==CLBParseConstants.PLANNING_EXPRESSION)
		{
			String val = t.name;
			if(val==null)
			{
				val = t.image.substring(2,(t.image.length() - 2));
				t.name = val;
			}
			
	        if(val!=null && val.trim().length()>0)
	        {
		        JavaParser jvParser = new JavaParser(new StringReader(val));
		        
			    try
			    {
			        jvParser.planningexpression();
			    }
			    catch (com.brinera.hbr.plugin.essbase.java.ParseException ex)
			    {
			        //in case the java parser fails return the expression unchanged
			        logger.logWarnMsg(ex);
			        // The raw expression is returned and placed in the node unsubstituted.
			        return val;
			    }
		        com.brinera.hbr.plugin.essbase.java.Token javaT = jvParser.first_token;
		        
		        while(javaT!=null)
		        {
		        	// 73: token kind of a delimited variable reference
		        	if(javaT.kind==73)
					{
		        		val = javaT.image;
						// The variable name is the token image without its first and last
						// characters.
						String varName = val.substring(1, val.length() - 1);
		  	            
						// Macro arguments are checked first, by lowercased name, and replace the
						// token directly.
						if(sal1mVars!=null)
		            	{
		            	    String s = (String)sal1mVars.get(varName.toLowerCase());
		            	    if(s!=null)
		            	    {
								javaT.image = s;
								javaT = javaT.next;
								continue;
		            	    }
		            	}
	
						VariableBean vb = findVariableBean(varName, ruleId);
	            	    String s = "";
		            	// Prompt-at-launch variables take the first case-insensitive launch value
		            	// that is non-null; a missing value, or no launch values at all, raises
		            	// LAN004.
		            	if (vb.getUsageType() == UsageType.PromptAtLaunch.getID())
		            	{
		            	    if (promptVals != null)
		            	    {
		            	        boolean found = false;
		            	        for (int i = 0; i < promptVals.length && !found; ++i)
		            	        {
		                            if (promptVals[i].getVarName().equalsIgnoreCase(varName))
		                            {
		            	                s = promptVals[i].getValue();
		            	                found = s != null;
		                            }    
		            	        }
		            	        if (!found)
		            	        {
		            	            throw new ExceptionAdapter(new LanguageException("LAN004", new Object[]{varName}));
		            	        }
		            	    }
		            	    else
		            	    {
		            	        throw new ExceptionAdapter(new LanguageException("LAN004", new Object[]{varName}));
		            	    }
		            	}
		            	else // otherwise use the variable's stored value
		            	    s = vb.getValue();
		
		            	// Member-list values are converted to a native function for the variable's
		            	// limited dimension, using essMeta.
		            	if (vb.getLangType().equals("Members"))
		            	{
		        			VariableLimits vl = Variable.getVarLimits(vb.getLimits());
		        			String dimension = vl != null ? vl.getDimension() : "";
		
		            	    s = essMeta.convertToNativeFunction(s, dimension);
		            	}
		            	javaT.image = s;
					}
		        	javaT = javaT.next;
		        }
	
		        // Rebuilds the expression from the edited tokens: each token's special tokens are
		        // chained backwards, so inserting each at the front restores source order before
		        // the token's own image is appended.
		        for (javaT = jvParser.first_token; javaT != null; javaT = javaT.next)
		        {
		            StringBuffer s = new StringBuffer();
		            for (com.brinera.hbr.plugin.essbase.java.Token specialToken = javaT.specialToken ; specialToken != null ; specialToken = specialToken.specialToken)
		            {
		                if ((specialToken.image != null) && (specialToken.image.length() > 0)) s.insert(0, specialToken.image);
		            }
		            if ((javaT.image != null) && (javaT.image.length() > 0)) s.append(javaT.image);
		            sb.append(s.toString());
		        }
		    }
		}
	    logger.exiting();
        return sb.toString();
    }
    

    private void replaceVariable(SimpleNode node, VariableLaunchValue[] promptVals, Hashtable sal1mVars, int ruleId)
    {
        logger.entering();

		// The name is the token after the node's opening token; on the first visit the opening and
		// closing tokens are blanked so only the substituted value prints, and the name is kept in
		// the name field for later runs over the cached tree.
		Token t = node.first_token.next;
		String val;

		// token kind of a parameter name
		if(t.kind==CLBParseConstants.ID)
		{
			val = t.name;
			if(val==null)
			{
				val = t.image;
				t.name = val;
				node.first_token.image = "";
				t.next.image = "";
			}
			
        	// Try to get variable value
        	if(sal1mVars!=null)
        	{
        	    // Inside a macro body, references such as parm1 resolve to the caller's argument
        	    // text here and skip the repository.
        	    String s = (String)sal1mVars.get(val.toLowerCase());
        	    if(s!=null)
        	    {
        	        t.image = s;
        	        logger.exiting();
        	        return;
        	    }
        	}

            // Do we have a parameter with this name ?
        	VariableBean vb = findVariableBean(val, ruleId);
    	
        	// modify accordingly
        	String s = "";
        	// A prompt-at-launch variable must have a launch value; the first case-insensitive
        	// name match with a value is used. None, or no launch values at all, raises LAN004. Other usage
        	// types take the stored value.
        	if (vb.getUsageType() == UsageType.PromptAtLaunch.getID())
        	{
        	    if (promptVals != null)
        	    {
        	        boolean found = false;
        	        for (int i = 0; i < promptVals.length && !found; ++i)
        	        {
                        if (promptVals[i].getVarName().equalsIgnoreCase(val))
                        {
        	                s = promptVals[i].getValue();
        	                found = s != null;
                        }    
        	        }
        	        if (!found)
        	        {
        	            throw new ExceptionAdapter(new LanguageException("LAN004", new Object[]{val}));
        	        }
        	    }
        	    else
        	    {
        	        throw new ExceptionAdapter(new LanguageException("LAN004", new Object[]{val}));
        	    }
        	}
        	else // otherwise use the variable's stored value
        	    s = vb.getValue();

        	// Member lists are turned into a native function for the variable's dimension, through
        	// essMeta set by the caller.
        	if (vb.getLangType().equals("Members"))
        	{
    			VariableLimits vl = Variable.getVarLimits(vb.getLimits());
    			String dimension = vl != null ? vl.getDimension() : "";

        	    s = essMeta.convertToNativeFunction(s, dimension);
        	}
        	t.image = s;
        }
        else
        {
            // Any other token kind after the opening token raises LAN003.
            throw new ExceptionAdapter(new LanguageException("LAN003", null));
        }
        logger.exiting();
    }

    private VariableBean findVariableBean(String varName, int ruleId)
    {
        // The first variable bound to ruleId wins at once; otherwise the last global one seen is
        // used. With variables for rule ids 0, 7 and 3, ruleId 7 picks the second, ruleId 5 picks
        // the first, and with no match at all LAN004 is raised.
        VariableBean varBody = null;
        VariableBean varStatic = null;
        
        // Prefer the variable bound to this rule; remember a global one (rule ID 0) as fallback
	        VariableBean[] var = this.varManager.getVarsByName(new String[] {varName});
	        for(int j=0;j<var.length;j++)
	        {
			    if (var[j].getRuleID() == ruleId)
			    {
			    	varBody = var[j];
			    	break;
			    }
			    else if (var[j].getRuleID() == 0)
			    {
			    	varStatic = var[j];
			    }
	        }
	        //return a system var if no var found with a given ruleID. Should be only 1 system var
	        // with a given name
	        if (varBody==null)
	        	varBody = varStatic;

        if (varBody == null)
        {
            throw new ExceptionAdapter(new LanguageException("LAN004", new Object[]{varName}));
        }
        
        return varBody;
    }

    private static VariableBean findVariableBeanForMigration(String varName, int ruleId)
    {
        VariableBean varBody = null;
        VariableBean varStatic = null;
        
        // Prefer the variable bound to this rule; remember a global one (rule ID 0) as fallback
	        VariableBean[] var = (new VariableManagerServer()).getVarsByName(new String[] {varName});
	        for(int j=0;j<var.length;j++)
	        {
			    if (var[j].getRuleID() == ruleId)
			    {
			    	varBody = var[j];
			    	break;
			    }
			    else if (var[j].getRuleID() == 0)
			    {
			    	varStatic = var[j];
			    }
	        }
	        //return a system var if no var found with a given ruleID. Should be only 1 system var
	        // with a given name
	        if (varBody==null)
	        	varBody = varStatic;

        if (varBody == null)
        {
            throw new ExceptionAdapter(new LanguageException("LAN004", new Object[]{varName}));
        }
        
        return varBody;
    }


    private String replaceMacro(SimpleNode node, VariableLaunchValue[] promptVals, int macroDepth, ConnectionInfoBean connection)
    {
        logger.entering();

        // Expands one macro call: the name is the token image minus its first character, the macro
        // is found by exact name (first match used, none raises LAN005), its body is parsed
        // afresh, its own macros and parameters are expanded recursively, and the text replaces
        // the call's tokens.
        String replaceString = "";
        if(++macroDepth > MAX_INCLUDES)
        {
            throw new ExceptionAdapter(new LanguageException("LAN007", new Object[]{String.valueOf(MAX_INCLUDES)}));
        }

        Token t = node.first_token;
		String name;

		// token kind that opens a macro call
		if(t.kind==CLBParseConstants.MACRO)
		{
			name = t.name;
			if(name==null)
			{
				name = t.image.substring(1,t.image.length());
				t.name = name;
			}

			//get the macro values from the database
			FilterBean filterBean = new FilterBean();
	        filterBean.setNameEquals(name);
	        CoreBean[] arr = this.macroManager.getCoreInfoForMacros(filterBean);

	        if (arr != null && arr.length > 0)
	        {
                RuleBody rb = Macro.getBody(this.macroManager.getMacroForBrowsing(arr[0].getId()).getBody());
                
                // With no stored body the replacement stays "", so the call disappears from the
                // script.
                if(rb!=null)
                {
                	String macroText = rb.toString();
	                SimpleNode macroNode = null;
 			        try
			        {
				        CLBParse parser = new CLBParse(new StringReader(macroText));
				        macroNode = parser.Input();
			        }
			        catch (com.brinera.hbr.plugin.essbase.calcscript.ParseException ex)
			        {
			            throw new ExceptionAdapter(new LanguageException("LAN002", new Object[]{name}, ExceptionSeverity.WARNING, ex));
			        }

                    if(macroNode!=null)
                    {
	                    //now process the parameters if any
	                    SimpleNode firstChild = (SimpleNode)node.jjtGetChild(0);
	                    // The call's first child must be the argument list, and each argument a
	                    // Parms node; otherwise LAN006 names the expected node kind.
	                    if(firstChild.getId()==ParserParmListID)
	                    {
		                    int count = firstChild.jjtGetNumChildren();
		                    Hashtable varTable = new Hashtable();
		                    //now put all parameters in a hash table using key name parmN
		                    for(int i=0;i<count;i++)
		                    {
		                        // Arguments are keyed parm1, parm2 and so on by position, so a
		                        // call with arguments (a, b) gives parm1 = "a" and parm2 = "b".
		                        String key = "parm"+ (i+1);
		                        SimpleNode val = (SimpleNode)firstChild.jjtGetChild(i);
		                        if(val.getId()==ParserParmsID)
		                        {
		                            varTable.put(key, val.toString());
		                        }
		                        else
		                        {
		                            throw new ExceptionAdapter(new LanguageException("LAN006", new Object[]{name, CLBParseTreeConstants.jjtNodeName[ParserParmsID]}, ExceptionSeverity.WARNING, null));
		                        }
		                    }
		                    
		                    // The body is processed with the argument table, the incremented depth
		                    // and rule id 0, so variable lookups inside macros only find global
		                    // variables.
		                    replaceMacrosAndVars(macroNode,promptVals,varTable, macroDepth, 0, connection);
		                }
		                else
		                {
		                    throw new ExceptionAdapter(new LanguageException("LAN006", new Object[]{name, CLBParseTreeConstants.jjtNodeName[ParserParmListID]}, ExceptionSeverity.WARNING, null));
		                }

		                replaceString = macroNode.toString();
                    }
                }
	        }
	        else
	        	throw new ExceptionAdapter(new LanguageException("LAN005",new Object[]{name}));

	        updateNodeWithValue(node, replaceString);
        }
        else
        	throw new ExceptionAdapter(new LanguageException("LAN003", null));
        

        logger.exiting();
        return replaceString;
    }

    private static void updateNodeWithValue(SimpleNode node, String newText)
    {
        // Collapses the node's token range into its first token: the text goes into that token,
        // which is linked past the last token, and last_token is reset. For tokens A B C D with
        // the node covering B to C, B takes the text and points to D.
        Token node_first = node.first_token;
        Token node_last = node.last_token;
        node_first.image = newText;
        node_first.next = node_last.next;
        node.last_token = node_first;
    }

	/**
	 * Sets the poolName in the EssbaseLanguage as well as all subordinant classes.
	 * @param poolName The String name of the poolName to set.
	 */
	public void setPoolName(String poolName)
	{
		// All four managers are repointed together so rule, sequence, macro and variable lookups
		// share one pool.
		this.ruleManager.setPoolName(poolName);
		this.seqManager.setPoolName(poolName);
		this.macroManager.setPoolName(poolName);
		this.varManager.setPoolName(poolName);
	}
	
	
	/**
	* Returns the Essbase metadata manager cached in the current session
	* for the given connection, creating and caching it if needed.
	*/
	public static EssbaseMetadata getMetaDataMgr(ConnectionInfoBean connection)
	{
        // Same session cache as the generation paths, but the manager is not connected here.
        HBRSession session = SessionManager.getInstance().getSession(Thread.currentThread());
        String key = connection.getFlattenedConnectionString();
        Hashtable metadataHash = session.getMetadataHash();
        EssbaseMetadata metaDataMgr = (EssbaseMetadata) metadataHash.get(key);
        if (metaDataMgr == null)
        {
            metaDataMgr = (EssbaseMetadata) session.getMetadataForImpl(EssbaseMetadata.class.getName());
            metadataHash.put(key,metaDataMgr);
        }
        return metaDataMgr;
	}
	
	/**
	* Generates a calc script from the given SAL code, prepending a parameter
	* block when parameters are given.
	*/
	public static String getCalcScript(IWriteSal sal,ConnectionInfoBean connectionInfo,Hashtable htParam,Integer ruleId)
	{
    	// Static path from given SAL code: connect the session's metadata manager, prepend a
    	// Parameters block when parameters are given, and run the generator. Neither essMeta nor
    	// ParserCache is touched, and no macro or variable substitution is done.
    	EssbaseMetadata metaDataMgr = null;

		EssbaseMetadataDBElement dbRootNode = null;

		ScriptGenerator SG = null;

		String[] results = new String[1];

		String[] errors = new String[1];

		int[] nCodes = new int[1];

    	try
    	{
	        HBRSession session = SessionManager.getInstance().getSession(Thread.currentThread());
	        String key = connectionInfo.getFlattenedConnectionString();
	        Hashtable metadataHash = session.getMetadataHash();
	        metaDataMgr = (EssbaseMetadata) metadataHash.get(key);
	        if (metaDataMgr == null)
	        {
	            metaDataMgr = (EssbaseMetadata) session.getMetadataForImpl(EssbaseMetadata.class.getName());
	            metadataHash.put(key,metaDataMgr);
	        }
	        
	        metaDataMgr.connect(connectionInfo);
			dbRootNode = (EssbaseMetadataDBElement) metaDataMgr.getConnectedRootElement(connectionInfo.getFlattenedConnectionString());
			SG = new ScriptGenerator();
			results = new String[1];
			errors = new String[1];
			nCodes = new int[1];
			String sSal = sal.getSalCode();

	        if(htParam!=null && htParam.size()>0)
			{
				// ruleId is unboxed only here, when parameters are present.
				String sParamBlock = EssbaseLanguage.genParamBlockForMigration(htParam, ruleId.intValue());
				sSal = sParamBlock + sSal;
			}
			
			
			SG.Generate(metaDataMgr, dbRootNode, sSal, results, errors, nCodes);
			
            // Generator error text becomes LAN004 carrying the errors array; a connection failure
            // becomes LAN010 with an empty name.
            if(errors[0].length()>0)
            	throw new ExceptionAdapter(new LanguageException("LAN004", errors));

			return results[0];
    	}
    	catch (ConnectionException ce)
		{
    		throw new ExceptionAdapter(new CoreException("LAN010", new Object[]{""}, ExceptionSeverity.WARNING, ce));
		}
	}
}
