/*
 * Models an aggregation step of a graphical rule and turns its settings into script text and HTML
 * documentation. The constructor fixes the component kind and defaults to a user-defined
 * aggregation with high calc caching. Setters then adjust the aggregation kind, three boolean
 * options and the cache choice. getSalCode reads these fields, plus the destination slice and
 * optional sub-range inherited from GraphicalComponent, to emit an aggregate statement. getDocHtml
 * renders the same settings as a series of HTML tables. Neither method changes state, so both can
 * be called in any order after the setters.
 */
package com.brinera.hbr.graphical;

import com.brinera.hbr.common.Util;
import com.brinera.hbr.ui.GUIUtil;

public class AggComponent extends GraphicalComponent implements java.io.Serializable, IWriteSal, Cloneable
{

    //Serialization
    private int     aggType;
    private boolean aggMissingValues = false;
    private boolean aggToLocalCurrency = false;
    private boolean optimizeOnSparse     = false;
        private boolean         useCalcCache = false;
    private int cacheOption;

    /**
     * Java serialization writes exactly the fields named here, by name and primitive type, so each
     * name must match a declared field of the same type, and a field left off this list is not
     * saved.
     */
    private static final java.io.ObjectStreamField[] serialPersistentFields =
    {
        new java.io.ObjectStreamField("aggType", Integer.TYPE),
        new java.io.ObjectStreamField("aggMissingValues", Boolean.TYPE),
              new java.io.ObjectStreamField("aggToLocalCurrency", Boolean.TYPE),
              new java.io.ObjectStreamField("optimizeOnSparse", Boolean.TYPE),
              new java.io.ObjectStreamField("useCalcCache", Boolean.TYPE),
              new java.io.ObjectStreamField("cacheOption", Integer.TYPE)
    };

    static final long serialVersionUID = -8991451760592144774L;


    /**
     *  Aggregate All: aggregate; Aggregate Two Pass:aggregate twopass; Or User
     * defined
     */
    public static final int aggTypeAll             = 0;
    public static final int aggTypeTwoPass         = 1;
    public static final int aggTypeUserDefined     = 2;

    /**
     * Values for cacheOption; they reach the script only when useCalcCache is true, each mapping
     * to one CalcCache keyword in getSalCode.
     */
    public static final int cacheAll             = 0;
    public static final int cacheDefault         = 1;
    public static final int cacheHigh            = 2;
    public static final int cacheLow             = 3;
    public static final int cacheOff             = 4;

    /**
     * Width passed to every table start in getDocHtml and to the comment section, so all tables of
     * this component line up.
     */
    private static final int    tableWidth = 627;

    public AggComponent()
    {
        // Tags the component with the aggregate kind, the same code ComponentFactory maps to this
        // class.
        super(GraphicalComponent.Aggregate_Data);

        // default aggType to Custom
        aggType    = aggTypeUserDefined;
        // Caching stays off by default because useCalcCache starts false, so this value only
        // matters once caching is switched on.
        cacheOption=cacheHigh;
    }

    public Object clone() throws CloneNotSupportedException 
    {
        return super.clone();
    }

    public int getAggType()
    {
        return aggType;
    }
    public void setAggType(int val)
    {
        aggType = val;
    }

    public boolean aggMissingValues()
    {
        return aggMissingValues;
        }
        public void setAggMissingValues(boolean val)
    {
        aggMissingValues = val;
    }
    
    public boolean aggToLocalCurrency()
    {
        return aggToLocalCurrency;
        }
        public void setAggToLocalCurrency(boolean val)
    {
        aggToLocalCurrency = val;
    }

    public boolean optimizeOnSparse()
    {
        return optimizeOnSparse;
    }

    public void setOptimizeOnSparse(boolean val)
    {
        optimizeOnSparse = val;
    }

    public boolean useCalcCache() 
    {
        return useCalcCache;
    }
   
    public void setUseCalcCache(boolean val) 
   {
       useCalcCache = val;
   } 
   
   public int getCacheOption()
   {
       return cacheOption;
   }
   public void setCacheOption(int val)
   {
       cacheOption = val;
   }

    public String getSalCode()
    {
        String sal = "";
        String optionSAL="";

        // Options are collected first, each with a trailing space, because every aggregation kind
        // below inserts the same option string after the aggregate keyword.
        if (aggMissingValues)
            optionSAL += "AggMissing ";
        if (aggToLocalCurrency)
              optionSAL += "UpToLocal ";
        if (optimizeOnSparse)
            optionSAL += "FrmlBottomUp ";
        if(useCalcCache)
        {
            // A cacheOption outside the five constants adds no cache keyword at all.
            switch (cacheOption)
            {
                case cacheAll:
                    optionSAL += "CalcCacheAll ";
                    break;
                case cacheDefault:
                    optionSAL += "CalcCacheDefault ";
                    break;
                case cacheHigh:
                    optionSAL += "CalcCacheHigh ";
                    break;
                case cacheLow:
                    optionSAL += "CalcCacheLow ";
                    break;
                case cacheOff:
                    optionSAL += "CalcCacheOff ";
                    break;
            }
        }
        // Example: with aggMissingValues and useCalcCache true, cacheHigh and aggTypeAll, the
        // result is "aggregate AggMissing CalcCacheHigh all;". An aggType outside the three
        // constants leaves sal empty, and the method returns the empty string with no newline.
        switch (aggType)
        {
            case aggTypeAll:
                sal = "aggregate "+optionSAL+"all;";
                break;
            case aggTypeTwoPass:
                sal = "aggregate " + optionSAL + " twopass;";
                break;
            case aggTypeUserDefined:
                 // A non-empty span code from the sub-range is written on its own line before the
                 // aggregate block and is closed by EndSpanSubCube after it; with no range or an
                 // empty span code, the block stands alone.
                 Range range = getSubRange();
                 String spanCode = "";
                 if (range != null)
                 {
                   spanCode = range.getSalCode();
                 }
                boolean noSpanBlock = true;
                 if (spanCode.length() > 0)
                 {
                     sal = spanCode+"\n";
                     noSpanBlock = false;
                 }
                sal += "aggregate " + optionSAL + "{";
                String dimensions = "";
                 Slice slice = getDestination();
                 // Each destination dimension adds at most one entry. When an item value is set,
                 // its native item value is used; otherwise, a dimension marked aggAll adds
                 // @IDESCENDANTS of its name. Any other dimension is left out of the list.
                 for(int i=0; i<slice.getDimensions().size(); i++)
                {
                     GraphicalDimension dimension = slice.getDimension(i);
                     String itemValue = dimension.getItemValue();
                     if (itemValue.length() > 0)
                     {
                        dimensions +=   dimension.getNativeItemValue().trim()+",";
                     }
                     // selection type 3: all members of the dimension
                     else if(dimension.getSelectionType() == GraphicalDimension.aggAll)
                     {
                        dimensions += "@IDESCENDANTS(\"" + dimension.getName() + "\"),";
                     }  
               }
                 // Every entry ends with a comma, so the last character is dropped; entries "A,"
                 // and "B," give the block {A,B}, and no entries give {}.
                 if (dimensions.length() > 0)
                 {
                     dimensions = dimensions.substring(0,dimensions.length()-1);
                 }
                 sal = sal + dimensions + "};";
                 if (!noSpanBlock)
                 {
                    sal+=  "\nEndSpanSubCube;";
                 }
                break;
        }
        // The newline is added once here, after any EndSpanSubCube line, so each aggregation kind
        // ends with exactly one newline.
        if(sal.length() > 0)
        {
                 sal += "\n";
        }
        return sal;
    }

    /*
     *    (non-Javadoc)
     *    @see IWriteSal#getDocHtml()
     */
    public String getDocHtml()
    {
        StringBuffer html = new StringBuffer();
        // noValue is the normalized empty string, used to fill cells that have nothing to show.
        String noValue = Util.normalize("");
        html.append(htmlConstants.smallFont);
        html.append(htmlConstants.newLine);

        String name = Util.normalize(getName());
        html.append(htmlConstants.bold + htmlConstants.style2 + name);
        html.append(htmlConstants.newLine);
        html.append(htmlConstants.endStyle + htmlConstants.endBold
                +htmlConstants.endFont);

        // The first table has one full-width column naming the aggregation kind; any aggType other
        // than all or two-pass is shown as a partial calculation.
        html.append(htmlConstants.getTableStart(tableWidth));
        html.append(htmlConstants.newLine);


        int[] columnWidths = {100};
        String[] labels =
        {
            GUIUtil.getLabel("UI_AGG_DATA")
        };

        html.append(this.buildTableHeaderRow(columnWidths, labels));
        html.append(htmlConstants.newLine);

        labels[0] = "";
        switch (aggType)
        {
            case aggTypeAll:
                    labels[0] = GUIUtil.getLabel("UI_AGG_CALCALL");
                    break;
            case aggTypeTwoPass:
                    labels[0] = GUIUtil.getLabel("UI_AGG_CALCTWOPASS");
                    break;
            default:
                    labels[0] = GUIUtil.getLabel("UI_AGG_CALCPART");
                    break;
        }
        html.append(buildTableRow(columnWidths, labels));
        html.append(htmlConstants.endTable);
        html.append(htmlConstants.newLine);
        // Only user-defined aggregation gets the per-dimension table, which lists every
        // destination dimension, including those that getSalCode leaves out of the aggregate
        // block.
        if (aggType == aggTypeUserDefined)
        {


            html.append(htmlConstants.getTableStart(tableWidth));
            html.append(htmlConstants.newLine);
            int[] agtColWidths = {27, 19, 54};
            String[] colHeaders =
            {
                GUIUtil.getLabel("UI_DIMENSION"),
                    GUIUtil.getLabel("UI_SELECTION_TYPE"),
                    GUIUtil.getLabel("UI_VALUES")
            };
            html.append(buildTableHeaderRow(agtColWidths, colHeaders));

            String[] values =
            {
                "", "", ""
            };
            GraphicalVector dimensions = getDestination().getDimensions();
            for (int dim = 0; dim < dimensions.size(); dim++)
            {
                GraphicalDimension d =
                    (GraphicalDimension) dimensions.get(dim);
                values[0] = Util.normalize(d.getName());
               String selTypeString = "";
                // Selection types aggAll, aggDerived and aggNotSpecified have their own labels;
                // every other value, including aggUserDefined, gets the user-defined label.
                switch (d.getSelectionType())
                {
                      case GraphicalDimension.aggAll:  
                            selTypeString = "UI_AGGDIM_ALL";
                        break;
                    case GraphicalDimension.aggDerived:
                            selTypeString = "UI_AGGDIM_DERIVED";
                                break;
                    case GraphicalDimension.aggNotSpecified:
                                 selTypeString = "UI_AGGDIM_NOTSPECIFIED";
                                break;
                    default:
                        selTypeString = "UI_AGGDIM_USERDEFINED";
                        break;
                }
                // The values cell is filled only for aggUserDefined, so an unknown selection type
                // carries the user-defined label but shows no values.
                values[1] = GUIUtil.getLabel(selTypeString);
                // selection type 2: individually selected members
                if(d.getSelectionType() ==  GraphicalDimension.aggUserDefined)
                    values[2] =  Util.normalize(d.getSelectionValue());
                else
                    values[2] = noValue;
                html.append(buildTableRow(agtColWidths, values));
            }
            html.append(htmlConstants.endTable);
            html.append(htmlConstants.newLine);
        }


        // The details table lists the three boolean options as yes or no, followed by the cache
        // row; the second header cell is blank.
        html.append(htmlConstants.getTableStart(tableWidth));
        html.append(htmlConstants.newLine);
        int[] detailWidths  = {28, 72};
        String[] detailRow = {"", ""};
        html.append(buildTableHeaderRow(detailWidths, new String[]{GUIUtil.getLabel("UI_DETAILS"),noValue}));
            String  YES = GUIUtil.getLabel("UI_YES");
    String  NO = GUIUtil.getLabel("UI_NO");
        detailRow[0] = GUIUtil.getLabel("UI_AGG_AGGMISSING");//\"AggMissing\"";
            detailRow[1] = aggMissingValues ? YES : NO;
        html.append(buildTableRow(detailWidths, detailRow));
            
            detailRow[0] = GUIUtil.getLabel("UI_AGG_AGGCURR");//\"UpToLocal\"";
            detailRow[1] = aggToLocalCurrency ? YES : NO;
        html.append(buildTableRow(detailWidths, detailRow));

        detailRow[0] = GUIUtil.getLabel("UI_AGG_OPTSPARSE");//\"FrmlBottomUp\"";
        detailRow[1] = optimizeOnSparse ? YES : NO;
        html.append(buildTableRow(detailWidths, detailRow));

        detailRow[0] = GUIUtil.getLabel("UI_AGG_USECACHE");
        // The cache row reads no when caching is off, whatever cacheOption holds. Otherwise
        // cacheAll through cacheLow map to options one to four, and cacheOff or any other value
        // maps to option five.
        if(!useCalcCache)
        {
            detailRow[1] = NO;
        }
        else
        {

            String label = ""; 
            switch (cacheOption)
            {
                case cacheAll:
                    label = "UI_AGG_CACHEOPT1";
                   break;
                case cacheDefault:
                    label = "UI_AGG_CACHEOPT2";
                   break;
                case cacheHigh:
                   label = "UI_AGG_CACHEOPT3";
                  break;
                case cacheLow:
                   label = "UI_AGG_CACHEOPT4";
                  break;
                default:
                     label = "UI_AGG_CACHEOPT5";
                    break;
            }
            detailRow[1] = GUIUtil.getLabel(label);
        }
                html.append(buildTableRow(detailWidths, detailRow));
        html.append(htmlConstants.endTable);
        html.append(htmlConstants.newLine);
        String sal="";
        // The formula range section appears only when the sub-range exists and its slice yields
        // non-empty script text, which is shown as is in a single cell.
        if (getSubRange()!=null)
        {
           sal = getSubRange().getSlice().getSalCode();
           if (!sal.equals(""))
           {
            html.append(htmlConstants.getTableStart(tableWidth));
            html.append(htmlConstants.newLine);

            html.append(buildTableHeaderRow(new int[]{100}, new String[]{GUIUtil.getLabel("UI_FORMULARANGE_TAB")}));
            html.append(buildTableRow(new int[]{100}, new String[]{sal}));
            html.append(htmlConstants.endTable);
            html.append(htmlConstants.newLine);
           }
       }
        // The comment section is always appended last, at the same width as the tables above.
        html.append(getCommentDocHtml(tableWidth));
        return html.toString();
    }
}
