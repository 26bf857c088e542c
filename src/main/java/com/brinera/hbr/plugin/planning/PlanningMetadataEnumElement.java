/*
 * Represents either an enumeration or one of its values, depending on the level given to the
 * constructor. At Level_Plan the element offers an "Enum" child type and builds fixed value lists
 * for the names Status, EmploymentType and month, caching them through setElementsRetrieved. At
 * other levels it has no children and carries an enumValue. getProperty answers the enum-specific
 * property names from these fields and falls back to the inherited properties.
 */
package com.brinera.hbr.plugin.planning;

import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.core.MetadataElement;
import com.brinera.hbr.core.MetadataPropName;

public class PlanningMetadataEnumElement extends PlanningMetadataElement {
    /**
     * Empty by default, so value elements report no child types; only the Level_Plan branch of the
     * constructors replaces it.
     */
    private String [] childrenTypes = new String [0];
    private static final HBRLogger logger =
        HBRLogger.getLogger(PlanningMetadataEnumElement.class.getName());
    /**
     * Position of the value within its list, for example 11 for Dec. It is null for elements built
     * without one.
     */
    private Object enumValue;
    
    public PlanningMetadataEnumElement(MetadataElement parent, String name, int level) {
        super(parent, name);
        setLevel(level);
        // The level decides both the child types and the property-name set, and both constructors
        // apply the same rule.
        if(level == PlanningMetadataDefs.Level_Plan) {
             childrenTypes = new String [] { "Enum" };
             setPropertyNames(MetadataPropName.Enum_Properties);
         } else {
             setPropertyNames(MetadataPropName.EnumValue_Properties);
         }
    }
    public PlanningMetadataEnumElement(MetadataElement parent, String name, int level, Object val) {
        super(parent, name);
        setLevel(level);
        setEnumValue(val);
        if(level == PlanningMetadataDefs.Level_Plan) {
            childrenTypes = new String [] { "Enum" };
            setPropertyNames(MetadataPropName.Enum_Properties);
        } else {
            setPropertyNames(MetadataPropName.EnumValue_Properties);
        }
       
    }
    public String[] getChildrenTypes() {
        return childrenTypes;
    }
    /**
     * Builds the values on the first call for a type and caches them. A type other than Enum, or a
     * name other than the three known ones (compared ignoring case), leaves elements null. Null is
     * not cached, so every such call returns null again.
     */
    public MetadataElement[] getChildren(String type) {
    	logger.entering();
        MetadataElement[] elements = (MetadataElement[]) getElementsRetrieved(type);

        if(elements == null) {
            if (type.equalsIgnoreCase("Enum")) {
                PlanningMetadataEnumElement element = null;
                if(getName().equalsIgnoreCase("Status")) {
                    elements = new MetadataElement[2];
                    // Values are created at Level_Dim, so they get the value property set and no
                    // children. Status sets the value after construction; the other lists pass it
                    // to the four-argument constructor, with the same result.
                    element = new PlanningMetadataEnumElement(this, "Active", PlanningMetadataDefs.Level_Dim);
                    element.setEnumValue(new Integer(0));
                    elements[0] = element;

                    element = new PlanningMetadataEnumElement(this, "Departed", PlanningMetadataDefs.Level_Dim);
                    element.setEnumValue(new Integer(1));
                    elements[1] = element;
                } else if(getName().equalsIgnoreCase("EmploymentType")) {
                    elements = new MetadataElement[3];
                    elements[0] = new PlanningMetadataEnumElement(this, "Full time", PlanningMetadataDefs.Level_Dim, new Integer(0));
                    elements[1] = new PlanningMetadataEnumElement(this, "Part time", PlanningMetadataDefs.Level_Dim, new Integer(1));
                    elements[2] = new PlanningMetadataEnumElement(this, "Contractor", PlanningMetadataDefs.Level_Dim, new Integer(2));
                } else if(getName().equalsIgnoreCase("month")) {
                    // Month values count from zero: Jan is 0 and Dec is 11.
                    elements = new MetadataElement[12];
                    elements[0] = new PlanningMetadataEnumElement(this, "Jan", PlanningMetadataDefs.Level_Dim, new Integer(0));
                    elements[1] = new PlanningMetadataEnumElement(this, "Feb", PlanningMetadataDefs.Level_Dim, new Integer(1));
                    elements[2] = new PlanningMetadataEnumElement(this, "Mar", PlanningMetadataDefs.Level_Dim, new Integer(2));
                    elements[3] = new PlanningMetadataEnumElement(this, "Apr", PlanningMetadataDefs.Level_Dim, new Integer(3));
                    elements[4] = new PlanningMetadataEnumElement(this, "May", PlanningMetadataDefs.Level_Dim, new Integer(4));
                    elements[5] = new PlanningMetadataEnumElement(this, "Jun", PlanningMetadataDefs.Level_Dim, new Integer(5));
                    elements[6] = new PlanningMetadataEnumElement(this, "Jul", PlanningMetadataDefs.Level_Dim, new Integer(6));
                    elements[7] = new PlanningMetadataEnumElement(this, "Aug", PlanningMetadataDefs.Level_Dim, new Integer(7));
                    elements[8] = new PlanningMetadataEnumElement(this, "Sep", PlanningMetadataDefs.Level_Dim, new Integer(8));
                    elements[9] = new PlanningMetadataEnumElement(this, "Oct", PlanningMetadataDefs.Level_Dim, new Integer(9));
                    elements[10] = new PlanningMetadataEnumElement(this, "Nov", PlanningMetadataDefs.Level_Dim, new Integer(10));
                    elements[11] = new PlanningMetadataEnumElement(this, "Dec", PlanningMetadataDefs.Level_Dim, new Integer(11));
                }
           }
           if(elements != null)
               setElementsRetrieved(type, elements);
        }
        logger.exiting();
        return elements;
    } 
    /**
     * Enum LangType always gives "Integer", and Enum value gives the stored enumValue. Enum
     * Display Label and every other name are read from the inherited properties.
     */
    public Object getProperty(Object propertyName)  {
       logger.entering();
       Object obj = null;
      
       if (propertyName.equals("Enum LangType")) {
           obj = "Integer";
       }
       else if (propertyName.equals("Enum value")) {
           obj = getEnumValue();
       }
       else if (propertyName.equals("Enum Display Label")) {
           obj = super.getProperty(propertyName);
       }
       
       // A null or empty answer falls back to the inherited lookup, so an unset enumValue is read
       // like any stored property.
       if (obj == null || obj.equals(""))
           obj = super.getProperty(propertyName);
       logger.exiting();
       return obj;
    }
    
    public Object getEnumValue() {
        return enumValue;
    }

    public void setEnumValue(Object object) {
        enumValue = object;
    }

}
