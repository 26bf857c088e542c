package com.brinera.hbr.graphical;

import com.brinera.hbr.common.Util;
import com.brinera.hbr.ui.GUIUtil;

import java.io.ObjectStreamField;
import java.io.Serializable;
import java.util.Properties;

/**
 * GraphicalComponent is a HBR object based on the visual environment
 * within HBR
 */
public class GraphicalComponent extends GraphicalRuleObjectImpl implements
    Serializable, Cloneable
{

    /**
     * id is -1 until it is set, either directly or through the "id" property.
     */
    public int getId() { return id; }

    public void setId(int _id) { this.id = _id; }



    /**
     * put a key/value pair in the components property list
     * all unknown properties are stored in this list
     * @param key, property key
     * @param value, property value
     */
    public void setProperty( String key, String value ) {
        // A null key is ignored.
        if( key == null )
            return;

        // A null value removes the key and never creates the property list.
        if( value == null ) {
            if( property != null )
                property.remove(key);
            return;
        }

        // Known keys go to their fields rather than the list. "id" must be numeric, or
        // Integer.parseInt throws NumberFormatException. "serial" is dropped.
        if( key.equals("name")) { setName(value); return; }
        if( key.equals("id")) { setId(Integer.parseInt(value)); return; }
        if( key.equals("description")) { setComment(value); return; }
        if( key.equals("serial")) return;

        // The list is created on the first unknown key, so getProperties returns null until then.
        if( property == null )
            property = new Properties();

        property.setProperty(key, value);
    }



    /**
     * @return Properties, if null then no properties are associated with this components hbr
     */
    public Properties getProperties() { return property; }

    // serializabe attributes
    private int type = GraphicalComponent.Start;

    /**
     * name and comment start as empty strings, not null.
     */
    private String comment = "";

    private String name = "";

    private Range subRange;
    private Slice destination;

    private GraphicalVector formulaNodes;
    private GraphicalVector dataCondition;

    /**
     * Only these seven fields are written. property, id and the transient Sal line numbers are not
     * restored by default deserialization.
     */
    private static final ObjectStreamField[]
        serialPersistentFields =
        {
        new ObjectStreamField("type", int.class),
        new ObjectStreamField("comment", String.class),
        new ObjectStreamField("name", String.class),
        new ObjectStreamField("subRange", Range.class),
        new ObjectStreamField("destination", Slice.class),
        new ObjectStreamField("formulaNodes", GraphicalVector.class),
        new ObjectStreamField("dataCondition", GraphicalVector.class),
    };
    /**
     * Stored components are read against this value and their int type codes, so changing either
     * this number or the type constants below changes how saved rules load.
     */
    static final long serialVersionUID = -1612169313657017658L;

    /**
     * The start of all actions
     */
    public static final int Start = 0;

    /**
     * The end of all actions
     */
    public static final int End = 1;

    /**
     * Generic aggregate data
     */
    public static final int Aggregate_Data = 2;

    /**
     * Generic Copy data type operation
     */
    public static final int Copy_Data = 3;

    /**
     * Generic clear the data
     */
    public static final int Clear_Data = 4;

    /**
     * Generic create blocks from the data
     */
    public static final int Create_Blocks = 5;

    /**
     * Generic Pro-Rata operation
     */
    public static final int Pro_Rata_Ratio = 6;

    /**
     * Specific Pro-Rata operation type 1
     */
    public static final int PRR_User_Defined = 7;

    /**
     * Specific Pro-Rata operation type 2
     */
    public static final int PRR_Percent_Total = 8;

    /**
     * Specific Pro-Rata operation type 3
     */
    public static final int PRR_Percent_Parent = 9;

    /**
     * Specific Pro-Rata operation type 4
     */
    public static final int PRR_Percent_Member = 10;

    /**
     * Generic units and rates
     */
    public static final int Units_Rates = 11;

    /**
     * Specific units and rates 1st version
     */
    public static final int Units_Rates_Type1 = 12;

    /**
     * Specific units and rates 2nd version
     */
    public static final int Units_Rates_Type2 = 13;

    /**
     * Specific units and rates 3rd version
     */
    public static final int Units_Rates_Type3 = 14;

    /**
     * super-variable
     */
    public static final int Variable = 15;

    /**
     * user defined components
     */
    public static final int Custom = 16;

    /**
     * global range for this business rule
     */
    public static final int GlobalRangeType = 17;

    /**
     * property is public and stays null until setProperty stores an unknown key.
     */
    public Properties property = null;
    private int id = -1;

    // the following are not serializable

    private transient int salstartline = 0;

    private transient int salendline = 0;

    /**
     * Creates a component of Start type for the Components vector,
     * giving it a range, destination, formulas, and data condition
     * vectors to be completely prepared to add nodes/elements as
     * needed. This constructor is for a default use of the basic class
     */
    public GraphicalComponent()
    {
        // All four parts are created here, so the getters return non-null objects after
        // construction. Each setter links its part to this component without propagating further.
        type = GraphicalComponent.Start;
        setSubRange(new Range());
        setDestination(new Slice(GUIUtil.getLabel("UI_DESTINATION") , null));
        setFormulaNodes(new GraphicalVector(this));
        setDataCondition(new GraphicalVector(this));
    }

    /**
     * Creates a component for the Components vector, giving it a
     * range, destination, formulas, and data condition vectors to be
     * completely prepared to add nodes/elements as needed. This
     * constructor is for a component of a specific type
     */
    public GraphicalComponent(int componentType)
    {
        // this() must run first: the Variable case below renames the destination, which must
        // already exist.
        this();
        type = componentType;

        // set the name of the component
        switch (type)
        {
        case Start:
            name = GraphConstants.startNodeStr;
            break;
        case End:
            name = GraphConstants.endNodeStr;
            break;
        case GlobalRangeType:
            name = GraphConstants.globalRangeNodeStr;
            break;
        case Aggregate_Data:
            name = GraphConstants.aggDataNodeStr;
            break;
        case Copy_Data:
            name = GraphConstants.copyDataNodeStr;
            break;
        case Clear_Data:
            name = GraphConstants.clearDataNodeStr;
            break;
        case Create_Blocks:
            name = GraphConstants.createBlocksNodeStr;
            break;
        // All pro-rata types share one display name.
        case PRR_User_Defined:
            name = GraphConstants.prorataNodeStr;
            break;
        case PRR_Percent_Total:
            name = GraphConstants.prorataNodeStr;
            break;
        case PRR_Percent_Parent:
            name = GraphConstants.prorataNodeStr;
            break;
        case PRR_Percent_Member:
            name = GraphConstants.prorataNodeStr;
            break;
        case Units_Rates_Type1:
            name = GraphConstants.unitsRatesType1NodeStr;
            break;
        case Units_Rates_Type2:
            name = GraphConstants.unitsRatesType2NodeStr;
            break;
        case Units_Rates_Type3:
            name = GraphConstants.unitsRatesType3NodeStr;
            break;
        case Variable:
            name = GraphConstants.variableNodeStr;
            // A Variable component also renames its destination slice to the same label.
            getDestination().setName(GraphConstants.variableNodeStr);
            break;
        case Custom:
            name = GraphConstants.customNodeStr;
            break;
        case Pro_Rata_Ratio:
            name = GraphConstants.prorataNodeStr;
            break;
        case Units_Rates:
            name = GraphConstants.unitsRatesNodeStr;
            break;
        // An unrecognized type gets an empty name, but the type code is still kept.
        default:
            name = "";
            break;
        }
    }

    /**
     * perform a cloning of all the properties, vectors, and objects
     * belonging to this object
     */
    public Object clone()
        throws CloneNotSupportedException
    {
        // Object.clone copies fields shallowly. Each part is replaced by its own clone here.
        // property is not cloned, so original and copy share one Properties object.
        GraphicalComponent gc = (GraphicalComponent) super.clone();
        if (subRange != null)
        {
            gc.subRange = (Range) subRange.clone();
        }
        if (destination != null)
        {
            gc.destination = (Slice) destination.clone();
        }
        if (formulaNodes != null)
        {
            gc.formulaNodes = (GraphicalVector) formulaNodes.clone();
        }
        if (dataCondition != null)
        {
            gc.dataCondition = (GraphicalVector) dataCondition.clone();
        }
        return gc;
    }

    // GraphicalRuleObject overrides
    public GraphicalComponent getParentComponent()
    {
        // A component is its own parent component, so lookups that climb from nested parts stop
        // here.
        return this;
    }

    /**
     * Get the type of the component
     */
    public int getType()
    {
        return type;
    }

    /**
     * Set the type of the component
     */
    public void setType(int componentType)
    {
        type = componentType;
    }

    /**
     * Get the Comment for the component
     */
    public String getComment()
    {
        return comment;
    }

    /**
     * Set the Comment for the component
     */
    public void setComment(String componentComment)
    {
        comment = componentComment;
    }

    /**
     * Get the name of the component
     */
    public String getName()
    {
        return name;
    }

    /**
     * Set the name of the component
     */
    public void setName(String componentName)
    {
        name = componentName;
    }

    /**
     * Get the sub-range of the component
     */
    public Range getSubRange()
    {
        return subRange;
    }

    /**
     * Set the sub-range of the component
     */
    public void setSubRange(Range componentSubRange)
    {
        subRange = componentSubRange;
        // A null argument throws NullPointerException here, after the field is already
        // overwritten. propagate false only sets the direct link back to this component.
        subRange.setParent(this, false);
    }

    /**
     * Get the destination slice of the component
     */
    public Slice getDestination()
    {
        return destination;
    }

    /**
     * Set the destination slice of the component
     */
    public void setDestination(Slice componentDestination)
    {
        destination = componentDestination;
        // Same rule as setSubRange: null throws after assignment.
        destination.setParent(this, false);
    }

    /**
     * Get the formulaNodes vector of the component
     */
    public GraphicalVector getFormulaNodes()
    {
        return formulaNodes;
    }

    /**
     * Set the formulaNodes vector of the component
     */
    public void setFormulaNodes(GraphicalVector componentFormulaNodes)
    {
        formulaNodes = componentFormulaNodes;
        // Same rule as setSubRange: null throws after assignment.
        formulaNodes.setParent(this, false);
    }

    /**
     * Get the dataCondition vector of the component
     */
    public GraphicalVector getDataCondition()
    {
        return dataCondition;
    }

    /**
     * Set the dataCondition vector of the component
     */
    public void setDataCondition(GraphicalVector componentDataCondition)
    {
        dataCondition = componentDataCondition;
        // Same rule as setSubRange: null throws after assignment.
        dataCondition.setParent(this, false);
    }

    /**
     * Convert all the graphical elements into Sal
     */
    public String convertToSal()
    {
        StringBuffer sb = new StringBuffer();
        if (formulaNodes != null)
        {
            for (int i = 0; i < formulaNodes.size(); i++)
            {
                // Only formula nodes produce Sal; range, destination and data condition add
                // nothing here. Every element must be a Node, or the cast throws
                // ClassCastException.
                sb.append(((Node) formulaNodes.get(i)).convertToSal());
            }
        }

        return sb.toString();
    }

    /**
     * Set the starting line for the sal
     */
    public void setSalStartLine(int startLine)
    {
        salstartline = startLine;
    }

    /**
     * Set the ending line for the sal
     */
    public void setSalEndLine(int endLine)
    {
        salendline = endLine;
    }

    /**
     * Set the parent of this component; when propagating, the
     * sub-range, destination, formulas and data condition are
     * re-parented to this component as well
     */
    @Override
    public void setParent(GraphicalRuleObject object, boolean propagate)
    {
        // The own parent link is set first. With propagate, each non-null part is pointed back at
        // this component and passes propagate on.
        super.setParent(object, propagate);

        if (propagate)
        {
            if (subRange != null)
            {
                subRange.setParent(this, propagate);
            }

            if (destination != null)
            {
                destination.setParent(this, propagate);
            }

            if (formulaNodes != null)
            {
                formulaNodes.setParent(this, propagate);
            }

            if (dataCondition != null)
            {
                dataCondition.setParent(this, propagate);
            }
        }
    }

    /**
     * Act upon items whose outlines in an Essbase application have
     * changed. Iterate through the list of current/updated
     * dimension names and change old dimension names to updatedDims
     * where necessary
     */
    @Override
    public void changeOutlineDimensions(String[] updatedDims)
    {
        // recursive for subrange, destination, formulaNodes,
        // dataCondition -- each will individually process themselves
        if (subRange != null)
        {
            // Null parts are skipped, and each part renames its own dimensions.
            subRange.changeOutlineDimensions(updatedDims);
        }

        if (destination != null)
        {
            destination.changeOutlineDimensions(updatedDims);
        }

        if (formulaNodes != null)
        {
            formulaNodes.changeOutlineDimensions(updatedDims);
        }

        if (dataCondition != null)
        {
            dataCondition.changeOutlineDimensions(updatedDims);
        }
    }

    //
    // for use by hbr printing interface
    //
    public String getDataConditionDocHtml(int tableWidth)
    {
        String normalizedStr;
        int[] widths;
        StringBuffer htmlBuffer = new StringBuffer();
        // An empty data condition returns an empty string. A null dataCondition throws
        // NullPointerException.
        normalizedStr = Util.normalize("");

        // data condition
        if (dataCondition.size() > 0)
        {
            // Five columns summing to 100: name, first operand, details, second operand, operator.
            // These match the five-value rows getNodeDocHtml builds.
            widths = new int[5];
            widths[0] = 27;
            widths[1] = 5;
            widths[2] = 59;
            widths[3] = 5;
            widths[4] = 4;

            htmlBuffer.append(htmlConstants.newLine);
            htmlBuffer.append(htmlConstants.getTableStart(tableWidth));
            htmlBuffer.append(htmlConstants.newLine);
            htmlBuffer.append(
                    buildTableHeaderRow(widths, new String[]
            {GUIUtil.getLabel("UI_DATACONDITION_TAB"), normalizedStr
                , GUIUtil.getLabel("UI_DETAILS"), normalizedStr
                , normalizedStr}));
            htmlBuffer.append(htmlConstants.newLine);
            htmlBuffer.append(getNodeDocHtml(widths, dataCondition));
            htmlBuffer.append(htmlConstants.newLine);
            htmlBuffer.append(htmlConstants.endTable);
        }

        return htmlBuffer.toString();
    }

    public String getCommentDocHtml(int tableWidth)
    {
        int[] widths;
        StringBuffer htmlBuffer = new StringBuffer();
        widths = new int[1];
        // A single column takes the whole width, 100.
        widths[0] = 100;

        htmlBuffer.append(htmlConstants.getTableStart(tableWidth));
        htmlBuffer.append(buildTableHeaderRow(widths, new String[]
        {GUIUtil.getLabel("UI_COMMENT") }));

        htmlBuffer.append(buildTableRow(widths, new String[]
        {Util.normalize(getComment())}));

        htmlBuffer.append(htmlConstants.endTable);

        return htmlBuffer.toString();
    }

    /**
     * Cells are emitted for widths.length entries. values must have at least that many, or
     * ArrayIndexOutOfBoundsException is thrown, and extras are ignored. Values are inserted as
     * given, so callers normalize them.
     */
    public String buildTableRow(int[] widths, String[] values)
    {
        StringBuffer buildBuffer = new StringBuffer();
        buildBuffer.append(htmlConstants.TR + htmlConstants.newLine);

        // should have the same number of widths/values
        for (int i = 0; i < widths.length; i++)
        {
            buildBuffer.append(
                htmlConstants.getTD(widths[i]) + htmlConstants.newLine);
            buildBuffer.append(htmlConstants.smallFont + htmlConstants.newLine);
            buildBuffer.append(htmlConstants.style2 + values[i] +
                htmlConstants.endStyle);
            buildBuffer.append(htmlConstants.newLine);
            buildBuffer.append(htmlConstants.endFont + htmlConstants.endTD +
                htmlConstants.newLine);
        }

        buildBuffer.append(htmlConstants.endTR + htmlConstants.newLine);

        return buildBuffer.toString();
    }

    /**
     * Header cells follow the same width/value rule as buildTableRow, but no line breaks are
     * written between cells.
     */
    public String buildTableHeaderRow(int[] widths, String[] values)
    {
        StringBuffer buildBuffer = new StringBuffer();
        buildBuffer.append(htmlConstants.TR + htmlConstants.newLine);

        // should have the same number of widths/values
        for (int i = 0; i < widths.length; i++)
        {
            buildBuffer.append(htmlConstants.getHeaderTD(widths[i]));
            buildBuffer.append(htmlConstants.smallFont);
            buildBuffer.append(htmlConstants.style2 + values[i] +
                htmlConstants.endStyle);
            buildBuffer.append(htmlConstants.endFont + htmlConstants.endTD);
        }

        buildBuffer.append(htmlConstants.endTR + htmlConstants.newLine);

        return buildBuffer.toString();
    }

    /**
     * Builds html table rows describing the given nodes
     */
    public String getNodeDocHtml(int[] widths, GraphicalVector nodes)
    {
        // A pending row (itemName, nodeOperand1, itemDetails, nodeOperand2) is written when a new
        // header or item starts while one is pending, on every operator, and after the last node
        // unless it is an operator. Example: header H, source S, operator "+", source T gives
        // three rows: ["", "", H, "", ""], [S, "", S's Sal, "", "+"], [T, "", T's Sal, "", ""].
        // widths must have five entries.
        boolean bFoundFirstItem = false;
        boolean bFoundFirstGroup = false;

        StringBuffer htmlBuffer = new StringBuffer();
        Node n;
        int type;
        FunctionParam fParam;
        FunctionParam fParamMemberName;

        String itemName = "";
        String itemDetails = "";

        String nodeOperation;
        String nodeOperand1 = "";
        String nodeOperand2 = "";

        for (int i = 0; i < nodes.size(); i++)
        {
            n = (Node) nodes.get(i);

            type = n.getNodeType();

            switch (type)
            {
            case 1: // group header node

                // flush if this is the second group or later
                if (bFoundFirstGroup || bFoundFirstItem)
                {
                    // A row is pending from the previous header or item, so it is written before
                    // this header replaces it.
                    htmlBuffer.append(
                            buildTableRow(widths, new String[]
                    {Util.normalize(itemName), nodeOperand1
                        , Util.normalize(itemDetails), nodeOperand2
                        , Util.normalize("")}));

                    nodeOperand1 = "";
                    nodeOperand2 = "";

                    bFoundFirstItem = false;
                }

                itemName = "";
                // A header row leaves the name column empty and puts the header text in the
                // details column.
                itemDetails = n.getData();

                // we found the header for the group
                bFoundFirstGroup = true;

                break;

            case 2:
            case Node.functionNodeType: // function node
            case 4: // source node

                // flush if this is the second variable
                if (bFoundFirstItem || bFoundFirstGroup)
                {
                    // Flushing clears bFoundFirstGroup, so the next item does not write a second,
                    // empty row.
                    htmlBuffer.append(
                            buildTableRow(widths, new String[]
                    {Util.normalize(itemName), nodeOperand1
                        , Util.normalize(itemDetails), nodeOperand2
                        , Util.normalize("")}));

                    nodeOperand1 = "";
                    nodeOperand2 = "";

                    bFoundFirstGroup = false;
                }

                // reset the header
                itemName = n.getName();

                // Type 3 is a function node. Types 2 and 4 are cast to SourceNode below, and a
                // node of another class throws ClassCastException.
                if (type == Node.functionNodeType)
                {
                    FunctionNode fn = (FunctionNode) n;

                    // PART A: variable
                    if (fn.getSource() != null)
                    {
                        itemDetails =
                            fn.getSource().getSlice().getSalCode();
                    }
                    // PART B: variable
                    if (fn.getFunctionType() == FunctionNode.pctToMemberFunctionType) // percent to member
                    {
                        StringBuffer pctToMbrStr = new StringBuffer();
                        pctToMbrStr.append(GUIUtil.getLabel("UI_PR_PERCENT_TO_MEMBER"));
                        // if we have one, get the Dimension parameter
                        fParam = fn.getParam("Dimension");

                        // The Dimension parameter is optional; when absent, only the label is
                        // shown.
                        if (fParam != null)
                            pctToMbrStr.append(" " + GUIUtil.getLabel("UI_ON_DIM") + " " + fParam.getValue().getData());

                        fParamMemberName = fn.getParam("MemberName");
                        if (fParamMemberName != null)
                        {
                            pctToMbrStr.append(" " + GUIUtil.getLabel("UI_USING_MBR") + " " + fParamMemberName.getValue().getData());
                        }

                        itemDetails = pctToMbrStr.toString();
                    }
                    else if (fn.getFunctionType() == FunctionNode.pctToParentFunctionType) // percent to parent
                    {
                        StringBuffer pctToParentStr = new StringBuffer();
                        pctToParentStr.append(GUIUtil.getLabel("UI_PR_PERCENT_TO_PARENT"));

                        // if we have one, get the Dimension parameter
                        fParam = fn.getParam("Dimension");

                        if (fParam != null)
                            pctToParentStr.append(" " + GUIUtil.getLabel("UI_ON_DIM") + " " + fParam.getValue().getData());

                        // Report Type - Level or Generation
                        fParam = fn.getParam("GenerationOrLevel");

                        if (fParam != null)
                        {
                            String levelOrGen = fParam.getValue().getData();

                            // GenerationOrLevel must be numeric, or a NumberFormatException is
                            // thrown. A positive value reads as a generation ("2" gives generation
                            // 2). Zero or negative reads as a level, printed as given ("-1" gives
                            // level -1).
                            int valueType = new Integer(levelOrGen).intValue();
                            if (valueType > 0)
                            {
                                pctToParentStr.append(" " + GUIUtil.getLabel("UI_BASED_ON") + " " + GUIUtil.getLabel("UI_PCTTOPARENT_GENERATION") + " " + levelOrGen);
                            }
                            else
                            {
                                int level = valueType;
                                pctToParentStr.append(" " + GUIUtil.getLabel("UI_BASED_ON") + " " + GUIUtil.getLabel("UI_PCTTOPARENT_LEVEL") + " " + level);
                            }
                        }

                        itemDetails = pctToParentStr.toString();
                    }
                    else if (fn.getFunctionType() == FunctionNode.pctToTotalFunctionType) // percent of total
                    {
                        StringBuffer pctToTotalStr = new StringBuffer();
                        pctToTotalStr.append(GUIUtil.getLabel("UI_PR_PERCENT_TO_TOTAL"));

                        // if we have one, get the Dimension parameter
                        fParam = fn.getParam("Dimension");

                        if (fParam != null)
                            pctToTotalStr.append(" " + GUIUtil.getLabel("UI_ON_DIM") + " " + fParam.getValue().getData());

                        itemDetails = pctToTotalStr.toString();
                    }
                }
                else
                {
                    SourceNode sn = (SourceNode) n;
                    itemDetails = sn.getSlice().getSalCode();
                }

                // we found a variable
                bFoundFirstItem = true;

                break;

            // The operator fills the fifth column of the pending row. Two operators in a row
            // therefore write a row with empty cells.
            case Node.operatorNodeType: // operator node
                // flush everything
                nodeOperation = ((OperatorNode) n).getData();

                // with an operator we are done
                htmlBuffer.append(
                        buildTableRow(widths, new String[]
                {Util.normalize(itemName), nodeOperand1
                    , Util.normalize(itemDetails), nodeOperand2
                    , nodeOperation}));

                nodeOperand1 = "";
                nodeOperand2 = "";

                // reset the header/condition
                itemName = "";
                itemDetails = "";

                // get ready for another item
                bFoundFirstItem = false;

                break;

            case 5:
            case 6: // operand nodes
                // Operands before the item go to the second column and those after go to the
                // fourth. Several operands are joined with no separator.
                if (bFoundFirstItem == false)
                    nodeOperand1 += n.getData();
                else
                    nodeOperand2 += n.getData();
                break;

            default:
                break;
            }

            // This writes content left pending at the end. An operator already wrote its row, and
            // an empty vector writes nothing.
            if ((i == nodes.size() - 1) &&
                    (n.getNodeType() != Node.operatorNodeType))
            {
                htmlBuffer.append(
                        buildTableRow(widths, new String[]
                {Util.normalize(itemName), nodeOperand1
                    , Util.normalize(itemDetails), nodeOperand2
                    , Util.normalize("")}));
            }
        }

        return htmlBuffer.toString();
    }
}
