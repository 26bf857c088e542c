/* Stand-in for the product-registration API (com.brinera.cis.config): setters that keep nothing, as nothing here reads the values. */
package com.brinera.cis.config;

public class ApplicationUnregistrationInfo implements IApplicationUnregistrationInfo {
    public void setProductName(String s) { }
    public void setLocalId(String s) { }
    public void setRegistrationFileName(String s) { }
}
