/*
 * Security group bean that tags itself with the Groups object type and holds its task privileges
 * as an HBRTasks.Helper. The privileges can be set directly or built from a Boolean array. clone
 * and copyCoreData give the other bean a new Helper built from this one rather than sharing the
 * same reference.
 */
package com.brinera.hbr.beans;

import com.brinera.hbr.core.HBRTasks;
import com.brinera.hbr.core.RepoObjTypes;

public class GroupBean extends SecurityCoreBean implements Cloneable
{
    
    private HBRTasks.Helper taskMask;
    
    public GroupBean()
    {
        setObjectType(RepoObjTypes.Groups.getID());
    }
    
    public String toString2()
    {
        return super.toString2() + "\n";
    }
    
    public void copyCoreData(GroupBean groupBean)
    {
    	super.copyCoreData(groupBean);
		groupBean.setPrivileges(new HBRTasks.Helper(taskMask));        
    }
    
    public Object clone()
    {
    	GroupBean obj = null;
    	obj = (GroupBean) super.clone();
    	
    	obj.setPrivileges(new HBRTasks.Helper(taskMask));
    	
    	return obj;
    }
    
    public void setIndicators(Boolean[] bits)
    {
        taskMask = new HBRTasks.Helper(bits);
    }
    
    /**
     * taskMask starts null, so setIndicators or setPrivileges must be called first; otherwise this
     * throws NullPointerException.
     */
    public Boolean[] getIndicators()
    {
        return taskMask.getIndicators();
    }
    
    public void setPrivileges(HBRTasks.Helper taskmask)
    {
        this.taskMask = taskmask;
    }

    public HBRTasks.Helper getPrivileges()
    {
        return taskMask;
    }
}
