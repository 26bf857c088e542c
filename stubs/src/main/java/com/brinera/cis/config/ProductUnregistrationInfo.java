/* Stand-in for the product-registration API (com.brinera.cis.config): setters that keep nothing, as nothing here reads the values. */
package com.brinera.cis.config;

public class ProductUnregistrationInfo implements IProductUnregistrationInfo {
    public void setProductName(String s) { }
    public void setRegistrationFileName(String s) { }
}
