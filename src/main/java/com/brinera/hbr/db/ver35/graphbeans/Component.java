/*
 * Holds one calculation step read from XML: type code, name, comment, display name, index, debug
 * flag, a dimension range and six optional detail objects, one per kind of step. The XML reader
 * descends into details through XMLGetObjectForTag, which creates them on demand with the shared
 * context, and sets plain values through XMLSetPropertyValue. getGraphicalComponent then converts
 * the first non-null detail, in a fixed order, into a graphical component carrying the range,
 * comment and display name.
 */
package com.brinera.hbr.db.ver35.graphbeans;

import com.brinera.hbr.excp.CoreException;
import com.brinera.hbr.excp.ExceptionAdapter;
import com.brinera.hbr.graphical.GraphicalComponent;
import com.brinera.hbr.graphical.Slice;

import java.io.ObjectStreamField;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A field is serialized only if it is listed in serialPersistentFields, and it is read from XML
 * only if a tag or property case names it.
 */
public class Component implements IXMLPersistable, Serializable {

   /**
    * Holds an eComponentType code such as Method (0), not one of the outer constants such as
    * Custom (16); an unknown XML name stores -1.
    */
   private int      m_ComponentType;
   private String   m_Comment;
   private String   m_Name;
   /**
    * Set in every constructor and never created on demand, yet getGraphicalComponent and the
    * ComponentRange tag rely on it being non-null.
    */
   private Range    m_ComponentRange;

   /**
    * When several detail fields are non-null, getGraphicalComponent uses only the first in its
    * priority order.
    */
   private Combined     m_Combined;
   private ClearData    m_ClearData;
   private CopyData     m_CopyData;
   private CreateBlocks m_CreateBlocks;
   private Method       m_Method;
   private Aggregate    m_Aggregate;

   private boolean  m_bDebugSelected; 

   private String   m_ComponentName;
   private int      m_Index;

   /**
    * Replaces the default serialized field set; the names must match the declared fields, and
    * m_context is left out.
    */
   private static final ObjectStreamField[] serialPersistentFields = {

         new ObjectStreamField("m_ComponentType", int.class),
         new ObjectStreamField("m_Comment", String.class),
         new ObjectStreamField("m_Name", String.class),
         new ObjectStreamField("m_ComponentRange", Range.class),
         new ObjectStreamField("m_Combined", Combined.class),
         new ObjectStreamField("m_ClearData", ClearData.class),
         new ObjectStreamField("m_CopyData", CopyData.class),
         new ObjectStreamField("m_CreateBlocks", CreateBlocks.class),
         new ObjectStreamField("m_Method", Method.class),
         new ObjectStreamField("m_Aggregate", Aggregate.class),
         new ObjectStreamField("m_bDebugSelected", boolean.class),
         new ObjectStreamField("m_ComponentName", String.class),
         new ObjectStreamField("m_Index", int.class),

   };
   static final long serialVersionUID = -1612169313657017658L;

   /**
    * Handed to each child created here; being transient it is null after deserialization, so
    * children created lazily afterwards get a null context.
    */
   private transient Hashtable m_context;  

   /**
    * Outer type codes taken by Component(int); only Custom (16) has a template, and other values
    * leave everything but the range at its default.
    */
   public static final int Start = 0;
   public static final int End = 1;
   public static final int Aggregate_Data = 2;
   public static final int Copy_Data = 3;
   public static final int Clear_Data = 4;
   public static final int Create_Blocks = 5;
   public static final int Pro_Rata_Ratio = 6;
   public static final int PRR_User_Defined = 7;
   public static final int PRR_Percent_Total = 8;
   public static final int PRR_Percent_Parent = 9;
   public static final int PRR_Percent_Member = 10;
   public static final int Units_Rates = 11;
   public static final int Units_Rates_Type1 = 12;
   public static final int Units_Rates_Type2 = 13;
   public static final int Units_Rates_Type3 = 14;
   public static final int Variable = 15;
   public static final int Custom = 16;
   public static final int GlobalRangeType = 17;

   /**
    * Creates the range up front with the same context; every detail object stays null until a
    * getter or XML tag asks for it.
    */
   public Component(Hashtable context) {
      m_context = context;
      m_ComponentRange = new Range(m_context);
   }

   public Component() {
      this(null);
   }

   /**
    * For example, new Component(Component.Custom) yields a method step with placeholder texts,
    * whose range replaces the one made by this(null).
    */
   public Component(int componentType) {
      this(null);
      constructComponent(componentType);
   }

   /**
    * Fills a blank custom step: type eComponentType.Method (0), placeholder texts, a Method with
    * custom keys, an empty data condition, and a formula holding one source placeholder node. Its
    * Method, Datacondition, Formula, Destination and Range use no-argument constructors rather
    * than the context.
    */
   private void constructComponent(int componentType) {
      switch(componentType) {
      case Component.Custom:
         {
            setComponentType(eComponentType.Method);
            setComment("<Enter Comment>");
            setName("Comp:3");
            setIndex(0);
            setComponentName("<Select Destination>");

            setMethod(new Method());
            m_Method.setGroupName("Custom");
            m_Method.setMethodName("Custom");
            m_Method.setWeight(0);
            m_Method.setGroupKey("_HAM_CUSTOM");
            m_Method.setMethodKey("_HAM_CUSTOM");
            m_Method.setDatacondition(new Datacondition());
            m_Method.getDatacondition().setWrapNodes(false);
            m_Method.setFormula(new Formula());
            m_Method.getFormula().setWrapNodes(false);

            m_Method.getFormula().setFormulaNodes(new Nodes());
            Node sourceNode = new Node();
            m_Method.getFormula().getFormulaNodes().add(sourceNode);
            sourceNode.setNodeType(Node.eNodeType.eSource);
            sourceNode.setName("<Select SourceNode>");
            sourceNode.setValue("");
            sourceNode.setIndex(0);

            sourceNode.setSource(new Source());
            sourceNode.getSource().setName("");
            Dimensions sourceNodeDimensions = new Dimensions();
            sourceNode.getSource().setDimensions(sourceNodeDimensions);
            // With a null list buildDimensions adds nothing, so the source, destination and range
            // dimensions all start empty.
            buildDimensions(sourceNodeDimensions, null);

            m_Method.getFormula().setDestination(new Destination());
            m_Method.getFormula().getDestination().setName("<Select Destination>");
            m_Method.getFormula().getDestination().setDestinationType(Destination.eDestinationType.eDestinationTypeSource);
            Dimensions destinationDimensions = new Dimensions();
            m_Method.getFormula().getDestination().setDimensions(destinationDimensions);
            buildDimensions(destinationDimensions, null);

            // Replaces the constructor's range with one holding its own empty Dimensions.
            m_ComponentRange = new Range();
            Dimensions componentRangeDimensions = new Dimensions();
            m_ComponentRange.setDimensions(componentRangeDimensions);
            buildDimensions(componentRangeDimensions, null);

            setDebugSelected(false);
            break;
         }
      }
   }

   /**
    * Adds one blank dimension per entry of DimensionList, using only its size: three entries give
    * three dimensions with empty name and selection value, selection type 0 and both flags true;
    * null adds none.
    */
   private void buildDimensions(Dimensions dimensions, Vector DimensionList) {
      if(DimensionList != null) {
         for(int i = 0; i < DimensionList.size(); i++) {
            HBRDimension dimension = new HBRDimension();
            dimension.setName("");
            dimension.setSelectionType(0);
            dimension.setRtp(true);
            dimension.setFunctions(true);
            dimension.setSelectionValue("");
            dimensions.add(dimension);
         }
      }
   }

   public void setComponentType(int componentType) {
      m_ComponentType = componentType;
   }

   public int getComponentType() {
      return m_ComponentType;
   }

   public void setComment(String comment) {
      m_Comment = comment;
   }

   public String getComment() {
      return m_Comment;
   }

   public void setName(String name) {
      m_Name = name;
   }

   public String getName() {
      return m_Name;
   }

   public void setIndex(int index) {
      m_Index = index;
   }

   public int getIndex() {
      return m_Index;
   }

   public void setComponentName(String componentName) {
      m_ComponentName = componentName;
   }

   public String getComponentName() {
      return m_ComponentName;
   }

   public boolean getDebugSelected() {
      return m_bDebugSelected;
   }

   public void setDebugSelected(boolean bDebugSelected) {
      m_bDebugSelected = bDebugSelected;
   }

   public void setAggregate(Aggregate aggregate) {
      m_Aggregate = aggregate;
   }

   /**
    * Like the other detail getters this creates the object on first call; since
    * getGraphicalComponent tests these fields for null, merely calling a getter can change which
    * detail is converted.
    */
   public Aggregate getAggregate() {
      if(m_Aggregate == null) {
         m_Aggregate = new Aggregate(m_context);
      }
      return m_Aggregate;
   }

   public void setMethod(Method method) {
      m_Method = method;
   }

   public Method getMethod() {
      if(m_Method == null) {
         m_Method = new Method(m_context);
      }
      return m_Method;
   }

   public void setCreateBlocks(CreateBlocks createBlocks) {
      m_CreateBlocks = createBlocks;
   }

   public CreateBlocks getCreateBlocks() {
      if(m_CreateBlocks == null) {
         m_CreateBlocks = new CreateBlocks(m_context);
      }
      return m_CreateBlocks;
   }

   public void setCopyData(CopyData copyData) {
      m_CopyData = copyData;
   }

   public CopyData getCopyData() {
      if(m_CopyData == null) {
         m_CopyData = new CopyData(m_context);
      }
      return m_CopyData;
   }

   public void setClearData(ClearData clearData) {
      m_ClearData = clearData;
   }

   public ClearData getClearData() {
      if(m_ClearData == null) {
         m_ClearData = new ClearData(m_context);
      }
      return m_ClearData;
   }

   public void setCombined(Combined combined) {
      m_Combined = combined;
   }

   public Combined getCombined() {
      if(m_Combined == null) {
         m_Combined = new Combined(m_context);
      }
      return m_Combined;
   }

   public void setComponentRange(Range componentRange) {
      m_ComponentRange = componentRange;
   }

   /**
    * Returns the field as is, with no lazy creation, unlike the detail getters.
    */
   public Range getComponentRange() {
      return m_ComponentRange;
   }

   /**
    * Called for each child element: detail tags return the existing object or a new one with this
    * context, ComponentRange returns the current range, and other tags return null rather than
    * throwing.
    */
   public IXMLPersistable XMLGetObjectForTag(String tag) {
      if(tag.equals("Aggregate")) {
         if(m_Aggregate == null)
            m_Aggregate = new Aggregate(m_context);
         return m_Aggregate;
      } else if(tag.equals("Method")) {
         if(m_Method == null)
            m_Method = new Method(m_context);
         return m_Method;
      } else if(tag.equals("CreateBlocks")) {
         if(m_CreateBlocks == null)
            m_CreateBlocks = new CreateBlocks(m_context);
         return m_CreateBlocks;
      } else if(tag.equals("CopyData")) {
         if(m_CopyData == null)
            m_CopyData = new CopyData(m_context);
         return m_CopyData;
      } else if(tag.equals("ClearData")) {
         if(m_ClearData == null)
            m_ClearData = new ClearData(m_context);
         return m_ClearData;
      } else if(tag.equals("Combined")) {
         if(m_Combined == null)
            m_Combined = new Combined(m_context);
         return m_Combined;
      } else if(tag.equals("ComponentRange")) {
         return m_ComponentRange;
      }
      return null;
   }

   /**
    * ComponentType is read by name, e.g. "combined" gives 5 and an unknown name gives -1; Index
    * must parse as an int or NumberFormatException is thrown; DebugSelected is true only for
    * "true" in any case; unknown property names throw.
    */
   public void XMLSetPropertyValue(String propertyName, String propertyValue) throws XMLHandler.UnexpectedTagException {
      if(propertyName.equals("ComponentType"))
         setComponentType(eComponentType.str2int(propertyValue));
      else if(propertyName.equals("Comment"))
         setComment(propertyValue);
      else if(propertyName.equals("Name"))
         setName(propertyValue);
      else if(propertyName.equals("Index"))
         setIndex((Integer.parseInt(propertyValue)));
      else if(propertyName.equals("ComponentName"))
         setComponentName(propertyValue);
      else if(propertyName.equals("DebugSelected"))
         setDebugSelected(propertyValue.equalsIgnoreCase("true"));
      else
         throw new XMLHandler.UnexpectedTagException();
   }

   /**
    * Tries ClearData, CopyData, CreateBlocks, Combined, Method and Aggregate in that order; with
    * none set it throws an ExceptionAdapter wrapping a CoreException.
    */
   public GraphicalComponent getGraphicalComponent()
   {
      GraphicalComponent gc = null; 
      if(m_ClearData != null)
         gc = m_ClearData.getGraphicalComponent();
      else if(m_CopyData != null)
         gc = m_CopyData.getGraphicalComponent();
      else if(m_CreateBlocks != null)
         gc = m_CreateBlocks.getGraphicalComponent();
      else if(m_Combined != null)
         gc = m_Combined.getGraphicalComponent();
      else if(m_Method != null)
         gc = m_Method.getGraphicalComponent();
      else if(m_Aggregate != null)
         gc = m_Aggregate.getGraphicalComponent();
      else
         throw new ExceptionAdapter(
               new CoreException("CORE290", null)
         );

      // The sub-range comes from the component range's dimensions, so m_ComponentRange and its
      // Dimensions must be non-null.
      gc.setSubRange(
            new com.brinera.hbr.graphical.Range(
                  new Slice(
                        m_ComponentRange.getDimensions().getGraphicalDimensions()
                  )
            )
      );
      gc.setComment(m_Comment);
      // The graphical name is m_ComponentName; m_Name is not passed on.
      gc.setName(m_ComponentName);
      return gc;
   }

   /**
    * Codes kept in m_ComponentType: 0, 1 and 3 to 7, with no name for 2; int2str returns null for
    * an unnamed code.
    */
   public final static class eComponentType {

      public static final int Method = 0;
      public static final int Aggregate = 1;
      public static final int DataInit = 3;
      public static final int CreateBlock = 7;
      public static final int ClearData = 4;
      public static final int Combined = 5;
      public static final int Custom = 6;

      private eComponentType() {}

      public static String int2str(int value) {
         if (value == Method)
            return "Method";
         if (value == Aggregate)
            return "Aggregate";
         else if (value == DataInit)
            return "DataInit";
         else if (value == CreateBlock)
            return "CreateBlock";
         else if (value == ClearData)
            return "ClearData";
         else if (value == Combined)
            return "Combined";
         else if (value == Custom)
            return "Custom";
         else return null;
      }

      /**
       * Matches ignoring case and returns -1 for anything else; a null argument throws
       * NullPointerException.
       */
      public static int str2int(String value) {
         if(value.equalsIgnoreCase("Method"))
            return Method;
         if(value.equalsIgnoreCase("Aggregate"))
            return Aggregate;
         else if (value.equalsIgnoreCase("DataInit"))
            return DataInit;
         else if (value.equalsIgnoreCase("CreateBlock"))
            return CreateBlock;
         else if (value.equalsIgnoreCase("ClearData"))
            return ClearData;
         else if (value.equalsIgnoreCase("Combined"))
            return Combined;
         else if (value.equalsIgnoreCase("Custom"))
            return Custom;
         else
            return -1;
      }
   }

}
