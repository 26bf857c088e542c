package com.brinera.hbr.api;

import com.brinera.hbr.beans.GroupBean;

/**
 * Wraps a GroupBean for use on the client side of the system.
*/
public class Group extends SecurityCore {

    private GroupBean group;

    public Group(GroupBean gb)
    {
        super(gb);
        group = gb;
    }
    
    public Group(String name, User author)
    {
        group = new GroupBean();
        // The bean is installed before the name is set, so the name lands on this bean.
        setCore(group);
        super.setName(name);
    }

    public GroupBean getGroupBean()
    {
        return group;
    }
}
