/*
 * Models a clear-data step of a graphical rule, storing which cells to clear and, when whole
 * blocks are cleared, which kind of block. getSalCode turns the destination slice and these two
 * options into a clear statement. getDocHtml shows the same choices as an HTML table, followed by
 * the component comments.
 */
package com.brinera.hbr.graphical;

import com.brinera.hbr.common.Util;
import com.brinera.hbr.ui.GUIUtil;

public class ClearDataComponent extends GraphicalComponent implements java.io.Serializable, IWriteSal, Cloneable
{
      /**
       * clearDataOption takes clearDataCellsOnly or clearDataEntireBlock, and clearBlockOption is
       * read only when it is clearDataEntireBlock; both start at zero, meaning cells only and all
       * blocks.
       */
      private int    clearDataOption   = 0;
      private int    clearBlockOption = 0;
    /**
     * Serialization saves just these two options, matched to the fields by name and type.
     */
    private static final java.io.ObjectStreamField[] serialPersistentFields =
    {
        new java.io.ObjectStreamField("clearDataOption", Integer.TYPE),
        new java.io.ObjectStreamField("clearBlockOption", Integer.TYPE)
    };
    static final long serialVersionUID = 8558242868361984956L;


    public static final int    clearDataCellsOnly   = 0;
    public static final int    clearDataEntireBlock = 1;

    public static final int    clearBlockAll           = 0;
    public static final int    clearBlockUpperLevel = 1;
    public static final int    clearBlockNonInput           = 2;
    public static final int    clearBlockDynamicCalc = 3;

    private static final int    tableWidth = 627;

    public ClearDataComponent()
    {
        super(GraphicalComponent.Clear_Data);
    }

    public Object clone() throws CloneNotSupportedException 
    {
        return super.clone();
    }

    public int getClearDataOption()
    {
        return clearDataOption;
    }
    public void setClearDataOption(int val)
    {
        clearDataOption = val;
    }

    public int getClearBlockOption()
    {
        return clearBlockOption;
    }
     public void setClearBlockOption(int val)
      {
           clearBlockOption = val;
      }

    /*
     *    (non-Javadoc)
     *    @see IWriteSal#getSalCode()
     */
    public String getSalCode()
    {
        String sal = "";


        // An empty destination slice produces no statement at all, whatever the options say.
        String sliceSAL = getDestination().getSalCode();
        if (sliceSAL.length() > 0)
        {
            if (clearDataOption == clearDataEntireBlock)
            {
                String b = "";
                // Example: entire block with clearBlockUpperLevel and slice text S gives "clear
                // blocks UPPER{S};". A block option outside the four constants leaves the keyword
                // empty, giving "clear blocks {S};".
                switch (clearBlockOption)
                {
                    case clearBlockAll:
                        b = "ALL";
                        break;
                    case clearBlockNonInput:
                        b = "NONINPUT";
                        break;
                    case clearBlockUpperLevel:
                        b = "UPPER";
                        break;
                    case clearBlockDynamicCalc:
                        b = "DYNAMIC";
                        break;
                }
                sal = "clear blocks "+b+"{" + sliceSAL + "};\n";
             }
           else
           {
            // Cells-only clearing ignores clearBlockOption entirely.
            sal = "clear {" + sliceSAL + "};\n";
           }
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
        String noValue = Util.normalize("");

        html.append(htmlConstants.smallFont);
        html.append(htmlConstants.newLine);

        String name = Util.normalize(getName());
        html.append(htmlConstants.bold + htmlConstants.style2 + name);
        html.append(htmlConstants.newLine);
        html.append(htmlConstants.endStyle + htmlConstants.endBold
                +htmlConstants.endFont);

        html.append(htmlConstants.getTableStart(tableWidth));

        html.append(htmlConstants.newLine);



        int[] columnWidths  = {27, 73};
        String[] labels =
        {
            GUIUtil.getLabel("UI_CLEAR_DATA"),
                GUIUtil.getLabel("UI_DETAILS")
       };

        html.append(this.buildTableHeaderRow(columnWidths, labels));
        html.append(htmlConstants.newLine);

        // Unlike getSalCode, the table is still written when the slice text is empty, which leaves
        // the details cell blank.
        String sliceSAL = getDestination().getSalCode();

        String[] values =
        {
            noValue,sliceSAL
       };
       html.append(buildTableRow(columnWidths, values));

        String val = "";
        // Any clearDataOption other than clearDataEntireBlock is described as cells only, matching
        // getSalCode.
        if (clearDataOption == clearDataEntireBlock)
        {
            val = GUIUtil.getLabel("UI_CLEAR_ENTIREBLOCK");
        }
        else
        {
            val = GUIUtil.getLabel("UI_CLEAR_CELLSONLY");
        }
        values[0] = val;
        values[1] = noValue;
        html.append(buildTableRow(columnWidths, values));


        html.append(htmlConstants.endTable);
        html.append(htmlConstants.newLine);
        // Comments follow the table at the same width.
        html.append(getCommentDocHtml(tableWidth));
        return html.toString();
    }
}
