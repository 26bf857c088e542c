/* Stand-in for the product-registration API (com.brinera.cis.config): setters that keep nothing, as nothing here reads the values. */
package com.brinera.cis.config;

public class ApplicationRegistrationInfo implements IApplicationRegistrationInfo {
    public void setProductName(String s) { }
    public void setApplicationDisplayName(String s) { }
    public void setLocalId(String s) { }
    public void setProjectName(String s) { }
    public void setRegistrationFileName(String s) { }
    public void setRegistrationFileContents(String s) { }
}
