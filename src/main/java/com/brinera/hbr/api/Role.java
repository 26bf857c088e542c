package com.brinera.hbr.api;

import com.brinera.hbr.beans.RoleBean;

/**
 The <code>Role</code> class, as its name suggests, represents an HBR role.
 
 */
public class Role extends SecurityCore {
  private RoleBean role;

  /**
   * Constructor, takes the bean that the role represents as a parameter
   */
  public Role(RoleBean role) {
    super(role);
    this.role = role;
  }
  
  /**
   * Constructor, pass a name for the non-existant role and the user that 
   * will be using the role as parameters
   */
  public Role(String name, User user) {
    role = new RoleBean();
    // setCore binds the new bean before setName runs, so the name is set on this role's own bean.
    setCore(role);
    
    super.setName(name);
  }
  
  /**
   * Returns the bean the role represents
   */
  public RoleBean getRoleBean() {
    return role;
  }
}
