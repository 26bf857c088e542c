package com.brinera.hbr.beans;

/**
 * Plugin Data object.
 *
 */
public class PluginData {
    /**
     * Object Id.
     */
    private String[] object = null;

    /**
     * Gets the object Id.
     * @return Array of strings consisting of the plugin object id.
     */
    public String[] getObject(){
        return object;
    }

    /**
     * Sets the object Id.
     * @param strs Array of strings consisting of the plugin object id.
     */
    public void setObject(String[] strs){
        object = strs;
    }

    /**
     * Override the super class equals functionality.
     */
    public boolean equals(Object obj){
        // Arrays are compared element by element in order. Two null arrays are equal, but one null
        // and one set are not.
        if (obj == this){
            return true;
        }
        if (!(obj instanceof PluginData)){
            return false;
        }
        PluginData pluginData = (PluginData)obj;
        if (object == null && pluginData.object == null){
            return true;
        } else if (object == null || pluginData.object == null){
            return false;
        }
        if (object.length != pluginData.object.length){
            return false;
        }
        for (int index = 0; index < object.length; index ++){
            // A null element in this object's array throws here. A null element only in the other
            // array makes the result false.
            if (!object[index].equals(pluginData.object[index])){
                return false;
            }
        }
        return true;
    }

    /**
     * Override the super class hashCode functionality, consistent with equals.
     */
    public int hashCode(){
        return java.util.Arrays.hashCode(object);
    }
     
}
