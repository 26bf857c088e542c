/* Stand-in for the OLAP server's Java API (com.essbase.api): a small in-process replacement for this project's tests and runs. */
package com.essbase.api.metadata;

import com.essbase.api.base.EssException;
import com.essbase.api.datasource.EssCube;
import com.essbase.api.datasource.EssOlapServer;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.w3c.dom.Element;

/**
 * An outline member read from a &lt;dimension&gt; or &lt;member&gt; element of the data file (see
 * EssDomain); a dimension is its tree's top member and also serves as the IEssDimension.
 */
public class EssMember implements IEssMember, IEssDimension {
    private final EssCube cube;
    private final EssMember parent;
    private final Vector children = new Vector();
    private final String name;
    /** Alias table name (upper case) to alias. */
    private final Hashtable aliases = new Hashtable();
    private final EEssConsolidationType consolidation;
    private final EEssShareOption share;
    private final String formula;
    private final String description;
    private final boolean twoPass;
    private final boolean expense;
    private final String timeBalanceSkip;
    /** Dimension attributes. */
    private String storage = "Dense";
    private EEssDimensionTag tag = EEssDimensionTag.NONE;
    private String baseDimension = "";
    private String dataType = "";
    private final Hashtable generationNames = new Hashtable();
    private final Hashtable levelNames = new Hashtable();

    /** Reads the element's own attributes and adds the member to its parent's children. */
    public EssMember(EssCube cube, EssMember parent, Element e) {
        this.cube = cube;
        this.parent = parent;
        name = e.getAttribute("name");
        if (e.hasAttribute("alias"))
            aliases.put("DEFAULT", e.getAttribute("alias"));
        for (Iterator it = EssOlapServer.childElements(e, "alias").iterator(); it.hasNext();) {
            Element a = (Element) it.next();
            aliases.put(a.getAttribute("table").toUpperCase(), a.getAttribute("value"));
        }
        int c = "+-*/%~^".indexOf(e.getAttribute("consolidation"));
        consolidation = EEssConsolidationType.values()[e.getAttribute("consolidation").length() == 1 && c >= 0 ? c : 0];
        share = e.hasAttribute("share") ? EEssShareOption.valueOf(e.getAttribute("share").toUpperCase())
                : EEssShareOption.STORE_DATA;
        formula = e.getAttribute("formula");
        description = e.getAttribute("description");
        twoPass = "true".equalsIgnoreCase(e.getAttribute("twopass"));
        expense = "true".equalsIgnoreCase(e.getAttribute("expense"));
        timeBalanceSkip = e.hasAttribute("tbskip") ? e.getAttribute("tbskip") : "None";
        if (parent == null) {
            if (e.hasAttribute("storage"))
                storage = e.getAttribute("storage").equalsIgnoreCase("Sparse") ? "Sparse" : "Dense";
            if (e.hasAttribute("tag"))
                tag = EEssDimensionTag.valueOf(e.getAttribute("tag").toUpperCase());
            baseDimension = e.getAttribute("base");
            if (tag == EEssDimensionTag.ATTRIBUTE)
                dataType = e.hasAttribute("datatype") ? e.getAttribute("datatype") : "Text";
            for (Iterator it = EssOlapServer.childElements(e, "generation").iterator(); it.hasNext();) {
                Element g = (Element) it.next();
                generationNames.put(Integer.valueOf(g.getAttribute("number")), g.getAttribute("name"));
            }
            for (Iterator it = EssOlapServer.childElements(e, "level").iterator(); it.hasNext();) {
                Element l = (Element) it.next();
                levelNames.put(Integer.valueOf(l.getAttribute("number")), l.getAttribute("name"));
            }
        } else
            parent.children.add(this);
    }

    /**
     * The member named so in the cube (stored instance first, then a shared one), else the member
     * with that alias, else null.
     */
    static EssMember find(EssCube cube, String name) {
        EssMember shared = null;
        for (Iterator it = cube.getOutlineMembers().iterator(); it.hasNext();) {
            EssMember m = (EssMember) it.next();
            if (m.isNamed(name)) {
                if (m.share != EEssShareOption.SHARED_MEMBER)
                    return m;
                if (shared == null)
                    shared = m;
            }
        }
        if (shared != null)
            return shared;
        for (Iterator it = cube.getOutlineMembers().iterator(); it.hasNext();) {
            EssMember m = (EssMember) it.next();
            for (Iterator a = m.aliases.values().iterator(); a.hasNext();)
                if (same((String) a.next(), name, cube.isCaseSensitive()))
                    return m;
        }
        return null;
    }

    static boolean same(String a, String b, boolean caseSensitive) {
        return caseSensitive ? a.equals(b) : a.equalsIgnoreCase(b);
    }

    boolean isNamed(String otherName) {
        return same(name, otherName, cube.isCaseSensitive());
    }

    EssMember getParent() {
        return parent;
    }

    List getChildren() {
        return children;
    }

    boolean isShared() {
        return share == EEssShareOption.SHARED_MEMBER;
    }

    EssMember getDimension() {
        return parent == null ? this : parent.getDimension();
    }

    /** The member and all below it, in outline order. */
    void addTree(List list) {
        list.add(this);
        for (Iterator it = children.iterator(); it.hasNext();)
            ((EssMember) it.next()).addTree(list);
    }

    private int count(boolean storedOnly) {
        Vector tree = new Vector();
        addTree(tree);
        int n = 0;
        for (Iterator it = tree.iterator(); it.hasNext();) {
            EEssShareOption s = ((EssMember) it.next()).share;
            if (!storedOnly || s == EEssShareOption.STORE_DATA || s == EEssShareOption.NEVER_SHARE
                    || s == EEssShareOption.DYNAMIC_CALC_AND_STORE)
                n++;
        }
        return n;
    }

    String getGenerationName(int generation) {
        String n = (String) generationNames.get(Integer.valueOf(generation));
        return n != null ? n : "Gen" + generation;
    }

    String getLevelName(int level) {
        String n = (String) levelNames.get(Integer.valueOf(level));
        return n != null ? n : "Lev" + level;
    }

    /** For attribute dimensions: the dimension they describe. */
    public String getBaseDimension() {
        return baseDimension;
    }

    public String getName() {
        return name;
    }

    public String getDimensionName() {
        return getDimension().name;
    }

    public String getAlias(String aliasTable) {
        String a = (String) aliases.get(aliasTable.toUpperCase());
        if (a == null && isShared()) {
            EssMember stored = find(cube, name);
            if (stored != this)
                a = stored.getAlias(aliasTable);
        }
        return a;
    }

    public int getChildCount() {
        return children.size();
    }

    public boolean isTwoPassCalculationMember() {
        return twoPass;
    }

    public String getDescription() {
        return description;
    }

    public boolean isExpenseMember() {
        return expense;
    }

    public String getFormula() {
        return formula;
    }

    public int getGenerationNumber() {
        return parent == null ? 1 : parent.getGenerationNumber() + 1;
    }

    public int getLevelNumber() {
        int level = 0;
        for (Iterator it = children.iterator(); it.hasNext();)
            level = Math.max(level, ((EssMember) it.next()).getLevelNumber() + 1);
        return level;
    }

    public int getMemberNumber() {
        return cube.getOutlineMembers().indexOf(this) + 1;
    }

    public EEssConsolidationType getConsolidationType() {
        return consolidation;
    }

    public String getTimeBalanceSkipOption() {
        return timeBalanceSkip;
    }

    public EEssShareOption getShareOption() {
        return share;
    }

    public String getStorageType() {
        return storage;
    }

    public EEssDimensionTag getTag() {
        return tag;
    }

    public int getDeclaredSize() {
        return count(false);
    }

    public int getActualSize() {
        return count(true);
    }

    public int getDimensionNumber() throws EssException {
        int n = cube.getDimensionList().indexOf(this);
        if (n < 0)
            throw new EssException(name + " is not a dimension");
        return n + 1;
    }

    public String getAttributeDimensionDataType() {
        return dataType;
    }
}
