/*
 * Builds the global-range component of a business rule, which carries an extra updateCalc flag.
 * getDocHtml renders its subrange as an HTML table for printing, with one row per dimension of the
 * subrange's slice showing the dimension name and its selection value, using the row builders
 * inherited from GraphicalComponent.
 */
package com.brinera.hbr.graphical;

import com.brinera.hbr.common.Util;
import com.brinera.hbr.ui.GUIUtil;

import java.io.ObjectStreamField;
import java.io.Serializable;

public class GlobalComponent extends GraphicalComponent implements Serializable, Cloneable
{
    // instance vars
    private boolean updateCalc = false;

    /**
     * Only updateCalc is listed here, since GraphicalComponent serializes its own fields through
     * its own list.
     */
    private static final ObjectStreamField[]
        serialPersistentFields =
        {
        new ObjectStreamField("updateCalc", Boolean.TYPE)
        };

    static final long serialVersionUID = -6676909013178162436L;

    public GlobalComponent()
    {
        // The int constructor first runs the no-arg constructor, which creates the subrange,
        // destination and vectors, then names the component globalRangeNodeStr.
        super(GraphicalComponent.GlobalRangeType);
    }

    public Object clone()
        throws CloneNotSupportedException
    {
        // GraphicalComponent.clone deep-copies the subrange, destination and vectors, and the
        // primitive updateCalc is copied with the object.
        return (GlobalComponent) super.clone();
    }

    public boolean getUpdateCalc()
    {
        return updateCalc;
    }

    public void setUpdateCalc(boolean _updateCalc)
    {
        updateCalc = _updateCalc;
    }

    //
    // for use by hbr printing interface
    //
    public String getDocHtml()
    {
        int rangeTableWidth = 600;
        int dimWidth = 48;
        int dimValueWidth = 52;

        // buildTableRow loops over widths, so every row array passed with it must hold two values.
        int[] widths = new int[2];
        widths[0] = dimWidth;
        widths[1] = dimValueWidth;

        StringBuffer htmlBuffer = new StringBuffer();

        String normalizedStr = Util.normalize("");

        // range (subrange)
        htmlBuffer.append(htmlConstants.smallFont);
        htmlBuffer.append(htmlConstants.newLine);
        htmlBuffer.append(htmlConstants.style0);
        htmlBuffer.append(htmlConstants.newLine);
        htmlBuffer.append(htmlConstants.BR + htmlConstants.bold +
            GUIUtil.getLabel("UI_BUSINESS_RULE_RANGE") +
            htmlConstants.endBold + htmlConstants.endStyle +
            htmlConstants.endFont);
        htmlBuffer.append(htmlConstants.newLine);
        htmlBuffer.append(htmlConstants.getTableStart(rangeTableWidth));
        htmlBuffer.append(
            buildTableHeaderRow(widths, new String[]
        {GUIUtil.getLabel("UI_BUSINESS_RULE_RANGE"), normalizedStr}));

        // With no subrange, the table holds only its header row.
        if (getSubRange() != null)
        {
            GraphicalVector dimensions = getSubRange().getSlice().getDimensions();
            // The one array is reused for every dimension because buildTableRow appends its values
            // to the buffer before the next pass.
            String[] row = new String[2];
            GraphicalDimension gd;

            for (int i=0; i< dimensions.size(); i++)
            {
                gd=(GraphicalDimension)dimensions.get(i);

                row[0] = Util.normalize(gd.getName());
                row[1] = Util.normalize(gd.getSelectionValue());

                htmlBuffer.append(buildTableRow(widths, row));
            }
        }

        htmlBuffer.append(htmlConstants.endTable);

        return htmlBuffer.toString();
    }
}
