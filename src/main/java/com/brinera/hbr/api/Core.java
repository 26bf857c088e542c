/*
 * Wraps a CoreBean and keeps a dirty flag recording whether the wrapped data was changed through
 * this wrapper. Getters read straight from the bean. Most setters write to the bean and mark the
 * wrapper dirty, while setDirty lets callers set or clear the flag directly. The no-argument
 * constructor leaves the bean null, so setCore must run before any getter or setter.
 */
package com.brinera.hbr.api;

import com.brinera.hbr.beans.CoreBean;

public class Core {

    private CoreBean core;
    /**
     * Starts false even when a bean is passed to the constructor; only later changes count.
     */
    private boolean dirty = false;

    public Core() {

    }

    public Core(CoreBean c) {
        core = c;
    }

    public CoreBean getCore() {
        return core;
    }

    /**
     * Marks the wrapper dirty whenever the bean is replaced, even by an equal bean.
     */
    public void setCore( CoreBean core )
    {
        this.core = core;
        dirty = true;
    }

    /**
    * <code>isEqual</code> checks if the Internal CoreBean has the same value
    * as the one passed in
    */
    public boolean isEqual(Object c) {
        // Accepts either a bare CoreBean or another Core, comparing against its inner bean. Any
        // other type, such as a String, yields false. The comparison calls this wrapper's bean, so
        // that bean must be set.
        if (c == null) {
            return false;
        }
        if (c instanceof CoreBean) {
            return core.isEqual((CoreBean) c);
        }
        if (c instanceof Core) {
            return core.isEqual( ((Core) c).getCore());
        }
        return false;
    }

    public int getID( ) {
        return core.getId();
    }

    public String getName( ) {
        return core.getName();
    }

    public String getDescription( ) {
       return core.getDescription();
    }

    public String getModifiedBy( ) {
       return core.getModifiedBy();
    }

    
    public long getLastModified( ) {
       return core.getLastModified();
    }

    public String getLockedBy() {
       return core.getLockedBy();
    }

    public boolean isLocked() {
       return core.isLocked();
    }
    
    public boolean isEditable() {
        return core.isEditable();
    }    

    public int getObjectType() {
       return core.getObjectType();
    }

    public String getOpenForEditingBy() {
       return core.getOpenForEditingBy();
    }

    public String getOwner() {
       return core.getOwner();
    }

    public String getVersion( ) {
       return core.getVersion();
    }
    
    public boolean isOpenForEditing() {
       return core.isOpenForEditing();
    }


    public boolean isDirty() {
       return dirty;
    }
    
    
    //set methods
    
    public void setName( String name )
    {
        core.setName( name );
        dirty = true;
    }
    
    public void setDescription( String description )
    {
        core.setDescription( description );
        dirty = true;

    }
    
    public void setModifiedBy( String modifiedBy )
    {
        core.setModifiedBy( modifiedBy );
        dirty = true;

    }
    
    public void setLastModified( long lastModified )
    {
        core.setLastModified( lastModified );
        dirty = true;

    }
    
    public void setLockedBy( String lockedBy ) {
        core.setLockedBy( lockedBy );
        dirty = true;

    }
    
    public void setLocked( boolean locked ) {
        core.setLocked( locked );
        dirty = true;

    }
    
    /**
     * This is the only setter that changes the bean without marking the wrapper dirty.
     */
    public void setEditable( boolean editable ) {
        core.setEditable( editable );
    }
    
    public void setOwner( String owner ) {
        core.setOwner( owner );
        dirty = true;

    }
    
    /**
     * The only way to clear the flag; none of the other setters ever resets it to false.
     */
    public void setDirty(boolean isDirty)
    {
        dirty = isDirty;
    }
    
    /**
     * Delegates to the bean, so it fails when no bean has been set.
     */
    public String toString() {
        return core.toString();
    }

}
