/* Stand-in for the OLAP server's Java API (com.essbase.api): a small in-process replacement for this project's tests and runs. */
package com.essbase.api.metadata;

import com.essbase.api.base.EssException;
import com.essbase.api.base.EssIterator;
import com.essbase.api.base.IEssIterator;
import com.essbase.api.datasource.EssCube;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Member queries over one cube's outline; the expression language is described in
 * IEssMemberSelection.
 */
public class EssMemberSelection implements IEssMemberSelection {
    private static final String FUNCTIONS = " @LIST @REMOVE @SHARE @LEVMBRS @GENMBRS @RELATIVE @CHILDREN @ICHILDREN"
            + " @DESCENDANTS @IDESCENDANTS @ANCESTORS @IANCESTORS @ALLANCESTORS @IALLANCESTORS @SIBLINGS @ISIBLINGS"
            + " @LSIBLINGS @ILSIBLINGS @RSIBLINGS @IRSIBLINGS @PARENT @IPARENT ";
    private final EssCube cube;
    private Vector result = new Vector();
    private boolean closed;
    /** The expression being read, and the read position. */
    private String text;
    private int pos;

    public EssMemberSelection(EssCube cube) {
        this.cube = cube;
    }

    private void checkOpen() throws EssException {
        if (closed)
            throw new EssException("Member selection is closed");
    }

    /**
     * The field selection argument is ignored in this stub, so every member comes back whole; in
     * the real API it chooses which member properties the query fetches.
     */
    public void executeQuery(String fields, String expression) throws EssException {
        checkOpen();
        result = evaluate(expression);
    }

    /**
     * This stub handles only operation codes 1 and 11 and throws on every other code, and it
     * ignores option, dimension and filter; the real API has further query types and uses those
     * arguments to shape the result.
     */
    public void executeQuery(String member, int operation, int option, String dimension, String condition,
            String filter) throws EssException {
        checkOpen();
        if (operation == 1) {
            if (member == null || member.length() == 0)
                result = new Vector(cube.getDimensionList());
            else
                result = new Vector(lookup(member, true).getChildren());
        } else if (operation == 11) {
            EssMember m = condition == null ? null : EssMember.find(cube, unquote(condition.trim()));
            result = m != null ? single(m) : evaluate(condition);
        } else
            throw new EssException("Query operation " + operation + " is not supported");
    }

    public void executeQuery(String member, int operation, int option, String dimension, String condition,
            String filter, int start, int count) throws EssException {
        executeQuery(member, operation, option, dimension, condition, filter);
        int from = Math.max(0, Math.min(start, result.size()));
        int to = count < 0 ? result.size() : Math.min(result.size(), from + count);
        result = new Vector(result.subList(from, to));
    }

    public IEssIterator getMembers() throws EssException {
        checkOpen();
        return new EssIterator(result);
    }

    public void close() {
        closed = true;
    }

    public boolean isCaseSensitive() {
        return cube.isCaseSensitive();
    }

    public String getOutlineType() {
        return cube.getOutlineType();
    }

    public IEssIterator getDimensionGenerations(String dimension) throws EssException {
        EssMember d = (EssMember) cube.getDimension(dimension);
        Vector tree = new Vector();
        d.addTree(tree);
        int max = 1;
        for (Iterator it = tree.iterator(); it.hasNext();)
            max = Math.max(max, ((EssMember) it.next()).getGenerationNumber());
        Vector names = new Vector();
        for (int g = 1; g <= max; g++)
            names.add(new EssGenOrLevel(d.getGenerationName(g)));
        return new EssIterator(names);
    }

    public IEssIterator getDimensionLevels(String dimension) throws EssException {
        EssMember d = (EssMember) cube.getDimension(dimension);
        Vector names = new Vector();
        for (int l = 0; l <= d.getLevelNumber(); l++)
            names.add(new EssGenOrLevel(d.getLevelName(l)));
        return new EssIterator(names);
    }

    // ---- expression evaluation

    private Vector evaluate(String expression) throws EssException {
        if (expression == null)
            throw new EssException("No query expression given");
        text = expression;
        pos = 0;
        Vector r = list();
        space();
        if (pos < text.length())
            throw error("unexpected text");
        return r;
    }

    /** term {, term} */
    private Vector list() throws EssException {
        Vector r = or();
        while (accept(','))
            r = union(r, or());
        return r;
    }

    /** term {OR term} */
    private Vector or() throws EssException {
        Vector r = and();
        while (keyword("OR"))
            r = union(r, and());
        return r;
    }

    /** term {AND [NOT] term} */
    private Vector and() throws EssException {
        Vector r = primary();
        while (keyword("AND")) {
            if (keyword("NOT"))
                r = remove(r, primary());
            else
                r = intersect(r, primary());
        }
        return r;
    }

    private Vector primary() throws EssException {
        space();
        if (accept('(')) {
            if (accept(')'))
                return new Vector();
            Vector r = list();
            expect(')');
            return r;
        }
        if (pos < text.length() && text.charAt(pos) == '@')
            return function();
        if (pos < text.length() && text.charAt(pos) == '"')
            return single(lookup(name(), false));
        return single(lookup(name(), true));
    }

    private Vector function() throws EssException {
        int start = pos++;
        while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '_'))
            pos++;
        String fn = text.substring(start, pos).toUpperCase();
        if (FUNCTIONS.indexOf(" " + fn + " ") < 0)
            throw error("function " + fn + " is not supported");
        expect('(');
        Vector r = new Vector();
        if (fn.equals("@LEVMBRS") || fn.equals("@GENMBRS") || fn.equals("@RELATIVE")) {
            Vector of = or();
            expect(',');
            String number = name();
            int n;
            try {
                n = Integer.parseInt(number);
            } catch (NumberFormatException e) {
                throw error("number expected, not " + number);
            }
            expect(')');
            for (Iterator it = of.iterator(); it.hasNext();) {
                EssMember m = (EssMember) it.next();
                Vector tree = new Vector();
                (fn.equals("@RELATIVE") ? m : m.getDimension()).addTree(tree);
                for (Iterator t = tree.iterator(); t.hasNext();) {
                    EssMember x = (EssMember) t.next();
                    boolean byGeneration = fn.equals("@GENMBRS") || (fn.equals("@RELATIVE") && n > 0);
                    if (byGeneration ? x.getGenerationNumber() == n : x.getLevelNumber() == Math.abs(n))
                        r = union(r, single(x));
                }
            }
            return r;
        }
        Vector args = new Vector();
        if (!accept(')')) {
            do
                args.add(or());
            while (accept(','));
            expect(')');
        }
        if (fn.equals("@LIST")) {
            for (Iterator it = args.iterator(); it.hasNext();)
                r = union(r, (Vector) it.next());
            return r;
        }
        if (fn.equals("@REMOVE")) {
            if (args.size() != 2)
                throw error(fn + " takes two arguments");
            return remove((Vector) args.get(0), (Vector) args.get(1));
        }
        if (fn.equals("@SHARE")) {
            Vector of = new Vector();
            for (Iterator it = args.iterator(); it.hasNext();)
                of = union(of, (Vector) it.next());
            for (Iterator it = cube.getOutlineMembers().iterator(); it.hasNext();) {
                EssMember x = (EssMember) it.next();
                if (x.isShared() && contains(of, x))
                    r.add(x);
            }
            return r;
        }
        if (args.size() != 1)
            throw error(fn + " takes one argument");
        for (Iterator it = ((Vector) args.get(0)).iterator(); it.hasNext();)
            r = union(r, related(fn, (EssMember) it.next()));
        return r;
    }

    /** The members that a one-member function gives. */
    private Vector related(String fn, EssMember m) {
        Vector r = new Vector();
        boolean inclusive = fn.startsWith("@I");
        String base = inclusive ? "@" + fn.substring(2) : fn;
        if (inclusive && !base.endsWith("SIBLINGS"))
            r.add(m);
        if (base.equals("@CHILDREN"))
            r.addAll(m.getChildren());
        else if (base.equals("@DESCENDANTS")) {
            for (Iterator it = m.getChildren().iterator(); it.hasNext();)
                ((EssMember) it.next()).addTree(r);
        } else if (base.equals("@PARENT")) {
            if (m.getParent() != null)
                r.add(m.getParent());
        } else if (base.equals("@ANCESTORS"))
            addAncestors(r, m);
        else if (base.equals("@ALLANCESTORS")) {
            for (Iterator it = cube.getOutlineMembers().iterator(); it.hasNext();) {
                EssMember x = (EssMember) it.next();
                if (x.isNamed(m.getName()))
                    addAncestors(r, x);
            }
        } else {
            List siblings = m.getParent() == null ? single(m) : m.getParent().getChildren();
            int at = siblings.indexOf(m);
            for (int i = 0; i < siblings.size(); i++)
                if ((i != at || inclusive) && (!base.equals("@LSIBLINGS") || i <= at) && (!base.equals("@RSIBLINGS") || i >= at))
                    r.add(siblings.get(i));
        }
        return r;
    }

    private static void addAncestors(List r, EssMember m) {
        for (EssMember p = m.getParent(); p != null; p = p.getParent())
            r.add(p);
    }

    /**
     * The member named by a token: a quoted or bare name or alias, or (bare only) &amp;variable,
     * whose value names the member.
     */
    private EssMember lookup(String token, boolean bare) throws EssException {
        String name = unquote(token);
        if (bare && name.startsWith("&")) {
            String value = null;
            String[][] vars = cube.getSubstitutionVariables();
            for (int i = 0; i < vars.length; i++)
                if (vars[i][0].equalsIgnoreCase(name.substring(1)))
                    value = vars[i][1];
            if (value == null)
                throw new EssException("Substitution variable " + name + " is not defined for cube " + cube.getName());
            name = unquote(value.trim());
        }
        EssMember m = EssMember.find(cube, name);
        if (m == null)
            throw new EssException("Member " + token + " does not exist in cube " + cube.getName());
        return m;
    }

    private static String unquote(String s) {
        return s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"") ? s.substring(1, s.length() - 1) : s;
    }

    // ---- result sets: each member name once, in order found

    private static Vector single(EssMember m) {
        Vector v = new Vector();
        v.add(m);
        return v;
    }

    private static boolean contains(List v, EssMember m) {
        for (Iterator it = v.iterator(); it.hasNext();)
            if (((EssMember) it.next()).isNamed(m.getName()))
                return true;
        return false;
    }

    private static Vector union(Vector a, Vector b) {
        Vector r = new Vector();
        for (Iterator it = a.iterator(); it.hasNext();) {
            EssMember m = (EssMember) it.next();
            if (!contains(r, m))
                r.add(m);
        }
        for (Iterator it = b.iterator(); it.hasNext();) {
            EssMember m = (EssMember) it.next();
            if (!contains(r, m))
                r.add(m);
        }
        return r;
    }

    private static Vector intersect(Vector a, Vector b) {
        Vector r = new Vector();
        for (Iterator it = a.iterator(); it.hasNext();) {
            EssMember m = (EssMember) it.next();
            if (contains(b, m) && !contains(r, m))
                r.add(m);
        }
        return r;
    }

    private static Vector remove(Vector a, Vector b) {
        Vector r = new Vector();
        for (Iterator it = a.iterator(); it.hasNext();) {
            EssMember m = (EssMember) it.next();
            if (!contains(b, m))
                r.add(m);
        }
        return r;
    }

    // ---- reading

    private void space() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos)))
            pos++;
    }

    private boolean accept(char c) {
        space();
        if (pos < text.length() && text.charAt(pos) == c) {
            pos++;
            return true;
        }
        return false;
    }

    private void expect(char c) throws EssException {
        if (!accept(c))
            throw error("'" + c + "' expected");
    }

    /** A word such as AND, followed by a space, bracket, quote, function or variable. */
    private boolean keyword(String word) {
        space();
        int end = pos + word.length();
        if (end < text.length() && text.regionMatches(true, pos, word, 0, word.length())
                && (Character.isWhitespace(text.charAt(end)) || "(\"@&".indexOf(text.charAt(end)) >= 0)) {
            pos = end;
            return true;
        }
        return false;
    }

    /** A quoted name (quotes kept) or a bare one, up to a space, comma or bracket. */
    private String name() throws EssException {
        space();
        int start = pos;
        if (accept('"')) {
            int end = text.indexOf('"', pos);
            if (end < 0)
                throw error("quote not closed");
            pos = end + 1;
            return text.substring(start, pos);
        }
        while (pos < text.length() && ",()\"".indexOf(text.charAt(pos)) < 0 && !Character.isWhitespace(text.charAt(pos)))
            pos++;
        if (pos == start)
            throw error("member name expected");
        return text.substring(start, pos);
    }

    private EssException error(String what) {
        return new EssException("Query error at position " + pos + " of " + text + ": " + what);
    }
}
