/* Stand-in for the product-registration API (com.brinera.cis.config): a plain value holder for this project's builds and runs. */
package com.brinera.cis.config;

public class ApplicationRegistrationInfo implements IApplicationRegistrationInfo {
    private String productName, applicationDisplayName, localId, projectName, registrationFileName, registrationFileContents;

    public void setProductName(String s) { productName = s; }
    public void setApplicationDisplayName(String s) { applicationDisplayName = s; }
    public void setLocalId(String s) { localId = s; }
    public void setProjectName(String s) { projectName = s; }
    public void setRegistrationFileName(String s) { registrationFileName = s; }
    public void setRegistrationFileContents(String s) { registrationFileContents = s; }
}
