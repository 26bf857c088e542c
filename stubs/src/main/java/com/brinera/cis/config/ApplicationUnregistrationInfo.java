/* Stand-in for the product-registration API (com.brinera.cis.config): a plain value holder for this project's builds and runs. */
package com.brinera.cis.config;

public class ApplicationUnregistrationInfo implements IApplicationUnregistrationInfo {
    private String productName, localId, registrationFileName;

    public void setProductName(String s) { productName = s; }
    public void setLocalId(String s) { localId = s; }
    public void setRegistrationFileName(String s) { registrationFileName = s; }
}
