/* Stand-in for the product-registration API (com.brinera.cis.config): a plain value holder for this project's builds and runs. */
package com.brinera.cis.config;

public interface IApplicationUnregistrationInfo {
}
