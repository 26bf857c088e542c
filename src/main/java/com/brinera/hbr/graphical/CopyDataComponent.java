/*
 * Models a copy-data step of a graphical rule: a source slice is copied into the destination,
 * optionally combined with a number or another slice through an operator. The formula node list
 * holds the source at index 0 and, when a calculation applies, the operator at index 1 and the
 * operand at index 2. getSalCode reads these nodes, the destination and the data condition through
 * the rule body to emit a copy statement or a conditional assignment. getDocHtml presents the same
 * parts as HTML tables.
 */
package com.brinera.hbr.graphical;

import com.brinera.hbr.common.Util;
import com.brinera.hbr.core.RuleBody;
import com.brinera.hbr.ui.GUIUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class CopyDataComponent extends GraphicalComponent implements java.io.Serializable, IWriteSal, Cloneable
{
    /**
     * Only these two flags are serialized; each listed name must match a field of the same
     * primitive type.
     */
    private static final java.io.ObjectStreamField[] serialPersistentFields =
    {
        new java.io.ObjectStreamField("createBlocksDuringCopy", Boolean.TYPE),
        new java.io.ObjectStreamField("applyCalc", Boolean.TYPE)
    };
    static final long serialVersionUID = -2284601325421651334L;



    /**
     * When true, the script uses a copy command; when false, it writes an assignment that may be
     * guarded by the data condition.
     */
    private boolean createBlocksDuringCopy;
    /**
     * getSalCode recomputes applyCalc from the node count on every call, so a value set through
     * setApplyCalc lasts only until the next script generation.
     */
    private boolean applyCalc;

    public static final int calcTypeNumber = 0;
    public static final int calcTypeRtp = 1;
    public static final int calcTypeMember = 2;
    public static final int calcOpAdd = 0;
    public static final int calcOpSubtract = 1;
    public static final int calcOpMultiply = 2;
    public static final int calcOpDivide = 3;

    private static final int    tableWidth = 633;

    public CopyDataComponent()
    {
        super(GraphicalComponent.Copy_Data);

        createBlocksDuringCopy = true;
        applyCalc = false;
        {
            //add the source node
            SourceNode nd = new SourceNode(
                GUIUtil.getLabel("UI_SELECT_SOURCE"));
            // A new component therefore already has its source at index 0, which getDocHtml reads
            // without a size check.
            getFormulaNodes().add(nd);
        }

    }

    public Object clone() throws CloneNotSupportedException 
    {
        return super.clone();
    }

    public boolean isCreateBlocksDuringCopy()
    {
        return createBlocksDuringCopy;
    }

    public void setCreateBlocksDuringCopy(boolean b)
    {
        createBlocksDuringCopy = b;
    }

    public boolean isApplyCalc()
    {
        return applyCalc;
    }

    public void setApplyCalc(boolean b)
    {
        applyCalc = b;
    }

    /*
     *    (non-Javadoc)
     *    @see IWriteSal#getSalCode()
     */
    public String getSalCode()
    {
        RuleBody rb = getRuleBody();
        String destSAL = rb.writeSalDestination(getDestination());
        String sliceID = rb.getSliceID(getDestination());
        String sal = "";
        SourceNode sn =null;
        String sourceSAL = "";
        // More than one formula node means an operator and an operand follow the source, so the
        // calculation is switched on; an empty list gives an empty source block and no
        // calculation.
        if (getFormulaNodes().size() > 0)
        {
            sn = (SourceNode) getFormulaNodes().get(0);
            sourceSAL = "{"+sn.getSalCode()+"}";
            if (getFormulaNodes().size() > 1)
            {
                applyCalc = true;
            }
            else
            {
                applyCalc = false;
            }
        }
        else
        {
            applyCalc = false;
            sourceSAL = "{}";
        }
        sal = destSAL+"\n";
        // An empty source together with a destination whose script ends in an empty block produces
        // no output, not even the trailing newline.
        if ((sourceSAL.equals("{}")) && destSAL.endsWith("{};"))
        {
            sal = "";
        }
        else
        {
            String condSAL = "";
            // Without block creation, the copy is an assignment. It is wrapped in if(...) then ...
            // endif when the rule body renders a non-empty data condition: condition C gives
            // "if(C) then", "ID= {S};", the calc line if any, then "endif;". With block creation,
            // the data condition is not read.
            if (!createBlocksDuringCopy)
            {

                condSAL = rb.getNodeSalCode(getDataCondition());


                if (condSAL.length() > 0)
                {
                    sal += "if("+condSAL+") then"+"\n";
                }
                sal += sliceID + "= "+sourceSAL+";";
            }
            else
            {
                sal += "copy " + sourceSAL + " to "+sliceID+";";
            }
            if (applyCalc)
            {


                // Relies on the node layout: index 1 is cast to OperatorNode, and index 2 is read
                // as the operand.
                OperatorNode opNode = (OperatorNode) getFormulaNodes().get(1);
                Node n = (Node) getFormulaNodes().get(2);
                String valSAL = "";
                // node type 2: slice, node type 1: value
                if (n.getNodeType() == Node.sourceNodeType)
                {
                    SourceNode nd = (SourceNode)n;
                    valSAL = "{"+nd.getSalCode()+"}";
                }
                else if (n.getNodeType() == Node.numberNodeType)
                {
                    try {
                        // Text that cannot be parsed makes parseNumber throw, and the text is then
                        // written as is.
                        double dou = parseNumber(n.getData());
                        // Negative numbers are parenthesised so the operator stays separate:
                        // operand -5 gives "(-5.0)", while 2 gives "2.0" from Double.toString.
                        if (dou < 0) {
                            valSAL = "(" + dou + ")";
                        } else {
                            valSAL = Double.toString(dou);
                        }
                    }
                    catch (NumberFormatException nfe) {
                        valSAL="("+n.getData()+")";
                    }

                }

                // Example: slice ID, source S, operator + and operand 2 add the line "ID= {S} +
                // 2.0;". An operand node of any other type leaves the value part empty.
                sal += "\n"+sliceID + "= "+sourceSAL +" "+ opNode.getData() +" "+ valSAL+";";
            }
            // The endif is written only when the if line was, since both test the same condSAL, so
            // the two always pair up.
            if (!createBlocksDuringCopy)
            {

                if (condSAL.length() > 0)
                {
                    sal += "\nendif;";
                }
            }


        }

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
        String noValue = Util.normalize("");
        html.append(htmlConstants.smallFont);
        html.append(htmlConstants.newLine);

        String name = Util.normalize(getName());
        html.append(htmlConstants.bold + htmlConstants.style2 + name);
        html.append(htmlConstants.newLine);
        html.append(htmlConstants.endStyle + htmlConstants.endBold
                +htmlConstants.endFont);

        html.append(htmlConstants.getTableStart(tableWidth));

        int[] columnWidths  = {27, 58, 15};
        String[] labels =
        {
            GUIUtil.getLabel("UI_COPY_DATA"),
                GUIUtil.getLabel("UI_DETAILS"),
                GUIUtil.getLabel("UI_OPERATION")
       };

        html.append(this.buildTableHeaderRow(columnWidths, labels));

        // The rows show the source and destination slice text and the create-blocks flag; the
        // operation column stays blank until the calculation rows.
        GraphicalVector nodes = getFormulaNodes();
        SourceNode n1 = (SourceNode) nodes.get(0);
        String sourceSAL = n1.getSlice().getSalCode();
        String destSAL = getDestination().getSalCode();
        String val = (createBlocksDuringCopy)?GUIUtil.getLabel("UI_YES"):GUIUtil.getLabel("UI_NO");


        String[] values =
        {
            GUIUtil.getLabel("UI_SOURCE_VALUES"),
            sourceSAL,
            noValue
       };

        html.append(buildTableRow(columnWidths, values));


        values[0] = GUIUtil.getLabel("UI_DEST_VALUES");
        values[1] = destSAL;
        values[2] = noValue;
        html.append(buildTableRow(columnWidths, values));


        values[0] = GUIUtil.getLabel("UI_COPY_CREATEBLKS");
        values[1] = val;
        values[2] = noValue;
        html.append(buildTableRow(columnWidths, values));

        // With a calculation, one row shows the operator in the operation column and the next
        // shows the operand: a slice's script text, or the number's raw text without the parsing
        // that getSalCode applies.
        if (nodes.size() > 1)
        {
            OperatorNode opNode = (OperatorNode) nodes.get(1);
            Node n = (Node)getFormulaNodes().get(2);
            String valSAL = "";
            if (n.getNodeType() == Node.sourceNodeType)
            {
                valSAL = ((SourceNode)n).getSlice().getSalCode();
            }
            else if (n.getNodeType() == Node.numberNodeType)
            {
                valSAL= n.getData();
            }
            html.append(buildTableRow(columnWidths,
                                      new String[]
                                      {GUIUtil.getLabel("UI_APPLYCALC"), noValue,
                                      opNode.getData()}));

            html.append(buildTableRow(columnWidths,
                                      new String[]
                                      {noValue, valSAL, noValue}));
        }

        html.append(htmlConstants.endTable);
        // The data condition section appears only when the condition has entries and blocks are
        // not created, the same case in which getSalCode uses it.
        if ((getDataCondition().size() > 0) && !createBlocksDuringCopy)
        {
            html.append(getDataConditionDocHtml(tableWidth));
        }

        html.append(getCommentDocHtml(tableWidth));

        return html.toString();
    }

    /**
     * parseNumber is a helper method to convert from a String to double value.
     * @param dval String
     * @return double
     */
    private double parseNumber(String dval) {
        // Handles the default locale's decimal separator. With a comma separator, "1.234,5"
        // becomes "1234.5". Dots before the comma are dropped as grouping, and the comma becomes a
        // dot. Text without a comma is passed through unchanged. Any failure prints a message and
        // rethrows the exception.
        double value = 0;
        try {
            // The separator comes from a DecimalFormat for the default locale, so the same text
            // can be converted differently under different locales.
            DecimalFormat df = new DecimalFormat();
            DecimalFormatSymbols dfs = df.getDecimalFormatSymbols();
            char decimalSeparator = dfs.getDecimalSeparator();
            String inTmp = dval.trim();
            if (decimalSeparator == ',') {
                if (inTmp.indexOf(decimalSeparator) != -1) {
                    String fixedPart = inTmp.substring(0, inTmp.indexOf(decimalSeparator));
                    String floatingPart = inTmp.substring(inTmp.indexOf(decimalSeparator), inTmp.length());
                    if (fixedPart.indexOf('.') != -1) {
                        fixedPart = removeChar(fixedPart, '.');
                    }

                    inTmp = fixedPart.concat(floatingPart).replace(',', '.');
                }
            }

            // The result is parsed with Java's Double string syntax, so the dot is the decimal
            // point and other stray characters make it throw.
            value = (new Double(inTmp)).doubleValue();
        }
        catch (NumberFormatException e)
        {
            System.out.println("ERROR: Number format Exception in CopyDataComponent. ");
            throw e;
        }

        return value;

    }

    /**
     * removeChar is a helper method that removes a char "ch"  from a String.
     * @param text String
     * @param ch char
     * @return String
     */
    private String removeChar(String text, char ch)
    {
        String retVal="";
        // Builds a new string from every character not equal to ch; for example, "1.234.567" with
        // '.' gives "1234567".
        for (int i=0; i<text.length(); i++)
        {
            if (text.charAt(i) != ch)
                retVal = retVal + text.charAt(i);

        }
        return retVal;
    }
}
