package com.brinera.hbr.beans;

/**
 * This class represents the result object from an
 * outline browse call
 */
public class MetadataElementSelection {

    private String name;

    /**
     * The object is selectable if this value is true
     */
    private boolean isSelectable = true;

    /**
     * Expandable properties
     */
    private boolean hasSelectableDescendants = true;

    public MetadataElementSelection() {
    }

    /**
     * Only the name is set; both flags keep their true defaults.
     */
    public MetadataElementSelection(String cName) {
        name = cName;
    }

    public String getName() {
        return name;
    }
    public void setName(String string) {
        name = string;
    }

    public boolean getHasSelectableDescendants() {
        return hasSelectableDescendants;
    }
    public void setHasSelectableDescendants(boolean b) {
        hasSelectableDescendants = b;
    }

    public boolean isSelectable() {
        return isSelectable;
    }
    public void setSelectable(boolean b) {
        isSelectable = b;
    }

}
