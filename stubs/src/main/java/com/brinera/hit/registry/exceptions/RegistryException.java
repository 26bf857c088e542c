/* Stand-in for the product registry API (com.brinera.hit.registry): a small file-backed replacement for this project's builds and runs. */
package com.brinera.hit.registry.exceptions;

public class RegistryException extends Exception {
    public RegistryException(String message, Throwable cause) {
        super(message, cause);
    }
}
