package com.brinera.hbr.excp;

/**
 A top level exception indicating a server connect error.  This is a generic exception indicating 
 that there was a failure connecting to a server.
 */
public class ServerConnectException extends FrameworkException {
    /**
    * Framework Exception generated given an error key and arguments.
    */
    public ServerConnectException(String errKey, Object[] args){
        // Only the error key and message arguments are given; severity and cause are left to the
        // superclass.
        super(errKey, args);
    }

    /**
     * 
     * Framework Exception generated given an errokey, severity and cause.
     */
    public ServerConnectException( String errKey,
                               Object[] args,
                              ExceptionSeverity severity,
                              Throwable cause){
            // Passes all four values unchanged, so the cause stays attached for callers that
            // inspect the chain.
            super( errKey, args, severity, cause);
    }
}
