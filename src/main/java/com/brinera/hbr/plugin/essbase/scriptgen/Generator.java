/*
 * Turns the text of a script into an in-memory statement model, then into generated script text.
 * ParseLoad parses the text with Sal1m and walks the tree through the Load* methods, which fill
 * m_mainBody, m_variables and m_parameters. GenScript then runs Process on the main body and
 * Combine on m_statementList, and puts a VAR declaration in front of the output. The public scope
 * helpers (EnterFix, EnterScopeViaIf, EnterScopeViaCalcBlock, ExitFix) share m_scopeStack,
 * m_currentScope and the indent, and print through PrintScriptLine; each Enter call must be undone
 * by exactly one ExitFix. Reported errors go to m_errorLog, and a Finita thrown by a loader
 * abandons only the current statement.
 */
package com.brinera.hbr.plugin.essbase.scriptgen;

import com.brinera.hbr.common.ConfigurationManager;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.excp.LanguageException;
import com.brinera.hbr.plugin.essbase.parse.ParseException;
import com.brinera.hbr.plugin.essbase.parse.Sal1m;
import com.brinera.hbr.plugin.essbase.parse.Sal1mConstants;
import com.brinera.hbr.plugin.essbase.parse.Sal1mHelper;
import com.brinera.hbr.plugin.essbase.parse.Sal1mSymbolType;
import com.brinera.hbr.plugin.essbase.parse.SimpleNode;
import com.brinera.hbr.plugin.essbase.parse.Token;

import java.io.StringReader;
import java.util.Locale;
import java.util.Vector;

/**
 * Instances come only from the Outline constructor. ParseLoad must run before any method that
 * prints, because m_CSLText is created only there and PrintScriptLine appends to it.
 */
public class Generator 
{
	private static final HBRLogger	logger	= HBRLogger.getLogger(Generator.class.getName());
    public final static boolean targetAnchorSparsity = false;
    /**
     * Top-level statements that LoadScriptBody fills from the script's statement list; GenScript
     * processes them with this generator as the context.
     */
    public Statements           m_mainBody = new Statements (); 
    /**
     * Dimension count of the outline, copied in the constructor; every SliceSpec, Operand, VarDef
     * and Statement built here is sized with it, so slice indexes run from 0 to m_numDim - 1.
     */
    public int                  m_numDim;
    /**
     * Set by both ReportError overloads (outside prepass) and by Finita. ParseLoad clears it
     * before parsing and, if it is set after parsing, stops before loading the tree.
     */
    public boolean              m_errors;
    /**
     * Parameters declared in the script's parameter list; LoadParameterDefinition registers them
     * by name and LoadOutlineMemberName looks them up when it meets a bracketed parameter
     * reference.
     */
    private Parameters          m_parameters = new Parameters ();
    
    /**
     * Prefix of generated temporary names: the cached slice at index i is named prefix + (i + 1),
     * both in CachedVariables.Process and in PrepassStartReal, and GenScript declares prefix1
     * through prefixN for N = m_varsToDeclare.
     */
    protected static final String variable_prefix = "_HAMPrfx";

    /**
     * Spaces added by each Indent and removed by each Undent; every FIX, IF or calc block that
     * opens adds one level, so a body inside two FIX lines gets 4 leading spaces.
     */
    private static final int    levelIndent = 2;
    /**
     * Line separator used both for the error log and for generated lines; set once in the
     * constructor from the system property.
     */
    private String              NEW_LINE;
    private boolean             m_updateCalc = true;
    /**
     * Stack of scopes opened by EnterFix, EnterScopeViaIf and EnterScopeViaCalcBlock. Each entry
     * holds the scope to restore and which closing line to print, and ExitFix pops entries down to
     * and including the first one marked m_last.
     */
    private VectorScopeStack    m_scopeStack = new VectorScopeStack ();
    
    /**
     * InsideIf returns true whenever this condition is not trivially true.
     */
    public BooleanExpression    m_currentCondition = new BooleanExpression ();
    public Outline              m_outline;
    /**
     * While true, ReportError records nothing and PrintScriptLine emits nothing, so statements can
     * be run only to count slices in m_cachedVariables. PrepassStartFake sets it; PrepassStartReal
     * and PrepassFinish clear it.
     */
    public boolean              m_prepass;
    /**
     * True while a dimension of the current FIX scope expands to no members; PrintScriptLine then
     * drops every line. Scope entries save the value on entry and ExitFix puts it back.
     */
    public boolean              m_emptyMemberSet;

    /**
     * Current indentation in spaces, moved in steps of levelIndent by Indent and Undent.
     */
    private int                 m_currentIndent;
    /**
     * Generated text; ParseLoad creates a fresh buffer, PrintScriptLine appends to it and
     * GenScript replaces it with a buffer that has the declaration line in front.
     */
    public StringBuffer         m_CSLText;
    /**
     * Declared script variables in declaration order; lookups by name go through FindVariable, and
     * GenScript lists the variable-type ones in the VAR line in this order.
     */
    public VarDefs              m_variables = new VarDefs ();
    /**
     * Number of temporary names GenScript must declare; PrepassStartReal raises it to the cache
     * size and it never shrinks.
     */
    public int                  m_varsToDeclare;
    /**
     * Accumulated error text, one line per report, each ending with NEW_LINE; ParseLoad empties
     * it.
     */
    public String               m_errorLog = new String (); 
    /**
     * ParseLoad resets it to -1; both ReportError overloads then keep the first non-negative line
     * number they are given and ignore later ones.
     */
    public int                  m_firstErrorLineNumber;
    /**
     * When true, LoadDeclarativeStatement rejects declarations failing ValidateType and
     * LoadOutlineMemberExpressionList reports members of attribute dimensions in a slice.
     */
    protected boolean           m_enforcevariabletype = true; 

    /**
     * Slice that generated code is restricted to at this point. It starts as everything, is
     * narrowed with operatorMultiplyAssign by EnterFix and EnterScopeViaIf, and is restored from
     * the saved entry by ExitFix.
     */
    public SliceSpec            m_currentScope;
    /**
     * Slices seen during a prepass with their use counts; an entry's position fixes the name of
     * the temporary variable that holds it.
     */
    public CachedVariables      m_cachedVariables = new CachedVariables ();
    /**
     * Entries queued by AddStatementToList; GenScript calls Combine on it after the main body has
     * been processed.
     */
    public StatementList        m_statementList = new StatementList ();

    private Generator ()
    {
    }

    public void SetUpdateCalc (boolean updateCalc)
    {
        m_updateCalc = updateCalc;
    }

    public boolean getUpdateCalc ()
    {
        return m_updateCalc;
    }

    /**
     * Structural check used for every shape assumption about the parse tree: a false condition
     * throws LanguageException with id SG128 and no arguments. It is not a Finita, so
     * LoadStatementList's catch does not swallow it and the whole load stops.
     */
    public static void validate (boolean condition) throws Exception
    {
        if (!condition)
            throw new LanguageException ("SG128", null);
    }

    public void ReportError (int linenumber, String messageId, String argument)
    {
        if (m_prepass)
            return;

        String msg = ConfigurationManager.getResource (messageId, new Object [] { argument }, Locale.getDefault ());
        String prefix;
        if (linenumber >= 0)
        {
            prefix = ConfigurationManager.getResource ("SG126", new Object [] { Inline.IntToStr (linenumber) },
                    Locale.getDefault ());
            if (m_firstErrorLineNumber < 0)
                m_firstErrorLineNumber = linenumber;
        }
        else
            prefix = ConfigurationManager.getResource ("SG127", Locale.getDefault ());

        // The log always keeps the message, while the echoed comment below is still subject to
        // PrintScriptLine, which drops it when m_emptyMemberSet is set.
        m_errorLog += prefix + ": " + msg + NEW_LINE;
        PrintScriptLine ("// " + prefix + ": " + msg);
        m_errors = true;
    }

     // Nested class !
    public static class CachedVariables extends Vector 
    {
        public void Clear ()
        {
            removeAllElements ();
        }
        /**
         * Linear search comparing with SliceSpec.operatorEqual; returns the first match and writes
         * its index into foundAt[0] when foundAt is non-null and non-empty, otherwise returns null
         * and leaves foundAt untouched. The index matters because Process derives the variable
         * name from it.
         */
        public CachedVariablesEntry Find (SliceSpec sliceSpec, int [] foundAt) throws Exception
        {
            for (int i = 0; i < size (); ++i)
                if (at (i).m_slice.operatorEqual (sliceSpec))
                {
                    if (foundAt != null && foundAt.length != 0)
                        foundAt [0] = i;
                    return at (i);
                }
            return null;
        }
        private final CachedVariablesEntry at (int index)
        {
            return (CachedVariablesEntry) elementAt (index);
        }
        private final void push_back (CachedVariablesEntry e)
        {
            addElement (e);
        }
        /**
         * Drops entries used at most once unless their slice is dynamic-calc in the outline,
         * scanning from the end so removals do not shift entries not yet visited. Because names
         * come from positions, survivors get renumbered: with counts 2, 1, 3 the middle entry goes
         * and the third moves from index 2 to index 1.
         */
        public void Shuffle (Outline outline)
        {
            int i;
            for (i = size () - 1; i >= 0; --i)
                if (at (i).m_count <= 1 && !at (i).m_slice.IsDynCalc (outline))
                    removeElementAt (i);
        }
        /**
         * The key is a new SliceSpec built from curSlice with sStore inherited into it, so
         * curSlice itself is not changed. A matching key gets its count raised; otherwise a new
         * entry is appended with count 1.
         */
        public void Add (SliceSpec curSlice, SliceSpec sStore) throws Exception
        {
            SliceSpec slice = new SliceSpec (curSlice);
            slice.Inherit (sStore);
            CachedVariablesEntry r = null;
            if ((r = Find (slice, null)) != null)
                ++r.m_count;
            else
            {
                r = new CachedVariablesEntry (slice);
                ++r.m_count;
                push_back (r);
            }
        }
        /**
         * Builds the same key as Add. If it is cached, returns the temporary name from its
         * position, so index 0 gives prefix1; otherwise returns the range expression of curSlice,
         * without the inherited part, using rangeVar. The names only line up if PrepassStartReal
         * numbered its assignments from the same list.
         */
        public String Process (SliceSpec curSlice, SliceSpec sStore, String rangeVar) throws Exception
        {
            SliceSpec slice = new SliceSpec (curSlice);
            slice.Inherit (sStore);
            CachedVariablesEntry r = null;
            int [] nVar = new int [1];
            if ((r = Find (slice, nVar)) != null)
                return variable_prefix + Inline.IntToStr (nVar [0] + 1);
            else
                return curSlice.RangeToExpression (rangeVar);
        }
    }

    /**
     * One cached slice and how many times Add met it; the constructor stores a new SliceSpec built
     * from the given slice rather than the caller's object.
     */
    public static class CachedVariablesEntry
    {
        int m_count;
        SliceSpec m_slice;

        public CachedVariablesEntry (SliceSpec slice)
        {
            m_slice = new SliceSpec (slice);
        }
    }

    /**
     * Logs the exception's localized message and stack trace even during prepass, then outside
     * prepass records it like the other overload. Here the prefix is the SG126 text with the line
     * number appended after a space, not a formatted resource.
     */
    public void ReportError (int linenumber, Exception e)
    {
    	String msg = e.getLocalizedMessage();
    	logger.warning("CORE303", new String[] { msg });
    	logger.logStackTrace(e);

        if (m_prepass)
            return;
    	
        String prefix;
        if (linenumber >= 0)
        {
            prefix = Messages.ResourceString ("SG126") + " " + Inline.IntToStr (linenumber);
            if (m_firstErrorLineNumber < 0)
                m_firstErrorLineNumber = linenumber;
        }
        else
            prefix = Messages.ResourceString ("SG127");
        
        m_errorLog += prefix + ": " + msg + NEW_LINE;
        PrintScriptLine ("// " + prefix + ": " + msg);
        m_errors = true;
    }
    /**
     * Walks the node's tokens from first to last, rebuilding each token's text with the special
     * tokens that precede it.
     */
    private void processTokens (SimpleNode node)
    {
        Token t = node.getFirst_token (); 
        while (t != null)
        {
           StringBuffer s = new StringBuffer ();
           Token t2 = t.specialToken;
           while (t2 != null)
           {
               // Special tokens are chained backwards from the token, so each one is inserted at
               // the front to keep source order.
               s.insert (0, t2.image);
               t2 = t2.specialToken;
           }
           s.append (t.image);
           
           // Stops at the node's own last token instead of following next to the end of the
           // stream.
           if (t == node.getLast_token ())
               t = null;
           else
               t = t.next;
        }
    }
    /**
     * Needs a non-null outline: the scope, m_numDim and every later slice depend on its dimension
     * count. Indent, prepass flag and declaration count start at zero or false.
     */
    public Generator (Outline outline)
    {
    	// Fall back when the line separator property is not set
    	NEW_LINE = System.getProperty("line.separator");
    	if (NEW_LINE == null)
    		NEW_LINE = "\n\r";
        m_outline = outline;
        m_currentScope = new SliceSpec (m_outline.getNumDim ());  // defaults to everything
        // Makes every dimension of the starting scope read as everything, which the anchor
        // searches test before using a dimension.
        m_currentScope.ChangeEmptyToEverything ();
        m_numDim = m_outline.getNumDim ();
        m_currentIndent = 0;
        m_prepass = false;
        m_varsToDeclare = 0;
    }
    /**
     * Called by ParseLoad with the first child of the parser's root. That node must be nonterminal
     * 1 with exactly one child, the script body; m_emptyMemberSet is reset first so loading never
     * starts in a suppressed state.
     */
    public void LoadParsingTree (SimpleNode node) throws Exception
    {
        m_emptyMemberSet = false;
        validate (node != null);
        validate (node.Node ().getSymbolType () == Sal1mSymbolType.Esal1SymbolTypeNonTerminal);
        validate (node.Node ().esal1NonTerminal () == 1);
        validate (node.nChilds () == 1);

        LoadScriptBody (node.Child (0));
    }
    /**
     * Appends the wsToken of every terminal leaf in left-to-right order, recursing through
     * nonterminals; any other symbol type fails validate. Leaves with text a and b produce ab.
     */
    private static void Dumper (SimpleNode node, StringBuffer S) throws Exception
    {
        switch (node.Node ().getSymbolType ())
        {
        case Sal1mSymbolType.Esal1SymbolTypeTerminal:
            S.append (node.Node ().wsToken ());
            break;
        case Sal1mSymbolType.Esal1SymbolTypeNonTerminal:
            for (int i = 0; i < node.nChilds (); ++i)
                Dumper (node.Child (i), S);
            break;
        default:
            validate (false);
            break;
        }
    }
    
    /**
     * Accepts only a node whose TNT id is 18 and returns its leaf text joined by Dumper, keeping
     * the literal exactly as written.
     */
    public static String LoadRealNumber (SimpleNode node) throws Exception
    {
        validate (node != null);
        validate (node.Node ().esal1TNT () == 18);
        StringBuffer S = new StringBuffer ();
        Dumper (node, S);
        return S.toString ();

    }

    /**
     * Same as LoadRealNumber for TNT id 58: the joined leaf text is returned unchanged.
     */
    public static String LoadInteger (SimpleNode node) throws Exception
    {
        validate (node != null);
        validate (node.Node ().esal1TNT () == 58);

        StringBuffer S = new StringBuffer ();
        Dumper (node, S);
        return S.toString ();
    }

    /**
     * Looks only at the first child: TNT 58 goes through LoadInteger and TNT 32 returns that
     * child's own token. Any other child fails validate, so the empty string at the end is
     * returned only if validate does not throw.
     */
    public static String LoadNumeric (SimpleNode node) throws Exception
    {
        validate (node != null);
        validate (node.Node ().esal1NonTerminal () == 56);
        
        SimpleNode sn = node.FirstChild ();
        switch (sn.Node ().esal1TNT ())
        {
        case 58:
            return LoadInteger (sn);
        case 32:
            return sn.Node ().wsToken ();
        }
        validate (false);
        return "";
    }
    /**
     * Builds one Operand from primary node 62 and appends it to expression with the operator that
     * precedes it. Parentheses are skipped; an identifier becomes a slice operand from a declared
     * variable; numbers become constants kept as written; a parameter reference keeps its name
     * without brackets; the VIM symbol becomes poundMissingType. Nested nodes: 47 goes to
     * LoadSliceExpression, 65 to LoadArithmeticFunctionCall, 59 to LoadExpression.
     */
    public void LoadPrimary (SimpleNode node, Expression expression, int precedingOperator) throws Exception
    {
        validate (node != null);
        validate (node.Node ().esal1NonTerminal () == 62);

        Operand operand = new Operand(m_numDim);
        for (int i = 0; i < node.nChilds (); ++i)
        {
            SimpleNode n = node.Child (i);
            switch (node.Child (i).Node ().getSymbolType ())
            {
            case Sal1mSymbolType.Esal1SymbolTypeTerminal:
                switch (n.Node ().esal1Terminal ())
                {
                case Sal1mConstants.LEFTPARENTHESIS:
                    break;
                case Sal1mConstants.RIGHTPARENTHESIS:
                    break;
                case Sal1mConstants.IDENTIFIER:
                    // The type is set before the lookup; for an undeclared name SG114 is reported
                    // and Finita throws, so the dereference of varDef below is never reached with
                    // null.
                    operand.m_type = Operand.sliceType;
                    {
                        String id = n.Node ().wsToken ();
                        VarDef varDef = m_variables.FindVariable (id);
                        if (varDef == null)
                        {
                            ReportError (n.Node ().nLine (), "SG114", id);
                            Finita ();
                        }
                        // The operand holds the variable's own m_dimSpecs object, since Java
                        // assignment shares the reference.
                        operand.m_slice = varDef.m_dimSpecs;
                        operand.m_varName = varDef.m_name;
                    }
                    break;
                case Sal1mConstants.REAL_NUMBER:
                    operand.m_type = Operand.constantType;
                    operand.m_constant = n.Node ().wsToken ();
                    break;
                case Sal1mConstants.INTEGER_NUMBER:
                    operand.m_type = Operand.constantType;
                    operand.m_constant = n.Node ().wsToken ();
                    break;
                case Sal1mConstants.REFERENCE_TO_PARAMETER:
                    operand.m_type = Operand.RTPType;
                    operand.m_parameterName = Parameters.RemoveBrackets (n.Node ().wsToken ());
                    break;
                case Sal1mConstants.VIM_SYMBOL:
                	operand.m_type = Operand.poundMissingType;
                	break;
                default:
                    validate (false);
                    break;
                }
                break;
            case Sal1mSymbolType.Esal1SymbolTypeNonTerminal:
                switch (n.Node ().esal1NonTerminal ())
                {
                case 47:
                    {
                        boolean [] isDynamic = new boolean [1];
                        // Load varname after which the sliceexpression is built up
                        StringBuffer dummy = new StringBuffer (operand.m_varName);
                        // LoadSliceExpression clears the buffer first, so the earlier m_varName is
                        // not kept; afterwards it holds the declared name in its declared case,
                        // the token as written for an unknown name, or nothing for a literal
                        // member list.
                        LoadSliceExpression (n, operand.m_slice, dummy, isDynamic);
                        operand.m_varName = dummy.toString ();
                        // Only a reference to a plain variable sets isDynamic, giving
                        // variableType; a declared slice or a literal list stays sliceType.
                        if (isDynamic [0])
                            operand.m_type = Operand.variableType;
                        else
                            operand.m_type = Operand.sliceType;
                    }
                    break;
                case 65:
                    LoadArithmeticFunctionCall (n, operand);
                    break;
                case 59:
                    operand.m_type = Operand.expressionType;
                    LoadExpression (n, operand.m_expression);
                    break;
                default:
                    validate (false);
                    break;
                }
                break;
            default:
                validate (false);
                break;
            }
        }
        // All children feed one operand, so it gets the operator handed in by the caller
        // regardless of which child set its type.
        operand.m_precedingOperator = precedingOperator;
        expression.m_items.push_back (operand);

    }
    /**
     * Flattens nested nodes 60 and 61 into expression without building a tree: each operator
     * terminal updates precedingOperator, which is handed to the next operand or nested node.
     * Example: children primary a, *, primary b append a with the caller's operator and b with
     * multiply. The int is passed by value, so an operator changed inside a nested call does not
     * flow back to the caller's later children.
     */
    public void LoadTernaryOrSecondary (SimpleNode node, Expression em, int precedingOperator) throws Exception
    {
        validate (node != null);
        validate (node.Node ().esal1NonTerminal () == 60 || 
                  node.Node ().esal1NonTerminal () == 61);

        for (int i = 0; i < node.nChilds (); ++i)
        {
            SimpleNode n = node.Child (i);
            switch (n.Node ().getSymbolType ())
            {
            case Sal1mSymbolType.Esal1SymbolTypeTerminal:
                switch (n.Node ().esal1Terminal ())
                {
                case Sal1mConstants.PLUS:
                    precedingOperator = Operand.plus;
                    break;
                case Sal1mConstants.MINUS:
                    precedingOperator = Operand.minus;
                    break;
                case Sal1mConstants.MULTIPLY:
                    precedingOperator = Operand.multiply;
                    break;
                case Sal1mConstants.DIVIDE:
                    precedingOperator = Operand.divide;
                    break;
                case Sal1mConstants.PERCENT:
                    precedingOperator = Operand.percent;
                    break;
                default:
                    validate (false);
                    break;
                }
                break;
            case Sal1mSymbolType.Esal1SymbolTypeNonTerminal:
                switch (n.Node ().esal1NonTerminal ())
                {
                case 60:
                    LoadTernaryOrSecondary (n, em, precedingOperator);
                    break;
                case 61:
                    LoadTernaryOrSecondary (n, em, precedingOperator);
                    break;
                case 62:
                    LoadPrimary (n, em, precedingOperator);
                    break;
                default:
                    validate (false);
                    break;
                }
                break;
            default:
                validate (false);
                break;
            }
        }
    }
    /**
     * Node 27 is a range block: the slice is child 1 and the statement list is child 3, loaded
     * only when there are more than four children. Node 28 is a conditional statement. Either way
     * exactly one Statement is appended.
     */
    public void LoadCompoundStatement (SimpleNode node, Statements statements) throws Exception
    {
        validate (node != null);
        Statement statement = new Statement ();
        StringBuffer dummy = new StringBuffer ();
        switch (node.Node ().esal1NonTerminal ())
        {
        case 27:
            {
                statement.setType (Statement.range, m_numDim); 
                statement.m_baseStatement.m_lineNumber = node.FirstChild ().Node ().nLine ();
    
                LoadSliceExpression (node.Child (1), statement.rangeStatement ().m_range, dummy, null);
                // With exactly four children the block has no body and its statement list stays
                // empty.
                if (node.nChilds () > 4)
                    LoadStatementList (node.Child (3), statement.rangeStatement ().m_statements);
            }
            break;
        case 28:
            LoadConditionalStatement (node, statement);
            break;
        default:
            validate (false);
            break;
        }
        statements.addElement (statement);
    }
 

    /**
     * Child 0 is the target identifier, child 1 the assignment operator, child 2 the expression.
     * The target must be declared and be a destination or a variable; otherwise SG114 or SG119 is
     * reported and Finita drops the statement, so source and range variables cannot be assigned.
     */
    public void LoadAssignmentStatement (SimpleNode node, Statement statement) throws Exception
    {
        validate (node != null);
        validate (node.Node ().esal1NonTerminal () == 32);

        statement.setType (Statement.assignment, m_numDim); 
        statement.m_baseStatement.m_lineNumber = node.Child (0).Node ().nLine ();

        // 0: Identifier

        statement.assignmentStatement ().m_destVarName = node.Child(0).Node().getImage();
        VarDef varDef = m_variables.FindVariable (statement.assignmentStatement ().m_destVarName);
        if (varDef == null)
        {
            ReportError (node.Child (0).Node ().nLine (), "SG114", statement.assignmentStatement ().m_destVarName);
            Finita ();
        }

        if (varDef.m_varType != VarDef.destination
            && varDef.m_varType != VarDef.variable)
        {
            ReportError (node.Child (0).Node ().nLine (), "SG119", statement.assignmentStatement ().m_destVarName);
            Finita ();
        }
        // 1: assignment operator (we know that, so skip it)
        // 2: expression 
        LoadExpression (node.Child(2), statement.assignmentStatement ().m_expression);

    }
    /**
     * Child 1 must be node 34, holding an optional options node 35 followed by exactly one
     * aggregate object; validate fails if the object is missing or anything follows it.
     */
    public void LoadAggregateStatement (SimpleNode node, Statement statement) throws Exception
    {
        validate (node != null);
        validate (node.Node ().esal1NonTerminal () == 33);

        SimpleNode sn = node.Child (1);
        validate (sn.Node ().esal1NonTerminal () == 34);
        sn = sn.FirstChild ();
        statement.setType (Statement.aggregate, m_numDim); 

        statement.m_baseStatement.m_lineNumber = node.FirstChild ().Node ().nLine ();

        validate (sn != null);
        if (sn.Node ().esal1NonTerminal () == 35)
        {
            LoadAggregateOptions (sn, statement.aggregateStatement ());
            // Bump 
            sn = sn.NextBrother ();
            validate (sn != null);
        }
        LoadAggregateObject (sn, statement.aggregateStatement ());
        // Enforces that the object is the last child of node 34.
        validate (! sn.HasNextBrother ());
    }
 
    /**
     * Exactly four children: child 1 is the source slice and child 3 the destination slice. The
     * same buffer is reused for both calls because the loaded variable names are not kept.
     */
    public void LoadCopyStatement (SimpleNode node, Statement statement) throws Exception
    {
        validate (node != null);
        validate (node.Node ().esal1NonTerminal () == 42);
        validate (node.nChilds () == 4);
        statement.setType (Statement.copy, m_numDim); 
        statement.m_baseStatement.m_lineNumber = node.FirstChild ().Node ().nLine ();
        StringBuffer dummy = new StringBuffer ();
        LoadSliceExpression (node.Child (1), statement.copyStatement ().m_sourceSlice, dummy, null);
        LoadSliceExpression (node.Child (3), statement.copyStatement ().m_destinationSlice, dummy, null);
    }
    /**
     * Child 1 is either the BLOCKS keyword or the slice itself. After BLOCKS an optional node 40
     * chooses ALL, UPPER, NONINPUT or DYNAMIC; without it the option defaults to ALL. Without
     * BLOCKS m_blocks is false. In every form the slice must be the last child.
     */
    public void LoadClearStatement (SimpleNode node, Statement statement) throws Exception
    {
        validate (node != null);
        validate (node.Node ().esal1NonTerminal () == 39);
        statement.setType (Statement.clear, m_numDim);

        statement.m_baseStatement.m_lineNumber = node.FirstChild ().Node ().nLine ();
        SimpleNode sn = node.Child (1);
        validate (sn != null);

        // Blocks ? 
        if (sn.Node ().esal1Terminal () == Sal1mConstants.KW_BLOCKS)
        {
            sn = sn.NextBrother ();
            validate (sn != null);
            statement.clearStatement ().m_blocks = true;
            // Option node present: its keyword picks the option and the pointer moves on to the
            // slice, which must exist.
            if (sn.Node ().esal1TNT () == 40)
            {
                switch (sn.FirstChild ().Node ().eKeyword ())
                {
                case Sal1mConstants.KW_ALL:
                    statement.clearStatement ().m_clearBlockOption = ClearStatement.ClearBlockOptions.ALL;
                    break;
                case Sal1mConstants.KW_UPPER:
                    statement.clearStatement ().m_clearBlockOption = ClearStatement.ClearBlockOptions.UPPER;
                    break;
                case Sal1mConstants.KW_NONINPUT:
                    statement.clearStatement ().m_clearBlockOption = ClearStatement.ClearBlockOptions.NONINPUT;
                    break;
                case Sal1mConstants.KW_DYNAMIC:
                    statement.clearStatement ().m_clearBlockOption = ClearStatement.ClearBlockOptions.DYNAMIC;
                    break;
                default:
                    validate (false);
                    break;
                }
                sn = sn.NextBrother ();
                validate (sn != null);
            }
            else
                statement.clearStatement ().m_clearBlockOption = ClearStatement.ClearBlockOptions.ALL;
        }
        else
            statement.clearStatement ().m_blocks = false;
        // Whatever path was taken, sn now points at the slice and nothing may follow it.
        validate (! sn.HasNextBrother ());
        StringBuffer dummy = new StringBuffer ();
        LoadSliceExpression (sn, statement.clearStatement ().m_range, dummy, null);
    }
    /**
     * Two shapes, chosen by child count. One child is comparison node 69 with left expression,
     * operator node 70 and right expression. More children mean an optional NOT, a left
     * parenthesis, a nested boolean expression and a right parenthesis.
     */
    public void LoadBooleanPrimary (SimpleNode node, BooleanOperand booleanOperand) throws Exception
    {
        validate (node != null);
        validate (node.Node ().esal1NonTerminal () == 68);
        SimpleNode sn = node.FirstChild ();
        
        if (node.nChilds () == 1)
        {
            // x < 3 or 'Jan'='Feb' or DnaPlan->Jan < 3
            validate (sn.Node ().esal1NonTerminal () == 69);
            validate (sn.nChilds () == 3);
            
            booleanOperand.m_expressionType = BooleanOperand.comparison;
            LoadExpression (sn.Child (0), booleanOperand.m_leftSideExpression);
            validate (sn.Child (1).Node ().getSymbolType () == Sal1mSymbolType.Esal1SymbolTypeNonTerminal);
            validate (sn.Child (1).Node ().esal1NonTerminal () == 70);
            // The operator's first child is a terminal mapped one to one onto BooleanOperand's
            // comparison codes; any other token fails validate.
            switch (sn.Child (1).Child (0).Node ().esal1Terminal ())
            {
            case Sal1mConstants.LESSEQUAL:
                booleanOperand.m_comparisonOperator = BooleanOperand.lessequal;
                break;
            case Sal1mConstants.GREATEREQUAL:
                booleanOperand.m_comparisonOperator = BooleanOperand.greaterequal;
                break;
            case Sal1mConstants.NOTEQUAL:
                booleanOperand.m_comparisonOperator = BooleanOperand.notequal;
                break;
            case Sal1mConstants.EQUAL:
                booleanOperand.m_comparisonOperator = BooleanOperand.equal;
                break;
            case Sal1mConstants.LESSTHEN:
                booleanOperand.m_comparisonOperator = BooleanOperand.less;
                break;
            case Sal1mConstants.GREATERTHEN:
                booleanOperand.m_comparisonOperator = BooleanOperand.greater;
                break;
            default:
                validate (false);
                break;
            }
            LoadExpression (sn.Child (2), booleanOperand.m_rightSideExpression);
        }
        else
        {
            // NOT a = 1
            booleanOperand.m_isPrefixedByNot = false;  // default
            // NOT is optional, so the left parenthesis is checked only after sn has been moved
            // past it.
            if (sn.Node ().eKeyword () == Sal1mConstants.KW_NOT)
            {
                booleanOperand.m_isPrefixedByNot = true;
                sn = sn.NextBrother ();
            }
            validate (sn.Node ().esal1Terminal () == Sal1mConstants.LEFTPARENTHESIS);

            SimpleNode sn2 = sn.NextBrother (); // expression
            booleanOperand.m_expressionType = BooleanOperand.expression;
            LoadBooleanExpression (sn2, booleanOperand.m_booleanExpression);
            // Only the token right after the inner expression is checked; whatever follows the
            // closing parenthesis is not examined.
            validate (sn2.NextBrother ().Node ().esal1Terminal () == Sal1mConstants.RIGHTPARENTHESIS);
        }
    }

    /**
     * The node id (43 to 46) picks the variable kind, child 1 is the name and child 3 is a slice
     * expression for every kind except plain variables. A failed type check reports SG120 and
     * resets the slice to a new SliceSpec of m_numDim; a duplicate name reports SG139 and keeps
     * the first definition. Neither error throws Finita, so loading continues with the next
     * statement.
     */
    public void LoadDeclarativeStatement (SimpleNode node) throws Exception
    {
        validate (node != null);
        validate (node.Node ().getSymbolType () == Sal1mSymbolType.Esal1SymbolTypeNonTerminal);

        VarDef varDef = new VarDef(m_numDim);
        switch (node.Node ().esal1NonTerminal ())
        {
        case 43:
            varDef.m_varType = VarDef.range;
            break;
        case 44:
            varDef.m_varType = VarDef.source;
            break;
        case 45:
            varDef.m_varType = VarDef.destination;
            break;
        case 46:
            varDef.m_varType = VarDef.variable;
            break;
        default:
            validate (false);
            break;
        }
        // The name is taken with getImage, and later lookups go through FindVariable with whatever
        // spelling the reference uses.
        validate (node.Child (1).Node ().esal1Terminal () == Sal1mConstants.IDENTIFIER);
        varDef.m_name = node.Child (1).Node ().getImage ();
            
        // Only string has no slice spec
        if (varDef.m_varType != VarDef.variable)
        {
            // Child 3 must be slice expression node 47; plain variables skip this block and keep
            // the slice they were created with.
            SimpleNode subNode = node.Child (3);
            validate (subNode != null);
            validate (subNode.Node ().esal1NonTerminal () == 47);
            StringBuffer dummy = new StringBuffer ();
            LoadSliceExpression (subNode, varDef.m_dimSpecs, dummy, null);
            // Change empties to everything
            varDef.m_dimSpecs.ChangeEmptyToEverything ();
        }
        
        // Now, check constraints
        if (m_enforcevariabletype && !varDef.ValidateType ())
        {
            ReportError (node.Child (1).Node ().nLine (), "SG120", varDef.m_name);
            SliceSpec dummy = new SliceSpec (m_numDim);
            varDef.m_dimSpecs.operatorAssign (dummy);
        }
        // A second declaration of the same name is reported and discarded, so references keep
        // resolving to the first one.
        if (m_variables.FindVariable (varDef.m_name) != null)
        {
            ReportError (node.Child (1).Node ().nLine (), "SG139", varDef.m_name);
        }
        else
            m_variables.push_back (varDef);
    }
    /**
     * Dispatches on the node id to one loader and appends exactly one Statement; LoadStatementList
     * reaches it through wrapper node 31.
     */
    public void LoadImperativeStatement (SimpleNode node, Statements statements) throws Exception
    {
        validate (node != null);
        validate (node.Node ().getSymbolType () == Sal1mSymbolType.Esal1SymbolTypeNonTerminal);

        Statement statement = new Statement();
        switch (node.Node ().esal1NonTerminal ())
        {
        case 32:
            LoadAssignmentStatement (node, statement);
            break;
        case 33:
            LoadAggregateStatement (node, statement);
            break;
        case 39:
            LoadClearStatement (node, statement);
            break;
        case 41:
            LoadCreateBlocksStatement (node, statement);
            break;
        case 42:
            LoadCopyStatement (node, statement);
            break;
        default:
            validate (false);
            break;
        }
        statements.push_back (statement);
    }
    /**
     * A leading NOT shifts every child position by one. With no parentheses the single member is
     * loaded and simplified; with parentheses child 1 + offset is a member expression and the
     * entry becomes a memberexpression. Example: NOT ( a OR b ) has four children, offset 1, so
     * the expression is child 2. NOT is applied last through Negate, after either branch.
     */
    public void LoadOutlineMemberPrimary (SimpleNode node, DimEntry dimEntry, int [] dimNum) throws Exception
    {
        validate (node != null);
        validate (node.Node ().esal1NonTerminal () == 51);

        int offset = 0;
        if (node.FirstChild ().Node ().eKeyword () == Sal1mConstants.KW_NOT)
            offset = 1;
       
        if (node.nChilds () == offset + 1)  // no parentheses
        {
            LoadSimpleOutlineMember (node.Child (0 + offset), dimEntry, dimNum);
            dimEntry.Simplify ();
        }
        else
        {
            validate (node.nChilds () == offset + 3);
            LoadOutlineMemberExpression (node.Child (1 + offset), dimEntry.m_expression, dimNum);
            dimEntry.m_predicat = DimEntry.memberexpression;
        }
        if (offset != 0)
            dimEntry.Negate ();
    }
    /**
     * Child 1 must be the BLOCKS keyword, checked both as a keyword-or-identifier token and as
     * KW_BLOCKS; child 2 must be the last child and holds the slice.
     */
    public void LoadCreateBlocksStatement (SimpleNode node, Statement statement) throws Exception
    {
        validate (node != null);
        validate (node.Node ().esal1NonTerminal () == 41);

        statement.setType (Statement.createblocks, m_numDim);
        statement.m_baseStatement.m_lineNumber = node.FirstChild ().Node ().nLine ();

        SimpleNode sn = node.Child (1);
        validate (sn != null);
        validate (sn.Node ().esal1TNT () == Sal1mHelper.nKeywordorIdentifier (sn.Node ().getImage ()));
        validate (sn.Node ().eKeyword () == Sal1mConstants.KW_BLOCKS);
        sn = sn.NextBrother ();
        validate (sn != null);
        validate (! sn.HasNextBrother ());

        StringBuffer dummy = new StringBuffer ();
        LoadSliceExpression (sn, statement.createBlocksStatement ().m_range, dummy, null);
    }
 
    /**
     * A null node returns at once, so callers can pass an absent list. Nested lists 21 or 22
     * recurse into the same target; semicolons and line ends are skipped. Each wrapper 23 or 24
     * has one child whose id picks the loader.
     */
    public void LoadStatementList (SimpleNode node, Statements statements) throws Exception
    {
        if (node == null)
            return;
        validate (node != null);
        validate (node.Node ().getSymbolType () == Sal1mSymbolType.Esal1SymbolTypeNonTerminal);
        validate (node.Node ().esal1NonTerminal () == 21 
            || node.Node ().esal1NonTerminal () == 22);

        for (int i = 0; i < node.nChilds (); ++i)
        {
            SimpleNode n = node.Child (i);
            validate (n != null);
    
            // Skip separators
            if (n.Node ().esal1Terminal () == Sal1mConstants.SEMICOLON
                || n.Node ().esal1Terminal () == Sal1mConstants.EOL)
                continue;
            
            // A Finita from any statement is caught below, so only that statement is lost and the
            // loop moves on to the next child; validate failures are not caught and stop the whole
            // load.
            try
            {
                validate (n.Node ().getSymbolType () == Sal1mSymbolType.Esal1SymbolTypeNonTerminal);
                // Created for every child but appended only by the direct cases; the wrapper cases
                // 31, 26 and 25 build their own, and declarations add nothing to the list.
                Statement statement = new Statement ();
                if (n.Node ().esal1NonTerminal () == 21
                    || n.Node ().esal1NonTerminal () == 22)
                {
                    LoadStatementList (n, statements);
                }
                else
                {
                    validate (n.Node ().esal1NonTerminal () == 23
                        || n.Node ().esal1NonTerminal () == 24);
                    validate (n.nChilds () == 1);
                    
                    SimpleNode sn = n.FirstChild ();
                    validate (sn != null);
                    validate (sn.Node ().getSymbolType () == Sal1mSymbolType.Esal1SymbolTypeNonTerminal);
                    
                    switch (sn.Node ().esal1NonTerminal ())
                    {
                    case 28:
                        LoadConditionalStatement (sn, statement);
                        statements.addElement (statement);
                        break;
                    case 32:
                        LoadAssignmentStatement (sn, statement);
                        statements.addElement (statement);
                        break;
                    case 42:
                        LoadCopyStatement (sn, statement);
                        statements.addElement (statement);
                        break;
                    // Wrappers 31, 26 and 25 must have exactly one child, which goes to the
                    // imperative, compound or declarative loader.
                    case 31:
                        validate (sn.nChilds () == 1);
                        LoadImperativeStatement (sn.FirstChild (), statements);
                        break;
                    case 26:
                        validate (sn.nChilds () == 1);
                        LoadCompoundStatement (sn.FirstChild (), statements);
                        break;
                    case 25:
                        validate (sn.nChilds () == 1);
                        LoadDeclarativeStatement (sn.FirstChild ());
                        break;
                    case 33:
                        LoadAggregateStatement (sn, statement);
                        statements.addElement (statement);
                        break;
                    case 39:
                        LoadClearStatement (sn, statement);
                        statements.addElement (statement);
                        break;
                    default:
                        validate (false);
                        break;
                    }
                }
            }
            catch (Finita f)
            {
                // Something was wrong, skip rest of this statement
            }
        }
    }

    /**
     * Registers the name through DefineParameter and sets Type and Dimension on the object that
     * call returns; LoadParameter later fetches that same object by name.
     */
    public void LoadParameterDefinition (SimpleNode node, Parameter parameter) throws Exception
    {
        validate (node != null);
        validate (node.Node ().getSymbolType () == Sal1mSymbolType.Esal1SymbolTypeNonTerminal);
       
        validate (node.Child (1).Node ().esal1Terminal () == Sal1mConstants.IDENTIFIER);

        String paramName = node.Child (1).Node ().wsToken ();
        Parameter param = m_parameters.DefineParameter (paramName);

        // The definition node id (7 to 13) maps to Type codes 3, 4, 5, 6, 7, 2 and 1. Only codes 1
        // (node 13) and 2 (node 12) are accepted by LoadOutlineMemberName for member references,
        // as dynamic and static parameters.
        switch (node.Node ().esal1NonTerminal ())
        {
        case 7:
            param.Type = 3;
            break;
        case 8:
            param.Type = 4;
            break;
        case 9:
            param.Type = 5;
            break;
        case 10:
            param.Type = 6;
            break;
        case 11:
            param.Type = 7;
            break;
        case 12:
            param.Type = 2;
            break;
        case 13:
            param.Type = 1;
            break;
        default:
            validate (false);
            break;
        }
        
        // Children after the name must come in pairs: the OF keyword, then node 54 whose first
        // token, with quotes removed, becomes Dimension. Any other keyword fails validate.
        if (node.nChilds () > 2) 
        {
            // Process attributes of the definition
            SimpleNode sn = node.Child (2);
            while (sn != null)
            {
                if (sn.Node ().eKeyword () == Sal1mConstants.KW_OF)
                {
                    sn = sn.NextBrother ();
                    validate (sn.Node ().esal1NonTerminal () == 54);
                    param.Dimension = Inline.RemoveQuotes (sn.FirstChild ().Node ().wsToken ());
                }
                else
                    validate (false);
                sn = sn.NextBrother ();
            }
        }
    }
    /**
     * Node 14 wraps one attribute node with exactly two children; only attribute 15 is known, and
     * it sets PromptText to child 1's token.
     */
    public void LoadParameterAttribute (SimpleNode node, Parameter parameter) throws Exception
    {
        validate (node != null);
        validate (node.Node ().getSymbolType () == Sal1mSymbolType.Esal1SymbolTypeNonTerminal);
        validate (node.Node ().esal1NonTerminal () == 14);

        validate (node.nChilds () == 1);
        SimpleNode sn = node.FirstChild ();
        validate (sn.nChilds () == 2);

        switch (sn.Node ().esal1NonTerminal ())
        {
        case 15:
            parameter.PromptText = sn.Child (1).Node ().wsToken ();
            break;
        default:
            validate (false);
        }
    }
    /**
     * Node 6 may nest further lists of node 6 or hold single attributes (14); all of them write
     * into the same parameter, so a later prompt overwrites an earlier one.
     */
    public void LoadParameterAttributes (SimpleNode node, Parameter parameter) throws Exception
    {
        validate (node != null);
        validate (node.Node ().getSymbolType () == Sal1mSymbolType.Esal1SymbolTypeNonTerminal);
        validate (node.Node ().esal1NonTerminal () == 6);

        for (SimpleNode sn = node.FirstChild (); sn != null; sn = sn.NextBrother ())
        {
            switch (sn.Node ().esal1TNT ())
            {
            case 6:
                LoadParameterAttributes (sn, parameter);
                break;
            case 14:
                LoadParameterAttribute (sn, parameter);
                break;
            default:
                validate (false);
                break;
            }
        }
    }
    /**
     * The first child is the definition (nodes 7 to 13); each later sibling is an attribute list
     * for it.
     */
    public void LoadParameter (SimpleNode node) throws Exception
    {
        validate (node != null);
        validate (node.Node ().getSymbolType () == Sal1mSymbolType.Esal1SymbolTypeNonTerminal);
        validate (node.Node ().esal1NonTerminal () == 5);

        SimpleNode sn = node.FirstChild ();
        Parameter parameter = new Parameter ();
        switch (sn.Node ().esal1NonTerminal ())
        {
        case 7:
        case 8:
        case 9:
        case 10:
        case 11:
        case 12:
        case 13:
            LoadParameterDefinition (sn, parameter);
            // Replaces the local with the object registered in m_parameters, so the attribute loop
            // writes onto the stored parameter rather than onto the fresh Parameter created above.
            parameter = m_parameters.FindParameter (sn.Child (1).Node ().wsToken ());
            break;
        default:
            validate (false);
            break;
        }

        // Process attributes
        for (sn = sn.NextBrother (); sn != null; sn = sn.NextBrother ())
        {
            LoadParameterAttributes (sn, parameter);
        }
    }
    /**
     * Node 4 may nest further bodies (4) or hold parameters (5); children with TNT 48 are skipped
     * without any check.
     */
    public void LoadParameterListBody (SimpleNode node) throws Exception
    {
        validate (node != null);
        validate (node.Node ().getSymbolType () == Sal1mSymbolType.Esal1SymbolTypeNonTerminal);
        validate (node.Node ().esal1NonTerminal () == 4);

        for (SimpleNode sn = node.FirstChild (); sn != null; sn = sn.NextBrother ())
        {
            switch (sn.Node ().esal1TNT ())
            {
            case 4:
                LoadParameterListBody (sn);
                break;
            case 5:
                LoadParameter (sn);
                break;
            case 48:
                break;
            default:
                validate (false);
                break;
            }
        }
    }
    /**
     * Body node 2 may be empty, which loads nothing. It may start with a parameter list (3), and
     * after that at most one child may remain, the statement list that fills m_mainBody.
     */
    public void LoadScriptBody (SimpleNode node) throws Exception
    {
        validate (node != null);
        validate (node.Node ().getSymbolType () == Sal1mSymbolType.Esal1SymbolTypeNonTerminal);
        validate (node.Node ().esal1NonTerminal () == 2);
        validate (! node.HasNextBrother ());

        SimpleNode sn = node.FirstChild ();
        if (sn == null)
            return;
        
        if (sn.Node ().esal1NonTerminal () == 3)
        {
            LoadParameterList (sn);
            sn = sn.NextBrother ();
        }
        // Rejects more than one child after the optional parameter list; a null sn means the
        // script has parameters but no statements.
        validate (sn == null || ! sn.HasNextBrother ());

        LoadStatementList (sn, m_mainBody);
    }
    /**
     * Exactly three children, the parameter list body being the middle one.
     */
    public void LoadParameterList (SimpleNode node) throws Exception
    {
        validate (node != null);
        validate (node.Node ().getSymbolType () == Sal1mSymbolType.Esal1SymbolTypeNonTerminal);
        validate (node.Node ().esal1NonTerminal () == 3);
        
        validate (node.nChilds () == 3);
        LoadParameterListBody (node.Child (1));
    }
    /**
     * Appends one elseIf part per clause node 30 in source order, recursing into nested lists 29.
     * Each clause is ELSEIF, a condition, THEN and an optional statement list; the part's line
     * number is taken from THEN.
     */
    public void LoadElseIfClauseList (SimpleNode node, ConditionalStatement.ConditionalStatementPartVector cspv) throws Exception
    {
        validate (node != null);
        validate (node.Node ().esal1NonTerminal () == 29);

        for (SimpleNode sn = node.FirstChild (); sn != null; sn = sn.NextBrother ())
        {
            switch (sn.Node ().esal1NonTerminal ())
            {
            case 29:
                LoadElseIfClauseList (sn, cspv);
                break;
            case 30:
                {
                    SimpleNode sn2 = sn.FirstChild ();
                    validate (sn2.Node ().eKeyword () == Sal1mConstants.KW_ELSEIF);

                    // Next must be boolean expression
                    sn2 = sn2.NextBrother ();
                    validate (sn2 != null);

                    // Push back ElseIf condition       
                    ConditionalStatementPart part = new ConditionalStatementPart ();
                    part.m_part = ConditionalStatementPart.elseIfPart;
                    LoadBooleanExpression (sn2, part.m_condition);

                    sn2 = sn2.NextBrother ();
                    // Must be THEN
                    validate (sn2 != null);
                    validate (sn2.Node ().eKeyword () == Sal1mConstants.KW_THEN);
                    // The line stored for this branch is the line of its THEN keyword.
                    part.m_lineNumber = sn2.Node ().nLine ();
                    
                    sn2 = sn2.NextBrother ();
                    // Optional statement list
                    if (sn2 != null && (sn2.esal1NonTerminal () == 22
                        || sn2.esal1NonTerminal () == 21))
                    {
                        LoadStatementList (sn2, part.m_statements); 
                    }
                    cspv.push_back (part);
                }
                break;
            default:
                validate (false);
                break;
            }
        }
    }
    /**
     * Children alternate primary, operator, primary, hence the odd-count check. The first operand
     * gets no preceding operator; each later one stores AND (2) or OR (1). No precedence is
     * applied here: a AND b OR c becomes three operands [a], [AND b], [OR c].
     */
    public void LoadBooleanExpression (SimpleNode node, BooleanExpression expression) throws Exception
    {
        validate (node != null);
        validate (node.Node ().esal1NonTerminal () == 67);
        validate (node.nChilds () % 2 == 1);
        SimpleNode sn = node.FirstChild ();
        BooleanOperand booleanOperand;

        booleanOperand = new BooleanOperand ();
        LoadBooleanPrimary (sn, booleanOperand);
        expression.push_back (booleanOperand);
        
        // sn trails sn2, and the body moves sn2 onto the primary, so the update step goes from
        // that primary to the next operator.
        for (SimpleNode sn2 = sn.NextBrother (); 
                        sn2 != null; 
                        sn = sn2, sn2 = sn2.NextBrother ())
        {
            booleanOperand = new BooleanOperand ();
            booleanOperand.m_preceedingBooleanOperator = LoadBinaryLogicalOperator (sn2);
            validate (sn2.HasNextBrother ());
            sn2 = sn2.NextBrother ();
            LoadBooleanPrimary (sn2, booleanOperand);
            expression.push_back (booleanOperand);
        }
    }
    /**
     * For each member expression 50 it loads the expression, checks that it found a dimension,
     * simplifies it and ORs it into that dimension's entry of sliceSpec, so several members of one
     * dimension combine into one entry. Nested lists 49 recurse and commas are skipped.
     */
    public void LoadOutlineMemberExpressionList (SimpleNode node, SliceSpec sliceSpec) throws Exception 
    {
        validate (node != null);
        validate (node.Node ().esal1NonTerminal () == 49); 

        for (int i = 0; i < node.nChilds (); ++i)
        {
            SimpleNode n = node.Child (i);
            int [] dimNum = new int [1];
            dimNum[0] = -1;
            // A new entry per child; its predicate is memberexpression because the loader fills
            // m_expression.
            DimEntry dimEntry = new DimEntry ();
            dimEntry.m_predicat = DimEntry.memberexpression;

            // no op on COMMAS
            if (n.Node ().esal1Terminal () == Sal1mConstants.COMMA)
                continue;
            switch (n.Node ().esal1NonTerminal ())
            {
            case 50:
            	// Any exception from one expression, including Finita, is reported through
            	// ReportError(-1, e) and the loop moves on to the next item instead of dropping
            	// the statement.
            	try
            	{
	                LoadOutlineMemberExpression (n, dimEntry.m_expression, dimNum);
	
	                // Now, we have member and dimName
	                if (dimNum [0] < 0)
	                {
	                    // A negative dimension means no operand resolved one; the break only
	                    // leaves the switch, and sliceSpec stays untouched for this item.
	                    ReportError (-1, "SG125", "");
	                    break;
	                }
	
	                // Disallow attributes in outline spec
	                if (m_enforcevariabletype && m_outline.IsAttrCalcOrAttrDim (dimNum [0]))
	                    ReportError (-1, "SG166",  dimEntry.m_expression.MemberExpressionToString (true));
	
	                // Simplify
	                dimEntry.Simplify ();
	
	                // Merges with whatever earlier items placed in the same dimension instead of
	                // replacing it.
	                sliceSpec.at (dimNum [0]).operatorOrAssign (dimEntry);
                }
            	catch (Exception e)
            	{
            		ReportError (-1, e);
            	}
                
                break;
            case 49:
                // Recursively get it 
                LoadOutlineMemberExpressionList (n, sliceSpec);
                break;
            default:
                validate (false);
                break;
            }
        }
    }

    /**
     * Returns 2 for AND and 1 for OR; any other keyword fails validate, so 0 is returned only if
     * validate does not throw.
     */
    public int LoadBinaryLogicalOperator (SimpleNode node) throws Exception
    {
        validate (node != null);
        int precedingBooleanOperator = 0;
        switch (node.Node ().eKeyword ())
        {
        case Sal1mConstants.KW_AND:
            precedingBooleanOperator = 2;
            break;
        case Sal1mConstants.KW_OR:
            precedingBooleanOperator = 1;
            break;
        default:
            validate (false);
            break;
        }
        return precedingBooleanOperator;
    }
    /**
     * Walks the children as a keyword sequence: IF condition THEN [list], any number of ELSEIF
     * condition THEN [list], an optional ELSE [list], and ENDIF as the last child. Each branch
     * becomes a ConditionalStatementPart appended in source order. The statement's line is the IF
     * line.
     */
    public void LoadConditionalStatement (SimpleNode node, Statement statement) throws Exception
    {
        validate (node != null);
        validate (node.Node ().esal1NonTerminal () == 28);

        statement.setType (Statement.conditional, m_numDim); 

        SimpleNode sn = node.FirstChild ();
        validate (sn != null);
        // A new part is created on every pass, including the ENDIF pass, where it is discarded.
        while (sn != null)
        {
            ConditionalStatementPart part = new ConditionalStatementPart ();
            switch (sn.Node ().eKeyword ())
            {
            case Sal1mConstants.KW_IF:
                statement.m_baseStatement.m_lineNumber = sn.Node ().nLine ();
                // Next must be boolean expression
                sn = sn.NextBrother ();
                validate (sn != null);
                
                // Push back the remaining condition()
                part.m_part = ConditionalStatementPart.ifPart;
                LoadBooleanExpression (sn, part.m_condition);

                sn = sn.NextBrother ();
                
                // Must be THEN
                validate (sn != null);
                validate (sn.Node ().eKeyword () == Sal1mConstants.KW_THEN);
                part.m_lineNumber = sn.Node ().nLine ();
                
                sn = sn.NextBrother ();
                validate (sn != null);
                // Optional statement list
                if (sn.esal1NonTerminal () == 22
                    || sn.esal1NonTerminal () == 21)
                {
                    LoadStatementList (sn, part.m_statements); 
                    sn = sn.NextBrother ();
                }
    
                statement.conditionalStatement ().m_parts.push_back (part);    
                // Each branch must be followed by another child, so a statement that ends without
                // ENDIF fails validate.
                validate (sn != null);
                break;
                
            case Sal1mConstants.KW_ELSEIF:
                // Next must be boolean expression
                sn = sn.NextBrother ();
                validate (sn != null);
                
                // Push back the remaining condition()
                part.m_part = ConditionalStatementPart.elseIfPart;
                LoadBooleanExpression (sn, part.m_condition);

                sn = sn.NextBrother ();
                
                // Must be THEN
                validate (sn != null);
                validate (sn.Node ().eKeyword () == Sal1mConstants.KW_THEN);
                
                sn = sn.NextBrother ();
                validate (sn != null);
                // Optional statement list
                if (sn.esal1NonTerminal () == 22
                    || sn.esal1NonTerminal () == 21)
                {
                    LoadStatementList (sn, part.m_statements); 
                    sn = sn.NextBrother ();
                }

                statement.conditionalStatement ().m_parts.push_back (part);    
                validate (sn != null);
                break;

            case Sal1mConstants.KW_ELSE:
                // The ELSE part takes the ELSE keyword's own line, since it has no THEN.
                part.m_lineNumber = sn.Node ().nLine ();
                
                // Optional statement list
                sn = sn.NextBrother ();
                validate (sn != null);
                part.m_part = ConditionalStatementPart.elsePart;

                if (sn.esal1NonTerminal () == 22
                    || sn.esal1NonTerminal () == 21)
                {
                    LoadStatementList (sn, part.m_statements); 
                    sn = sn.NextBrother ();
                }

                statement.conditionalStatement ().m_parts.push_back (part);    
                validate (sn != null);
                break;

            // ENDIF must be the last child; sn becomes null and the loop ends.
            case Sal1mConstants.KW_ENDIF:
                sn = sn.NextBrother ();
                validate (sn == null);
                break;

            default:
                validate (false);
                break;
            }
        }
    }
    public boolean InsideIf ()
    {
        return ! m_currentCondition.isTrue ();
    }
    /**
     * Pops entries until one with m_last set. EnterFix pushes one entry per FIX line with only the
     * first marked last, so one ExitFix closes every FIX of one EnterFix call. Each pop restores
     * the scope saved in that entry, so after the loop the scope is the one before the matching
     * Enter call. An empty stack makes Vector.lastElement throw NoSuchElementException.
     */
    public void ExitFix () throws Exception
    {
        boolean last = false;
        
        do
        {
            // Get the last push
            ScopeStackEntry entry = (ScopeStackEntry) m_scopeStack.lastElement ();

            // Take out the slice
            m_currentScope.operatorAssign (entry.m_storedScope);
            // Closing text is printed after Undent, so ENDFIX, ENDIF and ) line up with their
            // opening lines.
            m_scopeStack.removeElementAt (m_scopeStack.size () - 1);
            
            switch (entry.m_actionType)
            {
            case ScopeStackEntry.nothing:
                break;
            case ScopeStackEntry.fix:
                Undent ();
                PrintScriptLine ("ENDFIX");
                break;
            case ScopeStackEntry.condition:
                Undent ();
                PrintScriptLine ("ENDIF");
                break;
            case ScopeStackEntry.calcblock:
                Undent ();
                PrintScriptLine (")");
                break;
            default:
                validate (false);
                break;
            }
            
            // m_emptyMemberSet is restored only after the closing line is printed, so closing
            // lines of scopes opened while output was suppressed stay suppressed like their
            // opening lines.
            last = entry.m_last;
            m_emptyMemberSet = entry.m_emptyMemberSet;
        }
        while (!last);
    }
    /**
     * sliceSpec is first passed through PhaseOut against the current scope. A dimension whose
     * entry is everything, or idescendants of the dimension's own name, counts as unrestricted. If
     * any restricted dimension expands to zero members, a hint is printed and no FIX at all;
     * m_emptyMemberSet then silences output until ExitFix. Otherwise one FIX line per restricted
     * dimension is printed, sparse dimensions first, then dense, each adding one indent level.
     */
    public void EnterFix (SliceSpec sliceSpec) throws Exception
    {
        int i;
        boolean emptyHint = false;

        sliceSpec.PhaseOut (m_currentScope);

        // The entry saves the scope and empty flag from before this call. The same object is
        // pushed once per FIX, and push_back stores a new ScopeStackEntry built from it, so
        // flipping m_last afterwards only affects later pushes. Example: two FIX lines push
        // entries with m_last true then false; ExitFix pops the false one first and stops at the
        // true one.
        ScopeStackEntry entry = new ScopeStackEntry (m_currentScope);
        entry.m_actionType = ScopeStackEntry.nothing;
        entry.m_last = true;
        entry.m_emptyMemberSet = m_emptyMemberSet;

        // Hint on empty sets
        for (i = 0; i < sliceSpec.size (); ++i)
        {
            // first, check against 'Everything'
            if (sliceSpec.at (i).m_predicat == DimEntry.everything
                || (sliceSpec.at (i).m_predicat == DimEntry.idescendants && sliceSpec.at (i).m_memberName.equals (m_outline.GetDimName (i))))
                continue;
            StringVector members = new StringVector ();
            // Only a successful expansion to zero members counts as empty; when ExpandMembers
            // returns false no hint is given.
            if (sliceSpec.at (i).ExpandMembers (members, i, m_outline))
            {
                if (members.size () == 0)
                {
                    // The hint is printed before m_emptyMemberSet is set, so it still appears
                    // unless output was already suppressed.
                    PrintScriptLine ("/* Hint: Empty member set in dimension " + m_outline.GetDimName (i) + " */" );
                    emptyHint = true;
                }
            }
        }
        /* If there was an empty member dimension,
         * the slice is known to be 'mostly false'
         */
        if (emptyHint)
            m_emptyMemberSet = true;
        else
        {
            // Sparse dimensions are fixed first, so their FIX lines are the outer ones.
            for (i = 0; i < sliceSpec.size (); ++i)
            {
                if (!m_outline.isSparse (i))
                    continue;
                if ((sliceSpec.at (i).m_predicat == DimEntry.everything) ||
                    (sliceSpec.at (i).m_predicat == DimEntry.idescendants && sliceSpec.at (i).m_memberName.equals (m_outline.GetDimName (i))))
                    continue;
                
                entry.m_actionType = ScopeStackEntry.fix;
                PrintScriptLine ("FIX(" + sliceSpec.at (i).DimSpecToString (",", false) + ")");
                Indent ();
    
                // Push entry
                m_scopeStack.push_back (entry);
                // Only the first pushed entry carries m_last, marking where ExitFix stops.
                entry.m_last = false;
            }
            
            // then the non-sparse dimensions
            for (i = 0; i < sliceSpec.size (); ++i)
            {
                if (m_outline.isSparse (i))
                    continue;
                if ((sliceSpec.at (i).m_predicat == DimEntry.everything) ||
                    (sliceSpec.at (i).m_predicat == DimEntry.idescendants && sliceSpec.at (i).m_memberName.equals (m_outline.GetDimName (i))))
                    continue;
                entry.m_actionType = ScopeStackEntry.fix;
                PrintScriptLine ("FIX(" + sliceSpec.at (i).DimSpecToString (",", false) + ")");
                Indent ();
    
                // Push entry
                m_scopeStack.push_back (entry);
                entry.m_last = false;
            }
        }

        // With no FIX line the nothing entry is still pushed, marked last, so every EnterFix needs
        // exactly one ExitFix.
        if (entry.m_actionType == ScopeStackEntry.nothing)
            m_scopeStack.push_back (entry);
            
        // The scope is narrowed by the whole sliceSpec even when nothing was printed, so nested
        // statements see the restriction.
        m_currentScope.operatorMultiplyAssign (sliceSpec);
    }

    /**
     * Empty strings are dropped; otherwise the line gets m_currentIndent leading spaces and
     * NEW_LINE. Example: indent 4 and ENDFIX add four spaces, ENDFIX and the separator. A negative
     * indent adds no spaces.
     */
    public void PrintScriptLine (String currentLine)
    {
        if (currentLine.equals (""))
            return;     
        // Covers both the silent prepass and a scope known to have no members; both ReportError
        // overloads also go through here, so their echoed comments are dropped too.
        if (m_prepass || m_emptyMemberSet) // no CSL if empty set likely !!!!!
            return;
        StringBuffer line = new StringBuffer ();
        int i;
        for (i = 0; i < m_currentIndent; ++i)
            line.append (' ');
        line.append (currentLine);
        line.append (NEW_LINE);
        m_CSLText.append (line);
    }

    /**
     * The first child is ALL, TWOPASS or a slice expression; the two keywords only set flags and
     * leave m_range unchanged.
     */
    public void LoadAggregateObject (SimpleNode node, AggregateStatement aggregateStatement) throws Exception
    {
        validate (node != null);
        validate (node.Node ().esal1NonTerminal () == 38);

        SimpleNode sn = node.FirstChild ();

        if (sn.Node ().eKeyword () == Sal1mConstants.KW_ALL)
            aggregateStatement.m_all = true;
        else if (sn.Node ().eKeyword () == Sal1mConstants.KW_TWOPASS)
            aggregateStatement.m_twoPass = true;
        else
        {
            // A slice expression
            StringBuffer dummy = new StringBuffer ();
            LoadSliceExpression (sn, aggregateStatement.m_range, dummy, null);
        }
    }
    /**
     * Two shapes. With primary 51 first, the primary is followed by operator and primary pairs.
     * With expression 50 first, the left part is loaded recursively, then one operator and one
     * primary. Either way entries are appended flat to memberExpression in source order. The first
     * primary sets dimNum; each later one fills tDimNum and must match it, otherwise SG117 is
     * reported and Finita drops the statement.
     */
    public void LoadOutlineMemberExpression (SimpleNode node, MemberExpression memberExpression, int [] dimNum) throws Exception
    {
        validate (node != null);
        MemberExpressionEntry entry = new MemberExpressionEntry ();
        int [] tDimNum = new int [1];
        tDimNum [0] = -1;
        validate (node.Node ().esal1NonTerminal () == 50);
        SimpleNode sn = node.FirstChild ();
        switch (sn.Node ().esal1NonTerminal ())
        {
        case 51:
            LoadOutlineMemberPrimary (sn, entry.m_memberOperand, dimNum);
            
            memberExpression.push_back (entry);
            while (sn.HasNextBrother ())
            {
                entry = new MemberExpressionEntry ();
                SimpleNode sn2 = sn.NextBrother ();
                // The first entry has no preceding operator; each later one stores AND (2) or OR
                // (1).
                entry.m_preceedingOperator = LoadBinaryLogicalOperator (sn2);

                validate (sn2.HasNextBrother ());
                sn = sn2.NextBrother ();
                LoadOutlineMemberPrimary (sn, entry.m_memberOperand, tDimNum);

                // All operands must be in the same dimension
                if (tDimNum [0] != dimNum [0])
                {
                    ReportError (-1, "SG117", "");
                    Finita ();
                }
                
                memberExpression.push_back (entry);
            }    
            break;
        // Left-recursive form: the entry created at the top is used for the single primary that
        // follows the nested expression.
        case 50:
            LoadOutlineMemberExpression (sn, memberExpression, dimNum);

            SimpleNode sn2 = sn.NextBrother ();
            entry.m_preceedingOperator = LoadBinaryLogicalOperator (sn2);

            SimpleNode sn3 = sn2.NextBrother ();
            LoadOutlineMemberPrimary (sn3, entry.m_memberOperand, tDimNum);

            // All operands must be in the same dimension
            if (tDimNum [0] != dimNum [0])
            {
                ReportError (-1, "SG117", "");
                Finita ();
            }

            memberExpression.push_back (entry);
            validate (! sn3.HasNextBrother ());
            break;
        default:
            validate (false);
            break;
        }    
    } 
    /**
     * Fills sliceSpec from a literal member list (TNT 48: three children with the list in the
     * middle, two meaning empty) or a variable name (TNT 58). A declared slice variable replaces
     * sliceSpec with its m_dimSpecs. A plain variable only sets isDynamic, or reports SG169 when
     * the caller passed null. An unknown name reports SG114 without Finita. Dimensions still empty
     * at the end become everything.
     */
    public void LoadSliceExpression (SimpleNode node, SliceSpec sliceSpec, StringBuffer varName, boolean [] isDynamic) throws Exception
    {
        if (isDynamic != null)
            isDynamic [0] = false;
        varName.setLength(0);

        validate (node != null);
        validate (node.Node ().esal1NonTerminal () == 47);
        SimpleNode sn = node.FirstChild ();

        switch (sn.Node ().esal1TNT ())
        {
        case 48:
            if (sn.nChilds () == 3)
            {
                // Load entire expression list into the dimension specs
                LoadOutlineMemberExpressionList (sn.Child (1), sliceSpec);
                // Runs only when the list is not empty, after every item has been merged into its
                // dimension.
                sliceSpec.NormalizeAttributeDimensions ();
            }
            else
                validate (sn.nChilds () == 2);
            break;

        case 58:
            {
                varName.setLength (0);
                varName.append (sn.Node ().wsToken ());
                VarDef varDef = m_variables.FindVariable (varName.toString ());
                if (varDef == null)
                {
                    ReportError (sn.Node ().nLine (), "SG114", varName.toString ());
                    break;
                }
                // The slice is left as it was for plain variables; the caller learns of them only
                // through isDynamic.
                if (varDef.m_varType == VarDef.variable)
                {
                    if (isDynamic != null) // hack
                        isDynamic [0] = true;
                    else
                        ReportError (sn.Node ().nLine (), "SG169", varName.toString ());
                }
                else
                    sliceSpec.operatorAssign (varDef.m_dimSpecs); // this should be OK to overwrite with var definition
                
                varName.setLength (0);
                varName.append (varDef.m_name); // with correct case
            }
            break;
        
        default:
            validate (false);
            break;
        }
        sliceSpec.ChangeEmptyToEverything ();
    }
    /**
     * Node 35 may nest further option lists; each option node 36 has exactly one child. Node 37
     * chooses one of five calc cache settings, a later one overwriting an earlier one; otherwise
     * the keyword sets AGGMISSING, UPTOLOCAL or FRMLBOTTOMUP.
     */
    public void LoadAggregateOptions (SimpleNode node, AggregateStatement aggregateStatement) throws Exception
    {
        validate (node != null);
        validate (node.Node ().esal1NonTerminal () == 35);

        for (SimpleNode sn = node.FirstChild (); sn != null; sn = sn.NextBrother ())
        {
            switch (sn.Node ().esal1NonTerminal ())
            {
            case 35:
                LoadAggregateOptions (sn, aggregateStatement);
                break;
            case 36:
                {
                    SimpleNode sn2 = sn.FirstChild ();
                    validate (! sn2.HasNextBrother ());
                    if (sn2.Node ().esal1NonTerminal () == 37)
                    {
                        switch (sn2.FirstChild ().Node ().eKeyword ())
                        {
                        case Sal1mConstants.KW_CALCCACHEHIGH:
                            aggregateStatement.m_calcCache = AggregateStatement.High;
                            break;
                        case Sal1mConstants.KW_CALCCACHELOW:
                            aggregateStatement.m_calcCache = AggregateStatement.Low;
                            break;
                        case Sal1mConstants.KW_CALCCACHEALL:
                            aggregateStatement.m_calcCache = AggregateStatement.All;
                            break;
                        case Sal1mConstants.KW_CALCCACHEOFF:
                            aggregateStatement.m_calcCache = AggregateStatement.Off;
                            break;
                        case Sal1mConstants.KW_CALCCACHEDEFAULT:
                            aggregateStatement.m_calcCache = AggregateStatement.Default;
                            break;
                        default:
                            validate (false);
                            break;
                        }
                    }
                    else
                    {
                        // it's a keyword
                        switch (sn2.Node ().eKeyword ())
                        {
                        case Sal1mConstants.KW_AGGMISSING:
                            aggregateStatement.m_aggMissing = true;
                            break;
                        case Sal1mConstants.KW_UPTOLOCAL:
                            aggregateStatement.m_upToLocal = true;
                            break;
                        case Sal1mConstants.KW_FRMLBOTTOMUP:
                            aggregateStatement.m_frmlBottomUp = true;
                            break;
                        default:
                            validate (false);
                            break;
                        }
                    }
                }
                break;
            default:
                validate (false);
                break;
            }
        }
    }

    /**
     * Picks one dimension whose entry is single or singlertp to serve as anchor, skipping
     * attribute dimensions and, when expand is false, dimensions the current scope already
     * restricts. anchorMember receives the member name, or SingleRTP() for a parameter entry.
     * anchorDim stays -1 when nothing qualifies.
     */
    public void FindAnchorDimension (SliceSpec sliceNew, int [] anchorDim, StringBuffer anchorMember, boolean expand) throws Exception
    {
        // Find anchor dim
        int i;
        anchorDim [0] = -1;
        for (i = 0; i < sliceNew.size (); ++i)
        {
            // Actual attribute entries cannot serve for anchors
            if (m_outline.IsAttrCalcOrAttrDim (i))
                continue;
            // Only select predicats will serve for anchors 
            if (sliceNew.at (i).m_predicat != DimEntry.single
                && sliceNew.at (i).m_predicat != DimEntry.singlertp)
                continue;
            // Is this a sparse dimension ???
            if (anchorDim [0] != -1 && m_outline.isSparse (i))
                continue;
            // Are we allowed to expand ?
            if (! expand)
            {
                // Without expansion only dimensions not yet restricted by the current scope qualify
                if (m_currentScope.at (i).m_predicat != DimEntry.everything)
                    continue;
            }
            // Now, sliceNew.at (i) is a candidiate for an anchor.
            if (sliceNew.at (i).m_predicat == DimEntry.singlertp)
            {
                anchorMember.setLength (0);
                anchorMember.append (sliceNew.at (i).SingleRTP ());
            }
            else
            {
                anchorMember.setLength (0);
                anchorMember.append (sliceNew.at (i).m_memberName);
            }
            // Once a candidate is held, later sparse dimensions are skipped; scanning continues
            // only while the held one is sparse. Example: dims 0 and 1 sparse, 2 dense, all
            // single: take 0, skip 1, take 2 and stop.
            anchorDim [0] = i; 
            // Anchor ideal if we can take non sparse (density)
            if (m_outline.isSparse (i))
                continue;
            else
                break;
        }
    }
    public boolean OptimizationEnabled ()
    {
        return true;
    }

    /**
     * Prints the anchor name followed by an opening parenthesis and pushes a calcblock entry
     * marked last, so ExitFix prints the closing parenthesis at the outer indent. m_currentScope
     * is not changed here, and ExitFix restores the same value.
     */
    public void EnterScopeViaCalcBlock (DimEntry dimEntry, int dim, String anchor)
    {
        ScopeStackEntry entry = new ScopeStackEntry (m_currentScope);
        entry.m_actionType = ScopeStackEntry.calcblock;
        entry.m_last = true;
        entry.m_emptyMemberSet = m_emptyMemberSet;
        m_scopeStack.push_back (entry);
        PrintScriptLine (DimEntry.NameToString (anchor) + " (");
        Indent ();
    }
    /**
     * Turns the phased-out slice into a BooleanExpression. If it is not trivially true, an IF line
     * is printed and the indent raised, and the entry is a condition so ExitFix prints ENDIF;
     * otherwise the entry is nothing. Either way exactly one entry, marked last, is pushed, so one
     * ExitFix undoes it.
     */
    public void EnterScopeViaIf (SliceSpec sliceSpec) throws Exception
    {
        sliceSpec.PhaseOut (m_currentScope);

        ScopeStackEntry entry = new ScopeStackEntry (m_currentScope);
        entry.m_actionType = ScopeStackEntry.nothing;
        entry.m_last = true;
        entry.m_emptyMemberSet = m_emptyMemberSet;
        BooleanExpression ib = new BooleanExpression ();
        boolean r = sliceSpec.ToBoolean (ib);
        // ToBoolean cannot report error ....
        if (!r)
            validate (false);

        // Only non-trivial conditions need an IF
        if (! ib.isTrue ())
            entry.m_actionType = ScopeStackEntry.condition;

        // Push entry
        m_scopeStack.push_back (entry);
        // The scope is narrowed before the condition text is built, so ToExpression sees the inner
        // scope.
        m_currentScope.operatorMultiplyAssign (sliceSpec);

        switch (entry.m_actionType)
        {
        case ScopeStackEntry.nothing:
            // Do nothing; the condition is always true
            break;
        case ScopeStackEntry.condition:
        {
            String iftext = ib.ToExpression ("", "", -1, m_currentScope, this);
            PrintScriptLine ("IF (" + iftext + ")");
            Indent ();
        }
            break;
        default:
            validate (false);
            break;
        }
    }
    public void Indent ()
    {
        m_currentIndent += levelIndent;
    }
    public void Undent ()
    {
        // There is no lower bound; an unmatched Undent makes the indent negative.
        m_currentIndent -= levelIndent;
    }
    public boolean PrepassCanStart ()
    {
        if (!m_prepass)
            return true;
        else
            return false;
    }
    /**
     * Starts a prepass; validate forbids nesting. Output and error reports are silenced, and the
     * current cache size is returned in vShallStart[0] so that PrepassStartReal or PrepassFinish
     * can deal only with entries added after this point.
     */
    public void PrepassStartFake (int [] vShallStart) throws Exception
    {
        validate (!m_prepass);
        m_prepass = true;
        vShallStart [0] = m_cachedVariables.size ();
    }
    /**
     * Ends the silent phase, drops single-use entries from the whole cache through Shuffle, then
     * prints one assignment per entry from vShallStart on, named prefix + (index + 1) to match
     * Process. Example: vShallStart 2 with three entries left prints a single assignment to
     * _HAMPrfx3.
     */
    public void PrepassStartReal (String anchor, int vShallStart) throws Exception
    {
        m_prepass = false;

        // Throw away cached variables with only one reference
        m_cachedVariables.Shuffle (m_outline);

        for (int i = vShallStart; i < m_cachedVariables.size (); ++i)
        {
            try
            {    
                SliceSpec slice = new SliceSpec (m_cachedVariables.at (i).m_slice);
                // The stored slice is reduced against the current scope before turning it into a
                // range on the anchor.
                slice.PhaseOut (m_currentScope);
                String range = slice.RangeToExpression (anchor);
                PrintScriptLine (variable_prefix + Inline.IntToStr (i + 1) + " = " + range + ";");
            }
            catch (Exception f)
            {
                // Slice that contains empty members:
                m_cachedVariables.removeElementAt (i);
                // After a failed entry is removed, i steps back so the entry that moved into slot
                // i is visited next; when the removed entry was the last one, the loop simply
                // ends.
                if (i < m_cachedVariables.size ())
                {
                    --i;
                }
            }
        }
        // Only ever raised, so GenScript declares enough names for the largest cache seen during
        // generation.
        if (m_varsToDeclare < m_cachedVariables.size ())
            m_varsToDeclare = m_cachedVariables.size ();
    }
    /**
     * Ends the prepass without printing anything and cuts the cache back to vStart, discarding
     * every entry the prepass added.
     */
    public void PrepassFinish (int vStart)
    {
        m_prepass = false;
        while (m_cachedVariables.size () > vStart)
            m_cachedVariables.removeElementAt (m_cachedVariables.size () - 1);
    }
    
    /**
     * Searches only non-single entries: first among dense dimensions, and among sparse ones only
     * when no dense dimension qualified.
     */
    public void 
    FindMultiAnchorDimension (SliceSpec proposedScope, int [] anchorDim, StringVector anchorMembers, boolean errorIfNotFound) throws Exception
    {
        FindSpecificAnchorDimension (true, false, proposedScope, anchorDim, anchorMembers, errorIfNotFound);
        
        if (anchorDim [0] >= 0)
            return;

        FindSpecificAnchorDimension (true, true, proposedScope, anchorDim, anchorMembers, errorIfNotFound);
    }

    /**
     * The order number is the list size before adding, so it equals the entry's index: 0 for the
     * first statement queued.
     */
    public void AddStatementToList (SliceSpec anchor, BooleanExpression condition, String varname, boolean canCombine, boolean isImmutable, 
            BaseStatement statement, boolean enforceFix, boolean emptyMemberSubSet)
    {
        statement.m_orderNumber = m_statementList.size ();
        StatementListEntry entry = new StatementListEntry (anchor, condition, 
                varname, canCombine, isImmutable, statement, enforceFix, emptyMemberSubSet);
        m_statementList.addElement (entry);
    }

    /**
     * Sets m_errors and throws; callers report the problem first. LoadStatementList catches it and
     * drops the rest of the current statement, while LoadOutlineMemberExpressionList catches it as
     * an ordinary Exception and reports it again.
     */
    public void Finita () throws Finita
    {
        m_errors = true;
        throw new Finita ();
    }

    /**
     * One scope to undo: the scope saved before the Enter call, the closing action (nothing,
     * ENDFIX, ENDIF or a closing parenthesis), whether ExitFix stops after this entry, and the
     * empty flag to put back.
     */
    private static class ScopeStackEntry
    {
        public SliceSpec m_storedScope;
        public int m_actionType;
        public boolean m_last;
        public boolean m_emptyMemberSet;
        public static final int nothing = 1;
        public static final int fix = 2;
        public static final int condition = 3;
        public static final int calcblock = 4;
        /**
         * Leaves the action type 0 and m_last false; every caller sets both before pushing.
         */
        public ScopeStackEntry (SliceSpec storeScope)
        {
            m_storedScope = new SliceSpec (storeScope);
            m_emptyMemberSet = false;
        }
        /**
         * Used by VectorScopeStack.push_back so the stack holds its own entry and keeps the field
         * values as they were at the time of the push.
         */
        public ScopeStackEntry (ScopeStackEntry other)
        {
            m_storedScope = new SliceSpec (other.m_storedScope);
            m_actionType = other.m_actionType;
            m_last = other.m_last;
            m_emptyMemberSet = other.m_emptyMemberSet;
        }
    
    }
    /**
     * The stack grows at the end; ExitFix reads the top with lastElement and removes it by index.
     */
    public static final class VectorScopeStack
    extends Vector 
    {
        public final ScopeStackEntry at (int pos)
        {
            return (ScopeStackEntry) elementAt (pos);
        }
        public final void push_back (ScopeStackEntry e)
        {
            addElement (new ScopeStackEntry (e));
        }
    }

    /**
     * Looks for an anchor among dimensions whose sparsity equals sparseOnly, skipping attribute
     * dimensions and, when errorIfNotFound is false, dimensions the current scope already
     * restricts. With rangeOnly false, the first dimension whose entry is single wins at once.
     * With rangeOnly true, non-single entries that can be expanded compete, and the one with the
     * fewest members wins. anchorDim stays -1 when nothing qualifies.
     */
    public void FindSpecificAnchorDimension (boolean rangeOnly, boolean sparseOnly, SliceSpec proposedScope, 
            int [] anchorDim, StringVector anchorMembers, boolean errorIfNotFound) 
    throws Exception
    {
        int i;
        StringVector tempMembers = new StringVector ();
        anchorDim [0] = -1;
        anchorMembers.clear ();

        for (i = 0; i < proposedScope.size (); ++i)
        {
            // the attributes cannot serve as anchors, naturally
            if (m_outline.IsAttrCalcOrAttrDim (i))
                continue;
            // Dimensions already restricted by the scope are considered only when errorIfNotFound
            // is true.
            if (!errorIfNotFound && m_currentScope.at (i).m_predicat != DimEntry.everything)
                continue;
            // Check for non conformance in desired sparsity !!!!
            if (sparseOnly != m_outline.isSparse (i))
                continue;
            // Check for predicate match !!!!
            if (rangeOnly == 
                (proposedScope.at (i).m_predicat == DimEntry.single))
                continue;
            // Specific method
            if (!rangeOnly)
            {
                anchorDim [0] = i;
                anchorMembers.push_back (proposedScope.at (i).m_memberName);
                return;
            }
            if (proposedScope.at (i).CanBeExpanded ())
            {   
                if (proposedScope.at (i).ExpandMembers (tempMembers, i, m_outline))
                {
                    // Strictly fewer members replaces the current choice, so ties keep the earlier
                    // dimension. Example: expansions of 12, 4 and 4 members pick the second one.
                    if (anchorDim [0] < 0 || tempMembers.size () < anchorMembers.size ())
                    {
                        anchorMembers.operatorAssign (tempMembers);
                        anchorDim [0] = i;
                    }
                }
            }
        }
    }

    /**
     * Resets flags, output and log, parses the script and loads the tree only if parsing succeeded
     * and no error was reported. A ParseException is logged and only sets m_errors; then SG108 is
     * reported with no line and the method returns without loading.
     */
    public void ParseLoad (String script) throws Exception
    {
        m_emptyMemberSet = false;
        m_prepass = false;
        m_errors = false;
        m_firstErrorLineNumber = -1;
        // Create a new script
        m_CSLText = new StringBuffer ();
        m_errorLog = "";
        // Parse
        
        Sal1m parser = new Sal1m (new StringReader (script));
        SimpleNode sn = null; //a Node of the tree;
        try 
        {
            sn = parser.Input (); 
            sn.PreProcessTree (null);
            ProcessTreeForErrors (sn);
        }
        catch (ParseException pe) 
        {
            m_errors = true;
            String msg = pe.getLocalizedMessage();
        	logger.warning("CORE303", new String[] { msg });
        	logger.logStackTrace(pe);
        }
        if (m_errors)
        {
            ReportError (-1, "SG108", "");
            return;
        }
        // The parser's root wraps the tree; its first child is the node LoadParsingTree checks.
        LoadParsingTree (sn.FirstChild ());
    }

    /**
     * Currently does nothing.
     */
    public void ProcessRTP ()
    {
        
    }

    private void PreProcessTree (SimpleNode root)
    {
        for (int i = 0; i < root.nChilds (); ++i)
            ProcessTreeForErrors (root.Child (i));
    }

    /**
     * GenScript runs whether or not ParseLoad found errors, so callers read m_errors and
     * m_errorLog after this returns.
     */
    public void ParseLoadGenerate (String script) throws Exception
    {
        ParseLoad (script);
        GenScript ();
    }

    /**
     * Visits every node depth first.
     */
    public void ProcessTreeForErrors (SimpleNode root)
    {
        for (int i = 0; i < root.nChilds (); ++i)
            ProcessTreeForErrors (root.Child (i));
    }
    
    /**
     * A member name (node 53) becomes a single entry, or singlertp or multiplertp when it is a
     * static or dynamic parameter reference, with brackets stripped. A function call (node 55)
     * collects its arguments as strings and hands them to DimEntry.SetFromFunction. A dynamic
     * parameter as a function argument drops the statement; a failed SetFromFunction or a
     * resulting currmbrrange entry is only reported.
     */
    public void LoadSimpleOutlineMember (SimpleNode node, DimEntry dimEntry, int [] dimNum) throws Exception, Finita
    {
        validate (node != null);
        validate (node.Node ().esal1NonTerminal () == 52);
        SimpleNode sn = node.FirstChild ();
        validate (sn != null);
        
        StringVector funParams = new StringVector ();
        boolean [] isParam = new boolean [1];
        boolean [] isDynParam = new boolean [1];
        switch (sn.Node ().esal1NonTerminal ())
        {
        case 53:
            {
                StringBuffer dummy = new StringBuffer (dimEntry.m_memberName);
                LoadOutlineMemberName (sn, dummy, dimNum, isParam, isDynParam);
                dimEntry.m_memberName = dummy.toString ();
                if (isParam [0])
                {
                    if (isDynParam [0])
                        dimEntry.m_predicat = DimEntry.multiplertp;
                    else
                        dimEntry.m_predicat = DimEntry.singlertp;
                    dimEntry.m_memberName = Parameters.RemoveBrackets (dimEntry.m_memberName);
                }
                else
                {
                    dimEntry.m_predicat = DimEntry.single;
                }
            }
            break;
        case 55:
            {
                SimpleNode childSN = sn.FirstChild ();
                validate (childSN != null);
                String functionName = childSN.Node ().wsToken ();
                int temporalLine = childSN.Node ().nLine ();
                // Read on
                childSN = childSN.NextBrother ();   // skip '('  
                validate (childSN != null);
                // Children after the parenthesis alternate argument and separator. The body loads
                // an argument and then steps onto the separator after it, so the loop's step lands
                // on the next argument. Example: F ( a , b ) visits a, steps to the comma, visits
                // b, steps to the closing parenthesis, then the loop ends.
                for (childSN = childSN.NextBrother ();  // skip Function(args)
                    childSN != null;        // while(',' || whatever)
                    childSN = childSN.NextBrother ())
                {
                    // Now, we are at an odd position
                    StringBuffer member = new StringBuffer ();
                    switch (childSN.Node ().esal1NonTerminal ())
                    {
                    case 53:
                    case 54:
                    {
                        LoadOutlineMemberName (childSN, member, dimNum, isParam, isDynParam);
                        if (isParam [0] && isDynParam [0]) 
                        {
                            ReportError (childSN.Node ().nLine (), Messages.ResourceString ("SG149"), member.toString ());
                            Finita ();
                        }
                    }   
                    break;  // break out from switch of NonTerminal()
                    case 56:
                    {
                        member.setLength (0);
                        member.append (LoadNumeric (childSN));
                    }
                    break;
                    case 57:
                    {
                        // Uses the first child, or that child's first child when it is a
                        // nonterminal, and requires a terminal there; its token is the argument
                        // text.
                        SimpleNode tnt = childSN.FirstChild ();
                        if (tnt.Node ().getSymbolType () == Sal1mSymbolType.Esal1SymbolTypeNonTerminal)
                            tnt = tnt.FirstChild ();
                        validate (tnt.Node ().getSymbolType () == Sal1mSymbolType.Esal1SymbolTypeTerminal);
                        member.setLength (0);
                        member.append (tnt.Node ().wsToken ());
                    }
                    break;
                    default:
                        validate (false);
                        break;
                    }
                    // Arguments are kept in source order as plain strings; numeric ones keep their
                    // text as written.
                    funParams.push_back (member.toString ());
                    // skip the COMMA, if it is there
                    childSN = childSN.NextBrother ();
                    validate (childSN != null);
                }
                // Now, funParams is a string vector of its parameters
                if (! dimEntry.SetFromFunction (functionName, funParams, dimNum, m_outline))
                     ReportError (temporalLine, Messages.ResourceString ("SG116"), functionName);
                if (dimEntry.m_predicat == DimEntry.currmbrrange)
                    ReportError (temporalLine, Messages.ResourceString ("SG116"), functionName);
            }
            break;
        default:
            validate (false);
            break;
        }
    }

    /**
     * Node 54 is read as a dimension name and node 53 as a member name. A STRING token is
     * unquoted, a parameter reference is kept with brackets while its bare name goes to paramName,
     * and an identifier is kept as written. dimNum then comes from the parameter's Dimension, from
     * the dimension name, or from the outline's member lookup.
     */
    public void LoadOutlineMemberName (SimpleNode node, StringBuffer memberName, int [] dimNum, boolean [] isParam, boolean [] isDynParam) throws Exception
    {
        isParam [0] = false;
        isDynParam [0] = false;
        validate (node != null);
        boolean isDimensionName;
        if (node.Node ().esal1NonTerminal () == 54)
            isDimensionName = true;
        else
        {
            validate (node.Node ().esal1NonTerminal () == 53);
            isDimensionName = false;
        }

        String paramName = new String ();
        SimpleNode sn = node.FirstChild ();
        switch (sn.Node ().esal1Terminal ())
        {
        case Sal1mConstants.STRING:
            memberName.setLength (0);
            memberName.append (Inline.RemoveQuotes (sn.Node ().wsToken ()));
            break;
        case Sal1mConstants.REFERENCE_TO_PARAMETER:
            memberName.setLength (0);
            memberName.append (sn.Node ().wsToken ());
            paramName = Parameters.RemoveBrackets (memberName.toString ());
            isParam [0] = true;
            break;
        case Sal1mConstants.IDENTIFIER:
            memberName.setLength (0);
            memberName.append (sn.Node ().wsToken ());
            break;
        default:
            validate (false);
            break;
        }

        // A parameter may not stand for a dimension name, must be declared, and must have Type 1
        // (dynamic) or 2 (static); each failure reports and drops the statement.
        if (isParam [0])
        {
            if (isDimensionName)
            {
                ReportError (sn.Node ().nLine (), Messages.ResourceString ("SG150"), paramName);
                Finita ();
            }
            Parameter parameter = m_parameters.FindParameter (paramName);
            if (parameter == null)
            {
                ReportError (sn.Node ().nLine (), Messages.ResourceString ("SG151"), paramName);
                Finita ();
            }
            switch (parameter.Type)
            {
            case 1:
                isDynParam [0] = true;
                break;
            case 2:
                isDynParam [0] = false;
                break;
            default:
                ReportError (sn.Node ().nLine (), Messages.ResourceString ("SG152"), paramName);
                Finita ();
                break;
            }
            // The parameter's dimension comes from its OF clause; without one, Dimension is
            // whatever the Parameter started with.
            String dimensionName = parameter.Dimension;
            dimNum [0] = m_outline.DimensionNumber (dimensionName);
            if (dimNum [0] < 0)
                ReportError (sn.Node ().nLine (), Messages.ResourceString ("SG153"), paramName);
        }
        else if (isDimensionName)
        {
            dimNum [0] = m_outline.DimensionNumber (memberName.toString ());
            if (dimNum [0] < 0)
                ReportError (sn.Node ().nLine (), Messages.ResourceString ("SG124"), memberName.toString ());
        }
        else
        {
            // A plain member name resolves to the dimension that holds it; a negative result means
            // the outline does not know the member.
            dimNum [0] = GetDimNum (memberName.toString ());
            if (dimNum [0] < 0)
                ReportError (sn.Node ().nLine (), Messages.ResourceString ("SG115"), memberName.toString ());
        }
        // One exit check for all branches: a negative dimension ends the statement through Finita
        // after the branch has reported it.
        if (dimNum [0] < 0)
            Finita ();
    }

    /**
     * Collects plain member names from member list node 49. Each item must nest exactly 50, 51,
     * 52, 53 down to the name token, so a NOT, a function or a compound expression fails validate.
     * Identifiers are kept as written and strings unquoted; nested lists append in order and
     * children with TNT 47 are skipped.
     */
    public static void LoadMemberList (SimpleNode node, StringVector members) throws Exception
    {
        validate (node != null);
        validate (node.Node ().esal1NonTerminal () == 49);

        SimpleNode sn = node.FirstChild ();
        String temp = new String ();
        for (; sn != null; sn = sn.NextBrother ())
        {
            switch (sn.Node ().esal1TNT ())
            {
            case 47:
                break;
            case 49:
                LoadMemberList (sn, members);
                break;
            case 50:
                {
                    validate (sn.FirstChild ().Node ().esal1NonTerminal () == 51);
                    validate (sn.FirstChild ().FirstChild ().Node ().esal1NonTerminal () == 52);
                    validate (sn.FirstChild ().FirstChild ().FirstChild ().Node ().esal1NonTerminal () 
                        == 53);

                    SimpleNode sn_ ;
                    sn_ = sn.FirstChild ().FirstChild ().FirstChild ().FirstChild ();
                    switch (sn_.Node ().esal1Terminal ())
                    {
                    case Sal1mConstants.IDENTIFIER:
                        temp = sn_.Node ().wsToken ();
                        break;
                    case Sal1mConstants.STRING:
                        temp = Inline.RemoveQuotes (sn_.Node ().wsToken ());
                        break;
                    default:
                        validate (false);
                        break;
                    }
                    members.push_back (temp);
                }
                break;
            default:
                validate (false);
                break;
            }
        }
    }

    /**
     * An optional leading plus or minus becomes the preceding operator handed to the first
     * operand, plus by default; for -x the operand x gets minus. Exactly one body node must follow
     * the optional sign.
     */
    public void LoadExpression (SimpleNode node, Expression expression) throws Exception
    {
        validate (node != null);
        validate (node.Node ().esal1NonTerminal () == 59);

        SimpleNode sn = node.FirstChild ();
        int precedingOperator = Operand.plus;
        // Optional leading sign
        if (sn.Node ().getSymbolType () == Sal1mSymbolType.Esal1SymbolTypeTerminal)
        {
            switch (sn.Node ().esal1Terminal ())
            {
            case Sal1mConstants.PLUS:
                precedingOperator = Operand.plus;
                break;
            case Sal1mConstants.MINUS:
                precedingOperator = Operand.minus;
                break;
            default:
                validate (false);
                break;
            }
            sn = sn.NextBrother ();
        }
        LoadTernaryOrSecondary (sn, expression, precedingOperator);
        validate (! sn.HasNextBrother ());
    }

    /**
     * Maps the first child's keyword onto Operand's skip codes; any other keyword fails validate.
     */
    public int LoadSkipSpecification (SimpleNode node) throws Exception
    {
        int skipOption = 0;
        validate (node != null);
        validate (node.Node ().esal1NonTerminal () == 66);

        switch (node.FirstChild ().Node ().eKeyword ())
        {
        case Sal1mConstants.KW_SKIPNONE:
            skipOption = Operand.skipnone;
            break;
        case Sal1mConstants.KW_SKIPMISSING:
            skipOption = Operand.skipmissing;
            break;
        case Sal1mConstants.KW_SKIPZERO:
            skipOption = Operand.skipzero;
            break;
        case Sal1mConstants.KW_SKIPBOTH:
            skipOption = Operand.skipboth;
            break;
        default:
            validate (false);
            break;
        }
        return skipOption;
    }

    /**
     * Dispatches on the token class of the function name in child 0. Arguments sit at even child
     * positions 2, 4 and 6 with delimiters between them, and each branch fills operand through the
     * matching Operand setter, passing the outline, this generator and the function's line number.
     */
    public void LoadArithmeticFunctionCall (SimpleNode node, Operand operand) throws Exception
    {
        validate (node != null);
        validate (node.Node ().esal1NonTerminal () == 65);

        Operand tempOp = new Operand(m_numDim);
        Operand tempOp2 = new Operand(m_numDim);
        String dummyString = new String ();
        switch (node.FirstChild ().Node ().esal1Terminal ())  // what function
        {
        case Sal1mConstants.RFN_A_AE:
            operand.m_type = Operand.functionType;
            operand.m_functionName = node.FirstChild ().Node ().wsToken ();
            // The expression inside
            LoadExpression (node.Child (2), operand.m_expression);
            break;
        case Sal1mConstants.RFN_A_AEOI:
            operand.m_type = Operand.functionType;
            operand.m_functionName = node.FirstChild ().Node ().wsToken ();
            // The expression inside
            LoadExpression (node.Child (2), operand.m_expression);
            // With six or more children a numeric argument at child 4 is stored with ", " in
            // front: a 2 in the source becomes ", 2".
            if (node.nChilds () >= 6) // optional extra numeric argument
            {
                operand.m_extraParam = LoadNumeric (node.Child (4));
                operand.m_extraParam = ", " + operand.m_extraParam;
            }
            break;
        case Sal1mConstants.RFN_S_SE:
            {
                tempOp.m_functionName = node.FirstChild ().Node ().wsToken ();
                StringBuffer dummy = new StringBuffer (tempOp.m_varName);
                LoadSliceExpression (node.Child (2), tempOp.m_slice, dummy, null);
                tempOp.m_varName = dummy.toString ();
                operand.SetSEFunction (tempOp.m_functionName, tempOp.m_slice, m_outline, this,
                        node.FirstChild ().Node ().nLine ());
            }
            break;
        case Sal1mConstants.RFN_S_SESE:
            {
                tempOp.m_type = Operand.sliceType;
                StringBuffer dummy = new StringBuffer (tempOp.m_varName);
                LoadSliceExpression (node.Child (2), tempOp.m_slice, dummy, null);
                tempOp.m_varName = dummy.toString ();
    
                tempOp2.m_type = Operand.sliceType;
                dummy = new StringBuffer (tempOp2.m_varName);
                LoadSliceExpression (node.Child (4), tempOp2.m_slice, dummy, null);
                tempOp2.m_varName = dummy.toString ();
    
                // The reserved function id chooses the setter; 41 and 42, and 43 and 44, are the
                // same call with the flag false and true.
                switch (node.FirstChild ().Node ().eReservedFunctionName())
                {
                case 41:
                    operand.SetEvenlySplitToSelected (tempOp.m_slice, tempOp2.m_slice, false, 
                        m_outline, this, node.FirstChild ().Node ().nLine ());
                    break;
                case 42:
                    operand.SetEvenlySplitToSelected (tempOp.m_slice, tempOp2.m_slice, true, 
                            m_outline, this, node.FirstChild ().Node ().nLine ());
                    break;
                case 43:
                    operand.SetEvenlySplitToChildren (tempOp.m_slice, tempOp2.m_slice, false, 
                            m_outline, this, node.FirstChild ().Node ().nLine ());
                    break;
                case 44:
                    operand.SetEvenlySplitToChildren (tempOp.m_slice, tempOp2.m_slice, true, 
                            m_outline, this, node.FirstChild ().Node ().nLine ());
                    break;
                case 40:
                    operand.SetPercentToTotal (tempOp.m_slice, tempOp2.m_slice, 
                            m_outline, this, node.FirstChild ().Node ().nLine ());
                    break;
                case 39:
                    operand.SetPercentToMember (tempOp.m_slice, tempOp2.m_slice, 
                            m_outline, this, node.FirstChild ().Node ().nLine ());
                    break;
                case 38:
                    operand.SetPercentToParents (tempOp.m_slice, tempOp2.m_slice, 
                            m_outline, this, node.FirstChild ().Node ().nLine ());
                    break;
                default:
                    validate (false);
                    break;
                }
            }
            break;
        case Sal1mConstants.RFN_S_SEOSE:
        case Sal1mConstants.RFN_S_SEFOSE:
        case Sal1mConstants.RFN_S_SkSnrSE:
        case Sal1mConstants.RFN_S_SESnrOSE:
        case Sal1mConstants.RFN_S_SESnrFOSE:
        case Sal1mConstants.RFN_S_SESnrSnrOSE:
        case Sal1mConstants.RFN_S_SESnrSnrSnrOSE:
            // The table-style functions get the whole call node and read their own arguments from
            // it.
            operand.SetTableFunction (node.FirstChild ().Node ().wsToken (), node, m_outline, this,
                    node.FirstChild ().Node ().nLine ());
            break;
        case Sal1mConstants.RFN_S_SEISE:
            {
                tempOp.m_type = Operand.sliceType;
                StringBuffer dummy = new StringBuffer (tempOp.m_varName);
                LoadSliceExpression (node.Child (2), tempOp.m_slice, dummy, null);
                tempOp.m_varName = dummy.toString ();

                String numericParam = LoadNumeric (node.Child (4));

                tempOp2.m_type = Operand.sliceType;
                dummy = new StringBuffer (tempOp2.m_varName);
                LoadSliceExpression (node.Child (6), tempOp2.m_slice, dummy, null);
                tempOp2.m_varName = dummy.toString ();

                // Only reserved id 57 is accepted for this argument shape; the numeric argument is
                // passed on as text.
                switch (node.FirstChild ().Node ().eReservedFunctionName ())
                {
                case 57:
                    operand.SetPercentToAncestors (tempOp.m_slice, numericParam, tempOp2.m_slice, m_outline, this,
                            node.FirstChild ().Node ().nLine ());
                    break;
                default:
                    validate (false);
                    break;
                }
            }
            break;
            case Sal1mConstants.RFN_S_SSL:
                SimpleNode childSN = node.Child(2);
                validate(childSN != null);
                validate(childSN.Node().esal1Terminal() == Sal1mConstants.STRING);
                String outlineName = Inline.RemoveQuotes(childSN.Node().wsToken());

                StringVector memberList = new StringVector();
                childSN = node.Child(4);
                validate(childSN != null);
                validate(childSN.Node().esal1NonTerminal() == 48);
                // Two children means an empty member list; memberList stays empty and
                // SetXREFFunction is still called.
                if (childSN.nChilds() != 2)	// not an empty member list
                {
                    SimpleNode memberListNode = childSN.Child(1);
                    validate(memberListNode != null);
                    validate(memberListNode.Node().esal1NonTerminal() == 49);
                    LoadMemberList(memberListNode, memberList);
                }
                operand.SetXREFFunction(outlineName, memberList, m_outline, this, node.FirstChild().Node().nLine());
                break;
            case Sal1mConstants.RFN_A_OMOM:
                {
                    StringBuffer startMember = new StringBuffer ();
                    StringBuffer endMember = new StringBuffer (); 
                    tempOp.m_functionName = node.FirstChild ().Node ().wsToken ();

                    int [] tempDim = new int [1];
                    tempDim [0] = 0;
                    int [] memDim = new int [1];
                    memDim [0] = 0;
                    boolean [] parameter = new boolean [1];
                    boolean [] dynamic = new boolean [1];
                    LoadOutlineMemberName (node.Child (2), startMember, tempDim, parameter, dynamic);
                    // A dynamic parameter is reported with SG149, but unlike in
                    // LoadSimpleOutlineMember the call is still built; a missing or non-dynamic
                    // parameter passes silently here.
                    if (parameter [0])
                    {
                        if (dynamic [0])
                            ReportError (node.FirstChild ().Node ().nLine (),
                                    Messages.ResourceString ("SG149"), startMember.toString ());
                    }
                    LoadOutlineMemberName (node.Child (4), endMember, memDim, parameter, dynamic);
                    if (parameter [0])
                    {
                        if (dynamic [0])
                            ReportError (node.FirstChild ().Node ().nLine (),
                                    Messages.ResourceString ("SG149"), endMember.toString ());
                    }
                    operand.SetOMOMFunction (tempOp.m_functionName, startMember.toString (), endMember.toString (), 
                            m_outline, this, node.FirstChild ().Node ().nLine ());
                }
                break;
            case Sal1mConstants.RFN_A_SkSE:
                {
                    tempOp.m_functionName = node.FirstChild ().Node ().wsToken ();
                    int skipOption = 0;
                    skipOption = LoadSkipSpecification (node.Child (2));
                    StringBuffer dummy = new StringBuffer (tempOp.m_varName);
                    LoadSliceExpression (node.Child (4), tempOp.m_slice, dummy, null);
                    tempOp.m_varName = dummy.toString ();
                    
                    // Transform to Operand
                    operand.SetSkSEFunction (tempOp.m_functionName, skipOption, 
                            tempOp.m_slice, m_outline, this, node.FirstChild ().Node ().nLine ());
                    break;
                }
            case Sal1mConstants.RFN_A_aDN:
                {
                    tempOp.m_functionName = node.FirstChild ().Node ().wsToken ();
                    String attrMember = new String ();
                    int [] attrDim = new int [1];
                    attrDim [0] = 0;
                    boolean [] param = new boolean [1];
                    boolean [] dyn = new boolean [1];
                    StringBuffer dummy = new StringBuffer (attrMember);
                    LoadOutlineMemberName (node.Child (2), dummy, attrDim, param, dyn);
                    attrMember = dummy.toString ();
                    // Dynamic parameters are not allowed
                    if (dyn [0])
                        ReportError (node.FirstChild ().Node ().nLine (), Messages.ResourceString ("SG149"), attrMember);

                    // attrDim was set by LoadOutlineMemberName; SG167 is reported when that
                    // dimension is not an attribute one, and the call is still built.
                    if (!m_outline.IsAttrCalcOrAttrDim (attrDim[0]))
                        ReportError (node.FirstChild ().Node ().nLine (), Messages.ResourceString ("SG167"), attrMember);

                    // Push it
                    operand.SetADNFunction (tempOp.m_functionName, attrMember, m_outline, 
                            this, node.FirstChild ().Node ().nLine ());
                    break;
                }

            default:
                validate (false);
                break;
        }
    }

    /**
     * Delegates to the outline; callers treat a negative result as an unknown member.
     */
    public int GetDimNum (String memberName)
    {
        return m_outline.GetDimNumOfMember (memberName);
    }
    
    /**
     * Processes m_mainBody with this generator, combines the queued statement list, then puts one
     * VAR line in front naming every declared plain variable in declaration order followed by
     * prefix1 through prefixN. Example: variables x and y with m_varsToDeclare 2 give VAR x, y,
     * _HAMPrfx1, _HAMPrfx2; when there are none, no VAR line is added.
     */
    public void GenScript () throws Exception
    {
        m_emptyMemberSet = false;
        m_prepass = false;
        
        // always
        m_currentScope.ChangeEmptyToEverything ();

        m_mainBody.Process (this);

        // Runs only after the whole body has been processed, so every statement queued through
        // AddStatementToList is present.
        m_statementList.Combine (this);

        StringBuffer temp = new StringBuffer ();
        int i;
        
        // Declarations
        for (i = 0; i < m_variables.size (); ++i)
        {
            if (m_variables.at (i).m_varType == VarDef.variable)
            {
                if (temp.length () > 0)
                    temp.append (", ");
                temp.append (m_variables.at (i).m_name);
            }
        }

        for (i = 1; i <= m_varsToDeclare; ++i)
        {
            if (temp.length () > 0)
                temp.append (", ");
            temp.append (variable_prefix);
            temp.append (Inline.IntToStr (i));
        }
        // The declaration goes in front of everything printed so far, including error comments,
        // because a new buffer is built and the old text appended to it.
        if (temp.length () > 0)
        {
            //The delaration statement must be added at the begining.
            StringBuffer temp2 = new StringBuffer ();
            temp2.append ("VAR ");
            temp2.append (temp.toString ());
            temp2.append (";");
            temp2.append (NEW_LINE);
            temp2.append (m_CSLText);
            
            m_CSLText = temp2;
        }
    }

	/**
	 * Checked exception with no message, thrown by Finita() to abandon the current statement.
	 */
	public static class Finita extends Exception 
	{
	} 
}
