package com.brinera.hbr.beans;

import com.brinera.hbr.core.RepoObjTypes;

/**
 * This class holds attributes of a particular User Role
 */
public class RoleBean extends SecurityCoreBean implements Cloneable{
    
    
    /**
     * Default constructor initializes the object type
     */
    public RoleBean(){
        // Every new role is typed as a Role repository object.
        setObjectType(RepoObjTypes.Roles.getID());
    }
    
    public String toString2(){
        return super.toString2() + "\n" ;
    }
    
    /**
     * Takes a GroupBean and passes it unchanged to the superclass copy.
     */
    public void copyCoreData(GroupBean tmplt){
        super.copyCoreData(tmplt);
    }
    
    /**
     * There is no try block because SecurityCoreBean.clone, as called here, throws no checked
     * exception.
     */
    public Object clone(){
        return super.clone();
    }
}
