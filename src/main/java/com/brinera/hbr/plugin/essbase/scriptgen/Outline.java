/*
 * Builds and caches a view of one database outline for the script generator: dimension metadata, a
 * growing list of member entries, and the results of member queries. Init reads the dimensions,
 * stores them sorted by a processing measure, and seeds the member cache with one entry per
 * dimension. Members are then added on demand by name (LoadMember) or by whole subtree
 * (loadMembersRecurse), and the entry's position in m_memberCache becomes its member number for
 * every later lookup. FillDimensionNames must run before any entry is built, because each
 * MemberCacheEntry resolves its dimension number through m_dimensions.
 */
package com.brinera.hbr.plugin.essbase.scriptgen;

import com.essbase.api.metadata.IEssMember;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.core.MetadataElement;
import com.brinera.hbr.plugin.essbase.EssbaseMetadata;
import com.brinera.hbr.plugin.essbase.EssbaseMetadataDBElement;
import com.brinera.hbr.plugin.essbase.EssbaseMetadataDimElement;
import com.brinera.hbr.plugin.essbase.EssbaseMetadataElement;
import com.brinera.hbr.plugin.essbase.EssbaseMetadataMbrElement;

import java.util.Hashtable;
import java.util.Vector;

public class Outline
{
    private static final HBRLogger logger = HBRLogger.getLogger(Outline.class.getName());

    private boolean versionLoaded = false;
    /**
     * Database handle passed to single-member lookups and to member queries; set by Init.
     */
    EssbaseMetadataDBElement database = null;
    private EssbaseMetadata mdMgr = null;
    /**
     * Maps a name to its metadata element, keyed by the element name or, for query results, by the
     * name that was asked for; it is never cleared, so a second Init keeps earlier entries and
     * loadMember skips names already present.
     */
    Hashtable membersByName = new Hashtable();
    /**
     * The index of an entry in this list is its member number; entries are only appended, so
     * numbers stay stable.
     */
    public MemberCacheVector m_memberCache = new MemberCacheVector();
    private boolean m_isEclipse;
    /**
     * Dimensions in sorted processing order, so a dimension number is its position after the sort,
     * not its position in the server's list.
     */
    private DimInfoVector m_dimensions;
    /**
     * Caches member-name lists by exact query text; see QueryNames.
     */
    private QueryCache m_queryCache = new QueryCache();
    private boolean m_locAliasesLoaded = false;

    /**
     * Sets the database and metadata source, then rebuilds the dimension list and adds the
     * dimensions themselves to the member cache.
     */
    public void Init(EssbaseMetadata mdMgr, EssbaseMetadataDBElement database)
    {
        this.database = database;
        this.mdMgr = mdMgr;

        MetadataElement[] dims = mdMgr.getChildren(database, "Schema");

        // Must come before loadMembers, since building a cache entry calls DimensionNumber, which
        // reads m_dimensions.
        FillDimensionNames(dims);
        loadMembers(dims);
    }

    /**
     * Adds each dimension element as a member entry without its children; every element in dims is
     * cast to a dimension element.
     */
    public void loadMembers(MetadataElement[] dims)
    {
        for (int i = 0; i < dims.length; i++)
        {
            EssbaseMetadataDimElement dim = (EssbaseMetadataDimElement) dims[i];
            loadMember(dim, dim.getName());
        }
    }

    /**
     * This method adds a single element to the membercache without its
     * children.
     */
    public void loadMember(EssbaseMetadataElement pdsElem, String name)
    {
        // The entry is stored under the element's own name, so the same element is only added once
        // through this path.
        if (pdsElem != null && membersByName.get(pdsElem.getName()) == null)
        {
            membersByName.put(pdsElem.getName(), pdsElem);
            LoadMember(pdsElem.getName(), pdsElem, null);
        }
    }

    /**
     * This method loads all the info plus the children into the membercache.
     */
    public void loadMembersRecurse(EssbaseMetadataElement pdsElem, String name)
    {
        // Children are fetched before the cache check so a newly created entry is marked as having
        // its children loaded.
        if (pdsElem != null)
        {
            MetadataElement[] children = mdMgr.getChildren(pdsElem, "Schema");

            // Load current element to Membercache if not present in Membercache
            if (membersByName.get(pdsElem.getName()) == null)
            {
                membersByName.put(pdsElem.getName(), pdsElem);

                LoadMember(pdsElem.getName(), pdsElem, children);
            }

            // recurse for children if any
            if (children != null && children.length > 0)
            {
                for (int i = 0; i < children.length; i++)
                {
                    // Recursion continues into children even when the current element was already
                    // cached, so the whole subtree is walked depth first.
                    loadMembersRecurse((EssbaseMetadataElement) children[i], name);
                }
            }
        }
    }

    public boolean isEclipse()
    {
        return m_isEclipse;
    }

    /**
     * Returns -1 unless the dimension is an attribute dimension whose base dimension name is
     * non-empty; a base name not found among the dimensions also gives -1.
     */
    public int GetBaseDim(int dimNum)
    {
        int dim = -1;

        String baseDimName = m_dimensions.at(dimNum).m_baseDim;

        if (baseDimName.length() > 0)
        {
            dim = DimensionNumber(baseDimName);
        }

        return dim;
    }

    public boolean IsAttrCalcOrAttrDim(int dimNum)
    {
        return m_dimensions.at(dimNum).m_isAttrCalcOrAttr;
    }

    /**
     * Linear scan comparing the display name exactly; the first match wins and -1 means the name
     * is not cached.
     */
    public int GetNumOfMember(String name)
    {
        int num = -1;

        for (int i = 0; i < m_memberCache.size(); i++)
        {
            if (name.equals(m_memberCache.at(i).m_name))
            {
                num = i;
                break;
            }
        }

        return num;
    }

    /**
     * Loads the member on first use, so this can trigger a server query.
     */
    public int GetDimNumOfMember(String name)
    {
        int memberNum = -1;

        // check if member is already loaded
        memberNum = GetNumOfMember(name);

        // if needed - load member into outline

        if (memberNum < 0)
        {
            memberNum = LoadMember(name);
        }

        if (memberNum < 0)
        {
            return -1;
        }
        // This can still be -1 when the entry's dimension name matched no dimension.
        return ((MemberCacheEntry) m_memberCache.elementAt(memberNum)).m_dimNum;

    }

    /**
     * Exact, case-sensitive match against the sorted dimension list; -1 if no dimension has this
     * name.
     */
    public int DimensionNumber(String name)
    {
        int ret = -1;

        for (int i = 0; i < m_dimensions.size(); i++)
        {
            if (m_dimensions.at(i).m_name.equals(name))
            {
                ret = i;
                break;
            }
        }

        return ret;
    }

    public int getNumDim()
    {
        return m_dimensions.size();
    }

    public boolean isSparse(int dimNum)
    {
        return m_dimensions.at(dimNum).m_isSparse;
    }

    /**
     * Dynamic-calc members never need aggregation, and neither do leaf members with an empty
     * formula; any other member does. For example, a member with zero children and formula "X = Y
     * * 2" returns true.
     */
    public boolean needsAggregation(int memberNum) throws Exception
    {
        Generator.validate(memberNum >= 0);

        if (m_memberCache.at(memberNum).m_isDynCalc)
        {
            return false;
        }
        if ((m_memberCache.at(memberNum).m_numChildren == 0)
                && (m_memberCache.at(memberNum).m_formula.length() == 0))
        {
            return false;
        }

        return true;
    }

    public String GetDimName(int dimNum)
    {
        return m_dimensions.at(dimNum).m_name;
    }

    public int GetDimSize(int dimNum)
    {
        return m_dimensions.at(dimNum).m_size;
    }

    /**
     * Appends unconditionally and returns the new member number, so callers check membersByName or
     * the cache first to avoid duplicate entries.
     */
    public int LoadMember(String name, EssbaseMetadataElement pdsElem,
            MetadataElement[] children)
    {
        MemberCacheEntry entry = new MemberCacheEntry(name, pdsElem, children);
        m_memberCache.addElement(entry);
        return m_memberCache.size() - 1;
    }

    /**
     * Resolves a name in three steps: the member cache, then membersByName, then a single-member
     * server query. It returns the member number, or -1 when the query throws, finds nothing, or
     * the entry cannot be built.
     */
    public int LoadMember(String name) {
        int memberNum = GetNumOfMember(name);

        if (memberNum >= 0) //Member is already Loaded
        {
            return memberNum;
        }

        //Search in hashtable
        EssbaseMetadataElement element = (EssbaseMetadataElement) membersByName.get(name);
        if (element == null) {
            EssbaseMetadataElement[] result = null;
            try
            {
                result = EssbaseMetadata.singleMemberQuery(database, name);
            }
            catch (Exception e) {
                return -1;
            }
            // Only the first query result is used, and it is remembered under the requested name
            // so later calls skip the query.
            if (result != null && result.length > 0) {
                element = result[0];
                membersByName.put(name, element);
            }
        }
        if (element != null) {
            try {
                // Building the entry reads typed properties, so a failure here is logged and the
                // method falls through to -1.
                return LoadMember(name, element, null);
            } catch (Exception e) {
                logger.warning("CORE303", new String[]{e.getLocalizedMessage()});
                logger.logStackTrace(e);
            }
        }

        return -1;
    }

    /**
     * Fetches a member's children once and keeps them on the entry; entries made by
     * loadMembersRecurse already have them.
     */
    public void LoadChildren(int memberNum)
    {
        if (m_memberCache.at(memberNum).m_childrenLoaded)
        {
            return;
        }
        EssbaseMetadataElement elem = m_memberCache.at(memberNum).member;

        m_memberCache.at(memberNum).children = mdMgr.getChildren(elem, "Schema");
        m_memberCache.at(memberNum).m_childrenLoaded = true;
    }

    /**
     * Fills memberNames with the member names a query returns, using m_queryCache keyed by the
     * exact query text. Returns false when the query throws, leaving memberNames cleared and
     * nothing cached, so the same query is tried again next time.
     */
    public boolean QueryNames(String query, StringVector memberNames,
            boolean fillDetails) throws Exception
    {

        // Check query cache
        StringVector cachedQuery = m_queryCache.Find(query);
        // A cache hit assigns the cached list into memberNames without touching the server.
        if (cachedQuery != null)
        {
            memberNames.operatorAssign(cachedQuery);
            return true;
        }

        memberNames.clear();
        String fullQuery = query;

        // Query properties Details

        if (fillDetails)
        {
            fullQuery = ("<OutputType Binary <SelectMbrInfo(MemberName,DimensionName,"
                    + "ShareOption,MemberFormula,ChildrenCount)");
        }
        else
        {
            fullQuery = "<OutputType Binary <SelectMbrInfo(MemberName)";
        }

        // Execute query
        String[] results;
        try
        {
            results = EssbaseMetadata.executeQuery(database, query);
        }
        catch (Exception e)
        {
            // Query failed
            return false;
        }

        // Create Name list from results
        for (int i = 0; i < results.length; i++)
        {
            // Surrounding quotes are stripped from each returned name before it is stored.
            memberNames.push_back(Inline.RemoveQuotes(results[i]));
        }

        // Update cache
        QueryCacheEntry ce = new QueryCacheEntry();
        ce.m_command = query;

        m_queryCache.addElement(ce);
        StringVector cvv = m_queryCache.Find(query);
        Generator.validate(cvv != null);
        cvv.operatorAssign(memberNames);
        return true;
    }

    /**
     * Returns the name of the single child that a member implicitly shares, or "". Children with
     * consolidation value 5 are ignored; any second remaining child, or a remaining child whose
     * value differs from ESSSHAREOPTION_DATA, gives "". Example: children with values 5 and 0
     * return the second child's name; two children with value 0 return "".
     */
    public String GetImplicitShareTo(int memberNum) throws Exception
    {
        String childName = "";

        LoadChildren(memberNum);

        for (int childNum = 0; childNum < m_memberCache.at(memberNum).children.length; childNum++)
        {

            MetadataElement elem = m_memberCache.at(memberNum).children[childNum];
            IEssMember.EEssConsolidationType consolType = ((IEssMember) ((EssbaseMetadataMbrElement) elem)
                    .getEssElement()).getConsolidationType();
            // skip children with consolidation type 5
            if (consolType.intValue() == 5)
            {
                continue;
            }
            if (childName.length() > 0)
            {
                // consolidation not implicit share - return empty string
                return "";
            }
            if (consolType.intValue() != MemberCacheEntry.ESSSHAREOPTION_DATA)
            { // If its not implicit Share
                return "";
            }
            childName = elem.getName();
        }

        return childName;
    }

    public void RemoveImplicitShareOrDynCalcOrLabelOnly(StringVector names,
            boolean removeImplicitShare, boolean removeDynCalc,
            boolean removeLabelOnly) throws Exception
    {

        // Walks backwards so removing an element does not shift names still to be visited; each
        // name is loaded into the cache and checked with Generator.validate.
        for (int i = names.size() - 1; i >= 0; i--)
        {

            int memberNum = LoadMember(names.at(i));
            Generator.validate(memberNum >= 0);

            if ((removeImplicitShare && !GetImplicitShareTo(memberNum).equals(""))
                    || (removeDynCalc && (m_memberCache.at(memberNum).m_isDynCalc))
                    || (removeLabelOnly && ((m_memberCache.at(memberNum).m_isLabelOnly))))
            {
                names.removeElementAt(i);
            }
        }
    }

    /**
     * Drops every name for which needsAggregation is false, again walking backwards so removals
     * keep later indexes valid.
     */
    public void RemoveNotRequiringAggregation(StringVector names)
            throws Exception
    {
        for (int i = names.size() - 1; i >= 0; i--)
        {
            int memberNum = LoadMember(names.at(i));
            Generator.validate(memberNum >= 0);
            if (!needsAggregation(memberNum))
            {
                names.removeElementAt(i);
            }
        }
    }

    /**
     * Builds one DimInfo per dimension from its element properties, then sorts them in place. The
     * "Actual Size" and "Tag As Int" properties are cast straight to Integer and unboxed.
     */
    private void FillDimensionNames(MetadataElement[] dims)
    {
        int size = dims.length;

        m_dimensions = new DimInfoVector(size);

        for (int i = 0; i < size; i++)
        {
            EssbaseMetadataDimElement pdsElem = (EssbaseMetadataDimElement) dims[i];

            String storageType = (String) pdsElem
                    .getProperty("Storage Type");

            int actualSize = ((Integer) pdsElem
                    .getProperty("Actual Size"))
                    .intValue();
            DimInfo dimInfo = new DimInfo();
            String dimName = pdsElem.getName();

            dimInfo.m_name = dimName;

            // Any storage type other than "Sparse" (case-insensitive), including a missing one,
            // counts as dense.
            if ((storageType != null) && (storageType.equalsIgnoreCase("Sparse")))
            {
                dimInfo.m_isSparse = true;
            }
            else
            {
                dimInfo.m_isSparse = false;
            }
            dimInfo.m_size = actualSize;

            // Read the dimension type
            dimInfo.m_type = ((Integer) pdsElem
                    .getProperty("Tag As Int"))
                    .intValue();

            dimInfo.m_baseDim = "";

            dimInfo.m_isAttrCalcOrAttr = false;

            // Only attribute dimensions get a base dimension name; attribute-calculation
            // dimensions are flagged but keep "".
            if (dimInfo.m_type == DimInfo.ESS_TTYPE_ATTRIBUTE)
            {
                dimInfo.m_isAttrCalcOrAttr = true;
                dimInfo.m_baseDim = (String) pdsElem
                        .getProperty("Attribute Base Dimension");
            }
            else if (dimInfo.m_type == DimInfo.ESS_TTYPE_ATTRCALC)
            {
                dimInfo.m_isAttrCalcOrAttr = true;
            }

            m_dimensions.setElementAt(dimInfo, i);
        }

        // Sort dimensions for processing order by GetMeasure():
        // Accounts->Time->Dense->Sparse (by size)

        boolean swapped = true;
        // Bubble sort ascending by GetMeasure; it swaps only on strict less, so ties keep their
        // original order. Example: sparse size 50, time, dense, sparse size 10 becomes time (-2),
        // dense (-1), sparse 10, sparse 50.
        while (swapped)
        {
            swapped = false;
            for (int i = 0; i < m_dimensions.size() - 1; i++)
            {
                DimInfo di = m_dimensions.at(i);
                if (m_dimensions.at(i + 1).isLess(di))
                {
                    m_dimensions.setElementAt(m_dimensions.at(i + 1), i);
                    m_dimensions.setElementAt(di, i + 1);
                    swapped = true;
                }
            }
        }
    }

    /**
     * Prints each property name and value of an element to standard output, with a null value
     * printed as an empty string.
     */
    protected void printProps(MetadataElement dbElem)
    {
        if (dbElem.getPropertyNames() != null)
        {
            System.out.println("Properties for: " + dbElem.getName());

            String[] names = dbElem.getPropertyNames();
            for (int x = 0; x < names.length; x++)
            {
                Object obj = dbElem.getProperty(names[x]);
                String sval = "";

                if (obj != null)
                {
                    sval = obj.toString();
                }

                System.out.println("\t" + names[x] + ": " + sval);
            }
        }
    }

    /**
     * Fixed-size array of dimension info; slots stay null until setElementAt fills them.
     */
    public static final class DimInfoVector
    {
        private DimInfo[] m_vector;

        public DimInfoVector(int size)
        {
            m_vector = new DimInfo[size];
        }

        public DimInfo at(int i)
        {
            return m_vector[i];
        }

        public int size()
        {
            return m_vector.length;
        }

        public void setElementAt(DimInfo element, int i)
        {
            m_vector[i] = element;
        }
    }

    /**
     * Per-dimension data read from the outline: name, type tag, storage, actual size, and base
     * dimension for attribute dimensions.
     */
    public static final class DimInfo
    {
        public String m_name;
        public int m_type;
        public boolean m_isSparse;
        public int m_size;
        public String m_baseDim;
        public boolean m_isAttrCalcOrAttr;

        public static final int ESS_TTYPE_NONE = 0;
        public static final int ESS_TTYPE_CCATEGORY = 1;
        public static final int ESS_TTYPE_CNAME = 2;
        public static final int ESS_TTYPE_CTIME = 3;
        public static final int ESS_TTYPE_CTYPE = 4;
        public static final int ESS_TTYPE_CPARTITION = 5;
        public static final int ESS_TTYPE_ATTRIBUTE = 6; //Metadata dim type
        public static final int ESS_TTYPE_ATTRCALC = 7; //Metadata dim type

        /**
         * Lower measures sort first: ESS_TTYPE_CCATEGORY gives -3, ESS_TTYPE_CTIME gives -2, other
         * dense dimensions -1, and sparse dimensions their actual size, so smaller sparse
         * dimensions come earlier.
         */
        public int GetMeasure()
        {
            // Returns the sort measure of the dimension
            if (m_type == DimInfo.ESS_TTYPE_CTIME)
            {
                return -2;
            }
            else if (m_type == DimInfo.ESS_TTYPE_CCATEGORY)
            {
                return -3;
            }

            // -1 for dense dimensions
            if (!m_isSparse)
            {
                return -1;
            }

            // sparse dimensions are measured by their size
            return m_size;
        }

        /**
         * Strict comparison, so equal measures are not considered less.
         */
        boolean isLess(DimInfo rhs)
        {
            return GetMeasure() < rhs.GetMeasure();
        }
    }

    /**
     * Vector whose at() casts elements to MemberCacheEntry.
     */
    public static final class MemberCacheVector extends Vector
    {
        public MemberCacheEntry at(int i)
        {
            return (MemberCacheEntry) elementAt(i);
        }

    }

    /**
     * Non-static inner class because its constructor calls the enclosing Outline's
     * DimensionNumber.
     */
    public class MemberCacheEntry
    {

        public String m_name;
        public String m_internalName;
        public int m_dimNum;

        public boolean m_isDynCalc;
        public boolean m_isLabelOnly;
        public String m_formula = "";
        public boolean m_childrenLoaded;
        public int m_numChildren;

        public EssbaseMetadataElement member;
        public MetadataElement[] children;

        public static final int ESSSHAREOPTION_DATA = 0;
        public static final int ESSSHAREOPTION_NEVER = 1;
        public static final int ESSSHAREOPTION_LABEL = 2;
        public static final int ESSSHAREOPTION_SHARE = 3;
        public static final int ESSSHAREOPTION_DYNCALCSTORE = 4;
        public static final int ESSSHAREOPTION_DYNCALCNOSTORE = 5;

        MemberCacheEntry(String name, EssbaseMetadataElement pdsElem, MetadataElement[] children)
        {
            String dimName = "";

            // Member elements supply their dimension name, share option and formula; a dimension
            // element is its own dimension, and any other element type keeps dimension name "" and
            // so gets dimension number -1.
            if (pdsElem instanceof EssbaseMetadataMbrElement)
            {
                dimName = ((EssbaseMetadataMbrElement) pdsElem).getDimensionName();

                int shareOpt = ((Integer) pdsElem
                        .getProperty("Shared As Int")).intValue();
                // Only ESSSHAREOPTION_DYNCALCNOSTORE marks a member as dynamic calc;
                // ESSSHAREOPTION_DYNCALCSTORE does not.
                m_isDynCalc = shareOpt == ESSSHAREOPTION_DYNCALCNOSTORE;
                m_isLabelOnly = shareOpt == ESSSHAREOPTION_LABEL;

                m_formula = (String) pdsElem
                        .getProperty("Formula");
                if (m_formula == null)
                {
                    m_formula = "";
                }
            }
            else if (pdsElem instanceof EssbaseMetadataDimElement)
            {
                dimName = pdsElem.getName();
            }

            // Read for every element type, so each element passed in needs an Integer "Number of
            // Children" property.
            m_numChildren = ((Integer) pdsElem
                    .getProperty("Number of Children")).intValue();
            m_dimNum = DimensionNumber(dimName);
            m_internalName = pdsElem.getName();

            // An empty requested name falls back to the element's own name.
            if (name.length() == 0)
            {
                m_name = m_internalName;
            }
            else
            {
                m_name = name;
            }

            // If children were provided, store them
            if (children != null)
            {
                this.children = children;
                m_childrenLoaded = true;
            }
            else
            {
                m_childrenLoaded = false;
            }

            member = pdsElem;

        }
    }

    /**
     * Query cache implementation
     */
    public static final class QueryCache extends Vector
    {

        /**
         * Linear scan for an exact, case-sensitive match on the query text; returns the first
         * matching entry's list or null.
         */
        public StringVector Find(String query)
        {

            for (int i = 0; i < size(); i++)
            {
                if (query.equals(at(i).m_command))
                {
                    return at(i).m_memberNames;
                }
            }

            return null;
        }

        public final QueryCacheEntry at(int i)
        {
            return (QueryCacheEntry) elementAt(i);
        }

    }

    /**
     * Pairs a query text with its result names; the list starts empty and is filled by QueryNames.
     */
    public static final class QueryCacheEntry
    {
        public String m_command;
        public StringVector m_memberNames = new StringVector();

    }

}
